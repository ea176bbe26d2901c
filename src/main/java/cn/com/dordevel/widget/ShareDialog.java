/*
 * Shows a bottom-anchored share dialog whose buttons send the configured link, title, text and
 * picture to a WeChat chat (scene 0), the WeChat timeline (scene 1) or QQ, each button row shown
 * or hidden by a bitmask given at construction. Callers must call setShareContent before a share
 * starts. Button clicks and the public shareFor methods go through initShareWeChat or initShareQQ.
 * The WeChat path builds a webpage message in sendReq, with a thumbnail from getSharePic, and
 * reports the result through onResp. The QQ path reports through its listener.
 * onDetachedFromWindow clears the content and both SDK handles.
 */
package cn.com.dordevel.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.util.BitmapUtil;
import cn.com.dordevel.util.MessageDialog;
import cn.com.dordevel.util.Util;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class ShareDialog extends Dialog implements IWXAPIEventHandler{
	
	private Context mContext;

	private String shareUrl = null;// 微信、qq分享的链接地址
	private String sharePicUrl = null;// 微信、qq分享的图片地址
	private String shareText = null;// 微信、qq分享的内容
	/**
	 * Default title used by both platforms until the four-argument setShareContent replaces it;
	 * detaching does not reset it.
	 */
	private String shareTitle = "来自买车达人的分享";//标题
	
	private LinearLayout weichat_LL, qq_LL ,weichat_friend_LL;
	private TextView weichatTV, qqTV ,weichat_friend_TV;
	
	/**
	 * Name of the client being launched, used only in the "already launching" message.
	 */
	private String tips = null;
	/**
	 * Re-entry guard checked by every share entry point; it is set before a share starts and
	 * cleared right after the init call returns.
	 */
	private boolean isSharing = false;
	
	private IWXAPI mWxApi = null;
	private Tencent mTencent = null;
	
	private MessageDialog messageDialog = null;
	
	public ShareDialog(Context context) {
		super(context, R.style.shareDialog);
		mContext = context;
		messageDialog = new MessageDialog(mContext);
	}
	
	/**
	 * Example: VISIBILITY_WEICHAT | VISIBILITY_QQ = 3 shows the WeChat chat and QQ rows and hides
	 * the timeline row.
	 */
	public ShareDialog(Context context, int thirdPlatformBindsVisibility) {
		super(context, R.style.shareDialog);
		mContext = context;
		shareVisibility = thirdPlatformBindsVisibility;
		messageDialog = new MessageDialog(mContext);
	}
	
	/**
	 * Single-bit flags combined with OR; ALL is 1 | 2 | 4.
	 */
	public static final int VISIBILITY_ALL = 7;//0000 0111
	public static final int VISIBILITY_WEICHAT = 1;//0000 0001
	public static final int VISIBILITY_QQ = 2;//0000 0010
	public static final int VISIBILITY_WEICHAT_FRIEND = 4;// 0000 0100
	
	/**
	 * Field initializers run before the constructor body, so the two-argument constructor's
	 * assignment overrides this default.
	 */
	private int shareVisibility = VISIBILITY_ALL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog_layout);
		
		weichat_LL = (LinearLayout) findViewById(R.id.weichat_LL);
		// A row is visible only when its bit is set; for example, mask 5 & 2 = 0 hides the QQ row.
		if(VISIBILITY_WEICHAT == (shareVisibility & VISIBILITY_WEICHAT)){
			weichat_LL.setVisibility(View.VISIBLE);
		}else{
			weichat_LL.setVisibility(View.GONE);
		}
		qq_LL = (LinearLayout) findViewById(R.id.qq_LL);
		if(VISIBILITY_QQ == (shareVisibility & VISIBILITY_QQ)){
			qq_LL.setVisibility(View.VISIBLE);
		}else{
			qq_LL.setVisibility(View.GONE);
		}
		weichat_friend_LL = (LinearLayout) findViewById(R.id.weichat_friend_LL);
		if(VISIBILITY_WEICHAT_FRIEND == (shareVisibility & VISIBILITY_WEICHAT_FRIEND)){
			weichat_friend_LL.setVisibility(View.VISIBLE);
		}else{
			weichat_friend_LL.setVisibility(View.GONE);
		} 
		
		weichatTV = (TextView) findViewById(R.id.weichatTV);
		weichatTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isSharing){
					messageDialog.showDialogMessage("正在启动" + tips + "客户端");
				}else{
					isSharing = true;
					tips = "微信";
					// Scene 0 is the chat session; the dialog is dismissed as soon as the request
					// is handed off.
					initShareWeChat(0);
					isSharing = false;
					dismiss();
				}
			}
		});
		qqTV = (TextView) findViewById(R.id.qqTV);
		qqTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isSharing){
					messageDialog.showDialogMessage("正在启动" + tips + "客户端");
				}else{
					isSharing = true;
					tips = "QQ";
					// Unlike the WeChat buttons, this does not dismiss here; the QQ listener
					// callbacks dismiss after showing the result.
					initShareQQ();
					isSharing = false;
				}
				
			}
		});
		weichat_friend_TV = (TextView) findViewById(R.id.weichat_friend_TV);
		weichat_friend_TV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isSharing){
					messageDialog.showDialogMessage("正在启动" + tips + "客户端");
				}else{
					isSharing = true;
					tips = "微信";
					// Scene 1 is the timeline, which is gated by the WeChat version check in
					// initShareWeChat.
					initShareWeChat(1);
					isSharing = false;
					dismiss();
				}
			}
		});
		
		//设置dialog大小
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		// Stretches the window to the full screen width taken from the application object, so the
		// application class must be GlobalVariable or this cast throws.
		lp.width = ((GlobalVariable)mContext.getApplicationContext()).getScreenWidth();  // 宽度
		dialogWindow.setAttributes(lp);
	}

	/**
	 * Leaves the current title unchanged.
	 */
	public void setShareContent(String url, String picUrl, String text) {
		shareUrl = url;
		sharePicUrl = picUrl;
		shareText = text;
	}
	
	public void setShareContent(String url, String picUrl, String text, String title) {
		shareUrl = url;
		sharePicUrl = picUrl;
		shareText = text;
		shareTitle = title;
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// After a detach, the content must be set again before the next share; both SDK handles
		// are rebuilt on demand.
		shareUrl = null;
		sharePicUrl = null;
		shareText = null;
		mTencent = null;
		mWxApi = null;
	}
	
	@Override
	public void onReq(BaseReq req) {

	}

	// 微信处理完分享请求后的响应回调
	@Override
	public void onResp(BaseResp resp) {
		
		String result;
		// Maps the WeChat result code to a message: OK gives success, user cancel gives cancel,
		// auth denied gives error, and any other code gives unknown. The dialog is then dismissed.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = mContext.getString(R.string.share_success);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = mContext.getString(R.string.share_cancel);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result =mContext.getString(R.string.share_error);
			break;
		default:
			result = mContext.getString(R.string.share_unknow);
			break;
		}
		
		messageDialog.showDialogMessage(result);
		dismiss();
	}
	
	/**
	 * 方法来唤醒微信
	 * @param url
	 * @param bitmap
	 * @param descrip
	 * @param scene：WXSceneSession,WXSceneTimeline
	 */
	private void sendReq(String url, Bitmap bitmap, String descrip, int scene) {
		// 初始化一个WXWebpageObject对象，填写分享的链接地址
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareTitle;
		
		// A null description becomes empty; longer text is cut to its first 128 characters, so a
		// 200-character text keeps characters 0 to 127.
		if(null == descrip){
			descrip = "";
		}
		msg.description = (descrip.length() > 128) ? descrip.substring(0, 128) : descrip;
		// 缩略图超过4w像素时压缩，没有图片时使用默认图
		if(null != bitmap){
			// A thumbnail larger than 40000 pixels is compressed with the arguments 200, 200:
			// 300x300 (90000) is compressed, while 200x200 (40000) is used as is. A null bitmap,
			// such as from a cache file that fails to decode, falls back to the bundled icon.
			msg.setThumbImage((bitmap.getWidth()*bitmap.getHeight()) > 40000 ? BitmapUtil.compressBitmap(bitmap, 200, 200) : bitmap);// 4w像素
		}else{
			Bitmap defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_buy_share);
			msg.setThumbImage(defaultBitmap);
		}
		
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Yields "webpage" followed by the current milliseconds, so each request gets a distinct
		// tag.
		req.transaction = buildTransaction("webpage");// transaction字段用于唯一标识一个请求，webpage为拼接字符
		req.message = msg;
		req.scene = scene;// WXSceneSession是分享到微信，WXSceneTimeline是发送到朋友圈
		// 调用api接口发送数据到微信
		mWxApi.sendReq(req);
	}
	/**
	 * 微信分享
	 * @param scene
	 */
	private void initShareWeChat(int scene) {
		// A fresh API object is created and registered on every WeChat share, replacing any
		// earlier one.
		mWxApi = WXAPIFactory.createWXAPI(mContext, "WECHAT_APP_ID", false);
		mWxApi.registerApp("WECHAT_APP_ID");// 注册APP_ID(将应用注册到微信)
		if(mWxApi.isWXAppInstalled()){
			// The version check applies only to the timeline; chat sharing needs only an installed
			// client.
			if(scene == 1 && mWxApi.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION){//朋友圈
				messageDialog.showDialogMessage("微信版本过低，不能分享到朋友圈");
				return;
			}
			// The URL and text are passed as stored, even if null; sendReq normalizes only the
			// description.
			sendReq(shareUrl, getSharePic(sharePicUrl), shareText, scene);
		}else{
			messageDialog.showDialogMessage("未安装微信客户端，请下载安装");
		}
	}
	// QQ分享
	private void initShareQQ() {
		// Created lazily once and reused until onDetachedFromWindow clears it.
		if (mTencent == null) {
			mTencent = Tencent.createInstance(GlobalVariable.TENCENT_KEY,
					mContext.getApplicationContext()); // 用自己APP_ID进行注册
		}
		
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", shareTitle);
		bundle.putString("targetUrl", shareUrl);
		bundle.putString("summary", shareText);
		bundle.putString("appName", mContext.getString(R.string.app_name));
		// QQ receives the picture URL itself, with a default image URL for null or empty input,
		// while WeChat uses a locally cached file.
		if(StringUtils.isEmpty(sharePicUrl)){
			bundle.putString("imageUrl", GlobalVariable.TENCENT_SHARE_DEFAUL_IMG);
		}else{
			bundle.putString("imageUrl", sharePicUrl);
		}
		// Requires the dialog to be built with an Activity context, or this cast throws. Each
		// callback clears isSharing, shows the result and dismisses.
		mTencent.shareToQQ((Activity)mContext, bundle, new IUiListener() {
			String result = null;
			@Override
			public void onError(UiError error) {
				isSharing = false;
				result = mContext.getString(R.string.share_error);
				messageDialog.showDialogMessage(result);
				
				dismiss();
			}
			
			@Override
			public void onCancel() {
				isSharing = false;
				result = mContext.getString(R.string.share_cancel);
				messageDialog.showDialogMessage(result);
				
				dismiss();
			}
			
			@Override
			public void onComplete(Object response) {
				isSharing = false;
				result = mContext.getString(R.string.share_success);
				messageDialog.showDialogMessage(result);
				
				dismiss();
			}
		});
	}
	
	//从本地缓存获取bitmap
	private Bitmap getSharePic(String bitmapUrl){
		// Reads the picture from the image cache directory under a file name derived from the URL.
		// A blank URL or a missing cache file gives the bundled ic_buy_share drawable instead.
		Bitmap bitmap = null;
		if(StringUtils.isNotBlank(bitmapUrl)){
			String imgName = GlobalVariable.imgCacheDir + File.separator + Util.convertUrlToFileName(bitmapUrl);
			if(Util.isFileExists(imgName)){
				bitmap = BitmapFactory.decodeFile(imgName);
			}else{
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_buy_share);
			}
		}else{
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_buy_share);
		}
		
		return bitmap;
	}
	/**
	 * Minimum WeChat API level, compared with getWXAppSupportAPI before a timeline share.
	 */
	private final static int TIMELINE_SUPPORTED_VERSION = 553779201;// 0x21020001
	
	private String buildTransaction(final String type) {
		// A null type gives the milliseconds alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * Same flow as the chat button, but the dialog stays open; showing a message and dismissing is
	 * left to the caller.
	 */
	public void shareForWX(){
		if(isSharing){
			messageDialog.showDialogMessage("正在启动" + tips + "客户端");
		}else{
			isSharing = true;
			tips = "微信";
			initShareWeChat(0);
			isSharing = false;
		}
	}
	
	public void shareForQQ(){
		if(isSharing){
			messageDialog.showDialogMessage("正在启动" + tips + "客户端");
		}else{
			isSharing = true;
			tips = "QQ";
			initShareQQ();
			isSharing = false;
		}
	}
	
	/**
	 * Timeline variant (scene 1), so it is subject to the version check.
	 */
	public void shareForWX_Friend(){
		if(isSharing){
			messageDialog.showDialogMessage("正在启动" + tips + "客户端");
		}else{
			isSharing = true;
			tips = "微信";
			initShareWeChat(1);
			isSharing = false;
		}
	}
	
}
