/*
 * Shows one bargain order, identified by the order_id intent extra, and handles every action the
 * user can take on it. getData posts the order id to the detail API. On success the response goes
 * into mBean, resetView hides every status-specific section, and a handler message runs initView,
 * which fills the list header and then lets initViewByStatus choose sections, buttons and the
 * countdown from the numeric order status. The solutions list is a ListView wrapped by the header
 * and footer layouts and fed from dataList through ResponseListAdapter. Bid changes and
 * cancellation post to their own APIs and redraw from the returned data, unless the server reports
 * that the state changed meanwhile; local broadcasts, a new intent and an expired countdown also
 * reload through getData.
 */
package cn.com.dordevel.bargain;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BargainGenerateBean;
import cn.com.dordevel.beans.BargainGenerateModelBean;
import cn.com.dordevel.beans.BargainOrderNewDataBean;
import cn.com.dordevel.beans.BargainOrderNewDataBean.BargainOrderBean;
import cn.com.dordevel.beans.BargainOrderNewDataBean.DealerBean;
import cn.com.dordevel.beans.BargainOrderNewDataBean.SalesBean;
import cn.com.dordevel.beans.BargainOrderNewDataBean.SolutionsBean;
import cn.com.dordevel.beans.BargainOrderNewDataBean.StatusBean;
import cn.com.dordevel.choosecar.MapViewActivity;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.more.FeedbackDetilActivity;
import cn.com.dordevel.util.AsyncImageLoader.ImageCallback;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.ExposeDialog;
import cn.com.dordevel.widget.FlowLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * The activity is the click listener for header, footer, accepted-solution and bottom-bar views
 * alike; onClick tells them apart by view id and reads per-view data from the tag each view was
 * given when its section was filled.
 */
public class BargainOrderNewActivity extends BaseFragmentActivity implements OnClickListener {
	/**
	 * Every request added here is tagged with the class name, so onDestroy can cancel all pending
	 * ones with a single cancelAll call.
	 */
	private RequestQueue mQueue = null;
	/**
	 * Latest order data from the detail, price-change or cancel response; it stays null until a
	 * response arrives, and initView and initStatusView only log when it is null.
	 */
	private BargainOrderBean mBean = null;
	/**
	 * Posts INITVIEW so initView runs as a separate message on the looper of the thread that
	 * created the handler in onCreate.
	 */
	private Handler mHandler = null;
	private static final int INITVIEW = 1000;
	
