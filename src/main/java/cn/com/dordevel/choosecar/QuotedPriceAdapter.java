/*
 * Binds a list of maps, each tagged under "type" with an ItemType, to rows of a car price-quote
 * screen. getView inflates a fresh layout for every row and hands the row's map to the init method
 * for its type, which reads the map's values and routes clicks to the context cast to
 * QuotedPriceActivity, so that activity must be the context. Spinner choices in the first row are
 * written back into the row map and into the Demand objects, so a re-inflated row restores them.
 * Binding the first row also stores its change-city guide view in a field that getChangeCityView
 * returns.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.CarModelQuotedPriceBean.Demand;
import cn.com.dordevel.beans.CarModelQuotedPriceBean.Promotion;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.AsyncImageLoader.ImageCallback;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.widget.RoundImageView;
import cn.com.dordevel.widget.SpinnerAdapter;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class QuotedPriceAdapter extends BaseAdapter {
	
	private Context mContext = null;
	/**
	 * Held by reference, not copied; every map needs a "type" entry, and the type-specific keys
	 * are cast without checks, so a missing Boolean or a wrong type throws on unboxing or casting.
	 */
	private List<Map<String, Object>> mData = null;
	
	/**
	 * Reference price that initItemView compares with each quote's reply_price to choose the
	 * "down" or "up" wording and its color.
	 */
	private double mCarPrice = 0;
	
	// 更改城市控件tips
	private View guideView = null;
		
	/**
	 * The context must be a QuotedPriceActivity, and its application context a GlobalVariable,
	 * because the bind methods cast to both.
	 */
	public QuotedPriceAdapter(Context context, List<Map<String, Object>> data, double carPrice){
		mContext = context;
		mData = data;
		mCarPrice = carPrice;
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it changes when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> map = mData.get(position);
		ItemType type = (ItemType)map.get("type");
		switch (type) {
		case first:
			convertView = LayoutInflater.from(mContext).inflate(R.layout.quoted_price_first_layout, null);
			initFirstView(convertView, map);
			break;
		case condition:
			convertView = LayoutInflater.from(mContext).inflate(R.layout.quoted_price_condition_layout, null);
			initConditionView(convertView, map);
			break;
		case item:
			convertView = LayoutInflater.from(mContext).inflate(R.layout.quoted_price_list_item, null);
			initItemView(convertView, map, position);
			break;
		case history:
			convertView = LayoutInflater.from(mContext).inflate(R.layout.quoted_price_history_item, null);
			initHistoryView(convertView, map);
			break;
		case again:
			convertView = LayoutInflater.from(mContext).inflate(R.layout.quoted_price_again_item, null);
			initAgainView(convertView, map);
			break;
		// No current constant reaches this branch; if one did, the incoming convertView, possibly
		// null, would be returned.
		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * 第一个view, 初始化
	 * @param view
	 * @param map
	 */
	private void initFirstView(View view, final Map<String, Object> map){
		// The first promotion fills the layout's existing tv_promotion, and each further one
		// becomes a new TextView with the same id and style added to vf_promotion; with three
		// promotions, two views are added and flipping starts because size is above one.
		if(map.containsKey("promotions")){ // 有促销优惠(文本)信息
			List<Promotion> promotions = (List<Promotion>)map.get("promotions");
			if(promotions != null && !promotions.isEmpty()){
				int size = promotions.size();
				ViewFlipper flipper = (ViewFlipper) view.findViewById(R.id.vf_promotion);
				for (int i = 0; i < size; i++) {
					if(i == 0){
						TextView tempView = (TextView) view.findViewById(R.id.tv_promotion);
						tempView.setText("新优惠：" + promotions.get(0).getTitle());
						tempView.setOnClickListener((QuotedPriceActivity) mContext);
						// Each promotion view carries its Promotion as a tag, so the activity's
						// click handler can tell which one was tapped.
						tempView.setTag(promotions.get(0));
					}else{
						TextView tempView = new TextView(mContext);
						tempView.setText("新优惠：" + promotions.get(i).getTitle());
						tempView.setSingleLine();
						tempView.setEllipsize(TruncateAt.END);
						tempView.setTextColor(mContext.getResources().getColor(R.color.gray_color2));
						// Reusing tv_promotion as the id lets the activity's click handler treat
						// added views exactly like the one from the layout.
						tempView.setId(R.id.tv_promotion);
						tempView.setOnClickListener((QuotedPriceActivity) mContext);
						tempView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						tempView.setTag(promotions.get(i));
						flipper.addView(tempView);
					}
				} 
				if(size > 1){
					flipper.startFlipping();
				}
				view.findViewById(R.id.rl_promotionLayout).setVisibility(View.VISIBLE);
			}
		}
		
		TextView city = (TextView) view.findViewById(R.id.tv_quotedPriceCity);
		String tempCitys = (String)map.get("cities");
		// Cities are joined by "、": a value "A" shows "A" followed by ask_des, while "A、B" shows
		// only ask_des.
		if(tempCitys.indexOf("、") == -1){ // 单个城市
			city.setText(tempCitys + (String)map.get("ask_des"));
		}else{ // 多个城市
			city.setText((String)map.get("ask_des"));
		}
		
		RelativeLayout changeCity = (RelativeLayout) view.findViewById(R.id.ll_changeCity);
		// The tag passes city_code to the activity when the change-city area is clicked.
		changeCity.setTag(map.get("city_code"));
		changeCity.setOnClickListener((QuotedPriceActivity) mContext);
		// Overwritten every time the first row is bound, so it points to the most recently
		// inflated first row.
		guideView = changeCity.findViewById(R.id.guide_empty_view);
		
		// The spinners read index 0 as buy way, 1 as buy time and 2 as color; the list needs at
		// least three entries or get throws.
		final List<Demand> demands = (List<Demand>)map.get("demand");
		
		Spinner carColorSpinner = (Spinner) view.findViewById(R.id.spinner_carColor);
		carColorSpinner.setAdapter(new SpinnerAdapter(mContext, demands.get(2)));
		// The saved position is restored because the row is rebuilt from scratch on every getView
		// call.
		if(map.get("color_position") != null){
			carColorSpinner.setSelection((Integer) map.get("color_position"));
		}
		carColorSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				((GlobalVariable) mContext.getApplicationContext()).umengEvent(mContext, "AUTO_OFFER_CLICK");
				// The chosen position is turned into its select_list key and stored on the Demand,
				// and the position is also kept in the map so the next inflate can restore it.
				demands.get(2).setSelected(demands.get(2).getSelect_list().get(position).getKey());
				map.put("color_position", position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		Spinner buyTimeSpinner = (Spinner) view.findViewById(R.id.spinner_buyTime);
		buyTimeSpinner.setAdapter(new SpinnerAdapter(mContext, demands.get(1)));
		if(map.get("buy_time_position") != null){
			buyTimeSpinner.setSelection((Integer) map.get("buy_time_position"));
		}
		buyTimeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				((GlobalVariable) mContext.getApplicationContext()).umengEvent(mContext, "AUTO_BUYTIME");
				// 设置选择的购买时间
				demands.get(1).setSelected(demands.get(1).getSelect_list().get(position).getKey());
				// Kept in the map for the same reason as color_position: the next inflate restores
				// the spinner from it.
				map.put("buy_time_position", position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		Spinner buyTheWaySpinner = (Spinner) view.findViewById(R.id.spinner_buyTheWay);
		buyTheWaySpinner.setAdapter(new SpinnerAdapter(mContext, demands.get(0)));
		if(map.get("buy_way_position") != null){
			buyTheWaySpinner.setSelection((Integer) map.get("buy_way_position"));
		}
		buyTheWaySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				((GlobalVariable) mContext.getApplicationContext()).umengEvent(mContext, "AUTO_BUYTYPE");
				// 设置选择的购车方式 
				demands.get(0).setSelected(demands.get(0).getSelect_list().get(position).getKey());
				// Same write-back as the other two spinners, for the buy-way Demand at index 0.
				map.put("buy_way_position", position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		TextView quotedPrice = (TextView) view.findViewById(R.id.tv_quoted_price);
		
		// A model off sale disables the button whatever "status" says; only when it is on sale
		// does "status" choose between an enabled button naming the cities and a disabled notice.
		if(!(Boolean) map.get("on_sale")){ // 停售
			quotedPrice.setText(mContext.getString(R.string.ask_price_stop));
			quotedPrice.setEnabled(false);
		}else{
			if((Boolean)map.get("status")){ // 可以提交
				quotedPrice.setText("一口气询遍" + tempCitys);
				quotedPrice.setOnClickListener((QuotedPriceActivity) mContext);
				quotedPrice.setEnabled(true);
			}else{ // 不可以提交
				quotedPrice.setText(tempCitys + "未开通比价业务");
				quotedPrice.setEnabled(false);
			}
		}
	}
	
	/**
	 * 初始化条件View
	 * @param view
	 * @param map
	 */
	private void initConditionView(View view, Map<String, Object> map){
		// The whole condition row is clickable, with the click going to the activity.
		view.setOnClickListener((QuotedPriceActivity) mContext);
		TextView city = (TextView) view.findViewById(R.id.tv_quotedPriceCity);
		city.setText((String)map.get("cities"));
		@SuppressWarnings("unchecked")
		List<String> ask_buycar_demand = (List<String>) map.get("ask_buycar_demand");
		// ask_buycar_demand uses the same index order as demands: 0 buy way, 1 buy time, 2 color.
		if(null == ask_buycar_demand || ask_buycar_demand.isEmpty()){
			view.findViewById(R.id.ll_condition).setVisibility(View.GONE);
		}else{
			TextView carColorView = (TextView) view.findViewById(R.id.tv_carColor);
			carColorView.setText(ask_buycar_demand.get(2));
			TextView buyTimeView = (TextView) view.findViewById(R.id.tv_buyTime);
			buyTimeView.setText(ask_buycar_demand.get(1));
			TextView buyTheWayView = (TextView) view.findViewById(R.id.tv_buyTheWay);
			buyTheWayView.setText(ask_buycar_demand.get(0));
		}
		
		TextView countView = (TextView) view.findViewById(R.id.tv_count);
		// reply_cnt is a String; null is shown as "0个" and treated like "0" below.
		String tempCount = (String)map.get("reply_cnt");
		if(tempCount == null){
			countView.setText("0个");
		}else{
			countView.setText(tempCount + "个");
		}
		
		// With no replies a tip is shown, its text depending on "status"; otherwise the lowest
		// reply price, read as a Double and passed to Util.formatNumber with 2, 2, fills an HTML
		// string resource.
		if(tempCount == null || "0".equals(tempCount)){ // 没有回复
			TextView tipsView = (TextView) view.findViewById(R.id.tv_tips);
			
			if((Boolean)(map.get("status"))){ // 可以提交
				tipsView.setText(mContext.getString(R.string.ask_price_again));
			}else{
				tipsView.setText(mContext.getString(R.string.wait_price));
			}
			
			tipsView.setVisibility(View.VISIBLE);
		}else{ 
			// 有回复
			TextView theLowestPriceView = (TextView) view.findViewById(R.id.tv_theLowestPrice);
			theLowestPriceView.setText(Html.fromHtml(mContext.getString(R.string.lowest_price, Util.formatNumber((Double)map.get("reply_min_price"), 2, 2))));
			theLowestPriceView.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * 初始化报价Item View
	 * @param view
	 * @param map
	 * @param position
	 */
	private void initItemView(View view, Map<String, Object> map, int position){
		RoundImageView salerAvatarView = (RoundImageView) view.findViewById(R.id.iv_salerAvatar);
		// The tag passes reply_user_id to the activity when the avatar is clicked.
		salerAvatarView.setTag(map.get("reply_user_id"));
		
		// reply_type 1 gets the sales placeholder and any other value the dealer placeholder; the
		// placeholder stays until loadImage's callback replaces it.
		if(1 == (Integer)(map.get("reply_type"))){ // 销售
			salerAvatarView.setImageResource(R.drawable.default_sale_logo_n);
		}else{ // 经销商
			salerAvatarView.setImageResource(R.drawable.default_dealer_avatar_n);
		}
		// 设置头像
		loadImage((String)map.get("repy_user_avatar"), salerAvatarView);
		
		TextView unReadView = (TextView) view.findViewById(R.id.tv_quotedUnread);
		if((Boolean)map.get("read")){ // 已读
			unReadView.setVisibility(View.GONE);
		}else{
			unReadView.setVisibility(View.VISIBLE);
		}
		
		TextView isStar = (TextView) view.findViewById(R.id.tv_quotedIsStar);
		if((Boolean)map.get("isStar")){ // 精选报价
			isStar.setVisibility(View.VISIBLE);
		}else{
			isStar.setVisibility(View.GONE);
		}
		
		// Without this key the name view keeps the text from the layout.
		if(map.containsKey("reply_user_name")){
			TextView nameView = (TextView) view.findViewById(R.id.tv_salersName);
			nameView.setText((String)map.get("reply_user_name"));
		}
		salerAvatarView.setOnClickListener((QuotedPriceActivity)mContext);
		
		TextView carPriceView = (TextView) view.findViewById(R.id.tv_carPrice);
		double carPrice = (Double)map.get("reply_price");

		carPriceView.setText(Util.formatNumber(carPrice, 2, 2)+"万");
		TextView createTimeView = (TextView) view.findViewById(R.id.tv_createTime);
		createTimeView.setText(Util.getCreateTime((String)map.get("first_time")));
		TextView descriptionView = (TextView) view.findViewById(R.id.tv_description);
		String tempDes = "";
		
		// Example: mCarPrice 20.5 and reply_price 19.3 give a result of 1, so the "down" text with
		// 1.2 is shown in green; a higher reply gives -1 and the "up" text in red; equal prices
		// show "down" with 0.
		int result = Double.compare(mCarPrice, carPrice);
		if(result == 1){
			tempDes += mContext.getString(R.string.car_price_down, Util.formatNumber(mCarPrice-carPrice, 2, 2)) + " ";
			descriptionView.setTextColor(mContext.getResources().getColor(R.color.green_color));
		}else if(result == -1){
			tempDes += mContext.getString(R.string.car_price_up, Util.formatNumber(carPrice-mCarPrice, 2, 2)) + " ";
			descriptionView.setTextColor(mContext.getResources().getColor(R.color.red_color));
		}else{
			tempDes += mContext.getString(R.string.car_price_down, 0);
			descriptionView.setTextColor(mContext.getResources().getColor(R.color.green_color));
		}
		descriptionView.setText(tempDes);
		
		TextView contentView = (TextView) view.findViewById(R.id.tv_content);
	    if(StringUtils.isNotBlank((String)map.get("first_content"))){
	    	contentView.setText((String)map.get("first_content"));
	    }else{
	    	contentView.setText("暂无其他优惠");
	    }
		
	    // A second_time of "0" marks no follow-up; otherwise the follow-up time, "追加：" and
	    // second_content are shown in an extra line.
	    if(map.containsKey("second_time") && !"0".equalsIgnoreCase((String)map.get("second_time"))){
	    	TextView additionalTimeView = (TextView) view.findViewById(R.id.tv_additional);
			additionalTimeView.setText(Util.getCreateTime((String)map.get("second_time")) + "追加：" + (String)map.get("second_content"));
			additionalTimeView.setVisibility(View.VISIBLE);
	    }
		
		// The divider is hidden when the next row is not a quote item, so the last quote before
		// another row type has none; on the final row the layout's default visibility is left
		// unchanged.
		if(mData != null && mData.size() > position+1){
			ItemType itemType = (ItemType) mData.get(position+1).get("type");
			if(ItemType.item != itemType)
				view.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
			else
				view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
		}
		
		LinearLayout callPhoneLayout = (LinearLayout) view.findViewById(R.id.ll_callPhoneLayout);
		if(map.containsKey("phone") && StringUtils.isNotBlank((String)map.get("phone"))){
			callPhoneLayout.setOnClickListener((QuotedPriceActivity) mContext);
			// The whole row map is the tag, so the activity can read the phone and the other reply
			// fields.
			callPhoneLayout.setTag(map);
			callPhoneLayout.setVisibility(View.VISIBLE);
		}else{
			callPhoneLayout.setVisibility(View.GONE);
		}
		// The id lets the activity's shared click handler recognise a quote-detail click.
		view.setId(R.id.ask_price_detail);
		view.setTag(map);
		view.setOnClickListener((QuotedPriceActivity) mContext);
	}
	
	/**
	 * 初始化"我的"Item View
	 * @param view
	 * @param map
	 */
	private void initHistoryView(View view, Map<String, Object> map){
		// A history row needs only its id and a click route to the activity.
		view.setId(R.id.ask_price_history);
		view.setOnClickListener((QuotedPriceActivity)mContext);
	}
	
	/**
	 * 初始化"再次"Item View
	 * @param view
	 * @param map
	 */
	private void initAgainView(View view, Map<String, Object> map){
		Chronometer chronometer = (Chronometer) view.findViewById(R.id.ch_time);
		// Three states: off sale shows a disabled stop notice, "status" true shows an enabled
		// ask-again row, and otherwise a countdown runs.
		if(!(Boolean) map.get("on_sale")){ // 停售
			chronometer.setText(mContext.getString(R.string.ask_price_stop));
			view.setEnabled(false);
		}else{
			if((Boolean)(map.get("status"))){ // 可以提交
				chronometer.setText(mContext.getString(R.string.ask_price_text));
				view.setId(R.id.ask_price_again);
				view.setOnClickListener((QuotedPriceActivity)mContext);
				view.setEnabled(true);
			}else{ 
				// limit_sys_time is a deadline in seconds on the elapsedRealtime clock; with 5000
				// and an elapsedRealtime of 4,880,000 ms, 120 seconds are passed to secToTime.
				final long sysTime = (Long)map.get("limit_sys_time");
				
				chronometer.setText(mContext.getString(R.string.ask_price_time_text, Util.secToTime(sysTime - SystemClock.elapsedRealtime() / 1000)));
				// Each tick overwrites the Chronometer's own elapsed-time text with the remaining
				// time to the deadline.
				chronometer.setOnChronometerTickListener(new OnChronometerTickListener() {
					@Override
					public void onChronometerTick(Chronometer chronometer) {
						Util.secToTime(sysTime - SystemClock.elapsedRealtime() / 1000);
						
						chronometer.setText(mContext.getString(R.string.ask_price_time_text, Util.secToTime(sysTime - SystemClock.elapsedRealtime() / 1000)));
					}
				});
				// Without start no ticks arrive, and the text would stay frozen at the initial
				// remaining time.
				chronometer.start();
				view.setEnabled(false);
			}
		}
	}
	
	/**
	 * 加载图片
	 * @param url
	 * @param imageView
	 */
	private void loadImage(final String url, final ImageView imageView){
		// The loader comes from the application object, so it is shared beyond this adapter;
		// getClass().getName() is passed as its second argument.
		GlobalVariable global = (GlobalVariable)mContext.getApplicationContext();
		AsyncImageLoader loader = global.getAsyncImageLoader();
		loader.loadDrawable(url, getClass().getName(), new ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				// The view is made visible before the drawable is set, in case the layout starts
				// it hidden.
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}
	
	/**
	 * Returns null until the first row has been bound, and after that the guide view of the most
	 * recently bound first row.
	 */
	public View getChangeCityView(){
		return guideView;
	}
	
	/**
	 * The "type" value in each row map selects the layout and the init method that getView uses.
	 */
	public enum ItemType{
		first,
		condition,
		item,
		history,
		again
	}
}
