/*
 * Shows a paged list of discussions for the car series passed in the "series_id" extra, with
 * pull-to-refresh and a "load more" footer. Every UI change goes through one Handler: GETDATA and
 * onRefresh start a first-page request, LOAD_MORE asks for the next page, and each server reply
 * comes back as INITVIEW, LOAD_MORE_SUCCESS, HTTP_ERROR or LOAD_MORE_ERROR. isConnectingFlag
 * allows only one request at a time, and isDataEnd stops paging once a page comes back short. A
 * next page is asked for with the time of the last item already held.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.RelatedDiscussionBaseBean;
import cn.com.dordevel.beans.RelatedDiscussionBaseBean.RelatedDiscussionBean;
import cn.com.dordevel.discuss.NewDiscussDetailActivity;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;
import cn.com.dordevel.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RelatedDiscussionActivity extends SubPageFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String LOGTAG = "RelatedDiscussionActivity:";
    /**
     * Message codes for the handler. The first three cover the first-page flow and the last three
     * cover paging.
     */
    private static final int GETDATA = 0x3E9;
    private static final int INITVIEW = 0x3EA;
    private static final int HTTP_ERROR = 0x3EB;
    
    private static final int LOAD_MORE = 0x3EC;
    private static final int LOAD_MORE_SUCCESS = 0x3ED;
    private static final int LOAD_MORE_ERROR = 0x3EE;
    
    private CustomProgressDialog customProgressDialog = null;
    
    private ListView mListView = null;
    private RelatedDiscussionAdapter adapter = null;
    private ArrayList<RelatedDiscussionBean> dataList = null;

    private ImageView addNewDiscussionBtn = null;
    private TextView noDataView = null;
    private MySwipeRefreshLayout mPullToRefreshLayout = null;
    private LinearLayout mFooterView = null;
    private RelativeLayout mFooterViewLayout = null;
    private ProgressBar mFooterViewProgress = null;
    private TextView mFooterViewText = null;

    /**
     * True from the moment getDataFromServer sends a request until the handler gets its success or
     * error message. The refresh, scroll and footer triggers all check it, so requests never
     * overlap.
     */
    private boolean isConnectingFlag = false;
    /**
     * Set once a response holds fewer than limit items, or none at all. While it is true the
     * footer stays hidden and scrolling does not page.
     */
    private boolean isDataEnd = false;

    private Handler handler = null;
    private RequestQueue mQueue = null;
    
    private String series_id = null;
    /**
     * Page size. It is sent to the server and is also the threshold for deciding that the data has
     * run out.
     */
    private int limit = 10;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.related_discussion);
        this.getActionBar().setTitle("相关讨论");
        
        series_id = this.getIntent().getStringExtra("series_id");

        mQueue = Volley.newRequestQueue(this);
        
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GETDATA:
                        mPullToRefreshLayout.setRefreshing(true);
                        getDataFromServer(0);
                        break;

                    case INITVIEW:
                        // On the first INITVIEW the adapter has no list yet, so the adapter is
                        // attached to the ListView only then. Later refreshes just swap the data.
                        if (adapter.getData() == null) {
                            adapter.setData(new ArrayList<RelatedDiscussionBaseBean.RelatedDiscussionBean>());
                            mListView.setAdapter(adapter);
                        }
                        // The adapter now shares dataList by reference. Load-more appends to this
                        // same list, which is why LOAD_MORE_SUCCESS only has to call
                        // notifyDataSetChanged.
                        adapter.setData(dataList);
                        adapter.notifyDataSetChanged();
                        
                        if (dataList == null || dataList.size() <= 0) {
                            noDataView.setVisibility(View.VISIBLE);
                        } else {
                            noDataView.setVisibility(View.GONE);
                        }
                        // Clearing the flag here lets the next refresh or page request go out.
                        isConnectingFlag = false;
                        if(mPullToRefreshLayout.isRefreshing()){
                            mPullToRefreshLayout.setRefreshing(false);
                        }
                        break;
                    case HTTP_ERROR:
                        // The refresh spinner is turned off only if a request was still marked as
                        // running.
                        if (isConnectingFlag) {
                            mPullToRefreshLayout.setRefreshing(false);
                        }
                        isConnectingFlag = false;
                        break;
                    case LOAD_MORE:
                        addMoreData();
                        break;
                    case LOAD_MORE_SUCCESS:
                        // 改变加载更多view状态
                        mFooterViewProgress.setVisibility(View.GONE);
                        mFooterViewText.setEnabled(true);
                        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                        isConnectingFlag = false;
                        
                        if (isDataEnd) {
                            // isDataEnd was just updated by the response, so a short last page
                            // hides the footer straight away.
                            mFooterViewLayout.setVisibility(View.GONE);
                        } else {
                            mFooterViewLayout.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case LOAD_MORE_ERROR:
                        // 改变加载更多view状态
                        mFooterViewProgress.setVisibility(View.GONE);
                        mFooterViewText.setEnabled(true);
                        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                        isConnectingFlag = false;
                        break;
                }
                super.handleMessage(msg);
            }

        };
        initView();
        // The first load runs through the handler, so it goes out only after initView has created
        // the views that the reply will update.
        handler.sendEmptyMessage(GETDATA);
    }

    private void initView() {
        noDataView = (TextView) findViewById(R.id.noDataView);
        addNewDiscussionBtn = (ImageView) findViewById(R.id.addNewBtn);
        addNewDiscussionBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The new-discussion screen opens only when Util.checkAnony returns true. The
                // current series id is passed on as "defaultIds".
                if(Util.checkAnony(RelatedDiscussionActivity.this, RelatedDiscussionActivity.this.getIntent(), "立即登录，买车讨论畅所欲言", true)){
                    Intent intent = new Intent(RelatedDiscussionActivity.this, InitiateDiscussionActivity.class);
                    intent.putExtra("defaultIds", series_id);
                    RelatedDiscussionActivity.this.startActivity(intent);
                }
            }
        });
        
        dataList = new ArrayList<RelatedDiscussionBean>();
        
        adapter = new RelatedDiscussionAdapter(this);
        
        mPullToRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.relatedDiscussPullToRefreshLayout);
        mPullToRefreshLayout.setColorSchemeResources(R.color.orange_color);
        mPullToRefreshLayout.setOnRefreshListener(this);
        mListView = (ListView) findViewById(R.id.discussionListView);

        // 初始化加载更多view
        mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer,
                null);
        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
        // The footer starts hidden. onScroll shows it once the list scrolls and more data may
        // exist.
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        mFooterViewText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isConnectingFlag) {
                    handler.sendEmptyMessage(LOAD_MORE);
                }
            }
        });
        // The footer is added as a list row. It therefore counts in totalItemCount and gets a
        // position just after the last data item.
        mListView.addFooterView(mFooterView);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastItemCount = 0;
            int totalItemCount = 0;
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging starts when scrolling stops with the last row in view. Example: 10 items
                // plus the footer give totalItemCount 11, and firstVisibleItem 5 with
                // visibleItemCount 6 gives lastItemCount 11, so a LOAD_MORE is sent.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && !isDataEnd && lastItemCount == totalItemCount && !isConnectingFlag) {
                    handler.sendEmptyMessage(LOAD_MORE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }
                lastItemCount = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }

        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // the footer view reports id -1
                if(id != -1l){
                    Intent it = new Intent(RelatedDiscussionActivity.this, NewDiscussDetailActivity.class);
                    // With no header rows, a list position maps straight to an index in dataList.
                    it.putExtra("discussion_id", dataList.get(position).getId());
                    startActivity(it);
                }
            }
        });
    }
    
    private void getDataFromServer(final int action_type){
        // Set before sending so that the triggers firing while the request is in flight are
        // ignored.
        isConnectingFlag = true;
        String url = ((GlobalVariable) getApplication()).getRelatedDiscussionAPI();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("series_id", series_id);
        params.put("limit", String.valueOf(limit));
        // action_type 0 means a refresh, with lasttime "0". Any other value pages from the time of
        // the last held item. If the list is empty, no lasttime is sent at all.
        if(action_type == 0){
        	params.put("lasttime", "0");
        }else{
		if(dataList != null && !dataList.isEmpty()){
	        	String lasttime = dataList.get(dataList.size() - 1).getTime();
	        	params.put("lasttime", lasttime);
	        }
        }
        // 1 = POST
        GsonRequest<RelatedDiscussionBaseBean> gosnRequest = new GsonRequest<RelatedDiscussionBaseBean>(this, 1, url, RelatedDiscussionBaseBean.class, new Response.Listener<RelatedDiscussionBaseBean>() {

                @Override
                public void onResponse(RelatedDiscussionBaseBean baseBean) {
                    if(action_type == 0){
                            // A refresh swaps in the server's list, and null becomes an empty
                            // list. Example: with limit 10, 7 items set isDataEnd to true and 10
                            // items leave it false.
                            dataList = baseBean.getData();
                            if(dataList == null){
                                dataList = new ArrayList<RelatedDiscussionBean>();
                            }
                            if(dataList.size() < limit){
                            isDataEnd = true;
                        }else{
                            isDataEnd = false;
                        }
                    }else{
                        List<RelatedDiscussionBean> result = baseBean.getData();
                        if(result != null && result.size() > 0){
                            // Pages are appended to the existing list. An empty or null page marks
                            // the end without changing the list.
                            dataList.addAll(result);
                            if(result.size() < limit){
                                isDataEnd = true;
                            }else{
                                isDataEnd = false;
                            }
                        }else{
                            isDataEnd = true;
                        }
                    }
                    // The UI is updated only through the handler. Refresh replies go to INITVIEW
                    // and paging replies go to LOAD_MORE_SUCCESS.
                    if (action_type == 0) {
                        handler.sendEmptyMessage(INITVIEW);
                    } else {
                        handler.sendEmptyMessage(LOAD_MORE_SUCCESS);
                    }
                }
            }, new GsonErrorListener(this) {

                @Override
                public void onGsonErrorRespinse(VolleyError error) {
                    // The error message matches the request type, so the right spinner or footer
                    // state is reset.
                    if (action_type == 0) {
                        handler.sendEmptyMessage(HTTP_ERROR);
                    } else {
                        handler.sendEmptyMessage(LOAD_MORE_ERROR);
                    }
                   FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
                }
            }, params);
            mQueue.add(gosnRequest);
        
    }
    
    private void addMoreData(){
        // This guards again because LOAD_MORE may have been queued before another request started.
        if(!isConnectingFlag){
            // The footer shows its progress state and disables the text, so a tap cannot queue a
            // second page request.
            mFooterViewProgress.setVisibility(View.VISIBLE);
            mFooterViewText.setEnabled(false);
            mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
            getDataFromServer(1);
        }
    }

    @Override
    public void onRefresh() {
        // When a request is already running, no new one is sent. The spinner the gesture just
        // started is stopped so it does not stay on.
        if (!isConnectingFlag) {
            getDataFromServer(0);
        }else if(mPullToRefreshLayout.isRefreshing()){
            mPullToRefreshLayout.setRefreshing(false);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed before the reference is dropped.
        if(customProgressDialog != null){
            if(customProgressDialog.isShowing()){
                customProgressDialog.dismiss();
            }
            customProgressDialog = null;
        }
    }

}
