/*
 * Lists car brands, each with a logo, a name and an online-sales count when that count is
 * positive. A letter header appears whenever a brand's pinyin starts with a different letter from
 * the previous row, so the list must already be ordered by pinyin for the headers to group
 * correctly. getPositionForSection maps a letter to the first matching row for a letter index.
 * Logos load asynchronously through the application's AsyncImageLoader.
 */
package cn.com.dordevel.bargain;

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

public class BargainChooseBrandAdapter extends BaseAdapter implements SectionIndexer {
    private Context context = null;//上下文
    private List<CarBrandBean> dataList = null;//数据集
    private LayoutInflater inflater = null;

    public BargainChooseBrandAdapter(Context _context, List<CarBrandBean> _dataList) {
        context = _context;
        dataList = _dataList;
        inflater = LayoutInflater.from(_context);
    }

    /**
     * Only swaps the list; the caller must call notifyDataSetChanged for the list view to refresh.
     */
    public void setData(List<CarBrandBean> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return null != dataList ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null != dataList ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CarBrandBean carBean = dataList.get(position);
        View view = inflater.inflate(R.layout.carbrand_item, null);
        TextView catalog = (TextView) view.findViewById(R.id.catalog);
        ImageView logo = (ImageView) view.findViewById(R.id.logo);
        TextView brandName = (TextView) view.findViewById(R.id.brandName);
        TextView salesCntTV = (TextView) view.findViewById(R.id.salesCntTV);
        if (carBean.getSales_cnt() > 0) {
            salesCntTV.setText(carBean.getSales_cnt() + "位销售在线");
        } else {
            salesCntTV.setText("");
        }

        //get car brand spell string from current position
        final String currentStr = carBean.getPinyin().substring(0, 1);
        //get car brand showing string from previous position
        String perSpellString = " ";
        if ((position - 1) >= 0) {
            perSpellString = dataList.get(position - 1).getPinyin().substring(0, 1);
        } else {
            perSpellString = " ";
        }

        //judge if need to show main title,joined string " " means needless
        View divider1 = view.findViewById(R.id.divider1);
        // The first letters are compared ignoring case. Previous "a" and current "B" show header B
        // with the top divider. The first row shows its header without the divider, and a repeated
        // letter shows no header.
        if (!perSpellString.equalsIgnoreCase(currentStr)) {
            catalog.setText(currentStr);
            if (" ".equals(perSpellString)) {
                divider1.setVisibility(View.GONE);
            } else {
                divider1.setVisibility(View.VISIBLE);
            }
        } else {
            catalog.setText("");
            divider1.setVisibility(View.GONE);
        }

        //load logo image
        loadImage(carBean.getLogo(), logo);

        //show brand name
        brandName.setText(carBean.getName());

        View dividerBottom = view.findViewById(R.id.divider2);
        // The bottom divider appears only on the last row, and only when the list has more than
        // one row.
        if (position > 0 && (position + 1) == dataList.size()) {
            dividerBottom.setVisibility(View.VISIBLE);
        } else {
            dividerBottom.setVisibility(View.GONE);
        }

        return view;
    }

    private void loadImage(String imageUrl, final ImageView imageView) {
        //get bitmap bean async
        AsyncImageLoader asyncImageLoader =
                ((GlobalVariable) ((Activity) context).getApplication()).getAsyncImageLoader();
        asyncImageLoader.loadDrawable(imageUrl, getClass().getName(), new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(imageDrawable);
            }
        });
    }

    @Override
    public int getPositionForSection(int i) {
        for (int index = 0; index < dataList.size(); index++) {
            String l = dataList.get(index).getPinyin().substring(0, 1);
            char firstChar = l.toUpperCase().charAt(0);
            if (firstChar == i) {
                return index;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
