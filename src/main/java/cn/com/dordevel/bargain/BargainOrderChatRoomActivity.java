/*
 * Runs a bargaining chat room screen in one of two modes chosen by the launch intent. In order
 * mode it shows the order's messages from a disk cache, then from the server, pages older history
 * when the list is scrolled to the top, and pulls newer messages when socket or local broadcasts
 * announce an update. In the other modes it loads a chat preview once for the home, model or
 * ask-price entry. Each order reply passes through assignData, which tracks the order status in
 * currStatus, and then through the assign*View methods, which pick the bottom button, the
 * more-panel entries and the list contents from that status. Outside callers reach the screen
 * through the public sendMessage* methods, which HandlerExt runs on the main thread, and onDestroy
 * cancels every TAG-tagged request, pending handler message, receiver and socket subscription.
 */
package cn.com.dordevel.bargain;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BargainGenerateBean;
import cn.com.dordevel.beans.BargainGenerateModelBean;
import cn.com.dordevel.beans.BargainOrderChatBean;
import cn.com.dordevel.beans.BargainOrderChatBean.AnimateData;
import cn.com.dordevel.beans.BargainOrderChatBean.BargainOrderChatDataBean;
import cn.com.dordevel.beans.BargainOrderChatBean.MessageBean;
import cn.com.dordevel.beans.BargainOrderChatBean.MessageContentBean;
import cn.com.dordevel.beans.BargainOrderChatBean.MessageContentExtendsBean;
import cn.com.dordevel.beans.BargainOrderChatBean.ModelBean;
import cn.com.dordevel.beans.BargainOrderChatBean.OrderStatusBean;
import cn.com.dordevel.beans.BargainOrderChatBean.SaleAvatarBean;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.CheckMethodBean;
import cn.com.dordevel.beans.CheckMethodBean.CheckMethodDataBean;
import cn.com.dordevel.beans.PacketResultBean;
import cn.com.dordevel.beans.PacketResultBean.PacketResultDataBean;
import cn.com.dordevel.more.FeedbackDetilActivity;
import cn.com.dordevel.more.MyCashGiftActivity;
import cn.com.dordevel.more.PersonalInfoActivity;
import cn.com.dordevel.util.AppExtUtils;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.AsyncImageLoader.ImageCallback;
import cn.com.dordevel.util.DiskLruCacheHelper;
import cn.com.dordevel.util.FormatUtils;
import cn.com.dordevel.util.SocketIOHelper;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.BaseDialogFragment;
import cn.com.dordevel.widget.ExposeDialog;
import cn.com.dordevel.widget.ExposeDialog.OnConfirm2ClickListener;
import cn.com.dordevel.widget.GiftCashAnimationDialogFragment;
import cn.com.dordevel.widget.HomeWebView;
import cn.com.dordevel.widget.RoundImageView;
import cn.com.dordevel.widget.share.ShareDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class BargainOrderChatRoomActivity extends BaseFragmentActivity implements OnClickListener, OnItemClickListener,OnScrollListener{

	/**
	 * Used as the tag for every Volley request, for image loads and for the animation dialog
	 * fragment, so onDestroy's cancelAll(TAG) cancels all requests started here.
	 */
	public final static String TAG = BargainOrderChatRoomActivity.class.getSimpleName();

	/**
	 * Room modes read from the KEY_TYPE extra, with TYPE_ORDER as the default when the extra is
	 * missing. Only TYPE_ORDER loads order data and pages history; the other three share
	 * executeInitNonOrder and differ only in the request parameter they add.
	 */
	public static final int TYPE_ORDER = 0;
	public static final int TYPE_NON_ORDER_HOME = 1;
	public static final int TYPE_NON_ORDER_MODEL = 2;
	public static final int TYPE_NON_ORDER_ASKPRICE = 3;

	/**
	 * These names serve as intent extra keys, and the order, model and ask-price keys are also
	 * reused as request parameter names.
	 */
	public static final String KEY_TYPE = "type";
	public static final String KEY_ORDER_ID = "order_id";
	public static final String KEY_MODEL_ID = "model_id";
	public static final String KEY_ASK_PRICE_ID = "ask_price_id";

	/**
	 * Tell assignListView how to merge a reply into the list and tell assignContentView whether
	 * the gift animation may be posted: CACHE and LOAD_OLD never post it, so replaying cached or
	 * older data does not show it again.
	 */
	private final static int REQUEST_TYPE_CACHE = 0;
	private final static int REQUEST_TYPE_INIT = 1;
	private final static int REQUEST_TYPE_LOAD_OLD = 2;
	private final static int REQUEST_TYPE_LOAD_NEW = 3;

	private final static int MENU_ITEM_CHAT = 0;

	/**
	 * Message codes dispatched by HandlerExt.handleMessage; the action codes are posted by the
	 * public sendMessage* methods and reSendEmoticon.
	 */
	private final static int MESSAGE_EXECUTE_INIT = 1000;
	private final static int MESSAGE_EXECUTE_LOAD_OLD = 1001;
	private final static int MESSAGE_EXECUTE_LOAD_NEW = 1002;
	private final static int MESSAGE_EXECUTE_GRAB_PACKET = 1003;
	private final static int MESSAGE_RESEND_EMOTICON_PACKET = 1005;

	private final static int MESSAGE_CLICK_SEND_PACKET = 1100;
	private final static int MESSAGE_CLICK_FAQ = 1101;
	private final static int MESSAGE_CLICK_CANCEL = 1102;
	private final static int MESSAGE_CLICK_CALL = 1103;
	/**
	 * Carries the animation type in arg1 (1, 2 or 3) and the AnimateData in obj; the same code
	 * with arg1 99 and the dialog fragment in obj is the delayed close timer.
	 */
	private final static int MESSAGE_GIFT_CASH_ANIMATION_SHOW = 1200;


	/**
	 * Stays 0 until assignData sees order data; non-order rooms never call assignData, so their
	 * button falls into the case 0 branch of onButtonClick.
	 */
	private int currStatus = 0;

	private LocalBroadcastManager broadcastManager;
	private BargainOrderChatRoomAdapter adapter;
	private Gson gson;

	private RequestQueue requestQueue;
	private Handler handler;
	private DiskLruCacheHelper cacheHelper;
	private DiskLruCacheHelper emoticonCacheHelper;

	private SocketReceiver socketReceiver;
	private InitReceiver initReceiver;
	private LoadNewReceiver loadNewReceiver;

	private int type;
	private String orderId;
	private String modelId;
	private String askPriceId;
	private String regionId;

	/**
	 * Latest order data set by assignData; it remains null in non-order rooms, which is why the
	 * activity starters check it before reading fields.
	 */
	private BargainOrderChatDataBean dataBean;

	/**
	 * Loading row added as the list header; shown only while executeLoadOld is in flight.
	 */
	private View headerLayout;
	private ProgressBar headerProgress;
	private TextView headerText;
	private View headerView;

	private View avatarLayout;
	private RoundImageView avatarImage1, avatarImage2, avatarImage3, avatarImage4;
	private TextView avatarText;
	private View buttonLayout;
	private TextView buttonText;
	private ImageView emoticonImage;
	private ImageView moreImage;
	private ListView listView;

	private View red_envelope_view;

	/**
	 * Entry indices handed to BargainChatMoreFragment.newInstance when the more panel opens;
	 * assignContentView and assignContentViewNonOrder replace it per status, so the panel reflects
	 * the status at the moment it is opened.
	 */
	private int[] visibleMoreItems = new int[] { 0, 1, 2, 3 };

	/**
	 * References to the panel fragments currently pushed; pushOrPopup* compare them with
	 * activeFragment() to decide whether a tap opens or closes a panel.
	 */
	private Fragment emoticonFragment;
	private Fragment moreFragment;
	private TextView tipsText;
	/**
	 * Makes showTopTips animate at most once per activity instance.
	 */
	private boolean isAlreadyShowTips;

	/**
	 * In-flight guards: while true, executeLoadNew or executeLoadOld returns without sending, and
	 * both success and error handlers reset them.
	 */
	private boolean isLoadNewConnect = false;
	private boolean isLoadOldConnect = false;

	/**
	 * Null until onCreateOptionsMenu runs, so code that toggles its visibility checks for null
	 * first.
	 */
	private MenuItem chatItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new HandlerExt(this);
		requestQueue = Volley.newRequestQueue(this);
		// Receivers go to the application-wide local broadcast manager, so broadcasts sent from
		// other screens reach this room while it is alive.
		broadcastManager = ((GlobalVariable) getApplication()).getLbm();
		socketReceiver = new SocketReceiver();
		IntentFilter socketIntentFilter = new IntentFilter(SocketIOHelper.BROADCAST_SOCKET);
		broadcastManager.registerReceiver(socketReceiver, socketIntentFilter);
		initReceiver = new InitReceiver();
		IntentFilter initIntentFilter = new IntentFilter("home_order_tip_broadcast");
		broadcastManager.registerReceiver(initReceiver, initIntentFilter);
		loadNewReceiver = new LoadNewReceiver();
		IntentFilter loadNewIntentFilter = new IntentFilter("refresh_bargain_order");
		broadcastManager.registerReceiver(loadNewReceiver, loadNewIntentFilter);
        // Two disk caches: one for emoticon images, exposed through getEmoticonCacheHelper, and
        // one for the room's JSON, keyed by the detail API URL plus orderId.
        emoticonCacheHelper = new DiskLruCacheHelper(this, AppExtUtils.getEmoticonCachePath(this));
        cacheHelper = new DiskLruCacheHelper(this, AppExtUtils.getRequestCachePath(this));
		gson = new GsonBuilder().create();
		setContentView(R.layout.bargain_order_chat_room_layout);
		initData();
		initView();
		// Subscribes to the socket channel of the order read by initData; rooms without an order
		// id subscribe to nothing.
		subscribe();
	}

	@Override
	protected void onPause() {
		// Flushing on pause writes the JSON dumped by assignListView to disk even if the process
		// is later killed without onDestroy.
		emoticonCacheHelper.flush();
		cacheHelper.flush();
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
		// Teardown mirrors onCreate: the socket channel, caches and receivers are released before
		// the base class is destroyed.
		unsubscribe();
		emoticonCacheHelper.close();
		cacheHelper.close();
		if (socketReceiver != null) {
			broadcastManager.unregisterReceiver(socketReceiver);
		}
		if (initReceiver != null) {
			broadcastManager.unregisterReceiver(initReceiver);
		}
		if (loadNewReceiver != null) {
			broadcastManager.unregisterReceiver(loadNewReceiver);
		}
		// Cancelling by TAG stops queued or running requests from invoking listeners that touch
		// this destroyed activity's views.
		requestQueue.cancelAll(TAG);
		// Drops every pending message, including the eight-second animation close timer, so
		// HandlerExt does not act on a finished screen.
		handler.removeCallbacksAndMessages(null);
		// The gift dialog is tied to this activity's window, so it is dismissed before the
		// activity goes away.
		if (giftCashDialog != null) {
			if (giftCashDialog.isShowing()) {
				giftCashDialog.dismiss();
			}
			giftCashDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu can be built before or after data arrives; here the item is hidden when data
		// already reports zero sales, and assignContentView adjusts it for data that arrives
		// later. With no data yet it keeps its default visibility.
		chatItem = menu.add(0, MENU_ITEM_CHAT, 0, "信息");
		chatItem.setIcon(R.drawable.ic_chat_info_orange);
		chatItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		if (dataBean != null) {
			int salesCount = dataBean.getSales_count();
			if (salesCount > 0) {
				chatItem.setVisible(true);
			} else {
				chatItem.setVisible(false);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ITEM_CHAT:
			onChatItemClick();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	 @Override
	 public void onBackPressed() {
	     Fragment activeFragment = activeFragment();
	     if (activeFragment != null) {
	    	 emoticonImage.setImageResource(R.drawable.bargain_chat_emoticon_close);
	     }
	     super.onBackPressed();
	 }

	/**
	 * Reads the room mode and ids from the launch intent; the region comes from the application
	 * and is sent only when not blank.
	 */
	private void initData() {
		Intent intent = getIntent();
		type = intent.getIntExtra(KEY_TYPE, TYPE_ORDER);
		orderId = intent.getStringExtra(KEY_ORDER_ID);
		modelId = intent.getStringExtra(KEY_MODEL_ID);
		askPriceId = intent.getStringExtra(KEY_ASK_PRICE_ID);
		regionId = ((GlobalVariable) getApplication()).getCity_id();
		// Drops any existing subscription for this order's channel; onCreate subscribes again at
		// its end.
		unsubscribe();
	}

	/**
	 * Stores the reply and updates currStatus. A known earlier status (greater than 0) that
	 * differs from the new one broadcasts a list refresh: cached status 2 followed by server
	 * status 3 sends it, while the first load from 0 does not.
	 */
	private void assignData(BargainOrderChatDataBean dataBean) {
		this.dataBean = dataBean;
		OrderStatusBean statusBean = dataBean.getNow_status();
		if (currStatus > 0 && currStatus != statusBean.getStatus()) {
			sendRefreshBargainOrderList();
		}
		currStatus = statusBean.getStatus();
	}

	/**
	 * Binds views, then starts loading by mode: order rooms read cache and server and listen for
	 * scrolling, other rooms send one preview request.
	 */
	private void initView() {
		setTitle("砍价中");
		setSlidingMenu(false);
		// The footer layout is reused as a list header showing only the spinner; it stays hidden
		// until executeLoadOld shows it.
		headerView = LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
		headerLayout = headerView.findViewById(R.id.footer_layout);
		headerLayout.setBackgroundColor(getResources().getColor(R.color.layout_default_color));
		headerLayout.setVisibility(View.GONE);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		headerProgress.setVisibility(View.VISIBLE);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		headerText.setVisibility(View.GONE);
		avatarLayout = findViewById(R.id.chat_room_avatar_layout);
		avatarImage1 = (RoundImageView) findViewById(R.id.chat_room_avatar_image1);
		avatarImage2 = (RoundImageView) findViewById(R.id.chat_room_avatar_image2);
		avatarImage3 = (RoundImageView) findViewById(R.id.chat_room_avatar_image3);
		avatarImage4 = (RoundImageView) findViewById(R.id.chat_room_avatar_image4);
		avatarText = (TextView) findViewById(R.id.chat_room_avatar_text);
		buttonLayout = findViewById(R.id.chat_room_button_layout);
		buttonLayout.setVisibility(View.GONE);
		buttonText = (TextView) findViewById(R.id.chat_room_button_text);
		emoticonImage = (ImageView) findViewById(R.id.chat_room_emoticon_image);
		moreImage = (ImageView) findViewById(R.id.chat_room_more_image);
		buttonText.setOnClickListener(this);
		emoticonImage.setOnClickListener(this);
		moreImage.setOnClickListener(this);
		adapter = new BargainOrderChatRoomAdapter(this, null);
		listView = (ListView) findViewById(R.id.chat_room_listview);
		// Any touch on the list closes open panels; returning false leaves the event to the list
		// so scrolling and item clicks still work.
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupAllFragment();
				return false;
			}
		});
		// The header is added before setAdapter, which older Android versions require; it shifts
		// list positions by one, which changeListViewEnd and onItemClick rely on.
		listView.addHeaderView(headerView);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		tipsText = (TextView) findViewById(R.id.chat_room_tips_text);
		red_envelope_view = findViewById(R.id.red_envelope_view);
		red_envelope_view.setOnClickListener(this);
		// Only order rooms get the scroll listener, so non-order rooms never page older history.
		if (type == TYPE_ORDER) {
			listView.setOnScrollListener(this);
			executeInit();
		} else {
			executeInitNonOrder();
		}
		((GlobalVariable) getApplication()).umengEvent(this,"PAGE_OPEN");
	}

	/**
	 * Title shows the sales count in parentheses when positive, e.g. 5 sales appends "（5）".
	 */
	private void assignViewNonOrder(BargainOrderChatDataBean dataBean) {
		int salesCount = dataBean.getSales_count();
		if (salesCount > 0) {
			setTitle("砍价聊天室（" + salesCount + "）");
		} else {
			setTitle("砍价聊天室");
		}
		assignContentViewNonOrder(dataBean);
		assignListViewNonOrder(dataBean);
	}

	/**
	 * Same avatar and menu handling as assignContentView, but the button is always enabled with
	 * the start label and the more panel shows only entry 3; currStatus is not consulted because
	 * non-order rooms keep it at 0.
	 */
	private void assignContentViewNonOrder(BargainOrderChatDataBean dataBean) {
		List<SaleAvatarBean> saleAvatarList = dataBean.getSales_list();
		int salesCount = dataBean.getSales_count();
		if (salesCount > 0) {
			if (chatItem != null) {
				chatItem.setVisible(true);
			}
			if (saleAvatarList != null && !saleAvatarList.isEmpty()) {
				// Only the first four avatars are loaded into the four image views; extra entries
				// are read but not shown, and each image becomes visible only once its download
				// completes.
				for (int i = 0; i < saleAvatarList.size(); ++i) {
					String saleAvatar = saleAvatarList.get(i).getSale_avatar();
					if(i == 0) {
						loadImage(saleAvatar, avatarImage1);
					}
					if(i == 1) {
						loadImage(saleAvatar, avatarImage2);
					}
					if(i == 2) {
						loadImage(saleAvatar, avatarImage3);
					}
					if(i == 3) {
						loadImage(saleAvatar, avatarImage4);
					}
				}
			}
			avatarText.setText("···等" + salesCount + "位销售与您面对面砍价");
			avatarLayout.setVisibility(View.VISIBLE);
		} else {
			if (chatItem != null) {
				chatItem.setVisible(false);
			}
			avatarLayout.setVisibility(View.GONE);
		}
		buttonLayout.setVisibility(View.VISIBLE);
		buttonText.setText("开始砍价");
		buttonText.setEnabled(true);
		visibleMoreItems = new int[] { 3 };
	}

	private void assignListViewNonOrder(BargainOrderChatDataBean dataBean) {
		List<MessageBean> data = dataBean.getMessages();
		setAdapterData(data);
	}

	/**
	 * Title joins the model's series name with the sales count when positive; then the content,
	 * list and tips are updated in that order so the tips check sees the new status.
	 */
	private void assignView(BargainOrderChatDataBean dataBean, int requestType) {
		ModelBean modelBean = dataBean.getModel();
		int salesCount = dataBean.getSales_count();
		if (salesCount > 0) {
			setTitle(modelBean.getSeries_name() + " 砍价中（" + salesCount + "）");
		} else {
			setTitle(modelBean.getSeries_name() + " 砍价中");
		}
		assignContentView(dataBean, requestType);
		assignListView(dataBean, requestType);
		assignTipsView(dataBean, requestType);
	}

	/**
	 * Applies the status set by assignData to the avatars, bottom button, emoticon button,
	 * more-panel entries and red envelope, then may post the gift animation.
	 */
	private void assignContentView(BargainOrderChatDataBean dataBean, int requestType) {
		List<SaleAvatarBean> saleAvatarList = dataBean.getSales_list();
		int salesCount = dataBean.getSales_count();
		if (salesCount > 0) {
			if (chatItem != null) {
				chatItem.setVisible(true);
			}
			if (saleAvatarList != null && !saleAvatarList.isEmpty()) {
				for (int i = 0; i < saleAvatarList.size(); ++i) {
					String saleAvatar = saleAvatarList.get(i).getSale_avatar();
					if(i == 0) {
						loadImage(saleAvatar, avatarImage1);
					}
					if(i == 1) {
						loadImage(saleAvatar, avatarImage2);
					}
					if(i == 2) {
						loadImage(saleAvatar, avatarImage3);
					}
					if(i == 3) {
						loadImage(saleAvatar, avatarImage4);
					}
				}
			}
			avatarText.setText("···等" + salesCount + "位销售与您面对面砍价");
			avatarLayout.setVisibility(View.VISIBLE);
		} else {
			if (chatItem != null) {
				chatItem.setVisible(false);
			}
			avatarLayout.setVisibility(View.GONE);
		}
		// Each status fixes the button label, whether it is enabled, whether the emoticon button
		// shows and which more-panel entries appear. Statuses without a case, such as 0 or 8,
		// leave these views as the previous reply set them.
		switch (currStatus) {
		case 1:
			buttonLayout.setVisibility(View.VISIBLE);
			buttonText.setText("支付保证金，开始砍价");
			buttonText.setEnabled(true);
			emoticonImage.setVisibility(View.GONE);
			visibleMoreItems = new int[] { 1, 3, 2 };
			break;
		case 2:
			buttonLayout.setVisibility(View.VISIBLE);
			buttonText.setText("调整出价");
			buttonText.setEnabled(true);
			emoticonImage.setVisibility(View.VISIBLE);
			visibleMoreItems = new int[] { 0, 1, 3, 2 };
			break;
		case 3:
			buttonLayout.setVisibility(View.VISIBLE);
			buttonText.setText("使用保证金抵扣车款");
			buttonText.setEnabled(true);
			emoticonImage.setVisibility(View.VISIBLE);
			visibleMoreItems = new int[] { 0, 1, 3, 2 };
			break;
		case 4:
			buttonLayout.setVisibility(View.VISIBLE);
			buttonText.setText("使用保证金抵扣车款");
			buttonText.setEnabled(false);
			emoticonImage.setVisibility(View.GONE);
			visibleMoreItems = new int[] { 1, 3 };
			break;
		case 5:
		case 6:
		case 7:
		case 11:
		case 14:
			buttonLayout.setVisibility(View.VISIBLE);
			buttonText.setText("使用保证金抵扣车款");
			buttonText.setEnabled(false);
			emoticonImage.setVisibility(View.GONE);
			visibleMoreItems = new int[] { 1, 3 };
			break;
		case 9:
		case 13:
			buttonLayout.setVisibility(View.VISIBLE);
			buttonText.setText("调整出价");
			buttonText.setEnabled(false);
			emoticonImage.setVisibility(View.GONE);
			visibleMoreItems = new int[] { 1, 3 };
			break;
		case 10:
		case 12:
			buttonLayout.setVisibility(View.VISIBLE);
			buttonText.setText("支付保证金，开始砍价");
			buttonText.setEnabled(false);
			emoticonImage.setVisibility(View.GONE);
			visibleMoreItems = new int[] { 1, 3 };
			break;
		case 15:
			buttonLayout.setVisibility(View.VISIBLE);
			buttonText.setText("完善购车需求");
			buttonText.setEnabled(true);
			emoticonImage.setVisibility(View.GONE);
			visibleMoreItems = new int[] { 1, 3, 2 };
			break;
		case 16:
			buttonLayout.setVisibility(View.VISIBLE);
			buttonText.setText("完善购车需求");
			buttonText.setEnabled(false);
			emoticonImage.setVisibility(View.GONE);
			visibleMoreItems = new int[] { 1, 3 };
			break;
		case 17:
			buttonLayout.setVisibility(View.VISIBLE);
			buttonText.setText("调整出价");
			buttonText.setEnabled(false);
			emoticonImage.setVisibility(View.VISIBLE);
			visibleMoreItems = new int[] { 0, 1, 3, 2 };
			break;
		case 18:
			buttonLayout.setVisibility(View.VISIBLE);
			// The amount is truncated, not rounded, by intValue(): a bargain money of 500.9 shows
			// 500.
			buttonText.setText("支付" + (new Double(dataBean.getBargain_money())).intValue() + "元取车定金");
			buttonText.setEnabled(true);
			emoticonImage.setVisibility(View.GONE);
			visibleMoreItems = new int[] { 1, 3, 2 };
			break;
		case 19:
			buttonLayout.setVisibility(View.VISIBLE);
			buttonText.setText("点击抵扣" + (new Double(dataBean.getBargain_money())).intValue() + "元车款");
			buttonText.setEnabled(true);
			emoticonImage.setVisibility(View.VISIBLE);
			visibleMoreItems = new int[] { 0, 1, 3 };
			break;
		case 20:
			buttonLayout.setVisibility(View.VISIBLE);
			buttonText.setText("未支付订金已取消");
			buttonText.setEnabled(false);
			emoticonImage.setVisibility(View.GONE);
			visibleMoreItems = new int[] { 1, 3 };
			break;
		case 21:
			buttonLayout.setVisibility(View.VISIBLE);
			buttonText.setText("您已抵扣" + (new Double(dataBean.getBargain_money())).intValue() + "元车款");
			buttonText.setEnabled(false);
			emoticonImage.setVisibility(View.GONE);
			visibleMoreItems = new int[] { 1, 3 };
			break;
		}
		// Visibility follows the reply's flag on every call, including cached data.
		if(dataBean.isShow_red_envelope()){
			red_envelope_view.setVisibility(View.VISIBLE);
		}else{
			red_envelope_view.setVisibility(View.GONE);
		}
		// Only INIT and LOAD_NEW replies can trigger the animation; posting it through the handler
		// runs it after the current layout pass rather than inside the request callback.
		if (requestType != REQUEST_TYPE_CACHE && REQUEST_TYPE_LOAD_OLD != requestType) {
			if(dataBean.isShow_animate()){
				Message msg = new Message();
				msg.what = MESSAGE_GIFT_CASH_ANIMATION_SHOW;
				msg.arg1 = dataBean.getAnimate_type();
				msg.obj = dataBean.getAnimate_data();
				handler.sendMessage(msg);
			}
			
		}
	}

	/**
	 * Merges the messages into the adapter according to requestType and, except for cache loads,
	 * writes the data back to the cache under the detail API URL plus orderId.
	 */
	private void assignListView(BargainOrderChatDataBean dataBean, int requestType) {
		List<MessageBean> data = dataBean.getMessages();
		String key = ((GlobalVariable) getApplication()).getBargainDetailNewAPI() + orderId;
		switch (requestType) {
		case REQUEST_TYPE_CACHE:
			// Cached lists can contain local emoticon placeholders, because LOAD_OLD and LOAD_NEW
			// cache the adapter's whole list. Any entry with a positive send time is removed,
			// walking from the end so removals do not shift unvisited indexes: [msg, placeholder,
			// msg] becomes [msg, msg].
			if (data.size() > 0) {
				for (int i = data.size() - 1; i > -1; --i) {
					if (0 < data.get(i).getSendEmoticonTime()) {
						data.remove(i);
					}
				}
			}
			setAdapterData(data);
			break;
		case REQUEST_TYPE_INIT: {
			setAdapterData(data);
			configAdapterData(adapter.getData());
			// The initial reply is cached as received, replacing whatever was cached before.
			String json = gson.toJson(dataBean, BargainOrderChatDataBean.class);
			cacheHelper.dumpText(key, json);
		}
			break;
		case REQUEST_TYPE_LOAD_OLD: {
			// An empty page means no older history remains, so the scroll listener is removed and
			// further scrolling to the top sends no more requests.
			if(data == null || data.isEmpty()) {
				listView.setOnScrollListener(null);
			}
			insertAdapterData(data);
			configAdapterData(adapter.getData());
			// The reply's message list is replaced by the full adapter list so the cache keeps
			// everything loaded so far, not just this page.
			dataBean.setMessages(adapter.getData());
			String json = gson.toJson(dataBean, BargainOrderChatDataBean.class);
			cacheHelper.dumpText(key, json);
		}
			break;
		case REQUEST_TYPE_LOAD_NEW: {
			addAdapterData(data);
			configAdapterData(adapter.getData());
			dataBean.setMessages(adapter.getData());
			String json = gson.toJson(dataBean, BargainOrderChatDataBean.class);
			cacheHelper.dumpText(key, json);
		}
			break;
		}
	}

	/**
	 * The top tip animates only on new-message updates while the status is 2 or 17, and
	 * showTopTips limits it to once per screen.
	 */
	private void assignTipsView(BargainOrderChatDataBean dataBean, int requestType) {
		if (REQUEST_TYPE_LOAD_NEW == requestType) {
			if (currStatus == 2
					|| currStatus == 17
					) {
				showTopTips();
			}
		}
	}

	/**
	 * Posting waits until the list has laid out the new data. Position getCount() is the last
	 * message because the header takes position 0: with 10 messages, position 10 is the tenth
	 * message.
	 */
	private void changeListViewEnd() {
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(adapter.getCount());
			}
		});
	}

	/**
	 * The delay gives a just-pushed panel time to resize the list before scrolling to the end.
	 */
	private void changeListViewEnd(int delayMillis) {
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(adapter.getCount());
			}
		}, delayMillis);
	}

	private void changeListViewSelection(final int selection) {
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(selection);
			}
		});
	}

	/**
	 * Walks from newest to oldest. With types [DRAFT, TEXT, ADJUST], index 2 sets the flag and
	 * stays valid, and index 0 is marked invalid. Finding any draft, perfect or adjust entry
	 * broadcasts a list refresh.
	 */
	private void configAdapterData(List<MessageBean> data) {
		boolean isAboveInvalid = false;
		for (int i = data.size() - 1; i > -1; --i) {
			MessageBean messageBean = data.get(i);
			switch (messageBean.getType()) {
			case MessageBean.TYPE_DRAFT:
			case MessageBean.TYPE_PERFECT:
			case MessageBean.TYPE_ADJUST:
				// only the newest block stays valid, older ones are marked invalid
				if (isAboveInvalid) {
					messageBean.set_invalid(true);
				} else {
					isAboveInvalid = true;
				}
				break;
			}
		}
		if (isAboveInvalid) {
			sendRefreshBargainOrderList();
		}
	}

	private void setAdapterData(List<MessageBean> data) {
		adapter.setData(data);
		adapter.notifyDataSetChanged();
		changeListViewEnd();
	}

	/**
	 * Placeholders already confirmed as sent are removed before appending the server's new
	 * messages; sending or failed placeholders stay so they can still show their status and be
	 * resent.
	 */
	private void addAdapterData(List<MessageBean> data) {
		for(int i = adapter.getCount() - 1; i > -1; --i) {
			if(MessageBean.SEND_EMOTICON_STATUS_SUCCESS == ((MessageBean) adapter.getItem(i)).getSendEmoticonStatus() && 0 < ((MessageBean) adapter.getItem(i)).getSendEmoticonTime()) {
				adapter.removeItem(i);
			}
		}
		adapter.addData(data);
		adapter.notifyDataSetChanged();
		changeListViewEnd();
	}

	/**
	 * No scroll follows, unlike setAdapterData and addAdapterData.
	 */
	private void insertAdapterData(List<MessageBean> data) {
		adapter.insertData(data);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Lets other components enable or disable the bottom button directly, independent of the
	 * status table in assignContentView.
	 */
	public void changePositiveEnabled(boolean enabled) {
		buttonText.setEnabled(enabled);
	}

	public int getCurrStatus() {
		return currStatus;
	}

	/**
	 * =============================非订单进入=============================
	 */

	private void executeInitNonOrder() {
		// Home rooms send no id, model and ask-price rooms send their id, and the region is added
		// only when the application has a non-blank one.
		showLoadingView(false);
		String url = ((GlobalVariable) getApplication()).getBargainsChatInfoAPI();
		Map<String, String> params = new HashMap<String, String>();
		switch (type) {
		case TYPE_NON_ORDER_HOME:
			break;
		case TYPE_NON_ORDER_MODEL:
			params.put(KEY_MODEL_ID, modelId);
			break;
		case TYPE_NON_ORDER_ASKPRICE:
			params.put(KEY_ASK_PRICE_ID, askPriceId);
			break;
		}
		if (StringUtils.isNotBlank(regionId)) {
			params.put("region_id", regionId);
		}
		GsonRequest<BargainOrderChatBean> gsonRequest = new GsonRequest<BargainOrderChatBean>(this, 1, url, BargainOrderChatBean.class, new InitNonOrderSuccessListener(), new InitNonOrderErrorListener(this), params);
		// The tag lets onDestroy cancel this request.
		gsonRequest.setTag(TAG);
		requestQueue.add(gsonRequest);
	}

	/**
	 * Non-order replies skip assignData, so dataBean and currStatus are left unchanged.
	 */
	private void initNonOrderSuccess(BargainOrderChatBean bean) {
		BargainOrderChatDataBean dataBean = bean.getData();
		assignViewNonOrder(dataBean);
		dismissLoadingView();
	}

	private void initNonOrderError(VolleyError error) {
		dismissLoadingView();
	}

	private class InitNonOrderSuccessListener implements Response.Listener<BargainOrderChatBean> {
		public void onResponse(BargainOrderChatBean bean) {
			initNonOrderSuccess(bean);
		}
	}

	private class InitNonOrderErrorListener extends GsonErrorListener {
		public InitNonOrderErrorListener(Context context) {
			super(context);
		}

		public void onGsonErrorRespinse(VolleyError error) {
			initNonOrderError(error);
		}
	}

	/**
	 * =============================初始化=============================
	 */

	private void executeInit() {
		// The cached copy, if any, is shown first so the room appears at once; the network reply
		// then replaces it through initSuccess. When parsing yields null the screen waits for the
		// network.
		String key = ((GlobalVariable) getApplication()).getBargainDetailNewAPI() + orderId;
		String json = cacheHelper.loadText(key);
		BargainOrderChatDataBean dataBean = gson.fromJson(json, BargainOrderChatDataBean.class);
		if (dataBean != null) {
			assignData(dataBean);
			assignView(dataBean, REQUEST_TYPE_CACHE);
		}
		// The loading view is shown after the cached data is drawn and is dismissed by initSuccess
		// or initError.
		showLoadingView(false);
		String url = ((GlobalVariable) getApplication()).getBargainDetailNewAPI();
		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_ORDER_ID, orderId);
		GsonRequest<BargainOrderChatBean> gsonRequest = new GsonRequest<BargainOrderChatBean>(this, 1, url, BargainOrderChatBean.class, new InitSuccessListener(),
				new InitErrorListener(this), params);
		gsonRequest.setTag(TAG);
		requestQueue.add(gsonRequest);
	}

	private void initSuccess(BargainOrderChatBean bean) {
		BargainOrderChatDataBean dataBean = bean.getData();
		assignData(dataBean);
		assignView(dataBean, REQUEST_TYPE_INIT);
		dismissLoadingView();
	}

	private void initError(VolleyError error) {
		dismissLoadingView();
	}

	private class InitSuccessListener implements Response.Listener<BargainOrderChatBean> {
		public void onResponse(BargainOrderChatBean bean) {
			initSuccess(bean);
		}
	}

	private class InitErrorListener extends GsonErrorListener {
		public InitErrorListener(Context context) {
			super(context);
		}

		public void onGsonErrorRespinse(VolleyError error) {
			initError(error);
		}
	}

	/**
	 * =============================更多记录=============================
	 */

	private void executeLoadOld() {
		// The guard prevents repeated scroll-to-top events from stacking requests; it is cleared
		// in both loadOldSuccess and loadOldError.
		if (isLoadOldConnect) {
			return;
		}
		isLoadOldConnect = true;
		headerLayout.setVisibility(View.VISIBLE);
		String url = ((GlobalVariable) getApplication()).getBargainDetailNewAPI();
		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_ORDER_ID, orderId);
		// The oldest loaded message's id is sent as last_id so the server returns the page before
		// it; an empty list sends no last_id.
		if (adapter.getCount() > 0) {
			params.put("last_id", ((MessageBean) adapter.getItem(0)).getId());
		}
		GsonRequest<BargainOrderChatBean> gsonRequest = new GsonRequest<BargainOrderChatBean>(this, 1, url, BargainOrderChatBean.class, new LoadOldSuccessListener(),
				new LoadOldErrorListener(this), params);
		gsonRequest.setTag(TAG);
		requestQueue.add(gsonRequest);
	}

	/**
	 * The header spinner is hidden and the guard cleared only after the reply has been merged.
	 */
	private void loadOldSuccess(BargainOrderChatBean bean) {
		BargainOrderChatDataBean dataBean = bean.getData();
		assignData(dataBean);
		assignView(dataBean, REQUEST_TYPE_LOAD_OLD);
		headerLayout.setVisibility(View.GONE);
		isLoadOldConnect = false;
	}

	private void loadOldError(VolleyError error) {
		headerLayout.setVisibility(View.GONE);
		isLoadOldConnect = false;
	}

	private class LoadOldSuccessListener implements Response.Listener<BargainOrderChatBean> {
		public void onResponse(BargainOrderChatBean bean) {
			loadOldSuccess(bean);
		}
	}

	private class LoadOldErrorListener extends GsonErrorListener {
		public LoadOldErrorListener(Context context) {
			super(context);
		}

		public void onGsonErrorRespinse(VolleyError error) {
			loadOldError(error);
		}
	}

	/**
	 * Reloads new messages whenever another screen sends the refresh_bargain_order broadcast.
	 */
	private class LoadNewReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("refresh_bargain_order")) {
				executeLoadNew();
			}
		}
	}

	/**
	 * =============================更新记录=============================
	 */

	public void executeLoadNew() {
		// Public entry point for pulling newer messages; a call while a request is already in
		// flight is dropped rather than queued.
		if(!isLoadNewConnect) {
			isLoadNewConnect = true;
			String url = ((GlobalVariable) getApplication()).getBargainDetailNewAPI();
			Map<String, String> params = new HashMap<String, String>();
			params.put(KEY_ORDER_ID, orderId);
			if (adapter.getCount() > 0) {
				String lastId = "";
				// The newest message that is not a local placeholder (send time 0 or less)
				// supplies first_id, because placeholders have no server id; e.g. [msg id 7,
				// placeholder] sends first_id 7.
				for (int i = adapter.getCount() - 1; i > -1; --i) {
					if (0 >= ((MessageBean) adapter.getItem(i)).getSendEmoticonTime()) {
						lastId = ((MessageBean) adapter.getItem(i)).getId();
						break;
					}
				}
				params.put("first_id", lastId);
			}
			GsonRequest<BargainOrderChatBean> gsonRequest = new GsonRequest<BargainOrderChatBean>(this, 1, url, BargainOrderChatBean.class, new LoadNewSuccessListener(),
					new LoadNewErrorListener(this), params);
			gsonRequest.setTag(TAG);
			requestQueue.add(gsonRequest);
		}
	}

	private void loadNewSuccess(BargainOrderChatBean bean) {
		BargainOrderChatDataBean dataBean = bean.getData();
		assignData(dataBean);
		assignView(dataBean, REQUEST_TYPE_LOAD_NEW);
		// Dismissing here also ends the loading view shown by executeCancel, whose success path
		// continues into executeLoadNew without dismissing it.
		dismissLoadingView();
		isLoadNewConnect = false;
	}

	private void loadNewError(VolleyError error) {
		dismissLoadingView();
		isLoadNewConnect = false;
	}

	private class LoadNewSuccessListener implements Response.Listener<BargainOrderChatBean> {
		public void onResponse(BargainOrderChatBean bean) {
			loadNewSuccess(bean);
		}
	}

	private class LoadNewErrorListener extends GsonErrorListener {
		public LoadNewErrorListener(Context context) {
			super(context);
		}

		public void onGsonErrorRespinse(VolleyError error) {
			loadNewError(error);
		}
	}

	/**
	 * =============================提问=============================
	 */

	private void executeAddFaq() {
		// Posts an FAQ request for this order; on success the resulting messages are pulled in
		// through executeLoadNew.
		String url = ((GlobalVariable) getApplication()).getBargainsAddFaqsAPI();
		Map<String, String> params = new HashMap<String, String>();
		params.put("bargain_id", orderId);
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, 1, url, BaseJsonBean.class, new AddFaqSuccessListener(),
				new AddFaqErrorListener(this), params);
		gsonRequest.setTag(TAG);
		requestQueue.add(gsonRequest);
	}

	private void addFaqSuccess(BaseJsonBean bean) {
		executeLoadNew();
	}

	private void addFaqError(VolleyError error) {

	}

	private class AddFaqSuccessListener implements Response.Listener<BaseJsonBean> {
		public void onResponse(BaseJsonBean bean) {
			addFaqSuccess(bean);
		}
	}

	private class AddFaqErrorListener extends GsonErrorListener {
		public AddFaqErrorListener(Context context) {
			super(context);
		}

		public void onGsonErrorRespinse(VolleyError error) {
			addFaqError(error);
		}
	}

	/**
	 * =============================回答=============================
	 */

	public void executeAddFaqAnswer(String faqId) {
		// Public so other components can answer an FAQ; the answer appears after the follow-up
		// executeLoadNew.
		String url = ((GlobalVariable) getApplication()).getBargainsAddFaqAnswerAPI();
		Map<String, String> params = new HashMap<String, String>();
		params.put("bargain_id", orderId);
		params.put("faq_id", faqId);
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, 1, url, BaseJsonBean.class, new AddFaqAnswerSuccessListener(),
				new AddFaqAnswerErrorListener(this), params);
		gsonRequest.setTag(TAG);
		requestQueue.add(gsonRequest);
	}

	private void addFaqAnswerSuccess(BaseJsonBean bean) {
		executeLoadNew();
	}

	private void addFaqAnswerError(VolleyError error) {

	}

	private class AddFaqAnswerSuccessListener implements Response.Listener<BaseJsonBean> {
		public void onResponse(BaseJsonBean bean) {
			addFaqAnswerSuccess(bean);
		}
	}

	private class AddFaqAnswerErrorListener extends GsonErrorListener {
		public AddFaqAnswerErrorListener(Context context) {
			super(context);
		}

		public void onGsonErrorRespinse(VolleyError error) {
			addFaqAnswerError(error);
		}
	}

	/**
	 * =============================校验=============================
	 */

	private void executeCheck(int contentType) {
		// Asks the server whether the action for contentType is allowed now; the type is kept in
		// CheckSuccessListener so the reply knows which screen to open.
		showLoadingView(false);
		String url = ((GlobalVariable) getApplication()).getBargainsCheckMethodAPI();
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId);
		params.put("content_type", String.valueOf(contentType));
		GsonRequest<CheckMethodBean> gsonRequest = new GsonRequest<CheckMethodBean>(this, 1, url, CheckMethodBean.class, new CheckSuccessListener(contentType),
				new CheckErrorListener(this), params);
		gsonRequest.setTag(TAG);
		requestQueue.add(gsonRequest);
	}

	/**
	 * A passing check opens the screen for types 3 to 6 and records an analytics event; other
	 * types pass without navigating. A failing check shows the server's text instead. The loading
	 * view is dismissed in both cases.
	 */
	private void checkSuccess(int contentType, CheckMethodBean bean) {
		CheckMethodDataBean dataBean = bean.getData();
		if (dataBean.isStatus()) {
			switch (contentType) {
			case 3:
				((GlobalVariable) getApplication()).umengEvent(this,"FILL_IN");
				startSurveyWebActivity();
				break;
			case 4:
				((GlobalVariable) getApplication()).umengEvent(this,"PAY_NOW");
				startBargainPayActivity();
				break;
			case 5:
				((GlobalVariable) getApplication()).umengEvent(this,"PLAN_DATAIL_COMPLEMENT_REQUIRE");
				startBargainDemandActivity();
				break;
			case 6:
				((GlobalVariable) getApplication()).umengEvent(this,"COMPLAIN_BLOCK_CLICK");
				startReportNewActivity();
				break;
			}
		} else {
			messageDialog.showDialogMessage(bean.getData().getText());
		}
		dismissLoadingView();
	}

	private void checkError(VolleyError error) {
		dismissLoadingView();
	}

	private class CheckSuccessListener implements Response.Listener<CheckMethodBean> {
		private int contentType;

		public CheckSuccessListener(int contentType) {
			this.contentType = contentType;
		}

		public void onResponse(CheckMethodBean bean) {
			checkSuccess(contentType, bean);
		}
	}

	private class CheckErrorListener extends GsonErrorListener {
		public CheckErrorListener(Context context) {
			super(context);
		}

		public void onGsonErrorRespinse(VolleyError error) {
			checkError(error);
		}
	}

	/**
	 * =============================取消=============================
	 */

	private void executeCancel() {
		// Sends the current status along with the order id; the loading view stays up until the
		// follow-up executeLoadNew finishes.
		showLoadingView(false);
		String url = ((GlobalVariable) getApplication()).getBargainCancelNewAPI();
		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_ORDER_ID, orderId);
		params.put("order_status", String.valueOf(currStatus));
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, 1, url, BaseJsonBean.class, new CancelSuccessListener(), new CancelErrorListener(this),
				params);
		gsonRequest.setTag(TAG);
		requestQueue.add(gsonRequest);
	}

	/**
	 * The home tip broadcast is also heard by this activity's InitReceiver, which for the same
	 * order id runs executeInit in addition to the executeLoadNew here.
	 */
	private void cancelSuccess(BaseJsonBean bean) {
		sendHomeOrderTipBroadcast();
		executeLoadNew();
	}

	private void cancelError(VolleyError error) {
		dismissLoadingView();
	}

	private class CancelSuccessListener implements Response.Listener<BaseJsonBean> {
		public void onResponse(BaseJsonBean bean) {
			cancelSuccess(bean);
		}
	}

	private class CancelErrorListener extends GsonErrorListener {
		public CancelErrorListener(Context context) {
			super(context);
		}

		public void onGsonErrorRespinse(VolleyError error) {
			cancelError(error);
		}
	}

	/**
	 * =============================表情=============================
	 */

	private void executeSendEmoticon(String emoticonId) {
		// The send time is the key that ties the request's listeners to the placeholder added
		// below; both are created with the same value.
		long time = System.currentTimeMillis();
		String url = ((GlobalVariable) getApplication()).getEmoticonSendAPI();
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId);
		params.put("expression_no", emoticonId);
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, 1, url, BaseJsonBean.class, new SendEmoticonSuccessListener(time),
				new SendEmoticonErrorListener(this, time), params);
		gsonRequest.setTag(TAG);
		requestQueue.add(gsonRequest);
		// placeholder message shown until the server confirms the emoticon
		MessageBean emoticonTemp = new BargainOrderChatBean().new MessageBean();
		emoticonTemp.setSendEmoticonTime(time);
		emoticonTemp.setCreated_time(Util.getDateTimeStr(time, "MM-dd HH:mm"));
		emoticonTemp.setAvatar(((GlobalVariable) getApplication()).getAvatar());
		emoticonTemp.setSendEmoticonStatus(MessageBean.SEND_EMOTICON_STATUS_SENDING);
		MessageContentBean emoticonContentTemp = new BargainOrderChatBean().new MessageContentBean();
		MessageContentExtendsBean contentExtendsTemp = new BargainOrderChatBean().new MessageContentExtendsBean();
		// The placeholder holds a single content entry whose extends carry emoticonId;
		// executeReSendEmoticon reads it back through
		// getContent().get(0).getContent_extends().getNo().
		emoticonTemp.setType(1);
		emoticonTemp.setIs_sales(false);
		emoticonContentTemp.setContent_type(9);
		contentExtendsTemp.setNo(emoticonId);
		emoticonContentTemp.setContent_extends(contentExtendsTemp);
		List<MessageContentBean> messageContentTemp = new ArrayList<MessageContentBean>();
		messageContentTemp.add(emoticonContentTemp);
		emoticonTemp.setContent(messageContentTemp);
		// The placeholder is appended straight into the adapter's list without scrolling;
		// onEmoticonItemClick scrolls after a delay.
		adapter.getData().add(emoticonTemp);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Finds the placeholder by its old send time, searching from the newest. If it is gone, for
	 * example removed by a reload, nothing is sent.
	 */
	private void executeReSendEmoticon(long sendEmoticonTime) {
		long time = System.currentTimeMillis();
		int position = -1;
		for(int i = adapter.getCount() - 1; i > -1; --i) {
			if(sendEmoticonTime == ((MessageBean) adapter.getItem(i)).getSendEmoticonTime()) {
				position = i;
				break;
			}
		}
		// After queueing, the placeholder's time is replaced with the new send time, so replies to
		// the earlier attempt no longer match it and only the new listeners update its status.
		if(position >= 0) {
			String url = ((GlobalVariable) getApplication()).getEmoticonSendAPI();
			Map<String, String> params = new HashMap<String, String>();
			params.put("order_id", orderId);
			params.put("expression_no", ((MessageBean) adapter.getItem(position)).getContent().get(0).getContent_extends().getNo());
			GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, 1, url, BaseJsonBean.class, new SendEmoticonSuccessListener(time),
					new SendEmoticonErrorListener(this, time), params);
			gsonRequest.setTag(TAG);
			requestQueue.add(gsonRequest);
			((MessageBean) adapter.getItem(position)).setSendEmoticonTime(time);
			((MessageBean) adapter.getItem(position)).setCreated_time(Util.getDateTimeStr(time, "MM-dd HH:mm"));
			((MessageBean) adapter.getItem(position)).setSendEmoticonStatus(MessageBean.SEND_EMOTICON_STATUS_SENDING);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Marks the newest placeholder with this send time as sent; addAdapterData later removes sent
	 * placeholders when server messages arrive.
	 */
	private void sendEmoticonSuccess(BaseJsonBean bean, long time) {
		for(int i = adapter.getCount() - 1; i > -1; --i) {
			if(time == ((MessageBean) adapter.getItem(i)).getSendEmoticonTime()) {
				((MessageBean) adapter.getItem(i)).setSendEmoticonStatus(MessageBean.SEND_EMOTICON_STATUS_SUCCESS);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Marks the placeholder as failed, leaving it in the list so it can be resent through
	 * reSendEmoticon.
	 */
	private void sendEmoticonError(VolleyError error, long time) {
		for(int i = adapter.getCount() - 1; i > -1; --i) {
			if(time == ((MessageBean) adapter.getItem(i)).getSendEmoticonTime()) {
				((MessageBean) adapter.getItem(i)).setSendEmoticonStatus(MessageBean.SEND_EMOTICON_STATUS_FAILED);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Holds the send time so the reply can find its placeholder.
	 */
	private class SendEmoticonSuccessListener implements Response.Listener<BaseJsonBean> {
		long mTime;
		public SendEmoticonSuccessListener(long time){
			mTime=time;
		}
		public void onResponse(BaseJsonBean bean) {
			sendEmoticonSuccess(bean, mTime);
		}
	}

	private class SendEmoticonErrorListener extends GsonErrorListener {
		long mTime;

		public SendEmoticonErrorListener(Context context, long time) {
			super(context);
			mTime = time;
		}

		public void onGsonErrorRespinse(VolleyError error) {
			sendEmoticonError(error, mTime);
		}
	}

	/**
	 * =============================红包=============================
	 */

	private void executeGrabPacket(String packetId) {
		// Asks the server to grab the packet for this order and shows the result dialog with the
		// returned tips and status.
		showLoadingView(false);
		String url = ((GlobalVariable) getApplication()).getPacketGrabAPI();
		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_ORDER_ID, orderId);
		params.put("red_id", packetId);
		GsonRequest<PacketResultBean> gsonRequest = new GsonRequest<PacketResultBean>(this, 1, url, PacketResultBean.class, new GrabPacketSuccessListener(),
				new GrabPacketErrorListener(this), params);
		gsonRequest.setTag(TAG);
		requestQueue.add(gsonRequest);
	}

	private void grabPacketSuccess(PacketResultBean bean) {
		dismissLoadingView();
		PacketResultDataBean dataBean = bean.getData();
		showPacketDailog(dataBean.getTips(), dataBean.getStatus());
	}

	private void grabPacketError(VolleyError error) {
		dismissLoadingView();
	}

	private class GrabPacketSuccessListener implements Response.Listener<PacketResultBean> {
		public void onResponse(PacketResultBean bean) {
			grabPacketSuccess(bean);
		}
	}

	private class GrabPacketErrorListener extends GsonErrorListener {
		public GrabPacketErrorListener(Context context) {
			super(context);
		}

		public void onGsonErrorRespinse(VolleyError error) {
			grabPacketError(error);
		}
	}

	/**
	 * 
	 * 显示顶部提示动画
	 * 
	 */

	private void showTopTips() {
		// The flag is set before animating, so later LOAD_NEW replies in status 2 or 17 do not
		// repeat the animation.
		if (!isAlreadyShowTips) {
			isAlreadyShowTips = true;
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.move_top_tips);
			tipsText.startAnimation(animation);
		}
	}

	/**
	 * 
	 * 显示取消弹出层
	 * 
	 * @param layoutID
	 */
	private void showCancelDailog(int layoutID) {
		// The layout varies by status (chosen in onCancelClick); confirming sends the cancel
		// request, and the text the dialog passes back is not used.
		ExposeDialog exposeDialog = new ExposeDialog(this, layoutID, new OnConfirm2ClickListener() {
			@Override
			public void onConfirmClick(String exposeString) {
				executeCancel();

			}
		});

		exposeDialog.show();
	}

	/**
	 * 
	 * 显示抢红包dialog
	 * 
	 * @param content
	 */
	private Dialog packetDialog;

	/**
	 * The dialog view is built only while packetDialog is null. Any dismissal clears it so the next grab
	 * result builds fresh content. Status values outside 0..3 keep the layout's default title
	 * image.
	 */
	private void showPacketDailog(String content, int status) {
		if (packetDialog == null) {
			packetDialog = new Dialog(this, R.style.cornersDialog);
			View view = LayoutInflater.from(this).inflate(R.layout.bargain_chatroom_packet_tips_dialog_layout, null);
			ImageView titleIV = (ImageView) view.findViewById(R.id.titleIV);
			switch (status) {
			case 0:
				titleIV.setImageResource(R.drawable.img_chatroom_packet_tips0);
				break;
			case 1:
				titleIV.setImageResource(R.drawable.img_chatroom_packet_tips1);
				break;
			case 2:
				titleIV.setImageResource(R.drawable.img_chatroom_packet_tips2);
				break;
			case 3:
				titleIV.setImageResource(R.drawable.img_chatroom_packet_tips3);
				break;
			}
			TextView contentText = (TextView) view.findViewById(R.id.contentTV);
			contentText.setText(content);
			TextView confirmTV = (TextView) view.findViewById(R.id.confirmTV);
			confirmTV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The field is cleared right away so a new grab result builds a fresh dialog
					// even before the dismiss callback runs.
					packetDialog.dismiss();
					packetDialog = null;
				}
			});
			packetDialog.setContentView(view);
			packetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The identity check keeps a late dismiss callback of an old dialog from
					// clearing a newer one stored in the field.
					if (packetDialog == dialog) {
						packetDialog = null;
					}
				}
			});
		}
		packetDialog.show();
		// Width is set after show() so the dialog spans the full screen width with height fitted
		// to content.
		WindowManager.LayoutParams lp = packetDialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		packetDialog.getWindow().setAttributes(lp);

	}

	/**
	 * Toggles the emoticon panel: any open panel is closed first, and a new emoticon panel is
	 * pushed unless the emoticon panel was the one open. With the more panel open, one tap closes
	 * it and opens emoticons.
	 */
	private void pushOrPopupEmoticonFragment() {
		boolean isOpened = false;
		boolean isCurrentOpened = false;
		Fragment activeFragment = activeFragment();
		if (activeFragment != null) {
			isOpened = true;
			if (activeFragment == emoticonFragment) {
				isCurrentOpened = true;
			}
		}
		if (isOpened) {
			popupAllFragment();
		}
		if (!isCurrentOpened) {
			emoticonFragment = FragmentBuilder.getFragment(BargainChatEmoticonFragment.class, null);
			pushFragment(R.id.chat_room_fragment_layout, emoticonFragment, true);
			emoticonImage.setImageResource(R.drawable.bargain_chat_emoticon_open);
			// Scrolling waits 200 ms so the list has shrunk for the panel before moving to its
			// end.
			changeListViewEnd(200);
		}
	}

	/**
	 * Same toggle as the emoticon panel; the entries shown are the visibleMoreItems current when
	 * the panel opens.
	 */
	private void pushOrPopupMoreFragment() {
		boolean isOpened = false;
		boolean isCurrentOpened = false;
		Fragment activeFragment = activeFragment();
		if (activeFragment != null) {
			isOpened = true;
			if (activeFragment == moreFragment) {
				isCurrentOpened = true;
			}
		}
		if (isOpened) {
			popupAllFragment();
		}
		if (!isCurrentOpened) {
			moreFragment = BargainChatMoreFragment.newInstance(visibleMoreItems);
			pushFragment(R.id.chat_room_fragment_layout, moreFragment, true);
			changeListViewEnd(200);
		}
	}

	/**
	 * Pops the panel and forgets both references, so the next toggle treats every panel as closed,
	 * then resets the emoticon icon.
	 */
	private void popupAllFragment() {
		popupFragment();
		if (emoticonFragment != null) {
			emoticonFragment = null;
		}
		if (moreFragment != null) {
			moreFragment = null;
		}
		emoticonImage.setImageResource(R.drawable.bargain_chat_emoticon_close);
	}

	private void startSurveyWebActivity() {

		Intent intent = new Intent(this, HomeWebView.class);
		// The survey address is the fixed URL with the order id appended.
		intent.putExtra("url", GlobalVariable.WENJUAN_WAP_URL + orderId);
		intent.putExtra("title", "完善购车信息");
		startActivity(intent);
	}

	private void startReportNewActivity() {
		Intent reportIntent = new Intent(this, ReportNewActivity.class);
		reportIntent.putExtra(KEY_ORDER_ID, orderId);
		startActivity(reportIntent);
        ((GlobalVariable) getApplication()).umengEvent(this,"REPORT_CLICK");
	}
	
	private void startFeedbackDetilActivity() {
		// Needs order data for the feedback id; in non-order rooms dataBean is null and nothing
		// opens.
		if(dataBean != null){
			Intent reportIntent = new Intent(this, FeedbackDetilActivity.class);
			reportIntent.putExtra("feedbacks_id", dataBean.getFeed_back_id());
			startActivity(reportIntent);
		}
	}

	private void startBargainPayActivity() {
		// Builds the pay screen's data from the current order reply; nothing happens if no order
		// data has arrived.
		if (dataBean != null) {
			BargainGenerateModelBean modelBean = new BargainGenerateModelBean();
			modelBean.setGuide_price(dataBean.getModel().getGuide_price());
			modelBean.setModel_name(dataBean.getModel().getModel_name());
			modelBean.setTransacted_price(dataBean.getModel().getTransacted_price());

			BargainGenerateBean bean = new BargainGenerateBean();
			bean.setBargain_money(dataBean.getBargain_money());
			bean.setModel(modelBean);
			bean.setOrder_id(orderId);
			bean.setPay_notice(dataBean.getPay_notice());
			bean.setNotice_text(dataBean.getNotice_text());
			bean.setNotice_expired_seconds(dataBean.getNotice_expired_seconds());
			bean.setPre_payments(dataBean.getPre_payments());
			bean.setUser_cashes(dataBean.getUser_cashes());
			bean.setPre_payment_selected(dataBean.getPre_payment_selected());
			bean.setCoupon(dataBean.getCoupon());
			bean.setAction(1);
			Intent payIntent = new Intent(this, BargainPayActivity.class);
			payIntent.putExtra("data", bean);
			startActivity(payIntent);
            ((GlobalVariable) getApplication()).umengEvent(this,"PAY_AND_BALANCE");
		}
	}

	/**
	 * Passes the same pay data as startBargainPayActivity except the coupon. Type 2 sends the id
	 * as solution_id and any other type as demand_id.
	 */
	private void startSolutionActivity(String order_status , int type,String id) {
		if (dataBean != null) {
			Intent intent = new Intent(this, SolutionDetailActivity.class);
			BargainGenerateModelBean modelBean = new BargainGenerateModelBean();
			modelBean.setGuide_price(dataBean.getModel().getGuide_price());
			modelBean.setModel_name(dataBean.getModel().getModel_name());
			modelBean.setTransacted_price(dataBean.getModel().getTransacted_price());
	
			BargainGenerateBean bean = new BargainGenerateBean();
			bean.setBargain_money(dataBean.getBargain_money());
			bean.setModel(modelBean);
			bean.setOrder_id(orderId);
			bean.setPay_notice(dataBean.getPay_notice());
			bean.setNotice_text(dataBean.getNotice_text());
			bean.setNotice_expired_seconds(dataBean.getNotice_expired_seconds());
			bean.setPre_payments(dataBean.getPre_payments());
			bean.setUser_cashes(dataBean.getUser_cashes());
			bean.setPre_payment_selected(dataBean.getPre_payment_selected());
			bean.setAction(1);
			intent.putExtra("pay", bean);
			intent.putExtra("feed_back_id", dataBean.getFeed_back_id());
			intent.putExtra("order_status", order_status);
			intent.putExtra("type", type);
			intent.putExtra("order_id", orderId);
			if(2 == type){
				intent.putExtra("solution_id", id);
			}else{
				intent.putExtra("demand_id", id);
			}
			startActivity(intent);
		}
	}
	/**
	 * The type distinguishes editing targets for the edit screen; onButtonClick passes 1 in status
	 * 2.
	 */
	private void startSolutionEditActivity(int type) {
		Intent intent = new Intent(this, SolutionDetailEditActivity.class);
		intent.putExtra("type", type);
		intent.putExtra(KEY_ORDER_ID, orderId);
		startActivity(intent);
	}

	private void startBargainDemandActivity() {
		((GlobalVariable) getApplication()).umengEvent(this,"IMPROVE_DEMAND_FOR_CARS");
		Intent demandIntent = new Intent(this, BargainDemandActivity.class);
		demandIntent.putExtra(KEY_ORDER_ID, orderId);
		startActivity(demandIntent);
	}

	private void startConfirmBuyCarNewActivity() {
		Intent confirmIntent = new Intent(this, ConfirmBuyCarNewActivity.class);
		confirmIntent.putExtra(KEY_ORDER_ID, orderId);
		startActivity(confirmIntent);
	}

	private void startCallActivity() {
		((GlobalVariable) getApplication()).umengEvent(this,"BALANCE_ORDER_DETAIL_SERVICE_CALL");
		// Opens the dialer with the service number from resources, dashes removed ("12-34" becomes
		// "1234"); ACTION_DIAL only prefills and places no call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.nordedor_tel_num).replace("-", "")));
		startActivity(intent);
	}

	private void startChatRoomInfoActivity() {
		Intent intent = new Intent(this, ChatRoomInfoActivity.class);
		// Each mode passes the id that identifies its room; the home room passes only the region,
		// and the ask-price room passes no region.
		switch (type) {
		case TYPE_ORDER:
			intent.putExtra(KEY_ORDER_ID, orderId);
			break;
		case TYPE_NON_ORDER_HOME:
			intent.putExtra("region_id", regionId);
			break;
		case TYPE_NON_ORDER_MODEL:
			intent.putExtra(KEY_MODEL_ID, modelId);
			intent.putExtra("region_id", regionId);
			break;
		case TYPE_NON_ORDER_ASKPRICE:
			intent.putExtra(KEY_ASK_PRICE_ID, askPriceId);
			break;
		}
		startActivity(intent);
	}

	public void startBargainSalesInfoActivity(String saleId) {
		Intent intent = new Intent(this, BargainSalesInfoActivity.class);
		intent.putExtra("order_id", orderId);
		intent.putExtra("sales_id", saleId);
		startActivity(intent);
	}

	public void startPersonalInfoActivity() {
		Intent intent = new Intent(this, PersonalInfoActivity.class);
		startActivity(intent);
	}

	public void startBargainLaunchActivity() {
		Intent intent = new Intent(this, BargainLaunchActivity.class);
		// The launch source is forwarded unchanged when present; non-order modes also set
		// onekey_flg and their id.
		if(getIntent().hasExtra("source")){
			intent.putExtra("source", getIntent().getStringExtra("source"));
		}
		switch (type) {
		case TYPE_NON_ORDER_HOME:
			intent.putExtra("onekey_flg", true);
			break;
		case TYPE_NON_ORDER_MODEL:
			intent.putExtra(KEY_MODEL_ID, modelId);
			intent.putExtra("onekey_flg", true);
			break;
		case TYPE_NON_ORDER_ASKPRICE:
			intent.putExtra(KEY_ASK_PRICE_ID, askPriceId);
			intent.putExtra("onekey_flg", true);
			break;
		}
		startActivity(intent);
	}

	public void startProtocolWebActivity(String url) {
		Intent intent = new Intent(this, HomeWebView.class);
		intent.putExtra("url", url);
		intent.putExtra("title", "支付定金协议");
		startActivity(intent);
	}

	public void startBargainDepositPayActivity() {
		Intent intent = new Intent(this, BargainDepositPayActivity.class);
		intent.putExtra("order_id", orderId);
		// Reads the bargain money from dataBean, so it relies on order data having arrived.
		intent.putExtra("price",FormatUtils.formatPrice(Double.valueOf(dataBean.getBargain_money())));
		
		startActivity(intent);
	}

	private void startSendRedPacketsActivity(){
		Intent intent = new Intent(this, SendRedPacketsActivity.class);
		intent.putExtra("order_id", orderId);
		startActivity(intent);
	}
	
	
	/**
	 * Notifies other screens that their order list should reload.
	 */
	private void sendRefreshBargainOrderList() {
		Intent intent = new Intent("refresh_bargain_order_list");
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Carries this order id and close_tip_flg; InitReceiver in this activity listens for the same
	 * action.
	 */
	private void sendHomeOrderTipBroadcast() {
		Intent intent = new Intent("home_order_tip_broadcast");
		intent.putExtra(KEY_ORDER_ID, orderId);
		intent.putExtra("close_tip_flg", true);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Exposes the emoticon image cache created in onCreate and closed in onDestroy.
	 */
	public DiskLruCacheHelper getEmoticonCacheHelper() {
		return emoticonCacheHelper;
	}

	/**
	 * Listens to the socket helper's broadcasts; a connect event subscribes again, and an update
	 * event for this order's channel pulls new messages.
	 */
	private class SocketReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String event = intent.getStringExtra("event");
				if(StringUtils.equals(event, "connect")){
					subscribe();
				}
				// Reads the current field, which InitReceiver may have switched to another order
				// since registration.
				String orderId = BargainOrderChatRoomActivity.this.orderId;
				if (StringUtils.isNotBlank(orderId) && StringUtils.equals(event, "bargain_update_" + orderId)) {
					executeLoadNew();
				}
			}
		}
	}

	/**
	 * Switches the room to the order named in a home tip broadcast: for a different id the socket
	 * channel moves to the new order first, then executeInit reloads from cache and server.
	 * Broadcasts without an order id are ignored.
	 */
	private class InitReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("home_order_tip_broadcast")) {
				String tempOrderId = intent.getStringExtra("order_id");
				if (tempOrderId != null) {
					if (!tempOrderId.equals(orderId)) {
						unsubscribe();
						orderId = tempOrderId;
						subscribe();
					}
					executeInit();
				}
			}
		}
	}

	/**
	 * Loads asynchronously through the application's loader under TAG; the image view becomes
	 * visible only when a drawable arrives.
	 */
	private void loadImage(String url, final ImageView imageView) {
		AsyncImageLoader imageLoader = ((GlobalVariable) getApplication()).getAsyncImageLoader();
		imageLoader.loadDrawable(url, TAG, new ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}

	/**
	 * The channel name is bargain_update_ plus the order id, matching the event name
	 * SocketReceiver checks; blank ids skip subscribing.
	 */
	private void subscribe(){
		Log.e(TAG, "subscribe");
		if(StringUtils.isNotBlank(orderId)){
			SocketIOHelper socketIOHelper = ((GlobalVariable) getApplication()).getSocketIOHelper();
			socketIOHelper.subscribe("bargain_update_" + orderId);
		}
	}
	
	private void unsubscribe(){
		Log.e(TAG, "unsubscribe");
		if(StringUtils.isNotBlank(orderId)){
			SocketIOHelper socketIOHelper = ((GlobalVariable) getApplication()).getSocketIOHelper();
			socketIOHelper.unsubscribe("bargain_update_" + orderId);
		}
	}
	
	/**
	 * Holds the activity weakly so queued messages, such as the eight-second timer, do not keep a
	 * finished activity alive; messages arriving after it is collected are dropped.
	 */
	public static class HandlerExt extends Handler {
		private WeakReference<BargainOrderChatRoomActivity> weakReference;

		public HandlerExt(BargainOrderChatRoomActivity activity) {
			weakReference = new WeakReference<BargainOrderChatRoomActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BargainOrderChatRoomActivity activity = weakReference.get();
			if (activity != null) {
				switch (msg.what) {
				case MESSAGE_EXECUTE_INIT:
					activity.executeInit();
					break;
				case MESSAGE_EXECUTE_LOAD_OLD:
					activity.executeLoadOld();
					break;
				case MESSAGE_EXECUTE_LOAD_NEW:
					activity.executeLoadNew();
					break;
				case MESSAGE_EXECUTE_GRAB_PACKET:
					activity.executeGrabPacket((String) msg.obj);
					break;
				case MESSAGE_RESEND_EMOTICON_PACKET:
					// The send time was boxed into a Long by reSendEmoticon and is unboxed here.
					long sendEmoticonTime = (Long) msg.obj;
					activity.executeReSendEmoticon(sendEmoticonTime);
					break;
				case MESSAGE_CLICK_SEND_PACKET:
					activity.onSendPacketClick();
					break;
				case MESSAGE_CLICK_FAQ:
					activity.onFaqClick();
					break;
				case MESSAGE_CLICK_CANCEL:
					activity.onCancelClick();
					break;
				case MESSAGE_CLICK_CALL:
					activity.onCallClick();
					break;
					
					
				case MESSAGE_GIFT_CASH_ANIMATION_SHOW:
					// arg1 99 closes the animation dialog after its timeout
					if(1 == msg.arg1) {
						activity.showGiftCashAnimationDialog((AnimateData)msg.obj);
					} else if(2 == msg.arg1) {
						activity.showGiftCashTwoDialog((AnimateData)msg.obj);
					} else if(3 == msg.arg1) {
						activity.showGiftCashThreeDialog((AnimateData)msg.obj);
					} else if(99 == msg.arg1) {
						// The timer closes the fragment only if it is still the current one and
						// visible, so an old timer cannot close a newer animation shown later.
						if(activity.animationDialogFragment != null && activity.animationDialogFragment == msg.obj && activity.animationDialogFragment.isVisible()) {
							activity.animationDialogFragment.dismiss();
							activity.animationDialogFragment = null;
						}
					}
					break;
					
				}
			}
		}
	}

	/**
	 * Posts through the handler so the grab runs on the main thread on a later loop turn, whatever
	 * the caller's context.
	 */
	public void sendMessageGrabPacket(String pocketId) {
		Message message = handler.obtainMessage();
		message.what = MESSAGE_EXECUTE_GRAB_PACKET;
		message.obj = pocketId;
		handler.sendMessage(message);
	}
	
	
	/**
	 * The send time identifies which placeholder to resend; it is autoboxed into msg.obj.
	 */
	public void reSendEmoticon(long sendEmoticonTime) {
		Message message = handler.obtainMessage();
		message.what = MESSAGE_RESEND_EMOTICON_PACKET;
		message.obj = sendEmoticonTime;
		handler.sendMessage(message);
	}

	/**
	 * These click entry points let other components trigger the send-packet, FAQ, cancel and call
	 * actions through HandlerExt.
	 */
	public void sendMessageClickSendPacket() {
		handler.sendEmptyMessage(MESSAGE_CLICK_SEND_PACKET);
	}

	public void sendMessageClickFaq() {
		handler.sendEmptyMessage(MESSAGE_CLICK_FAQ);
	}

	public void sendMessageClickCancel() {
		handler.sendEmptyMessage(MESSAGE_CLICK_CANCEL);
	}

	public void sendMessageClickCall() {
		handler.sendEmptyMessage(MESSAGE_CLICK_CALL);
	}

	/**
	 * Records the analytics event and opens the room info screen for the current mode.
	 */
	private void onChatItemClick() {
		((GlobalVariable) getApplication()).umengEvent(this,"ROOM_SETTING");
		startChatRoomInfoActivity();
	}

	/**
	 * Statuses whose button is disabled in assignContentView, and any status not listed, do
	 * nothing here. Status 0 covers non-order rooms, whose button starts a new bargain.
	 */
	private void onButtonClick() {
		switch (currStatus) {
		case 0:
			((GlobalVariable) getApplication()).umengEvent(this,"BARGAIN_START");
			startBargainLaunchActivity();
			break;
		case 1:
			((GlobalVariable) getApplication()).umengEvent(this,"PAY_THE_BOND");
			startBargainPayActivity();
			break;
		case 2:
			startSolutionEditActivity(1);
			break;
		case 3:
			((GlobalVariable) getApplication()).umengEvent(this,"BOND_USE");
			startConfirmBuyCarNewActivity();
			break;
		case 15:
			((GlobalVariable) getApplication()).umengEvent(this,"COMPLEMENT_REQUIRE_BUTTON");
			startBargainDemandActivity();
			break;
		case 18:
			((GlobalVariable) getApplication()).umengEvent(this,"DEPOSIT_PAY_CLICK");
			startBargainDepositPayActivity();
			break;
		case 19:
			((GlobalVariable) getApplication()).umengEvent(this,"DEPOSIT_SUCCESS_CLICK");
			startConfirmBuyCarNewActivity();
			break;
		}
	}

	private void onEmoticonClick() {
		((GlobalVariable) getApplication()).umengEvent(this,"EXPRESSION_CLICK");
		pushOrPopupEmoticonFragment();
	}

	/**
	 * Statuses 18 and 19 record an extra analytics event before the panel toggles.
	 */
	private void onMoreClick() {
		((GlobalVariable) getApplication()).umengEvent(this,"MORE_CLICK_BUTTON");
		if(currStatus == 18){
			((GlobalVariable) getApplication()).umengEvent(this,"DEPOSIT_MORE_CLICK");
		}else if(currStatus == 19){
			((GlobalVariable) getApplication()).umengEvent(this,"DEPOSIT_SUCCESS_MORE_CLICK");
		}
		pushOrPopupMoreFragment();
	}

	private void onSendPacketClick(){
		popupAllFragment();
		startSendRedPacketsActivity();
	}
	
	private void onFaqClick() {
		((GlobalVariable) getApplication()).umengEvent(this,"QUESTION_ANSWER");
		popupAllFragment();
		executeAddFaq();
	}

	/**
	 * Only statuses 1, 2, 3, 15, 17, 18 and 19 open a cancel dialog, each with its own layout;
	 * other statuses only close the panels and record the event.
	 */
	private void onCancelClick() {
		popupAllFragment();
		((GlobalVariable) getApplication()).umengEvent(this,"BARGAIN_CANCEL");
		switch (currStatus) {
		case 1:
		case 15:
			showCancelDailog(R.layout.bargain_order_cancel_dialog2_layout);
			break;
		case 2:
			showCancelDailog(R.layout.bargain_order_cancel_dialog5_layout);
			break;
		case 3:
			showCancelDailog(R.layout.bargain_order_cancel_dialog_layout);
			break;
		case 17:
			showCancelDailog(R.layout.bargain_order_cancel_dialog6_layout);
			break;
		case 18:
			showCancelDailog(R.layout.bargain_order_cancel_dialog18_layout);
			break;
		case 19:
			showCancelDailog(R.layout.bargain_order_cancel_dialog19_layout);
			break;
		}
	}

	/**
	 * Panels are closed first so the dialer does not return to an open panel.
	 */
	private void onCallClick() {
		
		popupAllFragment();
		((GlobalVariable) getApplication()).umengEvent(this,"CONTACT_SERVICE");
		if(currStatus == 18){
			((GlobalVariable) getApplication()).umengEvent(this,"DEPOSIT_SERVICE_CLICK");
		}else if(currStatus == 19){
			((GlobalVariable) getApplication()).umengEvent(this,"DEPOSIT_SUCCESS_SERVICE_CLICK");
		}
		startCallActivity();
	}

	/**
	 * Sends the emoticon, then scrolls to the end after 200 ms so the new placeholder comes into
	 * view.
	 */
	public void onEmoticonItemClick(String emoticonId) {
		executeSendEmoticon(emoticonId);
		changeListViewEnd(200);
	}

	/**
	 * =============================事件=============================
	 */

	@Override
	public void onClick(View v) {
		// Dispatches the bottom bar buttons, the red envelope banner and sales avatars by view id.
		switch (v.getId()) {
		case R.id.chat_room_button_text:
			onButtonClick();
			break;
		case R.id.chat_room_emoticon_image:
			onEmoticonClick();
			break;
		case R.id.chat_room_more_image:
			onMoreClick();
			break;
		case R.id.red_envelope_view:
			// The red envelope page opens only when the reply carries a non-blank URL, with
			// sharing turned off.
			if(StringUtils.isNotBlank(dataBean.getRed_envelope_url())){
				Intent it = new Intent(this, HomeWebView.class);
				it.putExtra("url", dataBean.getRed_envelope_url());
				it.putExtra("share_flg", false);
				startActivity(it);
			}
			
			break;
		case R.id.avatar:
			// The avatar view must carry its MessageBean as its tag; the sales id is read from it.
			String salesId = ((MessageBean) v.getTag()).getSales().getSales_id();
			startBargainSalesInfoActivity(salesId);
            ((GlobalVariable) getApplication()).umengEvent(this,"SALES_PORTRAIT");
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With a header view the list reports id -1 for the header, so only message rows pass; id
		// is then the adapter index, e.g. tapping list position 3 gives id 2.
		if (id >= 0) {
			MessageBean messageBean = (MessageBean) adapter.getItem((int) id);
			switch (messageBean.getType()) {
			case MessageBean.TYPE_TEXT:
				// Text messages react only at order status 4 when the first content entry has type
				// 11, opening the feedback detail.
				if(messageBean.getOrder_status() == 4 && messageBean.getContent().get(0).getContent_type() == 11) {
					startFeedbackDetilActivity();
				}
				break;
			case MessageBean.TYPE_PROMPT:
				// Prompt rows store a status integer in their view tag; 2 dials the service line
				// and any other value goes through executeCheck, which opens a screen only for 3
				// to 6.
				if (view.getTag() != null) {
					int status = (Integer) view.getTag();
					switch (status) {
					case 2:
						((GlobalVariable) getApplication()).umengEvent(this,"CONTACT_SERVICE_CALL");
						startCallActivity();
						break;
					default:
						executeCheck(status);
						break;
					}
				}
				break;
			// Drafts open the demand screen after the server check for type 5 passes.
			case MessageBean.TYPE_DRAFT:
				executeCheck(5);
				break;
			case MessageBean.TYPE_PERFECT:
			case MessageBean.TYPE_ADJUST:
			case MessageBean.TYPE_PROVIDE:
			case MessageBean.TYPE_LOCKED:
			case MessageBean.TYPE_TRADED: {
				((GlobalVariable) getApplication()).umengEvent(this,"PLAN_DETAIL");
				// Traded messages in statuses 18 and 19 add their own analytics event before the
				// solution screen opens.
				if (currStatus == 18
						&& messageBean.getType() == MessageBean.TYPE_TRADED) {
					((GlobalVariable) getApplication()).umengEvent(this,"DEPOSIT_DETAILS_CLICK");
				} else if(currStatus == 19
						&& messageBean.getType() == MessageBean.TYPE_TRADED){
					((GlobalVariable) getApplication()).umengEvent(this,"DEPOSIT_SUCCESS_DETAILS_CLICK");
				}
				// Sales messages open as type 2 with their solution id; the user's own open as
				// type 1 with their demand id.
				startSolutionActivity(String.valueOf(messageBean.getOrder_status()),messageBean.isIs_sales()?2:1,messageBean.isIs_sales()?messageBean.getBargain_solution_id():messageBean.getBargain_demand_id());
			}
				break;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging starts once scrolling stops with the header or first message at the top: first
		// visible position 0 or 1 gives 0 or less and calls executeLoadOld.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (listView.getFirstVisiblePosition() - 1 <= 0) {
				executeLoadOld();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}
	
	private GiftCashAnimationDialogFragment animationDialogFragment;
	private AlertDialog giftCashDialog = null;
	
	/**
	 * Converts 300 by 240 dip to pixels for the animation view, e.g. density 2.0 gives 600 by 480
	 * pixels, centred in its frame.
	 */
	private void showGiftCashAnimationDialog(AnimateData animateData){
		int animationW = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
		int animationH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getResources().getDisplayMetrics());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(animationW , animationH , Gravity.CENTER);
		showGiftCashAnimationDialog(R.drawable.bargain_chat_gift_cash_animation, layoutParams , animateData);
	}
	
	private void showGiftCashAnimationDialog(int animResId, FrameLayout.LayoutParams layoutParams, final AnimateData animateData) {
		// Skipped while isPaused() reports true; an earlier animation fragment is dismissed so
		// only one shows.
		if (!isPaused()) {
			if (animationDialogFragment != null) {
				animationDialogFragment.dismiss();
				animationDialogFragment = null;
			}
			animationDialogFragment = GiftCashAnimationDialogFragment.newInstance(animResId);
			animationDialogFragment.setAnimationViewLayoutParams(layoutParams);
			animationDialogFragment.show(getSupportFragmentManager(), TAG);
			animationDialogFragment.setOnBaseDialogListener(new BaseDialogFragment.OnBaseDialogListener() {

				@Override
				public void onCancel(BaseDialogFragment dialogFragment, Bundle resultBundle) {
											
				}

				@Override
				public void onDismiss(BaseDialogFragment dialogFragment, Bundle resultBundle) {
					if (animationDialogFragment != null) {
						animationDialogFragment = null;
					}
				}
			});
			animationDialogFragment.setOnAnimationViewClickListener(new GiftCashAnimationDialogFragment.OnAnimationViewClickListener() {
				@Override
				public void onAnimationViewClick() {
					// Tapping the animation replaces it with the first gift dialog for the same
					// data.
					animationDialogFragment.dismiss();
					animationDialogFragment = null;
					showGiftCashOneDialog(animateData);
				}
			});

			// Schedules the close timer eight seconds out with this fragment as obj, so HandlerExt
			// can confirm it is still the one showing.
			Message msg = new Message();
			msg.what = MESSAGE_GIFT_CASH_ANIMATION_SHOW;
			msg.arg1 = 99;
			msg.obj = animationDialogFragment;
			handler.sendMessageDelayed(msg, 8000);
		}
	}
	
	/**
	 * Any earlier gift dialog is dismissed and dropped first, so only one is kept in
	 * giftCashDialog, which onDestroy also dismisses.
	 */
	private void showGiftCashOneDialog(AnimateData animateData){
		if(giftCashDialog != null){
			if(giftCashDialog.isShowing()){
				giftCashDialog.dismiss();
			}
			giftCashDialog = null;
		}
		
		giftCashDialog = new AlertDialog.Builder(this, R.style.cornersDialog).create();
		View layout = LayoutInflater.from(this).inflate(R.layout.bargain_order_gift_cash_one_dialog, null);
		TextView moneyTV = (TextView) layout.findViewById(R.id.moneyTV);
		// Money and title come from the animation data; the rules text is fixed.
		moneyTV.setText(animateData.getMoney());
		TextView titleTV = (TextView) layout.findViewById(R.id.titleTV);
		titleTV.setText(animateData.getTitle());
		TextView contentTV = (TextView) layout.findViewById(R.id.contentTV);
		contentTV.setText("使用规则：与带有   标识的销售成交提车后可提现。");
		// characters 9..10 are replaced by the sales service icon
		Util.replaceImageBySpannable(contentTV, getResources().getDrawable(R.drawable.ic_sales_service), Util.dipTopx(16.0f, getResources().getDisplayMetrics().density), Util.dipTopx(16.0f, getResources().getDisplayMetrics().density), 9, 10);
		layout.findViewById(R.id.cancelTV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				giftCashDialog.dismiss();
			}
		});
		layout.findViewById(R.id.confirmTV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BargainOrderChatRoomActivity.this,MyCashGiftActivity.class);
				startActivity(intent);
				giftCashDialog.dismiss();
			}
		});
		// The window is widened after show() and the layout attached last, replacing the dialog's
		// default content.
		giftCashDialog.show();
		WindowManager.LayoutParams lp = giftCashDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        giftCashDialog.getWindow().setAttributes(lp);
        giftCashDialog.setContentView(layout);
	}
	
	/**
	 * Shows title and tips from the animation data; the close button is the only action.
	 */
	private void showGiftCashTwoDialog(AnimateData animateData){
		if(giftCashDialog != null){
			if(giftCashDialog.isShowing()){
				giftCashDialog.dismiss();
			}
			giftCashDialog = null;
		}
		
		giftCashDialog = new AlertDialog.Builder(this, R.style.cornersDialog).create();
		View layout = LayoutInflater.from(this).inflate(R.layout.bargain_order_gift_cash_two_dialog, null);
		TextView titleTV = (TextView) layout.findViewById(R.id.titleTV);
		titleTV.setText(animateData.getTitle());
		TextView contentTV = (TextView) layout.findViewById(R.id.contentTV);
		contentTV.setText(animateData.getTips());
		layout.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				giftCashDialog.dismiss();
			}
		});
		giftCashDialog.show();
		WindowManager.LayoutParams lp = giftCashDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        giftCashDialog.getWindow().setAttributes(lp);
        giftCashDialog.setContentView(layout);
	}
	
	/**
	 * Like the second dialog, but its confirm button opens a share dialog filled from the
	 * animation data's share fields, leaving this dialog open.
	 */
	private void showGiftCashThreeDialog(final AnimateData animateData){
		if(giftCashDialog != null){
			if(giftCashDialog.isShowing()){
				giftCashDialog.dismiss();
			}
			giftCashDialog = null;
		}
		
		giftCashDialog = new AlertDialog.Builder(this, R.style.cornersDialog).create();
		View layout = LayoutInflater.from(this).inflate(R.layout.bargain_order_gift_cash_three_dialog, null);
		TextView titleTV = (TextView) layout.findViewById(R.id.titleTV);
		titleTV.setText(animateData.getTitle());
		TextView contentTV = (TextView) layout.findViewById(R.id.contentTV);
		contentTV.setText(animateData.getTips());
		layout.findViewById(R.id.confirmTV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareDialog shareDialog = new ShareDialog(BargainOrderChatRoomActivity.this,127);
				shareDialog.setShareContent(animateData.getShare().getUrl(),animateData.getShare().getImg_url(),animateData.getShare().getContent(),animateData.getShare().getTitle());
				shareDialog.show();
			}
		});
		layout.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				giftCashDialog.dismiss();
			}
		});
		giftCashDialog.show();
		WindowManager.LayoutParams lp = giftCashDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        giftCashDialog.getWindow().setAttributes(lp);
        giftCashDialog.setContentView(layout);
	}
}
