/*
 * Runs the car-buying home screen: a brand list whose header holds shortcut buttons, a pager of
 * bargain-status cards, two special-price cars and a row of suggested series. onActivityCreated
 * registers the broadcast receivers, builds the Handler and the header, renders any cached
 * HomeDataBean read from a private file, and then posts message 1 to fetch fresh data. A
 * successful fetch stores the result in the shared data field, posts message 0 to rebuild the
 * views and message 3 to apply skin icons, and rewrites the cache files. View work is funnelled
 * through the Handler, and isConnectingFlag stops message 1 from starting a second fetch while one
 * is in flight.
 */
package cn.com.dordevel.choosecar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SchemeCenterActivity;
import cn.com.dordevel.bargain.BargainDemandActivity;
import cn.com.dordevel.bargain.BargainLaunchActivity;
import cn.com.dordevel.bargain.BargainOrderChatRoomActivity;
import cn.com.dordevel.bargain.BargainPayActivity;
import cn.com.dordevel.beans.BargainStatusBean;
import cn.com.dordevel.beans.CarBrandBean;
import cn.com.dordevel.beans.HomeBean;
import cn.com.dordevel.beans.HomeBean.AdBean;
import cn.com.dordevel.beans.HomeBean.BrandBean;
import cn.com.dordevel.beans.HomeBean.BrandListBean;
import cn.com.dordevel.beans.HomeBean.CarBean;
import cn.com.dordevel.beans.HomeBean.GuessSeriesBean;
import cn.com.dordevel.beans.HomeBean.SpecialCarBean;
import cn.com.dordevel.beans.IndexBtnListBean;
import cn.com.dordevel.login.LoginActivity;
import cn.com.dordevel.special.CheapCarListActivity;
import cn.com.dordevel.special.SpecialCarDetailActivity;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.IOExtUtils;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.ab.ABUtil;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;
import cn.com.dordevel.widget.HomeWebView;
import cn.com.dordevel.widget.IndexBtnTableGridView;
import cn.com.dordevel.widget.MySwipeRefreshLayout;
import cn.com.dordevel.widget.SideBar;
import cn.com.dordevel.widget.horizontallistview.AutoWeightItemDataBean;
import cn.com.dordevel.widget.loopingviewpager.LoopViewPager;
import cn.com.dordevel.widget.viewpageindicator.CirclePageIndicator;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Most view fields stay null until onActivityCreated has run, so Handler cases and receivers that
 * touch them depend on that lifecycle order.
 */
public class NewBuyCarMainFragment extends Fragment {

	private View view = null;
	private CustomProgressDialog progressDialog = null;
	private ListView brandsLV = null;
	/**
	 * Stays hidden until a rendered response carries a non-empty button list.
	 */
	private LinearLayout block_layout = null;
	/**
	 * Hidden, with its chronometer stopped, by the close button or by onResume when the user is
	 * anonymous.
	 */
	private RelativeLayout tip_layout = null;
	private Chronometer tip_tv = null;
	/**
	 * Shown only when the special-car block has show status 1 and at least two cars.
	 */
	private LinearLayout hot_special_layout = null;
	private TextView city = null;
	private LinearLayout more_btn = null;
	private LinearLayout special_car_layout_1 = null;
	private ImageView car_logo_iv1 = null;
	private TextView car_name_tv1 = null;
	private TextView car_price_tv1 = null;
	private TextView des_tv1 = null;
	private LinearLayout special_car_layout_2 = null;
	private ImageView car_logo_iv2 = null;
	private TextView car_name_tv2 = null;
	private TextView car_price_tv2 = null;
	private TextView des_tv2 = null;
	private LinearLayout space_layout = null;
	/**
	 * Made visible only when the status pager has at least one page.
	 */
	private RelativeLayout banner_layout = null;
	/**
	 * Hosts the bargain-status pages. Its height is set either to a fixed default or from the
	 * measured icon ratio in scale.
	 */
	private ViewPager bannerVP = null;
	private CirclePageIndicator bannerCPI = null;
	private MySwipeRefreshLayout mPullToRefreshLayout = null;
	private LinearLayout mHeaderView = null;

	private RelativeLayout choose_car_layout = null;
	private RelativeLayout special_car_layout = null;
	private RelativeLayout ask_price_layout = null;
	private RelativeLayout ranking_layout = null;
	/**
	 * Replaced on each render that has buttons. The grid's click listener reads positions from
	 * whichever adapter is current.
	 */
	private TableAdapter indexBtnAdapter = null;
	private IndexBtnTableGridView indexBtnGv = null;

	private HomeCarBrandListAdapter adapter;

	private LinearLayout popup_layout = null;
	private ImageView pop_pic = null;

	/**
	 * Reassigned whenever brands are rebuilt. The list's click listener reads this field at click
	 * time, so indexes always refer to the latest list.
	 */
	private List<CarBrandBean> dataList = null;

