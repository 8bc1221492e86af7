/*
 * Shows each dispatch invoice as a card. The title is the document number and the body is an HTML
 * list of labelled fields. RecyclerView inflates a card in onCreateViewHolder, where the holder
 * finds its title and body views, and onBindViewHolder fills them from the list entry at a
 * position. A tap anywhere on the card goes to the listener given to setOnClickListner.
 */
package com.solrinix.gendispatch.view.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.gendispatch.R;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.DEBDISPINV;

import java.util.List;

public class RecyclerDispatchInvoiceAdapter extends RecyclerView.Adapter<RecyclerDispatchInvoiceAdapter.CustomViewHolder> {

    private ClickListener clickListener;
    private final List<DEBDISPINV> feedItemList;

    public RecyclerDispatchInvoiceAdapter(List<DEBDISPINV> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_card, null);
        // Inflating with no parent drops the XML layout parameters, so width and height are set
        // here to fill the list's width.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        try {
            DEBDISPINV current = feedItemList.get(position);
            StringBuilder edtAccount = new StringBuilder();
            String docNo = current.DOCNO;

            edtAccount.append("DOC TYPE <b>").append(current.TXTP).append("</b><br>");
            // Type and date are always written, and a null value appears as the text "null". The
            // next three fields appear only when they are non-empty.
            edtAccount.append("Date. <b>").append(current.DOCDATE).append("</b><br>");

            // ACCOUNT, NAME and TELEPHONE must be non-null. A null one throws, the catch below
            // ends the bind, and both texts keep what the view last showed.
            if ( ! current.ACCOUNT.isEmpty() )
            {
                edtAccount.append("ACCOUNT <b>").append(current.ACCOUNT).append("</b><br>");
            }

            if ( ! current.NAME.isEmpty() )
            {
                edtAccount.append("NAME. <b>").append(current.NAME).append("</b><br>");
            }

            if ( ! current.TELEPHONE.isEmpty()  )
            {
                edtAccount.append("TELEPHONE <b>").append(current.TELEPHONE).append("</b><br>");
            }

            holder.edtBody.setText( Utils.fromHtml(edtAccount.toString()));
            holder.edtTitle.setText( Utils.fromHtml("#<b>" + docNo + "<b>"));

            // The whole card is the click target, and the listener gets the position from this
            // bind.
            holder.itemView.setOnClickListener( ( v ) -> {
                clickListener.onItemClick(v, position);
            });

        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView edtTitle;
        protected TextView edtBody;

        public CustomViewHolder(View view) {
            super(view);
            this.edtTitle = view.findViewById(R.id.txtTitle);
            this.edtBody   = view.findViewById(R.id.txtBody);
        }
    }

    public void setOnClickListner(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(View view , int position);
    }

}
