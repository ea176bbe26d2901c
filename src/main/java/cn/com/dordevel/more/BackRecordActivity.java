/*
 * Shows the user's cash-back records as a paged list with pull-to-refresh and a load-more footer.
 * init first restores the list from a cached file, then posts a refresh. The server callbacks in
 * getDataFromServer and addMoreData store the response in recordList and post a message code. The
 * handler turns that code into rows, updates the footer and list, and caches the first page.
 * isLoadingFlag keeps requests from overlapping, and isDataEnd, set when a page comes back short,
 * stops further page loads.
 */
package cn.com.dordevel.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BackRecordBaseBean;
import cn.com.dordevel.beans.BackRecordBean;
import cn.com.dordevel.util.IOExtUtils;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Request.Method;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BackRecordActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set while any request is in flight. The footer click, the scroll listener and onRefresh
     * check it so only one request runs at a time, and each success or failure branch of the
     * handler clears it.
     */
    private boolean isLoadingFlag = false;
    /**
     * True once a response held fewer than limit records, e.g. 13 of 20. It hides the footer and
     * stops scroll-triggered loading, and it is saved and restored with the cache.
     */
    private boolean isDataEnd = false;
    /**
     * Holds only the records from the latest response. getAdapterData turns it into rows, so it
     * must be assigned before the handler message that reads it is sent.
     */
    private List<BackRecordBean> recordList = new ArrayList<BackRecordBean>();
    private SwipeRefreshLayout mPullToRefreshLayout;
    private RelativeLayout mFooterViewLayout;
    private LinearLayout mFooterView;
    private TextView mFooterViewText;
    private TextView nodataview;
    private ProgressBar mFooterViewProgress;
    /**
     * Rows shown by the list. After a refresh the adapter holds this same list object, so
     * appending in the load-more branch grows what the adapter shows.
     */
    private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();
    private ListView mListView;
    private RequestQueue mQueue;
    private BackRecordAdapter adapter;
    private Handler handler;
    /**
     * Page size sent to the server, also used to detect the last page and to compute the page
     * number.
     */
    private int limit = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.back_record_view);
        init();
    }

    private void init() {
        setTitle("返现记录");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        mQueue = Volley.newRequestQueue(this);
        adapter = new BackRecordAdapter(this);
        // Network callbacks only post message codes here, and this handler, created on the main
        // thread in onCreate, does every view update. 1000 starts loading the next page, 1500
        // starts a refresh, 2000 and 2001 end a refresh, and 3000 and 3001 end a page load.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {

                // 加载数据
                case 1000:
                    isLoadingFlag = true;
                    mFooterViewProgress.setVisibility(View.VISIBLE);
                    mFooterViewText.setEnabled(false);
                    mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
                    addMoreData();
                    break;

                case 1500:
                    mPullToRefreshLayout.setRefreshing(true);
                    isLoadingFlag = true;
                    getDataFromServer();
                    break;
                case 2000:
                    mPullToRefreshLayout.setRefreshing(false);
                    // A refresh replaces the whole list with the first page, and setting the
                    // adapter again also returns the list to its top.
                    adapterData = getAdapterData();
                    adapter.setData(adapterData);
                    mListView.setAdapter(adapter);
                    // The cache is rewritten only when the refresh returned rows, so an empty
                    // response leaves the earlier cache file in place and shows the no-data text
                    // instead.
                    if (adapterData.size() != 0) {
                        serializable();
                        mListView.setEnabled(true);
                        nodataview.setVisibility(View.GONE);
                    } else {
                        mListView.setEnabled(false);
                        nodataview.setVisibility(View.VISIBLE);
                    }
                    isLoadingFlag = false;
                    break;
                case 2001:
                    mPullToRefreshLayout.setRefreshing(false);
                    isLoadingFlag = false;
                    break;

                case 3000:
                    mFooterViewProgress.setVisibility(View.GONE);
                    mFooterViewText.setEnabled(true);
                    mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                    isLoadingFlag = false;
                    if (isDataEnd) {
                        mFooterViewLayout.setVisibility(View.GONE);
                    } else {
                        mFooterViewLayout.setVisibility(View.VISIBLE);
                    }
                    // Appends the new page to the rows already shown and redraws the list in
                    // place, keeping the scroll position.
                    adapterData.addAll(getAdapterData());
                    adapter.setData(adapterData);
                    adapter.notifyDataSetChanged();
                    break;

                // A failed page load only restores the footer; isDataEnd and the rows stay as they
                // were, so the user can tap or scroll to retry.
                case 3001:
                    mFooterViewProgress.setVisibility(View.GONE);
                    mFooterViewText.setEnabled(true);
                    mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                    isLoadingFlag = false;
                    break;
                }
            }
        };

        mPullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.backPullToRefreshLayout);
        mPullToRefreshLayout.setColorScheme(R.color.orange_color);
        mPullToRefreshLayout.setOnRefreshListener(this);

        nodataview = (TextView) findViewById(R.id.back_record_nodata);
        nodataview.setVisibility(View.GONE);

        mListView = (ListView) findViewById(R.id.back_record_list);
        // The footer is inflated without a parent and added to the list below, so it shows after
        // the last row and counts in the list's item total.
        mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
        mFooterViewLayout.setBackgroundColor(getResources().getColor(R.color.layout_default_color));
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
        mFooterViewText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isLoadingFlag) {
                    handler.sendEmptyMessage(1000);
                }
            }
        });
        mListView.addFooterView(mFooterView);
        // Loads the next page when scrolling stops (state 0 is idle) with the last row, footer
        // included, on screen, the end not reached and no request running.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == 0 && !isDataEnd && lastItemCount == totalItemCount) {
                    if (!isLoadingFlag) {
                        handler.sendEmptyMessage(1000);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }

                // Index just past the last visible row. With 20 rows plus the footer, seeing rows
                // 12 to 20 gives 12 + 9 = 21, equal to the total of 21.
                lastItemCount = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });

        // Shows the cached rows first, if the file exists, then posts 1500 to replace them with a
        // fresh first page.
        unSerializable();
        handler.sendEmptyMessage(1500);

    }

    /**
     * Fetches the first page, sending only limit and no page number. On success it stores the
     * records, sets isDataEnd and posts 2000; on error it posts 2001.
     */
    private void getDataFromServer() {
        String url = ((GlobalVariable) getApplication()).getMyBackRecordAPI();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("limit", "" + limit);
        GsonRequest<BackRecordBaseBean> gsonRequest = new GsonRequest<BackRecordBaseBean>(this,
                Method.POST,
                url,
                BackRecordBaseBean.class,
                new Response.Listener<BackRecordBaseBean>() {
                    @Override
                    public void onResponse(BackRecordBaseBean baseBean) {
                        recordList = baseBean.getData();
                        if (recordList.size() < limit) {
                            isDataEnd = true;
                        } else {
                            isDataEnd = false;
                        }
                        handler.sendEmptyMessage(2000);
                    }
                },
                new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        handler.sendEmptyMessage(2001);
                    }
                },
                params);

        mQueue.add(gsonRequest);
    }

    /**
     * Requests the page after those already shown, using getPage, and posts 3000 on success or
     * 3001 on error. isDataEnd is recomputed from this page alone.
     */
    private void addMoreData() {

        String url = ((GlobalVariable) getApplication()).getMyBackRecordAPI();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("limit", "" + limit);
        params.put("page", String.valueOf(getPage() + 1));
        GsonRequest<BackRecordBaseBean> gsonRequest = new GsonRequest<BackRecordBaseBean>(this,
                Method.POST,
                url,
                BackRecordBaseBean.class,
                new Response.Listener<BackRecordBaseBean>() {
                    @Override
                    public void onResponse(BackRecordBaseBean baseBean) {
                        recordList = baseBean.getData();
                        if (recordList.size() < limit) {
                            isDataEnd = true;
                        } else {
                            isDataEnd = false;
                        }
                        handler.sendEmptyMessage(3000);
                    }
                },
                new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        handler.sendEmptyMessage(3001);
                    }
                },
                params);

        mQueue.add(gsonRequest);
    }

    /**
     * Converts recordList into maps whose keys and value types BackRecordAdapter reads. The date
     * is formatted through Util.changeDate with the given pattern.
     */
    private ArrayList<HashMap<String, Object>> getAdapterData() {
        ArrayList<HashMap<String, Object>> tempMaps = new ArrayList<HashMap<String, Object>>();
        for (BackRecordBean bean : recordList) {
            HashMap<String, Object> tempMap = new HashMap<String, Object>();
            tempMap.put("id", bean.getId());
            tempMap.put("status_desc", bean.getStatus_desc());
            tempMap.put("status", bean.getStatus());
            tempMap.put("money", bean.getMoney());
            tempMap.put("date", Util.changeDate(String.valueOf(bean.getDate()), "yyyy-MM-dd HH:mm:ss"));
            tempMaps.add(tempMap);
        }
        return tempMaps;
    }

    /**
     * Number of pages shown, rounding a partial page up. For example, 40 rows with limit 20 gives
     * 2, so page 3 is requested next, while 45 rows gives 45 / 20 + 1 = 3.
     */
    private int getPage() {
        int count = adapter.getCount();
        return count % limit > 0 ? count / limit + 1 : count / limit;
    }

    /**
     * Called on a swipe gesture. When a request is already running it only stops the spinner, so
     * the swipe is dropped rather than queued.
     */
    @Override
    public void onRefresh() {
        if (isLoadingFlag) {
            mPullToRefreshLayout.setRefreshing(false);
            return;
        } else {
            isLoadingFlag = true;
            getDataFromServer();
        }
    }

    /**
     * Writes a cache of isDataEnd, the adapter's rows and a trailing true into a private file,
     * after clearing old cache files with Util.removeSerCache. unSerializable must read the values
     * in this same order. Returns false on any exception.
     */
    private boolean serializable() {
        try {
            String filename = "backRecord.ser";
            Util.removeSerCache(getFilesDir());
            FileOutputStream fos = this.openFileOutput(filename, MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeBoolean(isDataEnd);
            os.writeObject(adapter.getData());
            os.writeBoolean(true);
            os.flush();
            os.close();
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Restores the cache written by serializable, reading isDataEnd, the rows and the trailing
     * flag in order. A missing or unreadable file is caught and returns false without setting the
     * adapter.
     */
    private boolean unSerializable() {
        FileInputStream fis = null;
        try {
            String filename = "backRecord.ser";
            fis = this.openFileInput(filename);
            ObjectInputStream oin = new ObjectInputStream(fis);
            isDataEnd = oin.readBoolean();
            adapterData = (ArrayList<HashMap<String, Object>>) oin.readObject();
            oin.readBoolean();
            oin.close();
            fis.close();
            adapter.setData(adapterData);
            mListView.setAdapter(adapter);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // The stream is closed here as well, so it is released when reading fails partway.
            IOExtUtils.closeQuietly(fis);
        }
        return true;
    }

}
