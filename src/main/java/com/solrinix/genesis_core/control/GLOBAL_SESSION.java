/*
 * Holds process-wide static state that ERPConnection and the screens read: the local store, the
 * ERP connection, numbered settings, parameters and the signed-in user. ini fills this state from
 * the local store, the device and the saved LOCAL_SESSION, and creates the connection from the
 * stored profile. It must run before anything that uses myDB or connection, and NeedsRestart
 * reports when it has not. SignIn and SignOut write and clear both the preferences and the user
 * fields. BR_Param and USER_TIL_Param are filled either from the store by LoadLocalParameters or
 * from the ERP by ERPConnection.LoadParameters.
 */
package com.solrinix.genesis_core.control;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.SparseArray;

import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.model.ConnectionProfile;
import com.solrinix.genesis_core.model.SysBrShare;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import static com.solrinix.genesis_core.control.Utils.nz;

/** Process-wide session: local store, ERP connection, settings, parameters and the signed-in user. */
public class GLOBAL_SESSION {
    /**
     * ini creates myDB once and keeps it, but builds a new connection on every call.
     */
    public static CoreDB myDB = null;
    public static ERPConnection connection = null;
    public static ConnectionProfile CurrentProfile = null;

    public static SparseArray<String> SETTINGS = new SparseArray<>();
    public static SparseArray<String> BR_Param = new SparseArray<>();
    public static SparseArray<String> USER_TIL_Param = new SparseArray<>();

    public static String PRINTER_DEVICE = "";
    /**
     * The fallback slip width, kept when setting 301 does not give a positive number.
     */
    public static int SLIP_LINE_CHAR_TOTALS = 32;
    public static String PRINTER_ADDRESS = "";

    public static String CURRENT_APPID = "";
    public static String CURRENT_MODULE = "";
    public static String CURRENT_APPID_DEBUG = "";
    public static String CURRENT_USERCODE = "";
    public static String ACCOUNT_COMPANY = "";
    public static String ACCOUNT_BRANCH = "";
    public static String SIGNIN_TIME = "";
    public static String DEVICEID = "";
    public static String DEVICENAME = "";
    public static String APP_VERSION = "";
    public static String Full_IMAGE_URL_360 = "";

    public static Double LATITUDE = 0d;
    public static Double LONGITUDE = 0d;
    public static boolean MQTT_STATUS = false;
    public static SysBrShare SHARE_BRANCH = null;

    /**
     * Shared formatters. SimpleDateFormat is not thread-safe, so use each from one thread at a
     * time. SignIn writes SIGNIN_TIME in DTO's pattern and getSignInDuration parses it back with
     * DTO.
     */
    public static final SimpleDateFormat DTO = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

    /**
     * SignOut removes these keys. APP_ID, which SignIn also writes, is not among them and so
     * survives sign-out.
     */
    private static final String[] SIGNIN_KEYS = {"USERCODE", "USERNAME", "SIGN_TIME", "CO", "BRANCH"};

    /**
     * A private preferences file named after the app_name string resource.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /**
     * Opens the local store and loads profile, settings, printer settings, device details, app
     * version and the signed-in user; creates the connection from the profile (null without one).
     */
    public static synchronized void ini(Context context, String appId) {
        // A non-empty appId wins. If none is given, an existing CURRENT_APPID is kept, and if
        // there is none, the package name is used.
        if (appId != null && !appId.isEmpty()) CURRENT_APPID = appId;
        else if (CURRENT_APPID == null || CURRENT_APPID.isEmpty()) CURRENT_APPID = context.getPackageName();

        // The application context keeps the store from holding on to the calling activity.
        if (myDB == null) myDB = new CoreDB(context.getApplicationContext());
        CurrentProfile = myDB.getProfile();
        readSettings();

        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        // When ANDROID_ID cannot be read or is empty, the ID falls back to "DEVICE".
        DEVICEID = (id == null || id.isEmpty()) ? "DEVICE" : id;
        DEVICENAME = nz(Build.MODEL);
        APP_VERSION = Utils.getMyVersion(context);

        LOCAL_SESSION session = new LOCAL_SESSION(context);
        CURRENT_USERCODE = session.USERCODE;
        ACCOUNT_COMPANY = session.CO;
        ACCOUNT_BRANCH = session.BRANCH;
        SIGNIN_TIME = session.SIGN_TIME;

        // Without a stored profile, connection is null and NeedsRestart returns true.
        connection = CurrentProfile != null ? new ERPConnection(CurrentProfile) : null;
    }

