/*
 * Displays the lines of a kit as a list. Each row shows the link code, or the stock code when
 * there is none, plus the description, the kit quantity and an editable captured quantity with
 * plus and minus buttons. Quantity edits are not written back to the item. They go to the
 * ItemClickListener through onUpdateClick with the row position and the new value. The caller is
 * expected to store that value and push it back through updateItem, whose notifyDataSetChanged
 * rebinds every row with the new CAPTURE_QTY. The list passed to the constructor is used directly,
 * so addItem, deleteItem and updateItem change the caller's list.
 */
package com.solrinix.gendispatch.view.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.gendispatch.R;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.TempKitItem;

import java.util.List;
import java.util.Objects;

public class RecyclerSlipKitsAdapter extends RecyclerView.Adapter<RecyclerSlipKitsAdapter.CustomViewHolder> {

    /**
     * Used only to show error toasts from the bind and input handlers.
     */
    private final Context mContext;
    private final List<TempKitItem> feedItemList;

    /**
     * Read once in the constructor, so a later change to the session parameter has no effect on an
     * existing adapter.
     */
    private boolean validate_before_edit = false;

    private RecyclerSlipKitsAdapter.ItemClickListener itemclickListener;

    public RecyclerSlipKitsAdapter(Context context, List<TempKitItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        // When BR_Param entry 187 equals "Y" (any case), the quantity box is disabled and the plus
        // and minus buttons stay hidden, so the row cannot change the captured quantity.
        validate_before_edit = Utils.Number_Map_String(GLOBAL_SESSION.BR_Param, 187).equalsIgnoreCase("Y");
    }

