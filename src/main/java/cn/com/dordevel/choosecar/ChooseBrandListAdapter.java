/*
 * Turns a list of CarBrandBean into rows with a letter header, logo, name and online-sales count,
 * and lets the side index jump to a letter. Rows are grouped by the first character of each bean's
 * pinyin, and getView compares each row with the one before it to decide whether a new group
 * starts, so groups are contiguous only when the list is ordered by that character.
 * getPositionForSection scans the same first characters to find where a letter's group begins.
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

public class ChooseBrandListAdapter extends BaseAdapter implements SectionIndexer {
    //上下文
    private Context context = null;
    //数据列表
    private List<CarBrandBean> dataList = null;
    //模板载入器
    private LayoutInflater inflater = null;

    /**
     * 构造方法
     * @param context
     * @param dataList
     */
    public ChooseBrandListAdapter(Context context,List<CarBrandBean> dataList){
        this.context  = context;
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
    }
    
    /**
     * Replaces the list reference without copying; the caller then calls notifyDataSetChanged, as
     * both activities do.
     */
    public void setData(List<CarBrandBean> dataList){
    	this.dataList = dataList;
    }
    
    @Override
    public int getCount() {
    	// A null list counts as empty.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        CarBrandBean carBean = dataList.get(position);
        // A new row is inflated on every call; convertView is not reused.
        View view      = inflater.inflate(R.layout.carbrand_item, null);  
        TextView catalog   = (TextView)view.findViewById(R.id.catalog);  
        final ImageView   logo       = (ImageView)view.findViewById(R.id.logo);  
        TextView brandName = (TextView)view.findViewById(R.id.brandName);  
        TextView salesCntTV = (TextView)view.findViewById(R.id.salesCntTV);  
        // The sales count is shown only when positive; zero or a negative count clears the text.
        if(carBean.getSales_cnt()>0){
        	salesCntTV.setText(carBean.getSales_cnt()+"位销售在线");
        }else{
        	salesCntTV.setText("");
        }

        // The group letter is the first pinyin character, so every bean needs a non-empty pinyin
        // or substring throws.
        String currentStr = carBean.getPinyin().substring(0, 1);//当前字母
        String previewStr = "";
        if((position - 1) >= 0) {
        	previewStr = dataList.get(position - 1).getPinyin().substring(0, 1);//上一个字母
        } else {
            previewStr = " ";//没有上一个字母，置为" "
        }
        
        View divider = view.findViewById(R.id.divider1);
        
        // Example: pinyin initials A, A, B give row 0 header "A" with no divider (its previous is
        // the space placeholder), row 1 no header and no divider, and row 2 header "B" with the
        // divider shown. The comparison ignores case.
        if(!previewStr.equalsIgnoreCase(currentStr)) {  
            // 设置显示字母  
        	catalog.setText(currentStr);//设置字母  
            if(" ".equals(previewStr)){
            	divider.setVisibility(View.GONE); // 第一行，不显示分割线
            }else{
            	divider.setVisibility(View.VISIBLE); // 第二个item开始显示分割线(与上一个字母不同时，表示是新的一块)
            }
        } else {  
        	catalog.setText("");  
        	divider.setVisibility(View.GONE); // 如果字母相同，不显示分割线(与上一个字母相同表示是同一块)
        }
        
        //加载logo图片
        loadImage(carBean.getLogo(), logo);

		brandName.setText(carBean.getName());

		View footerDivider = view.findViewById(R.id.divider2); // 分割线，用于footer的显示
		// The bottom divider appears only on the last row of a list with at least two rows; a
		// single row at position 0 keeps it hidden.
		if (position > 0 && (position + 1) == dataList.size()) {
			footerDivider.setVisibility(View.VISIBLE);
		} else {
			footerDivider.setVisibility(View.GONE);
		}
        return view;
    }

    /**
     * 异步加载图片
     */
    private void loadImage(String url,final ImageView imageView){
        // The context must be an Activity whose Application is a GlobalVariable, or these casts
        // throw ClassCastException.
        GlobalVariable action = (GlobalVariable) ((Activity)context).getApplication();
        action.getAsyncImageLoader().loadDrawable(url, this.getClass().getName(), new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable) {
                // The logo is made visible only once its drawable arrives.
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(imageDrawable);
            }
        } );
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the first index whose uppercased pinyin initial equals section as a char code;
        // for example, section 'B' (66) matches the first brand whose initial is "b" or "B".
        // Returns -1 when no brand has that initial.
        for (int i = 0; i < dataList.size(); i++) {
            String l = dataList.get(i).getPinyin().substring(0,1);
            char firstChar = l.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }
    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }
    @Override
    public Object[] getSections() {
        return null;
    }
}
