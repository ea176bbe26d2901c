/*
 * Lists the car models of one series, fetched from the server and shown as engine-volume headers
 * each followed by their models, and returns the chosen model to the series screen. init reads the
 * series id, name and logo from the starting intent, binds the adapter to one shared dataList and
 * starts the fetch. The response callback flattens the server groups into dataList and posts
 * INITVIEW, whose handler refreshes the list and hides the loading view. Tapping a model row sets
 * RESULT_OK with the model's id and name plus the series name and logo, then finishes.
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
import cn.com.dordevel.beans.OpenedModelBean;
import cn.com.dordevel.beans.OpenedModelTypeBean;
import cn.com.dordevel.beans.OpenedModelsBaseBean;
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
 * 选择车型
 *
 */
public class BargainChooseCarModelsOnLineActivity extends BaseFragmentActivity {
    private static final String LOGTAG = "ChooseCarModelsListActivity:";
    private static final int INITVIEW = 1001;
    private static final int HTTP_ERROR = 1002;

    // 车型列表
    private ListView listView = null;
    private BargainChooseCarModelsOnLineAdapter adapter = null;

    /**
     * Extras put by the series screen. series_id becomes the request parameter, series_name the
     * title, and logo is only carried into the result.
     */
    private String series_id = null;
    private String series_name = null;
    private String logo = null;

    /**
     * Flattened rows: view_type 0 marks a volume header and view_type 1 a selectable model. The
     * adapter holds this same list.
     */
    private List<OpenedModelTypeBean> dataList = null;

    private Handler handler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_car_models_list);
        init();
    }

    private void init() {
        series_id = getIntent().getStringExtra("series_id");
        series_name = getIntent().getStringExtra("series_name");
        logo = getIntent().getStringExtra("logo");

        getActionBar().setTitle(series_name);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);

        listView = (ListView) findViewById(R.id.carModelsListView);

        // Created before the adapter and the fetch so both share this instance. onResponse appends
        // to it, and INITVIEW only triggers a redraw.
        dataList = new ArrayList<OpenedModelTypeBean>();

        adapter = new BargainChooseCarModelsOnLineAdapter(this);
        adapter.setData(dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                OpenedModelTypeBean bean = dataList.get(pos);
                // Header rows are ignored, so tapping a volume heading neither returns a result
                // nor closes the screen.
                if (bean.getView_type() == 1) {
                    Intent intent = new Intent();

                    // These four extras form the result that the series and brand screens pass on
                    // unchanged to the brand screen's caller.
                    intent.putExtra("model_id", bean.getId());
                    intent.putExtra("logo", logo);
                    intent.putExtra("series_name", series_name);
                    intent.putExtra("model_name", bean.getName());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Bound to the main thread's looper because init runs from onCreate.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INITVIEW:
                        adapter.notifyDataSetChanged();
                        dismissLoadingView();
                        break;
                    // On failure the list simply stays empty.
                    case HTTP_ERROR:
                        dismissLoadingView();
                        break;
                }
            };
        };

        getDataFromServer();
    }

    @Override
    protected void onActivityResult(int requestCode, int responeCode, Intent intent) {
        // Request code 0 with RESULT_OK closes this screen with RESULT_OK and no result data.
        if (requestCode == 0 && RESULT_OK == responeCode) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 从服务器获取数据
     */
    private void getDataFromServer() {
        showLoadingView(true);

        String url = ((GlobalVariable) getApplication()).getOpenedModelsAPI();
        // The server filters models by the series_id taken from the intent.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("series_id", series_id);

        RequestQueue mQueue = Volley.newRequestQueue(this);
        GsonRequest<OpenedModelsBaseBean> gosnRequest = new GsonRequest<OpenedModelsBaseBean>(this, 1, url, OpenedModelsBaseBean.class,
                new Response.Listener<OpenedModelsBaseBean>() {

                    @Override
                    public void onResponse(OpenedModelsBaseBean baseBean) {
                        // Each server group yields one header row followed by its models. Groups
                        // with 3 and 2 models give 7 rows: header, 3 models, header, 2 models.
                        ArrayList<OpenedModelsBaseBean.OpenedCarModelsBean> list = baseBean.getData();
                        for (OpenedModelsBaseBean.OpenedCarModelsBean bean : list) {
                            OpenedModelTypeBean item = new OpenedModelTypeBean();
                            // Headers carry only the volume text that the adapter shows.
                            item.setView_type(0);
                            item.setVolume(bean.getVolume());
                            dataList.add(item);
                            for (OpenedModelBean subBean : bean.getList()) {
                                OpenedModelTypeBean item1 = new OpenedModelTypeBean();
                                // Model rows copy the fields the adapter displays, plus the id
                                // returned on selection.
                                item1.setId(subBean.getId());
                                item1.setName(subBean.getName());
                                item1.setPrice(subBean.getPrice());
                                item1.setTransmission(subBean.getTransmission());
                                item1.setDrive_way(subBean.getDrive_way());
                                dataList.add(item1);
                            }
                        }
                        handler.sendEmptyMessage(INITVIEW);
                    }
                },
                new GsonErrorListener(BargainChooseCarModelsOnLineActivity.this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        // The error is logged to file before the loading view is dismissed.
                        FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
                        handler.sendEmptyMessage(HTTP_ERROR);
                    }
                }, params);
        mQueue.add(gosnRequest);
    }
}