    @Override
    public RecyclerSlipKitsAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated without a parent, so its root layout params are replaced here to
        // make each row fill the list width and wrap its height.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.trolley_item_pick, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(lp);
        return new RecyclerSlipKitsAdapter.CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerSlipKitsAdapter.CustomViewHolder customViewHolder, int i) {
        try {
            // Captures the bind-time position for the listeners below; every list change calls
            // notifyDataSetChanged, so rows are rebound and these positions stay current.
            final int pos = i;
            // Holders are recycled, so every visibility is reset here before being set for this
            // row.
            customViewHolder.btnDelete.setVisibility(View.GONE);
            customViewHolder.btnEdit.setVisibility(View.GONE);
            customViewHolder.btnQtyAdd.setVisibility(View.GONE);
            customViewHolder.btnQtyMinus.setVisibility(View.GONE);
            customViewHolder.vwControls.setVisibility(View.VISIBLE);
            customViewHolder.txtQtyInput.setEnabled(!validate_before_edit);
            if(!validate_before_edit) {
                customViewHolder.btnQtyAdd.setVisibility(View.VISIBLE);
                customViewHolder.btnQtyMinus.setVisibility(View.VISIBLE);
            }
            TempKitItem feedItem = feedItemList.get(i);

            // The kit quantity is shown in blue HTML, and formatDecimal is passed 4 as the
            // precision argument.
            String formatted = "<font color='#0000ff'>Kit Qty. <b>" + Utils.formatDecimal(feedItem.QUANTITY, 4) + "</b></font>";

            String subDesc = "";
            StringBuilder sb = new StringBuilder();

            // show the link code when set, otherwise the stock code
            String mainDesc = feedItem.STOCKCODE;
            // LINKCODE must be non-null; an empty link code falls back to STOCKCODE.
            if (!feedItem.LINKCODE.isEmpty()) {
                mainDesc = feedItem.LINKCODE;
            }
            customViewHolder.edtSub.setText(Utils.fromHtml(formatted));
            sb.append("<b>").append(mainDesc).append("</b>");
            sb.append(" - ").append(feedItem.DESCRIPTION1.trim());
            if (!subDesc.isEmpty()) {
                sb.append("<br>").append(subDesc);
            }
            customViewHolder.txtSubDesc.setText(Utils.fromHtml("Loading..."));
            customViewHolder.edtDesc.setText(Utils.fromHtml(sb.toString()));
            customViewHolder.txtQtyInput.setText(Utils.fromHtml(Utils.formatDecimal(feedItem.CAPTURE_QTY, 4)));
            // The total label mirrors the captured quantity but is hidden further down in this
            // bind.
            customViewHolder.lblTot.setText(Utils.fromHtml(Utils.formatDecimal(feedItem.CAPTURE_QTY, 4)));

            // Binding this listener has no visible effect while btnDelete stays GONE.
            customViewHolder.btnDelete.setOnClickListener((View v) -> {
                itemclickListener.onDeleteClick(v, pos);
            });

            customViewHolder.btnDelete.setVisibility(View.GONE);
            customViewHolder.btnEdit.setVisibility(View.GONE);
            customViewHolder.vwInputs.setVisibility(View.VISIBLE);
            customViewHolder.lblTot.setVisibility(View.GONE);

            // The edit button may be absent from the layout, so its lookup can return null.
            if (customViewHolder.btnEdit != null) {
                customViewHolder.btnEdit.setOnClickListener((View v) -> {
                    if (itemclickListener != null) {
                        itemclickListener.onItemClick(v, pos);
                    }
                });
            }
            customViewHolder.edtDesc.setOnClickListener((View v) -> {
                if (itemclickListener != null) {
                    itemclickListener.onItemClick(v, pos);
                }
            });
            customViewHolder.edtSub.setOnClickListener((View v) -> {
                if (itemclickListener != null) {
                    itemclickListener.onItemClick(v, pos);
                }
            });
            customViewHolder.txtSubDesc.setOnClickListener((View v) -> {
                if (itemclickListener != null) {
                    itemclickListener.onItemClick(v, pos);
                }
            });

            // The sub-description row is cleared and hidden here, replacing the placeholder set
            // earlier in this bind.
            customViewHolder.txtSubDesc.setText("");
            customViewHolder.txtSubDesc.setVisibility(View.GONE);
            // Hardware Enter on key-down parses the box and reports a non-negative value to the
            // listener; for example "-3" becomes "0" without any callback. Returning true consumes
            // the key either way.
            customViewHolder.txtQtyInput.setOnKeyListener((View v, int keyCode, KeyEvent event) -> {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    try {
                        float qty = Utils.String2Float(Objects.requireNonNull(customViewHolder.txtQtyInput.getText()).toString());
                        if(qty>=0) {
                            itemclickListener.onUpdateClick(v, pos, qty);
                        } else {
                            customViewHolder.txtQtyInput.setText("0");
                        }
                        customViewHolder.txtQtyInput.setEnabled(!validate_before_edit);
                    } catch (Exception e) {
                        // A parse failure or a failure in the listener shows the exception message
                        // instead of crashing the row.
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                        e.fillInStackTrace();
                    }
                    return true;
                }
                return false;
            });
            // The IME Done action follows the same rules as the Enter key above, so both entry
            // paths behave alike.
            customViewHolder.txtQtyInput.setOnEditorActionListener((@NonNull TextView v, int actionId, KeyEvent event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        float qty = Utils.String2Float(Objects.requireNonNull(customViewHolder.txtQtyInput.getText()).toString());
                        if(qty>=0) {
                            itemclickListener.onUpdateClick(v, pos, qty);
                        } else {
                            customViewHolder.txtQtyInput.setText("0");
                        }
                        customViewHolder.txtQtyInput.setEnabled(!validate_before_edit);
                    } catch (Exception e) {
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                        e.fillInStackTrace();
                    }
                    return true;
                }
                return false;
            });

            // Adds 1 to the value currently in the box and reports it; "2.5" is reported as 3.5.
            // The box keeps showing the old text until the caller updates the item and the row is
            // rebound.
            customViewHolder.btnQtyAdd.setOnClickListener((View v) -> {
                try {
                    float qty = Utils.String2Float(Objects.requireNonNull(customViewHolder.txtQtyInput.getText()).toString());
                    qty=qty+1f;
                    itemclickListener.onUpdateClick(v, pos, qty);
                } catch (Exception e) {
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                    e.fillInStackTrace();
                }
            });
            // Subtracts 1 and reports the result only when it stays non-negative; "0.5" gives
            // -0.5, so nothing is reported.
            customViewHolder.btnQtyMinus.setOnClickListener((View v) -> {
                try {
                    float qty = Utils.String2Float(Objects.requireNonNull(customViewHolder.txtQtyInput.getText()).toString());
                    qty=qty-1f;
                    if(qty>=0) {
                        itemclickListener.onUpdateClick(v, pos, qty);
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                    e.fillInStackTrace();
                }

            });
        } catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(mContext, "Error:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as an empty one.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Duplicates are detected with TempKitItem's equals, so an equal item is not added twice; the
     * list is refreshed in either case.
     */
    public void addItem(TempKitItem model) {
        if(!feedItemList.contains(model)) {
            feedItemList.add(model);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the first item equal to the model, if there is one, and then rebinds every row.
     */
    public void deleteItem(TempKitItem model) {
        if(feedItemList.contains(model)) {
            feedItemList.remove(model);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the item at the index of the first equal entry so its row keeps its place; an item
     * not found is appended at the end.
     */
    public void updateItem(TempKitItem model) {
        int pos=feedItemList.indexOf(model);
        if(pos>=0) {
            feedItemList.remove(pos);
            feedItemList.add(pos,model);
        } else {
            feedItemList.add(model);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(RecyclerSlipKitsAdapter.ItemClickListener clickListener) {
        itemclickListener = clickListener;
    }

    /**
     * Caches the row's views by id; the captured quantity is edited through txtQtyInput and shown
     * in lblTot.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView edtDesc;
        TextView edtSub;
        TextView txtSubDesc;
        Button btnDelete;
        Button btnEdit;
        TextInputEditText txtQtyInput;
        final Button btnQtyAdd;
        final Button btnQtyMinus;
        final View vwControls;
        TextView lblTot;
        final View vwInputs;

        CustomViewHolder(View view) {
            super(view);
            this.edtDesc = view.findViewById(R.id.txtDesc);
            this.edtSub = view.findViewById(R.id.txtQty);
            this.txtSubDesc = view.findViewById(R.id.txtSubDesc);
            this.btnDelete = view.findViewById(R.id.btnDelete);
            this.btnEdit = view.findViewById(R.id.btnEdit);
            this.txtQtyInput = view.findViewById(R.id.txtQtyInput);
            this.btnQtyAdd = view.findViewById(R.id.btnQtyAdd);
            this.btnQtyMinus = view.findViewById(R.id.btnQtyMinus);
            this.lblTot = view.findViewById(R.id.lblTot);
            this.vwInputs = view.findViewById(R.id.vwInputs);
            this.vwControls = view.findViewById(R.id.vwControls);
        }
    }

    /**
     * Every itemLocation is the adapter position captured when the row was last bound.
     */
    public interface ItemClickListener {
        void onItemClick(View v, int itemLocation);

        /**
         * newQty is never negative when it comes from this adapter's handlers.
         */
        void onUpdateClick(View v, int itemLocation, float newQty);

        void onDeleteClick(View v, int itemLocation);
    }

}
