/*
 * Binds each provider from the activity's shared list into a newly inflated row showing name,
 * favourite star, address and distance. The star, map button and phone area get tags and the
 * activity as their click listener, which reads those tags in onClick. mContext is cast to
 * ServiceProviderListActivity, so the adapter only works with that activity as its context.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.ServiceProviderBean;

import java.util.List;

/**
 * 服务商列表数据适配器
 */
public class ServiceProviderListAdapter extends BaseAdapter
{
	private Context mContext = null;
	private List<ServiceProviderBean.ServiceProviderDataBean> mData = null;
	
	public ServiceProviderListAdapter (Context context, List<ServiceProviderBean.ServiceProviderDataBean> data)
	{
		this.mContext = context;
		this.mData = data;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ServiceProviderBean.ServiceProviderDataBean bean = mData.get(position);

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.service_provider_list_item, null);
		TextView tv = (TextView)view.findViewById(R.id.tv_name);
		tv.setText(bean.getName());
		
		tv = (TextView)view.findViewById(R.id.tv_star);
		// A collect value of 1 shows the filled star; every other value shows the empty one.
		if (bean.getCollect() == 1)
		{
			tv.setBackgroundResource(R.drawable.rating_on);
		}
		else
		{
			tv.setBackgroundResource(R.drawable.rating_off);
		}
		// The star carries the bean so onSubmitCollection can flip its flag in place; the map
		// button carries the id and the phone area carries the number.
		tv.setTag(bean);
		tv.setOnClickListener((ServiceProviderListActivity)mContext);
		
		tv = (TextView)view.findViewById(R.id.tv_address);
		tv.setText(bean.getAddress());
		
		tv = (TextView)view.findViewById(R.id.tv_distance);
		// Only the exact string "0.0" shows "--"; e.g. "2.5" shows "2.5KM" and "0" shows "0KM".
		if ("0.0".equalsIgnoreCase(bean.getDistance()))
		{
			tv.setText("--");
		}
		else
		{
			tv.setText(bean.getDistance() + "KM");
		}
		tv = (TextView)view.findViewById(R.id.tv_map);
		tv.setTag(bean.getId());
		tv.setOnClickListener((ServiceProviderListActivity)mContext);
		
		RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.call_phone_layout);
		rl.setTag(bean.getTel());
		rl.setOnClickListener((ServiceProviderListActivity)mContext);

		return view;
	}
}
