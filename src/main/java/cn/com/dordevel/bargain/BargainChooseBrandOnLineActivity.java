/*
 * Shows the list of car brands fetched from the server, grouped under index letters with a side
 * bar for jumping between letters, and opens the series screen when a brand is tapped. onCreate
 * wires the list, adapter and side bar around one shared dataList, then calls getDataFromServer.
 * The response callback fills dataList and posts INITVIEW to the handler, which refreshes the
 * adapter, reveals the side bar and hides the loading view. When the series screen later returns
 * RESULT_OK for request code 0, the returned intent is handed unchanged to this screen's own
 * caller.
 */
package cn.com.dordevel.bargain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.CarBrandBean;
import cn.com.dordevel.beans.OpenedBrandsBaseBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择品牌界面
 *
 */
public class BargainChooseBrandOnLineActivity extends BaseFragmentActivity {
    private static final String LOGTAG = "ChooseBrandListActivity:";
    private static final int INITVIEW = 1001;
    private static final int HTTP_ERROR = 1002;
    /**
     * Index letters handed to the side bar: 22 letters, leaving out I, O, U and V.
     */
    private final char[] sBar = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

    // 品牌列表
    private ListView brandListView = null;
    /**
     * Single list shared by reference with the adapter. The network callback appends to it, and
     * the handler only tells the adapter to redraw.
     */
    private List<CarBrandBean> dataList = null;
    private BargainChooseBrandAdapter adapter = null;
    private SideBar sideBar = null;
    private TextView mDialogText = null;
    private Handler handler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_brand_list);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setTitle("选择品牌");

        // Created in onCreate, so it is bound to the main thread's looper. All view updates after
        // a fetch go through it.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INITVIEW:
                        // By this point dataList already holds every brand appended by onResponse.
                        adapter.setData(dataList);
                        adapter.notifyDataSetChanged();
                        // When the server returned no brands the side bar is not made visible, so
                        // an empty list shows no letter index.
                        if (null != dataList && !dataList.isEmpty()) {
                            sideBar.setVisibility(View.VISIBLE);
                        }
                        dismissLoadingView();
                        break;
                    // On failure only the loading view goes away. The list stays empty and the
                    // side bar is not revealed.
                    case HTTP_ERROR:
                        dismissLoadingView();
                        break;
                }
            };
        };

        // Must exist before the adapter is built and before getDataFromServer runs, because the
        // adapter and the response callback both use this same instance.
        dataList = new ArrayList<CarBrandBean>();
        brandListView = (ListView) findViewById(R.id.brandListView);
        adapter = new BargainChooseBrandAdapter(this, dataList);
        brandListView.setAdapter(adapter);
        brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // position indexes dataList directly because the adapter was built on this same
                // list.
                CarBrandBean bean = dataList.get(position);
                Intent intent = new Intent(BargainChooseBrandOnLineActivity.this, BargainChooseCarSeriesOnLineActivity.class);
                intent.putExtra("brand_id", bean.getId());
                intent.putExtra("brand_name", bean.getName());
                // Request code 0 is the only one onActivityResult reacts to.
                startActivityForResult(intent, 0);
            }
        });

        mDialogText = (TextView) findViewById(R.id.signText);
        // Starts hidden and is handed to the side bar below.
        mDialogText.setVisibility(View.GONE);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        sideBar.setTextView(mDialogText);
        sideBar.setBar(sBar);
        sideBar.setListView(brandListView,adapter);

        getDataFromServer();
    }

    @Override
    protected void onActivityResult(int request, int respone, Intent intent) {
        // A brand choice only completes once a model has been picked further down the chain. The
        // series screen forwards the model screen's result here, and this screen passes the same
        // intent to its caller and closes. Any other result leaves the screen open.
        if (request == 0 && RESULT_OK == respone) {
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 从服务器获取数据
     */
    private void getDataFromServer() {
        // The loading view stays up until the handler receives INITVIEW or HTTP_ERROR.
        showLoadingView(true);

        String url = ((GlobalVariable) getApplication()).getOpenedBrandsAPI();
        // A new request queue is created on every call.
        RequestQueue mQueue = Volley.newRequestQueue(this);
        GsonRequest<OpenedBrandsBaseBean> gosnRequest = new GsonRequest<OpenedBrandsBaseBean>(this, 1, url,
                OpenedBrandsBaseBean.class, new Response.Listener<OpenedBrandsBaseBean>() {

                    @Override
                    public void onResponse(OpenedBrandsBaseBean baseBean) {
                        // The response is a list of keyed groups of brands. For example, group K
                        // with 2 brands and group L with 1 brand become 3 rows in order, each K
                        // brand stamped with K.
                        ArrayList<OpenedBrandsBaseBean.OpenedBrandBean> list = baseBean.getData();
                        for (OpenedBrandsBaseBean.OpenedBrandBean bean : list) {
                            for (CarBrandBean item : bean.getList()) {
                                item.setPinyin(bean.getKey());
                                dataList.add(item);
                            }
                        }
                        // Views are not touched here; the handler does the refresh.
                        handler.sendEmptyMessage(INITVIEW);
                    }
                },
                new GsonErrorListener(BargainChooseBrandOnLineActivity.this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        // Failures are written to the log file before the loading view is
                        // dismissed.
                        FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
                        handler.sendEmptyMessage(HTTP_ERROR);
                    }
                }, null);
        mQueue.add(gosnRequest);
    }
}
