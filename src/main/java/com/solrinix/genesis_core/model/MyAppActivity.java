/*
 * Base activity that gives its subclasses shared screen helpers. onCreate builds the printer.
 * onResume registers the scan receiver and onPause unregisters it, so scans reach the listener
 * only while the screen is in the foreground. Message dialogs stay in openDialogs until they are
 * dismissed, and onDestroy closes them and the status dialog so none outlives the activity.
 * IniMQTT passes the class that Binding stored, so Binding has to be called first for the service
 * to receive it.
 */
package com.solrinix.genesis_core.model;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.MyPrinter;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.services.MqttForegroundService;
import com.solrinix.genesis_core.view.BoldDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base screen: status view, message dialogs, printer, MQTT start and the barcode scanner.
 * The scanner is a broadcast with action SCAN_ACTION and the code in the string extra SCAN_EXTRA.
 */
public class MyAppActivity extends AppCompatActivity {
    /**
     * The only action the scan receiver's filter accepts; a scanner broadcast with any other
     * action never reaches the listener.
     */
    public static final String SCAN_ACTION = "com.solrinix.SCAN";
    public static final String SCAN_EXTRA = "barcode";

    protected MyPrinter myPrinter;
    protected Dialog msgDialog;

    /**
     * Stays null until Binding is called; IniMQTT then starts the service without the intent_class
     * extra.
     */
    private Class<?> BIND_CLASS = null;
    private BoldDialog statusDialog;
    private TextView statusMessage;
    /**
     * Holds the dialogs shown by showMessage that are not yet dismissed; each one removes itself
     * from this list in its dismiss listener.
     */
    private final List<Dialog> openDialogs = new ArrayList<>();
    /**
     * Holds one listener at a time; a later setOnScanListner call replaces the earlier listener,
     * and null stops delivery.
     */
    private OnScanListener scanListener;

    /**
     * Lets ErrorDialog report that its dialog closed through onClose, or that showing it failed
     * through onError.
     */
    public interface DialogListenerCallback {
        void onClose();

        void onError(Throwable error);
    }

    public interface OnScanListener {
        void onScan(String barcode, String source);
    }

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra(SCAN_EXTRA);
            // A broadcast without the extra, or one that arrives while no listener is set, is
            // ignored; the code is trimmed, so surrounding spaces or a trailing newline are
            // dropped.
            if (scanListener != null && code != null) {
                // The source passed here is always SCAN_ACTION.
                scanListener.onScan(code.trim(), SCAN_ACTION);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPrinter = new MyPrinter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(SCAN_ACTION);
        // From API 33 a receiver registered at runtime must declare whether it is exported;
        // RECEIVER_EXPORTED lets broadcasts from other apps arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(scanReceiver, filter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(scanReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(scanReceiver);
    }

    @Override
    protected void onDestroy() {
        // Dialogs still showing when the window goes away would leak it, so the tracked dialogs
        // and the status dialog are dismissed before super.onDestroy.
        CloseDialogs();
        StatusView(false, "");
        super.onDestroy();
    }

    public void setOnScanListner(OnScanListener listener) {
        scanListener = listener;
    }

    /** Remembers the screen that MQTT notifications reopen. */
    public void Binding(Class<?> cls) {
        BIND_CLASS = cls;
    }

    /** Starts the MQTT service when setting 205 is "Y". */
    public void IniMQTT() {
        // Reads setting 205 from the session settings map; any value other than Y, in any letter
        // case, means this call starts nothing.
        if (Utils.Number_Map_String(GLOBAL_SESSION.SETTINGS, 205).equalsIgnoreCase("Y")) {
            Intent intent = new Intent(this, MqttForegroundService.class);
            if (BIND_CLASS != null) {
                // Passes the class name rather than the Class object, so the service receives a
                // plain string.
                intent.putExtra("intent_class", BIND_CLASS.getName());
            }
            startService(intent);
        }
    }

