package cn.com.dordevel.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.bargain.BargainOrderChatRoomActivity;
import cn.com.dordevel.beans.DealerInfoBean;
import cn.com.dordevel.choosecar.CarModelInfoActivity;
import cn.com.dordevel.choosecar.DealerListActivity;
import cn.com.dordevel.choosecar.DealerMainActivity;
import cn.com.dordevel.choosecar.MapViewActivity;
import cn.com.dordevel.choosecar.SalerHomeActivity;
import cn.com.dordevel.choosecar.SeriesActivity;
import cn.com.dordevel.discuss.NewDiscussDetailActivity;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.BitmapUtil;
import cn.com.dordevel.util.DESUtil;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.widget.share.ShareDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.lang.StringUtils;

public class HomeWebView extends SubPageFragmentActivity {
	/**
	 * Request code linking the chooser started by showPicker to the matching branch in
	 * onActivityResult.
	 */
	private static final int FILECHOOSER_RESULTCODE = 101;
	String url;
	String title = null;
	/**
	 * Cleared on every intercepted navigation and set again when a page title arrives.
	 */
	boolean isLoadFinish = false;
	WebView webview =null;
	private WebSettings ws = null ;
	private MenuItem shareBtn = null ;
	private String shareUrl = null ;
	private String shareContent = null ;
	/**
	 * -1 means no share type: the options menu then adds a plain share item, and
	 * onOptionsItemSelected uses the untyped ShareDialog.
	 */
	private int shareType = -1 ;
	private DealerInfoBean dealerInfoBean = null;
	private boolean share_flg = false ;
	/**
	 * An action of 1 makes the share item pass the title to setShareContent as well.
	 */
	private int action = 0 ;
	private String path = null ;

	/**
	 * Captured once before any change, so each setUserAgent call appends a fresh suffix to the
	 * original string instead of stacking suffixes.
	 */
	private String baseUserAgentString = null ;
	
	/**
	 * The failure overlay while it is shown, otherwise null; addFailedView reuses it and
	 * onPageFinished clears it.
	 */
	private View failedView = null ;
	/**
	 * Set by both error callbacks and cleared by a retry tap or the SSL continue button;
	 * onPageFinished removes the overlay only while this is false.
	 */
	private boolean isRecelvedError = false ;

	private boolean showReturnBtnFlg = true ;
	private boolean showPassFlg = false ;
	private MenuItem passBtn = null ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setSlidingMenu(false);
		dealerInfoBean = (DealerInfoBean)getIntent().getSerializableExtra("dealer");

		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		shareUrl = getIntent().getStringExtra("shareUrl");
		shareContent = getIntent().getStringExtra("content") ;
		shareType = getIntent().getIntExtra("share_type" , -1) ;
		showReturnBtnFlg = getIntent().getBooleanExtra("is_show_return" , true);
		showPassFlg = getIntent().getBooleanExtra("is_show_pass", false) ;
		share_flg = getIntent().getBooleanExtra("share_flg", false) ;
		action = getIntent().getIntExtra("action" , 0) ;
		// Blank placeholder so the action bar shows no default label; onReceivedTitle later sets
		// the page title if no title extra was given.
		setTitle(" ");
		if(title!=null){
			// The isFriensVote extra swaps in a fixed label, but only when a title extra is
			// present.
			if(!getIntent().getBooleanExtra("isFriensVote", false)){
				this.setTitle(title);
			}else{
				this.setTitle("好友投票");
			}
		}
       
       
		setContentView(R.layout.home_webview);
		
		getActionBar().setDisplayHomeAsUpEnabled(showReturnBtnFlg);
		
		webview = (WebView)findViewById(R.id.web_view);
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setWebViewClient(new WeiboWebViewClient());
		// Exposes this activity's @JavascriptInterface methods, such as showPicker, to page
		// scripts as androidJs.
		webview.addJavascriptInterface(this, "androidJs");
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		webview.getSettings().setAllowFileAccess(true);
		
		
		
		ws = webview.getSettings();
		ws.setAllowFileAccess(true);
		ws.setJavaScriptEnabled(true);
		ws.setBuiltInZoomControls(false);
		ws.setSupportZoom(true) ;
		ws.setUseWideViewPort(true) ;
		ws.setLoadWithOverviewMode(true) ;
		
