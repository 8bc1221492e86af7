/*
 * Edits the printer settings held in GLOBAL_SESSION. The form is filled from the session, and Save
 * writes the three values to the local settings store and then into the session fields, so the
 * running app uses them without reloading. The store is initialised first when the session has
 * none, because Save writes through GLOBAL_SESSION.myDB.
 */
package com.solrinix.genesis_core.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Chooses the printer (setting 300), the slip width in characters (301) and the printer's address
 * (302: host:port for NET, device name for BT); saving returns Status "0".
 */
public class PrintTemplatesActivity extends MyAppActivity {
    /**
     * The spinner position is the index in this list. A stored device that is not in the list
     * leaves the spinner on its default first entry, BT.
     */
    private static final List<String> DEVICES = Arrays.asList("BT", "SUNMI", "HK716", "NET", "A4", "WEB");
    private Spinner spPrinter;
    private EditText edtWidth, edtAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_templates);
        // Without a store, ini builds one for the current app id, so the saveSetting calls below
        // have a target.
        if (GLOBAL_SESSION.myDB == null) {
            GLOBAL_SESSION.ini(this, GLOBAL_SESSION.CURRENT_APPID);
        }

        spPrinter = findViewById(R.id.spPrinter);
        edtWidth = findViewById(R.id.edtWidth);
        edtAddress = findViewById(R.id.edtAddress);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, DEVICES);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPrinter.setAdapter(adapter);
        // Upper-casing lets a stored "net" match "NET"; an unknown value gives -1, which the check
        // skips.
        int pos = DEVICES.indexOf(GLOBAL_SESSION.PRINTER_DEVICE.toUpperCase());
        if (pos >= 0) spPrinter.setSelection(pos);
        // A width of 0 or less counts as unset and leaves the field empty instead of showing "0".
        if (GLOBAL_SESSION.SLIP_LINE_CHAR_TOTALS > 0)
            edtWidth.setText(String.valueOf(GLOBAL_SESSION.SLIP_LINE_CHAR_TOTALS));
        edtAddress.setText(GLOBAL_SESSION.PRINTER_ADDRESS);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnSave).setOnClickListener(v -> Save());
    }

    void Save() {
        try {
            String device = (String) spPrinter.getSelectedItem();
            int width = Utils.String2Int(edtWidth.getText().toString().trim());
            String address = edtAddress.getText().toString().trim();

            // The session fields change only after all three writes succeed; a failing write jumps
            // to the error dialog and the screen stays open.
            GLOBAL_SESSION.myDB.saveSetting(300, device);
            GLOBAL_SESSION.myDB.saveSetting(301, String.valueOf(width));
            GLOBAL_SESSION.myDB.saveSetting(302, address);
            GLOBAL_SESSION.PRINTER_DEVICE = device;
            GLOBAL_SESSION.SLIP_LINE_CHAR_TOTALS = width;
            GLOBAL_SESSION.PRINTER_ADDRESS = address;

            Intent data = new Intent();
            // Status "0" tells the caller the save succeeded; Back finishes without setting any
            // result.
            data.putExtra("Status", "0");
            data.putExtra("Message", "Printer Saved");
            setResult(RESULT_OK, data);
            finish();
        } catch (Exception e) {
            // Any failure, including a missing store, is shown as a message and the screen stays
            // open.
            ErrorDialog(e.getMessage());
        }
    }
}
