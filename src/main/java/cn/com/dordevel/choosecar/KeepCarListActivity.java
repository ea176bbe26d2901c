/*
 * Shows the maintenance records of one garage, identified by the garage ID from the launching
 * intent, and lets the user add, edit and delete them. onCreate reads that ID and fires a network
 * request. Its success callback copies the returned records into KeepCarListAdapter and switches
 * between the list and an empty-state text. A tap opens the edit screen, while a long press either
 * selects one record and opens a delete dialog or starts a multi-select action mode, depending on
 * mode. Confirming the dialog sends the selected IDs to the delete endpoint and, on success,
 * removes them locally. Returns from the add and edit screens reload the list through a message
 * posted to a handler that holds the activity weakly.
 */
package cn.com.dordevel.choosecar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.KeepCarBaseBean;
import cn.com.dordevel.beans.KeepCarBaseBean.KeepCarDataBean;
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

/**
 * 保养记录列表
 * 
 */
public class KeepCarListActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ActionMode.Callback {

    public static final String TAG = KeepCarListActivity.class.getSimpleName();

    /** 单选模式 */
    private static final int MODE_SINGLE = 0;
    /** 多选模式 */
    private static final int MODE_MULTI = 1;

    /** 添加 */
    private static final int MENU_ITEM_ADD = 0;

    /** Activity返回意图 - 车辆保养添加 */
    private static final int REQUEST_KEEP_CAR_ADD = 0;
    /** Activity返回意图 - 车辆保养编辑 */
    private static final int REQUEST_KEEP_CAR_EDIT = 1;

    /**
     * Message code that HandlerExt maps to executeInit; it is posted when the add or edit screen
     * returns.
     */
    private static final int MESSAGE_EXECUTE_INIT = 1000;

    /** 删除弹出框选项数组 */
    private static final String[] DIALOG_ITEM_ARRAY = {
        "删除"
    };

    /** 车辆保养记录列表 */
    private ListView listView;
    /** 车辆保养记录列表的适配器 */
    private KeepCarListAdapter adapter;
    /** 车辆保养记录列表的数据 */
    private KeepCarBaseBean baseBean;
    /** 车辆保养记录列表的Handler */
    private Handler handler;

    /** 车辆保养列表为空时的文本 */
    private TextView emptyText;

    /** 车库ID */
    public static final String KEY_NEW_GARAGE_ID = "new_garage_id";

    /** 车库ID */
    private String newGarageId;

    /** 删除确认弹框 */
    private AlertDialog deleteDialog;

