/*
 * Shows a brand's car series fetched from the server, grouped under brand header rows. init reads
 * the brand and the fromHomeFLg flag, gives the adapter the shared dataList, creates a Handler and
 * then calls getDataFromServer. That method posts the brand id to one of two API addresses. Its
 * response listener appends headers and series to dataList and sends INITVIEW, so the handler
 * refreshes the list and hides the loading view; a failure sends HTTP_ERROR instead. fromHomeFLg
 * also decides which screen a tapped series opens and how the adapter decorates rows.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.OpenedSeriesBaseBean;
import cn.com.dordevel.beans.OpenedSeriesBean;
import cn.com.dordevel.beans.OpenedSeriesTypeBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选车-车系列表中间页面(车系在线展示列表)
 * 
 */
public class ChooseCarSeriesListOnLineActivity extends BaseFragmentActivity{
    private static final String LOGTAG = "ChooseCarSeriesListOnLineActivity:";

    /**
     * Message codes that the request callbacks send to handler.
     */
    private static final int INITVIEW = 1001;
    private static final int HTTP_ERROR = 1002;

    private ListView listView = null;
    private ChooseCarSeriesListOnLineAdapter adapter = null;

    private String brand_id = null;
    private String brand_name = null;

    /**
     * The same list instance is given to the adapter and filled by the response listener, so
     * notifyDataSetChanged is all the adapter needs to show new rows.
     */
    private List<OpenedSeriesTypeBean> dataList = null;

    private Handler handler = null;
    
    /**
     * True when opened from the home page. It selects the series-list API over the opened-series
     * API and SeriesActivity over the online models list, and it turns on the hot and promotion
     * marks in the adapter.
     */
    private boolean fromHomeFLg = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_car_series_list);

        init();
    }

    private void init(){
        
        fromHomeFLg = getIntent().getBooleanExtra("fromHomeFLg", false);
        
        brand_id = getIntent().getStringExtra("brand_id");
        brand_name = getIntent().getStringExtra("brand_name");
        
        getActionBar().setTitle(brand_name);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        
        listView = (ListView) findViewById(R.id.carSeriesListView);

        dataList = new ArrayList<OpenedSeriesTypeBean>();
        adapter = new ChooseCarSeriesListOnLineAdapter(this,fromHomeFLg);
        adapter.setData(dataList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                OpenedSeriesTypeBean bean = dataList.get(position);
                // Only series rows react; header rows carry no series id.
                if(bean.getView_type() == 1){// 标题把车厂过滤掉
                    Intent intent = new Intent();
                    // From the home page a series opens SeriesActivity and records a CAR_OPEN
                    // analytics event; otherwise it opens the online models list.
                    if(fromHomeFLg){
                        intent.setClass(ChooseCarSeriesListOnLineActivity.this, SeriesActivity.class);
                        ((GlobalVariable) getApplication()).umengEvent(ChooseCarSeriesListOnLineActivity.this,
                                "CAR_OPEN");
                    }else{
                        intent.setClass(ChooseCarSeriesListOnLineActivity.this,
                            ChooseCarModelsListOnLineActivity.class);
                    }
                    
                    intent.putExtra("series_id", bean.getId());
                    intent.putExtra("series_name", bean.getName());
                    intent.putExtra("logo", bean.getPic());

                    // Started without asking for a result, so nothing is passed back to whoever
                    // started this page.
                    startActivity(intent);
                }
            }

        });

        // Built in init, which runs from onCreate, so the handler runs on the main thread and may
        // safely touch the adapter and the loading view.
        handler = new Handler() {
            public void handleMessage(Message msg){
                switch (msg.what) {
                case INITVIEW:
                    adapter.notifyDataSetChanged();
                    dismissLoadingView();
                    break;
                case HTTP_ERROR:
                    dismissLoadingView();
                    break;
                default:
                    break;
                }
            };
        };

        // Called last, after the adapter and handler exist, because the request callbacks use
        // both.
        getDataFromServer();
    }

    private void getDataFromServer(){
        
        // The loading view stays up until handler receives either INITVIEW or HTTP_ERROR.
        showLoadingView(true);
        
        String url ="";
        
        if(fromHomeFLg){
            url = ((GlobalVariable) getApplication()).getSeriesListAPI();
        }else{
            url = ((GlobalVariable) getApplication()).getOpenedSeriesAPI();
        }

        // The server receives the chosen brand as parent_brand_id.
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("parent_brand_id", brand_id);
        
        // A fresh request queue is built for this single request.
        RequestQueue mQueue = Volley.newRequestQueue(this);

        // 1 = POST
        GsonRequest<OpenedSeriesBaseBean> gosnRequest = new GsonRequest<OpenedSeriesBaseBean>(this, 1, url,
                OpenedSeriesBaseBean.class, new Response.Listener<OpenedSeriesBaseBean>() {

                    @Override
                    public void onResponse(OpenedSeriesBaseBean baseBean){

                        ArrayList<OpenedSeriesBaseBean.OpenedCarSeriesBean> list = baseBean.getData();

                        // Each brand group becomes one header row (view_type 0) holding its brand
                        // name, followed by its series rows in server order. For example, two
                        // brands with 2 and 3 series yield 2 + 2 + 3 = 7 rows.
                        for (OpenedSeriesBaseBean.OpenedCarSeriesBean bean : list){

                            OpenedSeriesTypeBean item = new OpenedSeriesTypeBean();
                            item.setView_type(0);
                            item.setBrandName(bean.getBrand_name());
                            dataList.add(item);

                            for (OpenedSeriesBean subBean : bean.getSeries()){

                                // Series rows do not set view_type, so the click listener and
                                // adapter treat them as series rows only through the bean's
                                // default value.
                                OpenedSeriesTypeBean item1 = new OpenedSeriesTypeBean();
                                item1.setId(subBean.getId());
                                item1.setName(subBean.getName());
                                item1.setPic(subBean.getPic());
                                item1.setPrice(subBean.getPrice());
                                item1.setIs_hot(subBean.isIs_hot());
                                item1.setIs_promotion(subBean.isIs_promotion());

                                dataList.add(item1);
                            }
                        }

                        // Rows are appended to the existing list without clearing it, and this one
                        // refresh shows the whole response.
                        handler.sendEmptyMessage(INITVIEW);
                    }

                }, new GsonErrorListener(this) {

                    @Override
                    public void onGsonErrorRespinse(VolleyError error){
                        // On failure the list stays empty and only the loading view is removed.
                        FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
                        handler.sendEmptyMessage(HTTP_ERROR);
                    }
                }, params);

        mQueue.add(gosnRequest);
    }
    
    /**
     * Reports resume and pause to the application's umeng hooks on either side of the framework
     * calls.
     */
    @Override
    protected void onResume() {
        ((GlobalVariable) getApplication()).umengOnResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((GlobalVariable) getApplication()).umengOnPause(this);
    }
}
