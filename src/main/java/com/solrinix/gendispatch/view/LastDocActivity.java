/*
 * Lists dispatch note headers for the session's company and branch, filtered by a keyword, and
 * lets the user either return a tapped header to the calling screen or print it. onCreate resolves
 * intent extras and defaults in DB_INI, builds the empty-state, header and list controls, and then
 * loadMain_Controls starts the first search. SearchRecords queries the database on an io thread
 * and rebuilds the adapter on the main thread, and RefreshMethod reruns it with the current
 * keyword. While the screen is resumed, a broadcast receiver for "network_status" swaps the cloud
 * icon and a network check service runs; onPause tears both down.
 */
package com.solrinix.gendispatch.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.gendispatch.R;
import com.solrinix.gendispatch.SplashActivity;
import com.solrinix.gendispatch.control.LitePrinter;
import com.solrinix.gendispatch.view.widget.RecyclerDispatchHeaderAdapter;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.DEBDISPDET;
import com.solrinix.genesis_core.model.DEBDISPHDR;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.POSTillMaster;
import com.solrinix.genesis_core.model.SYSWH;
import com.solrinix.genesis_core.model.SysBranch;
import com.solrinix.genesis_core.model.SysCompany;
import com.solrinix.genesis_core.model.SysSalesRep;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genesis_core.view.BoldDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

public class LastDocActivity extends MyAppActivity {
    private ImageView imgLogo;
    private TextInputEditText edtWords;
    /**
     * Filled from the PRICECODE, WH and SELECTABLE extras in DB_INI; SELECTABLE_RECORDS decides
     * whether tapping a row hands it back to the caller.
     */
    private String PRICECODE = "", WH = ""; private boolean SELECTABLE_RECORDS = false ;
    private MyAppActivity curActivity = null ;
    private LOCAL_SESSION session;
    private SysCompany curCompany = null;
    private SysBranch curBranch = null;
    private SysSalesRep curRep = null;
    private SYSWH curWH = null;
    private POSTillMaster curPOSTill = null ;
    /**
     * query is the keyword passed to getDEBDISPHDRs, taken first from the WORD extra and later
     * from the search box.
     */
    private String query = "", query_filter = "";
    private BoldDialog dialog_view ;
    private RecyclerDispatchHeaderAdapter objAdapter;
    private View EmptyView; private TextView MessageEmpty ;
    private RecyclerView listDoc ;
    private SwipeRefreshLayout swipeRefreshLayout ;

    /**
     * Finishes through curActivity without setting a result here, so unless a row was selected the
     * caller sees Android's default cancelled result.
     */
    void Out(){ curActivity.finish(); }

    /**
     * Each extra only overwrites its field when the key is present, so missing keys leave the
     * empty-string defaults for the fallbacks below.
     */
    void DB_INI(){
        Bundle extras = getIntent().getExtras();
        if (extras!= null) {
            if (extras.containsKey("WORD")) {
                this.query = extras.getString("WORD");
            }
            if (extras.containsKey("PRICECODE")) {
                this.PRICECODE = extras.getString("PRICECODE");
            }
            if (extras.containsKey("WH")) {
                this.WH = extras.getString("WH");
            }
            if (extras.containsKey("SELECTABLE")) {
                this.SELECTABLE_RECORDS = extras.getBoolean("SELECTABLE") ;
            }
        }

        // Global parameters are reloaded when no profile or primary database name is set, so that
        // the BR_Param lookups below read populated data; this needs session and curActivity
        // already assigned.
        if (GLOBAL_SESSION.CurrentProfile == null || GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME == null
                || GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME.isEmpty()) {
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity,session.USERCODE);
        }

        // Price code falls back from the extra to BR_Param slot 6 and then to "01"; for example,
        // no extra and an empty slot value yields "01". The warehouse below follows the same chain
        // with slot 1.
        if (this.PRICECODE.isEmpty())
            this.PRICECODE = Utils.Number_Map_String(GLOBAL_SESSION.BR_Param, 6);

        if (this.PRICECODE.isEmpty())
            this.PRICECODE = "01";

        if (this.WH.isEmpty())
            this.WH =  Utils.Number_Map_String(GLOBAL_SESSION.BR_Param, 1);