    /** ActionMode状态 */
    private ActionMode actionMode;
    /** 选中的车辆保养的集合 */
    private List<KeepCarDataBean> selectedList = new ArrayList<KeepCarDataBean>();
    /** 当前模式为单选状态 */
    private int mode = MODE_SINGLE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler is created before initView because initView already starts the first load.
        // initData must run before initView so that newGarageId is set when executeInit builds its
        // parameters.
        handler = new HandlerExt(this);
        setContentView(R.layout.keep_car_list);
        initData();
        initView();
    }

    @Override
    protected void onPause() {
        ((GlobalVariable) getApplication()).umengOnPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((GlobalVariable) getApplication()).umengOnResume(this);
    }

    @Override
    protected void onDestroy() {
        // A null token matches every pending message and callback, so no reload queued by
        // onActivityResult runs after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ID 0 equals MENU_ITEM_ADD, which is the value onOptionsItemSelected switches on.
        MenuItem item = menu.add(0, 0, 0, "添加");
        item.setIcon(R.drawable.add_concern_ic);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_ADD:
                startKeepCarAddActivity();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request codes match those given to startActivityForResult, and any other code is
        // ignored. Each handler checks resultCode itself, and both queue a reload whatever the
        // result.
        switch (requestCode) {
            case REQUEST_KEEP_CAR_ADD:
                backFromKeepCarAddActivity(resultCode, intent);
                break;
            case REQUEST_KEEP_CAR_EDIT:
                backFromKeepCarEditActivity(resultCode, intent);
                break;
        }
    }

    /**
     * 从上个Activity获取所需数据
     */
    private void initData() {
        // 保存车库ID
        newGarageId = getIntent().getStringExtra(KEY_NEW_GARAGE_ID);
    }

    /**
     * 数据赋于实体类
     * 
     * @param baseBean
     */
    private void assignData(KeepCarBaseBean baseBean) {
        // Holds the latest server response only; the list renders from the adapter's own copy of
        // the records.
        this.baseBean = baseBean;
    }

    /**
     * 车辆保养记录列表初始化
     */
    private void initView() {
        setTitle("我的养车记录");

        emptyText = (TextView) findViewById(R.id.keepcar_empty_text);

        // The adapter starts with null data, which addData ignores, so it holds an empty list
        // until the first response arrives.
        adapter = new KeepCarListAdapter(this, null);

        listView = (ListView) findViewById(R.id.keepcar_listview);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        listView.setAdapter(adapter);

        // The first load starts here, so the list view and adapter must already be wired up before
        // the response callback touches them.
        executeInit();

        // 统计
        ((GlobalVariable) getApplication()).umengEvent(this, "KEEPRECORD_OPEN");
    }

    /**
     * 根据数据刷新车辆保养的View
     * 
     * @param baseBean
     */
    private void assignView(KeepCarBaseBean baseBean) {
        List<KeepCarDataBean> data = baseBean.getData();

        // A null or empty record list shows emptyText instead of the list. setData still runs
        // below, so a null list clears the adapter.
        if (data == null || data.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        // setData copies the elements into the adapter's own list, so later removals through the
        // adapter leave baseBean's list untouched.
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * 再次加载车辆保养的View
     */
    private void assignView() {
        // Recomputes only visibility from what the adapter already holds, for use after local
        // removals that send no new request.
        List<KeepCarDataBean> data = adapter.getData();

        if (data == null || data.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 执行车辆保养记录列表初始化
     */
    private void executeInit() {
        showLoadingView(true);
        // 车辆保养记录列表接口URL
        String url = ((GlobalVariable) getApplication()).getKeepCarRecordIndexAPI();

        Map<String, String> params = new HashMap<String, String>();
        // The garage ID goes out under the same key as the intent extra; if the extra was absent
        // the value is null.
        params.put(KEY_NEW_GARAGE_ID, newGarageId);

        // 获取消息队列
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        // 生成请求
        GsonRequest<KeepCarBaseBean> gsonRequest = new GsonRequest<KeepCarBaseBean>(this,
                1, url, KeepCarBaseBean.class, new InitSuccessListener(),
                new InitErrorListener(this), params);

        // 添加请求
        requestQueue.add(gsonRequest);
    }

    /**
     * 车辆保养记录列表初始化成功时调用
     * 
     * @param baseBean
     */
    private void initSuccess(KeepCarBaseBean baseBean) {
        dismissLoadingView();

        assignData(baseBean);
        assignView(baseBean);
    }

    /**
     * 车辆保养记录列表初始化失败时调用
     * 
     * @param error
     */
    private void initError(VolleyError error) {
        // Only the loading view is hidden. The adapter keeps what it showed before, so a failed
        // reload leaves the old list on screen.
        dismissLoadingView();
    }

    /**
     * 执行删除养车记录
     */
    private void executeDelete() {
        // An empty selection sends nothing; getIdSet would otherwise produce an empty string.
        if (selectedList.size() == 0) {
            return;
        }

        showLoadingView(true);

        // 统计
        ((GlobalVariable) getApplication()).umengEvent(this, "KEEPRECORD_TAKE");

        // 删除养车记录接口URL
        String url = ((GlobalVariable) getApplication()).getKeepCarRecordDestroyAPI();

        Map<String, String> params = new HashMap<String, String>();
        // Example: selected records with IDs 12 and 15 are sent as the single value "12,15".
        params.put("keep_car_record_id", getIdSet());

        // 获取消息队列
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        // 生成请求
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this,
                1, url, BaseJsonBean.class, new DeleteSuccessListener(),
                new DeleteErrorListener(this), params);

        // 添加请求
        requestQueue.add(gsonRequest);
    }

    /**
     * 删除养车记录成功时调用
     */
    private void deleteSuccess(BaseJsonBean baseBean) {
        dismissLoadingView();
        // Marks this screen's result OK so that the caller knows records changed.
        setResult(RESULT_OK);

        List<KeepCarDataBean> data = adapter.getData();
        // getData returns the adapter's live list, so this removal changes what the ListView shows
        // once notified. The entries match because selectedList holds the same bean objects taken
        // from the adapter.
        data.removeAll(selectedList);

        adapter.notifyDataSetChanged();
        assignView();

        // 清空选中项或结束多选
        switch (mode) {
            // In single mode the selection was only the long-pressed record, so it is cleared
            // directly. In multi mode, finishing the action mode lets onDestroyActionMode clear
            // both the selection and the checked flags.
            case MODE_SINGLE:
                selectedList.clear();
                break;
            case MODE_MULTI:
                if (actionMode == null) {
                    selectedList.clear();
                } else {
                    actionMode.finish();
                }
                break;
        }
    }

    /**
     * 删除养车记录失败时调用
     * 
     * @param error
     */
    private void deleteError(VolleyError error) {
        // selectedList is not cleared here, and the list is left unchanged.
        dismissLoadingView();
    }

    /**
     * 获取所有选中的养车记录的ID的集合
     * 
     * @return
     */
    private String getIdSet() {
        // Joins the IDs in selection order with commas and no trailing separator. With IDs 3 and 7
        // selected, the first pass appends "3" and the second ",7", giving "3,7".
        StringBuilder stringBuilder = new StringBuilder();

        for (KeepCarDataBean dataBean : selectedList) {
            if (stringBuilder.length() == 0) {
                stringBuilder.append(dataBean.getId());
            } else {
                stringBuilder.append("," + dataBean.getId());
            }
        }

        return stringBuilder.toString();
    }

    /**
     * 获取多选模式
     * 
     * @return
     */
    public ActionMode getActionMode() {
        // Null whenever no multi-select action mode is active.
        return actionMode;
    }

    /**
     * 显示删除确认弹框的方法
     */
    private void showDeleteDialog() {
        // The dialog is built once and reused. Its listener calls executeDelete, which reads
        // selectedList at click time, so each showing deletes whatever is selected then.
        if (deleteDialog == null) {
            SharedDialogAdapter adapter = new SharedDialogAdapter(this, DIALOG_ITEM_ARRAY);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setAdapter(adapter, new DeleteDialogClickListener());
            deleteDialog = builder.create();
        }
        // An already visible dialog is not shown a second time.
        if (!deleteDialog.isShowing()) {
            deleteDialog.setCanceledOnTouchOutside(true);
            deleteDialog.setCancelable(true);
            deleteDialog.show();
        }
    }

    /**
     * 启动添加车辆保养记录的Activity
     */
    private void startKeepCarAddActivity() {
        // 统计
        ((GlobalVariable) getApplication()).umengEvent(this, "KEEPRECORD_ADD");

        Intent intent = new Intent(this, KeepCarAddActivity.class);
        intent.putExtra(KEY_NEW_GARAGE_ID, newGarageId);
        // fromUpdate is passed as the string "0", not as a boolean.
        intent.putExtra("fromUpdate", "0");

        startActivityForResult(intent, REQUEST_KEEP_CAR_ADD);
    }

    /**
     * 启动编辑车辆保养记录的Activity
     * 
     * @param keepCarId 车辆保养ID
     */
    private void startKeepCarEditActivity(String keepCarId) {
        Intent intent = new Intent(this, KeepCarEditActivity.class);
        // The edit screen receives only the record ID, under the same key the delete request uses.
        intent.putExtra("keep_car_record_id", keepCarId);

        startActivityForResult(intent, REQUEST_KEEP_CAR_EDIT);
    }

    /**
     * 从车辆保养记录添加Activity返回时的处理
     * 
     * @param resultCode Activity返回的结果码
     * @param intent Activity返回的意图
     */
    private void backFromKeepCarAddActivity(int resultCode, Intent intent) {
        // Passes an OK result from the child screen on to this screen's caller. The reload is
        // posted as a message, so it runs after onActivityResult returns.
        if (resultCode == RESULT_OK) {
            setResult(resultCode);
        }
        handler.sendEmptyMessage(MESSAGE_EXECUTE_INIT);
    }

    /**
     * 车辆保养记录编辑页面返回时调用
     * 
     * @param resultCode 返回时的结果码
     * @param intent 返回时的意图
     */
    private void backFromKeepCarEditActivity(int resultCode, Intent intent) {
        // Same flow as the add path: an OK result is forwarded, and a reload is queued even when
        // the edit was cancelled.
        if (resultCode == RESULT_OK) {
            setResult(resultCode);
        }

        handler.sendEmptyMessage(MESSAGE_EXECUTE_INIT);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Negative IDs are ignored. Otherwise id equals position, because the adapter's getItemId
        // returns the position, which is why id works as a list index below.
        if (id < 0) {
            return;
        }

        KeepCarDataBean dataBean = (KeepCarDataBean) adapter.getItem((int) id);

        // While an action mode is active, a tap toggles selection instead of opening the editor.
        // The bean's membership in selectedList and its checked flag flip together, the title
        // shows the new count, and the adapter repaints the checked background.
        if (actionMode != null) {
            if (selectedList.contains(dataBean)) {
                selectedList.remove(dataBean);
            } else {
                selectedList.add(dataBean);
            }

            actionMode.setTitle(String.valueOf(selectedList.size()));

            dataBean.setChecked(!dataBean.isChecked());
            adapter.notifyDataSetChanged();
            return;
        }

        startKeepCarEditActivity(dataBean.getId());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (id < 0) {
            return false;
        }

        switch (mode) {
            case MODE_SINGLE:
                // Single mode replaces the whole selection with this record before the dialog
                // appears, so a confirm deletes exactly one record.
                KeepCarDataBean dataBean = (KeepCarDataBean) adapter.getItem((int) id);
                selectedList.clear();
                selectedList.add(dataBean);

                showDeleteDialog();
                break;
            case MODE_MULTI:
                if (actionMode == null) {
                    // startActionMode calls onCreateActionMode, which also stores the mode in
                    // actionMode; the null check prevents starting a second mode.
                    actionMode = KeepCarListActivity.this.startActionMode(this);

                }
                break;
        }

        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Stored here as well because this callback runs before startActionMode returns to
        // onItemLongClick.
        actionMode = mode;

        mode.getMenuInflater().inflate(R.menu.actionmodel_del_menu, menu);

        // The title is the selection count, which onItemClick keeps up to date.
        mode.setTitle(String.valueOf(selectedList.size()));

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu needs no update after creation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Any action item leads here; with nothing selected, a message is shown instead of the
        // dialog.
        if (selectedList.size() > 0) {
            showDeleteDialog();
        } else {
            messageDialog.showDialogMessage("请选择需要删除的记录。");
        }

        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs whether the user closes the mode or deleteSuccess finishes it. It resets every
        // checked flag, clears the selection and nulls actionMode, so taps open the editor again.
        List<KeepCarDataBean> dataList = adapter.getData();

        for (KeepCarDataBean bean : dataList) {
            bean.setChecked(false);
        }

        adapter.notifyDataSetChanged();
        selectedList.clear();

        actionMode = null;
    }

    /**
     * 初始化成功时的监听
     */
    private class InitSuccessListener implements Response.Listener<KeepCarBaseBean> {
        @Override
        public void onResponse(KeepCarBaseBean baseBean) {
            initSuccess(baseBean);
        }
    }

    /**
     * 初始化失败时的监听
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
     * 删除成功时的监听
     */
    private class DeleteSuccessListener implements Response.Listener<BaseJsonBean> {
        @Override
        public void onResponse(BaseJsonBean baseBean) {
            deleteSuccess(baseBean);
        }
    }

    /**
     * 删除失败时的监听
     */
    private class DeleteErrorListener extends GsonErrorListener {
        public DeleteErrorListener(Context context) {
            super(context);
        }

        @Override
        public void onGsonErrorRespinse(VolleyError error) {
            deleteError(error);
        }
    }

    /**
     * 删除弹出框Item的监听
     */
    private class DeleteDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is ignored because the dialog has a single item.
            executeDelete();
        }
    }

    /**
     * 选择弹出框的适配器
     */
    private class SharedDialogAdapter extends ArrayAdapter<String> {
        /** 上下文 */
        private Context context;
        /** 展示的字符串数组 */
        private String[] stringArray;

        /**
         * 选择弹出框的适配器构造方法
         * 
         * @param context 上下文
         * @param stringArray 展示的字符串数组
         */
        public SharedDialogAdapter(Context context, String[] stringArray) {
            // The superclass also receives the array, so its getCount reports the array length
            // that getView indexes with position.
            super(context, android.R.layout.simple_spinner_item, stringArray);

            this.context = context;
            this.stringArray = stringArray;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Rows use the dropdown layout, not the simple_spinner_item layout given to the
                // superclass.
                convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item,
                        parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(stringArray[position]);
            // setTextSize with one argument uses scaled-pixel units.
            textView.setTextSize(20);
            textView.setTextColor(context.getResources().getColor(R.color.gray_color1));
            textView.setGravity(Gravity.CENTER);

            return convertView;
        }
    }

    /**
     * 车辆保养记录列表当前Handler
     */
    private static class HandlerExt extends Handler {
        /**
         * The weak reference keeps a still-queued message from holding a finished activity; once
         * the reference is cleared, the message is dropped.
         */
        private WeakReference<KeepCarListActivity> activityWeakReference;

        public HandlerExt(KeepCarListActivity activity) {
            activityWeakReference = new WeakReference<KeepCarListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            KeepCarListActivity activity = activityWeakReference.get();

            if (activity != null) {
                switch (msg.what) {
                    case MESSAGE_EXECUTE_INIT:
                        activity.executeInit();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
