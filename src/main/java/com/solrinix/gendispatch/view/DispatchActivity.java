/*
 * Runs one dispatch capture screen: it loads a dispatch header and its lines from local databases,
 * shows the lines in a list filtered by a spinner, and lets the user record quantities to
 * dispatch. onCreate wires the controls and then calls SetupPage, which loads HEADER on a
 * background thread. SetupPage then calls RefreshMethod, which fills resultItems from sDB and
 * builds a new row adapter over that list. Quantities come from scanned or typed stock codes
 * (ScanRecords, StockBrowser), from row edits or the EditItem dialog, or from the kit screen
 * started through launchActivity, and each accepted line is written back to sDB by AddTrolley.
 * clickSave rechecks every line, sends the header and lines through GLOBAL_SESSION.connection,
 * stores the returned dispatch number locally and finishes with a result for the caller.
 */
package com.solrinix.gendispatch.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.solrinix.gendispatch.control.SQLliteDB;
import com.solrinix.gendispatch.view.widget.RecyclerDispatchItemAdapter;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.DEBDISPDET;
import com.solrinix.genesis_core.model.DEBDISPHDR;
import com.solrinix.genesis_core.model.DispatchGrid;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.SYSWH;
import com.solrinix.genesis_core.model.StkMaster;
import com.solrinix.genesis_core.model.TempKitItem;
import com.solrinix.genesis_core.view.BoldDialog;
import com.solrinix.genesis_core.view.StockItemAdapter;
import com.solrinix.genesis_core.view.SysWHAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * HEADER stays null until SetupPage's background load sets it, and RefreshMethod, ScanRecords,
 * EditHeader and clickSave all read it, so they only behave as intended once that load has
 * completed. resultItems is shared between the row adapter and the position-based callbacks.
 */
public class DispatchActivity extends MyAppActivity {
    /**
     * Set to this in onCreate and used throughout as the Context, the launcher's host and the
     * target of finish().
     */
    private MyAppActivity curActivity = null;
    private TextInputEditText edtStockcode;
    private Spinner spWH;
    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View lstHeader;
    private Button btnSave;
    private LOCAL_SESSION session;

    /**
     * Set by SetupPage from a branch parameter. When true, a matched scan opens the EditItem
     * dialog directly, and tapping a row's edit button only shows "Scan Item Barcode!".
     */
    boolean VALIDATE_BARCODE = false;

    /**
     * Replaced on every RefreshMethod call; adapter positions index into it, and indexOf on it
     * relies on DispatchGrid.equals, giving -1 when a freshly loaded record matches no shown row.
     */
    private List<DispatchGrid> resultItems = new ArrayList<>();
    /**
     * After SetupPage this list holds an extra first entry with an empty code labelled "All", so
     * spinner position 0 means no filter.
     */
    private List<SYSWH> WHs = new ArrayList<>();
    private DEBDISPHDR HEADER;
    /**
     * Opened in onCreate, reopened in onResume if it is null, and closed in onDestroy; the lookups
     * guard against it being null.
     */
    private SQLliteDB sDB;


    /**
     * Receives the result of the kit screen started from this activity and acts on its "Status"
     * extra: "1" shows an error, "0" shows success and reloads the list, "xx" reinitialises and
     * returns to the splash screen, and "x" finishes. Any other status, including the empty
     * default, does nothing.
     */
    protected ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // The session is rebuilt on each result so that DB_INI below reads current
                    // values.
                    session = new LOCAL_SESSION(curActivity);
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            Bundle extras = data.getExtras();
                            String message = "";

                            String statusKey = "";
                            if (extras != null) {
                                if (extras.containsKey("Status"))
                                    statusKey = extras.getString("Status");

                                // "MSG" is read after "Message", so when both are present "MSG"
                                // wins.
                                if (extras.containsKey("Message"))
                                    message = extras.getString("Message");

                                if (extras.containsKey("MSG"))
                                    message = extras.getString("MSG");
                            }

