/*
 * Shows one car series: onCreate installs a custom action bar, builds the list header, shows a
 * loading view and requests the series data, and the response is stored in data and posted to the
 * handler as message 0, which runs initData on the UI thread. initData fills the banner pager from
 * the series pictures and matching promotions, the price and review block, the per-year model map
 * and the year tabs, and a tab click swaps the adapter's list. Each list scroll sets the white
 * action bar's alpha and shows a pinned copy of the command row once the header's own row slides
 * under the bar. The handler also drives banner autoplay through AD_PLAYER messages, paused while
 * the banner is touched. A RESULT_OK from screens started under REFRESH_REQUEST_CODE reloads
 * everything.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.bargain.BargainLaunchActivity;
import cn.com.dordevel.bargain.BargainOrderChatRoomActivity;
import cn.com.dordevel.beans.CarSeriesBean;
import cn.com.dordevel.beans.DealerInfoBean;
import cn.com.dordevel.beans.GetSeriesBean;
import cn.com.dordevel.beans.GetSeriesBean.GetSeriesDataBean;
import cn.com.dordevel.beans.GetSeriesBean.GetSeriesDataBean.ModelsBean;
import cn.com.dordevel.beans.GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean;
import cn.com.dordevel.beans.GetSeriesBean.GetSeriesDataBean.PicBean;
import cn.com.dordevel.beans.GetSeriesBean.GetSeriesDataBean.PromotionsBean;
import cn.com.dordevel.beans.GetSeriesBean.GetSeriesDataBean.PromotionsBean.DealerBean;
import cn.com.dordevel.util.AsyncImageLoader.ImageCallback;
import cn.com.dordevel.util.ab.ABUtil;
import cn.com.dordevel.util.db.DBHelper;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.PinnedSectionHeaderZoomListView;
import cn.com.dordevel.widget.loopingviewpager.LoopViewPager;
import cn.com.dordevel.widget.share.ShareDialog;
import cn.com.dordevel.widget.viewpageindicator.CirclePageIndicator;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/** Activity - 车系 */
public class SeriesActivity extends BaseFragmentActivity implements OnClickListener {
    /**
     * The header holds one command row and the activity layout a second, pinned one; each pair of
     * views, such as head_car_config_ll and car_config_tv, calls the same start method.
     */
    private View series_name_ll, car_config_tv, car_favor_tv, car_discussion_tv, car_dealer_tv;
    private View head_car_config_ll, head_car_favor_ll, head_car_discussion_ll, head_car_dealer_ll, head_commands_ll, commands_ll;
    private String series_id, series_name;
    /**
     * Pixel height cached by getActionBarHeight; 0 means not resolved yet, and
     * setActionBarAndCommands reads the field directly, so it must be filled in onCreate before
     * any scroll event.
     */
    private int mActionBarHeight;// actionBar高度
    /**
     * Captured in initView before any change, so the banner-less padding is always base plus bar
     * height and repeated reloads do not stack it.
     */
    private int seriesNamePaddingTop;// 车系名原始上边距
    private View divider;// 分割线
	private LinearLayout add_concern_menu_layout;
    private ImageView addConcernIv;
    private TextView concernTv;
    private PinnedSectionHeaderZoomListView mListView;
    /**
     * Flat list for the adapter that mixes volume headers with ModelBean rows, each header
     * followed by its models; it is replaced whenever a year tab is chosen.
     */
    private List<Object> model_list_data = new ArrayList<Object>();
    /**
     * Null until the first response arrives, which is why the share, follow and scroll code check
     * it.
     */
    private GetSeriesDataBean data;
    private TextView seriesNameTV;
    private TextView guidancePriceTV;
    private ImageView shareView;
    private ImageView homeAsUpView;
    private SeriesListAdapter adapter;
    private View headerView;
    private Handler handler;
    /**
     * Request code for the follow and model screens; a RESULT_OK under it reloads the series.
     */
    private static final int REFRESH_REQUEST_CODE = 11;
    /**
     * Message code for one autoplay step; message 0 means the data has arrived.
     */
    private static final int AD_PLAYER = 4;
    private TextView banner_title;
    private RelativeLayout banner_layout;
    private LoopViewPager bannerVP;
    /**
     * Milliseconds between autoplay steps, and the delay before autoplay resumes after a touch
     * ends.
     */
    private int bannerChangeTime = 3000;
    private CirclePageIndicator bannerCPI;
    private AdAdapter adAdapter = null;
    private LinearLayout series_news_layout;
    private LinearLayout cata_layout;//车款tab
    private LinearLayout header_layout;
    /**
     * Year to flattened model list, built by initAllDataMap and read by refreshList.
     */
    private HashMap<String, List<Object>> allData = new HashMap<String, List<Object>>();
    /**
     * Banner entries in pager order, so a page index from the indicator also indexes this list in
     * setBannerTitle.
     */
    private List<PromotionsBean> promotions = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.series_layout);
        // Can be null if the extra is missing; it is still sent as the request parameter.
        series_id = getIntent().getStringExtra("series_id");
        // When the name comes with the intent, initData skips the database lookup.
        if (getIntent().hasExtra("series_name")) {
            series_name = getIntent().getStringExtra("series_name");
            setTitle("");
        }
        // Resolved this early so the cached field is set before the list can report a scroll.
        getActionBarHeight();
        // The stock home, title and icon are turned off and replaced by the custom view inflated
        // below.
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        View actionTitleView = LayoutInflater.from(this).inflate(R.layout.series_title_view, null);
        getActionBar().setCustomView(actionTitleView);
        homeAsUpView = (ImageView) actionTitleView.findViewById(R.id.homeAsUpView);
        homeAsUpView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareView = (ImageView) actionTitleView.findViewById(R.id.shareView);
        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFun();
            }
        });
        add_concern_menu_layout = (LinearLayout) actionTitleView.findViewById(R.id.add_concern_menu_layout);
        add_concern_menu_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GlobalVariable) getApplication()).umengEvent(SeriesActivity.this, "AUTO_FOLLOW_CLICK");
                concernFun();
            }
        });
        addConcernIv = (ImageView) actionTitleView.findViewById(R.id.concern_iv);
        concernTv = (TextView) actionTitleView.findViewById(R.id.concern_tv);
        divider = actionTitleView.findViewById(R.id.divider);
        // Created on the main thread, so both messages are handled on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        dismissLoadingView();
                        initData();
                        break;
                    case AD_PLAYER:
                        // Clears any other pending step first, so a touch release that also posted
                        // AD_PLAYER does not start a second chain.
                        handler.removeMessages(AD_PLAYER);
                        if (bannerVP != null) {
                            // nextAdItem wraps to 0 after the last page; forward steps animate,
                            // while the jump back to 0 is done without animation. With 3 pages and
                            // the current item at 2, the next item is 0 and the pager jumps.
                            int index = nextAdItem();
                            if (index > 0) {
                                // nextAdItem is asked again here; the current item has not moved
                                // yet, so it gives the same index.
                                bannerVP.setCurrentItem(nextAdItem(), true);
                            } else {
                                bannerVP.setCurrentItem(nextAdItem(), false);
                            }
                            handler.sendEmptyMessageDelayed(AD_PLAYER, bannerChangeTime);
                        }
                        break;
                }
            }
        };
        // initView must run before getData so every view exists by the time message 0 runs
        // initData.
        initView();
        showLoadingView(true);
        getData();
    }

    /*
     * 关注车系
     */
	private void concernFun() {
		// Only acts once data holds both the series and its models.
		if (data != null && data.getSeries() != null && data.getModels() != null) {
			Intent it = new Intent(this, SeriesFollowActivity.class);
			it.putExtra("total_follow", data.getSeries().getTotal_follow());
            int total = 0;
            List<Object> params = new ArrayList<Object>();
			List<ModelsBean> models = data.getModels();
			// Builds the same shape as the all-on-sale list, a volume then its models, while total
			// counts models only. Two volumes with 3 and 2 models give 7 entries and a total of 5.
			for (ModelsBean bean : models) {
                params.add(bean.getVolume());
				params.addAll(bean.getList());
                total += bean.getList().size();
			}
            // ArrayList is Serializable, but the intent can only carry it if every element it
            // holds is serializable too.
            it.putExtra("models_bean", (Serializable) params);
            it.putExtra("series_name", series_name);
            it.putExtra("series_id", series_id);
            it.putExtra("total", total);
			startActivityForResult(it, REFRESH_REQUEST_CODE);
		}

	}
	
	/**
	 * Public entry that starts the given intent under REFRESH_REQUEST_CODE, so a RESULT_OK from
	 * that screen triggers the reload in onActivityResult.
	 */
	public void startCarModelInfoActivity(Intent it){
	   startActivityForResult(it, REFRESH_REQUEST_CODE);   
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the result code and the request code must match; every other result is ignored.
        if(resultCode == RESULT_OK && requestCode == REFRESH_REQUEST_CODE)
        {
        	showLoadingView(true);
        	getData();
        }
    }

	/**
	 * isAlpha means the bar is still see-through over the banner, giving white text on a
	 * translucent background. Otherwise the background is transparent and the text is gray when
	 * the series is followed (total_follow above 0) or orange when it is not.
	 */
	private void initConcernMenuItem(int total_follow, boolean isAlpha) {
		if (isAlpha) {
			add_concern_menu_layout.setBackgroundResource(R.drawable.series_menu_concern_alpha_bg);
			concernTv.setTextColor(getResources().getColor(R.color.white));
			if (total_follow > 0) {
				addConcernIv.setImageResource(R.drawable.ic_add_concerned_alpha);
			} else {
				addConcernIv.setImageResource(R.drawable.ic_add_concern_alpha);
			}
		} else {
			add_concern_menu_layout.setBackgroundResource(R.color.transparent);
			if (total_follow > 0) {
				concernTv.setTextColor(getResources().getColor(R.color.gray_color3));
				addConcernIv.setImageResource(R.drawable.ic_add_concerned);
			} else {
				concernTv.setTextColor(getResources().getColor(R.color.orange_color));
				addConcernIv.setImageResource(R.drawable.ic_add_concern);
			}
		}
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

    private void initView() {
        mListView = (PinnedSectionHeaderZoomListView) findViewById(R.id.list);
        // Inflated without a parent; the list adds it as its header.
        headerView = LayoutInflater.from(this).inflate(R.layout.series_header_layout, null);
        header_layout = (LinearLayout) headerView.findViewById(R.id.header_layout);
        // The banner layout is the view the list zooms and parallaxes when pulled, at a 1.5 ratio.
        mListView.setZoomRatio(1.5);
        mListView.setParallaxView(headerView.findViewById(R.id.banner_layout));
        // Added before setAdapter, as older Android versions require; false makes the header
        // unselectable.
        mListView.addHeaderView(headerView, null, false);
        // The adapter starts with the empty list, which initYearTabWithData later replaces.
        adapter = new SeriesListAdapter(this, model_list_data);
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Every scroll callback recomputes the action bar style and the pinned row from
                // the header's offset.
                int scrollY = getScrollY();
                setActionBarAndCommands(scrollY);
            }
        });
        series_news_layout = (LinearLayout) headerView.findViewById(R.id.series_news_layout);
        cata_layout = (LinearLayout) headerView.findViewById(R.id.cata_layout);
        banner_layout = (RelativeLayout) headerView.findViewById(R.id.banner_layout);
        bannerVP = (LoopViewPager) headerView.findViewById(R.id.bannerVP);
        bannerVP.setOnTouchListener(mOnTouchListener);
        banner_title = (TextView) headerView.findViewById(R.id.banner_title);
        bannerCPI = (CirclePageIndicator) headerView.findViewById(R.id.bannerCPI);
        // Page changes are observed through the indicator, which initData binds to the pager.
        bannerCPI.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                setBannerTitle(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        series_name_ll = headerView.findViewById(R.id.series_name_ll);
        // Read here, before initData can add the bar height to it.
        seriesNamePaddingTop = series_name_ll.getPaddingTop();
        seriesNameTV = (TextView) headerView.findViewById(R.id.seriesNameTV);
        // Null when the intent had no name; initData may then fill it from the database.
        seriesNameTV.setText(series_name);
        guidancePriceTV = (TextView) headerView.findViewById(R.id.guidancePriceTV);
        head_car_config_ll = headerView.findViewById(R.id.head_car_config_ll);
        head_car_config_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startCarConfigActivity();
            }
        });
        head_car_favor_ll = headerView.findViewById(R.id.head_car_favor_ll);
        head_car_favor_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startCarFavorActivity();
            }
        });
        head_car_discussion_ll = headerView.findViewById(R.id.head_car_discussion_ll);
        head_car_discussion_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startCarDiscussionActivity();
            }
        });
        head_car_dealer_ll = headerView.findViewById(R.id.head_car_dealer_ll);
        head_car_dealer_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startCarDealerActivity();
            }
        });
        head_commands_ll = headerView.findViewById(R.id.head_commands_ll);
        // commands_ll belongs to the activity layout rather than the header, so it can stay pinned
        // under the bar while the list scrolls.
        commands_ll = findViewById(R.id.commands_ll);
        car_config_tv = findViewById(R.id.car_config_tv);
        car_config_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startCarConfigActivity();
            }
        });
        car_favor_tv = findViewById(R.id.car_favor_tv);
        car_favor_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startCarFavorActivity();
            }
        });
        car_discussion_tv = findViewById(R.id.car_discussion_tv);
        car_discussion_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startCarDiscussionActivity();
            }
        });
        car_dealer_tv = findViewById(R.id.car_dealer_tv);
        car_dealer_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startCarDealerActivity();
            }
        });
    }

    private void initData() {
        // Uses the local database name only when none came with the intent and the id is not
        // blank.
        if (!getIntent().hasExtra("series_name") && StringUtils.isNotBlank(series_id)) {
            CarSeriesBean carSeriesBean = DBHelper.getInstance(this).getSeriesById(series_id);
            if (carSeriesBean != null && StringUtils.isNotBlank(carSeriesBean.getName())) {
                series_name = carSeriesBean.getName();
                setTitle("");
                seriesNameTV.setText(series_name);
            }
        }
        // A new list on every load. A picture of type 1 becomes its promotion, matched by id, or a
        // bare image if none matches; type 2 becomes a series gallery entry. A picture of any
        // other type still adds a bare PromotionsBean.
        promotions = new ArrayList<PromotionsBean>();
        List<PicBean> picList = data.getSeries().getPic();
        if (picList != null && picList.size() > 0) {
            for (PicBean item : picList) {
                // PromotionsBean is an inner class of GetSeriesDataBean, so it must be created
                // through a data instance.
                PromotionsBean promotion = data.new PromotionsBean();
                if (item.getType() == 1) {
                    // This replaces the bean created above with the response's own promotion,
                    // whose type is then forced to 1.
                    promotion = getPromotionsBean(data.getPromotions(), item.getId());
                    //promotion为null,则显示无链接的
                    if (promotion == null) {
                        promotion = data.new PromotionsBean();
                        promotion.setImg_url(item.getPic());
                    }
                    promotion.setType(1);
                } else if (item.getType() == 2) {
                    promotion.setType(2);
                    promotion.setCar_series(series_name);
                    promotion.setSeries_id(series_id);
                    promotion.setImg_url(item.getPic());
                }
                promotions.add(promotion);
            }
        }
        if (promotions.size() > 0) {
            // The adapter is reused on reload, but setAdapter is called again so the pager
            // rebuilds its pages from the new list.
            if (adAdapter == null) {
                adAdapter = new AdAdapter(promotions);
                bannerVP.setAdapter(adAdapter);
            } else {
                adAdapter.setData(promotions);
                bannerVP.setAdapter(adAdapter);
            }
            // Binds the indicator to the pager; from then on the indicator passes page changes to
            // the listener set in initView.
            bannerCPI.setViewPager(bannerVP);
            if (adAdapter.getCount() > 0) {
                banner_layout.setVisibility(View.VISIBLE);
                // Registers the header with the sliding menu's ignored views, so horizontal swipes
                // there go to the banner and not the menu.
                getSlidingMenu().addIgnoredView(headerView);
            } else {
                banner_layout.setVisibility(View.GONE);
                // Without a banner, the series name is pushed down by the action bar height,
                // measured from the original padding.
                series_name_ll.setPadding(series_name_ll.getPaddingLeft(), seriesNamePaddingTop + getActionBarHeight(),
                        series_name_ll.getPaddingRight(), series_name_ll.getPaddingBottom());
            }
            // Autoplay and the first title run only with two or more pages; a single page keeps
            // the banner still.
            if (1 < adAdapter.getCount()) {
                setBannerTitle(0);
                handler.sendEmptyMessageDelayed(AD_PLAYER, bannerChangeTime);
            }
        } else {
            banner_layout.setVisibility(View.GONE);
            series_name_ll.setPadding(series_name_ll.getPaddingLeft(), seriesNamePaddingTop + getActionBarHeight(),
                    series_name_ll.getPaddingRight(), series_name_ll.getPaddingBottom());
        }
        int modelsCnt = 0;
        if (data.getModels() != null && data.getModels().size() > 0) {
            for (int i = 0; i < data.getModels().size(); i++) {
                modelsCnt += data.getModels().get(i).getList().size();
            }
        }
        // The guidance price is shown as the response gives it, with no formatting.
        guidancePriceTV.setText("官方指导价：" + data.getGuidance_price());
        // The review block appears only when the response carries series_news; its click opens the
        // review list for this series.
        if (data.getSeries_news() != null) {
            TextView title = (TextView) headerView.findViewById(R.id.title);
            title.setText(data.getSeries_news().getTitle());
            TextView cnt = (TextView) headerView.findViewById(R.id.cnt);
            cnt.setText("来自各大平台共" + data.getSeries_news().getCnt() + "篇优质评测");
            ImageView carLogo = (ImageView) headerView.findViewById(R.id.carLogo);
            loadImage(data.getSeries_news().getSrc(), carLogo);
            series_news_layout.setVisibility(View.VISIBLE);
            series_news_layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(SeriesActivity.this, ReviewsListActivity.class);
                    it.putExtra("series_id", series_id);
                    startActivity(it);
                    ((GlobalVariable) getApplication()).umengEvent(SeriesActivity.this, "AUTO_EVALUATION");
                }
            });
        } else {
            series_news_layout.setVisibility(View.GONE);
        }
        // The year map must be built before the tabs, because a tab click reads it through
        // refreshList.
        initAllDataMap();
        initYearTabWithData("全部在售");//还要给生成年tab
        // Starts in the see-through style, which matches the list scrolled to the top.
        initConcernMenuItem(data.getSeries().getTotal_follow(), true);
        // The header, share and follow controls stay hidden until data has loaded.
        header_layout.setVisibility(View.VISIBLE);
        shareView.setVisibility(View.VISIBLE);
        add_concern_menu_layout.setVisibility(View.VISIBLE);
    }

    /*
     * 各年份的数据都是从全部数据集合中获取
     */
    private void initYearTabWithData(String current_year) {
        //先生成年tab
        if (data != null && data.getYears() != null && data.getYears().size() > 0) {
            // The all-on-sale tab comes first, then the years in response order; for years 2015
            // and 2016 that gives three tabs, the later two with the model-year suffix.
            List<String> years = new ArrayList<String>();
            years.add("全部在售");
            years.addAll(data.getYears());
            // The tabs are rebuilt on every call so that only the chosen year is highlighted.
            cata_layout.removeAllViews();
            for (String item : years) {
                View series_year_layout = LayoutInflater.from(this).inflate(R.layout.series_year_layout, null);
                TextView year_tv = (TextView) series_year_layout.findViewById(R.id.year_tv);
                if (item.equals("全部在售")) {
                    year_tv.setText(item);
                } else {
                    year_tv.setText(item + "款");
                }
                View current_view = series_year_layout.findViewById(R.id.current_view);
                if (current_year.equals(item)) {
                    year_tv.setTextColor(getResources().getColor(R.color.orange_color));
                    current_view.setVisibility(View.VISIBLE);
                } else {
                    year_tv.setTextColor(getResources().getColor(R.color.gray_color1));
                    current_view.setVisibility(View.GONE);
                }
                RelativeLayout year_rl = (RelativeLayout) series_year_layout.findViewById(R.id.year_rl);
                year_rl.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initYearTabWithData((String)v.getTag());
                    }
                });
                // Each tab's tag holds its raw year string, which the click passes back into this
                // method.
                year_rl.setTag(item);
                cata_layout.addView(series_year_layout);
            }
            cata_layout.setVisibility(View.VISIBLE);
        }
        //刷新列表 全部(需要处理)/不是全部的两种情况
        if (current_year.equals("全部在售")) {
            // All-on-sale rebuilds the full list from every volume and model; any other year uses
            // the cached list from initAllDataMap.
            model_list_data = new ArrayList<Object>();
            List<ModelsBean> models = data.getModels();
            for (ModelsBean bean : models) {
                model_list_data.add(bean.getVolume());
                model_list_data.addAll(bean.getList());
            }
            adapter.updateDataList(model_list_data);
            adapter.notifyDataSetChanged();
        } else {
            refreshList(current_year);
        }
    }

    private void getData() {
        String url = ((GlobalVariable) getApplication()).getGetSeriesAPI();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("series_id", series_id);
        params.put("city_id", ((GlobalVariable) getApplication()).getCity_id());
        // A new request queue is created for each load.
        RequestQueue mQueue = Volley.newRequestQueue(this);
        GsonRequest<GetSeriesBean> gsonRequest = new GsonRequest<GetSeriesBean>(this, 1, url, GetSeriesBean.class,
                new Response.Listener<GetSeriesBean>() {
                    @Override
                    public void onResponse(GetSeriesBean arg0) {
                        // data is set before message 0 is posted, so initData always sees the new
                        // response.
                        data = arg0.getData();
                        handler.sendEmptyMessage(0);
                    }
                }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // On failure only the loading view goes away; data keeps its old value, which is
                // null on the first load, so the header stays hidden.
                dismissLoadingView();
            }
        }, params);
        mQueue.add(gsonRequest);
    }

    /**
     * Loads asynchronously, keyed by this activity's class name, and the callback sets the
     * drawable on the given view.
     */
    private void loadImage(String url, final ImageView imageView) {
        ((GlobalVariable) getApplicationContext()).getAsyncImageLoader().loadDrawable(url, getClass().getName(), new ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable) {
                imageView.setImageDrawable(imageDrawable);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    private void startBargainLaunch(String model_id) {
        // ABUtil picks the path: a chat room opened with the non-order model type, or the launch
        // screen with onekey_flg set. Both receive the model id.
        if (ABUtil.isBargainWay(this)) {
            // 通过聊天模式去报价
            Intent it = new Intent(this, BargainOrderChatRoomActivity.class);
            // 动态标示为车系报价
            it.putExtra("type", BargainOrderChatRoomActivity.TYPE_NON_ORDER_MODEL);
            it.putExtra("model_id", model_id);
            startActivity(it);
        } else {
            Intent it = new Intent(this, BargainLaunchActivity.class);
            it.putExtra("onekey_flg", true);
            it.putExtra("model_id", model_id);
            startActivity(it);
        }
    }

    /**
     * 获取系统状态栏高度
     */
    private int getSyetemStateBarHeight() {
        // The top of the window's visible frame equals the height of the status bar above it.
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Feeds the looping banner. Each page is a SeriesBannerFragment whose arguments come from the
     * matching PromotionsBean.
     */
    private class AdAdapter extends FragmentStatePagerAdapter {
        List<PromotionsBean> mData;

        public AdAdapter(List<PromotionsBean> data) {
            super(getSupportFragmentManager());
            mData = data;
        }

        @Override
        public Fragment getItem(int position) {
            // Maps the looping pager's position to an index in mData, using the real count from
            // getCount.
            int toRealPosition = LoopViewPager.toRealPosition(position, getCount());
            Bundle bundle = new Bundle();
            // Type 1 sends the image, link, content and share flag, plus the dealer when one
            // exists. Type 2 sends the image and series, and any other type gets an empty bundle.
            if (mData.get(toRealPosition).getType() == 1) {
                bundle.putInt("type", 1);
                bundle.putString("src", mData.get(toRealPosition).getImg_url());
                bundle.putString("url", mData.get(toRealPosition).getUrl());
                bundle.putString("title", "优惠详情");
                bundle.putString("content", mData.get(toRealPosition).getContent());
                DealerInfoBean dealer = new DealerInfoBean();
                DealerBean dBean = mData.get(toRealPosition).getDealer();
                if (dBean != null) {
                    // A dealer id that is not numeric makes parseInt throw here.
                    dealer.setId(Integer.parseInt(dBean.getId()));
                    dealer.setName(dBean.getName());
                    dealer.setCategory(dBean.getCategory());
                    dealer.setAddress(dBean.getAddress());
                    bundle.putSerializable("dealer", dealer);
                }
                boolean flg = ((GlobalVariable) getApplication()).getShare_promotion();
                bundle.putBoolean("share_flg", flg);
                bundle.putInt("action", 0);
            } else if (mData.get(toRealPosition).getType() == 2) {
                bundle.putInt("type", 2);
                bundle.putString("src", mData.get(toRealPosition).getImg_url());
                bundle.putString("car_series", mData.get(toRealPosition).getCar_series());
                bundle.putString("series_id", mData.get(toRealPosition).getSeries_id());
            }
            return Fragment.instantiate(SeriesActivity.this, SeriesBannerFragment.class.getName(), bundle);

        }

        /**
         * Swaps the list without notifying; initData sets the adapter on the pager again right
         * after.
         */
        public void setData(List<PromotionsBean> data) {
            mData = data;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return mData != null ? mData.size() : 0;
        }

    }

    /**
     * Any touch cancels the pending step, and only an up or cancel schedules a new one, so
     * autoplay pauses for as long as a finger is down.
     */
    private OnTouchListener mOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 触摸时暂停轮播，抬起后重新开始
            handler.removeMessages(AD_PLAYER);
            if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                handler.sendEmptyMessageDelayed(AD_PLAYER, bannerChangeTime);
            }
            // Returns false so the pager still gets the event and can swipe.
            return false;
        }
    };

    /**
     * Returns the next index, wrapping to 0 after the last page; with 3 pages it gives 1, 2, then
     * 0. With no adapter or no pages it gives 0.
     */
    private int nextAdItem() {
        int i = 0;
        if (adAdapter != null && adAdapter.getCount() > 0) {
            int index = bannerVP.getCurrentItem();
            if (index + 1 <= adAdapter.getCount() - 1) {
                i = index + 1;
            }
        }
        return i;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the autoplay chain so no step runs after the activity is destroyed.
        handler.removeMessages(AD_PLAYER);
    }

    /**
     * Returns the first promotion whose id equals id, or null for a null or empty list, a null id,
     * or no match.
     */
    private PromotionsBean getPromotionsBean(List<PromotionsBean> data, String id) {
        PromotionsBean resultBean = null;
        if (data != null && data.size() > 0 && id != null) {
            for (PromotionsBean item : data) {
                if (id.equals(item.getId())) {
                    resultBean = item;
                    break;
                }
            }
        }
        return resultBean;
    }

    /**
     * For each year, keep every volume section that has at least one model of that year: the
     * volume header is followed by only those models. Years with no models get no entry, so
     * refreshList leaves the list unchanged for them. Entries are replaced per year on reload, not
     * cleared. A response without years adds none.
     */
    private void initAllDataMap() {
        if (data.getYears() == null) {
            return;
        }
        for (String year : data.getYears()) {
            List<Object> models = new ArrayList<Object>();
            // Volume A with 2015 and 2016 models and volume B with only a 2016 model give 2015 as
            // A plus its 2015 model, and 2016 as A plus its 2016 model, then B plus its model.
            for (ModelsBean item : data.getModels()) {
                boolean hasItem = false;
                List<ModelBean> list = new ArrayList<ModelBean>();
                for (ModelBean modelBean : item.getList()) {
                    if (year.equals(modelBean.getYear())) {
                        hasItem = true;
                        list.add(modelBean);
                    }
                }
                if (hasItem) {
                    models.add(item.getVolume());
                    models.addAll(list);
                }
            }
            if (models.size() > 0) {
                allData.put(year, models);
            }
        }
    }

    private void refreshList(String current_year) {
        // The cached list itself becomes model_list_data. The tab highlight has already moved
        // before this runs, even when the year has no entry.
        if (current_year != null && allData != null && allData.size() > 0 && allData.containsKey(current_year) ) {
            model_list_data = allData.get(current_year);
            adapter.updateDataList(model_list_data);
            adapter.notifyDataSetChanged();
        }
    }

    private void setBannerTitle(int current_index) {
        // Bounds check: the index must be below the size, so an index from a longer pager is
        // ignored.
        if (promotions != null && promotions.size() > 0 && current_index + 1 <= promotions.size()) {
            PromotionsBean promotion = promotions.get(current_index);
            // A promotion shows its own title without the arrow; a gallery entry shows the fixed
            // more label with the arrow.
            if (promotion.getType() == 1) {
                banner_title.setText(promotion.getTitle());
                header_layout.findViewById(R.id.arrow_more).setVisibility(View.GONE);
            } else if (promotion.getType() == 2) {
                banner_title.setText("查看更多");
                header_layout.findViewById(R.id.arrow_more).setVisibility(View.VISIBLE);
            }
        }
    }

    /*
     * 格式化数量
     */
    private String formatNum(int num) {
        // Groups digits by thousands using the default locale's symbols; 1234567 becomes
        // 1,234,567.
        DecimalFormat format = new DecimalFormat(",###");
        return format.format(num);
    }

    /**
     * 获取actionBar高度
     */
    private int getActionBarHeight() {
        // Cached after the first call; 0 means not resolved yet.
        if (0 != mActionBarHeight) {
            return mActionBarHeight;
        }
        TypedValue tv = new TypedValue();
        // Resolves the theme's actionBarSize attribute and converts it to pixels for this display.
        getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        return mActionBarHeight;
    }

    private int getScrollY() {
        View c = mListView.getChildAt(0);
        if (null == c) {
            return 0;
        }
        int top = c.getTop();
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        // While the header is the first visible row, its top is the offset, so a header scrolled
        // up by 100 px gives -100. Past it, -65535 forces setActionBarAndCommands to full opacity
        // and the pinned row.
        return firstVisiblePosition < 1 ? top : -65535;
    }

    private void setActionBarAndCommands(int scrollY) {
        int alpha = 0;
        // The fade starts once the header has scrolled deviation px and ends 255 px later. With a
        // banner bottom of 600 and a 150 px bar, deviation is 195: scrollY -300 gives alpha 105,
        // and scrollY -500 gives -305, clamped to 255.
        int deviation = bannerVP.getBottom() - mActionBarHeight - 255; // 还剩下255的alpha值，这个时候开始进行白色变化
        if (scrollY + deviation < 0) {
            alpha = Math.abs(scrollY + deviation);
            if (255 < alpha) {
                alpha = 255;
            }
        }
        // A new white drawable is made on each call, with the computed alpha.
        Drawable bg = new ColorDrawable(getResources().getColor(R.color.white));
        bg.setAlpha(alpha);
        getActionBar().setBackgroundDrawable(bg);
        // Below full opacity the bar uses the light icons and no divider; only at 255 does it
        // switch to the colored icons and gray divider.
        if (255 > alpha) {
            // 隐藏分割线，文字白
            homeAsUpView.setImageResource(R.drawable.ic_action_homeasup_alpha);
            shareView.setImageResource(R.drawable.ic_share_alpha);
            if(data != null){
            	initConcernMenuItem(data.getSeries().getTotal_follow(), true);
            }else{
            	initConcernMenuItem(0, true);
            }
            divider.setBackgroundResource(R.color.transparent);
        } else {
            // 显示分割线，文字按颜色显示
            homeAsUpView.setImageResource(R.drawable.ic_action_homeasup_orange);
            shareView.setImageResource(R.drawable.ic_share2);
            if(data != null){
            	initConcernMenuItem(data.getSeries().getTotal_follow(), false);
            }else{
            	initConcernMenuItem(0, false);
            }
            divider.setBackgroundResource(R.color.gray_color5);
        }
        // Skipped until the header row is laid out, which a bottom of at least 1 shows.
        if (1 <= head_commands_ll.getBottom()) {
            if (View.GONE == commands_ll.getVisibility()) {
                // The pinned row appears once the header row's on-screen bottom rises above the
                // bar plus one row height. With a row bottom of 900, a 150 px bar, a 120 px row
                // and scrollY -700, the sum is -70, so it shows, and the list is padded by bar
                // plus row.
                if (head_commands_ll.getBottom() + scrollY - mActionBarHeight
                        - getResources().getDimensionPixelSize(R.dimen.series_commands_height) < 0) {
                    commands_ll.setVisibility(View.VISIBLE);
                    mListView.setPadding(0, mActionBarHeight + getResources().getDimensionPixelSize(R.dimen.series_commands_height), 0, 0);
                }
            } else {
                // The same sum rising above zero hides the pinned row again and removes the
                // padding; the visibility check stops the state from flipping on each event.
                if (head_commands_ll.getBottom() + scrollY - mActionBarHeight
                        - getResources().getDimensionPixelSize(R.dimen.series_commands_height) > 0) {
                    commands_ll.setVisibility(View.GONE);
                    mListView.setPadding(0, 0, 0, 0);
                }
            }
        }
    }

    /*
     * 分享
     */
    private void shareFun() {
        // Shows the dialog only when the response carries share content, using its url,
        // description and title.
        if (data != null && data.getShare() != null) {
            ShareDialog shareDialog = new ShareDialog(this, 95);
            shareDialog.setShareContent(data.getShare().getUrl(), "", data.getShare().getDesc(), data.getShare().getTitle());
            shareDialog.show();
        }
    }

    private void startCarConfigActivity() {
        ((GlobalVariable) getApplication()).umengEvent(this, "AUTO_CONFIG");
        Intent configIntent = new Intent(this, CarConfigActivity.class);
        configIntent.putExtra("series_id", series_id);
        configIntent.putExtra("series_name", series_name);
        startActivity(configIntent);
    }

    private void startCarFavorActivity() {
        ((GlobalVariable) getApplication()).umengEvent(this, "CAR_BENEFIT");
        Intent favorListIntent = new Intent(this, FavorListActivity.class);
        favorListIntent.putExtra("series_id", series_id);
        // The favor list is opened with action 1, where the banner pages pass action 0.
        favorListIntent.putExtra("action", 1);
        startActivity(favorListIntent);
    }

    private void startCarDiscussionActivity() {
        ((GlobalVariable) getApplication()).umengEvent(this, "AUTO_DISCUSS");
        Intent carDiscussionIntent = new Intent(this, RelatedDiscussionActivity.class);
        carDiscussionIntent.putExtra("series_id", series_id);
        startActivity(carDiscussionIntent);
    }

    private void startCarDealerActivity() {
        ((GlobalVariable) getApplication()).umengEvent(this, "STORES_CAR_EACHITEM");
        // The dealer command opens NewQuoteDetailActivity for this series.
        Intent priceDetailIntent = new Intent(this, NewQuoteDetailActivity.class);
        priceDetailIntent.putExtra("series_id", series_id);
        priceDetailIntent.putExtra("series_name", series_name);
        startActivity(priceDetailIntent);
    }
}
