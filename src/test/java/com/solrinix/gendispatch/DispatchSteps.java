/*
 * Shared base for the dispatch tests. Before each test it builds a fresh ERP database named after
 * the test class, installs a connection profile for it, signs DISP01 in and loads the parameters.
 * The helpers then act as the user: they open the main and dispatch screens, type into fields
 * followed by an Enter key, find list rows by stock code and answer alerts. Most waits go through
 * waitFor, which runs the main looper and polls a condition for up to ten seconds so work on
 * background threads can finish. The opened field links the screen-opening helpers to back, which
 * needs the intent that started a screen to hand its result back.
 */
package com.solrinix.gendispatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.gendispatch.control.SQLliteDB;
import com.solrinix.gendispatch.view.DispatchActivity;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.model.DEBDISPINV;
import com.solrinix.genesis_core.model.DispatchGrid;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.Duration;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the dispatch tests: a signed-in device on a fresh stand-in ERP database, and the user's moves. */
@Config(qualifiers = "w411dp-h1200dp")
abstract class DispatchSteps {
    /**
     * Each test class gets its own database; for example, DispatchKitsTest uses
     * t_dispatchkitstest.
     */
    final String db = "t_" + getClass().getSimpleName().toLowerCase();
    Context ctx;
    /** The intent that opened the last dispatch screen (to hand its result back to the main screen). */
    Intent opened;

    @Before
    public void signedIn() throws Exception {
        TestErp.createDatabase(db);
        ctx = RuntimeEnvironment.getApplication();
        TestErp.installProfile(ctx, db);
        GLOBAL_SESSION.SignIn(ctx, "DISP01", "Dispatch Clerk", "01", "01");
        GLOBAL_SESSION.connection.LoadParameters("DISP01", s -> { });
        // Clears dialogs recorded by an earlier test, so alert() and dialog() see only this test's
        // dialogs.
        ShadowAlertDialog.reset();
        ShadowDialog.reset();
    }

    void sql(String statement) throws Exception {
        // Each statement runs on its own connection, which is closed when done, so nothing is held
        // open between calls.
        try (Connection c = DriverManager.getConnection(TestErp.url(db), TestErp.USER, ""); Statement st = c.createStatement()) {
            st.execute(statement);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs main-thread work due in the next 20 ms, so posted callbacks and UI updates
            // happen between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            // Fails after about ten seconds of wall time, quoting the latest alert, which usually
            // explains why the screen stalled.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + "; last alert: " + alert());
            try {
                // The real sleep lets background threads progress, since idling the looper only
                // runs main-thread work.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Text of the latest message dialog ("" when none). */
    static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null message into the text null rather than throwing.
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    /** Waits for a message dialog containing text, then closes it. */
    static void expectAlert(String text) {
        waitFor("alert \"" + text + "\"", () -> alert().contains(text));
        // Dismissed and reset so a later expectAlert cannot match this same message.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowAlertDialog.reset();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void type(View field, String text) {
        ((TextView) field).setText(text);
        // Only the key-down of Enter is sent, and the screens under test react to it to take the
        // typed value.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    MainActivity main() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("main screen", () -> ((TextView) m.findViewById(R.id.txtTitle)).getText().toString().contains("Dispatch Clerk"));
        return m;
    }

    /** Dispatch card, then the invoice as the picker hands it back to the main screen. */
    static void pick(MainActivity m, String docNo) {
        m.findViewById(R.id.btnDispatch).performClick();
        // The picker activity is never built; its result is supplied directly below.
        Intent picker = shadowOf(m).getNextStartedActivityForResult().intent;
        DEBDISPINV inv = new DEBDISPINV();
        inv.TXTP = "INV";
        inv.DOCNO = docNo;
        // Status 0 and a DEBDISPINV with only TXTP and DOCNO set are handed back as the picker's
        // OK result.
        shadowOf(m).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("Status", "0").putExtra("DEBDISPINV", inv));
    }

    DispatchActivity importInvoice(MainActivity m, String docNo) {
        pick(m, docNo);
        return dispatchScreen(m);
    }

    /** The dispatch screen the main screen opens, once its lines show. */
    DispatchActivity dispatchScreen(Activity m) {
        waitFor("dispatch screen to open", () -> shadowOf(m).peekNextStartedActivityForResult() != null);
        // Stored so that back can return this screen's result to the main screen.
        opened = shadowOf(m).getNextStartedActivityForResult().intent;
        DispatchActivity d = Robolectric.buildActivity(DispatchActivity.class, opened).setup().get();
        // An adapter and at least one child mean the invoice lines are drawn.
        waitFor("dispatch lines", () -> list(d).getAdapter() != null && list(d).getChildCount() > 0);
        return d;
    }

    /** Leaves the screen opened by the intent and hands its result to the main screen. */
    void back(Activity m, Activity screen) {
        screen.finish();
        shadowOf(m).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.lstEvents);
    }

    /** The shown row whose description starts with the stock code. */
    static View row(Activity a, String code) {
        RecyclerView rv = list(a);
        // Children exist only after layout, so the search waits until the list stops animating and
        // laying out.
        waitFor("the list to settle", () -> !rv.isAnimating() && !rv.isLayoutRequested());
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            // Returns the first row whose description starts with the code.
            if (((TextView) v.findViewById(R.id.txtDesc)).getText().toString().startsWith(code)) return v;
        }
        fail("no row " + code);
        return null;
    }

    DispatchGrid line(String code) {
        // Reads the dispatch lines from the device's local SQLite store, and returns null when no
        // line has the code.
        for (DispatchGrid g : new SQLliteDB(ctx).getDispatchItems()) if (g.STOCKCODE.equals(code)) return g;
        return null;
    }

    void waitQty(String code, float qty) {
        // Float quantities are compared within 0.0001.
        waitFor(code + " quantity " + qty, () -> line(code) != null && Math.abs(line(code).NEWQUANTITY - qty) < 1e-4);
    }

    /** A NET printer: a local listener whose address goes into the printer settings; the future gives what it got. */
    static Future<String> netPrinter() throws Exception {
        // Port 0 takes a free port on the loopback address with a backlog of 1, and accept gives
        // up after 20 seconds.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(20_000);
        GLOBAL_SESSION.myDB.saveSetting(300, "NET");
        GLOBAL_SESSION.myDB.saveSetting(302, "127.0.0.1:" + server.getLocalPort());
        // Rereads the stored settings so the session prints to this listener.
        GLOBAL_SESSION.readSettings();
        FutureTask<String> got = new FutureTask<>(() -> {
            // Takes one connection and reads until the sending side closes it, then closes both
            // sockets.
            try (ServerSocket s = server; Socket c = s.accept()) {
                return new String(c.getInputStream().readAllBytes());
            }
        });
        new Thread(got).start();
        return got;
    }

    static String printed(Future<String> slip) throws Exception {
        // isDone is polled while the looper runs, so the printing code gets to send; get then
        // returns at once, or throws with the listener's failure.
        waitFor("the printer to get the slip", slip::isDone);
        String text = slip.get();
        assertNotNull(text);
        return text;
    }
}
