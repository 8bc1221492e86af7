package com.solrinix.genesis_core.control;

import android.util.SparseArray;

/** Result callback of session actions such as GLOBAL_SESSION.SignOut. */
public interface ActionListenerCallback {
    void onActionComplete(SparseArray<String> results);

    void onActionError(Throwable t);
}
