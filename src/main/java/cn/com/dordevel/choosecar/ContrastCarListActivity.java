/*
 * Runs the car-model picker for comparisons: it fetches the primary model together with previously
 * compared, same-series and recommended models, lets the user select up to five, and opens the
 * comparison or discussion screen with the selected ids. All rows share one list, and an integer
 * type tells them apart: 0 primary, 1 compared, 2 same series, 3 recommended, 4 series header, 5
 * recommendation header. Every change to the compared or selected models is written into the
 * application's ContrastModelData and saved at once. In onCreate, initData must run before
 * initView, because the request sent from initView uses the id set that initData reads. A long
 * press enters an action mode that deletes several rows in one step.
 */
package cn.com.dordevel.choosecar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.CarModelsIntentBean;
import cn.com.dordevel.beans.ContrastItemBean;
import cn.com.dordevel.beans.ContrastModelBean;
import cn.com.dordevel.beans.ContrastRecommendModelBean;
import cn.com.dordevel.data.ContrastModelData;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 对比车型选择页面
 */
public class ContrastCarListActivity extends BaseFragmentActivity implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        ActionMode.Callback {
    /**
     * Used as the request tag, so onDestroy can cancel every request this screen queued.
     */
    public static final String TAG = ContrastCarListActivity.class.getSimpleName();
    /**
     * Intent extra key that carries the primary model's id into this screen.
     */
    public static final String KEY_MODEL_ID = "model_id";

    /**
     * Message codes handled by HandlerExt; each one makes the activity run the matching request
     * method.
     */
    private static final int MESSAGE_EXECUTE_INIT = 1000;
    private static final int MESSAGE_EXECUTE_RECOMMEND_REFRESH = 1001;

    /**
     * The add menu item and the brand-picker request code are both 0, but they live in separate
     * spaces (menu ids and activity results), so the two never clash.
     */
    private static final int MENU_ITEM_ADD = 0;
    private static final int REQUEST_CHOOSE_BRAND = 0;

    /**
     * A HandlerExt, so that queued messages hold the activity only through a weak reference.
     */
    private Handler handler;
    private RequestQueue requestQueue;

    private TextView hintText;
    private TextView contrastText;
    private TextView discussionText;
    private TextView emptyText;
    private ListView listView;
    private ContrastCarListAdapter adapter;
    private View bottomLayout;

    private ActionMode actionMode;

    /**
     * Id from the launching intent; the server row with this id becomes the type 0 row.
     */
    private String primaryModelId;
    private ContrastModelBean.ContrastModelDataBean dataBean;
    /**
     * The full adapter list in display order: primary rows, compared rows, series header, series
     * rows, then the recommendation header and recommended rows when there are any.
     */
    private List<ContrastItemBean> data;
    /**
     * Per-section lists that hold the same bean objects as data, so a removeAll on them finds rows
     * by the identity of the instances in the adapter.
     */
    private List<ContrastItemBean> primaryItemList = new ArrayList<>();
    private List<ContrastItemBean> contrastItemList = new ArrayList<>();
    private List<ContrastItemBean> seriesItemList = new ArrayList<>();
    private List<ContrastItemBean> recommendItemList = new ArrayList<>();
    /**
     * Models ticked for comparison; every code path that adds to it first checks that it holds
     * fewer than 5.
     */
    private List<ContrastItemBean> selectedItemList = new ArrayList<>();

    /**
     * Snapshot taken once in initData; it is sent as model_ids and is never refreshed afterwards.
     */
    private String contrastModelIdSet;//全局对比车型ID列表

    /**
     * Header rows built by the client and placed in data, so the adapter can render them by type.
     */
    private ContrastItemBean seriesSectionBean;
    private ContrastItemBean recommendSectionBean;

    /**
     * Rows marked for deletion while the action mode is open; onDestroyActionMode empties it.
     */
    private List<ContrastItemBean> checkedList = new ArrayList<>();

