/*
 * Shows a paged, searchable list of dispatch invoices fetched through GLOBAL_SESSION.connection,
 * 12 rows per page, and returns the tapped invoice to the caller as the activity result. onCreate
 * reads the launch extras, makes sure the global session is loaded, wires the header, empty view,
 * footer and list, and finally starts loading page 1. RefreshMethod fetches on an IO thread and,
 * back on the main thread, rebuilds the footer, the row of page buttons and the list adapter from
 * the page data and the connection's PAGE_NUM, TOTAL_PAGES and ErrorMessage. A broadcast receiver,
 * registered in onResume and unregistered in onPause, swaps the cloud icon as network status
 * messages arrive.
 */
package com.solrinix.gendispatch.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.gendispatch.R;
import com.solrinix.gendispatch.SplashActivity;
import com.solrinix.gendispatch.view.widget.RecyclerDispatchInvoiceAdapter;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.DEBDISPINV;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.services.NetworkCheckService;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SelectDispatchInvoiceActivity  extends MyAppActivity {
    private LOCAL_SESSION session;
    private RecyclerDispatchInvoiceAdapter objAdapter;
    /**
     * Page size passed to every fetch; the connection reports TOTAL_PAGES for that size.
     */
    private final int pagemax=12;
    /**
     * Set in onCreate before any loader runs, so Out, DB_INI and the fetch callbacks depend on
     * onCreate having reached that point.
     */
    private MyAppActivity curActivity=null;
    TextView txtFooter;
    private RecyclerView listDoc;
    private LinearLayout vwPager;
    private View EmptyView;
    private TextView MessageEmpty;
    private ImageView imgLogo;

    /**
     * Search text sent with every fetch; starts from the WORD extra and is replaced when Enter or
     * Search is pressed in the search box.
     */
    private String query= "";
    private String query_filter="";
    private TextInputEditText edtWords;
    /**
     * Page most recently requested by RefreshMethod; swipe-to-refresh and the launcher callback
     * reload this page instead of returning to page 1.
     */
    private int last_page=1;
    private SwipeRefreshLayout swipeRefreshLayout;
    // Page loads still running, dropped when the screen is destroyed.
    private final CompositeDisposable loads = new CompositeDisposable();
    /**
     * Ends the screen with RESULT_OK, Status "0" and no DEBDISPINV extra, so the caller sees a
     * normal exit without a selection. Both the power button and Back use it.
     */
    void Out(){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Status", "0");
        setResult(RESULT_OK, returnIntent);
        curActivity.finish();
    }
    /**
     * Uses session.APP_ID and session.USERCODE, so onCreate must create session first. It must
     * also run before loadHeader_Controls, which builds the title from SELECTABLE.
     */
    void DB_INI(){
        final Bundle extras = getIntent().getExtras();
        if (extras!=null){
            if (extras.containsKey("WORD")){
                query = extras.getString("WORD");
            }
            if (extras.containsKey("SELECTABLE")){
                SELECTABLE = extras.getBoolean("SELECTABLE");
            }
        }
        // Initialises the global session and its local parameters only when there is no profile or
        // no primary database name, so a profile that is already loaded is kept as it is.
        if (GLOBAL_SESSION.CurrentProfile == null
                || GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME == null ||
                GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME.isEmpty()) {
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }
    }
    /**
     * Defaults to true when the extra is absent. In this class it only changes the title wording;
     * tapping a row returns the invoice either way.
     */
    private boolean SELECTABLE = true;
    void loadFooter_Controls(){
        txtFooter = this.findViewById(R.id.txtFooter);
    }
    void loadHeader_Controls(){
        TextView pHeader1;
        ImageButton btnPower;

        pHeader1 = this.findViewById(R.id.txtHeader);
        String   fTitle;
        // For example, SELECTABLE false produces the title "View Dispatch Invoice".
        fTitle = (SELECTABLE?"Select":"View") + " Dispatch Invoice";
        pHeader1.setText(Utils.fromHtml(fTitle));
        btnPower=this.findViewById(R.id.btnPower);
        btnPower.setOnClickListener(view -> Out());
        imgLogo = this.findViewById(R.id.imgLogo);
        // Initial icon from a direct connectivity check; networkStatusReceiver replaces it later
        // as broadcasts arrive.
        if (Utils.isNetworkConnected(curActivity))
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
        else
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
    }
    void loadEmpty_Controls(){
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = this.findViewById(R.id.txtEmpty);
        ImageView imgEmpty = this.findViewById(R.id.imgEmpty);
        Utils.DisplayImage(curActivity, GLOBAL_SESSION.Full_IMAGE_URL_360,imgEmpty );
    }
    /**
     * Switches between the list and the empty view. It needs the fields set by loadEmpty_Controls
     * and loadMain_Controls, so it is only called from load callbacks.
     */
    private void ShowRecords(boolean onflage){
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if (onflage){
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }
        else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Runs last in onCreate because it starts the first load. The load's result arrives later on
     * the main thread, where it uses txtFooter and the empty-view fields that the earlier loaders
     * set.
     */
    void loadMain_Controls(){
        edtWords = this.findViewById(R.id.edtWords);
        listDoc = this.findViewById(R.id.lstEvents);
        vwPager =  this.findViewById(R.id.pagePager);
        swipeRefreshLayout = this.findViewById(R.id.swiperefresh);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listDoc.setLayoutManager(layoutManager);
        listDoc.setItemAnimator(new DefaultItemAnimator());
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Hides the swipe spinner at once, because StatusView shows progress during the
            // reload. The reload keeps the current page.
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });

        edtWords.setOnKeyListener((view1, keyCode, keyevent) -> {
            // Reacts only on ACTION_DOWN, so one key press starts one search instead of a second
            // search on key up.
            if (keyevent.getAction()==KeyEvent.ACTION_DOWN) {
                if  ((keyCode== KeyEvent.KEYCODE_ENTER) || (keyCode==KeyEvent.KEYCODE_NUMPAD_ENTER) || (keyCode==KeyEvent.KEYCODE_SEARCH)){
                    query=Objects.requireNonNull(edtWords.getText()).toString().trim();
                    // A new search restarts at page 1, because page numbers from the old result
                    // set do not apply to the new query.
                    RefreshMethod(1);
                    return true;
                }
            }
            return false;
        });


        // Shows the WORD extra in the box. The first load reads query directly, not this field.
        this.edtWords.setText(query);

        RefreshMethod(1);
        edtWords.requestFocus();
    }
    /**
     * setContentView sits outside the try, so a layout failure is not turned into a toast. Any
     * later step that throws leaves the screen open with only the parts set up before the failure.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dispatch_invoice);
        try {

            Binding(SplashActivity.class);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            curActivity = this;
            session = new LOCAL_SESSION(this);
            DB_INI();
            loadEmpty_Controls();
            loadHeader_Controls();
            loadFooter_Controls();
            loadMain_Controls();
        }
        catch (Exception ex){
            ex.fillInStackTrace();
            Toast.makeText(this, "Window Error: "+ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onBackPressed() {
        Out();
    }
    /**
     * Registration here is paired with unregisterReceiver in onPause, so status updates only
     * arrive while the screen is in the foreground.
     */
    protected void onResume() {
        super.onResume();
        try {
            // Register for network status updates
            IntentFilter filter = new IntentFilter("network_status");
            // From API 33 on, registerReceiver needs an explicit export flag. RECEIVER_EXPORTED
            // lets broadcasts with this action from outside the app reach the receiver too.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(networkStatusReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(networkStatusReceiver, filter);
            }
            // Starts the status-checking service on every resume; onPause stops it again.
            Intent intent = new Intent(this, NetworkCheckService.class);
            startService(intent);
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Toast.makeText(this, "[onResume]: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onDestroy() {
        // Clearing disposes any fetch still in flight, so its onNext never touches the views of a
        // destroyed activity.
        super.onDestroy();
        loads.clear();
    }
    /**
     * If onResume failed before registering, unregisterReceiver throws IllegalArgumentException;
     * the catch turns that into a toast.
     */
    protected void onPause() {
        super.onPause();
        try {
            // unregister to network status updates
            unregisterReceiver(networkStatusReceiver);
            Intent intent = new Intent(this, NetworkCheckService.class);
            stopService(intent);
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Toast.makeText(this, "[onPause]: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Updates the cloud icon from the "server_reachable" extra. A missing extra counts as false
     * and shows the crossed icon.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if(intent != null && intent.getAction() != null &&
                        intent.getAction().equalsIgnoreCase("network_status")) {

                    boolean isConnected = intent.getBooleanExtra("server_reachable", false);
                    try {
                        if (isConnected)
                            imgLogo.setImageDrawable(
                                    curActivity.getResources().getDrawable(R.drawable.cloud));
                        else
                            imgLogo.setImageDrawable(
                                    curActivity.getResources().getDrawable(R.drawable.cloud_cross));
                    }
                    catch (Exception ex)
                    {
                        // Swallows view failures, for example imgLogo still null when onCreate
                        // stopped before loadHeader_Controls.
                        ex.fillInStackTrace();
                    }

                }
            } catch (Exception ex) {
                ex.fillInStackTrace();
            }
        }
    };

    /**
     * Stores the page before fetching, so a later refresh repeats the requested page even if this
     * fetch fails.
     */
    private void RefreshMethod(int pageNum){
        last_page=pageNum;

        StatusView(true, "Loading Records...");

        // An exception from the fetch is kept in connection.ErrorMessage and an empty list is
        // emitted. Fetch failures therefore show up as "No Record Found" plus that message, not
        // through onError.
        Observable<List<DEBDISPINV>> observable = Observable.fromCallable(() ->{
            List<DEBDISPINV> list = new ArrayList<DEBDISPINV>();
            try {
                // Passes the app version, the search text, the code array {"O","P"}, the page
                // number and pagemax. The connection also updates its PAGE_NUM and TOTAL_PAGES,
                // which onNext reads.
                list= GLOBAL_SESSION.connection.GetDebDispInv(Utils.getMyVersion(curActivity), query,"", new String[]{"O","P"},"",pageNum,pagemax,true);
            }
            catch (Exception ex){
                ex.fillInStackTrace();
                GLOBAL_SESSION.connection.ErrorMessage.append(ex);
            }
            return list;
        });
        // The fetch runs on the IO scheduler, and the result is delivered on the main thread
        // because onNext changes views.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DEBDISPINV>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Tracked so that onDestroy can dispose it.
                        loads.add(d);
                    }
                    @Override
                    public void onNext(@NonNull List<DEBDISPINV> dataObject) {
                        StatusView(false,"");
                        try{
                            // A positive TOTAL_PAGES means a paged result, and the footer shows
                            // e.g. "2/5". Otherwise the footer shows the row count and no pager is
                            // built.
                            if (GLOBAL_SESSION.connection.TOTAL_PAGES>0){
                                txtFooter.setText(Utils.fromHtml("<b>" + GLOBAL_SESSION.connection.PAGE_NUM +
                                        "/" + GLOBAL_SESSION.connection.TOTAL_PAGES + "</b>"));
                                // Clears the buttons of the previous load so they don't
                                // accumulate.
                                vwPager.removeAllViews();
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT);
                                lp.setMargins(10, 5, 10, 5);
                                // A single page gets no pager buttons, only the footer text.
                                if ((GLOBAL_SESSION.connection.TOTAL_PAGES>0) && (GLOBAL_SESSION.connection.TOTAL_PAGES!=1)){
                                    if (pageNum<=GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                        // Upper bound for the forward loop, which therefore adds
                                        // at most one button, pageNum+1. For pageNum 3 of 5 the
                                        // row is "<<" (page 1), "2", "3", "4", ">>" (page 5). Page
                                        // 1 of 5 gives "1", "2", ">>". Page 5 of 5 gives "<<",
                                        // "4", "5".
                                        int fromId = pageNum + 2;
                                        if (pageNum > 1) {
                                            Button btn = new Button(curActivity);
                                            btn.setLayoutParams(lp);
                                            btn.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                            // Each button's tag holds its target page as an
                                            // Integer, and the click listeners read it back with
                                            // an int cast.
                                            btn.setTag(1);
                                            btn.setText("<<");
                                            btn.setHint("First Page");
                                            btn.setOnClickListener(view -> {
                                                int pNum = (int) view.getTag();
                                                RefreshMethod(pNum);
                                            });
                                            vwPager.addView(btn);
                                            // Runs exactly once, for page pageNum-1, which is at
                                            // least 1 because this branch requires pageNum > 1.
                                            for (int id = pageNum - 1; id < pageNum; id++) {
                                                if (id > 0) {
                                                    btn = new Button(curActivity);
                                                    btn.setLayoutParams(lp);
                                                    btn.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                                    btn.setTag(id);
                                                    btn.setText(String.valueOf(id));
                                                    btn.setHint("Page " + id);
                                                    btn.setOnClickListener(view -> {
                                                        int pNum = (int) view.getTag();
                                                        RefreshMethod(pNum);
                                                    });
                                                    vwPager.addView(btn);
                                                }
                                            }
                                            // Both branches add the same current-page button:
                                            // normal background and no click listener, so the
                                            // current page cannot be reloaded from the pager.
                                            if (pageNum == GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                                btn = new Button(curActivity);
                                                btn.setLayoutParams(lp);
                                                btn.setBackground(curActivity.getResources().getDrawable(R.drawable.button_normal));
                                                btn.setTag(pageNum);
                                                btn.setText(String.valueOf(pageNum));
                                                btn.setHint("Page " + pageNum);
                                                vwPager.addView(btn);
                                            } else {
                                                btn = new Button(curActivity);
                                                btn.setLayoutParams(lp);
                                                btn.setBackground(curActivity.getResources().getDrawable(R.drawable.button_normal));
                                                btn.setTag(pageNum);
                                                btn.setText(String.valueOf(pageNum));
                                                btn.setHint("Page " + pageNum);
                                                vwPager.addView(btn);
                                            }
                                        } else {
                                            Button btn = new Button(curActivity);
                                            btn.setLayoutParams(lp);
                                            btn.setBackground(curActivity.getResources().getDrawable(R.drawable.button_normal));
                                            btn.setTag(pageNum);
                                            btn.setText(String.valueOf(pageNum));
                                            btn.setHint("Page " + pageNum);
                                            vwPager.addView(btn);
                                        }
                                        // Adds the next page only while it does not pass
                                        // TOTAL_PAGES, so the last page gets no forward number
                                        // button.
                                        for (int id = pageNum + 1; id < fromId; id++) {
                                            if (id <= GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                                Button btn = new Button(curActivity);
                                                btn.setLayoutParams(lp);
                                                btn.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                                btn.setTag(id);
                                                btn.setText(String.valueOf(id));
                                                btn.setHint("Page " + id);
                                                btn.setOnClickListener(view -> {
                                                    int pNum = (int) view.getTag();
                                                    RefreshMethod(pNum);
                                                });
                                                vwPager.addView(btn);
                                            }
                                        }
                                        // The jump-to-last button appears only before the last
                                        // page, and its tag is TOTAL_PAGES.
                                        if (pageNum < GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                            Button btn = new Button(curActivity);
                                            btn.setLayoutParams(lp);
                                            btn.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                            btn.setTag(GLOBAL_SESSION.connection.TOTAL_PAGES);
                                            btn.setText(">>");
                                            btn.setHint("Last Page");
                                            btn.setOnClickListener(view -> {
                                                int pNum = (int) view.getTag();
                                                RefreshMethod(pNum);
                                            });
                                            vwPager.addView(btn);
                                        }
                                    }
                                }
                            }
                            else {
                                txtFooter.setText(Utils.fromHtml(	"Records <b>" + dataObject.size()+ "</b>"));
                            }
                            // A new adapter is built for each load. The click position indexes
                            // this same dataObject list, so rows and results stay aligned.
                            objAdapter = new RecyclerDispatchInvoiceAdapter(dataObject);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnClickListner((poView, poPositon)->{
                                DEBDISPINV obj = dataObject.get(poPositon);
                                try {
                                    // A row with an empty DOCNO gets an error dialog instead of
                                    // being returned. A null DOCNO throws, and the catch below
                                    // shows that exception's message.
                                    if ((obj!=null) && (!obj.DOCNO.isEmpty())){
                                        Intent intent = new Intent();
                                        intent.putExtra("Status", "0");
                                        // Putting DEBDISPINV into the Intent requires it to be
                                        // Parcelable or Serializable. The caller reads it under
                                        // this key along with Status "0".
                                        intent.putExtra("DEBDISPINV", obj);
                                        setResult(RESULT_OK, intent);
                                        curActivity.finish();
                                    }
                                    else{
                                        StatusView(false, "");
                                        Utils.MessageDialog(curActivity, "Error","Invalid Record!!", 1).show();
                                    }
                                }
                                catch (Exception ex){
                                    StatusView(false, "");
                                    Utils.MessageDialog(curActivity,"Error", ex.getMessage(), 1).show();
                                }
                            });
                            // Runs after the adapter is set; an empty page shows the empty view
                            // with "No Record Found!!".
                            ShowRecords(!dataObject.isEmpty());
                            // Any text in the connection's error buffer, including an exception
                            // stored by the fetch callable, is reported even though the list was
                            // already updated.
                            if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()){
                                FatalError(GLOBAL_SESSION.connection.ErrorMessage.toString(), true);
                            }
                        }
                        catch (Exception ex){
                            // Covers failures while building the footer, pager or adapter: the
                            // empty view is shown and the error is reported with the X-0013 code.
                            ShowRecords(false);
                            StatusView(false,"");
                            FatalError("X-0013",ex.getMessage(), true);
                        }
                    }
                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Only reached by throwables that escape the callable, because the
                        // callable catches fetch exceptions itself.
                        FatalError(e.getMessage(), true);
                    }
                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Every returned result rebuilds the session and reloads last_page before the result code is
     * checked, so the list refreshes even when the launched screen was cancelled.
     */
    protected ActivityResultLauncher<Intent> launchActivity =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            Intent data;
                            String MSG = "";
                            String STATUS = "";
                            session = new LOCAL_SESSION(curActivity);
                            RefreshMethod(last_page);
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                data = result.getData();
                                if (data != null) {
                                    final Bundle extras = data.getExtras();
                                    if (extras != null) {
                                        if(extras.containsKey("Status")){
                                            STATUS =  extras.getString("Status");
                                        }
                                        if(extras.containsKey("Message")){
                                            MSG =  extras.getString("Message");
                                        }
                                        // When both keys are present, "MSG" overrides "Message".
                                        if(extras.containsKey("MSG")){
                                            MSG =  extras.getString("MSG");
                                        }
                                    }
                                    assert STATUS != null;
                                    // The status is lowercased, so "X" and "x" both finish this
                                    // screen. "1" shows MSG as an error and "0" as a success, but
                                    // only when MSG is non-empty; any other status is ignored.
                                    switch (STATUS.toLowerCase()){
                                        case "1":
                                            if (!Objects.requireNonNull(MSG).isEmpty()){
                                                ErrorDialog(MSG);
                                            }
                                            break;
                                        case "0":
                                            if (!Objects.requireNonNull(MSG).isEmpty()){
                                                SuccessDialog(MSG);
                                            }
                                            break;
                                        case "x":
                                            curActivity.finish();
                                            break;
                                    }
                                }
                            }
                        }
                    });
}
