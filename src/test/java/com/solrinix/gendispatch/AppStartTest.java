/*
 * Robolectric tests of the launch screen against a test ERP database that is created once for the
 * class. They cover a clean install with no profile and sign-in with correct, empty and wrong
 * credentials. Helpers launch SplashActivity from a launcher intent, type into its sign-in form
 * and poll the main looper while background work finishes. Each test sets its own starting state,
 * either by resetting the session or by installing a profile that points at the test database.
 */
package com.solrinix.gendispatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.solrinix.genesis_core.ConnectionsActivity;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start from SplashActivity, with and without a connection profile. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Name of the database TestErp creates; installProfile points the connection profile at it.
     */
    static final String DB = "t_appstarttest";

    @BeforeClass
    public static void erp() throws Exception {
        // Runs once before any test in the class.
        TestErp.createDatabase(DB);
    }

    /** Idles the main looper until the condition holds (io work runs on real threads), at most ~10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each pass, and 200 passes of 50 ms bound the wait near
        // 10 s. Idling runs work that background threads posted back to the main thread.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle runs anything posted during the final sleep before the closing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    static String latestMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Gives "" when there is no dialog or the latest one was dismissed, so callers can compare
        // against a plain string.
        return d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    static SplashActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup drives create, start and resume; the idle then runs what the activity posted while
        // starting.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /** Started activities are recorded app-wide (the settings screen also asks for permissions): forget them. */
    static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /**
     * Fills both fields and clicks sign-in, so the form's own validation and login run as they
     * would for a user.
     */
    static void enter(Activity a, String user, String password) {
        ((EditText) a.findViewById(R.id.edtUserCode)).setText(user);
        ((EditText) a.findViewById(R.id.edtPassword)).setText(password);
        a.findViewById(R.id.btnSignIn).performClick();
    }

    @Test
    public void cleanInstallOpensSettingsForResultAndXXClosesApp() {
        // With no profile, the splash hides the sign-in form and asks for the settings screen for
        // a result.
        TestErp.resetSession();
        SplashActivity splash = launch();
        assertEquals(View.GONE, splash.findViewById(R.id.vwSignIn).getVisibility());
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(ConnectionsActivity.class.getName(), settings.getComponent().getClassName());

        // Power in the settings screen answers "9": the start stays (and does not reopen the settings).
        Activity conn = Robolectric.buildActivity(ConnectionsActivity.class, settings).setup().get();
        conn.findViewById(R.id.btnPower).performClick();
        assertTrue(conn.isFinishing());
        assertEquals("9", shadowOf(conn).getResultIntent().getStringExtra("Status"));
        // Clears every recorded start, so the later null check sees only what the splash starts
        // after receiving the result.
        drainStarted();
        // Hands ConnectionsActivity's result to the splash as if that screen had returned.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_OK, shadowOf(conn).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // "XX" closes the app.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("Status", "XX"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signInWithGoodPasswordStoresUserLoadsParametersAndOpensMain() throws Exception {
        // With a profile installed, the splash shows the sign-in form and starts nothing.
        TestErp.installProfile(RuntimeEnvironment.getApplication(), DB);
        SplashActivity splash = launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.vwSignIn).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        enter(splash, "DISP01", "1234");
        // Sign-in reaches the ERP off the main thread, so the test waits until the splash finishes
        // instead of checking at once.
        waitFor(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        LOCAL_SESSION s = new LOCAL_SESSION(splash);
        assertEquals("DISP01|Dispatch Clerk|01|01", s.USERCODE + "|" + s.USERNAME + "|" + s.CO + "|" + s.BRANCH);
        assertFalse(s.SIGN_TIME.isEmpty());
        // The session holds the same user, company, branch and sign time as the local store.
        assertEquals("DISP01|01|01|" + s.SIGN_TIME, GLOBAL_SESSION.CURRENT_USERCODE + "|" + GLOBAL_SESSION.ACCOUNT_COMPANY
                + "|" + GLOBAL_SESSION.ACCOUNT_BRANCH + "|" + GLOBAL_SESSION.SIGNIN_TIME);
        // Parameters came from the ERP into the local store and the session (branch param 1 = default WH 01).
        assertEquals("01", GLOBAL_SESSION.myDB.getSysParameters("01", "01", "").get(1));
        assertEquals("01", GLOBAL_SESSION.BR_Param.get(1));
        assertTrue(GLOBAL_SESSION.USER_TIL_Param.size() > 0);
    }

    @Test
    public void emptyFieldOrWrongPasswordShowsErrorAndStays() throws Exception {
        TestErp.installProfile(RuntimeEnvironment.getApplication(), DB);
        SplashActivity splash = launch();

        // The empty password is rejected without waiting, so its message is checked immediately.
        enter(splash, "DISP01", "");
        assertEquals("Enter User Code and Password", latestMessage());
        // Dismissing it makes latestMessage return "" until the next dialog, so the wait below
        // sees only the new message.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        enter(splash, "DISP01", "9999");
        // The password check goes through the ERP, so its message arrives later and must be
        // awaited.
        waitFor(() -> latestMessage().contains("Invalid Password"));
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // A failed sign-in leaves both the local store and the session without a user.
        assertEquals("", new LOCAL_SESSION(splash).USERCODE);
        assertEquals("", GLOBAL_SESSION.CURRENT_USERCODE);
    }
}
