/*
 * Renders one list row per QueryHistoryBean: a logo loaded asynchronously, the series name, and
 * below it one child view per saved model. Tapping a model opens QuotedPriceActivity with that
 * series and model. setData swaps in the caller's list, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package cn.com.dordevel.choosecar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.QueryHistoryBean;
import cn.com.dordevel.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QueryHistoryAdapter extends BaseAdapter {

	/**
	 * Starts empty, so the list shows no rows until setData supplies the history.
	 */
	private List<QueryHistoryBean> data = new ArrayList<QueryHistoryBean>();
	private LayoutInflater inflater = null;
	private Context context;
	public QueryHistoryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just its position, so ids shift when entries are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so model child views are
		// never appended to a reused row twice.
		View view = inflater.inflate(R.layout.query_history_item, null);
		final QueryHistoryBean item = data.get(position);
		ImageView car_logo = (ImageView) view.findViewById(R.id.car_logo);
		loadImage(item.getSeries_logo(), car_logo);
		TextView car_name = (TextView) view.findViewById(R.id.car_name);
		car_name.setText(item.getSeries_name());
		LinearLayout car_model_layout = (LinearLayout) view.findViewById(R.id.car_model_layout);
		// Each model map is read by the keys model_id, model_name and model_info, all cast to
		// String; one child view is added per map.
		for (final HashMap<String, Object> map : item.getModels()) {
			View childView = inflater.inflate(R.layout.query_history_layout, null);
			childView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, QuotedPriceActivity.class);
					it.putExtra("seriesId", item.getSeries_id());
					it.putExtra("seriesName", item.getSeries_name());
					it.putExtra("modelId", (String) map.get("model_id"));
					context.startActivity(it);
					((GlobalVariable) context.getApplicationContext()).umengEvent(context, "ENQUIRYHISTORY_AUTO_OPEN");
				}
			});
			TextView car_model_name = (TextView) childView.findViewById(R.id.car_model_name);
			car_model_name.setText((String) map.get("model_name"));
			TextView car_model_info = (TextView) childView.findViewById(R.id.car_model_info);
			car_model_info.setText((String) map.get("model_info"));
			car_model_layout.addView(childView);
		}
		return view;
	}

	public List<QueryHistoryBean> getData() {
		return data;
	}

	public void setData(List<QueryHistoryBean> data) {
		this.data = data;
	}
	
	private void loadImage(String url,final ImageView imageView){
		// The context passed to the constructor must be an Activity, because it is cast to one to
		// reach the application's loader.
		AsyncImageLoader asyncImageLoader = ((GlobalVariable) ((Activity)context).getApplication()).getAsyncImageLoader();
		// The adapter's class name is passed to loadDrawable along with the URL.
		asyncImageLoader.loadDrawable(url, this.getClass().getName(), new AsyncImageLoader.ImageCallback() {
			
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				// The image view is made visible and given the drawable only when the callback
				// fires.
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}
}
