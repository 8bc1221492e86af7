package com.solrinix.gendispatch.control;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opening the database is deferred by SQLiteOpenHelper until getWritableDatabase or
 * getReadableDatabase is first called, so none of the callbacks below run at construction.
 */
public class db extends SQLiteOpenHelper {

    // Database fields
    // Table name
    public static final String TABLE_Trolley = "my_trolley";
    /**
     * Primary key of both tables. As INTEGER PRIMARY KEY it aliases SQLite's rowid, and
     * AUTOINCREMENT stops ids of deleted rows from being handed out again, so after rows 1 to 5
     * are deleted the next insert still gets 6.
     */
    public static final String COLUMN_RECID = "_recid";
    /**
     * Most my_trolley columns up to _Rounding are declared not null with no DEFAULT, so an insert
     * that omits any of them fails with a constraint error rather than storing null.
     */
    public static final String COLUMN_ScaleValue = "_ScaleValue";
    /**
     * _GROUP and _SUPPLIER are the only nullable columns among the leading block of my_trolley, so
     * inserts may leave them out.
     */
    public static final String COLUMN_GROUP = "_GROUP";
    public static final String COLUMN_SUPPLIER = "_SUPPLIER";
    public static final String COLUMN_EDITABLE = "_EDITABLE";
    public static final String COLUMN_ScaleLine = "_ScaleLine";
    public static final String COLUMN_ScaleItem = "_scaleitem";
    public static final String COLUMN_ScaleType = "_ScaleType";
    public static final String COLUMN_KIT_FUNCTION = "_KIT_FUNCTION";
    /**
     * Declared INTEGER, but SQLite type affinity still stores whatever value is bound; a float
     * written here is kept as REAL if it has a fractional part.
     */
    public static final String COLUMN_OrdItemUnits = "_OrdItemUnits";
    public static final String COLUMN_VarPromCount = "_VarPromCount";
    public static final String COLUMN_VarPromMulti = "_VarPromMulti";
    public static final String COLUMN_SINGLES = "_SINGLES";
    public static final String COLUMN_ONLAYBYE = "_ONLAYBYE";
    public static final String COLUMN_ONDISPATCH = "_ONDISPATCH";
    public static final String COLUMN_AVAILABLE = "_AVAILABLE";
    public static final String COLUMN_OLD_PRICE = "_OLD_PRICE";
    public static final String COLUMN_OLD_EXCL = "_OLD_EXCL";
    public static final String COLUMN_OLD_INCL = "_OLD_INCL";
    public static final String COLUMN_SplitRemQty = "_SplitRemQty";
    public static final String COLUMN_PriceChange = "_PriceChange";
    /**
     * _co and _branch are the leading columns of idx_my_trolley and idx_my_trolley1, so lookups
     * that filter on company and branch, or on company alone, can use an index.
     */
    public static final String COLUMN_CO = "_co";
    /**
     * VARCHAR(10) is not a length limit in SQLite; a longer branch string is stored in full.
     */
    public static final String COLUMN_BRANCH = "_branch";
    public static final String COLUMN_AuthoriseCode = "_AuthoriseCode";
    public static final String COLUMN_CHANGEPRICE = "_CHANGEPRICE";
    public static final String COLUMN_BaseType = "_BaseType";
    public static final String COLUMN_BaseRef = "_BaseRef";
    public static final String COLUMN_BasePriceCode = "_BasePriceCode";
    public static final String COLUMN_DEBDEALEXCL = "_DebDealExcl";
    public static final String COLUMN_DEBDEALINCL = "_DebDealIncl";
    public static final String COLUMN_BasePrice = "_BasePrice";
    public static final String COLUMN_DispatchBox = "_DispatchBox";
    public static final String COLUMN_DispatchBranch = "_DispatchBranch";
    public static final String COLUMN_QTYBalance = "_QTYBalance";
    public static final String COLUMN_QTYRETURNED = "_QTYRETURNED";
    public static final String COLUMN_SUPERVISOR = "_SUPERVISOR";
    public static final String COLUMN_Supervisor2 = "_Supervisor2";
    public static final String COLUMN_FreeStockQty = "_FreeStockQty";
    public static final String COLUMN_FreePerQty = "_FreePerQty";
    public static final String COLUMN_RebAvgAmnt = "_RebAvgAmnt";
    public static final String COLUMN_BINLOCATION = "_BINLOCATION";
    public static final String COLUMN_FreeStockCode = "_FreeStockCode";
    public static final String COLUMN_FreeLinkCode = "_FreeLinkCode";
    public static final String COLUMN_FreeDescription01 = "_FreeDescription01";
    public static final String COLUMN_PriceIncl = "_priceincl";
    public static final String COLUMN_PriceExcl = "_priceexcl";
    public static final String COLUMN_PRICE = "_PRICE";
    public static final String COLUMN_EXCL01 = "_Excl01";
    public static final String COLUMN_INCL01 = "_Incl01";
    public static final String COLUMN_PRICE01 = "_Price01";
    /**
     * Stored per line together with _vatcode, so each trolley row carries its own VAT rate rather
     * than reading it from elsewhere at query time.
     */
    public static final String COLUMN_VATRATE = "_vatrate";
    public static final String COLUMN_VATCODE = "_vatcode";
    public static final String COLUMN_MAX = "_max";
    public static final String COLUMN_RebAmnt = "_RebAmnt";
    public static final String COLUMN_CostExcl = "_costexcl";
    public static final String COLUMN_CostIncl = "_costincl";
    public static final String COLUMN_PromoIncl = "_promoincl";
    public static final String COLUMN_PromoExcl = "_promoexcl";
    /**
     * A second not-null VAT rate column kept next to _vatrate; inserts must supply both.
     */
    public static final String COLUMN_CUSTOM_VATRATE = "_CUSTOM_VATRATE";
    public static final String COLUMN_PROMOFROMQTY = "_PromoFromQTY";
    public static final String COLUMN_PROMOTOQTY = "_PromoToQTY";
    public static final String COLUMN_DiscountValue = "_discvalue";
    public static final String COLUMN_Description1 = "_desc1";
    public static final String COLUMN_Description2 = "_desc2";
    /**
     * VARCHAR(1) here and VARCHAR(10) in my_dispatch_grid; SQLite enforces neither length.
     */
    public static final String COLUMN_StockType = "_stocktype";
    /**
     * _stockcode, _linkcode and _barcode make up idx_my_trolley2 and the tail of idx_my_trolley,
     * so lookups by stock code, or by stock code then link code, can use an index. In
     * my_dispatch_grid the same constant is declared VARCHAR(10).
     */
    public static final String COLUMN_StockCode = "_stockcode";
    /**
     * Third column of idx_my_trolley2; a lookup by barcode alone cannot use that index because it
     * is not the leading column.
     */
    public static final String COLUMN_Barcode = "_barcode";
    public static final String COLUMN_PriceCode = "_pricecode";
    public static final String COLUMN_LinkCode = "_linkcode";
    /**
     * Nullable warehouse column, unlike the stock and price code columns around it.
     */
    public static final String COLUMN_WH = "_wh";
    public static final String COLUMN_MUP = "_mup";
    public static final String COLUMN_GP = "_gp";
    public static final String COLUMN_DiscP = "_discp";
    public static final String COLUMN_DiscV = "_discv";
    public static final String COLUMN_MaxDiscP = "_maxdiscp";
    public static final String COLUMN_MaxDiscV = "_maxdiscv";
    public static final String COLUMN_MinGP = "_mingp";
    public static final String COLUMN_Rounding = "_rounding";
    /**
     * From _discType down to the supplier-invoice fields, columns carry no not-null constraint, so
     * rows created without them read back as null and cursor getters such as getDouble return 0
     * for those.
     */
    public static final String COLUMN_DiscountType = "_discType";
    public static final String COLUMN_PromoType = "_promoType";
    public static final String COLUMN_Promo = "_promo";
    public static final String COLUMN_PromoCode = "_promoCode";
    public static final String COLUMN_PROMONO = "_PROMONO";
    public static final String COLUMN_STATUS = "_status";
    public static final String COLUMN_PackSize = "_packsize";
    public static final String COLUMN_PackUnit = "_packunit";
    public static final String COLUMN_PIN = "_pin";
    public static final String COLUMN_PINTYPE = "_pintype";
    public static final String COLUMN_REFERENCE = "_reference";
    public static final String COLUMN_SERIAL = "_serial";
    public static final String COLUMN_PIN_Header = "_textheader";
    public static final String COLUMN_PIN_Body = "_textbody";
    public static final String COLUMN_PIN_Help = "_texthelp";
    public static final String COLUMN_PIN_Footer = "_textfooter";
    public static final String COLUMN_SALESREP = "_SalesRep";
    public static final String COLUMN_LINEVAT = "_LineVAT";
    public static final String COLUMN_LINETOTALEXCL = "_LineTotalExcl";
    public static final String COLUMN_LINETOTALINCL = "_LineTotalIncl";
    public static final String COLUMN_LINETOTALCOSTEXCL = "_LineTotalCostExcl";
    public static final String COLUMN_LINETOTALCOSTINCL = "_LineTotalCostIncl";
    public static final String COLUMN_PROFIT = "_Profit";
    public static final String COLUMN_AVGCOSTINCL = "_AvgCostIncl";
    public static final String COLUMN_AVGCOSTEXCL = "_AvgCostExcl";
    public static final String COLUMN_LINETOTAL = "_LineTotal";
    /**
     * _QtyDecimal, _CostDecimal and _SellDecimal are integer counts of decimal places stored with
     * each line; my_dispatch_grid declares _QtyDecimal as FLOAT instead.
     */
    public static final String COLUMN_QTYDECIMAL = "_QtyDecimal";
    public static final String COLUMN_COSTDECIMAL = "_CostDecimal";
    public static final String COLUMN_SELLDECIMAL = "_SellDecimal";
    public static final String COLUMN_QTYINVOICE = "_QTYInvoice";
    public static final String COLUMN_DEBDeal = "_DEBDeal";
    public static final String COLUMN_SellBelow = "_SellBelow";
    public static final String COLUMN_TrueMiscItem = "_TrueMiscItem";
    public static final String COLUMN_Dept = "_Dept";
    public static final String COLUMN_SubDept = "_SubDept";
    public static final String COLUMN_SaleGroup = "_SaleGroup";
    public static final String COLUMN_DIMENSIONS = "_DIMENSIONS";
    public static final String COLUMN_DRCR = "_DRCR";
    public static final String COLUMN_SQMBOX = "_SQMBOX";
    public static final String COLUMN_TILESIZE = "_TILESIZE";
    public static final String COLUMN_TILEGRADE = "_TILEGRADE";
    public static final String COLUMN_NOOFBOX = "_NOOFBOX";
    public static final String COLUMN_CASES = "_CASES";
    public static final String COLUMN_PALETTES = "_PALETTES";
    public static final String COLUMN_WEIGHT = "_WEIGHT";
    public static final String COLUMN_LINEWEIGHT = "_LINEWEIGHT";
    public static final String COLUMN_MiscGP = "_MiscGP";
    public static final String COLUMN_FreeQuantity = "_freeqty";
    public static final String COLUMN_SplitCode = "_SplitCode";
    public static final String COLUMN_LoyaltyPnts = "_LoyaltyPnts";
    public static final String COLUMN_SplitQty = "_SplitQty";
    public static final String COLUMN_SplitUnits = "_SplitUnits";
    public static final String COLUMN_SplitPriceExcl = "_SplitPriceExcl";
    public static final String COLUMN_SplitPriceIncl = "_SplitPriceIncl";
    public static final String COLUMN_PickQty = "_PickQty";
    public static final String COLUMN_PickBox = "_PickBox";
    public static final String COLUMN_SerialTrack = "_SerialTrack";
    public static final String COLUMN_Variant = "_Variant";
    public static final String COLUMN_SerialCount = "_SerialCount";
    public static final String COLUMN_OnHand = "_OnHand";
    public static final String COLUMN_NegativeQty = "_NegativeQty";
    /**
     * From here to _Returnreason the string values equal the constant names themselves, so these
     * columns appear in the table as COLUMN_SuppCode and so on rather than with a leading
     * underscore.
     */
    public static final String COLUMN_SuppCode = "COLUMN_SuppCode";
    public static final String COLUMN_ORDERQTY = "COLUMN_ORDERQTY";
    public static final String COLUMN_ORDERFREEQTY = "COLUMN_ORDERFREEQTY";
    public static final String COLUMN_ORDERPRICE = "COLUMN_ORDERPRICE";
    public static final String COLUMN_INVQTY = "COLUMN_INVQTY";
    public static final String COLUMN_INVFREEQTY = "COLUMN_INVFREEQTY";
    public static final String COLUMN_INVPRICE = "COLUMN_INVPRICE";
    public static final String COLUMN_INVDISCOUNT = "COLUMN_INVDISCOUNT";
    public static final String COLUMN_INVTAX = "COLUMN_INVTAX";
    public static final String COLUMN_Invweight = "COLUMN_Invweight";
    public static final String COLUMN_Invcases = "COLUMN_Invcases";
    public static final String COLUMN_FOREIGNCCY = "COLUMN_FOREIGNCCY";
    public static final String COLUMN_RATE = "COLUMN_RATE";
    public static final String COLUMN_REBATECOST = "COLUMN_REBATECOST";
    public static final String COLUMN_REBATENCOST = "COLUMN_REBATENCOST";
    public static final String COLUMN_INPUTRTOTAL = "COLUMN_INPUTRTOTAL";
    public static final String COLUMN_INPUTITOTAL = "COLUMN_INPUTITOTAL";
    public static final String COLUMN_BASETYPE = "COLUMN_BASETYPE";
    public static final String COLUMN_BASEREF = "COLUMN_BASEREF";
    public static final String COLUMN_BASELINE = "COLUMN_BASELINE";
    public static final String COLUMN_LINKCODENETCOST = "COLUMN_LINKCODENETCOST";
    public static final String COLUMN_Virtualcard = "COLUMN_Virtualcard";
    public static final String COLUMN_Doccharges = "COLUMN_Doccharges";
    public static final String COLUMN_Docdiscounts = "COLUMN_Docdiscounts";
    public static final String COLUMN_RECVNETUNIT = "COLUMN_RECVNETUNIT";
    public static final String COLUMN_RECVNNET = "COLUMN_RECVNNET";
    public static final String COLUMN_Doctallyexcl = "COLUMN_Doctallyexcl";
    public static final String COLUMN_Doctallyincl = "COLUMN_Doctallyincl";
    public static final String COLUMN_Linetallyexcl = "COLUMN_Linetallyexcl";
    public static final String COLUMN_Linetallyincl = "COLUMN_Linetallyincl";
    public static final String COLUMN_Tonnagerebcosted = "COLUMN_Tonnagerebcosted";
    public static final String COLUMN_Tonnagerebnoncosted = "COLUMN_Tonnagerebnoncosted";
    public static final String COLUMN_Returnline = "COLUMN_Returnline";
    public static final String COLUMN_Returnreason = "COLUMN_Returnreason";
    /**
     * Last column of my_trolley and not null. The create string below embeds column names as
     * literals in its CREATE INDEX clauses, so changing the value of COLUMN_CO, COLUMN_BRANCH,
     * COLUMN_StockCode, COLUMN_LinkCode or COLUMN_Barcode also needs those literals edited, or the
     * index statements fail on unknown columns.
     */
    public static final String COLUMN_Quantity = "_qty";
    // Database creation sql statement
    public static final String DATABASE_Trolley = "create table if not exists my_trolley("
            + COLUMN_RECID + " INTEGER  primary key AUTOINCREMENT, "
            + COLUMN_ScaleValue + " FLOAT not null,"
            + COLUMN_GROUP + " VARCHAR(10) ,"
            + COLUMN_SUPPLIER + " VARCHAR(20) ,"
            + COLUMN_EDITABLE + " VARCHAR(10) not null,"
            + COLUMN_ScaleLine + " VARCHAR(10) not null,"
            + COLUMN_ScaleItem + " VARCHAR(10) not null,"
            + COLUMN_ScaleType + " VARCHAR(10) not null,"
            + COLUMN_KIT_FUNCTION + " VARCHAR(10) not null,"
            + COLUMN_OrdItemUnits + " INTEGER not null,"
            + COLUMN_VarPromCount + " INTEGER not null,"
            + COLUMN_VarPromMulti + " INTEGER not null,"
            + COLUMN_SINGLES + " INTEGER not null,"
            + COLUMN_ONLAYBYE + " float not null,"
            + COLUMN_ONDISPATCH + " float not null,"
            + COLUMN_AVAILABLE + " float not null,"
            + COLUMN_OLD_PRICE + " float not null,"
            + COLUMN_OLD_EXCL + " float not null,"
            + COLUMN_OLD_INCL + " float not null,"
            + COLUMN_SplitRemQty + " float not null,"
            + COLUMN_PriceChange + " VARCHAR(10) not null,"
            + COLUMN_CO + " VARCHAR(10) not null,"
            + COLUMN_BRANCH + " VARCHAR(10) not null,"
            + COLUMN_AuthoriseCode + " VARCHAR(50) not null,"
            + COLUMN_CHANGEPRICE + " VARCHAR(10) not null,"
            + COLUMN_BaseType + " VARCHAR(50) not null,"
            + COLUMN_BaseRef + " VARCHAR(50) not null,"
            + COLUMN_BasePriceCode + " VARCHAR(50) not null,"
            + COLUMN_DEBDEALEXCL + " float not null,"
            + COLUMN_DEBDEALINCL + " float not null,"
            + COLUMN_BasePrice + " float not null,"
            + COLUMN_DispatchBox + " INTEGER not null,"
            + COLUMN_DispatchBranch + " VARCHAR(50) not null,"
            + COLUMN_QTYBalance + " float not null,"
            + COLUMN_QTYRETURNED + " float not null,"
            + COLUMN_SUPERVISOR + " VARCHAR(50) not null,"
            + COLUMN_Supervisor2 + " VARCHAR(50) not null,"
            + COLUMN_FreeStockQty + " float not null,"
            + COLUMN_FreePerQty + " float not null,"
            + COLUMN_RebAvgAmnt + " float not null,"
            + COLUMN_BINLOCATION + " VARCHAR(50) not null,"
            + COLUMN_FreeStockCode + " VARCHAR(20) not null,"
            + COLUMN_FreeLinkCode + " VARCHAR(20) not null,"
            + COLUMN_FreeDescription01 + " VARCHAR(50) not null,"
            + COLUMN_PriceIncl + " float not null,"
            + COLUMN_PriceExcl + " float not null,"
            + COLUMN_PRICE + " float not null,"
            + COLUMN_EXCL01 + " float not null,"
            + COLUMN_INCL01 + " float not null,"
            + COLUMN_PRICE01 + " float not null,"
            + COLUMN_VATRATE + " float not null,"
            + COLUMN_VATCODE + " VARCHAR(50) not null,"
            + COLUMN_MAX + " float not null,"
            + COLUMN_RebAmnt + " float not null,"
            + COLUMN_CostExcl + " float not null,"
            + COLUMN_CostIncl + " float not null,"
            + COLUMN_PromoIncl + " float not null,"
            + COLUMN_PromoExcl + " float not null,"
            + COLUMN_CUSTOM_VATRATE + " float not null,"
            + COLUMN_PROMOFROMQTY + " float not null,"
            + COLUMN_PROMOTOQTY + " float not null,"
            + COLUMN_DiscountValue + " float not null,"
            + COLUMN_Description1 + " VARCHAR(50) not null,"
            + COLUMN_Description2 + " VARCHAR(50)  not null,"
            + COLUMN_StockType + " VARCHAR(1) not null,"
            + COLUMN_StockCode + " VARCHAR(25) not null,"
            + COLUMN_Barcode + " VARCHAR(50)  not null,"
            + COLUMN_PriceCode + " VARCHAR(25)  not null,"
            + COLUMN_LinkCode + " VARCHAR(25) not  null,"
            + COLUMN_WH + " VARCHAR(25)  ,"
            + COLUMN_MUP + " float  not null,"
            + COLUMN_GP + " float  not null,"
            + COLUMN_DiscP + " float  not null,"
            + COLUMN_DiscV + " float  not null,"
            + COLUMN_MaxDiscP + " float  not null,"
            + COLUMN_MaxDiscV + " float  not null,"
            + COLUMN_MinGP + " float  not null,"
            + COLUMN_Rounding + " VARCHAR(10)  not null,"
            + COLUMN_DiscountType + " VARCHAR(25) ,"
            + COLUMN_PromoType + " VARCHAR(25)  ,"
            + COLUMN_Promo + " VARCHAR(25) ,"
            + COLUMN_PromoCode + " VARCHAR(25)   ,"
            + COLUMN_PROMONO + " VARCHAR(25)   ,"
            + COLUMN_STATUS + " VARCHAR(1)  ,"
            + COLUMN_PackSize + " VARCHAR(25) ,"
            + COLUMN_PackUnit + " float  ,"
            + COLUMN_PIN + " VARCHAR(100)  ,"
            + COLUMN_PINTYPE + " VARCHAR(100)  ,"
            + COLUMN_REFERENCE + " VARCHAR(100)  ,"
            + COLUMN_SERIAL + " VARCHAR(100)  ,"
            + COLUMN_PIN_Header + " VARCHAR(100)  ,"
            + COLUMN_PIN_Body + " VARCHAR(100)  ,"
            + COLUMN_PIN_Help + " VARCHAR(100)  ,"
            + COLUMN_PIN_Footer + " VARCHAR(100)  ,"
            + COLUMN_SALESREP + " VARCHAR(100)  ,"
            + COLUMN_LINEVAT + " FLOAT  ,"
            + COLUMN_LINETOTALEXCL + " FLOAT  ,"
            + COLUMN_LINETOTALINCL + " FLOAT  ,"
            + COLUMN_LINETOTALCOSTEXCL + " FLOAT  ,"
            + COLUMN_LINETOTALCOSTINCL + " FLOAT  ,"
            + COLUMN_PROFIT + " FLOAT  ,"
            + COLUMN_AVGCOSTINCL + " FLOAT  ,"
            + COLUMN_AVGCOSTEXCL + " FLOAT  ,"
            + COLUMN_LINETOTAL + " FLOAT  ,"
            + COLUMN_QTYDECIMAL + " INT  ,"
            + COLUMN_COSTDECIMAL + " INT  ,"
            + COLUMN_SELLDECIMAL + " INT  ,"
            + COLUMN_QTYINVOICE + " FLOAT  ,"
            + COLUMN_DEBDeal + " VARCHAR(100)  ,"
            + COLUMN_SellBelow + " VARCHAR(100)  ,"
            + COLUMN_TrueMiscItem + " VARCHAR(100)  ,"
            + COLUMN_Dept + " VARCHAR(100)  ,"
            + COLUMN_SubDept + " VARCHAR(100)  ,"
            + COLUMN_SaleGroup + " VARCHAR(100)  ,"
            + COLUMN_DIMENSIONS + " FLOAT  ,"
            + COLUMN_DRCR + " VARCHAR(100)  ,"
            + COLUMN_SQMBOX + " FLOAT  ,"
            + COLUMN_TILESIZE + " VARCHAR(100)  ,"
            + COLUMN_TILEGRADE + " VARCHAR(100)  ,"
            + COLUMN_NOOFBOX + " INT  ,"
            + COLUMN_CASES + " FLOAT  ,"
            + COLUMN_PALETTES + " FLOAT  ,"
            + COLUMN_WEIGHT + " FLOAT  ,"
            + COLUMN_LINEWEIGHT + " FLOAT  ,"
            + COLUMN_MiscGP + " FLOAT  ,"
            + COLUMN_FreeQuantity + " float   ,"
            + COLUMN_SplitCode + " INT   ,"
            + COLUMN_LoyaltyPnts + " INT   ,"
            + COLUMN_SplitQty + " INT   ,"
            + COLUMN_SplitUnits + " INT   ,"
            + COLUMN_SplitPriceExcl + " float   ,"
            + COLUMN_SplitPriceIncl + " float   ,"
            + COLUMN_PickQty + " float   ,"
            + COLUMN_PickBox + " INT   ,"
            + COLUMN_SerialTrack + "  VARCHAR(100)   ,"
            + COLUMN_Variant + "  VARCHAR(100)   ,"
            + COLUMN_SerialCount + " INT   ,"
            + COLUMN_OnHand + " float   ,"
            + COLUMN_NegativeQty + "  VARCHAR(100)   ,"
            + COLUMN_SuppCode + "  VARCHAR(100)   ,"
            + COLUMN_ORDERQTY + " float   ,"
            + COLUMN_ORDERFREEQTY + " float   ,"
            + COLUMN_ORDERPRICE + " float   ,"
            + COLUMN_INVQTY + " float   ,"
            + COLUMN_INVFREEQTY + " float   ,"
            + COLUMN_INVPRICE + " float   ,"
            + COLUMN_INVDISCOUNT + " float   ,"
            + COLUMN_INVTAX + " float   ,"
            + COLUMN_Invweight + " float   ,"
            + COLUMN_Invcases + " float   ,"
            + COLUMN_FOREIGNCCY + "  VARCHAR(100)   ,"
            + COLUMN_RATE + " float   ,"
            + COLUMN_REBATECOST + " float   ,"
            + COLUMN_REBATENCOST + " float   ,"
            + COLUMN_INPUTRTOTAL + " float   ,"
            + COLUMN_INPUTITOTAL + " float   ,"
            + COLUMN_BASETYPE + "  VARCHAR(100)   ,"
            + COLUMN_BASEREF + "  VARCHAR(100)   ,"
            + COLUMN_BASELINE + "  VARCHAR(100)   ,"
            + COLUMN_LINKCODENETCOST + " float   ,"
            + COLUMN_Virtualcard + "  VARCHAR(100)   ,"
            + COLUMN_Doccharges + " float   ,"
            + COLUMN_Docdiscounts + " float   ,"
            + COLUMN_RECVNETUNIT + " float   ,"
            + COLUMN_RECVNNET + " float   ,"
            + COLUMN_Doctallyexcl + " float   ,"
            + COLUMN_Doctallyincl + " float   ,"
            + COLUMN_Linetallyexcl + " float   ,"
            + COLUMN_Linetallyincl + " float   ,"
            + COLUMN_Tonnagerebcosted + " float   ,"
            + COLUMN_Tonnagerebnoncosted + " float   ,"
            + COLUMN_Returnline + "  VARCHAR(100)   ,"
            + COLUMN_Returnreason + "  VARCHAR(100)   ,"
            + COLUMN_Quantity + " float  not null"
            + "); CREATE INDEX IF NOT EXISTS idx_my_trolley ON my_trolley (_co,_branch,_stockcode,_linkcode,_barcode)"
            + "; CREATE INDEX IF NOT EXISTS idx_my_trolley1 ON my_trolley (_co,_branch)"
            + "; CREATE INDEX IF NOT EXISTS idx_my_trolley2 ON my_trolley (_stockcode,_linkcode,_barcode)";

