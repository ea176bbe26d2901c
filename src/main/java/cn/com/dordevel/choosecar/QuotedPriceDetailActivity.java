/*
 * Shows one price quote for a car model, fetched by the reply id passed in the intent, and lets
 * the user call the party who quoted, rate the quote, complain about it, or open a purchase
 * calculator. Work is routed through one Handler: onCreate posts the fetch code, and the Volley
 * listeners post success or error codes back. The Handler then fills the views, stores the
 * returned formula, shows toasts and updates local state. The fetched bean sits in the shared
 * field data, which the click handlers read. Type 1 marks a salesperson's quote, and every other
 * type is treated as a dealer's.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.DealerInfoBean;
import cn.com.dordevel.beans.FormulaBean;
import cn.com.dordevel.beans.QuotedPriceDetailBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.db.DBHelper;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;
import cn.com.dordevel.widget.ExposeDialog;
import cn.com.dordevel.widget.QuotedPriceDetailTableGridView;
import cn.com.dordevel.widget.RatingBarDialog;
import cn.com.dordevel.widget.RoundImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 报价详情
 */
public class QuotedPriceDetailActivity extends SubPageFragmentActivity {
	
	/**
	 * Prefix for every line this screen writes through FileUtil.saveLog.
	 */
	private static final String LOGTAG = "QuotedPriceDetailActivity:";
	
	/**
	 * Handler message codes: each request has a start code (1, 4, 7), followed by its success and
	 * error codes.
	 */
	private final static int HTTP_QUOTED_PRICE_DETAIL = 1;
	private final static int HTTP_QUOTED_PRICE_DETAIL_SUCCEED = 2;
	private final static int HTTP_QUOTED_PRICE_DETAIL_ERROR = 3;
	private final static int HTTP_QUOTED_PRICE_DETAIL_EXPOSE = 4;
	private final static int HTTP_QUOTED_PRICE_DETAIL_EXPOSE_SUCCEED = 5;
	private final static int HTTP_QUOTED_PRICE_DETAIL_EXPOSE_ERROR = 6;
	private final static int HTTP_QUOTED_PRICE_DETAIL_RATING = 7;
	private final static int HTTP_QUOTED_PRICE_DETAIL_RATING_SUCCEED = 8;
	private final static int HTTP_QUOTED_PRICE_DETAIL_RATING_ERROR = 9;
	
	/**
	 * Both dialogs are built lazily and reused, and are dropped after a successful submit so the
	 * next use builds a fresh one.
	 */
	private RatingBarDialog ratingBarDialog = null;
	private ExposeDialog exposeDialog = null;

	/**
	 * Key of the quote, read from the intent and sent with every request this screen makes.
	 */
	private String reply_price_id;//报价id
	
	private RelativeLayout avatarRL;
	private RoundImageView avatarIV;
	private TextView vipTV;
	private TextView nameTV;
	private TextView dealeaNameTV;
	private TextView cataTv;
	private TextView cityTv;    /*城市*/
	private TextView salemanTv;  /*销售人员*/
	private TextView distanceTv;   /*距离*/
	private TextView effectiveTimeTv;
	private TextView timeTV;
	private TextView priceTV;
	private TextView calcTV;
	private TextView titleTV;
	private TextView contentTV;
	private LinearLayout additional_layout;
	private TextView additional_timeTV;
	private TextView additional_contentTV;
	private LinearLayout commands_layout;
	private LinearLayout call_layout;
	private TextView callHimBtn;
	private LinearLayout expose_layout;
	private TextView exposeBtn;
	/**
	 * Grid of comma-separated terms, filled by setView through TableAdapter.
	 */
	private QuotedPriceDetailTableGridView tableGV;
	private TableAdapter tableAdapter = null;
	private RatingBar scoreRB;
	private LinearLayout bottom_layout;
	private LinearLayout content_layout;
	
