package com.solrinix.genesis_core.control;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.util.SparseArray;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Callable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import stubs.hk716.HK716Printer;
import stubs.sunmi.SunmiPrinter;

/**
 * Sends a dispatch note to the printer set in the printer settings (GLOBAL_SESSION.PRINTER_DEVICE /
 * PRINTER_ADDRESS). Device work runs on the io scheduler; the outcome is reported on the main thread:
 * failures as a Toast and to cb.onActionError, success to cb.onActionComplete (key 0 "0", key 1 message).
 */
public class MyPrinter {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final Activity activity;
    private WebView printView;

    public MyPrinter(Activity activity) {
        this.activity = activity;
    }

    /** BT: the bytes go to the bonded device whose name is PRINTER_ADDRESS, over an RFCOMM (SPP) socket. */
    public void BTPrintData(byte[] data) {
        run("BT", () -> {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) throw new Exception("Bluetooth is not available on this device");
            BluetoothDevice printer = null;
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (GLOBAL_SESSION.PRINTER_ADDRESS.equals(device.getName())) printer = device;
            }
            if (printer == null) throw new Exception("Bluetooth printer [" + GLOBAL_SESSION.PRINTER_ADDRESS + "] is not paired");
            BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(SPP_UUID);
            try {
                socket.connect();
                OutputStream out = socket.getOutputStream();
                out.write(data);
                out.flush();
            } finally {
                socket.close();
            }
            return "Printed";
        }, null);
    }

    /** SUNMI: the device's built-in printer receives the slip text. */
    public void Print_Woyou_Slip(String tag, StringBuilder slip, ActionListenerCallback cb) {
        run(tag, () -> {
            SunmiPrinter.printText(slip.toString());
            return "Printed " + tag;
        }, cb);
    }

    /** HK716: the device's built-in printer receives the slip text. */
    public void Print_HK716_Slip(String tag, StringBuilder slip, ActionListenerCallback cb) {
        run(tag, () -> {
            HK716Printer.printText(slip.toString());
            return "Printed " + tag;
        }, cb);
    }

    /** NET: the slip bytes (as the BT callers make them) over TCP to PRINTER_ADDRESS "host:port" (port 9100 if none). */
    public void Print_Raw_Slip(String tag, StringBuilder slip, ActionListenerCallback cb) {
        run(tag, () -> {
            String address = GLOBAL_SESSION.PRINTER_ADDRESS.trim();
            if (address.isEmpty()) throw new Exception("Please Setup Printer Address!!");
            String host = address;
            int port = 9100;
            int colon = address.lastIndexOf(':');
            if (colon > 0) {
                host = address.substring(0, colon);
                port = Integer.parseInt(address.substring(colon + 1).trim());
            }
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, port), 10000);
                OutputStream out = socket.getOutputStream();
                out.write(slip.toString().getBytes());
                out.flush();
            }
            return "Printed " + tag;
        }, cb);
    }

    /** A4: the file (the HTML note LitePrinter.DispatchNote_File writes) goes to Android's print framework. */
    public void Print_File(String path, ActionListenerCallback cb) {
        Observable.fromCallable(() -> {
                    File file = new File(path);
                    byte[] content = new byte[(int) file.length()];
                    try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                        in.readFully(content);
                    }
                    return new String(content, StandardCharsets.UTF_8);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(html -> Print_Web(new File(path).getName(), new StringBuilder(html), cb),
                        e -> failed("Print failed [" + path + "]: " + e.getMessage(), e, cb));
    }

    /** WEB: the HTML is loaded into a WebView and printed with its print adapter through PrintManager. */
    public void Print_Web(String tag, StringBuilder html, ActionListenerCallback cb) {
        try {
            PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
            if (printManager == null) throw new Exception("Printing is not available on this device");
            WebView webView = new WebView(activity);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
                        printManager.print(tag, view.createPrintDocumentAdapter(tag), new PrintAttributes.Builder().build());
                        printView = null;
                        done("Printed " + tag, cb);
                    } catch (Exception ex) {
                        failed("Print failed [" + tag + "]: " + ex.getMessage(), ex, cb);
                    }
                }
            });
            // Kept until the page is printed, so the WebView is not collected while it loads.
            printView = webView;
            webView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
        } catch (Exception ex) {
            failed("Print failed [" + tag + "]: " + ex.getMessage(), ex, cb);
        }
    }

    private void run(String tag, Callable<String> work, ActionListenerCallback cb) {
        Observable.fromCallable(work)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> done(message, cb),
                        e -> failed("Print failed [" + tag + "]: " + e.getMessage(), e, cb));
    }

    private void done(String message, ActionListenerCallback cb) {
        if (cb != null) {
            SparseArray<String> results = new SparseArray<>();
            results.put(0, "0");
            results.put(1, message);
            cb.onActionComplete(results);
        }
    }

    private void failed(String message, Throwable e, ActionListenerCallback cb) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        if (cb != null) cb.onActionError(e);
    }
}
