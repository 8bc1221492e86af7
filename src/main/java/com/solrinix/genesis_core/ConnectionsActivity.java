/*
 * Settings screen that shows device and profile details and launches the profiles, triggers and
 * print-template screens. All three are launched through a single result launcher, which acts on
 * the returned Status: "0" reinitialises the session, "1" shows an error, and "XX" passes the
 * status to this screen's caller and closes it. A cloud icon shows connectivity. It is set at
 * start from Utils.isNetworkConnected and then updated from "network_status" broadcasts, which are
 * received only between onResume and onPause while NetworkCheckService runs. Resetting parameters
 * clears the local tables and reloads them on a background thread, and the subscription is
 * disposed in onDestroy. The power button and the back button both return Status "9" to the
 * caller.
 */
package com.solrinix.genesis_core;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genesis_core.view.PrintTemplatesActivity;
import com.solrinix.genesis_core.view.TriggersActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;

public class ConnectionsActivity extends MyAppActivity {

    /**
     * Set to this in onCreate and used as the Context and result target by every helper.
     */
    private MyAppActivity curActivity;
    /**
     * Assigned in loadHeader_Controls during onCreate, which runs before onResume registers the
     * receiver that updates it.
     */
    private ImageView imgLogo;
    /**
     * Held so onDestroy can stop a parameter reload whose result is still pending.
     */
    private Disposable reloadSubscription;

