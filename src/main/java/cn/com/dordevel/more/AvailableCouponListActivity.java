/*
 * Lets the user pick at most one available coupon for an order and hands the choice back to the
 * calling activity. It sends the "order_id" and "coupon_type" extras of its launching intent to
 * the server and, on reply, builds an AvailableCouponListAdapter, preselecting the coupon passed
 * as "bean" when that extra exists. Tapping a row toggles the selection by coupon id; the footer's
 * confirm button calls doSelect, which finishes with RESULT_OK and puts the chosen coupon under
 * "result", or no data at all when nothing is selected.
 */
package cn.com.dordevel.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.AvailableCouponBaseBean;
import cn.com.dordevel.beans.AvailableCouponBean;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;

public class AvailableCouponListActivity extends BaseFragmentActivity{
    private Handler handler;
    private ListView list;
    private ArrayList<AvailableCouponBean> dataList;
    private AvailableCouponListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.available_coupon_list);
        setTitle("可用礼券");
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Posted by the response listener once dataList holds the reply.
                    case 0:
                        dismissLoadingView();
                        // When the reply has no coupons no adapter is set and the list shows only
                        // its footer.
                        if(dataList != null && !dataList.isEmpty()){
                            adapter = new AvailableCouponListAdapter(AvailableCouponListActivity.this, dataList);
                            // The preselected coupon is matched by coupon_id in the adapter, so a
                            // deserialized copy still marks the right row.
                            if(getIntent().hasExtra("bean")){
                                adapter.setSelected((AvailableCouponBean)getIntent().getSerializableExtra("bean"));
                            }
                            list.setAdapter(adapter);
                        }
                        break;

                    default:
                        break;
                }
            }
        };
        init();
        showLoadingView(true);
        getData();
    }

    private void init(){
        list = (ListView) findViewById(R.id.list);
        // Inflated once and added before any adapter is set, which older platform versions require
        // for footers.
        final LinearLayout mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.available_coupon_list_footer, null);
        mFooterView.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSelect();
            }
        });
        list.addFooterView(mFooterView);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The footer row has id -1, so taps on it never index into dataList.
                if(id != -1){
                    // Tapping the selected coupon again clears the selection; tapping another
                    // replaces it, and notifyDataSetChanged redraws the check marks.
                    if(adapter.getSelected() != null && adapter.getSelected().getCoupon_id().equals(dataList.get(position).getCoupon_id())){
                        adapter.setSelected(null);
                    }else{
                        adapter.setSelected(dataList.get(position));
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void getData() {
        String url = ((GlobalVariable)this.getApplication()).getAvailableCouponsListAPI();
        HashMap<String, String> params = new HashMap<String, String>();
        // Both values come straight from the launching intent and are null if that extra is
        // absent.
        params.put("order_id", getIntent().getStringExtra("order_id"));
        params.put("coupon_type", getIntent().getStringExtra("coupon_type"));
        RequestQueue mQueue = Volley.newRequestQueue(this);
        GsonRequest<AvailableCouponBaseBean> gsonRequest = new GsonRequest<AvailableCouponBaseBean>(this, 1, url, 
                AvailableCouponBaseBean.class, new Response.Listener<AvailableCouponBaseBean>() {

            @Override
            public void onResponse(AvailableCouponBaseBean baseBean) {
                dataList = baseBean.getData();
                handler.sendEmptyMessage(0);
            }
        }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // On failure the loading view is hidden and no adapter is set.
                dismissLoadingView();
            }
        }, params);
        mQueue.add(gsonRequest);
    }
    
    public void doSelect(){
        // Both branches return RESULT_OK, so the caller tells the two cases apart by whether a
        // "result" extra is present.
        if (adapter.getSelected() != null) {
            Intent data = new Intent();
            data.putExtra("result", adapter.getSelected());
            setResult(RESULT_OK, data);
            finish();
        }else{
            setResult(RESULT_OK);
            finish();
        }
    }

    
}