		// Read before setUserAgent runs, so the stored base never includes the app suffix.
		this.baseUserAgentString = ws.getUserAgentString() ;
		setUserAgent(ws) ;
		
		
		webview.setInitialScale(100) ;
		
		webview.setWebChromeClient(new WeiboWebChromeClient());
		webview.loadUrl(url);
		// Kept hidden until onPageFinished makes it visible.
		webview.setVisibility(View.INVISIBLE) ;
	}
	
	@JavascriptInterface
	public void showPicker(){
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
        i.addCategory(Intent.CATEGORY_OPENABLE);  
        i.setType("image/*");  
        startActivityForResult(Intent.createChooser(i,"选择图片"), FILECHOOSER_RESULTCODE);  
	}
	
	
	/**
	 * Decodes the image file, turns it into bytes through BitmapUtil and returns them as
	 * single-line Base64. Returns null for a blank path, empty bytes or any exception, and the
	 * bitmap is always recycled in finally.
	 */
	private String getImg(String path){
		
		Bitmap bitmap = null ; 
	    try { 
	      if(!StringUtils.isNotBlank(path)){
	    	  return null ;
	      }
		  bitmap = BitmapFactory.decodeFile(path) ;
	      byte[] content = BitmapUtil.getBitmapData(bitmap) ;
	      if(content == null || content.length == 0){
	    	   return null ;
	      }
	      
	      // NO_WRAP keeps the output on one line, so it can sit inside the one-line JavaScript
	      // string built in onActivityResult.
	      String base64  = android.util.Base64.encodeToString(content, Base64.NO_WRAP) ;
	      
	      return base64 ;
	      
		} catch (Exception e) {
			e.printStackTrace() ;
			
			return null ;
		}finally{
			if(bitmap!=null && !bitmap.isRecycled()){
				bitmap.recycle() ;
			}
		}
	}
	
	
	/**
	 * Options Menu 
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Share items appear only with share_flg. A share type other than -1 inflates share_menu;
        // otherwise item id 2 is added by hand.
        if( share_flg ){
        	if( shareType != -1 ){
        		getMenuInflater().inflate(R.menu.share_menu, menu);
        	}else{
        		shareBtn = menu.add(1, 2, 0, "分享")  ;
        		shareBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS) ;
        	}
        }
        if (showPassFlg) {
        	passBtn = menu.add(1, 3, 0, "跳过") ;
        	passBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The first branch handles the home button, every item when shareType is -1, and the skip
        // item (id 3). Only share_menu items with a share type set reach the typed ShareDialog in
        // the else branch. For example, with shareType 2, any share_menu item goes to the else
        // branch, while home falls through to super.
        if( android.R.id.home == item.getItemId() || shareType == -1 || item.getItemId() == 3 ){
        	if( item.getItemId() == 2 ){
        		if( action == 1 ){
        			ShareDialog shareDialog = new ShareDialog(this) ;
        			// A blank shareUrl falls back to the URL that was loaded.
        			if( StringUtils.isBlank(this.shareUrl)){
        				shareDialog.setShareContent(this.url , null , this . shareContent , this .title);
        			}else{
        				shareDialog.setShareContent(this.shareUrl , null , this .shareContent , this .title);
        			}
	        		shareDialog.show();
        		}else{
        			ShareDialog shareDialog = new ShareDialog(this) ;
        			if( StringUtils.isBlank(this.shareUrl)){
        				shareDialog.setShareContent(this.url , null , this .shareContent );
        			}else{
        				shareDialog.setShareContent(this.shareUrl , null , this .shareContent );
        			}
        			shareDialog.show() ;
        		}
        	}else if( item.getItemId() == 3 ){   // 跳过
        		// Opens the chat room for this screen's order_id extra with CLEAR_TOP, then
        		// finishes this page.
        		Intent intent = new Intent(this,BargainOrderChatRoomActivity.class) ;
				intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish() ;
				
				((GlobalVariable)(getApplication())).umengEvent(this, "IGNORE_CLICK");
        	}
        }else{
        	ShareDialog shareDialog = new ShareDialog(this , this.shareType) ;
        	if( StringUtils.isBlank(this.shareUrl)){
				shareDialog.setShareContent(this.url , "" , this .shareContent  , this.title);
			}else{
				shareDialog.setShareContent(this.shareUrl , "" , this .shareContent , this.title );
			}
        	shareDialog.show();
        }
        
        return super.onOptionsItemSelected(item);
    }
	
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	

	private class WeiboWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String _url) { 
			if( _url.startsWith("tk-topdeals://") ){
				try {
					// If decoding fails, the raw URL is parsed as it is.
					_url = URLDecoder.decode(_url , "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				Intent intent = new Intent();
				
				String tmp = _url.substring("tk-topdeals://".length()) ;
				String arg[] = tmp.split("/") ;
				String type = arg[0] ;
				if( "bargain.topdeals".equals(type)){
					intent.setClass(HomeWebView.this, BargainOrderChatRoomActivity.class) ;
					intent.putExtra("order_id", arg[1]) ;
					
					startActivity(intent);
					finish();
				}else if("wap_share.topdeals".equals(type)){
					// arg[1] names the share target. Any value other than qq, weixin or weixin-py
					// opens the full share dialog.
					String type1 = arg[1] ;
					ShareDialog shareDialog = new ShareDialog(HomeWebView.this);
					if( StringUtils.isBlank(shareUrl)){
						shareDialog.setShareContent(url ,null , shareContent , title) ;
					}else{
						shareDialog.setShareContent(shareUrl ,null ,
							 shareContent ,title);
					}
					if( "qq".equals(type1)){
						shareDialog.shareForQQ();
					}else if("weixin".equals(type1)){
						shareDialog.shareForWX();
					}else if( "weixin-py".equals(type1) ){
						shareDialog.shareForWX_Friend();
					}else{
						shareDialog.show() ;
					}
				}else if("wap-share.topdeals".equals(type)){
					// Unlike wap_share, this form reads title, content, url and pic from the query
					// string of the decoded link instead of this page's share fields.
					Uri uri = Uri.parse(_url) ;
					if( uri != null ){
						String type1 = arg[1] ;
						String title1 = uri.getQueryParameter("title");
						String content1 = uri.getQueryParameter("content");
						String url1 = uri.getQueryParameter("url");
						String pic1 = uri.getQueryParameter("pic");
						
						ShareDialog shareDialog = new ShareDialog(HomeWebView.this);
						shareDialog.setShareContent(url1 , pic1, content1, title1);
						
						if( "qq".equals(type1)){
							shareDialog.shareForQQ();
						}else if("weixin".equals(type1)){
							shareDialog.shareForWX();
						}else if( "weixin-py".equals(type1) ){
							shareDialog.shareForWX_Friend();
						}else{
							shareDialog.show() ;
						}
					}
				}else if("tel.topdeals".equals(type)){
					Intent intent1 = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+arg[1]));
					startActivity(intent1);
				}else if("promotion_phone.topdeals".equalsIgnoreCase(type )){
					if(Util.checkAnony(HomeWebView.this, getIntent())){
						intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+arg[1]));
						startActivity(intent); 
					}
				}else{
					// Each remaining type only fills in the intent; an unknown type leaves it
					// without a component, so the check below starts nothing.
					if("dealer_map.topdeals".equals(type)) { //跳转地图
						intent.setClass(HomeWebView.this, MapViewActivity.class);
						intent.putExtra("dealer_id", arg[1]);
					} else if("series_detail.topdeals".equals(type)) { //车系
						intent.setClass(HomeWebView.this, SeriesActivity.class);
						intent.putExtra("series_id", arg[1]);
						intent.putExtra("series_name", arg[2]);
						((GlobalVariable)HomeWebView.this.getApplication()).umengEvent(HomeWebView.this, "CAR_OPEN");
					} else if("model_detail.topdeals".equals(type)) {
						intent.setClass(HomeWebView.this, CarModelInfoActivity.class);
						intent.putExtra("model_id", arg[1]);
					} else if("sales_person.topdeals".equals(type)) {
						intent.setClass(HomeWebView.this, SalerHomeActivity.class);
						intent.putExtra("sales_id", arg[1]);
					} else if("dealer_detail.topdeals".equals(type)) { // 跳转经销商页面
						intent.setClass(HomeWebView.this, DealerMainActivity.class);
						DealerInfoBean bean = new DealerInfoBean();
						// arg[1] must parse as an integer dealer id here.
						bean.setId(Integer.valueOf(arg[1]));
						bean.setName(arg[2]);
						intent.putExtra("dealer", bean);
					} else if("dealer_list.topdeals".equals(type)) {
						intent.setClass(HomeWebView.this, DealerListActivity.class);
						intent.putExtra("model_id", arg[1]);
					} else if("dissucc_detail.topdeals".equals(type)) {
						intent.setClass(HomeWebView.this, NewDiscussDetailActivity.class);
						intent.putExtra("discussion_id", arg[1]);
					}
				
					if( intent != null && intent.getComponent() != null ){
						startActivity(intent) ;
					}
				}
			}else{
				// Ordinary links load in this view after the user agent is rebuilt, so the
				// embedded timestamp is current for each request. Links starting with tel: open
				// the dialer instead.
				if (_url != null && !_url.contains("tel:") && !_url.contains("tel:mailto:")) {
					setUserAgent(view.getSettings()) ;
					view.loadUrl(_url);
				} else if (_url != null && _url.startsWith("tel:")) {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(_url)));
				}
			}
			
			isLoadFinish = false ;
			
			// Returning true stops the WebView from loading the URL itself, so every navigation
			// goes through the branches above.
			return true;
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode, String description, final String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			isRecelvedError = true ;
			
			// 显示链接错误的页面，点击后重新加载
			view.loadUrl("about:blank");
			addFailedView(HomeWebView.this).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isRecelvedError = false ;
					view.loadUrl(failingUrl);
				}
			}) ;

			
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(final WebView view, String url) {
			super.onPageFinished(view, url);
			HomeWebView.this.webview.setVisibility(View.VISIBLE) ;
			// The overlay is removed only after a load with no error. History is then cleared so
			// back does not return to about:blank or the failed page.
			if( !isRecelvedError && failedView != null ){
				delFailedView(HomeWebView.this , failedView) ;
				failedView = null ;
				
				view.clearHistory() ;
			}
		}

		@Override
		public void onReceivedSslError(final WebView view, SslErrorHandler handler,
				SslError error) {
			// Setting the flag keeps any failure overlay in place until the user chooses to
			// continue.
			isRecelvedError = true ;
		
			final SslErrorHandler handler0 = handler;
			AlertDialog.Builder builder = new AlertDialog.Builder( HomeWebView.this );

			String message;
			switch (error.getPrimaryError()) {
				case SslError.SSL_NOTYETVALID:
					message = "The certificate is not yet valid.";
					break;
				case SslError.SSL_EXPIRED:
					message = "The certificate has expired.";
					break;
				case SslError.SSL_IDMISMATCH:
					message = "The certificate Hostname mismatch.";
					break;
				case SslError.SSL_UNTRUSTED:
					message = "The certificate authority is not trusted.";
					break;
				case SslError.SSL_DATE_INVALID:
					message = "The date of the certificate is invalid";
					break;
				default:
					message = "A generic error occurred";
					break;
			}
		
	
			message += " Do you want to continue anyway?";
		
			builder.setTitle("SSL Certificate Error");
			builder.setMessage(message);
			builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
	             @Override
	             public void onClick(DialogInterface dialog, int which) {
	            	 // Continue clears the flag, reloads and proceeds. Cancel only cancels the
	            	 // request and leaves the flag set.
	            	 isRecelvedError = false ;
	            	 view.reload() ;
	                 handler0.proceed();
	             }
			
			});
		
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	             @Override
	             public void onClick(DialogInterface dialog, int which) {
	                 handler0.cancel();
	             }
			 });
		
			final AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	private class WeiboWebChromeClient extends WebChromeClient {


		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String _title) {
			// The page title is used only when no title extra was given; it also becomes the share
			// text if none was supplied.
			if(title == null || title.isEmpty() ){
				if( !StringUtils.isEmpty(_title) ){ 
					if( HomeWebView.this.shareContent == null ){
						HomeWebView.this.shareContent  = _title ;
					}
					HomeWebView.this.getActionBar().setTitle(_title) ;
				}
			}
			isLoadFinish = true ;
			super.onReceivedTitle(view, _title);
		}
	}

	@Override
	public void onPause() {
		((GlobalVariable)getApplication()).umengOnPause(this); 
		super.onPause();
		// WebView.pauseTimers pauses JavaScript timers for every WebView in the process, and
		// onResume turns them back on.
		webview.pauseTimers() ;
		// When the activity is finishing, a blank page is loaded and the layout is replaced, which
		// detaches the WebView from the window.
		if (isFinishing()) {
			webview.loadUrl("about:blank");
			setContentView(new FrameLayout(this));
		}
	}

	@Override
	public void onResume() {
		((GlobalVariable)getApplication()).umengOnResume(this); 
		super.onResume();
		webview.resumeTimers() ;
	}
	

	
	@Override
	public void onBackPressed() {
		// Back steps through the WebView history first and leaves the activity only when there is
		// nothing to go back to.
		if( webview != null && webview.canGoBack() ){
			webview.goBack() ;
		}else{
			super.onBackPressed() ;
		}
	}
	
	
	@Override
	public void finish() {
		
		super.finish();
	}
	
	private void setUserAgent(WebSettings webSettings){
		try {
			// If building the suffix throws, the error is logged and the previous user agent
			// string stays in place.
			webSettings.setUserAgentString(this.baseUserAgentString + addUserAgentContent()) ;
		} catch (Exception e) {
			e.printStackTrace() ;
			
			FileUtil.saveLog("wap页登录错误:"+android.util.Log.getStackTraceString(e)) ;
		}
	}
	
	private String addUserAgentContent() throws Exception{
		String uid = ((GlobalVariable)getApplication()).getUid() ;
		String version = ((GlobalVariable)getApplication()).getVersion() ;
		String token = ((GlobalVariable)getApplication()).getToken();
		
		// The plaintext is uid, token and Unix seconds joined by "|"; for example, uid 42, token
		// abc at second 1000 gives "42|abc|1000".
		String encryptString = uid + "|" + token + "|" + (System.currentTimeMillis()/1000) ;
		
		// The leading space separates the suffix from the base agent, giving "
		// tk-topdeals/<version>(<DES ciphertext>)".
		String result = " tk-topdeals/" + version + "(" + DESUtil.encryptDES(encryptString , "<DES_KEY>") + ")" ;
		
		// Only the version part is written to the log, not the encrypted part.
		FileUtil.saveLog(" tk-topdeals/" + version);
		
		return result ;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		 // Runs only for the picker's request code and when data is returned. The Base64 text
		 // contains no quotes, so it stays whole inside the quoted argument; a null from getImg is
		 // inserted as the text null.
		 if (requestCode == FILECHOOSER_RESULTCODE && data != null ){
			 Uri result = data.getData() ;
			 path = Util.getPhotoPath(this, result);
			 
			 webview.loadUrl("javascript:tkTopdeals.getBase64Img('" + getImg(path) + "')") ;
		 }
		
		
	}
	


	/**
	 * 在指定的activity 视图 上 增加一个 view（已存在时直接返回）
	 */
	private View addFailedView(Activity activity ){
		// Adds the overlay once, at full size (-1 is MATCH_PARENT), to the first child of the
		// content frame; later errors reuse the same view.
		if( failedView == null ){
			ViewGroup vg = (ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0) ;
			
			failedView = getLayoutInflater().inflate(R.layout.network_failed_view, null) ;
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1  , -1) ;
	
			vg.addView(failedView , params) ;
		} 
		
		return failedView ;
	}
	
	private void delFailedView(Activity activity  , View failedView){
		// Looks up the same parent addFailedView used and removes the overlay from it.
		ViewGroup vg = (ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0) ;
		vg.removeView(failedView) ; 
	}
	
}
