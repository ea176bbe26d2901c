/*
 * Turns Umeng custom push messages into Android notifications. processCustomMessage keeps each
 * UMessage under its msg_id and reads title, text and ticker from the custom JSON. It converts the
 * extra map into a JPushMessageBean, parsing any content_extra entry separately, and hands that
 * bean to the application object. The bean's content type then picks the notification's look and
 * what a tap opens. Most types open a two-activity stack from one of the private getIntentsFor
 * helpers: HomeActivity on a chosen tab at the bottom and a detail screen on top. One shared
 * instance comes from getInstance, and kept messages can later be fetched or dropped by msg_id.
 */
package cn.com.dordevel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import cn.com.dordevel.bargain.BargainOrderChatRoomActivity;
import cn.com.dordevel.beans.JPushMessageBean;
import cn.com.dordevel.choosecar.AskPriceDetailActivity;
import cn.com.dordevel.choosecar.MaintenanceOrderActivity;
import cn.com.dordevel.choosecar.RelatedDiscussionActivity;
import cn.com.dordevel.choosecar.SeriesActivity;
import cn.com.dordevel.choosecar.SeriesReputationListActivity;
import cn.com.dordevel.discuss.NewDiscussDetailActivity;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.more.FeedbackDetilActivity;
import cn.com.dordevel.more.MyAccountActivity;
import cn.com.dordevel.more.MyNoticeListActivity;
import cn.com.dordevel.special.CheapCarDetailActivity;
import cn.com.dordevel.special.SpecialCarDetailActivity;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.widget.HomeWebView;

import com.google.gson.Gson;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Lazily created singleton, so msg_list and the cached NotificationManager live as long as the
 * process keeps the instance.
 */
public class UmengPushUtil {
	/**
	 * Reused for every parse of the custom payload, the extras and the nested content_extra
	 * string.
	 */
	private Gson gson = new Gson();
	private static final String TAG = "UmengPushUtil";
	/**
	 * Extras key whose value is itself a JSON string, so it is split off and parsed into its own
	 * type rather than mapped together with the flat extras.
	 */
	private static final String CONTENT_EXTRA = "content_extra";
	/**
	 * Messages keyed by msg_id. An entry is added on every processCustomMessage call and leaves
	 * only through removeUMesssage. A repeated msg_id replaces the earlier message.
	 */
	private HashMap<String, UMessage> msg_list = new HashMap<String, UMessage>();
	private static UmengPushUtil me;
	/**
	 * Fetched again from the application object at the start of each processCustomMessage call.
	 */
	private NotificationManager nm;

	/**
	 * Private so the only way to get an instance is getInstance.
	 */
	private UmengPushUtil() {
	}

	/**
	 * Returns the message stored under key, or null when nothing was stored or it has already been
	 * removed.
	 */
	public UMessage getUMessage(String key) {
		return msg_list.containsKey(key) ? msg_list.get(key) : null;
	}
	
