/*
 * Shows one test-drive appointment, identified by the "drive_id" intent extra, by posting that id
 * to the drive-detail API and filling the car, sales consultant and dealer views from the reply.
 * onCreate binds the views, creates the handler, shows the progress dialog and then starts the
 * request. The response callback stores the parsed data in bean and sends INITVIEW, so showData
 * runs through the handler and then closes the dialog. A failed request sends HTTP_ERROR, which
 * only closes the dialog. The map and call buttons read bean, so showData decides whether the map
 * button is enabled and whether the call button is shown.
 */
package cn.com.dordevel.more;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.choosecar.MapViewActivity;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;
import cn.com.dordevel.widget.RoundImageView;

import java.util.HashMap;
import java.util.Map;

public class AppointmentDriveDetailActivity extends SubPageFragmentActivity{
	private static final String LOGTAG = "AppointmentDriveDetailActivity:";
	/**
	 * Message codes the request callbacks send to handler; they only need to differ from each
	 * other.
	 */
	private static final int INITVIEW = 1001;
	private static final int HTTP_ERROR  = 1002;
	private CustomProgressDialog customProgressDialog = null;
	private String drive_id; //预约试驾id
	/**
	 * Created in onCreate without a Looper argument, so it runs its messages on the thread that
	 * created it.
	 */
	private Handler handler = null;
	
	//车型
	private ImageView car_logo; //车型图标
	private TextView carModelsNameTv; //车型名称
	private TextView driveTypeTv; //驱动方式
	private TextView priceTv; //价格
	
	//试驾销售顾问及地址
	private RoundImageView  avatarIv; //头像
	private ImageView vip_icon; //品位达人头像
	private TextView nameTv; //销售顾问名称
	private TextView distanceTv ; //距离
	private TextView companyTv ; //专营店名称
	private TextView timeTv; //预约时间
	private TextView addressTv; //专营店地址
	private RelativeLayout mapBtn; //地图
	private LinearLayout callHimBtn; //打电话抠
	
