/*
 * Shows one complaint record. onCreate reads the "feedbacks_id" extra, shows a progress dialog and
 * calls getData, which POSTs that id to the feedback-detail API through a new request queue. On
 * success the listener dismisses the dialog, stores bean.getData() in data and sends message 0 to
 * handler. handleMessage then calls initViews, which binds the salesperson card, the quoted model
 * and price, the complaint text and the reply onto the layout. On an error only the dialog is
 * dismissed, so the detail views are never filled.
 */
package cn.com.dordevel.more;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.FeedbackDetilBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Request.Method;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class FeedbackDetilActivity extends SubPageFragmentActivity {

    /**
     * Read from the "feedbacks_id" intent extra and put into the parameter map under the same key;
     * it is null when the extra is absent.
     */
    private String report_id;
    private CustomProgressDialog progressDialog;
    /**
     * Routes a successful response to initViews through message what 0; any other what value is
     * ignored.
     */
    private Handler handler;

    /**
     * Assigned only in the success listener, just before message 0 is sent; initViews reads every
     * field it shows from this object.
     */
    private FeedbackDetilBean.FeedbackDetilDataBean data;

    private TextView reason_time;
    private TextView reason_info;
    private TextView result_time;
    private TextView result_info;
    private TextView hotline_tel;

    private RelativeLayout fb_layout;
    private ImageView vip_icon;
    private ImageView avatar;
    private TextView name, info;
    private RelativeLayout series_layout;
    private TextView series_name;
    private TextView model;
    private TextView price;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_detil);

        setTitle("投诉详情");
        /** 显示返回按钮 */
        getActionBar().setDisplayHomeAsUpEnabled(true);
        /** 不显示左上角的home图标 */
        getActionBar().setDisplayShowHomeEnabled(false);
        /** Title */
        getActionBar().setDisplayShowTitleEnabled(true);

        progressDialog = new CustomProgressDialog(this);
        report_id = getIntent().getStringExtra("feedbacks_id");
        // The handler is created with no arguments inside onCreate, so it binds to the main
        // thread's looper and initViews runs on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        initViews();
                        break;
                    default:
                        break;
                }
            }
        };
        // The dialog is shown before the request is queued; both listeners and onDestroy dismiss
        // it.
        progressDialog.show();
        getData();
    }

    private void getData() {
        String url = ((GlobalVariable) getApplication()).getFeedbacksDetilAPI();
        FileUtil.saveLog(url);
        Map<String, String> map = new HashMap<String, String>();
        map.put("feedbacks_id", report_id);

        // A fresh queue is created on every call instead of reusing a shared one.
        RequestQueue mQueue = Volley.newRequestQueue(this);
        GsonRequest<FeedbackDetilBean> gsonRequest = new GsonRequest<FeedbackDetilBean>(this, Method.POST, url, FeedbackDetilBean.class, new Response.Listener<FeedbackDetilBean>() {

            @Override
            public void onResponse(FeedbackDetilBean bean) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // data must be assigned before the message is sent, because initViews reads it as
                // soon as the handler runs.
                data = bean.getData();
                handler.sendEmptyMessage(0);
            }
        }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }, map);
        mQueue.add(gsonRequest);
    }

    private void initViews() {
        fb_layout = (RelativeLayout) findViewById(R.id.fb_layout);
        fb_layout.setVisibility(View.VISIBLE);
        vip_icon = (ImageView) findViewById(R.id.vip_icon);
        vip_icon.setVisibility(View.VISIBLE);
        // The service badge wins over the star badge when both flags are true; with neither flag
        // set, the badge made visible above is hidden again with GONE.
        if(data.getSales().isIs_service()) {
            vip_icon.setBackgroundResource(R.drawable.is_service_icon);
        }else if(data.getSales().isIs_star()) {
            vip_icon.setBackgroundResource(R.drawable.vip_icon);
        }else {
            vip_icon.setVisibility(View.GONE);
        }
        avatar = (ImageView) findViewById(R.id.avator);
        loadImage(data.getSales().getAvatar(), avatar);
        name = (TextView) findViewById(R.id.name);
        name.setText(data.getSales().getName());
        info = (TextView) findViewById(R.id.info);

        // Only the exact string "0.0" drops the distance part. For example, city A, category B and
        // distance "3.2" give "A B 距离3.2km", while "0.0" gives just "A B".
        if("0.0".equals(data.getSales().getDealer().getDistance())) {
            info.setText(data.getSales().getDealer().getCity_name() + " " + data.getSales().getDealer().getCategory());
        } else {
            info.setText(data.getSales().getDealer().getCity_name() + " " + data.getSales().getDealer().getCategory() + " 距离" + data.getSales().getDealer().getDistance() + "km");
        }

        series_name = (TextView) findViewById(R.id.series_name);
        series_name.setText(data.getReply_price().getSeries().getName());
        series_layout = (RelativeLayout) findViewById(R.id.series);
        model = (TextView) findViewById(R.id.model);
        model.setText(data.getReply_price().getModel().getName());
        price = (TextView) findViewById(R.id.price);
        price.setText(data.getReply_price().getPrice());

        reason_info = (TextView) findViewById(R.id.reason_info);
        reason_info.setText(data.getContent());
        reason_time = (TextView) findViewById(R.id.reason_time);
        reason_time.setText(data.getCreated_at());
        result_info = (TextView) findViewById(R.id.result_info);

        result_info.setText(data.getReply().getContent());
        result_time = (TextView) findViewById(R.id.result_time);
        result_time.setText(data.getReply().getCreated_at());
        //设置点击打电话
        hotline_tel = (TextView) findViewById(R.id.hotline_tel);
        // Hyphens are removed from nordedor_tel_num before the tel: URI is built. ACTION_CALL dials
        // immediately, which requires the CALL_PHONE permission.
        hotline_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //友盟事件
                ((GlobalVariable) getApplication()).umengEvent(FeedbackDetilActivity.this, "SERVICE_CALL_CLICK");
                //跳转打电话页面
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.nordedor_tel_num).replace("-", "")));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * The image is fetched through the application-wide loader, tagged with this class name, and
     * the view gets the drawable when the callback fires.
     */
    private void loadImage(String url, final ImageView imageView) {
        ((GlobalVariable) getApplication()).getAsyncImageLoader().loadDrawable(url, getClass().getName(), new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable) {
                imageView.setImageDrawable(imageDrawable);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing, because no response arrived yet,
        // from staying attached to a destroyed activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * In both onPause and onResume the application hook is called before the superclass method.
     */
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
