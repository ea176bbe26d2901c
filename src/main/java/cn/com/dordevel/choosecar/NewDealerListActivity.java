/*
 * Lists the dealers for one car model in one city. onCreate reads model_id and city_id from the
 * intent, sets up the list and posts both values to the ask-dealers API through a Volley queue. On
 * a response, the returned dealers are appended to the list the adapter shares, or a no-data view
 * is shown when that list is null or empty. On an error, only the loading view is dismissed. The
 * adapter builds each row with the 4S icon or the general dealer icon, chosen from the dealer's
 * category, plus the dealer's name and address.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.AskDealerBean;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 经销商列表
 */
public class NewDealerListActivity extends BaseFragmentActivity {

	/** 初始化view */
	private static final int INITVIEW = 1000;
	private RequestQueue mQueue = null;
	private Handler mHandler = null;
	private String city_id = null;
	private String model_id = null;
	private List<AskDealerBean.AskDealerDataBean> mDataList = new ArrayList<AskDealerBean.AskDealerDataBean>();
	private ListView mListView = null;
	private DealerAdapter mAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("比价城市经销商");
		setContentView(R.layout.dealer_list_view_new);
		mQueue = Volley.newRequestQueue(this);

		// Every message falls to the default branch and is ignored.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				default:
					return;
				}
			}
		};

		model_id = getIntent().getStringExtra("model_id");
		city_id = getIntent().getStringExtra("city_id");

		// initView runs before the request is sent, so mAdapter exists by the time onResponse uses
		// it.
		initView();
		getData(model_id, city_id);
	}

	private void getData(String model_id, String city_id) {
		showLoadingView(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("model_id", model_id);
		params.put("city_id", city_id);
		GsonRequest<AskDealerBean> gsonRequest = new GsonRequest<AskDealerBean>(
				this,
				1, // POST
				((GlobalVariable) getApplication()).getAskDealersAPI(),
				AskDealerBean.class,
				new Response.Listener<AskDealerBean>() {

					@Override
					public void onResponse(AskDealerBean bean) {
						dismissLoadingView();
						List<AskDealerBean.AskDealerDataBean> list = bean.getData();
						if (list == null || list.isEmpty()) {
							findViewById(R.id.dealers_nodata).setVisibility(View.VISIBLE);
						} else {
							// The results are appended rather than replacing the list; this is the
							// only request made, so no entries are repeated.
							mDataList.addAll(bean.getData());
							mAdapter.notifyDataSetChanged();
						}
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();
					}
				}, params);
		// Tagging with the class name lets the queue identify all of this activity's requests by
		// one tag.
		gsonRequest.setTag(getClass().getName());
		mQueue.add(gsonRequest);
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.dealerInfoList);
		mAdapter = new DealerAdapter(this, mDataList);
		mListView.setAdapter(mAdapter);
	}

	public static class DealerAdapter extends BaseAdapter {

		private List<AskDealerBean.AskDealerDataBean> mDatas = null;

		private Context mContext = null;

		private LayoutInflater inflater = null;

		public DealerAdapter(Context context, List<AskDealerBean.AskDealerDataBean> datas) {
			// The activity's list is kept by reference, so dealers added in onResponse appear
			// after notifyDataSetChanged.
			this.mDatas = datas;
			this.mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AskDealerBean.AskDealerDataBean bean = mDatas.get(position);
			// A fresh row is inflated on every call; convertView is not reused.
			View view = inflater.inflate(R.layout.dealer_list_item_new, null);
			ImageView dealerIcon = (ImageView) view
					.findViewById(R.id.iv_dealerIcon);
			// The match ignores case, so both "4S" and "4s" get the 4S icon, and a null category
			// gets the general icon.
			if ("4S".equalsIgnoreCase(bean.getCategory())) {
				dealerIcon.setImageResource(R.drawable.icon_dealer_4s);
			} else {
				dealerIcon
						.setImageResource(R.drawable.icon_dealer_synthetic);
			}

			TextView dealerName = (TextView) view
					.findViewById(R.id.tv_dealerName);
			dealerName.setText(bean.getName());

			TextView dealerAddress = (TextView) view
					.findViewById(R.id.tv_dealerAddress);
			dealerAddress.setText(bean.getAddress());

			return view;
		}
	}
}