	//数据
	private AppointmentDriveDetailBaseBean.AppointmentDriveDetailBean bean;
	private LinearLayout subLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drive_detail); 
		setTitle( "预约详情");
		((GlobalVariable)getApplication()).umengEvent(this, "APPOINTMENT_OPEN");
		drive_id = getIntent().getStringExtra("drive_id");
		
		//车型
		car_logo = (ImageView)findViewById(R.id.car_logo);
		carModelsNameTv = (TextView)findViewById(R.id.carModelsNameTv);
		driveTypeTv = (TextView)findViewById(R.id.driveTypeTv);
		priceTv = (TextView)findViewById(R.id.priceTv);
		
		//预约人信息和地址
		avatarIv = (RoundImageView)findViewById(R.id.avatarIv);
		vip_icon = (ImageView) findViewById(R.id.vip_icon);
		nameTv = (TextView)findViewById(R.id.nameTv);
		distanceTv = (TextView)findViewById(R.id.distanceTv);
		companyTv =  (TextView)findViewById(R.id.companyTv);
		timeTv = (TextView)findViewById(R.id.timeTv);
		addressTv = (TextView)findViewById(R.id.addressTv);
		mapBtn= (RelativeLayout)findViewById(R.id.mapBtn);
		// Disabled until showData finds a dealer with both coordinates, so a click always finds a
		// non-null dealer in bean.
		mapBtn.setEnabled(false);
		mapBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((GlobalVariable)getApplication()).umengEvent(AppointmentDriveDetailActivity.this, "APPOINTMENT_ADDRESS");
				Intent it = new Intent(AppointmentDriveDetailActivity.this,MapViewActivity.class);
				// MapViewActivity receives only the dealer id under "dealer_id", not the
				// coordinates.
				it.putExtra("dealer_id", bean.getDealer().getId()); //专营店id
				startActivity(it);
			}
		});
		callHimBtn = (LinearLayout)findViewById(R.id.callHimBtn);
		callHimBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GlobalVariable globalVariable = (GlobalVariable) getApplication();
				globalVariable.umengEvent(AppointmentDriveDetailActivity.this, "APPOINTMENT_CALL");
				// These tracking parameters go to callFun together with the consultant's phone
				// number and this activity's intent.
				Map<String, String> par = new HashMap<String, String>();
				par.put("object_type", "user");
				par.put("object_id", bean.getSales().getId()  );
				par.put("source", "drive");
				par.put("term", "sales");
				globalVariable.callFun(AppointmentDriveDetailActivity.this, bean.getSales().getPhone(), par, getIntent());
			}
		});
		subLayout = (LinearLayout) findViewById(R.id.subLayout);

		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INITVIEW:
					showData();
					dismissDialog();
					break;
				
				case HTTP_ERROR:
					dismissDialog();
					break;
				}
			}
		};
		// The dialog is shown before the request starts, so either handler branch finds it open
		// and can close it.
		showDialog();
		getDataFromServer();
		
	}
	
	/**
	 * 从服务器那数据
	 */
	private void getDataFromServer() {
		String requestStr = ((GlobalVariable) getApplication()).getDriveDetailAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("drive_id", drive_id);
		// A new request queue is built for each call, and the request joins it at the end of the
		// method.
		RequestQueue mQueue = Volley.newRequestQueue(this);
		// 1 = POST
		GsonRequest<AppointmentDriveDetailBaseBean> gosnRequest = new GsonRequest<AppointmentDriveDetailBaseBean>(this,
				1, requestStr, AppointmentDriveDetailBaseBean.class,
				new Response.Listener<AppointmentDriveDetailBaseBean>() {
					@Override
					public void onResponse(AppointmentDriveDetailBaseBean baseBean) {
						// getData may return null; showData then returns at once, while the
						// INITVIEW branch still closes the dialog.
						bean = baseBean.getData();
						handler.sendEmptyMessage(AppointmentDriveDetailActivity.INITVIEW);
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError volleyError) {
						handler.sendEmptyMessage(AppointmentDriveDetailActivity.HTTP_ERROR);
						// On failure no views are filled, and subLayout keeps its layout
						// visibility.
						FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
					}
				}, params);
		mQueue.add(gosnRequest);
	}

	
	/**
	 * Runs through the handler after a successful reply and fills only the sections whose beans
	 * are present; a missing model, sales or dealer section leaves its views as the layout set
	 * them.
	 */
	private void showData() {
		if(bean ==null )
			return;
		subLayout.setVisibility(View.VISIBLE);
		//车型
		AppointmentDriveDetailBaseBean.CarModelBean carModelBean =
				bean.getModel();
		if(carModelBean != null){
			loadImage(carModelBean.getPic(), car_logo);
			carModelsNameTv.setText(carModelBean.getName());
			driveTypeTv.setText(carModelBean.getDrive_way());
			// For a price of "15.98" the text reads "指导价：15.98万".
			priceTv.setText("指导价："+carModelBean.getPrice()+"万");
		}
		
		
		AppointmentDriveDetailBaseBean.SalesBean salesBean = bean.getSales();
		if(salesBean != null){
			loadImage(salesBean.getAvatar(), avatarIv);
			nameTv.setText(salesBean.getName());
			// The badge is set in both branches, so it matches is_star whatever the layout set.
			if(salesBean.isIs_star()){
				vip_icon.setVisibility(View.VISIBLE);
			}else{
				vip_icon.setVisibility(View.GONE);
			}
			
		}
		// A null, empty or "0.0" distance leaves distanceTv untouched; "3.2" shows as "距我3.2km".
		if(bean.getDistance() != null  && !"".equals(bean.getDistance()) && !"0.0".equals(bean.getDistance()))
			distanceTv.setText("距我"+bean.getDistance()+"km");
		timeTv.setText(bean.getCreate_time());
		
		AppointmentDriveDetailBaseBean.DealerBean dealerBean = bean.getDealer();
		if(dealerBean !=null){
			if(dealerBean.isTrust()){
				
				// For a trusted dealer a space is put before the name, then the trust icon is
				// attached through Util.addLeftImageBySpannable2 at 12 dip square, converted to
				// pixels with the screen density.
				companyTv.setText(" " +dealerBean.getName());
				Util.addLeftImageBySpannable2(companyTv, 
						getResources().getDrawable(R.drawable.trust_icon ),
						Util.dipTopx(12, getResources().getDisplayMetrics().density), 
						Util.dipTopx(12, getResources().getDisplayMetrics().density));
			}else{
				companyTv.setText(dealerBean.getName());
			}
			addressTv.setText(dealerBean.getAddress());
			// The map button is enabled only when both lon and lat are non-empty strings; their
			// values are not parsed here.
			if(dealerBean.getLon() != null  && !"".equals(dealerBean.getLon()) && dealerBean.getLat() != null  && !"".equals(dealerBean.getLat()))
			mapBtn.setEnabled(true);
		}

		// A phone made only of spaces counts as missing because of trim; the button is only made
		// visible here and never hidden.
		if(salesBean !=null && salesBean.getPhone() !=null  && !"".equals(salesBean.getPhone().trim())){
			callHimBtn.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * The loader keys the request by this class's name; the callback makes the view visible and
	 * sets the drawable, so a view hidden in the layout stays hidden until its image arrives.
	 */
	private void loadImage(String url, final ImageView imageView) {
		((GlobalVariable) getApplication()).getAsyncImageLoader().loadDrawable(url, this.getClass().getName(),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}

	/**
	 * Parsed reply of the drive-detail request; data carries the appointment, and the nested beans
	 * hold the model, sales and dealer sections under the same field names that showData reads.
	 */
	class AppointmentDriveDetailBaseBean extends BaseJsonBean {
		private AppointmentDriveDetailBean data;
		public AppointmentDriveDetailBean getData() {
			return data; 
		}
		
	
	
	class AppointmentDriveDetailBean{
		private CarModelBean model;
		private SalesBean sales;
		private DealerBean dealer;
		/**
		 * Kept as text; showData compares it with "" and "0.0" instead of parsing a number.
		 */
		private String distance;
		private String create_time;
		
		public CarModelBean getModel() {
			return model;
		}
		public void setModel(CarModelBean model) {
			this.model = model;
		}
		public SalesBean getSales() {
			return sales;
		}
		public void setSales(SalesBean sales) {
			this.sales = sales;
		}
		public DealerBean getDealer() {
			return dealer;
		}
		public void setDealer(DealerBean dealer) {
			this.dealer = dealer;
		}
		public String getDistance() {
			return distance;
		}
		public void setDistance(String distance) {
			this.distance = distance;
		}
		public String getCreate_time() {
			return create_time;
		}
		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}
		
	}
	class CarModelBean {
		private String id;
		private String name ;
		private String price;
		private String drive_way;
		private String pic ;
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getPrice() {
			return price;
		}
		public void setPrice(String price) {
			this.price = price;
		}
		public String getDrive_way() {
			return drive_way;
		}
		public void setDrive_way(String drive_way) {
			this.drive_way = drive_way;
		}
		public String getPic() {
			return pic;
		}
		public void setPic(String pic) {
			this.pic = pic;
		}
	
	}
	

	class SalesBean {
		private String id;
		private String  name;
		private String avatar;
		private String phone;
		/**
		 * Decides whether showData shows the vip_icon badge.
		 */
		private boolean is_star;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getAvatar() {
			return avatar;
		}
		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
		
		
		public String getPhone() {
			return phone;
		}
		public void setPhone(String phone) {
			this.phone = phone;
		}
		public boolean isIs_star() {
			return is_star;
		}
		public void setIs_star(boolean is_star) {
			this.is_star = is_star;
		}

	}
	
	class DealerBean {
		private String id;
		private String name;
		private String address;
		private String lon;
		private String lat;
		/**
		 * When true, showData puts the trust icon before the dealer name.
		 */
		private boolean trust;
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getAddress() {
			return address;
		}
		public void setAddress(String address) {
			this.address = address;
		}
		
		public String getLon() {
			return lon;
		}
		public void setLon(String lon) {
			this.lon = lon;
		}
		public String getLat() {
			return lat;
		}
		public void setLat(String lat) {
			this.lat = lat;
		}
		public boolean isTrust() {
			return trust;
		}
		public void setTrust(boolean trust) {
			this.trust = trust;
		}

		
	}
	
	}
	/**
	 * Creates the dialog only when none exists and makes it ignore touches; because dismissDialog
	 * clears the field, the next call builds a new one.
	 */
	private void showDialog() {
		if (customProgressDialog == null ) {
			customProgressDialog = new CustomProgressDialog(this);
			customProgressDialog.setTouchAble(false);
		}
		customProgressDialog.show();
	}
	
	private void dismissDialog() {
		if (customProgressDialog != null) {
			if (customProgressDialog.isShowing())
				customProgressDialog.dismiss();
			// The field is cleared after dismissing, so a second dismiss or onDestroy finds
			// nothing to do.
			customProgressDialog = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog still open when the activity ends, for example when the reply has not
		// arrived yet.
		if (customProgressDialog != null) {
			if (customProgressDialog.isShowing())
				customProgressDialog.dismiss();
			customProgressDialog = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable) getApplication()).umengOnPause(this);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		((GlobalVariable) getApplication()).umengOnResume(this);
	}
}
