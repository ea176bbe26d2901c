/*
 * Shows the user's price-inquiry list with pull-to-refresh, page-by-page loading, a copy cached in
 * a private file, and multi-select deletion through an action mode. onCreate fills the list from
 * the cache, then posts a GETDATA message with "0", which turns on the refresh indicator and
 * fetches the newest page. Later pages are requested with the previous response's lasttime. Each
 * successful fetch either replaces the list (while refreshing) or appends to it, then rewrites the
 * cache. isConnecting keeps refresh, load-more and delete requests from overlapping, and
 * isDataEnd, set from the page size, controls the footer and scroll loading.
 */
package cn.com.dordevel.choosecar;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.MyAskPriceBean;
import cn.com.dordevel.util.IOExtUtils;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MyAskPriceActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener,
        ActionMode.Callback, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * A response with fewer entries than this is taken as the last page by showMoreFooter.
     */
    private static final int PAGELIMIT = 20;

    /**
     * Message code handled by mHandler; the message's obj is the lasttime string passed to
     * getData.
     */
    private static final int GETDATA = 1000;

    /**
     * Written after each fetch, after opening a detail page, and after a deletion; read once in
     * initView.
     */
    private final String filename = "myask.ser"; // 序列化对象的文件名

    private RequestQueue queue = null;

    private SwipeRefreshLayout mRefreshLayout = null;

    private ListView mListView = null;

    private MyAskPriceAdapter mAdapter = null;

    /**
     * The adapter holds this same list instance, so every change here must be followed by
     * notifyDataSetChanged; it is also the object written to the cache file.
     */
    private List<MyAskPriceBean.MyAskPrices> mDatas = new ArrayList<MyAskPriceBean.MyAskPrices>();

    /**
     * Ids of the rows selected for deletion; insertion order is the order getIds joins them in.
     */
    private List<String> delPosition = new ArrayList<String>();

    /**
     * Response data from the last successful fetch; its lasttime is the cursor for the next page.
     * It is null until a response arrives.
     */
    private MyAskPriceBean.MyAskPriceData myAskPriceData = null;

    /**
     * Set before each request and cleared in both its success and error listeners.
     */
    private boolean isConnecting = false; // 是否正在连网

    /**
     * Starts true so the footer stays hidden and scroll loading stays off until the first page has
     * been measured.
     */
    private boolean isDataEnd = true; // 是否是最后一页数据

    private RelativeLayout mFooterViewLayout = null;

    private ProgressBar mFooterViewProgress = null;

    private TextView mFooterViewText = null;

    private ActionMode mActionMode = null; // 底部删除按钮菜单

    private AlertDialog clearDialog = null; // 删除窗口

    private Handler mHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.myaskprice_layout);
        setTitle("我的比价");

        queue = Volley.newRequestQueue(this);

        initView();

        // Turning on the refresh indicator before fetching matters, because onResponse clears the
        // list only while refreshing; a fetch through this handler therefore replaces any cached
        // rows instead of appending to them.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case GETDATA:
                    mRefreshLayout.setRefreshing(true);
                    getData((String) msg.obj);
                    break;
                }
            }
        };

        // "0" asks for the newest page; since it goes through the handler, the fetch runs after
        // onCreate returns.
        Message m = mHandler.obtainMessage(GETDATA, "0");
        mHandler.sendMessage(m);
    }

    private void initView() {
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.orange_color);
        mRefreshLayout.setOnRefreshListener(this);

        mListView = (ListView) findViewById(android.R.id.list);

        /**
         * 以下代码是列表底部加载更多数据提示
         */
        LinearLayout mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);

        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
        // Hidden until a full page shows that more data may exist.
        mFooterViewLayout.setVisibility(View.GONE);

        mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewProgress.setVisibility(View.VISIBLE);

        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
        mFooterViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the footer text while a request is in flight does nothing.
                if (!isConnecting) { // 未在连网时才加载
                    getData(myAskPriceData.getLasttime());
                }
            }
        });

        mListView.addFooterView(mFooterView);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Filled by onScroll and read when scrolling stops. totalItemCount includes the
            // footer. For example, with 20 rows plus the footer the total is 21; first visible 12
            // plus 9 visible gives 21, so an idle stop there loads the next page.
            int lastItemCount = 0;

            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (!isDataEnd && (lastItemCount == totalItemCount) && !isConnecting) {
                        getData(myAskPriceData.getLasttime()); // 继续加载更多的数据
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer's visibility is re-synced with isDataEnd on every scroll event.
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }

                lastItemCount = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        mAdapter = new MyAskPriceAdapter(this, mDatas);
        mListView.setAdapter(mAdapter);

        // A failed restore leaves the list explicitly empty before the first network page arrives.
        if (unSerializable()) { // 反序列化成功
            mAdapter.notifyDataSetChanged();
        } else {
            mDatas.clear();
        }
    }

    /**
     * 获取数据
     * 
     * @param lasttime
     *            获取该时间以前的数据
     */
    private void getData(String lasttime) {
        // Marked before the request is queued so that scroll, footer and pull-to-refresh triggers
        // are ignored until a listener resets the flag.
        isConnecting = true;

        Map<String, String> params = new HashMap<String, String>();
        params.put("limit", "20");
        params.put("lasttime", lasttime);

        GsonRequest<MyAskPriceBean> gsonRequest = new GsonRequest<MyAskPriceBean>(this, 1,
                ((GlobalVariable) getApplication()).getGetAskListAPI(), MyAskPriceBean.class,
                new Response.Listener<MyAskPriceBean>() {
                    @Override
                    public void onResponse(MyAskPriceBean bean) {

                        // Kept so the next load-more uses this response's lasttime.
                        myAskPriceData = bean.getData();

                        // Runs before the rows are added and cached, so both the adapter and the
                        // cache file see the converted countdown times.
                        initDate(myAskPriceData);

                        // The indicator is on only for a full reload (the handler path or a user
                        // pull); load-more calls leave it off, so their page is appended.
                        if (mRefreshLayout.isRefreshing()) {
                            mDatas.clear();
                            mRefreshLayout.setRefreshing(false);
                        }

                        mDatas.addAll(myAskPriceData.getList());

                        // Rewrites the cache with the whole accumulated list, not just this page.
                        serializable(); // 序列化列表数据

                        // The size of this page alone decides isDataEnd: 20 entries keep loading
                        // enabled, 7 end it.
                        showMoreFooter(myAskPriceData.getList().size());
                        mAdapter.notifyDataSetChanged();

                        if (mDatas.size() == 0) {
                            findViewById(R.id.tv_noData).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.tv_noData).setVisibility(View.GONE);
                        }

                        isConnecting = false;
                    }
                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        // On failure the existing rows and isDataEnd stay as they were; only the
                        // indicator and the in-flight flag are reset.
                        if (mRefreshLayout.isRefreshing()) {
                            mRefreshLayout.setRefreshing(false);
                        }

                        isConnecting = false;
                    }
                }, params);

        // The class-name tag lets onDestroy cancel every pending request from this screen at once.
        gsonRequest.setTag(this.getClass().getName());
        queue.add(gsonRequest);
    }

    /**
     * 序列化列表数据
     * 
     * @return 操作是否成功
     */
    private boolean serializable() {
        // Overwrites the private file with the serialized mDatas. Any exception is printed and
        // yields false; the finally close is a second close of the same stream after success.
        boolean bOperateResult = false;

        FileOutputStream fos = null;
        try {
            fos = openFileOutput(filename, MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);

            os.writeObject(mDatas);
            os.flush();
            os.close();
            fos.close();

            bOperateResult = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            IOExtUtils.closeQuietly(fos);
        }

        return bOperateResult;
    }

    /**
     * 反序列化对象到列表中
     * 
     * @return 操作是否成功
     */
    @SuppressWarnings("unchecked")
    private boolean unSerializable() {
        // Appends the serialized list from the private file to mDatas. A missing file, a read
        // error or a cast failure is caught and returns false.
        boolean bOperateResult = false;

        FileInputStream fis = null;
        ObjectInputStream oin = null;
        try {
            fis = openFileInput(filename);
            oin = new ObjectInputStream(fis);

            mDatas.addAll((Collection<? extends MyAskPriceBean.MyAskPrices>) oin.readObject());

            oin.close();
            fis.close();

            bOperateResult = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closing the object stream also closes the file stream it wraps; if the object stream
            // was never created, the file stream is closed directly.
            IOExtUtils.closeQuietly(oin != null ? oin : fis);
        }

        return bOperateResult;
    }

    @Override
    public void onRefresh() {
        // A pull during another request is cancelled at once instead of queuing a second request.
        if (isConnecting) {
            mRefreshLayout.setRefreshing(false);
            return;
        }
        getData("0");
    }

    /**
     * 列表底部加载更多的数据
     * 
     * @param size
     *            data的数据个数
     */
    private void showMoreFooter(int size) {
        // For example, a page of 20 gives false and shows the footer, while a page of 7 gives true
        // and hides it.
        isDataEnd = (size < PAGELIMIT); // true为列表的最后一页

        if (isDataEnd) {
            mFooterViewLayout.setVisibility(View.GONE);
        } else {
            mFooterViewLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (queue != null) {
            // Drops queued or running requests so their listeners don't touch this finished
            // screen.
            queue.cancelAll(this.getClass().getName());
        }
    }

    /**
     * 底部菜单创建
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.actionmodel_del_menu, menu);
        // The title is the count of selected rows and is updated in onItemClick.
        mode.setTitle("" + delPosition.size());
        mRefreshLayout.setEnabled(false);

        // Assigned before notifyDataSetChanged, because the adapter reads getActionMode to choose
        // the selection layout. Disabling refresh above keeps a reload from replacing rows while
        // they are being selected.
        mActionMode = mode;
        mAdapter.notifyDataSetChanged();

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    /**
     * 删除数据点击后执行的操作
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        // Any menu item goes down this path. An empty selection makes getIds return null, so the
        // user is prompted instead of a request being sent.
        String ids = getIds();
        if (StringUtils.isNotBlank(ids)) {
            clearDialog = Util.getDelDialog(this, "确认删除所选比价记录？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearDialog.dismiss();
                    // The ids are rebuilt at the moment of confirmation, so they reflect the
                    // selection as it is when the dialog button is pressed.
                    delCar(getIds());
                }
            });
            clearDialog.show();
        } else {
            messageDialog.showDialogMessage("请选择需要删除的比价记录。");
        }

        return false;
    }

    /**
     * 底部删除按钮点击完成后操作
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs both when the user leaves selection mode and when a deletion finishes; it restores
        // refresh and clears every selection, both the flags on the beans and the id list.
        mRefreshLayout.setEnabled(true);
        mActionMode = null;

        clearCheckedData(); // 清空已经选择的数据
        delPosition.clear(); // 清空删除车辆集合
        mAdapter.notifyDataSetChanged();

        // Once the list is empty, a first page is requested through the handler only if more pages
        // are known to exist and nothing is in flight; otherwise the empty-state text is shown.
        if (!isConnecting && !isDataEnd && (mDatas.size() == 0)) {
            Message m = mHandler.obtainMessage(GETDATA, "0");
            mHandler.sendMessage(m);
        } else if ((mDatas.size() == 0)) {
            findViewById(R.id.tv_noData).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示删除按钮
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean bStatus = true;

        // The event is ignored while the loading view is shown, while refreshing, or on the
        // footer, which the list reports with id -1; otherwise at most one action mode is started.
        if (!isShowingLoadingView() && !mRefreshLayout.isRefreshing() && (id != -1)) { // 点击列表底部不让出现该事件
            if (mActionMode == null) {
                mActionMode = startActionMode(this);
            }

            bStatus = false;
        }

        return bStatus;
    }

    /**
     * 删除数据，对数据标注
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (id == -1) { // 点击列表底部不处理
            return;
        }
        if (mActionMode != null) {
            // The adapter's getItemId returns the position, so id indexes mDatas directly.
            MyAskPriceBean.MyAskPrices bean = mDatas.get((int) id);
            // Rows whose del_status is false are still being priced and cannot be selected.
            if (bean.isDel_status()) {
                if (delPosition.contains(bean.getId())) { // 点击则选中或取消选中
                    delPosition.remove(bean.getId()); // 去除
                } else {
                    delPosition.add(bean.getId()); // 添加
                }

                // The checked flag drives the adapter's checkbox drawing and is toggled together
                // with delPosition so the two stay in step.
                mDatas.get((int) id).setChecked(!mDatas.get((int) id).isChecked());
                if (mActionMode != null) {
                    mActionMode.setTitle("" + delPosition.size());
                }

                mAdapter.notifyDataSetChanged();
            } else {
                messageDialog.showDialogMessage("车型正在比价中，还不能删除");
            }
        } else {
            Intent intent = new Intent(this, AskPriceDetailActivity.class);
            intent.putExtra("ask_price_id", mDatas.get((int) id).getId());
            startActivity(intent);

            // Content type 2 marks new quotes; switching it to 3 locally and saving the cache
            // clears the badge without a refetch.
            if (mDatas.get((int) id).getContent_type() == 2) { // 该比价项有新消息
                mDatas.get((int) id).setContent_type(3);
            }

            mAdapter.notifyDataSetChanged();

            serializable(); // 序列化列表数据

            // 友盟统计
            ((GlobalVariable) getApplication()).umengEvent(this, "MYINQUIRY_INQUIRY");
        }
    }

    public ActionMode getActionMode() {
        return mActionMode;
    }

    /**
     * 清除已选择的数据
     */
    private void clearCheckedData() {
        for (MyAskPriceBean.MyAskPrices ele : mDatas) {
            if (ele.isChecked()) {
                ele.setChecked(false);
            }
        }
    }

    /**
     * 删除车辆
     * 
     * @param ids
     *            删除的所选车辆ID集合
     */
    private void delCar(String ids) {
        // Blocks refresh and load-more while the deletion runs; the loading view also makes
        // onItemLongClick ignore long presses.
        isConnecting = true;
        showLoadingView(false); // 显示对话框

        Map<String, String> params = new HashMap<String, String>();
        params.put("ids", ids);

        GsonRequest<BaseJsonBean> delCarGsonRequest = new GsonRequest<BaseJsonBean>(this, 1,
                ((GlobalVariable) getApplication()).getDelAskAPI(), BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean bean) {

                        // The rows must be removed before the action mode finishes, because
                        // onDestroyActionMode clears delPosition.
                        delCar(mDatas); // 删除在mDatas列表中的数据

                        serializable(); // 序列化列表数据

                        dismissLoadingView(); // 取消对话框
                        if (mActionMode != null) {
                            // Finishing the mode runs onDestroyActionMode, which resets the
                            // selection state and the refresh control.
                            mActionMode.finish();
                        }
                        isConnecting = false;
                    }
                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        // On failure the selection is cleared, but the action mode stays open with
                        // a count of 0.
                        delPosition.clear();
                        clearCheckedData();
                        if (mActionMode != null) {
                            mActionMode.setTitle("" + delPosition.size());
                        }
                        mAdapter.notifyDataSetChanged();
                        dismissLoadingView(); // 取消对话框
                        isConnecting = false;
                    }
                }, params);

        delCarGsonRequest.setTag(this.getClass().getName());
        queue.add(delCarGsonRequest);
    }

    /**
     * 删除数据
     * 
     * @param list
     *            待删除的管理车辆列表数据
     */
    private void delCar(List<MyAskPriceBean.MyAskPrices> list) {
        // Walking backwards keeps the indexes still to be visited valid after each removal; null
        // entries are skipped.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) != null) {
                if (delPosition.contains(list.get(i).getId())) {
                    list.remove(i); // 去除
                }
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * 删除条数
     * 
     * @return ids 删除车辆id
     */
    private String getIds() {
        // Joins the selected ids with commas, for example ["12","15"] gives "12,15"; it returns
        // null when nothing is selected.
        String ids = null;

        for (String s : delPosition) {
            if (StringUtils.isBlank(ids)) {
                ids = s;
                continue;
            }

            ids += "," + s;
        }

        return ids;
    }

    @Override
    protected void onResume() {
        ((GlobalVariable) getApplication()).umengOnResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((GlobalVariable) getApplication()).umengOnPause(this);
    }

    /**
     * 将时间保存为 long 类型秒数
     */
    private void initDate(MyAskPriceBean.MyAskPriceData data) {
        // Runs on every freshly fetched page before it is stored.
        MyAskPriceBean.MyAskPriceContent tempContent;

        for (MyAskPriceBean.MyAskPrices myAskPrices : data.getList()) {
            if (myAskPrices.getContent_type() == 1) { // 比价中
                tempContent = myAskPrices.getContent();
                // For in-progress rows (content type 1), second_line is copied into time; the
                // adapter reads time as the countdown's end moment in epoch seconds, with 0
                // meaning it has ended.
                tempContent.setTime(tempContent.getSecond_line());
            }
        }
    }
}
