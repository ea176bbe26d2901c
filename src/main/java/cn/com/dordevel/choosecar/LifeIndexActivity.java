/*
 * Loads weather and life-index data for one city and fills a fixed layout with it: the current
 * temperature and condition, today's high and low with day and night icons, an air-quality label
 * on a colored rounded background, three pairs of suggestions and three coming days. getData runs
 * from onCreate and shows the loading view. The response stores mBean and posts INITVIEW, and the
 * handler then hides the loading view and calls initView on the main thread. On an error, only the
 * loading view is hidden. main_layout is made visible only after every field has been filled.
 */
package cn.com.dordevel.choosecar;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.LifeIndexBaseBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class LifeIndexActivity extends BaseFragmentActivity {
	private static final String LOGTAG = "LifeIndexActivity:";
	private static final String DEGREE = "°";

	/**
	 * Intent extra key; when it is missing or empty, the city stored in the application object is
	 * used.
	 */
	public static final String KEY_CITY_ID = "city_id";

	private final static int INITVIEW = 1001;
	private final static int HTTP_ERROR = 1003;

	private Handler handler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.life_index_layout);
		setTitle("生活指数");
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INITVIEW:
					dismissLoadingView();
					initView();
					break;
				case HTTP_ERROR:
					dismissLoadingView();
					break;
				default:
					break;
				}
			}
		};
		getData();
	}

	/**
	 * Written by the response callback and read by initView only after the handler receives
	 * INITVIEW, so the views are always filled on the main thread.
	 */
	private LifeIndexBaseBean.LifeIndexBean mBean;

	private void initView() {
		// If the server sends no data, nothing is filled in and main_layout is never set to
		// visible here.
		if (mBean != null) {

			setTVContent(R.id.text_tv, mBean.getText());

			setTVContent(R.id.now_tmp, mBean.getNow().getTmp() + DEGREE);

			setTVContent(R.id.now_cond, mBean.getNow().getCond().getTxt());

			// Entry 0 of dates is today, and it supplies both icons plus the max and min shown in
			// the today slots.
			loadImage(mBean.getDates().get(0).getCond().getPic_d(), R.id.to_pic_d);
			loadImage(mBean.getDates().get(0).getCond().getPic_n(), R.id.to_pic_n);

			setTVContent(R.id.to_d_max, mBean.getDates().get(0).getTmp().getMax() + DEGREE);

			setTVContent(R.id.to_n_min, mBean.getDates().get(0).getTmp().getMin() + DEGREE);

			setTVContent(R.id.qlty_name, mBean.getQlty().getName());
			// The server's color string becomes the label's background fill, so the color changes
			// with the air-quality level.
			resetSkinsImage(R.id.qlty_name, mBean.getQlty().getColor());

			setTVContent(R.id.now_wind, "风力：" + mBean.getNow().getWind().getSc());

			setTVContent(R.id.cw_brf, mBean.getSuggestion().getCw().getBrf());
			setTVContent(R.id.cw_txt, mBean.getSuggestion().getCw().getTxt());

			setTVContent(R.id.trav_brf, mBean.getSuggestion().getTrav().getBrf());
			setTVContent(R.id.trav_txt, mBean.getSuggestion().getTrav().getTxt());

			setTVContent(R.id.comf_brf, mBean.getSuggestion().getComf().getBrf());
			setTVContent(R.id.comf_txt, mBean.getSuggestion().getComf().getTxt());

			// Entries 1 and 2 are labeled by name and entry 3 by its date plus "日". Each row reads
			// "max/min°", so a max of 20 and a min of 12 give "20/12°".
			setTVContent(R.id.date1_name, mBean.getDates().get(1).getName());
			loadImage(mBean.getDates().get(1).getCond().getPic_d(), R.id.date1_pic);
			setTVContent(R.id.date1_tmp, mBean.getDates().get(1).getTmp().getMax() + "/" + mBean.getDates().get(1).getTmp().getMin() + DEGREE);

			setTVContent(R.id.date2_name, mBean.getDates().get(2).getName());
			loadImage(mBean.getDates().get(2).getCond().getPic_d(), R.id.date2_pic);
			setTVContent(R.id.date2_tmp, mBean.getDates().get(2).getTmp().getMax() + "/" + mBean.getDates().get(2).getTmp().getMin() + DEGREE);

			setTVContent(R.id.date3_name, mBean.getDates().get(3).getDate() + "日");
			loadImage(mBean.getDates().get(3).getCond().getPic_d(), R.id.date3_pic);
			setTVContent(R.id.date3_tmp, mBean.getDates().get(3).getTmp().getMax() + "/" + mBean.getDates().get(3).getTmp().getMin() + DEGREE);
			// This runs last, so the layout appears only when every field above has been set.
			findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
		}
	}

	private void getData() {
		showLoadingView(true);
		// StringUtils.isEmpty treats both null and "" as missing, and either one triggers the
		// fallback.
		String cityId = getIntent().getStringExtra(KEY_CITY_ID);
		if (StringUtils.isEmpty(cityId)) {
			cityId = ((GlobalVariable) getApplication()).getCity_id();
		}
		String url = ((GlobalVariable) getApplication()).getLifeIndexAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("city_id", cityId);
		RequestQueue mQueue = Volley.newRequestQueue(this);

		GsonRequest<LifeIndexBaseBean> gosnRequest = new GsonRequest<LifeIndexBaseBean>(this, 1, url, LifeIndexBaseBean.class, new Response.Listener<LifeIndexBaseBean>() {

			@Override
			public void onResponse(LifeIndexBaseBean baseBean) {
				mBean = baseBean.getData();
				handler.sendEmptyMessage(INITVIEW);

			}
		}, new GsonErrorListener(this) {

			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				FileUtil.saveLog(LOGTAG + "getData|onGsonErrorRespinse");
				// The layout is not filled, so after a failure the user sees only the bare screen
				// with the loading view gone.
				handler.sendEmptyMessage(HTTP_ERROR);

			}
		}, params);
		mQueue.add(gosnRequest);
	}

	private void loadImage(String url, int vid) {
		// The view is looked up before the async load, so the callback sets the image on the same
		// view, which stays hidden until a drawable arrives.
		final ImageView imageView = (ImageView) findViewById(vid);
		((GlobalVariable) getApplication()).getAsyncImageLoader().loadDrawable(url, getClass().getName(), new AsyncImageLoader.ImageCallback() {

			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);

			}
		});
	}

	private void setTVContent(int vid, String content) {
		TextView tv = (TextView) findViewById(vid);
		tv.setText(content);
	}

	@SuppressLint("NewApi")
	private void resetSkinsImage(int vid, String color) {
		// A corner radius of 8 is scaled by the display density through Util.dipTopx, so the
		// rounding looks the same across screen densities.
		int roundRadius = Util.dipTopx(8f, this.getResources().getDisplayMetrics().density);
		// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
		// IllegalArgumentException for a string it cannot parse.
		int fillColor = android.graphics.Color.parseColor(color);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(fillColor);
		gd.setCornerRadius(roundRadius);
		findViewById(vid).setBackground(gd);

	}

}
