/*
 * Lists the car series of one brand, fetched from the server and shown as sub-brand headers each
 * followed by their series, and opens the model screen when a series is tapped. init reads the
 * brand id and name from the starting intent, binds the adapter to one shared dataList and starts
 * the fetch. onResponse flattens the server groups into dataList and posts INITVIEW, so the
 * handler redraws the list and hides the loading view. A model chosen on the next screen comes
 * back through onActivityResult and is forwarded with its intent to this screen's caller.
 */
package cn.com.dordevel.bargain;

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
 * 选择车系
 *
 */
public class BargainChooseCarSeriesOnLineActivity extends BaseFragmentActivity {
    private static final String LOGTAG = "ChooseCarSeriesListOnLineActivity:";
    private static final int INITVIEW = 1001;
    private static final int HTTP_ERROR = 1002;

    //车系列表
    private ListView listView = null;
    private BargainChooseCarSeriesOnLineAdapter adapter = null;

    /**
     * Extras put by the brand screen. brand_id is sent as parent_brand_id, and brand_name becomes
     * the title.
     */
    private String brand_id = null;
    private String brand_name = null;

    /**
     * Flattened rows: view_type 0 is a sub-brand header and view_type 1 a selectable series. The
     * list is shared by reference with the adapter.
     */
    private List<OpenedSeriesTypeBean> dataList = null;

    private Handler handler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_car_series_list);
        init();
    }

    private void init() {
        brand_id = getIntent().getStringExtra("brand_id");
        brand_name = getIntent().getStringExtra("brand_name");

        getActionBar().setTitle(brand_name);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);

        listView = (ListView) findViewById(R.id.carSeriesListView);

        // Must be created before the adapter and the fetch, which both use this instance.
        dataList = new ArrayList<OpenedSeriesTypeBean>();

        adapter = new BargainChooseCarSeriesOnLineAdapter(this);
        adapter.setData(dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                OpenedSeriesTypeBean bean = dataList.get(pos);
                // Only series rows react. The series picture travels as logo so the model screen
                // can return it with the chosen model.
                if (bean.getView_type() == 1) {
                    Intent intent = new Intent(BargainChooseCarSeriesOnLineActivity.this, BargainChooseCarModelsOnLineActivity.class);
                    intent.putExtra("series_id", bean.getId());
                    intent.putExtra("series_name", bean.getName());
                    intent.putExtra("logo", bean.getPic());
                    startActivityForResult(intent, 0);
                }
            }
        });

        // Bound to the main thread's looper because init runs from onCreate. It handles both the
        // loaded case and the failed case.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INITVIEW:
                        adapter.notifyDataSetChanged();
                        dismissLoadingView();
                        break;
                    case HTTP_ERROR:
                        dismissLoadingView();
                        break;
                }
            };
        };

        getDataFromServer();
    }

    @Override
    protected void onActivityResult(int request, int respone, Intent intent) {
        // RESULT_OK for request code 0 means a model was chosen. The model screen's intent is
        // passed up unchanged and this screen closes.
        if (request == 0 && RESULT_OK == respone) {
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    /**
     * 从服务器获取数据
     */
    private void getDataFromServer() {
        // The loading view stays up until INITVIEW or HTTP_ERROR arrives.
        showLoadingView(true);

        String url = ((GlobalVariable) getApplication()).getOpenedSeriesAPI();
        HashMap<String, String> params = new HashMap<String, String>();
        // The server returns only the series under the brand id taken from the intent.
        params.put("parent_brand_id", brand_id);

        // A new request queue is created for each fetch.
        RequestQueue mQueue = Volley.newRequestQueue(this);
        GsonRequest<OpenedSeriesBaseBean> gosnRequest = new GsonRequest<OpenedSeriesBaseBean>(this, 1, url,
                OpenedSeriesBaseBean.class, new Response.Listener<OpenedSeriesBaseBean>() {

            @Override
            public void onResponse(OpenedSeriesBaseBean baseBean) {
                // Each group becomes one header row followed by its series. A brand with
                // sub-brands holding 2 and 4 series yields 8 rows.
                ArrayList<OpenedSeriesBaseBean.OpenedCarSeriesBean> list = baseBean.getData();
                for (OpenedSeriesBaseBean.OpenedCarSeriesBean bean : list) {
                    OpenedSeriesTypeBean item = new OpenedSeriesTypeBean();
                    item.setView_type(0);
                    // Header rows carry only the sub-brand name the adapter shows.
                    item.setBrandName(bean.getBrand_name());
                    dataList.add(item);
                    for (OpenedSeriesBean subBean : bean.getSeries()) {
                        // Series rows keep id, name and pic for the click handler, and price for
                        // display.
                        OpenedSeriesTypeBean item1 = new OpenedSeriesTypeBean();
                        item1.setId(subBean.getId());
                        item1.setName(subBean.getName());
                        item1.setPic(subBean.getPic());
                        item1.setPrice(subBean.getPrice());
                        dataList.add(item1);
                    }
                }
                handler.sendEmptyMessage(INITVIEW);
            }
        }, new GsonErrorListener(BargainChooseCarSeriesOnLineActivity.this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // The failure is logged to file, then the loading view is dismissed and the list
                // stays empty.
                FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
                handler.sendEmptyMessage(HTTP_ERROR);
            }
        }, params);
        mQueue.add(gosnRequest);
    }
}
