/*
 * Renders the HashMap rows built by WithMeActivity.getAdapterData, inflating a fresh with_me_item
 * view for each position. Which sections a row shows, such as the comment, the series or the
 * deleted-item text, depends on which keys the row map holds. Avatars and series pictures load
 * asynchronously through the application's AsyncImageLoader. setData must be called before the
 * list asks for the count, as data starts out null.
 */
package cn.com.dordevel.discuss;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class WithMeAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	
	private Context context;
	
	private ArrayList<HashMap<String, Object>> data;
	
	public WithMeAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// Throws if setData hasn't been called yet, so the activity sets data before every
		// setAdapter call.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids equal positions; WithMeActivity's click listener relies on this to index its
		// row list with the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored and a new row is inflated on every call, so visibility changes
		// from one row never carry over to another.
		convertView = mInflater.inflate(
				R.layout.with_me_item, null);
		
		HashMap<String, Object> item = data.get(position);
		
		//用户头像
		final ImageView user_avatar = (ImageView) convertView
				.findViewById(R.id.user_avatar);
		if (StringUtils.isNotEmpty((String)item.get("user_avatar"))) {
			loadImage((String) item.get("user_avatar"),user_avatar);
		}
		
		//用户名称
		TextView user_name = (TextView)convertView.findViewById(R.id.user_name);
		if (StringUtils.isNotEmpty((String)item.get("user_name"))) {
			user_name.setText((String)item.get("user_name"));
		}
		
		TextView create_time = (TextView)convertView.findViewById(R.id.create_time);
		if (StringUtils.isNotEmpty((String)item.get("time"))) {
			create_time.setText((String)item.get("time"));
		}
		
		TextView title = (TextView)convertView.findViewById(R.id.title);
		if (StringUtils.isNotEmpty((String)item.get("title"))) {
			title.setText((String)item.get("title"));
		}
		
		LinearLayout comment_layout = (LinearLayout)convertView.findViewById(R.id.comment_layout);
		// The comment section appears only for rows whose comment block put a non-empty
		// block_comment_id in the map.
		if (StringUtils.isNotEmpty((String)item.get("block_comment_id"))) {
			comment_layout.setVisibility(View.VISIBLE);
		}else{
			comment_layout.setVisibility(View.GONE);
		}
		
		TextView comment_me = (TextView)convertView.findViewById(R.id.comment_me);
		if (StringUtils.isNotEmpty((String)item.get("block_comment_user_id"))) {
			comment_me.setVisibility(View.VISIBLE);
		}else{
			comment_me.setVisibility(View.GONE);
		}
		TextView comment_content = (TextView)convertView.findViewById(R.id.comment_content);
		TextView discuss_content = (TextView)convertView.findViewById(R.id.discuss_content);
		
		// The removed flag exists only when the row has a comment block. A removed comment forces
		// the section visible, shows a deleted notice and hides the discussion text.
		if(((Boolean)item.get("block_comment_removed"))!=null){
			if(!(Boolean)item.get("block_comment_removed")){
				if (StringUtils.isNotEmpty((String)item.get("block_comment_content"))) {
					comment_content.setText((String)item.get("block_comment_content"));
				}
			}
			else{
				comment_layout.setVisibility(View.VISIBLE);
				comment_content.setText("该评论已删除");
				discuss_content.setVisibility(View.GONE);
			}
		}
		
		RelativeLayout series_layout = (RelativeLayout)convertView.findViewById(R.id.series_layout);
		if (StringUtils.isNotEmpty((String)item.get("block_series_name"))) {
			series_layout.setVisibility(View.VISIBLE);
		}else{
			series_layout.setVisibility(View.GONE);
		}
		
		final ImageView series_avatar = (ImageView) convertView
				.findViewById(R.id.series_avatar);
		if (StringUtils.isNotEmpty((String)item.get("block_series_pic"))) {
			loadImage((String) item.get("block_series_pic"),series_avatar);
		}
		
		TextView series_name = (TextView)convertView.findViewById(R.id.series_name);
		series_name.setText((String)item.get("block_series_name"));
		TextView series_model_name = (TextView)convertView.findViewById(R.id.series_model_name);
		if (StringUtils.isNotEmpty((String)item.get("block_model_full_name"))) {
			series_model_name.setText((String)item.get("block_model_full_name"));
		}
		// When the discussion flag is missing or true, the row shows the deleted-discussion notice
		// in place of the content.
		if((Boolean)item.get("block_discussion_removed")!=null&&!(Boolean)item.get("block_discussion_removed"))
		{
			if (StringUtils.isNotEmpty((String)item.get("block_discussion_content"))) {
				discuss_content.setText((String)item.get("block_discussion_content"));
			}
		}
		else{
			discuss_content.setText("该讨论已删除");
		}
		
		return convertView;
	}

	public ArrayList<HashMap<String, Object>> getData() {
		return data;
	}

	public void setData(ArrayList<HashMap<String, Object>> data) {
		this.data = data;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public LayoutInflater getmInflater() {
		return mInflater;
	}

	public void setmInflater(LayoutInflater mInflater) {
		this.mInflater = mInflater;
	}

	/**
	 * The context must be an Activity, since it is cast to reach the application's loader. The
	 * callback makes the ImageView visible and sets the drawable once loading completes, and this
	 * class's name is passed along with the URL.
	 */
	private void loadImage(final String url, final ImageView imageView) {
		AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		};

		((GlobalVariable)((Activity)context).getApplication()).getAsyncImageLoader().loadDrawable(url,
				getClass().getName(), callback);
	}
}
