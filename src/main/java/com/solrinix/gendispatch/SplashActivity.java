/*
 * Starts the app by reading an optional APPID and MODULE from the launch intent, initialising
 * GLOBAL_SESSION and showing the sign-in panel only once a connection profile exists; otherwise it
 * opens ConnectionsActivity through launchSettings. The settings result feeds back into
 * CheckProfile. SignIn runs the user check and, when that succeeds, the parameter load on an I/O
 * thread, then switches to MainActivity on the main thread.
 */
package com.solrinix.gendispatch;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.ConnectionsActivity;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;

/**
 * Launcher: sets up the session, opens the settings when there is no connection profile, else
 * signs the user in against the ERP and opens MainActivity.
 */
public class SplashActivity extends MyAppActivity {
    /**
     * Application id passed to GLOBAL_SESSION.ini on every profile check; it stays the package
     * name unless the launch intent carries a non-empty APPID.
     */
    private String appId = "";
    private View vwSignIn;
    private TextInputEditText edtUserCode, edtPassword;

    // Settings screen result: "XX" closes the app, anything else checks the profile again.
    protected final ActivityResultLauncher<Intent> launchSettings = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Starts empty so that a result without data, such as leaving the settings with
                // Back, re-checks the profile instead of closing the app.
                String status = "";
                if (result.getData() != null && result.getData().hasExtra("Status")) {
                    status = result.getData().getStringExtra("Status");
                }
                // Calling equalsIgnoreCase on the literal means a null extra value cannot throw;
                // null simply does not match.
                if ("XX".equalsIgnoreCase(status)) {
                    finishAffinity();
                } else {
                    // Passing false stops the settings from reopening in a loop; without a profile
                    // the sign-in panel stays hidden and the Settings button is the way back in.
                    CheckProfile(false);
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        appId = getPackageName();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getString with a default never returns null here, so an APPID of "" keeps the
            // package name.
            if (extras.containsKey("APPID") && !Objects.requireNonNull(extras.getString("APPID", "")).isEmpty())
                appId = extras.getString("APPID");
            if (extras.containsKey("MODULE"))
                GLOBAL_SESSION.CURRENT_MODULE = extras.getString("MODULE", "");
        }

        ((TextView) findViewById(R.id.txtHeader)).setText(Utils.fromHtml("<b>" + getString(R.string.app_name) + "</b>"));
        vwSignIn = findViewById(R.id.vwSignIn);
        edtUserCode = findViewById(R.id.edtUserCode);
        edtPassword = findViewById(R.id.edtPassword);
        Button btnSignIn = findViewById(R.id.btnSignIn);
        Button btnSettings = findViewById(R.id.btnSettings);

        btnSignIn.setOnClickListener(v -> SignIn());
        btnSettings.setOnClickListener(v -> launchSettings.launch(new Intent(this, ConnectionsActivity.class)));

        // true opens the settings at once on a first launch with no saved profile.
        CheckProfile(true);
    }

    /** Initialises the session; without a profile opens the settings (first time only). */
    void CheckProfile(boolean openSettings) {
        GLOBAL_SESSION.ini(this, appId);
        boolean hasProfile = GLOBAL_SESSION.CurrentProfile != null;
        vwSignIn.setVisibility(hasProfile ? View.VISIBLE : View.GONE);
        if (!hasProfile && openSettings) {
            launchSettings.launch(new Intent(this, ConnectionsActivity.class));
        }
    }

    void SignIn() {
        // The user code is trimmed but the password is taken as typed, so a password made only of
        // spaces passes the empty check below.
        final String usercode = Objects.requireNonNull(edtUserCode.getText()).toString().trim();
        final String password = Objects.requireNonNull(edtPassword.getText()).toString();
        if (usercode.isEmpty() || password.isEmpty()) {
            ErrorDialog("Enter User Code and Password");
            return;
        }
        StatusView(true, "Signing In...");
        // Both remote calls run one after the other inside this callable on an I/O thread; only
        // the result map reaches the main thread.
        Observable.fromCallable(() -> {
                    SparseArray<String> results;
                    try {
                        results = GLOBAL_SESSION.connection.CheckUser(usercode, password);
                        // Only "0" at key 0 continues; any other CheckUser result is returned
                        // unchanged and its key 1 is shown as the error.
                        if (Utils.Number_Map_String(results, 0).equals("0")) {
                            GLOBAL_SESSION.SignIn(this, usercode, Utils.Number_Map_String(results, 2),
                                    Utils.Number_Map_String(results, 3), Utils.Number_Map_String(results, 4));
                            publishStatus("Loading Parameters...");
                            // The parameter load's map replaces the user check's, so it alone
                            // decides the outcome; GLOBAL_SESSION.SignIn has already run if this
                            // load fails.
                            results = GLOBAL_SESSION.connection.LoadParameters(usercode, this::publishStatus);
                        }
                    } catch (Exception e) {
                        // Exceptions become code E-0006 at key 0 with the message at key 1, so the
                        // error callback below only receives failures of the stream itself.
                        results = new SparseArray<>();
                        results.put(0, "E-0006");
                        results.put(1, e.getMessage());
                    }
                    return results;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(results -> {
                    StatusView(false, "");
                    if (Utils.Number_Map_String(results, 0).equals("0")) {
                        startActivity(new Intent(this, MainActivity.class));
                        // Finishing takes this screen off the back stack, so Back in MainActivity
                        // does not return here.
                        finish();
                    } else {
                        ErrorDialog(Utils.Number_Map_String(results, 1));
                    }
                }, e -> {
                    StatusView(false, "");
                    ErrorDialog(e.getMessage());
                });
    }
}
