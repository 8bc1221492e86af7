package com.solrinix.genesis_core.control;

import android.app.Application;
import android.util.SparseArray;

import com.solrinix.gendispatch.TestErp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/**
 * The session rules the screen tests do not reach (sign-in, sign-out, the sign-in limit and LOCAL_SESSION are
 * covered through SplashActivity and MainActivity): the local parameters of the signed-in branch and user.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestErp.resetSession();
        GLOBAL_SESSION.ini(app, app.getPackageName());
    }

    @Test
    public void loadLocalParametersForTheSignedInBranchAndUser() {
        GLOBAL_SESSION.SignIn(app, "DISP01", "Dispatcher", "01", "01");
        SparseArray<String> r = GLOBAL_SESSION.LoadLocalParameters(app, "DISP01");
        assertNotEquals("0", r.get(0));
        assertFalse(r.get(1).isEmpty());

        SparseArray<String> p = new SparseArray<>();
        p.put(187, "N");
        GLOBAL_SESSION.myDB.updateSysParameters("01", "02", "", p);
        p.put(187, "Y");
        GLOBAL_SESSION.myDB.updateSysParameters("01", "01", "", p);
        SparseArray<String> u = new SparseArray<>();
        u.put(30, "U");
        GLOBAL_SESSION.myDB.updateSysParameters("01", "01", "DISP01", u);
        // after a restart the company and branch come from the preferences
        GLOBAL_SESSION.ACCOUNT_COMPANY = GLOBAL_SESSION.ACCOUNT_BRANCH = "";
        r = GLOBAL_SESSION.LoadLocalParameters(app, "DISP01");
        assertEquals("0", r.get(0));
        assertEquals("Y", Utils.Number_Map_String(GLOBAL_SESSION.BR_Param, 187));
        assertEquals("U", Utils.Number_Map_String(GLOBAL_SESSION.USER_TIL_Param, 30));
        assertNull(GLOBAL_SESSION.USER_TIL_Param.get(187));
    }
}
