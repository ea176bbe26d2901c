/*
 * Shows one maintenance appointment order. onCreate shows a loading view and posts the order id
 * from the launching intent to the detail API. The network callback stores the parsed bean in
 * mBean and sends INITVIEW to a main-thread handler; that handler fills the dealer, schedule, car,
 * buyer, payment and parts views, then hides the loading view. A failed request sends HTTP_ERROR,
 * which only hides the loading view, so main_layout keeps the visibility set in the layout. mBean
 * is the only state shared between the callback and the view code, and it must be set before
 * INITVIEW is handled.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.AppointMaintainDetailBaseBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class AppointMaintainDetailActivity extends BaseFragmentActivity {
    /**
     * Created in onCreate before loadDataFromServer runs, so the response listeners find it set
     * when they post INITVIEW or HTTP_ERROR.
     */
    private Handler handler = null;
    private static final String LOGTAG="AppointMaintainDetailActivity:";
    /**
     * Written by the response listener and read by setDataForView and both click listeners; it
     * stays null until a response arrives.
     */
    private AppointMaintainDetailBaseBean.AppointMaintainDetailBean mBean;
    /**
     * Message codes: INITVIEW follows a parsed response, HTTP_ERROR follows a failed request.
     */
    private static final int INITVIEW = 1002;
    private static final int HTTP_ERROR = 1003;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_maintain_detail);
		setTitle("我的保养预约");
		// Built with no Looper argument on the thread running onCreate, so messages posted from
		// the network callbacks are handled on the UI thread, where views may be touched.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INITVIEW:
					// init view
					setDataForView();
	                AppointMaintainDetailActivity.this.dismissLoadingView();
					break;
				case HTTP_ERROR:
					AppointMaintainDetailActivity.this.dismissLoadingView();
					
					break;
				default:
					break;
				}
			};
		};
		// Called last so that the handler exists before any response can be posted to it.
		loadDataFromServer();
	}
	
	private void setDataForView(){
	    // With no bean, nothing is filled and main_layout is not made visible.
	    if (mBean!=null){
	        setTvContent(R.id.dealer_name, mBean.getDealer().getName());
	        // Both morning and afternoon hours are needed; if either is empty or null, the
	        // fallback text replaces a half-filled range.
	        if (StringUtils.isEmpty(mBean.getDealer().getAm_hours())||StringUtils.isEmpty(mBean.getDealer().getPm_hours())){
	            setTvContent(R.id.dealer_time,"营业时间：暂无");
	        } else {
	            setTvContent(R.id.dealer_time,"营业时间："+mBean.getDealer().getAm_hours()+" - "+mBean.getDealer().getPm_hours());
	        }
	        setTvContent(R.id.dealer_address,mBean.getDealer().getAddress());
	        // Listeners are attached only once data has arrived, so mBean is non-null whenever
	        // they fire.
	        findViewById(R.id.map_btn).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                ((GlobalVariable)getApplication()).umengEvent(AppointMaintainDetailActivity.this, "MAINTAINDETAIL_MAP_CLICK");
	                Intent it = new Intent(AppointMaintainDetailActivity.this,MapViewActivity.class);
	                it.putExtra("dealer_id", mBean.getDealer().getId());
	                startActivity(it);
	            }
	        });
	        findViewById(R.id.call_phone_layout).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                ((GlobalVariable)getApplication()).umengEvent(AppointMaintainDetailActivity.this, "MAINTAINDETAIL_ADVISE_CLICK");
	                // ACTION_CALL places the call directly rather than opening the dialer with the
	                // number filled in.
	                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mBean.getDealer().getTel_400()));
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                startActivity(intent);
	            }
	        });
	        setTvContent(R.id.maintain_date,mBean.getDate());
	        setTvContent(R.id.maintain_time,mBean.getHour());
	        setTvContent(R.id.car_name, mBean.getSeries().getName()+" "+mBean.getModel().getFull_name());
	        setTvContent(R.id.car_num, mBean.getLicense());
	        setTvContent(R.id.phone, mBean.getPhone());
	        setTvContent(R.id.buyer_name, mBean.getName());
	        // Both amounts go through formatPrice, which drops fractions: money 299.8 and savings
	        // 50.5 show as "￥299 （节省￥50）".
	        setTvContent(R.id.order_money,"￥"+formatPrice(mBean.getMoney())+" （节省￥"+formatPrice(mBean.getSavings())+"）");
	        // Only 0, 1 and 2 are mapped; any other pay_status leaves order_status with whatever
	        // text it already had.
	        if (mBean.getPay_status()==0){
	            setTvContent(R.id.order_status,"未支付");
	        } else if (mBean.getPay_status()==1){
                setTvContent(R.id.order_status,"已支付");
            } else if (mBean.getPay_status()==2){
                setTvContent(R.id.order_status,"已退款");
            }
	        LinearLayout maintain_iterms_rl = (LinearLayout)findViewById(R.id.maintain_iterms_rl);
	        // Cleared first so that a second INITVIEW does not append duplicate part rows.
	        maintain_iterms_rl.removeAllViews();
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	        // The first row is added without params, so it gets no top margin; every later row
	        // shares this one params object with a 20dp top margin. For example, three parts get
	        // margins of 0, 20dp and 20dp.
	        params.topMargin = Util.dipTopx(20,getResources().getDisplayMetrics().density);
	        int i=0;
	        for(AppointMaintainDetailBaseBean.PartBean bean : mBean.getParts()){
	            if (i==0){
	                maintain_iterms_rl.addView(createStatusView(bean));
                } else {
                    maintain_iterms_rl.addView(createStatusView(bean),params);
                }
	            i++;
	        }
	        // The detail layout is revealed only after every field has been filled.
	        findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
	    }
	}
	
	/**
	 * Builds one part row: the price is pinned to the right edge, and the name (plus the
	 * description when present) fills the width up to the price.
	 */
	private View createStatusView(AppointMaintainDetailBaseBean.PartBean bean){
	    RelativeLayout statusLayout = new RelativeLayout(this);
	    TextView priceTV = new TextView(this);
	    // The id lets the name view's LEFT_OF rule refer to this view.
	    priceTV.setId(R.id.appoint_maitain_item_price);
	    priceTV.setText("￥"+formatPrice(Float.valueOf(bean.getPromotion_price())));
	    priceTV.setTextColor(getResources().getColor(R.color.orange_color));
	    priceTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    statusLayout.addView(priceTV,params1);
	    
	    TextView nameTV = new TextView(this);
	    // An empty or null desc shows the name alone; otherwise four spaces separate the name and
	    // the description.
	    if (StringUtils.isEmpty(bean.getDesc())){
	        nameTV.setText(bean.getName());
	    } else {
	        nameTV.setText(bean.getName()+"    "+bean.getDesc());
	    }
	    nameTV.setTextColor(getResources().getColor(R.color.gray_color3));
	    nameTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    // LEFT_OF stops a long name from running under the price; it works because priceTV was
	    // given this id above.
	    params.addRule(RelativeLayout.LEFT_OF, R.id.appoint_maitain_item_price);
	    statusLayout.addView(nameTV, params);
	    return statusLayout;
	}
	
	/**
	 * The loading view is shown before the request is queued; the handler dismisses it for either
	 * outcome.
	 */
	private void loadDataFromServer(){
        showLoadingView(true);
        String url = ((GlobalVariable)getApplication()).getAppintMaintainDetailAPI();
        HashMap<String,String> params = new HashMap<String,String>();
        // order_id comes from the launching intent and is sent to the server under the key
        // maintenance_order_id.
        params.put("maintenance_order_id", getIntent().getStringExtra("order_id"));
        // A new request queue is created for each load.
        RequestQueue mQueue = Volley.newRequestQueue(this);
        // method 1 = POST
        GsonRequest<AppointMaintainDetailBaseBean> gosnRequest = new GsonRequest<AppointMaintainDetailBaseBean>(this,
                                                                    1, 
                                                                    url, 
                                                                    AppointMaintainDetailBaseBean.class, 
                                                                    new Response.Listener<AppointMaintainDetailBaseBean>(){
                                                                        @Override
                                                                        public void onResponse(AppointMaintainDetailBaseBean baseBean) {
                                                                            mBean = baseBean.getData();
                                                                            handler.sendEmptyMessage(INITVIEW);
                                                                        }
                                                                    }, 
                                                                    new GsonErrorListener(this){
                                                                        @Override
                                                                        public void onGsonErrorRespinse(VolleyError error) {
                                                                            handler.sendEmptyMessage(HTTP_ERROR);
                                                                            // Besides the HTTP_ERROR message, only a log line is
                                                                            // written; the screen loses its loading view and
                                                                            // shows no details.
                                                                            FileUtil.saveLog(LOGTAG+"loadDataFromServer|onGsonErrorRespinse");
                                                                        }
                                                                    }, 
                                                                    params);
        mQueue.add(gosnRequest);
    }
	
    /**
     * vid must name a TextView in appoint_maintain_detail, because the result is cast and used
     * with no null check.
     */
    private void setTvContent(int vid,String content){
        TextView tv = (TextView) findViewById(vid);
        tv.setText(content);
    }
    
    /**
     * Formats with the default locale, no decimal places, grouping separators and FLOOR rounding.
     * So 12345.99 becomes "12,345" in a locale that groups with commas, and -1.2 becomes "-2".
     */
    public static String formatPrice(Number value) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setMaximumFractionDigits(0);
        numberFormat.setGroupingUsed(true);
        numberFormat.setRoundingMode(RoundingMode.FLOOR);
        return numberFormat.format(value);
    }
}
