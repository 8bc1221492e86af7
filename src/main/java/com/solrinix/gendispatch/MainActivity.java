package com.solrinix.gendispatch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;

import com.solrinix.gendispatch.control.LitePrinter;
import com.solrinix.gendispatch.control.SQLliteDB;
import com.solrinix.gendispatch.view.DispatchActivity;
import com.solrinix.gendispatch.view.LastDocActivity;
import com.solrinix.gendispatch.view.SelectDispatchInvoiceActivity;
import com.solrinix.genesis_core.control.ActionListenerCallback;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.DEBDISPDET;
import com.solrinix.genesis_core.model.DEBDISPHDR;
import com.solrinix.genesis_core.model.DEBDISPINV;
import com.solrinix.genesis_core.model.DOCHeader;
import com.solrinix.genesis_core.model.DispatchGrid;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.STKKitMaster;
import com.solrinix.genesis_core.model.SYSWH;
import com.solrinix.genesis_core.model.SysBranch;
import com.solrinix.genesis_core.model.SysCompany;
import com.solrinix.genesis_core.model.TempKitItem;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genesis_core.view.BoldDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The dialog helpers, printer, status and binding calls used below are not declared in this class,
 * so they come from MyAppActivity or one of its ancestors.
 */
public class MainActivity extends MyAppActivity {
    /**
     * picMain shows the image that RefreshWindow loads from GLOBAL_SESSION.Full_IMAGE_URL_360.
     * imgLogo switches between the cloud and cloud_cross drawables, first in loadHeader_Controls
     * and then on every network broadcast.
     */
    private ImageView picMain,imgLogo;
    /**
     * Receives the HTML summary of user, sign-in time, company, branch, database and version that
     * RefreshWindow builds.
     */
    private TextView txtTitle;

    /**
     * Local SQLite helper, created in onCreate. It holds the dispatch item rows that NewDispatch
     * and ImportDispatchItem clear and ImportDispatchItem refills.
     */
    private SQLliteDB sDB;
    /**
     * The session is replaced with a fresh LOCAL_SESSION after stored values may have changed: in
     * NewDispatch, in RefreshWindow and on every activity result. Its DOC_NO decides whether a
     * dispatch counts as in progress.
     */
    private LOCAL_SESSION session;
    /**
     * Assigned in onCreate before any control is wired. Listeners, the receiver and the background
     * callables all reach resources and preferences through it.
     */
    private MyAppActivity curActivity = null;


    /**
     * Updates the cloud icon from "network_status" broadcasts, which are expected from
     * NetworkCheckService. The action is compared case-insensitively.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                if (null != intent && intent.getAction() != null && intent.getAction().equalsIgnoreCase("network_status")) {
                    // A broadcast without the server_reachable extra reads as false and shows the
                    // crossed cloud.
                    boolean isServerReachable = intent.getBooleanExtra("server_reachable", false);
                    try{
                        if (isServerReachable) {
                            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
                        } else {
                            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
                        }

                    }catch(Exception e){
                        // fillInStackTrace only resets the exception's stack trace. Nothing is
                        // logged or shown, so a failure while swapping the icon leaves the old
                        // icon in place.
                        e.fillInStackTrace();
                    }
                }
            }catch (Exception e){
                e.fillInStackTrace();
            }
        }
    };

    //***** Closing & Logout
    void Out() {
        // Shows the closing dialog. The X button only dismisses it, [Close] finishes this activity
        // without signing out, and [Logout] signs out and returns to SplashActivity.
        final BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_query);
        final TextView title = dialog.findViewById(R.id.title);
        final TextView message = dialog.findViewById(R.id.message);

        final ImageButton btnClose;
        final Button btnYes, btnNo;
        //set up button
        btnClose = dialog.findViewById(R.id.btnClose);
        btnYes = dialog.findViewById(R.id.btnYes);
        btnNo = dialog.findViewById(R.id.btnNo);

        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Despite its btnNo id, this is the [Close] button. It ends the activity and leaves the
        // sign-in in place.
        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                //Exit Program
                curActivity.finish();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {

                    // The completion and error callbacks do the same thing: they open
                    // SplashActivity with the current MODULE and APPID and then finish. The user
                    // therefore leaves this screen even when sign-out fails.
                    GLOBAL_SESSION.SignOut(curActivity, GLOBAL_SESSION.CURRENT_APPID, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            Intent intent = new Intent(curActivity, SplashActivity.class);
                            intent.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                            intent.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                            startActivity(intent);
                            curActivity.finish();
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                            Intent intent = new Intent(curActivity, SplashActivity.class);
                            intent.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                            intent.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                            startActivity(intent);
                            curActivity.finish();
                        }
                    });
                } catch (Exception e) {
                    // Only an exception thrown while starting SignOut lands here. Errors reported
                    // later arrive through onActionError instead.
                    Toast.makeText(curActivity, "Button Close: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // The dialog is dismissed straight after SignOut starts, without waiting for its
                // callback.
                dialog.dismiss();
            }
        });
        btnNo.setText("[Close]");
        btnYes.setText("[Logout]");
        title.setText(Utils.fromHtml("Closing"));
        message.setText(Utils.fromHtml("Select Closing Method:"));
        dialog.show();
    }

    /**
     * Settings are reloaded only when GLOBAL_SESSION.NeedsRestart() is true. The method runs once
     * at creation and again before the "xx" result restarts through SplashActivity.
     */
    void DB_INI() {
        if (GLOBAL_SESSION.NeedsRestart())
            GLOBAL_SESSION.ReloadSettings(curActivity, session);
    }

