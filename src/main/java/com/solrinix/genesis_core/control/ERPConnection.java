/*
 * Reads from and writes to the ERP's PostgreSQL database with plain JDBC. The query methods open
 * their own connection from the profile and run parameterised SQL through prepare, rows and
 * update, and each row becomes a model object through a Row lambda. They catch failures:
 * ErrorMessage is cleared at the start and filled on error, and the method returns an empty list,
 * null or an error code instead. Most queries are limited to GLOBAL_SESSION.ACCOUNT_COMPANY and
 * ACCOUNT_BRANCH, so a user must be signed in before they run. SaveDispatch runs all its writes in
 * one transaction, and LoadParameters copies the ERP's lookup rows into the local store.
 */
package com.solrinix.genesis_core.control;

import android.util.SparseArray;

import com.solrinix.genesis_core.model.ConnectionProfile;
import com.solrinix.genesis_core.model.DEBDISPHDR;
import com.solrinix.genesis_core.model.DEBDISPINV;
import com.solrinix.genesis_core.model.DOCHeader;
import com.solrinix.genesis_core.model.DispatchGrid;
import com.solrinix.genesis_core.model.STKKitMaster;
import com.solrinix.genesis_core.model.SYSWH;
import com.solrinix.genesis_core.model.StkMaster;
import com.solrinix.genesis_core.model.SysBrShare;
import com.solrinix.genesis_core.model.SysBranch;
import com.solrinix.genesis_core.model.SysCompany;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

import static com.solrinix.genesis_core.control.Utils.nz;

/**
 * The link to the company's ERP database: plain JDBC to PostgreSQL, host, port, database, user and
 * password taken from the connection profile.
 */
public class ERPConnection {

    /**
     * Holds the last failure for callers to check after a call. query, GetDebDispInv, SaveDispatch
     * and LoadParameters clear it first, so after one of them returns, a non-empty value means
     * that call failed.
     */
    public StringBuilder ErrorMessage = new StringBuilder();
    /**
     * Only GetDebDispInv writes these. It resets them to 0 first, so they stay 0 when the count
     * query fails.
     */
    public int PAGE_NUM = 0;
    public int TOTAL_PAGES = 0;

    private final ConnectionProfile profile;

    public ERPConnection(ConnectionProfile profile) {
        this.profile = profile;
    }

    private Connection open() throws SQLException {
        try {
            Class.forName("org.postgresql.Driver");
        } catch (ClassNotFoundException e) {
            throw new SQLException("PostgreSQL driver not found", e);
        }
        String url = "jdbc:postgresql://" + profile.Host + (profile.Port.isEmpty() ? "" : ":" + profile.Port) + "/" + profile.Primary_DB_NAME;
        Properties props = new Properties();
        props.setProperty("user", profile.User);
        props.setProperty("password", profile.Password);
        props.setProperty("connectTimeout", "10");
        return DriverManager.getConnection(url, props);
    }

    /**
     * Appends rather than replaces, and callers clear the buffer before each operation, so it
     * holds one failure. When the exception has no message, its toString (the class name) is used.
     */
    private void setError(Exception e) {
        ErrorMessage.append(e.getMessage() == null ? e.toString() : e.getMessage());
    }

    /** Reads one object from the current row. */
    private interface Row<T> {
        /**
         * rows calls this once after each rs.next(), so read must only take values and must not
         * move the cursor.
         */
        T read(ResultSet rs) throws SQLException;
    }

    /**
     * Binds params by position from index 1 with setObject, so the driver picks the SQL type from
     * the Java type (String, Integer, BigDecimal, java.sql.Array). The number of params must equal
     * the number of ?, or execution fails. The caller closes the statement.
     */
    private static PreparedStatement prepare(Connection con, String sql, Object... params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
        return ps;
    }

