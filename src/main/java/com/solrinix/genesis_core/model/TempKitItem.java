package com.solrinix.genesis_core.model;

import java.io.Serializable;
import java.util.Objects;

/** A kit component to capture for a kit line (PARENT) of a document; equal when it is the same component row. */
public class TempKitItem implements Serializable {
    public int RECID;
    public String CO = "", BRANCH = "", TXTP = "", DOCNO = "", PARENT = "", STOCKCODE = "", LINKCODE = "";
    public String DESCRIPTION1 = "", PRODUCTITEM = "", DTO = "";
    public float QUANTITY, CAPTURE_QTY, FIXEDCOST;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TempKitItem)) return false;
        TempKitItem k = (TempKitItem) o;
        return Objects.equals(CO, k.CO) && Objects.equals(BRANCH, k.BRANCH) && Objects.equals(TXTP, k.TXTP)
                && Objects.equals(DOCNO, k.DOCNO) && Objects.equals(PARENT, k.PARENT)
                && Objects.equals(STOCKCODE, k.STOCKCODE) && Objects.equals(LINKCODE, k.LINKCODE);
    }

    @Override
    public int hashCode() {
        return Objects.hash(CO, BRANCH, TXTP, DOCNO, PARENT, STOCKCODE, LINKCODE);
    }
}
