/*
 * Fetches complaint records from the feedbacks endpoint once in onCreate, shows them in a
 * ListView, and opens a detail screen for a tapped row. The response callbacks only replace
 * dataList and then post INITVIEW or HTTP_ERROR to the Handler. The Handler hides the progress
 * dialog, toggles the empty-state text and refreshes the adapter. The adapter reads dataList
 * directly on each call, so that field is state shared between the callbacks, the click listener
 * and the row builder. Rows are filled from the nested Gson beans, with avatars loaded
 * asynchronously through the application's image loader.
 */
package cn.com.dordevel.more;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;
import cn.com.dordevel.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class MyReportActivity extends SubPageFragmentActivity {
	private static final String LOGTAG = "MyReportActivity:";
	/**
	 * Message codes handled by the Handler built in onCreate: INITVIEW follows a successful
	 * response and HTTP_ERROR a failed one.
	 */
	private static final int INITVIEW = 1001;
	private static final int HTTP_ERROR = 1002;
	private CustomProgressDialog customProgressDialog = null;
	private ListView listView = null;
	private MyReportAdapter adapter = null;
	/**
	 * Starts as an empty list and is replaced by the response's list; the success callback swaps a
	 * missing list for an empty one, so the adapter and click listener can index it without a null
	 * check.
	 */
	private List<MyReportBaseBean.MyReportBean> dataList = null;
	private Handler handler = null;
	private LayoutInflater inflater = null;
	private TextView noDataView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_report);
		getActionBar().setTitle("我的投诉");
		noDataView = (TextView) findViewById(R.id.noDataView);
		inflater = LayoutInflater.from(this);

		listView = (ListView) findViewById(R.id.reportListView);
		dataList = new ArrayList<MyReportBaseBean.MyReportBean>();
		adapter = new MyReportAdapter();
		listView.setAdapter(adapter);
		// position indexes dataList directly, which works because each adapter row maps to the
		// list entry at the same index.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(MyReportActivity.this,
						FeedbackDetilActivity.class);
				// The extra key must match the key the detail screen reads; the id is passed as a
				// String.
				it.putExtra("feedbacks_id", dataList.get(position).getId());
				startActivity(it);
			}
		});
		// A Handler created without a Looper binds to the thread running onCreate, the main
		// thread, so the view updates in handleMessage run on the UI thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INITVIEW:
					dismissDialog();
					// Example: a response whose data is missing leaves an empty list here, so
					// noDataView becomes visible and the list shows no rows.
					if (dataList != null && dataList.size() > 0) {
						noDataView.setVisibility(View.GONE);
					} else {
						noDataView.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
					break;
				case HTTP_ERROR:
					// On failure the list and the empty-state view keep their previous state; only
					// the dialog is hidden.
					dismissDialog();
					break;
				}
			};
		};
		// The request is sent only after the handler exists, because both callbacks post to it.
		getDataFromServer();
	}

	private void getDataFromServer() {
		showDialog();
		String url = ((GlobalVariable) getApplication()).getFeedBacksAPI();
		// A new RequestQueue is created on each call to this method.
		RequestQueue mQueue = Volley.newRequestQueue(this);
		// method 1 = POST
		GsonRequest<MyReportBaseBean> gosnRequest = new GsonRequest<MyReportBaseBean>(
				this, 1, url, MyReportBaseBean.class,
				new Response.Listener<MyReportBaseBean>() {

					@Override
					public void onResponse(MyReportBaseBean baseBean) {
						dataList = baseBean.getData();
						// A missing data field becomes an empty list, so the handler's size check
						// and the adapter both see a non-null list.
						if (dataList == null) {
							dataList = new ArrayList<MyReportBaseBean.MyReportBean>();
						}
						handler.sendEmptyMessage(INITVIEW);
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError xxerro) {
						handler.sendEmptyMessage(HTTP_ERROR);
						FileUtil.saveLog(LOGTAG
								+ "getDataFromServer|onGsonErrorRespinse");
					}
				}, null);
		mQueue.add(gosnRequest);
	}

	/**
	 * Loads url through the application-wide AsyncImageLoader, tagged with this class's name, and
	 * makes imageView visible only when the drawable arrives in the callback.
	 */
	private void loadImage(String url, final ImageView imageView) {
		((GlobalVariable) getApplication()).getAsyncImageLoader().loadDrawable(
				url, getClass().getName(), new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}

	/**
	 * Reuses an existing dialog. After each dismissDialog a new dialog is built, because that
	 * method clears the field.
	 */
	private void showDialog() {
		if (customProgressDialog == null) {
			customProgressDialog = new CustomProgressDialog(this);
			customProgressDialog.setTouchAble(true);
		}
		customProgressDialog.show();
	}

	/**
	 * Clearing the field after dismissal makes the next showDialog build a fresh dialog.
	 */
	private void dismissDialog() {
		if (customProgressDialog != null) {
			if (customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			customProgressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (customProgressDialog != null) {
			if (customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			customProgressDialog = null;
		}
	}

	/**
	 * Gson target for the feedbacks response. The entries are read from the JSON key data, matched
	 * to the field name.
	 */
	class MyReportBaseBean extends BaseJsonBean {

		private List<MyReportBean> data;

		public List<MyReportBean> getData() {
			return data;
		}

		/**
		 * One complaint entry, filled by Gson from JSON keys with the same names. created_at and
		 * status are shown in the row exactly as received, with no formatting.
		 */
		class MyReportBean {
			private String id;
			private ReportUserBean user;
			private String created_at;
			private String status;

			/**
			 * @return the id
			 */
			public String getId() {
				return id;
			}

			/**
			 * @param id
			 *            the id to set
			 */
			public void setId(String id) {
				this.id = id;
			}

			/**
			 * @return the user
			 */
			public ReportUserBean getUser() {
				return user;
			}

			/**
			 * @param user
			 *            the user to set
			 */
			public void setUser(ReportUserBean user) {
				this.user = user;
			}

			/**
			 * @return the created_at
			 */
			public String getCreated_at() {
				return created_at;
			}

			/**
			 * @param created_at
			 *            the created_at to set
			 */
			public void setCreated_at(String created_at) {
				this.created_at = created_at;
			}

			/**
			 * @return the status
			 */
			public String getStatus() {
				return status;
			}

			/**
			 * @param status
			 *            the status to set
			 */
			public void setStatus(String status) {
				this.status = status;
			}
		}

		class ReportUserBean {

			private String id;
			private String name;
			private String avatar;
			/**
			 * Controls whether the VIP icon is shown on this user's row.
			 */
			private boolean is_star;

			/**
			 * @return the id
			 */
			public String getId() {
				return id;
			}

			/**
			 * @param id
			 *            the id to set
			 */
			public void setId(String id) {
				this.id = id;
			}

			/**
			 * @return the name
			 */
			public String getName() {
				return name;
			}

			/**
			 * @param name
			 *            the name to set
			 */
			public void setName(String name) {
				this.name = name;
			}

			/**
			 * @return the avatar
			 */
			public String getAvatar() {
				return avatar;
			}

			/**
			 * @param avatar
			 *            the avatar to set
			 */
			public void setAvatar(String avatar) {
				this.avatar = avatar;
			}

			/**
			 * @return the is_star
			 */
			public boolean isIs_star() {
				return is_star;
			}

			/**
			 * @param is_star
			 *            the is_star to set
			 */
			public void setIs_star(boolean is_star) {
				this.is_star = is_star;
			}
		}
	}

	/**
	 * Adapter over the activity's dataList field. Because it reads the field on every call,
	 * notifyDataSetChanged after the field is replaced is enough to show the new list.
	 */
	class MyReportAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is built only for a non-null entry; otherwise convertView is returned
			// unchanged.
			if (dataList != null && dataList.get(position) != null) {
				MyReportBaseBean.MyReportBean bean = dataList.get(position);
				// A new row is inflated on every call and convertView is ignored, so no view state
				// from a recycled row carries over.
				convertView = inflater.inflate(R.layout.my_report_item, null);
				final RoundImageView avatar = (RoundImageView) convertView
						.findViewById(R.id.avatarIv);
				loadImage(bean.getUser().getAvatar(), avatar);
				final ImageView vip_icon = (ImageView) convertView
						.findViewById(R.id.vip_icon);
				// The VIP icon's visibility is set in both branches, so each row takes it from its
				// own user.
				if(bean.getUser().isIs_star()){
					vip_icon.setVisibility(View.VISIBLE);
				}else{
					vip_icon.setVisibility(View.GONE);
				}
				TextView nameTv = (TextView) convertView
						.findViewById(R.id.nameTv);
				nameTv.setText(bean.getUser().getName());
				TextView timeTv = (TextView) convertView
						.findViewById(R.id.timeTv);
				timeTv.setText(bean.getCreated_at());
				TextView reportTv = (TextView) convertView
						.findViewById(R.id.reportTv);
				reportTv.setText("投诉");
				TextView statusTv = (TextView) convertView
						.findViewById(R.id.statusTv);
				statusTv.setText(bean.getStatus());
			}
			return convertView;
		}

	}
}
