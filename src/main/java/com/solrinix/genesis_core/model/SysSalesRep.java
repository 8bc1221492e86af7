package com.solrinix.genesis_core.model;

import java.io.Serializable;

/** A sales representative (declared by LastDocActivity, no members used yet). */
public class SysSalesRep implements Serializable {
}
