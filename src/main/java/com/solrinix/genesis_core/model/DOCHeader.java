package com.solrinix.genesis_core.model;

import java.io.Serializable;

/** Header of an ERP document (invoice) that a dispatch is made against. */
public class DOCHeader implements Serializable {
    public String CO = "", BRANCH = "", WH = "", ACCOUNT = "", NAME = "", TXTP = "", DOCNO = "";
    public int TILLNO;
    public String TRANDATE = "", TRANTIME = "", DTOUSER = "";
    public String ADDRESS1 = "", ADDRESS2 = "", ADDRESS3 = "", ADDRESS4 = "", TELEPHONE = "", CellPhone = "";
    public String BASETYPE = "", BASEREF = "", SourceBranch = "";
}
