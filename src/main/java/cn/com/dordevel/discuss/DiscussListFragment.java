/*
 * Shows one discussion list, chosen by the int type argument, with pull-to-refresh and a footer
 * that loads further pages. When the activity is created, a cached copy is read from a private
 * file and shown, and then a refresh is queued through the handler. getData sends the request. Its
 * callback replaces or extends the shared data list that the adapter renders, then posts message 0
 * (refresh) or 1 (load more) to the handler, which updates the views and rewrites the cache.
 * isMoreingFlag and isDataEnd decide when reaching the bottom may start another page.
 */
package cn.com.dordevel.discuss;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.DiscussListBean;
import cn.com.dordevel.util.IOExtUtils;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.MySwipeRefreshLayout;
import cn.com.dordevel.widget.ViewpagerListView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 讨论列表的内部listview
 */
public class DiscussListFragment extends Fragment {
    private DiscussListBean bean;
    private DiscussListAdapter adapter;

    //自定义脚标
    private LinearLayout mFooterView = null;
    private ProgressBar mFooterViewProgress;
    private TextView mFooterViewText;
    private RelativeLayout mFooterViewLayout = null;
    private Handler handler;

    /**
     * Shared by reference with the adapter, so it is only cleared and appended to, never
     * reassigned; after each change the handler calls notifyDataSetChanged.
     */
    private List<DiscussListBean.DiscussListDataBean> data = new ArrayList<>();

    private int type;

    //加载更多判断标记
    private boolean isMoreingFlag;
    /**
     * Time of the last item in the most recent non-empty response, sent as the lasttime cursor
     * when loading more for every type except hot.
     */
    private String lasttime = "";
    /**
     * Page size sent as the limit parameter; a reply with fewer items marks the end, and getPage
     * divides the row count by it.
     */
    private int limit = 30;
    /**
     * Set when the last reply was shorter than limit; it hides the footer and stops the scroll
     * listener from loading more, and it is saved in and restored from the cache file.
     */
    private boolean isDataEnd;

    private TextView noDataTV;
    private ViewpagerListView listView;
    private MySwipeRefreshLayout mPullToRefreshLayout;

    private View view;

    /**
     * The type travels in the arguments bundle so it survives fragment re-creation; onCreateView
     * reads it back.
     */
    public static DiscussListFragment newInstance(int type){
        DiscussListFragment fragment = new DiscussListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 0.new 1.hot 2.mine 3.join
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must be read here, before initView passes it to the adapter and before getData and the
        // cache methods branch on it.
        type = getArguments().getInt("type");

        view = inflater.inflate(R.layout.discuss_list, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created before initView and before the cache is read, because unSerializable posts
        // message 0 and the handler branches use the views that initView finds.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Message 0 follows a first load, a refresh or a cache read: the spinner stops
                    // and the list is shown, or the empty-text view is shown if nothing came back.
                    case 0:
                        if (mPullToRefreshLayout.isRefreshing()) {
                            mPullToRefreshLayout.setRefreshing(false);
                        }
                        if (data.size() > 0){
                            listView.setVisibility(View.VISIBLE);
                            mFooterView.setVisibility(View.VISIBLE);
                            noDataTV.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            // Rewrites the cache file with the current list; this also runs after
                            // a cache read, writing the same data back.
                            serializable();
                        } else {
                            adapter.notifyDataSetChanged();
                            noDataTV.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Message 1 follows a load-more reply: the footer returns to its idle label,
                    // the flag is cleared so scrolling may fetch again, and the footer stays
                    // hidden once the data has ended.
                    case 1:
                        adapter.notifyDataSetChanged();
                        //加载更多完毕之后,设置回默认状态
                        mFooterViewProgress.setVisibility(View.GONE);
                        mFooterViewText.setEnabled(true);
                        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                        isMoreingFlag = false;
                        if (isDataEnd) {
                            mFooterViewLayout.setVisibility(View.GONE);
                        } else {
                            mFooterViewLayout.setVisibility(View.VISIBLE);
                        }
                        serializable();
                        break;
                    // Message 2 shows the spinner and reloads from the first page.
                    case 2:
                        mPullToRefreshLayout.setRefreshing(true);
                        getData(0);
                        break;
                    case 3:
                        refreshData();//主动加载数据的处理&首次加载数据
                        break;
                    default:
                        break;
                }
            }
        };
        initView();

