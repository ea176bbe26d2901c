/*
 * Wraps the WeChat open SDK for sharing webpages to a chat or the timeline. The constructor stores
 * the context and creates and registers the API in static fields, so an instance must be built
 * before any sendReq call, and each new instance replaces those values for every caller.
 * launchWeiXin reports whether WeChat is installed, and popDialog offers to open a download page
 * through loadWeixinApp. Both sendReq overloads wrap a URL in a webpage message and send it with a
 * time-based transaction id.
 */
package cn.com.dordevel.wxapi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.com.dordevel.R;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.BitmapUtil;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXUnite {

	public static IWXAPI api;
	public static Context context;
	public static String APP_ID = "YOUR_WX_APP_ID";

	public WXUnite(Context rcontext) {
		context = rcontext;
		api = WXAPIFactory.createWXAPI(context, APP_ID, true);
		api.registerApp(APP_ID);
	}

	/**
	 * Only checks that WeChat is installed; nothing is started.
	 */
	public boolean launchWeiXin() {
		return api.isWXAppInstalled();
	}

	public void popDialog() {
		// dialog 弹出提示 您没有安装微信是否去下载...
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("你还没有安装微信，无法使用此功能，使用微信可以方便的把你喜欢的作业分享给好友。");
		builder.setPositiveButton("下载微信", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				loadWeixinApp();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();

	}

	public void loadWeixinApp() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		String retUrl = "http://weixin.qq.com/m";
		Uri content_url = Uri.parse(retUrl);
		intent.setData(content_url);
		context.startActivity(intent);
	}

	// 分享网页到微信会话或朋友圈
	public void sendReq(String url, Bitmap bitmap, String title, String descrip, boolean WXSceneTimeline) {
		FileUtil.saveLog("wx share");
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// A null or empty title leaves the message title unset.
		if (null != title && !(title.length() <= 0)) {
			msg.title = title;
		}
		// Descriptions longer than 128 characters are cut to their first 128, so a 300-character
		// text keeps 128.
		msg.description = descrip.length() > 128 ? descrip.substring(0, 128) : descrip;

		if (null != bitmap) {
			Bitmap bmp = null;
			// Only images above 40000 pixels are passed to compressBitmap with 200 by 200; a 300
			// by 200 image (60000) is compressed, while exactly 200 by 200 is used as is.
			if (bitmap.getWidth() * bitmap.getHeight() > 200 * 200)
				bmp = BitmapUtil.compressBitmap(bitmap, 200, 200);
			else
				bmp = bitmap;
			msg.setThumbImage(bmp);
		} else {
			// Without a bitmap, the bundled invite logo becomes the thumbnail.
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.invite_logo);
			msg.setThumbImage(bmp);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// The flag chooses the timeline; false sends to a chat session.
		req.scene = WXSceneTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// The send result is only written to the log; callers get nothing back.
		boolean flag = WXUnite.api.sendReq(req);
		if (flag) {
			FileUtil.saveLog("wx send true");
		} else {
			FileUtil.saveLog("wx send false");
		}

	}

	/**
	 * Lighter variant with no thumbnail or description; the title is set even when null, and the
	 * send result is ignored.
	 */
	public void sendReq(String url, String title, boolean WXSceneTimeline) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = WXSceneTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		WXUnite.api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// Prefixes the millisecond clock with the type, giving "webpage" followed by the digits; a
		// null type yields the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

}