    private AlertDialog deleteDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both are created before initView, because initView immediately sends the init request
        // through this queue.
        this.handler = new HandlerExt(this);
        this.requestQueue = Volley.newRequestQueue(this);

        setContentView(R.layout.contrast_list_layout);
        initData();
        initView();
    }

    @Override
    protected void onPause() {
        // The analytics pause hook runs before super.onPause and the resume hook after
        // super.onResume, which brackets the time the screen is in the foreground.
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
        // Cancelling by tag stops pending responses from calling back into a destroyed activity,
        // and removing every message stops queued refreshes.
        this.requestQueue.cancelAll(TAG);
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(0, MENU_ITEM_ADD, 0, "添加");
        item.setIcon(R.drawable.add_icon_orange);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_ADD:
                onAddItemClick();
                break;
            default:
                break;
        }
        // The menu item handling above does not consume the event; the result of the superclass is
        // returned either way.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult does not call super, so only REQUEST_CHOOSE_BRAND results are handled
        // here.
        switch (requestCode) {
            case REQUEST_CHOOSE_BRAND:
                backFromChooseBrandListActivity(resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The primary id is first added to the global compared set and saved, and only then is the
        // set read back, so the model_ids parameter always includes the primary model.
        Intent intent = getIntent();
        this.primaryModelId = intent.getStringExtra(KEY_MODEL_ID);
        addContrastModelId(primaryModelId);
        this.contrastModelIdSet = getContrastModelIdSet();//获取全局对比车型ID列表
    }

    /**
     * 数据绑定
     */
    private void assignData(ContrastModelBean.ContrastModelDataBean dataBean) {
        // Stores the response section and flattens it into data; the view update follows in
        // assignView.
        this.dataBean = dataBean;
        assignListData();
    }

    /**
     * 列表项数据绑定
     */
    private void assignListData() {
        //数据绑定
        if (null != dataBean) {
            //绑定列表数据
            if (null == data) {
                // data is created lazily and only appended to, so this builder assumes it runs
                // once per screen instance.
                data = new ArrayList<>();
            }
            // The locals seriesItemList and recommendItemList hide the fields of the same name;
            // the assign helpers copy the same bean instances into the fields, and the locals are
            // what get appended to data.
            List<ContrastItemBean> primaryAndContrastItemList = dataBean.getPk_models();
            ContrastModelBean.ContrastSeriesBean contrastSeriesBean = dataBean.getSimilar_models();
            List<ContrastItemBean> seriesItemList = contrastSeriesBean.getModels();
            List<ContrastItemBean> recommendItemList = dataBean.getRecommends();
            //拆解主车型与对比车型
            assignPrimaryAndContrastItemList(primaryAndContrastItemList);
            //添加主车型与对比车型
            data.addAll(primaryItemList);
            data.addAll(contrastItemList);
            //添加同车系标题
            seriesSectionBean = new ContrastItemBean();
            // Type 4 marks the same-series header row; it is always added, even when the series
            // list is empty.
            seriesSectionBean.set_type(4);
            seriesSectionBean.set_title(contrastSeriesBean.getTitle());
            data.add(seriesSectionBean);
            //为同车系车型设置数据
            assignSeriesItemList(seriesItemList);
            //添加同车系车型
            data.addAll(seriesItemList);
            //添加推荐对比标题
            if (!recommendItemList.isEmpty()) {
                // The recommendation header is added only when the server returned at least one
                // recommendation, so an empty list produces no section at all.
                recommendSectionBean = new ContrastItemBean();
                recommendSectionBean.set_type(5);
                recommendSectionBean.set_title("推荐对比的同级车");
                data.add(recommendSectionBean);
                //为推荐车型设置数据
                assignRecommendItemData(recommendItemList);
                //添加推荐车型
                data.addAll(recommendItemList);
            }
        }
    }

    /**
     * 设置主车型与对比车型数据
     */
    private void assignPrimaryAndContrastItemList(List<ContrastItemBean> itemList) {
        // Splits the server's compared models: the row whose id equals primaryModelId becomes type
        // 0 and starts out selected, and every other row becomes type 1 and starts out unselected.
        for (int i = 0; i < itemList.size(); i++) {
            ContrastItemBean itemBean = itemList.get(i);
            // primaryModelId is the receiver here, so a null intent extra would throw at this
            // point rather than match nothing.
            if (primaryModelId.equals(itemBean.getId())) {
                itemBean.set_type(0);
                itemBean.set_selected(true);
                primaryItemList.add(itemBean);
                selectedItemList.add(itemBean);
            } else {
                itemBean.set_type(1);
                itemBean.set_selected(false);
                contrastItemList.add(itemBean);
            }
        }
    }

    /**
     * 设置同车系车型列表数据
     */
    private void assignSeriesItemList(List<ContrastItemBean> itemList) {
        // Each same-series row is retyped to 2, cleared of selection and recorded in the
        // seriesItemList field.
        for (int i = 0; i < itemList.size(); i++) {
            ContrastItemBean itemBean = itemList.get(i);
            itemBean.set_type(2);
            itemBean.set_selected(false);
            seriesItemList.add(itemBean);
        }
    }

    /**
     * 设置推荐车型数据
     */
    private void assignRecommendItemData(List<ContrastItemBean> itemList) {
        // Each recommended row is retyped to 3, cleared of selection and recorded in the
        // recommendItemList field.
        for (int i = 0; i < itemList.size(); i++) {
            ContrastItemBean itemBean = itemList.get(i);
            itemBean.set_type(3);
            itemBean.set_selected(false);
            recommendItemList.add(itemBean);
        }
    }

    /**
     * Binds the views, attaches this activity as the list's click and long-click listener, and
     * sends the init request.
     */
    private void initView() {
        setTitle("选择车型");

        this.bottomLayout = findViewById(R.id.contrast_bottom_layout);
        this.hintText = (TextView) findViewById(R.id.contrast_hint_text);
        this.contrastText = (TextView) findViewById(R.id.contrast_contrast_text);
        this.discussionText = (TextView) findViewById(R.id.contrast_discussion_text);
        this.emptyText = (TextView) findViewById(R.id.contrast_empty_text);
        // The adapter starts with no data and receives the list in assignView once the response
        // arrives.
        this.adapter = new ContrastCarListAdapter(this, null);
        this.listView = (ListView) findViewById(R.id.contrast_data_list);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);
        this.listView.setAdapter(adapter);

        this.contrastText.setOnClickListener(this);
        this.discussionText.setOnClickListener(this);

        executeInit();
    }

    /**
     * 视图绑定
     */
    private void assignView(ContrastModelBean.ContrastModelDataBean dataBean) {
        // The list is shown only when data holds more than 2 rows; for example, one primary row
        // plus the series header gives a size of 2, so the empty text is shown instead of the
        // list.
        hintText.setText("最多可选5个车型，已选择" + selectedItemList.size() + "个");
        if (data.size() > 2) {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * 执行页面初始化
     */
    private void executeInit() {
        // The loading view is dismissed in both initSuccess and initError, so it never stays up
        // after a response.
        showLoadingView(false);
        String api = ((GlobalVariable) getApplication()).getContrastModelAPI();
        Map<String, String> params = new HashMap<>();
        // model_ids is the comma-separated global compared set and src_model_id is the primary id;
        // the response is parsed into ContrastModelBean.
        params.put("model_ids", this.contrastModelIdSet);
        params.put("src_model_id", primaryModelId);
        GsonRequest<ContrastModelBean> gsonRequest = new GsonRequest<>(this, 1, api,
                ContrastModelBean.class, new InitSuccessListener(), new InitErrorListener(this), params);
        gsonRequest.setTag(TAG);
        requestQueue.add(gsonRequest);
    }

    /**
     * 页面初始化访问成功
     *
     * @param bean 车型对比实体类
     */
    private void initSuccess(ContrastModelBean bean) {
        // The list is built before the view is bound, because assignView reads data and
        // selectedItemList.
        ContrastModelBean.ContrastModelDataBean dataBean = bean.getData();
        assignData(dataBean);
        assignView(dataBean);
        dismissLoadingView();
    }

    /**
     * 页面初始化访问失败
     *
     * @param error 异常
     */
    private void initError(VolleyError error) {
        // A failure only hides the loading view; data stays null and the list remains empty.
        dismissLoadingView();
    }

    /**
     * 执行对比推荐刷新
     */
    private void executeRecommendRefresh() {
        // Asks only for a new set of recommendations for the primary model; the other sections are
        // not reloaded.
        showLoadingView(false);
        String api = ((GlobalVariable) getApplication()).getContrastRecommendModelAPI();
        Map<String, String> params = new HashMap<>();
        params.put("model_id", primaryModelId);
        GsonRequest<ContrastRecommendModelBean> gsonRequest = new GsonRequest<>(this, 1, api,
                ContrastRecommendModelBean.class, new RecommendRefreshSuccessListener(), new RecommendRefreshErrorListener(this), params);
        gsonRequest.setTag(TAG);
        requestQueue.add(gsonRequest);
    }

    /**
     * 对比推荐刷新成功
     *
     * @param bean 车型对比实体类
     */
    private void recommendRefreshSuccess(ContrastRecommendModelBean bean) {
        // The new rows are typed 3 and left unselected so they render like the initial
        // recommendations.
        List<ContrastItemBean> data = bean.getData();
        for (ContrastItemBean itemBean : data) {
            itemBean.set_type(3);
            itemBean.set_selected(false);
        }
        // The old recommended rows are taken out of the adapter, the selection and the saved
        // selected ids before the field is replaced, so no selection points at a row that is no
        // longer shown. The header row is not touched.
        adapter.removeItemList(recommendItemList);
        adapter.addData(data);
        adapter.notifyDataSetChanged();
        //移除已选择车型列表相应数据
        selectedItemList.removeAll(recommendItemList);
        //移除已选列表相应车型ID
        removeSelectedModelIdList(recommendItemList);
        hintText.setText("最多可选5个车型，已选择" + selectedItemList.size() + "个");
        // The field now holds the new rows, so a later refresh or deletion works on what is
        // currently displayed.
        recommendItemList = data;
        dismissLoadingView();
    }

    /**
     * 对比推荐刷新失败
     *
     * @param error 异常
     */
    private void recommendRefreshError(VolleyError error) {
        dismissLoadingView();
    }

    /**
     * 获取指定列表项对应的车型ID串（逗号分隔）
     *
     * @param itemList 列表项数据
     * @return 车型ID串
     */
    private String getModelIdSet(List<ContrastItemBean> itemList) {
        // Joins the ids with commas; for example, ids 12 and 34 give "12,34", and an empty list
        // gives "".
        String modelIdSet = "";
        for (ContrastItemBean itemBean : itemList) {
            // The test looks at the accumulated string, so while it is still blank the next id
            // replaces it instead of being appended after a comma.
            if (StringUtils.isBlank(modelIdSet)) {
                modelIdSet = itemBean.getId();
            } else {
                modelIdSet += "," + itemBean.getId();
            }
        }
        return modelIdSet;
    }

    /**
     * 获取指定列表项对应的车型ID列表
     *
     * @param itemList 列表项数据
     * @return 车型ID列表
     */
    private List<String> getModelIdList(List<ContrastItemBean> itemList) {
        // Order follows the input list; the result is handed to the ContrastModelData bulk removal
        // methods.
        List<String> modelIdList = new ArrayList<>();
        for (ContrastItemBean itemBean : itemList) {
            modelIdList.add(itemBean.getId());
        }
        return modelIdList;
    }

    /**
     * 获取全局对比车型ID串
     *
     * @return 全局对比车型ID串
     */
    private String getContrastModelIdSet() {
        // Reads the comma-joined id set from the application-wide ContrastModelData.
        GlobalVariable globalVariable = (GlobalVariable) getApplication();
        ContrastModelData contrastModelData = globalVariable.getContrastModelData();
        return contrastModelData.getContrastModelIdSet();
    }

    /**
     * 添加对比车型ID
     *
     * @param contrastModelId 车型ID
     */
    private void addContrastModelId(String contrastModelId) {
        // Each of these helpers changes the shared ContrastModelData and then saves it straight
        // away, so the persisted state follows every single add or remove.
        GlobalVariable globalVariable = (GlobalVariable) getApplication();
        ContrastModelData contrastModelData = globalVariable.getContrastModelData();
        contrastModelData.addContrastModelId(contrastModelId);
        globalVariable.saveContrastModelData();
    }

    /**
     * 移除对比车型ID列表
     *
     * @param itemList 车型列表数据
     */
    private void removeContrastModelIdList(List<ContrastItemBean> itemList) {
        // Drops the models from the global compared set, which later visits send as model_ids.
        GlobalVariable globalVariable = (GlobalVariable) getApplication();
        ContrastModelData contrastModelData = globalVariable.getContrastModelData();
        List<String> modelIdList = getModelIdList(itemList);
        contrastModelData.removeContrastModelIdList(modelIdList);
        globalVariable.saveContrastModelData();
    }

    /**
     * 添加已选车型ID
     *
     * @param selectedModelId 车型ID
     */
    private void addSelectedModelId(String selectedModelId) {
        // The selected-id list in ContrastModelData mirrors selectedItemList and is updated at
        // every place that list changes.
        GlobalVariable globalVariable = (GlobalVariable) getApplication();
        ContrastModelData contrastModelData = globalVariable.getContrastModelData();
        contrastModelData.addSelectedModelId(selectedModelId);
        globalVariable.saveContrastModelData();
    }

    /**
     * 移除已选车型ID
     *
     * @param selectedModelId 车型ID
     */
    private void removeSelectedModelId(String selectedModelId) {
        GlobalVariable globalVariable = (GlobalVariable) getApplication();
        ContrastModelData contrastModelData = globalVariable.getContrastModelData();
        contrastModelData.removeSelectedModelId(selectedModelId);
        globalVariable.saveContrastModelData();
    }

    /**
     * 移除已选车型ID列表
     *
     * @param itemList 车型列表数据
     */
    private void removeSelectedModelIdList(List<ContrastItemBean> itemList) {
        GlobalVariable globalVariable = (GlobalVariable) getApplication();
        ContrastModelData contrastModelData = globalVariable.getContrastModelData();
        List<String> modelIdList = getModelIdList(itemList);
        contrastModelData.removeSelectedModelIdList(modelIdList);
        globalVariable.saveContrastModelData();
    }

    /**
     * 获取ActionMode对象
     *
     * @return ActionMode对象
     */
    public ActionMode getActionMode() {
        // Exposes the current action mode, or null when no multi-delete is in progress.
        return this.actionMode;
    }

    /**
     * 发送对比车型推荐刷新消息
     */
    public void sendRecommendRefreshMessage() {
        // Public entry point that queues the recommendation refresh on the handler; the request
        // itself starts when HandlerExt handles the message.
        handler.sendEmptyMessage(MESSAGE_EXECUTE_RECOMMEND_REFRESH);
    }

    /**
     * 为删除车型显示对话框
     */
    private void showDeleteDialog() {
        // The confirm listener does all of the removal; dismissing the dialog without confirming
        // leaves every list and the action mode unchanged.
        deleteDialog = Util.getDelDialog(this, "确认删除所选车型？", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows are removed from the adapter, every section list, the selection and both
                // saved id lists, so that none of them keeps a reference to a deleted row.
                adapter.removeItemList(checkedList);
                primaryItemList.removeAll(checkedList);
                contrastItemList.removeAll(checkedList);
                seriesItemList.removeAll(checkedList);
                recommendItemList.removeAll(checkedList);
                selectedItemList.removeAll(checkedList);
                removeContrastModelIdList(checkedList);
                //移除已选列表相应车型ID
                removeSelectedModelIdList(checkedList);
                deleteDialog.dismiss();
                // finish is called last because it triggers onDestroyActionMode, which empties
                // checkedList; doing it earlier would make these removals work on an empty list.
                actionMode.finish();
            }
        });
        deleteDialog.show();
    }

    /**
     * 启动选择品牌列表页面
     */
    private void startChooseBrandListActivity() {
        // Collects the ids of every model row currently in the adapter, so the brand picker is
        // told which models are already present.
        ArrayList<String> modelIdList = new ArrayList<>();
        List<ContrastItemBean> itemList = adapter.getData();
        for (ContrastItemBean itemBean : itemList) {
            // Types 0 to 3 are model rows; the header rows of type 4 and 5 carry no model id and
            // are skipped.
            if (0 == itemBean.get_type() ||
                    1 == itemBean.get_type() ||
                    2 == itemBean.get_type() ||
                    3 == itemBean.get_type()) {
                modelIdList.add(itemBean.getId());
            }
        }
        Intent intent = new Intent(this, ChooseBrandListActivity.class);
        intent.putStringArrayListExtra("defaultIds", modelIdList);
        startActivityForResult(intent, REQUEST_CHOOSE_BRAND);
    }

    /**
     * 从车型选择页面回来
     */
    private void backFromChooseBrandListActivity(int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancel, leaves the screen unchanged.
        switch (resultCode) {
            case RESULT_OK:
                CarModelsIntentBean intentBean = (CarModelsIntentBean) data.getSerializableExtra("result");
                // The chosen model becomes a type 1 compared row built from the returned
                // CarModelsIntentBean.
                ContrastItemBean itemBean = new ContrastItemBean(intentBean, 1);
                // The insertion index is just after the last primary and compared rows, which is
                // right before the series header; for example, 1 primary and 2 compared rows give
                // 3.
                int position = primaryItemList.size() + contrastItemList.size();
                contrastItemList.add(itemBean);
                addContrastModelId(itemBean.getId());
                // The new model is always added to the compared set, but it is ticked only while
                // fewer than 5 models are selected.
                if (selectedItemList.size() < 5) {
                    selectedItemList.add(itemBean);
                    addSelectedModelId(itemBean.getId());
                }
                hintText.setText("最多可选5个车型，已选择" + selectedItemList.size() + "个");
                adapter.insertItem(position, itemBean);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * 启动车型配置对比页面
     */
    private void startContrastCarActivity() {
        // Sends the selected ids, comma-joined, as models_id to ContrastCarActivity.
        String selectedModelIdSet = getModelIdSet(selectedItemList);
        Intent intent = new Intent(this, ContrastCarActivity.class);
        intent.putExtra("models_id", selectedModelIdSet);
        startActivity(intent);
    }

    /**
     * 启动发起讨论页面
     */
    private void startContrastCarListActivity() {
        // Despite its name, this opens InitiateDiscussionActivity and passes the selected ids as
        // defaultIds.
        String selectedModelIdSet = getModelIdSet(selectedItemList);
        Intent intent = new Intent(this, InitiateDiscussionActivity.class);
        intent.putExtra("defaultIds", selectedModelIdSet);
        startActivity(intent);
    }

    /**
     * 添加项目点击事件
     */
    private void onAddItemClick() {
        // Logs an analytics event and then opens the brand picker.
        GlobalVariable globalVariable = (GlobalVariable) getApplication();
        globalVariable.umengEvent(this, "CONTRAST_ADD_TYPE_CLICK");
        startChooseBrandListActivity();
    }

    /**
     * 车型对比点击事件
     */
    private void onContrastClick() {
        GlobalVariable globalVariable = (GlobalVariable) getApplication();
        globalVariable.umengEvent(this, "CONTRAST_CONFIGURE_CLICK");
        // At least two selected models are needed to open the comparison; otherwise a message is
        // shown and nothing is launched.
        if (selectedItemList.size() >= 2) {
            startContrastCarActivity();
        } else {
            messageDialog.showDialogMessage("选中的车型至少2种");
        }
    }

    /**
     * 发起讨论点击事件
     */
    private void onDiscussionClick() {
        // The discussion screen opens only when Util.checkAnony returns true for this intent.
        if (Util.checkAnony(this, getIntent(), "立即登录，买车讨论畅所欲言", true)) {
            GlobalVariable globalVariable = (GlobalVariable) getApplication();
            globalVariable.umengEvent(this, "AUTO_COMPARE_ADDDISCUSS");

            startContrastCarListActivity();
        }
    }

    @Override
    public void onClick(View view) {
        // Routes the two bottom buttons; any other view id is ignored.
        switch (view.getId()) {
            case R.id.contrast_contrast_text:
                onContrastClick();
                break;
            case R.id.contrast_discussion_text:
                onDiscussionClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is looked up by the item id cast to int, not by position, and a negative id is
        // ignored.
        if (id >= 0) {
            ContrastItemBean itemBean = (ContrastItemBean) adapter.getItem((int) id);
            // While the action mode is open, a tap only toggles whether the row is marked for
            // deletion and shows the count as the title; selection is not touched.
            if (null != actionMode) { //若ActionMode已经启动，则执行选择操作
                if (checkedList.contains(itemBean)) {
                    checkedList.remove(itemBean);
                } else {
                    checkedList.add(itemBean);
                }
                actionMode.setTitle(String.valueOf(checkedList.size()));
                itemBean.set_checked(!itemBean.is_checked());
                adapter.notifyDataSetChanged();
            } else { //若ActionMode没有启动，则执行点击操作
                // Header rows of type 4 and 5 do nothing when tapped outside the action mode.
                if (4 == itemBean.get_type() ||
                        5 == itemBean.get_type()) {
                    //若是标题则不执行操作
                } else {
                    // Deselecting is always allowed, even for the primary row; only type 1 rows
                    // log a cancel event.
                    if (itemBean.is_selected()) {
                        if (1 == itemBean.get_type()) {
                            GlobalVariable globalVariable = (GlobalVariable) getApplication();
                            globalVariable.umengEvent(this, "HISTORY_AUTO_TYPE_CANCEL");
                        }
                        itemBean.set_selected(!itemBean.is_selected());
                        selectedItemList.remove(itemBean);
                        removeSelectedModelId(itemBean.getId());
                    } else {
                        // Selecting is blocked once 5 are selected; for example, with 5 already
                        // ticked, a tap shows a message and changes nothing.
                        if (selectedItemList.size() < 5) {
                            if (1 == itemBean.get_type()) {
                                GlobalVariable globalVariable = (GlobalVariable) getApplication();
                                globalVariable.umengEvent(this, "HISTORY_AUTO_TYPE_CHOOSE");
                            }
                            if (2 == itemBean.get_type()) {
                                GlobalVariable globalVariable = (GlobalVariable) getApplication();
                                globalVariable.umengEvent(this, "NEW_AUTO_TYPE_CHOOSE");
                            }
                            if (3 == itemBean.get_type()) {
                                GlobalVariable globalVariable = (GlobalVariable) getApplication();
                                globalVariable.umengEvent(this, "SAME_AUTO_TYPE_CHOOSE");
                            }
                            itemBean.set_selected(!itemBean.is_selected());
                            selectedItemList.add(itemBean);
                            addSelectedModelId(itemBean.getId());
                        } else {
                            messageDialog.showDialogMessage("最多只能选择五款车型");
                        }
                    }
                    // The hint is refreshed after either branch, so it always shows the current
                    // selection count.
                    hintText.setText("最多可选5个车型，已选择" + selectedItemList.size() + "个");
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows with a non-negative id open the action mode; the pressed row is not marked by
        // this call.
        boolean isConsumed = false;
        if (id >= 0) {
            if (null == actionMode) {
                // startActionMode runs only while no mode is open, so repeated long presses reuse
                // the current one.
                actionMode = startActionMode(this);
            }
            // Returning true consumes the long press, so onItemClick does not fire for the same
            // gesture.
            isConsumed = true;
        }
        return isConsumed;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The mode is stored here as well as from the return of startActionMode, so it is
        // available during creation.
        this.actionMode = mode;
        mode.getMenuInflater().inflate(R.menu.actionmodel_del_menu, menu);
        mode.setTitle(String.valueOf(checkedList.size()));
        // The bottom buttons are hidden while deleting, and the adapter is refreshed so rows can
        // draw their checked state.
        bottomLayout.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false means nothing in the menu is updated on prepare.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Any item in the action menu leads here; with nothing marked, a message is shown and no
        // dialog opens.
        if (checkedList.size() > 0) {
            showDeleteDialog();
        } else {
            messageDialog.showDialogMessage("请选择需要删除的车型。");
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing actionMode sends later taps back to selection handling, and the checked flags
        // are reset before checkedList is emptied.
        actionMode = null;
        for (ContrastItemBean itemBean : checkedList) {
            itemBean.set_checked(false);
        }
        checkedList.clear();
        hintText.setText("最多可选5个车型，已选择" + selectedItemList.size() + "个");
        bottomLayout.setVisibility(View.VISIBLE);
        // The same rule of more than 2 rows as in assignView decides between the list and the
        // empty text after deletions.
        if (adapter.getCount() > 2) {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 页面初始化访问成功监听器
     */
    private class InitSuccessListener implements Response.Listener<ContrastModelBean> {
        /**
         * Forwards the parsed init response to initSuccess.
         */
        @Override
        public void onResponse(ContrastModelBean bean) {
            initSuccess(bean);
        }
    }

    /**
     * 页面初始化访问失败监听器
     */
    private class InitErrorListener extends GsonErrorListener {
        /**
         * The context is handed to GsonErrorListener; a failed init calls initError.
         */
        public InitErrorListener(Context context) {
            super(context);
        }

        @Override
        public void onGsonErrorRespinse(VolleyError error) {
            initError(error);
        }
    }

    /**
     * 对比推荐刷新成功监听器
     */
    private class RecommendRefreshSuccessListener implements Response.Listener<ContrastRecommendModelBean> {
        /**
         * Forwards the refreshed recommendations to recommendRefreshSuccess.
         */
        @Override
        public void onResponse(ContrastRecommendModelBean bean) {
            recommendRefreshSuccess(bean);
        }
    }

    /**
     * 对比推荐刷新失败监听器
     */
    private class RecommendRefreshErrorListener extends GsonErrorListener {
        public RecommendRefreshErrorListener(Context context) {
            super(context);
        }

        /**
         * A failed refresh only hides the loading view; the current recommendations stay.
         */
        @Override
        public void onGsonErrorRespinse(VolleyError error) {
            recommendRefreshError(error);
        }
    }

    /**
     * 静态内部类Handler扩展
     */
    private static class HandlerExt extends Handler {
        /**
         * A weak reference, so a pending message does not keep a finished activity in memory.
         */
        private WeakReference<ContrastCarListActivity> activityWeakReference;

        public HandlerExt(ContrastCarListActivity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped without running
            // any request.
            ContrastCarListActivity activity = activityWeakReference.get();
            if (null != activity) {
                switch (msg.what) {
                    case MESSAGE_EXECUTE_INIT:
                        activity.executeInit();
                        break;
                    case MESSAGE_EXECUTE_RECOMMEND_REFRESH:
                        activity.executeRecommendRefresh();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
