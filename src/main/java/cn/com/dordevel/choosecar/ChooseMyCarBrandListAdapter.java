/*
 * Supplies the brand rows to the list view. It draws a letter header above the first brand of each
 * initial and a bottom divider on the last row. Each row is built from the bean's pinyin, logo and
 * name, and the logo is fetched through the application's async image loader. As a SectionIndexer,
 * it maps a letter to the first row whose pinyin begins with that letter.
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
import cn.com.dordevel.beans.ChooseMyCarBrandBean;
import cn.com.dordevel.util.AsyncImageLoader;

import java.util.List;

public class ChooseMyCarBrandListAdapter extends BaseAdapter implements SectionIndexer {

    private Context context = null;
    /**
     * Holds the caller's list reference, so items appended to that list show up after
     * notifyDataSetChanged.
     */
    private List<ChooseMyCarBrandBean> dataList = null;
    private LayoutInflater inflater = null;

    /**
     * c must be an Activity, because loadImage casts it to reach the application.
     */
    public ChooseMyCarBrandListAdapter(Context c, List<ChooseMyCarBrandBean> list) {
        this.context = c;
        this.dataList = list;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<ChooseMyCarBrandBean> list) {
        this.dataList = list;
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return dataList != null ? dataList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row. Each bean needs a non-empty pinyin, because substring(0,
        // 1) is taken on it and on the previous row's pinyin.
        ChooseMyCarBrandBean carBean = dataList.get(position);

        convertView = inflater.inflate(R.layout.choose_mycar_brand_item, null);
        TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
        ImageView logo = (ImageView) convertView.findViewById(R.id.logo);
        TextView brandName = (TextView) convertView.findViewById(R.id.brandName);

        // 当前品牌首字母
        String currentStr = carBean.getPinyin().substring(0, 1);
        // 上一个品牌首字母
        String previewStr;
        // Row 0 has no previous row, so a space stands in as the previous letter. It never equals
        // a real initial, which forces a header on the first row.
        if ((position - 1) >= 0) {
            previewStr = dataList.get(position - 1).getPinyin().substring(0, 1);
        } else {
            previewStr = " ";
        }

        View divider1 = convertView.findViewById(R.id.divider1);
        //设置分组标题
        if (!previewStr.equalsIgnoreCase(currentStr)) {
            catalog.setText(currentStr);
            if (" ".equals(previewStr)) {
                divider1.setVisibility(View.GONE);
            } else {
                divider1.setVisibility(View.VISIBLE);
            }
        } else {
            catalog.setText("");
            divider1.setVisibility(View.GONE);
        }
        //设置品牌图像
        loadImage(carBean.getLogo(), logo);
        //设置品牌名
        brandName.setText(carBean.getName());

        View dividerBottom = convertView.findViewById(R.id.divider2);
        // The bottom divider appears only on the last row of a list with at least two rows; a
        // single-row list shows none.
        if(position > 0 && position + 1 == dataList.size()) {
            dividerBottom.setVisibility(View.VISIBLE);
        } else {
            dividerBottom.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Goes through the application's AsyncImageLoader, with this class name as the tag. The
     * callback makes the ImageView visible and sets the loaded drawable.
     */
    private void loadImage(String url, final ImageView imageView) {
        ((GlobalVariable) ((Activity) context).getApplication()).getAsyncImageLoader()
                .loadDrawable(url, getClass().getName(), new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(imageDrawable);
            }
        });
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan that returns the first row whose uppercased initial equals section read as a
        // char code. For section 'B' (66) and pinyins A, B, B it returns 1, and it returns -1 when
        // no row matches.
        for (int i=0; i < dataList.size(); i++) {
            String l = dataList.get(i).getPinyin().substring(0, 1);
            char firstChar = l.toUpperCase().charAt(0);
            if(firstChar == section){
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }
}
