/*
 * Lets the user pick a car brand from a server-fetched list grouped by initial letter, the first
 * step of a brand, series and model chain. onCreate wires the adapter, the letter side bar and a
 * Handler, then sends one request. The response callback flattens the grouped brands into dataList
 * and posts INITVIEW, so the list refreshes and the loading view closes. Tapping a brand opens the
 * series screen for a result. A RESULT_OK coming back is passed unchanged to this screen's own
 * caller, and then this screen finishes.
 */
package cn.com.dordevel.choosecar;

import android.app.Activity;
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
import cn.com.dordevel.beans.ChooseMyCarBrandBaseBean;
import cn.com.dordevel.beans.ChooseMyCarBrandBean;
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
 * 选择车型品牌页面
 */
public class ChooseMyCarBrandListActivity extends BaseFragmentActivity {

    private final static String LOGTAG = "ChooseMyCarBrandListActivity:";

    /**
     * Handler message codes: INITVIEW refreshes the list after data arrives, and HTTP_ERROR only
     * closes the loading view. CHOOSECARMODEL is the request code that onActivityResult matches.
     */
    private static final int INITVIEW = 1001;
    private static final int HTTP_ERROR = 1002;
    private static final int CHOOSECARMODEL = 1101;

    /**
     * Index letters handed to the side bar; I, O, U and V are not in the set.
     */
    private final char[] sBar = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R',
            'S', 'T', 'W', 'X', 'Y', 'Z'
    };

    private ListView brandListView = null;
    /**
     * One list shared with the adapter and the click listener; the response callback appends to
     * it, and the adapter reads the same reference.
     */
    private List<ChooseMyCarBrandBean> dataList = null;
    private ChooseMyCarBrandListAdapter adapter = null;

    private SideBar sideBar = null;
    private TextView mDialogText = null;

    private Handler handler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_mycar_brand_list);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setTitle("选择品牌");

        // Created on the UI thread in onCreate, so handleMessage runs there. It must exist before
        // getDataFromServer runs, because both request callbacks post to it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INITVIEW: {
                        // setData hands over the same list the adapter already holds; it is the
                        // notify call that makes the appended brands appear.
                        adapter.setData(dataList);
                        adapter.notifyDataSetChanged();
                        // The side bar is made visible only when there are brands to jump to; an
                        // empty response leaves it with whatever visibility the layout gave it.
                        if (dataList != null && !dataList.isEmpty()) {
                            sideBar.setVisibility(View.VISIBLE);
                        }
                        dismissLoadingView();
                        break;
                    }
                    case HTTP_ERROR: {
                        dismissLoadingView();
                        break;
                    }
                }
            }
        };

        // The list must exist before the adapter is built, because the adapter keeps this
        // reference and the click listener indexes into it.
        dataList = new ArrayList<>();
        brandListView = (ListView) this.findViewById(R.id.brandListView);
        adapter = new ChooseMyCarBrandListAdapter(this, dataList);
        brandListView.setAdapter(adapter);
        brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes dataList directly because the list has no extra header rows.
                ChooseMyCarBrandBean bean = dataList.get(position);
                Intent intent = new Intent(ChooseMyCarBrandListActivity.this, ChooseMyCarSeriesListActivity.class);
                intent.putExtra("brand_id", bean.getId());
                intent.putExtra("brand_name", bean.getName());
                // The series screen answers with RESULT_OK and the chosen model's extras, which
                // onActivityResult handles.
                startActivityForResult(intent, CHOOSECARMODEL);

            }
        });

        // The letter overlay starts hidden; the side bar receives it through setTextView.
        mDialogText = (TextView) this.findViewById(R.id.signText);
        mDialogText.setVisibility(View.GONE);

        sideBar = (SideBar) this.findViewById(R.id.sideBar);
        sideBar.setTextView(mDialogText);
        sideBar.setBar(sBar);
        sideBar.setListView(brandListView, adapter);
        getDataFromServer();
    }

    /**
     * Fetches all brands in one request with no parameters, passing 1 as the method code. The
     * loading view opened here is closed by either handler case.
     */
    private void getDataFromServer() {
        showLoadingView(true);

        String url = ((GlobalVariable) getApplication()).getChooseMyCarBrandsAPI();

        RequestQueue mQueue = Volley.newRequestQueue(this);
        GsonRequest<ChooseMyCarBrandBaseBean> gosnRequest = new GsonRequest<ChooseMyCarBrandBaseBean>(
                this, 1, url, ChooseMyCarBrandBaseBean.class,
                new Response.Listener<ChooseMyCarBrandBaseBean>() {
                    @Override
                    public void onResponse(ChooseMyCarBrandBaseBean baseBean) {

                        // Each group carries a key and its brands, and the key is copied onto
                        // every brand as its pinyin, which the adapter reads for headers and
                        // letter lookup. Example: a group with key "B" and two brands adds two
                        // rows, both with pinyin "B".
                        ArrayList<ChooseMyCarBrandBaseBean.ChooseMyCarBrandDataBean> list = baseBean.getData();
                        for (ChooseMyCarBrandBaseBean.ChooseMyCarBrandDataBean bean : list) {

                            for (ChooseMyCarBrandBean item : bean.getBrands()) {
                                item.setPinyin(bean.getKey());
                                dataList.add(item);
                            }

                        }

                        handler.sendEmptyMessage(INITVIEW);
                    }
                }

                , new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError volleyError) {
                // On failure the list is left empty and no retry is made; only the loading view is
                // closed.
                FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
                handler.sendEmptyMessage(HTTP_ERROR);
            }
        }

                , null
        );

        mQueue.add(gosnRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int responesCode, Intent data) {
        // Only a confirmed choice is forwarded. If the series screen is cancelled, this list stays
        // open for another pick.
        if (requestCode == CHOOSECARMODEL && responesCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