    /**
     * Shows the plain cloud when the broadcast reports the server reachable; a missing
     * "server_reachable" extra counts as unreachable and shows the crossed cloud.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && intent.getAction() != null) {
                    if(intent.getAction().equalsIgnoreCase("network_status")) {
                        boolean serverReachable = intent.getBooleanExtra("server_reachable",false);
                        Drawable dw_error = ContextCompat.getDrawable(context,R.drawable.cloud_cross);
                        Drawable dw_done = ContextCompat.getDrawable(context,R.drawable.cloud);
                        if(serverReachable) {
                            dw_error = dw_done;
                        }
                        imgLogo.setImageDrawable(dw_error);
                    }
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        }
    };

    /**
     * Registered during field initialisation, which the activity-result API requires to happen
     * before the activity is started.
     */
    protected final ActivityResultLauncher<Intent> launchActivity=
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult> () {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // Only RESULT_OK results that carry data are handled; cancelled or
                            // empty results are ignored.
                            if(result.getResultCode()==RESULT_OK) {
                                Intent data = result.getData();
                                if(data!=null) {
                                    String Status="";String Message="";
                                    Bundle extras=data.getExtras();
                                    if (extras != null) {
                                        if(extras.containsKey("Status")) { Status=extras.getString("Status"); }
                                        if(extras.containsKey("Message")) { Message= extras.getString("Message"); }
                                        // "MSG" is read after "Message", so when both are present
                                        // "MSG" wins.
                                        if(extras.containsKey("MSG")) { Message=extras.getString("MSG"); }
                                    }
                                    // Status defaults to "", which matches no case, so such a
                                    // result is ignored. For example, Status "1" with MSG "Denied"
                                    // shows an error with "Denied".
                                    switch (Objects.requireNonNull(Status).trim()) {
                                        case "0":
                                            // Reloads the session for the current app id so
                                            // changes made on the child screen take effect here.
                                            GLOBAL_SESSION.ini(curActivity,GLOBAL_SESSION.CURRENT_APPID);
                                            if(!Objects.requireNonNull(Message).isEmpty()) {
                                                SuccessDialog(Message);
                                            }
                                            break;
                                        case "1":
                                            if(!Objects.requireNonNull(Message).isEmpty()) {
                                                ErrorDialog(Message);
                                            }
                                            break;
                                        case "XX":
                                            // Passes "XX" up to this screen's own caller and
                                            // closes this screen too.
                                            Intent newint1  = new Intent();
                                            newint1.putExtra("Status", "XX");
                                            newint1.putExtra("Message", "");
                                            curActivity.setResult(RESULT_OK, newint1);
                                            curActivity.finish();
                                            break;
                                    }
                                }
                            }
                        }
                    });

    /**
     * Initialises the session only when no settings are loaded, so returning to this screen does
     * not reload it.
     */
    void DB_INI() {
        if(GLOBAL_SESSION.SETTINGS.size()==0) {
            GLOBAL_SESSION.ini(curActivity,GLOBAL_SESSION.CURRENT_APPID);
        }
    }

    /**
     * Profiles, print templates and triggers all use the same launcher, so their results share the
     * Status handling above.
     */
    void Profiles() {
        try {
            Intent newint = new Intent(curActivity, ProfilesActivity.class);
            launchActivity.launch(newint);
        } catch (Exception e) {
            Toast.makeText(curActivity, "Oops: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    void OpenPrintTemplates() {
        try {
            Intent newint = new Intent(curActivity, PrintTemplatesActivity.class);
            launchActivity.launch(newint);
        } catch (Exception e) {
            Toast.makeText(curActivity, "Oops: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    void Triggers() {
        try {
            Intent newint = new Intent(curActivity, TriggersActivity.class);
            launchActivity.launch(newint);
        } catch (Exception e) {
            Toast.makeText(curActivity, "Oops: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears the local parameter tables first, then reloads them on the io scheduler. The result
     * is handled on the main thread, unless the screen is destroyed first.
     */
    void RestParams() {
        try {

            // The tables are cleared on the calling thread before the background load starts, so
            // the reload always begins from empty tables.
            GLOBAL_SESSION.myDB.clearSysParameter();
            GLOBAL_SESSION.myDB.clearWH();
            GLOBAL_SESSION.myDB.clearSysAccess();
            GLOBAL_SESSION.myDB.clearSalesReps();
            GLOBAL_SESSION.myDB.clearTXTPs();
            GLOBAL_SESSION.myDB.clearSysTax();
            GLOBAL_SESSION.myDB.clearUsers();
            GLOBAL_SESSION.myDB.clearUserGroups();
            GLOBAL_SESSION.myDB.clearSysTenders();

            // The wait view is hidden again in onNext.
            StatusView(true,"Please Wait...");

            // The callable returns a SparseArray with a result code at key 0 and a message at key
            // 1.
            Observable.fromCallable(() -> {
                        SparseArray<String> ret = new SparseArray<>();
                        try {
                            publishStatus("Loading Parameters...");
                            ret = GLOBAL_SESSION.LoadLocalParameters(ConnectionsActivity.this,GLOBAL_SESSION.CURRENT_USERCODE);
                            // When the local load leaves USER_TIL_Param empty, the remote load
                            // runs instead and its result is returned, with publishStatus passed
                            // as its progress callback.
                            if(GLOBAL_SESSION.USER_TIL_Param.size()==0) {
                                return GLOBAL_SESSION.connection.LoadParameters(GLOBAL_SESSION.CURRENT_USERCODE, this::publishStatus);
                            }
                        } catch (Exception e) {
                            e.fillInStackTrace();
                            // A failure is reported as code "E-0006", which is not "0", so onNext
                            // shows it as an error.
                            ret.put(0,"E-0006");
                            ret.put(1,e.getMessage());
                        }
                        return ret;
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) { reloadSubscription = d; }
                        @Override
                        public void onNext(SparseArray<String> result) {
                            StatusView(false,"");
                            try {
                                // An empty code or any code other than "0" shows the message as an
                                // error; for example {0:"E-0006", 1:"timeout"} shows "timeout".
                                String Code=Utils.Number_Map_String(result,0);
                                String Message=Utils.Number_Map_String(result,1);
                                if(Code.isEmpty()) {
                                    ErrorDialog(Message);return;
                                } else {
                                    if(Code.equalsIgnoreCase("0")) {
                                        SuccessDialog(Message);return;
                                    } else {
                                        ErrorDialog(Message);return;
                                    }
                                }
                            } catch (Exception e) {
                                ErrorDialog(e.getMessage());return;
                            }
                        }
                        @Override
                        public void onError(Throwable e) { ErrorDialog(e.getMessage());return; }
                        @Override
                        public void onComplete() { }
                    });
        } catch (Exception e) {
            Toast.makeText(curActivity, "Oops: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Status "9" tells the caller that the user left this screen.
     */
    void Out() {
        Intent newint1  = new Intent();
        newint1.putExtra("Status", "9");
        setResult(RESULT_OK,newint1);
        curActivity.finish();
    }

    /**
     * The icon set here is only the initial state; broadcasts replace it while the screen is
     * resumed.
     */
    void loadHeader_Controls() {
        final ImageButton btnPower = findViewById(R.id.btnPower);
        final TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml(curActivity.getResources().getString(R.string.app_name)));
        btnPower.setOnClickListener((View v) -> { Out(); });

        imgLogo = findViewById(R.id.imgLogo);
        Drawable dw_error = ContextCompat.getDrawable(curActivity,R.drawable.cloud_cross);
        Drawable dw_done = ContextCompat.getDrawable(curActivity,R.drawable.cloud);
        if(Utils.isNetworkConnected(curActivity)) {
            dw_error = dw_done;
        }
        imgLogo.setImageDrawable(dw_error);
        imgLogo.setOnClickListener((View v) -> { Utils.OpenAbout(curActivity, ""); });
    }

    /**
     * DB_INI runs first so the session is loaded before its profile fields are read.
     */
    void loadMain_Controls() {
        final TextView txtBottom = findViewById(R.id.txtAccName);
        final Button btnProfiles= findViewById(R.id.btnProfiles);

        final Button btnResetParam= findViewById(R.id.btnResetParam);
        final Button btnClearCache= findViewById(R.id.btnClearCache);
        final Button btnCheckUpdate= findViewById(R.id.btnCheckUpdate);
        final Button btnTriggers= findViewById(R.id.btnTriggers);
        final Button btnPrintTemplates= findViewById(R.id.btnPrintTemplates);

        DB_INI();

        //show device and current profile details
        StringBuilder sb=new StringBuilder();
        // Without a current profile only the device id is shown; with one, each empty field is
        // left out and each line ends in an HTML break.
        if(GLOBAL_SESSION.CurrentProfile!=null) {
            sb.append("DEVICE ID: <b>").append(GLOBAL_SESSION.DEVICEID).append("</b><br/>");
            if(!GLOBAL_SESSION.DEVICENAME.isEmpty()) {
                sb.append("DEVICE NAME: <b>").append(GLOBAL_SESSION.DEVICENAME).append("</b><br/>");
            }
            if(!GLOBAL_SESSION.CurrentProfile.Name.isEmpty()) {
                sb.append("PROFILE: <b>").append(GLOBAL_SESSION.CurrentProfile.Name).append("</b><br/>");
            }
            if(!GLOBAL_SESSION.CurrentProfile.ServerCode.isEmpty()) {
                sb.append("CUSTOMER NO.: <b>").append(GLOBAL_SESSION.CurrentProfile.ServerCode).append("</b><br/>");
            }
            if(!GLOBAL_SESSION.CurrentProfile.Account.isEmpty()) {
                sb.append("DEBTOR ACCOUNT: <b>").append(GLOBAL_SESSION.CurrentProfile.Account).append("</b><br/>");
            }
            if(!GLOBAL_SESSION.APP_VERSION.isEmpty()) {
                sb.append("VERSION: <b>").append(GLOBAL_SESSION.APP_VERSION).append("</b><br/>");
            }
        } else {
            sb.append("DEVICE ID: <b>").append(GLOBAL_SESSION.DEVICEID).append("</b><br/>");
        }
        txtBottom.setText(Utils.fromHtml(sb.toString()));

        btnProfiles.setOnClickListener((View v) -> { Profiles(); });

        btnTriggers.setOnClickListener((View v) -> { Triggers(); });

        btnPrintTemplates.setOnClickListener((View v) -> { OpenPrintTemplates(); });

        btnResetParam.setOnClickListener((View v) -> { RestParams(); });
        btnClearCache.setOnClickListener((View v) -> { Utils.deleteCache(curActivity); });
        btnCheckUpdate.setOnClickListener((View v) -> { CheckUpdate(); });
    }

    /**
     * The status, header and main controls are loaded in that order, and any failure is shown in
     * an error dialog instead of closing the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connections);
        try {
            curActivity=this;
            Binding(null);
            // Runtime permissions are requested only when the API level is above M.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                Utils.workPermissions(this,new String[]{  Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,"com.android.launcher.permission.INSTALL_SHORTCUT",
                        Manifest.permission.CHANGE_WIFI_STATE});
            }

            loadStatus_Controls();

            loadHeader_Controls();

            loadMain_Controls();
        } catch (Exception e) {
            ErrorDialog(e.getMessage());
        }
    }

    /**
     * Registering here and unregistering in onPause keeps the icon updates to the visible period.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            IntentFilter intentFilter = new IntentFilter("network_status");
            // From TIRAMISU on, registering a receiver requires an explicit export flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(networkStatusReceiver, intentFilter,Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(networkStatusReceiver, intentFilter);
            }
            // The check service is started here and stopped in onPause, so it runs only while the
            // screen is in front.
            startService(new Intent(this,NetworkCheckService.class));
        } catch (Exception e) {
            e.fillInStackTrace();
            ErrorDialog(e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // This call must stay paired with the registration in onResume.
            unregisterReceiver(networkStatusReceiver);
            stopService(new Intent(this,NetworkCheckService.class));
        } catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(this, "[onPause]: " + e.getMessage(), Toast.LENGTH_LONG).show();}
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a pending reload from delivering its result to a destroyed screen.
        if (reloadSubscription != null) reloadSubscription.dispose();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the power button and returns Status "9" to the caller.
        Out();
    }

    /**
     * The update check is handled by GLOBAL_SESSION.CheckUpdate, with this activity passed in.
     */
    void CheckUpdate(){
        GLOBAL_SESSION.CheckUpdate(this);
    }
}