    /** Re-reads the numbered settings and the printer settings 300 (device), 301 (slip width), 302 (address). */
    public static void readSettings() {
        // Does nothing before ini has created the store.
        if (myDB == null) return;
        SparseArray<String> s = myDB.getSettings();
        SETTINGS = s == null ? new SparseArray<>() : s;
        PRINTER_DEVICE = Utils.Number_Map_String(SETTINGS, 300);
        int width = Utils.String2Int(Utils.Number_Map_String(SETTINGS, 301));
        // A width of zero or less, such as from a missing setting, falls back to 32.
        SLIP_LINE_CHAR_TOTALS = width > 0 ? width : 32;
        PRINTER_ADDRESS = Utils.Number_Map_String(SETTINGS, 302);
    }

    /** Stores the signed-in user, company, branch and sign-in time (now) in the preferences and here. */
    public static void SignIn(Context context, String usercode, String username, String co, String branch) {
        // apply() writes the preferences in the background, while the fields below change at once,
        // so the session can be used right after this call.
        String now = DTO.format(new Date());
        prefs(context).edit()
                .putString("USERCODE", nz(usercode))
                .putString("USERNAME", nz(username))
                .putString("CO", nz(co))
                .putString("BRANCH", nz(branch))
                .putString("SIGN_TIME", now)
                .putString("APP_ID", nz(CURRENT_APPID))
                .apply();
        CURRENT_USERCODE = nz(usercode);
        ACCOUNT_COMPANY = nz(co);
        ACCOUNT_BRANCH = nz(branch);
        SIGNIN_TIME = now;
    }

    /** Forgets the signed-in user on this device, then calls back (onActionError on failure). */
    public static void SignOut(Context context, String appId, ActionListenerCallback cb) {
        // Also resets the parameters and SHARE_BRANCH, so nothing from the previous user stays in
        // memory. The callback runs on the calling thread.
        try {
            SharedPreferences.Editor editor = prefs(context).edit();
            for (String key : SIGNIN_KEYS) editor.remove(key);
            editor.apply();
            CURRENT_USERCODE = "";
            ACCOUNT_COMPANY = "";
            ACCOUNT_BRANCH = "";
            SIGNIN_TIME = "";
            BR_Param = new SparseArray<>();
            USER_TIL_Param = new SparseArray<>();
            SHARE_BRANCH = null;
            SparseArray<String> results = new SparseArray<>();
            results.put(0, "0");
            results.put(1, "Signed Out");
            if (cb != null) cb.onActionComplete(results);
        } catch (Exception e) {
            if (cb != null) cb.onActionError(e);
        }
    }

