/*
 * Turns each row map from BackRecordActivity into a list row showing date, amount and status, and
 * opens UploadInvoiceActivity with the row's id when the row is tapped. The data list is stored as
 * given, so changes the activity makes to it appear after notifyDataSetChanged.
 */
package cn.com.dordevel.more;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class BackRecordAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<HashMap<String, Object>> data;
    private Context context;

    public BackRecordAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public int getCount() {
        // Having no data set yet counts as zero rows, so the list can be attached before the first
        // setData.
        return data == null ? 0 : data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Each map must hold a String date, status_desc and id, a Double money and an Integer status.
     * Another type fails the cast, and a missing status fails when it is unboxed for the switch.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final HashMap<String, Object> item = data.get(position);
        convertView = mInflater.inflate(R.layout.back_record_item, null);
        TextView created_time = (TextView) convertView.findViewById(R.id.created_time);
        if (StringUtils.isNotEmpty((String) item.get("date"))) {
            created_time.setText((String) item.get("date"));
        }
        TextView content = (TextView) convertView.findViewById(R.id.content);
        // The amount is formatted by Util.formatNumber with the two digit arguments and placed
        // inside the label text.
        content.setText("申请金额" + Util.formatNumber((Double) item.get("money"), 2, 2) + "元");
        TextView status = (TextView) convertView.findViewById(R.id.status);
        if (StringUtils.isNotEmpty((String) item.get("status_desc"))) {
            status.setText((String) item.get("status_desc"));
        }
        // Status 0, 1 and 2 get orange, green and gray; any other value keeps the layout's color.
        switch ((Integer) item.get("status")) {
        case 0:
            status.setTextColor(context.getResources().getColor(R.color.orange_color));
            break;
        case 1:
            status.setTextColor(context.getResources().getColor(R.color.green_color));
            break;
        case 2:
            status.setTextColor(context.getResources().getColor(R.color.gray_color3));
            break;

        }

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, UploadInvoiceActivity.class);
                it.putExtra("id", (String) item.get("id"));
                context.startActivity(it);
            }
        });

        return convertView;
    }

    public ArrayList<HashMap<String, Object>> getData() {
        return data;
    }

    public void setData(ArrayList<HashMap<String, Object>> data) {
        this.data = data;
    }
}
