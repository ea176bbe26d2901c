/*
 * A screen of checkbox grids that turns the user's car requirements into an SQL condition, counts
 * matching series and opens a result screen with that condition. initAdapterData fills eight
 * option groups, each option a display name paired with an SQL fragment. initView binds each group
 * to a TableAdapter tagged with a group number. Checking or unchecking a box calls notifySqlList,
 * which adds or removes the fragment in that group's list and then calls buildSql. buildSql
 * rebuilds requirementString from all the lists, asks DBHelper for the match count and updates the
 * count label and both buttons.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.db.DBHelper;
import cn.com.dordevel.widget.RequirementTableGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * Option lists and checked-condition lists are fields, so they outlive a destroyed view and are
 * reused when the view is created again.
 */
public class ChooseCarByRequirementFragment extends Fragment {

    /**
     * Prefix for every line this class writes through FileUtil.saveLog.
     */
    private static final String LOGTAG = "ChooseCarByRequirementFragment:";

    /**
     * Shows the match count built by buildSql and, when enabled, opens the result screen on click.
     */
    private TextView requirementTV;
    private TextView clearBtn;
    private RequirementTableGridView priceGV;
    /**
     * Each grid has its own adapter, rebuilt by every initView over the same option list.
     */
    private TableAdapter priceAdapter = null;
    private RequirementTableGridView levelGV;
    private TableAdapter levelAdapter = null;
    private RequirementTableGridView transmissionGV;
    private TableAdapter transmissionAdapter = null;
    private RequirementTableGridView countryGV;
    private TableAdapter countryAdapter = null;
    private RequirementTableGridView fuelGV;
    private TableAdapter fuelAdapter = null;
    private RequirementTableGridView volumeGV;
    private TableAdapter volumeAdapter = null;
    private RequirementTableGridView drivewayGV;
    private TableAdapter drivewayAdapter = null;
    private RequirementTableGridView otherGV;
    private TableAdapter otherAdapter = null;