        if (this.WH.isEmpty())
            this.WH = "01";
    }

    void loadHeader_Controls(){
        TextView txtHeader = findViewById(R.id.txtHeader); txtHeader.setText(Utils.fromHtml("View Device Dispatch Notes"));
        findViewById(R.id.btnPower).setOnClickListener( (view) -> Out() );
        // Sets the initial icon from a local connectivity check; networkStatusReceiver later
        // replaces it with the service's server-reachable result.
        boolean isConn = Utils.isNetworkConnected(curActivity);
        imgLogo = findViewById(R.id.imgLogo) ;
        if (isConn)
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
        else
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
    }

    void loadEmpty_Controls(){
        EmptyView = findViewById(R.id.EmptyForm); MessageEmpty = findViewById(R.id.txtEmpty);
        ImageView imgEmpty = findViewById(R.id.imgEmpty) ;
        Utils.DisplayImage(curActivity, GLOBAL_SESSION.Full_IMAGE_URL_360, imgEmpty) ;
    }

    /**
     * Toggles between the list and the empty-state view; it relies on fields set in both
     * loadEmpty_Controls and loadMain_Controls.
     */
    private void ShowRecords(boolean isData){
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if (isData){
            listDoc.setVisibility(View.VISIBLE) ;
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE) ;
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The loading status shown here is cleared in SearchRecords' onNext once results arrive.
     */
    void RefreshMethod(){
        StatusView(true, "Loading Records...");
        SearchRecords(query_filter, query) ;
    }

    void loadMain_Controls(){
        findViewById(R.id.pageMain);

        edtWords = findViewById(R.id.edtWords) ;
        listDoc = findViewById(R.id.lstEvents) ;

        swipeRefreshLayout = findViewById(R.id.swiperefresh);

        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once because loading progress is shown through
                // StatusView instead.
                swipeRefreshLayout.setRefreshing(false);
                LastDocActivity.this.RefreshMethod();
            }
        });

        edtWords.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN of Enter or Search triggers, so one key press runs one search
                // rather than also firing on ACTION_UP; returning true consumes the key.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                    query = edtWords.getText().toString().trim(); RefreshMethod(); return true;
                }
                return false;
            }
        });

        // Seeds the box with the WORD extra and runs the first search, so the initial list is
        // filtered by that extra.
        edtWords.setText(query); RefreshMethod();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_doc);

        // Order matters: session and curActivity must exist before DB_INI uses them, and
        // loadEmpty_Controls runs before loadMain_Controls so the asynchronous search result finds
        // the empty-state fields set.
        try {
            Binding(SplashActivity.class);

            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            curActivity = this ;
            session     = new LOCAL_SESSION(this) ;

            DB_INI();

            loadEmpty_Controls(); loadHeader_Controls(); loadMain_Controls() ;

        } catch (Exception ex) { ex.fillInStackTrace();
            // Any setup failure is only reported as a toast; the activity stays open, possibly
            // with controls left unset.
            Toast.makeText(this, "Window Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed() ;
        Out();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            IntentFilter filter = new IntentFilter("network_status");
            // From API 33 the registration is made with an explicit export flag, here
            // RECEIVER_EXPORTED; older versions use the two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(networkStatusReceiver, filter, RECEIVER_EXPORTED);
            } else {
                registerReceiver(networkStatusReceiver, filter);
            }
            // The service is started on every resume and stopped in onPause, matching the
            // receiver's lifetime.
            startService(new Intent(this, NetworkCheckService.class));
        } catch (Exception ex){
            ex.fillInStackTrace();
            Toast.makeText(this, "[onResume]: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // If registration failed in onResume, this unregister throws and the exception ends in
            // the toast below.
            unregisterReceiver(networkStatusReceiver);
            stopService(new Intent(this, NetworkCheckService.class));
        } catch (Exception ex) { ex.fillInStackTrace();
            Toast.makeText(this, "[onPause]: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only the "network_status" action is handled; a missing server_reachable extra
                // counts as unreachable.
                if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("network_status")) {
                    boolean isReachable = intent.getBooleanExtra("server_reachable", false);
                    try {
                        if (isReachable)
                            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
                        else
                            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
                    } catch (Exception ex2) { ex2.fillInStackTrace();}
                }
            } catch (Exception ex) { ex.fillInStackTrace(); }
        }
    };

    /**
     * Registered as a field initializer so the launcher exists before the activity is started.
     * Results use a Status extra: "x" closes the screen, "xx" reruns DB_INI without refreshing,
     * "0" shows an optional success message and refreshes, and "1" shows an optional error without
     * refreshing.
     */
    protected ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // A fresh LOCAL_SESSION replaces the old one before the returned status is acted on.
            session = new LOCAL_SESSION(curActivity);
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData() ;
                if (data != null) {
                    String Status = "" , Message = "" ;

                    Bundle extras = data.getExtras();
                    if (extras!= null){
                        if (extras.containsKey("Status")){
                            Status = extras.getString("Status");
                        }
                        if (extras.containsKey("Message")){
                            Message = extras.getString("Message");
                        }
                        // When both keys are present, MSG overrides Message.
                        if (extras.containsKey("MSG")){
                            Message = extras.getString("MSG");
                        }
                    }

                    // Any status outside the four cases, including the empty default, falls
                    // through and does nothing; only a non-OK result code refreshes
                    // unconditionally.
                    switch (Objects.requireNonNull(Status).toLowerCase()){
                        case "x":
                            curActivity.finish(); return ;

                        case "xx":
                            DB_INI(); return ;

                        case "0":
                            if (!Objects.requireNonNull(Message).isEmpty()){
                                SuccessDialog(Message);
                            }

                            RefreshMethod();
                            return ;

                        case "1":
                            if (!Objects.requireNonNull(Message).isEmpty()){
                                ErrorDialog(Message);
                            }

                            return ;
                    }
                }
            }  else {
                RefreshMethod();
            }
        }
    });

    /**
     * The filter argument is not read; rows come from the session's CO and BRANCH plus the
     * keyword. Each call replaces the adapter and its listeners with ones bound to the new result
     * list.
     */
    private void SearchRecords(String filter, final String keyword ) {
        Observable
                .fromCallable(new Callable<List<DEBDISPHDR >>() {
                    @Override
                    public List<DEBDISPHDR> call() throws Exception {
                        return GLOBAL_SESSION.myDB.getDEBDISPHDRs(session.CO, session.BRANCH, keyword);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DEBDISPHDR>>() {
                    @Override
                    public void onSubscribe(Disposable d) {}

                    @Override
                    public void onNext(List<DEBDISPHDR> result) {
                        // Clears the loading status first so it is hidden even if building the
                        // list throws.
                        StatusView(false, "");
                        try{
                            objAdapter = new RecyclerDispatchHeaderAdapter(result);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnActionListener(new RecyclerDispatchHeaderAdapter.ActionListener() {
                                @Override
                                public void onItemView(View view, int row) {
                                    // The row index is looked up in the result list captured by
                                    // this search, which is the list this adapter was built from.
                                    DEBDISPHDR item = result.get(row);
                                    try {
                                        // Rows with a null item or empty DOCNO are rejected; with
                                        // SELECTABLE_RECORDS false a valid tap does nothing.
                                        if ((item != null) && !item.DOCNO.isEmpty()) {
                                            if (SELECTABLE_RECORDS){
                                                Intent data = new Intent();
                                                // The caller receives Status "0" and the header
                                                // under key DEBDISPHDR, the same Status convention
                                                // launchActivity reads.
                                                data.putExtra("Status", "0");
                                                data.putExtra("DEBDISPHDR", item);

                                                setResult(Activity.RESULT_OK, data);
                                                curActivity.finish();
                                            }
                                        } else {
                                            StatusView(false, "");
                                            Utils.MessageDialog(curActivity, "Error", "Invalid Record!!", 1).show();
                                        }
                                    } catch (Exception ex) {
                                        StatusView(false, "");
                                        Utils.MessageDialog(curActivity, "Error", ex.getMessage(), 1).show();
                                    }
                                }

                                @Override
                                public void onPrint(View view, int row) {
                                    DEBDISPHDR item = result.get(row);
                                    try {
                                        if ((item != null) && !item.DOCNO.isEmpty()) {
                                            // Detail loading and printing run synchronously on the
                                            // main thread inside this click.
                                            GetDocumentDetails(item) ;
                                        } else {
                                            StatusView(false, "");
                                            Utils.MessageDialog(curActivity, "Error", "Invalid Record!!", 1).show();
                                        }
                                    } catch (Exception ex) {
                                        StatusView(false, "");
                                        Utils.MessageDialog(curActivity, "Error", ex.getMessage(), 1).show();
                                    }
                                }
                            });

                            // An empty result shows the empty view with its "No Record Found!!"
                            // text.
                            ShowRecords(!result.isEmpty());

                            // Database errors recorded in connection.ErrorMessage rather than
                            // thrown are reported here after the list is shown.
                            if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty())
                                FatalError(GLOBAL_SESSION.connection.ErrorMessage.toString(), true);

                        } catch (Exception ex) {
                            ShowRecords(false); StatusView(false, "");
                            FatalError("X-0013", ex.getMessage(), true);
                        }
                    }

                    // Exceptions from getDEBDISPHDRs arrive here; the list and adapter keep their
                    // previous state.
                    @Override
                    public void onError(Throwable e) { FatalError(e.getMessage(), true); }

                    @Override
                    public void onComplete() { }
                });
    }

    int counter = 0;

    /**
     * Loads the detail lines by the header's CO, BRANCH and DISPATCHNO, then picks a printer path
     * from PRINTER_DEVICE upper-cased, so a value of "sunmi" matches the SUNMI case.
     */
    private void GetDocumentDetails(DEBDISPHDR header) {
        List<DEBDISPDET> details ;

        // DISPATCHNO as text is passed as the document number to the slip and web printing calls.
        String sDocNo = String.valueOf(header.DISPATCHNO) ;
        details = GLOBAL_SESSION.myDB.getDEBDISPDETs(header.CO, header.BRANCH, header.DISPATCHNO);

        switch (GLOBAL_SESSION.PRINTER_DEVICE.toUpperCase()){
            case "A4":
                // A4 builds a file through LitePrinter and prints that file; the slip-based cases
                // instead pass the script builder.
                String PrintFile = LitePrinter.DispatchNote_File(1, "N", header, details) ;
                myPrinter.Print_File(PrintFile, null) ;  break ;

            case "NET":
                StringBuilder scriptNET = LitePrinter.DispatchNote_Slip(1, "N", header, details) ;
                myPrinter.Print_Raw_Slip(sDocNo, scriptNET, null) ;  break ;

            case "HK716":
                StringBuilder script716 = LitePrinter.DispatchNote_Slip(1, "N", header, details) ;
                myPrinter.Print_HK716_Slip(sDocNo, script716, null) ;  break ;

            case "SUNMI":
                StringBuilder scriptSUNMI = LitePrinter.DispatchNote_Slip(1, "N", header, details) ;
                myPrinter.Print_Woyou_Slip(sDocNo,scriptSUNMI, null) ;  break ;

            // The web variant also embeds the current user code and name from the session.
            case"WEB":
                StringBuilder scriptWEB = LitePrinter.DispatchNote_WEB(1, "N", header, details, session.USERCODE,session.USERNAME) ;
                myPrinter.Print_Web(sDocNo, scriptWEB, null) ;  break ;

            case"BT":
                String script = LitePrinter.DispatchNote_Slip(1, "N", header, details).toString() ;
                // Bluetooth sends the slip text encoded with the platform default charset, since
                // getBytes takes no charset argument.
                byte[] slip = script.getBytes(); myPrinter.BTPrintData(slip);  break ;

            // An unknown device name and an empty one show different messages, but dismissing
            // either dialog closes the whole activity.
            default:
                if (! GLOBAL_SESSION.PRINTER_DEVICE.isEmpty()) {
                    msgDialog = Utils.MessageDialog(curActivity, "Error", "Printer[" + GLOBAL_SESSION.PRINTER_DEVICE + "] Not Supported!!", 1);
                    msgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            curActivity.finish();
                        }
                    });

                    msgDialog.show();
                } else {
                    msgDialog = Utils.MessageDialog(curActivity, "Error", "Please Setup Printer!!", 1);
                    msgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            curActivity.finish();
                        }
                    });

                    msgDialog.show();
                }
                break;
        }
    }
}
