/*
 * Binds a list of dispatch lines to RecyclerView rows, each showing an HTML description plus
 * quantity and box inputs. onBindViewHolder builds the description and derives a box count for
 * tile items. For kit lines it loads the kit components on an IO thread and finishes the
 * description on the main thread. Each confirmed quantity or box edit recomputes the other figure
 * and reports both to the ManipulationClickListener, which setOnManipulationListner must supply
 * before rows are touched. The adapter keeps the caller's list by reference, so updateItem changes
 * and box counts written at bind are seen by both sides.
 */
package com.solrinix.gendispatch.view.widget;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.gendispatch.R;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.DispatchGrid;
import com.solrinix.genesis_core.model.STKKitMaster;
import com.solrinix.genesis_core.model.TempKitItem;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Rows come straight from feedItemList, and the adapter position is the list index. The listener
 * receives every edit, so the list itself is changed here only by updateItem and by the box count
 * that bind writes back.
 */
public class RecyclerDispatchItemAdapter extends RecyclerView.Adapter<RecyclerDispatchItemAdapter.CustomViewHolder> {
    /**
     * Stays null until setOnManipulationListner is called. The row listeners call it directly,
     * with no null check.
     */
    private ManipulationClickListener manipulationClickListener;
    /**
     * Used only as the context for error Toasts.
     */
    private final Context mContext;
    /**
     * The caller's own list instance. getItemCount treats a null list as empty.
     */
    private final List<DispatchGrid> feedItemList;
    /**
     * Read once per adapter. When true, kit rows open with the quantity input disabled, and any
     * input whose entry is confirmed with Enter or Done is disabled afterwards.
     */
    private final boolean validate_before_edit;

