/*
 * Shows a car ranking screen with a top row of sort types, a ranked list of car series and a
 * drawer grid of levels, all filled from one POST request. onCreate calls initView, which wires
 * the views and then fires executeInit with no parameters. The response goes through
 * InitSuccessListener to initSuccess, which stores the server-selected level and type in levelId
 * and type before repainting the three areas. Each later choice the user makes (a tab, a popup
 * entry or the filter confirm button) calls executeInit again with the current levelId and a type,
 * so those two fields are the state shared by every reload. Requests carry the TAG tag, so
 * onDestroy can cancel them.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.RankingBean;
import cn.com.dordevel.util.ScreenExtUtils;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Request;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.SharedAutoHeightGridView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingListActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener, DrawerLayout.DrawerListener {

    /**
     * Tag set on every request, so onDestroy can cancel all outstanding ranking requests in one
     * call.
     */
    public static final String TAG = RankingListActivity.class.getSimpleName();

    private static final int MENU_ITEM_FILTER = 0;

    /**
     * Message code that HandlerExt maps to executeInit, with level_id and type read from the
     * message bundle.
     */
    private static final int MESSAGE_EXECUTE_INIT = 1000;

    /**
     * Set as view tags on the three clickable adapter views; onItemClick reads the tag back as an
     * Integer to choose the handler.
     */
    private static final int ITEM_TYPE_CONTENT = 0;
    private static final int ITEM_TYPE_POPUP = 1;
    private static final int ITEM_TYPE_FILTER = 2;

    private Handler handler;
    private RequestQueue requestQueue;

    private DrawerLayout drawerLayout;
    private ListView popupListView;
    private ListView listView;
    private TextView firstText;
    private TextView secondText;
    private View otherLayout;
    private TextView otherText;
    private TextView nodataText;
    private View filterLayout;
    private TextView filterConfirmText;
    private SharedAutoHeightGridView filterGridView;

    private View popupView;
    private PopupWindow popupWindow;

    private RankingListAdapter adapter;
    private RankingListPopupAdapter popupAdapter;
    private RankingListFilterAdapter filterAdapter;

    /**
     * Last response payload, assigned by assignData.
     */
    private RankingBean.RankingDataBean dataBean;

    /**
     * Sort type currently selected; compared with each top-row entry's type to choose the orange
     * highlight, and sent on every reload.
     */
    private int type;
    /**
     * Level currently selected in the filter grid; starts as the server's selected value, changes
     * locally on grid taps and is sent on every reload, defaulting to 0 before the first response.
     */
    private int levelId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // HandlerExt holds this activity only weakly, so queued messages do not keep it alive.
        handler = new HandlerExt(this);
        requestQueue = Volley.newRequestQueue(this);

        setContentView(R.layout.ranking_list_layout);

        // Both run after setContentView because initView looks up views in that layout.
        initData();
        initView();
    }

    @Override
    protected void onPause() {
        GlobalVariable globalVariable = (GlobalVariable) getApplication();
        globalVariable.umengOnPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalVariable globalVariable = (GlobalVariable) getApplication();
        globalVariable.umengOnResume(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super keeps response callbacks from reaching a destroyed activity;
        // removing all handler messages drops any pending MESSAGE_EXECUTE_INIT.
        requestQueue.cancelAll(TAG);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item id MENU_ITEM_FILTER routes the tap through onOptionsItemSelected to the drawer
        // toggle; SHOW_AS_ACTION_ALWAYS keeps the icon on the action bar instead of the overflow
        // menu.
        MenuItem filterItem = menu.add(0, MENU_ITEM_FILTER, 0, "筛选");
        filterItem.setIcon(R.drawable.ic_filter);
        filterItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_FILTER:
                onFilterMenuItemClick();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initData() {

    }

    /**
     * Adopts the server's selected level and type as current state, so later reloads resend what
     * the server chose, including after the first request that sent neither.
     */
    private void assignData(RankingBean.RankingDataBean dataBean) {
        RankingBean.RankingLevelBean levelBean = dataBean.getLevels();
        RankingBean.RankingTypeBean typeBean = dataBean.getTypes();
        this.dataBean = dataBean;
        this.levelId = levelBean.getSelected();
        this.type = typeBean.getSelected();
    }

    private void initView() {
        setSlidingMenu(false);
        setTitle("排行榜");

        // Inflated without a parent because the view is handed to the PopupWindow later, in
        // showPopupWindow.
        popupView = LayoutInflater.from(this).inflate(R.layout.ranking_list_popup_layout, null);
        // All three adapters start empty and are filled only by assignView after a successful
        // response.
        popupAdapter = new RankingListPopupAdapter(this, null);
        popupListView = (ListView) popupView.findViewById(R.id.ranking_popup_listview);
        popupListView.setTag(ITEM_TYPE_POPUP);
        popupListView.setOnItemClickListener(this);
        popupListView.setAdapter(popupAdapter);

        drawerLayout = (DrawerLayout) findViewById(R.id.ranking_drawer_layout);
        drawerLayout.setDrawerListener(this);

        firstText = (TextView) findViewById(R.id.ranking_first_text);
        secondText = (TextView) findViewById(R.id.ranking_second_text);
        otherLayout = findViewById(R.id.ranking_other_layout);
        otherText = (TextView) findViewById(R.id.ranking_other_text);

        nodataText = (TextView) findViewById(R.id.ranking_nodata_text);

        adapter = new RankingListAdapter(this, null);
        listView = (ListView) findViewById(R.id.ranking_listview);
        listView.setTag(ITEM_TYPE_CONTENT);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        firstText.setOnClickListener(this);
        secondText.setOnClickListener(this);
        otherLayout.setOnClickListener(this);

        filterLayout = findViewById(R.id.ranking_filter_layout);

        filterConfirmText = (TextView) findViewById(R.id.ranking_filter_confirm_text);

        filterAdapter = new RankingListFilterAdapter(this, null);
        filterGridView = (SharedAutoHeightGridView) findViewById(R.id.ranking_filter_grid);
        filterGridView.setItemHeight(40);
        filterGridView.setItemHorizontalSpacing(8);
        filterGridView.setItemVerticalSpacing(8);
        filterGridView.setTag(ITEM_TYPE_FILTER);
        filterGridView.setOnItemClickListener(this);
        filterGridView.setAdapter(filterAdapter);

        filterConfirmText.setOnClickListener(this);

        // The first load sends no level_id or type, letting the server pick the defaults that
        // assignData then stores.
        executeInit(null, null);
    }

    /**
     * Each step compares against type or levelId, which initSuccess has already set through
     * assignData.
     */
    private void assignView(RankingBean.RankingDataBean dataBean) {
        assignTopView(dataBean);
        assignListView(dataBean);
        assignFilterView(dataBean);
    }

    private void assignTopView(RankingBean.RankingDataBean dataBean) {
        RankingBean.RankingTypeBean typeBean = dataBean.getTypes();
        List<RankingBean.RankingTypeSortBean> sortList = typeBean.getSelect_list();
        // Needs at least three sort entries: indexes 0 and 1 become the two direct tabs and index
        // 2 is the "other" group whose nested list feeds the popup. With fewer, the top row keeps
        // its previous text and tags.
        if (sortList != null && sortList.size() >= 3) {

            RankingBean.RankingTypeSortBean firstBean = sortList.get(0);
            RankingBean.RankingTypeSortBean secondBean = sortList.get(1);
            RankingBean.RankingTypeSortBean otherBean = sortList.get(2);
            List<RankingBean.RankingTypeSortBean> otherSortList = otherBean.getList();

            firstText.setText(firstBean.getName());
            // The tag holds the type as a String; onFirstClick casts it back and sends it
            // unchanged as the type parameter.
            firstText.setTag(String.valueOf(firstBean.getType()));
            if (type == firstBean.getType()) {
                firstText.setTextColor(getResources().getColor(R.color.orange_color));
            } else {
                firstText.setTextColor(getResources().getColor(R.color.gray_color3));
            }

            secondText.setText(secondBean.getName());
            secondText.setTag(String.valueOf(secondBean.getType()));
            if (type == secondBean.getType()) {
                secondText.setTextColor(getResources().getColor(R.color.orange_color));
            } else {
                secondText.setTextColor(getResources().getColor(R.color.gray_color3));
            }

            // Finds the first nested entry whose type equals the current one and marks it checked
            // for the popup adapter; it also names the "other" label. Example: with type 7 and a
            // nested entry of type 7, that entry's name shows in orange; with no match, the
            // group's own name shows in gray.
            RankingBean.RankingTypeSortBean checkedSortBean = null;
            for (RankingBean.RankingTypeSortBean sortBean : otherSortList) {
                if (type == sortBean.getType()) {
                    sortBean.set_checked(true);
                    checkedSortBean = sortBean;
                    break;
                }
            }
            popupAdapter.setData(otherSortList);
            popupAdapter.notifyDataSetChanged();

            if (checkedSortBean != null) {
                otherText.setText(checkedSortBean.getName());
                otherText.setTextColor(getResources().getColor(R.color.orange_color));
            } else {
                otherText.setText(otherBean.getName());
                otherText.setTextColor(getResources().getColor(R.color.gray_color3));
            }
        }
    }

    private void assignListView(RankingBean.RankingDataBean dataBean) {
        List<RankingBean.RankingItemBean> data = dataBean.getList();
        // Null and empty lists both show the no-data text; setData below still runs, so a null
        // list clears stale rows.
        if (data == null || data.isEmpty()) {
            nodataText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            nodataText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    private void assignFilterView(RankingBean.RankingDataBean dataBean) {
        RankingBean.RankingLevelBean levelBean = dataBean.getLevels();
        List<RankingBean.RankingLevelSortBean> levelSortList = levelBean.getSelect_list();
        // Only the entry whose id equals levelId ends up checked and every other flag is cleared,
        // so the grid shows the stored level whatever flags the payload carried.
        for (RankingBean.RankingLevelSortBean sortBean : levelSortList) {
            if (levelId == sortBean.getId()) {
                sortBean.set_checked(true);
            } else {
                sortBean.set_checked(false);
            }
        }
        filterAdapter.setData(levelSortList);
        filterAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the loading view, then POSTs to the ranking index URL. Null arguments are left out of
     * the form, so executeInit(null, null) posts no fields while executeInit("3", "5") posts
     * level_id=3 and type=5. Success goes to initSuccess and failure to initError, and both
     * dismiss the loading view.
     */
    private void executeInit(String levelId, String type) {
        showLoadingView(false);
        GlobalVariable globalVariable = (GlobalVariable) getApplication();
        String url = globalVariable.getRankingIndexAPI();

        Map<String, String> params = new HashMap<String, String>();
        if (levelId != null) {
            params.put("level_id", levelId);
        }
        if (type != null) {
            params.put("type", type);
        }

        GsonRequest<RankingBean> gsonRequest = new GsonRequest<RankingBean>(
                this, Request.Method.POST, url, RankingBean.class,
                new InitSuccessListener(), new InitErrorListener(this), params);
        gsonRequest.setTag(TAG);
        requestQueue.add(gsonRequest);
    }

    /**
     * State is stored first because the highlight and check logic in assignView compares against
     * type and levelId.
     */
    private void initSuccess(RankingBean bean) {
        RankingBean.RankingDataBean dataBean = bean.getData();
        assignData(dataBean);
        assignView(dataBean);
        dismissLoadingView();
    }

    /**
     * Only hides the loading view; the current list and selections stay as they were.
     */
    private void initError(VolleyError error) {
        dismissLoadingView();
    }

    /**
     * Does nothing while the popup adapter is empty, which is the case until a response with a
     * nested "other" list has arrived.
     */
    private void showPopupWindow(View parent) {
        int count = popupAdapter.getCount();
        if (count > 0) {
            int[] parentLocation = new int[2];
            parent.getLocationOnScreen(parentLocation);

            // 定义位置
            int x = ScreenExtUtils.dpToPxInt(this, 16);
            // y sits 12 dp below the top of the tapped view; with RIGHT|TOP gravity, x is measured
            // from the right screen edge, so the popup appears 16 dp in from the right.
            int y = (int) (parentLocation[1] + ScreenExtUtils.dpToPx(this, 12));

            // 定义大小
            int width = ScreenExtUtils.dpToPxInt(this, 150);
            // Allows 50 dp per row, capped at 450 dp, plus 2 dp: 4 rows give 202 dp and 12 rows
            // give 452 dp.
            int height = ScreenExtUtils.dpToPxInt(this, Math.min(count * 50, 450) + 2);

            // The window is built once and width and height are applied only here, so later shows
            // keep the size computed on the first show.
            if (popupWindow == null) {
                popupWindow = new PopupWindow(this);
                popupWindow.setWidth(width);
                popupWindow.setHeight(height);
                popupWindow.setContentView(popupView);
                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.ranking_popup_normal));
                popupWindow.setTouchable(true);
                // Focusable together with outside-touchable and a background lets a tap outside
                // the popup, or the back key, dismiss it.
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
            }

            popupWindow.showAtLocation(parent, Gravity.RIGHT | Gravity.TOP, x, y);
        }
    }

    private void dismissPopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void startSeriesActivity(String seriesId, String seriesName) {
        Intent intent = new Intent(this, SeriesActivity.class);
        intent.putExtra("series_id", seriesId);
        intent.putExtra("series_name", seriesName);
        startActivity(intent);
    }

    private void onFilterMenuItemClick() {
        // The same menu item both opens and closes the filter drawer.
        if (drawerLayout.isDrawerOpen(filterLayout)) {
            drawerLayout.closeDrawer(filterLayout);
        } else {
            drawerLayout.openDrawer(filterLayout);
        }
    }

    private void onFirstClick() {
        // The tag is null until assignTopView has run with three or more entries, so taps before
        // that do nothing.
        if (firstText.getTag() != null) {
            String type = (String) firstText.getTag();
            executeInit(String.valueOf(levelId), type);
        }
    }

    private void onSecondClick() {
        if (secondText.getTag() != null) {
            String type = (String) secondText.getTag();
            executeInit(String.valueOf(levelId), type);
        }
    }

    private void onOtherClick(View v) {
        showPopupWindow(v);
    }

    /**
     * Sends the locally chosen levelId together with the unchanged current type; grid taps alone
     * never reload.
     */
    private void onFilterConfirmClick() {
        drawerLayout.closeDrawer(filterLayout);
        GlobalVariable globalVariable = (GlobalVariable) getApplication();
        globalVariable.umengEvent(this, "RANKING_SCREEN_CLICK");
        executeInit(String.valueOf(levelId), String.valueOf(type));
    }

    private void onContentItemClick(int position) {
        // The position comes from the item id in onItemClick, which equals the position because
        // RankingListAdapter.getItemId returns it.
        RankingBean.RankingItemBean bean = (RankingBean.RankingItemBean) adapter.getItem(position);
        startSeriesActivity(bean.getId(), bean.getName());
    }

    private void onPopupItemClick(int position) {
        // The popup is closed before the reload starts, so it is not left open over the loading
        // view.
        dismissPopupWindow();

        RankingBean.RankingTypeSortBean bean = (RankingBean.RankingTypeSortBean) popupAdapter.getItem(position);
        String type = String.valueOf(bean.getType());
        executeInit(String.valueOf(levelId), type);
    }

    /**
     * Only updates local state by moving the check mark to the tapped entry and setting levelId;
     * tapping the level already selected changes nothing. The request goes out on confirm.
     */
    private void onFilterItemClick(int position) {
        RankingBean.RankingLevelSortBean bean = (RankingBean.RankingLevelSortBean) filterAdapter.getItem(position);
        if (levelId != bean.getId()) {
            List<RankingBean.RankingLevelSortBean> list = filterAdapter.getData();
            for (int i = 0; i < list.size(); i++) {
                RankingBean.RankingLevelSortBean sortBean = list.get(i);
                if (i == position) {
                    sortBean.set_checked(true);
                    levelId = sortBean.getId();
                } else {
                    sortBean.set_checked(false);
                }
            }
            filterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ranking_first_text:
                onFirstClick();
                break;
            case R.id.ranking_second_text:
                onSecondClick();
                break;
            case R.id.ranking_other_layout:
                onOtherClick(v);
                break;
            case R.id.ranking_filter_confirm_text:
                onFilterConfirmClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is used as the index; negative ids and adapter views without a tag are
        // ignored.
        if (id >= 0 && parent.getTag() != null) {
            int type = (Integer) parent.getTag();
            switch (type) {
                case ITEM_TYPE_CONTENT:
                    onContentItemClick((int) id);
                    break;
                case ITEM_TYPE_POPUP:
                    onPopupItemClick((int) id);
                    break;
                case ITEM_TYPE_FILTER:
                    onFilterItemClick((int) id);
                default:
                    break;
            }
        }
    }

    private class InitSuccessListener implements Response.Listener<RankingBean> {

        @Override
        public void onResponse(RankingBean bean) {
            initSuccess(bean);
        }
    }

    /**
     * Routes GsonErrorListener's error callback to initError; the context is passed on to the base
     * class.
     */
    private class InitErrorListener extends GsonErrorListener {

        public InitErrorListener(Context context) {
            super(context);
        }

        @Override
        public void onGsonErrorRespinse(VolleyError error) {
            initError(error);
        }
    }

    /**
     * Static, and holding the activity weakly, so a message arriving after the activity has been
     * collected is dropped instead of touching it.
     */
    public static class HandlerExt extends Handler {
        private WeakReference<RankingListActivity> weakReference;

        public HandlerExt(RankingListActivity activity) {
            this.weakReference = new WeakReference<RankingListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RankingListActivity activity = weakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case MESSAGE_EXECUTE_INIT:
                        Bundle bundle = msg.getData();
                        String levelId = bundle.getString("level_id");
                        String type = bundle.getString("type");
                        activity.executeInit(levelId, type);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
