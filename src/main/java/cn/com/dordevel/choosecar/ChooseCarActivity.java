/*
 * Builds a car-series filter screen from a price range bar and eleven grids of selectable options,
 * where each option carries a SQL fragment. After every change the combined condition is counted
 * through DBHelper, and on confirm it is handed to ChooseCarByRequirementResultActivity. Static
 * parallel arrays supply each option's label and fragment; initData turns them into ItemBean lists
 * behind one adapter per grid, and initView then wires the grids, the range bar and the buttons.
 * Each grid click toggles one ItemBean's checked flag and its place in that category's selection
 * list, rebuilds that category's OR-joined condition, and refreshes the count. getGlobalCondition
 * ANDs the price condition with every non-blank category condition, and reset restores the
 * preselected level and the 15 to 30 price span.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.R;
import cn.com.dordevel.util.db.DBHelper;
import cn.com.dordevel.widget.RequirementTableGridView;
import cn.com.dordevel.widget.rangebar.RangeBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Serves as its own listener for the confirm and "more" clicks and for three range bar callbacks:
 * pin label text, live pin movement, and pin release.
 */
public class ChooseCarActivity extends BaseFragmentActivity implements View.OnClickListener, RangeBar.OnRangeBarTextListener, RangeBar.OnRangeBarChangeListener, RangeBar.OnRangeBarActionUpListener {

    public static final String TAG = ChooseCarActivity.class.getSimpleName();

    /**
     * Item id of the single options-menu entry; onOptionsItemSelected matches on it to run the
     * reset.
     */
    private static final int MENU_ITEM_RESET = 0;

    /**
     * Category tags given to each grid's OnItemClickListenerImpl so one listener class can route
     * clicks to the right handler; they only need to be distinct.
     */
    private static final int TYPE_LEVEL = 1;
    private static final int TYPE_COUNTRY = 2;
    private static final int TYPE_MANUFACTURER = 3;
    private static final int TYPE_TRANSMISSION = 4;
    private static final int TYPE_BODY = 5;
    private static final int TYPE_VOLUME = 6;
    private static final int TYPE_FUEL = 7;
    private static final int TYPE_DRIVE = 8;
    private static final int TYPE_DISCHARGE = 9;
    private static final int TYPE_SEATING = 10;
    private static final int TYPE_CONFIGURE = 11;

    /**
     * Price bounds in range bar tick indexes, which the price text and the conditions use directly
     * as prices in 万; a left pin at or below 0 means no lower bound.
     */
    private static final int DEFAULT_MIN_PRICE = 0;
    private static final int DEFAULT_MAX_PRICE = 101;
    /**
     * Initial and reset pin positions, giving the starting condition "price >= 15 AND price <=
     * 30".
     */
    private static final int DEFAULT_LEFT_PRICE = 15;
    private static final int DEFAULT_RIGHT_PRICE = 30;
    /**
     * A right pin index above this value means no upper bound, and its pin label reads "100+".
     */
    private static final int DEFAULT_LIMIT_PRICE = 100;

    /**
     * Compared against TEXT_LEVEL entries in initData; if no entry equals it, no level starts
     * selected and reset selects none.
     */
    private static final String DEFAULT_LEVEL = "中型车";

    /**
     * Display labels for each grid, index-aligned with the CONDITION array of the same category.
     */
    private static final String[] TEXT_LEVEL;
    private static final String[] TEXT_COUNTRY;
    private static final String[] TEXT_MANUFACTURER;
    private static final String[] TEXT_TRANSMISSION;
    private static final String[] TEXT_BODY;
    private static final String[] TEXT_VOLUME;
    private static final String[] TEXT_FUEL;
    private static final String[] TEXT_DRIVE;
    private static final String[] TEXT_DISCHARGE;
    private static final String[] TEXT_SEATING;
    private static final String[] TEXT_CONFIGURE;

    /**
     * SQL fragments, one per label at the same index; getSubCondition ORs the selected ones and
     * getGlobalCondition ANDs the categories together.
     */
    private static final String[] CONDITION_LEVEL;
    private static final String[] CONDITION_COUNTRY;
    private static final String[] CONDITION_MANUFACTURER;
    private static final String[] CONDITION_TRANSMISSION;
    private static final String[] CONDITION_BODY;
    private static final String[] CONDITION_VOLUME;
    private static final String[] CONDITION_FUEL;
    private static final String[] CONDITION_DRIVE;
    private static final String[] CONDITION_DISCHARGE;
    private static final String[] CONDITION_SEATING;
    private static final String[] CONDITION_CONFIGURE;

    /**
     * Level cell drawables, index-aligned with the non-blank entries of TEXT_LEVEL.
     */
    private static final int[] RESOURCE_NORMAL;
    private static final int[] RESOURCE_SELECTED;

    /**
     * The bean whose label equals DEFAULT_LEVEL, kept so that initData and reset can mark it
     * selected; it stays null if nothing matched.
     */
    private ItemBean defaultLevelItemBean;

    /**
     * Selected beans per category in click order. Membership, not the checked flag, decides
     * whether a click selects or deselects, so the list and the flag must always be changed
     * together.
     */
    private List<ItemBean> levelItemList = new ArrayList<ItemBean>();
    private List<ItemBean> countryItemList = new ArrayList<ItemBean>();
    private List<ItemBean> manufacturerItemList = new ArrayList<ItemBean>();
    private List<ItemBean> transmissionItemList = new ArrayList<ItemBean>();
    private List<ItemBean> bodyItemList = new ArrayList<ItemBean>();
    private List<ItemBean> volumeItemList = new ArrayList<ItemBean>();
    private List<ItemBean> fuelItemList = new ArrayList<ItemBean>();
    private List<ItemBean> driveItemList = new ArrayList<ItemBean>();
    private List<ItemBean> dischargeItemList = new ArrayList<ItemBean>();
    private List<ItemBean> seatingItemList = new ArrayList<ItemBean>();
    private List<ItemBean> configureItemList = new ArrayList<ItemBean>();

