/*
 * Presents a bottom-anchored grid of share targets and sends the configured link, text, title and
 * picture to the chosen target. A bit mask passed at construction becomes an ordered list in
 * initVisibilityList; the adapter draws cells from that list and a click maps the same position
 * back to a flag. The click then routes to the WeChat SDK, the QQ SDK, a Weibo activity, the
 * clipboard or a system chooser, and the dialog is dismissed. Content must be set through
 * setShareContent before a click, because each share method reads the fields at that moment.
 */
package cn.com.dordevel.widget.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

/**
 * Also acts as the WeChat SDK event handler, so onResp turns a WeChat result code into a message
 * shown through messageDialog.
 */
public class ShareDialog extends Dialog implements IWXAPIEventHandler{

	// 分享可见选项
	public static final int VISIBILITY_WEICHAT_FRIEND = 0x00000001;
	/**
	 * Each flag is a single bit so flags combine with |; for example VISIBILITY_QQ |
	 * VISIBILITY_COPY_LINK gives 0x14 and shows only those two cells. VISIBILITY_ALL is the union
	 * of all seven bits.
	 */
	public static final int VISIBILITY_WEICHAT = 0x00000002;
	public static final int VISIBILITY_QQ = 0x00000004;
	public static final int VISIBILITY_WEIBO = 0x00000008;
	public static final int VISIBILITY_COPY_LINK = 0x00000010;
	public static final int VISIBILITY_SNAPSHOT = 0x00000020;
	public static final int VISIBILITY_MORE = 0x00000040;
	/** 默认值为全部开启  */
	public static final int VISIBILITY_ALL = 0x0000007F;
	
	/**
	 * Compared with getWXAppSupportAPI() only when the target is the WeChat timeline scene.
	 */
	private static final int WEICHAT_FRIEND_TIMELINE_SUPPORTED_VERSION = 0x21020001;

	private Context mContext;
	private GridView shareGV;
	private ShareAdapter adapter;
	/**
	 * Holds the visible flags in display order; a grid position indexes this list in both the
	 * adapter and onShareItemClick, so both stay consistent only while this single list feeds
	 * them.
	 */
	private ArrayList<Integer> visibilityList;

	/** 要分享的网络地址 */
	private String shareUrl = null;
	/** 要分享的网络图片 */
	private String sharePicUrl = null;
	/** 要分享的文本内容 */
	private String shareText = null;
	/** 分享标题 */
	private String shareTitle = "来自买车达人的分享";
	/** 正在启动的客户端名称，用于提示 */
	private String tips = null;
	/** 是否正在分享 */
	private boolean isSharing = false;
	/** 微信 API */
	private IWXAPI mWxApi = null;
	/** QQ API */
	private Tencent mTencent = null;
	/** 消息弹窗 */
	private MessageDialog messageDialog = null;
	/** 分享可见设置 */
	private int shareVisibility = VISIBILITY_ALL;

	public ShareDialog(Context context) {
		super(context, R.style.shareDialog);
		this.mContext = context;
		
		messageDialog = new MessageDialog(mContext);
	}

