/*
 * Shows the bargain notice page in a WebView loaded from the URL supplied by the application
 * object, with scrollbars and zoom turned off and JavaScript enabled. Opening the screen records
 * BARGAIN_NOTICE_OPEN. The action-bar home button, the back key and finishingToDo each record
 * BARGAIN_BACK_CLICK. The nested WebChromeClient ties the base activity's loading view to page
 * load progress.
 */
package cn.com.dordevel.bargain;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;

/**
 * @Description 砍价须知界面
 */
public class BargainNoticeActivity extends BaseFragmentActivity{

    private WebView mWebView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("砍价须知");
        setContentView(R.layout.bargain_notice_layout);

        mWebView = (WebView) findViewById(R.id.wv_veiw);
        // 设置无垂直滚动
        mWebView.setVerticalScrollBarEnabled(false);
        // 设置无横向滚动
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setSupportZoom(false);
        // 支持javascript
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 允许访问文件
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        // Wide viewport together with overview mode makes the page start zoomed out to fit the
        // screen width.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Uses the nested class below, so loading progress drives the loading view.
        mWebView.setWebChromeClient(new WebChromeClient());

        mWebView.loadUrl(((GlobalVariable) getApplication()).getBargainNoticeURL());

        ((GlobalVariable) getApplication()).umengEvent(this, "BARGAIN_NOTICE_OPEN");
    }

    @Override
    protected void finishingToDo() {
        ((GlobalVariable) getApplication()).umengEvent(this, "BARGAIN_BACK_CLICK");
        super.finishingToDo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                ((GlobalVariable) getApplication()).umengEvent(this, "BARGAIN_BACK_CLICK");
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        ((GlobalVariable) getApplication()).umengEvent(this, "BARGAIN_BACK_CLICK");
        super.onBackPressed();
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

    /**
     * Shows the loading view at progress 0 and dismisses it at 100; values in between change
     * nothing.
     */
    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 0) {
                showLoadingView(true);
            }

            if (newProgress == 100) {
                dismissLoadingView();
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
