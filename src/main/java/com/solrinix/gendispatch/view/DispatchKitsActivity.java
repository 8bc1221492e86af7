/*
 * Lets a user capture a quantity for each component of one kit line on a dispatch document. DB_INI
 * reads the document header and line from the intent extras. DB_Connect then starts SetupPage,
 * which loads session parameters on a background thread before RefreshMethod reads the kit items,
 * recomputes the line's NEWQUANTITY and binds the list. A typed or scanned code goes through
 * ScanRecords, which matches it to a kit item and either opens the EditItem dialog or focuses that
 * row's quantity input. Every accepted quantity is saved by AddTrolley, which repeats the total
 * and NEWQUANTITY recompute, and Out hands the possibly changed line back to the caller.
 */
package com.solrinix.gendispatch.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.gendispatch.R;
import com.solrinix.gendispatch.SplashActivity;
import com.solrinix.gendispatch.control.SQLliteDB;
import com.solrinix.gendispatch.view.widget.RecyclerSlipKitsAdapter;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.DEBDISPHDR;
import com.solrinix.genesis_core.model.DispatchGrid;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.StkMaster;
import com.solrinix.genesis_core.model.TempKitItem;
import com.solrinix.genesis_core.view.BoldDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DispatchKitsActivity extends MyAppActivity {
	TextView txtLogo;
	RecyclerSlipKitsAdapter detailsAdapter;
	/**
	 * Set in SetupPage to true only when branch parameter 183 equals "Y" (case ignored).
	 */
	boolean CHECK_ONHAND = false;
	/**
	 * Set in SetupPage from branch parameter 187 equal to "Y"; when true, a scan match opens the
	 * EditItem dialog instead of focusing the row's quantity input.
	 */
	boolean VALIDATE_BARCODE = false;

	/**
	 * Assigned to this in onCreate before any other setup step, so every method that uses it must
	 * run after that assignment.
	 */
	private MyAppActivity curActivity = null;
	private DEBDISPHDR HEADER;
	private DispatchGrid LINE;
	private BoldDialog dialog_browser;
	private SwipeRefreshLayout swipeRefreshLayout;
	private SQLliteDB sDB;
	/**
	 * Kit items of the current line, replaced on each RefreshMethod and AddTrolley reload; adapter
	 * positions and indexOf lookups are resolved against this list.
	 */
	private List<TempKitItem> resultSerials = new ArrayList<>();
	/**
	 * Last trimmed code from the keyboard or the scanner, passed to ScanRecords.
	 */
	private String query = "";
	private LOCAL_SESSION session;
	private View EmptyView;
	private TextView MessageEmpty;
	private TextInputEditText edtStockcode;
	private RecyclerView listDoc;
	private TextView txtTotal;

	/**
	 * Reports RESULT_OK with Status "0" and, when present, the LINE whose NEWQUANTITY this screen
	 * may have changed. finish only schedules the close, so the code that called Out keeps running
	 * after it returns.
	 */
	void Out() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("Status", "0");
		if (LINE != null) {
			returnIntent.putExtra("LINE", LINE);
		}
		setResult(RESULT_OK, returnIntent);
		curActivity.finish();
	}

	/**
	 * The busy status shown here is cleared in SetupPage's onNext or onError.
	 */
	void DB_Connect() {
		StatusView(true, "Connecting....");
		SetupPage();
	}

	/**
	 * Needs session to exist already, because the reload reads session.USERCODE; onCreate creates
	 * it just before calling this.
	 */
	void DB_INI() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("LINE")) {
				LINE = (DispatchGrid) extras.get("LINE");
			}
			if (extras.containsKey("HEADER")) {
				HEADER = (DEBDISPHDR) extras.get("HEADER");
			}
		}
		// A missing header or line closes the screen through Out, because every later query is
		// keyed on HEADER and LINE.
		if (HEADER == null) {
			Out();
		}
		if (LINE == null) {
			Out();
		}

		if (GLOBAL_SESSION.NeedsRestart()) {
			GLOBAL_SESSION.ReloadSettings(curActivity, session);
			GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
		}
	}

	void loadHeader_Controls() {
		txtLogo = findViewById(R.id.txtHeader);
		txtLogo.setText(Utils.fromHtml("KIt Items"));
		Button btnDone = findViewById(R.id.btnDone);
		btnDone.setVisibility(View.GONE);
		Button btnBack = findViewById(R.id.btnBack);
		// The on-screen back button goes through Out so the caller receives the updated LINE.
		btnBack.setOnClickListener(v -> Out());
	}

	void loadEmpty_Controls() {
		EmptyView = findViewById(R.id.EmptyForm);
		MessageEmpty = findViewById(R.id.txtEmpty);
		ImageView img = findViewById(R.id.imgEmpty);
		Utils.DisplayImage(curActivity, GLOBAL_SESSION.Full_IMAGE_URL_360, img);
	}

	/**
	 * Toggles between the list and the empty-form view; the empty message text is set on every
	 * call.
	 */
	private void ShowRecords(boolean SHOW) {
		MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
		if (SHOW) {
			listDoc.setVisibility(View.VISIBLE);
			EmptyView.setVisibility(View.GONE);
		} else {
			listDoc.setVisibility(View.GONE);
			EmptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reloads the kit items for the header's CO, BRANCH, TXTP, DOCNO and the line's STOCKCODE,
	 * then sums CAPTURE_QTY. For example, items with QUANTITY 2 and captured 2, and QUANTITY 3 and
	 * captured 1, give a total of 3; because 3 - 1 > 0, NEWQUANTITY becomes 0. It then saves LINE
	 * through sDB and rebuilds the adapter.
	 */
	void RefreshMethod() {
		if (LINE == null || sDB == null) {
			Out();
			return;
		}

		float total = 0f;
		boolean ALL_CAPTURED = true;
		resultSerials = GLOBAL_SESSION.myDB.getKitItems(HEADER.CO, HEADER.BRANCH, HEADER.TXTP, HEADER.DOCNO, LINE.STOCKCODE);
		for (TempKitItem L : resultSerials) {
			if ((L.QUANTITY - L.CAPTURE_QTY) > 0) {
				ALL_CAPTURED = false;
			}
			total += L.CAPTURE_QTY;
		}

		// All-or-nothing: the line gets its open balance (QUANTITY - DISPATCHQTY) only when every
		// kit item is captured, otherwise 0. With an empty kit list the loop never runs, so
		// ALL_CAPTURED stays true and the line counts as fully captured.
		if (ALL_CAPTURED) {
			LINE.NEWQUANTITY = LINE.QUANTITY - LINE.DISPATCHQTY;
		} else {
			LINE.NEWQUANTITY = 0;
		}

		sDB.updateDispatchItem(LINE);
		// The captured total is displayed with 4 decimals.
		txtTotal.setText(Utils.formatDecimal(total, 4));

		// A new adapter is built on every refresh, so click positions index into this
		// resultSerials list.
		detailsAdapter = new RecyclerSlipKitsAdapter(curActivity, resultSerials);
		detailsAdapter.setOnItemClickListener(new RecyclerSlipKitsAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
			}

			@Override
			public void onDeleteClick(View view, int position) {
			}

			// Accepts qty up to the item's QUANTITY. With QUANTITY 3, qty 3 gives 0 >= 0 and is
			// saved through AddTrolley, while 3.5 shows the error. Items with an empty STOCKCODE
			// are ignored.
			@Override
			public void onUpdateClick(View view, int position, float qty) {
				TempKitItem stk = resultSerials.get(position);
				if (stk == null || stk.STOCKCODE.isEmpty()) {
					return;
				}
				if ((stk.QUANTITY - qty) >= 0) {
					stk.CAPTURE_QTY = qty;
					AddTrolley(stk);
				} else {
					ErrorDialog("Sorry, Only <b>" + Utils.formatDecimal(stk.QUANTITY, 4) + "</b> Needed For <strong>" + stk.DESCRIPTION1 + "</strong>", new DialogListenerCallback() {
						@Override
						public void onClose() {
							edtStockcode.requestFocus();
						}

						@Override
						public void onError(Throwable error) {
							edtStockcode.requestFocus();
						}
					});
					return;
				}
			}
		});
		listDoc.setAdapter(detailsAdapter);
		// The list is shown only when the kit has at least one item.
		ShowRecords((!resultSerials.isEmpty()));
		edtStockcode.requestFocus();
	}

	/**
	 * Builds the quantity dialog inside a post to the main looper, so it can be called from any
	 * callback. The dialog title uses LINKCODE when it is non-empty, otherwise STOCKCODE.
	 */
	void EditItem(final TempKitItem stk) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(() -> {
			try {
				if (stk == null) {
					ErrorDialog("Invalid Stock Selected");
					StatusView(false, "");
					return;
				}

				if (dialog_browser != null) {
					dialog_browser.dismiss();
				}
				edtStockcode.setText("");
				String myCode = stk.STOCKCODE;
				if (stk.LINKCODE != null) {
					if (!stk.LINKCODE.isEmpty()) {
						myCode = stk.LINKCODE;
					}
				}

				StringBuilder mHTML = new StringBuilder("<b>");
				// The dialog message is the bold description followed by the item's full QUANTITY
				// as the balance.
				mHTML.append(stk.DESCRIPTION1).append("</b><br><br>Balance Qty.:<b>");

				BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
				dialog.setContentView(R.layout.dialog_qty_box);
				TextView title = dialog.findViewById(R.id.title);

				EditText edtQty = dialog.findViewById(R.id.txtQty);
				EditText edtBox = dialog.findViewById(R.id.txtBox);
				TextView lblBox = dialog.findViewById(R.id.lblBox);
				ImageButton imgBoxMinus = dialog.findViewById(R.id.btnBoxMinus);
				ImageButton imgBoxPlus = dialog.findViewById(R.id.btnBoxAdd);
				ImageButton imgQtyMinus = dialog.findViewById(R.id.btnQtyMinus);
				ImageButton imgQtyPlus = dialog.findViewById(R.id.btnQtyAdd);
				View vwBox = dialog.findViewById(R.id.vwBox);

				TextView txtInfo = dialog.findViewById(R.id.message);

				mHTML.append(Utils.formatDecimal(stk.QUANTITY)).append("</b>");
				// The box row is hidden, so only the quantity controls are visible even though box
				// buttons are wired below.
				vwBox.setVisibility(View.GONE);
				lblBox.setVisibility(View.GONE);

				ImageButton imgClose = dialog.findViewById(R.id.btnClose);
				imgClose.setOnClickListener(view -> dialog.dismiss());
				txtInfo.setText(Utils.fromHtml(mHTML.toString()));

				InputMethodManager imm = (InputMethodManager)
						getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edtQty, InputMethodManager.SHOW_IMPLICIT);

				Button btnAdd = dialog.findViewById(R.id.button);
				Button btnInfo = dialog.findViewById(R.id.btnInfo);
				btnInfo.setVisibility(View.GONE);

				// The field is prefilled with the current CAPTURE_QTY, but the focus listener
				// clears it when focused, so the user types a fresh value.
				edtQty.setText(Utils.formatWeight(stk.CAPTURE_QTY));
				edtQty.setSelectAllOnFocus(true);
				edtQty.setOnFocusChangeListener((v, hasFocus) -> {
					if (hasFocus) {
						edtQty.setText("");
					}
				});
				txtInfo.setText(Utils.fromHtml(mHTML.toString()));

				imgBoxMinus.setOnClickListener(view -> edtBox.setText(String.valueOf(Utils.String2Float(edtBox.getText().toString()) - 1f)));

				imgBoxPlus.setOnClickListener(view -> edtBox.setText(String.valueOf(Utils.String2Float(edtBox.getText().toString()) + 1f)));

				// Plus and minus parse the current text and step it by 1; minus stops at 0.
				imgQtyMinus.setOnClickListener(view -> edtQty.setText(String.valueOf(Math.max(0f, Utils.String2Float(edtQty.getText().toString()) - 1f))));

				// Plus has no upper limit; the QUANTITY cap is checked only when Add is pressed.
				imgQtyPlus.setOnClickListener(view -> edtQty.setText(String.valueOf(Utils.String2Float(edtQty.getText().toString()) + 1f)));

				// Saves only when Qty <= QUANTITY. With QUANTITY 4, entering 4 saves and closes
				// the dialog, while 5 shows the maximum and leaves the dialog open. A parse or
				// save exception shows the error and closes the dialog.
				btnAdd.setOnClickListener(view -> {
					try {
						float Qty = Utils.String2Float(edtQty.getText().toString());

						if (Qty <= stk.QUANTITY) {
							stk.CAPTURE_QTY = Qty;
							AddTrolley(stk);
							dialog.dismiss();
						} else {
							ErrorDialog("Maximum Value Is: <b>" + Utils.formatDecimal(stk.QUANTITY) + "</b>");
						}
					} catch (Exception ex) {
						ErrorDialog(ex.getMessage());
						dialog.dismiss();
					}
				});
				title.setText(Utils.fromHtml("CODE: " + myCode));
				// Clears the busy status left from the scan before the dialog appears.
				StatusView(false, "");
				dialog.show();
			} catch (Exception ex) {
				ErrorDialog(ex.getMessage());
				StatusView(false, "");
			}
		});
	}

	void loadMain_Controls() {

		listDoc = findViewById(R.id.lstEvents);
		TextView txtHeader = findViewById(R.id.edtHeader);
		txtTotal = findViewById(R.id.txtTotal);
		swipeRefreshLayout = findViewById(R.id.swiperefresh);
		listDoc.setLayoutManager(new LinearLayoutManager(this));
		listDoc.setItemAnimator(new DefaultItemAnimator());

		edtStockcode = findViewById(R.id.edtStockcode);

		// The spinner is stopped at once and RefreshMethod reloads synchronously.
		swipeRefreshLayout.setOnRefreshListener(() -> {
			swipeRefreshLayout.setRefreshing(false);
			RefreshMethod();
		});

		// Only ACTION_DOWN of Enter or Search triggers a lookup; returning true consumes that key.
		edtStockcode.setOnKeyListener((v, keyCode, event) -> {
			if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
					((keyCode == KeyEvent.KEYCODE_ENTER) ||
							(keyCode == KeyEvent.KEYCODE_SEARCH))) {
				// Unlike the scanner path below, an empty entry is still sent to ScanRecords.
				query = Objects.requireNonNull(edtStockcode.getText()).toString().trim();
				StatusView(true, "Getting Stock Details..");
				ScanRecords(query);
				return true;
			}
			return false;
		});

		// Scanner results arrive through MyAppActivity's listener; empty results are ignored.
		curActivity.setOnScanListner((result, source) -> {
			if (!result.isEmpty()) {
				query = result;
				StatusView(true, "Getting Stock Details..");
				ScanRecords(query);
			}
		});

		if (LINE != null) {
			txtHeader.setText(Utils.fromHtml("<strong>" + LINE.STOCKCODE + "</strong> - " + LINE.DESCRIPTION1));
		}
		// DB_Connect calls StatusView, so this method must run after loadStatus_Controls, which is
		// why onCreate calls it last.
		DB_Connect();
		edtStockcode.requestFocus();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the load*_Controls methods look up their views.
		setContentView(R.layout.activity_dispatch_kits);
		try {
			Binding(SplashActivity.class);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			curActivity = this;
			session = new LOCAL_SESSION(this);
			sDB = new SQLliteDB(this);
			// sDB and session are created before DB_INI and the control loaders, which depend on
			// them. Any exception during setup is shown in an error dialog instead of ending
			// onCreate.
			DB_INI();

			loadEmpty_Controls();
			loadStatus_Controls();
			loadHeader_Controls();
			loadMain_Controls();

		} catch (Exception ex) {
			ex.fillInStackTrace();
			ErrorDialog(ex.getMessage());
		}
	}

	@Override
	public void onBackPressed() {
		// The hardware back path sets no result of its own, unlike Out, so no LINE is returned
		// this way.
		super.onBackPressed();
		curActivity.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Recreates the local database helper only if it is null; onDestroy closes it.
			if (sDB == null) {
				sDB = new SQLliteDB(this);
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (sDB != null) {
				sDB.close();
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
	}

	/**
	 * Does nothing without a LINE. In the background it loads the local parameters and then
	 * overwrites keys 0 and 1 with "0"/"Done", or with "E-0006" and the exception message if
	 * updateKitItem_ID throws. The main-thread handler checks key 0 for success.
	 */
	private void AddTrolley(final TempKitItem stk) {
		if (LINE != null) {
			StatusView(true, "Update..." + stk.DESCRIPTION1);
			Observable.fromCallable(() -> {
				// BACKGROUND THREAD
				SparseArray<String> mapCB = GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
				try {
					GLOBAL_SESSION.myDB.updateKitItem_ID(stk);
					mapCB.put(0, "0");
					mapCB.put(1, "Done");
				} catch (Exception e) {
					e.fillInStackTrace();
					mapCB.put(0, "E-0006");
					mapCB.put(1, e.getMessage());
				}
				return mapCB;
			})
				.subscribeOn(Schedulers.io()) // Run fetch setup on background thread
				.observeOn(AndroidSchedulers.mainThread()) // Callback to main thread
				.subscribe(new Observer<SparseArray<String>>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onNext(SparseArray<String> localParam) {
						StatusView(false, "");
						try {
							if ((LINE == null) || (sDB == null)) return;
							// Key 0 equal to "0" means the kit item was written.
							boolean IS_OK = Utils.Number_Map_String(localParam, 0).equalsIgnoreCase("0");
							if (IS_OK) {
								edtStockcode.setText("");
								// Only the changed row is refreshed in the adapter; no new adapter
								// is built.
								if (detailsAdapter != null) detailsAdapter.updateItem(stk);
								float total = 0f;
								boolean ALL_CAPTURED = true;
								// Repeats RefreshMethod's all-or-nothing recompute. resultSerials
								// now points to this fresh list, while the adapter keeps the list
								// it was built with.
								resultSerials = GLOBAL_SESSION.myDB.getKitItems(HEADER.CO, HEADER.BRANCH, HEADER.TXTP, HEADER.DOCNO, LINE.STOCKCODE);
								for (TempKitItem L : resultSerials) {
									if ((L.QUANTITY - L.CAPTURE_QTY) > 0) {
										ALL_CAPTURED = false;
									}
									total += L.CAPTURE_QTY;
								}

								if (ALL_CAPTURED) {
									LINE.NEWQUANTITY = LINE.QUANTITY - LINE.DISPATCHQTY;
								} else {
									LINE.NEWQUANTITY = 0;
								}
								sDB.updateDispatchItem(LINE);
								txtTotal.setText(Utils.formatDecimal(total, 4));
								edtStockcode.requestFocus();
							} else {
								// Shows the stored error text from key 1 and returns focus to the
								// scan field on close.
								ErrorDialog(Utils.Number_Map_String(localParam, 1), new DialogListenerCallback() {
									@Override
									public void onClose() {
										edtStockcode.requestFocus();
									}

									@Override
									public void onError(Throwable error) {
										edtStockcode.requestFocus();
									}
								});
							}
						} catch (Exception e) {
							ErrorDialog(e.getMessage(), new DialogListenerCallback() {
								@Override
								public void onClose() {
									edtStockcode.requestFocus();
								}

								@Override
								public void onError(Throwable error) {
									edtStockcode.requestFocus();
								}
							});
						}
					}

					@Override
					public void onError(Throwable error) {
						StatusView(false, "");
						ErrorDialog(error.getMessage(), new DialogListenerCallback() {
							@Override
							public void onClose() {
								edtStockcode.requestFocus();
							}

							@Override
							public void onError(Throwable error) {
								edtStockcode.requestFocus();
							}
						});
					}

					@Override
					public void onComplete() {
						// Called when the Observable finishes successfully
						StatusView(false, "");
					}
				});
		}
	}

	/**
	 * Does nothing without a LINE. In the background it loads the local parameters; when key 0 is
	 * "0", it makes sure SHARE_BRANCH is loaded and reads the two branch flags. On the main
	 * thread, success leads to RefreshMethod and failure shows the key 1 message.
	 */
	private void SetupPage() {
		if (LINE != null) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(() -> Observable.fromCallable(() -> {
				// BACKGROUND THREAD
				SparseArray<String> mapCB = GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
				boolean IS_OK = Utils.Number_Map_String(mapCB, 0).equalsIgnoreCase("0");
				if (IS_OK) {
					// Fallback order: cached SHARE_BRANCH, then the local database, then the
					// remote connection. The remote result is kept even if its SHSTK is still
					// empty.
					if (GLOBAL_SESSION.SHARE_BRANCH == null || GLOBAL_SESSION.SHARE_BRANCH.SHSTK == null || GLOBAL_SESSION.SHARE_BRANCH.SHSTK.isEmpty()) {
						GLOBAL_SESSION.SHARE_BRANCH = GLOBAL_SESSION.myDB.getSYSBRSHARE(GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH);
						if (GLOBAL_SESSION.SHARE_BRANCH == null || GLOBAL_SESSION.SHARE_BRANCH.SHSTK == null || GLOBAL_SESSION.SHARE_BRANCH.SHSTK.isEmpty()) {
							GLOBAL_SESSION.SHARE_BRANCH = GLOBAL_SESSION.connection.GetSYSBRSHARE();
						}
					}
					VALIDATE_BARCODE = Utils.Number_Map_String(GLOBAL_SESSION.BR_Param, 187).equalsIgnoreCase("Y");
					CHECK_ONHAND = Utils.Number_Map_String(GLOBAL_SESSION.BR_Param, 183).equalsIgnoreCase("Y");
				}
				return mapCB;
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Observer<SparseArray<String>>() {
				@Override
				public void onSubscribe(Disposable d) {

				}

				@Override
				public void onNext(SparseArray<String> localParam) {
					StatusView(false, "");
					try {
						boolean IS_OK = Utils.Number_Map_String(localParam, 0).equalsIgnoreCase("0");
						if (IS_OK) {
							RefreshMethod();
						} else {
							ErrorDialog(Utils.Number_Map_String(localParam, 1));
						}
					} catch (Exception e) {
						ErrorDialog(e.getMessage());
					}
				}

				@Override
				public void onError(Throwable e) {
					StatusView(false, "");
					ErrorDialog(e.getMessage());
				}

				@Override
				public void onComplete() {

				}
			}));
		}
	}

	/**
	 * Searches stock on a background thread using the session account, the header's warehouse and
	 * the code, with fixed flags. Each match's StockCode and LinkCode are then looked up as a
	 * component of this line's kit.
	 */
	private void ScanRecords(String keyin) {
		Handler handler = new Handler(Looper.getMainLooper());

		handler.post(() -> Observable.fromCallable(() -> {
			// BACKGROUND THREAD
			return GLOBAL_SESSION.connection.SearchStock(session.ACCOUNT, "01", HEADER.WH, keyin, true, false, true, false, false, true, 0, 0, false);
		}).subscribeOn(Schedulers.io()) // Run fetch setup on background thread
			.observeOn(AndroidSchedulers.mainThread()) // Callback to main thread
			.subscribe(new Observer<List<StkMaster>>() {
				@Override
				public void onSubscribe(Disposable d) {

				}

				@Override
				public void onNext(List<StkMaster> result) {
					StatusView(false, "");
					try {
						// Exactly one match: it is either a kit component or rejected with its
						// description.
						if (result.size() == 1) {
							StkMaster stk = result.get(0);
							final TempKitItem mItem = GLOBAL_SESSION.myDB.getKitItem(HEADER.CO, HEADER.BRANCH, HEADER.TXTP, HEADER.DOCNO, LINE.STOCKCODE, stk.StockCode, stk.LinkCode);
							if (mItem == null) {
								edtStockcode.setText("");
								ErrorDialog("Sorry, Product[" + stk.Description1 + "] Is Not On The Kit!!");
								edtStockcode.requestFocus();
							} else {
								// The row position comes from indexOf on resultSerials, so it
								// depends on how TempKitItem defines equality.
								final int position = resultSerials.indexOf(mItem);
								listDoc.scrollToPosition(position);
								edtStockcode.setText("");
								// With VALIDATE_BARCODE the quantity dialog opens. Otherwise the
								// code waits for a layout pass after the scroll, so the row's view
								// holder can exist before its quantity input is focused. The
								// listener removes itself so it runs only once.
								if (VALIDATE_BARCODE) {
									EditItem(mItem);
								} else {
									ViewTreeObserver observer = listDoc.getViewTreeObserver();
									observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
										@Override
										public void onGlobalLayout() {
											listDoc.getViewTreeObserver().removeOnGlobalLayoutListener(this);
											RecyclerView.ViewHolder viewHolder = listDoc.findViewHolderForAdapterPosition(position);
											if (viewHolder != null) {
												TextInputEditText edtQtyInput = viewHolder.itemView.findViewById(R.id.txtQtyInput);
												if (edtQtyInput != null) {
													// Now edtQtyInput is accessible
													edtQtyInput.setEnabled(true);
													edtQtyInput.requestFocus();
													edtQtyInput.selectAll();
												}
											}
										}
									});
								}
							}
						} else if (result.size() > 1) {
							boolean onKit = false;
							for (StkMaster stk : result) {
								final TempKitItem mItem = GLOBAL_SESSION.myDB.getKitItem(HEADER.CO, HEADER.BRANCH, HEADER.TXTP, HEADER.DOCNO, LINE.STOCKCODE, stk.StockCode, stk.LinkCode);
								if (mItem != null) {
									final int position = resultSerials.indexOf(mItem);
									listDoc.scrollToPosition(position);
									edtStockcode.setText("");
									if (VALIDATE_BARCODE) {
										EditItem(mItem);
									} else {
										ViewTreeObserver observer = listDoc.getViewTreeObserver();
										observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
											@Override
											public void onGlobalLayout() {
												listDoc.getViewTreeObserver().removeOnGlobalLayoutListener(this);
												RecyclerView.ViewHolder viewHolder = listDoc.findViewHolderForAdapterPosition(position);
												if (viewHolder != null) {
													TextInputEditText edtQtyInput = viewHolder.itemView.findViewById(R.id.txtQtyInput);
													if (edtQtyInput != null) {
														// Now edtQtyInput is accessible
														edtQtyInput.setEnabled(true);
														edtQtyInput.requestFocus();
														edtQtyInput.selectAll();
													}
												}
											}
										});
									}
									onKit = true;
									break;
								}
							}
							// None of the matches is an item of this kit.
							if (!onKit) {
								edtStockcode.setText("");
								ErrorDialog("Sorry, Product[" + keyin + "] Is Not On The Kit!!");
								edtStockcode.requestFocus();
							}
						} else {
							edtStockcode.setText("");
							ErrorDialog("Sorry, Product[" + keyin + "] Not Found!!", new DialogListenerCallback() {
								@Override
								public void onClose() {
									edtStockcode.requestFocus();
								}

								@Override
								public void onError(Throwable error) {
									edtStockcode.requestFocus();
								}
							});
							edtStockcode.requestFocus();
						}
						// Checked after every branch above, so a non-empty connection error
						// message is shown in addition to any earlier dialog.
						if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {

							ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage.toString(), new DialogListenerCallback() {
								@Override
								public void onClose() {
									edtStockcode.requestFocus();
								}

								@Override
								public void onError(Throwable error) {
									edtStockcode.requestFocus();
								}
							});
							edtStockcode.requestFocus();
						}
					} catch (Exception ex) {
						// Any exception while handling the result hides the list and shows the
						// empty form.
						ShowRecords(false);
						StatusView(false, "");
						ErrorDialog(ex.getMessage(), new DialogListenerCallback() {
							@Override
							public void onClose() {
								edtStockcode.requestFocus();
							}

							@Override
							public void onError(Throwable error) {
								edtStockcode.requestFocus();
							}
						});
						edtStockcode.requestFocus();
					}
				}

				@Override
				public void onError(Throwable error) {
					StatusView(false, "");
					ErrorDialog(error.getMessage(), new DialogListenerCallback() {
						@Override
						public void onClose() {
							edtStockcode.requestFocus();
						}

						@Override
						public void onError(Throwable error) {
							edtStockcode.requestFocus();
						}
					});
				}

				@Override
				public void onComplete() {

				}
			}));

	}
}
