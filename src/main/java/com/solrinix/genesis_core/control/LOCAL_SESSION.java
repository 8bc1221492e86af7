package com.solrinix.genesis_core.control;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrinix.genesis_core.R;

/**
 * Snapshot of the signed-in user and the document in progress, read from the preferences file
 * named by R.string.app_name (keys = the field names).
 */
public class LOCAL_SESSION {
    public String USERCODE, USERNAME, SIGN_TIME, CO, BRANCH, ACCOUNT, APP_ID, DOC_NO, DOC_TXTP, GRV_NO;

    public LOCAL_SESSION(Context context) {
        SharedPreferences p = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        USERCODE = p.getString("USERCODE", "");
        USERNAME = p.getString("USERNAME", "");
        SIGN_TIME = p.getString("SIGN_TIME", "");
        CO = p.getString("CO", "");
        BRANCH = p.getString("BRANCH", "");
        ACCOUNT = p.getString("ACCOUNT", "");
        APP_ID = p.getString("APP_ID", "");
        DOC_NO = p.getString("DOC_NO", "");
        DOC_TXTP = p.getString("DOC_TXTP", "");
        GRV_NO = p.getString("GRV_NO", "");
    }
}
