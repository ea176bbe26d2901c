/*
 * Lets the user pick a city from a province-grouped expandable list and returns the chosen
 * InquiryCityBean as the "result" extra with RESULT_OK. The intent's action value sets the flow: 0
 * and 1 load provinces from DBHelper, 2 fetches them from the bargain city API; 0 and 2 return a
 * tapped city at once, while 1 first fetches that city's price-check data. Request callbacks and
 * the local load post messages to one Handler, which binds the list, returns the result or hides
 * the loading view. For action 0 a header shows the current city, from the application's cached
 * position or a one-shot AMap request paused and resumed with the activity.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.InquiryCityBean;
import cn.com.dordevel.beans.InquiryProvinceBean;
import cn.com.dordevel.beans.SelectInquiryCityBaseBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.db.DBHelper;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Request;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 省份、城市选择Activity
 *   intent参数：1、action： 0：上牌城市选择，1：比价城市选择  2：从服务端获取城市列表
 *               2、title: 活动标题
 *   返回：result 选择的城市
 */
public class SelectInquiryCityActivity extends BaseFragmentActivity
{   
    //打印日志使用
    private static final String   LOGTAG          = "SelectInquiryCityActivity:";
    
    /**
     * Message codes for handler: INITVIEW binds dataList and expands the preselected city's
     * province, HTTP_SUCCESS returns the city carried in msg.obj, HTTP_ERROR only hides the
     * loading view.
     */
    private static final int      INITVIEW        = 1001;
    private static final int      HTTP_SUCCESS    = 1002;
    private static final int      HTTP_ERROR      = 1003;

