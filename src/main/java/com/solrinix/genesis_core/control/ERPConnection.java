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

/**
 * The link to the company's ERP database: plain JDBC to PostgreSQL, host, port, database, user and
 * password taken from the connection profile.
 */
public class ERPConnection {

    public StringBuilder ErrorMessage = new StringBuilder();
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

    private void setError(Exception e) {
        ErrorMessage.append(e.getMessage() == null ? e.toString() : e.getMessage());
    }

    /** Whether the profile's server accepts a connection (socket to Host:Port, short timeout). */
    public boolean isReachable() {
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
        ErrorMessage.setLength(0);
        SparseArray<String> result = new SparseArray<>();
        try (Connection con = open();
             PreparedStatement ps = con.prepareStatement(
                     "SELECT usercode, username, password, co, branch FROM sysusers WHERE upper(usercode) = upper(?)")) {
            ps.setString(1, usercode);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    result.put(0, "1");
                    result.put(1, "Invalid User Code[" + usercode + "]");
                } else if (!rs.getString("password").equals(password)) {
                    result.put(0, "2");
                    result.put(1, "Invalid Password");
                } else {
                    result.put(0, "0");
                    result.put(1, "Welcome " + rs.getString("username"));
                    result.put(2, rs.getString("username"));
                    result.put(3, rs.getString("co"));
                    result.put(4, rs.getString("branch"));
                }
            }
        } catch (Exception e) {
            setError(e);
            result.put(0, "E-0006");
            result.put(1, ErrorMessage.toString());
        }
        return result;
    }

    /** Newest version string the ERP lists for the app ("" if none). */
    public String GetLatestVersion(String appId) {
        ErrorMessage.setLength(0);
        try (Connection con = open();
             PreparedStatement ps = con.prepareStatement(
                     "SELECT version FROM appversions WHERE appid = ? ORDER BY released DESC, id DESC LIMIT 1")) {
            ps.setString(1, appId);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) return rs.getString(1);
            }
        } catch (Exception e) {
            setError(e);
        }
        return "";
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
        String where = " FROM debinvhdr WHERE co = ? AND branch = ?"
                + " AND (cardinality(?::varchar[]) = 0 OR dispatchstatus = ANY(?::varchar[]))"
                + " AND (? = '' OR docno ILIKE '%' || ? || '%' OR account ILIKE '%' || ? || '%' OR name ILIKE '%' || ? || '%')";
        String kw = keyword == null ? "" : keyword.trim();
        String[] sts = statuses == null ? new String[0] : statuses;
        try (Connection con = open()) {
            java.sql.Array stsArray = con.createArrayOf("varchar", sts);
            int total;
            try (PreparedStatement ps = con.prepareStatement("SELECT count(*)" + where)) {
                bindInvFilter(ps, stsArray, kw);
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    total = rs.getInt(1);
                }
            }
            if (page < 1) page = 1;
            String sql = "SELECT txtp, docno, docdate, account, name, telephone" + where
                    + " ORDER BY docdate DESC, trantime DESC, docno DESC";
            if (pageSize > 0) {
                TOTAL_PAGES = (total + pageSize - 1) / pageSize;
                sql += " LIMIT ? OFFSET ?";
            } else {
                TOTAL_PAGES = total > 0 ? 1 : 0;
            }
            PAGE_NUM = page;
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                bindInvFilter(ps, stsArray, kw);
                if (pageSize > 0) {
                    ps.setInt(9, pageSize);
                    ps.setInt(10, (page - 1) * pageSize);
                }
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        DEBDISPINV inv = new DEBDISPINV();
                        inv.TXTP = rs.getString("txtp");
                        inv.DOCNO = rs.getString("docno");
                        inv.DOCDATE = rs.getString("docdate");
                        inv.ACCOUNT = rs.getString("account");
                        inv.NAME = rs.getString("name");
                        inv.TELEPHONE = rs.getString("telephone");
                        list.add(inv);
                    }
                }
            }
        } catch (Exception e) {
            setError(e);
        }
        return list;
    }

    private void bindInvFilter(PreparedStatement ps, java.sql.Array statuses, String kw) throws SQLException {
        ps.setString(1, GLOBAL_SESSION.ACCOUNT_COMPANY);
        ps.setString(2, GLOBAL_SESSION.ACCOUNT_BRANCH);
        ps.setArray(3, statuses);
        ps.setArray(4, statuses);
        ps.setString(5, kw);
        ps.setString(6, kw);
        ps.setString(7, kw);
        ps.setString(8, kw);
    }

    /** The document's header (signed-in company and branch), null when not found. */
    public DOCHeader GetDocHeader(String TXTP, String DOCNO) {
        ErrorMessage.setLength(0);
        try (Connection con = open();
             PreparedStatement ps = con.prepareStatement(
                     "SELECT * FROM debinvhdr WHERE co = ? AND branch = ? AND txtp = ? AND docno = ?")) {
            ps.setString(1, GLOBAL_SESSION.ACCOUNT_COMPANY);
            ps.setString(2, GLOBAL_SESSION.ACCOUNT_BRANCH);
            ps.setString(3, TXTP);
            ps.setString(4, DOCNO);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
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
                }
            }
        } catch (Exception e) {
            setError(e);
        }
        return null;
    }

    /** Warehouse of the signed-in company and branch, null when not found. */
    public SYSWH GetWH(String wh) {
        ErrorMessage.setLength(0);
        try (Connection con = open();
             PreparedStatement ps = con.prepareStatement(
                     "SELECT wh, whname FROM syswh WHERE co = ? AND branch = ? AND wh = ?")) {
            ps.setString(1, GLOBAL_SESSION.ACCOUNT_COMPANY);
            ps.setString(2, GLOBAL_SESSION.ACCOUNT_BRANCH);
            ps.setString(3, wh);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) return new SYSWH(rs.getString("wh"), rs.getString("whname"));
            }
        } catch (Exception e) {
            setError(e);
        }
        return null;
    }

    /** Company, null when not found. */
    public SysCompany GetCompany(String co) {
        ErrorMessage.setLength(0);
        try (Connection con = open();
             PreparedStatement ps = con.prepareStatement("SELECT co, coname FROM syscompany WHERE co = ?")) {
            ps.setString(1, co);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    SysCompany c = new SysCompany();
                    c.CO = rs.getString("co");
                    c.CONAME = rs.getString("coname");
                    return c;
                }
            }
        } catch (Exception e) {
            setError(e);
        }
        return null;
    }

    /** Branch of the signed-in company, null when not found. */
    public SysBranch GetBranch(String branch) {
        ErrorMessage.setLength(0);
        try (Connection con = open();
             PreparedStatement ps = con.prepareStatement(
                     "SELECT co, branch, brname FROM sysbranch WHERE co = ? AND branch = ?")) {
            ps.setString(1, GLOBAL_SESSION.ACCOUNT_COMPANY);
            ps.setString(2, branch);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    SysBranch b = new SysBranch();
                    b.CO = rs.getString("co");
                    b.BRANCH = rs.getString("branch");
                    b.BRName = rs.getString("brname");
                    return b;
                }
            }
        } catch (Exception e) {
            setError(e);
        }
        return null;
    }

    /** Branch share settings of the signed-in company and branch, null when not found. */
    public SysBrShare GetSYSBRSHARE() {
        ErrorMessage.setLength(0);
        try (Connection con = open()) {
            return readBrShare(con, GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH);
        } catch (Exception e) {
            setError(e);
        }
        return null;
    }

    private SysBrShare readBrShare(Connection con, String co, String branch) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement(
                "SELECT co, branch, shstk FROM sysbrshare WHERE co = ? AND branch = ?")) {
            ps.setString(1, co);
            ps.setString(2, branch);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    SysBrShare s = new SysBrShare();
                    s.CO = rs.getString("co");
                    s.BRANCH = rs.getString("branch");
                    s.SHSTK = rs.getString("shstk");
                    return s;
                }
            }
        }
        return null;
    }

    /** Components of a kit (signed-in company). */
    public List<STKKitMaster> GetStockKits(String stockcode) {
        ErrorMessage.setLength(0);
        List<STKKitMaster> list = new ArrayList<>();
        try (Connection con = open();
             PreparedStatement ps = con.prepareStatement(
                     "SELECT k.kitstockcode, k.kitlinkcode, s.description1, k.kitqty, k.kitfixedcost, k.kitproditem"
                             + " FROM stkkits k JOIN stkmaster s ON s.co = k.co AND s.stockcode = k.kitstockcode"
                             + " WHERE k.co = ? AND k.parent = ? ORDER BY k.kitstockcode")) {
            ps.setString(1, GLOBAL_SESSION.ACCOUNT_COMPANY);
            ps.setString(2, stockcode);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    STKKitMaster k = new STKKitMaster();
                    k.KitStockCode = rs.getString("kitstockcode");
                    k.KitLinkCode = rs.getString("kitlinkcode");
                    k.Description1 = rs.getString("description1");
                    k.KitQty = rs.getFloat("kitqty");
                    k.KitFixedCost = rs.getFloat("kitfixedcost");
                    k.KitProdItem = rs.getString("kitproditem");
                    list.add(k);
                }
            }
        } catch (Exception e) {
            setError(e);
        }
        return list;
    }

    /** The document's lines with their and their stock master's dispatch details. */
    public List<DispatchGrid> GetDispatchGrid(String version, String TXTP, String DOCNO, String param4, String param5) {
        ErrorMessage.setLength(0);
        List<DispatchGrid> list = new ArrayList<>();
        try (Connection con = open();
             PreparedStatement ps = con.prepareStatement(
                     "SELECT d.lineid, d.co, d.branch, d.txtp, d.docno, h.account, d.stockcode, d.linkcode, d.description1,"
                             + " d.description2, d.wh, d.quantity, d.dispatchqty, d.dispatchitem,"
                             + " coalesce(s.dispatchitem, '') AS stk_dispatchitem, coalesce(s.stocktype, '') AS stocktype,"
                             + " coalesce(s.tileitem, 'N') AS tileitem, coalesce(s.sqmbox, 0) AS sqmbox,"
                             + " coalesce(s.weight, 0) AS weight, coalesce(s.units, 0) AS units"
                             + " FROM debinvdet d JOIN debinvhdr h ON h.co = d.co AND h.branch = d.branch AND h.txtp = d.txtp AND h.docno = d.docno"
                             + " LEFT JOIN stkmaster s ON s.co = d.co AND s.stockcode = d.stockcode"
                             + " WHERE d.co = ? AND d.branch = ? AND d.txtp = ? AND d.docno = ? ORDER BY d.lineno")) {
            ps.setString(1, GLOBAL_SESSION.ACCOUNT_COMPANY);
            ps.setString(2, GLOBAL_SESSION.ACCOUNT_BRANCH);
            ps.setString(3, TXTP);
            ps.setString(4, DOCNO);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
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
                    list.add(g);
                }
            }
        } catch (Exception e) {
            setError(e);
        }
        return list;
    }

    /**
     * Stock of the signed-in company whose code, link code or barcode equals keyword, or whose
     * description contains it. Parameters after keyword are as the screens pass them; they do not
     * filter.
     */
    public List<StkMaster> SearchStock(String account, String priceCode, String wh, String keyword,
                                       boolean param5, boolean param6, boolean param7, boolean param8,
                                       boolean param9, boolean param10, int param11, int param12, boolean param13) {
        ErrorMessage.setLength(0);
        List<StkMaster> list = new ArrayList<>();
        String kw = keyword == null ? "" : keyword.trim();
        try (Connection con = open();
             PreparedStatement ps = con.prepareStatement(
                     "SELECT co, stockcode, linkcode, description1 FROM stkmaster WHERE co = ?"
                             + " AND (upper(stockcode) = upper(?) OR (linkcode <> '' AND upper(linkcode) = upper(?))"
                             + " OR (barcode <> '' AND barcode = ?)"
                             + " OR description1 ILIKE '%' || ? || '%' OR description2 ILIKE '%' || ? || '%')"
                             + " ORDER BY stockcode")) {
            ps.setString(1, GLOBAL_SESSION.ACCOUNT_COMPANY);
            for (int i = 2; i <= 6; i++) ps.setString(i, kw);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    StkMaster s = new StkMaster();
                    s.CO = rs.getString("co");
                    s.Branch = GLOBAL_SESSION.ACCOUNT_BRANCH;
                    s.StockCode = rs.getString("stockcode");
                    s.LinkCode = rs.getString("linkcode");
                    s.Description1 = rs.getString("description1");
                    list.add(s);
                }
            }
        } catch (Exception e) {
            setError(e);
        }
        return list;
    }

    /**
     * Saves a dispatch note in one transaction: next dispatch number of the company and branch, the
     * note and its lines with NEWQUANTITY above zero, the dispatched quantities of the document lines
     * and the document's dispatch status (P or C). key0 "0" / error code, key1 message, key2 number.
     */
    public SparseArray<String> SaveDispatch(DEBDISPHDR HEADER, List<DispatchGrid> lines) {
        ErrorMessage.setLength(0);
        SparseArray<String> result = new SparseArray<>();
        Connection con = null;
        try {
            con = open();
            con.setAutoCommit(false);

            int dispatchNo;
            try (PreparedStatement ps = con.prepareStatement(
                    "UPDATE sysbranch SET lastdispatchno = lastdispatchno + 1 WHERE co = ? AND branch = ? RETURNING lastdispatchno")) {
                ps.setString(1, HEADER.CO);
                ps.setString(2, HEADER.BRANCH);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next())
                        throw new SQLException("Branch[" + HEADER.CO + "/" + HEADER.BRANCH + "] Not Found");
                    dispatchNo = rs.getInt(1);
                }
            }

            try (PreparedStatement ps = con.prepareStatement(
                    "INSERT INTO debdisphdr (co, branch, dispatchno, dispdate, disptime, account, name, txtp, docno,"
                            + " address1, address2, address3, address4, postcode, telephone, cellphone, notes, wh,"
                            + " frombranch, sourcetxtp, sourcedocno, dtouser)"
                            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
                int i = 1;
                ps.setString(i++, nz(HEADER.CO));
                ps.setString(i++, nz(HEADER.BRANCH));
                ps.setInt(i++, dispatchNo);
                ps.setString(i++, nz(HEADER.DISPDATE));
                ps.setString(i++, nz(HEADER.DISPTIME));
                ps.setString(i++, nz(HEADER.ACCOUNT));
                ps.setString(i++, nz(HEADER.NAME));
                ps.setString(i++, nz(HEADER.TXTP));
                ps.setString(i++, nz(HEADER.DOCNO));
                ps.setString(i++, nz(HEADER.ADDRESS1));
                ps.setString(i++, nz(HEADER.ADDRESS2));
                ps.setString(i++, nz(HEADER.ADDRESS3));
                ps.setString(i++, nz(HEADER.ADDRESS4));
                ps.setString(i++, nz(HEADER.POSTCODE));
                ps.setString(i++, nz(HEADER.Telephone));
                ps.setString(i++, nz(HEADER.CellPhone));
                ps.setString(i++, nz(HEADER.NOTES));
                ps.setString(i++, nz(HEADER.WH));
                ps.setString(i++, nz(HEADER.FROMBRANCH));
                ps.setString(i++, nz(HEADER.SourceTxTp));
                ps.setString(i++, nz(HEADER.SourceDocNo));
                ps.setString(i, nz(GLOBAL_SESSION.CURRENT_USERCODE));
                ps.executeUpdate();
            }

            try (PreparedStatement insLine = con.prepareStatement(
                    "INSERT INTO debdispdet (co, branch, dispatchno, lineno, dispatchid, stockcode, linkcode, description1,"
                            + " description2, wh, quantity, invqty, units, weight, tileitem, sqmbox, noofbox)"
                            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                 PreparedStatement updLine = con.prepareStatement(
                         "UPDATE debinvdet SET dispatchqty = dispatchqty + ?"
                                 + " WHERE lineid = ? AND co = ? AND branch = ? AND txtp = ? AND docno = ?")) {
                int lineNo = 0;
                for (DispatchGrid grid : lines) {
                    lineNo++;
                    if (grid.NEWQUANTITY <= 0) continue;
                    int i = 1;
                    insLine.setString(i++, nz(HEADER.CO));
                    insLine.setString(i++, nz(HEADER.BRANCH));
                    insLine.setInt(i++, dispatchNo);
                    insLine.setInt(i++, lineNo);
                    insLine.setInt(i++, grid.DISPATCHID);
                    insLine.setString(i++, nz(grid.STOCKCODE));
                    insLine.setString(i++, nz(grid.LINKCODE));
                    insLine.setString(i++, nz(grid.DESCRIPTION1));
                    insLine.setString(i++, nz(grid.DESCRIPTION2));
                    insLine.setString(i++, nz(grid.WH));
                    insLine.setBigDecimal(i++, decimal(grid.NEWQUANTITY));
                    insLine.setBigDecimal(i++, decimal(grid.INVQTY));
                    insLine.setInt(i++, grid.UNITS);
                    insLine.setBigDecimal(i++, decimal(grid.WEIGHT));
                    insLine.setString(i++, nz(grid.TILEITEM));
                    insLine.setBigDecimal(i++, decimal(grid.SQMBOX));
                    insLine.setBigDecimal(i, decimal(grid.NOOFBOX));
                    insLine.executeUpdate();

                    updLine.setBigDecimal(1, decimal(grid.NEWQUANTITY));
                    updLine.setInt(2, grid.DISPATCHID);
                    updLine.setString(3, HEADER.CO);
                    updLine.setString(4, HEADER.BRANCH);
                    updLine.setString(5, HEADER.TXTP);
                    updLine.setString(6, HEADER.DOCNO);
                    if (updLine.executeUpdate() != 1)
                        throw new SQLException("Document Line[" + grid.DISPATCHID + " - " + grid.STOCKCODE + "] Not Found");
                }
            }

            // Complete when no line flagged for dispatch (line and stock master) has a balance left
            String status;
            try (PreparedStatement ps = con.prepareStatement(
                    "SELECT count(*) FROM debinvdet d JOIN stkmaster s ON s.co = d.co AND s.stockcode = d.stockcode"
                            + " WHERE d.co = ? AND d.branch = ? AND d.txtp = ? AND d.docno = ?"
                            + " AND d.dispatchitem = 'Y' AND s.dispatchitem = 'Y' AND d.dispatchqty < d.quantity")) {
                ps.setString(1, HEADER.CO);
                ps.setString(2, HEADER.BRANCH);
                ps.setString(3, HEADER.TXTP);
                ps.setString(4, HEADER.DOCNO);
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    status = rs.getInt(1) > 0 ? "P" : "C";
                }
            }
            try (PreparedStatement ps = con.prepareStatement(
                    "UPDATE debinvhdr SET dispatchstatus = ? WHERE co = ? AND branch = ? AND txtp = ? AND docno = ?")) {
                ps.setString(1, status);
                ps.setString(2, HEADER.CO);
                ps.setString(3, HEADER.BRANCH);
                ps.setString(4, HEADER.TXTP);
                ps.setString(5, HEADER.DOCNO);
                if (ps.executeUpdate() != 1)
                    throw new SQLException("Document[" + HEADER.TXTP + " " + HEADER.DOCNO + "] Not Found");
            }

            con.commit();
            result.put(0, "0");
            result.put(1, "Dispatch Note[" + dispatchNo + "] Saved");
            result.put(2, String.valueOf(dispatchNo));
        } catch (Exception e) {
            setError(e);
            if (con != null) {
                try {
                    con.rollback();
                } catch (SQLException ignored) {
                }
            }
            result.put(0, "E-0006");
            result.put(1, ErrorMessage.toString());
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException ignored) {
                }
            }
        }
        return result;
    }

    private static String nz(String value) {
        return value == null ? "" : value;
    }

    private static java.math.BigDecimal decimal(float value) {
        return new java.math.BigDecimal(Float.toString(value));
    }

    /**
     * Reads the branch and user parameters, warehouses, company, branch and branch share of the
     * user's company and branch into the local store, then fills BR_Param and USER_TIL_Param.
     */
    public SparseArray<String> LoadParameters(String usercode, Consumer<String> progress) {
        ErrorMessage.setLength(0);
        SparseArray<String> result = new SparseArray<>();
        try (Connection con = open()) {
            String co;
            String branch;
            String erpUsercode;
            try (PreparedStatement ps = con.prepareStatement("SELECT usercode, co, branch FROM sysusers WHERE upper(usercode) = upper(?)")) {
                ps.setString(1, usercode);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        result.put(0, "1");
                        result.put(1, "Invalid User Code[" + usercode + "]");
                        return result;
                    }
                    erpUsercode = rs.getString("usercode");
                    co = rs.getString("co");
                    branch = rs.getString("branch");
                }
            }

            progress.accept("Loading Branch Parameters...");
            SparseArray<String> brParams = readParameters(con, co, branch, "");
            GLOBAL_SESSION.myDB.updateSysParameters(co, branch, "", brParams);

            progress.accept("Loading User Parameters...");
            SparseArray<String> userParams = readParameters(con, co, branch, erpUsercode);
            GLOBAL_SESSION.myDB.updateSysParameters(co, branch, usercode, userParams);

            progress.accept("Loading Warehouses...");
            try (PreparedStatement ps = con.prepareStatement("SELECT wh, whname FROM syswh WHERE co = ? AND branch = ? ORDER BY wh")) {
                ps.setString(1, co);
                ps.setString(2, branch);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next())
                        GLOBAL_SESSION.myDB.updateWH(new SYSWH(rs.getString("wh"), rs.getString("whname")));
                }
            }

            progress.accept("Loading Company...");
            try (PreparedStatement ps = con.prepareStatement("SELECT co, coname FROM syscompany WHERE co = ?")) {
                ps.setString(1, co);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        SysCompany c = new SysCompany();
                        c.CO = rs.getString("co");
                        c.CONAME = rs.getString("coname");
                        GLOBAL_SESSION.myDB.updateSysCompany(c);
                    }
                }
            }

            progress.accept("Loading Branch...");
            try (PreparedStatement ps = con.prepareStatement("SELECT co, branch, brname FROM sysbranch WHERE co = ? AND branch = ?")) {
                ps.setString(1, co);
                ps.setString(2, branch);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        SysBranch b = new SysBranch();
                        b.CO = rs.getString("co");
                        b.BRANCH = rs.getString("branch");
                        b.BRName = rs.getString("brname");
                        GLOBAL_SESSION.myDB.updateSysBranch(b);
                    }
                }
            }

            progress.accept("Loading Branch Share...");
            SysBrShare share = readBrShare(con, co, branch);
            if (share != null) GLOBAL_SESSION.myDB.updateSYSBRSHARE(share);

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

    private SparseArray<String> readParameters(Connection con, String co, String branch, String usercode) throws SQLException {
        SparseArray<String> params = new SparseArray<>();
        try (PreparedStatement ps = con.prepareStatement(
                "SELECT paramno, paramvalue FROM sysparameters WHERE co = ? AND branch = ? AND usercode = ? ORDER BY paramno")) {
            ps.setString(1, co);
            ps.setString(2, branch);
            ps.setString(3, usercode);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) params.put(rs.getInt("paramno"), rs.getString("paramvalue"));
            }
        }
        return params;
    }
}