	/**
	 * Drops the stored message. An unknown key is a no-op.
	 */
	public void removeUMesssage(String key) {
		if(msg_list.containsKey(key)) {
			msg_list.remove(key);
		}
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static UmengPushUtil getInstance() {
		if (me == null) {
			me = new UmengPushUtil();
		}
		return me;
	}

	/**
	 * Records the message, parses its payloads, publishes the parsed bean to the application, then
	 * posts at most one notification chosen by content type. Types not listed below post nothing,
	 * though the message is still stored and the bean still published.
	 */
	public void processCustomMessage(Context context, UMessage umsg) {
		// The application context is cast to GlobalVariable here, before the try block, so an
		// application of another class throws ClassCastException to the caller instead of being
		// logged.
		nm = ((GlobalVariable) context.getApplicationContext())
				.getNm();
		int notifactionId = (int) System.currentTimeMillis() / 1000;
		// The request code is shared by every PendingIntent this call creates.
		int requestCode = (int) System.currentTimeMillis();

		// The message is stored before any parsing, so it stays retrievable by msg_id even when
		// the parsing below fails.
		msg_list.put(umsg.msg_id, umsg);
		
		// These stay empty strings when the custom payload yields no MessageBean, for example when
		// umsg.custom is null, because Gson returns null for null input.
		String title = "";
		String text = "";
		String ticker = "";
		String message_type = "";
		String msg_id = umsg.msg_id;
		
		try {
			MessageBean mBean = gson
					.fromJson(umsg.custom, MessageBean.class);
			if(mBean != null) {
				title = mBean.getTitle();
				text = mBean.getText();
				ticker = mBean.getTicker();
			} 
			// Logs the raw extras as JSON before they are parsed.
			FileUtil.saveLog(hashMapToJson(umsg.extra));
			JPushMessageBean bean;
			// Without content_extra, the extras are mapped onto JPushMessageBean in one pass by
			// serializing the map to JSON and reading it back.
			if(!umsg.extra.containsKey(CONTENT_EXTRA)) {
				bean = gson
						.fromJson(hashMapToJson(umsg.extra), JPushMessageBean.class);
			} else {
				String content_extra = umsg.extra.get(CONTENT_EXTRA);
				// The nested JSON string is removed before the map is serialized so it is not
				// mapped onto the flat bean. This changes the same UMessage already stored in
				// msg_list, so later getUMessage callers see extra without that key.
				umsg.extra.remove(CONTENT_EXTRA);
				bean = gson
						.fromJson(hashMapToJson(umsg.extra), JPushMessageBean.class);
				// The saved string is parsed on its own into JPushContentExtra and attached to the
				// bean.
				bean.setContent_extra(gson.fromJson(content_extra, JPushMessageBean.JPushContentExtra.class));
			}
			((GlobalVariable) context.getApplicationContext()).setJPushData(bean);
			if(bean != null) {
				message_type = bean.getContent_type();
			}
			// dis_free true gives DEFAULT_ALL (sound, vibration and lights). Otherwise only the
			// default lights are used.
			int defaults = bean.isDis_free() ? Notification.DEFAULT_ALL : Notification.DEFAULT_LIGHTS;
			// Types 1 and 2 build the same custom-layout notification. A tap opens HomeActivity on
			// tab 0 with AskPriceDetailActivity on top, keyed by the bean's openid.
			if("1".equals(message_type)) {
				PendingIntent pd = PendingIntent.getActivities(context,
						requestCode, getIntentsForPrice(context, bean.getOpenid(), msg_id), PendingIntent.FLAG_CANCEL_CURRENT);
				// The custom layout shows the salesperson name, title, content and formatted time,
				// all taken from content_extra rather than from the custom payload.
				RemoteViews contentView = new RemoteViews(
						context.getPackageName(),
						R.layout.jpush_message_view);
				contentView.setTextViewText(
						R.id.saler_name,
						bean.getContent_extra()
								.getSales_name());
				contentView.setTextViewText(
						R.id.message_title,
						bean.getContent_extra().getTitle());
				contentView.setTextViewText(
						R.id.message_content,
						bean.getContent_extra()
								.getContent());
				contentView
						.setTextViewText(
								R.id.create_time,
								Util.getCreateTime(bean
										.getContent_extra()
										.getTime()));
				// NEW_TASK is set because this activity is started from a notification, outside
				// any existing activity task.
				Intent phoneIntent = new Intent(context,
						PhoneActivity.class);
				phoneIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Carries the salesperson id and phone plus the user and model ids from
				// content_extra to PhoneActivity.
				Bundle intentBundle = new Bundle();
				intentBundle.putString("saler_id", bean
						.getContent_extra()
						.getSales_id());
				intentBundle.putString("saler_phone", bean
						.getContent_extra().getPhone());
				intentBundle.putString("user_id", bean
						.getContent_extra()
						.getUser_id());
				intentBundle.putString("model_id", bean
						.getContent_extra()
						.getModel_id());
				phoneIntent.putExtras(intentBundle);
				// Bound only to the phone area of the layout, so tapping there starts
				// PhoneActivity while taps elsewhere fire the content intent pd.
				PendingIntent pendPhoneIntent = PendingIntent
						.getActivity(context,
								requestCode,
								phoneIntent,
								PendingIntent.FLAG_CANCEL_CURRENT);

				contentView.setOnClickPendingIntent(
						R.id.phone_layout,
						pendPhoneIntent);
				// The custom view replaces the standard title and text, so the parsed title and
				// text are not shown for this type. The ticker still comes from the custom
				// payload.
				Notification notification = new NotificationCompat.Builder(
						context)
						.setContent(contentView)
						.setSmallIcon(
								R.drawable.ic_notify)
						.setContentIntent(pd)
						.setTicker(ticker)
						.setDefaults(defaults)
						.setWhen(
								System.currentTimeMillis())
						.setAutoCancel(true).build();
				// Posts or replaces the notification under the id computed at the start of the
				// call.
				nm.notify(notifactionId, notification);
			} else if("2".equals(message_type)) {
				PendingIntent pd = PendingIntent.getActivities(context,
						requestCode, getIntentsForPrice(context, bean.getOpenid(), msg_id), PendingIntent.FLAG_CANCEL_CURRENT);
				RemoteViews contentView = new RemoteViews(
						context.getPackageName(),
						R.layout.jpush_message_view);
				contentView.setTextViewText(
						R.id.saler_name,
						bean.getContent_extra()
								.getSales_name());
				contentView.setTextViewText(
						R.id.message_title,
						bean.getContent_extra().getTitle());
				contentView.setTextViewText(
						R.id.message_content,
						bean.getContent_extra()
								.getContent());
				contentView
						.setTextViewText(
								R.id.create_time,
								Util.getCreateTime(bean
										.getContent_extra()
										.getTime()));
				Intent phoneIntent = new Intent(context,
						PhoneActivity.class);
				phoneIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle intentBundle = new Bundle();
				intentBundle.putString("saler_id", bean
						.getContent_extra()
						.getSales_id());
				intentBundle.putString("saler_phone", bean
						.getContent_extra().getPhone());
				intentBundle.putString("user_id", bean
						.getContent_extra()
						.getUser_id());
				intentBundle.putString("model_id", bean
						.getContent_extra()
						.getModel_id());
				phoneIntent.putExtras(intentBundle);
				PendingIntent pendPhoneIntent = PendingIntent
						.getActivity(context,
								requestCode,
								phoneIntent,
								PendingIntent.FLAG_CANCEL_CURRENT);

				contentView.setOnClickPendingIntent(
						R.id.phone_layout,
						pendPhoneIntent);
				Notification notification = new NotificationCompat.Builder(
						context)
						.setContent(contentView)
						.setSmallIcon(
								R.drawable.ic_notify)
						.setContentIntent(pd)
						.setTicker(ticker)
						.setDefaults(defaults)
						.setWhen(
								System.currentTimeMillis())
						.setAutoCancel(true).build();
				nm.notify(notifactionId, notification);
			} else if("3".equals(message_type)) {
				PendingIntent pd = PendingIntent.getActivities(context,
						requestCode, getIntentsForDiscuss(context, msg_id), PendingIntent.FLAG_CANCEL_CURRENT);
				Notification notification = new NotificationCompat.Builder(
						context)
						.setContentText(text)
						.setContentTitle(title)
						.setLargeIcon(
								BitmapFactory.decodeResource(context
										.getResources(),
										R.drawable.ic_launcher))
						.setSmallIcon(R.drawable.ic_notify)
						.setContentIntent(pd).setTicker(ticker)
						.setDefaults(defaults)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true).build();
				nm.notify(notifactionId, notification);
			} else if("4".equals(message_type)) {
				PendingIntent pd = PendingIntent.getActivities(context,
						requestCode, getIntentsForPrice(context, bean.getOpenid(), msg_id), PendingIntent.FLAG_CANCEL_CURRENT);
				Notification notification = new NotificationCompat.Builder(
						context)
						.setContentText(text)
						.setContentTitle(title)
						.setLargeIcon(
								BitmapFactory.decodeResource(context
										.getResources(),
										R.drawable.ic_launcher))
						.setSmallIcon(R.drawable.ic_notify)
						.setContentIntent(pd).setTicker(ticker)
						.setDefaults(defaults)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true).build();
				nm.notify(notifactionId, notification);
			} else if("5".equals(message_type)) {
				PendingIntent pd = PendingIntent.getActivities(context,
						requestCode, getIntentsForAccount(context, msg_id), PendingIntent.FLAG_CANCEL_CURRENT);
				Notification notification = new NotificationCompat.Builder(
						context)
						.setContentText(text)
						.setContentTitle(title)
						.setLargeIcon(
								BitmapFactory.decodeResource(context
										.getResources(),
										R.drawable.ic_launcher))
						.setSmallIcon(R.drawable.ic_notify)
						.setContentIntent(pd).setTicker(ticker)
						.setDefaults(defaults)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true).build();
				nm.notify(notifactionId, notification);
			} else if("10".equals(message_type)) {
				PendingIntent pd = PendingIntent.getActivities(context,
						requestCode, getIntentsForAccount(context, msg_id), PendingIntent.FLAG_CANCEL_CURRENT);
				Notification notification = new NotificationCompat.Builder(
						context)
						.setContentText(text)
						.setContentTitle(title)
						.setLargeIcon(
								BitmapFactory.decodeResource(context
										.getResources(),
										R.drawable.ic_launcher))
						.setSmallIcon(R.drawable.ic_notify)
						.setContentIntent(pd).setTicker(ticker)
						.setDefaults(defaults)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true).build();
				nm.notify(notifactionId, notification);
			} else if("11".equals(message_type)) {
				((GlobalVariable) context.getApplicationContext()).setSpecial_red_flag(true);
				Intent it = new Intent(context, HomeActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("index", 2);
				it.putExtra("jpush_msg_id", msg_id);
				PendingIntent pd = PendingIntent.getActivity(context,
						requestCode, it, PendingIntent.FLAG_CANCEL_CURRENT);
				Notification notification = new NotificationCompat.Builder(
						context)
						.setContentText(text)
						.setContentTitle(title)
						.setLargeIcon(
								BitmapFactory.decodeResource(context
										.getResources(),
										R.drawable.ic_launcher))
						.setSmallIcon(R.drawable.ic_notify)
						.setContentIntent(pd).setTicker(ticker)
						.setDefaults(defaults)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true).build();
				nm.notify(notifactionId, notification);
			} else if("12".equals(message_type)) {
				PendingIntent pd = PendingIntent.getActivities(context,
						requestCode, getIntentsForAccount(context, msg_id), PendingIntent.FLAG_CANCEL_CURRENT);
				Notification notification = new NotificationCompat.Builder(
						context)
						.setContentText(text)
						.setContentTitle(title)
						.setLargeIcon(
								BitmapFactory.decodeResource(context
										.getResources(),
										R.drawable.ic_launcher))
						.setSmallIcon(R.drawable.ic_notify)
						.setContentIntent(pd).setTicker(ticker)
						.setDefaults(defaults)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true).build();
				nm.notify(notifactionId, notification);
			} else if("13".equals(message_type) || "17".equals(message_type)) {// 砍价详情
				PendingIntent pd = PendingIntent.getActivities(context,
						requestCode, getIntentsForBargainOrder(context, bean.getOpenid(), msg_id), PendingIntent.FLAG_CANCEL_CURRENT);
				Notification notification = new NotificationCompat.Builder(
						context)
						.setContentText(text)
						.setContentTitle(title)
						.setLargeIcon(
								BitmapFactory.decodeResource(context
										.getResources(),
										R.drawable.ic_launcher))
						.setSmallIcon(R.drawable.ic_notify)
						.setContentIntent(pd).setTicker(ticker)
						.setDefaults(defaults)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true).build();
				nm.notify(notifactionId, notification);
				// Sent after notify through the app-local broadcast manager, so only receivers in
				// this process that registered for this action refresh their bargain order status.
				Intent broadcastIntent = new Intent("refresh_bargain_order_status");
				LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
			} else if("14".equals(message_type)) {// 砍价的意见回复
				((GlobalVariable) context.getApplicationContext()).setFeedback_red_flag(true);
				Intent it = new Intent(context, HomeActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("index", 2);
				it.putExtra("jpush_msg_id", msg_id);
				PendingIntent pd = PendingIntent.getActivity(context,
						requestCode, it, PendingIntent.FLAG_CANCEL_CURRENT);
				Notification notification = new NotificationCompat.Builder(
						context)
						.setContentText(text)
						.setContentTitle(title)
						.setLargeIcon(
								BitmapFactory.decodeResource(context
										.getResources(),
										R.drawable.ic_launcher))
						.setSmallIcon(R.drawable.ic_notify)
						.setContentIntent(pd).setTicker(ticker)
						.setDefaults(defaults)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true).build();
				nm.notify(notifactionId, notification);
				Intent broadcastIntent = new Intent("refresh_bargain_order_status");
				LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
			} else if("15".equals(message_type)) {
				// Type 15 opens only HomeActivity on tab 0, with the message id.
				Intent it = new Intent(context, HomeActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("index", 0);
				it.putExtra("jpush_msg_id", msg_id);
				PendingIntent pd = PendingIntent.getActivity(context,
						requestCode, it, PendingIntent.FLAG_CANCEL_CURRENT);
				Notification notification = new NotificationCompat.Builder(
						context)
						.setContentText(text)
						.setContentTitle(title)
						.setLargeIcon(
								BitmapFactory.decodeResource(context
										.getResources(),
										R.drawable.ic_launcher))
						.setSmallIcon(R.drawable.ic_notify)
						.setContentIntent(pd).setTicker(ticker)
						.setDefaults(defaults)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true).build();
				nm.notify(notifactionId, notification);
			} else if("16".equals(message_type)) {
				// Type 16 opens a discussion detail on top of HomeActivity tab 1. The same helper
				// is used with tab 0 for flow type 3 below.
				PendingIntent pd = PendingIntent.getActivities(context,
						requestCode, getIntentsForDiscussDetail(context, bean.getOpenid(), 1, msg_id), PendingIntent.FLAG_CANCEL_CURRENT);
				Notification notification = new NotificationCompat.Builder(
						context)
						.setContentText(text)
						.setContentTitle(title)
						.setLargeIcon(
								BitmapFactory.decodeResource(context
										.getResources(),
										R.drawable.ic_launcher))
						.setSmallIcon(R.drawable.ic_notify)
						.setContentIntent(pd).setTicker(ticker)
						.setDefaults(defaults)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true).build();
				nm.notify(notifactionId, notification);
			} else if("18".equalsIgnoreCase(message_type)) {
				PendingIntent pd = null;
				Intent[] intents = null;
				switch (bean.getFlow_type()) {
				case 1:
					intents = getIntentsForReviewsDetail(context, bean.getFlow_url(), msg_id);
					break;
				case 2:
					intents = getIntentsForFavourDetail(context, bean.getFlow_url(), msg_id);
					break;
				case 3:
					intents = getIntentsForDiscussDetail(context, bean.getOpenid(), 0, msg_id);
					break;
				case 4:
					intents = getIntentsForSpecialCarDetail(context, bean.getOpenid(), msg_id);
					break;
				case 5:
					// Unlike the other cases, the cheap-car stack does not pass the message id to
					// HomeActivity.
					intents = getIntentsForCheapCarDetail(context, bean.getOpenid());
					break;
				default:
					break;
				}
				if(intents != null) {
					pd = PendingIntent.getActivities(context,
							requestCode, intents, PendingIntent.FLAG_CANCEL_CURRENT);
				} else {
					Intent it = new Intent(context, HomeActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra("index", 0);
					pd = PendingIntent.getActivity(context,
							requestCode, it, PendingIntent.FLAG_CANCEL_CURRENT);
				}
				Notification notification = new NotificationCompat.Builder(
						context)
						.setContentText(text)
						.setContentTitle(title)
						.setLargeIcon(
								BitmapFactory.decodeResource(context
										.getResources(),
										R.drawable.ic_launcher))
						.setSmallIcon(R.drawable.ic_notify)
						.setContentIntent(pd).setTicker(ticker)
						.setDefaults(defaults)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true).build();
				nm.notify(notifactionId, notification);
			} else if("19".equalsIgnoreCase(message_type)) {// 保养订单
				// Type 19 opens the maintenance order named by openid. This stack carries no
				// message id.
				PendingIntent pd = PendingIntent.getActivities(context,
						requestCode, getIntentsForMaintainOrder(context, bean.getOpenid()), PendingIntent.FLAG_CANCEL_CURRENT);
				Notification notification = new NotificationCompat.Builder(
						context)
						.setContentText(text)
						.setContentTitle(title)
						.setLargeIcon(
								BitmapFactory.decodeResource(context
										.getResources(),
										R.drawable.ic_launcher))
						.setSmallIcon(R.drawable.ic_notify)
						.setContentIntent(pd).setTicker(ticker)
						.setDefaults(defaults)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true).build();
				nm.notify(notifactionId, notification);
			} else if("20".equalsIgnoreCase(message_type)) {
				// Type 20 opens the series screen for the series id in openid, above HomeActivity
				// tab 0.
				PendingIntent pd = PendingIntent.getActivities(context,
						requestCode, getIntentsForSeriesDetail(context, bean.getOpenid(), msg_id), PendingIntent.FLAG_CANCEL_CURRENT);
				Notification notification = new NotificationCompat.Builder(
						context)
						.setContentText(text)
						.setContentTitle(title)
						.setLargeIcon(
								BitmapFactory.decodeResource(context
										.getResources(),
										R.drawable.ic_launcher))
						.setSmallIcon(R.drawable.ic_notify)
						.setContentIntent(pd).setTicker(ticker)
						.setDefaults(defaults)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true).build();
				nm.notify(notifactionId, notification);
			} else if("21".equals(message_type)) {
				// Type 21 opens related discussions for a series, above HomeActivity tab 1.
				PendingIntent pd = PendingIntent.getActivities(context,
						requestCode, getIntentsForRelatedDiscussion(context, bean.getOpenid(), 1, msg_id), PendingIntent.FLAG_CANCEL_CURRENT);
				Notification notification = new NotificationCompat.Builder(
						context)
						.setContentText(text)
						.setContentTitle(title)
						.setLargeIcon(
								BitmapFactory.decodeResource(context
										.getResources(),
										R.drawable.ic_launcher))
						.setSmallIcon(R.drawable.ic_notify)
						.setContentIntent(pd).setTicker(ticker)
						.setDefaults(defaults)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true).build();
				nm.notify(notifactionId, notification);
			} else if("22".equalsIgnoreCase(message_type)) {// 询价单详情
				// Type 22 produces the same stack as types 1, 2 and 4, by way of
				// getIntentsForAskDetail.
				PendingIntent pd = PendingIntent.getActivities(context,
						requestCode, getIntentsForAskDetail(context, bean.getOpenid(), msg_id), PendingIntent.FLAG_CANCEL_CURRENT);
				Notification notification = new NotificationCompat.Builder(
						context)
						.setContentText(text)
						.setContentTitle(title)
						.setLargeIcon(
								BitmapFactory.decodeResource(context
										.getResources(),
										R.drawable.ic_launcher))
						.setSmallIcon(R.drawable.ic_notify)
						.setContentIntent(pd).setTicker(ticker)
						.setDefaults(defaults)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true).build();
				nm.notify(notifactionId, notification);
			} else if("23".equalsIgnoreCase(message_type)) {// 投诉详情
				// Type 23 opens the feedback detail for the id in openid, above HomeActivity tab
				// 2.
				PendingIntent pd = PendingIntent.getActivities(context,
						requestCode, getIntentsForComplainDetail(context, bean.getOpenid(), msg_id), PendingIntent.FLAG_CANCEL_CURRENT);
				Notification notification = new NotificationCompat.Builder(
						context)
						.setContentText(text)
						.setContentTitle(title)
						.setLargeIcon(
								BitmapFactory.decodeResource(context
										.getResources(),
										R.drawable.ic_launcher))
						.setSmallIcon(R.drawable.ic_notify)
						.setContentIntent(pd).setTicker(ticker)
						.setDefaults(defaults)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true).build();
				nm.notify(notifactionId, notification);
			} else if ("24".equals(message_type)) {// 车系口碑
				// Type 24 opens the series reputation list, above HomeActivity tab 0.
				PendingIntent pd = PendingIntent.getActivities(context,
						requestCode, getIntentsForSeriesReputation(context, bean.getOpenid(), 0, msg_id), PendingIntent.FLAG_CANCEL_CURRENT);
				Notification notification = new NotificationCompat.Builder(
						context)
						.setContentText(text)
						.setContentTitle(title)
						.setLargeIcon(
								BitmapFactory.decodeResource(context
										.getResources(),
										R.drawable.ic_launcher))
						.setSmallIcon(R.drawable.ic_notify)
						.setContentIntent(pd).setTicker(ticker)
						.setDefaults(defaults)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true).build();
				nm.notify(notifactionId, notification);
			} 
		} catch (Exception e) {
			// Any exception in the try block lands here: malformed JSON, a bean or content_extra
			// that is missing, or a failure while building the notification. It is logged and no
			// notification is posted, but the message stays in msg_list.
			FileUtil.saveLog("UmengPushUtilUnexpected: extras is not a valid json"
					+ e);
		}
	}

	/**
	 * Builds the back stack used by PendingIntent.getActivities. The first intent restarts the
	 * task at HomeActivity on tab 0 and carries the message id. The second places
	 * AskPriceDetailActivity on top, so Back from the detail returns to home.
	 */
	private Intent[] getIntentsForPrice(Context context, String openId, String jpush_msg_id) {
		Intent[] intents = new Intent[2];
		// makeRestartActivityTask adds NEW_TASK and CLEAR_TASK, so any existing task is cleared
		// and HomeActivity becomes its root.
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(
				context, HomeActivity.class));
		intents[0].putExtra("index", 0);
		intents[0].putExtra("jpush_msg_id", jpush_msg_id);
		intents[1] = new Intent(context, AskPriceDetailActivity.class);
		intents[1].putExtra("ask_price_id", openId);
		return intents;
	}
	
	/**
	 * HomeActivity on tab 1, then the notice list. No openid is needed because the list is not
	 * item-specific.
	 */
	private Intent[] getIntentsForDiscuss(Context context, String jpush_msg_id) {
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(
				context, HomeActivity.class));
		intents[0].putExtra("index", 1);
		intents[0].putExtra("jpush_msg_id", jpush_msg_id);
		intents[1] = new Intent(context, MyNoticeListActivity.class);
		return intents;
	}
	
	/**
	 * HomeActivity on tab 2, then the account screen. Shared by types 5, 10 and 12.
	 */
	private Intent[] getIntentsForAccount(Context context, String jpush_msg_id) {
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(
				context, HomeActivity.class));
		intents[0].putExtra("index", 2);
		intents[0].putExtra("jpush_msg_id", jpush_msg_id);
		intents[1] = new Intent(context, MyAccountActivity.class);
		return intents;
	}
	
	/**
	 * The caller chooses the home tab: 1 for push type 16 and 0 for flow type 3. The openid goes
	 * to the detail screen as the discussion id.
	 */
	private Intent[] getIntentsForDiscussDetail(Context context, String openId, int homeIndex, String jpush_msg_id) {
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(
				context, HomeActivity.class));
		intents[0].putExtra("index", homeIndex);
		intents[0].putExtra("jpush_msg_id", jpush_msg_id);
		intents[1] = new Intent(context, NewDiscussDetailActivity.class);
		intents[1].putExtra("discussion_id", openId);
		return intents;
	}
	
	/**
	 * The openid is passed to the chat room as the order id, above HomeActivity tab 0.
	 */
	private Intent[] getIntentsForBargainOrder(Context context, String openId, String jpush_msg_id) {
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(
				context, HomeActivity.class));
		intents[0].putExtra("index", 0);
		intents[0].putExtra("jpush_msg_id", jpush_msg_id);
		intents[1] = new Intent(context, BargainOrderChatRoomActivity.class);
		intents[1].putExtra("order_id", openId);
		return intents;
	}
	
	/**
	 * Only helper besides the cheap-car one that gives HomeActivity no message id. The detail
	 * screen also receives isFromJPush set to true.
	 */
	private Intent[] getIntentsForMaintainOrder(Context context, String openId) {
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(
				context, HomeActivity.class));
		intents[0].putExtra("index", 2);
		intents[1] = new Intent(context, MaintenanceOrderActivity.class);
		intents[1].putExtra("maintenance_order_id", openId);
		intents[1].putExtra("isFromJPush", true);
		return intents;
	}
	
	/**
	 * The openid becomes the special model id for the detail screen, above HomeActivity tab 0.
	 */
	private Intent[] getIntentsForSpecialCarDetail(Context context, String openId, String jpush_msg_id) {
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(
				context, HomeActivity.class));
		intents[0].putExtra("index", 0);
		intents[0].putExtra("jpush_msg_id", jpush_msg_id);
		intents[1] = new Intent(context, SpecialCarDetailActivity.class);
		intents[1].putExtra("special_models_id", openId);
		return intents;
	}
	
	/**
	 * The openid becomes the cheap car id. HomeActivity gets tab 0 but no message id.
	 */
	private Intent[] getIntentsForCheapCarDetail(Context context, String openId) {
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(
				context, HomeActivity.class));
		intents[0].putExtra("index", 0);
		intents[1] = new Intent(context, CheapCarDetailActivity.class);
		intents[1].putExtra("cheap_car_id", openId);
		return intents;
	}
	
	/**
	 * Opens the web view on the pushed url with a fixed title. The share flag is read from the
	 * application at build time, not when the notification is tapped.
	 */
	private Intent[] getIntentsForFavourDetail(Context context, String url, String jpush_msg_id) {
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(
				context, HomeActivity.class));
		intents[0].putExtra("index", 0);
		intents[0].putExtra("jpush_msg_id", jpush_msg_id);
		intents[1] = new Intent(context, HomeWebView.class);
		intents[1].putExtra("title", "优惠详情");
		intents[1].putExtra("url", url);
		boolean flg = ((GlobalVariable) context.getApplicationContext()).getShare_promotion();
		intents[1].putExtra("share_flg", flg);
		return intents;
	}
	
	/**
	 * Same web-view stack as the favour helper, with a different title and no share flag.
	 */
	private Intent[] getIntentsForReviewsDetail(Context context, String url, String jpush_msg_id) {
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(
				context, HomeActivity.class));
		intents[0].putExtra("index", 0);
		intents[0].putExtra("jpush_msg_id", jpush_msg_id);
		intents[1] = new Intent(context, HomeWebView.class);
		intents[1].putExtra("title", "评测内容");
		intents[1].putExtra("url", url);
		return intents;
	}
	
	/**
	 * Opens the series screen with openid as the series id, above HomeActivity tab 0.
	 */
	private Intent[] getIntentsForSeriesDetail(Context context, String openId, String jpush_msg_id) {
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(
				context, HomeActivity.class));
		intents[0].putExtra("index", 0);
		intents[0].putExtra("jpush_msg_id", jpush_msg_id);
		intents[1] = new Intent(context, SeriesActivity.class);
		intents[1].putExtra("series_id", openId);
		return intents;
	}
	
	/**
	 * Builds the same stack as getIntentsForPrice: tab 0, then AskPriceDetailActivity keyed by
	 * openid.
	 */
	private Intent[] getIntentsForAskDetail(Context context, String openId, String jpush_msg_id) {
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(
				context, HomeActivity.class));
		intents[0].putExtra("index", 0);
		intents[0].putExtra("jpush_msg_id", jpush_msg_id);
		intents[1] = new Intent(context, AskPriceDetailActivity.class);
		intents[1].putExtra("ask_price_id", openId);
		return intents;
	}
	
	/**
	 * HomeActivity on tab 2, then the feedback detail with openid as the feedback id.
	 */
	private Intent[] getIntentsForComplainDetail(Context context, String openId, String jpush_msg_id) {
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(
				context, HomeActivity.class));
		intents[0].putExtra("index", 2);
		intents[0].putExtra("jpush_msg_id", jpush_msg_id);
		intents[1] = new Intent(context, FeedbackDetilActivity.class);
		intents[1].putExtra("feedbacks_id", openId);
		return intents;
	}
	
	/**
	 * The caller-chosen home tab sits under the related-discussion list for the series in openid.
	 */
	private Intent[] getIntentsForRelatedDiscussion(Context context, String openId, int homeIndex, String jpush_msg_id) {
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(
				context, HomeActivity.class));
		intents[0].putExtra("index", homeIndex);
		intents[0].putExtra("jpush_msg_id", jpush_msg_id);
		intents[1] = new Intent(context, RelatedDiscussionActivity.class);
		intents[1].putExtra("series_id", openId);
		return intents;
	}
	
	/**
	 * The caller-chosen home tab sits under the reputation list for the series in openid. Push
	 * type 24 uses tab 0.
	 */
	private Intent[] getIntentsForSeriesReputation(Context context, String openId, int homeIndex, String jpush_msg_id) {
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(
				context, HomeActivity.class));
		intents[0].putExtra("index", homeIndex);
		intents[0].putExtra("jpush_msg_id", jpush_msg_id);
		intents[1] = new Intent(context, SeriesReputationListActivity.class);
		intents[1].putExtra("series_id", openId);
		return intents;
	}

	/**
	 * Target for Gson parsing of umsg.custom. Only the title, text and ticker keys are read, and
	 * any other keys are ignored.
	 */
	class MessageBean {
		private String title;
		private String text;
		private String ticker;

		public String getTitle() {
			return title;
		}

		public String getText() {
			return text;
		}

		public String getTicker() {
			return ticker;
		}
	}

	/**
	 * Serializes the extras map to JSON so Gson can map its string entries onto bean fields by
	 * key. A key that was removed beforehand is not included.
	 */
	private String hashMapToJson(Map map) {
		Gson gson = new Gson();
		return gson.toJson(map);
	}

}
