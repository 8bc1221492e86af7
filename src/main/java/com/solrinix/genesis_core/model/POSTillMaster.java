package com.solrinix.genesis_core.model;

import java.io.Serializable;

/** A POS till (declared by LastDocActivity, no members used yet). */
public class POSTillMaster implements Serializable {
}
