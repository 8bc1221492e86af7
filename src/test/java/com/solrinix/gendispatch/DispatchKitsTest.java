package com.solrinix.gendispatch;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.solrinix.gendispatch.view.DispatchActivity;
import com.solrinix.gendispatch.view.DispatchKitsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DispatchKitsTest extends DispatchSteps {

    /**
     * Job 4: a scanned component opens the kit, whose line has a link code and is partly dispatched (3 invoiced,
     * 1 sent); the kit line counts its open balance only when every component is captured.
     */
    @Test
    public void kitFollowsItsComponents() throws Exception {
        sql("UPDATE debinvdet SET linkcode = 'KITBATH-SET', quantity = 3, dispatchqty = 1 WHERE docno = 'INV1003' AND stockcode = 'KITBATH'");
        MainActivity m = main();
        DispatchActivity d = importInvoice(m, "INV1003");
        d.sendBroadcast(new Intent("com.solrinix.SCAN").putExtra("barcode", "6001234500042"));
        waitFor("the kit screen", () -> shadowOf(d).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(DispatchKitsActivity.class.getName(), request.getComponent().getClassName());
        Activity k = Robolectric.buildActivity(DispatchKitsActivity.class, request).setup().get();
        TextView total = k.findViewById(R.id.txtTotal);
        waitFor("the components", () -> list(k).getChildCount() == 2 && total.getText().toString().equals("1"));
        assertEquals("the scanned basin alone", 0f, line("KITBATH").NEWQUANTITY, 0f);
        // the kit's row shows each component's need for the balance of 2 kits
        waitFor("the kit's row", () -> ((TextView) row(d, "KITBATH").findViewById(R.id.txtDesc)).getText().toString()
                .contains("Basin Mixer Tap Chrome (4 qty.)"));

        type(row(k, "TAP01").findViewById(R.id.txtQtyInput), "5");
        expectAlert("Sorry, Only 4 Needed For Basin Mixer Tap Chrome");
        type(row(k, "TAP01").findViewById(R.id.txtQtyInput), "4");
        waitFor("the total", () -> total.getText().toString().equals("5"));
        assertEquals("a basin still missing", 0f, line("KITBATH").NEWQUANTITY, 0f);
        type(row(k, "BASIN01").findViewById(R.id.txtQtyInput), "2");
        waitQty("KITBATH", 2f);
        row(k, "TAP01").findViewById(R.id.btnQtyMinus).performClick();
        waitQty("KITBATH", 0f);
        row(k, "TAP01").findViewById(R.id.btnQtyAdd).performClick();
        waitQty("KITBATH", 2f);
        type(k.findViewById(R.id.edtStockcode), "CEM50");
        expectAlert("Sorry, Product[Cement 50kg] Is Not On The Kit!!");

        k.findViewById(R.id.btnBack).performClick();
        shadowOf(d).receiveResult(request, shadowOf(k).getResultCode(), shadowOf(k).getResultIntent());
        d.findViewById(R.id.btnDone).performClick();
        waitFor("the save", d::isFinishing);
        assertEquals("3.0000 P", TestErp.query(db, "SELECT d.dispatchqty || ' ' || h.dispatchstatus FROM debinvdet d"
                + " JOIN debinvhdr h USING (co, branch, txtp, docno) WHERE d.docno = 'INV1003' AND d.stockcode = 'KITBATH'"));
    }
}
