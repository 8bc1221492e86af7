/*
 * Keeps a local SQLite copy of a sales trolley and a dispatch grid. Trolley lines in my_trolley
 * are written from TrolleyItem objects and read back into them, and dispatch lines in
 * my_dispatch_grid are mapped to and from DispatchGrid. The data methods start by reopening the
 * shared handle when it is missing, closed or held by the calling thread, so callers rarely need
 * open(). Writes report through a two-slot SparseArray: slot 0 holds a status code and slot 1
 * holds a message or a count. The upsert methods run a private check query first, then choose
 * between update and insert. BeginQuery and EndQuery wrap a batch in one transaction.
 */
package com.solrinix.gendispatch.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.DispatchGrid;
import com.solrinix.genesis_core.model.TrolleyItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One writable handle in the database field is shared by all methods, and nothing here
 * synchronizes access to it. Failures come back as values rather than exceptions. The data methods
 * catch Exception and fall back to an empty list, zero, a blank or null item, or an E-0006 status
 * whose slot 1 carries the exception message.
 */
public class SQLliteDB {
	/**
	 * Source of the database handle. open() asks it for a writable database, and close() closes it
	 * before closing the handle itself.
	 */
	private db dbHelper;

    // Database fields
    private SQLiteDatabase database;
    private Context context;

    /**
     * Only builds the helper; no database is opened here. The first data call opens the handle
     * through its reopen guard.
     */
    public SQLliteDB (Context context){
        dbHelper = new db(context);
        this.context = context;
    }

    /**
     * Takes a writable database from the helper in three cases: there is no handle yet, the handle
     * has been closed, or it is open but not held by the calling thread. When the calling thread
     * already holds it, as inside a BeginQuery transaction, the existing handle is kept. The
     * transaction's work then continues on the same object.
     */
    public void open() {
        // First use after construction or after a failed open.
        if (database == null){
            database = dbHelper.getWritableDatabase();
        }else {
            // A handle closed by close() (several dispatch methods call it) is replaced here
            // instead of being used closed.
            if(!this.database.isOpen()){
                database = dbHelper.getWritableDatabase();
            }
            // This check also runs right after the previous branch may have reassigned the field.
            // An open handle that this thread does not hold is therefore requested again from the
            // helper.
            if(!database.isDbLockedByCurrentThread()){
                database = dbHelper.getWritableDatabase();
            }
        }
    }
    /**
     * Closes the helper first and then the handle. The next data call sees isOpen() false through
     * its guard and reopens via open(). Errors while closing are swallowed, so the caller cannot
     * tell whether closing worked.
     */
    public void close() {
        try {
            if (dbHelper != null){
                dbHelper.close();
            }
            if (database != null){
                database.close();
            }
        }catch (Exception e){
            // fillInStackTrace only refreshes the trace stored in the exception object. Nothing is
            // logged or rethrown, and the same pattern is used by every catch block below.
            e.fillInStackTrace();
        }
    }

