/*
 * Abstract Volley error listener that first shows the user a message for a failed request and then
 * passes the error to the subclass's onGsonErrorRespinse. Parse errors show their own text, except
 * for the "SSO" marker, which GsonRequest raises for an expired login and handles with its own
 * dialog. A 401 response cancels all notifications and opens a single login-required dialog. Other
 * HTTP errors show message 1, and errors with no response show message 2. If the context is a
 * finishing Activity, nothing runs, not even the subclass callback.
 */
package cn.com.dordevel.util.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.HomeActivity;
import cn.com.dordevel.R;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.login.LoginActivity;
import cn.com.dordevel.util.MessageDialog;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;

/**
 * 请求错误监听，统一显示错误提示
 *
 */
public abstract class GsonErrorListener implements Response.ErrorListener {
	
	private Context mContext = null;
	
	private MessageDialog messageDialog = null;
	
	
	public static final int NEED_LOGIN_STATUS_CODE = 401;
	/**
	 * Static, so the flag is shared by every listener instance. It is set before the dialog opens
	 * and cleared only by its OK button; the dialog cannot be cancelled.
	 */
	private static boolean isShowingAlert = false;//保证只弹出一个登录提示框
	
	public GsonErrorListener(Context context) {
		super();
		this.mContext = context;
		messageDialog = new MessageDialog(mContext);
	}
	
	/**
	 * Leaves mContext and messageDialog null. onErrorResponse then skips every dialog and only
	 * calls the subclass.
	 */
	public GsonErrorListener() {
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		boolean allowShow = true;
		if (mContext != null && mContext instanceof Activity) {
			allowShow = !((Activity)mContext).isFinishing();
		}
		if (allowShow) {
			// Util.isShowVollyErrorToast gates only the dialogs; the subclass callback still runs
			// when it is false.
			if (mContext != null && Util.isShowVollyErrorToast(mContext)) {
				if (error instanceof GsonParseError ) {
					// The comparison ignores case, so "sso" is also suppressed.
					if(!"SSO".equalsIgnoreCase(error.getMessage())){
						messageDialog.showDialogMessage(error.getMessage());
					}
				} else if (error.networkResponse != null) {
					if(NEED_LOGIN_STATUS_CODE == error.networkResponse.statusCode){
						((GlobalVariable)mContext.getApplicationContext()).getNm().cancelAll();
						showNeedLoginAlertDialog();
					}
					// This test and the one above exclude each other: a 401 gets only the login
					// dialog, and any other status gets only message 1.
					if(NEED_LOGIN_STATUS_CODE != error.networkResponse.statusCode){
						messageDialog.showDialogMessage(1);
					}
				} else {
					messageDialog.showDialogMessage(2);
				}
			} 
			onGsonErrorRespinse(error);
		}
	}

	public abstract void onGsonErrorRespinse(VolleyError error);
	
	private synchronized void showNeedLoginAlertDialog() {
		if (!isShowingAlert) {//此处的作用是保证只有一个程序提示框
			// When the context is not the top activity, no dialog appears and the flag stays
			// false, so a later 401 can try again.
			if (Util.isTopActivity(mContext)) {//界面上存在
				isShowingAlert = true;
				new AlertDialog.Builder(mContext).setMessage("您还未登录，点击确定进行登录").setCancelable(false)
						.setPositiveButton(R.string.ok_exit, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//记录用户点击操作日志，用于定位問題
								FileUtil.saveLog("GsonRequest|401NeedLoginDialog确认键被点击");
								isShowingAlert = false;
								dialog.dismiss();
								((GlobalVariable)mContext.getApplicationContext()).setAnony_token("");//清空匿名token
								((GlobalVariable)mContext.getApplicationContext()).clearGlobalVariable();//清空globalVariable数据
								//退出登录后，刷新订单状态
								Intent intent = new Intent("refresh_bargain_order_status");
								LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
								//清除所有页面
								Intent intent1 = new Intent(mContext, HomeActivity.class);
								intent1.putExtra("index", 0);//首页
								intent1.putExtra("logout", true);
								intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								Intent intent2 = new Intent(mContext, LoginActivity.class);
								// Both activities start together with LoginActivity on top, so the
								// home screen (index 0, logout flag set, cleared above) sits
								// beneath the login page.
								mContext.startActivities(new Intent[] { intent1, intent2 });
							}
						}).show();
			}
		}
	}
	
}
