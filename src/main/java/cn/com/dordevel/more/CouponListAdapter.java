/*
 * Turns a list of coupon items into rows of the coupon_list_item layout, with a mode flag choosing
 * the colour scheme. setDataList swaps in a list and a mode together, and the caller must then
 * call notifyDataSetChanged. The list is held by reference, not copied. getView fills the texts
 * from each item, uses orange art and text for mode 0 and grey for any other mode, and hides the
 * status line when its text is empty.
 */
package cn.com.dordevel.more;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.GiftsListBean;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class CouponListAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Null until setDataList is called, and while it is null getCount reports 0 rows.
	 */
	private ArrayList<GiftsListBean.GiftDetailItemBean> mList;
	/**
	 * Any value other than 0 gets the grey scheme in getView.
	 */
	private int mType;	// 0-可用  1-不可用
	
	public CouponListAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * 设置数据源
	 * @param data 数据
	 * @param type 优惠券类型  0-可用  1-不可用
	 */
	public void setDataList(ArrayList<GiftsListBean.GiftDetailItemBean> data, int type) {
		mList = data;
		mType = type;
	}
	
	/**
	 * 返回数据源
	 */
	public ArrayList<GiftsListBean.GiftDetailItemBean> getDataList() {
		return mList;
	}
	
    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise it indexes directly, so an out-of-range
        // position throws.
        return mList != null && mList.size() > 0 ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Reuses a recycled row when one is given. Every text, colour, background and the status
    	// visibility is set below on each call, so nothing from a previous item carries over.
    	if(convertView == null){
    		convertView = LayoutInflater.from(mContext).inflate(R.layout.coupon_list_item, null);
    	}
    	
    	GiftsListBean.GiftDetailItemBean bean = mList.get(position);
    	
    	ImageView bg_iv = (ImageView) convertView.findViewById(R.id.bg_iv);
    	TextView name_tv = (TextView) convertView.findViewById(R.id.name_tv);
    	TextView unit_tv = (TextView) convertView.findViewById(R.id.unit_tv);
    	TextView amount_tv = (TextView) convertView.findViewById(R.id.amount_tv);
    	TextView title_tv = (TextView) convertView.findViewById(R.id.title_tv);
    	TextView info_tv = (TextView) convertView.findViewById(R.id.info_tv);
    	TextView time_tv = (TextView) convertView.findViewById(R.id.time_tv);
    	TextView donor_tv = (TextView) convertView.findViewById(R.id.donor_tv);
    	TextView status_tv = (TextView) convertView.findViewById(R.id.status_tv);
    	RelativeLayout down_layout = (RelativeLayout) convertView.findViewById(R.id.down_layout);
    	
    	name_tv.setText(bean.getName());
    	amount_tv.setText(bean.getAmount());
    	title_tv.setText(bean.getTitle());
    	info_tv.setText(bean.getInfo());
    	// Dates are shown exactly as the item gives them, joined by a hyphen.
    	time_tv.setText("有效期：" + bean.getBegin_at() + "-" + bean.getExpired_at());
    	donor_tv.setText("赠送人：" + bean.getDonor());
    	status_tv.setText(bean.getStatus().getStatus_desc());
    	
    	if(mType == 0){
    		bg_iv.setBackgroundResource(R.drawable.coupon_bg_n);
    		unit_tv.setTextColor(mContext.getResources().getColor(R.color.orange_color));
    		amount_tv.setTextColor(mContext.getResources().getColor(R.color.orange_color));
    		down_layout.setBackgroundResource(R.drawable.coupon_down_n);
    	}else{
    		bg_iv.setBackgroundResource(R.drawable.coupon_bg_d);
    		unit_tv.setTextColor(mContext.getResources().getColor(R.color.gray_color2));
    		amount_tv.setTextColor(mContext.getResources().getColor(R.color.gray_color2));
    		down_layout.setBackgroundResource(R.drawable.coupon_down_d);
    	}
    	// Runs after the background is set, because it works on whatever drawable the view holds
    	// at that moment.
    	fixBackgroundRepeat(bg_iv);
    	
    	// An empty or null status description hides the status line, so no blank gap is left.
    	if(StringUtils.isEmpty(bean.getStatus().getStatus_desc())){
    		status_tv.setVisibility(View.GONE);
    	}else{
    		status_tv.setVisibility(View.VISIBLE);
    	}
    	
        return convertView;
    }
    
	/**
	 * Makes a bitmap background tile in both directions instead of stretching. mutate() gives this
	 * view its own drawable state, so the tile mode does not leak to other views that load the
	 * same resource. Backgrounds that are not plain bitmaps, such as nine-patch or XML drawables,
	 * are left unchanged.
	 */
	private void fixBackgroundRepeat(View view) {
		Drawable bg = view.getBackground();
		if (bg != null) {
			if (bg instanceof BitmapDrawable) {
				BitmapDrawable bmp = (BitmapDrawable) bg;
				bmp.mutate();
				bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			}
		}
	}
}
