/*
 * Checks that each settings screen reached from ConnectionsActivity stores values the rest of the
 * app reads back. These are the connection profile, the printer choice, parameters reloaded from
 * the ERP, and MQTT triggers listed live. open clicks a button, asserts which activity was started
 * for a result, and builds it from that intent. back hands a finished child's result to the
 * settings screen and runs the looper. One ERP database serves the whole class, so a test that
 * adds rows to it removes them afterwards.
 */
package com.solrinix.gendispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrinix.genesis_core.ConnectionsActivity;
import com.solrinix.genesis_core.ProfilesActivity;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.view.PrintTemplatesActivity;
import com.solrinix.genesis_core.view.TriggersActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.solrinix.gendispatch.AppStartTest.latestMessage;
import static com.solrinix.gendispatch.AppStartTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Each settings screen stores what the code later reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    static final String DB = "t_settingstest";

    @BeforeClass
    public static void erp() throws Exception {
        TestErp.createDatabase(DB);
    }

    /** Opens the screen that the settings button launches for a result, and returns it built. */
    static <T extends Activity> T open(Activity from, int button, Class<T> cls) {
        from.findViewById(button).performClick();
        Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** The screen's result goes back to the settings screen. */
    static void back(Activity conn, Activity child) {
        assertTrue(child.isFinishing());
        // The child's own intent is passed as the request it was started with.
        shadowOf(conn).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only sets the text; unlike DispatchSteps.type, no Enter key is sent, so the screen picks the
     * value up when saved.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void signIn() throws Exception {
        SplashActivity splash = AppStartTest.launch();
        AppStartTest.enter(splash, "DISP01", "1234");
        waitFor(splash::isFinishing);
    }

    @Test
    public void savedProfileIsWhatTheErpConnectionUses() {
        // With the session reset, the start screen opens the settings screen for a result, which
        // is taken on the next line.
        TestErp.resetSession();
        SplashActivity splash = AppStartTest.launch();
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        ConnectionsActivity conn = Robolectric.buildActivity(ConnectionsActivity.class, settings).setup().get();
        ProfilesActivity prof = open(conn, R.id.btnProfiles, ProfilesActivity.class);
        type(prof, R.id.edtName, "Head Office");
        type(prof, R.id.edtHost, TestErp.HOST);
        type(prof, R.id.edtPort, TestErp.PORT);
        type(prof, R.id.edtDBName, DB);
        type(prof, R.id.edtUser, TestErp.USER);
        type(prof, R.id.edtMqttHost, "broker.local");
        ((CheckBox) prof.findViewById(R.id.chkMqttEnabled)).setChecked(true);
        prof.findViewById(R.id.btnSave).performClick();
        // Save finishes the screen with Status 0, after which the settings screen reports Profile
        // Saved.
        assertEquals("0", shadowOf(prof).getResultIntent().getStringExtra("Status"));
        back(conn, prof);
        assertEquals("Profile Saved", latestMessage());
        assertEquals(DB, GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME);
        // The new profile is used at once: CheckUser reaches the ERP and returns 0 first for these
        // credentials.
        assertEquals("0", GLOBAL_SESSION.connection.CheckUser("DISP01", "1234").get(0));

        // After a restart the stored profile and MQTT settings are read back; the start then asks for a sign-in.
        TestErp.resetSession();
        // Clears the activities started so far, so the check below sees only what the relaunch
        // starts.
        AppStartTest.drainStarted();
        SplashActivity again = AppStartTest.launch();
        // Nothing is started: with a stored profile, the start screen asks for a sign-in itself
        // instead of opening settings.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("Head Office|" + DB, GLOBAL_SESSION.CurrentProfile.Name + "|" + GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME);
        assertEquals("Dispatch Clerk", GLOBAL_SESSION.connection.CheckUser("DISP01", "1234").get(2));
        // Settings 200 and 205 hold the MQTT host and the ticked box, stored as Y.
        assertEquals("broker.local|Y", GLOBAL_SESSION.SETTINGS.get(200) + "|" + GLOBAL_SESSION.SETTINGS.get(205));
    }

    @Test
    public void savedPrinterIsReadBackAfterARestart() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        TestErp.installProfile(ctx, DB);
        ConnectionsActivity conn = Robolectric.buildActivity(ConnectionsActivity.class).setup().get();
        PrintTemplatesActivity pt = open(conn, R.id.btnPrintTemplates, PrintTemplatesActivity.class);
        ((Spinner) pt.findViewById(R.id.spPrinter)).setSelection(3); // BT, SUNMI, HK716, NET, ...
        type(pt, R.id.edtWidth, "40");
        type(pt, R.id.edtAddress, "localhost:9100");
        pt.findViewById(R.id.btnSave).performClick();
        back(conn, pt);

        TestErp.resetSession();
        // Zeroed so that the 40 below can only come from ini reading the stored settings.
        GLOBAL_SESSION.SLIP_LINE_CHAR_TOTALS = 0;
        GLOBAL_SESSION.ini(ctx, ctx.getPackageName());
        // The NET choice, the width and the address all survive the restart.
        assertEquals("NET|40|localhost:9100", GLOBAL_SESSION.PRINTER_DEVICE + "|" + GLOBAL_SESSION.SLIP_LINE_CHAR_TOTALS
                + "|" + GLOBAL_SESSION.SETTINGS.get(302));
    }

    @Test
    public void resetParamsClearsLocalParametersAndReloadsThemFromErp() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        TestErp.installProfile(ctx, DB);
        signIn();
        try {
            // Parameter 999 is added on the ERP side only, so finding it afterwards proves the
            // reset fetched it.
            TestErp.query(DB, "INSERT INTO sysparameters (co, branch, usercode, paramno, paramvalue) VALUES ('01','01','',999,'NEW') RETURNING paramno");
            ConnectionsActivity conn = Robolectric.buildActivity(ConnectionsActivity.class).setup().get();
            // Reset empties the local parameters and reloads them from the ERP; the message marks
            // the end of the load.
            conn.findViewById(R.id.btnResetParam).performClick();
            waitFor(() -> latestMessage().contains("Parameters Loaded"));
            // The value must appear both in the local store and in the session's BR_Param.
            assertEquals("NEW", GLOBAL_SESSION.myDB.getSysParameters("01", "01", "").get(999));
            assertEquals("NEW", GLOBAL_SESSION.BR_Param.get(999));
        } finally {
            // Removed even when the test fails, since the whole class shares the database.
            TestErp.query(DB, "DELETE FROM sysparameters WHERE paramno = 999 RETURNING paramno");
        }
    }

    @Test
    public void triggersScreenListsMqttTriggersArrivingWhileOpen() {
        TestErp.installProfile(RuntimeEnvironment.getApplication(), DB);
        ConnectionsActivity conn = Robolectric.buildActivity(ConnectionsActivity.class).setup().get();
        TriggersActivity tr = open(conn, R.id.btnTriggers, TriggersActivity.class);
        ListView list = tr.findViewById(R.id.lstTriggers);
        // The list starts empty.
        assertEquals(0, list.getAdapter().getCount());
        // As MqttForegroundService sends them: a trigger message, then a bare refresh.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(tr);
        lbm.sendBroadcast(new Intent("mqtt_trigger").putExtra("TITLE", "Dispatch").putExtra("BODY", "Ready to load")
                .putExtra("TXTP", "INV").putExtra("DOCNO", "INV1001").putExtra("ACTION", "").putExtra("LATITUDE", 0d));
        // The bare refresh adds no row of its own, so the single trigger should give exactly one
        // row.
        lbm.sendBroadcast(new Intent("mqtt_trigger").putExtra("REFRESH", true));
        // Idling delivers both local broadcasts before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        String row = String.valueOf(list.getAdapter().getItem(0));
        // The row's text carries the title, the body and the document number.
        assertTrue(row, row.contains("Dispatch") && row.contains("Ready to load") && row.contains("INV1001"));
    }
}
