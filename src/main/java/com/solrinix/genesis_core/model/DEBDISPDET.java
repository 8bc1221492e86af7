/*
 * Plain serializable dispatch line with public fields; strings start empty and numbers at zero, so
 * unset fields are never null.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

/** A line of a dispatch note. */
public class DEBDISPDET implements Serializable {
    public String CO = "", BRANCH = "", ACCOUNT = "", TXTP = "", DOCNO = "";
    public int DISPATCHNO, DispatchID, LINENO, UNITS;
    public String STOCKCODE = "", LINKCODE = "", DESCRIPTION1 = "", DESCRIPTION2 = "", TILEITEM = "", WH = "";
    public float SQMBOX, NOOFBOX, WEIGHT, QUANTITY, INVQTY, DISPATCHQTY, DISPATCHBALANCE;
}
