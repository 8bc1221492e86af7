package com.solrinix.genesis_core.model;

import java.io.Serializable;

/** Branch sharing settings of a company branch (SHSTK = branch whose stock is shared). */
public class SysBrShare implements Serializable {
    public String CO = "", BRANCH = "", SHSTK = "";
}
