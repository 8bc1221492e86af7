/*
 * Serializable warehouse record; the no-argument constructor leaves both fields empty, and the
 * other constructor stores both values as given.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

/** A warehouse: code and name. */
public class SYSWH implements Serializable {
    public String WH = "", WHNAME = "";

    public SYSWH() {
    }

    public SYSWH(String WH, String WHNAME) {
        this.WH = WH;
        this.WHNAME = WHNAME;
    }
}
