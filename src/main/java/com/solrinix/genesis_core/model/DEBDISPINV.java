package com.solrinix.genesis_core.model;

import java.io.Serializable;

/** An open or partly dispatched invoice offered for dispatch. */
public class DEBDISPINV implements Serializable {
    public String TXTP = "", DOCNO = "", DOCDATE = "", ACCOUNT = "", NAME = "", TELEPHONE = "";
}