    public RecyclerDispatchItemAdapter(Activity context, List<DispatchGrid> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        // Only "Y", in any case, turns the flag on. Any other value at key 187 leaves it false.
        this.validate_before_edit = Utils.Number_Map_String(GLOBAL_SESSION.BR_Param, 187).equalsIgnoreCase("Y");
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself. parent is still
        // passed so the layout params are built for it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dispatch_item, parent, false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, final int position) {
        // An exception anywhere in the bind lands in the outer catch. The remaining steps for that
        // row are then skipped instead of crashing the list.
        try {
            // A kit lookup still running for the item this holder showed before must not write
            // into the row it now shows.
            if (holder.kitLookup != null) holder.kitLookup.dispose();
            // Every listener below captures this position and this feedItem. They report the index
            // the row had when it was bound.
            final DispatchGrid feedItem = feedItemList.get(position);

            // Decides three things: whether the box input is shown, whether box counts are
            // computed, and whether box edits do anything.
            final boolean isTileItem = feedItem.TILEITEM.equalsIgnoreCase("Y");
            // The outstanding balance of the line, shown below its details.
            final float balance = (feedItem.QUANTITY - feedItem.DISPATCHQTY);
            // For tile items with no box count yet, the count is derived from the pending quantity
            // and written back into the model item. For example, NEWQUANTITY 5.5 and SQMBOX 1.44
            // give ceil(3.82) = 4 boxes, and a quantity at or below one box gives 1.
            if (feedItem.NOOFBOX <= 0 && isTileItem) {
                float SQMBox = feedItem.SQMBOX;
                float inputQty = feedItem.NEWQUANTITY;
                if (inputQty != 0 && SQMBox != 0) {
                    // The derived count is written back into the model. Once NOOFBOX is above
                    // zero, later binds of the same item keep it and skip this step.
                    feedItem.NOOFBOX = (int) Math.ceil(inputQty / SQMBox);
                }
            }
            // vwInputBox is shown only on tile rows. The hide and show are both set each time
            // because holders are reused between tile and non-tile lines.
            holder.vwInputBox.setVisibility(isTileItem ? View.VISIBLE : View.GONE);
            // The HTML text for edtDesc. On kit rows it is not rendered here: the async kit
            // callback appends to this same builder and then sets the text.
            StringBuilder myDisplay = new StringBuilder();
            myDisplay.append("<b>").append(feedItem.STOCKCODE).append("</b> - ").append(feedItem.DESCRIPTION1.trim()).append("<br/>");

            // The LINKCODE and Dispatch WH lines appear only when those fields are non-empty. The
            // WH and Dispatch ID lines always appear.
            if (!feedItem.LINKCODE.isEmpty()) {
                myDisplay.append("LINKCODE:<b>").append(feedItem.LINKCODE).append("</b><br/>");
            }

            myDisplay.append("WH:<b>").append(feedItem.WH).append("</b><br/>");
            if (!feedItem.DISPATCHWH.isEmpty()) {
                myDisplay.append("Dispatch WH:<b>").append(feedItem.DISPATCHWH).append("</b><br/>");
            }
            myDisplay.append("Dispatch ID:<b>").append(feedItem.DISPATCHID).append("</b><br/>");

            if (isTileItem) {
                myDisplay.append("SQM BOX:<b>").append(feedItem.SQMBOX).append("</b><br/>");
            }

            // STOCKTYPE "K", in any case, marks a kit line. Its quantity cannot be stepped, and
            // its description waits for the kit lookup below.
            if (feedItem.STOCKTYPE.equalsIgnoreCase("K")) {
                holder.btnQtyAdd.setVisibility(View.GONE);
                holder.btnQtyMinus.setVisibility(View.GONE);
                holder.vwControls.setVisibility(View.GONE);
                holder.txtQtyInput.setEnabled(!validate_before_edit);

                // Kit items come from the local cache; when none are cached they are built from the stock kit master and stored
                Observable<List<TempKitItem>> parentObservable = Observable.fromCallable(() -> {
                    List<TempKitItem> kitItems;
                    kitItems = new ArrayList<>();

                    try {
                        // The cache is keyed by CO, BRANCH, TXTP, DOCNO and the parent STOCKCODE.
                        // The same five values are used for the delete and insert further down, so
                        // all three touch the same entries.
                        kitItems = GLOBAL_SESSION.myDB.getKitItems(feedItem.CO, feedItem.BRANCH, feedItem.TXTP, feedItem.DOCNO, feedItem.STOCKCODE);

                        if (kitItems.isEmpty()) {

                            // The connection reports failure through its ErrorMessage buffer
                            // rather than by throwing. The buffer is therefore checked right after
                            // the call.
                            List<STKKitMaster> kHeaders = GLOBAL_SESSION.connection.GetStockKits(feedItem.STOCKCODE);
                            // A non-empty ErrorMessage aborts before anything is deleted or
                            // stored. Nothing is cached for the kit, and the next bind of the row
                            // tries the server again.
                            if (GLOBAL_SESSION.connection.ErrorMessage.length() > 0) throw new Exception(GLOBAL_SESSION.connection.ErrorMessage.toString());
                            kitItems = new ArrayList<>();
                            for (STKKitMaster head : kHeaders) {
                                TempKitItem item = new TempKitItem();
                                item.CO = feedItem.CO;
                                item.BRANCH = feedItem.BRANCH;
                                item.TXTP = feedItem.TXTP;
                                item.DOCNO = feedItem.DOCNO;
                                item.PARENT = feedItem.STOCKCODE;
                                item.STOCKCODE = head.KitStockCode;
                                item.LINKCODE = head.KitLinkCode;
                                item.DESCRIPTION1 = head.Description1;
                                // Required component quantity = per-kit quantity × parent line
                                // quantity. For example, KitQty 2 on a line of QUANTITY 3 gives 6.
                                item.QUANTITY = (head.KitQty * feedItem.QUANTITY);
                                // A freshly built component starts with nothing picked, so it is
                                // listed in red until a capture sets CAPTURE_QTY.
                                item.CAPTURE_QTY = 0;
                                item.FIXEDCOST = head.KitFixedCost;
                                item.PRODUCTITEM = head.KitProdItem;
                                item.DTO = "";
                                kitItems.add(item);
                            }

                            // The delete clears only this kit's cached items on the document
                            // before its list is inserted, so other kits keep theirs.
                            GLOBAL_SESSION.myDB.deleteKitItems(feedItem.CO, feedItem.BRANCH, feedItem.TXTP, feedItem.DOCNO, feedItem.STOCKCODE);
                            GLOBAL_SESSION.myDB.createKitItems(kitItems);
                        }
                    } catch (Exception ex) {
                        // Failures of the cache or the server go to onError, which shows the
                        // reason, as does a null result from the cache read, because RxJava 3
                        // rejects null items.
                        ex.fillInStackTrace();
                        throw ex;
                    }
                    // Gives back the cached list unchanged when it has entries. Otherwise it gives
                    // the list just built, which is empty when the server returns no kit headers.
                    return kitItems;
                });


                // The database and connection calls run on the IO scheduler. The description text
                // is only set back on the main thread, unless the holder is rebound first. Until
                // then, the row shows no new description for this bind.
                parentObservable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<List<TempKitItem>>() {

                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                // Kept on the holder so the next onBindViewHolder of this holder
                                // can dispose it before reuse.
                                holder.kitLookup = d;
                            }

                            @Override
                            public void onNext(@NonNull List<TempKitItem> kitItems) {
                                // Built on its own so the whole kit section is appended to
                                // myDisplay in one step, after a leading break.
                                StringBuilder l = new StringBuilder();
                                if (!kitItems.isEmpty()) {
                                    l.append("<h4>Kit Items</h4>");
                                    // 1-based counter printed as [1], [2], … in front of each
                                    // component.
                                    int k = 0;
                                    for (TempKitItem item : kitItems) {
                                        k++;
                                        // The LINKCODE is shown instead of the stock code whenever
                                        // the component has one.
                                        String code = item.STOCKCODE;
                                        if (!item.LINKCODE.isEmpty()) {
                                            code = item.LINKCODE;
                                        }

                                        // Exact float comparison. With a required 6, a captured 6
                                        // shows green, while 5 or 7 both show red.
                                        String bckColor = (item.QUANTITY == item.CAPTURE_QTY) ? "#00bb00" : "#b00000";
                                        // The required quantity shown is the stored component
                                        // quantity, already sized to the parent balance. The
                                        // picked figure is the captured quantity.
                                        l.append("<font color='#0000b0'>[<b>").append(k).append("</b>] ").append(code).append(" - ").append(item.DESCRIPTION1).append(" (<b>").append(Utils.formatDecimal(item.QUANTITY, 4)).append("</b> qty.) ")
                                                .append("</font>&nbsp;&nbsp;&nbsp;&nbsp;= <strong><font color='").append(bckColor).append("'>[").append(Utils.formatDecimal(item.CAPTURE_QTY, 4)).append("] picked").append("</font></strong>")
                                                .append("<br/>")
                                                .append("<hr/>");
                                    }
                                } else {
                                    // Shown when neither the cache nor the server produced any
                                    // component.
                                    l.append("<br><b><font color='#ff0000'>No Kit Items Found</font></b>");
                                }

                                // Runs on the main thread, after the synchronous part of the bind
                                // has already returned. The appended kit section completes the
                                // text started above.
                                myDisplay.append("<br/>").append(l);
                                holder.edtDesc.setText(Utils.fromHtml(myDisplay.toString()));
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                // The exception message is shown after the same "No Kit Items
                                // Found" wording used for an empty list. This lets the user tell a
                                // failure apart from a kit with no parts.
                                myDisplay.append("<br/><b><font color='#ff0000'>No Kit Items Found: ").append(e.getMessage()).append("</font></b>");
                                holder.edtDesc.setText(Utils.fromHtml(myDisplay.toString()));
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } else {
                // A holder recycled from a kit row gets its step buttons, controls and input back.
                holder.btnQtyAdd.setVisibility(View.VISIBLE);
                holder.btnQtyMinus.setVisibility(View.VISIBLE);
                holder.vwControls.setVisibility(View.VISIBLE);
                holder.txtQtyInput.setEnabled(true);
                myDisplay.append("<br>Invoice Qty.:<b>").append(Utils.formatDecimal(feedItem.QUANTITY)).append("</b>")
                        .append("<br>Dispatched Qty.:<b>").append(Utils.formatDecimal(feedItem.DISPATCHQTY)).append("</b>")
                        .append("<br>Balance Qty.:<b>").append(Utils.formatDecimal(balance)).append("</b>");
                holder.edtDesc.setText(Utils.fromHtml(myDisplay.toString()));
            }

            // lblTot shows the raw float text. The two inputs show the values passed through
            // Utils.formatDecimal with 4 decimals.
            holder.lblTot.setText(String.valueOf(feedItem.NEWQUANTITY));
            holder.txtQtyInput.setText(Utils.fromHtml(Utils.formatDecimal(feedItem.NEWQUANTITY, 4)));
            // Shows NOOFBOX, which for tile rows may have just been derived above.
            holder.txtBoxInput.setText(Utils.fromHtml(Utils.formatDecimal(feedItem.NOOFBOX, 4)));
            // btnEdit, the description and the total label all report onEditClick with the
            // position captured at bind.
            holder.btnEdit.setOnClickListener(view -> manipulationClickListener.onEditClick(view, position));

            holder.edtDesc.setOnClickListener(view -> manipulationClickListener.onEditClick(view, position));

            holder.lblTot.setOnClickListener(view -> manipulationClickListener.onEditClick(view, position));

            // Handles a hardware Enter. Checking ACTION_DOWN keeps the key's down and up events
            // from both committing the value. Returning true consumes the Enter, so the field
            // never receives it.
            holder.txtQtyInput.setOnKeyListener((view, i, keyEvent) -> {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
                    try {
                        // A null getText makes requireNonNull throw. The catch below turns that,
                        // or any parse failure, into a Toast.
                        float r = Utils.String2Float(Objects.requireNonNull(holder.txtQtyInput.getText()).toString());
                        float SQMBox = feedItem.SQMBOX;
                        int noOfBox = 0;
                        if (isTileItem) {
                            // Boxes are rounded up from the quantity. For example, 3.0 with SQMBOX
                            // 1.44 gives 3 boxes, and 1.0 gives 1. A zero or any non-tile quantity
                            // reports 0 boxes.
                            if (r != 0 && SQMBox != 0) {
                                noOfBox = (int) Math.ceil(r / SQMBox);
                            }
                        }
                        // A negative entry resets the text to "0" and the listener is not called.
                        // For example, -2 shows "0", and nothing is reported.
                        if (r >= 0) {
                            // Rewriting with String.valueOf(float) normalises the text, so an
                            // entry of "3" becomes "3.0".
                            holder.txtQtyInput.setText(String.valueOf(r));
                            holder.txtBoxInput.setText(String.valueOf(noOfBox));
                            manipulationClickListener.onUpdateClick(view, position, r, noOfBox);
                        } else {
                            holder.txtQtyInput.setText("0");
                        }
                        // Runs for both valid and negative entries. With validate_before_edit off,
                        // the input stays enabled.
                        holder.txtQtyInput.setEnabled(!validate_before_edit);
                    } catch (Exception ex) {
                        Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_LONG).show();
                        ex.fillInStackTrace();
                    }
                    return true;
                }
                return false;
            });


            // The soft keyboard's Done action repeats the Enter handler's arithmetic. Here the
            // TextView is passed as the caller.
            holder.txtQtyInput.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        float r = Utils.String2Float(Objects.requireNonNull(holder.txtQtyInput.getText()).toString());
                        float SQMBox = feedItem.SQMBOX;
                        int noOfBox = 0;
                        if (isTileItem) {
                            if (r != 0 && SQMBox != 0) {
                                noOfBox = (int) Math.ceil(r / SQMBox);
                            }
                        }
                        if (r >= 0) {
                            holder.txtQtyInput.setText(String.valueOf(r));
                            holder.txtBoxInput.setText(String.valueOf(noOfBox));
                            manipulationClickListener.onUpdateClick(textView, position, r, noOfBox);
                        } else {
                            holder.txtQtyInput.setText("0");
                        }
                        holder.txtQtyInput.setEnabled(!validate_before_edit);
                    } catch (Exception ex) {
                        Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_LONG).show();
                        ex.fillInStackTrace();
                    }
                    return true;
                }
                return false;
            });

            // Steps from the text currently in the input, not from the model. For example, "2.5"
            // becomes 3.5, and with SQMBOX 1.44 that is ceil(2.43) = 3 boxes.
            holder.btnQtyAdd.setOnClickListener(view -> {
                try {
                    float r = Utils.String2Float(Objects.requireNonNull(holder.txtQtyInput.getText()).toString()) + 1;
                    float SQMBox = feedItem.SQMBOX;
                    int noOfBox = 0;
                    if (isTileItem) {
                        if (r != 0 && SQMBox != 0) {
                            noOfBox = (int) Math.ceil(r / SQMBox);
                        }
                    }

                    // After adding 1, only a typed value below -1 fails this check and is reset to
                    // "0".
                    if (r >= 0) {
                        holder.txtQtyInput.setText(String.valueOf(r));
                        holder.txtBoxInput.setText(String.valueOf(noOfBox));
                        manipulationClickListener.onUpdateClick(view, position, r, noOfBox);
                    } else {
                        holder.txtQtyInput.setText("0");
                    }
                } catch (Exception ex) {
                    Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_LONG).show();
                    ex.fillInStackTrace();
                }
            });

            // Steps down only when the result stays at or above zero. For example, "0.5" would
            // give -0.5, so the text is left as it was and nothing is reported.
            holder.btnQtyMinus.setOnClickListener(view -> {
                try {
                    float r = Utils.String2Float(Objects.requireNonNull(holder.txtQtyInput.getText()).toString()) - 1;
                    float SQMBox = feedItem.SQMBOX;
                    int noOfBox = 0;
                    if (r >= 0) {
                        if (isTileItem) {
                            if (r != 0 && SQMBox != 0) {
                                noOfBox = (int) Math.ceil(r / SQMBox);
                            }
                        }
                        holder.txtQtyInput.setText(String.valueOf(r));
                        holder.txtBoxInput.setText(String.valueOf(noOfBox));
                        manipulationClickListener.onUpdateClick(view, position, r, noOfBox);
                    }
                } catch (Exception ex) {
                    Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_LONG).show();
                    ex.fillInStackTrace();
                }
            });


            // Here the box count drives the quantity: boxes × SQMBOX, passed through
            // Utils.sg_RoundTo with 3. For example, 3 boxes with SQMBOX 1.44 give a product of
            // 4.32.
            holder.txtBoxInput.setOnKeyListener((view, i, keyEvent) -> {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
                    try {
                        int b = Utils.String2Int(Objects.requireNonNull(holder.txtBoxInput.getText()).toString());
                        // On non-tile rows a non-negative box entry leaves both inputs as they are
                        // and reports nothing. A negative entry on any row resets the box text to
                        // "0".
                        if (b >= 0) {
                            if (isTileItem) {
                                float sqQty = Utils.sg_RoundTo((b * feedItem.SQMBOX), 3);
                                holder.txtBoxInput.setText(String.valueOf(b));
                                // With b at least zero, the product is negative only if SQMBOX is
                                // negative. In that case the quantity shows "0" and nothing is
                                // reported.
                                if (sqQty >= 0) {
                                    holder.txtQtyInput.setText(String.valueOf(sqQty));
                                    manipulationClickListener.onUpdateClick(view, position, sqQty, b);
                                } else {
                                    holder.txtQtyInput.setText("0");
                                }
                            }
                        } else {
                            holder.txtBoxInput.setText("0");
                        }
                        // The box input is disabled after a confirmed entry when
                        // validate_before_edit is set, matching the quantity input.
                        holder.txtBoxInput.setEnabled(!validate_before_edit);
                    } catch (Exception ex) {
                        Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_LONG).show();
                        ex.fillInStackTrace();
                    }
                    return true;
                }
                return false;
            });

            // The Done action mirrors the box Enter handler, with the TextView passed as the
            // caller.
            holder.txtBoxInput.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        int b = Utils.String2Int(Objects.requireNonNull(holder.txtBoxInput.getText()).toString());
                        if (b >= 0) {
                            if (isTileItem) {
                                float sqQty = Utils.sg_RoundTo((b * feedItem.SQMBOX), 3);
                                holder.txtBoxInput.setText(String.valueOf(b));
                                if (sqQty >= 0) {
                                    holder.txtQtyInput.setText(String.valueOf(sqQty));
                                    manipulationClickListener.onUpdateClick(textView, position, sqQty, b);
                                } else {
                                    holder.txtQtyInput.setText("0");
                                }
                            }
                        } else {
                            holder.txtBoxInput.setText("0");
                        }
                        holder.txtBoxInput.setEnabled(!validate_before_edit);
                    } catch (Exception ex) {
                        Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_LONG).show();
                        ex.fillInStackTrace();
                    }
                    return true;
                }
                return false;
            });

            // Adds one box to the typed count. For example, "2" becomes 3 boxes, which with SQMBOX
            // 1.44 gives a product of 4.32. Non-tile rows ignore the click.
            holder.btnBoxAdd.setOnClickListener(view -> {
                try {
                    int b = Utils.String2Int(Objects.requireNonNull(holder.txtBoxInput.getText()).toString()) + 1;
                    if (b >= 0) {
                        if (isTileItem) {
                            float sqQty = Utils.sg_RoundTo((b * feedItem.SQMBOX), 3);
                            holder.txtBoxInput.setText(String.valueOf(b));
                            if (sqQty >= 0) {
                                holder.txtQtyInput.setText(String.valueOf(sqQty));
                                manipulationClickListener.onUpdateClick(view, position, sqQty, b);
                            } else {
                                holder.txtQtyInput.setText("0");
                            }
                        }
                    } else {
                        holder.txtBoxInput.setText("0");
                    }
                } catch (Exception ex) {
                    Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_LONG).show();
                    ex.fillInStackTrace();
                }
            });

            // Removes one box only when the result stays at or above zero. At "0" nothing changes
            // and nothing is reported.
            holder.btnBoxMinus.setOnClickListener(view -> {
                try {
                    int b = Utils.String2Int(Objects.requireNonNull(holder.txtBoxInput.getText()).toString()) - 1;
                    if (b >= 0) {
                        if (isTileItem) {

                            float sqQty = Utils.sg_RoundTo((b * feedItem.SQMBOX), 3);
                            holder.txtBoxInput.setText(String.valueOf(b));
                            if (sqQty >= 0) {
                                holder.txtQtyInput.setText(String.valueOf(sqQty));
                                manipulationClickListener.onUpdateClick(view, position, sqQty, b);
                            } else {
                                holder.txtQtyInput.setText("0");
                            }
                        }
                    }
                } catch (Exception ex) {
                    Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_LONG).show();
                    ex.fillInStackTrace();
                }
            });

        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }


    /**
     * Caches the row's child views, looked up once per inflated row. kitLookup ties the holder to
     * the kit query started by its latest bind.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        TextInputEditText txtQtyInput, txtBoxInput, txtDispatch;
        final Button btnQtyAdd, btnBoxAdd, btnQtyMinus, btnBoxMinus;
        TextView lblTot, edtQty, edtDesc, txtDispatchQty, txtInvQty, txtDispatchBalance;
        final View vwControls, vwInputs, vwInputBox;
        View vwBox;
        Button btnEdit;
        /**
         * Null until the holder first shows a kit row. It is replaced in onSubscribe and disposed
         * at the start of the next bind.
         */
        Disposable kitLookup;

        CustomViewHolder(View view) {
            super(view);
            this.txtQtyInput = view.findViewById(R.id.txtQtyInput);
            this.txtBoxInput = view.findViewById(R.id.txtBoxInput);
            this.btnQtyAdd = view.findViewById(R.id.btnQtyAdd);
            this.btnBoxAdd = view.findViewById(R.id.btnBoxAdd);
            this.btnQtyMinus = view.findViewById(R.id.btnQtyMinus);
            this.btnBoxMinus = view.findViewById(R.id.btnBoxMinus);
            this.lblTot = view.findViewById(R.id.lblTot);
            this.vwInputs = view.findViewById(R.id.vwInputs);
            this.vwInputBox = view.findViewById(R.id.vwInputBox);
            this.vwControls = view.findViewById(R.id.vwControls);
            this.edtDesc = view.findViewById(R.id.txtDesc);
            this.edtQty = view.findViewById(R.id.txtQty);
            this.btnEdit = view.findViewById(R.id.btnEdit);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * indexOf matches using DispatchGrid's equals. A match is replaced in place and its row
     * redrawn, while an item with no match is appended as a new last row.
     */
    public void updateItem(DispatchGrid dispatchGrid) {
        int index = feedItemList.indexOf(dispatchGrid);
        if (index >= 0) {
            feedItemList.set(index, dispatchGrid);
            notifyItemChanged(index);
        } else {
            feedItemList.add(dispatchGrid);
            // size() - 1 is the index the appended item just took.
            notifyItemInserted(feedItemList.size() - 1);
        }
    }

    /**
     * Holds a single listener, and a later call replaces the earlier one.
     */
    public void setOnManipulationListner(ManipulationClickListener onManipulationListener) {
        manipulationClickListener = onManipulationListener;
    }

    /**
     * position is the adapter index captured when the row was bound. txtQty and txtBox carry the
     * quantity and box count just written into the row's inputs.
     */
    public interface ManipulationClickListener {
        void onUpdateClick(View caller, int position, float txtQty, int txtBox);

        void onInfoClick(View caller, int position);

        void onEditClick(View caller, int position);
    }
}
