/*
 * Exercises CoreDB, the local store, through a new instance built on the Robolectric application
 * before each test. Small builders fill the key fields of headers, lines and kit rows with company
 * 01 and type INV. The tests follow the order the screens use: a dispatch is stored under number
 * 0, stored again under the ERP number and read back by either key set. Kit components are stored
 * and found by parent or by component. Warehouses, branches and parameters are stored, then
 * cleared.
 */
package com.solrinix.genesis_core.control;

import android.app.Application;
import android.util.SparseArray;

import com.solrinix.genesis_core.model.DEBDISPDET;
import com.solrinix.genesis_core.model.DEBDISPHDR;
import com.solrinix.genesis_core.model.SYSWH;
import com.solrinix.genesis_core.model.SysBranch;
import com.solrinix.genesis_core.model.TempKitItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

/** The local stores the screens keep a dispatch in: found again by the keys the screens use. */
@RunWith(RobolectricTestRunner.class)
public class CoreDBTest {
    private Application app;
    private CoreDB db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new CoreDB(app);
    }

    /**
     * Only branch, document number, dispatch number and name vary; company, type, account and
     * warehouse are fixed, so listing by company and branch separates rows only by branch.
     */
    private static DEBDISPHDR hdr(String branch, String docno, int no, String name) {
        DEBDISPHDR h = new DEBDISPHDR();
        h.CO = "01"; h.BRANCH = branch; h.TXTP = "INV"; h.DOCNO = docno; h.DISPATCHNO = no;
        h.ACCOUNT = "ACC01"; h.NAME = name; h.WH = "01";
        return h;
    }

    /**
     * Every line belongs to document INV1003 in branch 01, so lines differ only by dispatch
     * number, line number, stock code and quantity.
     */
    private static DEBDISPDET line(int no, int lineNo, String stock, float qty) {
        DEBDISPDET d = new DEBDISPDET();
        d.CO = "01"; d.BRANCH = "01"; d.TXTP = "INV"; d.DOCNO = "INV1003"; d.DISPATCHNO = no; d.LINENO = lineNo;
        d.STOCKCODE = stock; d.QUANTITY = qty;
        return d;
    }

    private static TempKitItem kit(String docno, String parent, String stock, float qty) {
        TempKitItem k = new TempKitItem();
        k.CO = "01"; k.BRANCH = "01"; k.TXTP = "INV"; k.DOCNO = docno; k.PARENT = parent; k.STOCKCODE = stock; k.QUANTITY = qty;
        return k;
    }

    /**
     * Collects dispatch numbers into a sorted set, so list checks ignore the order of the returned
     * headers.
     */
    private static TreeSet<Integer> numbers(List<DEBDISPHDR> l) {
        return l.stream().map(h -> h.DISPATCHNO).collect(Collectors.toCollection(TreeSet::new));
    }

    @Test
    public void dispatchInProgressThenSavedUnderErpNumberAndListed() {
        // MainActivity.ImportDispatchItem: lines and header of the dispatch in progress (DISPATCHNO 0)
        db.deleteDEBDISPDET("01", "01", "0");
        db.createDEBDISPDET(asList(line(0, 1, "TIL6060", 14.4f), line(0, 2, "CEM50", 2f)));
        // updateDEBDISPHDR returns true for a header not stored before, so it serves as insert as
        // well as update.
        assertTrue(db.updateDEBDISPHDR(hdr("01", "INV1003", 0, "Bath Shop")));
        // DispatchActivity.SetupPage finds it by (CO, BRANCH, TXTP, DOCNO); EditHeader stores the edits
        DEBDISPHDR cur = db.getDEBDISPHDR("01", "01", "INV", "INV1003");
        assertNotNull(cur);
        assertEquals(asList("INV1003", "ACC01", "Bath Shop"), asList(cur.DOCNO, cur.ACCOUNT, cur.NAME));
        // Both a different branch and a different document miss, so the lookup depends on both
        // keys.
        assertNull(db.getDEBDISPHDR("01", "02", "INV", "INV1003"));
        assertNull(db.getDEBDISPHDR("01", "01", "INV", "INV1001"));
        cur.ADDRESS1 = "12 Main Rd"; cur.NOTES = "Gate 3";
        db.updateDEBDISPHDR(cur);

        // clickSave: the ERP gave number 57; the header and the captured lines are stored under it
        cur = db.getDEBDISPHDR("01", "01", "INV", "INV1003");
        assertEquals("Gate 3", cur.NOTES);
        // The header read back already carries the address and notes edits, so storing it with
        // number 57 keeps them under the new number.
        cur.DISPATCHNO = 57; cur.DISPDATE = "2024-05-02"; cur.DISPTIME = "10:00:00";
        assertTrue(db.updateDEBDISPHDR(cur));
        // Tile quantity follows the box rule: 4 boxes × 1.44 SQM per box = 5.76.
        DEBDISPDET tile = line(57, 1, "TIL6060", 5.76f);
        tile.SQMBOX = 1.44f; tile.NOOFBOX = 4; tile.TILEITEM = "Y";
        db.updateDEBDISPDET_Generic(tile);
        // Line numbers 1 and 3 are stored with a gap; the read-back below must keep that gap and
        // the ascending order.
        db.updateDEBDISPDET_Generic(line(57, 3, "CEM50", 2f));

        // MainActivity "PrintDoc" / LastDocActivity: by (CO, BRANCH, number) with its lines
        DEBDISPHDR saved = db.getDEBDISPHDR("01", "01", 57);
        assertNotNull(saved);
        assertEquals(asList("INV1003", "12 Main Rd", "Gate 3", "2024-05-02"), asList(saved.DOCNO, saved.ADDRESS1, saved.NOTES, saved.DISPDATE));
        assertNull(db.getDEBDISPHDR("01", "02", 57));
        List<DEBDISPDET> lines = db.getDEBDISPDETs("01", "01", 57);
        assertEquals(asList(1, 3), lines.stream().map(d -> d.LINENO).collect(Collectors.toList()));
        assertEquals("TIL6060", lines.get(0).STOCKCODE);
        assertEquals(5.76f, lines.get(0).QUANTITY, 1e-4f);
        assertEquals(1.44f, lines.get(0).SQMBOX, 1e-4f);
        assertEquals(4f, lines.get(0).NOOFBOX, 0f);
        // The two in-progress lines under number 0 remain after the saved lines are written under
        // 57.
        assertEquals(2, db.getDEBDISPDETs("01", "01", 0).size());

        // LastDocActivity's list: saved notes of this company and branch matching the keyword
        db.updateDEBDISPHDR(hdr("01", "INV1001", 58, "Cash Sale"));
        // Number 59 is in branch 02, so no listing of branch 01 includes it.
        db.updateDEBDISPHDR(hdr("02", "INV1004", 59, "Bath Shop"));
        // An empty keyword lists every saved header of the company and branch.
        assertEquals(new TreeSet<>(asList(57, 58)), numbers(db.getDEBDISPHDRs("01", "01", "")));
        assertEquals(new TreeSet<>(asList(57)), numbers(db.getDEBDISPHDRs("01", "01", "1003")));
        // Lowercase "bath" finds "Bath Shop", so the keyword match ignores case; "1003" matches
        // part of the document number and "58" the dispatch number.
        assertEquals(new TreeSet<>(asList(57)), numbers(db.getDEBDISPHDRs("01", "01", "bath")));
        assertEquals(new TreeSet<>(asList(58)), numbers(db.getDEBDISPHDRs("01", "01", "58")));
        // INV1004 exists only in branch 02, so the keyword matches nothing here.
        assertTrue(db.getDEBDISPHDRs("01", "01", "INV1004").isEmpty());
    }

    @Test
    public void kitComponentsFoundByParentAndByComponent() {
        // MainActivity.ImportDispatchItem (a re-import must not double the components)
        for (int i = 0; i < 2; i++) {
            db.updateKitItems(kit("INV1003", "KITBATH", "BASIN01", 1f));
            db.updateKitItems(kit("INV1003", "KITBATH", "TAP01", 2f));
        }
        db.updateKitItems(kit("INV1003", "KITSHOWER", "TAP01", 1f));
        db.updateKitItems(kit("INV1002", "KITBATH", "TAP01", 4f));

        // DispatchKitsActivity: the components of the kit line
        List<TempKitItem> parts = db.getKitItems("01", "01", "INV", "INV1003", "KITBATH");
        // Components come back as BASIN01 then TAP01.
        assertEquals(asList("BASIN01", "TAP01"), parts.stream().map(k -> k.STOCKCODE).collect(Collectors.toList()));
        // DispatchActivity scan: the component under any kit line of the document
        List<TempKitItem> taps = db.getKitItems("01", "01", "INV", "INV1003", "TAP01", "");
        assertEquals(new TreeSet<>(asList("KITBATH", "KITSHOWER")), taps.stream().map(k -> k.PARENT).collect(Collectors.toCollection(TreeSet::new)));

        TempKitItem tap = db.getKitItem("01", "01", "INV", "INV1003", "KITBATH", "TAP01", "");
        assertNotNull(tap);
        assertEquals(2f, tap.QUANTITY, 0f);
        assertNull(db.getKitItem("01", "01", "INV", "INV1003", "KITBATH", "CEM50", ""));
        tap.CAPTURE_QTY = 1.5f;
        // updateKitItem_ID changes only the row it was read from: TAP01 under KITSHOWER keeps a
        // capture quantity of 0.
        db.updateKitItem_ID(tap);
        assertEquals(1.5f, db.getKitItem("01", "01", "INV", "INV1003", "KITBATH", "TAP01", "").CAPTURE_QTY, 0f);
        assertEquals(0f, db.getKitItem("01", "01", "INV", "INV1003", "KITSHOWER", "TAP01", "").CAPTURE_QTY, 0f);

        // RecyclerDispatchItemAdapter's rebuild: delete the kit's components on the document, store its list
        db.deleteKitItems("01", "01", "INV", "INV1003", "KITBATH");
        assertTrue(db.getKitItems("01", "01", "INV", "INV1003", "KITBATH").isEmpty());
        assertEquals(1, db.getKitItems("01", "01", "INV", "INV1003", "KITSHOWER").size());
        assertEquals(1, db.getKitItems("01", "01", "INV", "INV1002", "KITBATH").size());
        // The two components read earlier are written back, restoring the kit's count to 2.
        db.createKitItems(parts);
        assertEquals(2, db.getKitItems("01", "01", "INV", "INV1003", "KITBATH").size());
    }

    @Test
    public void warehousesBranchesParametersAndClears() {
        db.updateWH(new SYSWH("02", "Yard"));
        db.updateWH(new SYSWH("01", "Main"));
        List<SYSWH> whs = db.getWHs();
        whs.add(0, new SYSWH("", "All")); // DispatchActivity.SetupPage
        // Warehouses come back ordered by code (01 before 02) although 02 was stored first; the
        // "All" entry with an empty code is prepended afterwards.
        assertEquals(asList("", "01", "02"), whs.stream().map(w -> w.WH).collect(Collectors.toList()));
        assertEquals("Yard", db.getWH("02").WHNAME);
        SysBranch b = new SysBranch();
        b.CO = "01"; b.BRANCH = "01"; b.BRName = "Head Office";
        db.updateSysBranch(b);
        assertEquals("Head Office", db.getSysBranch("01", "01").BRName);
        assertNull(db.getSysBranch("01", "02"));

        SparseArray<String> p = new SparseArray<>();
        p.put(187, "Y");
        p.put(1, "01");
        db.updateSysParameters("01", "01", "", p);
        p.put(187, "N");
        // Writing the same parameter keys again replaces their values: 187 becomes "N" and the
        // count stays 2 rather than 4.
        db.updateSysParameters("01", "01", "", p);
        SparseArray<String> got = db.getSysParameters("01", "01", "");
        assertEquals("N 01 2", got.get(187) + " " + got.get(1) + " " + got.size());

        // ConnectionsActivity.RestParams
        db.clearSysParameter(); db.clearWH(); db.clearSysAccess(); db.clearSalesReps(); db.clearTXTPs();
        db.clearSysTax(); db.clearUsers(); db.clearUserGroups(); db.clearSysTenders();
        assertTrue(db.getWHs().isEmpty());
        assertEquals(0, db.getSysParameters("01", "01", "").size());
    }
}
