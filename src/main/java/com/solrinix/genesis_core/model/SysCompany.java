package com.solrinix.genesis_core.model;

import java.io.Serializable;

/** A company: code and name. */
public class SysCompany implements Serializable {
    public String CO = "", CONAME = "";
}
