/*
 * An invisible Activity that shares a text-plus-webpage message to Weibo and closes itself once a
 * result arrives. onCreate reads title, text, URL and picture URL from the launching Intent,
 * registers the share API and, on a first creation only, calls sendMessage. sendMessage picks the
 * plain client request when the installed Weibo app reports support level 10351 or higher, and
 * otherwise the sendRequest overload that carries auth info and a stored token. Both paths build
 * the message with getSendMultiMessage, whose thumbnail comes from a cached image file or a
 * bundled drawable. Results arrive through onNewIntent into onResponse, or through the auth
 * listener, and each of these finishes the Activity.
 */
package cn.com.dordevel.widget.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.util.MessageDialog;
import cn.com.dordevel.util.Util;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class WeiboShareActivity extends Activity implements IWeiboHandler.Response{
    private static final String TAG = WeiboShareActivity.class.getSimpleName();
    private IWeiboShareAPI mWeiboShareAPI = null;
    private MessageDialog messageDialog = null;
    private String mShareUrl ="";
    private String mSharePicUrl ="";
    private String mShareText = "";
    /**
     * Fallback title, kept only when the launching Intent has no share_title extra.
     */
    private String mShareTitle = "来自买车达人的分享";
    public  static String INTENT_SHARE_TITLE="share_title";
    public  static String INTENT_SHARE_TEXT="share_text";
    public  static String INTENT_SHARE_URL="share_url";
    public  static String INTENT_SHARE_PIC_URL="share_pic_url";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new View(this));
        
        // defaultString swaps in the fallback only for a null extra; an empty title string is kept
        // as it is.
        mShareTitle = StringUtils.defaultString(getIntent().getStringExtra(INTENT_SHARE_TITLE), mShareTitle);
        // Unlike the title, text, URL and picture URL get no default and may be null here.
        mShareText = getIntent().getStringExtra(INTENT_SHARE_TEXT);
        mShareUrl=getIntent().getStringExtra(INTENT_SHARE_URL);
        mSharePicUrl = getIntent().getStringExtra(INTENT_SHARE_PIC_URL);
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, GlobalVariable.WEIBO_APP_KAY);
        // Registration comes before any sendRequest or handleWeiboResponse call on this API
        // object.
        mWeiboShareAPI.registerApp();

        // 当 Activity 被重新初始化时，需要接收微博客户端返回的数据
        if(savedInstanceState!=null){
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }

        messageDialog = new MessageDialog(this);

        // The share starts only on a first creation, not on one where savedInstanceState is not null.
        if (savedInstanceState == null) {
            sendMessage(	mShareTitle, mShareText,mShareUrl,mSharePicUrl);
        }
        
        
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The Weibo client returns its result as a new Intent to this running Activity;
        // handleWeiboResponse turns it into an onResponse call.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        if(baseResp!=null){
            // Codes 0, 1 and 2 show the success, cancel and error strings; any other code shows no
            // dialog but still reaches finish below.
            switch (baseResp.errCode) {
                case 0:
                    messageDialog.showDialogMessage(getString(R.string.share_success));
                    break;
                case 1:
                    messageDialog.showDialogMessage(getString(R.string.share_cancel));
                    break;
                case 2:
                    messageDialog.showDialogMessage(getString(R.string.share_error));
                    break;
            }
        }
        
        // Runs for every response, including a null one, so the Activity never outlives the
        // result.
        this.finish();
    }
        
    
    private void sendMessage(String shareTitle,String shareText,String shareUrl,String sharePicUrl){
        
        if (mWeiboShareAPI.isWeiboAppInstalled()) {
            if (mWeiboShareAPI.isWeiboAppSupportAPI()) { 
                int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
                // The threshold is inclusive: a reported level of 10351 takes the direct request,
                // while 10350 falls back to the authorising path.
                if (supportApi >= 10351) {
                    sendMultiMessage(shareTitle,shareText,shareUrl,sharePicUrl);
                } else {
                    sendMultiMessageForSAIO(shareTitle,shareText,shareUrl,sharePicUrl);
                }
            } else {
                sendMultiMessageForSAIO(shareTitle,shareText,shareUrl,sharePicUrl);
            }
        } else {
            sendMultiMessageForSAIO(shareTitle,shareText,shareUrl,sharePicUrl);
        }
            
      
    }
    /**
     * 通过微博客户端的 sendMultiMessage 接口分享网页消息
     */
    private void sendMultiMessage( String shareTitle,String shareText,String shareUrl,String sharePicUrl) {

      // isNotBlank rejects null, empty and whitespace-only URLs; these show the error dialog and
      // close without sending anything.
      if(StringUtils.isNotBlank(shareUrl)){
            
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The current time in milliseconds serves as the transaction id for this request.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = getSendMultiMessage(shareTitle,shareText,shareUrl,sharePicUrl);
            mWeiboShareAPI.sendRequest(this, request);
            
        }else{
            
            messageDialog.showDialogMessage(getString(R.string.share_error));
            
            this.finish();
        }
        
        
       
    }
    
    private void sendMultiMessageForSAIO( String shareTitle,String shareText,String shareUrl,String sharePicUrl) {
           
            if(StringUtils.isNotBlank(shareUrl)){
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = getSendMultiMessage(shareTitle,shareText,shareUrl,sharePicUrl);
                // The app key, redirect URL and scope go into AuthInfo so this overload can
                // authorise when it needs to.
                AuthInfo authInfo = new AuthInfo(this, GlobalVariable.WEIBO_APP_KAY, GlobalVariable.WEIBO_REDIRECT_URL, GlobalVariable.WEIBO_SCOPE);
                
                Oauth2AccessToken accessToken = WeiboAccessTokenKeeper.readAccessToken(getApplicationContext());
                // Stays empty when no token has been stored, and the request is still sent with
                // it.
                String token = "";
                if (accessToken != null) {
                    token = accessToken.getToken();
                }
                mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
                    
                    @Override
                    public void onWeiboException( WeiboException exception ) {
                        messageDialog.showDialogMessage(getString(R.string.share_error));

                        WeiboShareActivity.this.finish();
                        
                    }
                    
                    @Override
                    public void onComplete( Bundle bundle ) {
                        // A successful authorisation is saved for the next share; unlike the other
                        // callbacks, this one shows no dialog before closing.
                        Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                        WeiboAccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
                        WeiboShareActivity.this.finish();
                    }
                    
                    @Override
                    public void onCancel() {
                        messageDialog.showDialogMessage(getString(R.string.share_cancel));
                        WeiboShareActivity.this.finish();
                    }
                });
            } else{
                messageDialog.showDialogMessage(getString(R.string.share_error));
                this.finish();
            }
           
        }    

    /**
     * 创建发送到微博的多媒体消息（文本 + 网页）。
     */
    private WeiboMultiMessage getSendMultiMessage( String shareTitle,String shareText,String shareUrl,String sharePicUrl) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        // The post text joins title and text with one space, for example title "A" and text "B"
        // give "A B".
        textObject.text = shareTitle + " " + shareText;
        weiboMessage.textObject = textObject;
        WebpageObject mediaObject = new WebpageObject();
        // Each call gets a fresh random GUID, so two shares of the same URL carry different
        // identifiers.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareTitle;
        mediaObject.description = shareText;
        mediaObject.actionUrl =  shareUrl;
        mediaObject.defaultText = shareText;
        // 设置缩略图
        mediaObject.setThumbImage(getSharePic(sharePicUrl));
         weiboMessage.mediaObject = mediaObject;
        return weiboMessage;
    }

    private Bitmap getSharePic( String sharePicUrl ) {
        Bitmap outBitmap = null;
        if(StringUtils.isNotBlank(sharePicUrl)){
             // The picture is never downloaded here; it is reused only if a file named from its
             // URL already sits in the image cache directory.
             String localImageUrl = GlobalVariable.imgCacheDir + File.separator+ Util.convertUrlToFileName(sharePicUrl);
             if( Util.isFileExists(localImageUrl) ){
                 outBitmap  = BitmapFactory.decodeFile(localImageUrl);
             }else{
                 // The bundled share icon is used both when the cache has no file and when no
                 // picture URL was given.
                 outBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_buy_share);
                 
             }
        }else{
            outBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_buy_share);
        }
        
        return outBitmap;
    }

}