    private RangeBar priceRange;
    private TextView priceText;
    private RequirementTableGridView levelGrid;
    private RequirementTableGridView countryGrid;
    private RequirementTableGridView manufacturerGrid;
    private RequirementTableGridView transmissionGrid;
    private RequirementTableGridView bodyGrid;
    private RequirementTableGridView volumeGrid;
    private RequirementTableGridView fuelGrid;
    private RequirementTableGridView driveGrid;
    private RequirementTableGridView dischargeGrid;
    private RequirementTableGridView seatingGrid;
    private RequirementTableGridView configureGrid;

    /**
     * moreLayout stays visible until tapped, which hides it and shows expandLayout with the extra
     * categories; reset swaps them back.
     */
    private TextView confirmText;
    private ScrollView scrollView;
    private View moreLayout;
    private View expandLayout;

    /**
     * Level uses its own adapter type, because only level beans carry the normal and selected
     * drawables.
     */
    private ChooseCarLevelAdapter levelAdapter;
    private ChooseCarAdapter countryAdapter;
    private ChooseCarAdapter manufacturerAdapter;
    private ChooseCarAdapter transmissionAdapter;
    private ChooseCarAdapter bodyAdapter;
    private ChooseCarAdapter volumeAdapter;
    private ChooseCarAdapter fuelAdapter;
    private ChooseCarAdapter driveAdapter;
    private ChooseCarAdapter dischargeAdapter;
    private ChooseCarAdapter seatingAdapter;
    private ChooseCarAdapter configureAdapter;

    /**
     * Current fragment per category. A null or blank value means that category does not filter and
     * is left out of getGlobalCondition; priceCondition is set in initData and again on every pin
     * release.
     */
    private String priceCondition;
    private String levelCondition;
    private String countryCondition;
    private String manufacturerCondition;
    private String transmissionCondition;
    private String bodyCondition;
    private String volumeCondition;
    private String fuelCondition;
    private String driveCondition;
    private String dischargeCondition;
    private String seatingCondition;
    private String configureCondition;

    /**
     * One grid cell: its label, its SQL fragment, whether it is selected, and two drawables.
     * ItemBean does not override equals, so the contains and remove calls on the selection lists
     * compare by identity.
     */
    public class ItemBean {

        private String text;
        private String condition;

        /**
         * Kept true exactly while the bean is in its category's selection list; the adapters are
         * notified after each change.
         */
        private boolean checked;
        /**
         * Only level beans set these drawables; beans in the other categories keep 0.
         */
        private int normalResId;
        private int selectedResId;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getCondition() {
            return condition;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public int getNormalResId() {
            return normalResId;
        }

        public void setNormalResId(int normalResId) {
            this.normalResId = normalResId;
        }

        public int getSelectedResId() {
            return selectedResId;
        }

        public void setSelectedResId(int selectedResId) {
            this.selectedResId = selectedResId;
        }

    }

    /**
     * Per-grid click listener that forwards the clicked item's id to the handler chosen by its
     * category tag.
     */
    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

        private int type;

        public OnItemClickListenerImpl(int type) {
            super();

            this.type = type;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A negative id is dropped, and any other id is cast and used as an adapter position,
            // so each adapter's item ids must equal item positions.
            if (id < 0) {
                return;
            }

            // An unknown tag falls through to default and the click is ignored.
            switch (type) {
            case TYPE_LEVEL:
                ChooseCarActivity.this.onLevelItemClick((int) id);
                break;
            case TYPE_COUNTRY:
                ChooseCarActivity.this.onCountryItemClick((int) id);
                break;
            case TYPE_MANUFACTURER:
                ChooseCarActivity.this.onManufacturerItemClick((int) id);
                break;
            case TYPE_TRANSMISSION:
                ChooseCarActivity.this.onTransmissionItemClick((int) id);
                break;
            case TYPE_BODY:
                ChooseCarActivity.this.onBodyItemClick((int) id);
                break;
            case TYPE_VOLUME:
                ChooseCarActivity.this.onVolumeItemClick((int) id);
                break;
            case TYPE_FUEL:
                ChooseCarActivity.this.onFuelItemClick((int) id);
                break;
            case TYPE_DRIVE:
                ChooseCarActivity.this.onDriveItemClick((int) id);
                break;
            case TYPE_DISCHARGE:
                ChooseCarActivity.this.onDischargeItemClick((int) id);
                break;
            case TYPE_SEATING:
                ChooseCarActivity.this.onSeatingItemClick((int) id);
                break;
            case TYPE_CONFIGURE:
                ChooseCarActivity.this.onConfigureItemClick((int) id);
                break;
            default:
                break;
            }
        }

    }

    public ChooseCarActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, because initView binds the adapters that initData
        // creates and its first count reads the conditions that initData sets.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_car_layout);

