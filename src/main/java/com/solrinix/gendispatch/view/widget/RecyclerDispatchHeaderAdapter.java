/*
 * Shows each dispatch header in a list as a card with a title line, an HTML body of labelled
 * fields and a print button. RecyclerView calls onCreateViewHolder to inflate a card and find its
 * three views, then onBindViewHolder to fill them from the list entry at a position. A tap on
 * print is passed to the listener given to setOnActionListener.
 */
package com.solrinix.gendispatch.view.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.gendispatch.R;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.DEBDISPHDR;

import java.util.List;

public class RecyclerDispatchHeaderAdapter extends RecyclerView.Adapter<RecyclerDispatchHeaderAdapter.CustomViewHolder> {

    private ActionListener actionListener;
    private final List<DEBDISPHDR> feedItemList;

    public RecyclerDispatchHeaderAdapter(List<DEBDISPHDR> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With no parent at inflation, the layout parameters from the XML root are dropped, so the
        // next line sets full width and content height for the card.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_doc, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        try {
            DEBDISPHDR current = feedItemList.get(position);
            StringBuilder edtAccount = new StringBuilder();

            // The document type is always written. Each later field is added only when it is
            // non-null and non-empty, so a header with DOCNO "A1" and an empty WH gives the type
            // line and "DOC NO. A1", but no WH line.
            edtAccount.append("DOC TYPE <b>").append(current.TXTP).append("</b><br>");

            if ((current.DOCNO != null) && ( ! current.DOCNO.isEmpty() ) ) {
                edtAccount.append("DOC NO. <b>").append(current.DOCNO ).append("</b><br>");
            }

            if ((current.DOC_TRANSDATE != null) && ( ! current.DOC_TRANSDATE.isEmpty() ) ) {
                // Only the date is checked here; the time is joined after a space as it stands.
                edtAccount.append("DOC TIME <b>").append(current.DOC_TRANSDATE + " " + current.DOC_TRANSTIME ).append("</b><br>");
            }

            if ((current.WH != null) && ( ! current.WH.isEmpty() ) ) {
                edtAccount.append("WH <b>").append(current.WH ).append("</b><br>");
            }

            if ((current.DISPDATE != null) && ( ! current.DISPDATE.isEmpty() ) ) {
                edtAccount.append("Dispatch Date <b>").append(current.DISPDATE ).append("</b><br>");
            }

            holder.edtBody.setText( Utils.fromHtml( edtAccount.toString() ) );

            holder.edtTitle.setText( Utils.fromHtml(current.DISPATCHNO + " - <b>" + current.NAME + "<b>"));

            // The lambda keeps the position from this bind, so onPrint gets the index the row had
            // when it was bound. An exception from the listener, including one thrown when no
            // listener was set, is caught here.
            holder.btnPrint.setOnClickListener( (v) -> {
                try {
                    actionListener.onPrint(v, position);
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });

        } catch (Exception ex) {
            // If any step fails, the rest of this row's views keep what they showed at their last
            // bind.
            ex.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty one.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView edtTitle;
        protected TextView edtBody;
        protected Button btnPrint;

        public CustomViewHolder(View view) {
            super(view);
            this.edtTitle = view.findViewById(R.id.txtTitle);
            this.edtBody   = view.findViewById(R.id.txtBody);
            this.btnPrint =  view.findViewById(R.id.btnPrint);
        }
    }

    /**
     * The print handler reads this field when the button is tapped, not when the row is bound.
     */
    public void setOnActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface ActionListener {
        void onItemView(View view, int position);
        void onPrint(View view, int position);
    }

}
