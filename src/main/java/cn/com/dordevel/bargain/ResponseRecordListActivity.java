/*
 * Shows the counter-offer history for one solution as a chat-style list. onCreate builds the
 * handler and posts INITVIEW. Handling that message attaches the adapter, shows a progress dialog
 * and POSTs the solution_id extra to the response-record endpoint. The success callback replaces
 * the data field and posts LOAD_SUCCESS. The adapter reads rows straight from that field, so
 * notifyDataSetChanged is what makes the new list appear. The data field is shared by the
 * callback, the handler and the adapter, and is written only from the request callback.
 */
package cn.com.dordevel.bargain;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.ResponseRecordBean;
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

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 还价记录
 */
public class ResponseRecordListActivity extends SubPageFragmentActivity {
	private static final String LOGTAG = "ResponseRecordListActivity:";
	
	private static final int INITVIEW = 1002;
	
	private static final int LOAD_SUCCESS = 1003;
	
	private static final int LOAD_ERROR = 1004;
	
	private TextView noDataTV;
	
	private Handler handler;
	
	/**
	 * Filled from the solution_id intent extra; if the extra is absent this is null and goes into
	 * the request parameters as null.
	 */
	private String solutionId = "";
	
	private ResponseRecordBean data;
	
	private ListView listView;
	
	private ResponseRecordAdapter adapter;
	
	private CustomProgressDialog customProgressDialog;

	private RequestQueue mRequestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.response_record_list_layout);
		setTitle("还价记录");
		
		solutionId = getIntent().getStringExtra("solution_id");
		
		noDataTV = (TextView) findViewById(R.id.noDataTV);
		listView = (ListView) findViewById(R.id.listView);
	
		// Starts as an empty bean so the adapter can read it before any response arrives; its
		// getCount falls to zero while any link of the chain is null.
		data = new ResponseRecordBean();
		adapter = new ResponseRecordAdapter();
		
		handler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case INITVIEW:
					// INITVIEW is handled after onCreate returns, so the adapter is attached and
					// the request started once the layout is in place.
					listView.setAdapter(adapter);
					
					showDialog();
					getDataFromServer(solutionId);
					break;
				case LOAD_SUCCESS:
					// If the response list itself is null, noDataTV keeps its current visibility
					// and only the dialog is dismissed.
					if(data != null && data.getData() != null && data.getData().getResponse_list() != null) {
						if(data.getData().getResponse_list().size() > 0) {
							noDataTV.setVisibility(View.GONE);
							
							// The adapter keeps no copy of the rows; this makes the list re-read
							// the data field the callback just replaced.
							adapter.notifyDataSetChanged();
						} else {
							noDataTV.setVisibility(View.VISIBLE);
						}
					}
					
					dismissDialog();
					break;
				case LOAD_ERROR:
					// Any previously shown rows stay in place on failure.
					dismissDialog();
					break;
				default:
					break;
				}
			}
		};
		handler.sendEmptyMessage(INITVIEW);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Dismisses a dialog still showing if the activity is destroyed before a response arrives.
		dismissDialog();
	}
	
	private void getDataFromServer(String solution_id) {
		// The queue is created on first use and reused by later calls.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("solution_id", solution_id);
		
		// 1 = POST
		GsonRequest<ResponseRecordBean> gsonRequest = new GsonRequest<ResponseRecordBean>(this, 1, ((GlobalVariable) getApplication()).getResponseRecordAPI(), ResponseRecordBean.class,
				new Response.Listener<ResponseRecordBean>() {

					@Override
					public void onResponse(ResponseRecordBean baseBean) {
						// The parsed response replaces the old bean outright; it is rendered only
						// when the handler processes LOAD_SUCCESS.
						data = baseBean;
						
						handler.sendEmptyMessage(LOAD_SUCCESS);
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
						
						handler.sendEmptyMessage(LOAD_ERROR);
					}
				}, params);
		mRequestQueue.add(gsonRequest);
	}
	
	private void showDialog() {
		if (customProgressDialog == null) {
			customProgressDialog = new CustomProgressDialog(this);
			// setTouchAble(true) is applied only when a new dialog is created.
			customProgressDialog.setTouchAble(true);
		}
		customProgressDialog.show();
	}
	
	private void dismissDialog() {
		if (customProgressDialog != null) {
			if (customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			// Dropping the reference means the next showDialog builds a fresh dialog instead of
			// reusing this one.
			customProgressDialog = null;
		}
	}
	
	/**
	 * 加载图片
	 * 
	 * @param imageUrl
	 * @param imageView
	 */
	private void loadImage(String imageUrl, final RoundImageView imageView) {
		((GlobalVariable) getApplication()).getAsyncImageLoader().loadDrawable(imageUrl, this.getClass().getName(), new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				// Sets the drawable on the exact view passed in; this works because rows are never
				// recycled, so no other position can own the view by the time the image arrives.
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}
	
	class ResponseRecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero unless data, getData() and the response list are all non-null, which is what
			// lets getView index the list without checks.
			return data != null && data.getData() != null && data.getData().getResponse_list() != null ? data.getData().getResponse_list().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return data != null && data.getData() != null && data.getData().getResponse_list() != null ? data.getData().getResponse_list().get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ResponseRecordBean.Response mResponse = data.getData().getResponse_list().get(position);
			
			// convertView is never reused; each call inflates a fresh left or right row.
			View view;
			// is_own 0 selects the left layout filled from getSales(); any other value, e.g. 1,
			// selects the right layout filled from getUser().
			if(mResponse.getIs_own() == 0) {
				view = LayoutInflater.from(ResponseRecordListActivity.this).inflate(R.layout.response_record_list_left_item, null);
				RoundImageView avatar_iv = (RoundImageView) view.findViewById(R.id.avatar_iv);
				loadImage(data.getData().getSales().getAvatar(), avatar_iv);
				TextView nickname_tv = (TextView) view.findViewById(R.id.nickname_tv);
				nickname_tv.setText(data.getData().getSales().getNickname());
			} else {
				view = LayoutInflater.from(ResponseRecordListActivity.this).inflate(R.layout.response_record_list_right_item, null);
				RoundImageView avatar_iv = (RoundImageView) view.findViewById(R.id.avatar_iv);
				loadImage(data.getData().getUser().getAvatar(), avatar_iv);
				TextView nickname_tv = (TextView) view.findViewById(R.id.nickname_tv);
				nickname_tv.setText(data.getData().getUser().getNickname());
			}
			
			TextView description_tv = (TextView) view.findViewById(R.id.description_tv);
			description_tv.setText(mResponse.getDescription());
			
			TextView message_tv = (TextView) view.findViewById(R.id.message_tv);
			// Rows without a message hide the line entirely, so null and empty messages take no
			// space.
			if(mResponse.getMessage() != null && !StringUtils.isEmpty(mResponse.getMessage())) {
				message_tv.setText(mResponse.getMessage());
				message_tv.setVisibility(View.VISIBLE);
			} else {
				message_tv.setVisibility(View.GONE);
			}
			
			TextView created_at_tv = (TextView) view.findViewById(R.id.created_at_tv);
			created_at_tv.setText(mResponse.getCreated_at());
			
			return view;
		}
		
	}
}