	private Handler handler = null;
	private RequestQueue mRequestQueue = null;
	/**
	 * Null until the detail response arrives, and written only by the detail listener; setView and
	 * the click handlers read it.
	 */
	private QuotedPriceDetailBean data = null;
	private CustomProgressDialog customProgressDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.quoted_price_detail_layout);
		
		this.setTitle(" ");
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		this.getActionBar().setDisplayShowHomeEnabled(false);
		this.getActionBar().setDisplayShowTitleEnabled(true);
		
		//报价id
		reply_price_id = this.getIntent().getStringExtra("reply_price_id");
		FileUtil.saveLog(LOGTAG + "onCreate|reply_price_id:" + reply_price_id);
		
		// Overwrites the "" default declared further down; getDiffPrice uses it to look up the
		// model's guide price, and calcFun passes it on.
		modelId = this.getIntent().getStringExtra("modelId");
		FileUtil.saveLog(LOGTAG + "onCreate|modelId:" + modelId);
		
		// Views must be bound before the Handler exists, because its success branch calls setView,
		// which uses these fields.
		this.initView();
		
		// Each branch is a separate if on msg.what, so a message runs only the branch whose code
		// matches it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The progress dialog is shown before the request goes out, and it is hidden again
				// by the success or error branch.
				if(HTTP_QUOTED_PRICE_DETAIL == msg.what) {
					QuotedPriceDetailActivity.this.showDialog();
					QuotedPriceDetailActivity.this.httpQuotedPriceDetailFun();
				}
				
				if(HTTP_QUOTED_PRICE_DETAIL_SUCCEED == msg.what) {
					QuotedPriceDetailActivity.this.setView();
					
					// The formula is saved only when it carries a version; a blank version leaves
					// the stored formula in place, and that stored version is sent on the next
					// fetch.
					if(StringUtils.isNotBlank(QuotedPriceDetailActivity.this.data.getData().getFormula().getVersion())) {
						QuotedPriceDetailActivity.this.data.getData().getFormula().serializable(QuotedPriceDetailActivity.this);
					}
					
					dismissDialog();
				}
				
				// On failure only the progress dialog is removed; the views keep their layout
				// state because setView never runs.
				if(HTTP_QUOTED_PRICE_DETAIL_ERROR == msg.what) {
					dismissDialog();
				}
				
				// msg.obj carries the complaint text; blank text sends no request.
				if(HTTP_QUOTED_PRICE_DETAIL_EXPOSE == msg.what) {
					if(StringUtils.isNotBlank((String)msg.obj)) {
						QuotedPriceDetailActivity.this.httpQuotedPriceDetailExposeFun((String)msg.obj);
					}
				}
				
				if(HTTP_QUOTED_PRICE_DETAIL_EXPOSE_SUCCEED == msg.what) {
					// The analytics event name depends on whether a salesperson or a dealer made
					// the quote.
					if(1 == QuotedPriceDetailActivity.this.data.getData().getType()) {
						((GlobalVariable)QuotedPriceDetailActivity.this.getApplication()).umengEvent(QuotedPriceDetailActivity.this,"OFFER_SALES_REPORT");
					}else {
						((GlobalVariable)QuotedPriceDetailActivity.this.getApplication()).umengEvent(QuotedPriceDetailActivity.this,"OFFER_STORE_REPORT");
					}
					Toast.makeText(QuotedPriceDetailActivity.this, "投诉成功", Toast.LENGTH_SHORT).show();
					
					// Dropping the reference makes the next complaint build a new dialog.
					if(null!=exposeDialog) {
						exposeDialog = null;
					}
					FileUtil.saveLog(LOGTAG + "Handler|HTTP_QUOTED_PRICE_DETAIL_EXPOSE_SUCCEED:");
				}
				
				if(HTTP_QUOTED_PRICE_DETAIL_EXPOSE_ERROR == msg.what) {
					FileUtil.saveLog(LOGTAG + "Handler|HTTP_QUOTED_PRICE_DETAIL_EXPOSE_ERROR:");
				}
				
				// arg1 carries the star count chosen in the rating dialog.
				if(HTTP_QUOTED_PRICE_DETAIL_RATING == msg.what) {
					QuotedPriceDetailActivity.this.httpQuotedPriceDetailRatingFun(msg.arg1);
				}
				
				if(HTTP_QUOTED_PRICE_DETAIL_RATING_SUCCEED == msg.what) {
					
					if(1 == QuotedPriceDetailActivity.this.data.getData().getType()) {
						((GlobalVariable)QuotedPriceDetailActivity.this.getApplication()).umengEvent(QuotedPriceDetailActivity.this,"OFFER_SALES_RATE");
					}else {
						((GlobalVariable)QuotedPriceDetailActivity.this.getApplication()).umengEvent(QuotedPriceDetailActivity.this,"OFFER_STORE_RATE_SUCCESS");
					}
					
					Toast.makeText(QuotedPriceDetailActivity.this, "满意度打分成功", Toast.LENGTH_SHORT).show();
					
					if(null!=ratingBarDialog) {
						ratingBarDialog = null;
					}
					
					// Stores the bar's value as the saved satisfaction so the change listener does
					// not reopen the dialog for the same score; the cast truncates, so 3.5 becomes
					// 3.
					QuotedPriceDetailActivity.this.data.getData().setSatisfaction((int)QuotedPriceDetailActivity.this.scoreRB.getRating());
					
					FileUtil.saveLog(LOGTAG + "Handler|HTTP_QUOTED_PRICE_DETAIL_RATING_SUCCEED:");
				}
				
				if(HTTP_QUOTED_PRICE_DETAIL_RATING_ERROR == msg.what) {
					FileUtil.saveLog(LOGTAG + "Handler|HTTP_QUOTED_PRICE_DETAIL_RATING_ERROR:");
				}
				
			}
		};
		// The fetch is started through the Handler rather than called directly, so the dialog and
		// the request begin from the message loop.
		handler.sendEmptyMessage(HTTP_QUOTED_PRICE_DETAIL);
	}
	
	/**
	 * Pairs with onResume to mark the analytics session for this screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable)this.getApplication()).umengOnPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		((GlobalVariable)this.getApplication()).umengOnResume(this);
	}
	
	/**
	 * The progress dialog is dismissed here so it is not left attached to a destroyed window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(null!=this.ratingBarDialog) {
			this.ratingBarDialog = null;
		}
		if(null!=this.exposeDialog) {
			this.exposeDialog = null;
		}
		
		if(null != this.customProgressDialog) {
			if(this.customProgressDialog.isShowing()) {
				this.customProgressDialog.dismiss();
			}
			this.customProgressDialog = null;
		}
	}
	
	/**
	 * Cancels pending requests before super.onStop; all three request methods tag their requests
	 * with this class name, so one call covers them all.
	 */
	@Override
	protected void onStop() {
		//取消网络请求
		if(null != mRequestQueue) {
			mRequestQueue.cancelAll(this.getClass().getName());
		}
		super.onStop();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		
		avatarRL = (RelativeLayout)findViewById(R.id.avatarRL);
		
		avatarIV = (RoundImageView)findViewById(R.id.avatarIV);
		// Tapping the avatar or the name opens the salesperson page through infoFun, which acts
		// only for type 1 quotes.
		avatarIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuotedPriceDetailActivity.this.infoFun();
			}
		});
		
		vipTV =(TextView)findViewById(R.id.vipTV);
		
		nameTV = (TextView)findViewById(R.id.nameTV);
		nameTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuotedPriceDetailActivity.this.infoFun();
			}
		});
		
		salemanTv = (TextView)findViewById(R.id.salemanTv);
		
		dealeaNameTV = (TextView)findViewById(R.id.dealeaNameTV);
		dealeaNameTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only dealer quotes open the dealer page; the id must be numeric text, or
				// Integer.parseInt throws NumberFormatException.
				if(null!=data && 1 != data.getData().getType()) {
					DealerInfoBean info = new DealerInfoBean();
					info.setId(Integer.parseInt(data.getData().getId()));
					info.setName(data.getData().getCompany());
					info.setCategory(data.getData().getDealer_category());
					info.setAddress(data.getData().getAddress());
					info.setDistance(data.getData().getDistance());
					
					Intent intent = new Intent(QuotedPriceDetailActivity.this,DealerMainActivity.class);
					intent.putExtra("dealer", info);
					startActivity(intent);
				}
				
			}
		});
		
		cataTv = (TextView)findViewById(R.id.cataTv);
		cityTv = (TextView)findViewById(R.id.cityTv);
		distanceTv = (TextView)findViewById(R.id.distanceTv);
		effectiveTimeTv = (TextView)findViewById(R.id.effectiveTimeTv);
		callHimBtn = (TextView)findViewById(R.id.callHimBtn);
		timeTV = (TextView)findViewById(R.id.timeTV);
		priceTV = (TextView)findViewById(R.id.priceTV);
		
		calcTV = (TextView)findViewById(R.id.calcTV);
		// Opens the calculator through calcFun, which needs a stored formula and a positive price.
		calcTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuotedPriceDetailActivity.this.calcFun();
			}
		});
		
		titleTV = (TextView)findViewById(R.id.titleTV);
		contentTV = (TextView)findViewById(R.id.contentTV);
		
		additional_layout = (LinearLayout)findViewById(R.id.additional_layout);
		additional_timeTV = (TextView)findViewById(R.id.additional_timeTV);
		additional_contentTV = (TextView)findViewById(R.id.additional_contentTV);
		
		commands_layout = (LinearLayout)findViewById(R.id.commands_layout);
		call_layout = (LinearLayout)findViewById(R.id.call_layout);
		// Calling also moves report_status from 0 to 1 (see callFun), which changes what the
		// complaint button does.
		call_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuotedPriceDetailActivity.this.callFun();
			}
		});
		expose_layout = (LinearLayout)findViewById(R.id.expose_layout);
		exposeBtn = (TextView)findViewById(R.id.expose_btn);
		exposeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// report_status drives the complaint flow: 0 opens the confirm dialog, 1 opens
				// ReportActivity with request code 0 (an OK result sets it to 2 in
				// onActivityResult), and 2 only shows a message that the quote was already
				// reported.
				if(null!=data && null!=data.getData()) {
					
					switch (data.getData().getReport_status()) {
					case 0:
						QuotedPriceDetailActivity.this.exposeDialogFun();
						break;
					case 1:
						Intent intent = new Intent(QuotedPriceDetailActivity.this,ReportActivity.class);
						intent.putExtra("reply_price_id", reply_price_id);
						QuotedPriceDetailActivity.this.startActivityForResult(intent, 0);
						break;
					case 2:
						messageDialog.showDialogMessage("你已经投诉过该报价");
						break;
					default:
						break;
					}
				}
			}
		});
		
		tableGV = (QuotedPriceDetailTableGridView)findViewById(R.id.tableGV);
		
		scoreRB = (RatingBar)findViewById(R.id.scoreRB);
		// Also fires when setView sets the rating from the server value.
		scoreRB.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				
				// The dialog opens only for a nonzero score that differs from the saved
				// satisfaction. For example, with 3 saved, a tap on 4 opens it, while setView
				// setting 3 does not.
				if((int)scoreRB.getRating() > 0  && data.getData().getSatisfaction() != scoreRB.getRating()) {
					QuotedPriceDetailActivity.this.ratingBarDialogFun();
				}
			}
		});
		
		bottom_layout = (LinearLayout)findViewById(R.id.bottom_layout);
		content_layout = (LinearLayout)findViewById(R.id.content_layout);
		
		// Keeps touches on the bottom bar from being taken as sliding-menu drags.
		this.getSlidingMenu().addIgnoredView(bottom_layout);
	}
	
	/*
	 * 设置控件
	 */
	private void setView() {
		// Only salesperson quotes show the avatar block and the star badge.
		if(1 == data.getData().getType()) {
			avatarRL.setVisibility(View.VISIBLE);
			
			if(StringUtils.isNotBlank(data.getData().getAvatar())) {
				this.loadImage(data.getData().getAvatar(), avatarIV);
			}
			
			if(data.getData().getIs_star()) {
				vipTV.setVisibility(View.VISIBLE);
			}else {
				vipTV.setVisibility(View.GONE);
			}
		}else {
			avatarRL.setVisibility(View.GONE);
		}
		
        if (1 == data.getData().getType()) {
            nameTV.setText(data.getData().getName());
            salemanTv.setVisibility(View.VISIBLE);
        } else {
            // For a dealer quote with a name, the name and salesperson rows are hidden and the
            // company name becomes the white 20sp header.
            if (StringUtils.isNotEmpty(data.getData().getName())) {
                nameTV.setVisibility(View.GONE);
                salemanTv.setVisibility(View.GONE);
                dealeaNameTV.setTextColor(this.getResources().getColor(R.color.white));

                dealeaNameTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            }
        }
		
		
		dealeaNameTV.setText(data.getData().getCompany());
		
		if(StringUtils.isNotEmpty(data.getData().getDealer_category())) {
			cataTv.setText(data.getData().getDealer_category());
			cataTv.setVisibility(View.VISIBLE);
		}
		
		if(StringUtils.isNotEmpty(data.getData().getCity())) {
			cityTv.setText(data.getData().getCity());
		}
		
		// Distance is shown unless it is empty or exactly "0.0"; for example, "3.2" becomes
		// 距离3.2km.
		if(StringUtils.isNotEmpty(data.getData().getDistance()) && !"0.0".equalsIgnoreCase(data.getData().getDistance())) {
			distanceTv.setText("距离" + data.getData().getDistance() + "km");
		}
		
		// Button text and complaint visibility both follow the quote type, and only salesperson
		// quotes can be reported.
		if(1 == data.getData().getType()) {
			callHimBtn.setText("与他联系");
			expose_layout.setVisibility(View.VISIBLE);
		}else {
			callHimBtn.setText("联系经销商");
			expose_layout.setVisibility(View.GONE);
		}
		
		// The call row appears only when a phone number is present.
		if(StringUtils.isNotBlank(data.getData().getPhone())) {
			call_layout.setVisibility(View.VISIBLE);
		}else {
			call_layout.setVisibility(View.GONE);
		}
		
		if(StringUtils.isNotEmpty(data.getData().getFirst_time())) {
			timeTV.setText(Util.getCreateTime(data.getData().getFirst_time()));
		}
		
		priceTV.setText(Util.formatNumber(data.getData().getReply_price(), 2, 2) + " ");
		
		if(StringUtils.isNotEmpty(data.getData().getReply_overtime())) {
			effectiveTimeTv.setText("（" + data.getData().getReply_overtime() + "前有效）");
		}
		
		// The text says whether the quote is below or above the model's guide price; text with 涨
		// (a rise) is colored red.
		String title = this.getDiffPrice(modelId, data.getData().getReply_price());
		
		if(StringUtils.isNotBlank(title)) {
			StringUtils.trim(title);
			titleTV.setText(title);
			if(title.indexOf("涨") != -1) {
				titleTV.setTextColor(this.getResources().getColor(R.color.red_color));
			}
		}
		
		// The content row is always shown, with placeholder text when the quote has no content.
		if(StringUtils.isNotEmpty(data.getData().getFirst_content())) {
			contentTV.setText("" + data.getData().getFirst_content());
			contentTV.setVisibility(View.VISIBLE);
		}else {
			contentTV.setText("暂无其他优惠");
			contentTV.setVisibility(View.VISIBLE);
		}
		
		// A second time of "0" counts as no supplement, the same as an empty one.
		if(StringUtils.isNotEmpty(data.getData().getSecond_time())) {
			if(!StringUtils.equals("0", data.getData().getSecond_time())) {
				additional_timeTV.setText(Util.getCreateTime(data.getData().getSecond_time()) + "补充：");
				additional_timeTV.setVisibility(View.VISIBLE);
			}else {
				additional_timeTV.setVisibility(View.GONE);
			}
		}else {
			additional_timeTV.setVisibility(View.GONE);
		}
		
		// The additional block is made visible here only when there is supplementary text.
		if(StringUtils.isNotEmpty(data.getData().getSecond_content())) {
			additional_contentTV.setText(data.getData().getSecond_content());
			additional_contentTV.setVisibility(View.VISIBLE);
			additional_layout.setVisibility(View.VISIBLE);
		}else {
			additional_contentTV.setVisibility(View.GONE);
		}
		
		// The grid lists sales_terms for salesperson quotes and reply_buycar_demand for dealer
		// quotes, each split on commas.
		if(1 == data.getData().getType()) {
			if(StringUtils.isNotBlank(data.getData().getSales_terms())) {
				tableAdapter = new TableAdapter(this,data.getData().getSales_terms());
				tableGV.setAdapter(tableAdapter);
				tableGV.setVisibility(View.VISIBLE);
			}else {
				tableGV.setVisibility(View.GONE);
			}
		}else {
			if(StringUtils.isNotBlank(data.getData().getReply_buycar_demand())) {
				tableAdapter = new TableAdapter(this,data.getData().getReply_buycar_demand());
				tableGV.setAdapter(tableAdapter);
				tableGV.setVisibility(View.VISIBLE);
			}else {
				tableGV.setVisibility(View.GONE);
			}
		}
		
		// This triggers the rating listener, but the value equals the saved satisfaction, so no
		// dialog opens.
		scoreRB.setRating((float)data.getData().getSatisfaction());
		
		// Runs after the call and complaint visibilities are set, and hides the command bar when
		// both are hidden.
		if(call_layout.getVisibility() != View.VISIBLE && expose_layout.getVisibility() != View.VISIBLE) {
			commands_layout.setVisibility(View.GONE);
		}else {
			commands_layout.setVisibility(View.VISIBLE);
		}
		
		// Content appears only once it has been filled.
		bottom_layout.setVisibility(View.VISIBLE);
		content_layout.setVisibility(View.VISIBLE);
	}
	
	/*
	 * 报价详情
	 */
	private void httpQuotedPriceDetailFun() {
		// One queue is created lazily and shared by all three requests.
		if(null == mRequestQueue) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		
		Map<String,String> parameter = new HashMap<String,String>();
		
		parameter.put("reply_price_id", reply_price_id);
		
		/*
		 * 加入本地已保存的计算公式版本号
		 */
		FormulaBean formulaBean = new FormulaBean();
		// unSerializable reports whether a formula was stored locally; its version is sent only
		// when it is not blank.
		if(formulaBean.unSerializable(this)) {
			String formula_version = formulaBean.getVersion();
			
			if(StringUtils.isNotBlank(formula_version)) {
				parameter.put("formula_version", formula_version);
			}
			FileUtil.saveLog(LOGTAG + "httpQuotedPriceDetailFun|formula_version:" + formula_version);
		}
		
		GsonRequest<QuotedPriceDetailBean> gsonRequest = new GsonRequest<QuotedPriceDetailBean>(this, 1, ((GlobalVariable)this.getApplication()).getQuotedPriceDetailAPI(),
				QuotedPriceDetailBean.class, new Response.Listener<QuotedPriceDetailBean>() {
					@Override
					public void onResponse(QuotedPriceDetailBean response) {
						// The response is stored before the success code is posted, so the Handler
						// branch reads the new bean.
						QuotedPriceDetailActivity.this.data = response;
						
						handler.sendEmptyMessage(HTTP_QUOTED_PRICE_DETAIL_SUCCEED);
						FileUtil.saveLog(LOGTAG + "httpQuotedPriceDetailFun|onResponse");
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(HTTP_QUOTED_PRICE_DETAIL_ERROR);
						FileUtil.saveLog(LOGTAG + "httpQuotedPriceDetailFun|onGsonErrorRespinse");
					}
				}, parameter);
		// This tag is what onStop cancels by.
		gsonRequest.setTag(this.getClass().getName());
		mRequestQueue.add(gsonRequest);
	}

	/*
	 * 满意度打分请求
	 */
	private void httpQuotedPriceDetailRatingFun(int numStars) {
		if(null == mRequestQueue) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		
		Map<String,String> parameter = new HashMap<String,String>();
		parameter.put("reply_price_id", reply_price_id);
		// The star count is sent as its decimal text, for example "4".
		parameter.put("satisfaction", "" + numStars);
		
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, 1, ((GlobalVariable)this.getApplication()).getSatisfactionAPI(),
				BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean response) {
						
						handler.sendEmptyMessage(HTTP_QUOTED_PRICE_DETAIL_RATING_SUCCEED);
						
						FileUtil.saveLog(LOGTAG + "httpQuotedPriceDetailRatingFun|onResponse");
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(HTTP_QUOTED_PRICE_DETAIL_RATING_ERROR);
						FileUtil.saveLog(LOGTAG + "httpQuotedPriceDetailRatingFun|onGsonErrorRespinse");
					}
				}, parameter);
		gsonRequest.setTag(this.getClass().getName());
		mRequestQueue.add(gsonRequest);
	}
	
	/*
	 * 报价详情点击"投诉"提交请求
	 */
	private void httpQuotedPriceDetailExposeFun(String content) {
		if(null == mRequestQueue) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		
		Map<String,String> parameter = new HashMap<String,String>();
		parameter.put("reply_price_id", reply_price_id);
		// content is the complaint text taken from the HTTP_QUOTED_PRICE_DETAIL_EXPOSE message.
		parameter.put("content", content);
		
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, 1, ((GlobalVariable)this.getApplication()).getQuotedPriceDetailExposeAPI(),
				BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean response) {
						handler.sendEmptyMessage(HTTP_QUOTED_PRICE_DETAIL_EXPOSE_SUCCEED);
						
						FileUtil.saveLog(LOGTAG + "httpQuotedPriceDetailExposeFun|onResponse");
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(HTTP_QUOTED_PRICE_DETAIL_EXPOSE_ERROR);
						FileUtil.saveLog(LOGTAG + "httpQuotedPriceDetailExposeFun|onGsonErrorRespinse");
					}
				}, parameter);
		gsonRequest.setTag(this.getClass().getName());
		mRequestQueue.add(gsonRequest);
	}
	
	/*
	 * 满意度打分
	 */
	private void ratingBarDialogFun() {
		// Acts only once a quote with an id has been loaded.
		if(null!=data && StringUtils.isNotBlank(data.getData().getId())) {
			
			// This event is logged only for type 2 quotes.
			if(2 == data.getData().getType()) {
				((GlobalVariable)this.getApplication()).umengEvent(this,"OFFER_STORE_RATE_DIALOG");
			}
			
			// The first call builds the dialog with the current bar value; later calls reuse it
			// and reset its stars to that value.
			if(null == ratingBarDialog) {
				ratingBarDialog = new RatingBarDialog(this,scoreRB.getRating(),new RatingBarDialog.OnConfirmClickListener() {
					@Override
					public void onConfirmClick(int numStars) {
						// The confirmation goes through the Handler, which starts
						// httpQuotedPriceDetailRatingFun with the chosen stars.
						Message message = new Message();
						message.what = HTTP_QUOTED_PRICE_DETAIL_RATING;
						message.arg1 = numStars;
						handler.sendMessage(message);
					}
				});
			}else {
				ratingBarDialog.setRationgNumstars(scoreRB.getRating());
			}
			ratingBarDialog.show();
		}
	}
	
	/*
	 * 报价详情点击"投诉"
	 */
	private void exposeDialogFun() {
		// Requires loaded detail data with a non-blank id.
		if(null!=data && null!=data.getData() && StringUtils.isNotBlank(data.getData().getId())) {
			if(null == exposeDialog) {
				// Confirming calls callFun, which moves report_status from 0 to 1, so the next tap
				// on the complaint button opens ReportActivity.
				exposeDialog = new ExposeDialog(this,new ExposeDialog.OnConfirm2ClickListener() {
					@Override
					public void onConfirmClick(String exposeString) {
						QuotedPriceDetailActivity.this.callFun();
					}
				});
			}
			exposeDialog.show();
		}
	}
	
	/**
	 * Only salesperson quotes lead anywhere, to their home page keyed by the quote's id.
	 */
	private void infoFun() {
		if(null != data) {
			FileUtil.saveLog(LOGTAG + "infoFun|type:" + data.getData().getType());
			
			if(1 == data.getData().getType()) {
				Intent intent = new Intent(this,SalerHomeActivity.class);
				intent.putExtra("sales_id", data.getData().getId());
				startActivity(intent);
			}
		}
	}
	
	/**
	 * 计算器
	 */
	private void calcFun() {
		
		// The calculator opens only with a stored formula that has a non-blank version and a
		// loaded price above zero; it receives the model id and that price.
		FormulaBean formulaBean = new FormulaBean();
		if(formulaBean.unSerializable(this)) {
			String formula_version = formulaBean.getVersion();
			
			if(StringUtils.isNotBlank(formula_version)) {
				FileUtil.saveLog(LOGTAG + "httpQuotedPriceDetailFun|calcFun|formula_version:" + formula_version);
				
				if(null!=data && 0.0 < data.getData().getReply_price()) {
					if(1 == data.getData().getType()) {
						((GlobalVariable)QuotedPriceDetailActivity.this.getApplication()).umengEvent(QuotedPriceDetailActivity.this,"OFFER_SALES_COUNTER");
					}else {
						((GlobalVariable)QuotedPriceDetailActivity.this.getApplication()).umengEvent(QuotedPriceDetailActivity.this,"OFFER_STORE_COUNTER");
					}
					
					Intent intent = new Intent(this,BuyCarCalculatorActivity.class);
					intent.putExtra("modelId", modelId);
					intent.putExtra("reply_price", data.getData().getReply_price());
					this.startActivity(intent);
					
				}
			}
		}
	}
	
	/*
	 * 调用电话
	 */
	private void callFun() {
		// Needs loaded data with a phone number; params tell the application's callFun what was
		// called, and object_type is user or dealer by quote type.
		if(null!=data && StringUtils.isNotBlank(data.getData().getPhone())) {
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("object_id", data.getData().getId());
			
			params.put("source", "quotations");
			params.put("term", "newcar");
			if(1 == data.getData().getType()) {
				//联系销售
				((GlobalVariable)this.getApplication()).umengEvent(this,"OFFER_SALES_CALL");
				
				params.put("object_type", "user");
			}else {
				//联系经销商
				((GlobalVariable)this.getApplication()).umengEvent(this,"OFFER_STORE_CALL");
				
				params.put("object_type", "dealer");
			}
			
			((GlobalVariable)this.getApplication()).callFun(this, data.getData().getPhone(), params,getIntent());
			
			// The first call unlocks the full complaint form by moving status 0 to 1; statuses 1
			// and 2 stay as they are.
			if(data.getData().getReport_status() == 0) {
				data.getData().setReport_status(1);
			}
		}
	}
	
	/**
	 * Adapter over the tokens of a comma-separated string. StringUtils.split drops empty tokens,
	 * so "a,,b" gives the two rows a and b.
	 */
	private  class TableAdapter extends BaseAdapter {
		
		private Context context = null;
		private LayoutInflater layoutInflater = null;
		private List<String> mData;

		public TableAdapter(Context context,String data) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
			
			mData = new ArrayList<String>();
			if(StringUtils.isNotEmpty(data)) {
				String[] temp = StringUtils.split(data,",");
				
				for(int i=0;i<temp.length;i++) {
					mData.add(temp[i]);
				}
			}
		}
		
		@Override
		public int getCount() {
			// An empty or null source string gives an empty list, and so zero rows.
			return mData!=null?mData.size():0;
		}

		@Override
		public Object getItem(int position) {
			return this.mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public List<String> getData() {
			return mData;
		}
		
		/**
		 * Joins the tokens with commas, so [a, b] gives "a,b", and an empty list gives "".
		 */
		public String getStringData() {
			String temp = "";
			
			if(null!=mData && 1 <= mData.size()) {
				for(int i=0;i<mData.size();i++) {
					if(StringUtils.isEmpty(temp)) {
						temp = mData.get(i);
					}else {
						temp += "," + mData.get(i);
					}
				}
			}
			return temp;
		}
		
		/**
		 * Reuses the list by clearing it, refills it from the new string, then tells the grid to
		 * redraw.
		 */
		public void setData(String data) {
			if(null==this.mData) {
				mData = new ArrayList<String>();
			}else {
				mData.clear();
			}
			
			if(StringUtils.isNotEmpty(data)) {
				String[] temp = StringUtils.split(data,",");
				
				for(int i=0;i<temp.length;i++) {
					mData.add(temp[i]);
				}
			}
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row view that holds one token.
			View view = layoutInflater.inflate(R.layout.quoted_price_detail_table_item, null);
			
			TextView contentTV = (TextView)view.findViewById(R.id.contentTV);
			contentTV.setText(mData.get(position));
			
			return view;
		}

	}
	
	/*
	 * 异步下载
	 */
	private void loadImage(String url,final ImageView imageView) {
		((GlobalVariable)getApplicationContext()).getAsyncImageLoader().loadDrawable(url, this.getClass().getName(), new AsyncImageLoader.ImageCallback() {
			// The image view is shown only once the drawable has arrived.
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}
	
	/**
	 * Replaced in onCreate by the intent extra.
	 */
	private String modelId = "";
	
	/*
	 * 报价与车型价格的差价描述
	 */
	private String getDiffPrice(String mid,double price) {
		// Compares the quote with the guide price stored for the model id, using exact BigDecimal
		// comparison of the two doubles.
		String sDiffPrice = "";
		
		double directionPrice = DBHelper.getInstance(this).getModel(mid).getPrice();
		
		BigDecimal val1 = new BigDecimal(price);
		BigDecimal val2 = new BigDecimal(directionPrice);
		// For example, a quote of 12.5 against a guide of 13.8 gives 降 plus 1.3 formatted by
		// Util.formatNumber, then 万. A quote above the guide gives 涨, and the difference is made
		// positive by Math.abs.
		if(val1.compareTo(val2) < 0) {
			sDiffPrice = "降";
		}else if(val1.compareTo(val2) > 0) {
			sDiffPrice = "涨";
		}else {
			// Equal prices return 降0万 at once, skipping the formatting.
			return  "降0万";
		}
		
		double diffPrice = directionPrice - price;
		sDiffPrice += Util.formatNumber(Math.abs(diffPrice), 2, 2) + "万";

		return sDiffPrice;
	}
	
	/**
	 * The progress dialog is created on demand and can be touched.
	 */
	private void showDialog() {
		
		if(null == customProgressDialog) {
			customProgressDialog = new CustomProgressDialog(this);
			customProgressDialog.setTouchAble(true);
		}
		customProgressDialog.show();
	}
	
	/**
	 * Nulls the field after dismissing it, so the next showDialog builds a new dialog.
	 */
	private void dismissDialog() {
		if(null != customProgressDialog) {
			if(customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			customProgressDialog = null;
		}
	}
	
	@Override
	protected void onActivityResult(int request,int respone,Intent intent) {
		// Request code 0 is the ReportActivity launch; an OK result marks the quote as reported,
		// so later taps only show the already-reported message.
		if(request == 0 && respone == RESULT_OK) {
			if(data!=null && null!=data.getData()){
				data.getData().setReport_status(2);
			}
		}
	}
	
}
