/*
 * Backs the comment list with its own list of items. setData replaces that list and addData
 * appends to it. Rows are recycled through a view holder stored in each row's tag. Avatars load
 * asynchronously, and each image view is tagged with the URL it last asked for, so a late callback
 * meant for a recycled row is ignored.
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
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.CommentListBean;
import cn.com.dordevel.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表适配器
 * 
 * @ClassName: CommentListAdapter
 * 
 */
public class CommentListAdapter extends BaseAdapter {

	/**
	 * Never null. setData and addData copy elements in with addAll rather than keeping the
	 * caller's list, and a null argument adds nothing.
	 */
	private List<CommentListBean.CommentItemBean> data = new ArrayList<CommentListBean.CommentItemBean>();
	private Context context;

	public CommentListAdapter(Context context, List<CommentListBean.CommentItemBean> data) {
		super();
		this.context = context;
		setData(data);
	}

	public void setData(List<CommentListBean.CommentItemBean> data) {
		this.clearData();
		addData(data);
	}

	public List<CommentListBean.CommentItemBean> getData() {
		return data;
	}

	public void addData(List<CommentListBean.CommentItemBean> data) {
		if (data != null) {
			this.data.addAll(data);
		}
	}

	public void clearData() {
		this.data.clear();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The layout is inflated and the holder built only when no recycled view is offered.
		// Otherwise the holder is read back from the tag, so every row's tag must hold a
		// ViewHolder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.comment_list_item_layout, parent, false);
			holder = new ViewHolder();
			holder.avatarsImage = (ImageView) convertView
					.findViewById(R.id.comment_item_avatars_image);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.comment_item_name_text);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.comment_item_time_text);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.comment_item_content_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CommentListBean.CommentItemBean itemBean = (CommentListBean.CommentItemBean) getItem(position);
		if (itemBean != null) {
			loadImage(itemBean.getAvatar(), holder.avatarsImage);
			holder.nameText.setText(itemBean.getName());
			holder.timeText.setText(itemBean.getCreated_at());
			holder.contentText.setText(itemBean.getContent());
		}
		return convertView;
	}

	private void loadImage(String url, final ImageView imageView) {
		final GlobalVariable application = (GlobalVariable) ((Activity) context)
				.getApplication();
		final String requestUrl = url;
		// Records the URL most recently requested for this view. When the row is reused for
		// another position, the next call overwrites it, and the callback compares against it.
		imageView.setTag(requestUrl);
		application.getAsyncImageLoader().loadDrawable(url, getClass().getName(),
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable) {
						Object current = imageView.getTag();
						// When requestUrl is null, the drawable is applied only if the tag is
						// still null. Otherwise the tag must equal requestUrl. For example, a row
						// asks for "a" and is then reused for "b", so the late callback for "a"
						// sees tag "b" and returns.
						if (requestUrl == null ? current != null : !requestUrl.equals(current)) {
							return;
						}
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}

	/**
	 * Caches the four child views of a row so findViewById runs only when the row is first
	 * inflated.
	 */
	private class ViewHolder {
		public ImageView avatarsImage;
		public TextView nameText;
		public TextView timeText;
		public TextView contentText;
	}

}
