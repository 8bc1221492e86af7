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

    /** Job 4: a scanned component opens the kit; the kit line counts only when every component is captured. */
    @Test
    public void kitFollowsItsComponents() throws Exception {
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

        type(row(k, "TAP01").findViewById(R.id.txtQtyInput), "3");
        expectAlert("Sorry, Only 2 Needed For Basin Mixer Tap Chrome");
        type(row(k, "TAP01").findViewById(R.id.txtQtyInput), "2");
        waitQty("KITBATH", 1f);
        assertEquals("3", total.getText().toString());
        row(k, "TAP01").findViewById(R.id.btnQtyMinus).performClick();
        waitQty("KITBATH", 0f);
        row(k, "TAP01").findViewById(R.id.btnQtyAdd).performClick();
        waitQty("KITBATH", 1f);
        type(k.findViewById(R.id.edtStockcode), "CEM50");
        expectAlert("Sorry, Product[Cement 50kg] Is Not On The Kit!!");

        k.findViewById(R.id.btnBack).performClick();
        shadowOf(d).receiveResult(request, shadowOf(k).getResultCode(), shadowOf(k).getResultIntent());
        d.findViewById(R.id.btnDone).performClick();
        waitFor("the save", d::isFinishing);
        assertEquals("1.0000 P", TestErp.query(db, "SELECT d.dispatchqty || ' ' || h.dispatchstatus FROM debinvdet d"
                + " JOIN debinvhdr h USING (co, branch, txtp, docno) WHERE d.docno = 'INV1003' AND d.stockcode = 'KITBATH'"));
    }
}
