package com.solrinix.genesis_core.model;

import java.io.Serializable;

/** A stock item found by the ERP stock search. */
public class StkMaster implements Serializable {
    public String CO = "", Branch = "", StockCode = "", LinkCode = "", Description1 = "";
}
