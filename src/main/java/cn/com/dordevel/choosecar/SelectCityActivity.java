/*
 * Lets the user pick a city and returns the chosen CityBean to the caller as the "result" extra
 * with RESULT_OK. The list is built from the cities in the local database, with copies of the hot
 * cities first under the letter "#". A header row shows the current city, taken from the
 * application or found by a one-time AMap location request. Its listener is paused in onPause,
 * re-registered in onResume, and removed in onDestroy or after the first fix that has a city. When
 * the "action" extra is non-empty, the back key and home-up are swallowed, so the user can leave
 * only by picking a city.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.CityBean;
import cn.com.dordevel.util.db.DBHelper;
import cn.com.dordevel.widget.SideBar;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 选择城市的Activity
 * 
 */
public class SelectCityActivity extends SubPageFragmentActivity implements AdapterView.OnItemClickListener{
	// side bar的字母"#ABCDEFGHJKLMNPQRSTWXYZ"
	private final char[] sBar = { '#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
			'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y',
			'Z' };

	/**
	 * The list has a header row at position 0, so list positions are one more than the index into
	 * dataList.
	 */
	private ListView listView = null;
	private CityAdapter adapter = null;

	private TextView mDialogText = null;
	private SideBar mSideBar = null;

	private TextView currentCityTv = null;
	private ProgressBar request_loc_progress = null; 
	
	private DBHelper db = null;
	private List<CityBean> dataList = null;
	
	/**
	 * mLocListener is non-null only while a location request is still wanted; the lifecycle
	 * methods check it before touching the manager.
	 */
	private LocationManagerProxy mAMapLocManager = null;
	private AMapLocationListener mLocListener = null;
	/**
	 * Set in onPause only when updates were removed, so onResume re-registers only a request that
	 * was actually paused.
	 */
	private boolean locUpdatesPaused = false;
	
	/**
	 * Holds only the database cities; dataList holds the hot-city copies followed by all of these,
	 * so hot cities appear twice.
	 */
	private List<CityBean> cityList = null;//保存全部城市列表
	private String currentCity = null;
	
