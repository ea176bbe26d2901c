/*
 * Shows the detail page for one special-price car and lets the user view pictures, view the
 * configuration, pick another colour, call the seller and place a price bid. Work runs through a
 * main-thread Handler: GETDATA starts a POST for the car's detail, the response stores the bean
 * and posts INITVIEW, and setDataForView then fills the layout from the shared cheapCarDetailBean
 * field. Bidding follows a parallel chain: the bid dialog posts BID_PRICE_COMMIT, submitBidPrice
 * answers with BID_PRICE_OK or BID_PRICE_ERROR, and the success dialog posts GETDATA again to
 * reload the page. Two inner adapters feed the colour spinner and the grid of recommended cars
 * from the loaded bean.
 */
package cn.com.dordevel.special;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.CheapCarDetailBaseBean;
import cn.com.dordevel.choosecar.CarConfigActivity;
import cn.com.dordevel.choosecar.CarPicActivity;
import cn.com.dordevel.choosecar.MapViewActivity;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.login.LoginActivity;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Request;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.SpecialCarTableGridView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Most click handlers and both adapters read cheapCarDetailBean and dataList when they run, not
 * when they are registered, so they always act on the most recently loaded detail.
 */
public class CheapCarDetailActivity extends BaseFragmentActivity {
    /**
     * Prefix for entries written with FileUtil.saveLog, so the log shows which screen and method
     * failed.
     */
    private static final String LOGTAG = "CheapCarDetailActivity:";
    private static final int PAYACTIONREQUESTCODE = 0;

    /**
     * Message codes for the handler. Network callbacks only post these codes, and all view and
     * dialog changes happen in handleMessage.
     */
    private static final int GETDATA = 1001;
    private static final int INITVIEW = 1002;
    private static final int HTTP_ERROR = 1003;
    private static final int BID_PRICE_COMMIT = 1004;
    private static final int BID_PRICE_OK = 1005;
    private static final int BID_PRICE_ERROR = 1006;
    /**
     * Built in onCreate on the main thread, so handleMessage runs on the UI thread and may touch
     * views directly.
     */
    private Handler handler = null;
    /**
     * Read once from the application object and used as the base for the header image and grid
     * item sizes.
     */
    private int screenWidth = 0;
    private CheapCarDetailBaseBean.CheapCarDetailBean cheapCarDetailBean = null;
    private LayoutInflater inflater = null;
    /**
     * Set by onActivityResult when a result with PAYACTIONREQUESTCODE comes back as RESULT_OK.
     * Once set, every later onResume posts GETDATA.
     */
    private boolean refresh = false;
    /**
     * Recommended cars of the current detail. RecommendCarTableAdapter reads it directly, and the
     * grid click handler indexes it by item id.
     */
    private List<CheapCarDetailBaseBean.CheapCarRecommendBean> dataList;
    private RecommendCarTableAdapter adapter;
    private Spinner carColorSpinner = null;
    private CarColorSpinnerAdapter colorAdapter = null;
    private Dialog call_dialog = null;
    private Dialog bid_dialog = null;
    private Dialog bid_success_dialog = null;
    private SpecialCarTableGridView gridView;
    private EditText editText = null;
    private TextView pre_bid = null;
    /**
     * Swallows the spinner's first selection callback so that setting up the adapter does not
     * trigger an extra load.
     */
    private boolean firstLoadFLg = true;

