/*
 * Holds one line's values in two styles: a set of public fields read and written directly, and a
 * much larger set of private fields reached only through getter and setter pairs. Each accessor
 * stores or returns its value unchanged, with no validation, rounding or derived values, so any
 * total, tax or balance a caller reads is whatever was last set. String fields start empty and
 * numeric ones at zero. A new item therefore holds no nulls until a setter is passed one.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

/** A trolley (document line) row of the local SQLite trolley table, as SQLliteDB reads and writes it. */
public class TrolleyItem implements Serializable {
    /**
     * These public fields have no accessors and are read and written directly, outside the getter
     * and setter pattern the rest of the class uses.
     */
    public String SuppCode = "", FOREIGNCCY = "", INPUTRTOTAL = "", INPUTITOTAL = "", BASETYPE = "", BASEREF = "";
    public String BASELINE = "", Virtualcard = "", Returnline = "", Returnreason = "";
    /**
     * float keeps about seven significant digits, so a value such as 123456.78 is stored as
     * 123456.78125 and is not exact to the cent.
     */
    public float ORDERQTY, ORDERFREEQTY, ORDERPRICE, INVQTY, INVFREEQTY, INVPRICE, INVDISCOUNT, INVTAX, Invweight;
    public float Invcases, RATE, REBATECOST, REBATENCOST, LINKCODENETCOST, Doccharges, Docdiscounts, RECVNETUNIT;
    public float RECVNNET, Doctallyexcl, Doctallyincl, Linetallyexcl, Tonnagerebcosted, Tonnagerebnoncosted;

    /**
     * Reached only through the accessors below; a getter returns an empty string, not null, unless
     * a setter stored null.
     */
    private String Supplier = "", Group = "", Editable = "", ScaleLine = "", ScaleItem = "", ScaleType = "";
    private String KitFunction = "", PriceChange = "", CO = "", Branch = "", StockCode = "", Barcode = "";
    private String Description1 = "", Description2 = "", PackSize = "", PriceCode = "", StockType = "", LinkCode = "";
    private String WH = "", Rounding = "", DiscountType = "", Promotion = "", PromotionCode = "", PromotionType = "";
    private String Status = "", Pin = "", PinType = "", Serial = "", Reference = "", PinHeader = "", PinBody = "";
    private String PinFooter = "", PinHelp = "", SalesRep = "", PromotionNo = "", DEBDeal = "", SellBelow = "";
    private String TrueMiscItem = "", Dept = "", SubDept = "", VATCode = "", SaleGroup = "", DRCR = "", TILESIZE = "";
    private String TILEGRADE = "", SerialTrack = "", Variant = "", NegativeQty = "", FreeStockCode = "";
    private String FreeLinkCode = "", FreeDescription01 = "", BinLocation = "", DispatchBranch = "", SUPERVISOR = "";
    private String Supervisor2 = "", BaseType = "", BaseRef = "", BasePriceCode = "", ChangeSelling = "";
    private String AuthoriseCode = "";
    /**
     * Stored exactly as given; this class imposes no scale, range or sign on any of these values,
     * for example a negative Quantity or a VATRate above 100 is accepted.
     */
    private float PromoFromQty, PromoToQty, ScaleValue, OnLaybye, OnDispatch, OnAvailable, OldPrice, OldExcl, OldIncl;
    private float VarPromCount, VarPromMulti, SplitRemQty, Quantity, Incl, Excl, FreeQuantity, MUP, GP, DiscP, DiscV;
    private float MaxDiscP, MaxDiscV, MinGP, CostExcl, CostIncl, PromoExcl, PromoIncl, DiscountValue, RebAmnt;
    private float MaxQuantity, LineVAT, LineTotalExcl, LineTotalIncl, LineTotalCostExcl, LineTotalCostIncl, Profit;
    private float AvgCostIncl, AvgCostExcl, LineTotal, QTYInvoice, Price, MiscGP, Excl01, Incl01, Price01, VATRate;
    private float DIMENSIONS, SQMBOX, CASES, PALETTES, WEIGHT, LineWEIGHT, SplitPriceExcl, SplitPriceIncl, PickQty;
    private float OnHand, FreeStockQty, FreePerQty, RebAvgAmnt, QTYBalance, QTYRETURNED, BasePrice, DebDealExcl;
    private float DebDealIncl, CustomVATRate;
    /**
     * Nothing in this class applies QtyDecimal, CostDecimal or SellDecimal to the float values, so
     * rounding to those places is left to callers.
     */
    private int Singles, OrdItemUnits, RecID, Units, QtyDecimal, CostDecimal, SellDecimal, NOOFBOX, SplitCode;
    private int LoyaltyPnts, SplitQty, SplitUnits, PickBox, SerialCount, DispatchBox;

