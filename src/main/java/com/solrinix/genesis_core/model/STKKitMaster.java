package com.solrinix.genesis_core.model;

import java.io.Serializable;

/** One component of a kit stock item, as the ERP kit master lists it (KitQty per kit). */
public class STKKitMaster implements Serializable {
    public String KitStockCode = "", KitLinkCode = "", Description1 = "", KitProdItem = "";
    public float KitQty, KitFixedCost;
}