                            // statusKey starts as "", so an absent Status falls through the switch
                            // without matching any case; requireNonNull only throws when Status is
                            // present with a null value.
                            switch (Objects.requireNonNull(statusKey).toLowerCase()) {
                                case "1":
                                    if (!Objects.requireNonNull(message).isEmpty()) {
                                        ErrorDialog(message);
                                    }
                                    break;
                                case "0":
                                    if (!Objects.requireNonNull(message).isEmpty()) {
                                        SuccessDialog(message);
                                    }

                                    // The returned line is only used as a signal that something
                                    // was captured; RefreshMethod reloads every row from sDB
                                    // rather than merging this object.
                                    if (Objects.requireNonNull(extras).containsKey("LINE")) {
                                        DispatchGrid objLine = (DispatchGrid)
                                                extras.get("LINE");
                                        if (objLine != null) {
                                            RefreshMethod();
                                        }
                                    }
                                    break;
                                case "xx":
                                    // Reloads the global profile if it was lost before the splash
                                    // screen starts, so the module and app id passed on below come
                                    // from a loaded session.
                                    DB_INI();
                                    Intent viewIntent = new Intent(curActivity, SplashActivity.class);
                                    viewIntent.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                                    viewIntent.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                                    startActivity(viewIntent);
                                    curActivity.finish();
                                    break;
                                case "x":
                                    curActivity.finish();
                                    break;
                            }
                        }
                    }
                }
            });

    /**
     * Closes the screen without calling setResult, so the caller gets no extras from this path.
     */
    void Out(){
        curActivity.finish();
    }

    /**
     * Reinitialises the global session only when the profile, or its primary database name, is
     * missing or empty. It reads session.APP_ID and session.USERCODE, so session must be created
     * before this is called, as onCreate does.
     */
    void DB_INI() {
        if (GLOBAL_SESSION.CurrentProfile == null || GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME == null || GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME.isEmpty()) {
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }
    }

    /**
     * The back button closes the screen, and the done button is relabelled "Save" and routed to
     * clickSave.
     */
    void loadHeader_Controls() {
        TextView txtLogo = findViewById(R.id.txtHeader);
        txtLogo.setText(Utils.fromHtml("Dispatch"));


        btnSave = findViewById(R.id.btnDone);
        btnSave.setText("Save");

        findViewById(R.id.btnBack).setOnClickListener(view -> Out());
        btnSave.setOnClickListener(view -> clickSave());
    }

    private View EmptyView;
    private TextView MessageEmpty;
    void loadEmpty_Controls(){
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
    }

    /**
     * true shows the list and hides the empty form, false does the reverse; the empty message is
     * reset on every call either way.
     */
    private void ShowRecords(boolean status) {
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if (status) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves one line's NEWQUANTITY and NOOFBOX to sDB on an IO thread, then on the main thread
     * clears the stock field and redraws that row through the current adapter. A failure turns
     * into status "E-0006" with the exception message. If sDB is null, nothing is written but "0"
     * is still reported.
     */
    private void AddTrolley(@NonNull final DispatchGrid stk) {
        StatusView(true, "Update..." + stk.DESCRIPTION1);
        Observable.fromCallable(() -> {
            SparseArray<String> results = new SparseArray<>();
            try {
                if (sDB != null) {
                    sDB.updateDispatchItem(stk);
                }

                // Index 0 holds the status code ("0" means success) and index 1 a message;
                // SetupPage and clickSave use the same layout, and each result is read back
                // through Utils.Number_Map_String.
                results.put(0, "0");
                results.put(1, "Done");
            } catch (Exception e) {
                e.fillInStackTrace();
                results.put(0, "E-0006");
                results.put(1, e.getMessage());
            }

            return results;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> results) {
                        StatusView(false, "");

                        try {
                            // Any status other than "0" is treated as an error, and its index 1
                            // message is shown.
                            boolean status = Utils.Number_Map_String(results, 0).equalsIgnoreCase("0");

                            if (status) {
                                // The stock field is cleared and refocused so that the next scan
                                // starts blank.
                                edtStockcode.setText("");
                                if(objAdapter!=null)
                                    objAdapter.updateItem(stk);

                                // Every outcome returns focus to the stock field, including when
                                // an error dialog is closed.
                                edtStockcode.requestFocus();
                            } else {
                                String Message = Utils.Number_Map_String(results, 1);
                                ErrorDialog(Message, new DialogListenerCallback() {
                                    @Override
                                    public void onError(Throwable error) {
                                        edtStockcode.requestFocus();
                                    }

                                    @Override
                                    public void onClose() {
                                        edtStockcode.requestFocus();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            ErrorDialog(e.getMessage(), new DialogListenerCallback() {
                                @Override
                                public void onError(Throwable error) {
                                    edtStockcode.requestFocus();
                                }

                                @Override
                                public void onClose() {
                                    edtStockcode.requestFocus();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        StatusView(false, "");
                        ErrorDialog(e.getMessage(), new DialogListenerCallback() {
                            @Override
                            public void onError(Throwable error) {
                                edtStockcode.requestFocus();
                            }

                            @Override
                            public void onClose() {
                                edtStockcode.requestFocus();
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        // Hides the busy view again after onNext; fromCallable emits one item and
                        // then completes.
                        StatusView(false, "");
                    }
                });
    }

    /**
     * Points to the adapter last built by RefreshMethod; AddTrolley and the row callbacks use it
     * to redraw a single row.
     */
    RecyclerDispatchItemAdapter objAdapter;

    /**
     * Rebuilds the list. With a header, it sets the title to the document number and reloads lines
     * from sDB. A spinner entry with an empty code, such as the "All" entry at position 0, loads
     * every line, while any other entry filters by its code. Without a header, it returns status
     * "1" to the caller and finishes.
     */
    void RefreshMethod() {
        lstHeader.setVisibility(View.GONE);

        if (HEADER != null) {
            SYSWH WH = (SYSWH) spWH.getSelectedItem();

            TextView txtLogo = findViewById(R.id.txtHeader);
            txtLogo.setText(Utils.fromHtml("Dispatch" + ": #" + HEADER.DOCNO));

            if (sDB != null) {
                if (WH != null && !WH.WH.isEmpty()) {
                    // When sDB is null, resultItems keeps the previous list and the adapter is
                    // rebuilt over it.
                    resultItems = sDB.getDispatchItems(WH.WH);
                } else {
                    resultItems = sDB.getDispatchItems();
                }
            }


            // A new adapter and listener are created on every refresh, so the listener always
            // indexes the resultItems list just handed to that adapter.
            objAdapter = new RecyclerDispatchItemAdapter(curActivity, resultItems);
            listDoc.setAdapter(objAdapter);
            objAdapter.setOnManipulationListner(new RecyclerDispatchItemAdapter.ManipulationClickListener() {
                @Override
                public void onUpdateClick(View view, int position, float qty, int box) {
                    // position comes from the adapter and indexes resultItems, which stays valid
                    // only because both refer to the same list.
                    DispatchGrid stk = resultItems.get(position);
                    if (stk == null)
                        return;


                    // NEWQUANTITY is replaced, not added to, so the limit is the undispatched
                    // balance. For example, QUANTITY 10 and DISPATCHQTY 6 leave 4: qty 3 is
                    // accepted, while qty 5 gives -1 and is refused.
                    float avail_balance_qty = (stk.QUANTITY - stk.DISPATCHQTY);
                    if ((avail_balance_qty - qty) >= 0) {
                        stk.NEWQUANTITY = qty;
                        stk.NOOFBOX = box;
                        AddTrolley(stk);
                    } else {
                        // On refusal stk is left unchanged, so redrawing the row puts its earlier
                        // value back on screen.
                        if(objAdapter!=null)
                            objAdapter.updateItem(stk);

                        ErrorDialog("Sorry, Only <b>" + Utils.formatDecimal(avail_balance_qty, 4) + "</b> Needed For <strong>" + stk.DESCRIPTION1 + "</strong>", new DialogListenerCallback() {
                            @Override
                            public void onError(Throwable error) {
                                edtStockcode.requestFocus();
                            }

                            @Override
                            public void onClose() {
                                edtStockcode.requestFocus();
                            }
                        });
                    }
                }
                @Override
                public void onEditClick(View view, int position) {
                    DispatchGrid stk = resultItems.get(position);
                    if (stk != null) {
                        // When barcode validation is on, rows can only be captured by scanning.
                        if (!VALIDATE_BARCODE) {
                            // Kit lines open the kit screen with the line and the header, and its
                            // result comes back through launchActivity; other lines open the
                            // quantity dialog.
                            if (stk.STOCKTYPE.equalsIgnoreCase("K")) {//KIT
                                Intent viewMain = new Intent(curActivity, DispatchKitsActivity.class);
                                viewMain.putExtra("LINE", stk);
                                viewMain.putExtra("HEADER", HEADER);
                                launchActivity.launch(viewMain);
                            } else
                                EditItem(stk);
                        } else {
                            ErrorDialog("Scan Item Barcode!", new DialogListenerCallback() {
                                @Override
                                public void onError(Throwable error) {

                                }

                                @Override
                                public void onClose() {
                                    edtStockcode.requestFocus();
                                    edtStockcode.selectAll();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onInfoClick(View view, int position) {

                }
            });


            ShowRecords(!resultItems.isEmpty());
        } else {
            // Sends an error status and message back to the caller before closing; the message
            // text uses session.GRV_NO.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("Status", "1");
            returnIntent.putExtra("MSG", "GRV[" + session.GRV_NO + "] Not Found!!");
            setResult(Activity.RESULT_OK, returnIntent);
            curActivity.finish();
        }
    }

    /**
     * Opens a quantity dialog for one line. The dialog's buttons keep the quantity and box count
     * consistent for tile items, and OK checks the result against the balance before AddTrolley
     * saves it. StatusView is hidden on every exit, because the scan paths call this while the
     * busy view is showing.
     */
    void EditItem(DispatchGrid stk){
        try {
            if(stk==null) {
                ErrorDialog("Invalid Stock Selected");
                StatusView(false, "");
                return;
            }

            // The title shows the link code when the line has a non-empty one, and the stock code
            // otherwise.
            final String stockCode = (stk.LINKCODE!=null && !stk.LINKCODE.isEmpty())? stk.LINKCODE:stk.STOCKCODE;
            // The balance is fixed when the dialog opens, e.g. QUANTITY 10 minus DISPATCHQTY 4
            // gives 6, and OK checks against this value.
            float  balance  = stk.QUANTITY- stk.DISPATCHQTY;

            // The HTML summary names the item and lists its invoice, dispatched and balance
            // quantities.
            StringBuilder msg = new StringBuilder()
                    .append("<b>").append(stk.DESCRIPTION1).append("</b>")
                    .append("<br><br>");

            msg.append("Invoice Qty.:");
            msg.append("<b>");
            msg.append(Utils.formatDecimal(stk.QUANTITY));
            msg.append("</b>");
            msg.append("<br>");

            msg.append("Dispatched Qty.:");
            msg.append("<b>");
            msg.append(Utils.formatDecimal(stk.DISPATCHQTY));
            msg.append("</b>");
            msg.append("<br>");

            msg.append("Balance Qty.:");
            msg.append("<b>");
            msg.append(Utils.formatDecimal(balance));
            msg.append("</b>");

            // For tile items with no box count yet, boxes are derived as ceil(NEWQUANTITY /
            // SQMBOX). For example, 5 / 1.44 = 3.47 gives 4, and 1 gives 1. This is only done for a
            // quantity above 0, and it changes stk even if the dialog is later closed.
            if(stk.NOOFBOX<=0 && stk.TILEITEM.equalsIgnoreCase("Y")) {
                msg.append("<br>");
                msg.append("SQMBOX:");
                msg.append("<b>");
                msg.append(stk.SQMBOX);
                msg.append("</b>");

                float SQMBOX = stk.SQMBOX;
                float QTY = stk.NEWQUANTITY;
                if(QTY != 0 && SQMBOX != 0f){
                    if(QTY > 0){
                        stk.NOOFBOX = (int)Math.ceil(QTY / SQMBOX);
                    }
                }
            }


            // Builds the dialog from dialog_qty_box; every view below is looked up in that layout.
            final BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_qty_box);

            TextView txtTitle = dialog.findViewById(R.id.title);
            EditText txtQty = dialog.findViewById(R.id.txtQty);
            EditText txtBox = dialog.findViewById(R.id.txtBox);
            TextView lblBox = dialog.findViewById(R.id.lblBox);
            ImageButton btnBoxMinus = dialog.findViewById(R.id.btnBoxMinus);
            ImageButton btnBoxAdd = dialog.findViewById(R.id.btnBoxAdd);
            ImageButton btnQtyMinus = dialog.findViewById(R.id.btnQtyMinus);
            ImageButton btnQtyAdd = dialog.findViewById(R.id.btnQtyAdd);
            View vwBox = dialog.findViewById(R.id.vwBox);

            TextView txtInfo = dialog.findViewById(R.id.message);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);

            // The box controls are shown only for tile items, so the box buttons below are only
            // used for tiles.
            if(stk.TILEITEM.equalsIgnoreCase("Y")) {
                vwBox.setVisibility(View.VISIBLE);
                lblBox.setVisibility(View.VISIBLE);
            }else{
                vwBox.setVisibility(View.GONE);
                lblBox.setVisibility(View.GONE);
            }

            btnClose.setOnClickListener(view -> dialog.dismiss());
            txtInfo.setText(Utils.fromHtml(msg.toString()));


            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            imm.showSoftInput(txtQty, InputMethodManager.SHOW_IMPLICIT);
            Button btnAdd = dialog.findViewById(R.id.button);
            Button btnInfo = dialog.findViewById(R.id.btnInfo);
            btnInfo.setVisibility(View.GONE);

            // The fields start from the line's current NEWQUANTITY and NOOFBOX, including a box
            // count derived above.
            txtQty.setText(Utils.formatWeight(stk.NEWQUANTITY));
            txtBox.setText(Utils.formatWeight(stk.NOOFBOX));

            txtQty.setSelectAllOnFocus(true);
            // Gaining focus empties the quantity field, so whatever is typed replaces the current
            // value rather than editing it.
            txtQty.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus){
                    txtQty.setText("");
                }
            });

            txtInfo.setText(Utils.fromHtml(msg.toString()));

            // Steps the box count down by 1 only while the result stays above 0, so 1 stays 1. For
            // tiles, the quantity follows as SQMBOX times boxes rounded to 3 places, e.g. 1.44 × 2
            // = 2.88.
            btnBoxMinus.setOnClickListener(v -> {
                float value = Utils.String2Float(txtBox.getText().toString());
                value -= 1f;
                if(value >0){
                    // tile items get the quantity from the box count, rounded to 3 decimals
                    txtQty.setText(String.valueOf(stk.TILEITEM.equalsIgnoreCase("Y")
                            ? Utils.sg_RoundTo(stk.SQMBOX * value, 3) : 0f));
                    txtBox.setText(String.valueOf(value));
                }
            });
            // Steps the box count up by 1 with no upper limit here; for tiles the quantity
            // follows, e.g. 4 boxes × 1.44 = 5.76. The balance limit is only applied by OK.
            btnBoxAdd.setOnClickListener(v -> {
                int value = Utils.String2Int(txtBox.getText().toString());
                value += 1;
                if(value >0){
                    txtQty.setText(String.valueOf(stk.TILEITEM.equalsIgnoreCase("Y")
                            ? Utils.sg_RoundTo(value * stk.SQMBOX, 3) : 0f));
                    txtBox.setText(String.valueOf(value));
                }
            });
            // The quantity steps by 1, not below 0, and for tile items the box count is recomputed.
            // For example, 3 / 1.44 gives ceil(2.08) = 3, and 1 gives 1. When the quantity is 0, or
            // the item is not a tile, the box count becomes 0.
            btnQtyMinus.setOnClickListener(v -> {
                float  value = Utils.String2Float(txtQty.getText().toString());
                value = Math.max(0f, value - 1f);

                int boxValue = 0;
                if(stk.TILEITEM.equalsIgnoreCase("Y")){
                    float SQMBOX = stk.SQMBOX;
                    float QTY = value;
                    if(QTY != 0 && SQMBOX != 0f){
                        if(QTY > 0){
                            boxValue = (int)Math.ceil(QTY / SQMBOX);
                        }
                    }
                }

                txtQty.setText(String.valueOf(value));
                txtBox.setText(String.valueOf(boxValue));
            });
            // Steps the quantity up by 1; for tiles, the box count becomes ceil(quantity /
            // SQMBOX), e.g. 5 / 1.44 = 3.47 gives 4, and otherwise it becomes 0.
            btnQtyAdd.setOnClickListener(v -> {
                float  value = Utils.String2Float(txtQty.getText().toString());
                value += 1;
                int boxValue = 0;
                if(stk.TILEITEM.equalsIgnoreCase("Y")){
                    float SQMBOX = stk.SQMBOX;
                    float QTY = value;
                    if(QTY != 0 && SQMBOX != 0f){
                        if(QTY > 0){
                            boxValue = (int)Math.ceil(QTY / SQMBOX);
                        }
                    }
                }
                txtQty.setText(String.valueOf(value));
                txtBox.setText(String.valueOf(boxValue));
            });
            // Reads both fields, fills in a missing box count for tiles, then accepts the values
            // only if the quantity fits the balance and the box count is no more than the quantity
            // needs.
            btnAdd.setOnClickListener(v -> {
                try {

                    int box = Utils.String2Int(txtBox.getText().toString());
                    float qty = Utils.String2Float(txtQty.getText().toString());
                    // A tile entry with a box count of 0 and a positive quantity gets its boxes
                    // derived, e.g. 5 / 1.44 gives 4.
                    if(stk.TILEITEM.equalsIgnoreCase("Y")){
                        float SQMBOX = stk.SQMBOX;
                        float QTY = qty;
                        if(QTY != 0 && box == 0 && SQMBOX != 0f){
                            if(QTY > 0){
                                box = (int)Math.ceil(QTY / SQMBOX);
                            }
                        }
                    }

                    // The entered quantity may equal the balance: with a balance of 6, 6 is
                    // accepted and 6.5 is refused with the maximum shown.
                    if(balance >= qty) {
                        if(stk.TILEITEM.equalsIgnoreCase("Y")){
                            float SQMBOX = stk.SQMBOX;
                            float QTY = qty;
                            if(QTY != 0 && SQMBOX != 0f){
                                if(QTY > 0){
                                    int mbox = (int)Math.ceil(QTY / SQMBOX);
                                    // Only a box count above the needed one is refused. For
                                    // example, qty 5 with SQMBOX 1.44 needs 4, so 5 boxes is
                                    // refused while 3 is allowed; the dialog stays open for
                                    // correction.
                                    if(mbox < box){
                                        ErrorDialog("Box <b>" + Utils.formatDecimal(mbox) + "</b>" + " Not Equal To What You Have Entered " + " <b>" + Utils.formatDecimal(box) + "</b>. ");
                                        return;
                                    }
                                }
                            }
                        }

                        // The values go into stk before AddTrolley runs, and the dialog closes
                        // straight away without waiting for the save to finish.
                        stk.NEWQUANTITY = qty;
                        stk.NOOFBOX = box;

                        AddTrolley(stk);
                        dialog.dismiss();
                    }  else {
                        ErrorDialog( "Maximum Value Is: <b>"  +Utils.formatDecimal(balance) + "</b>");
                    }
                } catch (Exception e) {
                    // Any exception closes the dialog as well as showing the message.
                    ErrorDialog( e.getMessage());
                    dialog.dismiss();
                }
            });

            txtTitle.setText(Utils.fromHtml("CODE: " + stockCode));
            StatusView(false, "");
            dialog.show();
        }catch(Exception e){
            ErrorDialog(e.getMessage());
            StatusView(false, "");
        }
    }

    /**
     * Shows a pick list when a search returns several stock rows. Choosing a row does the same
     * line or kit lookup as ScanRecords does for a single match. The stock field is cleared on
     * opening and refocused when the dialog closes.
     */
    void StockBrowser(@NonNull List<StkMaster> rows,  String key){

        try {
            edtStockcode.setText("");
            final BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_list);
            TextView txtTitle = dialog.findViewById(R.id.title);
            ListView lvResult = dialog.findViewById(R.id.lstResults);
            dialog.findViewById(R.id.btnClose).setOnClickListener(view -> dialog.dismiss());

            // This local adapter lists search results and hides the objAdapter field within this
            // method; that field keeps the dispatch row adapter.
            StockItemAdapter objAdapter = new StockItemAdapter(curActivity, rows, false);
            lvResult.setAdapter(objAdapter);
            objAdapter.setOnBtnClickListener((view, position) -> {
                try {

                    StkMaster stk = rows.get(position);
                    if (sDB != null) {
                        if (stk != null && !stk.StockCode.isEmpty()) {
                            // Matches a dispatch line by stock code and link code; null means the
                            // item is not a direct line, so its kit components are checked next.
                            DispatchGrid rec = sDB.getDispatchItems(stk.StockCode, stk.LinkCode);
                            if (rec != null) {
                                // When the matched line is hidden by the spinner filter, indexOf
                                // gives -1 and the view-holder lookup below finds nothing.
                                final int newPos = resultItems.indexOf(rec);
                                listDoc.scrollToPosition(newPos);

                                if(VALIDATE_BARCODE){
                                    EditItem(rec);
                                }else {
                                    // The row's view only exists after the layout that follows the
                                    // scroll, so the focus is moved from a one-shot layout
                                    // listener that removes itself before doing anything else.
                                    listDoc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            listDoc.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            RecyclerView.ViewHolder vh = listDoc.findViewHolderForAdapterPosition(newPos);
                                            if (vh != null) {
                                                // The row's quantity input is enabled, focused and
                                                // fully selected, so the next keys typed replace its
                                                // value.
                                                TextInputEditText txtDPQty = vh.itemView.findViewById(R.id.txtQtyInput);
                                                if (txtDPQty != null) {
                                                    txtDPQty.setEnabled(true);
                                                    txtDPQty.requestFocus();
                                                    txtDPQty.selectAll();
                                                }
                                            }
                                        }
                                    });
                                }
                            } else{
                                // Looks up kit components of this document that match the chosen
                                // stock and link code.
                                List<TempKitItem> Items = GLOBAL_SESSION.myDB.getKitItems(stk.CO, stk.Branch, HEADER.TXTP, HEADER.DOCNO, stk.StockCode, stk.LinkCode);
                                if(!Items.isEmpty()){
                                    boolean found = false;

                                    // Picks the first component that is still owed, e.g. QUANTITY
                                    // 2 with CAPTURE_QTY 1 leaves 1, provided its parent kit has a
                                    // line on this document.
                                    for(TempKitItem recK :Items){
                                        float iBalQty = recK.QUANTITY - recK.CAPTURE_QTY;
                                        if (iBalQty>0){
                                            rec = kitLine(recK.PARENT);
                                            if (rec != null) {
                                                found  = true;

                                                // For a component whose QUANTITY is at least 1,
                                                // CAPTURE_QTY is set to exactly 1, not incremented,
                                                // and stored before the kit screen opens with the
                                                // parent line, the component and the header.
                                                if ((recK.QUANTITY - 1)>=0){
                                                    recK.CAPTURE_QTY=1f;
                                                    GLOBAL_SESSION.myDB.updateKitItem_ID(recK);
                                                }

                                                Intent viewMain = new Intent(curActivity, DispatchKitsActivity.class);
                                                viewMain.putExtra("LINE", rec);
                                                viewMain.putExtra("LINE_KIT", recK);
                                                viewMain.putExtra("HEADER", HEADER);
                                                launchActivity.launch(viewMain);
                                                edtStockcode.setText("");
                                                break;
                                            }
                                        }
                                    }

                                    // When no component is still owed, or none of them has a
                                    // parent line, the first component is used instead; if its
                                    // parent has no line either, nothing opens.
                                    if (!found){
                                        TempKitItem recK=Items.get(0);
                                        rec = kitLine(recK.PARENT);
                                        if (rec != null) {
                                            if ((recK.QUANTITY - 1)>=0){
                                                recK.CAPTURE_QTY=1f;
                                                GLOBAL_SESSION.myDB.updateKitItem_ID(recK);
                                            }

                                            Intent viewMain = new Intent(curActivity, DispatchKitsActivity.class);
                                            viewMain.putExtra("LINE", rec);
                                            viewMain.putExtra("LINE_KIT", recK);
                                            viewMain.putExtra("HEADER", HEADER);
                                            launchActivity.launch(viewMain);
                                            edtStockcode.setText("");
                                        }
                                    }
                                }else {
                                    // The item is neither a dispatch line nor a kit component of
                                    // this document.
                                    edtStockcode.setText("");
                                    ErrorDialog("Sorry, Product[" + stk.Description1 + "] Is Not On The Picking Slip!!");
                                    edtStockcode.requestFocus();
                                }
                            }
                        }
                    }
                }catch(Exception ex){
                    // The dialog stays open behind the message.
                    ex.fillInStackTrace();
                    ErrorDialog(ex.getMessage());
                }
            });

            txtTitle.setText(Utils.fromHtml("Stocks: <b>" + key + "</b>"));
            dialog.setOnDismissListener(dialogInterface -> edtStockcode.requestFocus());
            StatusView(false, "");
            dialog.show();
        } catch (Exception e) {
            ErrorDialog(e.getMessage());
            StatusView(false, "");
            edtStockcode.requestFocus();
        }
    }

    /**
     * Looks up the main views and wires input. Scanner messages and Enter or Search in the stock
     * field both go to ScanRecords, with the busy view shown first. SetupPage runs last, because
     * its callback fills the spinner and list that are looked up here.
     */
    void loadMain_Controls() {
        edtStockcode = findViewById(R.id.edtStockcode);
        spWH =  findViewById(R.id.spWH);
        listDoc = findViewById(R.id.lstEvents);
        Button btnEdit = findViewById(R.id.btnEdit);
        lstHeader = findViewById(R.id.lstHeader);


        swipeRefreshLayout = findViewById(R.id.swiperefresh);

        btnEdit.setOnClickListener(view -> EditHeader());
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        // The refresh spinner is stopped at once, because RefreshMethod reloads on the main thread
        // and has nothing to wait for.
        swipeRefreshLayout.setOnRefreshListener( () -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod();
        });

        // Empty scanner messages are ignored; the keyboard path below passes even an empty field
        // on to the search.
        curActivity.setOnScanListner((message, source) -> {
            if (!message.isEmpty()) {
                StatusView(true, "Getting Stock Details..");
                ScanRecords(message);
            }
        });

        // Only key-down events for Enter or Search run a search, and returning true consumes them;
        // every other key is left to the field.
        edtStockcode.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:case KeyEvent.KEYCODE_SEARCH:
                        String message = Objects.requireNonNull(edtStockcode.getText()).toString().trim();
                        StatusView(true, "Getting Stock Details..");
                        ScanRecords(message);
                        return true;
                    default:
                        break;
                }
            }
            return false;
        });

        SetupPage();
        edtStockcode.requestFocus();
    }

    /**
     * Lets the user edit the delivery address, post code and notes of the loaded header. The
     * layout depends on whether the device is a tablet, and OK writes the changes to HEADER and to
     * the local database.
     */
    void EditHeader(){
        // Nothing to edit while the header is loading or was not found.
        if (HEADER == null) return;
        final BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
        if(Utils.isTablet(curActivity))
            dialog.setContentView(R.layout.dialog_header_edit);
        else
            dialog.setContentView(R.layout.dialog_header_edit_normal);

        TextView txtTitle = dialog.findViewById(R.id.title);

        TextInputEditText txtAddress1 = dialog.findViewById(R.id.txtAddress1);
        TextInputEditText txtAddress2 = dialog.findViewById(R.id.txtAddress2);
        TextInputEditText txtAddress3 = dialog.findViewById(R.id.txtAddress3);
        TextInputEditText txtAddress4 = dialog.findViewById(R.id.txtAddress4);
        TextInputEditText txtPostCode = dialog.findViewById(R.id.txtPostCode);
        TextInputEditText txtNotes = dialog.findViewById(R.id.txtNotes);


        txtAddress1.setText(HEADER.ADDRESS1);
        txtAddress2.setText(HEADER.ADDRESS2);
        txtAddress3.setText(HEADER.ADDRESS3);
        txtAddress4.setText(HEADER.ADDRESS4);
        txtPostCode.setText(HEADER.POSTCODE);
        txtNotes.setText(HEADER.NOTES);


        ImageButton btnClose = dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(view -> dialog.dismiss());
        Button btnAdd = dialog.findViewById(R.id.button);
        btnAdd.setOnClickListener(v -> {
            try {

                // Fields are copied into the shared HEADER object, so the edits also go into the
                // header that clickSave later sends.
                HEADER.ADDRESS1 = Objects.requireNonNull(txtAddress1.getText()).toString();
                HEADER.ADDRESS2 = Objects.requireNonNull(txtAddress2.getText()).toString();
                HEADER.ADDRESS3 = Objects.requireNonNull(txtAddress3.getText()).toString();
                HEADER.ADDRESS4 = Objects.requireNonNull(txtAddress4.getText()).toString();
                HEADER.POSTCODE = Objects.requireNonNull(txtPostCode.getText()).toString();
                HEADER.NOTES = Objects.requireNonNull(txtNotes.getText()).toString();


                GLOBAL_SESSION.myDB.updateDEBDISPHDR(HEADER);
                dialog.dismiss();
            } catch (Exception e) {
                dialog.dismiss();
                ErrorDialog(e.getMessage());
            }
        });

        txtTitle.setText(Utils.fromHtml(curActivity.getResources().getString(R.string.app_name)));
        // The keyboard is requested for the dialog, and after show the window flags that would
        // block focus and input-method use are cleared so the fields can be typed in.
        Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Hides and disables Save and the list, then on an IO thread stamps the header, reloads every
     * line, refuses any line dispatched past its invoice quantity, and requires a positive total
     * before calling SaveDispatch. On success it stores the dispatch number and the lines locally
     * and finishes with the number for printing.
     */
    void clickSave() {
        btnSave.setVisibility(View.GONE);
        btnSave.setEnabled(false);
        listDoc.setEnabled(false);
        SYSWH WH = (SYSWH) spWH.getSelectedItem();
        // A snapshot of the shown rows; the background step replaces its contents when sDB is
        // open, and the success path walks the same list.
        final List<DispatchGrid> saveItems = new ArrayList<>(resultItems);

        StatusView(true, "Saving...");

        Observable.fromCallable(() -> {
            SparseArray<String> results = new SparseArray<>();
            try {
                Date today = new Date();
                // The dispatch date and time both come from one Date, so they describe the same
                // moment.
                HEADER.DISPDATE = Utils.dateFormat.format(today);
                HEADER.DISPTIME = Utils.timeFormat.format(today);


                // An empty FROMBRANCH defaults to the header's own branch; a null value would
                // throw here and end up as status "E-0006".
                if (HEADER.FROMBRANCH.isEmpty())
                    HEADER.FROMBRANCH = HEADER.BRANCH;

                // Without a source document, the header names itself as the source, both number
                // and transaction type.
                if (HEADER.SourceDocNo.isEmpty()) {
                    HEADER.SourceDocNo = HEADER.DOCNO;
                    HEADER.SourceTxTp = HEADER.TXTP;
                }



                if (sDB != null) {
                    // Every line is reloaded regardless of the warehouse filter, so the checks and
                    // the save cover the whole document and not just the visible rows. The shown
                    // list is left as it is, since its rows index it.
                    saveItems.clear();
                    saveItems.addAll(sDB.getDispatchItems());
                }

                StringBuilder message = new StringBuilder();
                // Collects every line whose new quantity exceeds its remaining balance, e.g.
                // QUANTITY 10, DISPATCHQTY 4 and NEWQUANTITY 7 give -1, reported as "Has Balance
                // Of -1.0".
                for (DispatchGrid grid : saveItems) {
                    float remaining = grid.QUANTITY - grid.DISPATCHQTY;
                    remaining -= grid.NEWQUANTITY;
                    if (remaining < 0) {
                        message.append("[").append(grid.STOCKCODE).append("-").append(grid.DESCRIPTION1).append("] Has Balance Of <strong>").append(remaining).append("</strong><br/>");
                    }
                }

                // Any over-dispatched line stops the save with status "2" and the full list of
                // offenders.
                if (message.length() > 0) {
                    results.put(0, "2");
                    results.put(1, message.toString());
                    return results;
                }


                // Sums the new quantities and stamps each line with the header's keys, copying
                // QUANTITY into INVQTY.
                float expectedQty_TOT = 0f;
                for (DispatchGrid rec : saveItems) {
                    expectedQty_TOT += rec.NEWQUANTITY;

                    rec.CO = HEADER.CO;
                    rec.BRANCH = HEADER.BRANCH;
                    rec.ACCOUNT = HEADER.ACCOUNT;
                    rec.DOCNO = HEADER.DOCNO;
                    rec.TXTP = HEADER.TXTP;
                    rec.INVQTY = rec.QUANTITY;
                }

                // If every new quantity is 0, nothing is sent and the user sees "Nothing Found To
                // Dispatch".
                if (expectedQty_TOT > 0) {
                    // The server result uses the same status and message layout, with the new
                    // dispatch number at index 2.
                    return GLOBAL_SESSION.connection.SaveDispatch(HEADER, saveItems);
                } else {
                    results.put(0, "2");
                    results.put(1, "Nothing Found To Dispatch");
                    return results;
                }
            } catch (Exception e) {
                e.fillInStackTrace();
                results.put(0, "E-0006");
                results.put(1, e.getMessage());

                return results;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> results) {
                        StatusView(false, "");
                        String Message ="";
                        int DOCNO = 0;

                        try {
                            String statusCode = Utils.Number_Map_String(results, 0);
                            Message = Utils.Number_Map_String(results, 1);
                            String dNO = Utils.Number_Map_String(results, 2);

                            // The dispatch number is parsed before the status is checked; only the
                            // "0" branch uses it.
                            DOCNO = Utils.String2Int(dNO);
                            // An empty status and any status other than "0", such as "2" or
                            // "E-0006", only show the message and leave the screen open.
                            if (statusCode.isEmpty()) {
                                ErrorDialog(Message);
                            } else if (statusCode.equalsIgnoreCase("0")) {

                                // The dispatch number from the server is kept on the header and
                                // stored locally before the lines are written.
                                HEADER.DISPATCHNO = DOCNO;
                                GLOBAL_SESSION.myDB.updateDEBDISPHDR(HEADER);

                                int LineNO=0;
                                for (DispatchGrid grid : saveItems) {
                                    LineNO+=1;

                                    grid.DISPATCHNO = HEADER.DISPATCHNO;
                                    // Only lines with a positive new quantity are stored, and the
                                    // new quantity becomes the stored line's QUANTITY.
                                    if (grid.NEWQUANTITY > 0) {

                                        DEBDISPDET recLine = new DEBDISPDET();

                                        recLine.BRANCH = HEADER.BRANCH;
                                        recLine.CO = HEADER.CO;
                                        recLine.ACCOUNT = HEADER.ACCOUNT;
                                        recLine.TXTP = HEADER.TXTP;
                                        recLine.DOCNO = HEADER.DOCNO;

                                        recLine.DISPATCHNO = HEADER.DISPATCHNO;
                                        recLine.LINENO = LineNO;

                                        recLine.STOCKCODE = grid.STOCKCODE;
                                        recLine.LINKCODE = grid.LINKCODE;
                                        recLine.DESCRIPTION1 = grid.DESCRIPTION1;
                                        recLine.DESCRIPTION2 = grid.DESCRIPTION2;
                                        recLine.TILEITEM = grid.TILEITEM;
                                        recLine.SQMBOX = grid.SQMBOX;
                                        recLine.NOOFBOX = grid.NOOFBOX;
                                        recLine.WEIGHT = grid.WEIGHT;
                                        recLine.QUANTITY = grid.NEWQUANTITY;
                                        recLine.UNITS = grid.UNITS;
                                        recLine.WH = grid.WH;
                                        recLine.INVQTY = grid.INVQTY;
                                        recLine.DISPATCHQTY = grid.DISPATCHQTY;
                                        recLine.DISPATCHBALANCE = grid.DISPATCHBALANCE;
                                        GLOBAL_SESSION.myDB.updateDEBDISPDET_Generic(recLine);
                                    }
                                }

                                // Clears the saved document number and type in the app-named
                                // preferences once the dispatch has been saved.
                                SharedPreferences prefs = curActivity.getSharedPreferences(curActivity.getString(R.string.app_name), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("DOC_NO", "");
                                editor.putString("DOC_TXTP", "");
                                editor.apply();


                                // Returns status "0", the dispatch number as "PrintDoc" and the
                                // server message to the caller, then closes.
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("Status", "0");
                                returnIntent.putExtra("PrintDoc", String.valueOf(HEADER.DISPATCHNO));
                                returnIntent.putExtra("MSG", Message);
                                setResult(Activity.RESULT_OK, returnIntent);
                                curActivity.finish();
                            } else {
                                ErrorDialog(Message);
                            }
                        } catch (Exception e) {
                            ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    // Puts Save and the list back after a result; on success the activity is
                    // already finishing, while after a refused save the user can correct lines and
                    // try again.
                    @Override
                    public void onComplete() {
                        btnSave.setVisibility(View.VISIBLE);
                        btnSave.setEnabled(true);
                        listDoc.setEnabled(true);
                    }
                });
    }

    /**
     * The order matters: session is created before DB_INI reads it, and the empty, status and
     * header controls are ready before loadMain_Controls starts SetupPage, whose callbacks use
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispatch);
        try {
            Binding(SplashActivity.class);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            curActivity = this;
            session = new LOCAL_SESSION(curActivity);

            sDB = new SQLliteDB(curActivity);
            DB_INI();

            loadEmpty_Controls();
            loadStatus_Controls();
            loadHeader_Controls();

            loadMain_Controls();
        } catch (Exception e) {
            e.fillInStackTrace();
            ErrorDialog(e.getMessage());
        }
    }

    /**
     * The explicit finish comes after the default back handling, without setting a result.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        curActivity.finish();
    }

    /**
     * Reopens the local database if it has been released, so the lookups have a database again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (sDB == null) {
            sDB = new SQLliteDB(curActivity);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sDB != null)
            sDB.close();
    }

    /**
     * Loads the settings, the spinner list and the header on an IO thread, then on the main thread
     * fills the spinner, wires its selection to RefreshMethod and builds the list. A header
     * without a document number counts as not found and shows an error.
     */
    private void SetupPage() {
        StatusView(true, "Please Wait...");
        Observable.fromCallable(() -> {
            SparseArray<String> results = new SparseArray<>();
            try {
                // Only a value equal to "Y", in any letter case, turns barcode validation on.
                VALIDATE_BARCODE = Utils.Number_Map_String(GLOBAL_SESSION.BR_Param, 187).equalsIgnoreCase("Y");

                WHs = GLOBAL_SESSION.myDB.getWHs();
                // The "All" entry is placed first, so the spinner starts on it and RefreshMethod
                // then shows every line.
                WHs.add(0, new SYSWH("", "All"));


                // The header is only read once; a later call keeps the header already held, along
                // with any edits made to it.
                if (HEADER == null)
                    HEADER = GLOBAL_SESSION.myDB.getDEBDISPHDR(session.CO, session.BRANCH, session.DOC_TXTP, session.DOC_NO);

                if (HEADER != null && HEADER.DOCNO != null && !HEADER.DOCNO.isEmpty()) {

                    results.put(0, "0");
                    results.put(1, "Done");
                    return results;
                } else {
                    results.put(0, "E-0013");
                    results.put(1, "Header[" + session.DOC_NO + "] Record Was Not Found!!");
                    return results;
                }


            } catch (Exception e) {
                e.fillInStackTrace();
                results.put(0, "E-0006");
                results.put(1, e.getMessage());

                return results;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> results) {
                        StatusView(false, "");
                        try {
                            String statusCode = Utils.Number_Map_String(results, 0);
                            String Message = Utils.Number_Map_String(results, 1);

                            if (!statusCode.isEmpty()) {
                                if (statusCode.equalsIgnoreCase("0")) {

                                    SysWHAdapter  adapter = new SysWHAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, WHs);
                                    spWH.setAdapter(adapter);
                                    // Every spinner change reloads the list with the new filter.
                                    spWH.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> arg0,
                                                                   View arg1, int arg2, long arg3) {
                                            RefreshMethod();
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> arg0) {

                                        }

                                    });

                                    // Builds the list straight away instead of waiting for the
                                    // spinner to report a selection.
                                    RefreshMethod();
                                } else {
                                    ErrorDialog(Message);
                                }
                            } else {
                                ErrorDialog(Message);
                            }
                        } catch (Exception e) {
                            ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    // The dispatch line of a kit, found by the kit's stock code whatever its link code.
    private DispatchGrid kitLine(String kitStockCode) {
        // Reloads every line from sDB on each call and returns the first whose stock code matches,
        // or null when none does; sDB must be open, as the callers ensure.
        for (DispatchGrid line : sDB.getDispatchItems()) {
            if (line.STOCKCODE.equals(kitStockCode)) {
                return line;
            }
        }
        return null;
    }

    /**
     * Searches stock for the scanned or typed text on an IO thread. Exactly one match is looked up
     * as a dispatch line or a kit component, several matches open StockBrowser, and none shows
     * "Not Found". Afterwards any error message held by the connection is also shown.
     */
    private void ScanRecords(String strScan) {
        Observable.fromCallable(() -> {
            // HEADER.WH is read inside the callable, so a scan before the header has loaded throws
            // there and is reported through onError.
            return GLOBAL_SESSION.connection.SearchStock(session.ACCOUNT, "01", HEADER.WH, strScan, true, false, true, false, false, true, 0, 0, false);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<StkMaster>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull List<StkMaster> rows) {
                        StatusView(false, "");
                        try {
                            if (rows.size() == 1) {
                                StkMaster stk = rows.get(0);
                                if (sDB != null) {
                                    DispatchGrid rec = sDB.getDispatchItems(stk.StockCode, stk.LinkCode);
                                    if (rec != null) {
                                        edtStockcode.setText("");

                                        // The row is found in the shown list and scrolled to; a
                                        // line hidden by the filter gives -1 and no row gets
                                        // focus.
                                        final int newPos = resultItems.indexOf(rec);
                                        listDoc.scrollToPosition(newPos);
                                        if(VALIDATE_BARCODE){
                                            EditItem(rec);
                                        }else {
                                            listDoc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                @Override
                                                public void onGlobalLayout() {
                                                    listDoc.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                                    RecyclerView.ViewHolder vh = listDoc.findViewHolderForAdapterPosition(newPos);
                                                    if (vh != null) {
                                                        TextInputEditText txtDPQty = vh.itemView.findViewById(R.id.txtQtyInput);
                                                        if (txtDPQty != null) {
                                                            txtDPQty.setEnabled(true);
                                                            txtDPQty.requestFocus();
                                                            txtDPQty.selectAll();
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                        List<TempKitItem> Items = GLOBAL_SESSION.myDB.getKitItems(stk.CO, stk.Branch, HEADER.TXTP, HEADER.DOCNO, stk.StockCode, stk.LinkCode);
                                        if(!Items.isEmpty()){
                                            // Opens the kit screen for the first component still
                                            // owed whose parent kit has a line, and returns so
                                            // that the fallback below is skipped.
                                            for(TempKitItem recK :Items){
                                                float iBalQty = recK.QUANTITY - recK.CAPTURE_QTY;
                                                if (iBalQty>0){
                                                    rec = kitLine(recK.PARENT);
                                                    if (rec != null) {
                                                        if ((recK.QUANTITY - 1)>=0){
                                                            recK.CAPTURE_QTY=1f;
                                                            GLOBAL_SESSION.myDB.updateKitItem_ID(recK);
                                                        }

                                                        Intent viewMain = new Intent(curActivity, DispatchKitsActivity.class);
                                                        viewMain.putExtra("LINE", rec);
                                                        viewMain.putExtra("LINE_KIT", recK);
                                                        viewMain.putExtra("HEADER", HEADER);
                                                        launchActivity.launch(viewMain);
                                                        edtStockcode.setText("");
                                                        return;
                                                    }
                                                }
                                            }

                                            // When no owed component has a parent line, the first
                                            // component is tried; if its parent has no line
                                            // either, nothing opens and the stock field is left as
                                            // scanned.
                                            TempKitItem recK=Items.get(0);
                                            rec = kitLine(recK.PARENT);
                                            if (rec != null) {
                                                if ((recK.QUANTITY - 1)>=0){
                                                    recK.CAPTURE_QTY=1f;
                                                    GLOBAL_SESSION.myDB.updateKitItem_ID(recK);
                                                }

                                                Intent viewMain = new Intent(curActivity, DispatchKitsActivity.class);
                                                viewMain.putExtra("LINE", rec);
                                                viewMain.putExtra("LINE_KIT", recK);
                                                viewMain.putExtra("HEADER", HEADER);
                                                launchActivity.launch(viewMain);
                                                edtStockcode.setText("");
                                                return;
                                            }

                                        }else {
                                            edtStockcode.setText("");
                                            ErrorDialog("Sorry, Product[" + stk.Description1 + "] Is Not On The Picking Slip!!");
                                            edtStockcode.requestFocus();
                                        }
                                    }
                                }
                            } else {
                                // More than one match lets the user choose; an empty result clears
                                // the field and reports the scanned text.
                                if (rows.size() > 1)
                                    StockBrowser(rows, strScan);
                                else {
                                    edtStockcode.setText("");
                                    ErrorDialog("Sorry, Product[" + strScan + "] Not Found!!");
                                    edtStockcode.requestFocus();
                                }
                            }

                            // The connection's error message is checked after every search result,
                            // so it can appear on top of a match or a pick list.
                            if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {
                                ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage.toString());
                                edtStockcode.requestFocus();
                            }
                        } catch (Exception e) {
                            // An exception while handling the result also hides the list and shows
                            // the empty form.
                            ShowRecords(false);
                            StatusView(false, "");
                            ErrorDialog(e.getMessage());
                            edtStockcode.requestFocus();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A failed search only hides the busy view and shows the message; the
                        // stock field keeps its text.
                        StatusView(false, "");
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

}
