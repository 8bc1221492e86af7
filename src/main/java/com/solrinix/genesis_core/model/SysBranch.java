package com.solrinix.genesis_core.model;

import java.io.Serializable;

/** A branch of a company: codes and name. */
public class SysBranch implements Serializable {
    public String CO = "", BRANCH = "", BRName = "";
}
