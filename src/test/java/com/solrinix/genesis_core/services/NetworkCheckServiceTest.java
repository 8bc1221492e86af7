/*
 * Checks that NetworkCheckService reports server reachability in a "network_status" broadcast and
 * that MainActivity's logo follows it. The test signs in, takes the service intent the screen
 * queued, and through check runs that service first against a profile whose port refuses
 * connections, then against the working profile. check waits for the expected logo, then returns
 * the server_reachable flag of the last broadcast.
 */
package com.solrinix.genesis_core.services;

import android.content.Intent;
import android.widget.ImageView;

import com.solrinix.gendispatch.MainActivity;
import com.solrinix.gendispatch.R;
import com.solrinix.gendispatch.TestErp;
import com.solrinix.genesis_core.control.ERPConnection;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.model.ConnectionProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.ServerSocket;
import java.util.List;

import static com.solrinix.genesis_core.control.PrintingTest.signedInMain;
import static com.solrinix.gendispatch.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NetworkCheckService's "network_status" broadcast and the screen's cloud / crossed cloud logo. */
@RunWith(RobolectricTestRunner.class)
public class NetworkCheckServiceTest {

    private static int logo(MainActivity main) {
        // Returns the resource id the logo's drawable was created from, so cloud and cloud_cross
        // can be compared by id.
        return shadowOf(((ImageView) main.findViewById(R.id.imgLogo)).getDrawable()).getCreatedFromResId();
    }

    /** Runs the service the screen started against the server until the logo shows the expected cloud; the broadcast's flag. */
    private static boolean check(MainActivity main, Intent service, ConnectionProfile server, int expectedLogo) throws Exception {
        // The service is pointed at the given server through the shared connection, which must be
        // replaced before the service is created.
        GLOBAL_SESSION.connection = new ERPConnection(server);
        ServiceController<NetworkCheckService> c = Robolectric.buildService(NetworkCheckService.class, service).create().startCommand(0, 1);
        try {
            waitFor(() -> logo(main) == expectedLogo);
        } finally {
            // Destroyed in finally so a timed-out wait leaves no service running into the next
            // check.
            c.destroy();
        }
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The most recent broadcast is taken as the status one; the assertions below confirm its
        // action and flag.
        Intent status = sent.get(sent.size() - 1);
        assertEquals("network_status", status.getAction());
        assertTrue(status.hasExtra("server_reachable"));
        return status.getBooleanExtra("server_reachable", false);
    }

    @Test
    public void statusBroadcastTurnsTheLogo() throws Exception {
        MainActivity main = signedInMain("t_networkcheckservicetest");
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(NetworkCheckService.class.getName(), service.getComponent().getClassName());
        // Before any check runs, the logo shows the plain cloud.
        assertEquals(R.drawable.cloud, logo(main));

        ConnectionProfile closed = TestErp.profile("t_networkcheckservicetest");
        try (ServerSocket s = new ServerSocket(0)) {
            // The socket closes after the try, so the profile points at a port with nothing
            // listening.
            closed.Port = String.valueOf(s.getLocalPort());
        }
        assertFalse(check(main, service, closed, R.drawable.cloud_cross));
        // the local PostgreSQL answers
        assertTrue(check(main, service, TestErp.profile("t_networkcheckservicetest"), R.drawable.cloud));
    }
}
