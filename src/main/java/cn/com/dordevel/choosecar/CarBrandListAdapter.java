/*
 * Lists car brands and shows a letter heading on the first row of each run that shares a pinyin
 * initial. It implements SectionIndexer so that a letter can be mapped to the first row starting
 * with it. Each row is inflated fresh, its logo loads asynchronously, and the deal count appears
 * only when it is positive. The context must be an Activity whose application is GlobalVariable.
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.CarBrandBean;
import cn.com.dordevel.util.AsyncImageLoader;

import java.util.List;

/**
 * 列表适配器
 */
public class CarBrandListAdapter extends BaseAdapter implements SectionIndexer{
	private Context context = null;
	private List<CarBrandBean> dataList = null;
	private LayoutInflater inflater = null;
	
	/**
	 * Constructor of CarBrandListAdapter
	 * @param context 上下文
	 * @param dataList
	 */
	public CarBrandListAdapter(Context context,List<CarBrandBean> dataList){
		this.context = context;
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CarBrandBean carBean = dataList.get(position);
		final View view = inflater.inflate(R.layout.carbrand_item, null);
		TextView catalog = (TextView) view.findViewById(R.id.catalog);
		final ImageView logo = (ImageView) view.findViewById(R.id.logo);
		TextView brandName = (TextView) view.findViewById(R.id.brandName);
		TextView salesCntTV = (TextView) view.findViewById(R.id.salesCntTV);
		//以首字母作索引
		String currentStr = carBean.getPinyin().substring(0, 1);
		String previewStr;
		if ((position - 1) >= 0) {
			previewStr = dataList.get(position - 1).getPinyin().substring(0, 1);
		} else {
			previewStr = " ";
		}
		View divider1 = view.findViewById(R.id.divider1);
		//判断显示
		if (!previewStr.equalsIgnoreCase(currentStr)) {
			//紧靠相同索引的第一个Item
			catalog.setText(currentStr);
			//显示分隔线
			divider1.setVisibility(View.VISIBLE);
		} else {
			//同一字母索引，不显示
			catalog.setText("");
			//隐藏分隔线
			divider1.setVisibility(View.GONE);
		}
		//显示图片
		loadImage(carBean.getLogo(), logo);
		brandName.setText(carBean.getName());
		// A count of 12 shows "历史成交12笔"; zero or less leaves the text blank.
		if (carBean.getBargain_cnt()>0) {
			salesCntTV.setText("历史成交"+carBean.getBargain_cnt()+"笔");
		}else {
			salesCntTV.setText("");
		}
		View dividerBottom = view.findViewById(R.id.divider2);
		// The bottom divider appears only on the last row, and only when the list has more than
		// one row.
		if (position > 0 && (position+1) == dataList.size()) {
			dividerBottom.setVisibility(View.VISIBLE);
		}else {
			dividerBottom.setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * 加载网络图片
	 * @param url 图片url
	 * @param imageView 要显示的view
	 */
	private void loadImage(String url,final ImageView imageView){
		((GlobalVariable)((Activity)context).getApplication()).getAsyncImageLoader().loadDrawable(url,
				this.getClass().getName(),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}

	/**
	 * The section is taken as a character code and compared with the upper-cased first pinyin
	 * letter, so 'B' matches the first row starting with b or B. This is a linear scan that
	 * returns -1 when no row matches.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < dataList.size(); i++) {
			String l = dataList.get(i).getPinyin().substring(0, 1);
			char firstChar = l.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Fixed values: only getPositionForSection carries real mapping in this indexer.
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	public List<CarBrandBean> getDataList() {
		return dataList;
	}

	/**
	 * Replaces the list without notifying; call notifyDataSetChanged afterwards for the list to
	 * redraw.
	 */
	public void setDataList(List<CarBrandBean> dataList) {
		this.dataList = dataList;
	}

}
