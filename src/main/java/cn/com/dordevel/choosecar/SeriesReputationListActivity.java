/*
 * Shows a car series' owner reviews: a header with the selected model's prices, score, strengths,
 * weaknesses and review count, then a paged list of reviews, plus a side drawer for choosing
 * review type, model year and model. onCreate wires the views, the list listeners and a Handler,
 * then calls getDataFromServer(0). The network callbacks update the shared fields bean, dataList,
 * isDataEnd and currentPage and post a message; the Handler turns that message into UI changes on
 * the main thread. Action 0 is the first load, 2 reloads after the drawer's confirm button, and 1
 * fetches the next page. isConnectingFlag is set when a request starts and cleared by each Handler
 * result branch, so only one load runs at a time.
 */
package cn.com.dordevel.choosecar;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.ReputationBaseBean;
import cn.com.dordevel.beans.ReputationDetailBean;
import cn.com.dordevel.beans.ReputationListBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.db.DBHelper;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.RequirementTableGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 车系口碑列表页
 */
public class SeriesReputationListActivity extends BaseFragmentActivity {
    /**
     * Prefix written before the method name in the error log entry made by the request's error
     * listener.
     */
    private static final String LOGTAG = "SeriesReputationListActivity:";
    private ListView listView = null;
    private ReputationListAdapter adapter = null;
    private ArrayList<ReputationListBean> dataList = null;
    private LinearLayout mHeaderView = null; //listview头视图
    private LinearLayout mFooterView = null; //listview尾视图
    private RelativeLayout mFooterViewLayout = null;
    private ProgressBar mFooterViewProgress = null; //尾视图进度条
    private TextView mFooterViewText = null; //尾视图文本
    /**
     * True from the start of getDataFromServer until the Handler processes the result; the scroll
     * listener, the footer tap and addMoreData check it before starting another request.
     */
    private boolean isConnectingFlag = false;//网路请求中标识
    /**
     * Set in the response callback when a page returns fewer rows than limit, or none; it blocks
     * further LOAD_MORE requests and makes the footer show the "no more" text.
     */
    private boolean isDataEnd = false;//数据是否已经全部加载完毕

    private RequestQueue mQueue = null;

    private Handler handler = null;
    private LayoutInflater inflater = null;

    /**
     * Sent as the page size in load-more requests, and compared with each response's row count to
     * tell whether that page was the last.
     */
    private int limit = 10; //每页大小
    /**
     * Next page number to request with action 1; reset to 1 by actions 0 and 2 and incremented
     * after each full page, so a first load of 10 rows makes the first load-more ask for page 2.
     */
    private int currentPage = 1; //当前页码

    private String series_id = "";//车系ID
    /**
     * Data of the most recent first or filtered load; the header, the drawer, each list row's
     * price text and the detail intent all read from it.
     */
    private ReputationDetailBean bean = null;//渲染详情页数据
    private ArrayList<String> year_list = null;

    /**
     * Models of every year from the response; resetModelSpinner filters them by year into
     * spinner_list.
     */
    private ArrayList<ReputationDetailBean.ModelBean> model_list = null;

    /**
     * Message codes handled by the Handler built in onCreate; the network callbacks post them so
     * that view changes run on the main thread.
     */
    private final static int INITVIEW = 1002;
    private final static int HTTP_ERROR = 1003;
    private final static int LOAD_MORE = 1004;
    private final static int LOAD_MORE_SUCCESS = 1005;
    private final static int LOAD_MORE_ERROR = 1006;

    private DrawerLayout drawer_layout = null;
    private ScrollView menu_layout = null;
    private RadioGroup type_rg = null;
    private RequirementTableGridView years_gv = null;
    private TableAdapter years_adapter = null;
    private Spinner spinner = null;
    private SpinnerAdapter spinnerAdapter = null;
    /**
     * Models of year_selected only; it backs the spinner, and the id at the spinner's selected
     * position is sent as model_id by actions 1 and 2.
     */
    private ArrayList<ReputationDetailBean.ModelBean> spinner_list = null;
    private TextView confirm_btn = null;

