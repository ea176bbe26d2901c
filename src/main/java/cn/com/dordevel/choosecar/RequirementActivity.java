/*
 * Builds a car-filter condition from checkboxes in seven option groups and shows how many car
 * models match it. initAdapterData fills one list of rows per group, and each row pairs a visible
 * label with a SQL fragment. initView binds each list to a grid through a TableAdapter tagged with
 * a group index. Ticking or unticking a box calls notifySqlList, which updates that group's
 * fragment list and then buildSql, which recombines every list into requirementString, asks
 * DBHelper for a match count and updates requirementTV. Tapping requirementTV passes the condition
 * on to RequirementResultActivity, and the clear menu item resets all lists.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.CarModelsTypeBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.db.DBHelper;
import cn.com.dordevel.widget.RequirementTableGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RequirementActivity extends SubPageFragmentActivity {

	/**
	 * Prefix for every line this screen writes through FileUtil.saveLog.
	 */
	private final static String LOGTAG = "RequirementActivity:";

	/**
	 * Map keys used in every option row: KEY_NAME holds the checkbox label and KEY_SQL the
	 * fragment added to the condition when it is ticked.
	 */
	private final static String KEY_NAME = "name";
	private final static String KEY_SQL = "sql";

	/**
	 * One grid per option group, in the same order as the group indexes 0 to 6 passed to the
	 * adapters.
	 */
	private RequirementTableGridView priceGV;
	private RequirementTableGridView levelGV;
	private RequirementTableGridView transmissionGV;
	private RequirementTableGridView countryGV;
	private RequirementTableGridView volumeGV;
	private RequirementTableGridView drivewayGV;
	private RequirementTableGridView otherGV;

	private TextView requirementTV;

	/**
	 * Kept as fields so the clear menu action can make every grid redraw.
	 */
	private TableAdapter priceAdapter = null;
	private TableAdapter levelAdapter = null;
	private TableAdapter transmissionAdapter = null;
	private TableAdapter countryAdapter = null;
	private TableAdapter volumeAdapter = null;
	private TableAdapter drivewayAdapter = null;
	private TableAdapter otherAdapter = null;

	/**
	 * Option rows per group, filled once by initAdapterData and shared by reference with the
	 * matching adapter.
	 */
	private ArrayList<HashMap<String, String>> priceData = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> levelData = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> transmissionData = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> countryData = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> volumeData = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> drivewayData = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> otherData = new ArrayList<HashMap<String, String>>();

	/**
	 * Fragments currently ticked in each group, in the order they were ticked; each fragment
	 * appears at most once per list.
	 */
	private ArrayList<String> priceSqlList = new ArrayList<String>();
	private ArrayList<String> levelSqlList = new ArrayList<String>();
	private ArrayList<String> transmissionSqlList = new ArrayList<String>();
	private ArrayList<String> countrySqlList = new ArrayList<String>();
	private ArrayList<String> volumeSqlList = new ArrayList<String>();
	private ArrayList<String> drivewaySqlList = new ArrayList<String>();
	private ArrayList<String> otherSqlList = new ArrayList<String>();

	/**
	 * Combined condition last built by buildSql; it is logged, sent to the result screen and
	 * counted by DBHelper.
	 */
	private String requirementString = "";

	// 根据条件选车后的车型集合
	private List<CarModelsTypeBean> carModelsList = new ArrayList<CarModelsTypeBean>();

	/**
	 * Sets up the action bar with an up arrow and a title, then builds the option data and the
	 * grids.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.requirement_layout);

		setTitle("条件选车");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);

		// The lists are filled here before initView hands them to the adapters.
		initAdapterData();

		initView();
	}

	/**
	 * Fills the seven option lists. A single map is reused for every row and cloned on each add;
	 * HashMap.clone makes a shallow copy, so later puts do not touch rows already added, whereas
	 * adding temp itself would leave every row pointing at the last label and fragment.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initAdapterData() {
		HashMap<String, String> temp = new HashMap<String, String>();

		temp.put(KEY_NAME, "5万以下");
		temp.put(KEY_SQL, "price < 5");
		// Price rows compare the price column against plain numbers that match the labels, such as
		// 5 to 8 for the second row.
		priceData.add((HashMap<String, String>) temp.clone());

		// Both ends of each range are inclusive, so a price of exactly 8 matches this row and the
		// next one; since fragments within a group are joined with OR, such a model is still
		// counted once.
		temp.put(KEY_NAME, "5-8万");
		temp.put(KEY_SQL, "(price >= 5 AND price <= 8)");
		priceData.add((HashMap<String, String>) temp.clone());

		temp.put(KEY_NAME, "8-12万");
		temp.put(KEY_SQL, "(price >= 8 AND price <= 12)");
		priceData.add((HashMap<String, String>) temp.clone());

		temp.put(KEY_NAME, "12-18万");
		temp.put(KEY_SQL, "(price >= 12 AND price <= 18)");
		priceData.add((HashMap<String, String>) temp.clone());

		temp.put(KEY_NAME, "18-25万");
		temp.put(KEY_SQL, "(price >= 18 AND price <= 25)");
		priceData.add((HashMap<String, String>) temp.clone());

		temp.put(KEY_NAME, "25-35万");
		temp.put(KEY_SQL, "(price >= 25 AND price <= 35)");
		priceData.add((HashMap<String, String>) temp.clone());

		temp.put(KEY_NAME, "35-50万");
		temp.put(KEY_SQL, "(price >= 35 AND price <=50)");
		priceData.add((HashMap<String, String>) temp.clone());

		temp.put(KEY_NAME, "50万以上");
		temp.put(KEY_SQL, "price > 50");
		priceData.add((HashMap<String, String>) temp.clone());

		// Body-type rows match the level column against the same text as the label.
		temp.put(KEY_NAME, "新能源");
		temp.put(KEY_SQL, "level LIKE '新能源'");
		levelData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "微型车");
		temp.put(KEY_SQL, "level LIKE '微型车'");
		levelData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "小型车");
		temp.put(KEY_SQL, "level LIKE '小型车'");
		levelData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "紧凑型车");
		temp.put(KEY_SQL, "level LIKE '紧凑型车'");
		levelData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "中型车");
		temp.put(KEY_SQL, "level LIKE '中型车'");
		levelData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "豪华车");
		temp.put(KEY_SQL, "level LIKE '豪华车'");
		levelData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "SUV");
		temp.put(KEY_SQL, "level LIKE 'SUV'");
		levelData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "MPV");
		temp.put(KEY_SQL, "level LIKE 'MPV'");
		levelData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "跑车");
		temp.put(KEY_SQL, "level LIKE '跑车'");
		levelData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "旅行车");
		temp.put(KEY_SQL, "level LIKE '旅行车'");
		levelData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "皮卡");
		temp.put(KEY_SQL, "level LIKE '皮卡'");
		levelData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "微面");
		temp.put(KEY_SQL, "level LIKE '微面'");
		levelData.add((HashMap<String, String>) temp.clone());

		// Manual matches one transmission value, while automatic accepts either of two.
		temp.put(KEY_NAME, "手动");
		temp.put(KEY_SQL, "transmission LIKE 'MT'");
		transmissionData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "自动");
		// The parentheses keep this OR together once buildSql joins it with other fragments or
		// other groups.
		temp.put(KEY_SQL, "(transmission LIKE 'AT' OR transmission LIKE 'CVT')");
		transmissionData.add((HashMap<String, String>) temp.clone());

		// Each country label maps to a numeric code stored in the country column.
		temp.put(KEY_NAME, "中国");
		temp.put(KEY_SQL, "country = 1");
		countryData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "德国");
		temp.put(KEY_SQL, "country = 2");
		countryData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "日本");
		temp.put(KEY_SQL, "country = 3");
		countryData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "美国");
		temp.put(KEY_SQL, "country = 4");
		countryData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "韩国");
		temp.put(KEY_SQL, "country = 5");
		countryData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "法国");
		temp.put(KEY_SQL, "country = 6");
		countryData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "英国");
		temp.put(KEY_SQL, "country = 7");
		countryData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "意大利");
		temp.put(KEY_SQL, "country = 8");
		countryData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "其他");
		temp.put(KEY_SQL, "country = 9");
		countryData.add((HashMap<String, String>) temp.clone());

		// Displacement ranges on the volume column, inclusive at both ends except the first and
		// last rows.
		temp.put(KEY_NAME, "1.0L以下");
		temp.put(KEY_SQL, "volume < 1.0");
		volumeData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "1.0-1.4L");
		// Left without parentheses; SQL gives AND higher precedence than OR, so joining two rows
		// as "volume >= 1.0 AND volume <= 1.4 OR volume >= 1.4 AND volume <= 1.6" still reads as
		// two separate ranges.
		temp.put(KEY_SQL, "volume >= 1.0 AND volume <= 1.4");
		volumeData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "1.4-1.6L");
		temp.put(KEY_SQL, "volume >= 1.4 AND volume <= 1.6");
		volumeData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "1.6-2.0L");
		temp.put(KEY_SQL, "volume >= 1.6 AND volume <= 2.0");
		volumeData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "2.0-2.5L");
		temp.put(KEY_SQL, "volume >= 2.0 AND volume <= 2.5");
		volumeData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "2.5L以上");
		temp.put(KEY_SQL, "volume > 2.5");
		volumeData.add((HashMap<String, String>) temp.clone());

		// The leading % lets drive_way match any stored value that ends with the label text.
		temp.put(KEY_NAME, "前驱");
		temp.put(KEY_SQL, "drive_way LIKE '%前驱'");
		drivewayData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "后驱");
		temp.put(KEY_SQL, "drive_way LIKE '%后驱'");
		drivewayData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "四驱");
		temp.put(KEY_SQL, "drive_way LIKE '%四驱'");
		drivewayData.add((HashMap<String, String>) temp.clone());

		// Feature rows test a flag column equal to 1; unlike the other groups, buildSql joins
		// these with AND, so every ticked feature is required.
		temp.put(KEY_NAME, "儿童座椅接口");
		temp.put(KEY_SQL, "chirld_seat = 1");
		otherData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "胎压监测");
		temp.put(KEY_SQL, "pressure_test = 1");
		otherData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "无钥匙启动");
		temp.put(KEY_SQL, "keyless_start = 1");
		otherData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "ESP");
		temp.put(KEY_SQL, "esp = 1");
		otherData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "上坡辅助");
		temp.put(KEY_SQL, "upslope_auxiliary = 1");
		otherData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "全景天窗");
		temp.put(KEY_SQL, "vista_sunroof = 1");
		otherData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "定速巡航");
		temp.put(KEY_SQL, "cruise_control = 1");
		otherData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "泊车辅助");
		temp.put(KEY_SQL, "parking_assist = 1");
		otherData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "真皮座椅");
		temp.put(KEY_SQL, "leather_seat = 1");
		otherData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "GPS导航");
		temp.put(KEY_SQL, "gps = 1");
		otherData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "日间行车灯");
		temp.put(KEY_SQL, "daytime_driving_lights = 1");
		otherData.add((HashMap<String, String>) temp.clone());
		temp.put(KEY_NAME, "自动空调");
		temp.put(KEY_SQL, "auto_air = 1");
		otherData.add((HashMap<String, String>) temp.clone());
	}

	/**
	 * Looks up the result text and the seven grids, and attaches one adapter per grid with its
	 * group index.
	 */
	private void initView() {
		requirementTV = (TextView) findViewById(R.id.requirementTV);
		requirementTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only opens the result screen once a non-blank condition exists; buildSql also
				// disables the view when nothing matches.
				if (StringUtils.isNotBlank(requirementString)) {

					FileUtil.saveLog(LOGTAG + "requirementTV|onClick():" + requirementString);

					// The raw condition string travels to the result screen as the
					// "requirementString" extra.
					Intent intent = new Intent(RequirementActivity.this, RequirementResultActivity.class);
					intent.putExtra("requirementString", requirementString);
					startActivity(intent);
				}
			}
		});

		// The third argument is the group index that notifySqlList switches on, so it must match
		// the SQL list of the same group.
		priceGV = (RequirementTableGridView) findViewById(R.id.priceGV);
		priceAdapter = new TableAdapter(this, priceData, 0);
		priceGV.setAdapter(priceAdapter);

		levelGV = (RequirementTableGridView) findViewById(R.id.levelGV);
		levelAdapter = new TableAdapter(this, levelData, 1);
		levelGV.setAdapter(levelAdapter);

		transmissionGV = (RequirementTableGridView) findViewById(R.id.transmissionGV);
		transmissionAdapter = new TableAdapter(this, transmissionData, 2);
		transmissionGV.setAdapter(transmissionAdapter);

		countryGV = (RequirementTableGridView) findViewById(R.id.countryGV);
		countryAdapter = new TableAdapter(this, countryData, 3);
		countryGV.setAdapter(countryAdapter);

		volumeGV = (RequirementTableGridView) findViewById(R.id.volumeGV);
		volumeAdapter = new TableAdapter(this, volumeData, 4);
		volumeGV.setAdapter(volumeAdapter);

		drivewayGV = (RequirementTableGridView) findViewById(R.id.drivewayGV);
		drivewayAdapter = new TableAdapter(this, drivewayData, 5);
		drivewayGV.setAdapter(drivewayAdapter);

		otherGV = (RequirementTableGridView) findViewById(R.id.otherGV);
		otherAdapter = new TableAdapter(this, otherData, 6);
		otherGV.setAdapter(otherAdapter);
	}

	/**
	 * Handles the clear item here and passes every other item, including the up arrow, to the
	 * parent class.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		if (R.id.menu_clear == item.getItemId()) {
			// buildSql only assigns requirementString when at least one group has a fragment, so
			// it has to be blanked here before the lists are emptied.
			requirementString = "";
			// Group index 99 clears all lists; the action value is ignored for it.
			notifySqlList(99, 99, null);
			// getView inflates a new item for every row, so notifying each adapter redraws the
			// grids from the layout instead of keeping the old checked views.
			priceAdapter.notifyDataSetChanged();
			levelAdapter.notifyDataSetChanged();
			transmissionAdapter.notifyDataSetChanged();
			countryAdapter.notifyDataSetChanged();
			volumeAdapter.notifyDataSetChanged();
			drivewayAdapter.notifyDataSetChanged();
			otherAdapter.notifyDataSetChanged();
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * Inflates the menu that holds the clear item handled in onOptionsItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.requirement_option_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Routes a checkbox change to the list of group type (0 to 6): actionType 0 adds sqlString,
	 * any other value removes it. The condition is rebuilt after every call, even for an unknown
	 * type.
	 */
	private void notifySqlList(int type, int actionType, String sqlString) {
		switch (type) {
		case 0:
			if (actionType == 0) {
				addSqlList(priceSqlList, sqlString);
			} else {
				removeSqlList(priceSqlList, sqlString);
			}
			break;
		case 1:
			if (actionType == 0) {
				addSqlList(levelSqlList, sqlString);
			} else {
				removeSqlList(levelSqlList, sqlString);
			}
			break;
		case 2:
			if (actionType == 0) {
				addSqlList(transmissionSqlList, sqlString);
			} else {
				removeSqlList(transmissionSqlList, sqlString);
			}
			break;
		case 3:
			if (actionType == 0) {
				addSqlList(countrySqlList, sqlString);
			} else {
				removeSqlList(countrySqlList, sqlString);
			}
			break;
		case 4:
			if (actionType == 0) {
				addSqlList(volumeSqlList, sqlString);
			} else {
				removeSqlList(volumeSqlList, sqlString);
			}
			break;
		case 5:
			if (actionType == 0) {
				addSqlList(drivewaySqlList, sqlString);
			} else {
				removeSqlList(drivewaySqlList, sqlString);
			}
			break;
		case 6:
			if (actionType == 0) {
				addSqlList(otherSqlList, sqlString);
			} else {
				removeSqlList(otherSqlList, sqlString);
			}
			break;
		// Used by the clear action to empty every group at once.
		case 99:
			priceSqlList.clear();
			levelSqlList.clear();
			transmissionSqlList.clear();
			countrySqlList.clear();
			volumeSqlList.clear();
			drivewaySqlList.clear();
			otherSqlList.clear();
			break;
		default:
			break;
		}
		// Rebuilding on each change keeps the count text in step with the ticked boxes.
		buildSql();
	}

	/**
	 * Appends sqlString to the group list unless an equal string is already present, which keeps
	 * each fragment at most once per list.
	 */
	private void addSqlList(ArrayList<String> list, String sqlString) {
		if (list != null) {
			// StringUtils.equals compares contents and accepts null, so a repeated tick of the
			// same row adds nothing.
			for (String sql : list) {
				if (StringUtils.equals(sqlString, sql)) {
					return;
				}
			}
			list.add(sqlString);
		} else {
			list = new ArrayList<String>();
			list.add(sqlString);
		}
	}

	/**
	 * Drops entries equal to sqlString from the group list; because addSqlList never adds a
	 * duplicate, one entry is removed per untick.
	 */
	private void removeSqlList(ArrayList<String> list, String sqlString) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (StringUtils.equals(sqlString, list.get(i))) {
					list.remove(i);
				}
			}
		}
	}

	/**
	 * Joins the fragments of each group with OR, wraps each non-empty group in parentheses and
	 * joins the groups with AND in a fixed order: price, level, transmission, country, volume,
	 * driveway, other. For example, ticking 5万以下 and SUV yields "(price < 5) AND (level LIKE
	 * 'SUV')".
	 */
	private void buildSql() {
		String priceSqlString = null;
		String levelSqlString = null;
		String transmissionSqlString = null;
		String countrySqlString = null;
		String volumeSqlString = null;
		String drivewaySqlString = null;
		String otherSqlString = null;
		ArrayList<String> sqlStringList = new ArrayList<String>();

		// The first fragment starts the string and each later one is appended with " OR ", so a
		// null start value is never concatenated.
		for (int i = 0; i < priceSqlList.size(); i++) {
			if (i > 0) {
				priceSqlString = priceSqlString + " OR " + priceSqlList.get(i);
			} else {
				priceSqlString = priceSqlList.get(i);
			}
		}
		// A group with nothing ticked stays null and is left out of the condition entirely.
		if (StringUtils.isNotBlank(priceSqlString)) {
			priceSqlString = "(" + priceSqlString + ")";
			sqlStringList.add(priceSqlString);
		}

		for (int i = 0; i < levelSqlList.size(); i++) {
			if (i > 0) {
				levelSqlString = levelSqlString + " OR " + levelSqlList.get(i);
			} else {
				levelSqlString = levelSqlList.get(i);
			}
		}
		if (StringUtils.isNotBlank(levelSqlString)) {
			levelSqlString = "(" + levelSqlString + ")";
			sqlStringList.add(levelSqlString);
		}

		for (int i = 0; i < transmissionSqlList.size(); i++) {
			if (i > 0) {
				transmissionSqlString = transmissionSqlString + " OR " + transmissionSqlList.get(i);
			} else {
				transmissionSqlString = transmissionSqlList.get(i);
			}
		}
		if (StringUtils.isNotBlank(transmissionSqlString)) {
			transmissionSqlString = "(" + transmissionSqlString + ")";
			sqlStringList.add(transmissionSqlString);
		}

		for (int i = 0; i < countrySqlList.size(); i++) {
			if (i > 0) {
				countrySqlString = countrySqlString + " OR " + countrySqlList.get(i);
			} else {
				countrySqlString = countrySqlList.get(i);
			}
		}
		if (StringUtils.isNotBlank(countrySqlString)) {
			countrySqlString = "(" + countrySqlString + ")";
			sqlStringList.add(countrySqlString);
		}

		for (int i = 0; i < volumeSqlList.size(); i++) {
			if (i > 0) {
				volumeSqlString = volumeSqlString + " OR " + volumeSqlList.get(i);
			} else {
				volumeSqlString = volumeSqlList.get(i);
			}
		}
		if (StringUtils.isNotBlank(volumeSqlString)) {
			volumeSqlString = "(" + volumeSqlString + ")";
			sqlStringList.add(volumeSqlString);
		}

		for (int i = 0; i < drivewaySqlList.size(); i++) {
			if (i > 0) {
				drivewaySqlString = drivewaySqlString + " OR " + drivewaySqlList.get(i);
			} else {
				drivewaySqlString = drivewaySqlList.get(i);
			}
		}
		if (StringUtils.isNotBlank(drivewaySqlString)) {
			drivewaySqlString = "(" + drivewaySqlString + ")";
			sqlStringList.add(drivewaySqlString);
		}

		// Features use " AND ": ticking ESP and GPS gives "(esp = 1 AND gps = 1)", which requires
		// both flags.
		for (int i = 0; i < otherSqlList.size(); i++) {
			if (i > 0) {
				otherSqlString = otherSqlString + " AND " + otherSqlList.get(i);
			} else {
				otherSqlString = otherSqlList.get(i);
			}
		}
		if (StringUtils.isNotBlank(otherSqlString)) {
			otherSqlString = "(" + otherSqlString + ")";
			sqlStringList.add(otherSqlString);
		}

		// The group strings are joined with " AND " by the same first-then-append pattern used
		// inside each group.
		if (sqlStringList.size() > 0) {
			for (int i = 0; i < sqlStringList.size(); i++) {
				if (i > 0) {
					requirementString = requirementString + " AND " + sqlStringList.get(i);
				} else {
					requirementString = sqlStringList.get(i);
				}
			}
			// The count decides whether requirementTV is clickable: any match enables it and shows
			// the number.
			int count = DBHelper.getInstance(this).requirementModelsCount(requirementString);
			if (count > 0) {
				requirementTV.setText("为您找到" + count + "个车型");
				requirementTV.setEnabled(true);
			} else {
				requirementTV.setText("为您找到0个车型");
				requirementTV.setEnabled(false);
			}
		} else {
			// With no group ticked, the count text shows zero and tapping is disabled.
			requirementTV.setText("为您找到0个车型");
			requirementTV.setEnabled(false);
		}

		// Logs the current condition after every rebuild.
		FileUtil.saveLog(LOGTAG + "buildSql():" + requirementString);
	}

	/**
	 * Adapter for one option grid; each row becomes a checkbox whose changes are reported to the
	 * activity together with this adapter's group index.
	 */
	private class TableAdapter extends BaseAdapter {
		private int type;
		private Context context;
		private LayoutInflater layoutInflater;
		private ArrayList<HashMap<String, String>> mData;

		/**
		 * context must be the RequirementActivity itself, because the checkbox listener casts it
		 * to call notifySqlList.
		 */
		public TableAdapter(Context context, ArrayList<HashMap<String, String>> data, int type) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
			this.type = type;
			this.mData = data;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the grid shows no cells rather than failing.
			return (mData != null) ? mData.size() : 0;
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions, since rows are never reordered.
			return position;
		}

		public ArrayList<HashMap<String, String>> getData() {
			return mData;
		}

		/**
		 * Replaces the rows and redraws the grid; the activity's own field for this group keeps
		 * pointing at the previous list.
		 */
		public void setData(ArrayList<HashMap<String, String>> data) {
			this.mData = data;
			this.notifyDataSetChanged();
		}

		/**
		 * Builds one checkbox cell labelled with the row's name and wires it to add or remove the
		 * row's fragment.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new item is inflated on every call and convertView is not reused.
			View view = layoutInflater.inflate(R.layout.requirement_table_item, null);
			CheckBox contentCV = (CheckBox) view.findViewById(R.id.contentCB);
			contentCV.setText(mData.get(position).get(KEY_NAME));
			contentCV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checked maps to action 0 (add) and unchecked to action 1 (remove) for this
					// adapter's group.
					if (isChecked) {
						((RequirementActivity) context).notifySqlList(type, 0, mData.get(position).get(KEY_SQL));
					} else {
						((RequirementActivity) context).notifySqlList(type, 1, mData.get(position).get(KEY_SQL));
					}
				}
			});
			return view;
		}
	}

}
