/*
 * Builds each row of the inquiry list from the same list object the activity mutates. Every
 * getView call inflates a new row, choosing the normal or the deletion layout by whether the
 * activity's action mode is active. In normal mode the row's content type decides which fields
 * appear, including a live countdown for inquiries still being priced. In selection mode the row
 * shows a checked, unchecked or locked box instead.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.MyAskPriceBean;
import cn.com.dordevel.util.Util;

import java.util.List;

public class MyAskPriceAdapter extends BaseAdapter {
    /**
     * Must be a MyAskPriceActivity, since getView casts it to read the action mode.
     */
    private Context mContext = null;

    /**
     * The same instance as the activity's mDatas; the adapter only reads it.
     */
    private List<MyAskPriceBean.MyAskPrices> mData = null;

    public MyAskPriceAdapter(Context context, List<MyAskPriceBean.MyAskPrices> data) {
        this.mContext = context;
        this.mData = data;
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
        // The activity indexes mDatas with this id, so it must stay equal to the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyAskPriceBean.MyAskPrices bean = mData.get(position);

        View view = null;
        // The mode is read on every call, so the activity's notifyDataSetChanged after starting or
        // ending the mode redraws every row in the right layout.
        ActionMode mActionMode = ((MyAskPriceActivity) mContext).getActionMode();
        if (mActionMode == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.myaskprice_list_item, null);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.myaskprice_list_item_del, null);
        }

        TextView tempView = (TextView) view.findViewById(R.id.tv_carSeries);
        tempView.setText(bean.getSeries_name());

        tempView = (TextView) view.findViewById(R.id.tv_carModel);
        tempView.setText(bean.getModel_name());

        tempView = (TextView) view.findViewById(R.id.tv_time);
        tempView.setText(Util.getCreateTime(bean.getCreated_at()));

        if (mActionMode == null) { // 正常状态
            tempView = (TextView) view.findViewById(R.id.tv_city);
            tempView.setText(bean.getCity());

            // Type 0 shows first_line, type 1 shows a countdown, type 2 shows an unread-quote
            // count, type 3 shows the priced result with its change, and type 4 shows two plain
            // lines; any other value leaves the layout's defaults.
            switch (bean.getContent_type()) {
            case 0:
                Chronometer firstLine = (Chronometer) view.findViewById(R.id.tv_firstLine);
                firstLine.setText(bean.getContent().getFirst_line());
                firstLine.setVisibility(View.VISIBLE);

                break;
            case 1: { // 比价中，显示倒计时
                final MyAskPriceBean.MyAskPrices bean1 = bean;
                firstLine = (Chronometer) view.findViewById(R.id.tv_firstLine);

                // A time of 0 shows the ended text. Otherwise the remaining time is now-in-seconds
                // subtracted from the end time; each tick recomputes it, and once it reaches 0 or
                // less the chronometer stops and turns grey. The listener captures bean1 so each
                // tick reads that row's end time.
                if (bean1.getContent().getTime() != 0) {
                    firstLine.setText(Util.secToTime(bean1.getContent().getTime() - System.currentTimeMillis() / 1000));
                    firstLine.setTextColor(mContext.getResources().getColor(R.color.red));
                    firstLine.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                        @Override
                        public void onChronometerTick(Chronometer chronometer) {
                            long time = Long.valueOf(bean1.getContent().getTime()) - System.currentTimeMillis() / 1000;
                            chronometer.setText(Util.secToTime(time));

                            if (time <= 0) {
                                chronometer.stop();
                                chronometer.setText("报价结束");
                                chronometer.setTextColor(mContext.getResources().getColor(R.color.gray_color1));
                            }
                        }
                    });

                    firstLine.start();
                } else {
                    firstLine.setText("报价结束");
                }

                firstLine.setVisibility(View.VISIBLE);
            }

            break;
            case 2: // 有新报价
                tempView = (TextView) view.findViewById(R.id.tv_notify);
                tempView.setText(bean.getContent().getUnread_cnt() + "个新报价");
                tempView.setVisibility(View.VISIBLE);
                break;
            case 3: // 已比价
                firstLine = (Chronometer) view.findViewById(R.id.tv_firstLine);
                firstLine.setText(bean.getContent().getSecond_line());
                // 显示单位文本
                view.findViewById(R.id.unit_tv).setVisibility(View.VISIBLE);
                firstLine.setTextColor(mContext.getResources().getColor(R.color.red));
                firstLine.setVisibility(View.VISIBLE);

                // 最高降
                tempView = (TextView) view.findViewById(R.id.tv_secondLine);
                // An extent that is null, blank, unparseable or zero hides the change line;
                // otherwise isPrice_plus picks the drop wording over the rise wording.
                if (isZero(bean.getContent().getExtent())) {
                    tempView.setVisibility(View.GONE);
                } else {
                    if (bean.getContent().isPrice_plus()) {
                        tempView.setText("最高降" + bean.getContent().getExtent() + "万");
                    } else {
                        tempView.setText("最低涨" + bean.getContent().getExtent() + "万");
                    }

                    tempView.setVisibility(View.VISIBLE);
                }

                tempView.setTextColor(mContext.getResources().getColor(R.color.gray_color1));
                tempView.setVisibility(isZero(bean.getContent().getExtent()) ? View.GONE : View.VISIBLE);

                tempView = (TextView) view.findViewById(R.id.tv_city);
                // Builds a sentence from the city and first_line, which here is used as the number
                // of quotes received.
                tempView.setText("收到" + bean.getCity() + "的" + bean.getContent().getFirst_line() + "个报价");
                tempView.setTextColor(mContext.getResources().getColor(R.color.gray_color3));
                tempView.setVisibility(View.VISIBLE);
                break;
            case 4:
                firstLine = (Chronometer) view.findViewById(R.id.tv_firstLine);
                firstLine.setText(bean.getContent().getFirst_line());
                firstLine.setVisibility(View.VISIBLE);

                tempView = (TextView) view.findViewById(R.id.tv_secondLine);
                tempView.setText(bean.getContent().getSecond_line());
                tempView.setTextColor(mContext.getResources().getColor(R.color.gray_color1));
                tempView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
        } else {
            // In selection mode a row that cannot be deleted shows a lock, matching the activity's
            // refusal to select it; selectable rows also shade their background when checked.
            tempView = (TextView) view.findViewById(R.id.tv_checkBox);

            if (bean.isDel_status()) { // 非正在比价
                if (bean.isChecked()) {
                    tempView.setBackgroundResource(R.drawable.ic_checked);
                    view.setBackgroundResource(R.color.gray_color4);
                } else {
                    tempView.setBackgroundResource(R.drawable.ic_unchecked);
                    view.setBackgroundResource(R.color.white);
                }
            } else {
                tempView.setBackgroundResource(R.drawable.myaskprice_lock);
            }
        }

        return view;
    }

    /**
     * Treats null, blank and unparseable input as zero: "0.00" and "abc" give true, while "1.5"
     * gives false.
     */
    private boolean isZero(String price) {
        boolean result = true;
        if (price != null && !"".equals(price.trim())) {
            try {
                if (Double.parseDouble(price) != 0D) {
                    result = false;
                }
            } catch (Throwable e) {
            }
        }

        return result;
    }
}