        initData();

        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the reset entry with id MENU_ITEM_RESET and always shows it in the action bar.
        menu.add(Menu.NONE, MENU_ITEM_RESET, Menu.NONE, "重置").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reset is handled here, and the call still reaches the superclass so its own menu
        // handling runs.
        switch (item.getItemId()) {
        case MENU_ITEM_RESET:
            onResetItemClick();
            break;
        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // A blank label leaves an empty bean with no text, no condition and drawable ids of 0.
        // That is why TEXT_LEVEL can hold twelve entries while CONDITION_LEVEL and both resource
        // arrays hold ten: those arrays are read only for the non-blank indexes 0 to 9.
        List<ItemBean> levelData = new ArrayList<ItemBean>();
        for (int i = 0; i < TEXT_LEVEL.length; i++) {
            ItemBean itemBean = new ItemBean();
            if (StringUtils.isNotBlank(TEXT_LEVEL[i])) {
                itemBean.setText(TEXT_LEVEL[i]);
                itemBean.setCondition(CONDITION_LEVEL[i]);
                itemBean.setNormalResId(RESOURCE_NORMAL[i]);
                itemBean.setSelectedResId(RESOURCE_SELECTED[i]);

                // With the arrays as given, index 3 matches, so the middle level becomes the
                // default selection.
                if (DEFAULT_LEVEL.equals(TEXT_LEVEL[i])) {
                    defaultLevelItemBean = itemBean;
                }
            }

            levelData.add(itemBean);
        }

        // The remaining categories copy label and fragment only, with no drawables and no default
        // selection; each CONDITION array must be at least as long as its TEXT array, or this loop
        // throws.
        List<ItemBean> countryData = new ArrayList<ItemBean>();
        for (int i = 0; i < TEXT_COUNTRY.length; i++) {
            ItemBean itemBean = new ItemBean();
            itemBean.setText(TEXT_COUNTRY[i]);
            itemBean.setCondition(CONDITION_COUNTRY[i]);

            countryData.add(itemBean);
        }

        List<ItemBean> manufacturerData = new ArrayList<ItemBean>();
        for (int i = 0; i < TEXT_MANUFACTURER.length; i++) {
            ItemBean itemBean = new ItemBean();
            itemBean.setText(TEXT_MANUFACTURER[i]);
            itemBean.setCondition(CONDITION_MANUFACTURER[i]);

            manufacturerData.add(itemBean);
        }

        List<ItemBean> transmissionData = new ArrayList<ItemBean>();
        for (int i = 0; i < TEXT_TRANSMISSION.length; i++) {
            ItemBean itemBean = new ItemBean();
            itemBean.setText(TEXT_TRANSMISSION[i]);
            itemBean.setCondition(CONDITION_TRANSMISSION[i]);

            transmissionData.add(itemBean);
        }

        List<ItemBean> bodyData = new ArrayList<ItemBean>();
        for (int i = 0; i < TEXT_BODY.length; i++) {
            ItemBean itemBean = new ItemBean();
            itemBean.setText(TEXT_BODY[i]);
            itemBean.setCondition(CONDITION_BODY[i]);

            bodyData.add(itemBean);
        }

        List<ItemBean> volumeData = new ArrayList<ItemBean>();
        for (int i = 0; i < TEXT_VOLUME.length; i++) {
            ItemBean itemBean = new ItemBean();
            itemBean.setText(TEXT_VOLUME[i]);
            itemBean.setCondition(CONDITION_VOLUME[i]);

            volumeData.add(itemBean);
        }

        List<ItemBean> fuelData = new ArrayList<ItemBean>();
        for (int i = 0; i < TEXT_FUEL.length; i++) {
            ItemBean itemBean = new ItemBean();
            itemBean.setText(TEXT_FUEL[i]);
            itemBean.setCondition(CONDITION_FUEL[i]);

            fuelData.add(itemBean);
        }

        List<ItemBean> driveData = new ArrayList<ItemBean>();
        for (int i = 0; i < TEXT_DRIVE.length; i++) {
            ItemBean itemBean = new ItemBean();
            itemBean.setText(TEXT_DRIVE[i]);
            itemBean.setCondition(CONDITION_DRIVE[i]);

            driveData.add(itemBean);
        }

        List<ItemBean> dischargeData = new ArrayList<ItemBean>();
        for (int i = 0; i < TEXT_DISCHARGE.length; i++) {
            ItemBean itemBean = new ItemBean();
            itemBean.setText(TEXT_DISCHARGE[i]);
            itemBean.setCondition(CONDITION_DISCHARGE[i]);

            dischargeData.add(itemBean);
        }

        List<ItemBean> seatingData = new ArrayList<ItemBean>();
        for (int i = 0; i < TEXT_SEATING.length; i++) {
            ItemBean itemBean = new ItemBean();
            itemBean.setText(TEXT_SEATING[i]);
            itemBean.setCondition(CONDITION_SEATING[i]);

            seatingData.add(itemBean);
        }

        List<ItemBean> configureData = new ArrayList<ItemBean>();
        for (int i = 0; i < TEXT_CONFIGURE.length; i++) {
            ItemBean itemBean = new ItemBean();
            itemBean.setText(TEXT_CONFIGURE[i]);
            itemBean.setCondition(CONDITION_CONFIGURE[i]);

            configureData.add(itemBean);
        }

        // Each adapter receives its category's full bean list; the selection lists hold references
        // to these same beans, so setChecked on a listed bean changes what the adapter shows after
        // notifyDataSetChanged.
        levelAdapter = new ChooseCarLevelAdapter(this, levelData);
        countryAdapter = new ChooseCarAdapter(this, countryData);
        manufacturerAdapter = new ChooseCarAdapter(this, manufacturerData);
        transmissionAdapter = new ChooseCarAdapter(this, transmissionData);
        bodyAdapter = new ChooseCarAdapter(this, bodyData);
        volumeAdapter = new ChooseCarAdapter(this, volumeData);
        fuelAdapter = new ChooseCarAdapter(this, fuelData);
        driveAdapter = new ChooseCarAdapter(this, driveData);
        dischargeAdapter = new ChooseCarAdapter(this, dischargeData);
        seatingAdapter = new ChooseCarAdapter(this, seatingData);
        configureAdapter = new ChooseCarAdapter(this, configureData);

        // Preselects the default level in both places that must agree, the flag and the list,
        // before its condition is built.
        if (defaultLevelItemBean != null) {
            defaultLevelItemBean.setChecked(true);
            levelItemList.add(defaultLevelItemBean);
        }

        // The price condition has the same form that onActionUp produces for two inner pins.
        priceCondition = "price >= " + DEFAULT_LEFT_PRICE + " AND price <= " + DEFAULT_RIGHT_PRICE;
        // With the default level this yields "(level = '中型车')".
        levelCondition = getSubCondition(levelItemList);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Disables the base activity's sliding menu for this screen.
        setSlidingMenu(false);
        setTitle("帮您选车");

        confirmText = (TextView) findViewById(R.id.choose_confirm_text);
        scrollView = (ScrollView) findViewById(R.id.choose_scrollview);
        priceText = (TextView) findViewById(R.id.choose_price_text);
        priceRange = (RangeBar) findViewById(R.id.choose_price_rangebar);
        levelGrid = (RequirementTableGridView) findViewById(R.id.choose_level_grid);
        countryGrid = (RequirementTableGridView) findViewById(R.id.choose_country_grid);
        moreLayout = findViewById(R.id.choose_more_layout);
        expandLayout = findViewById(R.id.choose_expand_layout);
        manufacturerGrid = (RequirementTableGridView) findViewById(R.id.choose_manufacturer_grid);
        transmissionGrid = (RequirementTableGridView) findViewById(R.id.choose_transmission_grid);
        bodyGrid = (RequirementTableGridView) findViewById(R.id.choose_body_grid);
        volumeGrid = (RequirementTableGridView) findViewById(R.id.choose_volume_grid);
        fuelGrid = (RequirementTableGridView) findViewById(R.id.choose_fuel_grid);
        driveGrid = (RequirementTableGridView) findViewById(R.id.choose_drive_grid);
        dischargeGrid = (RequirementTableGridView) findViewById(R.id.choose_discharge_grid);
        seatingGrid = (RequirementTableGridView) findViewById(R.id.choose_seating_grid);
        configureGrid = (RequirementTableGridView) findViewById(R.id.choose_configure_grid);

        // Places the pins at 15 and 30 before the listeners are attached.
        priceRange.setRangePinsByValue(DEFAULT_LEFT_PRICE, DEFAULT_RIGHT_PRICE);
        priceRange.setPinTextListener(this);
        priceRange.setOnRangeBarChangeListener(this);
        priceRange.setOnRangeBarActionUpListener(this);

        // Only the level grid gets a fixed item height and 1-pixel spacing; the other grids keep
        // the widget's defaults.
        levelGrid.setItemHeight(90);
        levelGrid.setItemHorizontalSpacing(1);
        levelGrid.setItemVerticalSpacing(1);
        levelGrid.setAdapter(levelAdapter);
        levelGrid.setOnItemClickListener(new OnItemClickListenerImpl(TYPE_LEVEL));
        countryGrid.setAdapter(countryAdapter);
        countryGrid.setOnItemClickListener(new OnItemClickListenerImpl(TYPE_COUNTRY));
        manufacturerGrid.setAdapter(manufacturerAdapter);
        manufacturerGrid.setOnItemClickListener(new OnItemClickListenerImpl(TYPE_MANUFACTURER));
        transmissionGrid.setAdapter(transmissionAdapter);
        transmissionGrid.setOnItemClickListener(new OnItemClickListenerImpl(TYPE_TRANSMISSION));
        bodyGrid.setAdapter(bodyAdapter);
        bodyGrid.setOnItemClickListener(new OnItemClickListenerImpl(TYPE_BODY));
        volumeGrid.setAdapter(volumeAdapter);
        volumeGrid.setOnItemClickListener(new OnItemClickListenerImpl(TYPE_VOLUME));
        fuelGrid.setAdapter(fuelAdapter);
        fuelGrid.setOnItemClickListener(new OnItemClickListenerImpl(TYPE_FUEL));
        driveGrid.setAdapter(driveAdapter);
        driveGrid.setOnItemClickListener(new OnItemClickListenerImpl(TYPE_DRIVE));
        dischargeGrid.setAdapter(dischargeAdapter);
        dischargeGrid.setOnItemClickListener(new OnItemClickListenerImpl(TYPE_DISCHARGE));
        seatingGrid.setAdapter(seatingAdapter);
        seatingGrid.setOnItemClickListener(new OnItemClickListenerImpl(TYPE_SEATING));
        configureGrid.setAdapter(configureAdapter);
        configureGrid.setOnItemClickListener(new OnItemClickListenerImpl(TYPE_CONFIGURE));

        // Only these two views are routed through onClick; the grids use their own item listeners.
        confirmText.setOnClickListener(this);
        moreLayout.setOnClickListener(this);

        // Shows the initial count for the default price span and level.
        changeConfirmText();
    }

