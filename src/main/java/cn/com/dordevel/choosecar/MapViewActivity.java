/*
 * Shows one dealer on a 2D map. onCreate sets up the map and a call button, then posts the dealer
 * id and the user's stored coordinates to the dealer-detail API. The response fills in the name
 * with badges, the address and a map marker, and centres the camera there. It also reveals a
 * navigation menu item that opens a geo: intent. Shared state is mBean, filled only by the
 * response, and guide, set when the options menu is built; each activity lifecycle callback is
 * also forwarded to the map view.
 */
package cn.com.dordevel.choosecar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.DealerDetailBaseBean;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Request;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MapViewActivity extends BaseFragmentActivity {
	/**
	 * Dealer detail from the server; null until onResponse assigns it, and read by the call
	 * button, initData and the navigation item.
	 */
	private DealerDetailBaseBean.DealerDetailDataBean mBean;
	private TextView company_view, address_view;
	private MapView mapView;
	private RelativeLayout main_ll;
	private ImageView call_us;
	/**
	 * Navigation menu item, null until onCreateOptionsMenu runs, which is why initData checks it
	 * before making it visible.
	 */
	private MenuItem guide = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view);
		setTitle("经销商地图");
		mapView = (MapView) findViewById(R.id.mapView);
		// The map view needs its own onCreate with the saved state before getMap is used; the
		// other lifecycle callbacks below forward in the same way.
		mapView.onCreate(savedInstanceState);
		mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
		main_ll = (RelativeLayout) findViewById(R.id.main_ll);
		company_view = (TextView) findViewById(R.id.company);
		address_view = (TextView) findViewById(R.id.address);
		call_us = (ImageView) findViewById(R.id.call_us);
		call_us.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tracking parameters that go to the application's call helper together with the
				// dealer's phone number and this activity's intent.
				Map<String, String> parameter = new HashMap<String, String>();
				parameter.put("object_type", "dealer");
				parameter.put("object_id",
						getIntent().getStringExtra("dealer_id"));
				parameter.put("device", "android");
				parameter.put("source", "personal");
				parameter.put("term", "dealer");
				((GlobalVariable) getApplication()).callFun(
						MapViewActivity.this, mBean.getTel(), parameter,
						getIntent());
				((GlobalVariable) getApplication()).umengEvent(
						MapViewActivity.this, "MAP_CALL_CLICK");
			}
		});
		// The content container main_ll is only made visible by initData, so the screen shows
		// nothing but the loading view until a response arrives.
		getDataFromServer();
	}

	private void getDataFromServer() {
		showLoadingView(true);
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("dealer_id", getIntent().getStringExtra("dealer_id"));
		// Both coordinates come from the application object and are sent as decimal strings via
		// String.valueOf.
		parameter
				.put("lat", String.valueOf(((GlobalVariable) getApplication())
						.getLatitude()));
		parameter
				.put("lon", String.valueOf(((GlobalVariable) getApplication())
						.getLongitude()));

		GsonRequest<DealerDetailBaseBean> gsonRequest = new GsonRequest<DealerDetailBaseBean>(
				this, Request.Method.POST,
				((GlobalVariable) getApplication()).getDealersDetailAPI(),
				DealerDetailBaseBean.class,
				new Response.Listener<DealerDetailBaseBean>() {
					@Override
					public void onResponse(DealerDetailBaseBean bean) {
						dismissLoadingView();
						// Only the data payload is kept; if it is null, initData does nothing and
						// the layout stays hidden.
						mBean = bean.getData();
						initData();
					}

				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// On failure only the loading view is dismissed, so main_ll and the
						// navigation item stay hidden.
						dismissLoadingView();
					}
				}, parameter);
		gsonRequest.setTag(getClass().getName());
		RequestQueue queue = Volley.newRequestQueue(this);
		queue.add(gsonRequest);
	}

	private void initData() {
		if (mBean != null) {
			if (StringUtils.isNotBlank(mBean.getName())){
				company_view.setText(mBean.getName());
				// Badge choice: both flags add the VIP and service icons through the
				// three-argument helper; service alone adds the service icon; star alone adds the
				// VIP icon; neither leaves the plain name. Every icon is given 16 dp, converted
				// with the display density, for width and height.
				if (mBean.isIs_service() && mBean.isIs_star()) {
					Util.addLeftImageBySpannable3(company_view, getResources()
							.getDrawable(R.drawable.vip_icon), getResources()
							.getDrawable(R.drawable.is_service_icon),
							Util.dipTopx(16, getResources().getDisplayMetrics().density),
							Util.dipTopx(16, getResources().getDisplayMetrics().density));
				} else {
					if (mBean.isIs_service()) {
						Util.addLeftImageBySpannable2(company_view, getResources()
								.getDrawable(R.drawable.is_service_icon), 
								Util.dipTopx(16, getResources().getDisplayMetrics().density),
								Util.dipTopx(16, getResources().getDisplayMetrics().density));
					} else {
						if (mBean.isIs_star()) {
							Util.addLeftImageBySpannable2(company_view, getResources()
									.getDrawable(R.drawable.vip_icon), 
									Util.dipTopx(16, getResources().getDisplayMetrics().density),
									Util.dipTopx(16, getResources().getDisplayMetrics().density));
						}
					}
				}	
			}
			if (StringUtils.isNotBlank(mBean.getAddress()))
				address_view.setText(mBean.getAddress());
			// The marker is placed only when both strings are non-blank; parseDouble then throws
			// NumberFormatException if either is not numeric text.
			if (StringUtils.isNotBlank(mBean.getLon())
					&& StringUtils.isNotBlank(mBean.getLat())) {
				MarkerOptions options = new MarkerOptions();
				LatLng point = new LatLng(Double.parseDouble(mBean.getLat()),
						Double.parseDouble(mBean.getLon()));
				options.position(point);
				options.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.map_icon));
				mapView.getMap().addMarker(options);

				// The camera jumps to the dealer at zoom level 12 without animation.
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(point, 12);
				mapView.getMap().moveCamera(cameraUpdate);
				// Navigation is only offered once the dealer has a location
				if(guide != null){
					guide.setVisible(true);
				}
			}
			main_ll.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is what onOptionsItemSelected matches; the item starts hidden and is shown by
		// initData only once a marker has been placed.
		guide = menu.add(0, 1, 0, "导航");
		guide.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		guide.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			((GlobalVariable) getApplication()).umengEvent(
					MapViewActivity.this, "MAP_NAVIGATION_CLICK");
			try {
				// URI takes the form geo:lat,lon,name; if no installed app handles it,
				// startActivity throws ActivityNotFoundException and a toast is shown instead.
				Uri mUri = Uri.parse("geo:" + mBean.getLat() + ","
						+ mBean.getLon() + "," + mBean.getName());
				Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
				startActivity(mIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "您的手机未安装任何导航软件！",
						Toast.LENGTH_LONG).show();
			}
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Every branch, including the handled ones, still falls through to the superclass.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Map view pause and resume follow the activity so the map's rendering stops and restarts
		// with it.
		mapView.onResume();
		((GlobalVariable) getApplication()).umengOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		((GlobalVariable) getApplication()).umengOnPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view writes its own state into the same bundle that onCreate later hands back to
		// mapView.onCreate.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