    void loadHeader_Controls() {
        TextView txtHeader;
        ImageButton btnPower;

        txtHeader = findViewById(R.id.txtHeader);
        // The app name is wrapped in <b> and rendered with Utils.fromHtml, so the title appears
        // bold.
        txtHeader.setText(Utils.fromHtml("<b>" + getResources().getString(R.string.app_name) + "</b>"));

        //Power Button
        btnPower = findViewById(R.id.btnPower);
        // The power button and the back button lead to the same closing dialog.
        btnPower.setOnClickListener(view -> Out());

        //setup status
        imgLogo = findViewById(R.id.imgLogo);
        // Sets the starting icon from Utils.isNetworkConnected. Later "network_status" broadcasts
        // override it with the server-reachability result.
        if (Utils.isNetworkConnected(curActivity))
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
        else
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));

        //Setup Page
        txtHeader.setOnClickListener(view ->
        {
            // Tapping the header runs SetupPage again, which reloads parameters and, on success,
            // refreshes the details and the resume prompt.
            SetupPage();
        });
    }

    /**
     * Wires the two cards and finally calls SetupPage. That call is what triggers the first
     * parameter load after onCreate.
     */
    void loadMain_Controls() {
        CardView btnDispatch, btnLastDoc;
        picMain = findViewById(R.id.picMain);
        txtTitle = findViewById(R.id.txtTitle);

        btnLastDoc = findViewById(R.id.btnLastDoc);
        btnDispatch = findViewById(R.id.btnDispatch);

        // Last Document opens through launchActivity, so whatever it returns, such as a PrintDoc
        // request, goes through the shared result callback.
        btnLastDoc.setOnClickListener(view -> {
            Intent intent = new Intent(curActivity, LastDocActivity.class);
            launchActivity.launch(intent);
        });

        btnDispatch.setOnClickListener(view -> {

            // An empty DOC_NO means nothing is in progress, so a new dispatch starts at once.
            // Otherwise the user must choose between discarding the current document and resuming
            // it.
            if (session.DOC_NO.isEmpty())
                NewDispatch();
            else {
                //***** Continue Document
                final BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_query);
                final TextView title = dialog.findViewById(R.id.title);
                final TextView message = dialog.findViewById(R.id.message);

                final ImageButton btnClose;
                final Button btnYes, btnNo;
                //set up button
                btnClose = dialog.findViewById(R.id.btnClose);
                btnYes = dialog.findViewById(R.id.btnYes);
                btnNo = dialog.findViewById(R.id.btnNo);

                btnClose.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // [New] discards the stored document. NewDispatch clears the local items and the
                // DOC_NO and DOC_TXTP preferences before opening the picker.
                btnNo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        //New Dispatch
                        NewDispatch();
                    }
                });
                // [Continue] opens DispatchActivity with the items already stored locally. Nothing
                // is re-imported.
                btnYes.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();

                        //***** Continue
                        Intent intent = new Intent(curActivity, DispatchActivity.class);
                        launchActivity.launch(intent);
                    }
                });
                btnNo.setText("[New]");
                btnYes.setText("[Continue]");
                title.setText(Utils.fromHtml("Dispatch"));
                message.setText(Utils.fromHtml(
                        "You Have Dispatch in Progress, What Do You Want To Do?"
                ));
                dialog.show();
            }
        });

        //Setup
        SetupPage();
    }

    /**
     * The order matters. Local dispatch items are cleared first, then the two preference keys are
     * blanked, and only then is the session rebuilt. A session read before the write would still
     * hold the old document.
     */
    void NewDispatch() {
        sDB.clearDispatchItems();

        // The preference file is named after the app_name string. ImportDispatchItem writes to the
        // same file and the same keys.
        SharedPreferences sharedPref = curActivity.getSharedPreferences(curActivity.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("DOC_NO", "");
        editor.putString("DOC_TXTP", "");
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the LOCAL_SESSION built next can already see the blanked values.
        editor.apply();

        session = new LOCAL_SESSION(this);

        Intent intent = new Intent(curActivity, SelectDispatchInvoiceActivity.class);
        launchActivity.launch(intent);
    }

    /**
     * Returns true when the sign-in is still valid. It returns false after starting a sign-out
     * that ends on SplashActivity. The element at index 2 of getSignInDuration is cast to long and
     * compared with 24: a value of 24 passes and 25 forces sign-out, as does an empty SIGNIN_TIME.
     */
    boolean ProcessSignInTimer() {
        try {
            ArrayList<Object> obj = GLOBAL_SESSION.getSignInDuration();
            // The cast unboxes an Object, so the element must be a Long. Any other type, or a list
            // shorter than three, throws and takes the catch path, which also signs out.
            long days = (long) obj.get(2);
            if (GLOBAL_SESSION.SIGNIN_TIME.isEmpty() || days > 24) {
                GLOBAL_SESSION.SignOut(curActivity, GLOBAL_SESSION.CURRENT_APPID, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> results) {
                        Intent intent = new Intent(curActivity, SplashActivity.class);
                        intent.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                        intent.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                        startActivity(intent);
                        curActivity.finish();
                    }

                    @Override
                    public void onActionError(Throwable throwable) {
                        Intent intent = new Intent(curActivity, SplashActivity.class);
                        intent.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                        intent.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                        startActivity(intent);
                        curActivity.finish();
                    }
                });
                // Returns false at once. Navigation happens later, inside the SignOut callback.
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            // Any failure while reading the duration is treated like an expired sign-in. The same
            // SignOut and SplashActivity relaunch run here.
            e.fillInStackTrace();
            GLOBAL_SESSION.SignOut(curActivity, GLOBAL_SESSION.CURRENT_APPID, new ActionListenerCallback() {
                @Override
                public void onActionComplete(SparseArray<String> results) {
                    Intent intent = new Intent(curActivity, SplashActivity.class);
                    intent.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                    intent.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                    startActivity(intent);
                    curActivity.finish();
                }

                @Override
                public void onActionError(Throwable throwable) {
                    Intent intent = new Intent(curActivity, SplashActivity.class);
                    intent.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                    intent.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                    startActivity(intent);
                    curActivity.finish();
                }
            });
            return false;
        }
    }

    /**
     * Fills the details only when ProcessSignInTimer passes. A false result leaves the screen as
     * it is while sign-out takes over.
     */
    void RefreshWindow() {
        try {
            //***** Check SignIn Time
            if (ProcessSignInTimer()) {
                // The session is re-read so the details and the DOC_NO check reflect the latest
                // stored values.
                session = new LOCAL_SESSION(curActivity);

                String detail = "";
                // The summary is HTML. Each value is wrapped in <b> and the lines are separated by
                // <br/>, then rendered with Utils.fromHtml.
                detail = detail + "User: <b>" + session.USERNAME + "</b>";
                detail = detail + "<br/>Sign In Time: <b>" + session.SIGN_TIME + "</b>";
                detail = detail + "<br/>CO: <b>" + session.CO + "</b>";
                detail = detail + "<br/>BRANCH: <b>" + session.BRANCH + "</b>";
                detail = detail + "<br/>DB: <b>" + GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME + "</b>";
                detail = detail + "<br/>V: <b>" + Utils.getMyVersion(curActivity) + "</b>";
                detail = detail + "<br/>";

                Utils.DisplayImage(curActivity, GLOBAL_SESSION.Full_IMAGE_URL_360, picMain);
                txtTitle.setText(Utils.fromHtml(detail));

                // With a stored DOC_NO the user is offered a resume. Here [Cancel] only closes the
                // prompt and keeps the document, unlike the dispatch card's [New], which discards
                // it.
                if (!session.DOC_NO.isEmpty()) {
                    //***** Dialog Continue Page
                    final BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
                    dialog.setContentView(R.layout.dialog_query);
                    final TextView title = dialog.findViewById(R.id.title);
                    final TextView message = dialog.findViewById(R.id.message);

                    final ImageButton btnClose;
                    final Button btnYes, btnNo;
                    //set up button
                    btnClose = dialog.findViewById(R.id.btnClose);
                    btnYes = dialog.findViewById(R.id.btnYes);
                    btnNo = dialog.findViewById(R.id.btnNo);

                    btnClose.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    btnNo.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // [Continue] opens DispatchActivity through the launcher. A failure to launch
                    // is shown as an error, and the dialog is dismissed in either case.
                    btnYes.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent(curActivity, DispatchActivity.class);
                                launchActivity.launch(intent);
                            } catch (Exception e) {
                                ErrorDialog(e.getMessage());
                            }
                            dialog.dismiss();
                        }
                    });
                    btnNo.setText("[Cancel]");
                    btnYes.setText("[Continue]");
                    title.setText(Utils.fromHtml("Dispatch:"));
                    message.setText(Utils.fromHtml(
                            "Invoice <b>" + session.DOC_NO + "</b> Is In Process To Dispatch. What Do You Want To Do?"
                    ));

                    dialog.show();
                }
            }
        } catch (Exception e) {
            // Any exception from building the details or the dialog is shown to the user instead
            // of ending the activity.
            ErrorDialog(e.getMessage());
        }
    }

    //Main Override
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the try block, because every loader below calls
        // findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {

            //Bind Again
            Binding(SplashActivity.class);

            //MQTT
            IniMQTT();

            // Hides the status bar for this window.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //Activity
            curActivity = this;

            // Created only after curActivity is assigned, since the helper receives curActivity.
            sDB = new SQLliteDB(curActivity);

            // The session must exist before loadMain_Controls and SetupPage, which read DOC_NO and
            // USERCODE from it.
            session = new LOCAL_SESSION(this);
            //Reload Settings If Required
            DB_INI();
            //Load Header Controls
            loadHeader_Controls();
            //Load Main Controls
            loadMain_Controls();
        } catch (Exception e) {
            e.fillInStackTrace();
            // A failure in any setup step skips the rest and shows its message in an error dialog.
            ErrorDialog(e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        // Paired with onPause, so the receiver and NetworkCheckService are active only while this
        // screen is in the foreground.
        super.onResume();
        try {
            IntentFilter intentFilter = new IntentFilter("network_status");
            // From API 33 the registerReceiver overload with an export flag is available, and this
            // code uses it there. RECEIVER_EXPORTED lets broadcasts from outside the app reach the
            // receiver. Older versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(networkStatusReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(networkStatusReceiver, intentFilter);
            }
            startService(new Intent(this, NetworkCheckService.class));
        } catch (Exception e) {
            e.fillInStackTrace();
            ErrorDialog(e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        // Undoes onResume. unregisterReceiver throws IllegalArgumentException if the receiver was
        // never registered; that exception is caught here and shown as an error.
        super.onPause();
        try {
            unregisterReceiver(networkStatusReceiver);
            stopService(new Intent(this, NetworkCheckService.class));
        } catch (Exception e) {
            e.fillInStackTrace();
            ErrorDialog(e.getMessage());
        }
    }

    /**
     * The back button opens the closing dialog instead of finishing the activity directly.
     */
    @Override
    public void onBackPressed() {
        //Closing
        Out();
    }
    //***** Functions

    //Helpers

    private void SetupPage() {
        //Show Dialog
        StatusView(true, "Please Wait...");

        //setup observable
        Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {
            // Starts empty. A successful LoadLocalParameters call replaces it entirely. On an
            // exception the map gets code "E-0006" at key 0 and the message at key 1.
            SparseArray<String> values = new SparseArray<>();
            try {
                //Get Parameters
                publishStatus("Getting Parameters...");
                values = GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);

            } catch (Exception e) {
                e.fillInStackTrace();
                values.put(0, "E-0006");
                values.put(1, e.getMessage());
            }
            return values;
        });

        // subscribeOn(io) runs the callable off the main thread, and observeOn(mainThread) lets
        // onNext and onError touch views. The Disposable is not kept, so nothing cancels the work
        // if the activity finishes first.
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(SparseArray<String> values) {
                        // The wait view is hidden before any outcome is handled, so every path
                        // below starts with it closed.
                        StatusView(false, "");

                        try {
                            // Key 0 holds the status code and key 1 the message, read through
                            // Utils.Number_Map_String.
                            String Code = Utils.Number_Map_String(values, 0);
                            String Msg = Utils.Number_Map_String(values, 1);
                            // The code decides the outcome. Empty shows an error, "0" runs
                            // RefreshWindow, "707" and "808" call BlockDialog with false, "707.1"
                            // calls it with true, and anything else, including "E-0006", shows the
                            // message as an error.
                            if (Code.isEmpty())
                                ErrorDialog(Msg);
                            else if (Code.equalsIgnoreCase("0")) {
                                //Setup WHEN Completed
                                RefreshWindow();
                            }else if(Code.equalsIgnoreCase("707") || Code.equalsIgnoreCase("808"))
                                BlockDialog(Msg,false);
                            else if(Code.equalsIgnoreCase("707.1"))
                                BlockDialog(Msg,true);
                            else {
                                ErrorDialog(Msg);
                            }
                        } catch (Exception e) {
                            ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached only if the stream itself fails, since the callable catches its
                        // own exceptions and reports them as "E-0006".
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    //Launch Activities
    //Result Launcher
    protected ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        // The launcher is created in a field initializer, so it is registered before the activity
        // starts, as registerForActivityResult requires. Every child activity in this class is
        // started through it.
        @Override
        public void onActivityResult(ActivityResult result) {
            // Reloaded on every result, whatever the code, because the child activity may have
            // changed or cleared the stored document.
            session = new LOCAL_SESSION(curActivity);
            // Results other than RESULT_OK, and results that carry no Intent, are ignored after
            // the session reload.
            if (result.getResultCode() == Activity.RESULT_OK) {

                Intent data = result.getData();
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    //Defaults
                    String CODE = "", MSG = "";
                    if (bundle != null) {
                        if (bundle.containsKey("Status")) CODE = bundle.getString("Status");
                        if (bundle.containsKey("Message")) MSG = bundle.getString("Message");
                        if (bundle.containsKey("MSG")) MSG = bundle.getString("MSG");
                    }
                    // Status is lowercased before the switch, so "X" and "XX" match as well. A key
                    // that is present but mapped to null makes requireNonNull throw.
                    switch (Objects.requireNonNull(CODE).toLowerCase()) {
                        case "0":
                            // In the "0" case, an empty message just skips the success dialog.
                            // Import and print are checked next, independently of each other.
                            if (Objects.requireNonNull(MSG).isEmpty()) {
                            } else {
                                SuccessDialog(MSG);
                            }
                            //Imported Dispatch Document
                            if (bundle != null && bundle.containsKey("DEBDISPINV")) {
                                // Open dialogs are closed before the import shows its own wait
                                // status.
                                CloseDialogs();
                                // The bundle extra is cast to DEBDISPINV. A null value skips the
                                // import.
                                DEBDISPINV dispINV = (DEBDISPINV) bundle.get("DEBDISPINV");
                                if (dispINV != null) {
                                    StatusView(true, "Importing....");
                                    ImportDispatchItem(dispINV);
                                }
                            }
                            //PRINT Dispatch Note
                            if (bundle != null && bundle.containsKey("PrintDoc")) {
                                // PrintDoc carries a dispatch number as text. It is parsed with
                                // Utils.String2Int and looked up for the session's CO and BRANCH,
                                // and nothing is printed when no header is found.
                                String Doc = bundle.getString("PrintDoc");
                                if (!Objects.requireNonNull(Doc).isEmpty()) {
                                    DEBDISPHDR hdr = GLOBAL_SESSION.myDB.getDEBDISPHDR(session.CO, session.BRANCH, Utils.String2Int(Doc));
                                    if (hdr != null) {
                                        GetDocumentDetails(hdr);
                                    }
                                }
                            }
                            break;
                        // Code "1" shows the message as an error, or nothing when the message is
                        // empty.
                        case "1":
                            if (Objects.requireNonNull(MSG).isEmpty()) {
                            } else {
                                ErrorDialog(MSG);
                            }
                            break;
                        case "x":
                            // Code "x" closes this screen.
                            curActivity.finish();
                            break;
                        case "xx":
                            //****** REFRESH ACTIVITY
                            //****** INITIALIZE
                            DB_INI();
                            Intent intent = new Intent(curActivity, SplashActivity.class);
                            intent.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                            intent.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                            startActivity(intent);
                            curActivity.finish();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    });

    //Functions
    private void GetDocumentDetails(DEBDISPHDR hdr) {
        // Prints one dispatch note. The dispatch number is used as the job tag, and the copy value
        // "N" and the count 1 are passed unchanged to each LitePrinter builder.
        String TAG = String.valueOf(hdr.DISPATCHNO);
        String COPY = "N";

        StringBuilder printData;
        // The detail lines are loaded once, for the header's own CO, BRANCH and dispatch number,
        // and shared by every printer branch.
        List<DEBDISPDET> dets = GLOBAL_SESSION.myDB.getDEBDISPDETs(hdr.CO, hdr.BRANCH, hdr.DISPATCHNO);
        // The printer type is matched in upper case, so "bt" and "Bt" also select the BT path.
        switch (GLOBAL_SESSION.PRINTER_DEVICE.toUpperCase()) {
            case "BT":
                printData = LitePrinter.DispatchNote_Slip(1, COPY, hdr, dets);
                // The BT path sends the slip text as bytes from String.getBytes(), which uses the
                // platform default charset.
                myPrinter.BTPrintData((printData.toString().getBytes()));
                break;
            case "SUNMI":
                printData = LitePrinter.DispatchNote_Slip(1, COPY, hdr, dets);
                myPrinter.Print_Woyou_Slip(TAG, printData, null);
                break;
            case "HK716":
                printData = LitePrinter.DispatchNote_Slip(1, COPY, hdr, dets);
                myPrinter.Print_HK716_Slip(TAG, printData, null);
                break;
            case "NET":
                printData = LitePrinter.DispatchNote_Slip(1, COPY, hdr, dets);
                myPrinter.Print_Raw_Slip(TAG, printData, null);
                break;
            case "A4":
                // The A4 path writes the note to a file and prints it by file name instead of
                // sending slip text.
                String FILE_NAME = LitePrinter.DispatchNote_File(1, COPY, hdr, dets);
                myPrinter.Print_File(FILE_NAME, null);
                break;
            case "WEB":
                // The WEB builder also receives the session's user code and name.
                printData = LitePrinter.DispatchNote_WEB(1, COPY, hdr, dets, session.USERCODE, session.USERNAME);
                myPrinter.Print_Web(TAG, printData, null);
                break;
            default:
                // An empty PRINTER_DEVICE asks the user to set up a printer. Any other unmatched
                // value is reported as not supported.
                if (!GLOBAL_SESSION.PRINTER_DEVICE.isEmpty()) {
                    ErrorDialog("Printer[" + GLOBAL_SESSION.PRINTER_DEVICE + "] Not Supported!!");
                } else {
                    ErrorDialog("Please Setup Printer!!");
                }
                break;
        }
    }

    /**
     * Imports one invoice as a dispatch document. The background callable fetches the header and
     * grid, builds a header and detail lines, stores them locally and saves DOC_NO and DOC_TXTP.
     * The main-thread observer then opens DispatchActivity on code "0".
     */
    private void ImportDispatchItem(DEBDISPINV dispINV) {
        //Status update
        StatusView(true, "Loading...");

        //Observable
        Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {
            // Every path through this callable sets key 0 to a code and key 1 to a message, which
            // the observer reads back.
            SparseArray<String> values = new SparseArray<>();
            try {
                //Get Document
                publishStatus("Getting Document...");
                // Fetches the source document by TXTP and DOCNO. A null result ends the import
                // with code "2".
                DOCHeader HDR = GLOBAL_SESSION.connection.GetDocHeader(dispINV.TXTP, dispINV.DOCNO);
                if (null != HDR) {

                    //Retrieve WH Name
                    SYSWH wh = GLOBAL_SESSION.myDB.getWH(HDR.WH);
                    if (null == wh)
                        wh = GLOBAL_SESSION.connection.GetWH(HDR.WH);

                    //Retrieve CO Name
                    SysCompany coName = GLOBAL_SESSION.myDB.getSysCompany(HDR.CO);
                    if (null == coName)
                        coName = GLOBAL_SESSION.connection.GetCompany(HDR.CO);

                    //Retrieve BR Name
                    SysBranch brName = GLOBAL_SESSION.myDB.getSysBranch(HDR.CO, HDR.BRANCH);
                    if (null == brName)
                        brName = GLOBAL_SESSION.connection.GetBranch(HDR.BRANCH);

                    // The new header copies the customer, document and address fields from the
                    // source. Dispatch-specific fields start at 0 or empty and are filled in
                    // later.
                    DEBDISPHDR hDEBDISPHDR = new DEBDISPHDR();
                    hDEBDISPHDR.BRANCH = HDR.BRANCH;
                    hDEBDISPHDR.CO = HDR.CO;
                    if (null != coName) hDEBDISPHDR.CONAME = coName.CONAME;
                    if (null != brName) hDEBDISPHDR.BRNAME= brName.BRName;
                    hDEBDISPHDR.ACCOUNT = HDR.ACCOUNT;
                    hDEBDISPHDR.NAME = HDR.NAME;
                    hDEBDISPHDR.TXTP = HDR.TXTP;
                    hDEBDISPHDR.DOCNO = HDR.DOCNO;
                    hDEBDISPHDR.DOC_TILL_NO = HDR.TILLNO;
                    hDEBDISPHDR.DOC_TRANSDATE = HDR.TRANDATE;
                    hDEBDISPHDR.DOC_TRANSTIME = HDR.TRANTIME;
                    hDEBDISPHDR.DOC_TILL_USER = HDR.DTOUSER;

                    //Dispatch Header
                    hDEBDISPHDR.DISPATCHNO = 0;
                    hDEBDISPHDR.DISPDATE = "";
                    hDEBDISPHDR.PRINTCOUNT = 0;

                    //Dispatch Address
                    hDEBDISPHDR.ADDRESS1 = HDR.ADDRESS1;
                    hDEBDISPHDR.ADDRESS2 = HDR.ADDRESS2;
                    hDEBDISPHDR.ADDRESS3 = HDR.ADDRESS3;
                    hDEBDISPHDR.ADDRESS4 = HDR.ADDRESS4;
                    hDEBDISPHDR.POSTCODE = "";
                    hDEBDISPHDR.Telephone = HDR.TELEPHONE;
                    hDEBDISPHDR.Telephone2 = "";
                    hDEBDISPHDR.CellPhone = HDR.CellPhone;
                    hDEBDISPHDR.Email = "";
                    hDEBDISPHDR.SourceTxTp = HDR.BASETYPE;
                    hDEBDISPHDR.SourceDocNo = HDR.BASEREF;
                    hDEBDISPHDR.NOTES = "";

                    //Dispatch Warehouse
                    hDEBDISPHDR.WH = HDR.WH;
                    if (null != wh) hDEBDISPHDR.WHNAME= wh.WHNAME;

                    //Dispatch IBT
                    hDEBDISPHDR.IBTNO = 0;
                    hDEBDISPHDR.FROMBRANCH = HDR.SourceBranch;
                    hDEBDISPHDR.TOBRANCH = "";

                    //Dispatch DTO
                    hDEBDISPHDR.DTODATE = "";
                    hDEBDISPHDR.DTOTIME = "";
                    hDEBDISPHDR.DTOUSER = "";
                    hDEBDISPHDR.DTOMACID = "";

                    //Dispatch Lines
                    hDEBDISPHDR.DETAILLINES = 0;

                    //Dispatch Authorisation
                    hDEBDISPHDR.AUTHUSER = "";

                    //Getting Dispatch Data
                    publishStatus("Getting Dispatch Grid...");
                    // Fetches the dispatch grid, passing the app version, TXTP, DOCNO and two
                    // empty strings.
                    List<DispatchGrid> dispatchGrids = GLOBAL_SESSION.connection.GetDispatchGrid(Utils.getMyVersion(curActivity), dispINV.TXTP, dispINV.DOCNO, "", "");

                    //Clear Previous Session's Data Off The Local DB
                    sDB.clearDispatchItems();

                    List<DEBDISPDET> DISPLINES = new ArrayList<>();
                    StringBuilder errMSG = new StringBuilder();
                    // i is advanced for every line flagged as dispatchable on both counts,
                    // including lines later rejected for a zero balance. With balances 5, 0 and 2,
                    // the kept lines get LINENO 1 and 3.
                    int i = 0;
                    for (DispatchGrid dispatchGrid : dispatchGrids) {

                        // Only "Y", in any case, counts as dispatchable. An empty or other value
                        // counts as not dispatchable and is reported below.
                        boolean IS_DISP_LINE = dispatchGrid.DISPATCHITEM.equalsIgnoreCase("Y");
                        boolean IS_DISP_STK = dispatchGrid.STK_DISPATCHITEM.equalsIgnoreCase("Y");

                        //***** Report Invalid Stock Codes
                        if(!IS_DISP_LINE) {
                            // Rejection reasons are gathered as HTML fragments and shown only when
                            // no line at all can be dispatched.
                            String ERR = "Stock[" + dispatchGrid.STOCKCODE + " - " + dispatchGrid.DESCRIPTION1 + "] Is Not Dispatch Item Based on <b>Document Line</b>.<br/>";
                            errMSG.append(ERR);
                        }
                        if(IS_DISP_LINE && !IS_DISP_STK) {
                            String ERR = "Stock[" + dispatchGrid.STOCKCODE + " - " + dispatchGrid.DESCRIPTION1 + "] Is Not Dispatch Item Based on <b>Stock Master</b>.<br/>";
                            errMSG.append(ERR);
                        }

                        if (IS_DISP_LINE && IS_DISP_STK) {
                            i++;
                            // NEWQUANTITY starts at 0, and the grid row is tagged with the
                            // header's CO, BRANCH, TXTP and DOCNO before being stored in sDB.
                            dispatchGrid.NEWQUANTITY = 0;
                            dispatchGrid.CO = hDEBDISPHDR.CO;
                            dispatchGrid.BRANCH = hDEBDISPHDR.BRANCH;
                            dispatchGrid.TXTP = hDEBDISPHDR.TXTP;
                            dispatchGrid.DOCNO = hDEBDISPHDR.DOCNO;

                            //Matching Details
                            DEBDISPDET dispDet = new DEBDISPDET();
                            dispDet.BRANCH = hDEBDISPHDR.BRANCH;
                            dispDet.CO = hDEBDISPHDR.CO;
                            dispDet.ACCOUNT = hDEBDISPHDR.ACCOUNT;
                            dispDet.TXTP = hDEBDISPHDR.TXTP;
                            dispDet.DOCNO = hDEBDISPHDR.DOCNO;
                            dispDet.DISPATCHNO = hDEBDISPHDR.DISPATCHNO;
                            dispDet.DispatchID = dispatchGrid.DISPATCHID;
                            dispDet.LINENO = i;
                            dispDet.STOCKCODE = dispatchGrid.STOCKCODE;
                            dispDet.LINKCODE = dispatchGrid.LINKCODE;
                            dispDet.DESCRIPTION1 = dispatchGrid.DESCRIPTION1;
                            dispDet.DESCRIPTION2 = dispatchGrid.DESCRIPTION2;
                            dispDet.TILEITEM = dispatchGrid.TILEITEM;
                            dispDet.SQMBOX = dispatchGrid.SQMBOX;
                            dispDet.QUANTITY = dispatchGrid.QUANTITY;
                            dispDet.UNITS = dispatchGrid.UNITS;
                            dispDet.WH = dispatchGrid.WH;
                            dispDet.INVQTY = dispatchGrid.INVQTY;
                            dispDet.WEIGHT = dispatchGrid.WEIGHT;

                            dispDet.DISPATCHQTY = dispatchGrid.DISPATCHQTY;
                            // Balance = invoiced minus already dispatched. INVQTY 10 with
                            // DISPATCHQTY 4 gives 6 and the line is kept. INVQTY 10 with
                            // DISPATCHQTY 10 gives 0 and the line is only reported.
                            dispDet.DISPATCHBALANCE = (dispDet.INVQTY - dispDet.DISPATCHQTY);

                            if (dispDet.DISPATCHBALANCE > 0) {


                                //KIT STOCK
                                if (dispatchGrid.STOCKTYPE.equalsIgnoreCase("K")) {
                                    List<STKKitMaster> stkKitMasters = GLOBAL_SESSION.connection.GetStockKits(dispDet.STOCKCODE);
                                    if (!stkKitMasters.isEmpty()) {
                                        //Copy Kit Items Into Temporary Item Table
                                        for (STKKitMaster stkKitMaster : stkKitMasters) {
                                            TempKitItem kitItem = new TempKitItem();
                                            kitItem.CO = dispDet.CO;
                                            kitItem.BRANCH = dispDet.BRANCH;
                                            kitItem.TXTP = dispDet.TXTP;
                                            kitItem.DOCNO = dispDet.DOCNO;
                                            kitItem.PARENT = dispDet.STOCKCODE;

                                            kitItem.STOCKCODE = stkKitMaster.KitStockCode;
                                            kitItem.LINKCODE = stkKitMaster.KitLinkCode;
                                            kitItem.DESCRIPTION1 = stkKitMaster.Description1;
                                            kitItem.QUANTITY = stkKitMaster.KitQty * dispDet.DISPATCHBALANCE;
                                            kitItem.CAPTURE_QTY = 0;
                                            kitItem.FIXEDCOST = stkKitMaster.KitFixedCost;
                                            kitItem.PRODUCTITEM = stkKitMaster.KitProdItem;
                                            kitItem.DTO = "";

                                            GLOBAL_SESSION.myDB.updateKitItems(kitItem);
                                        }
                                    }
                                }

                                // Only lines with a positive balance reach the detail list and the
                                // local dispatch item table.
                                DISPLINES.add(dispDet);
                                sDB.updateDispatchItem(dispatchGrid);
                            } else {
                                //Report Items Without Dispatch Balance
                                String ERR = "Stock[" + dispatchGrid.STOCKCODE + " - " + dispatchGrid.DESCRIPTION1 + "] Has Dispatch Balance Of <b>" + Utils.formatDecimal(dispDet.DISPATCHBALANCE)
                                        + "</b>(Invoice QTY:<b>" + Utils.formatDecimal(dispDet.INVQTY) + "</b>) (Already Dispatched:<b>" + (Utils.formatDecimal(dispDet.DISPATCHQTY)) + "</b>).<br/>";
                                errMSG.append(ERR);
                            }
                        }
                    }

                    //Saving To Local SQLite
                    publishStatus("Updating Dispatch Grid...");
                    // With at least one line, the old details keyed by dispatch number 0 are
                    // deleted and the new ones created, and then the header is saved. The
                    // preferences are written only if that save succeeds.
                    if (!DISPLINES.isEmpty()) {
                        //Remove
                        GLOBAL_SESSION.myDB.deleteDEBDISPDET(hDEBDISPHDR.CO, hDEBDISPHDR.BRANCH, String.valueOf(hDEBDISPHDR.DISPATCHNO));
                        //Push Detail Lines
                        GLOBAL_SESSION.myDB.createDEBDISPDET(DISPLINES);

                        //Save Dispatch Header
                        if (GLOBAL_SESSION.myDB.updateDEBDISPHDR(hDEBDISPHDR)) {
                            //Remember Current Document
                            SharedPreferences sharedPref = curActivity.getSharedPreferences(curActivity.getString(R.string.app_name), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            // Storing DOC_NO and DOC_TXTP is what later makes RefreshWindow and
                            // the dispatch card treat this document as in progress.
                            editor.putString("DOC_NO", dispINV.DOCNO);
                            editor.putString("DOC_TXTP", dispINV.TXTP);
                            editor.apply();

                            values.put(0, "0");
                            values.put(1, "Done");
                        } else {
                            values.put(0, "2");
                            values.put(1, "Failed To Save Document[" + dispINV.DOCNO + "] To Local");
                        }
                    } else {
                        // When no line qualifies, the reason for each rejected line is appended
                        // after a blank line.
                        String MESSAGE = "Interesting, No Items Found To Be <b>Dispatched</b>.";
                        if(errMSG.length() != 0)
                            MESSAGE = MESSAGE + "<br/><br/>" + errMSG;

                        values.put(0, "2");
                        values.put(1, MESSAGE);
                    }
                } else {
                    values.put(0, "2");
                    values.put(1, "Failed To Get Document[" + dispINV.DOCNO + "]");
                }
            } catch (Exception e) {
                e.fillInStackTrace();
                // Exceptions from the server, the local database or kit lookups become code
                // "E-0006" with the exception message.
                values.put(0, "E-0006");
                values.put(1, e.getMessage());
            }
            return values;
        });

        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(SparseArray<String> values) {
                        // The "Loading..." or "Importing...." wait view is hidden before the
                        // result is handled.
                        StatusView(false, "");

                        try {
                            String CODE = values.get(0);
                            String MSG = values.get(1);
                            if (!CODE.isEmpty()) {
                                // Code "0" opens DispatchActivity through the launcher, so its
                                // result returns to the shared callback. Every other code, such as
                                // "2" or "E-0006", shows the message as an error.
                                if (CODE.equalsIgnoreCase("0")) {
                                    //Open Dispatch Page
                                    Intent intent = new Intent(curActivity, DispatchActivity.class);
                                    launchActivity.launch(intent);
                                } else {
                                    //Error Message
                                    ErrorDialog(MSG);
                                }
                            } else {
                                //Error Message
                                ErrorDialog(MSG);
                            }
                        } catch (Exception e) {
                            ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached only if the stream itself fails, since the callable turns its
                        // own exceptions into result codes.
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