    /**
     * Fills BR_Param (branch) and USER_TIL_Param (user) from the local store for the signed-in
     * company and branch. Key 0 "0" on success, else an error code with the message in key 1.
     */
    public static SparseArray<String> LoadLocalParameters(Context context, String usercode) {
        SparseArray<String> result = new SparseArray<>();
        try {
            // Calls ini first if the store has not been opened yet. If the session has no company
            // or branch, they are read from the saved LOCAL_SESSION.
            if (myDB == null) ini(context, CURRENT_APPID);
            String co = ACCOUNT_COMPANY, branch = ACCOUNT_BRANCH;
            if (co.isEmpty() || branch.isEmpty()) {
                LOCAL_SESSION session = new LOCAL_SESSION(context);
                co = session.CO;
                branch = session.BRANCH;
            }
            SparseArray<String> br = myDB.getSysParameters(co, branch, "");
            SparseArray<String> user = myDB.getSysParameters(co, branch, nz(usercode));
            BR_Param = br == null ? new SparseArray<>() : br;
            USER_TIL_Param = user == null ? new SparseArray<>() : user;
            // Only branch parameters decide the result: with none, E-0014 is returned even when
            // user parameters were found.
            if (BR_Param.size() == 0) {
                result.put(0, "E-0014");
                result.put(1, "No Parameters Found For Company[" + co + "] Branch[" + branch + "]. Please Reset Parameters.");
            } else {
                result.put(0, "0");
                result.put(1, "Parameters Loaded");
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            result.put(0, "E-0006");
            result.put(1, e.getMessage());
        }
        return result;
    }

    /** True when the local store, the profile or the connection is missing. */
    public static boolean NeedsRestart() {
        return myDB == null || CurrentProfile == null || connection == null;
    }

    public static void ReloadSettings(Context context, LOCAL_SESSION session) {
        // The saved session's APP_ID wins over the current one, so a reload keeps the app that
        // signed in.
        String appId = (session != null && session.APP_ID != null && !session.APP_ID.isEmpty()) ? session.APP_ID : CURRENT_APPID;
        ini(context, appId);
    }

    /**
     * Time since SIGNIN_TIME as whole Longs: index 0 days, 1 minutes, 2 hours. An empty or
     * unreadable sign-in time counts from the epoch (so it is always expired).
     */
    public static ArrayList<Object> getSignInDuration() {
        long start = 0L;
        try {
            if (SIGNIN_TIME != null && !SIGNIN_TIME.isEmpty()) {
                Date d = DTO.parse(SIGNIN_TIME);
                if (d != null) start = d.getTime();
            }
        } catch (Exception e) {
            start = 0L;
        }
        // A sign-in time in the future counts as zero. Each value is a separate total, not a
        // remainder: 90 minutes gives [0, 90, 1].
        long millis = Math.max(0L, System.currentTimeMillis() - start);
        ArrayList<Object> out = new ArrayList<>();
        out.add(millis / 86_400_000L);
        out.add(millis / 60_000L);
        out.add(millis / 3_600_000L);
        return out;
    }

    /** Compares dotted versions numerically; > 0 when a is newer than b. */
    private static int compareVersions(String a, String b) {
        // Splits on non-digits and treats missing parts as 0. "1.10.2" against "1.9" compares
        // [1,10,2] with [1,9], and 10 > 9 returns 1; "1.2" equals "1.2.0".
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return p > q ? 1 : -1;
        }
        return 0;
    }

    /** Asks the ERP for the newest version of the app (off the main thread) and tells the user. */
    public static void CheckUpdate(Activity activity) {
        final String current = Utils.getMyVersion(activity);
        // The callable runs on an io thread and the dialogs show on the main thread. Because
        // GetLatestVersion returns "" on failure as well as when there is no row, ErrorMessage is
        // checked so that a failure goes to the error dialog instead of the up-to-date message.
        Observable.fromCallable(() -> {
                    if (connection == null) throw new IllegalStateException("No Connection Profile Set Up");
                    String latest = nz(connection.GetLatestVersion(CURRENT_APPID));
                    if (connection.ErrorMessage.length() > 0) throw new IllegalStateException(connection.ErrorMessage.toString());
                    return latest;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(latest -> {
                    if (!latest.isEmpty() && compareVersions(latest, current) > 0)
                        Utils.MessageDialog(activity, "Update", "Version <b>" + latest + "</b> Is Available (Installed: <b>" + current + "</b>).", 0).show();
                    else
                        Utils.MessageDialog(activity, "Update", "Your App Is Up To Date (Version <b>" + current + "</b>).", 0).show();
                }, error -> Utils.MessageDialog(activity, "Error", String.valueOf(error.getMessage()), 1).show());
    }
}
