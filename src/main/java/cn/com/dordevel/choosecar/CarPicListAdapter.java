/*
 * List adapter for the thumbnail rows built by CarPicActivity.parseDataSource, with up to three
 * images per row. Each image is sized to a third of the screen width at a 4:3 ratio and tagged
 * with its URL, category index and picture index. Clicks go to the hosting CarPicActivity, which
 * must be the context. Images load through the application's AsyncImageLoader, and a loaded image
 * is applied only if the view's URL tag still matches.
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
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.util.AsyncImageLoader;

import java.util.List;

public class CarPicListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ListItemBean> data;
	/**
	 * Reassigned on every getView call and used only within that call.
	 */
	HoldView holdv = null;

	public CarPicListAdapter(Context context, List<ListItemBean> list) {
		data = list;
		mContext = context;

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
		ImageView img1, img2, img3;

		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_layout, null);
			img1 = (ImageView) convertView.findViewById(R.id.img1);
			img2 = (ImageView) convertView.findViewById(R.id.img2);
			img3 = (ImageView) convertView.findViewById(R.id.img3);

			holdv = new HoldView();

			holdv.img1 = img1;
			holdv.img2 = img2;
			holdv.img3 = img3;
			convertView.setTag(holdv);

		} else {
			holdv = (HoldView) convertView.getTag();

			img1 = holdv.img1;
			img2 = holdv.img2;
			img3 = holdv.img3;
			// A reused row hides all three images first, so a row with fewer than three paths does
			// not show images left over from an earlier row.
			img1.setVisibility(View.INVISIBLE);
			img2.setVisibility(View.INVISIBLE);
			img3.setVisibility(View.INVISIBLE);
		}

		int screenW = ((GlobalVariable) ((Activity) mContext).getApplication())
				.getScreenWidth();
		float density = ((GlobalVariable) ((Activity) mContext).getApplication())
				.getDensity();
		// Two 2dp gaps are taken from the screen width before it is split into three. With screenW
		// 1080 and density 3: (1080 - 12) / 3 = 356 wide, and 356 / 4 * 3 = 267 high, since the
		// integer division comes first.
		int w = (int) ((screenW - 2 * (2 * density)) / 3f);
		int h = w / 4 * 3;
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(w, h);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(w, h);
		// The second and third images get the 2dp left gap that was subtracted when computing w.
		lp2.setMargins((int) (2 * density), 0, 0, 0);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(w, h);
		lp3.setMargins((int) (2 * density), 0, 0, 0);
		img1.setLayoutParams(lp1);
		img2.setLayoutParams(lp2);
		img3.setLayoutParams(lp3);
		ListItemBean bean = data.get(position);
		ImageView[] imgs = { img1, img2, img3 };
		String[] paths = bean.getPaths();
		// paths holds one to three entries, and each index picks the matching image view.
		for (int i = 0; i < paths.length; i++) {
			final String path = paths[i];
			final ImageView img = imgs[i];
			img.setVisibility(View.VISIBLE);
			img.setImageResource(R.drawable.loading_pic);
			img.setTag(R.id.id_url, path); // 标签
			img.setTag(R.id.id_category, bean.getCategory_index());
			img.setTag(R.id.id_index, bean.getIndexs()[i]);
			// The context cast means this adapter works only inside CarPicActivity, whose onClick
			// reads the tags set above.
			img.setOnClickListener((CarPicActivity) mContext);
			loadImage(path, img);
		}

		return convertView;
	}

	static class HoldView {
		public ImageView img3;
		public ImageView img1;
		public ImageView img2;

		public TextView tv;
	}

	private void loadImage(final String url, final ImageView imageView) {

		AsyncImageLoader asyncImageLoader = ((GlobalVariable) ((Activity) mContext)
				.getApplication()).getAsyncImageLoader();
		asyncImageLoader.loadDrawable(url, getClass()
				.getName(), new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable) {

				// 视图可能已被复用，只在地址仍匹配时设置图片
				if (url.equals(imageView.getTag(R.id.id_url).toString())) {
					imageView.setImageDrawable(imageDrawable);
				}

			}
		});

	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged, as
	 * CarPicActivity.initWithData does.
	 */
	public void updateDataList(List<ListItemBean> mdata) {
		data = mdata;
	}
}