    //***** Status view
    public void loadStatus_Controls() {
        // The dialog is built once per activity and reused; later calls change nothing.
        if (statusDialog == null) {
            statusDialog = new BoldDialog(this, Gravity.CENTER);
            statusDialog.setContentView(R.layout.dialog_status);
            // Because it cannot be cancelled, the back key cannot hide it; only StatusView with
            // show false dismisses it.
            statusDialog.setCancelable(false);
            statusMessage = statusDialog.findViewById(R.id.txtStatus);
        }
    }

    public void StatusView(boolean show, String msg) {
        if (show) {
            loadStatus_Controls();
            // msg is rendered as HTML, so formatting tags take effect and a literal less-than sign
            // has to be escaped.
            statusMessage.setText(Utils.fromHtml(msg));
            if (!statusDialog.isShowing()) statusDialog.show();
        } else if (statusDialog != null && statusDialog.isShowing()) {
            statusDialog.dismiss();
        }
    }

    /** Updates the status message; callable from any thread. */
    public void publishStatus(String msg) {
        // Runs immediately when already on the UI thread and is posted otherwise; until
        // loadStatus_Controls has run, statusMessage is null and the message is dropped.
        runOnUiThread(() -> {
            if (statusMessage != null) statusMessage.setText(Utils.fromHtml(msg));
        });
    }

    //***** Dialogs
    private AlertDialog showMessage(String title, String msg, Runnable onClose) {
        // A null msg shows as an empty body instead of being passed to fromHtml.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(Utils.fromHtml(msg == null ? "" : msg))
                .setPositiveButton("OK", (d, w) -> d.dismiss())
                .create();
        // Closing by the OK button, the back key or CloseDialogs all pass through this listener,
        // so onClose runs in every case, including during onDestroy.
        dialog.setOnDismissListener(d -> {
            openDialogs.remove(dialog);
            if (onClose != null) onClose.run();
        });
        openDialogs.add(dialog);
        dialog.show();
        return dialog;
    }

    public void ErrorDialog(String msg) {
        showMessage("Error", msg, null);
    }

    public void ErrorDialog(String msg, DialogListenerCallback callback) {
        try {
            // Exceptions from building or showing the dialog go to callback.onError instead of
            // propagating; with a null callback they are not reported.
            showMessage("Error", msg, callback == null ? null : callback::onClose);
        } catch (Exception e) {
            if (callback != null) callback.onError(e);
        }
    }

    public void SuccessDialog(String msg) {
        showMessage("Success", msg, null);
    }

    /** A dialog that cannot be cancelled; with canContinue false its button closes the screen. */
    public void BlockDialog(String msg, boolean canContinue) {
        // With canContinue false, closing the dialog runs finish, so the only way on is leaving
        // the screen.
        AlertDialog dialog = showMessage("Notice", msg, canContinue ? null : this::finish);
        // Set after show; the back key and touches outside the dialog no longer dismiss it.
        dialog.setCancelable(false);
    }

    /** Shows the error; with close true the screen closes when the dialog goes. */
    public void FatalError(String msg, boolean close) {
        showMessage("Error", msg, close ? this::finish : null);
    }

    public void FatalError(String code, String msg, boolean close) {
        // For example, code E1 and msg Failed produce the message [E1] Failed.
        FatalError("[" + code + "] " + msg, close);
    }

    public void CloseDialogs() {
        // Loops over a copy because each dismiss fires a listener that removes the dialog from
        // openDialogs; looping over the live list would throw ConcurrentModificationException.
        for (Dialog d : new ArrayList<>(openDialogs)) {
            if (d.isShowing()) d.dismiss();
        }
        // Removes any entries left because their dialogs were not showing and so never fired their
        // listener.
        openDialogs.clear();
        // msgDialog is not kept in openDialogs, so it has to be dismissed separately.
        if (msgDialog != null && msgDialog.isShowing()) msgDialog.dismiss();
    }
}
