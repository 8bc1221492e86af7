/*
 * Maps dispatch, kit and reference records to SQLite tables and back. onCreate builds the wide
 * tables from the column-name arrays through columns(). Any change of DB_VERSION drops every table
 * and rebuilds it. For each record type, a values() method turns an object into ContentValues and
 * a toX() method reads a cursor row back. Most writes are insert-or-replace on the table key, list
 * writes run in one transaction, and every text value and key argument passes through nz before it
 * is stored or bound.
 */
package com.solrinix.genesis_core.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.solrinix.genesis_core.model.ConnectionProfile;
import com.solrinix.genesis_core.model.DEBDISPDET;
import com.solrinix.genesis_core.model.DEBDISPHDR;
import com.solrinix.genesis_core.model.SYSWH;
import com.solrinix.genesis_core.model.SysBrShare;
import com.solrinix.genesis_core.model.SysBranch;
import com.solrinix.genesis_core.model.SysCompany;
import com.solrinix.genesis_core.model.TempKitItem;

import java.util.ArrayList;
import java.util.List;

import static com.solrinix.genesis_core.control.Utils.nz;

/**
 * The device's local store (GLOBAL_SESSION.myDB): dispatch notes (the one in progress has
 * DISPATCHNO 0, saved ones the number the ERP gave), kit components, warehouses, companies,
 * branches, branch share, parameters, the connection profile and numbered settings.
 */
public class CoreDB extends SQLiteOpenHelper {
    public static final String DB_NAME = "genesis_core.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which drops all tables, so every stored
     * note, profile and setting is lost on the next open.
     */
    private static final int DB_VERSION = 1;

    private static final String T_HDR = "DEBDISPHDR", T_DET = "DEBDISPDET", T_KIT = "TempKitItem", T_WH = "SYSWH",
            T_CO = "SYSCOMPANY", T_BR = "SYSBRANCH", T_SHARE = "SYSBRSHARE", T_PARAM = "SYSPARAMETER",
            T_PROFILE = "PROFILE", T_SETTING = "SETTINGS", T_ACCESS = "SYSACCESS", T_REP = "SALESREP", T_TXTP = "TXTP",
            T_TAX = "SYSTAX", T_USERS = "USERS", T_GROUPS = "USERGROUPS", T_TENDER = "SYSTENDER";

    /**
     * Each name here must match the key used in values(DEBDISPHDR) and the name read in toHDR.
     * onCreate only runs for a new database file, so adding a column also needs a DB_VERSION
     * change.
     */
    private static final String[] HDR_TEXT = {"CO", "CONAME", "BRANCH", "BRNAME", "ACCOUNT", "NAME", "TXTP", "DOCNO",
            "DOC_TRANSDATE", "DOC_TRANSTIME", "DOC_TILL_USER", "DISPDATE", "DISPTIME", "ADDRESS1", "ADDRESS2", "ADDRESS3",
            "ADDRESS4", "POSTCODE", "Telephone", "Telephone2", "CellPhone", "Email", "SourceTxTp", "SourceDocNo", "NOTES",
            "WH", "WHNAME", "FROMBRANCH", "TOBRANCH", "DTODATE", "DTOTIME", "DTOUSER", "DTOMACID", "AUTHUSER"};
    private static final String[] HDR_INT = {"DOC_TILL_NO", "DISPATCHNO", "PRINTCOUNT", "IBTNO", "DETAILLINES"};
    private static final String[] DET_TEXT = {"CO", "BRANCH", "ACCOUNT", "TXTP", "DOCNO", "STOCKCODE", "LINKCODE",
            "DESCRIPTION1", "DESCRIPTION2", "TILEITEM", "WH"};
    private static final String[] DET_INT = {"DISPATCHNO", "DispatchID", "LINENO", "UNITS"};
    /**
     * Created with REAL type and read back as float through getFloat.
     */
    private static final String[] DET_REAL = {"SQMBOX", "NOOFBOX", "WEIGHT", "QUANTITY", "INVQTY", "DISPATCHQTY", "DISPATCHBALANCE"};
    private static final String[] KIT_TEXT = {"CO", "BRANCH", "TXTP", "DOCNO", "PARENT", "STOCKCODE", "LINKCODE",
            "DESCRIPTION1", "PRODUCTITEM", "DTO"};
    private static final String[] KIT_REAL = {"QUANTITY", "CAPTURE_QTY", "FIXEDCOST"};
    /**
     * Column names of the single-row PROFILE table, matched by getProfile and saveProfile.
     */
    private static final String[] PROFILE_TEXT = {"Name", "ServerCode", "Account", "Host", "Port", "Primary_DB_NAME", "User", "Password"};

