/*
 * Saves a dispatch of 3 units on INV1004, then checks the last-documents screen. That screen
 * should list the note, filter it by keyword, and reprint it to a listener that netPrinter sets up
 * as a NET printer.
 */
package com.solrinix.gendispatch;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solrinix.gendispatch.view.DispatchActivity;
import com.solrinix.gendispatch.view.LastDocActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LastDocTest extends DispatchSteps {

    /** The note saved on this device is listed, found by keyword and reprinted. */
    @Test
    public void savedNoteIsFoundAndReprinted() throws Exception {
        MainActivity m = main();
        DispatchActivity d = importInvoice(m, "INV1004");
        type(row(d, "CEM50").findViewById(R.id.txtQtyInput), "3");
        waitQty("CEM50", 3f);
        d.findViewById(R.id.btnDone).performClick();
        waitFor("the save", d::isFinishing);
        // Returns the dispatch result to the main screen before the next screen is opened from it.
        back(m, d);

        // Set up before the notes screen opens, so the reprint goes to this listener.
        Future<String> slip = netPrinter();
        m.findViewById(R.id.btnLastDoc).performClick();
        Intent request = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(LastDocActivity.class.getName(), request.getComponent().getClassName());
        Activity notes = Robolectric.buildActivity(LastDocActivity.class, request).setup().get();
        waitFor("the device's notes", () -> list(notes).getChildCount() == 1);
        type(notes.findViewById(R.id.edtWords), "nothing like it");
        // A keyword with no match hides the list behind the empty view.
        waitFor("no note found", () -> notes.findViewById(R.id.EmptyForm).getVisibility() == View.VISIBLE);
        // The lower-case keyword still finds the note, so the search ignores case.
        type(notes.findViewById(R.id.edtWords), "coastal");
        waitFor("the note found", () -> list(notes).getVisibility() == View.VISIBLE && list(notes).getChildCount() == 1);
        View note = list(notes).getChildAt(0);
        assertEquals("2 - Coastal Renovations", ((TextView) note.findViewById(R.id.txtTitle)).getText().toString());

        note.findViewById(R.id.btnPrint).performClick();
        String printed = printed(slip);
        // The slip must carry the invoice number, the customer and the product.
        assertTrue(printed, printed.contains("INV1004") && printed.contains("Coastal Renovations") && printed.contains("Cement 50kg"));
    }
}