	//头部布局
	private LinearLayout mHeaderView;
	//底部布局
	private LinearLayout mFooterView;
	/**
	 * Each ViewStub is looked up once and kept, because a stub can be inflated only once and is
	 * removed from the hierarchy afterwards. The matching View field holds the inflated result,
	 * and later passes only toggle its visibility.
	 */
	private ViewStub processStub = null;
	private View processView = null;
	private ViewStub salesResultStub = null;
	private View salesResultView = null;
	private ViewStub acceptedSolutionStub = null;
	private ViewStub acceptedSolutionStub2 = null;
	private View acceptedSolutionView = null;
	private View acceptedSolutionView2 = null;
	private ViewStub cancelStub = null;
	private View cancelView = null;
	/**
	 * Bid-change dialog, built on first use by showChangePriceDialog and reused afterwards;
	 * editText, titleText and dialogTips belong to it.
	 */
	private Dialog dialog = null;
	private EditText editText = null;
	private TextView titleText = null;
	private TextView dialogTips = null;
	/**
	 * Deadline copied from expired_seconds in initView. The countdown subtracts
	 * SystemClock.elapsedRealtime()/1000 from it, so the value is read as seconds on the same
	 * clock scale.
	 */
	private long time = 0; 
	private String order_id;
	private LocalBroadcastManager lbm;
	/**
	 * Both receivers only reload the order. They are registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private RefreshBargainOrderReceiver receiver = new RefreshBargainOrderReceiver();
	private RefreshBargainOrderDetailReceiver receiver1 = new RefreshBargainOrderDetailReceiver();
	private LayoutInflater inflater = null;
	
	/**
	 * Backs ResponseListAdapter. resetView and showSolutionList replace it rather than clear it,
	 * and the item-click handler indexes it with the row id.
	 */
	private List<SolutionsBean> dataList = new ArrayList<BargainOrderNewDataBean.SolutionsBean>();
	private ListView listView = null;
	private ResponseListAdapter adapter = null;
	/**
	 * Id of the locked solution when the status is 17, else empty. It is passed to
	 * SolutionDetailActivity from both the list rows and the detail button.
	 */
	private String locked_id = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bargain_order_detail_layout_new);
		setTitle("砍价订单");
		order_id = getIntent().getStringExtra("order_id");
		mQueue = Volley.newRequestQueue(this);
		// onResponse callbacks reset the views first and then send INITVIEW, so the rebuild
		// happens in its own message after the old sections are hidden.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case INITVIEW:
						initView();
						break;
					default:
						break;
				}
			}
		};
		// Registers on the application's LocalBroadcastManager, so only broadcasts sent inside
		// this app through the same manager arrive.
		lbm = ((GlobalVariable) getApplication()).getLbm();
		IntentFilter ift1 = new IntentFilter("refresh_bargain_order");
		lbm.registerReceiver(receiver, ift1);
		IntentFilter ift2 = new IntentFilter("refresh_bargain_order_detail");
		lbm.registerReceiver(receiver1, ift2);
		
		inflater = LayoutInflater.from(this);
		// Header and footer are inflated without a parent because the ListView adopts them as
		// header and footer views and sizes them itself.
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.bargain_order_detail_header_layout, null);
		mFooterView = (LinearLayout) inflater.inflate(R.layout.bargain_order_detail_footer_layout, null);
		listView = (ListView) findViewById(R.id.listView);
		// Header and footer are added before setAdapter, which older platform versions require for
		// ListView header views.
		listView.addHeaderView(mHeaderView);
		listView.addFooterView(mFooterView);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With header or footer views attached, the ListView's wrapping adapter reports id
				// -1 for those rows, so clicks on them are ignored here.
				if(-1 != id){
					((GlobalVariable) getApplication()).umengEvent(BargainOrderNewActivity.this, "BALANCE_PLAN_CLICK");
					// For data rows the id is the adapter's getItemId, which is the position
					// inside dataList, so it can index the list directly.
					SolutionsBean solutionBean = dataList.get((int)id);
					Intent it = new Intent(BargainOrderNewActivity.this,SolutionDetailActivity.class);
					it.putExtra("solution_id", solutionBean.getSolution_id());
					it.putExtra("order_id", order_id);
					it.putExtra("solution_name", solutionBean.getName());
					it.putExtra("locked_id", locked_id);
					startActivity(it);
					// Marks the solution read only locally so the unread dot goes away at once;
					// the next server load decides the flag again.
					dataList.get((int)id).setIs_read(true);
					adapter.notifyDataSetChanged();
				}
			}
		});
		adapter = new ResponseListAdapter();
		listView.setAdapter(adapter);
		// First load; until it returns, the header shows whatever the layout shows by default.
		getData();
	}

	/**
	 * Loads the order detail for order_id. showLoadingView(true) is called here, whereas the
	 * bid-change and cancel requests call it with false.
	 */
	private void getData(){
		showLoadingView(true);
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("order_id", order_id);
		GsonRequest<BargainOrderNewDataBean> gsonRequest = new GsonRequest<BargainOrderNewDataBean>(this, 1, 
				((GlobalVariable) getApplication()).getBargainDetailNewAPI(),BargainOrderNewDataBean.class,new Response.Listener<BargainOrderNewDataBean>() {
					@Override
					public void onResponse(BargainOrderNewDataBean bean) {
						// The whole order bean is replaced, so every section is rebuilt from this
						// response and nothing from the previous one is merged.
						mBean = bean.getData();
						// resetView must come before initView; otherwise sections from the
						// previous status would stay visible beside the new ones.
						resetView();
						mHandler.sendEmptyMessage(INITVIEW);
						dismissLoadingView();
					}
				}, new GsonErrorListener(this){
					@Override
					public void onGsonErrorRespinse(VolleyError volleyError) {
						dismissLoadingView();
					}
				}, parameter);
		// The tag lets onDestroy cancel this request with mQueue.cancelAll.
		gsonRequest.setTag(getClass().getName());
		mQueue.add(gsonRequest);
	}
	
	/**
	 * Fills the fixed header fields, caches the ViewStubs, then hands the status-dependent parts
	 * to initViewByStatus. Does nothing but log when mBean is null.
	 */
	private void initView(){
		if(null != mBean){
			// Undoes the INVISIBLE set in onNewIntent once fresh data is in.
			mHeaderView.findViewById(R.id.ll_rootLayout).setVisibility(View.VISIBLE);
			//初始化订单编号
			TextView snView = (TextView) mHeaderView.findViewById(R.id.tv_sn);
			snView.setText("订单号：" + mBean.getSn());
			
			// 初始化订单状态
			initStatusView();
			
			ImageView carImg = (ImageView) mHeaderView.findViewById(R.id.iv_carImg);
			loadImage(mBean.getModel().getPic(), carImg);
			
			//车型名称
			TextView carName = (TextView) mHeaderView.findViewById(R.id.tv_carName);
			carName.setText(mBean.getModel().getModel_name());

			TextView priceView = (TextView) mHeaderView.findViewById(R.id.tv_price);
			// Status 7 labels the price as the deal price and hides the arrow. Every other status
			// labels it as the user's bid and makes the car block open BuyCarIntentionNewActivity
			// through onClick.
			if(mBean.getNow_status().getStatus() == 7){
				priceView.setText("成交价："+ Util.formatPriceNumber(mBean.getModel().getTransacted_price()) + "元");
				mHeaderView.findViewById(R.id.tv_arrow).setVisibility(View.GONE);
			}else{
				priceView.setText("我的出价："+ Util.formatPriceNumber(mBean.getModel().getTransacted_price()) + "元");
				mHeaderView.findViewById(R.id.rl_carModelLayout).setOnClickListener(this);
			}
			
			//外观颜色
			TextView outer_color = (TextView) mHeaderView.findViewById(R.id.outer_color);
			outer_color.setText(mBean.getModel().getDemands().getOuter_color());
			//内饰颜色
			TextView inner_color = (TextView) mHeaderView.findViewById(R.id.inner_color);
			inner_color.setText(mBean.getModel().getDemands().getInner_color());
			//贷款
			TextView loan = (TextView) mHeaderView.findViewById(R.id.loan);
			loan.setText(mBean.getModel().getDemands().getLoan());
			//旧车置换
			TextView replace = (TextView) mHeaderView.findViewById(R.id.replace);
			replace.setText(mBean.getModel().getDemands().getReplace());
			//希望多久买车
			TextView deadline_days = (TextView) mHeaderView.findViewById(R.id.deadline_days);
			deadline_days.setText(mBean.getModel().getDemands().getDeadline_days());
			//想选的保险
			TextView insurance = (TextView) mHeaderView.findViewById(R.id.insurance);
			insurance.setText(mBean.getModel().getDemands().getInsurance());
			//上牌地
			TextView register = (TextView) mHeaderView.findViewById(R.id.register);
			register.setText(mBean.getModel().getDemands().getRegister());
			
			// 初始化
			if(salesResultStub == null){
				salesResultStub = (ViewStub) mHeaderView.findViewById(R.id.vs_salesResult);
			}
			if(acceptedSolutionStub == null){
				acceptedSolutionStub = (ViewStub) mHeaderView.findViewById(R.id.vs_accepted_solution);
			}
			if(acceptedSolutionStub2 == null){
				acceptedSolutionStub2 = (ViewStub) mHeaderView.findViewById(R.id.vs_accepted_solution2);
			}
			if(processStub == null){
				processStub = (ViewStub) mFooterView.findViewById(R.id.vs_process);
			}
			if(cancelStub == null){
				cancelStub = (ViewStub) mFooterView.findViewById(R.id.vs_cancel);
			}
			// The deadline must be set before initViewByStatus, since showCountdown reads the
			// field rather than the bean.
			time = mBean.getExpired_seconds();
			// Cleared on each rebuild so a lock from an earlier load is not passed on; resetLayout
			// sets it again only for status 17 with a locked solution.
			locked_id = "";
			initViewByStatus(mBean);
		}else{
			FileUtil.saveLog("initView mBean is null");
		}
	}
	
	/**
	 * 通过状态标识赋值
	 * 
	 * @param bargainOrderBean
	 */
	private void initViewByStatus(BargainOrderBean bargainOrderBean) {
		// Each status shows its own mix of sections. For example, status 3 shows solutions,
		// progress, the cancel area and the deposit button. Statuses without a case (such as 9 or
		// 16) add nothing, so after resetView only the fixed header remains.
		int status = bargainOrderBean.getNow_status().getStatus();
		switch (status) {
		case 1:
			showCountdown(bargainOrderBean);
			showCancelView(bargainOrderBean);
			showBottomBtnView(status);
			break;
		case 2:
			// Status 2 stops a countdown that may still be ticking from a status 1 render before
			// hiding it, so the tick listener stops calling getData.
			Chronometer countdownView = (Chronometer) mHeaderView.findViewById(R.id.tv_countdown);
			countdownView.stop();
			countdownView.setVisibility(View.GONE);
			// With no solutions yet, the sales-result placeholder is shown instead of the list.
			if(bargainOrderBean.getSolutions() == null || bargainOrderBean.getSolutions().size()==0){
				showSalesResultView();
			}else{
				showSolutionList(bargainOrderBean);
			}
			showCancelView(bargainOrderBean);
			break;
		case 3:
			showSolutionList(bargainOrderBean);
			showProcessView();
			showCancelView(bargainOrderBean);
			showBottomBtnView(status);
			break;
		case 4:
			showSolutionList(bargainOrderBean);
			showProcessView();
			showCancelView(bargainOrderBean);
			break;
		case 7:
			showSolutionList(bargainOrderBean);
			showProcessView();
			showCancelView(bargainOrderBean);
			break;
		case 8:
			// Status 8 and the 5, 6, 10–14 group share showTipsView and differ only in the icon;
			// the title and content come from the status bean.
			showTipsView(bargainOrderBean.getNow_status(),  R.drawable.bargain_order_cancel_icon1);
			break;
		case 5:
		case 6:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			showTipsView(bargainOrderBean.getNow_status(),  R.drawable.bargain_order_cancel_icon2);
			break;
		case 17:
			// Status 17 has no progress view. showSolutionList shows the second accepted-solution
			// layout for this status.
			showSolutionList(bargainOrderBean);
			showCancelView(bargainOrderBean);
			break;
		case 15:
			// Status 15 reuses the countdown text view for a prompt to fill in purchase needs, and
			// offers the needs button in the bottom bar.
			showTip(bargainOrderBean);
			showCancelView(bargainOrderBean);
			showBottomBtnView(status);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Inflates both accepted-solution stubs on first use and shows one of them: the second for
	 * status 17, the first otherwise. It then points dataList at the bean's solutions and
	 * refreshes the list.
	 */
	private void showSolutionList(BargainOrderBean bean){
		if(null == acceptedSolutionView){
			acceptedSolutionView = acceptedSolutionStub.inflate();
		}
		if(null == acceptedSolutionView2){
			acceptedSolutionView2 = acceptedSolutionStub2.inflate();
		}
		int status = bean.getNow_status().getStatus();
		// resetLayout runs before the locked entry is taken out of the list below; it searches the
		// same list to fill the locked-solution block.
		if(status == 17){
			acceptedSolutionView.setVisibility(View.GONE);
			acceptedSolutionView2.setVisibility(View.VISIBLE);
			resetLayout(bean, acceptedSolutionView2);
		}else{
			acceptedSolutionView2.setVisibility(View.GONE);
			acceptedSolutionView.setVisibility(View.VISIBLE);
			resetLayout(bean, acceptedSolutionView);
		}
		// dataList now refers to the bean's own solution list, so the removal below also removes
		// the entry from mBean.
		dataList = bean.getSolutions();
		if(dataList == null){
			dataList = new ArrayList<BargainOrderNewDataBean.SolutionsBean>();
		}else{
			// For status 17 the locked solution is already shown in the header block, so it is
			// dropped from the rows. Breaking right after the removal ends the for-each before its
			// iterator advances again, which would otherwise throw
			// ConcurrentModificationException; only the first locked entry is removed.
			if(status == 17){
				// 已锁定的方案单独展示，从列表中移除
				for(SolutionsBean solutionBean:dataList){
					if(solutionBean.getIs_lock() == 1){
						dataList.remove(solutionBean);
						break;
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Fills the accepted-solution block passed in. Without a transacted, accepted solution it only
	 * fills the block when the status is 17 and a locked solution exists; in every other such case
	 * the block is left untouched.
	 */
	private void resetLayout(BargainOrderBean bean, View acceptedSolutionView){
		int status = bean.getNow_status().getStatus();
		TextView solution_cnt = (TextView) acceptedSolutionView.findViewById(R.id.solution_cnt);
		solution_cnt.setText(String.valueOf(bean.getSolution_cnt()));
		LinearLayout accepted_solution_layout = (LinearLayout) acceptedSolutionView.findViewById(R.id.accepted_solution_layout);
		LinearLayout accepted_solution_title_layout = (LinearLayout) acceptedSolutionView.findViewById(R.id.accepted_solution_title_layout);
		LinearLayout accepted_solution_main_layout = (LinearLayout) acceptedSolutionView.findViewById(R.id.accepted_solution_main_layout);
		// The second branch needs both isTransacted and a non-null accepted solution, because it
		// dereferences getAccepted_solution throughout.
		if(!bean.isTransacted() || bean.getAccepted_solution() == null){
			if(status == 17 && bean.getSolutions() != null && bean.getSolutions().size()>0){
				accepted_solution_layout.setVisibility(View.VISIBLE);
				Iterator<SolutionsBean> iterator = bean.getSolutions().iterator();
				SolutionsBean solutionBean;
				while(iterator.hasNext()){
					solutionBean = iterator.next();
					// Only the first solution with is_lock 1 is used; its id becomes locked_id for
					// the detail screens.
					if (solutionBean.getIs_lock() == 1) {
						TextView solution_name = (TextView) acceptedSolutionView.findViewById(R.id.solution_name);
						solution_name.setText(solutionBean.getName());
						TextView price = (TextView)acceptedSolutionView.findViewById(R.id.price);
						price.setText(formatPrice(solutionBean.getPrice()));
						TextView time =(TextView)acceptedSolutionView.findViewById(R.id.time);
						time.setText(solutionBean.getStatus().getDate());
						LinearLayout solution_detail_btn =(LinearLayout)acceptedSolutionView.findViewById(R.id.solution_detail_btn);
						String[] params = {solutionBean.getSolution_id(),solutionBean.getName()};
						// The tag is a two-element array {solution id, name}; the
						// solution_detail_btn case in onClick reads it back in that order.
						solution_detail_btn.setTag(params);
						solution_detail_btn.setOnClickListener(this);
						locked_id = solutionBean.getSolution_id();
						break;
					}
				}
			}
		}else{
			accepted_solution_layout.setVisibility(View.VISIBLE);
			TextView title = (TextView)acceptedSolutionView.findViewById(R.id.title);
			// Status 4 replaces the title with the complaint notice and greys both backgrounds;
			// status 7 hides the title and shows the deal badge and tip instead.
			if(status == 4){
				title.setText("您已投诉该销售，请等待处理结果");
				accepted_solution_title_layout.setBackgroundResource(R.color.gray_color7);
				accepted_solution_main_layout.setBackgroundResource(R.color.gray_color7);
			}else{
				title.setText("您与销售顾问已确认该购车方案");
			}
			if(status == 7){
				ImageView solution_deal = (ImageView)acceptedSolutionView.findViewById(R.id.solution_deal);
				solution_deal.setVisibility(View.VISIBLE);
				TextView deal_tip =(TextView)acceptedSolutionView.findViewById(R.id.deal_tip);
				deal_tip.setVisibility(View.VISIBLE);
				title.setVisibility(View.GONE);
			}
			ImageView sale_avatar = (ImageView)acceptedSolutionView.findViewById(R.id.sale_avatar);
			loadImage(bean.getAccepted_solution().getSales().getAvatar(), sale_avatar);
			ImageView sale_vip = (ImageView)acceptedSolutionView.findViewById(R.id.sale_vip);
			if(bean.getAccepted_solution().getSales().isIs_star()){
				sale_vip.setVisibility(View.VISIBLE);
			}else{
				sale_vip.setVisibility(View.GONE);
			}
			TextView sale_name = (TextView)acceptedSolutionView.findViewById(R.id.sale_name);
			sale_name.setText(bean.getAccepted_solution().getSales().getName());
			RelativeLayout call_phone_layout = (RelativeLayout) acceptedSolutionView.findViewById(R.id.call_phone_layout);
			// The call row carries the SalesBean and the map button carries the DealerBean as
			// tags; onClick casts them back to start the call or the map screen.
			call_phone_layout.setTag(bean.getAccepted_solution().getSales());
			call_phone_layout.setOnClickListener(this);
			TextView company_name = (TextView) acceptedSolutionView.findViewById(R.id.company_name);
			company_name.setText(bean.getAccepted_solution().getSales().getDealer().getCategory() + " "
					+ bean.getAccepted_solution().getSales().getDealer().getName());
			ImageView map_guide_btn = (ImageView) acceptedSolutionView.findViewById(R.id.map_guide_btn);
			map_guide_btn.setTag(bean.getAccepted_solution().getSales().getDealer());
			map_guide_btn.setOnClickListener(this);
			TextView solution_name = (TextView)acceptedSolutionView.findViewById(R.id.solution_name);
			solution_name.setText(bean.getAccepted_solution().getName());
			TextView price = (TextView)acceptedSolutionView.findViewById(R.id.price);
			price.setText(formatPrice(bean.getAccepted_solution().getPrice()));
			TextView time =(TextView)acceptedSolutionView.findViewById(R.id.time);
			time.setText(bean.getAccepted_solution().getStatus().getDate());
			LinearLayout solution_detail_btn =(LinearLayout)acceptedSolutionView.findViewById(R.id.solution_detail_btn);
			// Same {id, name} tag layout as the locked-solution branch, so one onClick case serves
			// both.
			String[] params = {bean.getAccepted_solution().getSolution_id(),bean.getAccepted_solution().getName()};
			solution_detail_btn.setTag(params);
			solution_detail_btn.setOnClickListener(this);
		}
	}
	
	/**
	 * Shows the needs prompt for status 15 in the countdown view, which the tick listener does not
	 * update because showCountdown has not started it.
	 */
	private void showTip(BargainOrderBean bean) {
		if(bean != null){
			Chronometer countdownView = (Chronometer) mHeaderView.findViewById(R.id.tv_countdown);
			countdownView.setText("您还没有填写购车需求，赶紧去完善吧");
			countdownView.setVisibility(View.VISIBLE);
			mHeaderView.findViewById(R.id.rl_orderStatusTipsLayout).setVisibility(View.GONE);
		}else{
			FileUtil.saveLog("====showCountdown==== bean is null");
		}
	}
	
	/**
	 * 显示倒计时
	 * 
	 * @param bean
	 */
	private void showCountdown(BargainOrderBean bean) {
		if (bean != null) {
			final Chronometer countdownView = (Chronometer) mHeaderView.findViewById(R.id.tv_countdown);
			// Initial text before the first tick, for example time 5000 and elapsedRealtime
			// 4,880,000 ms give 5000 − 4880 = 120 seconds left, passed to
			// Util.conversionSecondToTime.
			countdownView.setText(Util.conversionSecondToTime(time - SystemClock.elapsedRealtime() / 1000) + " 后结束");
			countdownView.setOnChronometerTickListener(new OnChronometerTickListener() {
				@Override
				public void onChronometerTick(Chronometer chronometer) {
					// Recomputed on every tick from the clock rather than counted down, so ticks
					// that were delayed or skipped do not shift the shown time.
					long timeSec = (time - SystemClock.elapsedRealtime() / 1000);
					// Once the deadline passes the countdown stops, hides itself and reloads,
					// since the server status is then expected to differ.
					if (timeSec < 0) {
						countdownView.stop();
						chronometer.setVisibility(View.GONE);
						getData();
					} else {
						chronometer.setText(Util.conversionSecondToTime(timeSec) + " 后结束");
					}
				}
			});
			// A deadline already in the past hides the view without starting it, so no tick
			// triggers a reload.
			if(time - SystemClock.elapsedRealtime() / 1000 > 0){
				countdownView.start();
				countdownView.setVisibility(View.VISIBLE);
			}else{
				countdownView.setVisibility(View.GONE);
			}
			mHeaderView.findViewById(R.id.rl_orderStatusTipsLayout).setVisibility(View.GONE);
		} else {
			FileUtil.saveLog("====showCountdown==== bean is null");
		}
	}
	
	/**
	 * 显示取消订单按钮
	 * 
	 * @param bargainOrderBean
	 */
	private void showCancelView(BargainOrderBean bargainOrderBean) {
		// Shows the footer cancel area for the given status. The cancel button and the secondary
		// button both carry the status as tag, and onClick switches on that tag.
		int status = bargainOrderBean.getNow_status().getStatus();
		// Inflating makes the view visible. Only the reuse path needs setVisibility, because
		// resetView hid it.
		if(cancelView == null){
			cancelView = cancelStub.inflate();
		}else{
			cancelView.setVisibility(View.VISIBLE);
		}
		// Restored on every call because cases 4 and 7 hide it, and a later render with another
		// status would otherwise keep it hidden.
		cancelView.findViewById(R.id.bottom_btn_layout).setVisibility(View.VISIBLE);
		TextView cancelBtnView = (TextView) cancelView.findViewById(R.id.tv_cancel);
		cancelBtnView.setTag(status);
		cancelBtnView.setOnClickListener(this);
		TextView btnView = (TextView) cancelView.findViewById(R.id.tv_btn);
		switch (status) {
		case 1:
			btnView.setVisibility(View.GONE);
			break;
		// Status 2 without solutions offers a green "adjust bid" button; once solutions exist the
		// button is hidden.
		case 2:
			if(bargainOrderBean.getSolutions() == null || bargainOrderBean.getSolutions().size()==0){
				btnView.setVisibility(View.VISIBLE);
				btnView.setText("调整出价");
				btnView.setOnClickListener(this);
				btnView.setTag(status);
				btnView.setBackgroundResource(R.drawable.green_btn_stroke_selector);
				btnView.setTextColor(getResources().getColor(R.color.green_color));
			}else{
				btnView.setVisibility(View.GONE);
			}
			break;
		// Status 3 turns the secondary button into a complaint button and shows the
		// customer-service call row.
		case 3:
			btnView.setVisibility(View.VISIBLE);
			btnView.setText("我要投诉");
			btnView.setOnClickListener(this);
			btnView.setTag(status);
			btnView.setBackgroundResource(R.drawable.gray_btn_stroke_selector);
			cancelView.findViewById(R.id.call_us_layout).setVisibility(View.VISIBLE);
			cancelView.findViewById(R.id.call_us).setOnClickListener(this);
			break;
		// Statuses 4 and 7 drop the button row entirely and keep only the customer-service call
		// row.
		case 4:
		case 7:
			cancelView.findViewById(R.id.bottom_btn_layout).setVisibility(View.GONE);
			cancelView.findViewById(R.id.call_us_layout).setVisibility(View.VISIBLE);
			cancelView.findViewById(R.id.call_us).setOnClickListener(this);
			break;
		case 15:
		case 17:
			btnView.setVisibility(View.GONE);
			break;
		default:
			// Statuses without a case hide the whole cancel area that this call just inflated or
			// showed.
			cancelView.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * 显示底部按钮区域
	 * 
	 * @param status
	 */
	private void showBottomBtnView(int status) {
		// The bottom bar is shown first and hidden again in the default branch, so only statuses
		// 1, 3 and 15 leave it visible. The tag set here selects the action in onClick.
		findViewById(R.id.ll_bottomBtnLayout).setVisibility(View.VISIBLE);
		TextView bottomBtnView = (TextView) findViewById(R.id.tv_bottomBtn);
		bottomBtnView.setOnClickListener(this);
		switch (status) {
		case 1:
			bottomBtnView.setText("支付保证金，发送砍价信息");
			bottomBtnView.setTag(status);
			break;
		case 3:
			// Status 3 also shows the broken_text tip above the button, read from mBean rather
			// than a parameter.
			TextView bottomTips = (TextView) findViewById(R.id.tv_bottomTips);
			bottomTips.setText(mBean.getBroken_text());
			bottomTips.setVisibility(View.VISIBLE);
			bottomBtnView.setText("使用保证金抵扣车款");
			bottomBtnView.setTag(status);
			break;
		case 15:
			bottomBtnView.setText("完善购车需求，发送砍价意向");
			bottomBtnView.setTag(status);
			break;
		default:
			findViewById(R.id.ll_bottomBtnLayout).setVisibility(View.GONE);
			break;
		}
	}
	
	private void showSalesResultView(){
		// Inflated on first use; afterwards it is only made visible again, since resetView hides
		// it on every reload.
		if(null == salesResultView){
			salesResultView = salesResultStub.inflate();
		}else{
			salesResultView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 显示处理进度
	 */
	private void showProcessView(){
		if(null == processView){
			processView = processStub.inflate();
		}else{
			processView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 显示已结束或已取消标签
	 * @param bean
	 * @param iconId
	 */
	private void showTipsView(StatusBean bean, int iconId) {
		// Shows the ended or cancelled banner and hides the countdown in its place; a null status
		// bean only logs.
		if (bean != null) {
			mHeaderView.findViewById(R.id.rl_orderStatusTipsLayout).setVisibility(View.VISIBLE);
			mHeaderView.findViewById(R.id.tv_countdown).setVisibility(View.GONE);
			TextView tipsIconView = (TextView) mHeaderView.findViewById(R.id.tv_tipsIcon);
			tipsIconView.setBackgroundResource(iconId);
			TextView tipsFirstView = (TextView) mHeaderView.findViewById(R.id.tv_tipsFirst);
			tipsFirstView.setText(bean.getTitle());
			TextView tipsSecondView = (TextView) mHeaderView.findViewById(R.id.tv_tipsSecond);
			tipsSecondView.setText(bean.getContent());
		} else {
			FileUtil.saveLog("====showTipsView==== bean is null");
		}
	}
	
	/**
	 * 初始化订单状态标识
	 */
	private void initStatusView(){
		// Rebuilds the status timeline from mBean.getStatus(), one row per entry in list order,
		// each with 16 dp side margins.
		if(null != mBean){
			LinearLayout statusLayout = (LinearLayout) mHeaderView.findViewById(R.id.ll_statusLayout);
			// Header views are reused across reloads, so old rows are removed before the new ones
			// are added.
			statusLayout.removeAllViews();
			List<StatusBean> statusList = mBean.getStatus();
			int size = statusList.size();
			for(int i=0; i<size; i++){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        params.leftMargin = Util.dipTopx(16, getResources().getDisplayMetrics().density);
		        params.rightMargin = Util.dipTopx(16, getResources().getDisplayMetrics().density);
				statusLayout.addView(createStatusView(statusList.get(i), i, size), params);
			}
		}else{
			FileUtil.saveLog("initStatusView mBean is null");
		}
	}
	
	/**
	 * 创建一个订单状态View
	 * 
	 * @param bean
	 * @param index
	 * @param size
	 * @return
	 */
	private View createStatusView(StatusBean bean, int index, int size){
		// Builds one timeline row in a RelativeLayout: icon on the left, name and date stacked to
		// its right, an optional "view details" link, and a connector line below the icon.
		RelativeLayout statusLayout = new RelativeLayout(BargainOrderNewActivity.this);
		TextView iconView = new TextView(BargainOrderNewActivity.this);
		// Every row reuses the same resource ids. RelativeLayout resolves its rules only among its
		// own children, so the ids do not clash across rows.
		iconView.setId(R.id.tv_order_status_icon);
		// Only the first row (index 0) gets the full-colour icon and a green or red name by its
		// sign; later rows use the grey icon variants and grey text.
		if(index == 0){
			if(bean.getSign() == 1){
				iconView.setBackgroundResource(R.drawable.ok_status_icon);
			}else{
				iconView.setBackgroundResource(R.drawable.cancel_status_icon);
			}
		}else{
			if(bean.getSign() == 1){
				iconView.setBackgroundResource(R.drawable.ok_status_icon_g);
			}else{
				iconView.setBackgroundResource(R.drawable.cancel_status_icon_g);
			}
		}
		int w = Util.dipTopx(20, getResources().getDisplayMetrics().density);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(w, w);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconParams.rightMargin = Util.dipTopx(16, getResources().getDisplayMetrics().density);
		statusLayout.addView(iconView, iconParams);
		
		TextView textView = new TextView(BargainOrderNewActivity.this);
		textView.setId(R.id.tv_order_status_text);
		textView.setText(bean.getName());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		if(index == 0){
			if(bean.getSign() == 1){
				textView.setTextColor(getResources().getColor(R.color.green_color));
			}else{
				textView.setTextColor(getResources().getColor(R.color.red));
			}
		}else{
			textView.setTextColor(getResources().getColor(R.color.gray_color2));
		}
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_order_status_icon);
		statusLayout.addView(textView, textParams);
		
		TextView timeView = new TextView(BargainOrderNewActivity.this);
		timeView.setId(R.id.tv_order_status_time);
		timeView.setText(bean.getDate());
		timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		timeView.setTextColor(getResources().getColor(R.color.gray_color3));
		RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		timeParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_order_status_icon);
		timeParams.addRule(RelativeLayout.BELOW, R.id.tv_order_status_text);
		timeParams.topMargin =  Util.dipTopx(6, getResources().getDisplayMetrics().density);
		statusLayout.addView(timeView, timeParams);
		
		// An entry whose status is 4 gets a "view details" link and an arrow. Both open
		// FeedbackDetilActivity with mBean's feed_back_id through onClick.
		if(bean.getStatus() == 4){
			TextView iconRightView = new TextView(BargainOrderNewActivity.this);
			iconRightView.setId(R.id.tv_order_status_report_arrow);
			iconRightView.setBackgroundResource(R.drawable.ic_green_right_arrow);
			int width = Util.dipTopx(8, getResources().getDisplayMetrics().density);
			int height = Util.dipTopx(14, getResources().getDisplayMetrics().density);
			RelativeLayout.LayoutParams iconRightParams = new RelativeLayout.LayoutParams(width, height);
			iconRightParams.addRule(RelativeLayout.BELOW, R.id.tv_order_status_text);
			iconRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			iconRightParams.topMargin = Util.dipTopx(7, getResources().getDisplayMetrics().density);
			statusLayout.addView(iconRightView, iconRightParams);
			
			TextView reportView = new TextView(BargainOrderNewActivity.this);
			reportView.setId(R.id.tv_order_status_report);
			reportView.setText("查看详情");
			reportView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			reportView.setTextColor(getResources().getColor(R.color.green_color));
			RelativeLayout.LayoutParams reportParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			reportParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_order_status_report_arrow);
			reportParams.addRule(RelativeLayout.BELOW, R.id.tv_order_status_text);
			reportParams.topMargin = Util.dipTopx(6, getResources().getDisplayMetrics().density);
			reportParams.rightMargin = Util.dipTopx(6, getResources().getDisplayMetrics().density);
			statusLayout.addView(reportView, reportParams);
			iconRightView.setOnClickListener(this);
			reportView.setOnClickListener(this);
		}
		// The connector line and the spacer under it are left out of the last row. With size 3,
		// rows 0 and 1 get a line and row 2 does not.
		if(index != size-1){
			TextView lineView = new TextView(BargainOrderNewActivity.this);
			lineView.setId(R.id.tv_order_status_line);
			lineView.setBackgroundColor(getResources().getColor(R.color.gray_color5));
			// The line is 0.5 dp wide and 32 dp tall, placed 10 dp from the left so it runs under
			// the 20 dp icon.
			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(Util.dipTopx(0.5f, getResources().getDisplayMetrics().density), Util.dipTopx(32, getResources().getDisplayMetrics().density));
			lineParams.topMargin = Util.dipTopx(5, getResources().getDisplayMetrics().density);
			lineParams.leftMargin = Util.dipTopx(10, getResources().getDisplayMetrics().density);
			lineParams.addRule(RelativeLayout.BELOW, R.id.tv_order_status_icon);
			statusLayout.addView(lineView, lineParams);
			
			Space space = new Space(BargainOrderNewActivity.this);
			RelativeLayout.LayoutParams spaceParams = new RelativeLayout.LayoutParams(
					Util.dipTopx(5, getResources().getDisplayMetrics().density), Util.dipTopx(5, getResources().getDisplayMetrics().density));
			spaceParams.addRule(RelativeLayout.BELOW, R.id.tv_order_status_line);
			statusLayout.addView(space, spaceParams);
		}
		return statusLayout;
	}
	
	private void resetView(){
		// Hides every section that initViewByStatus can show, so a reload that lands on a
		// different status starts from only the fixed header.
		if(processView != null){
			processView.setVisibility(View.GONE);
		}
		if(salesResultView != null){
			salesResultView.setVisibility(View.GONE);
		}
		if(cancelView != null){
			cancelView.setVisibility(View.GONE);
		}
		if(acceptedSolutionView != null){
			acceptedSolutionView.setVisibility(View.GONE);
		}
		if(acceptedSolutionView2 != null){
			acceptedSolutionView2.setVisibility(View.GONE);
		}
		// A new empty list rather than clear(), because dataList may be the previous bean's
		// solution list.
		dataList = new ArrayList<BargainOrderNewDataBean.SolutionsBean>();
		adapter.notifyDataSetChanged();
		findViewById(R.id.ll_bottomBtnLayout).setVisibility(View.GONE);
		mHeaderView.findViewById(R.id.tv_countdown).setVisibility(View.GONE);
		mHeaderView.findViewById(R.id.rl_orderStatusTipsLayout).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		Map<String, String> parameter = null;
		switch (v.getId()) {
		// Both the arrow and the text of the timeline's "view details" link lead here.
		case R.id.tv_order_status_report_arrow:
		case R.id.tv_order_status_report:
			Intent reportIntent = new Intent(BargainOrderNewActivity.this, FeedbackDetilActivity.class);
			reportIntent.putExtra("feedbacks_id", mBean.getFeed_back_id());
			startActivity(reportIntent);
			break;
		case R.id.call_phone_layout:
			// The tag was set in resetLayout; the sales user_id and fixed source fields go to
			// callFun together with the phone number.
			SalesBean salesBean = (SalesBean) v.getTag();
			parameter = new HashMap<String, String>();
			parameter.put("object_type", "user");
			parameter.put("object_id", salesBean.getUser_id());
			parameter.put("device", "android");
			parameter.put("source", "bargain");
			parameter.put("term", "sales");
			((GlobalVariable) getApplication()).callFun(this,
					salesBean.getPhone(), parameter,getIntent());
			((GlobalVariable) getApplication()).umengEvent(BargainOrderNewActivity.this, "BALANCE_PLAN_SALES_CALL");
			break;
		case R.id.tv_cancel:
			((GlobalVariable) getApplication()).umengEvent(BargainOrderNewActivity.this, "BALANCE_CANCEL_CLIENT");
			// The tag is the order status stored in showCancelView; each status picks its own
			// confirmation layout, and statuses without a case open nothing.
			switch ((int) v.getTag()) {
			case 1:
				showCancelDailog(R.layout.bargain_order_cancel_dialog2_layout);
				break;
			case 3:
				showCancelDailog(R.layout.bargain_order_cancel_dialog_layout);
				break;
			case 15:
				showCancelDailog(R.layout.bargain_order_cancel_dialog1_layout);
				break;
			case 2:
				// Status 2 without solutions uses the dialog whose cancel button opens the
				// bid-change dialog instead of just closing.
				if(mBean.getSolutions() == null || mBean.getSolutions().size()==0){
					showCancelDailogForChangePrice(R.layout.bargain_order_cancel_dialog3_layout);
				}else{
					showCancelDailog(R.layout.bargain_order_cancel_dialog5_layout);
				}
				break;
			case 17:
				showCancelDailog(R.layout.bargain_order_cancel_dialog6_layout);
				break;
			default:
				break;
			}
			break;
		case R.id.tv_bottomBtn:
			Intent intent;
			switch ((int) v.getTag()) {
			// Status 1 copies the model prices, deposit, notices and payment options from mBean
			// into a BargainGenerateBean with action 1 and hands it to the payment screen.
			case 1: 
				BargainGenerateModelBean modelBean = new BargainGenerateModelBean();
				modelBean.setGuide_price(mBean.getModel().getGuide_price());
				modelBean.setModel_name(mBean.getModel().getModel_name());
				modelBean.setTransacted_price(mBean.getModel().getTransacted_price());
				BargainGenerateBean bean = new BargainGenerateBean();
				bean.setBargain_money(mBean.getBargain_money());
				bean.setModel(modelBean);
				bean.setOrder_id(order_id);
				bean.setPay_notice(mBean.getPay_notice());
				bean.setNotice_text(mBean.getNotice_text());
				bean.setNotice_expired_seconds(mBean.getNotice_expired_seconds());
				bean.setPre_payments(mBean.getPre_payments());
				bean.setUser_cashes(mBean.getUser_cashes());
				bean.setPre_payment_selected(mBean.getPre_payment_selected());
				bean.setAction(1);
				intent = new Intent(BargainOrderNewActivity.this,BargainPayActivity.class);
				intent.putExtra("data", bean);
				startActivity(intent);
				((GlobalVariable) getApplication()).umengEvent(BargainOrderNewActivity.this, "PAY_AND_BALANCE");
				break;
			case 3: 
				intent = new Intent(BargainOrderNewActivity.this,ConfirmBuyCarNewActivity.class);
				intent.putExtra("order_id", order_id);
				startActivity(intent);
				break;
			case 15:
				intent = new Intent(BargainOrderNewActivity.this,BargainDemandActivity.class);
				intent.putExtra("order_id", order_id);
				startActivity(intent);
				((GlobalVariable) getApplication()).umengEvent(BargainOrderNewActivity.this, "IMPROVE_DEMAND_FOR_CARS");
				break;
			default:
				break;
			}
			break;
		case R.id.call_us:
			((GlobalVariable) getApplication()).umengEvent(BargainOrderNewActivity.this, "BALANCE_ORDER_DETAIL_SERVICE_CALL");
			// Dashes are stripped from the service number before building the tel: URI.
			// ACTION_DIAL only opens the dialer with the number filled in.
			Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.nordedor_tel_num).replace("-", "")));
			startActivity(intent1);
			break;
		case R.id.map_guide_btn:// 地图导航
			DealerBean dealer = (DealerBean) v.getTag();
			Intent mapIntent = new Intent(BargainOrderNewActivity.this, MapViewActivity.class);
			mapIntent.putExtra("dealer_id", dealer.getId());
			startActivity(mapIntent);
			((GlobalVariable) getApplication()).umengEvent(this, "BALANCE_PLAN_SALES_LOCATION");
			break;
		case R.id.solution_detail_btn://查看方案详情
			((GlobalVariable) getApplication()).umengEvent(BargainOrderNewActivity.this, "BALANCE_PLAN_CLICK");
			Intent it = new Intent(this,SolutionDetailActivity.class);
			// The tag is the {solution id, name} array set in resetLayout.
			String[] params = (String[])v.getTag();
			it.putExtra("solution_id", params[0]);
			it.putExtra("order_id", order_id);
			it.putExtra("locked_id", locked_id);
			it.putExtra("solution_name", params[1]);
			startActivity(it);
			break;
		case R.id.tv_btn:
			switch ((int) v.getTag()) {
			case 2:
				// With no changes left the user only gets a message; for example total 3 and used
				// 3 block it, while used 1 opens the dialog showing 2 left.
				if(mBean.getPrice_total_times() == mBean.getPrice_times()){
					messageDialog.showDialogMessage("已调整"+mBean.getPrice_total_times()+"次出价，无法再次调整");
				}else{
					((GlobalVariable) getApplication()).umengEvent(BargainOrderNewActivity.this, "BALANCE_MODIFY");
					showChangePriceDialog();
				}
				break;
			case 3:
				Intent complaintIntent = new Intent(BargainOrderNewActivity.this, ReportNewActivity.class);
				complaintIntent.putExtra("order_id", order_id);
				startActivity(complaintIntent);
				((GlobalVariable) getApplication()).umengEvent(BargainOrderNewActivity.this, "REPORT_CLICK");
				break;
			default:
				break;
			}
			break;
		// This listener is set in initView only for statuses other than 7.
		case R.id.rl_carModelLayout:
			Intent intentionIntent = new Intent(BargainOrderNewActivity.this, BuyCarIntentionNewActivity.class);
			intentionIntent.putExtra("order_id", order_id);
			intentionIntent.putExtra("model_id", mBean.getModel().getId());
			startActivity(intentionIntent);
			((GlobalVariable) getApplication()).umengEvent(BargainOrderNewActivity.this, "BALANCE_CAR_ENTER");
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提交调整出价
	 * 
	 * @param price
	 */
	private void submitChangePrice(String price){
		// Posts the new bid. A response flagged state_changed means the order moved on meanwhile,
		// so the user is asked to reload instead of seeing stale data.
		showLoadingView(false);
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("order_id", order_id);
		parameter.put("price", price);
		GsonRequest<BargainOrderNewDataBean> gsonRequest = new GsonRequest<BargainOrderNewDataBean>(this, 1,
				((GlobalVariable) getApplication()).getBargainChangePriceNewAPI(),BargainOrderNewDataBean.class, new Response.Listener<BargainOrderNewDataBean>() {
					@Override
					public void onResponse(BargainOrderNewDataBean bean) {
						if(bean.getData().isState_changed()){//订单状态已改变
							showStateChangeDailog(R.layout.bargain_order_change_price_dialog2_layout);
						}else{//调整出价成功
							messageDialog.showDialogMessage("调整出价成功");
							// On success the returned order replaces mBean and the screen is
							// rebuilt exactly as after getData.
							mBean = bean.getData();
							resetView();
							mHandler.sendEmptyMessage(INITVIEW);
						}
						dismissLoadingView();
					}
				}, new GsonErrorListener(this){
					@Override
					public void onGsonErrorRespinse(VolleyError volleyError) {
						dismissLoadingView();
					}
				}, parameter);
		gsonRequest.setTag(getClass().getName());
		mQueue.add(gsonRequest);
	}

	/**
	 * 取消订单
	 */
	private void submitCancelOrder() {
		// Posts the cancellation together with the status the user saw, and receives the updated
		// order.
		showLoadingView(false);
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("order_id", order_id);
		parameter.put("order_status", mBean.getNow_status().getStatus() + "");
		GsonRequest<BargainOrderNewDataBean> gsonRequest = new GsonRequest<BargainOrderNewDataBean>(this, 1, 
						((GlobalVariable) getApplication()).getBargainCancelNewAPI(),BargainOrderNewDataBean.class, new Response.Listener<BargainOrderNewDataBean>() {
					@Override
					public void onResponse(BargainOrderNewDataBean bean) {
						// A state change on the server shows a dialog whose confirm button reloads
						// the order.
						if(bean.getData().isState_changed()){
							showStateChangeDailog(R.layout.bargain_order_cancel_dialog4_layout);
						}else{
							mBean = bean.getData();
							resetView();
							mHandler.sendEmptyMessage(INITVIEW);
							// After a cancellation the home screen is told through a local
							// broadcast to close its tip for this order id.
							Intent it =new Intent("home_order_tip_broadcast");
							it.putExtra("order_id", order_id);
							it.putExtra("close_tip_flg", true);
							lbm.sendBroadcast(it);
						}
						dismissLoadingView();
					}
				}, new GsonErrorListener(this){
					@Override
					public void onGsonErrorRespinse(VolleyError volleyError) {
						dismissLoadingView();
					}
				}, parameter);
		gsonRequest.setTag(getClass().getName());
		mQueue.add(gsonRequest);
	}
	
	/**
	 * 加载图片
	 * 
	 * @param url
	 * @param imageView
	 */
	private void loadImage(String url, final ImageView imageView) {
		((GlobalVariable) getApplication()).getAsyncImageLoader().loadDrawable(url, getClass().getName(), new ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						// The image view is made visible only once a drawable arrives, so a layout
						// that hides it by default stays hidden if loading never calls back.
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}
	
	/**
	 * 显示自定义取消订单窗体
	 */
	private void showCancelDailog(int layoutID){
		// Confirming runs submitCancelOrder; the text passed to the callback is not used.
		ExposeDialog exposeDialog = new ExposeDialog(this,layoutID,new ExposeDialog.OnConfirm2ClickListener() {
			@Override
			public void onConfirmClick(String exposeString) {
				submitCancelOrder();
			}
		});
	    exposeDialog.show();
	}
	
	private void showCancelDailogForChangePrice(int layoutID){
		ExposeDialog exposeDialog = new ExposeDialog(this,layoutID,
        		new ExposeDialog.OnConfirm2ClickListener() {
			@Override
	        public void onConfirmClick(String exposeString) {
			   submitCancelOrder();
	        }
		},new ExposeDialog.OnCancel2ClickListener() {
			// Choosing cancel here opens the bid-change dialog, offering a bid change as the
			// alternative to cancelling.
			@Override
			public void onCancelClickListener() {
				showChangePriceDialog();
			}
		});
	    exposeDialog.show();
	}
	
	/**
	 * 显示状态已改变窗体
	 */
	private void showStateChangeDailog(int layoutID){
		// Confirming hides all sections and reloads, so the user sees the server's current state.
		ExposeDialog exposeDialog = new ExposeDialog(this,layoutID,
        		new ExposeDialog.OnConfirm2ClickListener() {
			@Override
	        public void onConfirmClick(String exposeString) {
				 resetView();
				 getData();
	        }
		});
	    exposeDialog.show();
	}
	
	/**
	 * 显示调整出价窗体
	 */
	private void showChangePriceDialog(){
		// Built once. Later calls only refresh the remaining-count title and the prefilled bid,
		// which both come from the current mBean.
		if(dialog == null){
			dialog = new Dialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			View view = LayoutInflater.from(this).inflate(R.layout.bargain_order_change_price_dialog_layout, null);
			titleText = (TextView)view.findViewById(R.id.bargain_change_price_title);
			editText = (EditText) view.findViewById(R.id.et_inputPrice);
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Any edit clears the previous validation message.
					dialogTips.setText("");
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			dialogTips = (TextView)view.findViewById(R.id.tv_tips);
			view.findViewById(R.id.cancelTV).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			view.findViewById(R.id.confirmTV).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Blank input shows a prompt; input that is not all digits only writes a log
					// line and leaves the dialog open with no message.
					String inputPrice = editText.getText().toString().trim();
					if(StringUtils.isBlank(inputPrice)){
						dialogTips.setText("请输入您的出价");
					}else{
						if(NumberUtils.isDigits(inputPrice)){
							long price = NumberUtils.createLong(inputPrice);
							long lowPrice = (long) mBean.getModel().getPrice_low();
							long transactedPrice = (long) mBean.getModel().getTransacted_price();
							long highPrice = (long) mBean.getModel().getPrice_high();
							// A bid must be above price_low, at most price_high and different from
							// the current bid. For example, with low 100000, high 150000 and
							// current 120000: 100000 is too low, 120000 is unchanged, 150001 is
							// too high, and 130000 is submitted.
							if(lowPrice >= price){
								dialogTips.setText("您的出价太低了");
							}else if(transactedPrice == price){
								dialogTips.setText("当前出价不能和原来出价相同");
							}else if(highPrice < price){
								dialogTips.setText("您的出价太高了");
							}else{
								dialog.dismiss();
								submitChangePrice(price+"");
							}
						}else{
							FileUtil.saveLog("输入的价格非正整数");
						}
					}
				}
			});
			dialog.setContentView(view);
		}
		// Title counts what is left, price_total_times minus price_times, for example 3 − 1 = 2.
		titleText.setText("您还可以调整" + (mBean.getPrice_total_times() - mBean.getPrice_times()) + "次出价");
		// Prefills the current bid cut to an int and puts the cursor at the end of it.
		editText.setText((int)mBean.getModel().getTransacted_price()+"");
		editText.setSelection(editText.getText().toString().length());
		dialog.show();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Hides the old order's header until initView fills it with the new order's data.
		mHeaderView.findViewById(R.id.ll_rootLayout).setVisibility(View.INVISIBLE);
		order_id = intent.getStringExtra("order_id");
		getData();
	}
	
	@Override
	protected void onResume() {
		((GlobalVariable) getApplication()).umengOnResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable) getApplication()).umengOnPause(this);
	}
	
	private String formatPrice(int price){
		// Groups thousands with commas and drops decimals, for example 123456 becomes "123,456".
		DecimalFormat format = new DecimalFormat(",###");
		return format.format(price);  
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests by the class-name tag so their callbacks do not touch views
		// after destruction.
		mQueue.cancelAll(getClass().getName());
		if(receiver != null){
			lbm.unregisterReceiver(receiver);
		}
		if(receiver1 != null){
			lbm.unregisterReceiver(receiver1);
		}
	}
	
	class RefreshBargainOrderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads and sets RESULT_OK so an activity that started this one for a result learns
			// the order changed.
			if(intent.getAction().equals("refresh_bargain_order")){
				getData();
				BargainOrderNewActivity.this.setResult(RESULT_OK);
			}
		}
    }
	
	class RefreshBargainOrderDetailReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same reload as RefreshBargainOrderReceiver, under a second action name.
			if(intent.getAction().equals("refresh_bargain_order_detail")){
				getData();
				BargainOrderNewActivity.this.setResult(RESULT_OK);
			}
		}
    }
	
	/**
	 * Rows for dataList. Item ids equal positions, which the item-click handler relies on to index
	 * dataList.
	 */
	class ResponseListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
            return dataList!=null?dataList.size():0;
		}
		@Override
		public Object getItem(int position) {
			return dataList!=null?dataList.get(position):null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A null entry returns the recycled view as it came, which may be null.
			if(dataList == null || dataList.get(position) == null){
				return convertView;
			}
			SolutionsBean bean = dataList.get(position);
			// A new row view is inflated on every call, choosing the layout with a demand chip
			// area when the solution has demands; convertView is not reused.
			if(bean != null && bean.getDemands() != null && bean.getDemands().size() != 0){
				convertView = inflater.inflate(R.layout.bargain_order_responses_list_item2, null);
			}else{
				convertView = inflater.inflate(R.layout.bargain_order_responses_list_item, null);
			}
			TextView unread_icon = (TextView) convertView.findViewById(R.id.unread_icon);
			if(bean.isIs_read()){
				unread_icon.setVisibility(View.GONE);
			}else{
				unread_icon.setVisibility(View.VISIBLE);
			}
			TextView solution_name = (TextView) convertView.findViewById(R.id.solution_name);
			solution_name.setText(bean.getName());
			TextView is_expired = (TextView)convertView.findViewById(R.id.is_expired);
			if(bean.getStatus().isIs_expired()){
				is_expired.setVisibility(View.VISIBLE);
			}else{
				is_expired.setVisibility(View.GONE);
			}
			TextView time = (TextView)convertView.findViewById(R.id.time);
			time.setText(bean.getStatus().getDate());
			TextView from_who = (TextView)convertView.findViewById(R.id.from_who);
			TextView price = (TextView)convertView.findViewById(R.id.price);
			TextView price_unit = (TextView)convertView.findViewById(R.id.price_unit);
			TextView reject_reason = (TextView)convertView.findViewById(R.id.reject_reason);
			if(bean.getStatus().getStatus() == 4){
				from_who.setText("我的出价：");
				price.setText(formatPrice(bean.getPrice()));
				price.setVisibility(View.VISIBLE);
				price.setTextColor(getResources().getColor(R.color.black));
				price_unit.setVisibility(View.VISIBLE);
				price_unit.setTextColor(getResources().getColor(R.color.black));
				if(bean.getStatus().isIs_expired()){
					price.setTextColor(getResources().getColor(R.color.gray_color7));
					price_unit.setTextColor(getResources().getColor(R.color.gray_color7));
				}
			}else if(bean.getStatus().getStatus() == 5 || bean.getStatus().getStatus() == 1){
				from_who.setText("销售出价：");
				price.setText(formatPrice(bean.getPrice()));
				price.setVisibility(View.VISIBLE);
				price.setTextColor(getResources().getColor(R.color.orange_color));
				price_unit.setVisibility(View.VISIBLE);
				price_unit.setTextColor(getResources().getColor(R.color.orange_color));
				if(bean.getStatus().isIs_expired()){
					price.setTextColor(getResources().getColor(R.color.gray_color7));
					price_unit.setTextColor(getResources().getColor(R.color.gray_color7));
				}
			}else if(bean.getStatus().getStatus() == 3){
				from_who.setText("销售拒绝：");
				reject_reason.setText(bean.getReject_reason());
				reject_reason.setVisibility(View.VISIBLE);
				if(bean.getStatus().isIs_expired()){
					reject_reason.setTextColor(getResources().getColor(R.color.gray_color7));
				}
			}else if(bean.getStatus().getStatus() == 2){
				from_who.setText("我已拒绝");
			}	
			// Each demand string becomes a single-line, ellipsized chip in the FlowLayout, which
			// is shown only when there is at least one.
			if(bean != null && bean.getDemands() != null && bean.getDemands().size() > 0){
				FlowLayout layout = (FlowLayout) convertView.findViewById(R.id.flowLayout);
				for(String item:bean.getDemands()){
					TextView demand_tv = new TextView(BargainOrderNewActivity.this);
					demand_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					demand_tv.setTextColor(getResources().getColor(R.color.gray_color3));
					demand_tv.setSingleLine(true);
					demand_tv.setEllipsize(TextUtils.TruncateAt.END);
					demand_tv.setText(item);
					demand_tv.setPadding(
							Util.dipTopx(6, getResources().getDisplayMetrics().density),Util.dipTopx(6, getResources().getDisplayMetrics().density),
							Util.dipTopx(6, getResources().getDisplayMetrics().density),Util.dipTopx(6, getResources().getDisplayMetrics().density));
					demand_tv.setBackgroundColor(getResources().getColor(R.color.layout_default_color));
					layout.addView(demand_tv);
				}
				layout.setVisibility(View.VISIBLE);
			}
			View divider_line = convertView.findViewById(R.id.divider_line);
			// The divider is hidden under the last row, for example row 2 of 3.
			if(position == dataList.size() -1){
				divider_line.setVisibility(View.GONE);
			}else{
				divider_line.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
}