    /**
     * Opening is deferred: the file is created or upgraded on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public CoreDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Every column is NOT NULL with a default, so an insert may leave any of them out. Example:
     * text {"A"}, ints {"B"} and no reals give "A TEXT NOT NULL DEFAULT '', B INTEGER NOT NULL
     * DEFAULT 0, "; the trailing separator lets callers append a key clause directly.
     */
    private static String columns(String[] text, String[] ints, String[] reals) {
        StringBuilder sb = new StringBuilder();
        for (String c : text) sb.append(c).append(" TEXT NOT NULL DEFAULT '', ");
        for (String c : ints) sb.append(c).append(" INTEGER NOT NULL DEFAULT 0, ");
        for (String c : reals) sb.append(c).append(" REAL NOT NULL DEFAULT 0, ");
        return sb.toString();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // TXTP and DOCNO are not in the key, so a replace-write of a DISPATCHNO 0 header for one
        // document overwrites the DISPATCHNO 0 header of any other document in the same company
        // and branch.
        db.execSQL("CREATE TABLE " + T_HDR + " (" + columns(HDR_TEXT, HDR_INT, new String[0])
                + "PRIMARY KEY (CO, BRANCH, DISPATCHNO))");
        // Lines are keyed by dispatch number and LINENO only, so all lines of the in-progress note
        // share DISPATCHNO 0 within the company and branch.
        db.execSQL("CREATE TABLE " + T_DET + " (" + columns(DET_TEXT, DET_INT, DET_REAL)
                + "PRIMARY KEY (CO, BRANCH, DISPATCHNO, LINENO))");
        // RECID gives each component a row id for updateKitItem_ID, while the UNIQUE clause lets
        // the seven KIT_KEY columns match at most one row.
        db.execSQL("CREATE TABLE " + T_KIT + " (RECID INTEGER PRIMARY KEY AUTOINCREMENT, " + columns(KIT_TEXT, new String[0], KIT_REAL)
                + "UNIQUE (CO, BRANCH, TXTP, DOCNO, PARENT, STOCKCODE, LINKCODE))");
        db.execSQL("CREATE TABLE " + T_WH + " (WH TEXT PRIMARY KEY, WHNAME TEXT NOT NULL DEFAULT '')");
        db.execSQL("CREATE TABLE " + T_CO + " (CO TEXT PRIMARY KEY, CONAME TEXT NOT NULL DEFAULT '')");
        db.execSQL("CREATE TABLE " + T_BR + " (CO TEXT NOT NULL, BRANCH TEXT NOT NULL, BRName TEXT NOT NULL DEFAULT '', PRIMARY KEY (CO, BRANCH))");
        db.execSQL("CREATE TABLE " + T_SHARE + " (CO TEXT NOT NULL, BRANCH TEXT NOT NULL, SHSTK TEXT NOT NULL DEFAULT '', PRIMARY KEY (CO, BRANCH))");
        // Parameters are keyed per company, branch, user and number, so user values and branch
        // values for the same number are stored side by side.
        db.execSQL("CREATE TABLE " + T_PARAM + " (CO TEXT NOT NULL, BRANCH TEXT NOT NULL, USERCODE TEXT NOT NULL, "
                + "PARAMNO INTEGER NOT NULL, VALUE TEXT NOT NULL DEFAULT '', PRIMARY KEY (CO, BRANCH, USERCODE, PARAMNO))");
        // No key clause follows here, so the trailing ", " from columns() is stripped by a regex
        // anchored at the end; otherwise the statement would end in a comma and fail.
        db.execSQL("CREATE TABLE " + T_PROFILE + " (ID INTEGER PRIMARY KEY, " + columns(PROFILE_TEXT, new String[0], new String[0])
                .replaceAll(", $", "") + ")");
        db.execSQL("CREATE TABLE " + T_SETTING + " (SETTINGNO INTEGER PRIMARY KEY, VALUE TEXT NOT NULL DEFAULT '')");
        // Tables of further ERP lists, emptied when the parameters are reset.
        for (String t : new String[]{T_ACCESS, T_REP, T_TXTP, T_TAX, T_USERS, T_GROUPS, T_TENDER}) {
            // These seven tables share one generic shape; in this class they are only created,
            // dropped and emptied.
            db.execSQL("CREATE TABLE " + t + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, CO TEXT NOT NULL DEFAULT '', "
                    + "BRANCH TEXT NOT NULL DEFAULT '', CODE TEXT NOT NULL DEFAULT '', DATA TEXT NOT NULL DEFAULT '')");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop list must name every table onCreate makes, because onCreate's CREATE TABLE
        // statements fail on a name that still exists.
        for (String t : new String[]{T_HDR, T_DET, T_KIT, T_WH, T_CO, T_BR, T_SHARE, T_PARAM, T_PROFILE, T_SETTING,
                T_ACCESS, T_REP, T_TXTP, T_TAX, T_USERS, T_GROUPS, T_TENDER}) {
            db.execSQL("DROP TABLE IF EXISTS " + t);
        }
        onCreate(db);
    }

    /**
     * getColumnIndex gives -1 for an unknown column; that case and SQL NULL both read as 0.
     */
    private static float getFloat(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return (i < 0 || c.isNull(i)) ? 0f : c.getFloat(i);
    }

    private void clear(String table) {
        // A null where clause deletes every row of the table.
        getWritableDatabase().delete(table, null, null);
    }

    // ***** Dispatch headers

    private static ContentValues values(DEBDISPHDR h) {
        // Key names follow HDR_TEXT and HDR_INT; numeric fields are put directly and text fields
        // go through nz.
        ContentValues v = new ContentValues();
        v.put("CO", nz(h.CO)); v.put("CONAME", nz(h.CONAME)); v.put("BRANCH", nz(h.BRANCH)); v.put("BRNAME", nz(h.BRNAME));
        v.put("ACCOUNT", nz(h.ACCOUNT)); v.put("NAME", nz(h.NAME)); v.put("TXTP", nz(h.TXTP)); v.put("DOCNO", nz(h.DOCNO));
        v.put("DOC_TILL_NO", h.DOC_TILL_NO); v.put("DOC_TRANSDATE", nz(h.DOC_TRANSDATE)); v.put("DOC_TRANSTIME", nz(h.DOC_TRANSTIME));
        v.put("DOC_TILL_USER", nz(h.DOC_TILL_USER)); v.put("DISPATCHNO", h.DISPATCHNO); v.put("PRINTCOUNT", h.PRINTCOUNT);
        v.put("IBTNO", h.IBTNO); v.put("DETAILLINES", h.DETAILLINES); v.put("DISPDATE", nz(h.DISPDATE)); v.put("DISPTIME", nz(h.DISPTIME));
        v.put("ADDRESS1", nz(h.ADDRESS1)); v.put("ADDRESS2", nz(h.ADDRESS2)); v.put("ADDRESS3", nz(h.ADDRESS3));
        v.put("ADDRESS4", nz(h.ADDRESS4)); v.put("POSTCODE", nz(h.POSTCODE)); v.put("Telephone", nz(h.Telephone));
        v.put("Telephone2", nz(h.Telephone2)); v.put("CellPhone", nz(h.CellPhone)); v.put("Email", nz(h.Email));
        v.put("SourceTxTp", nz(h.SourceTxTp)); v.put("SourceDocNo", nz(h.SourceDocNo)); v.put("NOTES", nz(h.NOTES));
        v.put("WH", nz(h.WH)); v.put("WHNAME", nz(h.WHNAME)); v.put("FROMBRANCH", nz(h.FROMBRANCH)); v.put("TOBRANCH", nz(h.TOBRANCH));
        v.put("DTODATE", nz(h.DTODATE)); v.put("DTOTIME", nz(h.DTOTIME)); v.put("DTOUSER", nz(h.DTOUSER));
        v.put("DTOMACID", nz(h.DTOMACID)); v.put("AUTHUSER", nz(h.AUTHUSER));
        return v;
    }

    private static DEBDISPHDR toHDR(Cursor c) {
        DEBDISPHDR h = new DEBDISPHDR();
        h.CO = Utils.getCursorString(c, "CO"); h.CONAME = Utils.getCursorString(c, "CONAME");
        h.BRANCH = Utils.getCursorString(c, "BRANCH"); h.BRNAME = Utils.getCursorString(c, "BRNAME");
        h.ACCOUNT = Utils.getCursorString(c, "ACCOUNT"); h.NAME = Utils.getCursorString(c, "NAME");
        h.TXTP = Utils.getCursorString(c, "TXTP"); h.DOCNO = Utils.getCursorString(c, "DOCNO");
        h.DOC_TILL_NO = Utils.getCursorINT(c, "DOC_TILL_NO"); h.DOC_TRANSDATE = Utils.getCursorString(c, "DOC_TRANSDATE");
        h.DOC_TRANSTIME = Utils.getCursorString(c, "DOC_TRANSTIME"); h.DOC_TILL_USER = Utils.getCursorString(c, "DOC_TILL_USER");
        h.DISPATCHNO = Utils.getCursorINT(c, "DISPATCHNO"); h.PRINTCOUNT = Utils.getCursorINT(c, "PRINTCOUNT");
        h.IBTNO = Utils.getCursorINT(c, "IBTNO"); h.DETAILLINES = Utils.getCursorINT(c, "DETAILLINES");
        h.DISPDATE = Utils.getCursorString(c, "DISPDATE"); h.DISPTIME = Utils.getCursorString(c, "DISPTIME");
        h.ADDRESS1 = Utils.getCursorString(c, "ADDRESS1"); h.ADDRESS2 = Utils.getCursorString(c, "ADDRESS2");
        h.ADDRESS3 = Utils.getCursorString(c, "ADDRESS3"); h.ADDRESS4 = Utils.getCursorString(c, "ADDRESS4");
        h.POSTCODE = Utils.getCursorString(c, "POSTCODE"); h.Telephone = Utils.getCursorString(c, "Telephone");
        h.Telephone2 = Utils.getCursorString(c, "Telephone2"); h.CellPhone = Utils.getCursorString(c, "CellPhone");
        h.Email = Utils.getCursorString(c, "Email"); h.SourceTxTp = Utils.getCursorString(c, "SourceTxTp");
        h.SourceDocNo = Utils.getCursorString(c, "SourceDocNo"); h.NOTES = Utils.getCursorString(c, "NOTES");
        h.WH = Utils.getCursorString(c, "WH"); h.WHNAME = Utils.getCursorString(c, "WHNAME");
        h.FROMBRANCH = Utils.getCursorString(c, "FROMBRANCH"); h.TOBRANCH = Utils.getCursorString(c, "TOBRANCH");
        h.DTODATE = Utils.getCursorString(c, "DTODATE"); h.DTOTIME = Utils.getCursorString(c, "DTOTIME");
        h.DTOUSER = Utils.getCursorString(c, "DTOUSER"); h.DTOMACID = Utils.getCursorString(c, "DTOMACID");
        h.AUTHUSER = Utils.getCursorString(c, "AUTHUSER");
        return h;
    }

    private List<DEBDISPHDR> queryHDRs(String where, String[] args, String order) {
        List<DEBDISPHDR> list = new ArrayList<>();
        // A null column list selects all columns, which toHDR reads by name; try-with-resources
        // closes the cursor even if mapping throws.
        try (Cursor c = getReadableDatabase().query(T_HDR, null, where, args, null, null, order)) {
            while (c.moveToNext()) list.add(toHDR(c));
        }
        return list;
    }

    /** Inserts or replaces the header by (CO, BRANCH, DISPATCHNO); false when it could not be stored. */
    public boolean updateDEBDISPHDR(DEBDISPHDR h) {
        try {
            // insertWithOnConflict returns -1 when no row is stored, and anything thrown is caught
            // here, so both cases give false.
            return getWritableDatabase().insertWithOnConflict(T_HDR, null, values(h), SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            e.fillInStackTrace();
            return false;
        }
    }

    /** The note with this dispatch number, or null. */
    public DEBDISPHDR getDEBDISPHDR(String CO, String BRANCH, int DISPATCHNO) {
        // The number is bound as text, and the INTEGER type of DISPATCHNO makes SQLite compare it
        // as a number, so "5" matches a stored 5.
        List<DEBDISPHDR> l = queryHDRs("CO=? AND BRANCH=? AND DISPATCHNO=?",
                new String[]{nz(CO), nz(BRANCH), String.valueOf(DISPATCHNO)}, null);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The dispatch in progress (DISPATCHNO 0) for the document, or null. */
    public DEBDISPHDR getDEBDISPHDR(String CO, String BRANCH, String TXTP, String DOCNO) {
        // The table key allows at most one DISPATCHNO 0 row per company and branch, so at most one
        // row can match here.
        List<DEBDISPHDR> l = queryHDRs("CO=? AND BRANCH=? AND TXTP=? AND DOCNO=? AND DISPATCHNO=0",
                new String[]{nz(CO), nz(BRANCH), nz(TXTP), nz(DOCNO)}, null);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Saved notes (DISPATCHNO > 0) matching keyword in document no, account, name or dispatch no ("" = all), newest first. */
    public List<DEBDISPHDR> getDEBDISPHDRs(String CO, String BRANCH, String keyword) {
        String kw = nz(keyword).trim();
        String where = "CO=? AND BRANCH=? AND DISPATCHNO>0";
        String[] args;
        if (kw.isEmpty()) {
            args = new String[]{nz(CO), nz(BRANCH)};
        } else {
            where += " AND (DOCNO LIKE ? OR ACCOUNT LIKE ? OR NAME LIKE ? OR CAST(DISPATCHNO AS TEXT) LIKE ?)";
            // The same pattern is bound four times; a % or _ in the keyword acts as a wildcard,
            // and SQLite LIKE ignores ASCII case. Example: keyword "12" gives "%12%", which
            // matches DOCNO "A120" or dispatch number 312.
            String like = "%" + kw + "%";
            args = new String[]{nz(CO), nz(BRANCH), like, like, like, like};
        }
        // DISPDATE and DISPTIME are TEXT, so rows sort by their character order, with the dispatch
        // number breaking ties.
        return queryHDRs(where, args, "DISPDATE DESC, DISPTIME DESC, DISPATCHNO DESC");
    }

    // ***** Dispatch lines

    private static ContentValues values(DEBDISPDET d) {
        ContentValues v = new ContentValues();
        v.put("CO", nz(d.CO)); v.put("BRANCH", nz(d.BRANCH)); v.put("ACCOUNT", nz(d.ACCOUNT)); v.put("TXTP", nz(d.TXTP));
        v.put("DOCNO", nz(d.DOCNO)); v.put("DISPATCHNO", d.DISPATCHNO); v.put("DispatchID", d.DispatchID);
        v.put("LINENO", d.LINENO); v.put("UNITS", d.UNITS); v.put("STOCKCODE", nz(d.STOCKCODE)); v.put("LINKCODE", nz(d.LINKCODE));
        v.put("DESCRIPTION1", nz(d.DESCRIPTION1)); v.put("DESCRIPTION2", nz(d.DESCRIPTION2)); v.put("TILEITEM", nz(d.TILEITEM));
        v.put("WH", nz(d.WH)); v.put("SQMBOX", d.SQMBOX); v.put("NOOFBOX", d.NOOFBOX); v.put("WEIGHT", d.WEIGHT);
        v.put("QUANTITY", d.QUANTITY); v.put("INVQTY", d.INVQTY); v.put("DISPATCHQTY", d.DISPATCHQTY);
        v.put("DISPATCHBALANCE", d.DISPATCHBALANCE);
        return v;
    }

    private static DEBDISPDET toDET(Cursor c) {
        DEBDISPDET d = new DEBDISPDET();
        d.CO = Utils.getCursorString(c, "CO"); d.BRANCH = Utils.getCursorString(c, "BRANCH");
        d.ACCOUNT = Utils.getCursorString(c, "ACCOUNT"); d.TXTP = Utils.getCursorString(c, "TXTP");
        d.DOCNO = Utils.getCursorString(c, "DOCNO"); d.DISPATCHNO = Utils.getCursorINT(c, "DISPATCHNO");
        d.DispatchID = Utils.getCursorINT(c, "DispatchID"); d.LINENO = Utils.getCursorINT(c, "LINENO");
        d.UNITS = Utils.getCursorINT(c, "UNITS"); d.STOCKCODE = Utils.getCursorString(c, "STOCKCODE");
        d.LINKCODE = Utils.getCursorString(c, "LINKCODE"); d.DESCRIPTION1 = Utils.getCursorString(c, "DESCRIPTION1");
        d.DESCRIPTION2 = Utils.getCursorString(c, "DESCRIPTION2"); d.TILEITEM = Utils.getCursorString(c, "TILEITEM");
        d.WH = Utils.getCursorString(c, "WH"); d.SQMBOX = getFloat(c, "SQMBOX"); d.NOOFBOX = getFloat(c, "NOOFBOX");
        d.WEIGHT = getFloat(c, "WEIGHT"); d.QUANTITY = getFloat(c, "QUANTITY"); d.INVQTY = getFloat(c, "INVQTY");
        d.DISPATCHQTY = getFloat(c, "DISPATCHQTY"); d.DISPATCHBALANCE = getFloat(c, "DISPATCHBALANCE");
        return d;
    }

    /** Stores the lines (replacing lines with the same CO, BRANCH, DISPATCHNO, LINENO). */
    public void createDEBDISPDET(List<DEBDISPDET> lines) {
        SQLiteDatabase db = getWritableDatabase();
        // The batch runs in one transaction. If any insert throws, setTransactionSuccessful is
        // skipped, endTransaction rolls back every line, and the exception still reaches the
        // caller.
        db.beginTransaction();
        try {
            for (DEBDISPDET d : lines) db.insertWithOnConflict(T_DET, null, values(d), SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Inserts or replaces one line by (CO, BRANCH, DISPATCHNO, LINENO). */
    public boolean updateDEBDISPDET_Generic(DEBDISPDET d) {
        return getWritableDatabase().insertWithOnConflict(T_DET, null, values(d), SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /** Removes the lines of a dispatch number. */
    public void deleteDEBDISPDET(String CO, String BRANCH, String DISPATCHNO) {
        // Only lines are removed; the header row stays. The text number passes through
        // Utils.String2Int and String.valueOf before binding, so it is matched in int form.
        getWritableDatabase().delete(T_DET, "CO=? AND BRANCH=? AND DISPATCHNO=?",
                new String[]{nz(CO), nz(BRANCH), String.valueOf(Utils.String2Int(DISPATCHNO))});
    }

    /** Lines of a dispatch number in line order. */
    public List<DEBDISPDET> getDEBDISPDETs(String CO, String BRANCH, int DISPATCHNO) {
        List<DEBDISPDET> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(T_DET, null, "CO=? AND BRANCH=? AND DISPATCHNO=?",
                new String[]{nz(CO), nz(BRANCH), String.valueOf(DISPATCHNO)}, null, null, "LINENO ASC")) {
            while (c.moveToNext()) list.add(toDET(c));
        }
        return list;
    }

    // ***** Kit components

    private static ContentValues values(TempKitItem k) {
        // RECID is left out, so an update keeps the row's id and an insert gets a new one.
        ContentValues v = new ContentValues();
        v.put("CO", nz(k.CO)); v.put("BRANCH", nz(k.BRANCH)); v.put("TXTP", nz(k.TXTP)); v.put("DOCNO", nz(k.DOCNO));
        v.put("PARENT", nz(k.PARENT)); v.put("STOCKCODE", nz(k.STOCKCODE)); v.put("LINKCODE", nz(k.LINKCODE));
        v.put("DESCRIPTION1", nz(k.DESCRIPTION1)); v.put("PRODUCTITEM", nz(k.PRODUCTITEM)); v.put("DTO", nz(k.DTO));
        v.put("QUANTITY", k.QUANTITY); v.put("CAPTURE_QTY", k.CAPTURE_QTY); v.put("FIXEDCOST", k.FIXEDCOST);
        return v;
    }

    private static TempKitItem toKit(Cursor c) {
        TempKitItem k = new TempKitItem();
        k.RECID = Utils.getCursorINT(c, "RECID");
        k.CO = Utils.getCursorString(c, "CO"); k.BRANCH = Utils.getCursorString(c, "BRANCH");
        k.TXTP = Utils.getCursorString(c, "TXTP"); k.DOCNO = Utils.getCursorString(c, "DOCNO");
        k.PARENT = Utils.getCursorString(c, "PARENT"); k.STOCKCODE = Utils.getCursorString(c, "STOCKCODE");
        k.LINKCODE = Utils.getCursorString(c, "LINKCODE"); k.DESCRIPTION1 = Utils.getCursorString(c, "DESCRIPTION1");
        k.PRODUCTITEM = Utils.getCursorString(c, "PRODUCTITEM"); k.DTO = Utils.getCursorString(c, "DTO");
        k.QUANTITY = getFloat(c, "QUANTITY"); k.CAPTURE_QTY = getFloat(c, "CAPTURE_QTY"); k.FIXEDCOST = getFloat(c, "FIXEDCOST");
        return k;
    }

    /**
     * The placeholder order must match kitKey and the UNIQUE clause in onCreate.
     */
    private static final String KIT_KEY = "CO=? AND BRANCH=? AND TXTP=? AND DOCNO=? AND PARENT=? AND STOCKCODE=? AND LINKCODE=?";

    private static String[] kitKey(TempKitItem k) {
        return new String[]{nz(k.CO), nz(k.BRANCH), nz(k.TXTP), nz(k.DOCNO), nz(k.PARENT), nz(k.STOCKCODE), nz(k.LINKCODE)};
    }

    private List<TempKitItem> queryKits(String where, String[] args) {
        List<TempKitItem> list = new ArrayList<>();
        // Ordering by RECID ascending returns components in the order their rows were created.
        try (Cursor c = getReadableDatabase().query(T_KIT, null, where, args, null, null, "RECID ASC")) {
            while (c.moveToNext()) list.add(toKit(c));
        }
        return list;
    }

    /** Updates the component with the same key (keeping its RECID), or adds it. */
    public void updateKitItems(TempKitItem k) {
        SQLiteDatabase db = getWritableDatabase();
        // The update runs first so an existing row keeps its RECID; a new row is inserted only
        // when no row has this key.
        if (db.update(T_KIT, values(k), KIT_KEY, kitKey(k)) == 0) db.insert(T_KIT, null, values(k));
    }

    /** Adds the components (replacing ones with the same key). */
    public void createKitItems(List<TempKitItem> items) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Unlike updateKitItems, a key clash here makes SQLite delete the old row and insert a
            // new one, so a replaced component gets a new RECID and moves to the end of the RECID
            // order.
            for (TempKitItem k : items) db.insertWithOnConflict(T_KIT, null, values(k), SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Saves the component by its RECID. */
    public void updateKitItem_ID(TempKitItem k) {
        // Every column is rewritten, key columns included. If the new key values clash with
        // another row, the UNIQUE constraint makes the update throw; a RECID with no row changes
        // nothing.
        getWritableDatabase().update(T_KIT, values(k), "RECID=?", new String[]{String.valueOf(k.RECID)});
    }

    /** Removes the components of the kit line PARENT of a document. */
    public void deleteKitItems(String CO, String BRANCH, String TXTP, String DOCNO, String PARENT) {
        getWritableDatabase().delete(T_KIT, "CO=? AND BRANCH=? AND TXTP=? AND DOCNO=? AND PARENT=?",
                new String[]{nz(CO), nz(BRANCH), nz(TXTP), nz(DOCNO), nz(PARENT)});
    }

    /** Components of the kit line PARENT of a document. */
    public List<TempKitItem> getKitItems(String CO, String BRANCH, String TXTP, String DOCNO, String PARENT) {
        return queryKits("CO=? AND BRANCH=? AND TXTP=? AND DOCNO=? AND PARENT=?",
                new String[]{nz(CO), nz(BRANCH), nz(TXTP), nz(DOCNO), nz(PARENT)});
    }

    /** Components of any kit line of a document that are this stock code / link code. */
    public List<TempKitItem> getKitItems(String CO, String BRANCH, String TXTP, String DOCNO, String STOCKCODE, String LINKCODE) {
        // PARENT is not filtered, so a component that sits under several kit lines comes back once
        // per line.
        return queryKits("CO=? AND BRANCH=? AND TXTP=? AND DOCNO=? AND STOCKCODE=? AND LINKCODE=?",
                new String[]{nz(CO), nz(BRANCH), nz(TXTP), nz(DOCNO), nz(STOCKCODE), nz(LINKCODE)});
    }

    /** One component of the kit line PARENT, or null. */
    public TempKitItem getKitItem(String CO, String BRANCH, String TXTP, String DOCNO, String PARENT, String STOCKCODE, String LINKCODE) {
        List<TempKitItem> l = queryKits(KIT_KEY,
                new String[]{nz(CO), nz(BRANCH), nz(TXTP), nz(DOCNO), nz(PARENT), nz(STOCKCODE), nz(LINKCODE)});
        // The UNIQUE key allows at most one match.
        return l.isEmpty() ? null : l.get(0);
    }

    // ***** Warehouses, companies, branches, branch share

    public void updateWH(SYSWH wh) {
        ContentValues v = new ContentValues();
        v.put("WH", nz(wh.WH));
        v.put("WHNAME", nz(wh.WHNAME));
        // Replaces any warehouse with the same code.
        getWritableDatabase().insertWithOnConflict(T_WH, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public SYSWH getWH(String WH) {
        try (Cursor c = getReadableDatabase().query(T_WH, null, "WH=?", new String[]{nz(WH)}, null, null, null)) {
            // Returns null when the code is not stored.
            return c.moveToFirst() ? new SYSWH(Utils.getCursorString(c, "WH"), Utils.getCursorString(c, "WHNAME")) : null;
        }
    }

    /** All warehouses by code (a new, changeable list). */
    public List<SYSWH> getWHs() {
        List<SYSWH> list = new ArrayList<>();
        // Codes sort as text, so "10" comes before "9".
        try (Cursor c = getReadableDatabase().query(T_WH, null, null, null, null, null, "WH ASC")) {
            while (c.moveToNext()) list.add(new SYSWH(Utils.getCursorString(c, "WH"), Utils.getCursorString(c, "WHNAME")));
        }
        return list;
    }

    public void clearWH() {
        clear(T_WH);
    }

    public void updateSysCompany(SysCompany co) {
        ContentValues v = new ContentValues();
        v.put("CO", nz(co.CO));
        v.put("CONAME", nz(co.CONAME));
        // Replaces any company with the same code.
        getWritableDatabase().insertWithOnConflict(T_CO, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public SysCompany getSysCompany(String CO) {
        try (Cursor c = getReadableDatabase().query(T_CO, null, "CO=?", new String[]{nz(CO)}, null, null, null)) {
            if (!c.moveToFirst()) return null;
            SysCompany co = new SysCompany();
            co.CO = Utils.getCursorString(c, "CO");
            co.CONAME = Utils.getCursorString(c, "CONAME");
            return co;
        }
    }

    public void updateSysBranch(SysBranch b) {
        ContentValues v = new ContentValues();
        v.put("CO", nz(b.CO));
        v.put("BRANCH", nz(b.BRANCH));
        v.put("BRName", nz(b.BRName));
        // Replaces the name of an existing company and branch pair.
        getWritableDatabase().insertWithOnConflict(T_BR, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public SysBranch getSysBranch(String CO, String BRANCH) {
        try (Cursor c = getReadableDatabase().query(T_BR, null, "CO=? AND BRANCH=?", new String[]{nz(CO), nz(BRANCH)}, null, null, null)) {
            if (!c.moveToFirst()) return null;
            SysBranch b = new SysBranch();
            b.CO = Utils.getCursorString(c, "CO");
            b.BRANCH = Utils.getCursorString(c, "BRANCH");
            b.BRName = Utils.getCursorString(c, "BRName");
            return b;
        }
    }

    public void updateSYSBRSHARE(SysBrShare s) {
        ContentValues v = new ContentValues();
        v.put("CO", nz(s.CO));
        v.put("BRANCH", nz(s.BRANCH));
        v.put("SHSTK", nz(s.SHSTK));
        // There is one share row per company and branch; a new write replaces the old SHSTK.
        getWritableDatabase().insertWithOnConflict(T_SHARE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public SysBrShare getSYSBRSHARE(String CO, String BRANCH) {
        try (Cursor c = getReadableDatabase().query(T_SHARE, null, "CO=? AND BRANCH=?", new String[]{nz(CO), nz(BRANCH)}, null, null, null)) {
            if (!c.moveToFirst()) return null;
            SysBrShare s = new SysBrShare();
            s.CO = Utils.getCursorString(c, "CO");
            s.BRANCH = Utils.getCursorString(c, "BRANCH");
            s.SHSTK = Utils.getCursorString(c, "SHSTK");
            return s;
        }
    }

    // ***** Parameters (USERCODE "" = branch parameters)

    /** Stores (replaces) each numbered parameter of the company / branch / user. */
    public void updateSysParameters(String CO, String BRANCH, String USERCODE, SparseArray<String> params) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // SparseArray iterates keys in ascending order. Numbers absent from params keep their
            // stored values: stored {1:"A", 2:"B"} with params {2:"C"} leaves {1:"A", 2:"C"}.
            for (int i = 0; i < params.size(); i++) {
                ContentValues v = new ContentValues();
                v.put("CO", nz(CO));
                v.put("BRANCH", nz(BRANCH));
                v.put("USERCODE", nz(USERCODE));
                v.put("PARAMNO", params.keyAt(i));
                v.put("VALUE", nz(params.valueAt(i)));
                db.insertWithOnConflict(T_PARAM, null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The numbered parameters of the company / branch / user (empty when none are stored). */
    public SparseArray<String> getSysParameters(String CO, String BRANCH, String USERCODE) {
        SparseArray<String> map = new SparseArray<>();
        // The primary key allows one row per number, so each PARAMNO is put into the map once.
        try (Cursor c = getReadableDatabase().query(T_PARAM, null, "CO=? AND BRANCH=? AND USERCODE=?",
                new String[]{nz(CO), nz(BRANCH), nz(USERCODE)}, null, null, "PARAMNO ASC")) {
            while (c.moveToNext()) map.put(Utils.getCursorINT(c, "PARAMNO"), Utils.getCursorString(c, "VALUE"));
        }
        return map;
    }

    public void clearSysParameter() {
        // Empties the parameters of all companies, branches and users, not only the current ones.
        clear(T_PARAM);
    }

    // ***** Tables only emptied on a parameter reset

    public void clearSysAccess() {
        // This method and the six below each empty a whole generic table, regardless of company or
        // branch.
        clear(T_ACCESS);
    }

    public void clearSalesReps() {
        clear(T_REP);
    }

    public void clearTXTPs() {
        clear(T_TXTP);
    }

    public void clearSysTax() {
        clear(T_TAX);
    }

    public void clearUsers() {
        clear(T_USERS);
    }

    public void clearUserGroups() {
        clear(T_GROUPS);
    }

    public void clearSysTenders() {
        clear(T_TENDER);
    }

    // ***** Connection profile and settings

    /** The saved connection profile, or null. */
    public ConnectionProfile getProfile() {
        // Only the row with ID 1 is read, the row that saveProfile writes.
        try (Cursor c = getReadableDatabase().query(T_PROFILE, null, "ID=1", null, null, null, null)) {
            if (!c.moveToFirst()) return null;
            ConnectionProfile p = new ConnectionProfile();
            p.Name = Utils.getCursorString(c, "Name");
            p.ServerCode = Utils.getCursorString(c, "ServerCode");
            p.Account = Utils.getCursorString(c, "Account");
            p.Host = Utils.getCursorString(c, "Host");
            p.Port = Utils.getCursorString(c, "Port");
            p.Primary_DB_NAME = Utils.getCursorString(c, "Primary_DB_NAME");
            p.User = Utils.getCursorString(c, "User");
            p.Password = Utils.getCursorString(c, "Password");
            return p;
        }
    }

    public void saveProfile(ConnectionProfile p) {
        ContentValues v = new ContentValues();
        // The fixed id keeps a single profile row; each save replaces it whole.
        v.put("ID", 1);
        v.put("Name", nz(p.Name));
        v.put("ServerCode", nz(p.ServerCode));
        v.put("Account", nz(p.Account));
        v.put("Host", nz(p.Host));
        v.put("Port", nz(p.Port));
        v.put("Primary_DB_NAME", nz(p.Primary_DB_NAME));
        v.put("User", nz(p.User));
        v.put("Password", nz(p.Password));
        getWritableDatabase().insertWithOnConflict(T_PROFILE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public SparseArray<String> getSettings() {
        SparseArray<String> map = new SparseArray<>();
        // Returns every setting, keyed by SETTINGNO.
        try (Cursor c = getReadableDatabase().query(T_SETTING, null, null, null, null, null, "SETTINGNO ASC")) {
            while (c.moveToNext()) map.put(Utils.getCursorINT(c, "SETTINGNO"), Utils.getCursorString(c, "VALUE"));
        }
        return map;
    }

    public void saveSetting(int no, String value) {
        ContentValues v = new ContentValues();
        v.put("SETTINGNO", no);
        v.put("VALUE", nz(value));
        // Replaces the value stored under this number.
        getWritableDatabase().insertWithOnConflict(T_SETTING, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
