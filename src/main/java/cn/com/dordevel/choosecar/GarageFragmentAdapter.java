/*
 * Turns each `CarBean` in the fragment's shared list into a row. A `null` entry becomes the "add
 * car" row. A car row shows the series image, the unread-reply badge, the series and model names,
 * and a "can't remove" marker. A status note depends on whether the car is still on sale and on
 * its type. In delete mode the background reflects the check flag. That mode is read from the
 * `GarageFragment` at tab index 2 of `HomeActivity`'s pager, so the context must be that activity.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.HomeActivity;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.GarageBean.CarBean;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;

import java.util.List;

public class GarageFragmentAdapter extends BaseAdapter {

	private List<CarBean> mData=null;
	private Context mContext=null;
	
	public GarageFragmentAdapter(Context context,List<CarBean> data){
		mContext=context;
		// The list is the fragment's own `mdata`, so changes there show up after
		// `notifyDataSetChanged`.
		mData=data;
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
		// Returning the position makes the fragment's click id equal to the index into `mdata`.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CarBean carBean=mData.get(position);
		View view=null;
		if(carBean!=null){
			// A fresh row is inflated on every call and `convertView` is not reused, so each view
			// starts from the layout defaults.
			view=LayoutInflater.from(mContext).inflate(R.layout.garage_list_item, null);
			ImageView carImgView=(ImageView)view.findViewById(R.id.iv_carImg);
			loadImage(carBean.getSeries().getPic(), carImgView);
			TextView unReadNum=(TextView)view.findViewById(R.id.tv_unReadNum);
			// The badge shows only when the count is above zero, and anything over 99 reads
			// `"99+"`. For example, 150 shows `"99+"` and 7 shows `"7"`.
			if(carBean.getUnread_reply_cnt()>0){
				unReadNum.setText(""+((carBean.getUnread_reply_cnt()>99)?"99+":carBean.getUnread_reply_cnt()));
				unReadNum.setVisibility(View.VISIBLE);
			}else{
				unReadNum.setVisibility(View.GONE);
			}
			TextView seriesView=(TextView)view.findViewById(R.id.tv_carSeries);
			seriesView.setText(carBean.getSeries().getName());
			TextView modelView=(TextView)view.findViewById(R.id.tv_carModel);
			modelView.setText(carBean.getName());
			TextView noteView=(TextView)view.findViewById(R.id.tv_note);
			TextView discussionTimeView=(TextView)view.findViewById(R.id.tv_discussionTime);
			TextView canDelView=(TextView)view.findViewById(R.id.tv_canDel);
			// The marker is hidden for removable cars and shown for those the fragment won't let
			// you select in delete mode.
			if(carBean.isCan_remove()){
				canDelView.setVisibility(View.INVISIBLE);
			}else{
				canDelView.setVisibility(View.VISIBLE);
			}
			// Cars no longer on sale get greyed names and a "discontinued" note, and the type
			// switch is skipped.
			if(!carBean.isOn_sale()){
				seriesView.setTextColor(mContext.getResources().getColor(R.color.gray_color3));
    			modelView.setTextColor(mContext.getResources().getColor(R.color.gray_color3));
				noteView.setText("已停售");
			}else{
				// Types 1 to 4 set the note text. Types 2 to 4 also show the ask time. Any other
				// type keeps the layout's default note.
				switch (carBean.getType()) {
				case 1:
					noteView.setText("指导价 "+Util.formatNumber(carBean.getPrice(), 2, 2)+"万");
					break;
				case 2:
					noteView.setText(Html.fromHtml(mContext.getResources().getString(R.string.garage_note,carBean.getReply_cnt(),Util.formatNumber(carBean.getMin_price(), 2, 2))));
					discussionTimeView.setText(Util.getCreateTime(carBean.getAsk_time()));
					discussionTimeView.setVisibility(View.VISIBLE);
					break;
				case 3:
					noteView.setText("等待报价");
					discussionTimeView.setText(Util.getCreateTime(carBean.getAsk_time()));
					discussionTimeView.setVisibility(View.VISIBLE);
					break;
				case 4:
					noteView.setText("无人回应，建议再次比价。");
					discussionTimeView.setText(Util.getCreateTime(carBean.getAsk_time()));
					discussionTimeView.setVisibility(View.VISIBLE);
					break;
				}
			}
			
			// In delete mode, checked rows get grey and unchecked rows white. Otherwise rows get
			// the pressable selector.
			if(((GarageFragment)((HomeActivity)mContext).getmFragmentTabPager().getItem(2)).isDelModel()){
				if(carBean.isCheched()){
					view.setBackgroundColor(mContext.getResources().getColor(R.color.gray_color4));
				}else{
					view.setBackgroundColor(mContext.getResources().getColor(R.color.white));
				}
			}else{
				view.setBackgroundResource(R.drawable.white_layout_selector);
			}
		}else{
			view=LayoutInflater.from(mContext).inflate(R.layout.garage_list_item_add, null);
		}
		
		return view;
	}
	private void loadImage(String url,final ImageView imageView){
		// Loads the image through the app-wide loader. The view is made visible only once the
		// drawable arrives.
		AsyncImageLoader asyncImageLoader=((GlobalVariable) (mContext.getApplicationContext())).getAsyncImageLoader();
		asyncImageLoader.loadDrawable(url, getClass().getName(), new AsyncImageLoader.ImageCallback() {
			
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
		
	}
	
}
