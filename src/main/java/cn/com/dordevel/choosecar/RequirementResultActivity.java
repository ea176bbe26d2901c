/*
 * Shows the car models that match a requirement string passed in the intent, grouped by series in
 * an expandable list, and loads them from the database in pages of up to max_count entries. Every
 * state change goes through one Handler: a query or load-more message starts GetDataTask, which
 * reads the next page and posts back either an initial-result or an append-result message
 * depending on action. isMoreingFlag blocks overlapping loads, and isDataEnd stops paging once a
 * page comes back short. Tapping a model opens the ask-price screen, and a result footer offers a
 * discussion link.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.CarModelsBean;
import cn.com.dordevel.beans.CarSeriesBean;
import cn.com.dordevel.beans.RequirementResultModelsBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.login.LoginActivity;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.db.DBHelper;

import java.util.ArrayList;

public class RequirementResultActivity extends SubPageFragmentActivity {
	
	private static final String LOGTAG="RequirementResultActivity:";
	private ExpandableListView resultLV=null;
	private boolean isMoreingFlag=false;
	private String requirementString="";
	private RequirementResultListAdapter adapter=null;
	
	/**
	 * Page size passed to the database query; a page shorter than this marks the end of data, e.g.
	 * 7 results hide the loading footer and show the discussion footer.
	 */
	private static final int max_count=10;

	private LinearLayout mFooterView;//保存下拉刷新XML引用
    private RelativeLayout mFooterViewLayout;
	private TextView mFooterViewText;
	private ProgressBar mFooterViewProgress;
	
	/**
	 * QUERY and ADDMORE_DATA start a load; QUERY_INIT and ADDMORE_DATA_SHOW come back from
	 * GetDataTask once the page is in mData.
	 */
	private static final int REQUIREMENT_QUERY=1;
	private static final int REQUIREMENT_ADDMORE_DATA=2;
	private static final int REQUIREMENT_QUERY_INIT=3;
	private static final int REQUIREMENT_ADDMORE_DATA_SHOW=4;
	
	/**
	 * Holds only the most recent page; GetDataTask writes it on a worker thread and the handler
	 * reads it on the main thread.
	 */
	private ArrayList<RequirementResultModelsBean> mData=null;
	private Handler handler=null;
	
	private LinearLayout mResultFooterLayout;
	private TextView discussTV;
	private LinearLayout mResultFooterView;
	
	private boolean isDataEnd=false;//标识位--标识当前是否无数据
	private int action=0;//0: initial query, 1: load more; decides which message GetDataTask sends back
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.requirement_result_layout);
        
        setSlidingMenu(false);
        setTitle("筛选结果");
        getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		
        requirementString=getIntent().getStringExtra("requirementString");
        FileUtil.saveLog(LOGTAG+"onCreate()|requirementString:"+requirementString);
        this.initView();
        
        adapter=new RequirementResultListAdapter(this);
        resultLV.setAdapter(adapter);
        
        // Created on the main thread in onCreate, so handleMessage runs there even when
        // GetDataTask posts from doInBackground, which is why all view updates happen here.
        handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(REQUIREMENT_QUERY==msg.what){
					// action must be set before execute so doInBackground knows which result
					// message to send.
					action=0;
					isMoreingFlag=true;
					new GetDataTask().execute();
				}
				
				if(REQUIREMENT_QUERY_INIT==msg.what){
					isMoreingFlag=false;
					if(mData!=null){
						if(mData.size()<max_count){
							isDataEnd=true;
							mResultFooterLayout.setVisibility(View.VISIBLE);
						}
						// The first page replaces whatever list the adapter held.
						adapter.setData(mData);
						adapter.notifyDataSetChanged();
					}
				}
				
				if(REQUIREMENT_ADDMORE_DATA==msg.what){
					action=1;
					isMoreingFlag=true;
					mFooterViewProgress.setVisibility(View.VISIBLE);
					mFooterViewText.setEnabled(false);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
					new GetDataTask().execute();
				}
				
				if(REQUIREMENT_ADDMORE_DATA_SHOW==msg.what){
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
					
					isMoreingFlag=false;
					
					if(mData!=null){
						if(mData.size()<max_count){
							isDataEnd=true;
							mResultFooterLayout.setVisibility(View.VISIBLE);
						}
						
						// Appends in place to the adapter's own list so the next offset grows,
						// e.g. 10 shown plus 10 new gives 20 groups, and the next query starts at
						// 20.
						ArrayList<RequirementResultModelsBean> dataL=adapter.getData();
						if(dataL==null){
							dataL=new ArrayList<RequirementResultModelsBean>();
						}
						dataL.addAll(mData);
						adapter.setData(dataL);
						adapter.notifyDataSetChanged();
					}else{
						isDataEnd=true;
						mResultFooterLayout.setVisibility(View.VISIBLE);
					}
				}
				
				super.handleMessage(msg);
			}
		};
		// Sent after the adapter is attached, so the first GetDataTask sees null data and starts
		// at offset 0.
		handler.sendEmptyMessage(REQUIREMENT_QUERY);
    }
    
    private void initView(){
    	resultLV=(ExpandableListView)findViewById(R.id.resultLV);//这个是分组ListView
    	// The default group indicator is removed because the adapter draws its own up/down arrow.
    	resultLV.setGroupIndicator(null);
    	
		mFooterView=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout=(RelativeLayout)mFooterView.findViewById(R.id.footer_layout);
    	mFooterViewLayout.setVisibility(View.GONE);
		
		mFooterViewText=(TextView)mFooterView.findViewById(R.id.pull_to_refresh_text);
		mFooterViewProgress=(ProgressBar)mFooterView.findViewById(R.id.pull_to_refresh_progress);
		mFooterViewProgress.setVisibility(View.GONE);
		
		mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
		mFooterViewText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap on the footer text only loads more when no load is already running.
				if(!isMoreingFlag){
					handler.sendEmptyMessage(REQUIREMENT_ADDMORE_DATA);
				}
			}
		});
        resultLV.addFooterView(mFooterView);
        
        resultLV.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			int lastItemCount=0;
			int totalItemCount=0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more when scrolling stops with the last item visible, e.g. first 15 plus 5
				// visible equals a total of 20, provided data remains and nothing is loading.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (!isDataEnd) && (lastItemCount==totalItemCount) && (!isMoreingFlag)){
					handler.sendEmptyMessage(REQUIREMENT_ADDMORE_DATA);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			
				// Re-evaluated on every scroll, so the loading footer disappears as soon as
				// isDataEnd is set.
				if(isDataEnd){
					mFooterViewLayout.setVisibility(View.GONE);
				}else{
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}
				
				lastItemCount=(firstVisibleItem+visibleItemCount);
				this.totalItemCount=totalItemCount;
			}
		});
        
        //点击车型进入询价页面
        resultLV.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Only a click on a real child opens AskPriceActivity, passing the series name and
				// logo plus the model id, name and price.
				if(-1!=id){
					ArrayList<RequirementResultModelsBean> dataList=adapter.getData();
					Intent it=new Intent(RequirementResultActivity.this,AskPriceActivity.class);
					
					CarSeriesBean carSeriesBean=dataList.get(groupPosition).getCarSeriesBean();
					CarModelsBean carModelsBean=dataList.get(groupPosition).getCarModelsBeans().get(childPosition);
					
					it.putExtra("series_name", carSeriesBean.getName());
					it.putExtra("car_pic", carSeriesBean.getLogo());
					
					it.putExtra("model_id", carModelsBean.getId());
					it.putExtra("model_name", carModelsBean.getName());
					it.putExtra("car_price", carModelsBean.getPrice());

					startActivity(it);
				}
				return true;
			}
		});
        
      mResultFooterView=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.requirement_result_footer, null);
      mResultFooterLayout=(LinearLayout)mResultFooterView.findViewById(R.id.result_footer_layout);
      mResultFooterLayout.setVisibility(View.GONE);
      
      discussTV=(TextView)mResultFooterView.findViewById(R.id.discussTV);
      discussTV.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent   lintent = new Intent(RequirementResultActivity.this,LoginActivity.class);
    		lintent.putExtra("hint", "立即登录，买车讨论畅所欲言");
   		 // The discussion screen opens only when Util.checkAnony returns true for this activity's
   		 // intent.
   		 if( Util.checkAnony(RequirementResultActivity.this, getIntent()))
   		 {
   		   Intent it=new Intent(RequirementResultActivity.this,InitiateDiscussionActivity.class);
   		   startActivity(it);
   		 }
		}
	});
      
      // Added after the loading footer, so it appears below it.
      resultLV.addFooterView(mResultFooterView);
    }
    
   /**
    * Runs the database query off the main thread; results reach the UI through the handler, not
    * through onPostExecute.
    */
   private class GetDataTask extends AsyncTask<Integer,Void,Integer>{

		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			
			// The offset is the number of groups already in the adapter, so each page continues
			// where the last one ended.
			int  start=0;
			if(adapter.getData()!=null)
			{
				start=adapter.getData().size();
			}
			mData=DBHelper.getInstance(RequirementResultActivity.this).getRequirementResultModels(requirementString,max_count,start);

			if(1==action){
				handler.sendEmptyMessage(REQUIREMENT_ADDMORE_DATA_SHOW);
			}else{
				handler.sendEmptyMessage(REQUIREMENT_QUERY_INIT);
			}
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
   }
}