        //初始化的时候,读取缓存
        if (unSerializable()){
            // Only reached when the cache held at least one item; the read has also posted message
            // 0, which shows the list.
            adapter.notifyDataSetChanged();
        }

        // Queued after the cache read so the cached rows appear first and the network refresh then
        // replaces them.
        handler.sendEmptyMessage(3);
    }

    private void initView() {
        mPullToRefreshLayout = (MySwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mPullToRefreshLayout.setColorScheme(R.color.orange_color);
        mPullToRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pulling down always reloads from the first page, discarding any pages
                        // loaded so far.
                        getData(0);
                    }
                });

        listView = (ViewpagerListView) view.findViewById(R.id.list);
        // The adapter gets the same data list this fragment fills, not a copy.
        adapter = new DiscussListAdapter(getActivity(), data);
        adapter.setType(type);

        mFooterView = (LinearLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
        // The footer starts hidden at two levels, this inner layout and the whole footer view
        // below; message 0 reveals the footer view once data exists, and the scroll listener
        // toggles the inner layout.
        mFooterViewLayout.setVisibility(View.GONE);

        mFooterViewProgress = (ProgressBar) mFooterView
                .findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        mFooterViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMoreData();
            }
        });
        listView.addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);

        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling stops with the last row in view, no page
                // is already loading, and the previous reply was a full page. totalItemCount
                // includes the footer row, so with 30 items the condition needs lastItemCount of
                // 31.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        !isDataEnd && lastItemCount == totalItemCount && !isMoreingFlag) {
                    addMoreData();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 设置状态判断,当分页显示不满的时候,状态置为已读完所有数据
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }
                //只监听集合最后一项
                lastItemCount = firstVisibleItem + visibleItemCount;
                // Kept on the listener because onScrollStateChanged does not receive the counts.
                this.totalItemCount = totalItemCount;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Footer rows report an id of -1, so clicks on the load-more footer are ignored;
                // other positions index straight into data because no header is added.
                if (id != -1) {
                    ((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "DISCUSS_ITEM");
                    //跳转到讨论页面
                    Intent it = new Intent(getActivity(), NewDiscussDetailActivity.class);
                    it.putExtra("discussion_id", data.get(position).getId());
                    startActivity(it);
                }
            }
        });

        noDataTV = (TextView) view.findViewById(R.id.noDataTV);
    }

    /**
     * 分页
     *
     * @param flag :if(flag==1,加载更多) else(首次加载数据||下拉刷新)
     */
    private void getData(final int flag) {
        String url = "";

        // Types 0 and 1 share one endpoint and are told apart by the type parameter; 2 uses the
        // mine endpoint and any other value uses the join endpoint.
        if (type == 0 || type == 1) {
            url = ((GlobalVariable) getActivity().getApplication()).getDiscussListAPI();
        } else {
            if (type == 2) {
                url = ((GlobalVariable) getActivity().getApplication()).getDiscussMine();
            } else {
                url = ((GlobalVariable) getActivity().getApplication()).getDiscussJoin();
            }
        }

        Map<String, String> parameter = new HashMap<>();
        parameter.put("limit", String.valueOf(limit));

        if (type == 0) {
            parameter.put("type", "new");
        } else if (type == 1) {
            parameter.put("type", "hot");
        }

        // A first load or refresh sends no cursor; load-more pages hot by page number and all
        // other types by the time of the last item received.
        if (flag != 0) {
            if (type == 1) {
                // If the adapter reports 30 rows, getPage returns 1 and page 2 is requested; with
                // 45 rows it returns 2 and page 3 is requested.
                parameter.put("page", String.valueOf(getPage() + 1));
            } else {
                parameter.put("lasttime", lasttime);
            }
        }

        RequestQueue mQueue = Volley.newRequestQueue(getActivity());
        GsonRequest<DiscussListBean> gsonRequest =
                new GsonRequest<>(getActivity(), 1, url,
                        DiscussListBean.class, new Response.Listener<DiscussListBean>() {
                    @Override
                    public void onResponse(DiscussListBean response) {
                        // An empty reply leaves lasttime unchanged, so a later load-more sends the
                        // same cursor again.
                        if (response.getData().size() != 0) {
                            lasttime = response.getData().get(response.getData().size() - 1).getTime();
                        }
                        // For example, 12 items against a limit of 30 marks the end, while exactly
                        // 30 leaves more to fetch.
                        if (response.getData().size() < limit) {
                            isDataEnd = true;
                        } else {
                            isDataEnd = false;
                        }
                        // Flag 0 replaces the list and any other flag appends to it; the list
                        // changes here in the callback, and the views are updated in the handler.
                        if (flag == 0) {
                            data.clear();
                            data.addAll(response.getData());
                            handler.sendEmptyMessage(0);
                        } else {
                            data.addAll(response.getData());
                            handler.sendEmptyMessage(1);
                        }
                    }
                }, new GsonErrorListener(getActivity()) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        // On error the pull-to-refresh spinner is stopped and the footer is reset.
                        if (mPullToRefreshLayout.isRefreshing()) {
                            mPullToRefreshLayout.setRefreshing(false);
                        }
                        // Only a load-more touches the footer, so the footer is reset to its idle
                        // label and the flag is cleared, letting the user try again.
                        if (flag != 0) {
                            mFooterViewProgress.setVisibility(View.GONE);
                            mFooterViewText.setEnabled(true);
                            mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                            isMoreingFlag = false;
                        }
                    }
                }, parameter);
        mQueue.add(gsonRequest);
    }

    /**
     * 加载更多
     */
    private void addMoreData() {
        // Set before the request so the scroll listener will not start a second one; the disabled
        // footer text ignores clicks until message 1 or the error listener restores it.
        isMoreingFlag = true;
        mFooterViewProgress.setVisibility(View.VISIBLE);
        mFooterViewText.setEnabled(false);
        mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
        getData(1);
    }

    /**
     * 序列化：存储
     */
    private boolean serializable() {
        FileOutputStream fos;
        try {
            String filename = "";
            if (type == 0) {
                filename = "discusslistnew.ser";
            } else if (type == 1) {
                filename = "discusslisthot.ser";
            } else if (type == 2) {
                filename = "discusslistmine.ser";
            } else if (type == 3) {
                filename = "discusslistjoin.ser";
            }
            Util.removeSerCache(getActivity().getFilesDir());
            fos = getActivity().openFileOutput(
                    filename, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            // Write order is isDataEnd, the item list, then a marker boolean; unSerializable reads
            // them back in exactly this order, so both methods must change together.
            os.writeBoolean(isDataEnd);
            os.writeObject(data);
            os.writeBoolean(true); //判断是否序列化适配器数据
            os.flush();
            os.close();
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 序列化：读取
     */
    private boolean unSerializable() {
        FileInputStream fis = null;
        try {
            String filename = "";
            if (type == 0) {
                filename = "discusslistnew.ser";
            } else if (type == 1) {
                filename = "discusslisthot.ser";
            } else if (type == 2) {
                filename = "discusslistmine.ser";
            } else if (type == 3) {
                filename = "discusslistjoin.ser";
            }
            fis = getActivity().openFileInput(filename);
            ObjectInputStream oin = new ObjectInputStream(fis);
            isDataEnd = oin.readBoolean();
            // Appends to the list rather than replacing it.
            data.addAll((List<DiscussListBean.DiscussListDataBean>) oin.readObject());
            oin.readBoolean();//判断是否序列化适配器数据
            oin.close();
            fis.close();
            //将获取的数据进行处理
            if (data != null && data.size() > 0) {
                handler.sendEmptyMessage(0);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream again on the error path; the success path has already closed it.
            IOExtUtils.closeQuietly(fis);
        }
        return false;
    }

    /**
     * 主动刷新
     */
    public void refreshData() {
        // Public so other code can trigger a reload; message 3 also runs it after the cache read.
        mPullToRefreshLayout.setRefreshing(true);
        getData(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((GlobalVariable) getActivity().getApplication()).umengOnPageEnd("DiscussListFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        ((GlobalVariable) getActivity().getApplication()).umengOnPageStart("DiscussListFragment");
    }

    /**
     * 获取当前该页数
     */
    private int getPage() {
        int count = adapter.getCount();
        // Rounds the row count up to whole pages of limit: 30 gives 1, 31 gives 2, and 0 gives 0.
        return count % limit > 0 ? count / limit + 1 : count / limit;
    }
}
