package com.solrinix.gendispatch;

import android.content.Context;
import android.util.SparseArray;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.model.ConnectionProfile;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/** Test and start support: a fresh stand-in ERP database from stubs/erp.sql, and a device set up against it. */
public final class TestErp {
    public static final String HOST = System.getProperty("erp.host", "127.0.0.1");
    public static final String PORT = System.getProperty("erp.port", "5432");
    public static final String USER = System.getProperty("erp.user", "postgres");

    private TestErp() {
    }

    /** Drops and creates the database, then loads stubs/erp.sql into it. */
    public static void createDatabase(String name) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + HOST + ":" + PORT + "/postgres", USER, "");
             Statement st = c.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + name + " WITH (FORCE)");
            st.execute("CREATE DATABASE " + name);
        }
        try (Connection c = DriverManager.getConnection(url(name), USER, ""); Statement st = c.createStatement()) {
            st.execute(new String(Files.readAllBytes(Paths.get("stubs/erp.sql"))));
        }
    }

    public static String url(String name) {
        return "jdbc:postgresql://" + HOST + ":" + PORT + "/" + name;
    }

    /** One value of the stand-in ERP database. */
    public static String query(String name, String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(url(name), USER, ""); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    public static ConnectionProfile profile(String name) {
        ConnectionProfile p = new ConnectionProfile();
        p.Name = "Test";
        p.ServerCode = "C001";
        p.Account = "ACC01";
        p.Host = HOST;
        p.Port = PORT;
        p.Primary_DB_NAME = name;
        p.User = USER;
        return p;
    }

    /** Forgets what an earlier test left in the process-wide session (a new install starts empty). */
    public static void resetSession() {
        GLOBAL_SESSION.myDB = null;
        GLOBAL_SESSION.connection = null;
        GLOBAL_SESSION.CurrentProfile = null;
        GLOBAL_SESSION.SETTINGS = new SparseArray<>();
        GLOBAL_SESSION.BR_Param = new SparseArray<>();
        GLOBAL_SESSION.USER_TIL_Param = new SparseArray<>();
        GLOBAL_SESSION.SHARE_BRANCH = null;
        GLOBAL_SESSION.PRINTER_DEVICE = "";
        GLOBAL_SESSION.PRINTER_ADDRESS = "";
    }

    /** A device whose saved connection profile points at the given database. */
    public static void installProfile(Context context, String name) {
        resetSession();
        GLOBAL_SESSION.ini(context, context.getPackageName());
        GLOBAL_SESSION.myDB.saveProfile(profile(name));
        GLOBAL_SESSION.ini(context, context.getPackageName());
    }
}