    /**
     * 获取子条件
     */
    private String getSubCondition(List<ItemBean> itemList) {
        // Returns null for a null or empty list, and an empty string if every selected bean has a
        // blank fragment; otherwise each fragment is wrapped in parentheses and joined with OR.
        String subCondition = null;

        if (itemList != null && !itemList.isEmpty()) {
            subCondition = "";

            for (ItemBean itemBean : itemList) {
                // Skips beans with a blank fragment, such as the empty level cells, so they add no
                // "()" term.
                if (!StringUtils.isBlank(itemBean.getCondition())) {
                    // The first usable fragment starts the string, and later ones are appended.
                    // For example, SUV then MPV gives "(level = 'SUV') OR (level = 'MPV')".
                    if (StringUtils.isBlank(subCondition)) {
                        subCondition = "(" + itemBean.getCondition() + ")";
                    } else {
                        subCondition += " OR (" + itemBean.getCondition() + ")";
                    }
                }
            }
        }

        return subCondition;
    }

    /**
     * 获取全局条件
     */
    private String getGlobalCondition() {
        // Collects the price condition and then the category conditions in a fixed order, skipping
        // any that are null or blank.
        List<String> conditionList = new ArrayList<String>();
        if (StringUtils.isNotBlank(priceCondition)) {
            conditionList.add(priceCondition);
        }
        if (StringUtils.isNotBlank(levelCondition)) {
            conditionList.add(levelCondition);
        }
        if (StringUtils.isNotBlank(countryCondition)) {
            conditionList.add(countryCondition);
        }
        if (StringUtils.isNotBlank(manufacturerCondition)) {
            conditionList.add(manufacturerCondition);
        }
        if (StringUtils.isNotBlank(transmissionCondition)) {
            conditionList.add(transmissionCondition);
        }
        if (StringUtils.isNotBlank(bodyCondition)) {
            conditionList.add(bodyCondition);
        }
        if (StringUtils.isNotBlank(volumeCondition)) {
            conditionList.add(volumeCondition);
        }
        if (StringUtils.isNotBlank(fuelCondition)) {
            conditionList.add(fuelCondition);
        }
        if (StringUtils.isNotBlank(driveCondition)) {
            conditionList.add(driveCondition);
        }
        if (StringUtils.isNotBlank(dischargeCondition)) {
            conditionList.add(dischargeCondition);
        }
        if (StringUtils.isNotBlank(seatingCondition)) {
            conditionList.add(seatingCondition);
        }
        if (StringUtils.isNotBlank(configureCondition)) {
            conditionList.add(configureCondition);
        }

        // Wraps each collected condition in parentheses and ANDs them. With the defaults this
        // gives "(price >= 15 AND price <= 30) AND ((level = '中型车'))", and the extra parentheses
        // keep each category's OR terms grouped. It returns "" when nothing was collected.
        String globalCondition = "";
        if (!conditionList.isEmpty()) {
            for (String condition : conditionList) {
                if (!StringUtils.isBlank(condition)) {
                    if (StringUtils.isBlank(globalCondition)) {
                        globalCondition = "(" + condition + ")";
                    } else {
                        globalCondition += " AND (" + condition + ")";
                    }
                }
            }
        }

        return globalCondition;
    }

