/*
 * Prints saved dispatch note 7 from the local store in two ways: by calling the file writer
 * directly, and through the result MainActivity receives from a screen it opened. setUp signs in,
 * writes branch parameter 1, opens MainActivity and waits for its title, then stores a header and
 * two lines under number 7. The printer name in GLOBAL_SESSION decides which message the print
 * path shows.
 */
package com.solrinix.genesis_core.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.TextView;

import com.solrinix.gendispatch.MainActivity;
import com.solrinix.gendispatch.R;
import com.solrinix.gendispatch.TestErp;
import com.solrinix.gendispatch.control.LitePrinter;
import com.solrinix.genesis_core.model.DEBDISPDET;
import com.solrinix.genesis_core.model.DEBDISPHDR;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.solrinix.gendispatch.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Printing a saved dispatch note from MainActivity's print path. */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest {
    private MainActivity main;

    /** A signed-in device with branch parameters in the local store, on the main screen. */
    public static MainActivity signedInMain(String db) throws InterruptedException {
        Context ctx = RuntimeEnvironment.getApplication();
        TestErp.installProfile(ctx, db);
        GLOBAL_SESSION.SignIn(ctx, "DISP01", "Dispatch Clerk", "01", "01");
        SparseArray<String> params = new SparseArray<>();
        params.put(1, "01");
        GLOBAL_SESSION.myDB.updateSysParameters("01", "01", "", params);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ((TextView) main.findViewById(R.id.txtTitle)).getText().toString().contains("Dispatch Clerk"));
        return main;
    }

    @Before
    public void setUp() throws Exception {
        main = signedInMain("t_printingtest");
        // a saved note, stored as DispatchActivity stores it after the ERP gave it number 7
        DEBDISPHDR h = new DEBDISPHDR();
        h.CO = "01";
        h.BRANCH = "01";
        h.BRNAME = "Main Branch";
        h.ACCOUNT = "ACC002";
        h.NAME = "Bright Homes";
        h.TXTP = "INV";
        h.DOCNO = "INV1002";
        h.WH = "01";
        h.WHNAME = "Main Warehouse";
        h.DISPATCHNO = 7;
        h.DISPDATE = "2025-02-10";
        h.DISPTIME = "10:00:00";
        // The header is stored under the same company, branch and number 7 that the lines below
        // use, so lookups by number find both.
        GLOBAL_SESSION.myDB.updateDEBDISPHDR(h);
        line(1, "CEM50", "CEM50-PPC", "Cement 50kg", 12);
        line(2, "TIL6060", "TIL6060-GR", "Floor Tile 600x600 Grey", 14.4f);
    }

    /**
     * Each line gets a link code separate from its stock code; the note file is expected to
     * contain the link codes.
     */
    private static void line(int no, String code, String link, String desc, float qty) {
        DEBDISPDET d = new DEBDISPDET();
        d.CO = "01";
        d.BRANCH = "01";
        d.TXTP = "INV";
        d.DOCNO = "INV1002";
        d.DISPATCHNO = 7;
        d.LINENO = no;
        d.STOCKCODE = code;
        d.LINKCODE = link;
        d.DESCRIPTION1 = desc;
        d.QUANTITY = qty;
        GLOBAL_SESSION.myDB.updateDEBDISPDET_Generic(d);
    }

    /** DispatchActivity's result after a save, returned to the launcher MainActivity opened a screen with. */
    private void returnSavedDispatch() {
        // Clicking btnLastDoc starts a screen for a result; its intent is captured so the reply is
        // delivered to that same request.
        main.findViewById(R.id.btnLastDoc).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        // Status "0" together with PrintDoc "7" makes MainActivity print saved note 7.
        Intent data = new Intent().putExtra("Status", "0").putExtra("PrintDoc", "7");
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, data);
        // Idling lets the print path run and show its dialog before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void a4WritesNoteFile() throws Exception {
        DEBDISPHDR h = GLOBAL_SESSION.myDB.getDEBDISPHDR("01", "01", 7);
        // The note is built from the header and lines read back by number; an empty path would
        // mean no file was written.
        String path = LitePrinter.DispatchNote_File(1, "N", h, GLOBAL_SESSION.myDB.getDEBDISPDETs("01", "01", 7));
        assertFalse(path.isEmpty());
        String note = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        assertTrue(note.contains("DISPATCH NOTE"));
        assertTrue(note.contains("Bright Homes"));
        assertTrue(note.contains("INV1002"));
        assertTrue(note.contains("CEM50-PPC"));
        assertTrue(note.contains("TIL6060-GR"));
    }

    @Test
    public void unknownOrMissingPrinterIsReported() {
        // An unknown device name reaches the print path, and the dialog names it.
        GLOBAL_SESSION.PRINTER_DEVICE = "LPT1";
        returnSavedDispatch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Printer[LPT1] Not Supported!!", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        // With no printer name set, the print path asks for a printer to be set up instead.
        GLOBAL_SESSION.PRINTER_DEVICE = "";
        returnSavedDispatch();
        assertEquals("Please Setup Printer!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
