/*
 * Renders the ranked car series list; each row shows an image, a rank badge with its number, a
 * name, a price and one remark line. The adapter holds its own ArrayList, which setData clears and
 * refills from the caller's list, and hands out items by position. getItemId returns that same
 * position, which the activity uses as the index on click. getView reuses rows through ViewHolder,
 * so each branch either sets or blanks every field, and loadImage keeps late images off recycled
 * rows.
 */
package cn.com.dordevel.choosecar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.RankingBean;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.SpannableBuilder;

import java.util.ArrayList;
import java.util.List;

public class RankingListAdapter extends BaseAdapter {

    /**
     * Never null; a null argument to setData or addData leaves it empty or unchanged.
     */
    private List<RankingBean.RankingItemBean> data = new ArrayList<RankingBean.RankingItemBean>();
    private Context context;

    /**
     * context must be an Activity, because loadImage casts it to reach the application.
     */
    public RankingListAdapter(Context context, List<RankingBean.RankingItemBean> data) {
        this.context = context;
        setData(data);
    }

    public void setData(List<RankingBean.RankingItemBean> data) {
        clearData();
        addData(data);
    }

    public List<RankingBean.RankingItemBean> getData() {
        return data;
    }

    public void addData(List<RankingBean.RankingItemBean> data) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ranking_list_content_item_layout, parent, false);
            holder = new ViewHolder();
            holder.carImage = (ImageView) convertView.findViewById(R.id.ranking_item_car_image);
            holder.rankingImage = (ImageView) convertView.findViewById(R.id.ranking_item_ranking_image);
            holder.rankingText = (TextView) convertView.findViewById(R.id.ranking_item_ranking_text);
            holder.nameText = (TextView) convertView.findViewById(R.id.ranking_item_name_text);
            holder.priceText = (TextView) convertView.findViewById(R.id.ranking_item_price_text);
            holder.remarkText = (TextView) convertView.findViewById(R.id.ranking_item_remark_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RankingBean.RankingItemBean bean = (RankingBean.RankingItemBean) getItem(position);
        if (bean != null) {
            loadImage(bean.getPic(), holder.carImage);

            // Positions 0 to 2, shown as ranks 1 to 3, get the primary badge; every later row gets
            // the secondary one.
            if (position < 3) {
                holder.rankingImage.setImageResource(R.drawable.ranking_list_item_primary);
            } else {
                holder.rankingImage.setImageResource(R.drawable.ranking_list_item_secondary);
            }
            holder.rankingText.setText(String.valueOf(position + 1));
            holder.nameText.setText(bean.getName());

            // Remark priority is price reduction, then monthly sales, then score, and only the
            // first non-null one is shown. The last branch blanks both texts so a recycled row
            // does not keep another item's values.
            if (bean.getPrice_reduction() != null) {
                configPriceText(holder.priceText, bean.getPrice());
                holder.remarkText.setText("最高降" + bean.getPrice_reduction());
            } else if (bean.getMonthly_sales() != null) {
                holder.priceText.setText(bean.getPrice());
                holder.remarkText.setText("全国销量：" + bean.getMonthly_sales());
            } else if (bean.getScore() != null) {
                holder.priceText.setText(bean.getPrice());
                holder.remarkText.setText(bean.getType_name() + bean.getScore());
            } else {
                holder.priceText.setText("");
                holder.remarkText.setText("");
            }
        }

        return convertView;
    }

    /**
     * Requires a non-null price of at least four characters, since substring throws otherwise. The
     * first four characters are drawn gray at 14 dip, and the rest gets the same style plus a
     * strikethrough; for an eight-character price, characters 0 to 3 are plain and 4 to 7 are
     * struck.
     */
    private void configPriceText(TextView priceText, String price) {
        String firstPrice = price.substring(0, 4);
        String secondPrice = price.substring(4);

        List<Object> firstStyleList = new ArrayList<Object>();
        firstStyleList.add(new AbsoluteSizeSpan(14, true));
        firstStyleList.add(new ForegroundColorSpan(context.getResources().getColor(R.color.gray_color3)));

        List<Object> secondStyleList = new ArrayList<Object>();
        secondStyleList.add(new AbsoluteSizeSpan(14, true));
        secondStyleList.add(new ForegroundColorSpan(context.getResources().getColor(R.color.gray_color3)));
        secondStyleList.add(new StrikethroughSpan());

        SpannableBuilder spannableBuilder = new SpannableBuilder();
        spannableBuilder.addSpanStyle(firstPrice, firstStyleList);
        spannableBuilder.addSpanStyle(secondPrice, secondStyleList);
        priceText.setText(spannableBuilder.build());
    }

    private void loadImage(final String url, final ImageView imageView) {
        GlobalVariable globalVariable = (GlobalVariable) ((Activity) context).getApplication();
        // Tagging the view with the URL before loading lets the callback check it: if the row was
        // recycled for another URL in the meantime, the late image is dropped.
        imageView.setTag(url);
        globalVariable.getAsyncImageLoader().loadDrawable(url, getClass().getName(), new AsyncImageLoader.ImageCallback() {

            @Override
            public void imageLoaded(Drawable imageDrawable) {
                if (!TextUtils.equals(url, (String) imageView.getTag())) {
                    return;
                }
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(imageDrawable);
            }
        });
    }

    private class ViewHolder {
        public ImageView carImage;
        public ImageView rankingImage;
        public TextView rankingText;
        public TextView nameText;
        public TextView priceText;
        public TextView remarkText;
    }
}