    /**
     * Option rows per group, each a map with KEY_NAME for the label and KEY_SQL for the fragment;
     * filled once by initAdapterData.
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
     * Map keys shared by initAdapterData, TableAdapter.getView and the checkbox listener.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_SQL = "sql";

    /**
     * Fragments for the currently checked boxes of each group, in check order; addSqlList keeps
     * each fragment at most once.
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
     * WHERE-style text last built by buildSql; passed to DBHelper for the count and to the result
     * activity as an extra.
     */
    private String requirementString = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.requirement_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-empty option list means this instance already ran once and only its view is being
        // rebuilt.
        boolean recreated = !priceData.isEmpty();
        if (!recreated) {
            // Skipped on rebuild, since running it again would append every option a second time.
            initAdapterData();
        }
        // Runs on every creation because the old views and adapters belonged to the destroyed
        // view.
        initView();
        if (recreated) {
            // The new grids show every box unchecked, so the kept conditions are dropped too.
            requirementString = "";
            notifySqlList(99, 99, null);
        }
    }

    /**
     * Builds the option rows for all eight groups; labels and fragments are literal, and the
     * fragments are later joined into the query text unchanged.
     */
    private void initAdapterData() {
        // One scratch map is reused for every option; both keys are overwritten before each add.
        HashMap<String, String> temp = new HashMap<String, String>();
        temp.put(KEY_NAME, "5万以下");
        temp.put(KEY_SQL, "price < 5");
        // The clone gives each row its own map; adding temp itself would make every row the same
        // map holding the last values written.
        this.priceData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "5-8万");
        // Ranges share their end points, so a price of exactly 8 matches both 5-8 and 8-12; within
        // one group these are joined by OR.
        temp.put(KEY_SQL, "(price >= 5 AND price <= 8)");
        this.priceData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "8-12万");
        temp.put(KEY_SQL, "(price >= 8 AND price <= 12)");
        this.priceData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "12-18万");
        temp.put(KEY_SQL, "(price >= 12 AND price <= 18)");
        this.priceData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "18-25万");
        temp.put(KEY_SQL, "(price >= 18 AND price <= 25)");
        this.priceData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "25-35万");
        temp.put(KEY_SQL, "(price >= 25 AND price <= 35)");
        this.priceData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "35-50万");
        temp.put(KEY_SQL, "(price >= 35 AND price <=50)");
        this.priceData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "50万以上");
        temp.put(KEY_SQL, "price > 50");
        this.priceData.add((HashMap<String, String>) temp.clone());

        // LIKE without a wildcard matches the whole value, so '大型车' below does not match a level
        // of '中大型车'.
        temp.put(KEY_NAME, "微型车");
        temp.put(KEY_SQL, "level LIKE '微型车'");
        this.levelData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "小型车");
        temp.put(KEY_SQL, "level LIKE '小型车'");
        this.levelData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "紧凑型车");
        temp.put(KEY_SQL, "level LIKE '紧凑型车'");
        this.levelData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "中型车");
        temp.put(KEY_SQL, "level LIKE '中型车'");
        this.levelData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "豪华车");
        temp.put(KEY_SQL, "level LIKE '豪华车'");
        this.levelData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "SUV");
        temp.put(KEY_SQL, "level LIKE 'SUV'");
        this.levelData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "MPV");
        temp.put(KEY_SQL, "level LIKE 'MPV'");
        this.levelData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "跑车");
        temp.put(KEY_SQL, "level LIKE '跑车'");
        this.levelData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "旅行车");
        temp.put(KEY_SQL, "level LIKE '旅行车'");
        this.levelData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "皮卡");
        temp.put(KEY_SQL, "level LIKE '皮卡'");
        this.levelData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "微面");
        temp.put(KEY_SQL, "level LIKE '微面'");
        this.levelData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "中大型车");
        temp.put(KEY_SQL, "level LIKE '中大型车'");
        this.levelData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "大型车");
        temp.put(KEY_SQL, "level LIKE '大型车'");
        this.levelData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "轻客");
        temp.put(KEY_SQL, "level LIKE '轻客'");
        this.levelData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "微卡");
        temp.put(KEY_SQL, "level LIKE '微卡'");
        this.levelData.add((HashMap<String, String>) temp.clone());

        temp.put(KEY_NAME, "手动");
        // The two transmission options split the column: exactly 'MT' versus any other value.
        temp.put(KEY_SQL, "transmission LIKE 'MT'");
        this.transmissionData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "自动");
        temp.put(KEY_SQL, "(transmission NOT LIKE 'MT')");
        this.transmissionData.add((HashMap<String, String>) temp.clone());

        temp.put(KEY_NAME, "中国");
        // Countries are stored as integer codes 1 to 9, one per label in this order.
        temp.put(KEY_SQL, "country = 1");
        this.countryData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "德国");
        temp.put(KEY_SQL, "country = 2");
        this.countryData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "日本");
        temp.put(KEY_SQL, "country = 3");
        this.countryData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "美国");
        temp.put(KEY_SQL, "country = 4");
        this.countryData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "韩国");
        temp.put(KEY_SQL, "country = 5");
        this.countryData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "法国");
        temp.put(KEY_SQL, "country = 6");
        this.countryData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "英国");
        temp.put(KEY_SQL, "country = 7");
        this.countryData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "意大利");
        temp.put(KEY_SQL, "country = 8");
        this.countryData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "其他");
        temp.put(KEY_SQL, "country = 9");
        this.countryData.add((HashMap<String, String>) temp.clone());

        temp.put(KEY_NAME, "汽油");
        temp.put(KEY_SQL, "fuel LIKE '汽油'");
        this.fuelData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "柴油");
        temp.put(KEY_SQL, "fuel LIKE '柴油'");
        this.fuelData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "电动");
        temp.put(KEY_SQL, "fuel LIKE '电动'");
        this.fuelData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "油电混合");
        temp.put(KEY_SQL, "fuel LIKE '油电混合'");
        this.fuelData.add((HashMap<String, String>) temp.clone());

        temp.put(KEY_NAME, "1.0L以下");
        // Volume fragments are not wrapped in parentheses, but buildSql wraps the whole group, so
        // the inner AND still binds before the group's OR.
        temp.put(KEY_SQL, "volume < 1.0");
        this.volumeData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "1.0-1.4L");
        temp.put(KEY_SQL, "volume >= 1.0 AND volume <= 1.4");
        this.volumeData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "1.4-1.6L");
        temp.put(KEY_SQL, "volume >= 1.4 AND volume <= 1.6");
        this.volumeData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "1.6-2.0L");
        temp.put(KEY_SQL, "volume >= 1.6 AND volume <= 2.0");
        this.volumeData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "2.0-2.5L");
        temp.put(KEY_SQL, "volume >= 2.0 AND volume <= 2.5");
        this.volumeData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "2.5L以上");
        temp.put(KEY_SQL, "volume > 2.5");
        this.volumeData.add((HashMap<String, String>) temp.clone());

        temp.put(KEY_NAME, "前驱");
        // The leading % makes this a suffix match, so any drive_way value ending in the text
        // matches.
        temp.put(KEY_SQL, "drive_way LIKE '%前驱'");
        this.drivewayData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "后驱");
        temp.put(KEY_SQL, "drive_way LIKE '%后驱'");
        this.drivewayData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "四驱");
        temp.put(KEY_SQL, "drive_way LIKE '%四驱'");
        this.drivewayData.add((HashMap<String, String>) temp.clone());

        temp.put(KEY_NAME, "儿童座椅接口");
        // Each extra feature is a flag column tested for 1; buildSql joins this group with AND, so
        // a car must have every feature checked.
        temp.put(KEY_SQL, "chirld_seat = 1");
        this.otherData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "胎压监测");
        temp.put(KEY_SQL, "pressure_test = 1");
        this.otherData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "无钥匙启动");
        temp.put(KEY_SQL, "keyless_start = 1");
        this.otherData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "ESP");
        temp.put(KEY_SQL, "esp = 1");
        this.otherData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "上坡辅助");
        temp.put(KEY_SQL, "upslope_auxiliary = 1");
        this.otherData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "全景天窗");
        temp.put(KEY_SQL, "vista_sunroof = 1");
        this.otherData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "定速巡航");
        temp.put(KEY_SQL, "cruise_control = 1");
        this.otherData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "泊车辅助");
        temp.put(KEY_SQL, "parking_assist = 1");
        this.otherData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "真皮座椅");
        temp.put(KEY_SQL, "leather_seat = 1");
        this.otherData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "GPS导航");
        temp.put(KEY_SQL, "gps = 1");
        this.otherData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "日间行车灯");
        temp.put(KEY_SQL, "daytime_driving_lights = 1");
        this.otherData.add((HashMap<String, String>) temp.clone());
        temp.put(KEY_NAME, "自动空调");
        temp.put(KEY_SQL, "auto_air = 1");
        this.otherData.add((HashMap<String, String>) temp.clone());
    }

    private void initView() {
        // Lookups go through the activity's view tree, so this must run after onCreateView has
        // inflated the layout.
        requirementTV = (TextView) getActivity().findViewById(R.id.requirementTV);
        requirementTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens while no condition has been built.
                if (StringUtils.isNotBlank(requirementString)) {
                    FileUtil.saveLog(LOGTAG + "requirementTV|onClick():" + requirementString);
                    Intent intent = new Intent(getActivity(), ChooseCarByRequirementResultActivity.class);
                    intent.putExtra("requirementString", requirementString);
                    startActivity(intent);
                }
            }
        });
        clearBtn = (TextView) getActivity().findViewById(R.id.clearBtn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // buildSql only rewrites requirementString when at least one condition is left, so
                // the clear must blank it here before the rebuild.
                requirementString = "";
                notifySqlList(99, 99, null);
                // Redrawing makes getView inflate new item views, which is how the cleared boxes
                // show up in the grids.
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
        // The third constructor argument is the group number that notifySqlList switches on; each
        // adapter's number must match the case that holds its own list.
        priceGV = (RequirementTableGridView) getActivity().findViewById(R.id.priceGV);
        priceAdapter = new TableAdapter(getActivity(), priceData, 0);
        priceGV.setAdapter(priceAdapter);
        levelGV = (RequirementTableGridView) getActivity().findViewById(R.id.levelGV);
        levelAdapter = new TableAdapter(getActivity(), levelData, 1);
        levelGV.setAdapter(levelAdapter);
        transmissionGV = (RequirementTableGridView) getActivity().findViewById(R.id.transmissionGV);
        transmissionAdapter = new TableAdapter(getActivity(), transmissionData, 2);
        transmissionGV.setAdapter(transmissionAdapter);
        countryGV = (RequirementTableGridView) getActivity().findViewById(R.id.countryGV);
        countryAdapter = new TableAdapter(getActivity(), countryData, 3);
        countryGV.setAdapter(countryAdapter);
        // Group numbers follow notifySqlList, not the layout: volume is 4, drive way 5, other 6
        // and fuel 7.
        volumeGV = (RequirementTableGridView) getActivity().findViewById(R.id.volumeGV);
        volumeAdapter = new TableAdapter(getActivity(), volumeData, 4);
        volumeGV.setAdapter(volumeAdapter);
        drivewayGV = (RequirementTableGridView) getActivity().findViewById(R.id.drivewayGV);
        drivewayAdapter = new TableAdapter(getActivity(), drivewayData, 5);
        drivewayGV.setAdapter(drivewayAdapter);
        otherGV = (RequirementTableGridView) getActivity().findViewById(R.id.otherGV);
        otherAdapter = new TableAdapter(getActivity(), otherData, 6);
        otherGV.setAdapter(otherAdapter);
        fuelGV = (RequirementTableGridView) getActivity().findViewById(R.id.fuelGV);
        fuelAdapter = new TableAdapter(getActivity(), fuelData, 7);
        fuelGV.setAdapter(fuelAdapter);
    }

    /**
     * Adapter for one option grid; shows one checkbox per row and reports checks to notifySqlList
     * under its group number.
     */
    private class TableAdapter extends BaseAdapter {

        private ArrayList<HashMap<String, String>> mData;
        private LayoutInflater layoutInflater;
        private Context context;
        /**
         * Group number passed to notifySqlList on each check change.
         */
        private int type;

        public TableAdapter(Context context, ArrayList<HashMap<String, String>> data, int type) {
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
            this.type = type;
            this.mData = data;
        }

        @Override
        public int getCount() {
            // A null list shows an empty grid.
            return mData != null ? mData.size() : 0;
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public ArrayList<HashMap<String, String>> getData() {
            return mData;
        }

        /**
         * Replaces the rows and redraws the grid; the checked-condition lists are not touched.
         */
        public void setData(ArrayList<HashMap<String, String>> data) {
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is ignored and a new item is inflated for every call, so a redrawn item
            // never keeps the previous view's check state.
            convertView = layoutInflater.inflate(R.layout.requirement_table_item, null);
            CheckBox contentCV = (CheckBox) convertView.findViewById(R.id.contentCB);
            contentCV.setText(mData.get(position).get(KEY_NAME));
            contentCV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking adds this row's fragment (action 0); unchecking removes it (action
                    // 1).
                    if (isChecked) {
                        notifySqlList(type, 0, mData.get(position).get(KEY_SQL));
                    } else {
                        notifySqlList(type, 1, mData.get(position).get(KEY_SQL));
                    }
                }
            });
            return convertView;
        }

    }

    // type selects the filter group (99 clears every group); actionType 0 adds the condition, anything else removes it
    private void notifySqlList(int type, int actionType, String sqlString) {

        // A group number outside 0 to 7 and 99 changes no list, but buildSql still runs.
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
            case 7:
                if (actionType == 0) {
                    addSqlList(fuelSqlList, sqlString);
                } else {
                    removeSqlList(fuelSqlList, sqlString);
                }
                break;
            // Clear path used by the clear button and by view rebuilds; the null fragment is never
            // read here.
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
        // Every change, including a clear, recomputes the condition, the count and the button
        // states.
        buildSql();
    }

    /**
     * Appends the fragment to the group list unless an equal string is already there.
     */
    private void addSqlList(ArrayList<String> list, String sqlString) {
        // StringUtils.equals compares by content and treats two nulls as equal, so a duplicate
        // check never adds the same fragment twice.
        if (list != null) {
            for (String str : list) {
                if (StringUtils.equals(sqlString, str)) {
                    return;
                }
            }
            // Appending keeps the order in which boxes were checked, which is the order the
            // fragments appear in the built condition.
            list.add(sqlString);
        } else {
            list = new ArrayList<String>();
            list.add(sqlString);
        }
    }

    /**
     * Removes entries equal to the fragment; an absent fragment leaves the list as it was.
     */
    private void removeSqlList(ArrayList<String> list, String sqlString) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (StringUtils.equals(sqlString, list.get(i))) {
                    // After a removal the next element shifts into index i and is not compared;
                    // since addSqlList stores each fragment at most once, one match is all there
                    // is.
                    list.remove(i);
                }
            }
        }
    }

    /**
     * Joins each group's fragments and then the groups: within a group by OR (other by AND), each
     * group in parentheses, groups joined by AND in the order price, level, transmission, country,
     * fuel, volume, drive way, other.
     */
    private void buildSql() {
        String priceSqlString = null;
        String levelSqlString = null;
        String transmissionSqlString = null;
        String countrySqlString = null;
        String fuelSqlString = null;
        String volumeSqlString = null;
        String drivewaySqlString = null;
        String otherSqlString = null;
        ArrayList<String> sqlStringList = new ArrayList<String>();
        // The first fragment starts the string and later ones are prefixed with OR; an empty list
        // leaves it null, which isNotBlank treats as blank.
        for (int i = 0; i < priceSqlList.size(); i++) {
            if (i > 0) {
                priceSqlString += " OR " + priceSqlList.get(i);
            } else {
                priceSqlString = priceSqlList.get(i);
            }
        }
        // Only groups with at least one checked box become part of the condition.
        if (StringUtils.isNotBlank(priceSqlString)) {
            priceSqlString = "(" + priceSqlString + ")";
            sqlStringList.add(priceSqlString);
        }
        for (int i = 0; i < levelSqlList.size(); i++) {
            if (i > 0) {
                levelSqlString += " OR " + levelSqlList.get(i);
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
                transmissionSqlString += " OR " + transmissionSqlList.get(i);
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
                countrySqlString += " OR " + countrySqlList.get(i);
            } else {
                countrySqlString = countrySqlList.get(i);
            }
        }
        if (StringUtils.isNotBlank(countrySqlString)) {
            countrySqlString = "(" + countrySqlString + ")";
            sqlStringList.add(countrySqlString);
        }
        for (int i = 0; i < fuelSqlList.size(); i++) {
            if (i > 0) {
                fuelSqlString += " OR " + fuelSqlList.get(i);
            } else {
                fuelSqlString = fuelSqlList.get(i);
            }
        }
        if (StringUtils.isNotBlank(fuelSqlString)) {
            fuelSqlString = "(" + fuelSqlString + ")";
            sqlStringList.add(fuelSqlString);
        }
        for (int i = 0; i < volumeSqlList.size(); i++) {
            if (i > 0) {
                volumeSqlString += " OR " + volumeSqlList.get(i);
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
                drivewaySqlString += " OR " + drivewaySqlList.get(i);
            } else {
                drivewaySqlString = drivewaySqlList.get(i);
            }
        }
        if (StringUtils.isNotBlank(drivewaySqlString)) {
            drivewaySqlString = "(" + drivewaySqlString + ")";
            sqlStringList.add(drivewaySqlString);
        }
        // Unlike the other groups, features are joined by AND.
        for (int i = 0; i < otherSqlList.size(); i++) {
            if (i > 0) {
                otherSqlString += " AND " + otherSqlList.get(i);
            } else {
                otherSqlString = otherSqlList.get(i);
            }
        }
        if (StringUtils.isNotBlank(otherSqlString)) {
            otherSqlString = "(" + otherSqlString + ")";
            sqlStringList.add(otherSqlString);
        }

        // Example: checking '5万以下', then '5-8万', then '德国' gives (price < 5 OR (price >= 5 AND
        // price <= 8)) AND (country = 2).
        if (sqlStringList.size() > 0) {
            for (int i = 0; i < sqlStringList.size(); i++) {
                if (i > 0) {
                    requirementString += " AND " + sqlStringList.get(i);
                } else {
                    // The first group overwrites the previous text, so the string is rebuilt from
                    // scratch rather than appended to.
                    requirementString = sqlStringList.get(i);
                }
            }

            int count = 0;
            // The count comes from DBHelper.requirementSeriesCount, run with the condition just
            // built.
            DBHelper dbHelper = DBHelper.getInstance(getActivity());
            count = dbHelper.requirementSeriesCount(requirementString);
            if (count > 0) {
                requirementTV.setText("为您找到" + count + "个车型");
                requirementTV.setEnabled(true);
                clearBtn.setEnabled(true);
            } else {
                requirementTV.setText("为您找到0个车型");
                requirementTV.setEnabled(false);
                clearBtn.setEnabled(true);
            }

        } else {
            requirementTV.setText("为您找到0个车型");
            requirementTV.setEnabled(false);
            clearBtn.setEnabled(false);
        }

        // Logs the current condition after every rebuild, including the clear path.
        FileUtil.saveLog(LOGTAG + "buildSql():" + requirementString);
    }
}
