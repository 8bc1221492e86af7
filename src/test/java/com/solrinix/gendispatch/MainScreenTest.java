/*
 * Tests the main screen reached through a real sign-in on the start screen: what its title shows,
 * how logout and the back key behave, and the 24-hour sign-in limit. The ERP database is made once
 * per class. Before each test, the profile is reinstalled, DISP01 signs in, and the intent the
 * start screen used for MainActivity is kept for openMain to build from. signedInHoursAgo rewrites
 * the stored sign-in time and resets the session, so the next screen built reads that time again.
 */
package com.solrinix.gendispatch;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.TextView;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import static com.solrinix.gendispatch.AppStartTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen after sign-in, logout and the sign-in time limit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    static final String DB = "t_mainscreentest";
    /**
     * Set by signIn before each test; openMain needs it to start the main screen the way the start
     * screen would.
     */
    Intent mainIntent;

    @BeforeClass
    public static void erp() throws Exception {
        TestErp.createDatabase(DB);
    }

    /** Signs DISP01 in through the start screen; keeps the intent it opens MainActivity with. */
    @Before
    public void signIn() throws Exception {
        TestErp.installProfile(RuntimeEnvironment.getApplication(), DB);
        SplashActivity splash = AppStartTest.launch();
        AppStartTest.enter(splash, "DISP01", "1234");
        // waitFor here is AppStartTest's version, which takes only a condition.
        waitFor(splash::isFinishing);
        mainIntent = shadowOf(splash).getNextStartedActivity();
    }

    MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // One idle lets the screen's posted start-up work run before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.txtTitle)).getText().toString();
    }

    /** The app is restarted with the stored sign-in time set back by the given hours. */
    static void signedInHoursAgo(int hours) {
        Context c = RuntimeEnvironment.getApplication();
        // The L makes the product a long: 25 hours is 90,000,000 ms, and int arithmetic would
        // overflow from 597 hours up.
        String then = GLOBAL_SESSION.DTO.format(new Date(System.currentTimeMillis() - hours * 3_600_000L));
        // commit writes at once, so the screen built next reads the new time.
        c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putString("SIGN_TIME", then).commit();
        // Resetting the session makes the next screen reload the sign-in from storage.
        TestErp.resetSession();
    }

    @Test
    public void showsSignedInDetailsAndLoadsParameters() throws Exception {
        // Emptied so the check below proves the main screen loads the parameters again.
        GLOBAL_SESSION.BR_Param = new SparseArray<>();
        MainActivity main = openMain();
        waitFor(() -> title(main).contains("User:"));
        String t = title(main);
        LOCAL_SESSION s = new LOCAL_SESSION(main);
        for (String part : new String[]{"User: Dispatch Clerk", "Sign In Time: " + s.SIGN_TIME, "CO: 01", "BRANCH: 01",
                "DB: " + DB, "V: " + Utils.getMyVersion(main)})
            assertTrue(t + " lacks " + part, t.contains(part));
        assertEquals("01", GLOBAL_SESSION.BR_Param.get(1));
        // No screen was started, so the sign-in was accepted and the main screen stays.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void logoutSignsOutAndReturnsToSplash() throws Exception {
        MainActivity main = openMain();
        waitFor(() -> title(main).contains("User:"));
        main.onBackPressed();
        // Back does not finish the screen.
        assertFalse("back only asks how to close", main.isFinishing());
        main.findViewById(R.id.btnPower).performClick();
        // Power opens a confirmation dialog whose yes button reads [Logout].
        Dialog out = ShadowDialog.getLatestDialog();
        Button yes = out.findViewById(R.id.btnYes);
        assertEquals("[Logout]", yes.getText().toString());
        yes.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // Logout clears both the stored user code and the session's sign-in time.
        assertEquals("", new LOCAL_SESSION(main).USERCODE);
        assertEquals("", GLOBAL_SESSION.SIGNIN_TIME);
        // The start screen it returns to asks for a sign-in again.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        assertEquals(android.view.View.VISIBLE, splash.findViewById(R.id.vwSignIn).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void signInOlderThan24HoursSignsOut() throws Exception {
        // 23 hours is inside the limit, so the screen stays open.
        signedInHoursAgo(23);
        MainActivity kept = openMain();
        waitFor(() -> title(kept).contains("User:"));
        assertNull(shadowOf(kept).getNextStartedActivity());

        // 25 hours is past the limit: the screen finishes, opens the start screen, clears the
        // stored sign-in time and leaves its title empty.
        signedInHoursAgo(25);
        MainActivity main = openMain();
        waitFor(main::isFinishing);
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", new LOCAL_SESSION(main).SIGN_TIME);
        assertEquals("", title(main));
    }
}