    /**
     * 查询车系数量
     */
    private int queryCount(String conditionSql) {
        // Passes the assembled condition text to the DBHelper singleton's series count and returns
        // the number it reports.
        return DBHelper.getInstance(this).requirementSeriesCount(conditionSql);
    }

    /**
     * 改变确定按钮文本
     */
    private void changeConfirmText() {
        // Runs a database count on every call, which happens on each grid toggle, each pin
        // release, reset and initial setup.
        String globalCondition = getGlobalCondition();

        int count = queryCount(globalCondition);
        // Both branches show the same count text, but the confirm view is enabled only when at
        // least one series matches.
        if (count > 0) {
            confirmText.setText("为您找到 " + count + " 个适合的车系");
            confirmText.setEnabled(true);
        } else {
            confirmText.setText("为您找到 " + count + " 个适合的车系");
            confirmText.setEnabled(false);
        }
    }

    /**
     * 启动按需选车结果页面
     */
    private void startChooseCarByRequirementResultActivity() {
        // Rebuilds the condition from the current fields instead of caching it, so the result
        // screen always gets the latest selection.
        String globalCondition = getGlobalCondition();
        // The condition is passed under the extra key "requirementString". No activity starts when
        // it is blank, but priceCondition is always set (onActionUp's four branches cover every
        // pin pair), so in practice the condition is never blank.
        if (!StringUtils.isBlank(globalCondition)) {
            Intent intent = new Intent(this, ChooseCarByRequirementResultActivity.class);
            intent.putExtra("requirementString", globalCondition);
            startActivity(intent);
        }
    }

    /**
     * 重置按钮点击事件
     */
    private void onResetItemClick() {
        // Each selected bean is unchecked before its list is cleared. Clearing alone would leave
        // checked flags true on beans no longer in any list, and the next click on such a bean
        // would set it checked again without any visible change.
        if (!levelItemList.isEmpty()) {
            for (ItemBean itemBean : levelItemList) {
                itemBean.setChecked(false);
            }

            levelItemList.clear();
        }

        // Reselects the default level after the level list has been emptied, so the reset ends
        // with exactly one level selected.
        if (defaultLevelItemBean != null) {
            defaultLevelItemBean.setChecked(true);
            levelItemList.add(defaultLevelItemBean);
        }

        // The other categories are only emptied; none has a default selection to restore.
        if (!countryItemList.isEmpty()) {
            for (ItemBean itemBean : countryItemList) {
                itemBean.setChecked(false);
            }

            countryItemList.clear();
        }

        if (!manufacturerItemList.isEmpty()) {
            for (ItemBean itemBean : manufacturerItemList) {
                itemBean.setChecked(false);
            }

            manufacturerItemList.clear();
        }

        if (!transmissionItemList.isEmpty()) {
            for (ItemBean itemBean : transmissionItemList) {
                itemBean.setChecked(false);
            }

            transmissionItemList.clear();
        }

        if (!bodyItemList.isEmpty()) {
            for (ItemBean itemBean : bodyItemList) {
                itemBean.setChecked(false);
            }

            bodyItemList.clear();
        }

        if (!volumeItemList.isEmpty()) {
            for (ItemBean itemBean : volumeItemList) {
                itemBean.setChecked(false);
            }

            volumeItemList.clear();
        }

        if (!fuelItemList.isEmpty()) {
            for (ItemBean itemBean : fuelItemList) {
                itemBean.setChecked(false);
            }

            fuelItemList.clear();
        }

        if (!driveItemList.isEmpty()) {
            for (ItemBean itemBean : driveItemList) {
                itemBean.setChecked(false);
            }

            driveItemList.clear();
        }

        if (!dischargeItemList.isEmpty()) {
            for (ItemBean itemBean : dischargeItemList) {
                itemBean.setChecked(false);
            }

            dischargeItemList.clear();
        }

        if (!seatingItemList.isEmpty()) {
            for (ItemBean itemBean : seatingItemList) {
                itemBean.setChecked(false);
            }

            seatingItemList.clear();
        }

        if (!configureItemList.isEmpty()) {
            for (ItemBean itemBean : configureItemList) {
                itemBean.setChecked(false);
            }

            configureItemList.clear();
        }

        // Restores the initial price and level conditions. Setting the other fields to null makes
        // getGlobalCondition skip those categories.
        priceCondition = "price >= " + DEFAULT_LEFT_PRICE + " AND price <= " + DEFAULT_RIGHT_PRICE;
        levelCondition = getSubCondition(levelItemList);
        countryCondition = null;
        manufacturerCondition = null;
        transmissionCondition = null;
        bodyCondition = null;
        volumeCondition = null;
        fuelCondition = null;
        driveCondition = null;
        dischargeCondition = null;
        seatingCondition = null;
        configureCondition = null;

        // Moves the pins back to 15 and 30 by index; pin indexes and prices are used
        // interchangeably on this screen.
        priceRange.setRangePinsByIndex(DEFAULT_LEFT_PRICE, DEFAULT_RIGHT_PRICE);
        // Every grid is notified so that it redraws with the flags changed above.
        levelAdapter.notifyDataSetChanged();
        countryAdapter.notifyDataSetChanged();
        manufacturerAdapter.notifyDataSetChanged();
        transmissionAdapter.notifyDataSetChanged();
        bodyAdapter.notifyDataSetChanged();
        volumeAdapter.notifyDataSetChanged();
        fuelAdapter.notifyDataSetChanged();
        driveAdapter.notifyDataSetChanged();
        dischargeAdapter.notifyDataSetChanged();
        seatingAdapter.notifyDataSetChanged();
        configureAdapter.notifyDataSetChanged();

        // Collapses the extra categories behind "more" again and scrolls back to the top.
        moreLayout.setVisibility(View.VISIBLE);
        expandLayout.setVisibility(View.GONE);
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        // Recounts only after every condition field has been reset, so the count reflects the full
        // default state.
        changeConfirmText();
    }

