/*
 * Shows a grid of the salespeople in a chat room, loaded once when the screen opens. onCreate
 * reads up to four optional ids from the launching intent, builds the views and the Handler, then
 * getDataFromServer posts only the non-blank ids in a GsonRequest. The response callback stores
 * the payload in the shared data field and posts HTTP_OK; the Handler then updates the title, the
 * count line and the adapter on the main thread. A missing payload or a request error posts
 * HTTP_ERROR instead, which only hides the loading view and leaves the grid empty.
 */
package cn.com.dordevel.bargain;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.ChatRoomInfoBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ChatRoomInfoActivity extends BaseFragmentActivity {

	/**
	 * Message codes the request callbacks send to the handler; HTTP_OK is sent only after data has
	 * been assigned.
	 */
	private static final int HTTP_OK = 1001;
	private static final int HTTP_ERROR = 1002;
	private static final String TITLE = "聊天室信息";
	private static final String LOGTAG = "CharRoomInfoActivity:";
	private TextView sales_countTV;
	private GridView salesGV;
	private TableAdapter adapter = null;
	private Handler handler = null;
	/**
	 * Last payload from the server; it stays null until a response with non-null data arrives, and
	 * both the handler and the grid click listener read it.
	 */
	private ChatRoomInfoBean.InfoBean data;
	/**
	 * Ids copied from the launching intent; each may be null, and blank ones are left out of the
	 * request parameters.
	 */
	private String region_id;
	private String model_id;
	private String ask_price_id;
	private String order_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatroom_info_layout);

		setTitle(TITLE);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);

		region_id = getIntent().getStringExtra("region_id");
		model_id = getIntent().getStringExtra("model_id");
		ask_price_id = getIntent().getStringExtra("ask_price_id");
		order_id = getIntent().getStringExtra("order_id");

		// initView must come before the request starts, since the success branch of the handler
		// writes to sales_countTV and adapter.
		initView();

		// The request callbacks only post messages here, so every view update runs on the thread
		// that created this Handler.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HTTP_OK:
					// The count goes inside full-width parentheses after the fixed title; a count
					// of 12 gives the title followed by "（12）".
					setTitle(TITLE + "（" + data.getSales_count() + "）");
					sales_countTV.setText("全" + data.getCity_name() + "有"
							+ data.getSales_count() + "名销售");
					adapter.setData(data.getSales_list());
					adapter.notifyDataSetChanged();

					dismissLoadingView();
					break;
				case HTTP_ERROR:
					dismissLoadingView();
					break;
				}
			}
		};

		// The request is started only after handler is assigned, because both callbacks send
		// messages to it.
		getDataFromServer();

	}

	private void initView() {
		sales_countTV = (TextView) findViewById(R.id.sales_countTV);
		salesGV = (GridView) findViewById(R.id.salesGV);

		salesGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the server's sales list, which the adapter copied in the same
				// order; the message shown depends on whether that entry has a non-blank brand
				// name.
				if (StringUtils.isNotBlank(data.getSales_list()
						.get(position).getBrand_name())) {
					Toast.makeText(ChatRoomInfoActivity.this,
							"砍价聊天室仅支持匿名聊天，无法查看销售真实信息。",
							android.widget.Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ChatRoomInfoActivity.this, "无法显示更多。",
							android.widget.Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The adapter starts empty because addData ignores a null list.
		adapter = new TableAdapter(this, null);
		salesGV.setAdapter(adapter);
	}

	private void getDataFromServer() {
		showLoadingView(true);
		Map<String, String> parameter = new HashMap<String, String>();
		if (StringUtils.isNotBlank(region_id)) {
			parameter.put("region_id", region_id);
		}
		if (StringUtils.isNotBlank(model_id)) {
			parameter.put("model_id", model_id);
		}
		if (StringUtils.isNotBlank(ask_price_id)) {
			parameter.put("ask_price_id", ask_price_id);
		}
		if (StringUtils.isNotBlank(order_id)) {
			parameter.put("order_id", order_id);
		}
		
		String url = ((GlobalVariable) getApplication()).getChatInfoGetAllSalesAPI();
		// A new request queue is built on every call.
		RequestQueue mQueue = Volley.newRequestQueue(this);
		// method 1 is POST
		GsonRequest<ChatRoomInfoBean> gosnRequest = new GsonRequest<ChatRoomInfoBean>(
				this, 1, url, ChatRoomInfoBean.class,
				new Response.Listener<ChatRoomInfoBean>() {
					@Override
					public void onResponse(ChatRoomInfoBean baseBean) {
						ChatRoomInfoBean.InfoBean info = baseBean.getData();
						// A reply without a payload is handled like a failure, so the loading view
						// still closes.
						if (info == null) {
							handler.sendEmptyMessage(HTTP_ERROR);
							return;
						}
						data = info;
						handler.sendEmptyMessage(HTTP_OK);
					}

				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
						handler.sendEmptyMessage(HTTP_ERROR);
					}

				}, parameter);
		mQueue.add(gosnRequest);
	}

	/**
	 * Holds its own list of sale entries; setData replaces the contents and addData appends to
	 * them.
	 */
	private class TableAdapter extends BaseAdapter {

		private List<ChatRoomInfoBean.SaleBean> data = new ArrayList<ChatRoomInfoBean.SaleBean>();
		private Context context = null;

		public TableAdapter(Context context, List<ChatRoomInfoBean.SaleBean> data) {
			this.context = context;
			setData(data);
		}

		/**
		 * Clears first, so passing null leaves the adapter empty.
		 */
		public void setData(List<ChatRoomInfoBean.SaleBean> data) {
			clearData();
			addData(data);
		}

		public void addData(List<ChatRoomInfoBean.SaleBean> data) {
			if (data != null) {
				this.data.addAll(data);
			}
		}

		public void clearData() {
			data.clear();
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
			// The row id is the position itself.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated for every position.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.chatroom_info_sales_item_layout, null);

			View serviceTV = convertView.findViewById(R.id.serviceTV);
			// The service badge is shown only for entries flagged is_service and removed from the
			// layout otherwise.
			if (data.get(position).is_service()) {
				serviceTV.setVisibility(View.VISIBLE);
			} else {
				serviceTV.setVisibility(View.GONE);
			}

			RoundImageView sale_avatar = (RoundImageView) convertView
					.findViewById(R.id.sale_avatar);
			loadImage(data.get(position).getSale_avatar(), sale_avatar);
			TextView brand_nameTV = (TextView) convertView
					.findViewById(R.id.brand_nameTV);
			// The text is set only when the brand name is non-blank; otherwise the row keeps the
			// layout's own text.
			if (StringUtils.isNotBlank(data.get(position).getBrand_name())) {
				brand_nameTV.setText(data.get(position).getBrand_name());
			}
			return convertView;
		}

		/**
		 * Asks the application's async loader for the drawable, passing this adapter's class name
		 * along with the url; when the image arrives, the callback makes the view visible and sets
		 * the drawable.
		 */
		private void loadImage(String url, final ImageView imageView) {
			((GlobalVariable) getApplication()).getAsyncImageLoader().loadDrawable(url,
					this.getClass().getName(), new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable) {
							imageView.setVisibility(View.VISIBLE);
							imageView.setImageDrawable(imageDrawable);
						}
					});
		}
	}

}
