/*
 * Shows the stored connection profile and MQTT settings in editable fields and writes them back
 * through GLOBAL_SESSION.myDB. onCreate makes sure a store is open, then fills the fields from
 * GLOBAL_SESSION.CurrentProfile and GLOBAL_SESSION.SETTINGS and wires Back and Save. Save builds a
 * ConnectionProfile from the fields, stores it and each setting, and hands a result back to the
 * caller.
 */
package com.solrinix.genesis_core;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.ConnectionProfile;
import com.solrinix.genesis_core.model.MyAppActivity;

/**
 * Edits the current connection profile and the MQTT settings (200 host, 201 port, 202 user,
 * 203 password, 205 enabled "Y"/"N"); saving returns Status "0".
 */
public class ProfilesActivity extends MyAppActivity {
    private EditText edtName, edtServerCode, edtAccount, edtHost, edtPort, edtDBName, edtUser, edtPassword;
    private EditText edtMqttHost, edtMqttPort, edtMqttUser, edtMqttPassword;
    private CheckBox chkMqttEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profiles);
        // Save writes through myDB, so when no store is open yet the session is set up with the
        // current app id.
        if (GLOBAL_SESSION.myDB == null) {
            GLOBAL_SESSION.ini(this, GLOBAL_SESSION.CURRENT_APPID);
        }

        edtName = findViewById(R.id.edtName);
        edtServerCode = findViewById(R.id.edtServerCode);
        edtAccount = findViewById(R.id.edtAccount);
        edtHost = findViewById(R.id.edtHost);
        edtPort = findViewById(R.id.edtPort);
        edtDBName = findViewById(R.id.edtDBName);
        edtUser = findViewById(R.id.edtUser);
        edtPassword = findViewById(R.id.edtPassword);
        edtMqttHost = findViewById(R.id.edtMqttHost);
        edtMqttPort = findViewById(R.id.edtMqttPort);
        edtMqttUser = findViewById(R.id.edtMqttUser);
        edtMqttPassword = findViewById(R.id.edtMqttPassword);
        chkMqttEnabled = findViewById(R.id.chkMqttEnabled);

        ConnectionProfile p = GLOBAL_SESSION.CurrentProfile;
        // With no profile the connection fields stay blank; the MQTT fields are filled either way.
        if (p != null) {
            edtName.setText(p.Name);
            edtServerCode.setText(p.ServerCode);
            edtAccount.setText(p.Account);
            edtHost.setText(p.Host);
            edtPort.setText(p.Port);
            edtDBName.setText(p.Primary_DB_NAME);
            edtUser.setText(p.User);
            edtPassword.setText(p.Password);
        }
        edtMqttHost.setText(Utils.Number_Map_String(GLOBAL_SESSION.SETTINGS, 200));
        edtMqttPort.setText(Utils.Number_Map_String(GLOBAL_SESSION.SETTINGS, 201));
        edtMqttUser.setText(Utils.Number_Map_String(GLOBAL_SESSION.SETTINGS, 202));
        edtMqttPassword.setText(Utils.Number_Map_String(GLOBAL_SESSION.SETTINGS, 203));
        // Only a stored "Y", in any letter case, ticks the box; any other value leaves it
        // unticked.
        chkMqttEnabled.setChecked(Utils.Number_Map_String(GLOBAL_SESSION.SETTINGS, 205).equalsIgnoreCase("Y"));

        // Back finishes without setting a result, so the caller gets RESULT_CANCELED and no Status
        // extra.
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnSave).setOnClickListener(v -> Save());
    }

    void Save() {
        try {
            ConnectionProfile p = new ConnectionProfile();
            p.Name = edtName.getText().toString().trim();
            p.ServerCode = edtServerCode.getText().toString().trim();
            p.Account = edtAccount.getText().toString().trim();
            p.Host = edtHost.getText().toString().trim();
            p.Port = edtPort.getText().toString().trim();
            p.Primary_DB_NAME = edtDBName.getText().toString().trim();
            p.User = edtUser.getText().toString().trim();
            // The password is stored as typed, without the trimming applied to the other fields.
            p.Password = edtPassword.getText().toString();
            // saveProfile always writes the row with ID 1, so this replaces the one stored
            // profile.
            GLOBAL_SESSION.myDB.saveProfile(p);

            // Each setting is a separate write. An exception part way through leaves the earlier
            // values stored, shows the message and returns no result.
            GLOBAL_SESSION.myDB.saveSetting(200, edtMqttHost.getText().toString().trim());
            GLOBAL_SESSION.myDB.saveSetting(201, edtMqttPort.getText().toString().trim());
            GLOBAL_SESSION.myDB.saveSetting(202, edtMqttUser.getText().toString().trim());
            GLOBAL_SESSION.myDB.saveSetting(203, edtMqttPassword.getText().toString());
            // The box is stored as "Y" or "N", the form that onCreate reads back.
            GLOBAL_SESSION.myDB.saveSetting(205, chkMqttEnabled.isChecked() ? "Y" : "N");

            Intent data = new Intent();
            // Status "0" is the success value the caller reads from the result.
            data.putExtra("Status", "0");
            data.putExtra("Message", "Profile Saved");
            setResult(RESULT_OK, data);
            finish();
        } catch (Exception e) {
            ErrorDialog(e.getMessage());
        }
    }
}