    /**
     * Starts a non-exclusive transaction on the shared handle so a batch of trolley writes commits
     * together at EndQuery. An Android database transaction belongs to the thread that began it.
     * The writes between BeginQuery and EndQuery should therefore run on that same thread.
     */
    public void BeginQuery(){

        try {
            // Reopens the handle before beginning. If beginning throws, the exception is swallowed
            // and the following writes run outside any transaction.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
                open();
            }
            // The thread now holds the handle. Later guards see isDbLockedByCurrentThread() true
            // and call open(), which then keeps this handle rather than replacing it.
            database.beginTransactionNonExclusive();

        }catch (Exception e){
            e.fillInStackTrace();
        }
    }
    /**
     * Finishes the transaction begun by BeginQuery: it marks the transaction successful, then ends
     * it in the finally block. If marking throws, the mark stays unset and endTransaction rolls
     * the batch back instead of committing. Call it only after BeginQuery on the same thread.
     */
    public void EndQuery(){
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
                open();
            }
            // Without this mark, the endTransaction below discards every write made since
            // BeginQuery.
            database.setTransactionSuccessful();

        }catch (Exception e){
            // the transaction is still ended below
        }finally {
            // The end step sits in finally so the transaction is ended whether or not the success
            // mark was set. It is skipped only when there is no handle at all.
            if(database != null){
                database.endTransaction();
            }
        }
    }


    /**
     * Projection used by each trolley row query. cursorToTrolleyItem looks columns up by name with
     * getColumnIndex, so any column it reads must be listed here or the lookup returns -1 and the
     * read throws. A new trolley column must go in four places: here, the ContentValues blocks of
     * createTrolleyItem and the update methods, and cursorToTrolleyItem.
     */
    private final String[] allTrolley = { "_recid","_PromoToQTY",
            "_PromoFromQTY","_CUSTOM_VATRATE","_ScaleLine","_EDITABLE","_ScaleValue","_scaleitem","_ScaleType","_KIT_FUNCTION","_OrdItemUnits",
            "_OLD_PRICE","_OLD_EXCL","_OLD_INCL","_VarPromCount","_VarPromMulti","_SplitRemQty","_PriceChange","_co","_branch","_stockcode",
            "_barcode","_packunit","_desc1","_desc2","_priceincl","_priceexcl","_qty","_packsize","_pricecode","_linkcode","_freeqty","_wh","_mup","_gp",
            "_discp","_discv","_maxdiscp","_maxdiscv","_mingp","_rounding","_stocktype","_costincl","_costexcl","_promoincl",
            "_promoexcl","_discvalue","_discType","_promo","_promoCode","_promoType","_RebAmnt","_max","_status","_pin","_pintype","_reference","_serial","_textbody",
            "_textfooter","_textheader","_texthelp","_SalesRep","_LineVAT","_LineTotalExcl","_LineTotalIncl","_LineTotalCostExcl","_LineTotalCostIncl",
            "_Profit","_AvgCostIncl","_AvgCostExcl","_LineTotal","_QtyDecimal","_CostDecimal","_SellDecimal","_QTYInvoice","_PRICE",
            "_PROMONO","_DEBDeal","_SellBelow","_TrueMiscItem","_Dept","_SubDept","_MiscGP","_Excl01","_Incl01","_Price01","_vatcode","_vatrate","_SaleGroup",
            "_DIMENSIONS","_DRCR","_SQMBOX","_TILESIZE","_TILEGRADE","_NOOFBOX","_CASES","_PALETTES","_WEIGHT","_LINEWEIGHT",
            "_SplitCode","_LoyaltyPnts","_SplitQty","_SplitUnits","_SplitPriceExcl","_SplitPriceIncl","_PickQty","_PickBox","_SerialTrack","_Variant","_SerialCount",
            "_OnHand","_NegativeQty","_FreeStockCode", "_FreeLinkCode","_FreeDescription01","_FreeStockQty","_FreePerQty","_BINLOCATION",
            "_RebAvgAmnt","_DispatchBox","_DispatchBranch","_QTYBalance","_QTYRETURNED","_SUPERVISOR","_Supervisor2","_BaseType",
            "_BaseRef","_BasePriceCode","_BasePrice","_CHANGEPRICE","_DebDealExcl","_DebDealIncl","_AuthoriseCode","_ONLAYBYE","_ONDISPATCH",
            "_AVAILABLE","_SINGLES","_GROUP","_SUPPLIER","COLUMN_SuppCode","COLUMN_ORDERQTY","COLUMN_ORDERFREEQTY",
            "COLUMN_ORDERPRICE","COLUMN_INVQTY","COLUMN_INVFREEQTY",
            "COLUMN_INVPRICE","COLUMN_INVDISCOUNT","COLUMN_INVTAX","COLUMN_Invweight",
            "COLUMN_Invcases","COLUMN_FOREIGNCCY","COLUMN_RATE","COLUMN_REBATECOST","COLUMN_REBATENCOST",
            "COLUMN_INPUTRTOTAL","COLUMN_INPUTITOTAL","COLUMN_BASETYPE","COLUMN_BASEREF","COLUMN_BASELINE",
            "COLUMN_LINKCODENETCOST","COLUMN_Virtualcard","COLUMN_Doccharges","COLUMN_Docdiscounts",
            "COLUMN_RECVNETUNIT","COLUMN_RECVNNET","COLUMN_Doctallyexcl","COLUMN_Doctallyincl",
            "COLUMN_Linetallyexcl","COLUMN_Linetallyincl","COLUMN_Tonnagerebcosted","COLUMN_Tonnagerebnoncosted",
            "COLUMN_Returnline","COLUMN_Returnreason"};

    /**
     * Projection for my_dispatch_grid queries, used by checkDispatchItem and the getDispatchItems
     * variants. It lists the columns cursorToDispatchGrid reads by name, so the two must be kept
     * in step.
     */
    private final String[] allDispatchItems = { "_recid","_UNITS",
            "_stockcode","_co","_branch","COLUMN_TXTP","COLUMN_DOCNO",
            "_linkcode",
            "_stocktype","_desc1","_desc2","_wh",
            "_DISPATCHWH","_TILEITEM","_SQMBOX","_NOOFBOX","_DISPATCHQTY","_DISPATCHBALANCE",
            "_QtyDecimal","_NEWQUANTITY","_qty","_WEIGHT","_DISPATCHID" };

	/**
	 * Deletes trolley rows with the given _recid and returns the count reported by delete. The
	 * result is 0 when recID is zero or negative, when no row matches, or when the call throws.
	 * The handle stays open afterwards.
	 */
	public int deleteTrolley(int recID){
		int res = 0;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
				open();
			}

			if (recID>0) {
				// The id is embedded as a number: recID 12 gives the clause "_recid=12 ". Passing
				// null whereArgs is correct because nothing is left to bind.
				String whereClause = "_recid="+recID+" ";
				res = database.delete( "my_trolley", whereClause , null);
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return res;
	}
	/**
	 * Removes every row of my_trolley, because a null where clause matches all rows. There is no
	 * return value, so a failed delete is invisible to the caller. Unlike clearDispatchItems, the
	 * handle is left open.
	 */
	public void clearTrolley(){
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
				open();
			}
			database.delete( "my_trolley", null, null);
		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}

	/**
	 * Looks for editable trolley rows that share the item's stock code, link code, split code and
	 * barcode. The outcome goes in slot 0: "0" found, "1" not found, "2" when no cursor came back,
	 * "E-0004" for a null item, and "E-0006" for an exception. Editable means _EDITABLE is 'Y' or
	 * empty. Rows with any other flag are invisible here, so updateTrolleyItem treats them as not
	 * found.
	 */
	private SparseArray<String> checkTrolleyItem(TrolleyItem trolleyItem) {
		SparseArray<String> errorMessage = new SparseArray<String>();
		try {
			// A null item is answered before the handle is opened. Slot 1 then holds the text
			// message.
			if (trolleyItem==null) {
				errorMessage.put(0,"E-0004");errorMessage.put(1, "Invalid Trolley Item...");
				return errorMessage;
			}else {
				if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
					open();
				}
				// The split code is concatenated as a number, so split code 2 yields
				// "_SplitCode=2". The other three keys are bound through ?, each via
				// String.valueOf. A null getter result therefore binds the text "null" rather than
				// SQL NULL. A NULL _EDITABLE also fails the IN test, so such rows count as locked.
				String whereClause =  "_stockcode= ? AND _linkcode=? AND _SplitCode="+trolleyItem.getSplitCode()
						+" AND _barcode=? AND _EDITABLE IN ('Y','') ";
				String[] whereArgs = {String.valueOf(trolleyItem.getStockCode()),
						String.valueOf(trolleyItem.getLinkCode()), String.valueOf(trolleyItem.getBarcode())};
				Cursor cursor = database.query("my_trolley",
						allTrolley, whereClause , whereArgs, null, null, null);
				if (cursor != null) {
					// Only the row count decides the result; the rows are never read, and the
					// cursor is closed straight after.
					if (cursor.getCount()>0) {
						errorMessage.put(0,"0");errorMessage.put(1, "Item Found!!");
					}else {
						errorMessage.put(0,"1");errorMessage.put(1, "Item Not Found!!");
					}
					cursor.close();
				}else {
					// Code "2" is passed back unchanged by the upsert methods, which treat it as
					// neither found nor missing.
					errorMessage.put(0,"2");errorMessage.put(1, "Item/Table Not Found!!");
				}
			}
		} catch (Exception e) {
			e.fillInStackTrace();
			// The exception message goes into slot 1 so callers can show it. Callers compare only
			// slot 0.
			errorMessage.put(0,"E-0006");errorMessage.put(1,e.getMessage());
		}
		return errorMessage;
	}
	/**
	 * Same lookup as checkTrolleyItem, but without the _EDITABLE filter, so locked rows with the
	 * same key also count as found. It is used by updateTrolleyItem_CODE and
	 * updateTrolleyItem_NOedit, which also update regardless of that flag. The status codes are
	 * the same.
	 */
	private SparseArray<String> checkTrolleyItemNoEdit(TrolleyItem trolleyItem) {
		SparseArray<String> errorMessage = new SparseArray<String>();
		try {
			if (trolleyItem==null) {
				errorMessage.put(0,"E-0004");errorMessage.put(1, "Invalid Trolley Item...");
				return errorMessage;
			}else {
				// This guard reopens only a missing or closed handle; it does not check the thread
				// lock as the other methods do.
				if (database == null){
					open();
				}else {
					if(!this.database.isOpen()){
						open();
					}
				}
				// The key matches checkTrolleyItem's, minus the editable condition. The split code
				// is still embedded as a number.
				String whereClause =  "_stockcode= ? AND _linkcode=? AND _SplitCode="+trolleyItem.getSplitCode()
						+" AND _barcode=?  ";
				String[] whereArgs = {String.valueOf(trolleyItem.getStockCode()),
						String.valueOf(trolleyItem.getLinkCode()), String.valueOf(trolleyItem.getBarcode())};
				Cursor cursor = database.query("my_trolley",
						allTrolley, whereClause , whereArgs, null, null, null);
				if (cursor != null) {
					if (cursor.getCount()>0) {
						errorMessage.put(0,"0");errorMessage.put(1, "Item Found!!");
					}else {
						errorMessage.put(0,"1");errorMessage.put(1, "Item Not Found!!");
					}
					cursor.close();
				}else {
					errorMessage.put(0,"2");errorMessage.put(1, "Item/Table Not Found!!");
				}
			}
		} catch (Exception e) {
			e.fillInStackTrace();
			errorMessage.put(0,"E-0006");errorMessage.put(1,e.getMessage());
		}
		return errorMessage;
	}
	/**
	 * Overwrites the row whose _recid equals the item's record id and returns "0" with the
	 * affected count in slot 1. It returns "E-0001" when no row matched and "E-0002" for a null
	 * item. The match is on the id, so the stock code, link code, barcode and split code written
	 * here may differ from the row's current values. VariantTrolleyItemUpdate relies on this
	 * method to save an item before resetting its variant.
	 */
	public SparseArray<String> updateTrolleyItem_ID(TrolleyItem trolleyItem) {
		SparseArray<String> errorMessage = new SparseArray<String>();
		try {
			if (trolleyItem==null) {
				errorMessage.put(0,"E-0002");errorMessage.put(1, "Invalid Trolley Item...");
				return errorMessage;
			}else {
				// Reopened before the values are built, so a handle held by another thread is
				// replaced first.
				if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
					open();
				}
				// _recid is not among the values, so the row keeps its id. Each other trolley
				// column is taken from the item's getters or public fields.
				ContentValues newValues = new ContentValues();
				newValues.put("_SUPPLIER",trolleyItem.getSupplier());
				newValues.put("_GROUP",trolleyItem.getGroup());
				newValues.put("_PromoFromQTY",trolleyItem.getPromoFromQty());
				newValues.put("_PromoToQTY",trolleyItem.getPromoToQty());
				newValues.put("_ScaleLine",trolleyItem.getScaleLine());
				newValues.put("_ScaleValue",trolleyItem.getScaleValue());
				newValues.put("_ONLAYBYE",trolleyItem.getOnLaybye());
				newValues.put("_ONDISPATCH",trolleyItem.getOnDispatch());
				newValues.put("_AVAILABLE",trolleyItem.getOnAvailable());
				newValues.put("_SINGLES",trolleyItem.getSingles());

				newValues.put("_scaleitem",trolleyItem.getScaleItem());
				newValues.put("_ScaleType",trolleyItem.getScaleType());
				newValues.put("_KIT_FUNCTION",trolleyItem.getKitFunction());
				newValues.put("_OrdItemUnits",trolleyItem.getOrdItemUnits());
				newValues.put("_OLD_PRICE",trolleyItem.getOldPrice());
				newValues.put("_OLD_EXCL",trolleyItem.getOldExcl());
				newValues.put("_OLD_INCL",trolleyItem.getOldIncl());
				newValues.put("_VarPromCount",trolleyItem.getVarPromCount());
				newValues.put("_VarPromMulti",trolleyItem.getVarPromMulti());
				newValues.put("_PriceChange",trolleyItem.getPriceChange());
				newValues.put("_SplitRemQty",trolleyItem.getSplitRemQty());
				newValues.put("_co",trolleyItem.getCO());
				newValues.put("_branch",trolleyItem.getBranch());
				newValues.put("_CHANGEPRICE",trolleyItem.getChangeSelling());
				
				newValues.put("_stocktype",trolleyItem.getStockType());
				newValues.put("_stockcode",trolleyItem.getStockCode());
				newValues.put("_packunit",trolleyItem.getUnits());
				newValues.put("_barcode",trolleyItem.getBarcode());
				newValues.put("_priceexcl",trolleyItem.getExcl());
				newValues.put("_priceincl",trolleyItem.getIncl());
				newValues.put("_qty",trolleyItem.getQuantity());
				newValues.put("_desc1",trolleyItem.getDescription1());
				newValues.put("_desc2",trolleyItem.getDescription2());
				newValues.put("_packsize",trolleyItem.getPackSize());
				newValues.put("_pricecode",trolleyItem.getPriceCode());
				newValues.put("_linkcode",trolleyItem.getLinkCode());
				newValues.put("_freeqty",trolleyItem.getFreeQuantity());
				newValues.put("_wh",trolleyItem.getWH());
				newValues.put("_mup",trolleyItem.getMUP());
				newValues.put("_gp",trolleyItem.getGP());
				newValues.put("_discp",trolleyItem.getDiscP());
				newValues.put("_discv",trolleyItem.getDiscV());
				newValues.put("_maxdiscp",trolleyItem.getMaxDiscP());
				newValues.put("_maxdiscv",trolleyItem.getMaxDiscV());
				newValues.put("_mingp",trolleyItem.getMinGP());
				newValues.put("_rounding",trolleyItem.getRounding());
				newValues.put("_costexcl",trolleyItem.getCostExcl());
				newValues.put("_costincl",trolleyItem.getCostIncl());
				newValues.put("_promoexcl",trolleyItem.getPromoExcl());
				newValues.put("_promoincl",trolleyItem.getPromoIncl());
				newValues.put("_discvalue",trolleyItem.getDiscountValue());
				newValues.put("_discType",trolleyItem.getDiscountType());
				newValues.put("_promo",trolleyItem.getPromotion());
				newValues.put("_promoCode",trolleyItem.getPromotionCode());
				newValues.put("_promoType",trolleyItem.getPromotionType());
				newValues.put("_RebAmnt",trolleyItem.getRebAmnt());
				newValues.put("_max",trolleyItem.getMaxQuantity());
				newValues.put("_status",trolleyItem.getStatus());
				newValues.put("_pin",trolleyItem.getPin());
				newValues.put("_pintype",trolleyItem.getPinType());
				newValues.put("_reference",trolleyItem.getReference());
				newValues.put("_serial",trolleyItem.getSerial());
				newValues.put("_textbody",trolleyItem.getPinBody());
				newValues.put("_textheader",trolleyItem.getPinHeader());
				newValues.put("_texthelp",trolleyItem.getPinHelp());
				newValues.put("_textfooter",trolleyItem.getPinFooter());

				newValues.put("_SalesRep",trolleyItem.getSalesRep());
				newValues.put("_LineVAT",trolleyItem.getLineVAT());
				newValues.put("_LineTotalExcl",trolleyItem.getLineTotalExcl());
				newValues.put("_LineTotalIncl",trolleyItem.getLineTotalIncl());
				newValues.put("_LineTotalCostExcl",trolleyItem.getLineTotalCostExcl());
				newValues.put("_LineTotalCostIncl",trolleyItem.getLineTotalCostIncl());
				newValues.put("_Profit",trolleyItem.getProfit());
				newValues.put("_AvgCostIncl",trolleyItem.getAvgCostIncl());
				newValues.put("_AvgCostExcl",trolleyItem.getAvgCostExcl());
				newValues.put("_LineTotal",trolleyItem.getLineTotal());
				newValues.put("_QtyDecimal",trolleyItem.getQtyDecimal());
				newValues.put("_CostDecimal",trolleyItem.getCostDecimal());
				newValues.put("_SellDecimal",trolleyItem.getSellDecimal());

				newValues.put("_QTYInvoice",trolleyItem.getQTYInvoice());
				newValues.put("_PRICE",trolleyItem.getPrice());///Special Price
				newValues.put("_PROMONO",trolleyItem.getPromotionNo());
				newValues.put("_DEBDeal",trolleyItem.getDEBDeal());
				newValues.put("_SellBelow",trolleyItem.getSellBelow());
				newValues.put("_TrueMiscItem",trolleyItem.getTrueMiscItem());
				newValues.put("_Dept",trolleyItem.getDept());
				newValues.put("_SubDept",trolleyItem.getSubDept());
				newValues.put("_MiscGP",trolleyItem.getMiscGP());
				newValues.put("_Excl01",trolleyItem.getExcl01());
				newValues.put("_Incl01",trolleyItem.getIncl01());
				newValues.put("_Price01",trolleyItem.getPrice01());


				newValues.put("_vatrate",trolleyItem.getVATRate());
				newValues.put("_vatcode",trolleyItem.getVATCode());
				newValues.put("_SaleGroup",trolleyItem.getSaleGroup());
				newValues.put("_DIMENSIONS",trolleyItem.getDIMENSIONS());
				newValues.put("_DRCR",trolleyItem.getDRCR());

				newValues.put("_SQMBOX",trolleyItem.getSQMBOX());

				newValues.put("_TILESIZE",trolleyItem.getTILESIZE());
				newValues.put("_TILEGRADE",trolleyItem.getTILEGRADE());
				newValues.put("_NOOFBOX",trolleyItem.getNOOFBOX());
				newValues.put("_CASES",trolleyItem.getCASES());
				newValues.put("_PALETTES",trolleyItem.getPALETTES());
				newValues.put("_WEIGHT",trolleyItem.getWEIGHT());
				newValues.put("_LINEWEIGHT",trolleyItem.getLineWEIGHT());

				newValues.put("_LoyaltyPnts",trolleyItem.getLoyaltyPnts());
				newValues.put("_SplitQty",trolleyItem.getSplitQty());

				newValues.put("_SplitUnits",trolleyItem.getSplitUnits());

				newValues.put("_SplitPriceExcl",trolleyItem.getSplitPriceExcl());
				newValues.put("_SplitPriceIncl",trolleyItem.getSplitPriceIncl());

				newValues.put("_PickQty",trolleyItem.getPickQty());
				newValues.put("_PickBox",trolleyItem.getPickBox());
				newValues.put("_SerialTrack",trolleyItem.getSerialTrack());
				newValues.put("_Variant",trolleyItem.getVariant());
				newValues.put("_SerialCount",trolleyItem.getSerialCount());
				newValues.put("_SplitCode",trolleyItem.getSplitCode());
				
				newValues.put("_OnHand",trolleyItem.getOnHand());
				newValues.put("_NegativeQty",trolleyItem.getNegativeQty());

				newValues.put("_FreeStockCode",trolleyItem.getFreeStockCode());
				newValues.put("_FreeLinkCode",trolleyItem.getFreeLinkCode());
				newValues.put("_FreeDescription01",trolleyItem.getFreeDescription01());
				newValues.put("_FreeStockQty",trolleyItem.getFreeStockQty());
				newValues.put("_FreePerQty",trolleyItem.getFreePerQty());
				
				newValues.put("_BINLOCATION",trolleyItem.getBinLocation());

				newValues.put("_RebAvgAmnt",trolleyItem.getRebAvgAmnt());
				
				newValues.put("_DispatchBox",trolleyItem.getDispatchBox());
				newValues.put("_DispatchBranch",trolleyItem.getDispatchBranch());
				
				newValues.put("_QTYBalance",trolleyItem.getQTYBalance());
				newValues.put("_QTYRETURNED",trolleyItem.getQTYRETURNED());
				newValues.put("_SUPERVISOR",trolleyItem.getSUPERVISOR());
				newValues.put("_Supervisor2",trolleyItem.getSupervisor2());
				
				newValues.put("_BaseType",trolleyItem.getBaseType());
				newValues.put("_BaseRef",trolleyItem.getBaseRef());
				newValues.put("_BasePriceCode",trolleyItem.getBasePriceCode());
				newValues.put("_BasePrice",trolleyItem.getBasePrice());

				newValues.put("_DebDealExcl",trolleyItem.getDebDealExcl());
				newValues.put("_DebDealIncl",trolleyItem.getDebDealIncl());
				
				newValues.put("_AuthoriseCode",trolleyItem.getAuthoriseCode());
				newValues.put("_EDITABLE",trolleyItem.getEditable());
				newValues.put("_CUSTOM_VATRATE",trolleyItem.getCustomVATRate());

				// The COLUMN_ values come from public fields on TrolleyItem instead of getters.
				// This block is repeated in every writer below, so a change to one copy must be
				// made to the others.
				newValues.put("COLUMN_SuppCode",trolleyItem.SuppCode);
				newValues.put("COLUMN_ORDERQTY",trolleyItem.ORDERQTY);
				newValues.put("COLUMN_ORDERFREEQTY",trolleyItem.ORDERFREEQTY);
				newValues.put("COLUMN_ORDERPRICE",trolleyItem.ORDERPRICE);
				newValues.put("COLUMN_INVQTY",trolleyItem.INVQTY);
				newValues.put("COLUMN_INVFREEQTY",trolleyItem.INVFREEQTY);
				newValues.put("COLUMN_INVPRICE",trolleyItem.INVPRICE);
				newValues.put("COLUMN_INVDISCOUNT",trolleyItem.INVDISCOUNT);
				newValues.put("COLUMN_INVTAX",trolleyItem.INVTAX);
				newValues.put("COLUMN_Invweight",trolleyItem.Invweight);
				newValues.put("COLUMN_Invcases",trolleyItem.Invcases);
				newValues.put("COLUMN_FOREIGNCCY",trolleyItem.FOREIGNCCY);
				newValues.put("COLUMN_RATE",trolleyItem.RATE);
				newValues.put("COLUMN_REBATECOST",trolleyItem.REBATECOST);
				newValues.put("COLUMN_REBATENCOST",trolleyItem.REBATENCOST);
				newValues.put("COLUMN_INPUTRTOTAL",trolleyItem.INPUTRTOTAL);
				newValues.put("COLUMN_INPUTITOTAL",trolleyItem.INPUTITOTAL);
				newValues.put("COLUMN_BASETYPE",trolleyItem.BASETYPE);
				newValues.put("COLUMN_BASEREF",trolleyItem.BASEREF);
				newValues.put("COLUMN_BASELINE",trolleyItem.BASELINE);
				newValues.put("COLUMN_LINKCODENETCOST",trolleyItem.LINKCODENETCOST);
				newValues.put("COLUMN_Virtualcard",trolleyItem.Virtualcard);
				newValues.put("COLUMN_Doccharges",trolleyItem.Doccharges);
				newValues.put("COLUMN_Docdiscounts",trolleyItem.Docdiscounts);
				newValues.put("COLUMN_RECVNETUNIT",trolleyItem.RECVNETUNIT);
				newValues.put("COLUMN_RECVNNET",trolleyItem.RECVNNET);
				newValues.put("COLUMN_Doctallyexcl",trolleyItem.Doctallyexcl);
				newValues.put("COLUMN_Doctallyincl",trolleyItem.Doctallyincl);
				newValues.put("COLUMN_Linetallyexcl",trolleyItem.Linetallyexcl);
				newValues.put("COLUMN_Tonnagerebcosted",trolleyItem.Tonnagerebcosted);
				newValues.put("COLUMN_Tonnagerebnoncosted",trolleyItem.Tonnagerebnoncosted);
				newValues.put("COLUMN_Returnline",trolleyItem.Returnline);
				newValues.put("COLUMN_Returnreason",trolleyItem.Returnreason);


				// The id is embedded in quotes: record id 12 gives "_recid= '12' ". The whereArgs
				// are null because nothing is bound.
				String whereClause = "_recid= '"+trolleyItem.getRecID() +"' ";
				long res = database.update("my_trolley",
						newValues,
						whereClause, null);
				// update returns the number of rows changed. Zero means no row carried that id and
				// is reported as E-0001 with a fixed message.
				if (res>0) {
					errorMessage.put(0,"0");errorMessage.put(1, String.valueOf(res));
				}else {
					errorMessage.put(0,"E-0001");errorMessage.put(1, "Failed To Update 'my_trolley',And I Don't Know Why.");
					return errorMessage;
				}
			}
		} catch (Exception e) {
			e.fillInStackTrace();
			errorMessage.put(0,"E-0006");errorMessage.put(1,e.getMessage());
		}
		return errorMessage;
	}

	/**
	 * Updates editable rows that share the item's stock code, link code, split code and barcode,
	 * with no insert fallback. A missing or locked row therefore yields E-0001. A null item or an
	 * empty stock code gives E-0002. If getStockCode() returned null, isEmpty would throw and the
	 * catch would report E-0006.
	 */
	public SparseArray<String> updateTrolleyItem_Editable(TrolleyItem trolleyItem) {
		SparseArray<String> errorMessage = new SparseArray<String>();
		try {
			// The stock code guard stops an update from matching rows stored with an empty code.
			if (trolleyItem==null || trolleyItem.getStockCode().isEmpty()) {
				errorMessage.put(0,"E-0002");errorMessage.put(1, "Invalid Trolley Item...");
				return errorMessage;
			}else {
				if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
					open();
				}

				ContentValues newValues = new ContentValues();
				newValues.put("_SUPPLIER",trolleyItem.getSupplier());
				newValues.put("_GROUP",trolleyItem.getGroup());
				newValues.put("_PromoFromQTY",trolleyItem.getPromoFromQty());
				newValues.put("_PromoToQTY",trolleyItem.getPromoToQty());
				newValues.put("_ScaleLine",trolleyItem.getScaleLine());
				newValues.put("_ScaleValue",trolleyItem.getScaleValue());
				newValues.put("_ONLAYBYE",trolleyItem.getOnLaybye());
				newValues.put("_ONDISPATCH",trolleyItem.getOnDispatch());
				newValues.put("_AVAILABLE",trolleyItem.getOnAvailable());
				newValues.put("_SINGLES",trolleyItem.getSingles());

				newValues.put("_scaleitem",trolleyItem.getScaleItem());
				newValues.put("_ScaleType",trolleyItem.getScaleType());
				newValues.put("_KIT_FUNCTION",trolleyItem.getKitFunction());
				newValues.put("_OrdItemUnits",trolleyItem.getOrdItemUnits());
				newValues.put("_OLD_PRICE",trolleyItem.getOldPrice());
				newValues.put("_OLD_EXCL",trolleyItem.getOldExcl());
				newValues.put("_OLD_INCL",trolleyItem.getOldIncl());
				newValues.put("_VarPromCount",trolleyItem.getVarPromCount());
				newValues.put("_VarPromMulti",trolleyItem.getVarPromMulti());
				newValues.put("_PriceChange",trolleyItem.getPriceChange());
				newValues.put("_SplitRemQty",trolleyItem.getSplitRemQty());
				newValues.put("_co",trolleyItem.getCO());
				newValues.put("_branch",trolleyItem.getBranch());
				newValues.put("_CHANGEPRICE",trolleyItem.getChangeSelling());

				newValues.put("_stocktype",trolleyItem.getStockType());
				newValues.put("_stockcode",trolleyItem.getStockCode());
				newValues.put("_packunit",trolleyItem.getUnits());
				newValues.put("_barcode",trolleyItem.getBarcode());
				newValues.put("_priceexcl",trolleyItem.getExcl());
				newValues.put("_priceincl",trolleyItem.getIncl());
				newValues.put("_qty",trolleyItem.getQuantity());
				newValues.put("_desc1",trolleyItem.getDescription1());
				newValues.put("_desc2",trolleyItem.getDescription2());
				newValues.put("_packsize",trolleyItem.getPackSize());
				newValues.put("_pricecode",trolleyItem.getPriceCode());
				newValues.put("_linkcode",trolleyItem.getLinkCode());
				newValues.put("_freeqty",trolleyItem.getFreeQuantity());
				newValues.put("_wh",trolleyItem.getWH());
				newValues.put("_mup",trolleyItem.getMUP());
				newValues.put("_gp",trolleyItem.getGP());
				newValues.put("_discp",trolleyItem.getDiscP());
				newValues.put("_discv",trolleyItem.getDiscV());
				newValues.put("_maxdiscp",trolleyItem.getMaxDiscP());
				newValues.put("_maxdiscv",trolleyItem.getMaxDiscV());
				newValues.put("_mingp",trolleyItem.getMinGP());
				newValues.put("_rounding",trolleyItem.getRounding());
				newValues.put("_costexcl",trolleyItem.getCostExcl());
				newValues.put("_costincl",trolleyItem.getCostIncl());
				newValues.put("_promoexcl",trolleyItem.getPromoExcl());
				newValues.put("_promoincl",trolleyItem.getPromoIncl());
				newValues.put("_discvalue",trolleyItem.getDiscountValue());
				newValues.put("_discType",trolleyItem.getDiscountType());
				newValues.put("_promo",trolleyItem.getPromotion());
				newValues.put("_promoCode",trolleyItem.getPromotionCode());
				newValues.put("_promoType",trolleyItem.getPromotionType());
				newValues.put("_RebAmnt",trolleyItem.getRebAmnt());
				newValues.put("_max",trolleyItem.getMaxQuantity());
				newValues.put("_status",trolleyItem.getStatus());
				newValues.put("_pin",trolleyItem.getPin());
				newValues.put("_pintype",trolleyItem.getPinType());
				newValues.put("_reference",trolleyItem.getReference());
				newValues.put("_serial",trolleyItem.getSerial());
				newValues.put("_textbody",trolleyItem.getPinBody());
				newValues.put("_textheader",trolleyItem.getPinHeader());
				newValues.put("_texthelp",trolleyItem.getPinHelp());
				newValues.put("_textfooter",trolleyItem.getPinFooter());

				newValues.put("_SalesRep",trolleyItem.getSalesRep());
				newValues.put("_LineVAT",trolleyItem.getLineVAT());
				newValues.put("_LineTotalExcl",trolleyItem.getLineTotalExcl());
				newValues.put("_LineTotalIncl",trolleyItem.getLineTotalIncl());
				newValues.put("_LineTotalCostExcl",trolleyItem.getLineTotalCostExcl());
				newValues.put("_LineTotalCostIncl",trolleyItem.getLineTotalCostIncl());
				newValues.put("_Profit",trolleyItem.getProfit());
				newValues.put("_AvgCostIncl",trolleyItem.getAvgCostIncl());
				newValues.put("_AvgCostExcl",trolleyItem.getAvgCostExcl());
				newValues.put("_LineTotal",trolleyItem.getLineTotal());
				newValues.put("_QtyDecimal",trolleyItem.getQtyDecimal());
				newValues.put("_CostDecimal",trolleyItem.getCostDecimal());
				newValues.put("_SellDecimal",trolleyItem.getSellDecimal());

				newValues.put("_QTYInvoice",trolleyItem.getQTYInvoice());
				newValues.put("_PRICE",trolleyItem.getPrice());///Special Price
				newValues.put("_PROMONO",trolleyItem.getPromotionNo());
				newValues.put("_DEBDeal",trolleyItem.getDEBDeal());
				newValues.put("_SellBelow",trolleyItem.getSellBelow());
				newValues.put("_TrueMiscItem",trolleyItem.getTrueMiscItem());
				newValues.put("_Dept",trolleyItem.getDept());
				newValues.put("_SubDept",trolleyItem.getSubDept());
				newValues.put("_MiscGP",trolleyItem.getMiscGP());
				newValues.put("_Excl01",trolleyItem.getExcl01());
				newValues.put("_Incl01",trolleyItem.getIncl01());
				newValues.put("_Price01",trolleyItem.getPrice01());


				newValues.put("_vatrate",trolleyItem.getVATRate());
				newValues.put("_vatcode",trolleyItem.getVATCode());
				newValues.put("_SaleGroup",trolleyItem.getSaleGroup());
				newValues.put("_DIMENSIONS",trolleyItem.getDIMENSIONS());
				newValues.put("_DRCR",trolleyItem.getDRCR());

				newValues.put("_SQMBOX",trolleyItem.getSQMBOX());

				newValues.put("_TILESIZE",trolleyItem.getTILESIZE());
				newValues.put("_TILEGRADE",trolleyItem.getTILEGRADE());
				newValues.put("_NOOFBOX",trolleyItem.getNOOFBOX());
				newValues.put("_CASES",trolleyItem.getCASES());
				newValues.put("_PALETTES",trolleyItem.getPALETTES());
				newValues.put("_WEIGHT",trolleyItem.getWEIGHT());
				newValues.put("_LINEWEIGHT",trolleyItem.getLineWEIGHT());

				newValues.put("_LoyaltyPnts",trolleyItem.getLoyaltyPnts());
				newValues.put("_SplitQty",trolleyItem.getSplitQty());

				newValues.put("_SplitUnits",trolleyItem.getSplitUnits());

				newValues.put("_SplitPriceExcl",trolleyItem.getSplitPriceExcl());
				newValues.put("_SplitPriceIncl",trolleyItem.getSplitPriceIncl());

				newValues.put("_PickQty",trolleyItem.getPickQty());
				newValues.put("_PickBox",trolleyItem.getPickBox());
				newValues.put("_SerialTrack",trolleyItem.getSerialTrack());
				newValues.put("_Variant",trolleyItem.getVariant());
				newValues.put("_SerialCount",trolleyItem.getSerialCount());
				newValues.put("_SplitCode",trolleyItem.getSplitCode());

				newValues.put("_OnHand",trolleyItem.getOnHand());
				newValues.put("_NegativeQty",trolleyItem.getNegativeQty());

				newValues.put("_FreeStockCode",trolleyItem.getFreeStockCode());
				newValues.put("_FreeLinkCode",trolleyItem.getFreeLinkCode());
				newValues.put("_FreeDescription01",trolleyItem.getFreeDescription01());
				newValues.put("_FreeStockQty",trolleyItem.getFreeStockQty());
				newValues.put("_FreePerQty",trolleyItem.getFreePerQty());

				newValues.put("_BINLOCATION",trolleyItem.getBinLocation());

				newValues.put("_RebAvgAmnt",trolleyItem.getRebAvgAmnt());

				newValues.put("_DispatchBox",trolleyItem.getDispatchBox());
				newValues.put("_DispatchBranch",trolleyItem.getDispatchBranch());

				newValues.put("_QTYBalance",trolleyItem.getQTYBalance());
				newValues.put("_QTYRETURNED",trolleyItem.getQTYRETURNED());
				newValues.put("_SUPERVISOR",trolleyItem.getSUPERVISOR());
				newValues.put("_Supervisor2",trolleyItem.getSupervisor2());

				newValues.put("_BaseType",trolleyItem.getBaseType());
				newValues.put("_BaseRef",trolleyItem.getBaseRef());
				newValues.put("_BasePriceCode",trolleyItem.getBasePriceCode());
				newValues.put("_BasePrice",trolleyItem.getBasePrice());

				newValues.put("_DebDealExcl",trolleyItem.getDebDealExcl());
				newValues.put("_DebDealIncl",trolleyItem.getDebDealIncl());

				newValues.put("_AuthoriseCode",trolleyItem.getAuthoriseCode());
				newValues.put("_EDITABLE",trolleyItem.getEditable());
				newValues.put("_CUSTOM_VATRATE",trolleyItem.getCustomVATRate());

				newValues.put("COLUMN_SuppCode",trolleyItem.SuppCode);
				newValues.put("COLUMN_ORDERQTY",trolleyItem.ORDERQTY);
				newValues.put("COLUMN_ORDERFREEQTY",trolleyItem.ORDERFREEQTY);
				newValues.put("COLUMN_ORDERPRICE",trolleyItem.ORDERPRICE);
				newValues.put("COLUMN_INVQTY",trolleyItem.INVQTY);
				newValues.put("COLUMN_INVFREEQTY",trolleyItem.INVFREEQTY);
				newValues.put("COLUMN_INVPRICE",trolleyItem.INVPRICE);
				newValues.put("COLUMN_INVDISCOUNT",trolleyItem.INVDISCOUNT);
				newValues.put("COLUMN_INVTAX",trolleyItem.INVTAX);
				newValues.put("COLUMN_Invweight",trolleyItem.Invweight);
				newValues.put("COLUMN_Invcases",trolleyItem.Invcases);
				newValues.put("COLUMN_FOREIGNCCY",trolleyItem.FOREIGNCCY);
				newValues.put("COLUMN_RATE",trolleyItem.RATE);
				newValues.put("COLUMN_REBATECOST",trolleyItem.REBATECOST);
				newValues.put("COLUMN_REBATENCOST",trolleyItem.REBATENCOST);
				newValues.put("COLUMN_INPUTRTOTAL",trolleyItem.INPUTRTOTAL);
				newValues.put("COLUMN_INPUTITOTAL",trolleyItem.INPUTITOTAL);
				newValues.put("COLUMN_BASETYPE",trolleyItem.BASETYPE);
				newValues.put("COLUMN_BASEREF",trolleyItem.BASEREF);
				newValues.put("COLUMN_BASELINE",trolleyItem.BASELINE);
				newValues.put("COLUMN_LINKCODENETCOST",trolleyItem.LINKCODENETCOST);
				newValues.put("COLUMN_Virtualcard",trolleyItem.Virtualcard);
				newValues.put("COLUMN_Doccharges",trolleyItem.Doccharges);
				newValues.put("COLUMN_Docdiscounts",trolleyItem.Docdiscounts);
				newValues.put("COLUMN_RECVNETUNIT",trolleyItem.RECVNETUNIT);
				newValues.put("COLUMN_RECVNNET",trolleyItem.RECVNNET);
				newValues.put("COLUMN_Doctallyexcl",trolleyItem.Doctallyexcl);
				newValues.put("COLUMN_Doctallyincl",trolleyItem.Doctallyincl);
				newValues.put("COLUMN_Linetallyexcl",trolleyItem.Linetallyexcl);
				newValues.put("COLUMN_Tonnagerebcosted",trolleyItem.Tonnagerebcosted);
				newValues.put("COLUMN_Tonnagerebnoncosted",trolleyItem.Tonnagerebnoncosted);
				newValues.put("COLUMN_Returnline",trolleyItem.Returnline);
				newValues.put("COLUMN_Returnreason",trolleyItem.Returnreason);


				// Uses the same key as checkTrolleyItem, so the rows changed here are exactly
				// those that check would report as found.
				String whereClause = "_stockcode= ? AND _linkcode=? AND _SplitCode="+trolleyItem.getSplitCode()
						+" AND _barcode=? AND _EDITABLE IN ('Y','') ";
				String[] whereArgs = {String.valueOf(trolleyItem.getStockCode()),
						String.valueOf(trolleyItem.getLinkCode()), String.valueOf(trolleyItem.getBarcode())};
				long res = database.update("my_trolley",
						newValues,
						whereClause, whereArgs);
				// res may exceed 1 when several editable rows share the key. All of them receive
				// the same values, and the count goes into slot 1.
				if (res>0) {
					errorMessage.put(0,"0");errorMessage.put(1, String.valueOf(res));
				}else {
					errorMessage.put(0,"E-0001");errorMessage.put(1, "Failed To Update 'my_trolley',And I Don't Know Why.");
					return errorMessage;
				}
			}
		} catch (Exception e) {
			e.fillInStackTrace();
			errorMessage.put(0,"E-0006");errorMessage.put(1,e.getMessage());
		}
		return errorMessage;
	}
	/**
	 * Upsert keyed on stock code, link code, split code and barcode that ignores the _EDITABLE
	 * flag. Items whose scale flag is "Y" skip the lookup. With doInsertIfNotFound they are
	 * inserted as a new line; otherwise the method returns code "1" and writes nothing. Other
	 * items go through checkTrolleyItemNoEdit: found rows are all updated, a missing row is
	 * inserted or answered with code "1", and any other check result is returned unchanged.
	 */
	public SparseArray<String> updateTrolleyItem_CODE(TrolleyItem trolleyItem,boolean doInsertIfNotFound) {
		SparseArray<String> errorMessage = new SparseArray<String>();
		try {
			// Same input guard as updateTrolleyItem_Editable: a null item or an empty stock code
			// gives E-0002.
			if (trolleyItem==null || trolleyItem.getStockCode().isEmpty()) {
				errorMessage.put(0,"E-0002");errorMessage.put(1, "Invalid Trolley Item...");
				return errorMessage;
			}else {
				if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
					open();
				}
				// The comparison ignores case, so "y" also counts as a scale item. Repeated calls
				// for a scale item therefore add separate rows instead of updating one. If
				// getScaleItem() returned null, the call would throw and the method would report
				// E-0006.
				if (!trolleyItem.getScaleItem().equalsIgnoreCase("Y")) {
					// Uses the variant that ignores _EDITABLE, so a locked line with the same key
					// is found and overwritten below rather than duplicated.
					SparseArray<String> errMesg = checkTrolleyItemNoEdit(trolleyItem);
					// Utils.Number_Map_String returns the status the check stored under key 0, and
					// "0" means at least one matching row exists.
					if (Utils.Number_Map_String(errMesg, 0).equalsIgnoreCase("0")) {
						ContentValues newValues = new ContentValues();
						newValues.put("_SUPPLIER",trolleyItem.getSupplier());
						newValues.put("_GROUP",trolleyItem.getGroup());
						newValues.put("_PromoFromQTY",trolleyItem.getPromoFromQty());
						newValues.put("_PromoToQTY",trolleyItem.getPromoToQty());
						newValues.put("_ScaleLine",trolleyItem.getScaleLine());
						newValues.put("_ScaleValue",trolleyItem.getScaleValue());
						newValues.put("_ONLAYBYE",trolleyItem.getOnLaybye());
						newValues.put("_ONDISPATCH",trolleyItem.getOnDispatch());
						newValues.put("_AVAILABLE",trolleyItem.getOnAvailable());
						newValues.put("_SINGLES",trolleyItem.getSingles());

						newValues.put("_scaleitem",trolleyItem.getScaleItem());
						newValues.put("_ScaleType",trolleyItem.getScaleType());
						newValues.put("_KIT_FUNCTION",trolleyItem.getKitFunction());
						newValues.put("_OrdItemUnits",trolleyItem.getOrdItemUnits());
						newValues.put("_OLD_PRICE",trolleyItem.getOldPrice());
						newValues.put("_OLD_EXCL",trolleyItem.getOldExcl());
						newValues.put("_OLD_INCL",trolleyItem.getOldIncl());
						newValues.put("_VarPromCount",trolleyItem.getVarPromCount());
						newValues.put("_VarPromMulti",trolleyItem.getVarPromMulti());
						newValues.put("_PriceChange",trolleyItem.getPriceChange());
						newValues.put("_SplitRemQty",trolleyItem.getSplitRemQty());
						newValues.put("_co",trolleyItem.getCO());
						newValues.put("_branch",trolleyItem.getBranch());
						newValues.put("_CHANGEPRICE",trolleyItem.getChangeSelling());

						newValues.put("_stocktype",trolleyItem.getStockType());
						newValues.put("_stockcode",trolleyItem.getStockCode());
						newValues.put("_packunit",trolleyItem.getUnits());
						newValues.put("_barcode",trolleyItem.getBarcode());
						newValues.put("_priceexcl",trolleyItem.getExcl());
						newValues.put("_priceincl",trolleyItem.getIncl());
						newValues.put("_qty",trolleyItem.getQuantity());
						newValues.put("_desc1",trolleyItem.getDescription1());
						newValues.put("_desc2",trolleyItem.getDescription2());
						newValues.put("_packsize",trolleyItem.getPackSize());
						newValues.put("_pricecode",trolleyItem.getPriceCode());
						newValues.put("_linkcode",trolleyItem.getLinkCode());
						newValues.put("_freeqty",trolleyItem.getFreeQuantity());
						newValues.put("_wh",trolleyItem.getWH());
						newValues.put("_mup",trolleyItem.getMUP());
						newValues.put("_gp",trolleyItem.getGP());
						newValues.put("_discp",trolleyItem.getDiscP());
						newValues.put("_discv",trolleyItem.getDiscV());
						newValues.put("_maxdiscp",trolleyItem.getMaxDiscP());
						newValues.put("_maxdiscv",trolleyItem.getMaxDiscV());
						newValues.put("_mingp",trolleyItem.getMinGP());
						newValues.put("_rounding",trolleyItem.getRounding());
						newValues.put("_costexcl",trolleyItem.getCostExcl());
						newValues.put("_costincl",trolleyItem.getCostIncl());
						newValues.put("_promoexcl",trolleyItem.getPromoExcl());
						newValues.put("_promoincl",trolleyItem.getPromoIncl());
						newValues.put("_discvalue",trolleyItem.getDiscountValue());
						newValues.put("_discType",trolleyItem.getDiscountType());
						newValues.put("_promo",trolleyItem.getPromotion());
						newValues.put("_promoCode",trolleyItem.getPromotionCode());
						newValues.put("_promoType",trolleyItem.getPromotionType());
						newValues.put("_RebAmnt",trolleyItem.getRebAmnt());
						newValues.put("_max",trolleyItem.getMaxQuantity());
						newValues.put("_status",trolleyItem.getStatus());
						newValues.put("_pin",trolleyItem.getPin());
						newValues.put("_pintype",trolleyItem.getPinType());
						newValues.put("_reference",trolleyItem.getReference());
						newValues.put("_serial",trolleyItem.getSerial());
						newValues.put("_textbody",trolleyItem.getPinBody());
						newValues.put("_textheader",trolleyItem.getPinHeader());
						newValues.put("_texthelp",trolleyItem.getPinHelp());
						newValues.put("_textfooter",trolleyItem.getPinFooter());

						newValues.put("_SalesRep",trolleyItem.getSalesRep());
						newValues.put("_LineVAT",trolleyItem.getLineVAT());
						newValues.put("_LineTotalExcl",trolleyItem.getLineTotalExcl());
						newValues.put("_LineTotalIncl",trolleyItem.getLineTotalIncl());
						newValues.put("_LineTotalCostExcl",trolleyItem.getLineTotalCostExcl());
						newValues.put("_LineTotalCostIncl",trolleyItem.getLineTotalCostIncl());
						newValues.put("_Profit",trolleyItem.getProfit());
						newValues.put("_AvgCostIncl",trolleyItem.getAvgCostIncl());
						newValues.put("_AvgCostExcl",trolleyItem.getAvgCostExcl());
						newValues.put("_LineTotal",trolleyItem.getLineTotal());
						newValues.put("_QtyDecimal",trolleyItem.getQtyDecimal());

						newValues.put("_CostDecimal",trolleyItem.getCostDecimal());
						newValues.put("_SellDecimal",trolleyItem.getSellDecimal());


						newValues.put("_QTYInvoice",trolleyItem.getQTYInvoice());
						newValues.put("_PRICE",trolleyItem.getPrice());///Special Price
						newValues.put("_PROMONO",trolleyItem.getPromotionNo());
						newValues.put("_DEBDeal",trolleyItem.getDEBDeal());
						newValues.put("_SellBelow",trolleyItem.getSellBelow());
						newValues.put("_TrueMiscItem",trolleyItem.getTrueMiscItem());
						newValues.put("_Dept",trolleyItem.getDept());
						newValues.put("_SubDept",trolleyItem.getSubDept());
						newValues.put("_MiscGP",trolleyItem.getMiscGP());
						newValues.put("_Excl01",trolleyItem.getExcl01());
						newValues.put("_Incl01",trolleyItem.getIncl01());
						newValues.put("_Price01",trolleyItem.getPrice01());


						newValues.put("_vatrate",trolleyItem.getVATRate());
						newValues.put("_vatcode",trolleyItem.getVATCode());
						newValues.put("_SaleGroup",trolleyItem.getSaleGroup());
						newValues.put("_DIMENSIONS",trolleyItem.getDIMENSIONS());
						newValues.put("_DRCR",trolleyItem.getDRCR());

						newValues.put("_SQMBOX",trolleyItem.getSQMBOX());

						newValues.put("_TILESIZE",trolleyItem.getTILESIZE());
						newValues.put("_TILEGRADE",trolleyItem.getTILEGRADE());
						newValues.put("_NOOFBOX",trolleyItem.getNOOFBOX());
						newValues.put("_CASES",trolleyItem.getCASES());
						newValues.put("_PALETTES",trolleyItem.getPALETTES());
						newValues.put("_WEIGHT",trolleyItem.getWEIGHT());
						newValues.put("_LINEWEIGHT",trolleyItem.getLineWEIGHT());

						newValues.put("_LoyaltyPnts",trolleyItem.getLoyaltyPnts());
						newValues.put("_SplitQty",trolleyItem.getSplitQty());

						newValues.put("_SplitUnits",trolleyItem.getSplitUnits());

						newValues.put("_SplitPriceExcl",trolleyItem.getSplitPriceExcl());
						newValues.put("_SplitPriceIncl",trolleyItem.getSplitPriceIncl());

						newValues.put("_PickQty",trolleyItem.getPickQty());
						newValues.put("_PickBox",trolleyItem.getPickBox());
						newValues.put("_SerialTrack",trolleyItem.getSerialTrack());
						newValues.put("_Variant",trolleyItem.getVariant());
						newValues.put("_SerialCount",trolleyItem.getSerialCount());
						newValues.put("_SplitCode",trolleyItem.getSplitCode());
						newValues.put("_OnHand",trolleyItem.getOnHand());
						newValues.put("_NegativeQty",trolleyItem.getNegativeQty());

						newValues.put("_FreeStockCode",trolleyItem.getFreeStockCode());
						newValues.put("_FreeLinkCode",trolleyItem.getFreeLinkCode());
						newValues.put("_FreeDescription01",trolleyItem.getFreeDescription01());
						newValues.put("_FreeStockQty",trolleyItem.getFreeStockQty());
						newValues.put("_FreePerQty",trolleyItem.getFreePerQty());

						newValues.put("_BINLOCATION",trolleyItem.getBinLocation());

						newValues.put("_RebAvgAmnt",trolleyItem.getRebAvgAmnt());

						newValues.put("_DispatchBox",trolleyItem.getDispatchBox());
						newValues.put("_DispatchBranch",trolleyItem.getDispatchBranch());

						newValues.put("_QTYBalance",trolleyItem.getQTYBalance());
						newValues.put("_QTYRETURNED",trolleyItem.getQTYRETURNED());
						newValues.put("_SUPERVISOR",trolleyItem.getSUPERVISOR());
						newValues.put("_Supervisor2",trolleyItem.getSupervisor2());

						newValues.put("_BaseType",trolleyItem.getBaseType());
						newValues.put("_BaseRef",trolleyItem.getBaseRef());
						newValues.put("_BasePriceCode",trolleyItem.getBasePriceCode());
						newValues.put("_BasePrice",trolleyItem.getBasePrice());

						newValues.put("_DebDealExcl",trolleyItem.getDebDealExcl());
						newValues.put("_DebDealIncl",trolleyItem.getDebDealIncl());

						newValues.put("_AuthoriseCode",trolleyItem.getAuthoriseCode());
						newValues.put("_EDITABLE",trolleyItem.getEditable());
						newValues.put("_CUSTOM_VATRATE",trolleyItem.getCustomVATRate());

						newValues.put("COLUMN_SuppCode",trolleyItem.SuppCode);
						newValues.put("COLUMN_ORDERQTY",trolleyItem.ORDERQTY);
						newValues.put("COLUMN_ORDERFREEQTY",trolleyItem.ORDERFREEQTY);
						newValues.put("COLUMN_ORDERPRICE",trolleyItem.ORDERPRICE);
						newValues.put("COLUMN_INVQTY",trolleyItem.INVQTY);
						newValues.put("COLUMN_INVFREEQTY",trolleyItem.INVFREEQTY);
						newValues.put("COLUMN_INVPRICE",trolleyItem.INVPRICE);
						newValues.put("COLUMN_INVDISCOUNT",trolleyItem.INVDISCOUNT);
						newValues.put("COLUMN_INVTAX",trolleyItem.INVTAX);
						newValues.put("COLUMN_Invweight",trolleyItem.Invweight);
						newValues.put("COLUMN_Invcases",trolleyItem.Invcases);
						newValues.put("COLUMN_FOREIGNCCY",trolleyItem.FOREIGNCCY);
						newValues.put("COLUMN_RATE",trolleyItem.RATE);
						newValues.put("COLUMN_REBATECOST",trolleyItem.REBATECOST);
						newValues.put("COLUMN_REBATENCOST",trolleyItem.REBATENCOST);
						newValues.put("COLUMN_INPUTRTOTAL",trolleyItem.INPUTRTOTAL);
						newValues.put("COLUMN_INPUTITOTAL",trolleyItem.INPUTITOTAL);
						newValues.put("COLUMN_BASETYPE",trolleyItem.BASETYPE);
						newValues.put("COLUMN_BASEREF",trolleyItem.BASEREF);
						newValues.put("COLUMN_BASELINE",trolleyItem.BASELINE);
						newValues.put("COLUMN_LINKCODENETCOST",trolleyItem.LINKCODENETCOST);
						newValues.put("COLUMN_Virtualcard",trolleyItem.Virtualcard);
						newValues.put("COLUMN_Doccharges",trolleyItem.Doccharges);
						newValues.put("COLUMN_Docdiscounts",trolleyItem.Docdiscounts);
						newValues.put("COLUMN_RECVNETUNIT",trolleyItem.RECVNETUNIT);
						newValues.put("COLUMN_RECVNNET",trolleyItem.RECVNNET);
						newValues.put("COLUMN_Doctallyexcl",trolleyItem.Doctallyexcl);
						newValues.put("COLUMN_Doctallyincl",trolleyItem.Doctallyincl);
						newValues.put("COLUMN_Linetallyexcl",trolleyItem.Linetallyexcl);
						newValues.put("COLUMN_Tonnagerebcosted",trolleyItem.Tonnagerebcosted);
						newValues.put("COLUMN_Tonnagerebnoncosted",trolleyItem.Tonnagerebnoncosted);
						newValues.put("COLUMN_Returnline",trolleyItem.Returnline);
						newValues.put("COLUMN_Returnreason",trolleyItem.Returnreason);

						// No editable filter: every row sharing the four keys gets these values.
						// The count goes into slot 1.
						String whereClause ="_stockcode= ? AND _linkcode=? AND _SplitCode="+trolleyItem.getSplitCode()
								+" AND _barcode=? ";
						String[] whereArgs = {String.valueOf(trolleyItem.getStockCode()),
								String.valueOf(trolleyItem.getLinkCode()), String.valueOf(trolleyItem.getBarcode())};
						long res = database.update("my_trolley",
								newValues,
								whereClause, whereArgs);
						if (res>0) {
							errorMessage.put(0,"0");errorMessage.put(1, String.valueOf(res));
						}else {
							errorMessage.put(0,"E-0001");errorMessage.put(1, "Failed To Update 'my_trolley',And I Don't Know Why.");
						}
					} else if (Utils.Number_Map_String(errMesg, 0).equalsIgnoreCase("1")) {
						// Not-found branch. With the flag set, createTrolleyItem's own result
						// replaces this method's result. Without it, code "1" comes back and
						// nothing is written.
						if (doInsertIfNotFound) {
							errorMessage = createTrolleyItem(trolleyItem);
						}else {
							errorMessage.put(0,"1");errorMessage.put(1, "Already Exists!!");
						}
					}else {
						// Codes "2", "E-0004" and "E-0006" from the check go back unchanged, along
						// with the check's own message.
						return errMesg;
					}
				}else {
					// Scale-item branch: no lookup was made, so the insert runs whenever the flag
					// is set.
					if (doInsertIfNotFound) {
						errorMessage = createTrolleyItem(trolleyItem);
					}else {
						errorMessage.put(0,"1");errorMessage.put(1, "Already Exists!!");
					}
				}
			}
		} catch (Exception e) {
			e.fillInStackTrace();
			errorMessage.put(0,"E-0006");errorMessage.put(1,e.getMessage());
		}
		return errorMessage;
	}
	/**
	 * Upsert restricted to editable rows. checkTrolleyItem decides between update and insert, so a
	 * key whose only rows are locked counts as not found. With doInsertIfNotFound, such an item is
	 * added as a new line next to the locked one. updateQuantity chooses whether the stored _qty
	 * is replaced. Unlike updateTrolleyItem_CODE, an empty stock code is not rejected; only a null
	 * item gives E-0002.
	 */
	public SparseArray<String> updateTrolleyItem(TrolleyItem trolleyItem,boolean updateQuantity,boolean doInsertIfNotFound) {
		SparseArray<String> errorMessage = new SparseArray<String>();
		try {
			if (trolleyItem==null) {
				errorMessage.put(0,"E-0002");errorMessage.put(1, "Invalid Trolley Item...");
				return errorMessage;
			}else {
				if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
					open();
				}
				// Scale items skip the lookup here too, so each call for one inserts or returns
				// code "1".
				if (!trolleyItem.getScaleItem().equalsIgnoreCase("Y")) {
					// The editable-only check keeps the decision in step with the editable-only
					// update clause further down.
					SparseArray<String> errMesg = checkTrolleyItem(trolleyItem);
					if (Utils.Number_Map_String(errMesg, 0).equalsIgnoreCase("0")) {
						ContentValues newValues = new ContentValues();
						newValues.put("_SUPPLIER",trolleyItem.getSupplier());
						newValues.put("_GROUP",trolleyItem.getGroup());
						newValues.put("_PromoFromQTY",trolleyItem.getPromoFromQty());
						newValues.put("_PromoToQTY",trolleyItem.getPromoToQty());
						newValues.put("_ScaleLine",trolleyItem.getScaleLine());
						newValues.put("_ScaleValue",trolleyItem.getScaleValue());
						newValues.put("_ONLAYBYE",trolleyItem.getOnLaybye());
						newValues.put("_ONDISPATCH",trolleyItem.getOnDispatch());
						newValues.put("_AVAILABLE",trolleyItem.getOnAvailable());
						newValues.put("_SINGLES",trolleyItem.getSingles());

						newValues.put("_scaleitem",trolleyItem.getScaleItem());
						newValues.put("_ScaleType",trolleyItem.getScaleType());
						newValues.put("_KIT_FUNCTION",trolleyItem.getKitFunction());
						newValues.put("_OrdItemUnits",trolleyItem.getOrdItemUnits());
						newValues.put("_OLD_PRICE",trolleyItem.getOldPrice());
						newValues.put("_OLD_EXCL",trolleyItem.getOldExcl());
						newValues.put("_OLD_INCL",trolleyItem.getOldIncl());
						newValues.put("_VarPromCount",trolleyItem.getVarPromCount());
						newValues.put("_VarPromMulti",trolleyItem.getVarPromMulti());
						newValues.put("_PriceChange",trolleyItem.getPriceChange());
						newValues.put("_SplitRemQty",trolleyItem.getSplitRemQty());
						newValues.put("_co",trolleyItem.getCO());
						newValues.put("_branch",trolleyItem.getBranch());
						newValues.put("_CHANGEPRICE",trolleyItem.getChangeSelling());

						newValues.put("_stocktype",trolleyItem.getStockType());
						newValues.put("_stockcode",trolleyItem.getStockCode());
						newValues.put("_packunit",trolleyItem.getUnits());
						newValues.put("_barcode",trolleyItem.getBarcode());
						newValues.put("_priceexcl",trolleyItem.getExcl());
						newValues.put("_priceincl",trolleyItem.getIncl());
						// With updateQuantity false, the stored quantity stays while every other
						// column is refreshed. A line holding qty 4 keeps 4 even if the item
						// carries another figure, which lets a caller reprice without touching the
						// count.
						if (updateQuantity) {
							newValues.put("_qty",trolleyItem.getQuantity());
						}
						newValues.put("_desc1",trolleyItem.getDescription1());
						newValues.put("_desc2",trolleyItem.getDescription2());
						newValues.put("_packsize",trolleyItem.getPackSize());
						newValues.put("_pricecode",trolleyItem.getPriceCode());
						newValues.put("_linkcode",trolleyItem.getLinkCode());
						newValues.put("_freeqty",trolleyItem.getFreeQuantity());
						newValues.put("_wh",trolleyItem.getWH());
						newValues.put("_mup",trolleyItem.getMUP());
						newValues.put("_gp",trolleyItem.getGP());
						newValues.put("_discp",trolleyItem.getDiscP());
						newValues.put("_discv",trolleyItem.getDiscV());
						newValues.put("_maxdiscp",trolleyItem.getMaxDiscP());
						newValues.put("_maxdiscv",trolleyItem.getMaxDiscV());
						newValues.put("_mingp",trolleyItem.getMinGP());
						newValues.put("_rounding",trolleyItem.getRounding());
						newValues.put("_costexcl",trolleyItem.getCostExcl());
						newValues.put("_costincl",trolleyItem.getCostIncl());
						newValues.put("_promoexcl",trolleyItem.getPromoExcl());
						newValues.put("_promoincl",trolleyItem.getPromoIncl());
						newValues.put("_discvalue",trolleyItem.getDiscountValue());
						newValues.put("_discType",trolleyItem.getDiscountType());
						newValues.put("_promo",trolleyItem.getPromotion());
						newValues.put("_promoCode",trolleyItem.getPromotionCode());
						newValues.put("_promoType",trolleyItem.getPromotionType());
						newValues.put("_RebAmnt",trolleyItem.getRebAmnt());
						newValues.put("_max",trolleyItem.getMaxQuantity());
						newValues.put("_status",trolleyItem.getStatus());
						newValues.put("_pin",trolleyItem.getPin());
						newValues.put("_pintype",trolleyItem.getPinType());
						newValues.put("_reference",trolleyItem.getReference());
						newValues.put("_serial",trolleyItem.getSerial());
						newValues.put("_textbody",trolleyItem.getPinBody());
						newValues.put("_textheader",trolleyItem.getPinHeader());
						newValues.put("_texthelp",trolleyItem.getPinHelp());
						newValues.put("_textfooter",trolleyItem.getPinFooter());

						newValues.put("_SalesRep",trolleyItem.getSalesRep());
						newValues.put("_LineVAT",trolleyItem.getLineVAT());
						newValues.put("_LineTotalExcl",trolleyItem.getLineTotalExcl());
						newValues.put("_LineTotalIncl",trolleyItem.getLineTotalIncl());
						newValues.put("_LineTotalCostExcl",trolleyItem.getLineTotalCostExcl());
						newValues.put("_LineTotalCostIncl",trolleyItem.getLineTotalCostIncl());
						newValues.put("_Profit",trolleyItem.getProfit());
						newValues.put("_AvgCostIncl",trolleyItem.getAvgCostIncl());
						newValues.put("_AvgCostExcl",trolleyItem.getAvgCostExcl());
						newValues.put("_LineTotal",trolleyItem.getLineTotal());
						newValues.put("_QtyDecimal",trolleyItem.getQtyDecimal());

						newValues.put("_CostDecimal",trolleyItem.getCostDecimal());
						newValues.put("_SellDecimal",trolleyItem.getSellDecimal());


						newValues.put("_QTYInvoice",trolleyItem.getQTYInvoice());
						newValues.put("_PRICE",trolleyItem.getPrice());///Special Price
						newValues.put("_PROMONO",trolleyItem.getPromotionNo());
						newValues.put("_DEBDeal",trolleyItem.getDEBDeal());
						newValues.put("_SellBelow",trolleyItem.getSellBelow());
						newValues.put("_TrueMiscItem",trolleyItem.getTrueMiscItem());
						newValues.put("_Dept",trolleyItem.getDept());
						newValues.put("_SubDept",trolleyItem.getSubDept());
						newValues.put("_MiscGP",trolleyItem.getMiscGP());
						newValues.put("_Excl01",trolleyItem.getExcl01());
						newValues.put("_Incl01",trolleyItem.getIncl01());
						newValues.put("_Price01",trolleyItem.getPrice01());


						newValues.put("_vatrate",trolleyItem.getVATRate());
						newValues.put("_vatcode",trolleyItem.getVATCode());
						newValues.put("_SaleGroup",trolleyItem.getSaleGroup());
						newValues.put("_DIMENSIONS",trolleyItem.getDIMENSIONS());
						newValues.put("_DRCR",trolleyItem.getDRCR());

						newValues.put("_SQMBOX",trolleyItem.getSQMBOX());

						newValues.put("_TILESIZE",trolleyItem.getTILESIZE());
						newValues.put("_TILEGRADE",trolleyItem.getTILEGRADE());
						newValues.put("_NOOFBOX",trolleyItem.getNOOFBOX());
						newValues.put("_CASES",trolleyItem.getCASES());
						newValues.put("_PALETTES",trolleyItem.getPALETTES());
						newValues.put("_WEIGHT",trolleyItem.getWEIGHT());
						newValues.put("_LINEWEIGHT",trolleyItem.getLineWEIGHT());

						newValues.put("_LoyaltyPnts",trolleyItem.getLoyaltyPnts());
						newValues.put("_SplitQty",trolleyItem.getSplitQty());

						newValues.put("_SplitUnits",trolleyItem.getSplitUnits());

						newValues.put("_SplitPriceExcl",trolleyItem.getSplitPriceExcl());
						newValues.put("_SplitPriceIncl",trolleyItem.getSplitPriceIncl());

						newValues.put("_PickQty",trolleyItem.getPickQty());
						newValues.put("_PickBox",trolleyItem.getPickBox());
						newValues.put("_SerialTrack",trolleyItem.getSerialTrack());
						newValues.put("_Variant",trolleyItem.getVariant());
						newValues.put("_SerialCount",trolleyItem.getSerialCount());
						newValues.put("_SplitCode",trolleyItem.getSplitCode());

						newValues.put("_OnHand",trolleyItem.getOnHand());
						newValues.put("_NegativeQty",trolleyItem.getNegativeQty());

						newValues.put("_FreeStockCode",trolleyItem.getFreeStockCode());
						newValues.put("_FreeLinkCode",trolleyItem.getFreeLinkCode());
						newValues.put("_FreeDescription01",trolleyItem.getFreeDescription01());
						newValues.put("_FreeStockQty",trolleyItem.getFreeStockQty());
						newValues.put("_FreePerQty",trolleyItem.getFreePerQty());
						
						newValues.put("_BINLOCATION",trolleyItem.getBinLocation());

						newValues.put("_RebAvgAmnt",trolleyItem.getRebAvgAmnt());
						
						newValues.put("_DispatchBox",trolleyItem.getDispatchBox());
						newValues.put("_DispatchBranch",trolleyItem.getDispatchBranch());
						
						newValues.put("_QTYBalance",trolleyItem.getQTYBalance());
						newValues.put("_QTYRETURNED",trolleyItem.getQTYRETURNED());
						newValues.put("_SUPERVISOR",trolleyItem.getSUPERVISOR());
						newValues.put("_Supervisor2",trolleyItem.getSupervisor2());
						
						newValues.put("_BaseType",trolleyItem.getBaseType());
						newValues.put("_BaseRef",trolleyItem.getBaseRef());
						newValues.put("_BasePriceCode",trolleyItem.getBasePriceCode());
						newValues.put("_BasePrice",trolleyItem.getBasePrice());

						newValues.put("_DebDealExcl",trolleyItem.getDebDealExcl());
						newValues.put("_DebDealIncl",trolleyItem.getDebDealIncl());
						
						newValues.put("_AuthoriseCode",trolleyItem.getAuthoriseCode());
						newValues.put("_EDITABLE",trolleyItem.getEditable());
						newValues.put("_CUSTOM_VATRATE",trolleyItem.getCustomVATRate());

						newValues.put("COLUMN_SuppCode",trolleyItem.SuppCode);
						newValues.put("COLUMN_ORDERQTY",trolleyItem.ORDERQTY);
						newValues.put("COLUMN_ORDERFREEQTY",trolleyItem.ORDERFREEQTY);
						newValues.put("COLUMN_ORDERPRICE",trolleyItem.ORDERPRICE);
						newValues.put("COLUMN_INVQTY",trolleyItem.INVQTY);
						newValues.put("COLUMN_INVFREEQTY",trolleyItem.INVFREEQTY);
						newValues.put("COLUMN_INVPRICE",trolleyItem.INVPRICE);
						newValues.put("COLUMN_INVDISCOUNT",trolleyItem.INVDISCOUNT);
						newValues.put("COLUMN_INVTAX",trolleyItem.INVTAX);
						newValues.put("COLUMN_Invweight",trolleyItem.Invweight);
						newValues.put("COLUMN_Invcases",trolleyItem.Invcases);
						newValues.put("COLUMN_FOREIGNCCY",trolleyItem.FOREIGNCCY);
						newValues.put("COLUMN_RATE",trolleyItem.RATE);
						newValues.put("COLUMN_REBATECOST",trolleyItem.REBATECOST);
						newValues.put("COLUMN_REBATENCOST",trolleyItem.REBATENCOST);
						newValues.put("COLUMN_INPUTRTOTAL",trolleyItem.INPUTRTOTAL);
						newValues.put("COLUMN_INPUTITOTAL",trolleyItem.INPUTITOTAL);
						newValues.put("COLUMN_BASETYPE",trolleyItem.BASETYPE);
						newValues.put("COLUMN_BASEREF",trolleyItem.BASEREF);
						newValues.put("COLUMN_BASELINE",trolleyItem.BASELINE);
						newValues.put("COLUMN_LINKCODENETCOST",trolleyItem.LINKCODENETCOST);
						newValues.put("COLUMN_Virtualcard",trolleyItem.Virtualcard);
						newValues.put("COLUMN_Doccharges",trolleyItem.Doccharges);
						newValues.put("COLUMN_Docdiscounts",trolleyItem.Docdiscounts);
						newValues.put("COLUMN_RECVNETUNIT",trolleyItem.RECVNETUNIT);
						newValues.put("COLUMN_RECVNNET",trolleyItem.RECVNNET);
						newValues.put("COLUMN_Doctallyexcl",trolleyItem.Doctallyexcl);
						newValues.put("COLUMN_Doctallyincl",trolleyItem.Doctallyincl);
						newValues.put("COLUMN_Linetallyexcl",trolleyItem.Linetallyexcl);
						newValues.put("COLUMN_Tonnagerebcosted",trolleyItem.Tonnagerebcosted);
						newValues.put("COLUMN_Tonnagerebnoncosted",trolleyItem.Tonnagerebnoncosted);
						newValues.put("COLUMN_Returnline",trolleyItem.Returnline);
						newValues.put("COLUMN_Returnreason",trolleyItem.Returnreason);


						// This second guard reopens only a missing or closed handle before the
						// update.
						if (database == null){
							open();
						}else {
							if(!this.database.isOpen()){
								open();
							}
						}
						// Same clause as checkTrolleyItem, so the rows it found are the rows
						// updated here. res counts them.
						String whereClause ="_stockcode= ? AND _linkcode=? AND _SplitCode="+trolleyItem.getSplitCode()
								+" AND _barcode=? AND _EDITABLE IN ('Y','') ";
						String[] whereArgs = {String.valueOf(trolleyItem.getStockCode()),
								String.valueOf(trolleyItem.getLinkCode()), String.valueOf(trolleyItem.getBarcode())};
						long res = database.update("my_trolley",
								newValues,
								whereClause, whereArgs);
						if (res>0) {
							errorMessage.put(0,"0");errorMessage.put(1, String.valueOf(res));
						}else {
							errorMessage.put(0,"E-0001");errorMessage.put(1, "Failed To Update 'my_trolley',And I Don't Know Why.");
						}
					} else if (Utils.Number_Map_String(errMesg, 0).equalsIgnoreCase("1")) {
						// The insert writes the item's own _qty whatever updateQuantity says,
						// because createTrolleyItem always includes it.
						if (doInsertIfNotFound) {
							errorMessage = createTrolleyItem(trolleyItem);
						}else {
							errorMessage.put(0,"1");errorMessage.put(1, "Already Exists!!");
						}
					}else {
						// A check failure ("2", "E-0004", "E-0006") is returned directly in place
						// of this method's own result.
						return errMesg;
					}
				}else {
					if (doInsertIfNotFound) {
						errorMessage = createTrolleyItem(trolleyItem);
					}else {
						errorMessage.put(0,"1");errorMessage.put(1, "Already Exists!!");
					}
				}
			}
		} catch (Exception e) {
			e.fillInStackTrace();
			errorMessage.put(0,"E-0006");errorMessage.put(1,e.getMessage());
		}
		return errorMessage;
	}
	/**
	 * Same flow and quantity switch as updateTrolleyItem, but both the lookup and the update
	 * ignore _EDITABLE. Locked rows sharing the stock code, link code, split code and barcode are
	 * overwritten instead of getting a new line beside them. Status codes match the other upserts.
	 */
	public SparseArray<String> updateTrolleyItem_NOedit(TrolleyItem trolleyItem,boolean updateQuantity,boolean doInsertIfNotFound) {
		SparseArray<String> errorMessage = new SparseArray<String>();
		try {
			if (trolleyItem==null) {
				errorMessage.put(0,"E-0002");errorMessage.put(1, "Invalid Trolley Item...");
				return errorMessage;
			}else {
				if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
					open();
				}
				if (!trolleyItem.getScaleItem().equalsIgnoreCase("Y")) {
					// checkTrolleyItemNoEdit is paired with the unfiltered update clause below, so
					// found and updated rows agree.
					SparseArray<String> errMesg = checkTrolleyItemNoEdit(trolleyItem);
					if (Utils.Number_Map_String(errMesg, 0).equalsIgnoreCase("0")) {
						ContentValues newValues = new ContentValues();
						newValues.put("_SUPPLIER",trolleyItem.getSupplier());
						newValues.put("_GROUP",trolleyItem.getGroup());
						newValues.put("_PromoFromQTY",trolleyItem.getPromoFromQty());
						newValues.put("_PromoToQTY",trolleyItem.getPromoToQty());
						newValues.put("_ScaleLine",trolleyItem.getScaleLine());
						newValues.put("_ScaleValue",trolleyItem.getScaleValue());
						newValues.put("_ONLAYBYE",trolleyItem.getOnLaybye());
						newValues.put("_ONDISPATCH",trolleyItem.getOnDispatch());
						newValues.put("_AVAILABLE",trolleyItem.getOnAvailable());
						newValues.put("_SINGLES",trolleyItem.getSingles());

						newValues.put("_scaleitem",trolleyItem.getScaleItem());
						newValues.put("_ScaleType",trolleyItem.getScaleType());
						newValues.put("_KIT_FUNCTION",trolleyItem.getKitFunction());
						newValues.put("_OrdItemUnits",trolleyItem.getOrdItemUnits());
						newValues.put("_OLD_PRICE",trolleyItem.getOldPrice());
						newValues.put("_OLD_EXCL",trolleyItem.getOldExcl());
						newValues.put("_OLD_INCL",trolleyItem.getOldIncl());
						newValues.put("_VarPromCount",trolleyItem.getVarPromCount());
						newValues.put("_VarPromMulti",trolleyItem.getVarPromMulti());
						newValues.put("_PriceChange",trolleyItem.getPriceChange());
						newValues.put("_SplitRemQty",trolleyItem.getSplitRemQty());
						newValues.put("_co",trolleyItem.getCO());
						newValues.put("_branch",trolleyItem.getBranch());
						newValues.put("_CHANGEPRICE",trolleyItem.getChangeSelling());

						newValues.put("_stocktype",trolleyItem.getStockType());
						newValues.put("_stockcode",trolleyItem.getStockCode());
						newValues.put("_packunit",trolleyItem.getUnits());
						newValues.put("_barcode",trolleyItem.getBarcode());
						newValues.put("_priceexcl",trolleyItem.getExcl());
						newValues.put("_priceincl",trolleyItem.getIncl());
						// Same rule as in updateTrolleyItem: false preserves the stored _qty on
						// every matched row.
						if (updateQuantity) {
							newValues.put("_qty",trolleyItem.getQuantity());
						}
						newValues.put("_desc1",trolleyItem.getDescription1());
						newValues.put("_desc2",trolleyItem.getDescription2());
						newValues.put("_packsize",trolleyItem.getPackSize());
						newValues.put("_pricecode",trolleyItem.getPriceCode());
						newValues.put("_linkcode",trolleyItem.getLinkCode());
						newValues.put("_freeqty",trolleyItem.getFreeQuantity());
						newValues.put("_wh",trolleyItem.getWH());
						newValues.put("_mup",trolleyItem.getMUP());
						newValues.put("_gp",trolleyItem.getGP());
						newValues.put("_discp",trolleyItem.getDiscP());
						newValues.put("_discv",trolleyItem.getDiscV());
						newValues.put("_maxdiscp",trolleyItem.getMaxDiscP());
						newValues.put("_maxdiscv",trolleyItem.getMaxDiscV());
						newValues.put("_mingp",trolleyItem.getMinGP());
						newValues.put("_rounding",trolleyItem.getRounding());
						newValues.put("_costexcl",trolleyItem.getCostExcl());
						newValues.put("_costincl",trolleyItem.getCostIncl());
						newValues.put("_promoexcl",trolleyItem.getPromoExcl());
						newValues.put("_promoincl",trolleyItem.getPromoIncl());
						newValues.put("_discvalue",trolleyItem.getDiscountValue());
						newValues.put("_discType",trolleyItem.getDiscountType());
						newValues.put("_promo",trolleyItem.getPromotion());
						newValues.put("_promoCode",trolleyItem.getPromotionCode());
						newValues.put("_promoType",trolleyItem.getPromotionType());
						newValues.put("_RebAmnt",trolleyItem.getRebAmnt());
						newValues.put("_max",trolleyItem.getMaxQuantity());
						newValues.put("_status",trolleyItem.getStatus());
						newValues.put("_pin",trolleyItem.getPin());
						newValues.put("_pintype",trolleyItem.getPinType());
						newValues.put("_reference",trolleyItem.getReference());
						newValues.put("_serial",trolleyItem.getSerial());
						newValues.put("_textbody",trolleyItem.getPinBody());
						newValues.put("_textheader",trolleyItem.getPinHeader());
						newValues.put("_texthelp",trolleyItem.getPinHelp());
						newValues.put("_textfooter",trolleyItem.getPinFooter());

						newValues.put("_SalesRep",trolleyItem.getSalesRep());
						newValues.put("_LineVAT",trolleyItem.getLineVAT());
						newValues.put("_LineTotalExcl",trolleyItem.getLineTotalExcl());
						newValues.put("_LineTotalIncl",trolleyItem.getLineTotalIncl());
						newValues.put("_LineTotalCostExcl",trolleyItem.getLineTotalCostExcl());
						newValues.put("_LineTotalCostIncl",trolleyItem.getLineTotalCostIncl());
						newValues.put("_Profit",trolleyItem.getProfit());
						newValues.put("_AvgCostIncl",trolleyItem.getAvgCostIncl());
						newValues.put("_AvgCostExcl",trolleyItem.getAvgCostExcl());
						newValues.put("_LineTotal",trolleyItem.getLineTotal());
						newValues.put("_QtyDecimal",trolleyItem.getQtyDecimal());

						newValues.put("_CostDecimal",trolleyItem.getCostDecimal());
						newValues.put("_SellDecimal",trolleyItem.getSellDecimal());


						newValues.put("_QTYInvoice",trolleyItem.getQTYInvoice());
						newValues.put("_PRICE",trolleyItem.getPrice());///Special Price
						newValues.put("_PROMONO",trolleyItem.getPromotionNo());
						newValues.put("_DEBDeal",trolleyItem.getDEBDeal());
						newValues.put("_SellBelow",trolleyItem.getSellBelow());
						newValues.put("_TrueMiscItem",trolleyItem.getTrueMiscItem());
						newValues.put("_Dept",trolleyItem.getDept());
						newValues.put("_SubDept",trolleyItem.getSubDept());
						newValues.put("_MiscGP",trolleyItem.getMiscGP());
						newValues.put("_Excl01",trolleyItem.getExcl01());
						newValues.put("_Incl01",trolleyItem.getIncl01());
						newValues.put("_Price01",trolleyItem.getPrice01());


						newValues.put("_vatrate",trolleyItem.getVATRate());
						newValues.put("_vatcode",trolleyItem.getVATCode());
						newValues.put("_SaleGroup",trolleyItem.getSaleGroup());
						newValues.put("_DIMENSIONS",trolleyItem.getDIMENSIONS());
						newValues.put("_DRCR",trolleyItem.getDRCR());

						newValues.put("_SQMBOX",trolleyItem.getSQMBOX());

						newValues.put("_TILESIZE",trolleyItem.getTILESIZE());
						newValues.put("_TILEGRADE",trolleyItem.getTILEGRADE());
						newValues.put("_NOOFBOX",trolleyItem.getNOOFBOX());
						newValues.put("_CASES",trolleyItem.getCASES());
						newValues.put("_PALETTES",trolleyItem.getPALETTES());
						newValues.put("_WEIGHT",trolleyItem.getWEIGHT());
						newValues.put("_LINEWEIGHT",trolleyItem.getLineWEIGHT());

						newValues.put("_LoyaltyPnts",trolleyItem.getLoyaltyPnts());
						newValues.put("_SplitQty",trolleyItem.getSplitQty());

						newValues.put("_SplitUnits",trolleyItem.getSplitUnits());

						newValues.put("_SplitPriceExcl",trolleyItem.getSplitPriceExcl());
						newValues.put("_SplitPriceIncl",trolleyItem.getSplitPriceIncl());

						newValues.put("_PickQty",trolleyItem.getPickQty());
						newValues.put("_PickBox",trolleyItem.getPickBox());
						newValues.put("_SerialTrack",trolleyItem.getSerialTrack());
						newValues.put("_Variant",trolleyItem.getVariant());
						newValues.put("_SerialCount",trolleyItem.getSerialCount());
						newValues.put("_SplitCode",trolleyItem.getSplitCode());

						newValues.put("_OnHand",trolleyItem.getOnHand());
						newValues.put("_NegativeQty",trolleyItem.getNegativeQty());

						newValues.put("_FreeStockCode",trolleyItem.getFreeStockCode());
						newValues.put("_FreeLinkCode",trolleyItem.getFreeLinkCode());
						newValues.put("_FreeDescription01",trolleyItem.getFreeDescription01());
						newValues.put("_FreeStockQty",trolleyItem.getFreeStockQty());
						newValues.put("_FreePerQty",trolleyItem.getFreePerQty());

						newValues.put("_BINLOCATION",trolleyItem.getBinLocation());

						newValues.put("_RebAvgAmnt",trolleyItem.getRebAvgAmnt());

						newValues.put("_DispatchBox",trolleyItem.getDispatchBox());
						newValues.put("_DispatchBranch",trolleyItem.getDispatchBranch());

						newValues.put("_QTYBalance",trolleyItem.getQTYBalance());
						newValues.put("_QTYRETURNED",trolleyItem.getQTYRETURNED());
						newValues.put("_SUPERVISOR",trolleyItem.getSUPERVISOR());
						newValues.put("_Supervisor2",trolleyItem.getSupervisor2());

						newValues.put("_BaseType",trolleyItem.getBaseType());
						newValues.put("_BaseRef",trolleyItem.getBaseRef());
						newValues.put("_BasePriceCode",trolleyItem.getBasePriceCode());
						newValues.put("_BasePrice",trolleyItem.getBasePrice());

						newValues.put("_DebDealExcl",trolleyItem.getDebDealExcl());
						newValues.put("_DebDealIncl",trolleyItem.getDebDealIncl());

						newValues.put("_AuthoriseCode",trolleyItem.getAuthoriseCode());
						newValues.put("_EDITABLE",trolleyItem.getEditable());
						newValues.put("_CUSTOM_VATRATE",trolleyItem.getCustomVATRate());

						newValues.put("COLUMN_SuppCode",trolleyItem.SuppCode);
						newValues.put("COLUMN_ORDERQTY",trolleyItem.ORDERQTY);
						newValues.put("COLUMN_ORDERFREEQTY",trolleyItem.ORDERFREEQTY);
						newValues.put("COLUMN_ORDERPRICE",trolleyItem.ORDERPRICE);
						newValues.put("COLUMN_INVQTY",trolleyItem.INVQTY);
						newValues.put("COLUMN_INVFREEQTY",trolleyItem.INVFREEQTY);
						newValues.put("COLUMN_INVPRICE",trolleyItem.INVPRICE);
						newValues.put("COLUMN_INVDISCOUNT",trolleyItem.INVDISCOUNT);
						newValues.put("COLUMN_INVTAX",trolleyItem.INVTAX);
						newValues.put("COLUMN_Invweight",trolleyItem.Invweight);
						newValues.put("COLUMN_Invcases",trolleyItem.Invcases);
						newValues.put("COLUMN_FOREIGNCCY",trolleyItem.FOREIGNCCY);
						newValues.put("COLUMN_RATE",trolleyItem.RATE);
						newValues.put("COLUMN_REBATECOST",trolleyItem.REBATECOST);
						newValues.put("COLUMN_REBATENCOST",trolleyItem.REBATENCOST);
						newValues.put("COLUMN_INPUTRTOTAL",trolleyItem.INPUTRTOTAL);
						newValues.put("COLUMN_INPUTITOTAL",trolleyItem.INPUTITOTAL);
						newValues.put("COLUMN_BASETYPE",trolleyItem.BASETYPE);
						newValues.put("COLUMN_BASEREF",trolleyItem.BASEREF);
						newValues.put("COLUMN_BASELINE",trolleyItem.BASELINE);
						newValues.put("COLUMN_LINKCODENETCOST",trolleyItem.LINKCODENETCOST);
						newValues.put("COLUMN_Virtualcard",trolleyItem.Virtualcard);
						newValues.put("COLUMN_Doccharges",trolleyItem.Doccharges);
						newValues.put("COLUMN_Docdiscounts",trolleyItem.Docdiscounts);
						newValues.put("COLUMN_RECVNETUNIT",trolleyItem.RECVNETUNIT);
						newValues.put("COLUMN_RECVNNET",trolleyItem.RECVNNET);
						newValues.put("COLUMN_Doctallyexcl",trolleyItem.Doctallyexcl);
						newValues.put("COLUMN_Doctallyincl",trolleyItem.Doctallyincl);
						newValues.put("COLUMN_Linetallyexcl",trolleyItem.Linetallyexcl);
						newValues.put("COLUMN_Tonnagerebcosted",trolleyItem.Tonnagerebcosted);
						newValues.put("COLUMN_Tonnagerebnoncosted",trolleyItem.Tonnagerebnoncosted);
						newValues.put("COLUMN_Returnline",trolleyItem.Returnline);
						newValues.put("COLUMN_Returnreason",trolleyItem.Returnreason);


						if (database == null){
							open();
						}else {
							if(!this.database.isOpen()){
								open();
							}
						}
						// Without the editable filter, every row with this key is updated, locked
						// or not.
						String whereClause ="_stockcode= ? AND _linkcode=? AND _SplitCode="+trolleyItem.getSplitCode()
								+" AND _barcode=?  ";
						String[] whereArgs = {String.valueOf(trolleyItem.getStockCode()),
								String.valueOf(trolleyItem.getLinkCode()), String.valueOf(trolleyItem.getBarcode())};
						long res = database.update("my_trolley",
								newValues,
								whereClause, whereArgs);
						if (res>0) {
							errorMessage.put(0,"0");errorMessage.put(1, String.valueOf(res));
						}else {
							errorMessage.put(0,"E-0001");errorMessage.put(1, "Failed To Update 'my_trolley',And I Don't Know Why.");
						}
					} else if (Utils.Number_Map_String(errMesg, 0).equalsIgnoreCase("1")) {
						// As in the other upserts, the insert path ignores updateQuantity and
						// stores the item's quantity.
						if (doInsertIfNotFound) {
							errorMessage = createTrolleyItem(trolleyItem);
						}else {
							errorMessage.put(0,"1");errorMessage.put(1, "Already Exists!!");
						}
					}else {
						return errMesg;
					}
				}else {
					if (doInsertIfNotFound) {
						errorMessage = createTrolleyItem(trolleyItem);
					}else {
						errorMessage.put(0,"1");errorMessage.put(1, "Already Exists!!");
					}
				}
			}
		} catch (Exception e) {
			e.fillInStackTrace();
			errorMessage.put(0,"E-0006");errorMessage.put(1,e.getMessage());
		}
		return errorMessage;
	}
	/**
	 * Inserts the item as a new my_trolley row, with no check for an existing row with the same
	 * key. The upsert methods do that lookup first, so a direct call can add a second row for a
	 * key. On success, slot 0 holds "0" and slot 1 holds the new row id as text. A null item gives
	 * E-0002, a failed insert gives E-0001, and an exception gives E-0006.
	 */
	public SparseArray<String> createTrolleyItem(TrolleyItem trolleyItem) {
		SparseArray<String> errorMessage = new SparseArray<String>();
		try {
			// The handle is opened before the null check, so even a null item opens it.
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
				open();
			}


			if (trolleyItem == null) {
				errorMessage.put(0, "E-0002");
				errorMessage.put(1, "Invalid Trolley Item...");
				return errorMessage;
			} else {
				// The same column set as the update methods, including _qty without a switch.
				// _recid is left out so the row id comes from the insert.
				ContentValues newValues = new ContentValues();

				newValues.put("_SUPPLIER", trolleyItem.getSupplier());
				newValues.put("_GROUP", trolleyItem.getGroup());
				newValues.put("_PromoFromQTY", trolleyItem.getPromoFromQty());
				newValues.put("_PromoToQTY", trolleyItem.getPromoToQty());
				newValues.put("_ScaleLine", trolleyItem.getScaleLine());
				newValues.put("_ScaleValue", trolleyItem.getScaleValue());
				newValues.put("_scaleitem", trolleyItem.getScaleItem());
				newValues.put("_ScaleType", trolleyItem.getScaleType());
				newValues.put("_ONLAYBYE", trolleyItem.getOnLaybye());
				newValues.put("_ONDISPATCH", trolleyItem.getOnDispatch());
				newValues.put("_AVAILABLE", trolleyItem.getOnAvailable());
				newValues.put("_SINGLES", trolleyItem.getSingles());

				newValues.put("_KIT_FUNCTION", trolleyItem.getKitFunction());
				newValues.put("_OrdItemUnits", trolleyItem.getOrdItemUnits());
				newValues.put("_OLD_EXCL", trolleyItem.getOldExcl());
				newValues.put("_OLD_INCL", trolleyItem.getOldIncl());
				newValues.put("_OLD_PRICE", trolleyItem.getOldPrice());
				newValues.put("_VarPromCount", trolleyItem.getVarPromCount());
				newValues.put("_VarPromMulti", trolleyItem.getVarPromMulti());
				newValues.put("_PriceChange", trolleyItem.getPriceChange());
				newValues.put("_SplitRemQty", trolleyItem.getSplitRemQty());
				newValues.put("_co", trolleyItem.getCO());
				newValues.put("_branch", trolleyItem.getBranch());
				newValues.put("_CHANGEPRICE", trolleyItem.getChangeSelling());

				newValues.put("_stocktype", trolleyItem.getStockType());
				newValues.put("_stockcode", trolleyItem.getStockCode());
				newValues.put("_packunit", trolleyItem.getUnits());
				newValues.put("_barcode", trolleyItem.getBarcode());
				newValues.put("_priceexcl", trolleyItem.getExcl());
				newValues.put("_priceincl", trolleyItem.getIncl());
				newValues.put("_qty", trolleyItem.getQuantity());
				newValues.put("_desc1", trolleyItem.getDescription1());
				newValues.put("_desc2", trolleyItem.getDescription2());
				newValues.put("_packsize", trolleyItem.getPackSize());
				newValues.put("_pricecode", trolleyItem.getPriceCode());
				newValues.put("_linkcode", trolleyItem.getLinkCode());
				newValues.put("_freeqty", trolleyItem.getFreeQuantity());
				newValues.put("_wh", trolleyItem.getWH());
				newValues.put("_mup", trolleyItem.getMUP());
				newValues.put("_gp", trolleyItem.getGP());
				newValues.put("_discp", trolleyItem.getDiscP());
				newValues.put("_discv", trolleyItem.getDiscV());
				newValues.put("_maxdiscp", trolleyItem.getMaxDiscP());
				newValues.put("_maxdiscv", trolleyItem.getMaxDiscV());
				newValues.put("_mingp", trolleyItem.getMinGP());
				newValues.put("_rounding", trolleyItem.getRounding());
				newValues.put("_costexcl", trolleyItem.getCostExcl());
				newValues.put("_costincl", trolleyItem.getCostIncl());
				newValues.put("_promoexcl", trolleyItem.getPromoExcl());
				newValues.put("_promoincl", trolleyItem.getPromoIncl());
				newValues.put("_discvalue", trolleyItem.getDiscountValue());
				newValues.put("_discType", trolleyItem.getDiscountType());
				newValues.put("_promo", trolleyItem.getPromotion());
				newValues.put("_promoCode", trolleyItem.getPromotionCode());
				newValues.put("_promoType", trolleyItem.getPromotionType());
				newValues.put("_RebAmnt", trolleyItem.getRebAmnt());
				newValues.put("_max", trolleyItem.getMaxQuantity());
				newValues.put("_status", trolleyItem.getStatus());
				newValues.put("_pin", trolleyItem.getPin());
				newValues.put("_pintype", trolleyItem.getPinType());
				newValues.put("_reference", trolleyItem.getReference());
				newValues.put("_serial", trolleyItem.getSerial());
				newValues.put("_textbody", trolleyItem.getPinBody());
				newValues.put("_textheader", trolleyItem.getPinHeader());
				newValues.put("_texthelp", trolleyItem.getPinHelp());
				newValues.put("_textfooter", trolleyItem.getPinFooter());

				newValues.put("_SalesRep", trolleyItem.getSalesRep());
				newValues.put("_LineVAT", trolleyItem.getLineVAT());
				newValues.put("_LineTotalExcl", trolleyItem.getLineTotalExcl());
				newValues.put("_LineTotalIncl", trolleyItem.getLineTotalIncl());
				newValues.put("_LineTotalCostExcl", trolleyItem.getLineTotalCostExcl());
				newValues.put("_LineTotalCostIncl", trolleyItem.getLineTotalCostIncl());
				newValues.put("_Profit", trolleyItem.getProfit());
				newValues.put("_AvgCostIncl", trolleyItem.getAvgCostIncl());
				newValues.put("_AvgCostExcl", trolleyItem.getAvgCostExcl());
				newValues.put("_LineTotal", trolleyItem.getLineTotal());
				newValues.put("_QtyDecimal", trolleyItem.getQtyDecimal());
				newValues.put("_CostDecimal", trolleyItem.getCostDecimal());
				newValues.put("_SellDecimal", trolleyItem.getSellDecimal());

				newValues.put("_QTYInvoice", trolleyItem.getQTYInvoice());
				newValues.put("_PRICE", trolleyItem.getPrice());///Special Price
				newValues.put("_PROMONO", trolleyItem.getPromotionNo());
				newValues.put("_DEBDeal", trolleyItem.getDEBDeal());
				newValues.put("_SellBelow", trolleyItem.getSellBelow());
				newValues.put("_TrueMiscItem", trolleyItem.getTrueMiscItem());
				newValues.put("_Dept", trolleyItem.getDept());
				newValues.put("_SubDept", trolleyItem.getSubDept());
				newValues.put("_MiscGP", trolleyItem.getMiscGP());
				newValues.put("_Excl01", trolleyItem.getExcl01());
				newValues.put("_Incl01", trolleyItem.getIncl01());
				newValues.put("_Price01", trolleyItem.getPrice01());


				newValues.put("_vatrate", trolleyItem.getVATRate());
				newValues.put("_vatcode", trolleyItem.getVATCode());
				newValues.put("_SaleGroup", trolleyItem.getSaleGroup());
				newValues.put("_DIMENSIONS", trolleyItem.getDIMENSIONS());
				newValues.put("_DRCR", trolleyItem.getDRCR());

				newValues.put("_SQMBOX", trolleyItem.getSQMBOX());

				newValues.put("_TILESIZE", trolleyItem.getTILESIZE());
				newValues.put("_TILEGRADE", trolleyItem.getTILEGRADE());
				newValues.put("_NOOFBOX", trolleyItem.getNOOFBOX());
				newValues.put("_CASES", trolleyItem.getCASES());
				newValues.put("_PALETTES", trolleyItem.getPALETTES());
				newValues.put("_WEIGHT", trolleyItem.getWEIGHT());
				newValues.put("_LINEWEIGHT", trolleyItem.getLineWEIGHT());

				newValues.put("_LoyaltyPnts", trolleyItem.getLoyaltyPnts());
				newValues.put("_SplitQty", trolleyItem.getSplitQty());

				newValues.put("_SplitUnits", trolleyItem.getSplitUnits());

				newValues.put("_SplitPriceExcl", trolleyItem.getSplitPriceExcl());
				newValues.put("_SplitPriceIncl", trolleyItem.getSplitPriceIncl());

				newValues.put("_PickQty", trolleyItem.getPickQty());
				newValues.put("_PickBox", trolleyItem.getPickBox());
				newValues.put("_SerialTrack", trolleyItem.getSerialTrack());
				newValues.put("_Variant", trolleyItem.getVariant());
				newValues.put("_SerialCount", trolleyItem.getSerialCount());
				newValues.put("_SplitCode", trolleyItem.getSplitCode());

				newValues.put("_FreeStockCode", trolleyItem.getFreeStockCode());
				newValues.put("_FreeLinkCode", trolleyItem.getFreeLinkCode());
				newValues.put("_FreeDescription01", trolleyItem.getFreeDescription01());
				newValues.put("_FreeStockQty", trolleyItem.getFreeStockQty());
				newValues.put("_FreePerQty", trolleyItem.getFreePerQty());

				newValues.put("_OnHand", trolleyItem.getOnHand());
				newValues.put("_NegativeQty", trolleyItem.getNegativeQty());
				newValues.put("_BINLOCATION", trolleyItem.getBinLocation());

				newValues.put("_RebAvgAmnt", trolleyItem.getRebAvgAmnt());

				newValues.put("_DispatchBox", trolleyItem.getDispatchBox());
				newValues.put("_DispatchBranch", trolleyItem.getDispatchBranch());

				newValues.put("_QTYBalance", trolleyItem.getQTYBalance());
				newValues.put("_QTYRETURNED", trolleyItem.getQTYRETURNED());
				newValues.put("_SUPERVISOR", trolleyItem.getSUPERVISOR());
				newValues.put("_Supervisor2", trolleyItem.getSupervisor2());

				newValues.put("_BaseType", trolleyItem.getBaseType());
				newValues.put("_BaseRef", trolleyItem.getBaseRef());
				newValues.put("_BasePriceCode", trolleyItem.getBasePriceCode());
				newValues.put("_BasePrice", trolleyItem.getBasePrice());

				newValues.put("_DebDealExcl", trolleyItem.getDebDealExcl());
				newValues.put("_DebDealIncl", trolleyItem.getDebDealIncl());

				newValues.put("_AuthoriseCode", trolleyItem.getAuthoriseCode());
				newValues.put("_EDITABLE", trolleyItem.getEditable());
				newValues.put("_CUSTOM_VATRATE", trolleyItem.getCustomVATRate());

				newValues.put("COLUMN_SuppCode",trolleyItem.SuppCode);
				newValues.put("COLUMN_ORDERQTY",trolleyItem.ORDERQTY);
				newValues.put("COLUMN_ORDERFREEQTY",trolleyItem.ORDERFREEQTY);
				newValues.put("COLUMN_ORDERPRICE",trolleyItem.ORDERPRICE);
				newValues.put("COLUMN_INVQTY",trolleyItem.INVQTY);
				newValues.put("COLUMN_INVFREEQTY",trolleyItem.INVFREEQTY);
				newValues.put("COLUMN_INVPRICE",trolleyItem.INVPRICE);
				newValues.put("COLUMN_INVDISCOUNT",trolleyItem.INVDISCOUNT);
				newValues.put("COLUMN_INVTAX",trolleyItem.INVTAX);
				newValues.put("COLUMN_Invweight",trolleyItem.Invweight);
				newValues.put("COLUMN_Invcases",trolleyItem.Invcases);
				newValues.put("COLUMN_FOREIGNCCY",trolleyItem.FOREIGNCCY);
				newValues.put("COLUMN_RATE",trolleyItem.RATE);
				newValues.put("COLUMN_REBATECOST",trolleyItem.REBATECOST);
				newValues.put("COLUMN_REBATENCOST",trolleyItem.REBATENCOST);
				newValues.put("COLUMN_INPUTRTOTAL",trolleyItem.INPUTRTOTAL);
				newValues.put("COLUMN_INPUTITOTAL",trolleyItem.INPUTITOTAL);
				newValues.put("COLUMN_BASETYPE",trolleyItem.BASETYPE);
				newValues.put("COLUMN_BASEREF",trolleyItem.BASEREF);
				newValues.put("COLUMN_BASELINE",trolleyItem.BASELINE);
				newValues.put("COLUMN_LINKCODENETCOST",trolleyItem.LINKCODENETCOST);
				newValues.put("COLUMN_Virtualcard",trolleyItem.Virtualcard);
				newValues.put("COLUMN_Doccharges",trolleyItem.Doccharges);
				newValues.put("COLUMN_Docdiscounts",trolleyItem.Docdiscounts);
				newValues.put("COLUMN_RECVNETUNIT",trolleyItem.RECVNETUNIT);
				newValues.put("COLUMN_RECVNNET",trolleyItem.RECVNNET);
				newValues.put("COLUMN_Doctallyexcl",trolleyItem.Doctallyexcl);
				newValues.put("COLUMN_Doctallyincl",trolleyItem.Doctallyincl);
				newValues.put("COLUMN_Linetallyexcl",trolleyItem.Linetallyexcl);
				newValues.put("COLUMN_Tonnagerebcosted",trolleyItem.Tonnagerebcosted);
				newValues.put("COLUMN_Tonnagerebnoncosted",trolleyItem.Tonnagerebnoncosted);
				newValues.put("COLUMN_Returnline",trolleyItem.Returnline);
				newValues.put("COLUMN_Returnreason",trolleyItem.Returnreason);


				// A second guard for a missing or closed handle only, as in the update methods.
				if (database == null){
					open();
				}else {
					if(!this.database.isOpen()){
						open();
					}
				}
				// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails. In
				// that case it catches the SQL error itself, so a constraint failure arrives as -1
				// rather than an exception.
				long res = database.insert("my_trolley", null, newValues);

				// Any positive id counts as success; for example, id 57 gives slot 1 "57". The -1
				// failure value lands in the E-0001 branch.
				if (res > 0) {
					errorMessage.put(0, "0");
					errorMessage.put(1, String.valueOf(res));
				} else {
					errorMessage.put(0, "E-0001");
					errorMessage.put(1, "Failed To Insert Into 'my_trolley',And I Don't Know Why.");
					return errorMessage;
				}
			}
		} catch (Exception e) {
			e.fillInStackTrace();
			errorMessage.put(0, "E-0006");
			errorMessage.put(1, e.getMessage());
		}
		return errorMessage;
	}
	/**
	 * Copies the cursor's current row into a new TrolleyItem by column name. The cursor must come
	 * from a query that used allTrolley, and the caller positions and closes it. This mapper also
	 * reads _recid, so the items it returns carry the id that updateTrolleyItem_ID and
	 * deleteTrolley match on. Values stored as SQL NULL come back through the typed getters as the
	 * cursor converts them.
	 */
	private TrolleyItem cursorToTrolleyItem(Cursor cursor) {
		TrolleyItem trolleyItem = new TrolleyItem();

		// getColumnIndex returns -1 for a name missing from the projection, and the getter then
		// throws. In the list readers, the throw ends the loop in the catch, and the caller
		// returns the items collected before that row.
		trolleyItem.setSupplier(cursor.getString(cursor.getColumnIndex("_SUPPLIER")));
		trolleyItem.setGroup(cursor.getString(cursor.getColumnIndex("_GROUP")));
		trolleyItem.setPromoFromQty(cursor.getFloat(cursor.getColumnIndex("_PromoFromQTY")));
		trolleyItem.setPromoToQty(cursor.getFloat(cursor.getColumnIndex("_PromoToQTY")));
		trolleyItem.setEditable(cursor.getString(cursor.getColumnIndex("_EDITABLE")));
		trolleyItem.setScaleLine(cursor.getString(cursor.getColumnIndex("_ScaleLine")));
		trolleyItem.setScaleValue(cursor.getFloat(cursor.getColumnIndex("_ScaleValue")));
		trolleyItem.setScaleItem(cursor.getString(cursor.getColumnIndex("_scaleitem")));
		trolleyItem.setScaleType(cursor.getString(cursor.getColumnIndex("_ScaleType")));
		trolleyItem.setOnLaybye(cursor.getFloat(cursor.getColumnIndex("_ONLAYBYE")));
		trolleyItem.setOnDispatch(cursor.getFloat(cursor.getColumnIndex("_ONDISPATCH")));
		trolleyItem.setOnAvailable(cursor.getFloat(cursor.getColumnIndex("_AVAILABLE")));
		trolleyItem.setSingles(cursor.getInt(cursor.getColumnIndex("_SINGLES")));
		trolleyItem.setKitFunction(cursor.getString(cursor.getColumnIndex("_KIT_FUNCTION")));

		trolleyItem.setOrdItemUnits(cursor.getInt(cursor.getColumnIndex("_OrdItemUnits")));
		trolleyItem.setOldPrice(cursor.getFloat(cursor.getColumnIndex("_OLD_PRICE")));
		trolleyItem.setOldExcl(cursor.getFloat(cursor.getColumnIndex("_OLD_EXCL")));
		trolleyItem.setOldIncl(cursor.getFloat(cursor.getColumnIndex("_OLD_INCL")));
		trolleyItem.setVarPromCount(cursor.getFloat(cursor.getColumnIndex("_VarPromCount")));
		trolleyItem.setVarPromMulti(cursor.getFloat(cursor.getColumnIndex("_VarPromMulti")));
		trolleyItem.setSplitRemQty(cursor.getFloat(cursor.getColumnIndex("_SplitRemQty")));
		trolleyItem.setPriceChange(cursor.getString(cursor.getColumnIndex("_PriceChange")));
		trolleyItem.setCO(cursor.getString(cursor.getColumnIndex("_co")));
		trolleyItem.setBranch(cursor.getString(cursor.getColumnIndex("_branch")));

		// The row id read here is the value updateTrolleyItem_ID later embeds in its where clause.
		trolleyItem.setRecID(cursor.getInt(cursor.getColumnIndex("_recid")));
		trolleyItem.setStockCode(cursor.getString(cursor.getColumnIndex("_stockcode")));
		trolleyItem.setBarcode(cursor.getString(cursor.getColumnIndex("_barcode")));
		trolleyItem.setDescription1(cursor.getString(cursor.getColumnIndex("_desc1")));
		trolleyItem.setDescription2(cursor.getString(cursor.getColumnIndex("_desc2")));

		trolleyItem.setUnits(cursor.getInt(cursor.getColumnIndex("_packunit")));
		// Quantity is read as a float, so fractional quantities survive the round trip; the
		// quantity readers further down depend on this.
		trolleyItem.setQuantity(cursor.getFloat(cursor.getColumnIndex("_qty")));
		trolleyItem.setIncl(cursor.getFloat(cursor.getColumnIndex("_priceincl")));
		trolleyItem.setExcl(cursor.getFloat(cursor.getColumnIndex("_priceexcl")));
		trolleyItem.setPackSize(cursor.getString(cursor.getColumnIndex("_packsize")));
		trolleyItem.setPriceCode(cursor.getString(cursor.getColumnIndex("_pricecode")));
		trolleyItem.setStockType(cursor.getString(cursor.getColumnIndex("_stocktype")));
		trolleyItem.setLinkCode(cursor.getString(cursor.getColumnIndex("_linkcode")));
		trolleyItem.setFreeQuantity(cursor.getFloat(cursor.getColumnIndex("_freeqty")));
		trolleyItem.setWH(cursor.getString(cursor.getColumnIndex("_wh")));
		trolleyItem.setMUP(cursor.getFloat(cursor.getColumnIndex("_mup")));
		trolleyItem.setGP(cursor.getFloat(cursor.getColumnIndex("_gp")));
		trolleyItem.setDiscP(cursor.getFloat(cursor.getColumnIndex("_discp")));
		trolleyItem.setDiscV(cursor.getFloat(cursor.getColumnIndex("_discv")));
		trolleyItem.setMaxDiscP(cursor.getFloat(cursor.getColumnIndex("_maxdiscp")));
		trolleyItem.setMaxDiscV(cursor.getFloat(cursor.getColumnIndex("_maxdiscv")));
		trolleyItem.setMinGP(cursor.getFloat(cursor.getColumnIndex("_mingp")));
		trolleyItem.setRounding(cursor.getString(cursor.getColumnIndex("_rounding")));

		trolleyItem.setCostExcl(cursor.getFloat(cursor.getColumnIndex("_costexcl")));
		trolleyItem.setCostIncl(cursor.getFloat(cursor.getColumnIndex("_costincl")));
		trolleyItem.setPromoExcl(cursor.getFloat(cursor.getColumnIndex("_promoexcl")));
		trolleyItem.setPromoIncl(cursor.getFloat(cursor.getColumnIndex("_promoincl")));
		trolleyItem.setDiscountValue(cursor.getFloat(cursor.getColumnIndex("_discvalue")));

		trolleyItem.setDiscountType(cursor.getString(cursor.getColumnIndex("_discType")));
		trolleyItem.setPromotion(cursor.getString(cursor.getColumnIndex("_promo")));
		trolleyItem.setPromotionCode(cursor.getString(cursor.getColumnIndex("_promoCode")));
		trolleyItem.setPromotionType(cursor.getString(cursor.getColumnIndex("_promoType")));
		trolleyItem.setRebAmnt(cursor.getFloat(cursor.getColumnIndex("_RebAmnt")));
		trolleyItem.setStatus(cursor.getString(cursor.getColumnIndex("_status")));
		trolleyItem.setMaxQuantity(cursor.getFloat(cursor.getColumnIndex("_max")));

		trolleyItem.setPin(cursor.getString(cursor.getColumnIndex("_pin")));
		trolleyItem.setPinType(cursor.getString(cursor.getColumnIndex("_pintype")));
		trolleyItem.setSerial(cursor.getString(cursor.getColumnIndex("_serial")));
		trolleyItem.setReference(cursor.getString(cursor.getColumnIndex("_reference")));

		trolleyItem.setPinHeader(cursor.getString(cursor.getColumnIndex("_textheader")));
		trolleyItem.setPinBody(cursor.getString(cursor.getColumnIndex("_textbody")));
		trolleyItem.setPinFooter(cursor.getString(cursor.getColumnIndex("_textfooter")));
		trolleyItem.setPinHelp(cursor.getString(cursor.getColumnIndex("_texthelp")));
		trolleyItem.setSalesRep(cursor.getString(cursor.getColumnIndex("_SalesRep")));

		trolleyItem.setLineVAT(cursor.getFloat(cursor.getColumnIndex("_LineVAT")));
		trolleyItem.setLineTotalExcl(cursor.getFloat(cursor.getColumnIndex("_LineTotalExcl")));
		trolleyItem.setLineTotalIncl(cursor.getFloat(cursor.getColumnIndex("_LineTotalIncl")));
		trolleyItem.setLineTotalCostExcl(cursor.getFloat(cursor.getColumnIndex("_LineTotalCostExcl")));
		trolleyItem.setLineTotalCostIncl(cursor.getFloat(cursor.getColumnIndex("_LineTotalCostIncl")));

		trolleyItem.setProfit(cursor.getFloat(cursor.getColumnIndex("_Profit")));
		trolleyItem.setAvgCostIncl(cursor.getFloat(cursor.getColumnIndex("_AvgCostIncl")));
		trolleyItem.setAvgCostExcl(cursor.getFloat(cursor.getColumnIndex("_AvgCostExcl")));
		trolleyItem.setLineTotal(cursor.getFloat(cursor.getColumnIndex("_LineTotal")));
		trolleyItem.setQtyDecimal(cursor.getInt(cursor.getColumnIndex("_QtyDecimal")));

		trolleyItem.setCostDecimal(cursor.getInt(cursor.getColumnIndex("_CostDecimal")));
		trolleyItem.setSellDecimal(cursor.getInt(cursor.getColumnIndex("_SellDecimal")));


		trolleyItem.setQTYInvoice(cursor.getFloat(cursor.getColumnIndex("_QTYInvoice")));
		trolleyItem.setPrice(cursor.getFloat(cursor.getColumnIndex("_PRICE")));///Special Price
		trolleyItem.setPromotionNo(cursor.getString(cursor.getColumnIndex("_PROMONO")));
		trolleyItem.setDEBDeal(cursor.getString(cursor.getColumnIndex("_DEBDeal")));
		trolleyItem.setSellBelow(cursor.getString(cursor.getColumnIndex("_SellBelow")));
		trolleyItem.setTrueMiscItem(cursor.getString(cursor.getColumnIndex("_TrueMiscItem")));
		trolleyItem.setDept(cursor.getString(cursor.getColumnIndex("_Dept")));
		trolleyItem.setSubDept(cursor.getString(cursor.getColumnIndex("_SubDept")));
		trolleyItem.setMiscGP(cursor.getFloat(cursor.getColumnIndex("_MiscGP")));
		trolleyItem.setExcl01(cursor.getFloat(cursor.getColumnIndex("_Excl01")));
		trolleyItem.setIncl01(cursor.getFloat(cursor.getColumnIndex("_Incl01")));
		trolleyItem.setPrice01(cursor.getFloat(cursor.getColumnIndex("_Price01")));


		trolleyItem.setVATCode(cursor.getString(cursor.getColumnIndex("_vatcode")));
		trolleyItem.setVATRate(cursor.getFloat(cursor.getColumnIndex("_vatrate")));
		trolleyItem.setSaleGroup(cursor.getString(cursor.getColumnIndex("_SaleGroup")));
		trolleyItem.setDIMENSIONS(cursor.getFloat(cursor.getColumnIndex("_DIMENSIONS")));
		trolleyItem.setDRCR(cursor.getString(cursor.getColumnIndex("_DRCR")));

		trolleyItem.setSQMBOX(cursor.getFloat(cursor.getColumnIndex("_SQMBOX")));

		trolleyItem.setTILESIZE(cursor.getString(cursor.getColumnIndex("_TILESIZE")));
		trolleyItem.setTILEGRADE(cursor.getString(cursor.getColumnIndex("_TILEGRADE")));
		trolleyItem.setNOOFBOX(cursor.getInt(cursor.getColumnIndex("_NOOFBOX")));

		trolleyItem.setCASES(cursor.getFloat(cursor.getColumnIndex("_CASES")));
		trolleyItem.setPALETTES(cursor.getFloat(cursor.getColumnIndex("_PALETTES")));
		trolleyItem.setWEIGHT(cursor.getFloat(cursor.getColumnIndex("_WEIGHT")));
		trolleyItem.setLineWEIGHT(cursor.getFloat(cursor.getColumnIndex("_LINEWEIGHT")));

		// Read as an int, matching how the split code is written numerically into the where
		// clauses of the check, update and quantity methods.
		trolleyItem.setSplitCode(cursor.getInt(cursor.getColumnIndex("_SplitCode")));
		trolleyItem.setLoyaltyPnts(cursor.getInt(cursor.getColumnIndex("_LoyaltyPnts")));
		trolleyItem.setSplitQty(cursor.getInt(cursor.getColumnIndex("_SplitQty")));
		trolleyItem.setSplitUnits(cursor.getInt(cursor.getColumnIndex("_SplitUnits")));

		trolleyItem.setSplitPriceExcl(cursor.getFloat(cursor.getColumnIndex("_SplitPriceExcl")));
		trolleyItem.setSplitPriceIncl(cursor.getFloat(cursor.getColumnIndex("_SplitPriceIncl")));

		trolleyItem.setPickQty(cursor.getFloat(cursor.getColumnIndex("_PickQty")));
		trolleyItem.setPickBox(cursor.getInt(cursor.getColumnIndex("_PickBox")));
		trolleyItem.setSerialTrack(cursor.getString(cursor.getColumnIndex("_SerialTrack")));
		trolleyItem.setVariant(cursor.getString(cursor.getColumnIndex("_Variant")));
		trolleyItem.setSerialCount(cursor.getInt(cursor.getColumnIndex("_SerialCount")));


		trolleyItem.setOnHand(cursor.getFloat(cursor.getColumnIndex("_OnHand")));
		trolleyItem.setNegativeQty(cursor.getString(cursor.getColumnIndex("_NegativeQty")));

		trolleyItem.setFreeStockCode(cursor.getString(cursor.getColumnIndex("_FreeStockCode")));
		trolleyItem.setFreeLinkCode(cursor.getString(cursor.getColumnIndex("_FreeLinkCode")));
		trolleyItem.setFreeDescription01(cursor.getString(cursor.getColumnIndex("_FreeDescription01")));
		trolleyItem.setFreeStockQty(cursor.getFloat(cursor.getColumnIndex("_FreeStockQty")));
		trolleyItem.setFreePerQty(cursor.getFloat(cursor.getColumnIndex("_FreePerQty")));

		trolleyItem.setBinLocation(cursor.getString(cursor.getColumnIndex("_BINLOCATION")));

		trolleyItem.setRebAvgAmnt(cursor.getFloat(cursor.getColumnIndex("_RebAvgAmnt")));

		trolleyItem.setDispatchBox(cursor.getInt(cursor.getColumnIndex("_DispatchBox")));
		trolleyItem.setDispatchBranch(cursor.getString(cursor.getColumnIndex("_DispatchBranch")));

		trolleyItem.setQTYBalance(cursor.getFloat(cursor.getColumnIndex("_QTYBalance")));
		trolleyItem.setQTYRETURNED(cursor.getFloat(cursor.getColumnIndex("_QTYRETURNED")));
		trolleyItem.setSUPERVISOR(cursor.getString(cursor.getColumnIndex("_SUPERVISOR")));
		trolleyItem.setSupervisor2(cursor.getString(cursor.getColumnIndex("_Supervisor2")));

		trolleyItem.setBaseType(cursor.getString(cursor.getColumnIndex("_BaseType")));
		trolleyItem.setBaseRef(cursor.getString(cursor.getColumnIndex("_BaseRef")));
		trolleyItem.setBasePriceCode(cursor.getString(cursor.getColumnIndex("_BasePriceCode")));
		trolleyItem.setBasePrice(cursor.getFloat(cursor.getColumnIndex("_BasePrice")));
		trolleyItem.setChangeSelling(cursor.getString(cursor.getColumnIndex("_CHANGEPRICE")));

		trolleyItem.setDebDealExcl(cursor.getFloat(cursor.getColumnIndex("_DebDealExcl")));
		trolleyItem.setDebDealIncl(cursor.getFloat(cursor.getColumnIndex("_DebDealIncl")));

		trolleyItem.setAuthoriseCode(cursor.getString(cursor.getColumnIndex("_AuthoriseCode")));
		trolleyItem.setCustomVATRate(cursor.getFloat(cursor.getColumnIndex("_CUSTOM_VATRATE")));

		// The COLUMN_ columns are assigned straight to public fields, mirroring how the writers
		// read them.
		trolleyItem.SuppCode = cursor.getString(cursor.getColumnIndex("COLUMN_SuppCode"));
		trolleyItem.ORDERQTY = cursor.getFloat(cursor.getColumnIndex("COLUMN_ORDERQTY"));
		trolleyItem.ORDERFREEQTY = cursor.getFloat(cursor.getColumnIndex("COLUMN_ORDERFREEQTY"));
		trolleyItem.ORDERPRICE = cursor.getFloat(cursor.getColumnIndex("COLUMN_ORDERPRICE"));
		trolleyItem.INVQTY = cursor.getFloat(cursor.getColumnIndex("COLUMN_INVQTY"));
		trolleyItem.INVFREEQTY = cursor.getFloat(cursor.getColumnIndex("COLUMN_INVFREEQTY"));
		trolleyItem.INVPRICE = cursor.getFloat(cursor.getColumnIndex("COLUMN_INVPRICE"));
		trolleyItem.INVDISCOUNT = cursor.getFloat(cursor.getColumnIndex("COLUMN_INVDISCOUNT"));
		trolleyItem.INVTAX = cursor.getFloat(cursor.getColumnIndex("COLUMN_INVTAX"));
		trolleyItem.Invweight = cursor.getFloat(cursor.getColumnIndex("COLUMN_Invweight"));
		trolleyItem.Invcases = cursor.getFloat(cursor.getColumnIndex("COLUMN_Invcases"));
		trolleyItem.FOREIGNCCY = cursor.getString(cursor.getColumnIndex("COLUMN_FOREIGNCCY"));
		trolleyItem.RATE = cursor.getFloat(cursor.getColumnIndex("COLUMN_RATE"));
		trolleyItem.REBATECOST = cursor.getFloat(cursor.getColumnIndex("COLUMN_REBATECOST"));
		trolleyItem.REBATENCOST = cursor.getFloat(cursor.getColumnIndex("COLUMN_REBATENCOST"));
		trolleyItem.INPUTRTOTAL = Utils.getCursorString(cursor,"COLUMN_INPUTRTOTAL");
		trolleyItem.INPUTITOTAL = Utils.getCursorString(cursor,"COLUMN_INPUTITOTAL");
		trolleyItem.BASETYPE = cursor.getString(cursor.getColumnIndex("COLUMN_BASETYPE"));
		trolleyItem.BASEREF = cursor.getString(cursor.getColumnIndex("COLUMN_BASEREF"));
		trolleyItem.BASELINE = cursor.getString(cursor.getColumnIndex("COLUMN_BASELINE"));
		trolleyItem.LINKCODENETCOST = cursor.getFloat(cursor.getColumnIndex("COLUMN_LINKCODENETCOST"));

		trolleyItem.Virtualcard = cursor.getString(cursor.getColumnIndex("COLUMN_Virtualcard"));
		trolleyItem.Doccharges = cursor.getFloat(cursor.getColumnIndex("COLUMN_Doccharges"));
		trolleyItem.Docdiscounts = cursor.getFloat(cursor.getColumnIndex("COLUMN_Docdiscounts"));
		trolleyItem.RECVNETUNIT = cursor.getFloat(cursor.getColumnIndex("COLUMN_RECVNETUNIT"));
		trolleyItem.RECVNNET = cursor.getFloat(cursor.getColumnIndex("COLUMN_RECVNNET"));
		trolleyItem.Doctallyexcl = cursor.getFloat(cursor.getColumnIndex("COLUMN_Doctallyexcl"));
		trolleyItem.Doctallyincl = cursor.getFloat(cursor.getColumnIndex("COLUMN_Doctallyincl"));
		trolleyItem.Linetallyexcl = cursor.getFloat(cursor.getColumnIndex("COLUMN_Linetallyexcl"));
		trolleyItem.Tonnagerebcosted = cursor.getFloat(cursor.getColumnIndex("COLUMN_Tonnagerebcosted"));
		trolleyItem.Tonnagerebnoncosted = cursor.getFloat(cursor.getColumnIndex("COLUMN_Tonnagerebnoncosted"));
		trolleyItem.Returnline = cursor.getString(cursor.getColumnIndex("COLUMN_Returnline"));
		trolleyItem.Returnreason = cursor.getString(cursor.getColumnIndex("COLUMN_Returnreason"));

		return trolleyItem;
	}
	/**
	 * Returns trolley rows ordered by _recid in the direction given by orderBy, which is appended
	 * after "_recid ". For example, "DESC" gives "_recid DESC". With Normal true, only rows whose
	 * _LineTotal is above zero are returned; with false, every row is. The result is an empty list
	 * when the table is empty or the query fails.
	 */
	public List<TrolleyItem> getTrolleyItems(String orderBy,boolean Normal) {
		List<TrolleyItem> trolleyList = new ArrayList<TrolleyItem>();
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
				open();
			}
			Cursor cursor = null;
			if (Normal) {
				// The _LineTotal>0 filter drops zero and negative lines, and also rows whose total
				// is NULL, since NULL>0 is not true.
				cursor = database.query("my_trolley", allTrolley, "_LineTotal>0 ", null, null, null, "_recid "+orderBy);
			}else{
				cursor = database.query("my_trolley", allTrolley, null, null, null, null, "_recid "+orderBy);
			}
			if (cursor != null) {
				// On an empty cursor, moveToFirst returns false and leaves the cursor after the
				// last row. The while loop then does not run and the list stays empty.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					TrolleyItem trolleyItem = cursorToTrolleyItem(cursor);
					trolleyList.add(trolleyItem);
					cursor.moveToNext();
				}
				// Make sure to close the cursor
				cursor.close();
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return trolleyList;
	}


	/**
	 * Maps each _Variant value to the summed _qty of its rows across the whole trolley, whether
	 * editable or not. Rows with variant "A" and quantities 2 and 3 give {"A": 5.0}. The map is
	 * empty on error or when there are no rows.
	 */
	public HashMap<String, Float>  getVariantTrolleyItems() {
		HashMap<String, Float> trolleyList = new HashMap<String, Float>();
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
				open();
			}
			Cursor cursor = null;
			// GROUP BY _Variant yields one row per variant value, and the aliases keep the names
			// _Variant and _qty so the reads below can find the columns.
			cursor = database.query("my_trolley",
					new String[]{"DISTINCT(_Variant) AS _Variant","SUM(_qty) AS _qty"}
					, null, null, "_Variant", null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// SQL puts NULL variants into one group, which HashMap accepts as the null
					// key. A blank variant forms its own group under the empty string.
					trolleyList.put(cursor.getString(cursor.getColumnIndex("_Variant")),
							cursor.getFloat(cursor.getColumnIndex("_qty")));
					cursor.moveToNext();
				}
				// Make sure to close the cursor
				cursor.close();
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return trolleyList;
	}
	/**
	 * Every row of the given variant, whatever its _EDITABLE or _PriceChange value, ordered by
	 * quantity with the largest first. A null argument binds the text "null" through
	 * String.valueOf.
	 */
	public List<TrolleyItem> getVariantTrolleyItemsAll(String Variant) {
		List<TrolleyItem> trolleyList = new ArrayList<TrolleyItem>();
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
				open();
			}
			Cursor cursor = null;
			cursor = database.query("my_trolley",
					allTrolley, "_Variant=?", new String[]{String.valueOf(Variant)}, null, null, "_qty DESC");
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					TrolleyItem trolleyItem = cursorToTrolleyItem(cursor);
					trolleyList.add(trolleyItem);
					cursor.moveToNext();
				}
				// Make sure to close the cursor
				cursor.close();
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return trolleyList;
	}
	/**
	 * Same as getVariantTrolleyItemsAll, restricted to editable rows ('Y' or empty _EDITABLE).
	 */
	public List<TrolleyItem> getVariantTrolleyItems(String Variant) {
		List<TrolleyItem> trolleyList = new ArrayList<TrolleyItem>();
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
				open();
			}
			Cursor cursor = null;
			cursor = database.query("my_trolley",
					allTrolley, "_Variant=? AND _EDITABLE IN ('Y','') ", new String[]{String.valueOf(Variant)}, null, null, "_qty DESC");
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					TrolleyItem trolleyItem = cursorToTrolleyItem(cursor);
					trolleyList.add(trolleyItem);
					cursor.moveToNext();
				}
				// Make sure to close the cursor
				cursor.close();
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return trolleyList;
	}
	/**
	 * Editable rows of the variant whose _PriceChange differs from the given value. Rows with a
	 * NULL _PriceChange fail the <> test and are left out.
	 */
	public List<TrolleyItem> getVariantTrolleyItems(String Variant,String PriceChange) {
		List<TrolleyItem> trolleyList = new ArrayList<TrolleyItem>();
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
				open();
			}
			Cursor cursor = null;
			cursor = database.query("my_trolley",
					allTrolley, "_Variant=? AND _PriceChange<>? AND _EDITABLE IN ('Y','') ",
					new String[]{String.valueOf(Variant), String.valueOf(PriceChange)}, null, null, "_qty DESC");
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					TrolleyItem trolleyItem = cursorToTrolleyItem(cursor);
					trolleyList.add(trolleyItem);
					cursor.moveToNext();
				}
				// Make sure to close the cursor
				cursor.close();
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return trolleyList;
	}
	/**
	 * Adds up the rounded quantities of the rows getVariantTrolleyItems(Variant, PriceChange)
	 * would return, using the same filter. It returns 0 when nothing matches or the query fails.
	 * Each row is mapped through cursorToTrolleyItem only to read its quantity.
	 */
	public int getVariantTrolleyItems_Quantity(String Variant,String PriceChange) {
		int quantity = 0;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
				open();
			}
			Cursor cursor = null;
			cursor = database.query("my_trolley",
					allTrolley, "_Variant=? AND _PriceChange<>? AND _EDITABLE IN ('Y','') ",
					new String[]{String.valueOf(Variant), String.valueOf(PriceChange)}, null, null, "_qty DESC");
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					TrolleyItem trolleyItem = cursorToTrolleyItem(cursor);
					// Each quantity is rounded before adding: 1.4 and 2.5 give 1 + 3 = 4, where a
					// float sum would give 3.9.
					quantity = quantity + Math.round(trolleyItem.getQuantity());
					cursor.moveToNext();
				}
				// Make sure to close the cursor
				cursor.close();
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return quantity;
	}
	/**
	 * Same filter as the two-argument getVariantTrolleyItems, without the editable condition, so
	 * locked rows of the variant are included.
	 */
	public List<TrolleyItem> getVariantTrolleyItems2(String Variant,String PriceChange) {
		List<TrolleyItem> trolleyList = new ArrayList<TrolleyItem>();
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
				open();
			}
			Cursor cursor = null;
			cursor = database.query("my_trolley",
					allTrolley, "_Variant=? AND _PriceChange<>? ",
					new String[]{String.valueOf(Variant), String.valueOf(PriceChange)}, null, null, "_qty DESC");
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					TrolleyItem trolleyItem = cursorToTrolleyItem(cursor);
					trolleyList.add(trolleyItem);
					cursor.moveToNext();
				}
				// Make sure to close the cursor
				cursor.close();
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return trolleyList;
	}


	/**
	 * Writes first, then counts. VariantTrolleyItemUpdate saves the item and resets the prices of
	 * its variant. The method then returns the summed _qty of every row with the item's variant,
	 * editable or not. It returns 0 when no row has that variant or anything throws.
	 */
	public float getVariantTrolleyItemQuantity(TrolleyItem trolleyItem,String priceChange) {
		float qty = 0;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
				open();
			}
			// This must run before the SUM so the item's new quantity, saved by
			// updateTrolleyItem_ID inside it, is part of the total.
			VariantTrolleyItemUpdate(trolleyItem,priceChange);
			Cursor cursor = null;
			// Only the variant filters this sum, so lines locked against editing still add to the
			// count.
			cursor = database.query("my_trolley",
					new String[]{"SUM(_qty) AS _qty"}, "_Variant=? ",
					new String[]{String.valueOf(trolleyItem.getVariant())}, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				// An aggregate without GROUP BY always yields one row, so a single if replaces the
				// usual loop.
				if (!cursor.isAfterLast()) {
					qty = qty + cursor.getFloat(cursor.getColumnIndex("_qty"));
					cursor.moveToNext();
				}
				// Make sure to close the cursor
				cursor.close();
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return qty;
	}
	/**
	 * Acts only when checkTrolleyItem finds an editable row for the item. It then saves the item
	 * by record id and resets every editable row of the same variant. The reset sets _PRICE to
	 * _OLD_PRICE, clears the promotion fields, marks _promo 'N' and recomputes the unit prices and
	 * line totals according to priceChange. If the item has no editable match, nothing is written.
	 */
	private void VariantTrolleyItemUpdate(TrolleyItem trolleyItem,String priceChange){
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
				open();
			}
			SparseArray<String> errorMessage = checkTrolleyItem(trolleyItem);
			if(Utils.Number_Map_String(errorMessage, 0).equalsIgnoreCase("0")){
				// The result of this save is not checked, so the variant reset below runs even if
				// no row had the item's id.
				updateTrolleyItem_ID(trolleyItem);
				String sSellText = "";
				// "I" treats _OLD_PRICE as VAT-inclusive. Take _OLD_PRICE 115, _vatrate 15.0 and
				// _qty 2: excl becomes ROUND(115/1.15,2) = 100.00, incl 115, _LineTotalIncl 230
				// and _LineTotalExcl 200.00. The comparison ignores case, and a null priceChange
				// throws here, which leaves the table untouched.
				if (priceChange.equalsIgnoreCase("I")) {
					sSellText = sSellText+ "_priceexcl=ROUND((_OLD_PRICE / (1 + (_vatrate/100))),2) , _priceincl=_OLD_PRICE, "
							+ "_LineTotalIncl=_OLD_PRICE * _qty, " + " _LineTotalExcl=ROUND((_OLD_PRICE / (1 + (_vatrate/100))),2) * _qty ";
				}else if (priceChange.equalsIgnoreCase("E")) {
					// "E" treats _OLD_PRICE as VAT-exclusive. Take _OLD_PRICE 100, _vatrate 15.0
					// and _qty 3: incl becomes 115.00, _LineTotalIncl 345.00 and _LineTotalExcl
					// 300.
					sSellText = sSellText+ "_priceexcl=_OLD_PRICE , _priceincl=ROUND((_OLD_PRICE * (1 + (_vatrate/100))),2), "
							+ "_LineTotalIncl=ROUND((_OLD_PRICE * (1 + (_vatrate/100))),2) * _qty, " + " _LineTotalExcl=_OLD_PRICE * _qty ";
				}
				// "N" applies no VAT split: both unit prices equal _OLD_PRICE and both totals are
				// _OLD_PRICE times _qty. Any value other than I, E or N leaves sSellText empty, so
				// only the base reset runs.
				if(priceChange.equalsIgnoreCase("N")){
					sSellText = sSellText+ "_priceincl=_OLD_PRICE, _priceexcl=_OLD_PRICE, "
							+ "_LineTotalExcl=_OLD_PRICE * _qty, _LineTotalIncl=_OLD_PRICE * _qty  ";
				}
				// The comma before sSellText is added only when it is non-empty, which keeps the
				// SET list valid. With "N" the statement reads "... _promoCode='' ,
				// _priceincl=_OLD_PRICE, ... WHERE _Variant=? AND _EDITABLE IN ('Y','')".
				String updateSql = "UPDATE my_trolley SET _PRICE=_OLD_PRICE, _promo='N', _promoType='', _promoCode='', _promoCode='' "
						+ (sSellText.isEmpty() ? "" : ", " + sSellText) + " WHERE _Variant=? AND _EDITABLE IN ('Y','') ";
				// The variant is bound as an argument, and the arithmetic runs inside SQLite on
				// each matching row. Locked rows keep their prices.
				database.execSQL(updateSql, new Object[]{String.valueOf(trolleyItem.getVariant())});
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}
	/**
	 * Total _qty of trolley rows sharing the stock code, link code, barcode and split code,
	 * editable or not. Rows of one key kept apart by the editable split are added together here.
	 * It returns 0 when the query fails.
	 */
	public float getItemQuantity(String StockCode,String linkCode,String Barcode,int splitCode) {
		float qty = 0;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
				open();
			}

			Cursor cursor = null;
			// The split code is concatenated as a number, for example "_SplitCode=1", while the
			// other three keys are bound.
			String whereClause = "_stockcode=? "
					+ "AND _linkcode=? AND _SplitCode="+splitCode
					+" AND _barcode=? ";
			String[] whereArgs = {String.valueOf(StockCode), String.valueOf(linkCode), String.valueOf(Barcode)};
			cursor = database.query("my_trolley",new String[]{"SUM(_qty) AS _QTYMAX"}, whereClause, whereArgs, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				// The aggregate returns a single row, so the loop body runs once and qty takes
				// that row's sum.
				while (!cursor.isAfterLast()) {
					qty = cursor.getFloat(cursor.getColumnIndex("_QTYMAX"));
					cursor.moveToNext();
				}
				// Make sure to close the cursor
				cursor.close();
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return qty;
	}
	/**
	 * Summed _qty of the trolley lines that belong to the given combo promotion number. Unlike the
	 * other trolley readers, it closes the database afterwards, so the next call reopens the
	 * handle through its guard. When the query throws, the close is skipped.
	 */
	public float getComboQuantity(String ComboNo) {
		float qty = 0;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
				open();
			}
			Cursor cursor = null;
			// Only rows whose _promoCode is exactly 'COMBO' count; the combo number is bound
			// against _PROMONO.
			String whereClause = "_PROMONO=? AND _promoCode='COMBO' ";
			cursor = database.query("my_trolley",new String[]{"SUM(_qty) AS _QTYMAX"},
					whereClause, new String[]{String.valueOf(ComboNo)}, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					qty = cursor.getFloat(cursor.getColumnIndex("_QTYMAX"));
					cursor.moveToNext();
				}
				// Make sure to close the cursor
				cursor.close();
			}
			// Inside a BeginQuery transaction, this close would release the handle the transaction
			// is using, so call it outside such a batch.
			close();
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return qty;
	}


	/**
	 * Returns the trolley row with the given _recid, or, when there is none or the query fails,
	 * the freshly constructed TrolleyItem made at the start. Callers get a non-null object either
	 * way and must tell the two cases apart from its contents.
	 */
	public TrolleyItem getTrolleyItem_ID(int RecID) {
		// Created up front so every exit path returns a non-null object.
		TrolleyItem trolleyItem = new TrolleyItem();
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
				open();
			}
			Cursor cursor = null;
			// The id is embedded in quotes as in updateTrolleyItem_ID: 12 gives "_recid='12' ".
			cursor = database.query("my_trolley",
					allTrolley, "_recid='"+RecID+"' ", null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					trolleyItem = cursorToTrolleyItem(cursor);
					cursor.moveToNext();
				}
				// Make sure to close the cursor
				cursor.close();
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return trolleyItem;
	}

	/**
	 * First trolley row with the given stock code and link code, whatever its editable flag.
	 * Without an ORDER BY, which matching row comes first is up to SQLite. A new TrolleyItem is
	 * returned when nothing matches.
	 */
	public TrolleyItem getTrolleyItem(String StockCode,String linkCode,String Barcode,int splitCode,String PromoCode) {
		TrolleyItem trolleyItem = new TrolleyItem();
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
				open();
			}
			// An empty PromoCode means no promotion filter. A null PromoCode throws here, and the
			// new item is returned.
			if (PromoCode.isEmpty()) {
				Cursor cursor = null;
				cursor = database.query("my_trolley",
						allTrolley, "_stockcode=? AND _linkcode=?  ",
						new String[]{String.valueOf(StockCode), String.valueOf(linkCode)}, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					if (!cursor.isAfterLast()) {
						trolleyItem = cursorToTrolleyItem(cursor);
						cursor.moveToNext();
					}
					// Make sure to close the cursor
					cursor.close();
				}
			}else {
				Cursor cursor = null;
				// With PromoCode "P1", rows whose _promoCode is "P1" or empty match, so an
				// unpromoted line can still be picked up for that promotion.
				cursor = database.query("my_trolley",
						allTrolley, "_stockcode=? AND _linkcode=? AND _promoCode IN (?,'') ",
						new String[]{String.valueOf(StockCode), String.valueOf(linkCode), PromoCode}, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					if (!cursor.isAfterLast()) {
						trolleyItem = cursorToTrolleyItem(cursor);
						cursor.moveToNext();
					}
					// Make sure to close the cursor
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return trolleyItem;
	}
	/**
	 * Same lookup as getTrolleyItem, limited to rows whose _EDITABLE is 'Y' or empty, so locked
	 * lines are never returned. The empty-PromoCode and no-match rules are the same.
	 */
	public TrolleyItem getTrolleyItemEditable(String StockCode,String linkCode,String Barcode,int splitCode,String PromoCode) {
		TrolleyItem trolleyItem = new TrolleyItem();
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
				open();
			}
			if (PromoCode.isEmpty()) {
				Cursor cursor = null;
				// The editable condition is added to both branches, so a promo code never reaches
				// a locked line.
				String whereClause = "_stockcode=? AND _linkcode=? "
						+"AND _EDITABLE IN ('Y','') ";
				cursor = database.query("my_trolley",
						allTrolley, whereClause,
						new String[]{String.valueOf(StockCode), String.valueOf(linkCode)}, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					if (!cursor.isAfterLast()) {
						trolleyItem = cursorToTrolleyItem(cursor);
						cursor.moveToNext();
					}
					// Make sure to close the cursor
					cursor.close();
				}
			}else {
				Cursor cursor = null;
				String whereClause = "_stockcode=? AND _linkcode=? "
						+"AND _EDITABLE IN ('Y','') AND _promoCode IN (?,'') ";
				cursor = database.query("my_trolley",
						allTrolley, whereClause,
						new String[]{String.valueOf(StockCode), String.valueOf(linkCode), PromoCode}, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					if (!cursor.isAfterLast()) {
						trolleyItem = cursorToTrolleyItem(cursor);
						cursor.moveToNext();
					}
					// Make sure to close the cursor
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return trolleyItem;
	}
	/**
	 * Every editable trolley row, largest quantity first. It returns an empty list when there are
	 * none or the query fails.
	 */
	public List<TrolleyItem> getNormalItems() {
		List<TrolleyItem> trolleyList = new ArrayList<TrolleyItem>();
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
				open();
			}

			Cursor cursor = null;
			String whereClause = "_EDITABLE IN ('Y','') ";
			cursor = database.query("my_trolley",
					allTrolley, whereClause, null, null, null, "_qty DESC");
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					TrolleyItem trolleyItem = cursorToTrolleyItem(cursor);
					trolleyList.add(trolleyItem);
					cursor.moveToNext();
				}
				// Make sure to close the cursor
				cursor.close();
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return trolleyList;
	}


	/**
	 * Reports whether my_dispatch_grid already has a row for the grid item's stock code, link code
	 * and dispatch id. It uses the same slot 0 codes as the trolley checks: "0" found, "1" not
	 * found, "2" no cursor, "E-0004" null item, "E-0006" exception. updateDispatchItem uses it to
	 * choose between update and insert.
	 */
	private SparseArray<String> checkDispatchItem(DispatchGrid pItem) {
		SparseArray<String> errorMessage = new SparseArray<String>();
		try {
			if (pItem==null) {
				errorMessage.put(0,"E-0004");errorMessage.put(1, "Invalid Trolley Item...");
				return errorMessage;
			}else {
				if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
					open();
				}
				// The dispatch id is embedded in quotes, so DISPATCHID 7 gives "_DISPATCHID='7'";
				// stock code and link code are bound.
				String whereClause =  "_stockcode= ? AND _linkcode=? "
						+"AND _DISPATCHID='"+pItem.DISPATCHID+"'  ";
				String[] whereArgs = {String.valueOf(pItem.STOCKCODE), String.valueOf(pItem.LINKCODE)};
				Cursor cursor = database.query("my_dispatch_grid",
						allDispatchItems, whereClause , whereArgs, null, null, null);
				if (cursor != null) {
					if (cursor.getCount()>0) {
						errorMessage.put(0,"0");errorMessage.put(1, "Item Found!!");
					}else {
						errorMessage.put(0,"1");errorMessage.put(1, "Item Not Found!!");
					}
					cursor.close();
				}else {
					errorMessage.put(0,"2");errorMessage.put(1, "Item/Table Not Found!!");
				}
			}
		} catch (Exception e) {
			e.fillInStackTrace();
			errorMessage.put(0,"E-0006");errorMessage.put(1,e.getMessage());
		}
		return errorMessage;
	}
	/**
	 * Inserts the grid item as a new my_dispatch_grid row, with no duplicate check, and returns
	 * "0" with the new row id in slot 1. A null item gives E-0002, a failed insert E-0001 and an
	 * exception E-0006. Unlike the other dispatch methods it does not close the database, so
	 * updateDispatchItem can close once after calling it.
	 */
	public SparseArray<String> createDispatchItem(DispatchGrid pItem) {
		SparseArray<String> errorMessage = new SparseArray<String>();
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
				open();
			}


			if (pItem == null) {
				errorMessage.put(0, "E-0002");
				errorMessage.put(1, "Invalid Dispatch Item...");
				return errorMessage;
			} else {
				ContentValues newValues = new ContentValues();

				newValues.put("_co",pItem.CO);
				newValues.put("_branch",pItem.BRANCH);
				newValues.put("COLUMN_TXTP",pItem.TXTP);
				newValues.put("COLUMN_DOCNO",pItem.DOCNO);

				// UNITS is wrapped in Float.valueOf, so ContentValues stores it as a floating
				// value.
				newValues.put("_UNITS",Float.valueOf(pItem.UNITS));
				newValues.put("_stockcode",pItem.STOCKCODE);
				newValues.put("_linkcode",pItem.LINKCODE);
				newValues.put("_stocktype",pItem.STOCKTYPE);
				newValues.put("_desc1",pItem.DESCRIPTION1);
				newValues.put("_desc2",pItem.DESCRIPTION2);
				newValues.put("_wh",pItem.WH);
				newValues.put("_DISPATCHWH",pItem.DISPATCHWH);
				newValues.put("_TILEITEM",pItem.TILEITEM);
				newValues.put("_SQMBOX",pItem.SQMBOX);
				newValues.put("_NOOFBOX",pItem.NOOFBOX);
				newValues.put("_DISPATCHQTY",pItem.DISPATCHQTY);
				newValues.put("_DISPATCHBALANCE",pItem.DISPATCHBALANCE);
				newValues.put("_QtyDecimal",pItem.QTYDECIMAL);
				newValues.put("_NEWQUANTITY",pItem.NEWQUANTITY);
				newValues.put("_qty",pItem.QUANTITY);
				newValues.put("_WEIGHT",pItem.WEIGHT);
				newValues.put("_DISPATCHID",pItem.DISPATCHID);

				if (database == null){
					open();
				}else {
					if(!this.database.isOpen()){
						open();
					}
				}
				// insert returns -1 on failure instead of throwing, which the check below turns
				// into E-0001.
				long res = database.insert("my_dispatch_grid", null, newValues);

				if (res > 0) {
					errorMessage.put(0, "0");
					errorMessage.put(1, String.valueOf(res));
				} else {
					errorMessage.put(0, "E-0001");
					errorMessage.put(1, "Failed To Insert Into 'my_dispatch_grid',And I Don't Know Why.");
					return errorMessage;
				}
			}
		} catch (Exception e) {
			e.fillInStackTrace();
			errorMessage.put(0, "E-0006");
			errorMessage.put(1, e.getMessage());
		}
		return errorMessage;
	}
	/**
	 * Copies the current row of a cursor built with allDispatchItems into a new DispatchGrid. It
	 * includes recID, the value deleteDispatchItem matches on. The caller positions and closes the
	 * cursor.
	 */
	private DispatchGrid cursorToDispatchGrid(Cursor cursor) {
		DispatchGrid dispatchGrid = new DispatchGrid();

		dispatchGrid.recID = cursor.getInt(cursor.getColumnIndex("_recid"));
		dispatchGrid.DISPATCHID = Utils.getCursorINT(cursor,"_DISPATCHID");
		dispatchGrid.CO = Utils.getCursorString(cursor,"_co");
		dispatchGrid.BRANCH = Utils.getCursorString(cursor,"_branch");
		dispatchGrid.TXTP = Utils.getCursorString(cursor,"COLUMN_TXTP");
		dispatchGrid.DOCNO = Utils.getCursorString(cursor,"COLUMN_DOCNO");

		dispatchGrid.STOCKCODE = cursor.getString(cursor.getColumnIndex("_stockcode"));
		// The units are read as an int even though the writers store them through Float.valueOf.
		dispatchGrid.UNITS = cursor.getInt(cursor.getColumnIndex("_UNITS"));
		dispatchGrid.LINKCODE = cursor.getString(cursor.getColumnIndex("_linkcode"));
		dispatchGrid.STOCKTYPE = cursor.getString(cursor.getColumnIndex("_stocktype"));
		dispatchGrid.DESCRIPTION1 = cursor.getString(cursor.getColumnIndex("_desc1"));
		dispatchGrid.DESCRIPTION2 = cursor.getString(cursor.getColumnIndex("_desc2"));
		dispatchGrid.WH = cursor.getString(cursor.getColumnIndex("_wh"));
		dispatchGrid.DISPATCHWH = cursor.getString(cursor.getColumnIndex("_DISPATCHWH"));
		dispatchGrid.TILEITEM = cursor.getString(cursor.getColumnIndex("_TILEITEM"));

		dispatchGrid.SQMBOX = cursor.getFloat(cursor.getColumnIndex("_SQMBOX"));
		dispatchGrid.NOOFBOX = cursor.getFloat(cursor.getColumnIndex("_NOOFBOX"));
		dispatchGrid.DISPATCHQTY = cursor.getFloat(cursor.getColumnIndex("_DISPATCHQTY"));
		dispatchGrid.DISPATCHBALANCE = cursor.getFloat(cursor.getColumnIndex("_DISPATCHBALANCE"));
		dispatchGrid.QTYDECIMAL = cursor.getFloat(cursor.getColumnIndex("_QtyDecimal"));

		dispatchGrid.NEWQUANTITY = cursor.getFloat(cursor.getColumnIndex("_NEWQUANTITY"));
		dispatchGrid.QUANTITY = cursor.getFloat(cursor.getColumnIndex("_qty"));
		dispatchGrid.WEIGHT = cursor.getFloat(cursor.getColumnIndex("_WEIGHT"));

		return dispatchGrid;
	}
	/**
	 * Every dispatch row in ascending _recid order, after which the database is closed. On an
	 * exception the close is skipped, and the items read so far are returned.
	 */
	public List<DispatchGrid> getDispatchItems() {
		List<DispatchGrid> trolleyList = new ArrayList<DispatchGrid>();
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
				open();
			}

			Cursor cursor = null;
			cursor = database.query("my_dispatch_grid",
					allDispatchItems, null, null, null, null, "_recid ASC");
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					DispatchGrid dispatchGrid = cursorToDispatchGrid(cursor);
					trolleyList.add(dispatchGrid);
					cursor.moveToNext();
				}
				// Make sure to close the cursor
				cursor.close();
			}
			// Closing here means the next call, trolley or dispatch, reopens the handle through
			// its guard.
			close();
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return trolleyList;
	}


	/**
	 * First dispatch row for the stock code and link code, lowest _recid first, whatever its
	 * dispatch id. Unlike the trolley lookups, it returns null when nothing matches or the query
	 * fails, so callers must check for null. The database is closed afterwards.
	 */
	public DispatchGrid getDispatchItems(String STOCKCODE,String linkCode) {
		DispatchGrid dispatchGrid = null;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
				open();
			}

			Cursor cursor = null;
			cursor = database.query("my_dispatch_grid",
					allDispatchItems, "_stockcode=? "
							+ "AND _linkcode=?  ",
					new String[]{String.valueOf(STOCKCODE), String.valueOf(linkCode)}, null, null, "_recid ASC");
			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					dispatchGrid = cursorToDispatchGrid(cursor);
					cursor.moveToNext();
				}
				// Make sure to close the cursor
				cursor.close();
			}
			close();
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return dispatchGrid;
	}
	/**
	 * Dispatch rows whose _wh equals the given warehouse code, in _recid order. The result is
	 * empty when none match; the database is closed afterwards.
	 */
	public List<DispatchGrid> getDispatchItems(String WH) {
		List<DispatchGrid> trolleyList = new ArrayList<DispatchGrid>();
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
				open();
			}

			Cursor cursor = null;
			cursor = database.query("my_dispatch_grid",
					allDispatchItems, "_wh=?", new String[]{String.valueOf(WH)}, null, null, "_recid ASC");
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					DispatchGrid dispatchGrid = cursorToDispatchGrid(cursor);
					trolleyList.add(dispatchGrid);
					cursor.moveToNext();
				}
				// Make sure to close the cursor
				cursor.close();
			}
			close();
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return trolleyList;
	}
	/**
	 * Deletes every row of my_dispatch_grid and then closes the database. A failure is swallowed,
	 * and because the close sits in the try, it is skipped in that case.
	 */
	public void clearDispatchItems(){
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
				open();
			}
			database.delete( "my_dispatch_grid", null, null);
			close();
		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}
	/**
	 * Deletes dispatch rows with the given _recid and returns the count from delete. The result is
	 * 0 for a non-positive id, a missing row or an exception. Closes the database when no
	 * exception occurs.
	 */
	public int deleteDispatchItem(int recID){
		int res = 0;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
				open();
			}
			if (recID>0) {
				// Numeric embedding as in deleteTrolley: 9 gives "_recid=9 ".
				String whereClause = "_recid="+recID+" ";
				res = database.delete( "my_dispatch_grid", whereClause , null);
			}
			close();
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return res;
	}

	/**
	 * Upsert for a grid item keyed on stock code, link code and dispatch id. If checkDispatchItem
	 * finds rows, they all get the item's values. If it finds none, createDispatchItem inserts the
	 * item. Other check codes are handed back unchanged. The database is closed at the end, except
	 * when an exception occurs.
	 */
	public SparseArray<String> updateDispatchItem(DispatchGrid dispatchGrid) {
		SparseArray<String> errorMessage = new SparseArray<String>();
		try {
			// A null item or an empty STOCKCODE gives E-0002. There is no early return, so
			// execution still reaches the close below.
			if (dispatchGrid==null || dispatchGrid.STOCKCODE.isEmpty()) {
				errorMessage.put(0,"E-0002");errorMessage.put(1, "Invalid Dispatch Item...");
			}else {
				if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
					open();
				}
				// The check and the update use the same three-part key, so found rows and updated
				// rows agree.
				SparseArray<String> errMesg = checkDispatchItem(dispatchGrid);
				if (Utils.Number_Map_String(errMesg, 0).equalsIgnoreCase("0")) {
					ContentValues newValues = new ContentValues();
					newValues.put("_UNITS",Float.valueOf(dispatchGrid.UNITS));
					newValues.put("_co",dispatchGrid.CO);
					newValues.put("_branch",dispatchGrid.BRANCH);
					newValues.put("COLUMN_TXTP",dispatchGrid.TXTP);
					newValues.put("COLUMN_DOCNO",dispatchGrid.DOCNO);

					newValues.put("_stockcode",dispatchGrid.STOCKCODE);
					newValues.put("_linkcode",dispatchGrid.LINKCODE);
					newValues.put("_stocktype",dispatchGrid.STOCKTYPE);
					newValues.put("_desc1",dispatchGrid.DESCRIPTION1);
					newValues.put("_desc2",dispatchGrid.DESCRIPTION2);
					newValues.put("_wh",dispatchGrid.WH);
					newValues.put("_DISPATCHWH",dispatchGrid.DISPATCHWH);
					newValues.put("_TILEITEM",dispatchGrid.TILEITEM);
					newValues.put("_SQMBOX",dispatchGrid.SQMBOX);
					newValues.put("_NOOFBOX",dispatchGrid.NOOFBOX);
					newValues.put("_DISPATCHQTY",dispatchGrid.DISPATCHQTY);
					newValues.put("_DISPATCHBALANCE",dispatchGrid.DISPATCHBALANCE);
					newValues.put("_QtyDecimal",dispatchGrid.QTYDECIMAL);
					newValues.put("_NEWQUANTITY",dispatchGrid.NEWQUANTITY);
					newValues.put("_qty",dispatchGrid.QUANTITY);
					newValues.put("_WEIGHT",dispatchGrid.WEIGHT);
					newValues.put("_DISPATCHID",dispatchGrid.DISPATCHID);

					if (database == null){
						open();
					}else {
						if(!this.database.isOpen()){
							open();
						}
					}

					// The dispatch id is embedded in quotes and the two codes are bound, matching
					// checkDispatchItem's clause.
					String whereClause ="_stockcode= ? AND _linkcode=? "
							+"AND _DISPATCHID='"+dispatchGrid.DISPATCHID+"'  ";
					String[] whereArgs = {String.valueOf(dispatchGrid.STOCKCODE), String.valueOf(dispatchGrid.LINKCODE)};
					long res = database.update("my_dispatch_grid",
							newValues,
							whereClause, whereArgs);
					if (res>0) {
						errorMessage.put(0,"0");errorMessage.put(1, String.valueOf(res));
					}else {
						errorMessage.put(0,"E-0001");errorMessage.put(1, "Failed To Update 'my_dispatch_grid',And I Don't Know Why.");
					}
				} else if (Utils.Number_Map_String(errMesg, 0).equalsIgnoreCase("1")) {
					// Not found: the insert's own result, with the new row id in slot 1, replaces
					// this method's result.
					errorMessage = createDispatchItem(dispatchGrid);
				}else {
					// Codes "2", "E-0004" and "E-0006" from the check are returned as they stand.
					errorMessage = errMesg;
				}
			}
			// Runs after every non-throwing path, including the invalid-input one, so this method
			// always leaves the handle closed unless something threw first.
			close();
		} catch (Exception e) {
			e.fillInStackTrace();
			errorMessage.put(0,"E-0006");errorMessage.put(1,e.getMessage());
		}
		return errorMessage;
	}
}
