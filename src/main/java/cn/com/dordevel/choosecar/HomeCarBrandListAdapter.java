/*
 * Lists car brands sorted by pinyin, each row showing the logo, the name and, when above zero, the
 * count of past deals. A letter heading appears on the first row of each initial-letter group,
 * judged by comparing a row's first pinyin letter with the previous row's. `getPositionForSection`
 * maps a letter code to the first row with that initial. Logos load asynchronously through the
 * application's shared image loader, which needs the context to be an `Activity`.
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

public class HomeCarBrandListAdapter extends BaseAdapter implements SectionIndexer{
	
	private Context context=null;
	private List<CarBrandBean> dataList=null;
	private LayoutInflater inflater=null;
	
	public HomeCarBrandListAdapter(Context context, List<CarBrandBean> list) {
		this.context = context;
		this.dataList = list;
		this.inflater = LayoutInflater.from(context);

	}
	
	
	@Override
	public int getCount() {
		// A `null` list counts as empty. `getView` and `getPositionForSection` still index it
		// directly.
		return dataList!=null?dataList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return dataList!=null?dataList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CarBrandBean carBean=dataList.get(position);
		// A new row is inflated each time, so the heading and divider start from the layout
		// defaults for every position.
		View view=inflater.inflate(R.layout.home_carbrand_item, null);
		TextView catalog=(TextView)view.findViewById(R.id.catalog);
		ImageView logo=(ImageView)view.findViewById(R.id.logo);
		TextView brandName=(TextView)view.findViewById(R.id.brandName);
		TextView salesCntTV=(TextView)view.findViewById(R.id.salesCntTV);
		String currentStr = carBean.getPinyin().substring(0, 1);
		String previewStr;
		// Row 0 compares against a space, so it always shows a heading. With initials `"a"`,
		// `"a"`, `"b"`, headings appear on rows 0 and 2 and a divider on row 1.
		if (position - 1 >= 0) {
			previewStr = dataList.get(position - 1).getPinyin().substring(0, 1);
		} else {
			previewStr = " ";
		}
		View divider=view.findViewById(R.id.divider);
		if (!previewStr.equalsIgnoreCase(currentStr)) {
			catalog.setText(currentStr);
			divider.setVisibility(View.GONE);
		}else{
			catalog.setText("");
			catalog.setVisibility(View.GONE);
			divider.setVisibility(View.VISIBLE);
		}
		loadImage(carBean.getLogo(), logo);
		brandName.setText(carBean.getName());
		// The deal count shows only when it is above zero. Otherwise the text is cleared.
		if(carBean.getBargain_cnt()>0){
			salesCntTV.setText("历史成交"+carBean.getBargain_cnt()+"笔");
		}else{
			salesCntTV.setText("");
		}
		
		return view;
	}
	
	private void loadImage(String url,final ImageView imageView){
		// The context is cast to `Activity` to reach the application, so a non-activity context
		// fails here.
		AsyncImageLoader asyncImageLoader=((GlobalVariable) ((Activity)context).getApplication()).getAsyncImageLoader();
		asyncImageLoader.loadDrawable(url,getClass().getName(), new AsyncImageLoader.ImageCallback() {
			
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
		
	}
	@Override
	public int getPositionForSection(int sectionIndex) {
		// Compares the upper-cased first pinyin letter with `sectionIndex` as a char code. For
		// example, 66 (`'B'`) returns the first row starting with b or B, and `-1` if there is
		// none.
		for (int i = 0; i < dataList.size(); i++) {
			String l = dataList.get(i).getPinyin().substring(0, 1);
			char firstChar = l.toUpperCase().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns `0` for every position. `getSections` returns `null`.
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	
	public List<CarBrandBean> getDataList() {
		return dataList;
	}

	public void setDataList(List<CarBrandBean> dataList) {
		this.dataList = dataList;
	}
	

}
