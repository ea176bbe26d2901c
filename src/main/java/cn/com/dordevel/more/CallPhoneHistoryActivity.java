/*
 * Shows a paged list of call-history entries fetched from a server, lets the user open the
 * salesperson or dealer behind an entry, and clears the whole history with a second request.
 * onCreate wires the list, its footer and listeners, then builds a Handler that every network
 * callback posts to. getDataFromServer with action 0 replaces dataList and posts INITVIEW; with
 * action 1 it appends and posts LOAD_MORE_SUCCESS. Paging is keyed by the datetime of the last
 * loaded entry and stops once a page returns fewer than limit rows. isConnectingFlag is set when a
 * request starts and cleared by the handler, so scroll loading, footer taps and the clear menu are
 * ignored while a request is running.
 */
package cn.com.dordevel.more;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.DealerInfoBean;
import cn.com.dordevel.choosecar.DealerMainActivity;
import cn.com.dordevel.choosecar.SalerHomeActivity;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Request;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;
import cn.com.dordevel.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CallPhoneHistoryActivity extends SubPageFragmentActivity{
	private static final String LOGTAG="CallPhoneHistoryActivity:";
	/**
	 * Message codes for handler: INITVIEW and HTTP_ERROR end the first load or the clear request,
	 * and the LOAD_MORE codes drive paging.
	 */
	private static final int INITVIEW=1002;
	private static final int HTTP_ERROR=1003;
	private static final int LOAD_MORE = 1004;
	private static final int LOAD_MORE_SUCCESS = 1005;
	private static final int LOAD_MORE_ERROR = 1006;
	private CustomProgressDialog customProgressDialog=null;
	private ListView listView=null;
	private CallPhoneHistoryAdapter adapter=null;
	/**
	 * Backing list for the adapter. The first load replaces this reference, while later pages and
	 * the clear request change it in place.
	 */
	private List<CallPhoneHistoryBaseBean.CallPhoneHistoryBean> dataList=null;
	private TextView noDataView=null;
	private LinearLayout mFooterView=null;
	private RelativeLayout mFooterViewLayout = null;
	private ProgressBar mFooterViewProgress=null;
	private TextView mFooterViewText = null;
	/**
	 * True from the start of any request until handler processes that request's result or error
	 * message.
	 */
	private boolean isConnectingFlag=false;
	/**
	 * Set once a page returns fewer than limit entries, or none; it hides the footer and stops
	 * scroll-triggered loading.
	 */
	private boolean isDataEnd=false;
	private Handler handler=null;
	private LayoutInflater inflater=null;
	
	/**
	 * Page size used only to detect the last page; it is not sent with the request.
	 */
	private int limit=10;
	/**
	 * Assigned in onCreateOptionsMenu; handler enables it only while the list has entries.
	 */
	private MenuItem clearHistoryBtnItem=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_phone_history);
		
        getActionBar().setTitle("通话记录");
		
		noDataView=(TextView) findViewById(R.id.noDataView);
		
		inflater=LayoutInflater.from(this);
		listView=(ListView) findViewById(R.id.historyListView);
		dataList=new ArrayList<CallPhoneHistoryBaseBean.CallPhoneHistoryBean>();
		adapter=new CallPhoneHistoryAdapter();
		
		// The footer's inner layout starts hidden, and onScroll sets its visibility from then on.
		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView
				.findViewById(R.id.footer_layout);
		mFooterViewLayout.setVisibility(View.GONE);

		mFooterViewProgress = (ProgressBar) mFooterView
				.findViewById(R.id.pull_to_refresh_progress);
		mFooterViewText = (TextView) mFooterView
				.findViewById(R.id.pull_to_refresh_text);

		// Tapping the footer text requests the next page unless a request is already running.
		mFooterViewText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isConnectingFlag)
					handler.sendEmptyMessage(LOAD_MORE);
			}
		});
		// The footer is added before setAdapter, because older Android versions require footers to
		// be added before the adapter is set.
		listView.addFooterView(mFooterView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page when scrolling stops with the last row visible. Example: 10
				// entries plus the footer make 11 rows; with first visible 4 and 7 visible,
				// lastItemCount is 11, which equals totalItemCount, so LOAD_MORE is sent.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& !isDataEnd && lastItemCount == totalItemCount
						&& !isConnectingFlag) {
					handler.sendEmptyMessage(LOAD_MORE);
				}
			}

			// Cached by onScroll so that onScrollStateChanged can compare them when scrolling
			// stops.
			int lastItemCount = 0;
			int totalItemCount = 0;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (isDataEnd) {
					mFooterViewLayout.setVisibility(View.GONE);
				} else {
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}
				lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}

		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row reports id -1, and no header exists, so position indexes dataList
				// directly.
				if(id!=-1){
					CallPhoneHistoryBaseBean.CallPhoneHistoryBean bean=dataList.get(position); 
					// "user" opens the salesperson page with able_id as a string extra. "dealer"
					// builds a DealerInfoBean from the entry. Any other type does nothing.
					if("user".equalsIgnoreCase(bean.getAble_type())){
						Intent it=new Intent(CallPhoneHistoryActivity.this,SalerHomeActivity.class);
		            	it.putExtra("sales_id", String.valueOf(bean.getAble_id()));
		                startActivity(it);
					}else if("dealer".equalsIgnoreCase(bean.getAble_type())){
						DealerInfoBean dealerInfoBean=new DealerInfoBean();
						dealerInfoBean.setId(bean.getAble_id());
						dealerInfoBean.setName(bean.getName());
						dealerInfoBean.setCategory(bean.getCategory());
						dealerInfoBean.setBrand_name(bean.getBrand());
						Intent it=new Intent(CallPhoneHistoryActivity.this,DealerMainActivity.class);
						it.putExtra("dealer", dealerInfoBean);
		            	startActivity(it);
					}
				}
			}
		});
		
		
		// Created on the main thread, so messages posted from the network callbacks are handled
		// where views may be changed.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INITVIEW:
					// Used after the first load and after a clear. The empty view and the clear
					// item follow whether entries exist, then the progress dialog closes.
					adapter.notifyDataSetChanged();
					if(dataList!=null && dataList.size()>0){
						noDataView.setVisibility(View.GONE);
						clearHistoryBtnItem.setEnabled(true);
					}else{
						noDataView.setVisibility(View.VISIBLE);
						clearHistoryBtnItem.setEnabled(false);
					}
					dismissDialog();
					isConnectingFlag=false;
					break;
				// Failure of the first load or of the clear leaves the list as it was.
				case HTTP_ERROR:
					dismissDialog();
					isConnectingFlag=false;
					break;
				case LOAD_MORE:
					addMoreData();
					break;
				// Restores the footer label and hides its spinner, then refreshes rows for the
				// appended page.
				case LOAD_MORE_SUCCESS:
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText
							.setText(R.string.pull_to_refresh_footer_label);
					isConnectingFlag = false;
					if (isDataEnd) {
						mFooterViewLayout.setVisibility(View.GONE);
					} else {
						mFooterViewLayout.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
					break;
				// Re-enables the footer text so the user can retry by tapping it.
				case LOAD_MORE_ERROR:
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText
							.setText(R.string.pull_to_refresh_footer_label);
					isConnectingFlag = false;
					break;

				default:
					break;
				}
			}
		};
		
		// Shows the blocking progress dialog before the first-page request; INITVIEW or HTTP_ERROR
		// dismisses it.
		showDialog();
		getDataFromServer(0);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is matched in onOptionsItemSelected. The item starts disabled until the first
		// load reports entries.
		clearHistoryBtnItem=menu.add(0, 1, 0,"清空");
		clearHistoryBtnItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		clearHistoryBtnItem.setEnabled(false);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==1){
			// Asks for confirmation only when no request is running. Confirming closes the dialog,
			// shows progress and sends the delete request.
			if(!isConnectingFlag){
				clearDialog=Util.getDelDialog(CallPhoneHistoryActivity.this, "清空全部通话记录？", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clearDialog.dismiss();
						showDialog();
						submitDelete();
					}
				});
				clearDialog.show();
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	private AlertDialog clearDialog;
	/**
	 * action_type 0 loads the first page; any other value loads the page after the last loaded
	 * entry.
	 */
	private void getDataFromServer(final int action_type){
		isConnectingFlag=true;
		String url = ((GlobalVariable) getApplication()).getCallPhoneHistoryAPI();
		HashMap<String,String> params=new HashMap<String,String>();
		// The paging cursor is "0" for the first page, otherwise the datetime of the last entry,
		// so a list ending at datetime 12345 sends lasttime "12345". With an empty list, no
		// lasttime is sent.
		if(action_type==0){
			params.put("lasttime", "0");
		}else{
			if(dataList!=null && !dataList.isEmpty())
				params.put("lasttime", String.valueOf(dataList.get(dataList.size() - 1).getDatetime()));
		}
		RequestQueue mQueue=Volley.newRequestQueue(this);
		GsonRequest<CallPhoneHistoryBaseBean> gosnRequest = new GsonRequest<CallPhoneHistoryBaseBean>(this,Request.Method.POST,url,
				CallPhoneHistoryBaseBean.class,new Response.Listener<CallPhoneHistoryBaseBean>() {
            @Override
            public void onResponse(CallPhoneHistoryBaseBean baseBean) {
            	// A null page becomes an empty list. Example: 7 entries is fewer than 10, so
            	// isDataEnd is set and the footer stays hidden.
            	if(action_type==0){
            		dataList=baseBean.getData()!=null?baseBean.getData():new ArrayList<CallPhoneHistoryBaseBean.CallPhoneHistoryBean>();
            		if(dataList.size()<limit){
            			isDataEnd=true;
            		}else{
            			isDataEnd=false;
            		}
            	}else{
            		// A null or empty later page ends paging and leaves the list unchanged.
            		// Otherwise the page is appended; a full page of 10 keeps paging open.
            		List<CallPhoneHistoryBaseBean.CallPhoneHistoryBean> resultList=baseBean.getData();
            		if(resultList==null||resultList.isEmpty()){
            			isDataEnd=true;
            		}else{
            			dataList.addAll(baseBean.getData());
            			if(resultList.size()<limit){
                			isDataEnd=true;
                		}else{
                			isDataEnd=false;
                		}
            		}
            	}
            	if(action_type==0){
            		handler.sendEmptyMessage(INITVIEW);
            	}else{
            		handler.sendEmptyMessage(LOAD_MORE_SUCCESS);
            	}
            }
        }, new GsonErrorListener(this){
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
            	// Picks the error message by action type so that the correct UI state is reset;
            	// both messages clear isConnectingFlag.
            	if(action_type==0){
            		handler.sendEmptyMessage(HTTP_ERROR);
            	}else{
            		handler.sendEmptyMessage(LOAD_MORE_ERROR);
            	}
            	FileUtil.saveLog(LOGTAG+"getDataFromServer|onGsonErrorRespinse");
            }
        }, params);
		
		mQueue.add(gosnRequest);
	}

	/**
	 * Reads the dataList field on every call, so it follows the list replaced by the first load
	 * without being rebuilt.
	 */
	class CallPhoneHistoryAdapter extends BaseAdapter{

		public CallPhoneHistoryAdapter(){
		}
		
		@Override
		public int getCount() {
			return dataList!=null?dataList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return dataList!=null?dataList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; the footer's -1 comes from the list's own wrapping.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and fills it from the entry at position.
			if(dataList!=null && dataList.get(position)!=null){
				CallPhoneHistoryBaseBean.CallPhoneHistoryBean bean=dataList.get(position);
				convertView=inflater.inflate(R.layout.call_phone_history_item, null);
				RoundImageView avatar=(RoundImageView) convertView.findViewById(R.id.avatarIv);
				ImageView vip_icon=(ImageView) convertView.findViewById(R.id.vip_icon);
				// The avatar background is a placeholder chosen by able_type, and the VIP icon is
				// changed only for "user" entries.
				if("user".equalsIgnoreCase(bean.getAble_type())){
					avatar.setBackgroundResource(R.drawable.default_sale_logo_n);
					if(bean.isIs_star()){
						vip_icon.setVisibility(View.VISIBLE);
					}else{
						vip_icon.setVisibility(View.GONE);
					}
				}else if("dealer".equalsIgnoreCase(bean.getAble_type())){
					avatar.setBackgroundResource(R.drawable.default_dealer_avatar_n);
				}
				// The loaded image is set as the drawable over the placeholder background once it
				// arrives.
				loadImage(bean.getAvatar(),avatar);
				
				TextView nameTv=(TextView) convertView.findViewById(R.id.nameTv);
				nameTv.setText(bean.getName());
				
				TextView timeTv=(TextView) convertView.findViewById(R.id.timeTv);
				// The numeric datetime is turned into a string and formatted by
				// Util.getCreateTime.
				timeTv.setText(Util.getCreateTime(String.valueOf(bean.getDatetime())));
				
				TextView categoryTv=(TextView) convertView.findViewById(R.id.categoryTv);
				categoryTv.setText(bean.getCategory());
				
				TextView brandTv=(TextView) convertView.findViewById(R.id.brandTv);
				brandTv.setText(bean.getBrand());
			}
			return convertView;
		}
		
	}
	
	/**
	 * Switches the footer to its loading state, disabling the text so that taps cannot repeat,
	 * then requests the next page.
	 */
	private void addMoreData() {
		if (!isConnectingFlag) {
			mFooterViewProgress.setVisibility(View.VISIBLE);
			mFooterViewText.setEnabled(false);
			mFooterViewText
					.setText(R.string.pull_to_refresh_footer_refreshing_label);
			getDataFromServer(1);
		}
	}
	/**
	 * Parsed response. data holds one page of entries and may be null, which both load paths
	 * handle.
	 */
	class CallPhoneHistoryBaseBean extends BaseJsonBean {
		private List<CallPhoneHistoryBean> data;
		public List<CallPhoneHistoryBean> getData() {
			return data;
		}
		class CallPhoneHistoryBean{
			private String avatar;
			private String name;
			private String category;
			/**
			 * Shown in each row and also used as the paging cursor for the next request.
			 */
			private long datetime;
			private String brand;
			/**
			 * able_id and able_type select which page an item click opens.
			 */
			private int able_id;
			private String able_type;
			private boolean is_star;
			
			public String getAvatar() {
				return avatar;
			}
			public void setAvatar(String avatar) {
				this.avatar = avatar;
			}
			public String getName() {
				return name;
			}
			public void setName(String name) {
				this.name = name;
			}
			public String getCategory() {
				return category;
			}
			public void setCategory(String category) {
				this.category = category;
			}
			public long getDatetime() {
				return datetime;
			}
			public void setDatetime(long datetime) {
				this.datetime = datetime;
			}
			public String getBrand() {
				return brand;
			}
			public void setBrand(String brand) {
				this.brand = brand;
			}
			public int getAble_id() {
				return able_id;
			}
			public void setAble_id(int able_id) {
				this.able_id = able_id;
			}
			public String getAble_type() {
				return able_type;
			}
			public void setAble_type(String able_type) {
				this.able_type = able_type;
			}
			public boolean isIs_star() {
				return is_star;
			}
			public void setIs_star(boolean is_star) {
				this.is_star = is_star;
			}
		}
	}
	/**
	 * Sends no parameters. Success clears the local list and reuses INITVIEW to show the empty
	 * view and disable the clear item; an error only dismisses the progress dialog.
	 */
	private void submitDelete(){
		isConnectingFlag=true;
		String url=((GlobalVariable)getApplication()).getDeletePhoneHistoryAPI();
		RequestQueue mQueue=Volley.newRequestQueue(this);
		GsonRequest<BaseJsonBean> gosnRequest = new GsonRequest<BaseJsonBean>(this,
				Request.Method.POST, url,BaseJsonBean.class,  new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean baseBean) {
                    	dataList.clear();
                    	handler.sendEmptyMessage(INITVIEW);
                    	Toast.makeText(CallPhoneHistoryActivity.this, "清空成功", Toast.LENGTH_SHORT).show();
                    }
                }, new GsonErrorListener(this){
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                    	handler.sendEmptyMessage(HTTP_ERROR);
                    	FileUtil.saveLog(LOGTAG+"submitDelete|onGsonErrorRespinse");
                    }
                }, null);
		mQueue.add(gosnRequest);
	}
	
	/**
	 * Loads through the application-wide image loader, tagged with this class name. The callback
	 * makes the view visible and sets the drawable.
	 */
	private void loadImage(String url,final ImageView imageView){
		 ((GlobalVariable) this.getApplication()).getAsyncImageLoader().loadDrawable(url, this.getClass().getName(), new AsyncImageLoader.ImageCallback() {
    		@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}
	/**
	 * Creates the dialog lazily and makes it not dismissible by touch, so the user waits for the
	 * request to finish.
	 */
	private void showDialog(){
		if(customProgressDialog==null){
			customProgressDialog=new CustomProgressDialog(this);
			customProgressDialog.setTouchAble(false);
		}
		customProgressDialog.show();
	}
	/**
	 * Drops the reference after dismissing, so the next showDialog builds a new dialog.
	 */
	private void dismissDialog(){
		if(customProgressDialog!=null){
			if(customProgressDialog.isShowing()){
				customProgressDialog.dismiss();
			}
			customProgressDialog=null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog still showing at destruction so that its window does not outlive the
		// activity.
		if(customProgressDialog!=null){
			if(customProgressDialog.isShowing()){
				customProgressDialog.dismiss();
			}
			customProgressDialog=null;
		}
	}
	
}