    /**
     * Year highlighted in the drawer grid; it starts at the server's selected year and changes
     * when a different year is tapped.
     */
    private String year_selected = "";

    /**
     * Drawer content, inflated once in onCreate and added to menu_layout; initDrowerMenu finds the
     * filter views inside it.
     */
    private RelativeLayout drawer_menu_layout = null;

    /**
     * Rebuilt on each showPriceTipsDailog call, unlike subscribe_dialog, which is built once and
     * reused.
     */
    private Dialog price_dialog = null;
    private Dialog subscribe_dialog = null;// 订阅提示框

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.series_reputation_list);
        this.getSlidingMenu().setSlidingEnabled(false); //禁用侧滑菜单


        // The title comes from the series_name extra when present, otherwise from a database
        // lookup by series_id; with neither, the title is left unchanged.
        series_id = getIntent().getStringExtra("series_id");
        if (getIntent().hasExtra("series_name")) {//如果intent传递了车系名称
            setTitle(getIntent().getStringExtra("series_name"));
        } else {
            if (StringUtils.isNotBlank(series_id)) {
                DBHelper dbHelper = DBHelper.getInstance(this);
                setTitle(dbHelper.getSeriesById(series_id).getName());
            }
        }

        menu_layout = (ScrollView) findViewById(R.id.menu_layout);

        // Inflated with no parent and added to the drawer's ScrollView by hand.
        drawer_menu_layout = (RelativeLayout) LayoutInflater.from(SeriesReputationListActivity.this).inflate(R.layout.
                series_reputation_menu_layout, null);
        //将侧滑菜单布局文件加入抽屉布局
        menu_layout.addView(drawer_menu_layout);
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Only the open event does work: it reruns initDrowerMenu, so each opening resets the year
        // and model choices to the server's selected values and drops any choices that were not
        // confirmed.
        drawer_layout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View view, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View view) {
                initDrowerMenu();//初始化侧滑菜单页面
            }

            @Override
            public void onDrawerClosed(View view) {

            }
        });


        // Header stays hidden until initHeadWithData has a non-null bean to fill it with.
        mHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.series_reputation_list_header, null);

        mHeaderView.setVisibility(View.GONE);

        inflater = LayoutInflater.from(this);

        mQueue = Volley.newRequestQueue(this);

        listView = (ListView) findViewById(R.id.listView);
        dataList = new ArrayList<ReputationListBean>();
        adapter = new ReputationListAdapter();

        // Footer holds a progress bar and a text; its layout stays hidden until the Handler finds
        // the data ended or a load-more is shown.
        mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        // Tapping the footer text asks for the next page unless a request is running; addMoreData
        // checks the flag again and also checks isDataEnd.
        mFooterViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isConnectingFlag) {
                    handler.sendEmptyMessage(LOAD_MORE);
                }
            }
        });
        // The header and footer are added before setAdapter, which older Android versions require.
        listView.addHeaderView(mHeaderView);
        listView.addFooterView(mFooterView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // lastItemCount is the first visible position plus the visible count; it equals
            // totalItemCount only when the last row, the footer, is on screen.
            private int lastItemCount = 0;
            private int totalItemCount = 0;


            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loads more when scrolling stops at the bottom. For example, with header, 10
                // reviews and footer (12 items), first visible 5 and visible 7 give 12 == 12, so
                // LOAD_MORE is sent.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (!isDataEnd && lastItemCount == totalItemCount && !isConnectingFlag) {
                        handler.sendEmptyMessage(LOAD_MORE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }

                lastItemCount = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The list wraps the adapter for the header and footer, and those positions report
                // id -1, so only review rows open a detail screen.
                if (id != -1) {
                    ((GlobalVariable) getApplication()).umengEvent(SeriesReputationListActivity.this, "REPUTATION_DETAILS_OPEN");
                    Intent intent = null;
                    // The checked review type picks the detail screen and its type value; these
                    // follow the drawer radio group, not the loaded bean.
                    if (type_rg.getCheckedRadioButtonId() == R.id.buycar_rb) {//当前选中购车口碑
                        intent = new Intent(SeriesReputationListActivity.this, BuyCarReputationActivity.class);
                        intent.putExtra("type", "1");
                    } else if (type_rg.getCheckedRadioButtonId() == R.id.usecar_rb) {
                        intent = new Intent(SeriesReputationListActivity.this, UseCarReputationActivity.class);
                        intent.putExtra("type", "2");
                    }
                    // position counts the header row, so the first review is passed as page 1.
                    intent.putExtra("page", position);
                    intent.putExtra("cnt", bean.getCnt());
                    intent.putExtra("model_id", bean.getModel().getId());
                    startActivity(intent);
                }
            }
        });


        // Runs on the main thread. The views touched here were created above, and each result
        // branch clears isConnectingFlag so that the next request can start.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INITVIEW:
                        // The response callback sets dataList to null when the server sends no
                        // list, so it is replaced with an empty list before the adapter is
                        // refreshed.
                        if (dataList == null) {
                            dataList = new ArrayList<ReputationListBean>();
                        }
                        // The drawer is rebuilt before the header so the filters match the new
                        // bean. The footer then shows the "no more" text if the data has ended,
                        // and is hidden otherwise.
                        initDrowerMenu();//初始化侧边栏
                        initHeadWithData();//传入渲染页面所有数据
                        adapter.notifyDataSetChanged();
                        dismissLoadingView();
                        isConnectingFlag = false;
                        if (isDataEnd) {
                            mFooterViewLayout.setVisibility(View.VISIBLE);
                            mFooterViewText.setText("没有更多了");
                            mFooterViewText.setVisibility(View.VISIBLE);
                        } else {
                            mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                            mFooterViewText.setVisibility(View.GONE);
                            mFooterViewLayout.setVisibility(View.GONE);
                        }
                        // Scrolls back to the top after a first or filtered load, because the
                        // whole list was replaced.
                        listView.setSelection(0);
                        break;
                    // A failed first or filtered load keeps the previous bean and rows and only
                    // clears the loading state.
                    case HTTP_ERROR://http请求出错时的handler
                        dismissLoadingView();
                        isConnectingFlag = false;
                        break;
                    case LOAD_MORE://更多
                        addMoreData();
                        break;
                    // The rows were already appended in the response callback, so this branch only
                    // restores the footer and refreshes the list.
                    case LOAD_MORE_SUCCESS:
                        mFooterViewProgress.setVisibility(View.GONE);
                        mFooterViewText.setEnabled(true);
                        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                        isConnectingFlag = false;
                        if (isDataEnd) {
                            mFooterViewLayout.setVisibility(View.VISIBLE);
                            mFooterViewText.setText("没有更多了");
                            mFooterViewText.setVisibility(View.VISIBLE);
                        } else {
                            mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                            mFooterViewText.setVisibility(View.GONE);
                            mFooterViewLayout.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    // isDataEnd and currentPage are not changed on failure, so the next scroll to
                    // the bottom or footer tap asks for the same page again.
                    case LOAD_MORE_ERROR:
                        mFooterViewProgress.setVisibility(View.GONE);
                        mFooterViewText.setEnabled(true);
                        if (isDataEnd) {//没有更多数据了
                            mFooterViewLayout.setVisibility(View.VISIBLE);
                            mFooterViewText.setText("没有更多了");
                            mFooterViewText.setVisibility(View.VISIBLE);
                        } else {
                            mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                            mFooterViewText.setVisibility(View.GONE);
                            mFooterViewLayout.setVisibility(View.GONE);
                        }
                        isConnectingFlag = false;
                        break;
                    default:
                        break;
                }
            }
        };

        showLoadingView(true);
        getDataFromServer(0);

    }

    /**
     * 初始化所有筛选数据
     */
    private void initDrowerMenu() {
        // Does nothing until the first successful response has set bean. View references are
        // looked up again on each call.
        if (bean != null) {
            year_selected = bean.getYears().getSelected();
            year_list = bean.getYears().getSelect_list();
            model_list = bean.getModels().getSelect_list();
            spinner_list = new ArrayList<ReputationDetailBean.ModelBean>();

            type_rg = (RadioGroup) drawer_menu_layout.findViewById(R.id.type_rg);
            years_gv = (RequirementTableGridView) drawer_menu_layout.findViewById(R.id.years_gv);
            spinner = (Spinner) drawer_menu_layout.findViewById(R.id.models_spinner);
            confirm_btn = (TextView) drawer_menu_layout.findViewById(R.id.confirm_btn);

            // A selected type of "1" checks the purchase review button; any other value checks the
            // usage review button.
            if ("1".equals(bean.getTypes().getSelected())) {//如果当前是购车口碑
                type_rg.check(R.id.buycar_rb);
            } else {
                type_rg.check(R.id.usecar_rb);
            }
            // Fresh adapters are made on each call, so the grid and spinner reflect the current
            // year list and year_selected.
            years_adapter = new TableAdapter();
            years_gv.setAdapter(years_adapter);

            spinnerAdapter = new SpinnerAdapter();
            // spinnerAdapter must exist before this call, because resetModelSpinner notifies it
            // after rebuilding spinner_list.
            resetModelSpinner(year_selected);
            spinner.setAdapter(spinnerAdapter);
            // Selects the model whose id equals the server's selected model id; if no model of
            // that year matches, the spinner keeps its default position.
            for (int i = 0; i < spinner_list.size(); i++) {
                if (bean.getModels().getSelected().equals(spinner_list.get(i).getId())) {
                    spinner.setSelection(i);
                    break;
                }
            }

            // Confirm closes the drawer and reloads through action 2, which reads the type,
            // spinner and radio group from this drawer.
            confirm_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawer_layout.closeDrawer(menu_layout);
                    showLoadingView(false);
                    getDataFromServer(2);
                }
            });
        }
    }

    /**
     * 用数据渲染页面
     */
    private void initHeadWithData() {
        // Fills the header from bean.getModel(); does nothing before the first successful load.
        if (bean != null) {
            mHeaderView.setVisibility(View.VISIBLE);

            TextView car_name_tv = (TextView) mHeaderView.findViewById(R.id.car_name_tv);
            car_name_tv.setText(bean.getModel().getName());

            TextView price_tv = (TextView) mHeaderView.findViewById(R.id.price_tv);
            // An empty price shows the "not available" text instead of a number followed by the
            // ten-thousand-yuan unit.
            if (StringUtils.isEmpty(bean.getModel().getPrice())) {
                price_tv.setText("厂商指导价：暂无");
            } else {
                price_tv.setText("厂商指导价：" + bean.getModel().getPrice() + "万元");
            }


            TextView market_price_tv = (TextView) mHeaderView.findViewById(R.id.market_price_tv);
            if (StringUtils.isEmpty(bean.getModel().getMarket_price())) {
                market_price_tv.setText("成交均价：暂无");
            } else {
                market_price_tv.setText("成交均价：" + bean.getModel().getMarket_price() + "万元");
            }

            TextView score_tv = (TextView) mHeaderView.findViewById(R.id.score_tv);

            score_tv.setText(bean.getModel().getScore());

            TextView adventage_tv = (TextView) mHeaderView.findViewById(R.id.adventage_tv);
            adventage_tv.setText(bean.getModel().getAdvantage());

            TextView shortcoming_tv = (TextView) mHeaderView.findViewById(R.id.shortcoming_tv);
            shortcoming_tv.setText(bean.getModel().getShortcoming());

            TextView cnt_tv = (TextView) mHeaderView.findViewById(R.id.cnt_tv);
            // The count label names purchase reviews when the selected type is "1" and usage
            // reviews otherwise.
            if ("1".equalsIgnoreCase(bean.getTypes().getSelected())) {//如果当前类型是购车
                cnt_tv.setText("购车口碑" + bean.getCnt() + "篇");
            } else {
                cnt_tv.setText("用车口碑" + bean.getCnt() + "篇");
            }

            TextView market_price_help_tv = (TextView) mHeaderView.findViewById(R.id.market_price_help_tv);
            // Both help dialogs read their rule text from bean at click time, so after a reload
            // they show the new text.
            market_price_help_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPriceTipsDailog("什么是成交均价", bean.getMarket_price_rule(), 1);
                }
            });

            TextView score_help_tv = (TextView) mHeaderView.findViewById(R.id.score_help_tv);
            score_help_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPriceTipsDailog("什么是综合评分", bean.getScore_rule(), 2);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.series_reputation_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = true;

        // The filter item opens the drawer, or closes it if already open; any other item goes to
        // the superclass.
        if (R.id.menu_filter == item.getItemId()) {
            ((GlobalVariable) getApplication()).umengEvent(this, "REPUTATION_SCREEN_CLICK");
            if (drawer_layout.isDrawerOpen(menu_layout)) {
                drawer_layout.closeDrawer(menu_layout);
            } else {
                drawer_layout.openDrawer(menu_layout);
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    /**
     * action_type 0 is the first load, 1 loads the next page and 2 reloads with the drawer
     * filters. Actions 1 and 2 read the spinner and radio group, so they depend on initDrowerMenu
     * having run.
     */
    private void getDataFromServer(final int action_type) {
        // Set before the request is queued; it is cleared only by the Handler when the success or
        // failure message arrives.
        isConnectingFlag = true;

        //请求的url
        String url;
        //http请求参数
        HashMap<String, String> params = new HashMap<String, String>();

        // Load-more uses the list endpoint with the selected model id, the review type and the
        // page; if neither type button is checked, no type is sent.
        if (action_type == 1) {//加载更多页面传入得参数
            url = ((GlobalVariable) this.getApplication()).getSeriesReputationListAPI();
            params.put("model_id", spinner_list.get(spinner.getSelectedItemPosition()).getId());
            if (type_rg.getCheckedRadioButtonId() == R.id.buycar_rb) {//当前选中购车口碑
                params.put("type", "1");
            } else if (type_rg.getCheckedRadioButtonId() == R.id.usecar_rb) {
                params.put("type", "2");
            }
            params.put("page", String.valueOf(currentPage));
            params.put("limit", String.valueOf(limit));
        } else if (action_type == 2) {
            currentPage = 1;
            url = ((GlobalVariable) this.getApplication()).getSeriesReputationIndexAPI();
            params.put("series_id", series_id);
            params.put("model_id", spinner_list.get(spinner.getSelectedItemPosition()).getId());
            if (type_rg.getCheckedRadioButtonId() == R.id.buycar_rb) {//当前选中购车口碑
                params.put("type", "1");
            } else if (type_rg.getCheckedRadioButtonId() == R.id.usecar_rb) {
                params.put("type", "2");
            }
        } else {//首次加载&菜单初始化
            currentPage = 1;
            url = ((GlobalVariable) this.getApplication()).getSeriesReputationIndexAPI();
            params.put("series_id", series_id);
        }

        //接口，1 为 POST 请求
        GsonRequest<ReputationBaseBean> gosnRequest = new GsonRequest<ReputationBaseBean>(this, 1, url,
                ReputationBaseBean.class, new Response.Listener<ReputationBaseBean>() {
            @Override
            public void onResponse(ReputationBaseBean baseBean) {
                // Actions 0 and 2 replace bean and the whole row list. For example, with limit 10,
                // 7 rows set isDataEnd and leave currentPage at 1, while 10 rows advance
                // currentPage to 2.
                if (action_type == 0 || action_type == 2) {//如果是首次加载或者是筛选条件改变了
                    bean = baseBean.getData();
                    dataList = baseBean.getData().getList();
                    if (dataList == null || dataList.size() < limit) {//如果列表的数据量<当前页大小,那就是最后一页了
                        isDataEnd = true;
                    } else {
                        isDataEnd = false;
                        currentPage++;
                    }
                } else {
                    // Load-more appends its rows; an empty or null page ends the data without
                    // changing currentPage.
                    List<ReputationListBean> result = baseBean.getData().getList();
                    if (result != null && !result.isEmpty()) {
                        dataList.addAll(baseBean.getData().getList());
                        if (result.size() < limit) {//如果列表的数据量<当前页大小,那就是最后一页了
                            isDataEnd = true;
                        } else {
                            isDataEnd = false;
                            currentPage++;
                        }
                    } else {
                        isDataEnd = true;
                    }

                }

                // The message matches the action, so load-more only touches the footer while first
                // and filter loads rebuild the header and drawer.
                if (action_type != 0 && action_type != 2) {//加载更多成功
                    handler.sendEmptyMessage(LOAD_MORE_SUCCESS);
                } else {//首次加载&改变筛选条件
                    handler.sendEmptyMessage(INITVIEW);
                }
            }
        }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError volleyError) {
                // Errors follow the same split: load-more errors reset the footer, and first or
                // filter errors hide the loading view.
                if (action_type != 0 && action_type != 2) {//加载更多失败
                    handler.sendEmptyMessage(LOAD_MORE_ERROR);
                } else {//首次加载&改变筛选条件
                    handler.sendEmptyMessage(HTTP_ERROR);
                }
                FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
            }
        }, params);

        mQueue.add(gosnRequest);

    }

    /**
     * 新增更多数据
     */
    private void addMoreData() {

        // Starts nothing while a request runs or after the last page; otherwise it shows the
        // footer progress and disables the text before requesting the next page.
        if (!isConnectingFlag) {
            if (!isDataEnd) {
                //加载更多数据时显示进度，等待服务器返回数据
                mFooterViewProgress.setVisibility(View.VISIBLE);
                mFooterViewText.setEnabled(false);
                mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
                mFooterViewText.setVisibility(View.GONE);

                getDataFromServer(1);
            }
        }
    }

    /**
     * Grid of model years for the drawer; each cell shows the year with a suffix and is
     * highlighted when it equals year_selected.
     */
    private class TableAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return year_list != null ? year_list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return year_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new cell view is inflated on every call; convertView is not reused.
            View view = inflater.inflate(R.layout.series_reputation_table_item, null);
            TextView contentCV = (TextView) view.findViewById(R.id.contentCB);

            contentCV.setText(year_list.get(position) + "款");
            if (year_selected.equals(year_list.get(position))) {
                contentCV.setBackgroundResource(R.drawable.requirement_table_item_bg_checked);
                contentCV.setTextColor(getResources().getColor(R.color.white));
            } else {
                contentCV.setBackgroundResource(R.drawable.requirement_table_item_bg_default);
                contentCV.setTextColor(getResources().getColor(R.color.gray_color3));
            }

            contentCV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a different year redraws the highlight, rebuilds the model list for
                    // that year and selects its first model. Tapping the highlighted year does
                    // nothing.
                    if (!year_selected.equals(year_list.get(position))) {
                        year_selected = year_list.get(position);
                        notifyDataSetChanged();
                        resetModelSpinner(year_selected);//更新车型下拉框内容
                        spinner.setSelection(0);//重置选中第一项
                    }

                }
            });

            return view;
        }
    }

    /**
     * Spinner of the models for year_selected; each row shows the model name and stores the model
     * id as its tag.
     */
    class SpinnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return spinner_list != null ? spinner_list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return spinner_list != null ? spinner_list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The local bean here is the model at this row, not the response field of the same
            // name.
            ReputationDetailBean.ModelBean bean = spinner_list.get(position);
            TextView contentView = (TextView) inflater.inflate(R.layout.series_reputation_spinner_adapter, null);
            contentView.setText(bean.getName());
            contentView.setTag(bean.getId());
            // Each row is given full width and a height of 40 dp, converted to pixels with the
            // screen density through Util.dipTopx.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Util
                    .dipTopx(40, getResources().getDisplayMetrics().density));
            contentView.setLayoutParams(params);
            return contentView;
        }
    }

    /**
     * 重新设置车型元素
     *
     * @param year 年份
     */
    private void resetModelSpinner(String year) {
        // Builds a new list keeping only models whose year string equals the given year; for
        // "2015", only models with year "2015" remain.
        spinner_list = new ArrayList<ReputationDetailBean.ModelBean>();
        for (ReputationDetailBean.ModelBean mbean : model_list) {
            if (year.equals(mbean.getYear())) {
                spinner_list.add(mbean);
            }
        }
        spinnerAdapter.notifyDataSetChanged();
    }

    /**
     * Review rows; the price line depends on the review type of the loaded bean.
     */
    class ReputationListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return dataList != null ? dataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated for each non-null item; for a null item, convertView is
            // returned as passed in.
            if (dataList != null && dataList.get(position) != null) {
                ReputationListBean list_bean = dataList.get(position);
                convertView = inflater.inflate(R.layout.series_reputation_list_item, null);

                TextView time_tv = (TextView) convertView.findViewById(R.id.time_tv);
                time_tv.setText(list_bean.getDate() + "更新");

                TextView name_tv = (TextView) convertView.findViewById(R.id.name_tv);
                name_tv.setText(list_bean.getUser_name());

                TextView price_tv = (TextView) convertView.findViewById(R.id.price_tv);

                // Purchase reviews (type "1") show the deal price in ten-thousand yuan; other
                // types show the current mileage in km.
                if ("1".equals(bean.getTypes().getSelected())) {//如果当前是购车口碑
                    price_tv.setText("成交价：" + list_bean.getPrice() + "万元");
                } else {
                    price_tv.setText("当前里程：" + list_bean.getMileage() + "KM");
                }

                TextView city_tv = (TextView) convertView.findViewById(R.id.city_tv);
                city_tv.setText(list_bean.getCity_name() + "购车");

                TextView title_tv = (TextView) convertView.findViewById(R.id.title_tv);
                title_tv.setText(list_bean.getTitle());
            }
            return convertView;
        }
    }

    /**
     * 当前价格提示dialog
     *
     * @param title   标题
     * @param content 内容
     * @param type    类型      1：成交均价  2：综合评分
     */
    private void showPriceTipsDailog(String title, String content, int type) {
        // A new dialog is made on each call. type 1 picks the price tips image and any other value
        // the score tips image.
        price_dialog = new Dialog(this, R.style.cornersDialog);
        //设置它的ContentView
        View view = LayoutInflater.from(SeriesReputationListActivity.this).inflate(R.layout
                .series_reputation_tips_dialog_layout, null);
        ImageView titleIV = (ImageView) view.findViewById(R.id.titleIV);  //标题
        if (1 == type) {
            titleIV.setImageResource(R.drawable.img_quotedetail_tips1);  //标题
        } else {
            titleIV.setImageResource(R.drawable.img_series_reputation_tips1);  //标题
        }
        TextView titleView = (TextView) view.findViewById(R.id.titleTV);  //标题
        titleView.setText(title);
        TextView contentView = (TextView) view.findViewById(R.id.contentTV);  //内容
        contentView.setText(content);

        view.findViewById(R.id.confirmTV).setOnClickListener(new View.OnClickListener() {  //我知道了
            @Override
            public void onClick(View v) {
                price_dialog.dismiss();
            }
        });

        // Width and height are set after show() so the dialog window fills the screen width and
        // wraps its content.
        price_dialog.setContentView(view);
        price_dialog.show();
        WindowManager.LayoutParams lp = price_dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        price_dialog.getWindow().setAttributes(lp);
    }

    /**
     * 订阅提示Dialog
     */
    private void showSubscribeDailog(String content) {
        // The dialog is built only on the first call, so the content text passed then is the one
        // shown on later calls too.
        if (subscribe_dialog == null) {
            subscribe_dialog = new Dialog(SeriesReputationListActivity.this, R.style.cornersDialog);
            //设置它的ContentView
            View view = LayoutInflater.from(SeriesReputationListActivity.this).inflate(R.layout
                    .series_reputation_tips_dialog_layout, null);
            ImageView titleIV = (ImageView) view.findViewById(R.id.titleIV);  //标题
            titleIV.setImageResource(R.drawable.img_series_reputation_tips2);  //标题
            TextView contentView = (TextView) view.findViewById(R.id.tv_content);  //内容
            contentView.setText(content);

            view.findViewById(R.id.confirmTV).setOnClickListener(new View.OnClickListener() {  //我知道了
                @Override
                public void onClick(View v) {
                    subscribe_dialog.dismiss();
                }
            });

            subscribe_dialog.setContentView(view);
        }
        subscribe_dialog.show();

        // Window size is reapplied on each showing, after show(), as in showPriceTipsDailog.
        WindowManager.LayoutParams lp = subscribe_dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        subscribe_dialog.getWindow().setAttributes(lp);
    }
}