    /** The rows of a query whose ? take params in order. */
    private static <T> List<T> rows(Connection con, Row<T> row, String sql, Object... params) throws SQLException {
        List<T> list = new ArrayList<>();
        // Only the statement and result set are closed here. The connection stays open, so several
        // calls can share it inside one transaction, as SaveDispatch does.
        try (PreparedStatement ps = prepare(con, sql, params); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) list.add(row.read(rs));
        }
        return list;
    }

    /**
     * Returns the number of rows changed; SaveDispatch treats anything but 1 as a missing row.
     */
    private static int update(Connection con, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = prepare(con, sql, params)) {
            return ps.executeUpdate();
        }
    }

    /** The rows of a query on a new connection; empty on failure, with the reason in ErrorMessage. */
    private <T> List<T> query(Row<T> row, String sql, Object... params) {
        // Cleared before the attempt, so an empty list with an empty ErrorMessage means no rows,
        // while an empty list with a message means failure; CheckUser depends on this difference.
        ErrorMessage.setLength(0);
        try (Connection con = open()) {
            return rows(con, row, sql, params);
        } catch (Exception e) {
            setError(e);
            return new ArrayList<>();
        }
    }

    /** The first row of a query, null when there is none or it fails. */
    private <T> T first(Row<T> row, String sql, Object... params) {
        // null means either no row or failure; callers tell the two apart through ErrorMessage.
        List<T> list = query(row, sql, params);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Whether the profile's server accepts a connection (socket to Host:Port, short timeout). */
    public boolean isReachable() {
        // Only tests that a TCP connection opens within 2000 ms; no credentials are checked. An
        // empty Port means 5432, PostgreSQL's default, and a Port such as "abc" returns false
        // without trying to connect.
        if (profile == null || profile.Host.isEmpty()) return false;
        int port = 5432;
        try {
            if (!profile.Port.isEmpty()) port = Integer.parseInt(profile.Port.trim());
        } catch (NumberFormatException e) {
            return false;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(profile.Host, port), 2000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** key0 "0" ok (else error code), key1 message, key2 USERNAME, key3 CO, key4 BRANCH. */
    public SparseArray<String> CheckUser(String usercode, String password) {
        // Checks run in order: query failure (E-0006), unknown user (1), wrong password (2). The
        // user code matches case-insensitively, but the password is compared exactly. Only the
        // first row returned is used. On success the loop copies array slots 1..3 to keys 2..4, so
        // username goes to key 2, co to key 3 and branch to key 4.
        SparseArray<String> result = new SparseArray<>();
        List<String[]> users = query(rs -> new String[]{rs.getString("password"), rs.getString("username"), rs.getString("co"), rs.getString("branch")},
                "SELECT username, password, co, branch FROM sysusers WHERE upper(usercode) = upper(?)", usercode);
        if (ErrorMessage.length() > 0) {
            result.put(0, "E-0006");
            result.put(1, ErrorMessage.toString());
        } else if (users.isEmpty()) {
            result.put(0, "1");
            result.put(1, "Invalid User Code[" + usercode + "]");
        } else if (!users.get(0)[0].equals(password)) {
            result.put(0, "2");
            result.put(1, "Invalid Password");
        } else {
            result.put(0, "0");
            result.put(1, "Welcome " + users.get(0)[1]);
            for (int i = 1; i < 4; i++) result.put(i + 1, users.get(0)[i]);
        }
        return result;
    }

    /** Newest version string the ERP lists for the app ("" if none). */
    public String GetLatestVersion(String appId) {
        // When two rows share the newest released value, the higher id wins. "" stands for both no
        // row and failure, so ErrorMessage tells them apart.
        String version = first(rs -> rs.getString(1),
                "SELECT version FROM appversions WHERE appid = ? ORDER BY released DESC, id DESC LIMIT 1", appId);
        return version == null ? "" : version;
    }

    /**
     * Invoices of the signed-in company and branch whose dispatch status is among statuses, matching
     * keyword on document number, account or name; one page, newest first.
     */
    public List<DEBDISPINV> GetDebDispInv(String version, String keyword, String param3, String[] statuses,
                                          String param5, int page, int pageSize, boolean param8) {
        ErrorMessage.setLength(0);
        List<DEBDISPINV> list = new ArrayList<>();
        PAGE_NUM = 0;
        TOTAL_PAGES = 0;
        // An empty status array makes cardinality 0, so no status filter applies; an empty keyword
        // skips the text filter. Each ? takes one value, so the array is bound twice and the
        // keyword four times. The order of filter below must match the order of ? here.
        String where = " FROM debinvhdr WHERE co = ? AND branch = ?"
                + " AND (cardinality(?::varchar[]) = 0 OR dispatchstatus = ANY(?::varchar[]))"
                + " AND (? = '' OR docno ILIKE '%' || ? || '%' OR account ILIKE '%' || ? || '%' OR name ILIKE '%' || ? || '%')";
        String kw = keyword == null ? "" : keyword.trim();
        try (Connection con = open()) {
            // createArrayOf needs an open connection, which is why the array is built inside the
            // try. A null statuses becomes an empty array, which gives every status.
            java.sql.Array sts = con.createArrayOf("varchar", statuses == null ? new String[0] : statuses);
            Object[] filter = {GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH, sts, sts, kw, kw, kw, kw};
            // The count uses the same WHERE clause and values as the page query, so TOTAL_PAGES
            // agrees with the pages. count(*) returns exactly one row, so get(0) is safe.
            int total = rows(con, rs -> rs.getInt(1), "SELECT count(*)" + where, filter).get(0);
            if (page < 1) page = 1;
            // docno DESC breaks ties on date and time, so the order is the same on every call and
            // pages neither overlap nor skip rows.
            String sql = "SELECT txtp, docno, docdate, account, name, telephone" + where
                    + " ORDER BY docdate DESC, trantime DESC, docno DESC";
            Object[] params = filter;
            if (pageSize > 0) {
                // Ceiling division. With 45 rows and pageSize 20, (45+19)/20 = 3 pages, and page 3
                // gets OFFSET 40 and returns 5 rows. LIMIT and OFFSET are appended last, matching
                // their ? at the end of the SQL.
                TOTAL_PAGES = (total + pageSize - 1) / pageSize;
                sql += " LIMIT ? OFFSET ?";
                params = java.util.Arrays.copyOf(filter, filter.length + 2);
                params[filter.length] = pageSize;
                params[filter.length + 1] = (page - 1) * pageSize;
            } else {
                // pageSize of zero or less drops LIMIT, so the whole result is one page (none when
                // empty).
                TOTAL_PAGES = total > 0 ? 1 : 0;
            }
            // Records the page after clamping, even when it lies past TOTAL_PAGES. Page 5 of 3
            // with size 20 gives OFFSET 80 and an empty list.
            PAGE_NUM = page;
            list = rows(con, rs -> {
                DEBDISPINV inv = new DEBDISPINV();
                inv.TXTP = rs.getString("txtp");
                inv.DOCNO = rs.getString("docno");
                inv.DOCDATE = rs.getString("docdate");
                inv.ACCOUNT = rs.getString("account");
                inv.NAME = rs.getString("name");
                inv.TELEPHONE = rs.getString("telephone");
                return inv;
            }, sql, params);
        } catch (Exception e) {
            setError(e);
        }
        return list;
    }

    /** The document's header (signed-in company and branch), null when not found. */
    public DOCHeader GetDocHeader(String TXTP, String DOCNO) {
        // The columns are read by name from SELECT *, so each one named here must exist in
        // debinvhdr. A missing column throws inside first, which gives null with the reason in
        // ErrorMessage. TRANDATE comes from the docdate column.
        return first(rs -> {
            DOCHeader h = new DOCHeader();
            h.CO = rs.getString("co");
            h.BRANCH = rs.getString("branch");
            h.WH = rs.getString("wh");
            h.ACCOUNT = rs.getString("account");
            h.NAME = rs.getString("name");
            h.TXTP = rs.getString("txtp");
            h.DOCNO = rs.getString("docno");
            h.TILLNO = rs.getInt("tillno");
            h.TRANDATE = rs.getString("docdate");
            h.TRANTIME = rs.getString("trantime");
            h.DTOUSER = rs.getString("dtouser");
            h.ADDRESS1 = rs.getString("address1");
            h.ADDRESS2 = rs.getString("address2");
            h.ADDRESS3 = rs.getString("address3");
            h.ADDRESS4 = rs.getString("address4");
            h.TELEPHONE = rs.getString("telephone");
            h.CellPhone = rs.getString("cellphone");
            h.BASETYPE = rs.getString("basetype");
            h.BASEREF = rs.getString("baseref");
            h.SourceBranch = rs.getString("sourcebranch");
            return h;
        }, "SELECT * FROM debinvhdr WHERE co = ? AND branch = ? AND txtp = ? AND docno = ?",
                GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH, TXTP, DOCNO);
    }

    /**
     * The getters add more conditions to these statements, for example GetWH adds " AND wh = ?",
     * and LoadParameters adds ORDER BY. The statements must therefore end inside the WHERE clause
     * and carry no ORDER BY of their own.
     */
    private static final String WH_SQL = "SELECT wh, whname FROM syswh WHERE co = ? AND branch = ?";
    private static final String COMPANY_SQL = "SELECT co, coname FROM syscompany WHERE co = ?";
    private static final String BRANCH_SQL = "SELECT co, branch, brname FROM sysbranch WHERE co = ? AND branch = ?";
    private static final String BRSHARE_SQL = "SELECT co, branch, shstk FROM sysbrshare WHERE co = ? AND branch = ?";

    /**
     * The single-record getters and LoadParameters share these readers, so lookups and the local
     * store map the same columns.
     */
    private static SYSWH readWH(ResultSet rs) throws SQLException {
        return new SYSWH(rs.getString("wh"), rs.getString("whname"));
    }

    private static SysCompany readCompany(ResultSet rs) throws SQLException {
        SysCompany c = new SysCompany();
        c.CO = rs.getString("co");
        c.CONAME = rs.getString("coname");
        return c;
    }

    private static SysBranch readBranch(ResultSet rs) throws SQLException {
        SysBranch b = new SysBranch();
        b.CO = rs.getString("co");
        b.BRANCH = rs.getString("branch");
        b.BRName = rs.getString("brname");
        return b;
    }

    private static SysBrShare readBrShare(ResultSet rs) throws SQLException {
        SysBrShare s = new SysBrShare();
        s.CO = rs.getString("co");
        s.BRANCH = rs.getString("branch");
        s.SHSTK = rs.getString("shstk");
        return s;
    }

    /** Warehouse of the signed-in company and branch, null when not found. */
    public SYSWH GetWH(String wh) {
        // Values are bound in the order co, branch, wh, matching WH_SQL followed by the added
        // condition.
        return first(ERPConnection::readWH, WH_SQL + " AND wh = ?", GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH, wh);
    }

    /** Company, null when not found. */
    public SysCompany GetCompany(String co) {
        return first(ERPConnection::readCompany, COMPANY_SQL, co);
    }

    /** Branch of the signed-in company, null when not found. */
    public SysBranch GetBranch(String branch) {
        return first(ERPConnection::readBranch, BRANCH_SQL, GLOBAL_SESSION.ACCOUNT_COMPANY, branch);
    }

    /** Branch share settings of the signed-in company and branch, null when not found. */
    public SysBrShare GetSYSBRSHARE() {
        return first(ERPConnection::readBrShare, BRSHARE_SQL, GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH);
    }

    /** Components of a kit (signed-in company). */
    public List<STKKitMaster> GetStockKits(String stockcode) {
        // The inner join leaves out any component without a stkmaster row in the same company.
        return query(rs -> {
            STKKitMaster k = new STKKitMaster();
            k.KitStockCode = rs.getString("kitstockcode");
            k.KitLinkCode = rs.getString("kitlinkcode");
            k.Description1 = rs.getString("description1");
            k.KitQty = rs.getFloat("kitqty");
            k.KitFixedCost = rs.getFloat("kitfixedcost");
            k.KitProdItem = rs.getString("kitproditem");
            return k;
        }, "SELECT k.kitstockcode, k.kitlinkcode, s.description1, k.kitqty, k.kitfixedcost, k.kitproditem"
                + " FROM stkkits k JOIN stkmaster s ON s.co = k.co AND s.stockcode = k.kitstockcode"
                + " WHERE k.co = ? AND k.parent = ? ORDER BY k.kitstockcode", GLOBAL_SESSION.ACCOUNT_COMPANY, stockcode);
    }

    /** The document's lines with their and their stock master's dispatch details. */
    public List<DispatchGrid> GetDispatchGrid(String version, String TXTP, String DOCNO, String param4, String param5) {
        // lineid becomes DISPATCHID, which SaveDispatch later uses to update this line. The LEFT
        // JOIN with coalesce keeps lines that have no stock master and gives them '', 'N' or 0.
        // For a line of 10 with 4 already dispatched, DISPATCHBALANCE is 6.
        return query(rs -> {
            DispatchGrid g = new DispatchGrid();
            g.DISPATCHID = rs.getInt("lineid");
            g.CO = rs.getString("co");
            g.BRANCH = rs.getString("branch");
            g.TXTP = rs.getString("txtp");
            g.DOCNO = rs.getString("docno");
            g.ACCOUNT = rs.getString("account");
            g.STOCKCODE = rs.getString("stockcode");
            g.LINKCODE = rs.getString("linkcode");
            g.DESCRIPTION1 = rs.getString("description1");
            g.DESCRIPTION2 = rs.getString("description2");
            g.WH = rs.getString("wh");
            g.QUANTITY = rs.getFloat("quantity");
            g.INVQTY = g.QUANTITY;
            g.DISPATCHQTY = rs.getFloat("dispatchqty");
            g.DISPATCHBALANCE = g.QUANTITY - g.DISPATCHQTY;
            g.DISPATCHITEM = rs.getString("dispatchitem");
            g.STK_DISPATCHITEM = rs.getString("stk_dispatchitem");
            g.STOCKTYPE = rs.getString("stocktype");
            g.TILEITEM = rs.getString("tileitem");
            g.SQMBOX = rs.getFloat("sqmbox");
            g.WEIGHT = rs.getFloat("weight");
            g.UNITS = rs.getInt("units");
            return g;
        }, "SELECT d.lineid, d.co, d.branch, d.txtp, d.docno, h.account, d.stockcode, d.linkcode, d.description1,"
                + " d.description2, d.wh, d.quantity, d.dispatchqty, d.dispatchitem,"
                + " coalesce(s.dispatchitem, '') AS stk_dispatchitem, coalesce(s.stocktype, '') AS stocktype,"
                + " coalesce(s.tileitem, 'N') AS tileitem, coalesce(s.sqmbox, 0) AS sqmbox,"
                + " coalesce(s.weight, 0) AS weight, coalesce(s.units, 0) AS units"
                + " FROM debinvdet d JOIN debinvhdr h ON h.co = d.co AND h.branch = d.branch AND h.txtp = d.txtp AND h.docno = d.docno"
                + " LEFT JOIN stkmaster s ON s.co = d.co AND s.stockcode = d.stockcode"
                + " WHERE d.co = ? AND d.branch = ? AND d.txtp = ? AND d.docno = ? ORDER BY d.lineno",
                GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH, TXTP, DOCNO);
    }

    /**
     * Stock of the signed-in company whose code, link code or barcode equals keyword, or whose
     * description contains it. Parameters after keyword are as the screens pass them; they do not
     * filter.
     */
    public List<StkMaster> SearchStock(String account, String priceCode, String wh, String keyword,
                                       boolean param5, boolean param6, boolean param7, boolean param8,
                                       boolean param9, boolean param10, int param11, int param12, boolean param13) {
        // With an empty keyword the code tests are false, but description ILIKE '%%' matches any
        // non-null description, so the search returns most stock. Branch is taken from the
        // session, not read from the database.
        String kw = keyword == null ? "" : keyword.trim();
        return query(rs -> {
            StkMaster s = new StkMaster();
            s.CO = rs.getString("co");
            s.Branch = GLOBAL_SESSION.ACCOUNT_BRANCH;
            s.StockCode = rs.getString("stockcode");
            s.LinkCode = rs.getString("linkcode");
            s.Description1 = rs.getString("description1");
            return s;
        }, "SELECT co, stockcode, linkcode, description1 FROM stkmaster WHERE co = ?"
                + " AND (upper(stockcode) = upper(?) OR (linkcode <> '' AND upper(linkcode) = upper(?))"
                + " OR (barcode <> '' AND barcode = ?)"
                + " OR description1 ILIKE '%' || ? || '%' OR description2 ILIKE '%' || ? || '%')"
                + " ORDER BY stockcode", GLOBAL_SESSION.ACCOUNT_COMPANY, kw, kw, kw, kw, kw);
    }

    /**
     * Saves a dispatch note in one transaction: next dispatch number of the company and branch, the
     * note and its lines with NEWQUANTITY above zero, the dispatched quantities of the document lines
     * and the document's dispatch status (P or C). key0 "0" / error code, key1 message, key2 number.
     */
    public SparseArray<String> SaveDispatch(DEBDISPHDR HEADER, List<DispatchGrid> lines) {
        ErrorMessage.setLength(0);
        SparseArray<String> result = new SparseArray<>();
        try (Connection con = open()) {
            // With auto-commit off, the number, the note, its lines and the status take effect
            // together at commit or not at all.
            con.setAutoCommit(false);
            try {
                // UPDATE ... RETURNING increments and reads in one statement. PostgreSQL keeps the
                // branch row locked until commit or rollback, so two saves for the same branch
                // wait for each other and get different numbers, and a rollback gives the number
                // back.
                List<Integer> numbers = rows(con, rs -> rs.getInt(1),
                        "UPDATE sysbranch SET lastdispatchno = lastdispatchno + 1 WHERE co = ? AND branch = ? RETURNING lastdispatchno",
                        HEADER.CO, HEADER.BRANCH);
                if (numbers.isEmpty())
                    throw new SQLException("Branch[" + HEADER.CO + "/" + HEADER.BRANCH + "] Not Found");
                int dispatchNo = numbers.get(0);

                update(con, "INSERT INTO debdisphdr (co, branch, dispatchno, dispdate, disptime, account, name, txtp, docno,"
                                + " address1, address2, address3, address4, postcode, telephone, cellphone, notes, wh,"
                                + " frombranch, sourcetxtp, sourcedocno, dtouser)"
                                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        nz(HEADER.CO), nz(HEADER.BRANCH), dispatchNo, nz(HEADER.DISPDATE), nz(HEADER.DISPTIME),
                        nz(HEADER.ACCOUNT), nz(HEADER.NAME), nz(HEADER.TXTP), nz(HEADER.DOCNO), nz(HEADER.ADDRESS1),
                        nz(HEADER.ADDRESS2), nz(HEADER.ADDRESS3), nz(HEADER.ADDRESS4), nz(HEADER.POSTCODE),
                        nz(HEADER.Telephone), nz(HEADER.CellPhone), nz(HEADER.NOTES), nz(HEADER.WH),
                        nz(HEADER.FROMBRANCH), nz(HEADER.SourceTxTp), nz(HEADER.SourceDocNo), nz(GLOBAL_SESSION.CURRENT_USERCODE));

                // lineNo counts before the skip, so stored line numbers keep their positions in
                // the list. NEWQUANTITY values 0, 5, 3 give detail rows with lineno 2 and 3.
                int lineNo = 0;
                for (DispatchGrid grid : lines) {
                    lineNo++;
                    if (grid.NEWQUANTITY <= 0) continue;
                    update(con, "INSERT INTO debdispdet (co, branch, dispatchno, lineno, dispatchid, stockcode, linkcode, description1,"
                                    + " description2, wh, quantity, invqty, units, weight, tileitem, sqmbox, noofbox)"
                                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                            nz(HEADER.CO), nz(HEADER.BRANCH), dispatchNo, lineNo, grid.DISPATCHID, nz(grid.STOCKCODE),
                            nz(grid.LINKCODE), nz(grid.DESCRIPTION1), nz(grid.DESCRIPTION2), nz(grid.WH),
                            decimal(grid.NEWQUANTITY), decimal(grid.INVQTY), grid.UNITS, decimal(grid.WEIGHT),
                            nz(grid.TILEITEM), decimal(grid.SQMBOX), decimal(grid.NOOFBOX));
                    // Must change exactly one document line. Any other count throws, and the catch
                    // below rolls back the whole dispatch, number included.
                    if (update(con, "UPDATE debinvdet SET dispatchqty = dispatchqty + ?"
                                    + " WHERE lineid = ? AND co = ? AND branch = ? AND txtp = ? AND docno = ?",
                            decimal(grid.NEWQUANTITY), grid.DISPATCHID, HEADER.CO, HEADER.BRANCH, HEADER.TXTP, HEADER.DOCNO) != 1)
                        throw new SQLException("Document Line[" + grid.DISPATCHID + " - " + grid.STOCKCODE + "] Not Found");
                }

                // Complete when no line flagged for dispatch (line and stock master) has a balance left
                int left = rows(con, rs -> rs.getInt(1),
                        "SELECT count(*) FROM debinvdet d JOIN stkmaster s ON s.co = d.co AND s.stockcode = d.stockcode"
                                + " WHERE d.co = ? AND d.branch = ? AND d.txtp = ? AND d.docno = ?"
                                + " AND d.dispatchitem = 'Y' AND s.dispatchitem = 'Y' AND d.dispatchqty < d.quantity",
                        HEADER.CO, HEADER.BRANCH, HEADER.TXTP, HEADER.DOCNO).get(0);
                // Any flagged line still short gives P (partial), otherwise C (complete). For two
                // flagged lines at 10/10 and 6/10, left is 1, so the status is P. Lines with no
                // stkmaster row are not counted by this join.
                if (update(con, "UPDATE debinvhdr SET dispatchstatus = ? WHERE co = ? AND branch = ? AND txtp = ? AND docno = ?",
                        left > 0 ? "P" : "C", HEADER.CO, HEADER.BRANCH, HEADER.TXTP, HEADER.DOCNO) != 1)
                    throw new SQLException("Document[" + HEADER.TXTP + " " + HEADER.DOCNO + "] Not Found");

                // Commits only after every insert and update has succeeded; the success keys are
                // filled after the commit.
                con.commit();
                result.put(0, "0");
                result.put(1, "Dispatch Note[" + dispatchNo + "] Saved");
                result.put(2, String.valueOf(dispatchNo));
            } catch (SQLException e) {
                // Undoes everything since auto-commit was turned off, then rethrows so the outer
                // catch records the message and the E-0006 code.
                con.rollback();
                throw e;
            }
        } catch (Exception e) {
            setError(e);
            result.put(0, "E-0006");
            result.put(1, ErrorMessage.toString());
        }
        return result;
    }

    private static java.math.BigDecimal decimal(float value) {
        // Goes through Float.toString so the database gets the float's short decimal form: 0.1f
        // becomes 0.1 rather than 0.100000001490116119384765625.
        return new java.math.BigDecimal(Float.toString(value));
    }

    /**
     * Reads the branch and user parameters, warehouses, company, branch and branch share of the
     * user's company and branch into the local store, then fills BR_Param and USER_TIL_Param.
     */
    public SparseArray<String> LoadParameters(String usercode, Consumer<String> progress) {
        // Every read shares one connection. Company and branch come from the ERP's user row, not
        // the session. Each progress message is sent before its step on the calling thread, so
        // progress must not be null.
        ErrorMessage.setLength(0);
        SparseArray<String> result = new SparseArray<>();
        try (Connection con = open()) {
            List<String[]> users = rows(con, rs -> new String[]{rs.getString("usercode"), rs.getString("co"), rs.getString("branch")},
                    "SELECT usercode, co, branch FROM sysusers WHERE upper(usercode) = upper(?)", usercode);
            if (users.isEmpty()) {
                result.put(0, "1");
                result.put(1, "Invalid User Code[" + usercode + "]");
                return result;
            }
            String co = users.get(0)[1];
            String branch = users.get(0)[2];

            progress.accept("Loading Branch Parameters...");
            SparseArray<String> brParams = readParameters(con, co, branch, "");
            GLOBAL_SESSION.myDB.updateSysParameters(co, branch, "", brParams);

            progress.accept("Loading User Parameters...");
            // Parameters are read with the user code as stored in the ERP, but saved in the store
            // under the code as passed.
            SparseArray<String> userParams = readParameters(con, co, branch, users.get(0)[0]);
            GLOBAL_SESSION.myDB.updateSysParameters(co, branch, usercode, userParams);

            progress.accept("Loading Warehouses...");
            for (SYSWH wh : rows(con, ERPConnection::readWH, WH_SQL + " ORDER BY wh", co, branch))
                GLOBAL_SESSION.myDB.updateWH(wh);

            progress.accept("Loading Company...");
            for (SysCompany c : rows(con, ERPConnection::readCompany, COMPANY_SQL, co))
                GLOBAL_SESSION.myDB.updateSysCompany(c);

            progress.accept("Loading Branch...");
            for (SysBranch b : rows(con, ERPConnection::readBranch, BRANCH_SQL, co, branch))
                GLOBAL_SESSION.myDB.updateSysBranch(b);

            progress.accept("Loading Branch Share...");
            for (SysBrShare s : rows(con, ERPConnection::readBrShare, BRSHARE_SQL, co, branch))
                GLOBAL_SESSION.myDB.updateSYSBRSHARE(s);

            // Set only after every store update has succeeded. On failure the previous values
            // stay, but store updates already made are kept.
            GLOBAL_SESSION.BR_Param = brParams;
            GLOBAL_SESSION.USER_TIL_Param = userParams;

            result.put(0, "0");
            result.put(1, "Parameters Loaded");
        } catch (Exception e) {
            setError(e);
            result.put(0, "E-0006");
            result.put(1, ErrorMessage.toString());
        }
        return result;
    }

    /**
     * An empty usercode selects the branch-level rows. If paramno repeats, the later row
     * overwrites the earlier one in the array.
     */
    private static SparseArray<String> readParameters(Connection con, String co, String branch, String usercode) throws SQLException {
        SparseArray<String> params = new SparseArray<>();
        try (PreparedStatement ps = prepare(con,
                "SELECT paramno, paramvalue FROM sysparameters WHERE co = ? AND branch = ? AND usercode = ? ORDER BY paramno",
                co, branch, usercode); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) params.put(rs.getInt("paramno"), rs.getString("paramvalue"));
        }
        return params;
    }
}
