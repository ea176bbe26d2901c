/*
 * Shows a salesperson's details for a bargain order. onCreate shows the loading view and sends a
 * POST request carrying the order_id and sales_id extras from the launching intent. A successful
 * response stores its data in mBean and posts INITVIEW to the handler, which runs initView to fill
 * the layout. When the bean's type is 1, initView shows a call button, dealer badges, the phone
 * number, the dealer address and a map link; for any other type it shows only the nickname and
 * avatar. Both cases then set the message text and reveal the main block.
 */
package cn.com.dordevel.bargain;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BargainSalesInfoBaseBean;
import cn.com.dordevel.choosecar.MapViewActivity;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Request;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class BargainSalesInfoActivity extends BaseFragmentActivity {

	/**
	 * Message code that the handler turns into a call to initView.
	 */
	private static final int INITVIEW = 1000;

	/**
	 * Created once in onCreate and used by getData to send the single info request.
	 */
	private RequestQueue mQueue = null;

	/**
	 * Created in onCreate before getData runs, so the response listener always has a handler to
	 * post INITVIEW to.
	 */
	private Handler mHandler = null;

	/**
	 * Stays null until a response arrives, and initView does nothing while it is null.
	 */
	private BargainSalesInfoBaseBean.BargainSalesInfoBean mBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bargain_sales_info);
		setTitle("销售信息");
		mQueue = Volley.newRequestQueue(this);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INITVIEW:
					initView();
					break;
				default:
					break;
				}
			}
		};

		// The loading view is shown before the request is queued, and both the success and the
		// error listener in getData dismiss it.
		this.showLoadingView(true);
		this.getData();
	}

	/**
	 * Fills the layout from mBean. With a null bean it returns without touching any view, so
	 * main_ll keeps whatever visibility the layout gives it.
	 */
	private void initView() {
		if (mBean != null) {
			// Type 1 gets the full contact block: call button, badges, phone, dealer name and
			// address, and the map link. Any other type shows only the nickname in sales_name plus
			// the avatar.
			if (mBean.getType() == 1) {
				findViewById(R.id.call_btn).setVisibility(View.VISIBLE);
				findViewById(R.id.call_btn).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent();
								// ACTION_CALL places the call directly, using a tel: URI built
								// from the bean's phone string at the moment of the click.
								intent.setAction(Intent.ACTION_CALL);
								intent.setData(Uri.parse("tel:"
										+ mBean.getPhone()));
								startActivity(intent);
								// 统计拨打销售顾问电话的次数
								((GlobalVariable) getApplication())
										.umengEvent(
												BargainSalesInfoActivity.this,
												"CONTACT_WITH_SALES");
							}
						});
				// The avatar loads asynchronously, so it may appear after the rest of the page is
				// already visible.
				this.loadImage(mBean.getAvatar(),
						(ImageView) findViewById(R.id.avatarIv));
				ImageView vip_icon = (ImageView) findViewById(R.id.vip_icon);
				vip_icon.setVisibility(View.VISIBLE);
				// Only one badge is shown, in this order of precedence. A service dealer gets the
				// service icon even if verify_status is also 1. verify_status 1 on its own gets
				// the VIP icon. Otherwise the badge is hidden.
				if (mBean.getDealer().isIs_service()) {
					vip_icon.setBackgroundResource(R.drawable.is_service_icon);
				} else if (mBean.getDealer().getVerify_status() == 1) {
					vip_icon.setBackgroundResource(R.drawable.vip_icon);
				} else {
					vip_icon.setVisibility(View.GONE);
				}

				((TextView) findViewById(R.id.sales_name)).setText(mBean
						.getName());
				((TextView) findViewById(R.id.sales_name_tip))
						.setText("（代号为" + mBean.getNickname() + "）");
				((TextView) findViewById(R.id.phone_num)).setText(mBean
						.getPhone());
				// The star and service icons are set independently of the badge above, so a dealer
				// that is both service and verified shows both of them.
				if (mBean.getDealer().getVerify_status() == 1) {
					findViewById(R.id.star_icon).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.star_icon).setVisibility(View.GONE);
				}
				if (mBean.getDealer().isIs_service()) {
					findViewById(R.id.service_icon)
							.setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.service_icon).setVisibility(View.GONE);
				}
				((TextView) findViewById(R.id.dealer_name)).setText(mBean
						.getDealer().getName());
				// In the type 1 branch the dealer name tip is always hidden.
				findViewById(R.id.dealer_name_tip).setVisibility(View.GONE);
				((TextView) findViewById(R.id.address)).setText(mBean
						.getDealer().getAddress());
				findViewById(R.id.arrow).setVisibility(View.VISIBLE);
				// The click listener reads mBean at click time and passes the dealer id to
				// MapViewActivity under the key dealer_id, then records an analytics event.
				findViewById(R.id.map).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										BargainSalesInfoActivity.this,
										MapViewActivity.class);
								intent.putExtra("dealer_id", mBean.getDealer()
										.getId());
								startActivity(intent);
								((GlobalVariable) getApplication()).umengEvent(
										BargainSalesInfoActivity.this,
										"SALES_ADDRESS_AND_NAME");
							}
						});
			} else {
				((TextView) findViewById(R.id.sales_name)).setText(mBean
						.getNickname());
				// Views that only the type 1 branch sets (call button, badges, phone, dealer rows)
				// keep their layout defaults here.
				this.loadImage(mBean.getAvatar(),
						(ImageView) findViewById(R.id.avatarIv));
			}
			((TextView) findViewById(R.id.message)).setText(mBean.getMessage());
			// The main block is revealed only after every text for the chosen branch has been
			// filled.
			findViewById(R.id.main_ll).setVisibility(View.VISIBLE);
		}
	}

	private void getData() {
		Map<String, String> parameter = new HashMap<String, String>();
		// Both ids come from the launching intent's extras. A missing extra puts a null value into
		// the map.
		parameter.put("order_id", this.getIntent().getStringExtra("order_id"));
		parameter.put("sales_id", this.getIntent().getStringExtra("sales_id"));
		GsonRequest<BargainSalesInfoBaseBean> gsonRequest = new GsonRequest<BargainSalesInfoBaseBean>(
				this, Request.Method.POST,
				((GlobalVariable) getApplication()).getBargainSalesInfoAPI(),
				BargainSalesInfoBaseBean.class,
				new Response.Listener<BargainSalesInfoBaseBean>() {

					@Override
					public void onResponse(BargainSalesInfoBaseBean bean) {
						// The view update is posted through mHandler instead of being done here.
						// initView therefore runs later, when the handler processes INITVIEW,
						// after the loading view has already been dismissed.
						mBean = bean.getData();
						mHandler.sendEmptyMessage(INITVIEW);
						dismissLoadingView();
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// On failure only the loading view is removed. mBean stays null and no
						// content is shown.
						dismissLoadingView();
					}
				}, parameter);
		mQueue.add(gsonRequest);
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
								// The target view is made visible only here, once the loader hands
								// back a drawable.
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageDrawable(imageDrawable);
							}
						});
	}

	@Override
	protected void onResume() {
		((GlobalVariable) this.getApplication()).umengOnResume(this);
		// The analytics resume hook runs before super.onResume, and the pause hook below runs
		// after super.onPause.
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable) this.getApplication()).umengOnPause(this);
	}

}
