/*
 * Shows the breakdown of one price reply, identified by reply_price_id from the launching intent.
 * getData posts that id, plus any locally saved formula version. Its response fills mData for the
 * list adapter, saves a returned formula for later calls, and builds the bottom button row.
 * detailBean is set only in that response; clicks, the rating flow and the calculator read it
 * afterwards. Report status moves from 0 (expose dialog) to 1 after a call, and to 2 when
 * ReportActivity returns OK. Every request is tagged with the class name, so onPause can cancel
 * them all when the activity is finishing.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SchemeCenterActivity;
import cn.com.dordevel.bargain.BargainLaunchActivity;
import cn.com.dordevel.bargain.BargainOrderChatRoomActivity;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.FormulaBean;
import cn.com.dordevel.beans.QuoteDetailBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.ab.ABUtil;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.ExposeDialog;
import cn.com.dordevel.widget.RatingBarDialog;
import cn.com.dordevel.widget.horizontallistview.AutoWeightItemHorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class QuoteDetailActivity extends BaseFragmentActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

	private AutoWeightItemHorizontalListView horizontallistview;

	/**
	 * One queue per activity; getData and the rating call add to it, and onPause cancels its
	 * tagged requests.
	 */
	private RequestQueue queue = null;

	private String reply_price_id = null;
	private String ask_price_id = null;

	private ListView mListView = null;
	private QuoteDetailAdapter mAdapter = null;
	/**
	 * Shared with QuoteDetailAdapter; rows are appended in onResponse and the rating callback
	 * edits them in place.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	/**
	 * Stays null until the first response arrives, which is why most handlers check it before use.
	 */
	private QuoteDetailBean detailBean = null;

	private ExposeDialog exposeDialog = null;
	private RatingBarDialog ratingBarDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quote_detail_layout);
		setTitle("报价明细");
		queue = Volley.newRequestQueue(this);

		reply_price_id = getIntent().getStringExtra("reply_price_id");
		ask_price_id = getIntent().getStringExtra("ask_price_id");

		initView();
		// Runs after initView, because the response writes into mAdapter and horizontallistview.
		getData();

		((GlobalVariable) getApplication()).umengEvent(QuoteDetailActivity.this, "OFFER_SALES_OPEN");
	}

	private void initView() {
		mListView = (ListView) findViewById(android.R.id.list);
		mAdapter = new QuoteDetailAdapter(this, mData);
		mListView.setAdapter(mAdapter);
		horizontallistview = (AutoWeightItemHorizontalListView) findViewById(R.id.horizontallistview);
	}

	private void getData() {
		showLoadingView(true);

		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("reply_price_id", reply_price_id);

		FormulaBean formulaBean = new FormulaBean();
		// A formula version is sent only when one was saved earlier and is not blank; otherwise
		// the server gets reply_price_id alone.
		if (formulaBean.unSerializable(this)) {
			String formula_version = formulaBean.getVersion();
			if (StringUtils.isNotBlank(formula_version)) {
				parameter.put("formula_version", formula_version);
			}
			FileUtil.saveLog("httpQuotedPriceDetailFun|formula_version:" + formula_version);
		}
		// method 1 = POST
		GsonRequest<QuoteDetailBean> gsonRequest = new GsonRequest<QuoteDetailBean>(this, 1,
				((GlobalVariable) getApplication()).getQuotedPriceDetailAPI(), QuoteDetailBean.class,
				new Response.Listener<QuoteDetailBean>() {

					@Override
					public void onResponse(final QuoteDetailBean bean) {
						// Each successful response appends to mData rather than replacing it.
						detailBean = bean;
						mData.addAll(bean.getListData());
						// The formula is stored only when it carries a version, so the next
						// getData or calcFun can read it back through FormulaBean.unSerializable.
						if (bean.getData() != null && bean.getData().getFormula() != null
								&& bean.getData().getFormula().getVersion() != null) {
							bean.getData().getFormula().serializable(QuoteDetailActivity.this);
						}

						// A missing or empty btn_list hides both the button strip and its
						// container; otherwise each button opens its link through
						// SchemeCenterActivity, with its login flag.
						if (bean.getData() == null || bean.getData().getBtn_list() == null
								|| bean.getData().getBtn_list().isEmpty()) {
							horizontallistview.setVisibility(View.GONE);
							findViewById(R.id.commands_layout).setVisibility(View.GONE);
						} else {
							final BottomAutoWeightItemArrayAdapter adapter = new BottomAutoWeightItemArrayAdapter(
									QuoteDetailActivity.this, bean.getData().getBtn_list(), horizontallistview);
							horizontallistview.setAdapter(adapter);
							horizontallistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									SchemeCenterActivity.startScheme(QuoteDetailActivity.this,
											adapter.getItem(position).getLinkUrl(),
											adapter.getItem(position).isLogin());
								}
							});
							horizontallistview.setVisibility(View.VISIBLE);
							findViewById(R.id.commands_layout).setVisibility(View.VISIBLE);
						}

						mAdapter.notifyDataSetChanged();
						dismissLoadingView();
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// On error only the loading view is dismissed; mData stays empty and
						// detailBean stays null.
						dismissLoadingView();
					}
				}, parameter);
		gsonRequest.setTag(this.getClass().getName());
		queue.add(gsonRequest);
	}

	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable) getApplication()).umengOnPause(this);
		// Requests are cancelled only when the activity is really closing, not on an ordinary
		// pause.
		if (isFinishing() && queue != null) {
			queue.cancelAll(this.getClass().getName());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		((GlobalVariable) getApplication()).umengOnResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_calculatorLayout:
			((GlobalVariable) getApplication()).umengEvent(QuoteDetailActivity.this, "COMPLETE_PRICE_FORECAST");
			calcFun();
			break;
		case R.id.ll_companyLayout:
			((GlobalVariable) getApplication()).umengEvent(QuoteDetailActivity.this, "DEALER_LOCAL_ENTER");
			// The clicked view's tag must hold the dealer, whose id is passed to MapViewActivity.
			QuoteDetailBean.Dealer dealer = (QuoteDetailBean.Dealer) v.getTag();
			Intent it = new Intent(this, MapViewActivity.class);
			it.putExtra("dealer_id", dealer.getId());
			startActivity(it);
			break;
		case R.id.loanscheme_item: {
			((GlobalVariable) getApplication()).umengEvent(QuoteDetailActivity.this, "OFFER_LOANDISCOUNT_OPEN");

			Intent intent = new Intent(QuoteDetailActivity.this, LoanDiscountDetailActivity.class);
			// Here the view's tag is read as the loan scheme id, and the model, price and user
			// details come from the loaded detailBean.
			intent.putExtra("id", (String) v.getTag());
			intent.putExtra("model_id", detailBean.getData().getModel_id());
			intent.putExtra("price", detailBean.getData().getPrice());
			intent.putExtra("phone", detailBean.getData().getUser().getPhone());
			intent.putExtra("userId", detailBean.getData().getUser().getUser_id());
			startActivity(intent);
			break;
		}
		case R.id.tv_report:
			if (detailBean != null && detailBean.getData() != null) {
				// Status 0 opens the expose dialog, 1 opens ReportActivity for a result, and 2
				// only says the quote was already reported.
				switch (detailBean.getData().getReport_status()) {
				case 0:
					exposeDialogFun();
					break;
				case 1: {
					Intent intent = new Intent(this, ReportActivity.class);
					intent.putExtra("reply_price_id", reply_price_id);
					// Request code 0 is the one onActivityResult checks before setting the status
					// to 2.
					startActivityForResult(intent, 0);
					break;
				}
				case 2:
					messageDialog.showDialogMessage("你已经投诉过该报价");
					break;
				}
			}
			break;
		case R.id.expose_btn:
			((GlobalVariable) getApplication()).umengEvent(QuoteDetailActivity.this, "OFFER_SALES_BARGAIN");
			startBargainLaunch(ask_price_id);
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog is built once and reused; confirming it places the call through callFun.
	 */
	private void exposeDialogFun() {
		if (detailBean != null && detailBean.getData() != null) {
			if (exposeDialog == null) {
				exposeDialog = new ExposeDialog(QuoteDetailActivity.this, new ExposeDialog.OnConfirm2ClickListener() {
					@Override
					public void onConfirmClick(String exposeString) {
						callFun();
					}
				});
			}
			exposeDialog.show();
		}
	}

	private void callFun() {
		if (detailBean != null) {
			String phone = detailBean.getData().getUser().getPhone();
			String userId = detailBean.getData().getUser().getUser_id();
			// Nothing happens without a non-blank phone. The call params use user_id as object_id,
			// and object_type is "user" when detailBean's type is 1 and "dealer" for any other
			// type.
			if (StringUtils.isNotBlank(phone)) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("object_id", userId);
				params.put("source", "quotations");
				params.put("term", "newcar");
				if (1 == detailBean.getType()) {
					((GlobalVariable) getApplication()).umengEvent(QuoteDetailActivity.this, "OFFER_SALES_CALL");
					params.put("object_type", "user");
				} else {
					((GlobalVariable) getApplication()).umengEvent(QuoteDetailActivity.this, "OFFER_STORE_CALL");
					params.put("object_type", "dealer");
				}
				((GlobalVariable) getApplication()).callFun(QuoteDetailActivity.this, phone, params, getIntent());

				// After a call, status 0 becomes 1, so the next report tap opens ReportActivity
				// instead of the expose dialog.
				if (detailBean.getData().getReport_status() == 0) {
					detailBean.getData().setReport_status(1);
				}
			}
		}
	}

	/**
	 * The calculator opens only when a saved formula with a non-blank version exists, detailBean
	 * is loaded and the price parses. Each other case shows the same error message.
	 */
	private void calcFun() {
		FormulaBean formulaBean = new FormulaBean();
		if (formulaBean.unSerializable(QuoteDetailActivity.this)) {
			String formula_version = formulaBean.getVersion();
			if (StringUtils.isNotBlank(formula_version)) {
				if (detailBean != null) {
					// Type 1 and any other type report different counter events; the intent is the
					// same either way.
					if (1 == detailBean.getData().getType()) {
						((GlobalVariable) getApplication()).umengEvent(QuoteDetailActivity.this, "OFFER_SALES_COUNTER");
					} else {
						((GlobalVariable) getApplication()).umengEvent(QuoteDetailActivity.this, "OFFER_STORE_COUNTER");
					}
					Intent intent = new Intent(QuoteDetailActivity.this, BuyCarCalculatorActivity.class);
					intent.putExtra("modelId", detailBean.getData().getModel_id());
					// The price must be a numeric string, for example "123400" gives 123400.0. Any
					// other price, null included, shows the error message instead.
					double reply_price;
					try {
						reply_price = Double.parseDouble((detailBean.getData().getPrice()));
					} catch (RuntimeException e) {
						messageDialog.showDialogMessage("落地价预估出现问题。");
						return;
					}
					intent.putExtra("reply_price", reply_price);
					startActivity(intent);
				} else {
					messageDialog.showDialogMessage("落地价预估出现问题。");
				}
			} else {
				messageDialog.showDialogMessage("落地价预估出现问题。");
			}
		} else {
			messageDialog.showDialogMessage("落地价预估出现问题。");
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// The rating is truncated to int, so anything below one star is ignored. The dialog also
		// opens only when the value differs from the stored satisfaction: with 4 stored, choosing
		// 4 does nothing.
		if ((int) ratingBar.getRating() > 0) {
			if (detailBean.getData().getSatisfaction() != ratingBar.getRating()) {
				ratingBarDialogFun(rating);
			}
		}
	}

	private void ratingBarDialogFun(float rating) {
		if (detailBean != null) {
			if (2 == detailBean.getData().getType()) {
				((GlobalVariable) getApplication()).umengEvent(QuoteDetailActivity.this, "OFFER_STORE_RATE_DIALOG");
			}

			// The first opening builds the dialog with the chosen rating, and later openings only
			// update its stars. After a successful submit the field is nulled, so the next opening
			// builds a new dialog.
			if (ratingBarDialog == null) {
				ratingBarDialog = new RatingBarDialog(this, rating, new RatingBarDialog.OnConfirmClickListener() {
					@Override
					public void onConfirmClick(int numStars) {
						httpQuotedPriceDetailRatingFun(numStars);
					}
				});
			} else {
				ratingBarDialog.setRationgNumstars(rating);
			}
			ratingBarDialog.show();
		}
	}

	private void httpQuotedPriceDetailRatingFun(final int rating) {
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("reply_price_id", reply_price_id);
		// The integer is sent as a decimal string, for example 3 becomes "3".
		parameter.put("satisfaction", "" + rating);

		// method 1 = POST
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, 1,
				((GlobalVariable) getApplication()).getSatisfactionAPI(), BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean result) {
						if (1 == detailBean.getData().getType()) {
							((GlobalVariable) getApplication()).umengEvent(QuoteDetailActivity.this, "OFFER_SALES_RATE");
						} else {
							((GlobalVariable) getApplication()).umengEvent(QuoteDetailActivity.this,
									"OFFER_STORE_RATE_SUCCESS");
						}

						messageDialog.showDialogMessage("满意度打分成功");
						// Dropping the reference makes the next rating build a new dialog.
						if (ratingBarDialog != null) {
							ratingBarDialog = null;
						}
						detailBean.getData().setSatisfaction(rating);
						// Only the first row whose itemType is satisfaction gets the new value;
						// the adapter is not notified here.
						for (Map<String, Object> map : mData) {
							QuoteDetailAdapter.QuoteDetailItemType itemType = (QuoteDetailAdapter.QuoteDetailItemType) map.get("itemType");
							if (itemType == QuoteDetailAdapter.QuoteDetailItemType.satisfaction) {
								map.put("satisfaction", rating);
								break;
							}
						}
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
					}
				}, parameter);
		gsonRequest.setTag(this.getClass().getName());
		queue.add(gsonRequest);
	}

	private void startBargainLaunch(String ask_price_id) {
		// ABUtil.isBargainWay chooses the screen. One branch opens the chat room with the
		// non-order ask-price type, the other opens the launch screen with onekey_flg set. Both
		// pass ask_price_id.
		if (ABUtil.isBargainWay(this)) {
			Intent it = new Intent(QuoteDetailActivity.this, BargainOrderChatRoomActivity.class);
			it.putExtra("type", BargainOrderChatRoomActivity.TYPE_NON_ORDER_ASKPRICE);
			it.putExtra("ask_price_id", ask_price_id);
			startActivity(it);
		} else {
			Intent it = new Intent(QuoteDetailActivity.this, BargainLaunchActivity.class);
			it.putExtra("onekey_flg", true);
			it.putExtra("ask_price_id", ask_price_id);
			startActivity(it);
		}
	}

	/**
	 * Both dialogs are dismissed and released when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (ratingBarDialog != null) {
			ratingBarDialog.dismiss();
			ratingBarDialog = null;
		}
		if (exposeDialog != null) {
			exposeDialog.dismiss();
			exposeDialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request code 0 marks the quote as reported, so the next report tap
		// shows the already-reported message.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			if (detailBean != null && detailBean.getData()!=null) {
				detailBean.getData().setReport_status(2);
			}
		}
	}
}
