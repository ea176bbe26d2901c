/*
 * Binds the followed-car list to rows that show a car image and a name. It holds the same list
 * object the activity edits, so the activity's changes appear after notifyDataSetChanged. Item ids
 * are row positions, and the activity uses them to index its list.
 */
package cn.com.dordevel.more;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.MyFollowCarItem;
import cn.com.dordevel.util.AsyncImageLoader;

import java.util.List;

public class MyFollowCarAdapter extends BaseAdapter{
	
	private Context context = null;
	private List<MyFollowCarItem> datas = null;
	private LayoutInflater inflater = null;
	
	public MyFollowCarAdapter(Context context, List<MyFollowCarItem> datas) {
		this.context = context;
		this.datas = datas;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The activity relies on this equality to turn a clicked id into a dataList index.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MyFollowCarItem item = datas.get(position);
		// Each call inflates a new row and ignores convertView.
		View view = inflater.inflate(R.layout.myfollowcar_list_item, null);
		final ImageView imageView = (ImageView) view.findViewById(R.id.iv_carImg);
		loadImage(item.getImg_url(), imageView);
		TextView tv = (TextView) view.findViewById(android.R.id.text1);
		tv.setText(item.getName());
		return view;
	}

	/**
	 * The image arrives later through the callback, which then shows the view and sets the
	 * drawable. The loader also gets this class name as a tag, and imageView is captured final for
	 * the callback.
	 */
	private void loadImage(String url, final ImageView imageView) {
		((GlobalVariable) context.getApplicationContext()).getAsyncImageLoader()
				.loadDrawable(url, getClass().getName(),
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Drawable imageDrawable) {
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageDrawable(imageDrawable);
							}
						});
	}

}