	/**
	 * Index letters for the side bar: '*' first, then A to Z, 27 entries in all.
	 */
	private final char[] sBar = new char[] { '*', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
			'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

	/**
	 * Latest home payload, loaded from the cache or the network. Adapters, dialogs and click
	 * listeners read it when they run, not when they are built.
	 */
	private HomeBean.HomeDataBean data = null;

	private SideBar sideBar = null;
	private TextView mDialogText = null;

	/**
	 * Message codes are 0 to render (obj 0 for cached data, 1 for network data), 1 to fetch, 3 to
	 * load skins, AD_PLAYER to step the banner, and 101 to resize the status pager.
	 */
	private Handler handler = null;
	private static final int AD_PLAYER = 4;

	/**
	 * Local broadcast actions. Each of them ends in message 1, which triggers a refetch.
	 */
	private static final String CHANGE_CITY_MESSAGE_KEY = "change_city_broadcast";
	private static final String HOME_ORDER_TIP_MESSAGE_KEY = "home_order_tip_broadcast";
	private static final String REFRESH_BARGAIN_ORDER_MESSAGE_KEY = "refresh_bargain_order_list";
	private static final String REFRESH_BARGAIN_ORDER_STATUS_MESSAGE_KEY = "refresh_bargain_order_status";
	private LocalBroadcastManager lbm = null;

	/**
	 * Delay in milliseconds between automatic banner steps in the AD_PLAYER case.
	 */
	private int bannerChangeTime = 3000;
	/**
	 * While this is null or empty, nextAdItem returns 0.
	 */
	private AdAdapter adAdapter = null;
	/**
	 * Created on the first network render and then reused, with setData and a fresh setAdapter on
	 * later renders.
	 */
	private BargainStatusAdapter statusAdapter = null;
	private CustomReceiver c_receiver = new CustomReceiver();
	private RefreshBargainOrderStatusReceiver order_status_receiver = new RefreshBargainOrderStatusReceiver();
	/**
	 * Skin icons keyed by six fixed names. Reaching six entries triggers resetSkinsImage.
	 */
	private Map<String, Drawable> skinsDrawbleMap = new HashMap<String, Drawable>();
	/**
	 * Set by getData. Cleared by a network render (obj 1) or by the error listener.
	 */
	private boolean isConnectingFlag = false;
	/**
	 * Holds at most one status dialog; showStateChangeDailog dismisses and drops the old one
	 * before building a new one.
	 */
	private AlertDialog orderStatusChangeDialog = null;

	private LinearLayout guess_series_layout = null;
	private LinearLayout guess_series_content_layout = null;

	/**
	 * Height-to-width ratio of the first guide icon. It stays -1 until the background measurement
	 * succeeds, and setStatusHeight ignores values that are not positive.
	 */
	private float scale = -1;

	/**
	 * Only inflates the layout and finds the list. All wiring waits for onActivityCreated because
	 * it also needs views from the host activity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle saveInstanceState) {
		view = inflater.inflate(R.layout.new_buycar_main_layout, container, false);

		progressDialog = new CustomProgressDialog(getActivity());

		brandsLV = (ListView) view.findViewById(R.id.brandsLV);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The three home actions go through the application's manager. onDestroy unregisters from
		// that same manager.
		lbm = ((GlobalVariable) getActivity().getApplication()).getLbm();
		IntentFilter ift1 = new IntentFilter();
		ift1.addAction(CHANGE_CITY_MESSAGE_KEY);
		ift1.addAction(HOME_ORDER_TIP_MESSAGE_KEY);
		ift1.addAction(REFRESH_BARGAIN_ORDER_MESSAGE_KEY);
		lbm.registerReceiver(c_receiver, ift1);

		// This receiver is registered through LocalBroadcastManager.getInstance, and onDestroy
		// unregisters it the same way.
		IntentFilter ift3 = new IntentFilter(REFRESH_BARGAIN_ORDER_STATUS_MESSAGE_KEY);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(order_status_receiver, ift3);

		// 初始化handler处理 
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Renders whichever data is current. Only a network render (obj 1) clears the
				// fetch guard; initViewWithData also limits dialogs and the status pager to that
				// case.
				case 0:
					dismissProgress();
					if (mPullToRefreshLayout.isRefreshing()) {
						mPullToRefreshLayout.setRefreshing(false);
					}

					initViewWithData((Integer) msg.obj);
					if ((Integer) msg.obj == 1) {
						isConnectingFlag = false;
					}
					break;
				case 1:
					// Skips when the fragment is detached or a fetch is already running, so
					// several broadcasts in a row start at most one request.
					if (getActivity() != null) {
						if (!isConnectingFlag) {
							mPullToRefreshLayout.setRefreshing(true);
							getData();
						}
					}
					break;
				case AD_PLAYER:
					// Drops any queued step first so only one delayed step is pending. Moving
					// forward animates; wrapping back to index 0 jumps without animation. The step
					// then reschedules itself.
					handler.removeMessages(AD_PLAYER);
					if (bannerVP != null) {
						int index = nextAdItem();
						if (index > 0) {
							bannerVP.setCurrentItem(nextAdItem(), true);
						} else {
							bannerVP.setCurrentItem(nextAdItem(), false);
						}
						handler.sendEmptyMessageDelayed(AD_PLAYER, bannerChangeTime);
					}
					break;
				case 3: //换肤处理
					// All six icons are requested only when the skin block says to show them. Each
					// result is stored under its own name for resetSkinsImage.
					if (data != null && data.getSkins().isShow()) {
						loadSkinImage(data.getSkins().getConfig().getIcons().getAsk_price_icon(), "ask_price_icon");
						loadSkinImage(data.getSkins().getConfig().getIcons().getBargain_icon(), "bargain_icon");
						loadSkinImage(data.getSkins().getConfig().getIcons().getChoose_car_icon(), "choose_car_icon");
						loadSkinImage(data.getSkins().getConfig().getIcons().getSpecial_model_icon(), "special_model_icon");
						loadSkinImage(data.getSkins().getConfig().getIcons().getPromotion_icon(), "promotion_icon");
						loadSkinImage(data.getSkins().getConfig().getIcons().getDrive_icon(), "drive_icon");
					}
					break;
				case 101:
					// Posted by the background measuring runnable, so the pager's layout params
					// change on the main thread.
					setStatusHeight();
					break;
				default:
					break;
				}
			}
		};

		mPullToRefreshLayout = (MySwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		mPullToRefreshLayout.setColorScheme(R.color.orange_color);
		mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Stops the banner and calls getData directly. Unlike message 1, this path does
				// not check isConnectingFlag.
				handler.removeMessages(AD_PLAYER);
				getData();
			}
		});

		popup_layout = (LinearLayout) view.findViewById(R.id.popup_layout);
		// Tapping the overlay hides it, releases its image and records in the application that the
		// guide has been shown.
		popup_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup_layout.setVisibility(View.GONE);
				pop_pic.setImageDrawable(null);
				((GlobalVariable) getActivity().getApplication()).setShowBarginGuideFlg(true);
			}
		});

		pop_pic = (ImageView) view.findViewById(R.id.pop_pic);

		dataList = new ArrayList<CarBrandBean>();
		adapter = new HomeCarBrandListAdapter(getActivity(), dataList);
		initHeaderLayout();

		// These two views are looked up in the host activity's layout, not the fragment's view, so
		// the activity must contain them.
		mDialogText = (TextView) getActivity().findViewById(R.id.signText);
		mDialogText.setVisibility(View.GONE);

		sideBar = (SideBar) getActivity().findViewById(R.id.sideBar);
		sideBar.setTextView(mDialogText);
		sideBar.setBar(sBar);
		sideBar.setListView(brandsLV, adapter);
		if (dataList != null && !dataList.isEmpty()) {
			sideBar.setVisibility(View.VISIBLE);
		}

		// Runs synchronously, so any cached render message is queued ahead of the fetch message
		// posted next.
		unSerializable();

		handler.sendEmptyMessage(1);
	}

	/**
	 * Inflates the list header and binds its views and click handlers. It needs brandsLV from
	 * onCreateView and the activity for sizes.
	 */
	private void initHeaderLayout() {
		mHeaderView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.new_buycar_header_layout_ab, null);
		block_layout = (LinearLayout) mHeaderView.findViewById(R.id.block_layout);
		tip_layout = (RelativeLayout) mHeaderView.findViewById(R.id.tip_layout);
		tip_tv = (Chronometer) mHeaderView.findViewById(R.id.tip_tv);
		LinearLayout close_btn = (LinearLayout) mHeaderView.findViewById(R.id.close_btn);
		close_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tip_tv.stop();
				tip_layout.setVisibility(View.GONE);
			}
		});
		hot_special_layout = (LinearLayout) mHeaderView.findViewById(R.id.hot_special_layout);
		city = (TextView) mHeaderView.findViewById(R.id.city);
		more_btn = (LinearLayout) mHeaderView.findViewById(R.id.more_btn);
		more_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "FINDER_GROUPBUY");
				Intent intent = new Intent(getActivity(), CheapCarListActivity.class);
				intent.putExtra("region_id", ((GlobalVariable) getActivity().getApplication()).getCity_id());
				startActivity(intent);
			}
		});
		special_car_layout_1 = (LinearLayout) mHeaderView.findViewById(R.id.special_car_layout_1);
		car_logo_iv1 = (ImageView) mHeaderView.findViewById(R.id.car_logo_iv1);
		car_name_tv1 = (TextView) mHeaderView.findViewById(R.id.car_name_tv1);
		car_price_tv1 = (TextView) mHeaderView.findViewById(R.id.car_price_tv1);
		des_tv1 = (TextView) mHeaderView.findViewById(R.id.des_tv1);
		special_car_layout_2 = (LinearLayout) mHeaderView.findViewById(R.id.special_car_layout_2);
		car_logo_iv2 = (ImageView) mHeaderView.findViewById(R.id.car_logo_iv2);
		car_name_tv2 = (TextView) mHeaderView.findViewById(R.id.car_name_tv2);
		car_price_tv2 = (TextView) mHeaderView.findViewById(R.id.car_price_tv2);
		des_tv2 = (TextView) mHeaderView.findViewById(R.id.des_tv2);
		setSpecialCarLayoutWidth();
		space_layout = (LinearLayout) mHeaderView.findViewById(R.id.space_layout);

		dataList = new ArrayList<CarBrandBean>();
		adapter = new HomeCarBrandListAdapter(getActivity(), dataList);
		// The null-adapter check adds the header only once, and adds it before setAdapter is
		// called.
		if (brandsLV.getAdapter() == null) {
			brandsLV.addHeaderView(mHeaderView);
			brandsLV.setAdapter(adapter);
		}

		brandsLV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// HeaderViewListAdapter reports id -1 for the header row. Any other id is used
				// directly as an index into dataList.
				if (id != -1) {
					((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "INDEX_BRAND_CLICK");
					Intent intent = new Intent(getActivity(), ChooseCarSeriesListOnLineActivity.class);
					intent.putExtra("fromHomeFLg", true);
					intent.putExtra("brand_id", dataList.get((int) id).getId());
					intent.putExtra("brand_name", dataList.get((int) id).getName());
					startActivity(intent);
				}
			}
		});

		indexBtnGv = (IndexBtnTableGridView) mHeaderView.findViewById(R.id.tableGV);
		indexBtnGv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IndexBtnListBean bean = indexBtnAdapter.getData().get(position);
				// Placeholder buttons (default type -1) do nothing. Real buttons open their link,
				// passing the login requirement along.
				if (bean.getDefaultType() != -1) {
					SchemeCenterActivity.startScheme(getContext(), bean.getLink_url(), bean.isIs_login());
				}
			}
		});

		banner_layout = (RelativeLayout) mHeaderView.findViewById(R.id.banner_layout);
		bannerVP = (ViewPager) mHeaderView.findViewById(R.id.bannerVP);
		// Keeps three pages on each side alive so status cards are not rebuilt on every swipe.
		bannerVP.setOffscreenPageLimit(3);
		bannerVP.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.requirement_table_item_spacing));
		bannerCPI = (CirclePageIndicator) mHeaderView.findViewById(R.id.bannerCPI);

		guess_series_layout = (LinearLayout) mHeaderView.findViewById(R.id.guess_series_layout);
		guess_series_content_layout = (LinearLayout) mHeaderView.findViewById(R.id.guess_series_content_layout);
	}

	/**
	 * Replaces any open status dialog with a new one for order_id. Width and content are applied
	 * after show(), once the dialog's window exists.
	 */
	private void showStateChangeDailog(String content, final String order_id) {
		if (orderStatusChangeDialog != null) {
			if (orderStatusChangeDialog.isShowing()) {
				orderStatusChangeDialog.dismiss();
			}
			orderStatusChangeDialog = null;
		}
		orderStatusChangeDialog = new AlertDialog.Builder(getActivity(), R.style.cornersDialog).create();
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.bargain_order_status_tip_dialog, null);
		TextView content_tv = (TextView) layout.findViewById(R.id.contentTV);
		content_tv.setText(content);
		layout.findViewById(R.id.cancelTV).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				orderStatusChangeDialog.dismiss();
			}
		});
		layout.findViewById(R.id.confirmTV).setOnClickListener(new OnClickListener() {
			// Confirming opens the order chat room for the captured order id, then closes the
			// dialog.
			@Override
			public void onClick(View v) {
				((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "PAGE_OPEN");
				Intent intent = new Intent(getActivity(), BargainOrderChatRoomActivity.class);
				intent.putExtra("order_id", order_id);
				startActivity(intent);
				orderStatusChangeDialog.dismiss();
			}
		});
		orderStatusChangeDialog.show();
		WindowManager.LayoutParams lp = orderStatusChangeDialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		orderStatusChangeDialog.getWindow().setAttributes(lp);
		orderStatusChangeDialog.setContentView(layout);
	}

	private void showActivieDailog() {
		// Without an image URL there is nothing to show, so no dialog is built.
		if (data == null || data.getActive() == null || data.getActive().getImg_url() == null
				|| StringUtils.isEmpty(data.getActive().getImg_url())) {
			return;
		}
		final Dialog alertDialog = new Dialog(getActivity(), R.style.active_dialog);
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.home_active_dialog, null);
		TextView close_btn = (TextView) layout.findViewById(R.id.close_btn);
		close_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		final ImageView pic = (ImageView) layout.findViewById(R.id.pic);
		loadImage(data.getActive().getImg_url(), pic);
		pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The dialog stays open after the tap. Anonymous users are sent to login when the
				// activity needs it; otherwise its page opens in the web view with its share flag
				// and text.
				if (data.getActive().isNeed_login() && ((GlobalVariable) getActivity().getApplication()).isAnony()) {
					Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
					startActivity(loginIntent);
				} else {
					Intent intent = new Intent(getActivity(), HomeWebView.class);
					intent.putExtra("url", data.getActive().getUrl());
					intent.putExtra("title", data.getActive().getTitle());
					intent.putExtra("share_flg", data.getActive().isNeed_share());
					intent.putExtra("content", data.getActive().getContent());
					startActivity(intent);
				}
			}
		});
		alertDialog.setContentView(layout);
		// Only the close button dismisses the dialog, because touches outside it are ignored.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * action is 0 for a cached render and 1 for a network render. Dialogs and the status pager are
	 * built only for 1, while buttons, brands, special cars and suggested series are built for
	 * both. data must not be null.
	 */
	private void initViewWithData(int action) {
		if (data.isHas_bargain_alert() && action == 1) {
			showStateChangeDailog(data.getBargain_alert(), data.getBargain_order_id());
		}

		if (action == 1) {
			showActivieDailog();
		}

		if (action == 1) {
			ArrayList<BargainStatusBean> statusList = data.getLists();
			// Logged-in users with bargain lists see the server's order cards with one launch card
			// (type 2) appended; for example, two orders give three pages. If the server list is
			// null, it falls back to guide pages.
			if (!((GlobalVariable) getActivity().getApplication()).isAnony() && data.isHave_bargain_lists()) {
				setDefaultStatusHeight();
				if (statusList == null) {
					statusList = new ArrayList<BargainStatusBean>();
					if (data.getGeneral_lists() != null && data.getGeneral_lists().size() > 0) {
						for (int i = 0; i < data.getGeneral_lists().size(); i++) {
							BargainStatusBean statusBean = new BargainStatusBean();
							statusBean.setType(3);
							statusList.add(statusBean);
						}
					} else {
						// Four bundled guide pages (type 1), matching the four images chosen by
						// position in instantiateItem.
						for (int i = 0; i < 4; i++) {
							BargainStatusBean statusBean = new BargainStatusBean();
							statusBean.setType(1);
							statusList.add(statusBean);
						}
					}
				} else {
					BargainStatusBean statusBean = new BargainStatusBean();
					statusBean.setType(2);
					statusList.add(statusBean);
				}
			} else {
				statusList = new ArrayList<BargainStatusBean>();
				// Anonymous users, or users without lists, get one type-3 page per general entry,
				// and the pager height is measured from the first icon on a background thread.
				// Without entries they get four bundled guides at the default height.
				if (data.getGeneral_lists() != null && data.getGeneral_lists().size() > 0) {
					for (int i = 0; i < data.getGeneral_lists().size(); i++) {
						BargainStatusBean statusBean = new BargainStatusBean();
						statusBean.setType(3);
						statusList.add(statusBean);
					}
					new Thread(runnable).start();
				} else {
					setDefaultStatusHeight();
					for (int i = 0; i < 4; i++) {
						BargainStatusBean statusBean = new BargainStatusBean();
						statusBean.setType(1);
						statusList.add(statusBean);
					}
				}
			}

			if (statusAdapter == null) {
				statusAdapter = new BargainStatusAdapter(statusList);
				bannerVP.setAdapter(statusAdapter);
			} else {
				statusAdapter.setData(statusList);
				// setAdapter is called again even on reuse, because setData does not notify the
				// pager and this forces its pages to be rebuilt.
				bannerVP.setAdapter(statusAdapter);
			}
			bannerCPI.setViewPager(bannerVP);
			bannerCPI.setOrientation(LinearLayout.HORIZONTAL);

			if (statusAdapter.getCount() > 0) {
				banner_layout.setVisibility(View.VISIBLE);
			} else {
				banner_layout.setVisibility(View.GONE);
			}
		}

		if (data != null && data.getBtn_lists() != null && !data.getBtn_lists().isEmpty()) {
			ArrayList<IndexBtnListBean> btnDataList = data.getBtn_lists();
			// Pads the grid to full rows of four. For example, 6 buttons give 6 % 4 = 2, so 2
			// placeholders are added to make 8. They are appended in place to the list held by
			// data.
			int add_count = data.getBtn_lists().size() % 4;
			if (add_count != 0) { // 用占位按钮补满每行4个
				add_count = 4 - add_count;
				IndexBtnListBean indexBtnListBean = new IndexBtnListBean();
				for (int i = 0; i < add_count; i++) {
					indexBtnListBean.setDefaultType(-1);
					btnDataList.add(indexBtnListBean);
				}
			}
			indexBtnAdapter = new TableAdapter(getContext(), btnDataList);
			indexBtnGv.setAdapter(indexBtnAdapter);

			block_layout.setVisibility(View.VISIBLE);

		}

		// Flattens the grouped brands into one list. Each group's key is copied as the pinyin of
		// every brand in that group, in server order.
		ArrayList<BrandListBean> brands = data.getBrands();
		if (brands != null && !brands.isEmpty()) {
			dataList = new ArrayList<CarBrandBean>();
			for (BrandListBean listBean : brands) {
				for (BrandBean brandBean : listBean.getList()) {
					CarBrandBean bean = new CarBrandBean();
					bean.setPinyin(listBean.getKey());
					bean.setId(brandBean.getId());
					bean.setLogo(brandBean.getLogo());
					bean.setName(brandBean.getName());
					bean.setSales_cnt(brandBean.getSales_cnt());
					bean.setBargain_cnt(brandBean.getBargain_cnt());
					dataList.add(bean);
					// The side bar appears as soon as at least one brand is present.
					sideBar.setVisibility(View.VISIBLE);
				}
			}

			adapter.setDataList(dataList);
			adapter.notifyDataSetChanged();
			space_layout.setVisibility(View.GONE);
		} else {
			space_layout.setVisibility(View.GONE);
		}

		SpecialCarBean special_cars = data.getSpecial_cars();
		// Needs show status 1 and at least two cars. Only the first two are shown.
		if (special_cars == null || special_cars.getShow_special_status() != 1 || special_cars.getCars() == null
				|| special_cars.getCars().size() < 2) {
			hot_special_layout.setVisibility(View.GONE);
		} else {
			city.setText(((GlobalVariable) getActivity().getApplication()).getCity() + "热销特价车");

			final CarBean bean1 = special_cars.getCars().get(0);
			resetImageView(car_logo_iv1);
			loadImage(bean1.getImg(), car_logo_iv1);
			car_name_tv1.setText(bean1.getFull_name());
			// The direction of the price change picks the prefix; the difference is formatted
			// through Util.formatNumber.
			if (bean1.isDroped()) {
				car_price_tv1.setText("降 " + Util.formatNumber(bean1.getDif_price(), 2, 2) + "万");
			} else {
				car_price_tv1.setText("涨 " + Util.formatNumber(bean1.getDif_price(), 2, 2) + "万");
			}
			des_tv1.setText(bean1.getExpired_des());

			// The listener captures bean1, so a later render's cars do not change where this card
			// leads until it is rebound.
			special_car_layout_1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SpecialCarDetailActivity.class);
					intent.putExtra("special_models_id", bean1.getId());
					startActivity(intent);
				}
			});

			final CarBean bean2 = special_cars.getCars().get(1);
			resetImageView(car_logo_iv2);
			loadImage(bean2.getImg(), car_logo_iv2);
			car_name_tv2.setText(bean2.getFull_name());
			if (bean2.isDroped()) {
				car_price_tv2.setText("降 " + Util.formatNumber(bean2.getDif_price(), 2, 2) + "万");
			} else {
				car_price_tv2.setText("涨 " + Util.formatNumber(bean2.getDif_price(), 2, 2) + "万");
			}
			des_tv2.setText(bean2.getExpired_des());

			special_car_layout_2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SpecialCarDetailActivity.class);
					intent.putExtra("special_models_id", bean2.getId());
					startActivity(intent);
				}
			});

			hot_special_layout.setVisibility(View.VISIBLE);
		}

		initGuessSeriesView();
	}

	/**
	 * Chooses a layout for each page by type: 2 is the launch card, 1 and 3 are guide cards, and
	 * anything else is a card for an existing order.
	 */
	private class BargainStatusAdapter extends PagerAdapter {

		private ArrayList<BargainStatusBean> bargainList = null;

		public BargainStatusAdapter(ArrayList<BargainStatusBean> dataList) {
			this.bargainList = dataList;
		}

		/**
		 * Does not notify; initViewWithData calls setAdapter after this instead.
		 */
		public void setData(ArrayList<BargainStatusBean> dataList) {
			this.bargainList = dataList;
		}

		@Override
		public int getCount() {
			return bargainList != null ? bargainList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so the identity check is
			// enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final BargainStatusBean statusBean = bargainList.get(position);
			View view = null;
			if (statusBean.getType() == 2) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.home_bargain_status_launch, null);
				TextView people_cnt = (TextView) view.findViewById(R.id.people_cnt);
				// Launch-card counts come from the shared data, read when the page is built.
				people_cnt.setText(data.getFinal_column().getPeople_cnt());
				TextView save_money = (TextView) view.findViewById(R.id.save_money);
				save_money.setText(data.getFinal_column().getSave_money());
				view.findViewById(R.id.rl_btn).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startBargainLaunch();
					}
				});
			} else if (statusBean.getType() == 1 || statusBean.getType() == 3) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.home_bargain_status_guide, null);
				TextView launch_bargain_btn = (TextView) view.findViewById(R.id.launch_bargain_btn);
				ImageView guide_iv = (ImageView) view.findViewById(R.id.guide_iv);
				AutoWeightItemDataBean autoBean = null;
				// Type-3 pages are created one per general entry, so position lines up with
				// general_lists. For type 1 it can stay null, and it is only read in the type-3
				// branch.
				if (data != null && data.getGeneral_lists() != null && data.getGeneral_lists().size() > 0) {
					autoBean = data.getGeneral_lists().get(position);
				}
				if (statusBean.getType() == 1) {
					// Positions 0 to 3 map to the four bundled guide images; any other position
					// gets no image.
					switch (position) {
					case 0:
						guide_iv.setBackgroundResource(R.drawable.bargain_guide1);
						break;
					case 1:
						guide_iv.setBackgroundResource(R.drawable.bargain_guide2);
						break;
					case 2:
						guide_iv.setBackgroundResource(R.drawable.bargain_guide3);
						break;
					case 3:
						guide_iv.setBackgroundResource(R.drawable.bargain_guide4);
						break;
					default:
						break;
					}
				} else {
					// Icon, button colours and text all come from the server entry.
					// Color.parseColor throws IllegalArgumentException for a malformed colour
					// string.
					loadImage(autoBean.getIconUrl(), autoBean.getIconMd5(), guide_iv);

					launch_bargain_btn.setBackgroundDrawable(Util.buildBackgroundDrawable(getContext(),
							autoBean.getBackgroundColor(), autoBean.getStrokeColor()));
					launch_bargain_btn.setText(autoBean.getText());
					launch_bargain_btn.setTextColor(Color.parseColor(autoBean.getTextColor()));
				}
				launch_bargain_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startBargainLaunch();
						((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(),
								"FINDER_PROMOTION");
					}
				});
			} else {
				// The order status is read once, when the page is built, and the click handler and
				// styling below use that captured value.
				final int status = statusBean.getStatus_detail().getOrder_status();
				final Intent intent = new Intent();
				view = LayoutInflater.from(getActivity()).inflate(R.layout.home_bargain_status_item, null);
				view.findViewById(R.id.rl_btn).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// In the chat-room flow every order opens the chat room. Otherwise status
						// 1 opens payment, with the home coupon copied onto the pay parameters
						// first; status 15 opens the demand screen; anything else opens the chat
						// room.
						if (ABUtil.isBargainWay(getActivity())) {
							intent.setClass(getActivity(), BargainOrderChatRoomActivity.class);
							intent.putExtra("order_id", statusBean.getOrder_id());
							startActivity(intent);
						} else {
							if (status == 1) {
								intent.setClass(getActivity(), BargainPayActivity.class);
								statusBean.getStatus_detail().getPay_param().setCoupon(data.getCoupon());
								intent.putExtra("data", statusBean.getStatus_detail().getPay_param());
								startActivity(intent);
							} else if (status == 15) {
								intent.setClass(getActivity(), BargainDemandActivity.class);
								intent.putExtra("order_id", statusBean.getOrder_id());
								startActivity(intent);
							} else {
								intent.setClass(getActivity(), BargainOrderChatRoomActivity.class);
								intent.putExtra("order_id", statusBean.getOrder_id());
								startActivity(intent);
							}
						}
					}
				});
				TextView car_name = (TextView) view.findViewById(R.id.car_name);
				car_name.setText(statusBean.getModel().getYear() + " " + statusBean.getModel().getName());
				TextView price = (TextView) view.findViewById(R.id.price);
				price.setText(statusBean.getPrice() + "元");
				// Status 18 gets a grey, struck-through price and a red button; every other status
				// stays orange.
				if (status == 18) {
					price.setTextColor(getResources().getColor(R.color.gray_color3));
					price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					price.setTextColor(getResources().getColor(R.color.orange_color));
				}
				ImageView car_logo = (ImageView) view.findViewById(R.id.car_logo);
				loadImage(statusBean.getPic(), car_logo);

				TextView bottom_btn = (TextView) view.findViewById(R.id.bottom_btn);
				bottom_btn.setText(statusBean.getStatus_detail().getButton_content());
				if (status == 18) {
					bottom_btn.setBackgroundResource(R.drawable.shape_red_bg);
				} else {
					bottom_btn.setBackgroundResource(R.color.orange_color);
				}

				TextView prompt = (TextView) view.findViewById(R.id.prompt);
				prompt.setText(statusBean.getStatus_detail().getPrompt_content());
			}

			// The pager keeps the view added to its container and removes it in destroyItem.
			container.addView(view);
			return view;
		}
	}

	// 读取第一张引导图的尺寸，用于计算轮播区高度
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(data.getGeneral_lists().get(0).getIconUrl());
				url.openConnection();
				InputStream is = url.openStream();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				options.inSampleSize = 1;
				try {
					BitmapFactory.decodeStream(is, null, options);
				} finally {
					is.close();
				}
				if (options != null && options.outHeight > 0 && options.outWidth > 0) {
					scale = options.outHeight * 1.0f / options.outWidth;
				}
				handler.sendEmptyMessage(101);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Safe to call repeatedly; it dismisses only a dialog that is showing.
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters both receivers and clears every queued message so no callback touches views
		// after destruction.
		super.onDestroy();
		dismissProgress();

		if (c_receiver != null) {
			lbm.unregisterReceiver(c_receiver);
		}

		if (order_status_receiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(order_status_receiver);
		}

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	private void getData() {
		// Set before the request is queued, so broadcasts that arrive meanwhile do not start a
		// second fetch through message 1.
		isConnectingFlag = true;
		// 网络请求
		String url = ((GlobalVariable) getActivity().getApplication()).getIndexBargainListAPI();
		final String umengChannel = ((GlobalVariable) getActivity().getApplication()).getUmengChannel();
		// Screen width and banner height joined by a comma; for example, 1080 gives "1080,335".
		String size = ((GlobalVariable) getActivity().getApplication()).getScreenWidth() + "," + getBannerHeight();
		Map<String, String> parameter = new HashMap<String, String>();
		// Falls back to "android" when the channel is blank.
		parameter.put("app_from", StringUtils.isBlank(umengChannel) ? "android" : umengChannel);
		parameter.put("size", size);
		parameter.put("region_id", ((GlobalVariable) getActivity().getApplication()).getCity_id());

		// A new request queue is created on every call.
		RequestQueue mQueue = Volley.newRequestQueue(getActivity());
		GsonRequest<HomeBean> gsonRequest;
		gsonRequest = new GsonRequest<HomeBean>(getActivity(), 1, url, HomeBean.class,
				new Response.Listener<HomeBean>() {
					@Override
					public void onResponse(HomeBean response) {
						// Replaces data before posting, so the render and skin messages both see
						// the new payload. The two cache files are written afterwards from that
						// same object.
						data = response.getData();

						Message msg = new Message();
						msg.what = 0;
						msg.obj = 1;
						handler.sendMessage(msg);

						handler.sendEmptyMessage(3);
						serializable();
						serializableHotSeries();
					}
				}, new GsonErrorListener(getActivity()) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// Clears the spinner and the guard but keeps the old data, so the cached
						// or previous render stays on screen.
						dismissProgress();
						if (mPullToRefreshLayout.isRefreshing()) {
							mPullToRefreshLayout.setRefreshing(false);
						}

						isConnectingFlag = false;
					}
				}, parameter);
		mQueue.add(gsonRequest);
	}

	class RefreshBargainOrderStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any status refresh is turned into a full refetch through message 1, so the fetch
			// guard applies.
			if (intent.getAction().equals(REFRESH_BARGAIN_ORDER_STATUS_MESSAGE_KEY)) {
				handler.sendEmptyMessage(1);
			}
		}
	}

	class CustomReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// All three actions lead to the same refetch. The branches only filter out unrelated
			// actions.
			if (intent.getAction().equals(CHANGE_CITY_MESSAGE_KEY)) {
				handler.sendEmptyMessage(1);
			} else if (intent.getAction().equals(HOME_ORDER_TIP_MESSAGE_KEY)) {
				handler.sendEmptyMessage(1);
			} else if (intent.getAction().equals(REFRESH_BARGAIN_ORDER_MESSAGE_KEY)) {
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * The A/B switch sends the user either to the chat room in its no-order home mode or to the
	 * launch screen.
	 */
	private void startBargainLaunch() {
		if (ABUtil.isBargainWay(getActivity())) {
			Intent it = new Intent(getActivity(), BargainOrderChatRoomActivity.class);
			it.putExtra("type", BargainOrderChatRoomActivity.TYPE_NON_ORDER_HOME);
			startActivity(it);
		} else {
			Intent it = new Intent(getActivity(), BargainLaunchActivity.class);
			startActivity(it);
		}
	}

	/**
	 * Returns the next page, or 0 when the last page is reached or no ads are loaded. For example,
	 * with 3 pages and current index 2, 2 + 1 > 2, so the result is 0.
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
	public void onDestroyView() {
		super.onDestroyView();
		// Stops automatic banner steps when the view goes; other queued messages are cleared in
		// onDestroy.
		handler.removeMessages(AD_PLAYER);
	}

	private int getBannerHeight() {
		// For example, a 1080 px screen gives 1080 × 0.310559 ≈ 335.4, which rounds to 335.
		float banner_scale = 0.310559f;
		float width = ((GlobalVariable) getActivity().getApplication()).getScreenWidth();
		return Math.round(width * banner_scale);
	}

	private void setBannerHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) banner_layout.getLayoutParams();
		lp.height = Math.round(height);
		banner_layout.setLayoutParams(lp);
	}

	/**
	 * Gives both special-car cards half the screen after a 24 dp margin. For example, 1080 px with
	 * a 72 px margin gives 504 px each.
	 */
	private void setSpecialCarLayoutWidth() {
		int width = (int) Math.round((((GlobalVariable) getActivity().getApplication()).getScreenWidth() - Util
				.dipTopx(24, getResources().getDisplayMetrics().density)) / 2.0);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) special_car_layout_1.getLayoutParams();
		lp.width = width;
		special_car_layout_1.setLayoutParams(lp);

		lp = (LinearLayout.LayoutParams) special_car_layout_2.getLayoutParams();
		lp.width = width;
		special_car_layout_2.setLayoutParams(lp);
	}

	/**
	 * Calls Util.removeSerCache on the files directory, then writes data followed by a trailing
	 * true. unSerializable reads the two in the same order. Returns true only if every step
	 * finished.
	 */
	private boolean serializable() {
		boolean flag = false;

		FileOutputStream fos = null;
		ObjectOutputStream os = null;
		String filename = "new_buycar_main.ser";

		try {
			Util.removeSerCache(getActivity().getFilesDir());
			fos = getActivity().openFileOutput(filename, Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fos);

			os.writeObject(data);

			os.writeBoolean(true);

			os.flush();
			os.close();
			fos.close();
			flag = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			IOExtUtils.closeQuietly(fos);
		}

		return flag;
	}

	/**
	 * A missing or unreadable file is only logged and returns false, with nothing posted. A
	 * non-null result posts a cached render (obj 0).
	 */
	private boolean unSerializable() {
		boolean flag = false;

		FileInputStream fis = null;
		ObjectInputStream oin = null;
		String filename = "new_buycar_main.ser";
		try {
			fis = getActivity().openFileInput(filename);
			oin = new ObjectInputStream(fis);

			data = (HomeBean.HomeDataBean) oin.readObject();

			oin.readBoolean();

			oin.close();
			fis.close();

			if (data != null) {

				Message msg = new Message();
				msg.what = 0;
				msg.obj = 0;
				handler.sendMessage(msg);
			}
			flag = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			IOExtUtils.closeQuietly(fis);
		}

		return flag;
	}

	/**
	 * Writes only the hot-series list to its own file, using the same object-plus-marker layout as
	 * serializable.
	 */
	private boolean serializableHotSeries() {
		boolean flag = false;

		FileOutputStream fos = null;
		ObjectOutputStream os = null;
		String filename = "hotSeries.er";

		try {
			Util.removeSerCache(getActivity().getFilesDir());
			fos = getActivity().openFileOutput(filename, Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fos);

			os.writeObject(data.getHot_series());

			os.writeBoolean(true);

			os.flush();
			os.close();
			fos.close();
			flag = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			IOExtUtils.closeQuietly(fos);
		}

		return flag;
	}

	@Override
	public void onPause() {
		super.onPause();
		((GlobalVariable) getActivity().getApplication()).umengOnPageEnd("NewBuyCarMainFragment");
	}

	@Override
	public void onResume() {
		// Page tracking starts here and ends in onPause. Anonymous users also have the tip hidden
		// and its chronometer stopped on every resume.
		super.onResume();
		((GlobalVariable) getActivity().getApplication()).umengOnPageStart("NewBuyCarMainFragment");

		if (((GlobalVariable) getActivity().getApplication()).isAnony()) {
			if (tip_layout != null) {
				tip_layout.setVisibility(View.GONE);
				if (tip_tv != null) {
					tip_tv.stop();
				}
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Pager height is the icon height at the width left after a 60 dp margin, plus 81 dp. For
	 * example, 1080 px minus 180 px is 900, times 0.5 is 450, plus 243 px is 693.
	 */
	private void setStatusHeight() {
		if (scale > 0) {
			float density = getResources().getDisplayMetrics().density;
			float picWidth = (float) ((GlobalVariable) getActivity().getApplication()).getScreenWidth()
					- Util.dipTopx(60, density);
			float picHeight = picWidth * scale;
			float bannerVPHeight = picHeight + Util.dipTopx(81, density);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bannerVP.getLayoutParams();
			lp.height = Math.round(bannerVPHeight);
			bannerVP.setLayoutParams(lp);
		}
	}

	/**
	 * Used for order and bundled-guide pages, where no icon is measured: a fixed 250 dp.
	 */
	private void setDefaultStatusHeight() {
		float density = getResources().getDisplayMetrics().density;
		float bannerVPHeight = Util.dipTopx(250, density);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bannerVP.getLayoutParams();
		lp.height = Math.round(bannerVPHeight);
		bannerVP.setLayoutParams(lp);
	}

	@SuppressWarnings("deprecation")
	private void loadImage(String url, final ImageView imageView) {
		((GlobalVariable) getActivity().getApplication()).getAsyncImageLoader().loadDrawable(url, getClass().getName(),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}

	@SuppressWarnings("deprecation")
	private void loadImage(String url, String md5, final ImageView imageView) {
		((GlobalVariable) getActivity().getApplication()).getAsyncImageLoader().loadDrawable(url, getClass().getName(),
				md5, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}

	@SuppressWarnings("deprecation")
	private void loadSkinImage(String url, final String btn_name) {
		((GlobalVariable) getActivity().getApplication()).getAsyncImageLoader().loadDrawable(url, getClass().getName(),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						skinsDrawbleMap.put(btn_name, imageDrawable);
						if (skinsDrawbleMap.size() == 6) {
							resetSkinsImage();
						}
					}
				});
	}

	@SuppressLint("NewApi")
	private void resetSkinsImage() {
		// Both button backgrounds are rounded 4 dp rectangles filled with the skin colours.
		// setBackground needs API 16, and the annotation silences that lint check.
		int roundRadius = Util.dipTopx(4, getResources().getDisplayMetrics().density);
		int fillColor = Color.parseColor(data.getSkins().getConfig().getColors().getAsk_price_btn());
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(fillColor);
		gd.setCornerRadius(roundRadius);
		mHeaderView.findViewById(R.id.ask_layout).setBackground(gd);

		fillColor = Color.parseColor(data.getSkins().getConfig().getColors().getBargain_btn());
		GradientDrawable gd1 = new GradientDrawable();
		gd1.setColor(fillColor);
		gd1.setCornerRadius(roundRadius);
		mHeaderView.findViewById(R.id.bargain_layout).setBackground(gd1);

		mHeaderView.findViewById(R.id.ask_icon).setBackground(skinsDrawbleMap.get("ask_price_icon"));
		mHeaderView.findViewById(R.id.bargain_icon).setBackground(skinsDrawbleMap.get("bargain_icon"));
		mHeaderView.findViewById(R.id.choose_logo).setBackground(skinsDrawbleMap.get("choose_car_icon"));
		mHeaderView.findViewById(R.id.special_car_logo).setBackground(skinsDrawbleMap.get("special_model_icon"));
		mHeaderView.findViewById(R.id.favor_logo).setBackground(skinsDrawbleMap.get("promotion_icon"));
		mHeaderView.findViewById(R.id.bargain_logo).setBackground(skinsDrawbleMap.get("drive_icon"));
	}

	private void resetImageView(ImageView imageView) {
		// Half the screen after a 25 dp margin, at a 4:3 aspect ratio. For example, (1080 − 75) /
		// 2 = 502.5 rounds to 503, and 3 × 503 / 4 = 377.25 rounds to 377.
		int newWidth = (int) Math.round((((GlobalVariable) getActivity().getApplication()).getScreenWidth() - Util
				.dipTopx(25, getResources().getDisplayMetrics().density)) / 2.0);
		int newHeight = (int) Math.round(3.0 * newWidth / 4.0);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		lp.width = Math.round(newWidth);
		lp.height = Math.round(newHeight);
		imageView.setLayoutParams(lp);
	}

	private void initGuessSeriesView() {
		// Old rows are removed before adding new ones, so repeated renders do not duplicate
		// series.
		if (data.getUser_click_series() == null || data.getUser_click_series().isEmpty()) {
			guess_series_layout.setVisibility(View.GONE);
		} else {
			guess_series_content_layout.removeAllViews();
			for (GuessSeriesBean hs_bean : data.getUser_click_series()) {
				LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
						R.layout.home_guess_series_item, null);
				ImageView logo = (ImageView) layout.findViewById(R.id.logo);
				TextView series_name_tv = (TextView) layout.findViewById(R.id.series_name_tv);
				loadImage(hs_bean.getPic(), logo);
				series_name_tv.setText(hs_bean.getName());
				// The bean is stored as the row's tag, and the shared click listener reads it back
				// from the tapped view.
				layout.setTag(hs_bean);
				layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						GuessSeriesBean bean = (GuessSeriesBean) view.getTag();
						Intent intent = new Intent(getActivity(), SeriesActivity.class);
						intent.putExtra("series_id", bean.getId());
						intent.putExtra("series_name", bean.getName());
						intent.putExtra("logo", bean.getPic());
						startActivity(intent);
					}
				});
				guess_series_content_layout.addView(layout);
			}
			guess_series_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Backs the shortcut grid. It inflates a new row on every getView call and ignores
	 * convertView.
	 */
	private class TableAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater layoutInflater;
		private ArrayList<IndexBtnListBean> mData;

		public TableAdapter(Context context, ArrayList<IndexBtnListBean> data) {
			super();
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
			this.mData = data;
		}

		@Override
		public int getCount() {
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public ArrayList<IndexBtnListBean> getData() {
			return mData;
		}

		public void setData(ArrayList<IndexBtnListBean> data) {
			this.mData = data;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = layoutInflater.inflate(R.layout.index_btn_table_item, null);

			ImageView logo = (ImageView) view.findViewById(R.id.logo);
			TextView contentTV = (TextView) view.findViewById(R.id.contentTV);

			// Placeholder slots added for padding show a bundled icon and a fixed label instead of
			// server content.
			if (mData.get(position).getDefaultType() == -1) {
				logo.setBackgroundResource(R.drawable.index_btn_default);
				contentTV.setText("建设中");
			} else {
				loadImage(mData.get(position).getBtn_img(), mData.get(position).getBtn_md5(), logo);
				contentTV.setText(mData.get(position).getBtn_title());
			}
			return view;
		}
	}

	/**
	 * Builds one AdFragment per page, passing the ad's fields as arguments.
	 */
	private class AdAdapter extends FragmentStatePagerAdapter {
		private List<AdBean> mData = null;

		public AdAdapter(List<AdBean> data) {
			super(NewBuyCarMainFragment.this.getFragmentManager());
			mData = data;
		}

		@Override
		public Fragment getItem(int position) {
			// Pager positions are mapped through LoopViewPager.toRealPosition with the item count
			// before indexing mData.
			int toRealPosition = LoopViewPager.toRealPosition(position, this.getCount());
			Bundle bundle = new Bundle();
			bundle.putString("src", mData.get(toRealPosition).getImg_url());
			bundle.putString("url", mData.get(toRealPosition).getUrl());
			bundle.putString("title", mData.get(toRealPosition).getTitle());
			bundle.putString("content", mData.get(toRealPosition).getContent());
			bundle.putBoolean("need_login", mData.get(toRealPosition).isNeed_login());
			bundle.putBoolean("share_flg", mData.get(toRealPosition).isNeed_share());
			return Fragment.instantiate(getActivity(), AdFragment.class.getName(), bundle);
		}

		/**
		 * Does not call notifyDataSetChanged; the caller must refresh the pager itself.
		 */
		public void setData(List<AdBean> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			return mData != null ? mData.size() : 0;
		}
	}
}
