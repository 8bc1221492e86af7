package com.solrinix.genesis_core.model;

import java.io.Serializable;
import java.util.Objects;

/** A document line offered for dispatch (ERP grid row, kept in the local dispatch table); equal when it is the same line. */
public class DispatchGrid implements Serializable {
    public int recID, DISPATCHID, DISPATCHNO, UNITS;
    public String CO = "", BRANCH = "", ACCOUNT = "", TXTP = "", DOCNO = "";
    public String STOCKCODE = "", LINKCODE = "", STOCKTYPE = "", DESCRIPTION1 = "", DESCRIPTION2 = "";
    public String WH = "", DISPATCHWH = "", TILEITEM = "", DISPATCHITEM = "", STK_DISPATCHITEM = "";
    public float SQMBOX, NOOFBOX, WEIGHT, QTYDECIMAL;
    public float QUANTITY, INVQTY, DISPATCHQTY, DISPATCHBALANCE, NEWQUANTITY;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DispatchGrid)) return false;
        DispatchGrid g = (DispatchGrid) o;
        return DISPATCHID == g.DISPATCHID && Objects.equals(STOCKCODE, g.STOCKCODE) && Objects.equals(LINKCODE, g.LINKCODE);
    }

    @Override
    public int hashCode() {
        return Objects.hash(DISPATCHID, STOCKCODE, LINKCODE);
    }
}
