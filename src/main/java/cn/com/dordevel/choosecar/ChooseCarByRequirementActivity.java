/*
 * Lets the user pick car requirements from eight checkbox grids and turns the ticked options into
 * one SQL condition. The grids are price, level, transmission, country, fuel, volume, driveway and
 * other features. Each option is a map pairing a display label with an SQL fragment. Ticking or
 * unticking a box calls notifySqlList, which adds the fragment to its group's list or removes it.
 * buildSql then rebuilds the condition from all the lists, asks DBHelper for a matching count and
 * updates the result label and clear button. Tapping the result label passes the condition to
 * ChooseCarByRequirementResultActivity; the search menu item opens QueryCarSeriesActivity.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.db.DBHelper;
import cn.com.dordevel.widget.RequirementTableGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class ChooseCarByRequirementActivity extends BaseFragmentActivity
{
	/**
	 * One grid per requirement group; each is bound in initView to the TableAdapter for the
	 * matching data list.
	 */
	private RequirementTableGridView priceGV;
	private RequirementTableGridView levelGV;
	private RequirementTableGridView transmissionGV;
	private RequirementTableGridView countryGV;
	private RequirementTableGridView fuelGV;
	private RequirementTableGridView volumeGV;
	private RequirementTableGridView drivewayGV;
	private RequirementTableGridView otherGV;
	private TextView requirementTV;
	private TextView clearBtn;

	
	/**
	 * Kept as fields so the clear button can call notifyDataSetChanged on each one and redraw
	 * every grid.
	 */
	private TableAdapter priceAdapter = null;
	private TableAdapter levelAdapter = null;
	private TableAdapter transmissionAdapter = null;
	private TableAdapter countryAdapter = null;
	private TableAdapter fuelAdapter = null;
	private TableAdapter volumeAdapter = null;
	private TableAdapter drivewayAdapter = null;
	private TableAdapter otherAdapter = null;
	
	/**
	 * Map keys for each option: KEY_NAME holds the checkbox label and KEY_SQL holds the WHERE
	 * fragment that ticking it adds.
	 */
	private static final String KEY_NAME = "name";
	private static final String KEY_SQL = "sql";
	
	private static final String LOGTAG = "ChooseCarByRequirementActivity:";
	
	
	/**
	 * Fixed option tables filled once by initAdapterData; each adapter keeps a reference to one of
	 * these lists.
	 */
	private ArrayList<HashMap<String, String>> priceData = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> levelData = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> transmissionData = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> countryData = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> fuelData = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> volumeData = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> drivewayData = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> otherData = new ArrayList<HashMap<String, String>>();

	/**
	 * Fragments of the boxes currently ticked in each group, in tick order. addSqlList keeps each
	 * list free of duplicates, and buildSql reads all eight lists to rebuild the condition.
	 */
	private ArrayList<String> priceSqlList = new ArrayList<String>();
	private ArrayList<String> levelSqlList = new ArrayList<String>();
	private ArrayList<String> transmissionSqlList = new ArrayList<String>();
	private ArrayList<String> countrySqlList = new ArrayList<String>();
	private ArrayList<String> fuelSqlList = new ArrayList<String>();
	private ArrayList<String> volumeSqlList = new ArrayList<String>();
	private ArrayList<String> drivewaySqlList = new ArrayList<String>();
	private ArrayList<String> otherSqlList = new ArrayList<String>();
	
	/**
	 * The combined condition from the last buildSql that found at least one ticked box; the clear
	 * button resets it to empty, which also stops the result label from opening the result screen.
	 */
	private String requirementString = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.requirement_layout);
		
		this.setTitle("选车");
		
		// Fills the option lists before the grids get their adapters, so each grid's first layout
		// sees the full option count.
		initAdapterData();
		
		initView();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.choose_car_search_menu, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		
		// Only the search item is handled here: it records an analytics event, opens the query
		// screen and reports the item as consumed. Any other item goes to the superclass.
		if(R.id.menu_search == item.getItemId())
		{
			((GlobalVariable)this.getApplication()).umengEvent(this, "CENTER_SEARCH");
			
			Intent intent = new Intent(this, QueryCarSeriesActivity.class);
			this.startActivity(intent);
			result = true;
		}
		else
		{
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	
	
	private void initAdapterData()
	{
		// One scratch map is reused for every option, and each add stores a clone of it. Without
		// the clone, every entry would be the same map and would show only the last label and
		// fragment put into it.
		HashMap<String, String> temp = new HashMap<String, String>();
		temp.put(KEY_NAME, "5万以下");
		temp.put(KEY_SQL, "price < 5");
		// Price bounds share their endpoints, so a price of exactly 8 matches both the 5-8 and the
		// 8-12 rows; ticking both just ORs them together.
		priceData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "5-8万");
		temp.put(KEY_SQL, "(price >= 5 AND price <= 8)");
		priceData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "8-12万");
		temp.put(KEY_SQL, "(price >= 8 AND price <= 12)");
		priceData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "12-18万");
		temp.put(KEY_SQL, "(price >= 12 AND price <= 18)");
		priceData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "18-25万");
		temp.put(KEY_SQL, "(price >= 18 AND price <= 25)");
		priceData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "25-35万");
		temp.put(KEY_SQL, "(price >= 25 AND price <= 35)");
		priceData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "35-50万");
		temp.put(KEY_SQL, "(price >= 35 AND price <=50)");
		priceData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "50万以上");
		temp.put(KEY_SQL, "price > 50");
		priceData.add((HashMap<String, String>)temp.clone());
		
		/*	级别	*/
		temp.put(KEY_NAME, "微型车");
		// LIKE without a wildcard acts as a whole-value match on the level column.
		temp.put(KEY_SQL, "level LIKE '微型车'");
		levelData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "小型车");
		temp.put(KEY_SQL, "level LIKE '小型车'");
		levelData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "紧凑型车");
		temp.put(KEY_SQL, "level LIKE '紧凑型车'");
		levelData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "中型车");
		temp.put(KEY_SQL, "level LIKE '中型车'");
		levelData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "豪华车");
		temp.put(KEY_SQL, "level LIKE '豪华车'");
		levelData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "SUV");
		temp.put(KEY_SQL, "level LIKE 'SUV'");
		levelData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "MPV");
		temp.put(KEY_SQL, "level LIKE 'MPV'");
		levelData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "跑车");
		temp.put(KEY_SQL, "level LIKE '跑车'");
		levelData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "旅行车");
		temp.put(KEY_SQL, "level LIKE '旅行车'");
		levelData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "皮卡");
		temp.put(KEY_SQL, "level LIKE '皮卡'");
		levelData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "微面");
		temp.put(KEY_SQL, "level LIKE '微面'");
		levelData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "中大型车");
		temp.put(KEY_SQL, "level LIKE '中大型车'");
		levelData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "大型车");
		temp.put(KEY_SQL, "level LIKE '大型车'");
		levelData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "轻客");
		temp.put(KEY_SQL, "level LIKE '轻客'");
		levelData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "微卡");
		temp.put(KEY_SQL, "level LIKE '微卡'");
		levelData.add((HashMap<String, String>)temp.clone());
		
		/*	变速箱	*/
		temp.put(KEY_NAME, "手动");
		// Manual matches a transmission of 'MT', and automatic is every row whose transmission is
		// not 'MT'. Ticking both therefore ORs to every row with a transmission value.
		temp.put(KEY_SQL, "transmission LIKE 'MT'");
		transmissionData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "自动");
		temp.put(KEY_SQL, "(transmission NOT LIKE 'MT')");
		transmissionData.add((HashMap<String, String>)temp.clone());
		
		/* 原产地 */
		temp.put(KEY_NAME, "中国");
		// Countries are stored as integer codes; each code is paired here with the label shown for
		// it.
		temp.put(KEY_SQL, "country = 1");
		countryData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "德国");
		temp.put(KEY_SQL, "country = 2");
		countryData.add((HashMap<String, String>)temp.clone());

		temp.put(KEY_NAME, "日本");
		temp.put(KEY_SQL, "country = 3");
		countryData.add((HashMap<String, String>)temp.clone());

		temp.put(KEY_NAME, "美国");
		temp.put(KEY_SQL, "country = 4");
		countryData.add((HashMap<String, String>)temp.clone());

		temp.put(KEY_NAME, "韩国");
		temp.put(KEY_SQL, "country = 5");
		countryData.add((HashMap<String, String>)temp.clone());

		temp.put(KEY_NAME, "法国");
		temp.put(KEY_SQL, "country = 6");
		countryData.add((HashMap<String, String>)temp.clone());

		temp.put(KEY_NAME, "英国");
		temp.put(KEY_SQL, "country = 7");
		countryData.add((HashMap<String, String>)temp.clone());

		temp.put(KEY_NAME, "意大利");
		temp.put(KEY_SQL, "country = 8");
		countryData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "其他");
		temp.put(KEY_SQL, "country = 9");
		countryData.add((HashMap<String, String>)temp.clone());

		/* 燃料类型 */
		temp.put(KEY_NAME, "汽油");
		temp.put(KEY_SQL, "fuel LIKE '汽油'");
		fuelData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "柴油");
		temp.put(KEY_SQL, "fuel LIKE '柴油'");
		fuelData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "电动");
		temp.put(KEY_SQL, "fuel LIKE '电动'");
		fuelData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "油电混合");
		temp.put(KEY_SQL, "fuel LIKE '油电混合'");
		fuelData.add((HashMap<String, String>)temp.clone());
		
		/* 排量 */
		temp.put(KEY_NAME, "1.0L以下");
		temp.put(KEY_SQL, "volume < 1.0");
		volumeData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "1.0-1.4L");
		// Volume fragments are not parenthesised on their own, but buildSql wraps the whole OR
		// group in parentheses, so their inner AND still binds correctly.
		temp.put(KEY_SQL, "volume >= 1.0 AND volume <= 1.4");
		volumeData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "1.4-1.6L");
		temp.put(KEY_SQL, "volume >= 1.4 AND volume <= 1.6");
		volumeData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "1.6-2.0L");
		temp.put(KEY_SQL, "volume >= 1.6 AND volume <= 2.0");
		volumeData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "2.0-2.5L");
		temp.put(KEY_SQL, "volume >= 2.0 AND volume <= 2.5");
		volumeData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "2.5L以上");
		temp.put(KEY_SQL, "volume > 2.5");
		volumeData.add((HashMap<String, String>)temp.clone());
		
		/* 驱动方式 */
		temp.put(KEY_NAME, "前驱");
		// The leading % makes this a suffix match, so any drive_way value ending in the drive name
		// counts.
		temp.put(KEY_SQL, "drive_way LIKE '%前驱'");
		drivewayData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "后驱");
		temp.put(KEY_SQL, "drive_way LIKE '%后驱'");
		drivewayData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "四驱");
		temp.put(KEY_SQL, "drive_way LIKE '%四驱'");
		drivewayData.add((HashMap<String, String>)temp.clone());
		
		/* 其他 */
		temp.put(KEY_NAME, "儿童座椅接口");
		// Feature flags compare a column to 1; buildSql joins this group with AND, so every ticked
		// feature must be present.
		temp.put(KEY_SQL, "chirld_seat = 1");
		otherData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "胎压监测");
		temp.put(KEY_SQL, "pressure_test = 1");
		otherData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "无钥匙启动");
		temp.put(KEY_SQL, "keyless_start = 1");
		otherData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "ESP");
		temp.put(KEY_SQL, "esp = 1");
		otherData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "上坡辅助");
		temp.put(KEY_SQL, "upslope_auxiliary = 1");
		otherData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "全景天窗");
		temp.put(KEY_SQL, "vista_sunroof = 1");
		otherData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "定速巡航");
		temp.put(KEY_SQL, "cruise_control = 1");
		otherData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "泊车辅助");
		temp.put(KEY_SQL, "parking_assist = 1");
		otherData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "真皮座椅");
		temp.put(KEY_SQL, "leather_seat = 1");
		otherData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "GPS导航");
		temp.put(KEY_SQL, "gps = 1");
		otherData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "日间行车灯");
		temp.put(KEY_SQL, "daytime_driving_lights = 1");
		otherData.add((HashMap<String, String>)temp.clone());
		
		temp.put(KEY_NAME, "自动空调");
		temp.put(KEY_SQL, "auto_air = 1");
		otherData.add((HashMap<String, String>)temp.clone());
	}
	
	/**
	 * Binds both buttons and gives each grid an adapter with a fixed type tag. The tag is what
	 * notifySqlList switches on: 0 price, 1 level, 2 transmission, 3 country, 4 volume, 5
	 * driveway, 6 other, 7 fuel. The tags do not follow the layout order, so a new grid needs a
	 * matching case there.
	 */
	private void initView()
	{
		requirementTV = (TextView)this.findViewById(R.id.requirementTV);
		requirementTV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{				
				// Does nothing while no condition is held, which covers the state right after the
				// clear button.
				if(StringUtils.isNotBlank(requirementString))
				{
					FileUtil.saveLog(LOGTAG + "requirementTV|onClick():" + requirementString);
					Intent intent = new Intent(ChooseCarByRequirementActivity.this, ChooseCarByRequirementResultActivity.class);
					intent.putExtra("requirementString", requirementString);
					startActivity(intent);
				}
			}
		});
		
		clearBtn = (TextView)this.findViewById(R.id.clearBtn);
		clearBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clears all state: the 99 tag empties every fragment list and rebuilds, so the
				// label shows zero results and both buttons are disabled.
				requirementString = "";
				notifySqlList(99, 99, null);
				// getView builds a fresh checkbox on every call, so redrawing the grids shows
				// every box unticked again, matching the emptied lists.
				priceAdapter.notifyDataSetChanged();
				levelAdapter.notifyDataSetChanged();
				transmissionAdapter.notifyDataSetChanged();
				countryAdapter.notifyDataSetChanged();
				fuelAdapter.notifyDataSetChanged();
				volumeAdapter.notifyDataSetChanged();
				drivewayAdapter.notifyDataSetChanged();
				otherAdapter.notifyDataSetChanged();
			}
		});
		
		priceGV = (RequirementTableGridView)this.findViewById(R.id.priceGV);
		priceAdapter = new TableAdapter(this, priceData, 0);
		priceGV.setAdapter(priceAdapter);
		
		levelGV = (RequirementTableGridView)this.findViewById(R.id.levelGV);
		levelAdapter = new TableAdapter(this, levelData, 1);
		levelGV.setAdapter(levelAdapter);
		
		transmissionGV = (RequirementTableGridView)this.findViewById(R.id.transmissionGV);
		transmissionAdapter = new TableAdapter(this, transmissionData, 2);
		transmissionGV.setAdapter(transmissionAdapter);
		
		countryGV = (RequirementTableGridView)this.findViewById(R.id.countryGV);
		countryAdapter = new TableAdapter(this, countryData, 3);
		countryGV.setAdapter(countryAdapter);
		
		volumeGV = (RequirementTableGridView)this.findViewById(R.id.volumeGV);
		volumeAdapter = new TableAdapter(this, volumeData, 4);
		volumeGV.setAdapter(volumeAdapter);
		
		drivewayGV = (RequirementTableGridView)this.findViewById(R.id.drivewayGV);
		drivewayAdapter = new TableAdapter(this, drivewayData, 5);
		drivewayGV.setAdapter(drivewayAdapter);
		
		otherGV = (RequirementTableGridView)this.findViewById(R.id.otherGV);
		otherAdapter = new TableAdapter(this, otherData, 6);
		otherGV.setAdapter(otherAdapter);
		
		fuelGV = (RequirementTableGridView)this.findViewById(R.id.fuelGV);
		fuelAdapter = new TableAdapter(this, fuelData, 7);
		fuelGV.setAdapter(fuelAdapter);
	}
	
	/**
	 * Routes a tick change to one group's list: actionType 0 adds the fragment and any other value
	 * removes it. Type 99 empties every list and ignores sqlString. Every call ends in buildSql,
	 * so the label always reflects the lists right after a change.
	 */
	private void notifySqlList(int type, int actionType, String sqlString)
	{
		switch (type)
		{
			case 0:
				if(0 == actionType)
				{
					addSqlList(priceSqlList, sqlString);
				}
				else
				{
					removeSqlList(priceSqlList, sqlString);
				}
				break;
				
			case 1:
				if(0 == actionType)
				{
					addSqlList(levelSqlList, sqlString);
				}
				else
				{
					removeSqlList(levelSqlList, sqlString);
				}
				break;
			case 2:
				if(0 == actionType)
				{
					addSqlList(transmissionSqlList, sqlString);
				}
				else
				{
					removeSqlList(transmissionSqlList, sqlString);
				}
				break;
			case 3:
				if(0 == actionType)
				{
					addSqlList(countrySqlList, sqlString);
				}
				else
				{
					removeSqlList(countrySqlList, sqlString);
				}
				break;
			case 4:
				if(0 == actionType)
				{
					addSqlList(volumeSqlList, sqlString);
				}
				else
				{
					removeSqlList(volumeSqlList, sqlString);
				}
				break;
			case 5:
				if(0 == actionType)
				{
					addSqlList(drivewaySqlList, sqlString);
				}
				else
				{
					removeSqlList(drivewaySqlList, sqlString);
				}
				break;
			case 6:
				if(0 == actionType)
				{
					addSqlList(otherSqlList, sqlString);
				}
				else
				{
					removeSqlList(otherSqlList, sqlString);
				}
				break;
			case 7:
				if(0 == actionType)
				{
					addSqlList(fuelSqlList, sqlString);
				}
				else
				{
					removeSqlList(fuelSqlList, sqlString);
				}
				break;
				
			case 99:
				priceSqlList.clear();
				levelSqlList.clear();
				transmissionSqlList.clear();
				countrySqlList.clear();
				fuelSqlList.clear();
				volumeSqlList.clear();
				drivewaySqlList.clear();
				otherSqlList.clear();
				break;
		}
		
		buildSql();
	}
	
	/**
	 * Appends the fragment unless an equal string is already listed. StringUtils.equals treats two
	 * nulls as equal and does not throw on null. Ticking the same option twice therefore still
	 * leaves one entry.
	 */
	private void addSqlList(ArrayList<String> list, String sqlString)
	{
		if(null != list)
		{
			for (String item : list)
			{
				if(StringUtils.equals(sqlString, item))
				{
					return;
				}
			}
			
			list.add(sqlString);
		}
		else
		{
			list = new ArrayList<String>();
			list.add(sqlString);
		}
	}
	
	/**
	 * Deletes entries equal to the fragment; each option is listed at most once because addSqlList
	 * skips duplicates.
	 */
	private void removeSqlList(ArrayList<String> list, String sqlString)
	{
		if(null != list)
		{
			for (int i = 0; i < list.size();i++)
			{
				if(StringUtils.equals(sqlString, list.get(i)))
				{
					list.remove(i);
				}
			}
		}
	}
	
	/**
	 * Rebuilds the condition from scratch on every call. Within each group, fragments are joined
	 * with OR and the group is wrapped in parentheses, except the feature group, which uses AND.
	 * The non-empty groups are then joined with AND in a fixed order: price, level, transmission,
	 * country, fuel, volume, driveway, other. For example, ticking two price rows and SUV gives
	 * "(price < 5 OR (price >= 5 AND price <= 8)) AND (level LIKE 'SUV')".
	 */
	private void buildSql()
	{
		String priceSqlString = null;
		String levelSqlString = null;
		String transmissionSqlString = null;
		String countrySqlString = null;
		String fuelSqlString = null;
		String volumeSqlString = null;
		String drivewaySqlString = null;
		String otherSqlString = null;
		
		// Only groups with at least one tick are added, so an empty group puts no restriction on
		// the result.
		ArrayList<String> sqlStringList = new ArrayList<String>();
		
		// The first fragment starts the string and each later one is appended after " OR ". The
		// null start value is never used with +=, because index 0 always takes the else branch
		// first.
		for (int i = 0; i < priceSqlList.size(); i++)
		{
			if(i > 0)
			{
				priceSqlString += " OR " + priceSqlList.get(i);
			}
			else
			{
				priceSqlString = priceSqlList.get(i);
			}
		}
		
		// isNotBlank is false for null, so a group with no ticks is skipped here.
		if(StringUtils.isNotBlank(priceSqlString))
		{
			priceSqlString = "(" + priceSqlString + ")";
			sqlStringList.add(priceSqlString);
		}
		
		
		for (int i = 0; i < levelSqlList.size(); i++)
		{
			if(i > 0)
			{
				levelSqlString += " OR " + levelSqlList.get(i);
			}
			else
			{
				levelSqlString = levelSqlList.get(i);
			}
		}
		
		if(StringUtils.isNotBlank(levelSqlString))
		{
			levelSqlString = "(" + levelSqlString + ")";
			sqlStringList.add(levelSqlString);
		}
		
		
		for (int i = 0; i < transmissionSqlList.size(); i++)
		{
			if(i > 0)
			{
				transmissionSqlString += " OR " + transmissionSqlList.get(i);
			}
			else
			{
				transmissionSqlString = transmissionSqlList.get(i);
			}
		}
		
		if(StringUtils.isNotBlank(transmissionSqlString))
		{
			transmissionSqlString = "(" + transmissionSqlString + ")";
			sqlStringList.add(transmissionSqlString);
		}
		
		
		for (int i = 0; i < countrySqlList.size(); i++)
		{
			if(i > 0)
			{
				countrySqlString += " OR " + countrySqlList.get(i);
			}
			else
			{
				countrySqlString = countrySqlList.get(i);
			}
		}
		
		if(StringUtils.isNotBlank(countrySqlString))
		{
			countrySqlString = "(" + countrySqlString + ")";
			sqlStringList.add(countrySqlString);
		}
		
		
		for (int i = 0; i < fuelSqlList.size(); i++)
		{
			if(i > 0)
			{
				fuelSqlString += " OR " + fuelSqlList.get(i);
			}
			else
			{
				fuelSqlString = fuelSqlList.get(i);
			}
		}
		
		if(StringUtils.isNotBlank(fuelSqlString))
		{
			fuelSqlString = "(" + fuelSqlString + ")";
			sqlStringList.add(fuelSqlString);
		}
		
		
		for (int i = 0; i < volumeSqlList.size(); i++)
		{
			if(i > 0)
			{
				volumeSqlString += " OR " + volumeSqlList.get(i);
			}
			else
			{
				volumeSqlString = volumeSqlList.get(i);
			}
		}
		
		if(StringUtils.isNotBlank(volumeSqlString))
		{
			volumeSqlString = "(" + volumeSqlString + ")";
			sqlStringList.add(volumeSqlString);
		}
		
		
		for (int i = 0; i < drivewaySqlList.size(); i++)
		{
			if(i > 0)
			{
				drivewaySqlString += " OR " + drivewaySqlList.get(i);
			}
			else
			{
				drivewaySqlString = drivewaySqlList.get(i);
			}
		}
		
		if(StringUtils.isNotBlank(drivewaySqlString))
		{
			drivewaySqlString = "(" + drivewaySqlString + ")";
			sqlStringList.add(drivewaySqlString);
		}
		
		
		// Features use AND because each ticked feature is a further requirement; a car with only
		// one of two ticked features does not match.
		for (int i = 0; i < otherSqlList.size(); i++)
		{
			if(i > 0)
			{
				otherSqlString += " AND " + otherSqlList.get(i);
			}
			else
			{
				otherSqlString = otherSqlList.get(i);
			}
		}
		
		if(StringUtils.isNotBlank(otherSqlString))
		{
			otherSqlString = "(" + otherSqlString + ")";
			sqlStringList.add(otherSqlString);
		}
		
		// With no group selected, the label shows zero and both buttons are disabled. Otherwise
		// the clear button stays enabled even when nothing matches.
		if(sqlStringList.size() > 0)
		{
			for (int i = 0; i < sqlStringList.size(); i++)
			{
				if(i > 0)
				{
					requirementString += " AND " + sqlStringList.get(i);
				}
				else
				{
					// Assigning on the first group replaces the previous condition instead of
					// appending to it.
					requirementString = sqlStringList.get(i);
				}
			}
			
			// The result label becomes tappable only when DBHelper returns a count above zero.
			int count = DBHelper.getInstance(this).requirementSeriesCount(requirementString);
			if(count > 0)
			{
				requirementTV.setText("为您找到" + count + "个车型");
				requirementTV.setEnabled(true);
				clearBtn.setEnabled(true);
			}
			else
			{
				requirementTV.setText("为您找到0个车型");
				requirementTV.setEnabled(false);
				clearBtn.setEnabled(true);
			}
		}
		else
		{
			requirementTV.setText("为您找到0个车型");
			requirementTV.setEnabled(false);
			clearBtn.setEnabled(false);
		}
		
		// Logged on every rebuild, including the case where no group is selected.
		FileUtil.saveLog(LOGTAG + "buildSql():" + requirementString);
	}
	
	/**
	 * Shows one group's options as checkboxes and reports each tick change to notifySqlList under
	 * its fixed type tag. It keeps no ticked state of its own; the outer fragment lists hold it.
	 */
	private class TableAdapter extends BaseAdapter
	{
		private Context context;
		private LayoutInflater layoutInflater;
		/**
		 * Group tag passed to notifySqlList; it must match a case there or the tick changes
		 * nothing but a rebuild.
		 */
		private int type;
		private ArrayList<HashMap<String, String>> mData;
		
		public TableAdapter(Context context, ArrayList<HashMap<String, String>> data, int type)
		{	
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
			this.type = type;
			mData = data;
		}
		
		@Override
		public int getCount()
		{
			// A null list shows as an empty grid rather than throwing.
			return null != mData ? mData.size() : 0;
		}

		@Override
		public HashMap<String, String> getItem(int position)
		{
			return mData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Item ids are list positions, since options have no other identity.
			return position;
		}
		
		public ArrayList<HashMap<String, String>> getData()
		{
			return mData;
		}
		
		/**
		 * Replacing the list redraws the grid immediately, and because getView makes fresh
		 * checkboxes the boxes show unticked. The fragment lists are not touched.
		 */
		public void setData(ArrayList<HashMap<String, String>> data)
		{
			mData = data;
			this.notifyDataSetChanged();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A new view is inflated on every call and convertView is ignored, so no listener from
			// an earlier position is reused.
			View view = layoutInflater.inflate(R.layout.requirement_table_item, null);
			CheckBox contentCV = (CheckBox)view.findViewById(R.id.contentCB);
			contentCV.setText(mData.get(position).get(KEY_NAME));
			// The label is set before the listener is attached, so only user-driven changes reach
			// notifySqlList.
			contentCV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if(isChecked)
					{
						// Both branches pass this row's own fragment, so ticking and then
						// unticking the same box adds and then removes the same string.
						notifySqlList(type, 0, mData.get(position).get(KEY_SQL));
					}
					else
					{
						notifySqlList(type, 1, mData.get(position).get(KEY_SQL));
					}
				}
			});
			
			return view;
		}
	}

}