    /**
     * From here each getter returns its field and each setter stores its argument with no side
     * effects, so setting one value never updates a related one.
     */
    public String getSupplier() { return Supplier; }
    public void setSupplier(String Supplier) { this.Supplier = Supplier; }
    public String getGroup() { return Group; }
    public void setGroup(String Group) { this.Group = Group; }
    /**
     * Two independent bounds; nothing checks that PromoFromQty does not exceed PromoToQty.
     */
    public float getPromoFromQty() { return PromoFromQty; }
    public void setPromoFromQty(float PromoFromQty) { this.PromoFromQty = PromoFromQty; }
    public float getPromoToQty() { return PromoToQty; }
    public void setPromoToQty(float PromoToQty) { this.PromoToQty = PromoToQty; }
    public String getEditable() { return Editable; }
    public void setEditable(String Editable) { this.Editable = Editable; }
    public String getScaleLine() { return ScaleLine; }
    public void setScaleLine(String ScaleLine) { this.ScaleLine = ScaleLine; }
    public float getScaleValue() { return ScaleValue; }
    public void setScaleValue(float ScaleValue) { this.ScaleValue = ScaleValue; }
    public String getScaleItem() { return ScaleItem; }
    public void setScaleItem(String ScaleItem) { this.ScaleItem = ScaleItem; }
    public String getScaleType() { return ScaleType; }
    public void setScaleType(String ScaleType) { this.ScaleType = ScaleType; }
    public float getOnLaybye() { return OnLaybye; }
    public void setOnLaybye(float OnLaybye) { this.OnLaybye = OnLaybye; }
    public float getOnDispatch() { return OnDispatch; }
    public void setOnDispatch(float OnDispatch) { this.OnDispatch = OnDispatch; }
    public float getOnAvailable() { return OnAvailable; }
    public void setOnAvailable(float OnAvailable) { this.OnAvailable = OnAvailable; }
    public int getSingles() { return Singles; }
    public void setSingles(int Singles) { this.Singles = Singles; }
    public String getKitFunction() { return KitFunction; }
    public void setKitFunction(String KitFunction) { this.KitFunction = KitFunction; }
    public int getOrdItemUnits() { return OrdItemUnits; }
    public void setOrdItemUnits(int OrdItemUnits) { this.OrdItemUnits = OrdItemUnits; }
    /**
     * The old values hold only what a caller sets; setPrice, setExcl and setIncl do not copy the
     * previous value here.
     */
    public float getOldPrice() { return OldPrice; }
    public void setOldPrice(float OldPrice) { this.OldPrice = OldPrice; }
    public float getOldExcl() { return OldExcl; }
    public void setOldExcl(float OldExcl) { this.OldExcl = OldExcl; }
    public float getOldIncl() { return OldIncl; }
    public void setOldIncl(float OldIncl) { this.OldIncl = OldIncl; }
    public float getVarPromCount() { return VarPromCount; }
    public void setVarPromCount(float VarPromCount) { this.VarPromCount = VarPromCount; }
    public float getVarPromMulti() { return VarPromMulti; }
    public void setVarPromMulti(float VarPromMulti) { this.VarPromMulti = VarPromMulti; }
    /**
     * SplitRemQty is a float while SplitQty and SplitUnits are ints, so only this field can hold a
     * fractional remainder.
     */
    public float getSplitRemQty() { return SplitRemQty; }
    public void setSplitRemQty(float SplitRemQty) { this.SplitRemQty = SplitRemQty; }
    public String getPriceChange() { return PriceChange; }
    public void setPriceChange(String PriceChange) { this.PriceChange = PriceChange; }
    public String getCO() { return CO; }
    public void setCO(String CO) { this.CO = CO; }
    public String getBranch() { return Branch; }
    public void setBranch(String Branch) { this.Branch = Branch; }
    /**
     * RecID gives the item no identity: equals and hashCode are not overridden, so two items
     * compare equal only when they are the same object.
     */
    public int getRecID() { return RecID; }
    public void setRecID(int RecID) { this.RecID = RecID; }
    public String getStockCode() { return StockCode; }
    public void setStockCode(String StockCode) { this.StockCode = StockCode; }
    public String getBarcode() { return Barcode; }
    public void setBarcode(String Barcode) { this.Barcode = Barcode; }
    public String getDescription1() { return Description1; }
    public void setDescription1(String Description1) { this.Description1 = Description1; }
    public String getDescription2() { return Description2; }
    public void setDescription2(String Description2) { this.Description2 = Description2; }
    public int getUnits() { return Units; }
    public void setUnits(int Units) { this.Units = Units; }
    /**
     * Setting Quantity leaves LineTotal, LineVAT and the other line totals unchanged; callers have
     * to recompute and set those themselves.
     */
    public float getQuantity() { return Quantity; }
    public void setQuantity(float Quantity) { this.Quantity = Quantity; }
    /**
     * Incl and Excl are independent fields; setting one does not derive the other from VATRate.
     */
    public float getIncl() { return Incl; }
    public void setIncl(float Incl) { this.Incl = Incl; }
    public float getExcl() { return Excl; }
    public void setExcl(float Excl) { this.Excl = Excl; }
    public String getPackSize() { return PackSize; }
    public void setPackSize(String PackSize) { this.PackSize = PackSize; }
    public String getPriceCode() { return PriceCode; }
    public void setPriceCode(String PriceCode) { this.PriceCode = PriceCode; }
    public String getStockType() { return StockType; }
    public void setStockType(String StockType) { this.StockType = StockType; }
    public String getLinkCode() { return LinkCode; }
    public void setLinkCode(String LinkCode) { this.LinkCode = LinkCode; }
    public float getFreeQuantity() { return FreeQuantity; }
    public void setFreeQuantity(float FreeQuantity) { this.FreeQuantity = FreeQuantity; }
    public String getWH() { return WH; }
    public void setWH(String WH) { this.WH = WH; }
    public float getMUP() { return MUP; }
    public void setMUP(float MUP) { this.MUP = MUP; }
    public float getGP() { return GP; }
    public void setGP(float GP) { this.GP = GP; }
    public float getDiscP() { return DiscP; }
    public void setDiscP(float DiscP) { this.DiscP = DiscP; }
    public float getDiscV() { return DiscV; }
    public void setDiscV(float DiscV) { this.DiscV = DiscV; }
    /**
     * Limits only: setDiscP and setDiscV do not compare their values against MaxDiscP or MaxDiscV.
     */
    public float getMaxDiscP() { return MaxDiscP; }
    public void setMaxDiscP(float MaxDiscP) { this.MaxDiscP = MaxDiscP; }
    public float getMaxDiscV() { return MaxDiscV; }
    public void setMaxDiscV(float MaxDiscV) { this.MaxDiscV = MaxDiscV; }
    /**
     * setGP does not compare the value against MinGP, so a margin below it is stored as given.
     */
    public float getMinGP() { return MinGP; }
    public void setMinGP(float MinGP) { this.MinGP = MinGP; }
    public String getRounding() { return Rounding; }
    public void setRounding(String Rounding) { this.Rounding = Rounding; }
    public float getCostExcl() { return CostExcl; }
    public void setCostExcl(float CostExcl) { this.CostExcl = CostExcl; }
    public float getCostIncl() { return CostIncl; }
    public void setCostIncl(float CostIncl) { this.CostIncl = CostIncl; }
    public float getPromoExcl() { return PromoExcl; }
    public void setPromoExcl(float PromoExcl) { this.PromoExcl = PromoExcl; }
    public float getPromoIncl() { return PromoIncl; }
    public void setPromoIncl(float PromoIncl) { this.PromoIncl = PromoIncl; }
    public float getDiscountValue() { return DiscountValue; }
    public void setDiscountValue(float DiscountValue) { this.DiscountValue = DiscountValue; }
    public String getDiscountType() { return DiscountType; }
    public void setDiscountType(String DiscountType) { this.DiscountType = DiscountType; }
    public String getPromotion() { return Promotion; }
    public void setPromotion(String Promotion) { this.Promotion = Promotion; }
    public String getPromotionCode() { return PromotionCode; }
    public void setPromotionCode(String PromotionCode) { this.PromotionCode = PromotionCode; }
    public String getPromotionType() { return PromotionType; }
    public void setPromotionType(String PromotionType) { this.PromotionType = PromotionType; }
    public float getRebAmnt() { return RebAmnt; }
    public void setRebAmnt(float RebAmnt) { this.RebAmnt = RebAmnt; }
    public String getStatus() { return Status; }
    public void setStatus(String Status) { this.Status = Status; }
    /**
     * setQuantity does not check MaxQuantity, so a quantity above it is stored unchanged.
     */
    public float getMaxQuantity() { return MaxQuantity; }
    public void setMaxQuantity(float MaxQuantity) { this.MaxQuantity = MaxQuantity; }
    public String getPin() { return Pin; }
    public void setPin(String Pin) { this.Pin = Pin; }
    public String getPinType() { return PinType; }
    public void setPinType(String PinType) { this.PinType = PinType; }
    public String getSerial() { return Serial; }
    public void setSerial(String Serial) { this.Serial = Serial; }
    public String getReference() { return Reference; }
    public void setReference(String Reference) { this.Reference = Reference; }
    public String getPinHeader() { return PinHeader; }
    public void setPinHeader(String PinHeader) { this.PinHeader = PinHeader; }
    public String getPinBody() { return PinBody; }
    public void setPinBody(String PinBody) { this.PinBody = PinBody; }
    public String getPinFooter() { return PinFooter; }
    public void setPinFooter(String PinFooter) { this.PinFooter = PinFooter; }
    public String getPinHelp() { return PinHelp; }
    public void setPinHelp(String PinHelp) { this.PinHelp = PinHelp; }
    public String getSalesRep() { return SalesRep; }
    public void setSalesRep(String SalesRep) { this.SalesRep = SalesRep; }
    /**
     * Line totals are stored, not calculated: with Quantity 2 and Excl 10, getLineTotalExcl still
     * returns 0 until setLineTotalExcl(20) is called.
     */
    public float getLineVAT() { return LineVAT; }
    public void setLineVAT(float LineVAT) { this.LineVAT = LineVAT; }
    public float getLineTotalExcl() { return LineTotalExcl; }
    public void setLineTotalExcl(float LineTotalExcl) { this.LineTotalExcl = LineTotalExcl; }
    public float getLineTotalIncl() { return LineTotalIncl; }
    public void setLineTotalIncl(float LineTotalIncl) { this.LineTotalIncl = LineTotalIncl; }
    public float getLineTotalCostExcl() { return LineTotalCostExcl; }
    public void setLineTotalCostExcl(float LineTotalCostExcl) { this.LineTotalCostExcl = LineTotalCostExcl; }
    public float getLineTotalCostIncl() { return LineTotalCostIncl; }
    public void setLineTotalCostIncl(float LineTotalCostIncl) { this.LineTotalCostIncl = LineTotalCostIncl; }
    /**
     * Profit is not derived from LineTotalExcl minus LineTotalCostExcl; it holds whatever was last
     * set.
     */
    public float getProfit() { return Profit; }
    public void setProfit(float Profit) { this.Profit = Profit; }
    public float getAvgCostIncl() { return AvgCostIncl; }
    public void setAvgCostIncl(float AvgCostIncl) { this.AvgCostIncl = AvgCostIncl; }
    public float getAvgCostExcl() { return AvgCostExcl; }
    public void setAvgCostExcl(float AvgCostExcl) { this.AvgCostExcl = AvgCostExcl; }
    public float getLineTotal() { return LineTotal; }
    public void setLineTotal(float LineTotal) { this.LineTotal = LineTotal; }
    public int getQtyDecimal() { return QtyDecimal; }
    public void setQtyDecimal(int QtyDecimal) { this.QtyDecimal = QtyDecimal; }
    public int getCostDecimal() { return CostDecimal; }
    public void setCostDecimal(int CostDecimal) { this.CostDecimal = CostDecimal; }
    public int getSellDecimal() { return SellDecimal; }
    public void setSellDecimal(int SellDecimal) { this.SellDecimal = SellDecimal; }
    public float getQTYInvoice() { return QTYInvoice; }
    public void setQTYInvoice(float QTYInvoice) { this.QTYInvoice = QTYInvoice; }
    public float getPrice() { return Price; }
    public void setPrice(float Price) { this.Price = Price; }
    public String getPromotionNo() { return PromotionNo; }
    public void setPromotionNo(String PromotionNo) { this.PromotionNo = PromotionNo; }
    public String getDEBDeal() { return DEBDeal; }
    public void setDEBDeal(String DEBDeal) { this.DEBDeal = DEBDeal; }
    public String getSellBelow() { return SellBelow; }
    public void setSellBelow(String SellBelow) { this.SellBelow = SellBelow; }
    public String getTrueMiscItem() { return TrueMiscItem; }
    public void setTrueMiscItem(String TrueMiscItem) { this.TrueMiscItem = TrueMiscItem; }
    public String getDept() { return Dept; }
    public void setDept(String Dept) { this.Dept = Dept; }
    public String getSubDept() { return SubDept; }
    public void setSubDept(String SubDept) { this.SubDept = SubDept; }
    public float getMiscGP() { return MiscGP; }
    public void setMiscGP(float MiscGP) { this.MiscGP = MiscGP; }
    public float getExcl01() { return Excl01; }
    public void setExcl01(float Excl01) { this.Excl01 = Excl01; }
    public float getIncl01() { return Incl01; }
    public void setIncl01(float Incl01) { this.Incl01 = Incl01; }
    public float getPrice01() { return Price01; }
    public void setPrice01(float Price01) { this.Price01 = Price01; }
    public String getVATCode() { return VATCode; }
    public void setVATCode(String VATCode) { this.VATCode = VATCode; }
    public float getVATRate() { return VATRate; }
    public void setVATRate(float VATRate) { this.VATRate = VATRate; }
    public String getSaleGroup() { return SaleGroup; }
    public void setSaleGroup(String SaleGroup) { this.SaleGroup = SaleGroup; }
    public float getDIMENSIONS() { return DIMENSIONS; }
    public void setDIMENSIONS(float DIMENSIONS) { this.DIMENSIONS = DIMENSIONS; }
    public String getDRCR() { return DRCR; }
    public void setDRCR(String DRCR) { this.DRCR = DRCR; }
    public float getSQMBOX() { return SQMBOX; }
    public void setSQMBOX(float SQMBOX) { this.SQMBOX = SQMBOX; }
    public String getTILESIZE() { return TILESIZE; }
    public void setTILESIZE(String TILESIZE) { this.TILESIZE = TILESIZE; }
    public String getTILEGRADE() { return TILEGRADE; }
    public void setTILEGRADE(String TILEGRADE) { this.TILEGRADE = TILEGRADE; }
    /**
     * NOOFBOX is an int here but a float in the dispatch line classes, so copying from those needs
     * a cast that truncates, for example 2.5 boxes becomes 2.
     */
    public int getNOOFBOX() { return NOOFBOX; }
    public void setNOOFBOX(int NOOFBOX) { this.NOOFBOX = NOOFBOX; }
    public float getCASES() { return CASES; }
    public void setCASES(float CASES) { this.CASES = CASES; }
    public float getPALETTES() { return PALETTES; }
    public void setPALETTES(float PALETTES) { this.PALETTES = PALETTES; }
    public float getWEIGHT() { return WEIGHT; }
    public void setWEIGHT(float WEIGHT) { this.WEIGHT = WEIGHT; }
    /**
     * LineWEIGHT is not computed from WEIGHT and Quantity; with WEIGHT 2.5 and Quantity 4 it stays
     * 0 until set to 10.
     */
    public float getLineWEIGHT() { return LineWEIGHT; }
    public void setLineWEIGHT(float LineWEIGHT) { this.LineWEIGHT = LineWEIGHT; }
    public int getSplitCode() { return SplitCode; }
    public void setSplitCode(int SplitCode) { this.SplitCode = SplitCode; }
    public int getLoyaltyPnts() { return LoyaltyPnts; }
    public void setLoyaltyPnts(int LoyaltyPnts) { this.LoyaltyPnts = LoyaltyPnts; }
    public int getSplitQty() { return SplitQty; }
    public void setSplitQty(int SplitQty) { this.SplitQty = SplitQty; }
    public int getSplitUnits() { return SplitUnits; }
    public void setSplitUnits(int SplitUnits) { this.SplitUnits = SplitUnits; }
    public float getSplitPriceExcl() { return SplitPriceExcl; }
    public void setSplitPriceExcl(float SplitPriceExcl) { this.SplitPriceExcl = SplitPriceExcl; }
    public float getSplitPriceIncl() { return SplitPriceIncl; }
    public void setSplitPriceIncl(float SplitPriceIncl) { this.SplitPriceIncl = SplitPriceIncl; }
    public float getPickQty() { return PickQty; }
    public void setPickQty(float PickQty) { this.PickQty = PickQty; }
    public int getPickBox() { return PickBox; }
    public void setPickBox(int PickBox) { this.PickBox = PickBox; }
    public String getSerialTrack() { return SerialTrack; }
    public void setSerialTrack(String SerialTrack) { this.SerialTrack = SerialTrack; }
    public String getVariant() { return Variant; }
    public void setVariant(String Variant) { this.Variant = Variant; }
    public int getSerialCount() { return SerialCount; }
    public void setSerialCount(int SerialCount) { this.SerialCount = SerialCount; }
    public float getOnHand() { return OnHand; }
    public void setOnHand(float OnHand) { this.OnHand = OnHand; }
    public String getNegativeQty() { return NegativeQty; }
    public void setNegativeQty(String NegativeQty) { this.NegativeQty = NegativeQty; }
    public String getFreeStockCode() { return FreeStockCode; }
    public void setFreeStockCode(String FreeStockCode) { this.FreeStockCode = FreeStockCode; }
    public String getFreeLinkCode() { return FreeLinkCode; }
    public void setFreeLinkCode(String FreeLinkCode) { this.FreeLinkCode = FreeLinkCode; }
    public String getFreeDescription01() { return FreeDescription01; }
    public void setFreeDescription01(String FreeDescription01) { this.FreeDescription01 = FreeDescription01; }
    /**
     * FreeStockQty and FreePerQty are not derived from Quantity; a caller sets both.
     */
    public float getFreeStockQty() { return FreeStockQty; }
    public void setFreeStockQty(float FreeStockQty) { this.FreeStockQty = FreeStockQty; }
    public float getFreePerQty() { return FreePerQty; }
    public void setFreePerQty(float FreePerQty) { this.FreePerQty = FreePerQty; }
    public String getBinLocation() { return BinLocation; }
    public void setBinLocation(String BinLocation) { this.BinLocation = BinLocation; }
    public float getRebAvgAmnt() { return RebAvgAmnt; }
    public void setRebAvgAmnt(float RebAvgAmnt) { this.RebAvgAmnt = RebAvgAmnt; }
    public int getDispatchBox() { return DispatchBox; }
    public void setDispatchBox(int DispatchBox) { this.DispatchBox = DispatchBox; }
    public String getDispatchBranch() { return DispatchBranch; }
    public void setDispatchBranch(String DispatchBranch) { this.DispatchBranch = DispatchBranch; }
    /**
     * QTYBalance is not derived from QTYInvoice and QTYRETURNED; for example, invoice 5 and
     * returned 2 leave it at 0 until it is set to 3.
     */
    public float getQTYBalance() { return QTYBalance; }
    public void setQTYBalance(float QTYBalance) { this.QTYBalance = QTYBalance; }
    public float getQTYRETURNED() { return QTYRETURNED; }
    public void setQTYRETURNED(float QTYRETURNED) { this.QTYRETURNED = QTYRETURNED; }
    /**
     * SUPERVISOR and Supervisor2 are separate fields, each read and set on its own.
     */
    public String getSUPERVISOR() { return SUPERVISOR; }
    public void setSUPERVISOR(String SUPERVISOR) { this.SUPERVISOR = SUPERVISOR; }
    public String getSupervisor2() { return Supervisor2; }
    public void setSupervisor2(String Supervisor2) { this.Supervisor2 = Supervisor2; }
    /**
     * The BaseType and BaseRef behind these accessors are different fields from the public
     * BASETYPE and BASEREF; setBaseType does not change BASETYPE, so a writer and its reader must
     * use the same one.
     */
    public String getBaseType() { return BaseType; }
    public void setBaseType(String BaseType) { this.BaseType = BaseType; }
    public String getBaseRef() { return BaseRef; }
    public void setBaseRef(String BaseRef) { this.BaseRef = BaseRef; }
    public String getBasePriceCode() { return BasePriceCode; }
    public void setBasePriceCode(String BasePriceCode) { this.BasePriceCode = BasePriceCode; }
    public float getBasePrice() { return BasePrice; }
    public void setBasePrice(float BasePrice) { this.BasePrice = BasePrice; }
    public String getChangeSelling() { return ChangeSelling; }
    public void setChangeSelling(String ChangeSelling) { this.ChangeSelling = ChangeSelling; }
    public float getDebDealExcl() { return DebDealExcl; }
    public void setDebDealExcl(float DebDealExcl) { this.DebDealExcl = DebDealExcl; }
    public float getDebDealIncl() { return DebDealIncl; }
    public void setDebDealIncl(float DebDealIncl) { this.DebDealIncl = DebDealIncl; }
    public String getAuthoriseCode() { return AuthoriseCode; }
    public void setAuthoriseCode(String AuthoriseCode) { this.AuthoriseCode = AuthoriseCode; }
    /**
     * CustomVATRate is separate from VATRate; neither setter touches the other field.
     */
    public float getCustomVATRate() { return CustomVATRate; }
    public void setCustomVATRate(float CustomVATRate) { this.CustomVATRate = CustomVATRate; }
}