    /**
     * 确定按钮点击事件
     */
    private void onConfirmClick() {
        // Starting the result screen is the only action; the enabled state set by
        // changeConfirmText governs whether this click can happen.
        startChooseCarByRequirementResultActivity();
    }

    /**
     * 更多按钮点击事件
     */
    private void onMoreClick() {
        // Reveals the extra categories. It is one-way until reset, because nothing here hides
        // expandLayout again.
        moreLayout.setVisibility(View.GONE);
        expandLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 级别项目点击事件
     */
    private void onLevelItemClick(int position) {
        // Looks up the bean at the clicked position, and a null result ignores the click. Clicking
        // a selected level deselects it, otherwise it is added, so several levels can be selected
        // at once, including none.
        ItemBean itemBean = (ItemBean) levelAdapter.getItem(position);
        if (itemBean != null) {
            if (levelItemList.contains(itemBean)) {
                itemBean.setChecked(false);
                levelItemList.remove(itemBean);
            } else {
                itemBean.setChecked(true);
                levelItemList.add(itemBean);
            }

            // Notifies the adapter first so the grid redraws with the new flag, then rebuilds the
            // level condition and recounts.
            levelAdapter.notifyDataSetChanged();

            // Once every level is deselected this becomes null, and the count stops filtering by
            // level.
            levelCondition = getSubCondition(levelItemList);

            changeConfirmText();
        }
    }

    /**
     * 国别项目点击事件
     */
    private void onCountryItemClick(int position) {
        // Same toggle pattern as the level grid. For example, picking 德国 then 日本 gives "(country =
        // 2) OR (country = 3)", which matches either one.
        ItemBean itemBean = (ItemBean) countryAdapter.getItem(position);
        if (itemBean != null) {
            if (countryItemList.contains(itemBean)) {
                itemBean.setChecked(false);
                countryItemList.remove(itemBean);
            } else {
                itemBean.setChecked(true);
                countryItemList.add(itemBean);
            }

            countryAdapter.notifyDataSetChanged();

            // Recomputed from the whole list on each click rather than edited, so deselection
            // order does not matter.
            countryCondition = getSubCondition(countryItemList);

            changeConfirmText();
        }
    }

    /**
     * 生产商项目点击事件
     */
    private void onManufacturerItemClick(int position) {
        // Toggles a manufacturer option in manufacturerItemList and rebuilds its OR-joined
        // fragment from CONDITION_MANUFACTURER.
        ItemBean itemBean = (ItemBean) manufacturerAdapter.getItem(position);
        if (itemBean != null) {
            if (manufacturerItemList.contains(itemBean)) {
                itemBean.setChecked(false);
                manufacturerItemList.remove(itemBean);
            } else {
                itemBean.setChecked(true);
                manufacturerItemList.add(itemBean);
            }

            manufacturerAdapter.notifyDataSetChanged();

            manufacturerCondition = getSubCondition(manufacturerItemList);

            changeConfirmText();
        }
    }

    /**
     * 变速箱项目点击事件
     */
    private void onTransmissionItemClick(int position) {
        // Selecting both transmission options gives "(transmission != 'MT') OR (transmission =
        // 'MT')".
        ItemBean itemBean = (ItemBean) transmissionAdapter.getItem(position);
        if (itemBean != null) {
            if (transmissionItemList.contains(itemBean)) {
                itemBean.setChecked(false);
                transmissionItemList.remove(itemBean);
            } else {
                itemBean.setChecked(true);
                transmissionItemList.add(itemBean);
            }

            transmissionAdapter.notifyDataSetChanged();

            transmissionCondition = getSubCondition(transmissionItemList);

            changeConfirmText();
        }
    }

    /**
     * 车身项目点击事件
     */
    private void onBodyItemClick(int position) {
        // Body fragments use LIKE with % on both sides, so a series matches when its car_struct
        // text contains the chosen word anywhere.
        ItemBean itemBean = (ItemBean) bodyAdapter.getItem(position);
        if (itemBean != null) {
            if (bodyItemList.contains(itemBean)) {
                itemBean.setChecked(false);
                bodyItemList.remove(itemBean);
            } else {
                itemBean.setChecked(true);
                bodyItemList.add(itemBean);
            }

            bodyAdapter.notifyDataSetChanged();

            bodyCondition = getSubCondition(bodyItemList);

            changeConfirmText();
        }
    }

    /**
     * 排量项目点击事件
     */
    private void onVolumeItemClick(int position) {
        // Volume fragments are closed ranges in litres. Picking 1.0L↓ and 2.6L↑ gives "(volume <=
        // 1.0) OR (volume >= 2.6)", excluding everything in between.
        ItemBean itemBean = (ItemBean) volumeAdapter.getItem(position);
        if (itemBean != null) {
            if (volumeItemList.contains(itemBean)) {
                itemBean.setChecked(false);
                volumeItemList.remove(itemBean);
            } else {
                itemBean.setChecked(true);
                volumeItemList.add(itemBean);
            }

            volumeAdapter.notifyDataSetChanged();

            volumeCondition = getSubCondition(volumeItemList);

            changeConfirmText();
        }
    }

    /**
     * 燃料项目点击事件
     */
    private void onFuelItemClick(int position) {
        // The fragment comes from CONDITION_FUEL, not from the label, so 纯电动 queries "fuel =
        // '电动'". Labels are for display only.
        ItemBean itemBean = (ItemBean) fuelAdapter.getItem(position);
        if (itemBean != null) {
            if (fuelItemList.contains(itemBean)) {
                itemBean.setChecked(false);
                fuelItemList.remove(itemBean);
            } else {
                itemBean.setChecked(true);
                fuelItemList.add(itemBean);
            }

            fuelAdapter.notifyDataSetChanged();

            fuelCondition = getSubCondition(fuelItemList);

            changeConfirmText();
        }
    }

    /**
     * 驱动项目点击事件
     */
    private void onDriveItemClick(int position) {
        // Drive fragments are substring matches on drive_way, like the body fragments.
        ItemBean itemBean = (ItemBean) driveAdapter.getItem(position);
        if (itemBean != null) {
            if (driveItemList.contains(itemBean)) {
                itemBean.setChecked(false);
                driveItemList.remove(itemBean);
            } else {
                itemBean.setChecked(true);
                driveItemList.add(itemBean);
            }

            driveAdapter.notifyDataSetChanged();

            driveCondition = getSubCondition(driveItemList);

            changeConfirmText();
        }
    }

    /**
     * 排放项目点击事件
     */
    private void onDischargeItemClick(int position) {
        // The labels use Arabic numerals, while the queried emission values use the forms given in
        // CONDITION_DISCHARGE, for example 国4 queries "emission = '国IV'".
        ItemBean itemBean = (ItemBean) dischargeAdapter.getItem(position);
        if (itemBean != null) {
            if (dischargeItemList.contains(itemBean)) {
                itemBean.setChecked(false);
                dischargeItemList.remove(itemBean);
            } else {
                itemBean.setChecked(true);
                dischargeItemList.add(itemBean);
            }

            dischargeAdapter.notifyDataSetChanged();

            dischargeCondition = getSubCondition(dischargeItemList);

            changeConfirmText();
        }
    }

    /**
     * 座位项目点击事件
     */
    private void onSeatingItemClick(int position) {
        // Seat fragments mix exact counts and ranges. Picking 2座 and 4-5座 gives "(seats = 2) OR
        // (seats >= 4 AND seats <= 5)".
        ItemBean itemBean = (ItemBean) seatingAdapter.getItem(position);
        if (itemBean != null) {
            if (seatingItemList.contains(itemBean)) {
                itemBean.setChecked(false);
                seatingItemList.remove(itemBean);
            } else {
                itemBean.setChecked(true);
                seatingItemList.add(itemBean);
            }

            seatingAdapter.notifyDataSetChanged();

            seatingCondition = getSubCondition(seatingItemList);

            changeConfirmText();
        }
    }

    /**
     * 配置项目点击事件
     */
    private void onConfigureItemClick(int position) {
        // Each configuration fragment tests one column for 1. Because the selected ones are ORed,
        // picking two features counts a series that has either feature, not only those with both.
        ItemBean itemBean = (ItemBean) configureAdapter.getItem(position);
        if (itemBean != null) {
            if (configureItemList.contains(itemBean)) {
                itemBean.setChecked(false);
                configureItemList.remove(itemBean);
            } else {
                itemBean.setChecked(true);
                configureItemList.add(itemBean);
            }

            configureAdapter.notifyDataSetChanged();

            configureCondition = getSubCondition(configureItemList);

            changeConfirmText();
        }
    }

    @Override
    public void onClick(View v) {
        // Any other view id is ignored.
        switch (v.getId()) {
        case R.id.choose_confirm_text:
            onConfirmClick();
            break;
        case R.id.choose_more_layout:
            onMoreClick();
            break;
        default:
            break;
        }
    }

    @Override
    public String getPinValue(RangeBar rangeBar, int tickIndex) {
        // Pin labels show the tick index itself, except that indexes above 100 read "100+".
        return tickIndex > DEFAULT_LIMIT_PRICE ? "100+" : String.valueOf(tickIndex);
    }

    @Override
    public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
        // Updates only the price text while the pins move, using the same four cases that
        // onActionUp uses. For example, pins at 0 and 101 show "不限", 0 and 40 show "40万以下", and 20
        // and 101 show "20万以上".
        if (leftPinIndex <= DEFAULT_MIN_PRICE && rightPinIndex > DEFAULT_LIMIT_PRICE) {
            priceText.setText("不限");
        } else if (leftPinIndex <= DEFAULT_MIN_PRICE && rightPinIndex <= DEFAULT_LIMIT_PRICE) {
            priceText.setText(rightPinIndex + "万以下");
        } else if (leftPinIndex > DEFAULT_MIN_PRICE && rightPinIndex > DEFAULT_LIMIT_PRICE) {
            priceText.setText(leftPinIndex + "万以上");
        } else if (leftPinIndex > DEFAULT_MIN_PRICE && rightPinIndex <= DEFAULT_LIMIT_PRICE) {
            // Two inner pins, for example 15 and 30, read "15-30万".
            priceText.setText(leftPinIndex + "-" + rightPinIndex + "万");
        }
    }

