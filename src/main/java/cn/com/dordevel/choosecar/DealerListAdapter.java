/*
 * Renders a pinned-section list of dealers and salespeople from a list of maps. Each map's Integer
 * "view_type" picks one of three layouts: 0 is a dealer header that stays pinned, 1 is a
 * salesperson row under a dealer header, and 2 is a standalone salesperson row that also shows the
 * dealer's name and category badge. getView inflates a fresh view for every call and fills it from
 * the map's keys. Avatars arrive later through the application's asynchronous image loader.
 * setData replaces the backing list without notifying the list view, so callers must trigger the
 * refresh themselves.
 */
package cn.com.dordevel.choosecar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.widget.PinnedSectionListView;
import cn.com.dordevel.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DealerListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{

	/**
	 * Each map must hold a non-null Integer "view_type" of 0, 1 or 2, plus the keys that type's
	 * branch in getView unboxes ("trust", "is_star", "is_service", "satisfaction",
	 * "dealer_category").
	 */
	private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private LayoutInflater inflater=null;
	private boolean is_hidden_city = false;
	private Context context;


	/**
	 * 实现此方法需要实现接口PinnedSectionListView.PinnedSectionListAdapter
	 */
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only dealer header rows (view type 0) are kept pinned at the top while their section
		// scrolls.
		return viewType == 0;
	}

	/**
	 * The context must be an Activity whose application is GlobalVariable, because both loadImage
	 * and the call button cast it that way.
	 */
	public DealerListAdapter(Context context,boolean is_hidden_city){
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.is_hidden_city = is_hidden_city;
	}
	/**
	 *
	 * @Title: getCount
	 * @Description: 获得列表项数量
	 * @return int 列表项数量
	 */
	@Override
	public int getCount() {
		// A null list reports zero rows instead of throwing.
		if(data != null){
			return data.size();
		}else{
			return 0;
		}
	}

	/**
	 *
	 * @Title: getItem
	 * @Description: 获得列表项
	 * @param position 索引
	 * @return Object 列表项
	 */
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 *
	 * @Title: getItemId
	 * @Description: 获得列表项ID
	 * @param position 索引
	 * @return long 列表项ID
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow a row once the list is replaced or
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> item = data.get(position);
		final View v;
		// This switch must agree with getItemViewType, which reads the same key to pick a recycled
		// view pool.
		switch(  (Integer) item.get("view_type")  ){
		case 0:
			v = inflater.inflate(R.layout.dealer_list_header, null);
			View bottom_line = v.findViewById(R.id.bottom_line);
			// Only the final row in the whole list draws the closing bottom divider.
			if(position == data.size() - 1){
				bottom_line.setVisibility(View.VISIBLE);
			}else{
				bottom_line.setVisibility(View.GONE);
			}

			ImageView trust_icon = (ImageView) v.findViewById(R.id.trust_icon);
			// "trust" is unboxed directly, so header maps must carry a Boolean for it.
			if((Boolean) item.get("trust")){
				trust_icon.setVisibility(View.VISIBLE);
			}else{
				trust_icon.setVisibility(View.GONE);
			}


			TextView dealer_name = (TextView) v.findViewById(R.id.dealer_name);
			if(StringUtils.isNotEmpty((String) item.get("name"))){
				dealer_name.setText((String)item.get("name"));
			}

			TextView dealer_address = (TextView)v.findViewById(R.id.dealer_address);

			if(StringUtils.isNotEmpty((String)item.get("address"))){
				dealer_address.setText("地址："+(String)item.get("address"));
			}
			break;
		case 1:
			v = inflater.inflate(R.layout.dealer_list_item, null);
			String preview_dealer_id ;
			String current_dealer_id = String.valueOf(item.get("id"));

			// The first row has no predecessor, so a single-space id stands in and compares
			// unequal to any real id.
			if(position -1 >= 0){
				preview_dealer_id = String.valueOf(data.get(position - 1).get("id"));
			}else{
				preview_dealer_id = " ";
			}

			View child_top_line = v.findViewById(R.id.child_top_line);
			View child_bottom_line = v.findViewById(R.id.child_bottom_line);
			// The top divider marks where a new dealer group starts. For ids [7, 7, 9], row 1
			// hides it because row 0 has the same id, and row 2 shows it.
			if(!preview_dealer_id.equalsIgnoreCase(current_dealer_id)){
				child_top_line.setVisibility(View.VISIBLE);
			}else{
				child_top_line.setVisibility(View.GONE);
			}
			if(position == data.size() - 1){
				child_bottom_line.setVisibility(View.VISIBLE);
			}else{
				child_bottom_line.setVisibility(View.GONE);
			}

			// 销售员头像
			RoundImageView s_avatar = (RoundImageView)v.findViewById(R.id.saler_avatar);
			// With no avatar URL the image view keeps whatever the layout defines; otherwise
			// loadImage fills it asynchronously.
			if(StringUtils.isNotEmpty((String)item.get("avatar"))){
				loadImage((String) item.get("avatar"), s_avatar);
			}

			// vip图标
			ImageView vip = (ImageView)v.findViewById(R.id.vip_icon);
			if((Boolean)item.get("is_star")){
				vip.setVisibility(View.VISIBLE);
			}else{
				vip.setVisibility(View.GONE);
			}

			// 销售员名字
			TextView s_name = (TextView)v.findViewById(R.id.saler_name);
			if(StringUtils.isNotEmpty((String)item.get("name"))){
				s_name.setText((String)item.get("name"));
			}

			//距离
			TextView s_distance = (TextView) v.findViewById(R.id.saler_distance);
			// The distance is hidden when it is missing, empty or exactly "0.0". For example,
			// "2.5" displays as 距离2.5km.
			if(StringUtils.isNotEmpty((String)item.get("distance")) && !"0.0".equals((String) item.get("distance"))){
				s_distance.setVisibility(View.VISIBLE);
				s_distance.setText("距离" + (String)item.get("distance") + "km");
			}else{
				s_distance.setVisibility(View.GONE);
			}



			// 满意度星星布局
			RatingBar satisfaction = (RatingBar) v.findViewById(R.id.saler_satisfaction);
			// Type 1 rows store "satisfaction" as an Integer, and type 2 rows store it as a Float.
			// The bar is made read-only so users cannot change the rating.
			satisfaction.setRating((Integer) item.get("satisfaction"));
			satisfaction.setIsIndicator(true);

			// 经销商联系电话button
			LinearLayout s_call_btn = (LinearLayout) v.findViewById(R.id.saler_call_btn);

			// The call button appears only when a phone number exists; otherwise it is removed
			// from the layout.
			if(StringUtils.isNotEmpty((String) item.get("phone"))){
				s_call_btn.setVisibility(View.VISIBLE);
				s_call_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String,String> tempMap = new HashMap<String, String>();
						tempMap.put("source","car_contact");
						tempMap.put("term","sales");
						tempMap.put("object_type","user");
						// The map tags the call with the salesperson's "user_id" as the object.
						// callFun receives it together with the phone number and the hosting
						// activity's intent, and the click is then reported as SALES_CAR_CONTACT.
						tempMap.put("object_id", (String) item.get("user_id"));
						((GlobalVariable)context.getApplicationContext()).
								callFun(context, (String)item.get("phone"),tempMap,((Activity) context).getIntent());
						((GlobalVariable)context.getApplicationContext()).
								umengEvent(context, "SALES_CAR_CONTACT");
					}
				});
			}else{
				s_call_btn.setVisibility(View.GONE);
			}
			break;
		case 2:
			v = inflater.inflate(R.layout.dealer_list_sales_item, null);
			// 销售员头像
			RoundImageView saler_avatar = (RoundImageView)v.findViewById(R.id.saler_avatar);
			if(StringUtils.isNotEmpty((String)item.get("avatar"))){
				loadImage((String) item.get("avatar"), saler_avatar);
			}

			ImageView vip_icon = (ImageView)v.findViewById(R.id.vip_icon);
			vip_icon.setVisibility(View.VISIBLE);
			// A service badge takes precedence over the star badge. When neither flag is set, the
			// icon that was just made visible is hidden again.
			if((Boolean)item.get("is_service")){
				vip_icon.setBackgroundResource(R.drawable.is_service_icon);
			}else if((Boolean)item.get("is_star")){
				vip_icon.setBackgroundResource(R.drawable.vip_icon);
			}else{
				vip_icon.setVisibility(View.GONE);
			}

			// 销售员名字
			TextView saler_name = (TextView)v.findViewById(R.id.saler_name);
			if(StringUtils.isNotEmpty((String)item.get("name"))){
				saler_name.setText((String)item.get("name"));
			}

			//距离
			TextView saler_distance = (TextView) v.findViewById(R.id.saler_distance);
			if(StringUtils.isNotEmpty((String)item.get("distance")) && !"0.0".equals((String) item.get("distance"))){
				saler_distance.setVisibility(View.VISIBLE);
				saler_distance.setText("距离" + (String)item.get("distance") + "km");
			}else{
				saler_distance.setVisibility(View.GONE);
			}



			// 满意度星星布局
			RatingBar saler_satisfaction = (RatingBar) v.findViewById(R.id.saler_satisfaction);
			saler_satisfaction.setRating((Float) item.get("satisfaction"));
			saler_satisfaction.setIsIndicator(true);


			TextView type_tv=(TextView)v.findViewById(R.id.type);//标志
			type_tv.setVisibility(View.VISIBLE);
			// A "dealer_category" of 1 and a value of 2 each select their own badge background;
			// any other value hides the badge.
			if (1== (Integer)item.get("dealer_category")) {
				type_tv.setBackgroundResource(R.drawable.icon_dealer_type_ssss);
			}else if (2== (Integer)item.get("dealer_category")) {
				type_tv.setBackgroundResource(R.drawable.icon_dealer_type_synthetic);
			}else {
				type_tv.setVisibility(View.GONE);
			}


			//4s店名称
			TextView dealer_name_tv=(TextView)v.findViewById(R.id.dealer_name);
			dealer_name_tv.setText((String)item.get("dealer_name"));



			break;
		default:
			// Any other view_type falls back to the recycled view passed in.
			v=convertView;
			break;
		}
		return v;
	}

	/**
	 *
	 * @Title: getViewTypeCount
	 * @Description: 获得视图类型数量
	 * @return int 数量
	 */
	@Override
	public int getViewTypeCount() {
		// This must cover every "view_type" value (0 to 2), because the list view requires
		// getItemViewType to return a value in the range [0, count).
		return 3;
	}

	/**
	 *
	 * @Title: getItemViewType
	 * @Description: 获得视图类型
	 * @param position 索引
	 * @return int 视图类型
	 */
	@Override
	public int getItemViewType(int position) {
		return (Integer) data.get(position).get("view_type");
	}

	/**
	 *
	 * @Title: getData
	 * @Description: 获得Adapter用于存储展现数据的对象
	 * @return List 展现数据
	 */
	public List<HashMap<String, Object>>getData() {
		return data;
	}

	/**
	 *
	 * @Title: setData
	 * @Description: 设置Adapter用于存储展现数据的对象
	 * @param dataList 展现数据
	 */
	public void setData(List<HashMap<String, Object>> dataList) {
		// The adapter keeps the caller's list itself, not a copy, so later edits to that list
		// change what the adapter shows.
		this.data = dataList;
	}

	/**
	 * The loader is taken from the hosting Activity's application object. The adapter's class name
	 * is passed along with the URL.
	 */
	private void loadImage(String pic_url, final ImageView imageView){
		((GlobalVariable) ((Activity) context).getApplication())
		.getAsyncImageLoader()
		.loadDrawable(pic_url, this.getClass().getName(),
				new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable) {
				// The avatar is shown only once the drawable has loaded.
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}
}
