/*
 * Shows a dealer's sales advisers in a list, or, when there are none, a panel with the applicant
 * count and a button to ask for an adviser. onCreate takes the list from the host activity and the
 * can_apply, apply_cnt and dealer_id arguments. onActivityCreated wires the views and builds the
 * Handler. A button click posts dealer_id through sendRequirement with a progress dialog showing.
 * The response listeners store the new count in apply_cnt and send SUCCESS_CODE or ERROR_CODE to
 * the Handler, which updates the views and closes the dialog.
 */
package cn.com.dordevel.choosecar;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.DealerSalesBaseBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;
import cn.com.dordevel.widget.ViewpagerListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SalesListFragment extends Fragment {

	private static final String LOGTAG = "SalesListFragment:";
	
	/**
	 * Created in onActivityCreated; sendRequirement runs only from the button click, so this is
	 * set before any request starts.
	 */
	private Handler handler = null;
	
	private static final int SUCCESS_CODE = 1001;
	private static final int ERROR_CODE = 1002;
	
	private ListView salesListView = null;
	private LinearLayout nosales = null;
	private LinearLayout needSalesBtn = null;
	private TextView personNumTv = null;
	/**
	 * Shared with the adapter, so the adapter and the click handler read the same list and
	 * positions.
	 */
	private ArrayList<DealerSalesBaseBean.DealerSalesBean> dataList = null;
	private SalesListAdapter adapter = null;
	
	private int apply_cnt;
	private boolean can_apply;
	private String dealer_id = "";
	
	private CustomProgressDialog customProgressDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The host must be a DealerMainActivity or the cast throws; a null list becomes an empty
		// one, so dataList is never null after this.
		dataList = ((DealerMainActivity)getActivity()).getSalesList();
		if(dataList == null){
			dataList = new ArrayList<DealerSalesBaseBean.DealerSalesBean>();
		}
		
		// getArguments() must hold a Bundle here or the next line throws a NullPointerException.
		Bundle bundle = getArguments();
		can_apply = bundle.getBoolean("can_apply");
		apply_cnt = bundle.getInt("apply_cnt");
		dealer_id = bundle.getString("dealer_id");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dealer_sales, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Views are found through the activity, not the fragment's own view, so these ids must
		// resolve in the activity's hierarchy.
		salesListView = (ViewpagerListView)getActivity().findViewById(R.id.salesListView);
		nosales = (LinearLayout)getActivity().findViewById(R.id.nosales);
		
		needSalesBtn = (LinearLayout)getActivity().findViewById(R.id.needSalesBtn);
		needSalesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((GlobalVariable)getActivity().getApplication()).umengEvent(getActivity(), "STORE_NEEDSALER");
				sendRequirement();
			}
		});
		// The button starts disabled and is enabled only when the list is empty and can_apply is
		// true.
		needSalesBtn.setEnabled(false);
		needSalesBtn.setClickable(false);
		
		personNumTv = (TextView)getActivity().findViewById(R.id.personNum);
		
		// A screen width of 720 gives the adapter true, while 480 or less gives false.
		if(((GlobalVariable)getActivity().getApplication()).getScreenWidth() > 480) {
			adapter = new SalesListAdapter(getActivity(), dataList, true);
		} else {
			adapter = new SalesListAdapter(getActivity(), dataList, false);
		}
		
		salesListView.setAdapter(adapter);
		salesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				((GlobalVariable)getActivity().getApplication()).umengEvent(getActivity(), "STORE_SALER_PORTRAIT");
				Intent it = new Intent(getActivity(), SalerHomeActivity.class);
				// The list has no header here, so position indexes dataList directly.
				it.putExtra("sales_id", String.valueOf(dataList.get(position).getId()));
				startActivity(it);
			}
		});
		
		//没有销售顾问
		if(dataList == null || dataList.isEmpty()) {
			salesListView.setVisibility(View.GONE);
			nosales.setVisibility(View.VISIBLE);
			
			if(can_apply) { //没有销售顾问，且可申请
				needSalesBtn.setEnabled(true);
				needSalesBtn.setClickable(true);
			}
			
			// Shows the applicant count from the arguments with a unit suffix, for example 3
			// becomes "3人".
			personNumTv.setText(apply_cnt+"人");
		} else { 
			salesListView.setVisibility(View.VISIBLE);
			nosales.setVisibility(View.GONE);
		}
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS_CODE:
					// apply_cnt has already been replaced by the server's count in onResponse
					// before this message arrives.
					personNumTv.setText(apply_cnt+"人");
					dismissDialog();
					// Disabling the button after a success stops a second request from the same
					// screen.
					needSalesBtn.setEnabled(false);
					needSalesBtn.setClickable(false);
					showTipDialog();
					break;
					
				// A failure only closes the progress dialog; the button stays enabled so the user
				// can retry.
				case ERROR_CODE:
					dismissDialog();
					break;

				default:
					break;
				}
			};
		};
		
	}
	
	/**
	 * 需要销售顾问
	 */
	private void sendRequirement() {
		// The dialog opened here is closed by the Handler on both the success and the error path.
		showDialog();

		String url = ((GlobalVariable)getActivity().getApplication()).getNeedSalesAPI();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("dealer_id", dealer_id);
		
		// Each call builds a new request queue.
		RequestQueue mQueue = Volley.newRequestQueue(getActivity());
		// 1 = POST
		GsonRequest<NeedBaseBean> gosnRequest = new GsonRequest<NeedBaseBean>(
				getActivity(), 1, url, NeedBaseBean.class,
				new Response.Listener<NeedBaseBean>() {
					@Override
					public void onResponse(NeedBaseBean baseBean) {

						// The response must carry a data object, or getData().getCount() throws.
						apply_cnt = baseBean.getData().getCount();
						handler.sendEmptyMessage(SUCCESS_CODE);
					}
				}, new GsonErrorListener(getActivity()) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						FileUtil.saveLog(LOGTAG+"sendRequirement|onGsonErrorRespinse");
						Message me = new Message();
						me.what = ERROR_CODE;
						me.obj = error.getMessage();
						handler.sendEmptyMessage(ERROR_CODE);
					}
				}, params);

		mQueue.add(gosnRequest);
	}
	
	/**
	 * 显示提交销售请求后提示
	 */
	private void showTipDialog() {
		// The Handler can run after the fragment is detached; getActivity() is then null and no
		// dialog is shown.
		if(getActivity() == null) {
			return;
		}
		Dialog dialog = new MyDialogForNeed(getActivity(), R.style.MyNeedDialog);
		dialog.show();
	}
	
	private void showDialog() {
		// The dialog is made lazily, and dismissDialog sets it back to null, so each request gets
		// a fresh dialog.
		if(customProgressDialog == null) {
			customProgressDialog = new CustomProgressDialog(getActivity());
			customProgressDialog.setTouchAble(false);
		}
			
		customProgressDialog.show();
	}
	
	private void dismissDialog() {
		if(customProgressDialog != null) {
			if(customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			customProgressDialog = null;
		}
	}
	
	/**
	 * Forwards pause and resume to the application's analytics hooks for this activity.
	 */
	@Override
	public void onPause() {
		super.onPause();
		((GlobalVariable)getActivity().getApplication()).umengOnPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		((GlobalVariable)getActivity().getApplication()).umengOnResume(getActivity());
	}
	
	// 申请销售顾问返回数据的json实体
	class NeedBaseBean extends BaseJsonBean {
		/**
		 * Filled from the JSON response; it holds only the updated applicant count.
		 */
		private NeedBean data;

		public NeedBean getData() {
			return data;
		}

		class NeedBean {
			private int count;

			public int getCount() {
				return count;
			}

			public void setCount(int count) {
				this.count = count;
			}

		}
	}

}