    @Override
    public void onActionUp(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
        // The query condition changes only when the pin is released, so the database count runs
        // once per drag rather than on every move. Pins at 0 and 101 give "price > 0", which keeps
        // only priced series.
        if (leftPinIndex <= DEFAULT_MIN_PRICE && rightPinIndex > DEFAULT_LIMIT_PRICE) {
            priceCondition = "price > " + DEFAULT_MIN_PRICE;
        } else if (leftPinIndex <= DEFAULT_MIN_PRICE && rightPinIndex <= DEFAULT_LIMIT_PRICE) {
            // No lower bound: pins at 0 and 40 give "price <= 40".
            priceCondition = "price <= " + rightPinIndex;
        } else if (leftPinIndex > DEFAULT_MIN_PRICE && rightPinIndex > DEFAULT_LIMIT_PRICE) {
            // No upper bound: pins at 20 and 101 give "price >= 20".
            priceCondition = "price >= " + leftPinIndex;
        } else if (leftPinIndex > DEFAULT_MIN_PRICE && rightPinIndex <= DEFAULT_LIMIT_PRICE) {
            priceCondition = "price >= " + leftPinIndex + " AND price <= " + rightPinIndex;
        }

        // Recounts after each release with the new price condition.
        changeConfirmText();
    }

    static {
        // TEXT_LEVEL ends with two blank labels that become empty, unselectable-looking cells. Any
        // non-blank label added must sit at an index that exists in CONDITION_LEVEL and both
        // resource arrays.
        TEXT_LEVEL = new String[] { "微型车", "小型车", "紧凑型车", "中型车", "中大型车", "豪华车", "MPV", "SUV", "跑车", "皮卡", "", "" };
        TEXT_COUNTRY = new String[] { "德国", "中国", "日本", "美国", "韩国", "法国", "英国", "意大利", "其它" };
        TEXT_MANUFACTURER = new String[] { "合资", "自主", "进口" };
        TEXT_TRANSMISSION = new String[] { "自动", "手动" };
        TEXT_BODY = new String[] { "三厢", "两厢", "旅行" };
        TEXT_VOLUME = new String[] { "1.0L↓", "1.1-1.4L", "1.5-1.7L", "1.8-2.0L", "2.0-2.5L", "2.6L↑" };
        TEXT_FUEL = new String[] { "汽油", "柴油", "纯电动", "油电混" };
        TEXT_DRIVE = new String[] { "四驱", "前驱", "后驱" };
        TEXT_DISCHARGE = new String[] { "国4", "国5", "欧4", "欧5" };
        TEXT_SEATING = new String[] { "2座", "4-5座", "6-7座", "7座↑" };
        TEXT_CONFIGURE = new String[] { "全景天窗", "电动座椅", "倒车影像", "涡轮增压", "换挡拨片", "定速巡航", "胎压监测", "ESP系统", "GPS导航", "真皮座椅", "电动窗防夹", "无钥匙启动", "日间行车灯", "安全座椅", "空气净化器", "可变悬架", "自动泊车" };

        // Each fragment's position must match its label's position in the TEXT array above,
        // because initData pairs them by index alone.
        CONDITION_LEVEL = new String[] { "level = '微型车'", "level = '小型车'", "level = '紧凑型车'", "level = '中型车'", "level = '中大型车'", "level = '豪华车'", "level = 'MPV'", "level = 'SUV'", "level = '跑车'", "level = '皮卡'" };
        CONDITION_COUNTRY = new String[] { "country = 2", "country = 1", "country = 3", "country = 4", "country = 5", "country = 6", "country = 7", "country = 8", "country = 9" };
        CONDITION_MANUFACTURER = new String[] { "country = -1", "country = -1", "country = -1" };
        CONDITION_TRANSMISSION = new String[] { "transmission != 'MT'", "transmission = 'MT'" };
        CONDITION_BODY = new String[] { "car_struct LIKE '%三厢%'", "car_struct LIKE '%两厢%'", "car_struct LIKE '%旅行%'" };
        // Volume ranges are written in litres with inclusive bounds, matching the labels one to
        // one.
        CONDITION_VOLUME = new String[] { "volume <= 1.0", "volume >= 1.1 AND volume <= 1.4", "volume >= 1.5 AND volume <= 1.7", "volume >= 1.8 AND volume <= 2.0", "volume >= 2.0 AND volume <= 2.5", "volume >= 2.6" };
        CONDITION_FUEL = new String[] { "fuel = '汽油'", "fuel = '柴油'", "fuel = '电动'", "fuel = '油电混合'" };
        CONDITION_DRIVE = new String[] { "drive_way LIKE '%四驱%'", "drive_way LIKE '%前驱%'", "drive_way LIKE '%后驱%'" };
        CONDITION_DISCHARGE = new String[] { "emission = '国IV'", "emission = '国V'", "emission = '欧IV'", "emission = '欧V'" };
        CONDITION_SEATING = new String[] { "seats = 2", "seats >= 4 AND seats <= 5", "seats >= 6 AND seats <= 7", "seats >= 7" };
        CONDITION_CONFIGURE = new String[] { "vista_sunroof = 1", "eletrically_adjustable_seats = 1", "rear_camera = 1", "turbo = 1", "paddle_shift = 1", "cruise_control = 1", "pressure_test = 1", "esp = 1", "gps = 1", "leather_seat = 1", "eletrically_window = 1", "keyless_start = 1", "daytime_driving_lights = 1", "srs = 1", "air_purge = 1", "adjustable_hanger = 1", "parking_assist = 1" };

        // Drawable pairs follow TEXT_LEVEL's first ten entries in order; the normal and selected
        // arrays must stay the same length and order.
        RESOURCE_NORMAL = new int[] { R.drawable.choose_car_level_item01_normal, R.drawable.choose_car_level_item02_normal, R.drawable.choose_car_level_item03_normal, R.drawable.choose_car_level_item04_normal, R.drawable.choose_car_level_item05_normal, R.drawable.choose_car_level_item06_normal, R.drawable.choose_car_level_item07_normal, R.drawable.choose_car_level_item08_normal, R.drawable.choose_car_level_item09_normal, R.drawable.choose_car_level_item11_normal };
        RESOURCE_SELECTED = new int[] { R.drawable.choose_car_level_item01_selected, R.drawable.choose_car_level_item02_selected, R.drawable.choose_car_level_item03_selected, R.drawable.choose_car_level_item04_selected, R.drawable.choose_car_level_item05_selected, R.drawable.choose_car_level_item06_selected, R.drawable.choose_car_level_item07_selected, R.drawable.choose_car_level_item08_selected, R.drawable.choose_car_level_item09_selected, R.drawable.choose_car_level_item11_selected };
    }

}
