/*
 * Binds a list of dealer salespeople to rows of dealer_sales_item, each showing an avatar, VIP
 * badge, name, satisfaction rating and an optional call button. Rows are recycled through a
 * ViewHolder stored in each view's tag. Avatars load asynchronously, and the image view's tag
 * records the requested url so a late result for an earlier row is dropped. The context must be an
 * Activity, because the call button and the image loader cast it to reach the application and its
 * Intent.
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
import cn.com.dordevel.beans.DealerSalesBaseBean.DealerSalesBean;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SalesListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<DealerSalesBean> dataList;
	/**
	 * Applies to every row: false hides the call button on all of them.
	 */
	private boolean showCallBtn;

	public SalesListAdapter(Context context,
			ArrayList<DealerSalesBean> dataList,
			boolean showCallBtn) {
		super();
		this.context = context;
		this.dataList = dataList;
		this.showCallBtn = showCallBtn;
		this.inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {

		return dataList.size();
	}

	@Override
	public Object getItem(int position) {

		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Row ids are simply the positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final DealerSalesBean bean = dataList.get(position);
		ViewHolder viewHolder;
		// A new row is inflated without a parent. On reuse, the holder comes back from the tag,
		// which skips the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dealer_sales_item, null);
			viewHolder = new ViewHolder();
			viewHolder.avator = (RoundImageView) convertView
					.findViewById(R.id.sales_avatar);
			viewHolder.vipIcon = (ImageView) convertView.findViewById(R.id.vip_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.salerName);
			viewHolder.rb = (RatingBar) convertView
					.findViewById(R.id.satisfaction_rb);
			viewHolder.callBtn = (LinearLayout) convertView.findViewById(R.id.callBtn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Resets to the default logo first, so a recycled row does not show the previous avatar
		// while the new one loads.
		viewHolder.avator.setImageDrawable(context.getResources().getDrawable(R.drawable.default_sale_logo_n));
		loadImage(bean.getAvatar(), viewHolder.avator);
		if (bean.isIs_star()) {
			viewHolder.vipIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.vipIcon.setVisibility(View.GONE);
		}
		viewHolder.name.setText(bean.getName());
		viewHolder.rb.setRating(bean.getSatisfaction());
		if(showCallBtn){
			viewHolder.callBtn.setVisibility(View.VISIBLE);
		}else{
			viewHolder.callBtn.setVisibility(View.GONE);
		}
		
		// A new listener is set on each bind, so a recycled row calls the salesperson it now
		// shows.
		viewHolder.callBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GlobalVariable gr  = (GlobalVariable)((Activity)context).getApplication();
				gr.umengEvent(context, "STORE_SALER_CALL");
				
				
				Map<String, String> par = new HashMap<String, String>();
				par.put("object_type", "user");
				par.put("object_id", bean.getId()+"");
				par.put("source", "personal");
				par.put("term", "sales");
				
				gr.callFun(context, bean.getPhone(), par, ((Activity)context).getIntent());
			}
		});

		return convertView;
	}

	/**
	 * Cached child views of one row.
	 */
	private static class ViewHolder {
		RoundImageView avator;
		ImageView vipIcon;
		LinearLayout callBtn;
		TextView name;
		RatingBar rb;
	}

	private void loadImage(final String url, final ImageView imageView) {
		// Remember which url this view is waiting for, so a late result for an
		// earlier row does not land on a recycled view.
		imageView.setTag(url);
		((GlobalVariable) ((Activity) context).getApplication())
				.getAsyncImageLoader().loadDrawable(url, getClass().getName(),
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Drawable imageDrawable) {

								// Compares by reference with the url captured for this request.
								// Once the view is rebound, its tag holds another String object
								// and this result is discarded.
								if (imageView.getTag() != url) {
									return;
								}
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageDrawable(imageDrawable);

							}
						});
	}

}