    // Table name
    public static final String TABLE_DispatchITEM = "my_dispatch_grid";

    /**
     * Integer id stored per dispatch row; it is a plain INT column, not a key, so duplicates are
     * allowed.
     */
    public static final String COLUMN_DISPATCHID = "_DISPATCHID";
    public static final String COLUMN_UNITS = "_UNITS";
    public static final String COLUMN_DISPATCHWH = "_DISPATCHWH";
    public static final String COLUMN_TILEITEM = "_TILEITEM";
    /**
     * Document number and, on the line above, transaction type; like the supplier-invoice
     * constants, their column names equal the constant names.
     */
    public static final String COLUMN_DOCNO = "COLUMN_DOCNO";
    public static final String COLUMN_TXTP = "COLUMN_TXTP";
    /**
     * _DISPATCHQTY, _DISPATCHBALANCE and _NEWQUANTITY are nullable FLOAT columns, while _qty in
     * this table is not null, so every dispatch row insert must supply _qty.
     */
    public static final String COLUMN_DISPATCHQTY = "_DISPATCHQTY";
    public static final String COLUMN_DISPATCHBALANCE = "_DISPATCHBALANCE";
    /**
     * The dispatch create string reuses constants from my_trolley, so renaming one of them changes
     * both tables. Its index clauses name _stockcode, _linkcode and _stocktype as literals, which
     * must follow any change to those values. _SQMBOX is INT and _NOOFBOX FLOAT here, the reverse
     * of my_trolley.
     */
    public static final String COLUMN_NEWQUANTITY = "_NEWQUANTITY";
    // Database creation sql statement
    public static final String DATABASE_DispatchTrolley = "create table if not exists my_dispatch_grid("
            + COLUMN_RECID + " INTEGER  primary key AUTOINCREMENT, "
            + COLUMN_UNITS + " INT,"
            + COLUMN_CO + " VARCHAR(10) ,"
            + COLUMN_BRANCH + " VARCHAR(10) ,"
            + COLUMN_TXTP + " VARCHAR(10) ,"
            + COLUMN_DOCNO + " VARCHAR(30) ,"
            + COLUMN_DISPATCHID + " INT,"
            + COLUMN_StockCode + " VARCHAR(10) ,"
            + COLUMN_LinkCode + " VARCHAR(10) ,"
            + COLUMN_StockType + " VARCHAR(10) ,"
            + COLUMN_Description1 + " VARCHAR(100) ,"
            + COLUMN_Description2 + " VARCHAR(100) ,"
            + COLUMN_WH + " VARCHAR(10) ,"
            + COLUMN_DISPATCHWH + " VARCHAR(10) ,"
            + COLUMN_TILEITEM + " VARCHAR(10) ,"
            + COLUMN_SQMBOX + " INT,"
            + COLUMN_NOOFBOX + " FLOAT,"
            + COLUMN_WEIGHT + " FLOAT,"
            + COLUMN_DISPATCHQTY + " FLOAT,"
            + COLUMN_DISPATCHBALANCE + " FLOAT,"
            + COLUMN_QTYDECIMAL + " FLOAT,"
            + COLUMN_NEWQUANTITY + " FLOAT  ,"
            + COLUMN_Quantity + " float  not null"
            + "); CREATE INDEX IF NOT EXISTS idx_my_dispatch_grid ON my_dispatch_grid (_stockcode,_linkcode,_stocktype)"
            + "; CREATE INDEX IF NOT EXISTS idx_my_dispatch_grid1 ON my_dispatch_grid (_stockcode)"
            + "; CREATE INDEX IF NOT EXISTS idx_my_dispatch_grid2 ON my_dispatch_grid (_stockcode,_linkcode)";
    /**
     * A non-null name makes SQLiteOpenHelper keep a file of this name in the app's database
     * directory, so rows survive process restarts until onUpgrade drops them.
     */
    private static final String DATABASE_NAME = "temp.db";
    /**
     * Stored in the file's user_version. Raising it makes the next open call onUpgrade, which
     * discards all rows of both tables. Lowering it makes SQLiteOpenHelper call onDowngrade, whose
     * default throws SQLiteException because no override is given.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * The null factory gives the default cursor type for all queries on this helper.
     */
    public db(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs on every open, before onCreate or onUpgrade, so the connection-scoped pragmas hold
     * for each connection and not only the one that created the file.
     */
    @Override
    public void onConfigure(SQLiteDatabase database) {
        // Keeps temporary tables and indices that SQLite builds for sorting or grouping in memory
        // rather than in temporary files.
        database.execSQL("PRAGMA TEMP_STORE  = MEMORY");
        // A positive CACHE_SIZE counts pages, not bytes, so the memory ceiling depends on page
        // size: at 4096-byte pages, 100000 pages allow about 410 MB of cache per connection.
        database.execSQL("PRAGMA CACHE_SIZE  = 100000");
    }

    /**
     * SQLiteOpenHelper calls this only when the file's user_version is 0, and onUpgrade calls it
     * after its drops. Each create string splits into four pieces: the CREATE TABLE and three
     * CREATE INDEX statements. Pieces after the first begin with a space, which SQLite accepts.
     * The split relies on no semicolon appearing inside any statement text.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // All statements use "if not exists", so running onCreate against tables that already
        // exist leaves them and their rows untouched. Schema changes therefore need the drops in
        // onUpgrade. execSQL runs one statement, so each string is run statement by statement.
        for (String sql : DATABASE_Trolley.split(";")) database.execSQL(sql);
        // Runs inside the transaction SQLiteOpenHelper opens around onCreate, so an error in
        // either table's statements rolls back both tables and the version stays unset.
        for (String sql : DATABASE_DispatchTrolley.split(";")) database.execSQL(sql);
    }

    /**
     * oldVersion and newVersion are not consulted, so an upgrade from any earlier version takes
     * the same path: drop everything, then rebuild from the current create strings. Inside this
     * method db names the parameter, not the class.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping a table also drops its indexes, so the CREATE INDEX IF NOT EXISTS statements in
        // onCreate build them again against the new table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Trolley);
        // IF EXISTS keeps the upgrade working on a file in which this table was never created.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DispatchITEM);
        // SQLiteOpenHelper wraps onUpgrade in a transaction and sets the new version only when it
        // returns, so a failure here restores both old tables with their rows.
        onCreate(db);
    }

}
