/*
 * Drives ERPConnection against a PostgreSQL database rebuilt from stubs/erp.sql before each test,
 * on a device whose saved profile points at it and which is signed in as DISP01 for company and
 * branch 01. The tests read the dispatch grids of INV1002 and INV1003, save dispatches, and then
 * check the ERP rows with single-value queries.
 */
package com.solrinix.genesis_core.control;

import android.content.Context;
import android.util.SparseArray;

import com.solrinix.gendispatch.TestErp;
import com.solrinix.genesis_core.model.DEBDISPHDR;
import com.solrinix.genesis_core.model.DispatchGrid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** ERPConnection against the stand-in ERP database (stubs/erp.sql) in the local PostgreSQL. */
@RunWith(RobolectricTestRunner.class)
public class ERPConnectionTest {
    /**
     * setUp drops and recreates this database for every test, so each test starts from the seed
     * data.
     */
    private static final String DB = "t_erpconnectiontest";
    private ERPConnection erp;

    @Before
    public void setUp() throws Exception {
        TestErp.createDatabase(DB);
        Context ctx = RuntimeEnvironment.getApplication();
        TestErp.installProfile(ctx, DB);
        GLOBAL_SESSION.SignIn(ctx, "DISP01", "Dispatch Clerk", "01", "01");
        erp = GLOBAL_SESSION.connection;
    }

    private static String q(String sql) throws Exception {
        return TestErp.query(DB, sql);
    }

    @Test
    public void dispatchGridOfPartlyDispatchedInvoice() {
        // The grid of INV1002 has three lines, in the order cement, tile, kit.
        List<DispatchGrid> g = erp.GetDispatchGrid("", "INV", "INV1002", "", "");
        assertEquals(3, g.size());
        DispatchGrid cem = g.get(0), tile = g.get(1), kit = g.get(2);
        assertEquals("CEM50", cem.STOCKCODE);
        assertEquals(20f, cem.QUANTITY, 0.001);
        assertEquals(20f, cem.INVQTY, 0.001);
        // 8 of the 20 invoiced bags are already dispatched, which leaves 12 open.
        assertEquals(8f, cem.DISPATCHQTY, 0.001);
        assertEquals("Y", cem.DISPATCHITEM);
        assertEquals("Y", cem.STK_DISPATCHITEM);
        assertEquals("01", cem.WH);
        assertEquals(50f, cem.WEIGHT, 0.001);
        assertEquals("Y", tile.TILEITEM);
        assertEquals(1.44f, tile.SQMBOX, 0.0001);
        assertEquals(14.4f, tile.DISPATCHQTY, 0.001);
        assertEquals("K", kit.STOCKTYPE);
        assertEquals(0f, kit.DISPATCHQTY, 0.001);
        // Each grid line carries its own DISPATCHID, which is the value the save uses to find the
        // invoice line.
        assertTrue(cem.DISPATCHID != tile.DISPATCHID && tile.DISPATCHID != kit.DISPATCHID);
        // a line flagged for dispatch whose stock master is not
        DispatchGrid delivery = erp.GetDispatchGrid("", "INV", "INV1003", "", "").get(2);
        assertEquals("Y", delivery.DISPATCHITEM);
        assertEquals("N", delivery.STK_DISPATCHITEM);
    }

    private DEBDISPHDR header() {
        DEBDISPHDR h = new DEBDISPHDR();
        h.CO = "01";
        h.BRANCH = "01";
        h.ACCOUNT = "ACC002";
        h.NAME = "Bright Homes";
        h.TXTP = "INV";
        h.DOCNO = "INV1002";
        h.WH = "01";
        h.DISPDATE = "2025-02-10";
        h.DISPTIME = "10:00:00";
        return h;
    }

    /**
     * Sets NEWQUANTITY by position; lines beyond the given values keep the grid's value.
     */
    private List<DispatchGrid> grid(float... newQty) {
        List<DispatchGrid> g = erp.GetDispatchGrid("", "INV", "INV1002", "", "");
        for (int i = 0; i < newQty.length; i++) g.get(i).NEWQUANTITY = newQty[i];
        return g;
    }

    @Test
    public void dispatchOfEveryOpenBalanceCompletesTheInvoice() throws Exception {
        // 12 cement bags bring 8 + 12 up to the 20 invoiced, and together with the tile and kit
        // quantities the invoice status becomes C; result "0" marks success.
        assertEquals("0", erp.SaveDispatch(header(), grid(12, 14.4f, 2)).get(0));
        assertEquals("C", q("SELECT dispatchstatus FROM debinvhdr WHERE docno = 'INV1002'"));
    }

    @Test
    public void failingSaveKeepsNothing() throws Exception {
        List<DispatchGrid> lines = grid(12, 0, 0);
        DispatchGrid unknown = new DispatchGrid();
        // DISPATCHID 99999 matches no invoice line, so the save must fail after the valid first
        // line has already been handled.
        unknown.DISPATCHID = 99999;
        unknown.STOCKCODE = "CEM50";
        unknown.NEWQUANTITY = 1;
        lines = new ArrayList<>(lines);
        lines.add(unknown);
        SparseArray<String> r = erp.SaveDispatch(header(), lines);
        assertNotEquals("0", r.get(0));
        assertFalse(r.get(1).isEmpty());
        assertFalse(erp.ErrorMessage.toString().isEmpty());
        // After the failure, the branch counter, the header count, the cement's 8 dispatched and
        // status P all still hold their seed values.
        assertEquals("1", q("SELECT lastdispatchno FROM sysbranch"));
        assertEquals("1", q("SELECT count(*) FROM debdisphdr"));
        assertEquals("8.0000", q("SELECT dispatchqty FROM debinvdet WHERE docno = 'INV1002' AND lineno = 1"));
        assertEquals("P", q("SELECT dispatchstatus FROM debinvhdr WHERE docno = 'INV1002'"));
        // the next good save still gets the next number
        assertEquals("2", erp.SaveDispatch(header(), grid(12, 0, 0)).get(2));
    }
}