	/**
	 * The mask decides which cells appear; the one-argument constructor keeps VISIBILITY_ALL.
	 */
	public ShareDialog(Context context, int shareVisibility) {
		super(context, R.style.shareDialog);
		this.mContext = context;
		this.shareVisibility = shareVisibility;
		
		messageDialog = new MessageDialog(mContext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list must be built before initView, because the adapter set there reads
		// visibilityList for its count and cells.
		setContentView(R.layout.share_dialog_5d1_layout);
		initVisibilityList();
		initView();

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		// Takes the screen width from the application object, which must be a GlobalVariable, so
		// the dialog spans the screen at the bottom.
		lp.width = ((GlobalVariable) mContext.getApplicationContext())
				.getScreenWidth();
		window.setAttributes(lp);
	}

	/**
	 * 根据shareVisibility的数值设置需要显示的按钮
	 */
	private void initVisibilityList(){
		// Reusing and clearing the list means a second onCreate does not append duplicate cells.
		if(visibilityList == null){
			visibilityList = new ArrayList<Integer>();
		}else{
			visibilityList.clear();
		}
		
		// Masking keeps only this bit: with a mask of 0x14 this test gives 0, so no WeChat
		// timeline cell is added.
		if(VISIBILITY_WEICHAT_FRIEND == (shareVisibility & VISIBILITY_WEICHAT_FRIEND)){
			visibilityList.add(VISIBILITY_WEICHAT_FRIEND);
		}
		if(VISIBILITY_WEICHAT == (shareVisibility & VISIBILITY_WEICHAT)){
			visibilityList.add(VISIBILITY_WEICHAT);
		}
		if(VISIBILITY_QQ == (shareVisibility & VISIBILITY_QQ)){
			visibilityList.add(VISIBILITY_QQ);
		}
		if(VISIBILITY_WEIBO == (shareVisibility & VISIBILITY_WEIBO)){
			visibilityList.add(VISIBILITY_WEIBO);
		}
		if(VISIBILITY_COPY_LINK == (shareVisibility & VISIBILITY_COPY_LINK)){
			visibilityList.add(VISIBILITY_COPY_LINK);
		}
		// The snapshot bit is accepted but adds no entry, so no snapshot cell is shown even under
		// VISIBILITY_ALL.
		if(VISIBILITY_SNAPSHOT == (shareVisibility & VISIBILITY_SNAPSHOT)){
			// 快照分享不加入列表
		}
		if(VISIBILITY_MORE == (shareVisibility & VISIBILITY_MORE)){
			visibilityList.add(VISIBILITY_MORE);
		}
	}

	private void initView() {
		// 分享Item
		shareGV = (GridView) findViewById(R.id.shareGV);
		if (adapter != null)
			adapter = null;
		adapter = new ShareAdapter();
		shareGV.setAdapter(adapter);
		shareGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onShareItemClick(position);
			}
		});
	}

	/**
	 * 分享Item点击事件处理，处理后关闭当前Dialog
	 * 
	 * @param position
	 */
	private void onShareItemClick(int position) {
		// The flag at the clicked position selects the action; the snapshot flag never reaches
		// here because it is never listed.
		switch (visibilityList.get(position)) {
		case VISIBILITY_WEICHAT_FRIEND:
			shareForWX_Friend();
			break;
		case VISIBILITY_WEICHAT:
			shareForWX();
			break;
		case VISIBILITY_QQ:
			shareForQQ();
			break;
		case VISIBILITY_WEIBO:
			shareForWeibo();
			break;
		case VISIBILITY_COPY_LINK:
			copyUrl();
			break;
		case VISIBILITY_MORE:
			shareForIntent();
			break;

		default:
			break;
		}
		// Dismisses after every branch, including when a share only showed a message.
		dismiss();
	}

	/**
	 * Keeps the current title, which starts as the default set on the field.
	 */
	public void setShareContent(String shareUrl, String picUrl, String shareText) {
		this.shareUrl = shareUrl;
		this.sharePicUrl = picUrl;
		this.shareText = shareText;
	}

	public void setShareContent(String shareUrl, String picUrl,
			String shareText, String shareTitle) {
		this.shareUrl = shareUrl;
		this.sharePicUrl = picUrl;
		this.shareText = shareText;
		this.shareTitle = shareTitle;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Clears the content and SDK handles once the window detaches, so showing the dialog again
		// needs another setShareContent call; the title is not cleared.
		shareUrl = null;
		sharePicUrl = null;
		shareText = null;
		mTencent = null;
		mWxApi = null;
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		String result;

		// Maps each WeChat result code to a message string; any code besides the three listed
		// becomes the unknown message.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = mContext.getString(R.string.share_success);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = mContext.getString(R.string.share_cancel);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = mContext.getString(R.string.share_error);
			break;
		default:
			result = mContext.getString(R.string.share_unknow);
			break;
		}
		messageDialog.showDialogMessage(result);
	}

	private void sendReq(String url, Bitmap bitmap, String descrip, int scene) {
		// 初始化一个 WXWebpageObject，填写url
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		// 设置微信中分享的响应参数
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareTitle;
		// A null description becomes empty; a 200-character text keeps only its first 128
		// characters.
		if(null == descrip ){
			descrip = "";
		}
		// 描述最多保留128个字符
		msg.description = descrip.length() > 128 ? descrip.substring(0, 128) : descrip;
		
		if (null != bitmap) {
			// 压缩过的图片
            msg.setThumbImage((bitmap.getWidth() * bitmap.getHeight()) > 40000
            		? BitmapUtil.compressBitmap(bitmap, 200, 200) : bitmap);
		} else {
			Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.ic_buy_share);
			msg.setThumbImage(bmp);
		}

		// 构造一个分享请求 SendMessageToWX.Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// 之间填写用于标识该请求的 String，用于唯一标识一个请求
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// SendMessageToWX.Req.WXSceneTimeline 分享朋友圈
		// SendMessageToWX.Req.WXSceneSession 分享给微信好友
		req.scene = scene;

		// 发起分享请求
		mWxApi.sendReq(req);
	}

	/**
	 * 分享到微信
	 * 
	 * @param scene
	 */
	private void initShareWeChat(int scene) {
		// 实例化微信 API
		mWxApi = WXAPIFactory.createWXAPI(mContext,
				"YOUR_WECHAT_APP_ID", false);

		// 向微信注册
		mWxApi.registerApp("YOUR_WECHAT_APP_ID");
		// Without an installed client no request is built; the user only sees the install message.
		if (mWxApi.isWXAppInstalled()) {
			// 微信版本过低，不能分享到朋友圈
			if(scene == SendMessageToWX.Req.WXSceneTimeline
					&& mWxApi.getWXAppSupportAPI() < WEICHAT_FRIEND_TIMELINE_SUPPORTED_VERSION){
				messageDialog.showDialogMessage("微信版本过低，不能分享到朋友圈");
			}
			
			// The picture is read from the local image cache by getSharePic, falling back to the
			// bundled icon, so a network URL that was never cached yields the default thumbnail.
			sendReq(shareUrl, getSharePic(sharePicUrl), shareText, scene);
		} else {
			messageDialog.showDialogMessage("未安装微信客户端，请下载安装");
		}
	}

	/**
	 * 分享到QQ好友
	 */
	private void initShareQQ() {
		// Created on first QQ share and reused until onDetachedFromWindow nulls it.
		if (null == mTencent) {
			// 初始化QQ登录及分享API
			mTencent = Tencent.createInstance(GlobalVariable.TENCENT_KEY,
					mContext.getApplicationContext());
		}
		final Bundle bundle = new Bundle();
		// Fills the keys read by shareToQQ: request type, title, link, summary, app name and
		// image.
		bundle.putInt("req_type", 1);
		bundle.putString("title", shareTitle);
		bundle.putString("targetUrl", shareUrl);
		bundle.putString("summary", shareText);
		bundle.putString("appName",
				mContext.getString(R.string.app_name));
		// Empty picture URLs fall back to the fixed default image URL in GlobalVariable.
		if(StringUtils.isEmpty(sharePicUrl)){
			bundle.putString("imageUrl",
					GlobalVariable.TENCENT_SHARE_DEFAUL_IMG);
		}else{
			bundle.putString("imageUrl",
					sharePicUrl);
		}
		// The context is cast to Activity, so a dialog built from a non-Activity context throws
		// ClassCastException here; each callback resets isSharing and shows its result.
		mTencent.shareToQQ((Activity) mContext, bundle, new IUiListener() {
			String result = null;
			@Override
			public void onCancel() {
				isSharing = false;
				result = mContext.getString(R.string.share_cancel);
				messageDialog.showDialogMessage(result);
			}

			@Override
			public void onComplete(Object response) {
				isSharing = false;
				result = mContext.getString(R.string.share_success);
				messageDialog.showDialogMessage(result);
			}

			@Override
			public void onError(UiError e) {
				isSharing = false;
				result = mContext.getString(R.string.share_error);
				messageDialog.showDialogMessage(result);
			}
		});
	}

	public class ShareAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list yields zero cells, which covers the time before onCreate builds it.
			return visibilityList != null ? visibilityList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return visibilityList != null ? visibilityList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item view is inflated on every call, and the icon and label are chosen from
			// the flag at this position.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.share_dialog_5d1_item_layout, null);

			View icon = view.findViewById(R.id.icon);
			TextView name = (TextView) view.findViewById(R.id.name);

			switch (visibilityList.get(position)) {
			case VISIBILITY_WEICHAT_FRIEND:
				icon.setBackgroundResource(R.drawable.ic_share_weichat_friend);
				name.setText("微信朋友圈");
				break;
			case VISIBILITY_WEICHAT:
				icon.setBackgroundResource(R.drawable.ic_share_weichat);
				name.setText("微信好友");
				break;
			case VISIBILITY_QQ:
				icon.setBackgroundResource(R.drawable.ic_share_qq);
				name.setText("QQ好友");
				break;
			case VISIBILITY_WEIBO:
				icon.setBackgroundResource(R.drawable.ic_share_weibo);
				name.setText("新浪微博");
				break;
			case VISIBILITY_COPY_LINK:
				icon.setBackgroundResource(R.drawable.ic_share_copy_link);
				name.setText("复制链接");
				break;
			case VISIBILITY_SNAPSHOT:
				icon.setBackgroundResource(R.drawable.ic_share_snapshot);
				name.setText("文章快照");
				break;
			case VISIBILITY_MORE:
				icon.setBackgroundResource(R.drawable.ic_share_more);
				name.setText("更多");
				break;

			default:
				break;
			}

			return view;
		}

	}

	private Bitmap getSharePic(String bitmapUrl) {
		Bitmap bitmap;

		// A non-blank URL is mapped to a file name inside the image cache directory; only an
		// existing file is decoded, otherwise the bundled share icon is used.
		if (StringUtils.isNotBlank(bitmapUrl)) {
			String filePath = GlobalVariable.imgCacheDir + File.separator
					+ Util.convertUrlToFileName(bitmapUrl);
			if (Util.isFileExists(filePath))
				bitmap = BitmapFactory.decodeFile(filePath);
			else
				bitmap = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.ic_buy_share);
		} else {
			bitmap = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.ic_buy_share);
		}

		return bitmap;
	}
	
	private Uri getSharePicUri(String bitmapUrl){
		Uri uri = null;
		
		String filePath = GlobalVariable.imgCacheDir + File.separator
				+ Util.convertUrlToFileName(bitmapUrl);
		if (Util.isFileExists(filePath)){
			// A URI is returned only when the cached file exists; otherwise null, and the caller
			// then sends plain text.
			uri = Uri.parse("file:///" + filePath);
		}
		
		return uri;
	}

	private String buildTransaction(String type) {
		// With type "webpage" and time 1000 the result is "webpage1000"; a null type gives only
		// the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 分享给微信好友
	 */
	public void shareForWX() {
		// While the flag is set a second request only shows which client is starting; tips holds
		// that client's name.
		if (isSharing) {
			messageDialog.showDialogMessage("正在启动" + tips + "客户端");
		} else {
			isSharing = true;
			tips = "微信";
			initShareWeChat(SendMessageToWX.Req.WXSceneSession);
			isSharing = false;
		}
	}

	/**
	 * 分享给QQ好友
	 */
	public void shareForQQ() {
		if (isSharing) {
			messageDialog.showDialogMessage("正在启动" + tips + "客户端");
		} else {
			isSharing = true;
			tips = "QQ";
			initShareQQ();
			isSharing = false;
		}
	}

	/**
	 * 分享到微信朋友圈
	 */
	public void shareForWX_Friend() {
		if (isSharing) {
			messageDialog.showDialogMessage("正在启动" + tips + "客户端");
		} else {
			isSharing = true;
			tips = "微信";
			initShareWeChat(SendMessageToWX.Req.WXSceneTimeline);
			isSharing = false;
		}
	}

	/**
	 * 分享到新浪微博
	 */
	public void shareForWeibo() {
		if (isSharing) {
			messageDialog.showDialogMessage("正在启动" + tips + "客户端");
		} else {
			isSharing = true;
			tips = "微博";

			// Weibo sharing is delegated to WeiboShareActivity with the four content fields as
			// extras.
			Intent intent = new Intent(mContext, WeiboShareActivity.class);
			intent.putExtra(WeiboShareActivity.INTENT_SHARE_TITLE, shareTitle);
			intent.putExtra(WeiboShareActivity.INTENT_SHARE_TEXT, shareText);
			intent.putExtra(WeiboShareActivity.INTENT_SHARE_URL, shareUrl);
			intent.putExtra(WeiboShareActivity.INTENT_SHARE_PIC_URL, sharePicUrl);
			mContext.startActivity(intent);
			isSharing = false;
		}
	}

	/**
	 * 复制链接
	 */
	public void copyUrl() {
		// A blank URL copies nothing and shows no message.
		if (StringUtils.isNotBlank(shareUrl)) {
			ClipboardManager cmb = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(shareUrl);

			messageDialog.showDialogMessage("链接复制成功");
		}
	}

	/**
	 * 分享至其他途径，如蓝牙、邮件等
	 */
	public void shareForIntent() {

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// The new-task flag lets the chooser start even when mContext is not an Activity.
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (StringUtils.isNotBlank(shareTitle)) {
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
			shareIntent.putExtra(Intent.EXTRA_TITLE, shareTitle);
		}
		if (StringUtils.isNotBlank(shareText)) {
			// The URL is appended after a newline only when the text is non-blank; with blank text
			// neither goes out.
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n" + shareUrl);
		}
		// The MIME type is image only when the picture is found in the cache; otherwise the intent
		// stays plain text.
		if (StringUtils.isNotBlank(sharePicUrl)) {
			Uri uri = getSharePicUri(sharePicUrl);
			if(null != uri){
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				shareIntent.setType("image/*");
			}else{
				shareIntent.setType("text/plain");
			}
		} else {
			shareIntent.setType("text/plain");
		}
		
		// When no app can handle the chooser the exception is caught and a message is shown
		// instead.
		try {
			mContext.startActivity(Intent.createChooser(shareIntent, "分享至"));
		} catch (ActivityNotFoundException e) {
			messageDialog.showDialogMessage("没有找到可以分享的应用");
		}

	}
}
