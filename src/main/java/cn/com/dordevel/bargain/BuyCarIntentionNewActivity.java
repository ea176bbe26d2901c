/*
 * Shows the purchase intention for a car order, drawing a cached copy first and then refreshing it
 * from the server. onCreate binds the views and calls unSerializable, which loads the last saved
 * bean and draws it if its model id matches the intent's model_id extra. onCreate then posts
 * GETDATA, so the handler shows the loading view and POSTs order_id to the new intention API.
 * Success replaces bean, saves it when non-null and triggers showData through INITVIEW. Failure
 * only hides the loading view and logs. Besides the shared fields, the page shows a deadline in
 * days and up to three extra-configuration lines.
 */
package cn.com.dordevel.bargain;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BuyCarIntentionBaseBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.IOExtUtils;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Request;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.HashMap;

public class BuyCarIntentionNewActivity extends BaseFragmentActivity {

	/** LOGTAG */
	private static final String LOGTAG = "BuyCarIntentionNewActivity";

	/** 初始化数据 */
	private static final int GETDATA = 1001;

	/** 显示数据 */
	private static final int INITVIEW = 1002;
	/**
	 * For this code the handler only dismisses the loading view, then falls through to the default
	 * break.
	 */
	private static final int HTTP_ERROR = 1003;

	/** 主数据layout */
	private LinearLayout main_layout;

	/** UI组件 */
	private ImageView car_avatar;
	private TextView series_name;
	private TextView model_name;
	private TextView ask_price;
	private TextView bargain_city;
	private TextView price;
	private TextView license_city;
	private TextView outer_color;
	private TextView inner_color;
	/**
	 * Shows the bean's deadline_days followed by a days-within suffix.
	 */
	private TextView date;
	/**
	 * Holds up to three extra-configuration lines and is hidden when there are none.
	 */
	private LinearLayout extends_layout;
	private TextView extends_tv1;
	private TextView extends_tv2;
	private TextView extends_tv3;
	private TextView remark;

	/** 所需数据bean */
	private BuyCarIntentionBaseBean.BuyCarIntentionBean bean;

	/** handler */
	private Handler handler = null;
	

	/**serializable|unSerializable 存储的文件名称*/
	private String filename = "myBuyCarIntention.ser";

	/**
	 * Every view is bound before unSerializable runs, because a matching cache entry is drawn
	 * immediately through showData.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_car_intention_new);
		// 设置title
		setTitle("购车意向");
		// 初始化View组件
		main_layout = (LinearLayout) findViewById(R.id.main_layout);
		car_avatar = (ImageView) findViewById(R.id.car_avatar);
		series_name = (TextView) findViewById(R.id.series_name);
		model_name = (TextView) findViewById(R.id.model_name);
		ask_price = (TextView) findViewById(R.id.ask_price);
		bargain_city = (TextView) findViewById(R.id.bargain_city);
		price = (TextView) findViewById(R.id.price);
		license_city = (TextView) findViewById(R.id.license_city);
		outer_color = (TextView) findViewById(R.id.outer_color);
		inner_color = (TextView) findViewById(R.id.inner_color);
		date = (TextView) findViewById(R.id.date);
		remark = (TextView) findViewById(R.id.remark);
		extends_layout = (LinearLayout) findViewById(R.id.extends_layout);
		extends_tv1 = (TextView) findViewById(R.id.extends_tv1);
		extends_tv2 = (TextView) findViewById(R.id.extends_tv2);
		extends_tv3 = (TextView) findViewById(R.id.extends_tv3);
		// 初始化handler
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case GETDATA:
					showLoadingView(true);
					getDataFromServer();
					break;
				case INITVIEW:
					dismissLoadingView();
					showData();
					break;
				case HTTP_ERROR:
					dismissLoadingView();
				default:
					break;
				}
			}
		};
		// 先读取缓存数据，加载完成后请求服务器是否有新的数据
		this.unSerializable();
		// 向服务器请求数据
		this.handler.sendEmptyMessage(GETDATA);
	}

	/**
	 * 请求服务器获取数据
	 */
	private void getDataFromServer() {
		// 获取API
		String url = ((GlobalVariable) this.getApplication())
				.getBuycarIntentionNewAPI();
		// 参数表
		HashMap<String, String> params = new HashMap<String, String>();
		// Comes from the launching intent's extras and is null if the extra is missing.
		params.put("order_id", this.getIntent().getStringExtra("order_id"));
		// 获取Volley请求队列
		RequestQueue mQueue = Volley.newRequestQueue(this);
		// 生成一个Gson请求
		GsonRequest<BuyCarIntentionBaseBean> gosnRequest = new GsonRequest<BuyCarIntentionBaseBean>(
				this, Request.Method.POST, url, BuyCarIntentionBaseBean.class,
				new Response.Listener<BuyCarIntentionBaseBean>() {
					@Override
					public void onResponse(BuyCarIntentionBaseBean baseBean) {
						// A null result still overwrites the field. showData then leaves the
						// screen as it was, so the cached view stays visible.
						bean = baseBean.getData();
						if(bean!=null){
							// Only a non-null bean is saved, so the cache always holds the last
							// usable response.
							serializable(bean);
						}
						// INITVIEW is sent unconditionally so the loading view is dismissed even
						// when the data is empty.
						handler.sendEmptyMessage(INITVIEW);
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// Only the loading view is dismissed. Any cached content already drawn
						// stays on screen.
						handler.sendEmptyMessage(HTTP_ERROR);
						FileUtil.saveLog(LOGTAG
								+ "getDataFromServer|onGsonErrorRespinse");
					}
				}, params);
		// 把请求加进队列
		mQueue.add(gosnRequest);
	}

