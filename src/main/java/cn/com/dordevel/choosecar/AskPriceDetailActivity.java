/*
 * Shows the detail of one price-comparison request. init reads ask_price_id from the intent and
 * builds the views, the list adapter, the request queue and a main-thread handler; it then shows a
 * loading view and posts the id to the detail API. A successful result stores detailBean and sends
 * message 2000, which hides the loader and runs initView; a failed request sends 2001, which only
 * hides it. initView starts a countdown for the round, fills the bottom button bar, and turns
 * detailBean into a list of maps for AskPriceDetailAdapter: one header map followed by one map per
 * reply price. The adapter's price-ended flag is set before the maps are built and decides whether
 * the lowest reply moves into the header.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.LinearLayout;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SchemeCenterActivity;
import cn.com.dordevel.bargain.BargainLaunchActivity;
import cn.com.dordevel.bargain.BargainOrderChatRoomActivity;
import cn.com.dordevel.beans.AskPriceDetailBaseBean;
import cn.com.dordevel.beans.AskPriceDetailBean;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.ab.ABUtil;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.PinnedSectionListView;
import cn.com.dordevel.widget.horizontallistview.AutoWeightItemHorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AskPriceDetailActivity extends BaseFragmentActivity{
    private AskPriceDetailBean detailBean = null;
    private PinnedSectionListView mListView = null;//发布内容的
    private LinearLayout ask_price_layout = null;//报价开始按钮
    private Chronometer time_tv = null;//计时器
    private AskPriceDetailAdapter adapter = null;
    private Handler handler = null;
    private RequestQueue mQueue = null;
    /**
     * Set from the intent in init, sent as the request's id parameter and also handed to the list
     * adapter.
     */
    private String ask_price_id = "";
    private AutoWeightItemHorizontalListView horizontallistview;
    /**
     * Rebuilt by each initView: index 0 is the header map (view_type 0), and the remaining entries
     * are reply rows (view_type 1).
     */
    private List<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();
    /**
     * End of the current round in whole seconds on the elapsedRealtime clock; every tick compares
     * it with elapsedRealtime()/1000.
     */
    private long limit_sys_time = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_price_detail_view);
        init();
    }
    
    private void init(){
        setTitle("比价详情");
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        this.getActionBar().setDisplayShowTitleEnabled(true);
        this.getActionBar().setDisplayShowHomeEnabled(false);
        
        ask_price_id = getIntent().getStringExtra("ask_price_id");
        time_tv = (Chronometer)findViewById(R.id.time_tv);
        mListView = (PinnedSectionListView)findViewById(R.id.ask_price_detail_list);
        ask_price_layout = (LinearLayout)findViewById(R.id.ask_price_layout);
        adapter = new AskPriceDetailAdapter(this, mListView);
        adapter.setAsk_price_id(ask_price_id);
        horizontallistview=(AutoWeightItemHorizontalListView)findViewById(R.id.horizontallistview);
        // Created before getDataFromServer, which adds its request to this queue.
        mQueue = Volley.newRequestQueue(this);
        // Built with no Looper argument on the UI thread, so messages from the network callbacks
        // run where views may be changed.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 2000:
                    AskPriceDetailActivity.this.dismissLoadingView();
                    initView();
                    break;
                // 2001 hides the loader and then falls into the default branch; no further view is
                // shown.
                case 2001:
                    AskPriceDetailActivity.this.dismissLoadingView();
                default:
                    break;
                }
            };
        };
        // The loader is shown before the request so that either handler message has something to
        // dismiss.
        showLoadingView(true);
        getDataFromServer();
    }
    
    private void initView(){
        // getLimit_time is treated as the seconds left in the round and turned into an end time on
        // the monotonic elapsedRealtime clock, so changing the wall clock does not move it. For
        // example, 3600 seconds left at 500 s of uptime gives 4100; at 1000 s of uptime the label
        // shows 3100 s remaining.
        limit_sys_time = detailBean.getLimit_time()+(SystemClock.elapsedRealtime()/1000);
        time_tv.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener(){
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // The remaining time is recomputed on each tick rather than counted down. At zero
                // the chronometer stops, the label switches to the ended text, and the adapter is
                // told the round is over.
                if (limit_sys_time-(SystemClock.elapsedRealtime()/1000)>0){
                    time_tv.setText("本轮比价剩余 "+Util.secToTimeZn(limit_sys_time-SystemClock.elapsedRealtime()/1000));
                } else {
                    time_tv.stop();
                    time_tv.setText("本轮比价已结束");
                    adapter.setIs_price_end(true);
                }
            }
        });
        // This is checked once before starting, so an already expired round never starts the
        // chronometer. It also marks the adapter as ended before getAdapterData runs below.
        if ((limit_sys_time-SystemClock.elapsedRealtime()/1000)>0){
            time_tv.start();
        } else {
            time_tv.setText("本轮比价已结束");
            adapter.setIs_price_end(true);
        }
        time_tv.setVisibility(View.VISIBLE);
        
        // The bar is shown only when the response has at least one button. Each click passes that
        // item's link and login flag to SchemeCenterActivity.startScheme.
        if (detailBean!=null&&detailBean.getBtn_list()!=null&&!detailBean.getBtn_list().isEmpty()){
            // This local adapter shadows the list adapter field, so inside the click listener
            // below, adapter refers to the bottom bar's adapter.
            final BottomAutoWeightItemArrayAdapter adapter=new BottomAutoWeightItemArrayAdapter(this, detailBean.getBtn_list(),horizontallistview);
            horizontallistview.setAdapter(adapter);
            horizontallistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SchemeCenterActivity.startScheme(AskPriceDetailActivity.this,adapter.getItem(position).getLinkUrl(),adapter.getItem(position).isLogin());
                }
            });
            horizontallistview.setVisibility(View.VISIBLE);
        } else {
            horizontallistview.setVisibility(View.GONE);
        }

        // The start-quote layout follows the model's status flag; a response with no model hides
        // it.
        if (detailBean.getModel()!=null&&detailBean.getModel().isStatus()){
            ask_price_layout.setVisibility(View.VISIBLE);
        } else {
            ask_price_layout.setVisibility(View.GONE);
        }
        
        // Must follow the price-end checks above, because getAdapterData reads
        // adapter.isIs_price_end() to decide whether the header gets the lowest reply's fields.
        getAdapterData();
        adapter.setData(adapterData);
        mListView.setAdapter(adapter);
    }
    
    /**
     * The list is cleared in place rather than replaced, since this same list object is passed to
     * adapter.setData.
     */
    private void getAdapterData(){
        if (adapterData!=null){
            adapterData.clear();
        } else {
            adapterData = new ArrayList<HashMap<String,Object>>();
        }
        HashMap<String, Object> headerMap = new HashMap<String, Object>();
        headerMap.put("view_type", 0);
        headerMap.put("city_name", detailBean.getCity());
        headerMap.put("brand_name", detailBean.getBrand_name());
        // A detail without a model leaves the model keys out; getSeries() must be non-null here.
        if (detailBean.getModel()!=null){
            headerMap.put("model_id", detailBean.getModel().getId());
            headerMap.put("model_name", detailBean.getModel().getName());
            headerMap.put("model_price", detailBean.getModel().getPrice());
            headerMap.put("model_status", detailBean.getModel().isStatus());
        }
        headerMap.put("series_id", detailBean.getSeries().getId());
        headerMap.put("series_name", detailBean.getSeries().getName());
        headerMap.put("series_pic", detailBean.getSeries().getPic());
        headerMap.put("sales_cnt", detailBean.getSales_cnt());
        headerMap.put("empty_reply_prices_text", detailBean.getEmpty_reply_prices_text());//空没有报价的情况下
        headerMap.put("empty_bargain_prices_text", detailBean.getEmpty_bargain_prices_text());//空没有砍价的情况下
        // Demands are flattened into numbered keys, with the count stored alongside. For example,
        // two demands give buycar_demand_cnt = 2, buycar_demand0 = "label：value" and
        // buycar_demand1.
        headerMap.put("buycar_demand_cnt", detailBean.getBuycar_demand().size());
        for (int i=0;i<detailBean.getBuycar_demand().size();i++){
            headerMap.put("buycar_demand"+i, detailBean.getBuycar_demand().get(i).getLabel_name()+"："+detailBean.getBuycar_demand().get(i).getValue());
        }
        headerMap.put("created_at", detailBean.getCreated_at());
        headerMap.put("reply_cnt", detailBean.getReply_cnt());
        headerMap.put("min_price", detailBean.getMin_price());
        headerMap.put("ask_price_id", detailBean.getAsk_price_id());
        // When the round has ended, the first reply flagged as the lowest price is copied into the
        // header. It uses the same keys as reply rows, plus user_gender.
        if (adapter.isIs_price_end()){
            for (AskPriceDetailBean.Reply_price temp_reply_price : detailBean.getReply_prices()){
                if (temp_reply_price.getReply_price().isIs_min_price()){
                    headerMap.put("user_type", temp_reply_price.getUser_type());
                    headerMap.put("user_id", temp_reply_price.getUser().getId());
                    headerMap.put("user_name", temp_reply_price.getUser().getName());
                    headerMap.put("user_avatar", temp_reply_price.getUser().getAvatar());
                    headerMap.put("user_phone", temp_reply_price.getUser().getPhone());
                    headerMap.put("user_is_star", temp_reply_price.getUser().isIs_star());
                    headerMap.put("user_is_service", temp_reply_price.getUser().isIs_service());
                    headerMap.put("user_gender", temp_reply_price.getUser().getGender());
                    headerMap.put("reply_id", temp_reply_price.getReply_price().getId());
                    headerMap.put("reply_is_read", temp_reply_price.getReply_price().isRead());
                    headerMap.put("reply_price", temp_reply_price.getReply_price().getPrice());
                    headerMap.put("reply_is_droped", temp_reply_price.getReply_price().isDroped());
                    headerMap.put("reply_dif_price", temp_reply_price.getReply_price().getDif_price());
                    headerMap.put("reply_first_content", temp_reply_price.getReply_price().getFirst_content());
                    headerMap.put("reply_first_time", temp_reply_price.getReply_price().getFirst_time());
                    headerMap.put("reply_second_content", temp_reply_price.getReply_price().getSecond_content());
                    headerMap.put("reply_second_time", temp_reply_price.getReply_price().getSecond_time());
                    headerMap.put("reply_is_min_price", temp_reply_price.getReply_price().isIs_min_price());
                    headerMap.put("reply_is_new_price", temp_reply_price.getReply_price().isIs_new_price());
                    headerMap.put("reply_is_min_price_des", temp_reply_price.getReply_price().getIs_min_price_des());
                    // Removing the reply keeps it from being listed again below. break follows at
                    // once, so the for-each iterator is not advanced after the list changes. The
                    // removal changes detailBean itself, so the reply stays out of reply_prices
                    // for any later rebuild.
                    detailBean.getReply_prices().remove(temp_reply_price);
                    break;
                }
            }
        }
        adapterData.add(headerMap);
        // Each remaining reply becomes a view_type 1 row in the order the server sent them; unlike
        // the header copy, user_gender is not included.
        for (AskPriceDetailBean.Reply_price temp_reply_price : detailBean.getReply_prices()){
            HashMap<String, Object> tempMap = new HashMap<String, Object>();
            tempMap.put("view_type", 1);
            tempMap.put("user_type", temp_reply_price.getUser_type());
            tempMap.put("user_id", temp_reply_price.getUser().getId());
            tempMap.put("user_name", temp_reply_price.getUser().getName());
            tempMap.put("user_avatar", temp_reply_price.getUser().getAvatar());
            tempMap.put("user_phone", temp_reply_price.getUser().getPhone());
            tempMap.put("user_is_star", temp_reply_price.getUser().isIs_star());
            tempMap.put("user_is_service", temp_reply_price.getUser().isIs_service());
            tempMap.put("reply_id", temp_reply_price.getReply_price().getId());
            tempMap.put("reply_is_read", temp_reply_price.getReply_price().isRead());
            tempMap.put("reply_price", temp_reply_price.getReply_price().getPrice());
            tempMap.put("reply_is_droped", temp_reply_price.getReply_price().isDroped());
            tempMap.put("reply_dif_price", temp_reply_price.getReply_price().getDif_price());
            tempMap.put("reply_first_content", temp_reply_price.getReply_price().getFirst_content());
            tempMap.put("reply_first_time", temp_reply_price.getReply_price().getFirst_time());
            tempMap.put("reply_second_content", temp_reply_price.getReply_price().getSecond_content());
            tempMap.put("reply_second_time", temp_reply_price.getReply_price().getSecond_time());
            tempMap.put("reply_is_min_price", temp_reply_price.getReply_price().isIs_min_price());
            tempMap.put("reply_is_new_price", temp_reply_price.getReply_price().isIs_new_price());
            tempMap.put("reply_is_min_price_des", temp_reply_price.getReply_price().getIs_min_price_des());
            adapterData.add(tempMap);
        }
    }
    
    /**
     * The request carries only the id, and the response is parsed into AskPriceDetailBaseBean.
     */
    private void getDataFromServer(){
        String url = ((GlobalVariable) getApplication()).getAskPriceDetailAPI();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", ask_price_id);
        // method 1 = POST
        GsonRequest<AskPriceDetailBaseBean> gsonRequest = new GsonRequest<AskPriceDetailBaseBean>(this, 
                                                                                                1, 
                                                                                                url, 
                                                                                                AskPriceDetailBaseBean.class, 
                                                                                                new Response.Listener<AskPriceDetailBaseBean>() {
                                                                                                    @Override
                                                                                                    public void onResponse(AskPriceDetailBaseBean baseBean) {
                                                                                                        // When isResult is false, nothing is stored and no
                                                                                                        // message is sent to the handler.
                                                                                                        if (baseBean.isResult()){
                                                                                                            detailBean = baseBean.getData();
                                                                                                            handler.sendEmptyMessage(2000);
                                                                                                        }
                                                                                                    }
                                                                                                }, 
                                                                                                new GsonErrorListener(this){

                                                                                                    @Override
                                                                                                    public void onGsonErrorRespinse(VolleyError error) {
                                                                                                        handler.sendEmptyMessage(2001);
                                                                                                    }
                                                                                                    
                                                                                                }, 
                                                                                                params);
        mQueue.add(gsonRequest);
    }
    
    /**
     * ABUtil.isBargainWay picks the target screen: either the chat room in non-order ask-price
     * mode, or the bargain launch screen with onekey_flg set to true. Both receive the given
     * ask_price_id.
     */
    private void startBargainLaunch(String ask_price_id) {
        if (ABUtil.isBargainWay(this)) {
            Intent it = new Intent(this, BargainOrderChatRoomActivity.class);
            it.putExtra("type", BargainOrderChatRoomActivity.TYPE_NON_ORDER_ASKPRICE);
            it.putExtra("ask_price_id", ask_price_id);
            startActivity(it);
        } else{
            Intent it = new Intent(this, BargainLaunchActivity.class);
            it.putExtra("onekey_flg", true);
            it.putExtra("ask_price_id", ask_price_id);
            startActivity(it);
        }
    }
    
    @Override
    protected void onPause() {
        ((GlobalVariable) getApplication()).umengOnPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        ((GlobalVariable) getApplication()).umengOnResume(this);
        super.onResume();
    }
}