    /**
     * Views and listeners are wired before the handler exists. This works because each listener
     * reads the handler only when it fires.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cheap_car_detail);
        setTitle("特价车详情");
        // The cast assumes the application class is GlobalVariable. The same cast is used
        // throughout this class.
        screenWidth = ((GlobalVariable) getApplication()).getScreenWidth();
        inflater = LayoutInflater.from(this);
        initViews();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // GETDATA carries the car id in msg.obj and shows the loading view before the
                    // request starts. The matching dismiss comes from INITVIEW or HTTP_ERROR.
                    case GETDATA:
                        showLoadingView(true);
                        loadDataFromServer((String) msg.obj);
                        break;

                    case INITVIEW:
                        setDataForView();
                        dismissLoadingView();
                        break;

                    case HTTP_ERROR:
                        dismissLoadingView();
                        break;

                    // BID_PRICE_COMMIT carries the validated price as a decimal string.
                    // BID_PRICE_OK and BID_PRICE_ERROR later dismiss the loading view.
                    case BID_PRICE_COMMIT:
                        showLoadingView(false);
                        submitBidPrice((String) msg.obj);
                        break;

                    // A successful bid opens the success dialog, and its confirm button reloads
                    // the detail.
                    case BID_PRICE_OK:
                        dismissLoadingView();
                        showBidPriceSuccessDialog();
                        break;

                    case BID_PRICE_ERROR:
                        dismissLoadingView();
                        break;

                    default:
                        break;
                }
            }
        };
        // The first load is posted rather than called directly, so it runs after onCreate returns.
        // The car id comes from the "cheap_car_id" extra, which is also what the recommendation
        // grid sets when it opens another instance of this screen.
        Message msg = new Message();
        msg.what = GETDATA;
        msg.obj = getIntent().getStringExtra("cheap_car_id");
        handler.sendMessage(msg);
        ((GlobalVariable) getApplication()).umengEvent(this, "SPECIALCAR_DETAIL_OPEN");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers every click and selection listener once. Handlers that need loaded data check
     * cheapCarDetailBean for null, so taps before the first response do nothing.
     */
    private void initViews() {
        // The header image, the "more" link and the pictures button all open CarPicActivity with
        // the same extras: the series name, the detail's own id under "series_id", and type 2.
        findViewById(R.id.car_logo_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cheapCarDetailBean != null) {
                    ((GlobalVariable) getApplication()).umengEvent(CheapCarDetailActivity.this, "SPECIALCAR_DETAIL_SEEMORE");
                    Intent carImgsIntent = new Intent(CheapCarDetailActivity.this, CarPicActivity.class);
                    carImgsIntent.putExtra("car_series", cheapCarDetailBean.getSeries().getName());
                    carImgsIntent.putExtra("series_id", cheapCarDetailBean.getId());
                    carImgsIntent.putExtra("type", 2);
                    startActivity(carImgsIntent);
                }
            }
        });
        findViewById(R.id.more_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cheapCarDetailBean != null) {
                    ((GlobalVariable) getApplication()).umengEvent(CheapCarDetailActivity.this, "SPECIALCAR_DETAIL_SEEMORE");
                    Intent carImgsIntent = new Intent(CheapCarDetailActivity.this, CarPicActivity.class);
                    carImgsIntent.putExtra("car_series", cheapCarDetailBean.getSeries().getName());
                    carImgsIntent.putExtra("series_id", cheapCarDetailBean.getId());
                    carImgsIntent.putExtra("type", 2);
                    startActivity(carImgsIntent);
                }
            }
        });
        // Opens the configuration screen for the car model shown, passing the model id.
        findViewById(R.id.view_config_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cheapCarDetailBean != null) {
                    ((GlobalVariable) getApplication()).umengEvent(CheapCarDetailActivity.this, "SPECIALCAR_DETAIL_CONFIG");
                    Intent configIntent = new Intent(CheapCarDetailActivity.this, CarConfigActivity.class);
                    configIntent.putExtra("model_id", cheapCarDetailBean.getModel().getId());
                    startActivity(configIntent);
                }
            }
        });

        findViewById(R.id.view_pics_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cheapCarDetailBean != null) {
                    ((GlobalVariable) getApplication()).umengEvent(CheapCarDetailActivity.this, "SPECIALCAR_DETAIL_PICS");
                    Intent carImgsIntent = new Intent(CheapCarDetailActivity.this, CarPicActivity.class);
                    carImgsIntent.putExtra("car_series", cheapCarDetailBean.getSeries().getName());
                    carImgsIntent.putExtra("series_id", cheapCarDetailBean.getId());
                    carImgsIntent.putExtra("type", 2);
                    startActivity(carImgsIntent);
                }
            }
        });

        // When the user picks a colour, the whole detail is reloaded using the cheap_car_id of the
        // chosen OtherColor entry. The spinner position indexes getOther_colors(), because the
        // adapter holds that same list.
        carColorSpinner = (Spinner) findViewById(R.id.spinner_carColor);
        carColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((GlobalVariable) getApplication()).umengEvent(CheapCarDetailActivity.this, "SPECIALCAR_DETAIL_COLORSELECT");
                // The first callback, or any callback while no detail is loaded, only clears the
                // flag. Every later selection posts GETDATA for the chosen colour's car.
                if (!firstLoadFLg && cheapCarDetailBean != null) {
                    Message msg = new Message();
                    msg.what = GETDATA;
                    msg.obj = cheapCarDetailBean.getOther_colors().get(position).getCheap_car_id();
                    handler.sendMessage(msg);
                } else {
                    firstLoadFLg = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Starts with an empty list so the spinner has a valid adapter before data arrives.
        // setDataForView swaps in the real list later.
        colorAdapter = new CarColorSpinnerAdapter(this, new ArrayList<CheapCarDetailBaseBean.OtherColor>());
        carColorSpinner.setAdapter(colorAdapter);
        gridView = (SpecialCarTableGridView) findViewById(R.id.specialCarGridView);
        // Tapping a recommended car starts a new instance of this activity for that car, stacked
        // on top of the current one.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items with id -1 are ignored. For all other items, getItemId returns the
                // position, so id indexes dataList directly. For example, id 2 opens
                // dataList.get(2).
                if (id != -1L) {
                    ((GlobalVariable) getApplication()).umengEvent(CheapCarDetailActivity.this, "SPECIALCAR_DETAIL_RECOMMEND_SPECIALCAR");
                    Intent intent = new Intent(CheapCarDetailActivity.this, CheapCarDetailActivity.class);
                    intent.putExtra("cheap_car_id", dataList.get((int) id).getCheap_car_id());
                    startActivity(intent);
                }
            }
        });
        // Reports the tap through the application object first. doCall is only reached once a
        // detail is loaded, because it reads the bean to build its prompt.
        findViewById(R.id.call_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GlobalVariable) getApplication()).umengEvent(CheapCarDetailActivity.this, "SPECIALCAR_DETAIL_CALLSALSE");
                if (cheapCarDetailBean != null) {
                    doCall();
                }
            }
        });
        // Anonymous users are sent to LoginActivity instead of the bid dialog. A logged-in user
        // gets a freshly built dialog from doBid.
        findViewById(R.id.bid_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GlobalVariable) getApplication()).umengEvent(CheapCarDetailActivity.this, "SPECIALCAR_DETAIL_COUNTEROFFER");
                if (((GlobalVariable) getApplication()).isAnony()) {
                    Intent intent = new Intent(CheapCarDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    doBid();
                }
            }
        });
    }

    /**
     * Fills the page from cheapCarDetailBean. It is called for each INITVIEW, so it also repaints
     * after a colour change or a reload. It re-registers the map and call listeners and rebuilds
     * the recommendation adapter each time. The content and bottom button layouts become visible
     * only at the end.
     */
    private void setDataForView() {
        if (cheapCarDetailBean != null) {
            // The header image height is set to half the screen width before the image loads, so
            // the space is reserved while the asynchronous load runs.
            resetImageView((ImageView) findViewById(R.id.car_logo_iv));
            loadImage(cheapCarDetailBean.getModels_image(), (ImageView) findViewById(R.id.car_logo_iv));
            // The title reads year, series name and model name, separated by spaces.
            setTVContent(R.id.model_name_tv, (cheapCarDetailBean.getModel().getYear() + " " + cheapCarDetailBean.getSeries().getName() + " " + cheapCarDetailBean.getModel().getName()));
            setTVContent(R.id.guide_price_tv, "指导价：" + cheapCarDetailBean.getModel().getPrice() + "元");
            setTVContent(R.id.special_price_tv, cheapCarDetailBean.getSpecial_price());
            // price_plus selects the "降" label and otherwise the "涨" label. diff_price is
            // formatted the same way in both cases.
            if (cheapCarDetailBean.isPrice_plus()) {
                setTVContent(R.id.extent_price_tv, "降" + formatPrice(cheapCarDetailBean.getDiff_price()) + "元");
            } else {
                setTVContent(R.id.extent_price_tv, "涨" + formatPrice(cheapCarDetailBean.getDiff_price()) + "元");
            }
            setTVContent(R.id.view_count_tv, cheapCarDetailBean.getViews() + "次");
            // Hands the new colour list to the spinner, then selects the entry flagged
            // current_show. If no entry is flagged, the spinner keeps its existing selection.
            colorAdapter.setData(cheapCarDetailBean.getOther_colors());
            colorAdapter.notifyDataSetChanged();
            for (int i = 0; i < cheapCarDetailBean.getOther_colors().size(); i++) {
                CheapCarDetailBaseBean.OtherColor otherColor = cheapCarDetailBean.getOther_colors().get(i);
                if (otherColor.isCurrent_show()) {
                    carColorSpinner.setSelection(i);
                    break;
                }
            }
            setTVContent(R.id.region_tv, cheapCarDetailBean.getRegion());
            setTVContent(R.id.expired_at_tv, cheapCarDetailBean.getDeadline());
            setTVContent(R.id.delivery_method_tv, cheapCarDetailBean.getDelivery_method());
            setTVContent(R.id.storage_tv, cheapCarDetailBean.getInventory());
            // The promotion row appears only when the promotion text is non-empty. Otherwise the
            // whole layout is hidden, not just left blank.
            if (cheapCarDetailBean.getPromotion() != null && !StringUtils.isEmpty(cheapCarDetailBean.getPromotion())) {
                findViewById(R.id.additional_promotion_layout).setVisibility(View.VISIBLE);
                setTVContent(R.id.additional_promotion_tv, cheapCarDetailBean.getPromotion());
            } else {
                findViewById(R.id.additional_promotion_layout).setVisibility(View.GONE);
            }
            // sales_status 1 shows the salesperson block (avatar, name, dealer name, badges). Any
            // other value shows the plain dealer block. doCall branches on the same value to pick
            // the phone number.
            if (cheapCarDetailBean.getSales_status() == 1) {
                findViewById(R.id.sales_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.dealer_layout).setVisibility(View.GONE);
                loadImage(cheapCarDetailBean.getSales().getAvatar(), (ImageView) findViewById(R.id.saler_avatar));
                findViewById(R.id.vip_icon).setVisibility(View.VISIBLE);
                ImageView vip_icon = (ImageView) findViewById(R.id.vip_icon);
                // For the standalone badge, the service flag wins over verify_status 1. If neither
                // holds, the badge is hidden.
                if (cheapCarDetailBean.getDealer().isIs_service()) {
                    vip_icon.setBackgroundResource(R.drawable.is_service_icon);
                } else if (cheapCarDetailBean.getDealer().getVerify_status() == 1) {
                    vip_icon.setBackgroundResource(R.drawable.vip_icon);
                } else {
                    findViewById(R.id.vip_icon).setVisibility(View.GONE);
                }
                setTVContent(R.id.sales_name, cheapCarDetailBean.getSales().getName());
                setTVContent(R.id.sales_dealer_name, cheapCarDetailBean.getDealer().getName());
                // The dealer name gets both icons when the dealer is a service dealer and
                // verified, one icon when only one holds, and none otherwise. Each icon is 16dp
                // square.
                if (cheapCarDetailBean.getDealer().isIs_service() && 1 == cheapCarDetailBean.getDealer().getVerify_status()) {
                    Util.addLeftImageBySpannable3(((TextView) findViewById(R.id.sales_dealer_name)), getResources().getDrawable(R.drawable.vip_icon), getResources().getDrawable(R.drawable.is_service_icon), Util.dipTopx(16.0f, getResources().getDisplayMetrics().density), Util.dipTopx(16.0f, getResources().getDisplayMetrics().density));
                } else if (cheapCarDetailBean.getDealer().isIs_service()) {
                    Util.addLeftImageBySpannable2(((TextView) findViewById(R.id.sales_dealer_name)), getResources().getDrawable(R.drawable.is_service_icon), Util.dipTopx(16.0f, getResources().getDisplayMetrics().density), Util.dipTopx(16.0f, getResources().getDisplayMetrics().density));
                } else if (1 == cheapCarDetailBean.getDealer().getVerify_status()) {
                    Util.addLeftImageBySpannable2(((TextView) findViewById(R.id.sales_dealer_name)), getResources().getDrawable(R.drawable.vip_icon), Util.dipTopx(16.0f, getResources().getDisplayMetrics().density), Util.dipTopx(16.0f, getResources().getDisplayMetrics().density));
                }
                // Both map buttons pass the dealer id to MapViewActivity. Both call rows go
                // through doCall, so they share its confirmation dialog.
                findViewById(R.id.map_btn_sales).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mapIntent = new Intent(CheapCarDetailActivity.this, MapViewActivity.class);
                        mapIntent.putExtra("dealer_id", cheapCarDetailBean.getDealer().getId());
                        startActivity(mapIntent);
                    }
                });
                findViewById(R.id.sales_call_phone_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((GlobalVariable) getApplication()).umengEvent(CheapCarDetailActivity.this, "SPECIALCAR_DETAIL_CONTACT_HIM");
                        doCall();
                    }
                });
            } else {
                findViewById(R.id.sales_layout).setVisibility(View.GONE);
                findViewById(R.id.dealer_layout).setVisibility(View.VISIBLE);
                setTVContent(R.id.dealer_name, cheapCarDetailBean.getDealer().getName());
                findViewById(R.id.map_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mapIntent = new Intent(CheapCarDetailActivity.this, MapViewActivity.class);
                        mapIntent.putExtra("dealer_id", cheapCarDetailBean.getDealer().getId());
                        startActivity(mapIntent);
                    }
                });
                findViewById(R.id.call_phone_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((GlobalVariable) getApplication()).umengEvent(CheapCarDetailActivity.this, "SPECIALCAR_DETAIL_CONTACT_HIM");
                        doCall();
                    }
                });
            }
            // An empty or missing recommendation list hides the whole section. A non-empty one
            // sets the grid item height before the adapter is attached, so items are measured at
            // the computed size.
            dataList = cheapCarDetailBean.getSpecial_models_recommends();
            if (dataList == null || dataList.isEmpty()) {
                findViewById(R.id.recomment_car_layout).setVisibility(View.GONE);
            } else {
                gridView.setSpecial_car_table_item_height(calGridViewItemHeight());
                adapter = new RecommendCarTableAdapter();
                gridView.setAdapter(adapter);
                findViewById(R.id.recomment_car_layout).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.content_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_btn_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends cheap_car_id as a POST parameter to the detail endpoint and parses the reply into
     * CheapCarDetailBaseBean. Only getData() is kept.
     */
    private void loadDataFromServer(String cheap_car_id) {
        String url = ((GlobalVariable) getApplication()).getCheapDetailAPI();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cheap_car_id", cheap_car_id);
        // A new request queue is created for each call. The same pattern is used for the bid and
        // call-record requests.
        RequestQueue mQueue = Volley.newRequestQueue(this);
        GsonRequest<CheapCarDetailBaseBean> gosnRequest = new GsonRequest<CheapCarDetailBaseBean>(CheapCarDetailActivity.this, Request.Method.POST, url, CheapCarDetailBaseBean.class, new Response.Listener<CheapCarDetailBaseBean>() {
            @Override
            public void onResponse(CheapCarDetailBaseBean baseBean) {
                // The bean is replaced before INITVIEW is posted, so setDataForView always sees
                // the new detail.
                cheapCarDetailBean = baseBean.getData();
                handler.sendEmptyMessage(INITVIEW);
            }
        }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // On failure the loading view is dismissed and the previously loaded bean, if any,
                // stays on screen.
                handler.sendEmptyMessage(HTTP_ERROR);
                FileUtil.saveLog(LOGTAG + "loadDataFromServer|onGsonErrorRespinse");
            }
        }, params);
        mQueue.add(gosnRequest);
    }

    /**
     * Groups digits by thousands with no decimals. For example, 12345 becomes "12,345" and -800
     * becomes "-800".
     */
    private String formatPrice(int price) {
        DecimalFormat format = new DecimalFormat(",###");
        return format.format(price);
    }

    /**
     * Gives the header image a 2:1 shape. For example, screenWidth 1080 gives a height of
     * round(540.0) = 540. The view's layout params must be RelativeLayout.LayoutParams, or the
     * cast fails.
     */
    private void resetImageView(ImageView imageView) {
        int newWidth = screenWidth;
        int newHeight = (int) Math.round(newWidth / 2.0);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        lp.height = Math.round(newHeight);
        imageView.setLayoutParams(lp);
    }

    /**
     * Loads through the application's shared AsyncImageLoader, tagged with this class name. The
     * callback makes the view visible and sets the drawable, so images may appear after the rest
     * of the page.
     */
    private void loadImage(String url, final ImageView imageView) {
        ((GlobalVariable) getApplication()).getAsyncImageLoader().loadDrawable(url, this.getClass().getName(), new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(imageDrawable);
            }
        });
    }

    /**
     * Sizes a grid image at 3:4 of a column width. The column width is half of the screen width
     * minus the 24dp value from Util.dipTopx. The parent must be a LinearLayout for the cast.
     */
    private void resetImageViewForGridViewDefault(ImageView imageView) {
        // Worked example: screenWidth 1080 with dipTopx returning 72 gives round((1080-72)/2.0) =
        // 504, then round(3*504/4.0) = 378.
        int newHeight = (int) Math.round(3 * ((int) Math.round((screenWidth - Util.dipTopx(24.0f, getResources().getDisplayMetrics().density)) / 2.0)) / 4.0);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        lp.height = Math.round(newHeight);
        imageView.setLayoutParams(lp);
    }

    /**
     * Adds the 77dp value from Util.dipTopx to the same image height to get the full grid item
     * height. For example, 378 + 231 = 609 when dipTopx returns 231.
     */
    private int calGridViewItemHeight() {
        int newHeight = (int) Math.round(3 * ((int) Math.round((screenWidth - Util.dipTopx(24.0f, getResources().getDisplayMetrics().density)) / 2.0)) / 4.0);
        return newHeight + Util.dipTopx(77.0f, getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onPause() {
        ((GlobalVariable) getApplication()).umengOnPause(this);
        super.onPause();
    }

    /**
     * Once refresh is true, each resume posts GETDATA as an empty message. The flag is never
     * cleared in this class.
     */
    @Override
    protected void onResume() {
        if (refresh) {
            handler.sendEmptyMessage(GETDATA);
        }
        ((GlobalVariable) getApplication()).umengOnResume(this);
        super.onResume();
    }

    /**
     * Only PAYACTIONREQUESTCODE with RESULT_OK sets refresh. All other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int responeCode, Intent data) {
        if (requestCode == PAYACTIONREQUESTCODE) {
            if (responeCode == Activity.RESULT_OK) {
                refresh = true;
            }
        }
    }

    /**
     * Assumes vid names a TextView in the activity layout.
     */
    private void setTVContent(int vid, String content) {
        TextView tv = (TextView) findViewById(vid);
        tv.setText(content);
    }

    /**
     * Builds a new bid dialog on every call. This rebinds editText and pre_bid to the new views
     * and shows the current bean's name, prices and last bid.
     */
    private void doBid() {
        // Dropping the old reference makes the next check always true, so the dialog is rebuilt
        // each time.
        if (bid_dialog != null) {
            bid_dialog = null;
        }
        if (bid_dialog == null) {
            bid_dialog = new Dialog(this, R.style.cornersDialog);
            View view = LayoutInflater.from(this).inflate(R.layout.cheap_car_big_dialog_layout, null);
            TextView car_name = ((TextView) view.findViewById(R.id.car_name));
            car_name.setText(cheapCarDetailBean.getSeries().getName() + " " + cheapCarDetailBean.getModel().getYear() + " " + cheapCarDetailBean.getModel().getName());
            TextView guide_price = (TextView) view.findViewById(R.id.guide_price);
            guide_price.setText("指导价：" + cheapCarDetailBean.getModel().getPrice() + "元");
            TextView cheap_price = (TextView) view.findViewById(R.id.cheap_price);
            cheap_price.setText(cheapCarDetailBean.getSpecial_price());
            TextView extent_price_tv = (TextView) view.findViewById(R.id.extent_price_tv);
            if (cheapCarDetailBean.isPrice_plus()) {
                extent_price_tv.setText("降" + formatPrice(cheapCarDetailBean.getDiff_price()) + "元");
            } else {
                extent_price_tv.setText("涨" + formatPrice(cheapCarDetailBean.getDiff_price()) + "元");
            }
            // Kept as fields so the confirm handler reads the input from this dialog's views.
            editText = (EditText) view.findViewById(R.id.et_inputPrice);
            pre_bid = (TextView) view.findViewById(R.id.pre_bid);
            // A last_bid of 0 hides the previous-bid line. Any other value shows last_bid_desc.
            if (cheapCarDetailBean.getLast_bid() == 0) {
                pre_bid.setVisibility(View.GONE);
            } else {
                pre_bid.setVisibility(View.VISIBLE);
                pre_bid.setText(cheapCarDetailBean.getLast_bid_desc());
            }
            // Validates the entered price before anything is sent. The dialog stays open on every
            // rejection path.
            view.findViewById(R.id.confirmTV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String inputPrice = editText.getText().toString().trim();
                    // Blank input shows a prompt through the base class's messageDialog.
                    if (StringUtils.isBlank(inputPrice)) {
                        messageDialog.showDialogMessage("请输入您的出价");
                    } else if (NumberUtils.isDigits(inputPrice)) {
                        long price = NumberUtils.createLong(inputPrice);
                        long lowPrice = cheapCarDetailBean.getPrice_low();
                        long highPrice = cheapCarDetailBean.getPrice_high();
                        // The accepted range excludes price_low and includes price_high. With a
                        // low of 100000 and a high of 120000, a bid of 100000 is "too low", 120001
                        // is "too high", and 120000 is accepted.
                        if (lowPrice >= price) {
                            messageDialog.showDialogMessage("您的出价太低了");
                        } else if (highPrice < price) {
                            messageDialog.showDialogMessage("您的出价太高了");
                        } else {
                            // The dialog is dismissed before BID_PRICE_COMMIT is posted, so the
                            // loading view is not shown over it.
                            bid_dialog.dismiss();
                            Message msg = new Message();
                            msg.what = BID_PRICE_COMMIT;
                            msg.obj = String.valueOf(price);
                            handler.sendMessage(msg);
                            ((GlobalVariable) getApplication()).umengEvent(CheapCarDetailActivity.this, "SPECIALCAR_DETAIL_COUNTEROFFER_SUBMIT");
                        }
                    } else {
                        // Input that is not digits is only logged. The user sees no message.
                        FileUtil.saveLog("输入的价格非正整数");
                    }
                }
            });
            bid_dialog.setContentView(view);
        }
        // Keeps the soft keyboard open for the price field.
        bid_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        bid_dialog.show();
        // Width and height are applied after show(), so the dialog spans the screen width and
        // wraps its content height.
        WindowManager.LayoutParams lp = bid_dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        bid_dialog.getWindow().setAttributes(lp);
    }

    /**
     * The confirmation dialog is built once and reused. Its prompt shows the salesperson's phone
     * when sales_status is 1, otherwise the dealer's tel. It is filled only when the dialog is
     * first built.
     */
    private void doCall() {
        if (call_dialog == null) {
            call_dialog = new Dialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            View view = LayoutInflater.from(this).inflate(R.layout.call_cheap_car_customer_dialog, null);
            TextView content = (TextView) view.findViewById(R.id.content);
            if (cheapCarDetailBean.getSales_status() == 1) {
                content.setText("是否呼叫" + cheapCarDetailBean.getSales().getPhone() + "?");
            } else {
                content.setText("是否呼叫" + cheapCarDetailBean.getDealer().getTel() + "?");
            }
            view.findViewById(R.id.cancelTV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    call_dialog.dismiss();
                }
            });
            // Confirm reads the bean at click time. It tags the call record with type "Sales" or
            // "Dealer" and hands the number to callFun.
            view.findViewById(R.id.confirmTV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("cheap_car_id", cheapCarDetailBean.getId());
                    if (cheapCarDetailBean.getSales_status() == 1) {
                        params.put("type", "Sales");
                        callFun(CheapCarDetailActivity.this, cheapCarDetailBean.getSales().getPhone(), params, getIntent());
                    } else {
                        params.put("type", "Dealer");
                        callFun(CheapCarDetailActivity.this, cheapCarDetailBean.getDealer().getTel(), params, getIntent());
                    }
                    call_dialog.dismiss();
                }
            });
            call_dialog.setContentView(view);
        }
        call_dialog.show();
    }

    /**
     * Does nothing for a blank number. Without a usable SIM it shows the number in an alert
     * instead of dialling.
     */
    private void callFun(Context context, String phoneNum, final Map<String, String> parameter, Intent beforeIntent) {
        if (StringUtils.isNotBlank(phoneNum)) {
            if (((GlobalVariable) getApplication()).getSimState()) {
                // The call starts only when Util.checkAnony returns true for this context and
                // intent.
                if (Util.checkAnony(context, beforeIntent)) {
                    // ACTION_CALL dials immediately without the dialer's confirmation, which
                    // requires the CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // The call record is sent only after the call intent is started, with
                    // cheap_car_id and type.
                    httpCallSave(parameter);
                }
            } else {
                new AlertDialog.Builder(context).setMessage("您使用的设备不能拨打电话，请用电话拨打" + phoneNum + ";").show();
            }
        }
    }

    /**
     * Posts the call record to the call endpoint. Both outcomes are only written to the log
     * together with the parameters, and the UI is not changed.
     */
    private void httpCallSave(final Map<String, String> parameter) {
        RequestQueue mQueue = Volley.newRequestQueue(this);
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(CheapCarDetailActivity.this, Request.Method.POST, ((GlobalVariable) getApplication()).getCheapCarCallAPI(), BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
            @Override
            public void onResponse(BaseJsonBean response) {
                FileUtil.saveLog("保存拨打记录通信成功:" + parameter.toString());
            }
        }, new GsonErrorListener() {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                FileUtil.saveLog("保存拨打记录通信失败:" + parameter.toString());
            }
        }, parameter);
        mQueue.add(gsonRequest);
    }

    /**
     * Sends cheap_car_id and price to the bid endpoint. A reply with isResult() true posts
     * BID_PRICE_OK. A false result or a network error posts BID_PRICE_ERROR, which only hides the
     * loading view.
     */
    private void submitBidPrice(String price) {
        RequestQueue mQueue = Volley.newRequestQueue(this);
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("cheap_car_id", cheapCarDetailBean.getId());
        parameter.put("price", price);
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(CheapCarDetailActivity.this, Request.Method.POST, ((GlobalVariable) getApplication()).getCheapCarBidAPI(), BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
            @Override
            public void onResponse(BaseJsonBean bean) {
                if (bean.isResult()) {
                    handler.sendEmptyMessage(BID_PRICE_OK);
                } else {
                    handler.sendEmptyMessage(BID_PRICE_ERROR);
                }
            }
        }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError volleyError) {
                handler.sendEmptyMessage(BID_PRICE_ERROR);
            }
        }, parameter);
        mQueue.add(gsonRequest);
    }

    /**
     * Built once and reused. Confirm dismisses the dialog and posts GETDATA with the current
     * bean's id, so the page reloads with the new bid state.
     */
    private void showBidPriceSuccessDialog() {
        if (bid_success_dialog == null) {
            bid_success_dialog = new Dialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            View view = LayoutInflater.from(this).inflate(R.layout.cheap_car_bid_success_dialog, null);
            view.findViewById(R.id.confirmTV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bid_success_dialog.dismiss();
                    Message msg = new Message();
                    msg.what = GETDATA;
                    msg.obj = cheapCarDetailBean.getId();
                    handler.sendMessage(msg);
                }
            });
            bid_success_dialog.setContentView(view);
        }
        bid_success_dialog.show();
    }

    /**
     * Spinner adapter over the OtherColor list of the loaded detail. Position and item id are the
     * same, which the selection handler relies on when it indexes getOther_colors().
     */
    class CarColorSpinnerAdapter extends BaseAdapter {
        private Context mContext = null;
        private ArrayList<CheapCarDetailBaseBean.OtherColor> spinnerDList = null;

        public CarColorSpinnerAdapter(Context mContext, ArrayList<CheapCarDetailBaseBean.OtherColor> spinnerDList) {
            this.spinnerDList = spinnerDList;
            this.mContext = mContext;
        }

        /**
         * Replaces the list reference only. The caller must call notifyDataSetChanged, as
         * setDataForView does.
         */
        public void setData(ArrayList<CheapCarDetailBaseBean.OtherColor> spinnerDList) {
            this.spinnerDList = spinnerDList;
        }

        @Override
        public int getCount() {
            return this.spinnerDList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.spinnerDList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new row each call. The row is 35dp tall with an 8dp left padding and shows
         * "outer/inner" colour text. BaseAdapter uses the same view for the drop-down list.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView textView = new TextView(mContext);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (mContext.getResources().getDisplayMetrics().density * 35));
            textView.setLayoutParams(params);
            textView.setTextSize(14);
            textView.setTextColor(mContext.getResources().getColor(R.color.gray_color1));
            textView.setPadding(((int) (mContext.getResources().getDisplayMetrics().density * 8)), 0, 0, 0);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(spinnerDList.get(position).getOuter_color() + "/" + spinnerDList.get(position).getInner_color());
            return textView;
        }
    }

    /**
     * Grid adapter for the recommended cars. It reads the activity's dataList field directly, so
     * it reflects whichever list setDataForView last assigned, and a null list gives a count of 0.
     */
    private class RecommendCarTableAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh item view for each position, sizes its image to the 3:4 column shape,
         * starts the image load, and fills in the name and the formatted special price.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.special_car_table_item, null);
            CheapCarDetailBaseBean.CheapCarRecommendBean bean = dataList.get(position);
            ImageView car_logo_iv = (ImageView) view.findViewById(R.id.car_logo_iv);
            TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
            TextView price_tv = (TextView) view.findViewById(R.id.price_tv);
            resetImageViewForGridViewDefault(car_logo_iv);
            loadImage(bean.getModels_image(), car_logo_iv);
            name_tv.setText(bean.getSeries_name() + " " + bean.getModel_name());
            price_tv.setText(formatPrice(bean.getSpecial_price()) + "元");
            return view;
        }

        /**
         * Returns null only when dataList is null. Otherwise the position must be within the list.
         */
        @Override
        public Object getItem(int position) {
            return dataList != null ? dataList.get(position) : null;
        }
    }
}