	/**
	 * 显示数据
	 */
	private void showData() {
		// A null bean leaves every view untouched. A non-null bean must have a non-null model,
		// because the image, names and guide price are read from it.
		if (bean != null) {
			this.loadImage(bean.getModel().getPic(), car_avatar);
			// 车款信息
			series_name.setText(bean.getModel().getSeries_name());
			model_name.setText(bean.getModel().getModel_name());
			// 厂商指导价
			ask_price.setText("指导价：" + bean.getModel().getPrice());
			// 合作城市
			bargain_city.setText(bean.getCity_name());
			// 期望价格
			price.setText(formatPrice(bean.getPrice()) + "元");
			// 上牌城市
			license_city.setText(bean.getLicense_city_name());
			// 车身颜色
			outer_color.setText(bean.getOuter_color_name());
			// 内饰颜色
			inner_color.setText(bean.getInner_color_name());
			// 购车时间
			date.setText(bean.getDeadline_days() + "天内");
			// 备注
			remark.setText(bean.getRemark());
			// 其他配置
			String[] all_extends = bean.getAll_extends();
			// Entries show in order up to three, and any beyond the third are ignored. With
			// {"A","B"}, extends_tv3 is hidden.
			if (all_extends != null && all_extends.length > 0) {
				extends_tv1.setText(all_extends[0]);
				// Each later slot checks its own minimum length. For example, {"A","B","C","D"}
				// fills all three text views, and "D" is not shown.
				if (all_extends.length >= 2) {
					extends_tv2.setText(all_extends[1]);
					extends_tv2.setVisibility(View.VISIBLE);
				} else {
					extends_tv2.setVisibility(View.GONE);
				}
				if (all_extends.length >= 3) {
					extends_tv3.setText(all_extends[2]);
					extends_tv3.setVisibility(View.VISIBLE);
				} else {
					extends_tv3.setVisibility(View.GONE);
				}
				// The container is shown only once at least one entry exists.
				extends_layout.setVisibility(View.VISIBLE);
			} else {
				extends_layout.setVisibility(View.GONE);
			}
			// The main block is revealed only after every field, including the extras, has been
			// set.
			main_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 加载页面需要显示的图片
	 * 
	 * @param url
	 * @param imageView
	 */
	private void loadImage(String url, final ImageView imageView) {
		((GlobalVariable) this.getApplication())
				.getAsyncImageLoader().loadDrawable(url, this.getClass().getName(),
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable) {
								// The view is made visible only when the loader delivers a
								// drawable.
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageDrawable(imageDrawable);
							}
						});
	}
	
	/**
	 * 把当前对象序列化到文件中
	 * 
	 * @return
	 */
	private boolean serializable(BuyCarIntentionBaseBean.BuyCarIntentionBean bean) {
		// True only if writing, flushing and closing all complete without an exception. The
		// onResponse caller ignores the result.
		boolean isSuccessd = false;
		try {
			// The file name is the same one BuyCarIntentionActivity writes, and MODE_PRIVATE
			// replaces whatever either screen saved last.
			FileOutputStream fos = openFileOutput(filename,
					Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			// 将bean写入到文件中
			os.writeObject(bean);
			os.flush();
			os.close();
			fos.close();
			isSuccessd = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isSuccessd;
	}

	/**
	 * 把文件反序列化对象
	 * 
	 * @return
	 */
	private boolean unSerializable() {
		// Returns true after any successful read, whether or not the bean matched and was drawn. A
		// missing or unreadable file is caught and gives false.
		boolean isSuccessd = false;
		FileInputStream fis = null;
		try {
			fis = openFileInput(filename);
			ObjectInputStream oin = new ObjectInputStream(fis);
			// 反序列化得到结果
			bean = (BuyCarIntentionBaseBean.BuyCarIntentionBean) oin.readObject();
			oin.close();
			fis.close();
			// The cached bean stays in the field even when it is not drawn.
			if (bean != null && bean.getModel() != null) {
				// The cached bean is drawn only when its model id equals the intent's model_id
				// extra, so a bean saved for another model is not shown.
				if (bean.getModel().getId().equals(getIntent().getStringExtra("model_id"))){
					this.showData(); // 显示页面
				}
			}
			isSuccessd = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Closes the stream on the failure paths, where the explicit close calls above were
			// skipped.
			IOExtUtils.closeQuietly(fis);
		}
		return isSuccessd;
	}
	
	/**
	 * 价格按照321；221的方式分段显示
	 * @param price
	 * @return
	 */
	private String formatPrice(int price){
		// Groups digits in threes, so 250000 becomes "250,000" when the default locale uses a
		// comma as its grouping separator.
		DecimalFormat df = new DecimalFormat(",###");
		return df.format(price); 
	}

}