    private ExpandableListView    expandableListView;
    private SelectInquiryCityAdapter adapter;
    /**
     * Starts as an empty placeholder in initView and is replaced by the database result or the
     * server response before INITVIEW is posted, so INITVIEW always binds the latest list.
     */
    private List<InquiryProvinceBean> dataList;
    private Handler               handler         = null;
    private String                models_id       = "";
    /**
     * Name shown in the action 0 header, already passed through resetCityName so getCityBean can
     * match it against list entries by exact name.
     */
    private String                currentCity     = null;
    private TextView              currentCityTv   = null;
    private ProgressBar           request_loc_progress = null;
    private LocationManagerProxy  locationManager = null;
    /**
     * Non-null only while a location request is pending; it is cleared after the first fix or in
     * onDestroy, so onPause and onResume then leave location alone.
     */
    private AMapLocationListener  listener = null;
    /**
     * Read from the intent, -1 when the extra is missing; -1 gets the generic title, no header or
     * footer, and a city tap then only moves the check mark.
     */
    private int                   action          = 0;
    /**
     * City marked and expanded when the list opens; kept non-null because the adapter calls
     * contentEquals on it.
     */
    private String                selectedCity    = "";
    private DBHelper db = null;
    /**
     * Set by onPause only when it removed a pending request, so onResume restarts just an
     * interrupted request.
     */
    private boolean               locPaused       = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_inquiry_city);
        
        action = getIntent().getIntExtra("action", -1);
        if(action == 0)
        {
            getActionBar().setTitle("选择上牌城市");
        }
        else if(action == 1)
        {
            getActionBar().setTitle("选择比价城市");
        }
        else
        {
            getActionBar().setTitle("选择城市");
        }
        // An explicit title extra overrides the action-based title chosen above.
        if(getIntent().hasExtra("title"))
        {
            String title = getIntent().getStringExtra("title");
            getActionBar().setTitle(title);
        }
        models_id = getIntent().getStringExtra("models_id");
        selectedCity = getIntent().getStringExtra("city");
        // Falls back to "" so initParams in initView never hands null to the adapter, whose
        // getChildView calls contentEquals on it.
        if(selectedCity == null)
        {
            selectedCity = "";
        }
        
        // Created on the main thread, so every message, including those sent from request
        // callbacks, is handled on the UI thread and may touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                case INITVIEW:
                    dismissLoadingView();
                    adapter.setData(dataList);
                    expandableListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Scans provinces in order and stops at the first city whose name equals
                    // selectedCity; e.g. if it is the second city of the third province, group 2
                    // is expanded and selected so it scrolls into view.
                    if(selectedCity != null&&!"".equals(selectedCity))
                    {
                        for(int i = 0; i < dataList.size(); i++)
                        {
                            boolean flg = false;
                            InquiryProvinceBean pBean = dataList.get(i);
                            List<InquiryCityBean> cityList = pBean.getCities();
                            for(InquiryCityBean bean : cityList)
                            {
                                if (selectedCity.equals(bean.getName()))
                                {
                                    expandableListView.expandGroup(i);
                                    expandableListView.setSelectedGroup(i);
                                    flg = true;
                                    break;
                                }
                            }
                            if(flg)
                            {
                                break;
                            }
                        }
                    }
                    break;
                case HTTP_SUCCESS:
                    dismissLoadingView();
                    // The tapped city's bean, already filled with type and counts by getAskPrices.
                    InquiryCityBean bean = (InquiryCityBean)msg.obj;
                    Intent intent = new Intent();
                    intent.putExtra("result", bean);
                    SelectInquiryCityActivity.this.setResult(RESULT_OK, intent);
                    SelectInquiryCityActivity.this.finish();
                    break;
                case HTTP_ERROR:
                    // Nothing else changes; the activity stays open and the user can tap again.
                    dismissLoadingView();
                    break;
                }
            }
        };
        // Must run before data is loaded, because it creates the adapter and listeners that the
        // INITVIEW message uses.
        this.initView();
        
        if(action == 2)
        {
            getCityData();
        }
        else
        {
            db = DBHelper.getInstance(getApplicationContext());
            dataList = db.getProvinceAndCities();
            // With a null or empty result INITVIEW is never sent, so the adapter is never attached
            // and the list shows no provinces.
            if (dataList != null && !dataList.isEmpty())
            {
                handler.sendEmptyMessage(INITVIEW);
            }
        }
    }

    /**
     * Builds the list with a mode-specific header (action 0) or footer (action 2), installs child
     * click handling, and for action 0 starts resolving the current city.
     */
    private void initView()
    {
        expandableListView = (ExpandableListView)findViewById(R.id.selectcity_qs_expendlist);
        expandableListView.setGroupIndicator(null); // 去Group指示器

        dataList = new ArrayList<InquiryProvinceBean>();
        adapter = new SelectInquiryCityAdapter(this);
        adapter.initParams(selectedCity);

        if (action == 0)
        {
            // header
            LinearLayout headerView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.select_inquiry_city_header, null);
            // Returns the located city only when its name is found in dataList; while location is
            // pending, or when no entry matches, the tap is ignored.
            headerView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (currentCity != null&&!"".equals(currentCity))
                    {
                        InquiryCityBean bean = getCityBean(currentCity);
                        if (bean != null)
                        {
                            Intent intent = new Intent();
                            intent.putExtra("result", bean);
                            SelectInquiryCityActivity.this.setResult(RESULT_OK, intent);
                            SelectInquiryCityActivity.this.finish();
                        }
                    }
                }
            });
            currentCityTv = (TextView)headerView.findViewById(R.id.currentCity);
            request_loc_progress = (ProgressBar)headerView.findViewById(R.id.request_loc_progress);
            expandableListView.addHeaderView(headerView);
        }
        else if(action == 2)
        {
            LinearLayout footerView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.select_inquiry_city_bottom, null);
            expandableListView.addFooterView(footerView);
        }

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                InquiryCityBean bean = dataList.get(groupPosition).getCities().get(childPosition);
                // 刷新被点击的children
                adapter.initParams(bean.getName());
                // Redraws rows so the check mark moves to the tapped city before the activity
                // finishes or the request starts.
                adapter.notifyDataSetChanged();
                // Modes 0 and 2 return immediately; mode 1 waits for the price-check response,
                // which returns the city through HTTP_SUCCESS.
                if (action == 0||action == 2)
                {
                    Intent intent = new Intent();
                    intent.putExtra("result", bean);
                    SelectInquiryCityActivity.this.setResult(RESULT_OK, intent);
                    SelectInquiryCityActivity.this.finish();
                }
                else
                {
                    if(action == 1)
                    {
                        getAskPrices(bean);
                    }
                }

                // Returning true marks the click as handled.
                return true;
            }
        });

        if (action == 0)
        {
            currentCity = ((GlobalVariable)getApplication()).getCurrentCity();
            // The cached city is used only when the cached latitude is non-zero, so 0.0 is treated
            // as no fix yet.
            if (((GlobalVariable)getApplication()).getLatitude() != 0.0&&currentCity != null&&!"".equals(currentCity))
            {
                currentCity = resetCityName(currentCity);
                currentCityTv.setText(currentCity);
            }
            else
            {
                // 默认为单次定位lbs
                locationManager = LocationManagerProxy.getInstance(this);
                // Only the AMapLocation callback acts; the other callbacks are left empty.
                listener = new AMapLocationListener()
                {
                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras)
                    {
                    }

                    @Override
                    public void onProviderEnabled(String provider)
                    {
                    }

                    @Override
                    public void onProviderDisabled(String provider)
                    {
                    }

                    @Override
                    public void onLocationChanged(Location location)
                    {
                    }

                    @Override
                    public void onLocationChanged(AMapLocation location)
                    {
                        // After the first non-null fix the listener removes itself and is cleared,
                        // making the request one-shot.
                        if (location != null)
                        {
                            currentCity = location.getCity();
                            currentCity = resetCityName(currentCity);
                            currentCityTv.setText(currentCity);
                            request_loc_progress.setVisibility(View.GONE);
                            if (listener != null)
                            {
                                locationManager.removeUpdates(listener);
                                listener = null;
                            }
                        }
                    }
                };
                request_loc_progress.setVisibility(View.VISIBLE);
                // Provider "lbs", minimum interval 1000 ms and minimum distance 10 m; the progress
                // bar stays visible until the first fix arrives.
                locationManager.requestLocationData("lbs", 1000L, 10.0F, listener);
            }
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-requests only if onPause removed a request and no fix has cleared the listener since.
        if(locPaused&&listener != null&&locationManager != null)
        {
            locationManager.requestLocationData("lbs", 1000L, 10.0F, listener);
        }
        // Reset every time so a later resume does not request twice.
        locPaused = false;
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops any pending location request. onResume restarts it.
        if(listener != null&&locationManager != null)
        {
            locationManager.removeUpdates(listener);
            locPaused = true;
        }
    }
    
    //获取bargain城市列表
    private void getCityData()
    {
        // Fetches provinces for action 2 by POSTing model_id; success replaces dataList and posts
        // INITVIEW, failure logs and posts HTTP_ERROR. A new request queue is made for each call.
        this.showLoadingView(true);
        String url = ((GlobalVariable)getApplication()).getBargainCityListAPI();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("model_id", models_id);
        RequestQueue mQueue = Volley.newRequestQueue(this);
        GsonRequest<SelectInquiryCityBaseBean> gosnRequest = new GsonRequest<SelectInquiryCityBaseBean>(this, Request.Method.POST, url,
                SelectInquiryCityBaseBean.class, new Response.Listener<SelectInquiryCityBaseBean>() {
                    @Override
                    public void onResponse(SelectInquiryCityBaseBean baseBean)
                    {
                        dataList = baseBean.getData();                
                        handler.sendEmptyMessage(INITVIEW);
                    }
                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error)
                    {
                        FileUtil.saveLog(LOGTAG + "getCityData|onGsonErrorRespinse");
                        handler.sendEmptyMessage(HTTP_ERROR);
                    }
                }, params);
        mQueue.add(gosnRequest);
    }
    
    // 获取询价城市实时信息
    private void getAskPrices(final InquiryCityBean bean)
    {
        // POSTs model_id and the tapped city's id; when the response has data, its type and three
        // counts are copied onto the same bean object held in dataList, which is then sent as
        // HTTP_SUCCESS.
        this.showLoadingView(false);
        String url = ((GlobalVariable)getApplication()).getAskPriceCheckAskAPI();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("model_id", models_id);
        params.put("city_id", bean.getId());
        RequestQueue mQueue = Volley.newRequestQueue(this);
        GsonRequest<AskPriceCheckBaseBean> gosnRequest = new GsonRequest<AskPriceCheckBaseBean>(this, Request.Method.POST, url,
                AskPriceCheckBaseBean.class, new Response.Listener<AskPriceCheckBaseBean>() {
                    @Override
                    public void onResponse(AskPriceCheckBaseBean baseBean)
                    {
                        AskPriceCheckBean askPriceCheckBean = baseBean.getData();
                        // A response without data is handled like a failed request.
                        if (askPriceCheckBean == null)
                        {
                            handler.sendEmptyMessage(HTTP_ERROR);
                        }
                        else
                        {
                            bean.setType(askPriceCheckBean.getType());
                            bean.setDealer_cnt(askPriceCheckBean.getDealer_cnt());
                            bean.setSales_cnt(askPriceCheckBean.getSales_cnt());
                            bean.setVerify_sales_cnt(askPriceCheckBean.getVerify_sales_cnt());
                            Message msg = new Message();
                            msg.what = HTTP_SUCCESS;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    }
                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error)
                    {
                        FileUtil.saveLog(LOGTAG + "getAskPrices|onGsonErrorRespinse");
                        handler.sendEmptyMessage(HTTP_ERROR);
                    }
                }, params);
        mQueue.add(gosnRequest);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes any pending request so the listener is not called after the activity is gone.
        if(listener != null&&locationManager != null)
        {
            locationManager.removeUpdates(listener);
            listener = null;
        }
    }
    
    // -----------------------------------------------------------------
    // utils
    // -----------------------------------------------------------------
    private InquiryCityBean getCityBean(String cityName)
    {
        // Linear search across all provinces comparing exact names; returns the first match, or
        // null when no province holds the city.
        for (InquiryProvinceBean province : dataList)
        {
            Iterator<InquiryCityBean> iterator = province.getCities().iterator();
            while (iterator.hasNext())
            {
                InquiryCityBean bean = iterator.next();
                if (bean.getName().equals(cityName))
                {
                    return bean;
                }
            }
        }
        return null;
    }
    
    private String resetCityName(String cityName)
    {
        // Turns a located city name into list form: null or empty is returned unchanged, names
        // starting with either of the two prefixes checked below map to a fixed "(市区)" name, and
        // any other name loses its last character, e.g. "杭州市" becomes "杭州".
        if (cityName == null || "".equals(cityName))
        {
            return cityName;
        }
        // 苏州
        if ("苏州".equals(cityName.substring(0, 2)))
        {
            return "苏州(市区)";
        }
        // 无锡
        if ("无锡".equals(cityName.substring(0, 2)))
        {
            return "无锡(市区)";
        }
        return cityName.substring(0, cityName.length() - 1);
    }
    
    // -----------------------------------------------------------------
    // inner classes
    // -----------------------------------------------------------------
    public class AskPriceCheckBean implements Serializable
    {

        /**
         * Price-check payload read from the response's data field by getAskPrices, which copies
         * all four values onto the tapped city.
         */
        private static final long serialVersionUID = 3311149219747425823L;
        private String            type;
        private int               dealer_cnt;
        private int               sales_cnt;
        private int               verify_sales_cnt;

        public String getType()
        {
            return type;
        }

        public void setType(String type)
        {
            this.type = type;
        }

        public int getDealer_cnt()
        {
            return dealer_cnt;
        }

        public void setDealer_cnt(int dealer_cnt)
        {
            this.dealer_cnt = dealer_cnt;
        }

        public int getSales_cnt()
        {
            return sales_cnt;
        }

        public void setSales_cnt(int sales_cnt)
        {
            this.sales_cnt = sales_cnt;
        }

        public int getVerify_sales_cnt()
        {
            return verify_sales_cnt;
        }

        public void setVerify_sales_cnt(int verify_sales_cnt)
        {
            this.verify_sales_cnt = verify_sales_cnt;
        }

    }
    
    /**
     * Response envelope parsed by GsonRequest in getAskPrices; only its data field is read.
     */
    public class AskPriceCheckBaseBean extends BaseJsonBean
    {

        private AskPriceCheckBean data;

        public AskPriceCheckBean getData()
        {
            return data;
        }

    }
    
}