	/**
	 * A non-empty value makes this screen mandatory: the sliding menu and home-up are turned off,
	 * and back and home clicks are consumed.
	 */
	private String action = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.selectcity);

		action = getIntent().getStringExtra("action");
		if(action != null && !"".equals(action)) {
			setSlidingMenu(false);
			getActionBar().setDisplayHomeAsUpEnabled(false);
		}
		init();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() ==android.R.id.home) {
			if(action != null && !"".equals(action)) {
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void init() {
		// Values "1", "2" and "3" pick one of three titles; any other value keeps the default
		// title.
		String title_key = getIntent().getStringExtra("title_key");
		if("1".equals(title_key)){
			getActionBar().setTitle("购车城市");
		}else if("2".equals(title_key)){
			getActionBar().setTitle("所在位置");
		}else if("3".equals(title_key)){
			getActionBar().setTitle("选择用车城市");
		}
		listView = (ListView) findViewById(R.id.citys_list);
		listView.setOnItemClickListener(this);

		LinearLayout headerView = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.selectcity_header, null);
		currentCityTv = (TextView) headerView.findViewById(R.id.currentCity);
		request_loc_progress = (ProgressBar) headerView.findViewById(R.id.request_loc_progress);
		
		listView.addHeaderView(headerView);

		// 设置字母索引
		mDialogText = (TextView) findViewById(R.id.signText);
		mDialogText.setVisibility(View.GONE);
		mSideBar = (SideBar) findViewById(R.id.sideBar);
		mSideBar.setTextView(mDialogText);
		mSideBar.setBar(sBar);
		mSideBar.setListView(listView, adapter);
		
		//显示所在城市
		currentCity = ((GlobalVariable)getApplication()).getCurrentCity();
		// Asks for a location when no latitude is stored or no current city is known; otherwise
		// the stored name is used directly.
		if(((GlobalVariable)getApplication()).getLatitude() == 0 || currentCity == null || "".equals(currentCity)) {
			mAMapLocManager = LocationManagerProxy.getInstance(this);
			mLocListener = new AMapLocationListener() {
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}
				
				@Override
				public void onProviderEnabled(String provider) {
				}
				
				@Override
				public void onProviderDisabled(String provider) {
				}
				
				@Override
				public void onLocationChanged(Location location) {
				}
				
				@Override
				public void onLocationChanged(AMapLocation amapLocation) {
					// The first fix with a non-empty city fills the header, hides the spinner and
					// unregisters the listener. Nulling the listener stops onResume from asking
					// again.
					if(amapLocation != null && !TextUtils.isEmpty(amapLocation.getCity())) {
						currentCity = amapLocation.getCity();
						currentCity = resetCityName(currentCity);
						currentCityTv.setText(currentCity);
						request_loc_progress.setVisibility(View.GONE);
						
						if(mLocListener != null) {
							mAMapLocManager.removeUpdates(mLocListener);
							mLocListener = null;
						}
					}
				}
			};
			request_loc_progress.setVisibility(View.VISIBLE);
			mAMapLocManager.requestLocationData("lbs", 1000, 10, mLocListener);
			
		}else {
			currentCity = resetCityName(currentCity);
			currentCityTv.setText(currentCity);
		}
		
		db = DBHelper.getInstance(getApplicationContext());
		cityList = db.getCities();
		dataList = new ArrayList<CityBean>();
		
		dataList.addAll(getHotCityList());
		dataList.addAll(cityList);
		
		adapter = new CityAdapter();
		listView.setAdapter(adapter);
		
		//本地是否存在城市数据
		if(dataList != null && !dataList.isEmpty()) {
			mSideBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 根据城市名称找到实体
	 * @param cityName
	 * @return
	 */
	private CityBean findCity(String cityName) {
		// Does a linear, exact-name search over the database cities only and returns null when
		// none match. The header's name is passed through resetCityName first, so it must match
		// the database spelling.
		CityBean cb = null;
		for(Iterator<CityBean> iterator = cityList.iterator(); iterator.hasNext();) {
			cb = iterator.next();
			if(cb.getName().equals(cityName)) {
				return cb;
			}
		}
		return null;
	}

	/**
	 * 热门城市列表，北京、上海、天津、重庆排在最前
	 * 
	 * @return
	 */
	private ArrayList<CityBean> getHotCityList() {
		// Picks cities with depth 1 and is_capital 1, copying each so the "#" letter does not
		// change the original bean. Four fixed names come first in a set order, and the rest
		// follow in HashMap order, which is unspecified. If two cities share a name, the later one
		// replaces the earlier in the map.
		ArrayList<CityBean> rList = new ArrayList<CityBean>();

		// hash表保存热门城市的数据
		HashMap<String, CityBean> hMap = new HashMap<String, CityBean>();
		for (CityBean bean : cityList) {
			// ancetry_depth为1的,并且is_capital为1的为大城市
			if (bean.getAncetry_depth() == 1) {
				if (bean.getIs_capital() == 1) {
					// 单独new一个bean对象
					CityBean hotBean = new CityBean();
					hotBean.setId(bean.getId());
					hotBean.setName(bean.getName());
					hotBean.setCode(bean.getCode());
					hotBean.setAncetry(bean.getAncetry());
					hotBean.setAncetry_depth(bean.getAncetry_depth());
					hotBean.setIs_capital(bean.getIs_capital());

					// 字母全部为特殊字符"#"
					hotBean.setLetter("#");

					hMap.put(bean.getName(), hotBean);
				}
			}
		}

		// 保证热门城市排序为：北京、上海、天津、重庆
		if (hMap.containsKey("北京")) {
			rList.add(hMap.get("北京"));
			hMap.remove("北京");
		}
		if (hMap.containsKey("上海")) {
			rList.add(hMap.get("上海"));
			hMap.remove("上海");
		}
		if (hMap.containsKey("天津")) {
			rList.add(hMap.get("天津"));
			hMap.remove("天津");
		}
		if (hMap.containsKey("重庆")) {
			rList.add(hMap.get("重庆"));
			hMap.remove("重庆");
		}

		// hMap中剩下的几个城市
		if (hMap != null && hMap.size() > 0) {
			Iterator<Map.Entry<String, CityBean>> iterator = hMap.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, CityBean> entry = iterator.next();
				rList.add(entry.getValue());

			}
		}

		return rList;

	}

	private class CityAdapter extends BaseAdapter implements
			SectionIndexer {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every call; convertView is not reused.
			CityBean cityBean = dataList.get(position);
			View view = LayoutInflater.from(SelectCityActivity.this)
					.inflate(R.layout.selectcity_item, null);

			// 城市名
			TextView cityName = (TextView) view.findViewById(R.id.cityName);
			String city = cityBean.getName();
			cityName.setText(city);

			TextView tvCatalog = (TextView) view.findViewById(R.id.catalog);
			// 根据cityBean的letter
			String catalog = cityBean.getLetter();
			// Row 0 compares against " ", so the first row always shows its letter. After that, a
			// letter is shown only where it differs from the row above, ignoring case. Hot cities
			// all carry "#", so only the first of them shows "#".
			String preCatalog = " ";
			// 与上一项的字母比较,决定是否显示字母标识
			if (position - 1 >= 0) {
				preCatalog = dataList.get(position - 1).getLetter();
			}

			if (!preCatalog.equalsIgnoreCase(catalog)) {
				if ("热门城市".equals(catalog)) {
					catalog = "#";
				}
				// 无重复
				tvCatalog.setText(catalog);
				// divider可见
				view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
			} else {
				// 重复了
				tvCatalog.setText("");
				// divider不可见
				view.findViewById(R.id.divider).setVisibility(View.GONE);
			}

			return view;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		// 返回第一个字母与section相同的项的位置,找不到时返回-1
		@Override
		public int getPositionForSection(int section) {
			// Matches the upper-cased first character of each letter against the section's
			// character code; section 'A' (65) returns the first row whose letter starts with A,
			// or -1 if there is none.
			for (int i = 0; i < dataList.size(); i++) {
				String l = dataList.get(i).getLetter();
				char firstChar = l.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// For the header, ListView reports id -1; for other rows, the adapter's getItemId returns
		// the dataList index, so id is used as the index instead of position.
		if(-1 != id) {
			CityBean cityBean = dataList.get((int) id);
			if(cityBean != null) {
				Intent intent = new Intent();
				intent.putExtra("result", cityBean);
				setResult(RESULT_OK, intent);

				finish();
			}
			
		}else {
			//header view
			if(currentCity != null && !"".equals(currentCity)) {
				CityBean cityBean = findCity(currentCity);
				if(cityBean != null) {
					Intent intent = new Intent();
					intent.putExtra("result", cityBean);
					setResult(RESULT_OK, intent);

					finish();
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-requests with the same parameters as init only if onPause removed updates while a fix
		// was still wanted.
		if(locUpdatesPaused && mLocListener != null) {
			mAMapLocManager.requestLocationData("lbs", 1000, 10, mLocListener);
		}
		locUpdatesPaused = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mLocListener != null) {
			mAMapLocManager.removeUpdates(mLocListener);
			locUpdatesPaused = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mLocListener != null) {
			mAMapLocManager.removeUpdates(mLocListener);
			mLocListener = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(action != null && !"".equals(action)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private String resetCityName(String cityName) {
		String newCityName;
		// The name must have at least two characters. Two cities starting with the compared
		// prefixes map to a fixed "(市区)" form; any other name loses its last character, so "北京市"
		// becomes "北京".
		if("苏州".equals(cityName.substring(0, 2))) {
			newCityName = "苏州(市区)";
		}else if("无锡".equals(cityName.substring(0, 2))) {
			newCityName = "无锡(市区)";
		}else {
			newCityName = cityName.substring(0, cityName.length()-1);
		}
		return newCityName;
	}
	
}
