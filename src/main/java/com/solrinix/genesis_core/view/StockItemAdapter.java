/*
 * Binds a list of StkMaster records to rows inflated from the stock_item layout, reusing rows the
 * list hands back. Clicks reach a single listener as a position, which the caller maps back to an
 * item through getItem. The listener can be set at any time, because each click reads the field
 * when it happens.
 */
package com.solrinix.genesis_core.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.StkMaster;

import java.util.List;

/**
 * List rows of stock search hits; the row's button reports its position. With rowClick true a tap
 * on the row reports it as well.
 */
public class StockItemAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<StkMaster> items;
    private final boolean rowClick;
    /**
     * Optional; while it is null, taps do nothing.
     */
    private BtnClickListener btnClickListener;

    public interface BtnClickListener {
        void onBtnClick(View view, int position);
    }

    public StockItemAdapter(Context context, List<StkMaster> items, boolean rowClick) {
        this.mContext = context;
        this.items = items;
        this.rowClick = rowClick;
    }

    public void setOnBtnClickListener(BtnClickListener listener) {
        btnClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so the list never asks getView or getItem for a
        // row.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a fresh row is inflated; a reused one keeps its views and has every text and
        // listener set again below.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.stock_item, parent, false);
        }
        StkMaster stk = items.get(position);
        // Example: StockCode "CEM50" with LinkCode "6001" shows "CEM50 / 6001"; an empty LinkCode
        // shows just "CEM50".
        String code = stk.LinkCode.isEmpty() ? stk.StockCode : stk.StockCode + " / " + stk.LinkCode;
        ((TextView) view.findViewById(R.id.txtTitle)).setText(Utils.fromHtml("<b>" + code + "</b>"));
        ((TextView) view.findViewById(R.id.txtBody)).setText(Utils.fromHtml(stk.Description1));
        Button btnSelect = view.findViewById(R.id.btnSelect);
        // The listener is replaced on every bind, so a reused row reports its new position, not
        // the one it first showed.
        btnSelect.setOnClickListener(v -> {
            if (btnClickListener != null) btnClickListener.onBtnClick(v, position);
        });
        if (rowClick) {
            // A row tap passes the row view, not the button, as the view argument.
            view.setOnClickListener(v -> {
                if (btnClickListener != null) btnClickListener.onBtnClick(v, position);
            });
        }
        return view;
    }
}
