/*
 * Plain serializable dispatch header with public fields and no behaviour. Every string starts
 * empty rather than null and every number at zero, so a newly created header counts as in progress
 * until a DISPATCHNO is assigned.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

/** Header of a dispatch note (in progress while DISPATCHNO is 0). */
public class DEBDISPHDR implements Serializable {
    public String CO = "", CONAME = "", BRANCH = "", BRNAME = "", ACCOUNT = "", NAME = "", TXTP = "", DOCNO = "";
    public int DOC_TILL_NO;
    public String DOC_TRANSDATE = "", DOC_TRANSTIME = "", DOC_TILL_USER = "";
    public int DISPATCHNO, PRINTCOUNT, IBTNO, DETAILLINES;
    public String DISPDATE = "", DISPTIME = "";
    public String ADDRESS1 = "", ADDRESS2 = "", ADDRESS3 = "", ADDRESS4 = "", POSTCODE = "";
    public String Telephone = "", Telephone2 = "", CellPhone = "", Email = "";
    public String SourceTxTp = "", SourceDocNo = "", NOTES = "", WH = "", WHNAME = "", FROMBRANCH = "", TOBRANCH = "";
    public String DTODATE = "", DTOTIME = "", DTOUSER = "", DTOMACID = "", AUTHUSER = "";
}
