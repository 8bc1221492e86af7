/*
 * Drives the kit screen of a dispatch on invoice INV1003 end to end under Robolectric. It uses the
 * DispatchSteps helpers to sign in, import the invoice, and type or click as a user would.
 * kitScreen scans a component barcode on the dispatch screen and builds the kit activity from the
 * intent that screen started. It also stores that intent in the inherited opened field, so any
 * result handed back to the dispatch screen afterwards must use that same intent. Assertions read
 * kit quantities from the device's local dispatch store, and the final saved state from the ERP
 * database.
 */
package com.solrinix.gendispatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.solrinix.gendispatch.view.DispatchActivity;
import com.solrinix.gendispatch.view.DispatchKitsActivity;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.model.TempKitItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DispatchKitsTest extends DispatchSteps {

    /**
     * A scanned component opens the kit, whose line has a link code and is partly dispatched (3 invoiced,
     * 1 sent); the kit line counts its open balance only when every component is captured.
     */
    @Test
    public void kitFollowsItsComponents() throws Exception {
        // Gives the kit line an open balance of 3 − 1 = 2 kits, and the component needs shown
        // below are scaled to that figure.
        sql("UPDATE debinvdet SET linkcode = 'KITBATH-SET', quantity = 3, dispatchqty = 1 WHERE docno = 'INV1003' AND stockcode = 'KITBATH'");
        MainActivity m = main();
        DispatchActivity d = importInvoice(m, "INV1003");
        Activity k = kitScreen(d);
        TextView total = k.findViewById(R.id.txtTotal);
        // The scan captured one basin, but the kit line's new quantity stays 0 because not all of
        // its components are captured yet.
        assertEquals("the scanned basin alone", 0f, line("KITBATH").NEWQUANTITY, 0f);
        // the kit's row shows each component's need for the balance of 2 kits
        waitFor("the kit's row", () -> ((TextView) row(d, "KITBATH").findViewById(R.id.txtDesc)).getText().toString()
                .contains("Basin Mixer Tap Chrome (4 qty.)"));

        // Typing 5 taps exceeds the 4 needed for 2 kits, so an alert refuses it before 4 is typed.
        type(row(k, "TAP01").findViewById(R.id.txtQtyInput), "5");
        expectAlert("Sorry, Only 4 Needed For Basin Mixer Tap Chrome");
        type(row(k, "TAP01").findViewById(R.id.txtQtyInput), "4");
        // The total sums the captured parts: 4 taps plus the one scanned basin gives 5.
        waitFor("the total", () -> total.getText().toString().equals("5"));
        assertEquals("a basin still missing", 0f, line("KITBATH").NEWQUANTITY, 0f);
        // Two basins complete both kits, so the line reaches 2.
        type(row(k, "BASIN01").findViewById(R.id.txtQtyInput), "2");
        waitQty("KITBATH", 2f);
        // Minus drops the taps to 3 of 4, and the line falls back to 0 rather than 1, so a kit
        // counts only when every component has its full need.
        row(k, "TAP01").findViewById(R.id.btnQtyMinus).performClick();
        waitQty("KITBATH", 0f);
        // Plus restores 4 taps, and the line returns to 2.
        row(k, "TAP01").findViewById(R.id.btnQtyAdd).performClick();
        waitQty("KITBATH", 2f);
        // A stock code that is not a component of this kit is refused with an alert.
        type(k.findViewById(R.id.edtStockcode), "CEM50");
        expectAlert("Sorry, Product[Cement 50kg] Is Not On The Kit!!");

        k.findViewById(R.id.btnBack).performClick();
        // opened now holds the kit intent set by kitScreen, so the kit screen's result reaches the
        // dispatch screen as the reply to that request.
        shadowOf(d).receiveResult(opened, shadowOf(k).getResultCode(), shadowOf(k).getResultIntent());
        d.findViewById(R.id.btnDone).performClick();
        waitFor("the save", d::isFinishing);
        // The 2 captured kits add to the 1 sent before, giving 3, and the invoice header's
        // dispatch status reads P.
        assertEquals("3.0000 P", TestErp.query(db, "SELECT d.dispatchqty || ' ' || h.dispatchstatus FROM debinvdet d"
                + " JOIN debinvhdr h USING (co, branch, txtp, docno) WHERE d.docno = 'INV1003' AND d.stockcode = 'KITBATH'"));
    }

    /** The kit screen that scanning the basin on the dispatch screen opens, once its components show. */
    private Activity kitScreen(DispatchActivity d) {
        // The barcode arrives as a scan broadcast with a barcode extra, the path a scanner takes
        // rather than typing.
        d.sendBroadcast(new Intent("com.solrinix.SCAN").putExtra("barcode", "6001234500042"));
        waitFor("the kit screen", () -> shadowOf(d).peekNextStartedActivityForResult() != null);
        opened = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(DispatchKitsActivity.class.getName(), opened.getComponent().getClassName());
        // Robolectric does not run the started kit activity itself, so it is built here from the
        // intent the dispatch screen passed.
        Activity k = Robolectric.buildActivity(DispatchKitsActivity.class, opened).setup().get();
        // Two component rows and a total of 1 show that the scan's single captured basin has
        // loaded.
        waitFor("the components", () -> list(k).getChildCount() == 2 && ((TextView) k.findViewById(R.id.txtTotal)).getText().toString().equals("1"));
        return k;
    }

    /** A kit line whose kit has no parts, drawn beside another kit, leaves that kit's stored parts and captures alone. */
    @Test
    public void kitsKeepTheirPartsWhenDrawn() throws Exception {
        // Adds a second kit product and an invoice line for it with no component rows, so the
        // dispatch screen holds a kit without parts next to KITBATH.
        sql("INSERT INTO stkmaster (co, stockcode, description1, stocktype) VALUES ('01', 'KITSHOWER', 'Shower Set', 'K')");
        sql("INSERT INTO debinvdet (co, branch, txtp, docno, lineno, stockcode, description1, wh, quantity, dispatchqty, dispatchitem)"
                + " VALUES ('01', '01', 'INV', 'INV1003', 4, 'KITSHOWER', 'Shower Set', '01', 1, 0, 'Y')");
        DispatchActivity d = importInvoice(main(), "INV1003");
        Activity k = kitScreen(d);
        // Kept so the wait below can tell that the dispatch screen swapped in a new adapter when
        // it redrew.
        Object drawn = list(d).getAdapter();
        k.findViewById(R.id.btnBack).performClick();
        back(d, k);
        // the dispatch screen redraws its rows, the kits' parts read (or rebuilt) on the io threads
        waitFor("the rows redrawn", () -> {
            // Not ready while the old adapter is still set, a layout is pending, or the row count
            // is anything other than three.
            if (list(d).getAdapter() == drawn || list(d).isLayoutRequested() || list(d).getChildCount() != 3) return false;
            for (int i = 0; i < 3; i++) {
                String text = ((TextView) list(d).getChildAt(i).findViewById(R.id.txtDesc)).getText().toString();
                // Each row's description must carry one of these texts, which shows its parts were
                // read before the check.
                if (!text.contains("Kit Items") && !text.contains("Balance Qty.")) return false;
            }
            return true;
        });
        // KITBATH's stored parts survive the redraw: there are still two, with the basin first and
        // the one unit captured by the scan.
        List<TempKitItem> parts = GLOBAL_SESSION.myDB.getKitItems("01", "01", "INV", "INV1003", "KITBATH");
        assertEquals(2, parts.size());
        assertEquals("the basin captured by the scan", "BASIN01 1.0", parts.get(0).STOCKCODE + " " + parts.get(0).CAPTURE_QTY);
    }

    /** With barcode validation on, a scanned part opens the quantity dialog, whose minus stops at 0. */
    @Test
    public void partQuantityStopsAtZero() throws Exception {
        // The parameters are reloaded because signedIn read them into the session before this
        // update.
        sql("UPDATE sysparameters SET paramvalue = 'Y' WHERE usercode = '' AND paramno = 187");
        GLOBAL_SESSION.connection.LoadParameters("DISP01", s -> { });
        Activity k = kitScreen(importInvoice(main(), "INV1003"));
        type(k.findViewById(R.id.edtStockcode), "TAP01");
        waitFor("the quantity dialog", () -> dialog().isShowing() && dialog().findViewById(R.id.txtQty) != null);
        Dialog q = dialog();
        // One minus press leaves the tap at 0, and the dialog's button saves it.
        q.findViewById(R.id.btnQtyMinus).performClick();
        q.findViewById(R.id.button).performClick();
        waitFor("the save", () -> !dialog().isShowing());
        // Index 1 is the tap, since the basin is stored first.
        TempKitItem tap = GLOBAL_SESSION.myDB.getKitItems("01", "01", "INV", "INV1003", "KITBATH").get(1);
        assertEquals("TAP01 0.0", tap.STOCKCODE + " " + tap.CAPTURE_QTY);
        // The total stays at the scanned basin's 1, as no tap was added.
        assertEquals("1", ((TextView) k.findViewById(R.id.txtTotal)).getText().toString());
    }
}
