/*
 * Binds discussion entries to list rows. Each row shows the content, one tag per series name in a
 * flow layout, the author's avatar and name, a time description and a participant count. The
 * avatar arrives asynchronously from the application-wide AsyncImageLoader, whose callback fills
 * the row's ImageView. setType controls whether the time is shown; it does not refresh existing
 * rows, so it only affects rows built after the call.
 */
package cn.com.dordevel.discuss;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.DiscussListBean;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.widget.FlowLayout;

import java.util.List;

public class DiscussListAdapter extends BaseAdapter {

	private Context mContext;
	private List<DiscussListBean.DiscussListDataBean> mData;
	/**
	 * Mode flag: the value 3 hides the time text, and any other value, including the default 0,
	 * shows it.
	 */
	private int type;

	public DiscussListAdapter(Context mContext, List<DiscussListBean.DiscussListDataBean> mData) {
		super();
		this.mContext = mContext;
		this.mData = mData;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused. The flow layout
		// therefore always starts empty, so the tags added below never pile up from a previous
		// item.
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.discuss_list_item, null);
		DiscussListBean.DiscussListDataBean mDataBean = mData.get(position);// 得到一条列表数据
		// 加载内容
		final TextView content = (TextView) mView.findViewById(R.id.content);
		content.setText(mDataBean.getContent());
		// 动态加载车型
		final FlowLayout flowLayout = (FlowLayout) mView
				.findViewById(R.id.flowLayout);
		List<DiscussListBean.DiscussListDataBean.SeriesBean> mSeriesBeanList = mDataBean
				.getSeries();
		// A null or empty series list removes the flow layout from the row layout entirely.
		if (mSeriesBeanList != null && mSeriesBeanList.size() > 0) {
			for (int i = 0; i < mSeriesBeanList.size(); i++) {
				TextView mTextView = new TextView(mContext);
				mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				mTextView.setTextColor(mContext.getResources().getColor(
						R.color.gray_color2));
				mTextView.setSingleLine(true);
				mTextView.setEllipsize(TextUtils.TruncateAt.END);
				mTextView.setText(mSeriesBeanList.get(i).getName());
				// The horizontal padding of 8 and vertical padding of 4 are passed to Util.dipTopx
				// together with the screen density.
				mTextView.setPadding(Util.dipTopx(8,
						mContext.getResources().getDisplayMetrics().density),
						Util.dipTopx(4, mContext.getResources()
								.getDisplayMetrics().density), Util.dipTopx(8,
								mContext.getResources().getDisplayMetrics().density), // 设置内边距
						Util.dipTopx(4, mContext.getResources()
								.getDisplayMetrics().density));
				mTextView.setBackgroundColor(mContext.getResources().getColor(
						R.color.layout_default_color));
				flowLayout.addView(mTextView);
			}
		} else {
			flowLayout.setVisibility(View.GONE);
		}
		// 加载头像
		final ImageView avator = (ImageView) mView.findViewById(R.id.avator);
		// getUser() is dereferenced here and again for the name, so every entry needs a user.
		String path = mDataBean.getUser().getAvatar();
		loadImage(path, avator);
		// 加载名字
		TextView mName = (TextView) mView.findViewById(R.id.name);
		mName.setText(mDataBean.getUser().getName());
		// 加载创建时间
		TextView mTimeDesc = (TextView) mView.findViewById(R.id.time_desc);
		if (type == 3) {
			// INVISIBLE rather than GONE keeps the time view's space, so the row layout is the
			// same in every mode.
			mTimeDesc.setVisibility(View.INVISIBLE);
		}else {
			mTimeDesc.setVisibility(View.VISIBLE);
		}
		mTimeDesc.setText(mDataBean.getTime_desc());
		// 加载参与人数
		TextView mCount = (TextView) mView.findViewById(R.id.count);
		// The count is followed by a fixed suffix meaning people taking part.
		mCount.setText(mDataBean.getIn_user_cnt() + "人参与");
		return mView;
	}

	/**
	 * 加载头像
	 * 
	 * @param url
	 * @param imageView
	 */
	private void loadImage(final String url, final ImageView imageView) {
		final String tag = getClass().getName();
		// Requires the application object to be a GlobalVariable, which owns the shared loader.
		GlobalVariable globalVariable = (GlobalVariable) mContext
				.getApplicationContext();
		final AsyncImageLoader asyncImageLoader = globalVariable
				.getAsyncImageLoader();

		// Passes the adapter's class name as the tag. The image is made visible only once the
		// callback delivers a drawable.
		asyncImageLoader.loadDrawable(url, tag,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}

				});
	}

	public void setType(int type) {
		this.type = type;
	}

}
