/*
 * Lets ArrayAdapter inflate or reuse the row for both the closed spinner and its drop-down, then
 * overwrites the text of the view with the given id. The label therefore does not depend on
 * SYSWH's toString.
 */
package com.solrinix.genesis_core.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrinix.genesis_core.model.SYSWH;

import java.util.List;

/**
 * Spinner adapter of warehouses: shows "WH - WHNAME" (only the name when WH is empty, e.g. "All").
 */
public class SysWHAdapter extends ArrayAdapter<SYSWH> {
    /**
     * Id of the TextView inside each row that label rewrites.
     */
    private final int textViewId;

    public SysWHAdapter(Context context, int resource, int textViewResourceId, List<SYSWH> items) {
        super(context, resource, textViewResourceId, items);
        this.textViewId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return label(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return label(super.getDropDownView(position, convertView, parent), position);
    }

    private View label(View view, int position) {
        SYSWH wh = getItem(position);
        TextView text = view.findViewById(textViewId);
        // A row without that view, or a null item, keeps the text the base adapter set.
        if (wh != null && text != null) {
            // Example: WH "01" with WHNAME "Main" shows "01 - Main".
            text.setText(wh.WH.isEmpty() ? wh.WHNAME : wh.WH + " - " + wh.WHNAME);
        }
        return view;
    }
}
