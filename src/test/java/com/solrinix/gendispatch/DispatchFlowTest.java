package com.solrinix.gendispatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.gendispatch.control.SQLliteDB;
import com.solrinix.gendispatch.view.DispatchActivity;
import com.solrinix.gendispatch.view.SelectDispatchInvoiceActivity;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.model.DispatchGrid;
import com.solrinix.genesis_core.model.TempKitItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DispatchFlowTest extends DispatchSteps {

    /** Titles of all rows of the invoice list, as its adapter draws them. */
    private static List<String> invoices(Activity picker) {
        RecyclerView rv = list(picker);
        RecyclerView.Adapter a = rv.getAdapter();
        List<String> docs = new ArrayList<>();
        for (int i = 0; a != null && i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder vh = a.createViewHolder(rv, 0);
            a.bindViewHolder(vh, i);
            docs.add(((TextView) vh.itemView.findViewById(R.id.txtTitle)).getText().toString());
        }
        return docs;
    }

    private static String footer(Activity picker) {
        return ((TextView) picker.findViewById(R.id.txtFooter)).getText().toString();
    }

    /** The invoice list (open / partly dispatched, search, pages), the import, continue or discard. */
    @Test
    public void newDispatch() throws Exception {
        sql("INSERT INTO debinvhdr (co, branch, txtp, docno, name, docdate) SELECT '01', '01', 'INV', 'OLD' || g, 'Old', "
                + "DATE '2024-12-01' - g FROM generate_series(1, 10) g");
        MainActivity m = main();
        m.findViewById(R.id.btnDispatch).performClick();
        Intent request = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(SelectDispatchInvoiceActivity.class.getName(), request.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(SelectDispatchInvoiceActivity.class, request).setup().get();

        waitFor("page 1", () -> footer(picker).equals("1/2") && invoices(picker).size() == 12);
        List<String> docs = invoices(picker);
        assertTrue(docs.toString(), docs.containsAll(List.of("#INV1004", "#INV1003", "#INV1002", "#INV1001")));
        assertFalse(docs.contains("#INV0999"));
        LinearLayout pager = picker.findViewById(R.id.pagePager);
        assertEquals("2", ((Button) pager.getChildAt(1)).getText().toString());
        pager.getChildAt(1).performClick();
        waitFor("page 2", () -> footer(picker).equals("2/2"));
        assertEquals(List.of("#OLD9", "#OLD10"), invoices(picker));

        type(picker.findViewById(R.id.edtWords), "bright");
        waitFor("search", () -> invoices(picker).equals(List.of("#INV1002")));
        type(picker.findViewById(R.id.edtWords), "INV1003");
        waitFor("search", () -> invoices(picker).equals(List.of("#INV1003")));
        list(picker).getChildAt(0).performClick();
        assertTrue(picker.isFinishing());

        // the picker's answer goes back to the main screen, which imports the invoice and opens the dispatch screen
        shadowOf(m).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        DispatchActivity d = dispatchScreen(m);
        assertEquals("", alert());
        assertEquals("INV1003", new LOCAL_SESSION(ctx).DOC_NO);
        assertNotNull(GLOBAL_SESSION.myDB.getDEBDISPHDR("01", "01", "INV", "INV1003"));
        assertEquals(1f, line("KITBATH").QUANTITY, 0f);
        assertEquals(5f, line("CEM50").QUANTITY, 0f);
        assertNull("a line whose stock is no dispatch item", line("DELIVERY"));
        List<TempKitItem> kit = GLOBAL_SESSION.myDB.getKitItems("01", "01", "INV", "INV1003", "KITBATH");
        assertEquals(2, kit.size());
        assertEquals("BASIN01 1.0 TAP01 2.0", kit.get(0).STOCKCODE + " " + kit.get(0).QUANTITY + " " + kit.get(1).STOCKCODE + " " + kit.get(1).QUANTITY);
        assertEquals(2, list(d).getChildCount());

        // leaving and coming back: continue or start anew
        back(m, d);
        m.findViewById(R.id.btnDispatch).performClick();
        Dialog ask = dialog();
        assertEquals("[Continue]", ((Button) ask.findViewById(R.id.btnYes)).getText().toString());
        ask.findViewById(R.id.btnYes).performClick();
        assertEquals(DispatchActivity.class.getName(), shadowOf(m).getNextStartedActivityForResult().intent.getComponent().getClassName());
        m.findViewById(R.id.btnDispatch).performClick();
        ask = dialog();
        assertEquals("[New]", ((Button) ask.findViewById(R.id.btnNo)).getText().toString());
        ask.findViewById(R.id.btnNo).performClick();
        assertEquals(SelectDispatchInvoiceActivity.class.getName(), shadowOf(m).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals("", new LOCAL_SESSION(ctx).DOC_NO);
        assertTrue(new SQLliteDB(ctx).getDispatchItems().isEmpty());
    }

    /** Lines skipped on import are reported only when no line of the invoice qualifies. */
    @Test
    public void importWithNothingToDispatch() {
        MainActivity m = main();
        pick(m, "INV0999");
        waitFor("the import's message", () -> alert().contains("No Items Found"));
        assertTrue(alert(), alert().contains("Stock[CEM50 - Cement 50kg] Has Dispatch Balance Of 0"));
        assertTrue(alert(), alert().contains("Stock[DELIVERY - Delivery Fee] Is Not Dispatch Item Based on Document Line"));
        assertNull(shadowOf(m).getNextStartedActivityForResult());
        assertEquals("", new LOCAL_SESSION(ctx).DOC_NO);
        // a dispatch screen with no header says so, and its header edit does nothing
        DispatchActivity d = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        expectAlert("Record Was Not Found");
        d.findViewById(R.id.btnEdit).performClick();
        assertFalse(d.isFinishing());
    }

    /** Warehouse filter, quantities (row, +/-, quantity/box dialog), scanned and typed codes, header, save, print. */
    @Test
    public void dispatchSaveAndPrint() throws Exception {
        sql("UPDATE debinvdet SET wh = '02' WHERE docno = 'INV1001' AND stockcode = 'TIL6060'");
        Future<String> slip = netPrinter();
        MainActivity m = main();
        DispatchActivity d = importInvoice(m, "INV1001");

        Spinner wh = d.findViewById(R.id.spWH);
        wh.setSelection(2);
        waitFor("warehouse 02", () -> list(d).getChildCount() == 1 && row(d, "TIL6060") != null);
        wh.setSelection(1);
        waitFor("warehouse 01", () -> list(d).getChildCount() == 1 && row(d, "CEM50") != null);
        wh.setSelection(0);
        waitFor("all warehouses", () -> list(d).getChildCount() == 2);

        d.sendBroadcast(new Intent("com.solrinix.SCAN").putExtra("barcode", "6001234500011"));
        waitFor("the scanned line's input to take focus", () -> row(d, "CEM50").findViewById(R.id.txtQtyInput).hasFocus());
        type(row(d, "CEM50").findViewById(R.id.txtQtyInput), "4");
        waitQty("CEM50", 4f);
        row(d, "CEM50").findViewById(R.id.btnQtyAdd).performClick();
        waitQty("CEM50", 5f);
        row(d, "CEM50").findViewById(R.id.btnQtyMinus).performClick();
        waitQty("CEM50", 4f);
        type(row(d, "CEM50").findViewById(R.id.txtQtyInput), "11");
        expectAlert("Sorry, Only 10 Needed For Cement 50kg");
        assertEquals(4f, line("CEM50").NEWQUANTITY, 0f);

        row(d, "TIL6060").findViewById(R.id.btnEdit).performClick();
        Dialog q = dialog();
        assertTrue(((TextView) q.findViewById(R.id.message)).getText().toString().contains("Balance Qty.:14.4"));
        EditText qty = q.findViewById(R.id.txtQty), box = q.findViewById(R.id.txtBox);
        q.findViewById(R.id.btnQtyMinus).performClick();
        assertEquals("no quantity below 0", 0f, Float.parseFloat(qty.getText().toString()), 0f);
        q.findViewById(R.id.btnQtyAdd).performClick();
        assertEquals("1 of 1.44 needs a box", "1", box.getText().toString());
        qty.setText("15");
        q.findViewById(R.id.button).performClick();
        expectAlert("Maximum Value Is: 14.4");
        qty.setText("5");
        box.setText("5");
        q.findViewById(R.id.button).performClick();
        expectAlert("Box 4 Not Equal To What You Have Entered 5");
        box.setText("0");
        q.findViewById(R.id.button).performClick();
        waitQty("TIL6060", 5f);
        assertEquals(4f, line("TIL6060").NOOFBOX, 0f);
        // the row is redrawn on the main thread after the store is written; the box button reads the shown count
        waitFor("the row to show 4 boxes", () -> ((TextView) row(d, "TIL6060").findViewById(R.id.txtBoxInput)).getText().toString().startsWith("4"));
        row(d, "TIL6060").findViewById(R.id.btnBoxAdd).performClick();
        waitQty("TIL6060", 7.2f);
        assertEquals(5f, line("TIL6060").NOOFBOX, 0f);

        type(d.findViewById(R.id.edtStockcode), "Basin");
        waitFor("the chooser", () -> dialog().findViewById(R.id.lstResults) != null);
        ListView hits = dialog().findViewById(R.id.lstResults);
        assertEquals(3, hits.getAdapter().getCount());
        hits.getAdapter().getView(2, null, hits).findViewById(R.id.btnSelect).performClick();
        expectAlert("Sorry, Product[Basin Mixer Tap Chrome] Is Not On The Picking Slip!!");
        type(d.findViewById(R.id.edtStockcode), "XYZ999");
        expectAlert("Sorry, Product[XYZ999] Not Found!!");

        d.findViewById(R.id.btnEdit).performClick();
        Dialog h = dialog();
        ((TextView) h.findViewById(R.id.txtAddress1)).setText("9 New Road");
        ((TextView) h.findViewById(R.id.txtNotes)).setText("Leave at gate");
        h.findViewById(R.id.button).performClick();

        d.findViewById(R.id.btnDone).performClick();
        waitFor("the save", d::isFinishing);
        assertEquals("2", shadowOf(d).getResultIntent().getStringExtra("PrintDoc"));
        assertEquals("4.0000 P", TestErp.query(db, "SELECT d.dispatchqty || ' ' || h.dispatchstatus FROM debinvdet d"
                + " JOIN debinvhdr h USING (co, branch, txtp, docno) WHERE d.docno = 'INV1001' AND d.stockcode = 'CEM50'"));
        assertEquals("9 New Road|Leave at gate|CEM50=4.0000/0.0000,TIL6060=7.2000/5.0000", TestErp.query(db,
                "SELECT h.address1 || '|' || h.notes || '|' || string_agg(d.stockcode || '=' || d.quantity || '/' || d.noofbox, ','"
                        + " ORDER BY d.lineno) FROM debdisphdr h JOIN debdispdet d USING (co, branch, dispatchno)"
                        + " WHERE h.dispatchno = 2 GROUP BY h.address1, h.notes"));
        assertEquals("Leave at gate", GLOBAL_SESSION.myDB.getDEBDISPHDR("01", "01", 2).NOTES);
        assertEquals("", new LOCAL_SESSION(ctx).DOC_NO);

        back(m, d);
        String printed = printed(slip);
        assertTrue(printed, printed.contains("DISPATCH NOTE") && printed.contains("INV1001") && printed.contains("Cement 50kg")
                && printed.contains("DISPATCH NOW: 4") && printed.contains("\u001dV\u0042\u0000"));
    }

    /**
     * Save refuses a dispatch with nothing captured, after which the filtered rows still edit their own lines, and one
     * with a line over its balance.
     */
    @Test
    public void saveRefused() throws Exception {
        sql("UPDATE debinvdet SET wh = '02' WHERE docno = 'INV1001' AND stockcode = 'TIL6060'");
        DispatchActivity d = importInvoice(main(), "INV1001");
        ((Spinner) d.findViewById(R.id.spWH)).setSelection(2);
        waitFor("warehouse 02", () -> list(d).getChildCount() == 1 && row(d, "TIL6060") != null);
        d.findViewById(R.id.btnDone).performClick();
        expectAlert("Nothing Found To Dispatch");
        type(row(d, "TIL6060").findViewById(R.id.txtQtyInput), "1");
        waitQty("TIL6060", 1f);
        assertEquals("1 of 1.44 needs a box", 1f, line("TIL6060").NOOFBOX, 0f);
        assertEquals(0f, line("CEM50").NEWQUANTITY, 0f);
        DispatchGrid cem = line("CEM50");
        cem.NEWQUANTITY = 11;
        new SQLliteDB(ctx).updateDispatchItem(cem);
        d.findViewById(R.id.btnDone).performClick();
        expectAlert("[CEM50-Cement 50kg] Has Balance Of -1.0");
        assertFalse(d.isFinishing());
        assertEquals("1 0.0000", TestErp.query(db, "SELECT lastdispatchno || ' ' || (SELECT sum(dispatchqty) FROM debinvdet"
                + " WHERE docno = 'INV1001') FROM sysbranch"));
    }

    /** A row redrawn in the holder the kit line showed in gets back its step buttons, controls and input. */
    @Test
    public void kitRowHolderReusedForOrdinaryLine() throws Exception {
        DispatchActivity d = importInvoice(main(), "INV1003");
        // each accepted entry redraws its row in another holder; the kit's old one goes to the pool
        type(row(d, "KITBATH").findViewById(R.id.txtQtyInput), "1");
        waitQty("KITBATH", 1f);
        type(row(d, "CEM50").findViewById(R.id.txtQtyInput), "2");
        waitQty("CEM50", 2f);
        android.view.View cem = row(d, "CEM50");
        for (int id : new int[]{R.id.btnQtyAdd, R.id.btnQtyMinus, R.id.vwControls}) {
            assertEquals(android.view.View.VISIBLE, cem.findViewById(id).getVisibility());
        }
        assertTrue(cem.findViewById(R.id.txtQtyInput).isEnabled());
    }
}
