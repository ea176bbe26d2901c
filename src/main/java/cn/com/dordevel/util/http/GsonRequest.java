/*
 * Volley request that adds a versioned Accept header and fixed auth and device parameters, decodes
 * a 200 response body with Gson into the given class, and routes the result by its BaseJsonBean
 * flags. A true result goes to the success listener. Error code 2012 sends the "SSO" marker error
 * to the error listener, cancels notifications and forces a return home through a dialog.
 * Otherwise the server's message, or a fixed fallback, is sent as a GsonParseError. T must be a
 * BaseJsonBean subtype. Delivery is skipped while the context is a finishing Activity.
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
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.MessageDialog;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.volley.AuthFailureError;
import cn.com.dordevel.util.volley.DefaultRetryPolicy;
import cn.com.dordevel.util.volley.NetworkResponse;
import cn.com.dordevel.util.volley.Request;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.toolbox.HttpHeaderParser;

import com.google.gson.Gson;
import com.umeng.message.PushAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 使用gson序列化返回的响应结果
 * 
 * @param <T>
 */
public class GsonRequest<T> extends Request<T> {
	//令牌错误
	private static final int TOKENFAILURE = 2011;
	//用户登录已过期
	private static final int SSO = 2012;
	public static final String SSOMARK = "SSO";
	
	private Response.Listener<T> mSuccessListener = null;
	private GsonErrorListener mGsonErrorListener = null;
	private Gson mGson = null;
	private Class<T> mClass = null;
	private MessageDialog messageDialog = null;
	private Context mContext = null;
	private Map<String, String> mParams = null;
	private static boolean isShowingAlert = false;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param url
	 *            请求地址
	 * @param clazz
	 *            schema类
	 * @param listener
	 *            请求监听器
	 * @param errorListener
	 *            请求错误监听器
	 * @param parms
	 *            请求参数
	 */
	public GsonRequest(Context context, int method, String url, Class<T> clazz,
			Response.Listener<T> listener, GsonErrorListener errorListener,
			Map<String, String> parms) {
		super(method, url, errorListener);
		FileUtil.saveLog("HTTPURL=" + url);
		mClass = clazz;
		mSuccessListener = listener;
		mGsonErrorListener = errorListener;
		messageDialog = new MessageDialog(context);
		mContext = context;
		mParams = parms;
		mGson = new Gson();
		// 20000 ms timeout, zero retries and a backoff multiplier of 1, so each request is tried
		// only once.
		setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
	}

	/**
	 * 添加请求头部数据
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		//加入版本号
		headers.put("accept","application/vnd.nordedor.v"+((GlobalVariable)mContext.getApplicationContext()).getVersion()+"+json");
		return headers;
	}
	
	/**
	 * 添加请求参数
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		if (mParams == null) {
			// The caller's map is written into directly. Repeated calls re-put the same keys, so a
			// second call leaves the map unchanged apart from refreshed values.
			mParams = new HashMap<String, String>();
		}
		mParams.put("access_token",((GlobalVariable)this.mContext.getApplicationContext()).getToken());
		mParams.put("device","android");
		mParams.put("device_token",
				PushAgent.getInstance(mContext.getApplicationContext()).getRegistrationId() == null ? "" : PushAgent.getInstance(mContext.getApplicationContext()).getRegistrationId());
		mParams.put("channel",
				((GlobalVariable) this.mContext.getApplicationContext()).getUmengChannel());
		//日志中不记录access_token
		Map<String, String> logParams = new HashMap<String, String>(mParams);
		logParams.remove("access_token");
		FileUtil.saveLog(logParams.toString());
		return mParams;
	}

	@Override
	protected void deliverResponse(T response) {
		boolean allowShow = true;
		if (mContext instanceof Activity) {
			allowShow = !((Activity)mContext).isFinishing();
		}
		if (allowShow) {
			// ClassCastException here if T does not extend BaseJsonBean.
			BaseJsonBean obj = (BaseJsonBean) response;
			if (obj.isResult()) {
				mSuccessListener.onResponse(response);
			} else if (SSO == obj.getErrcode()) {
				GsonParseError error = new GsonParseError(SSOMARK);
				// The listener is called first with the "SSO" marker, which GsonErrorListener does
				// not display. Notifications are then cancelled and this class's own dialog
				// carries the server message.
				mGsonErrorListener.onErrorResponse(error);
				((GlobalVariable)mContext.getApplicationContext()).getNm().cancelAll();
				showAlertDialog(obj.getErrmsg());
			} else if (StringUtils.isNotBlank(obj.getErrmsg())) {
				GsonParseError error = new GsonParseError(obj.getErrmsg());
				mGsonErrorListener.onErrorResponse(error);
			} else {
				// Used when the result is false and the server gave no message.
				GsonParseError error = new GsonParseError("请求数据异常!");
				mGsonErrorListener.onErrorResponse(error);
			}
		}
	}
	
	/**
	 * 解析请求结果
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		FileUtil.saveLog("StatusCode=" + response.statusCode);
		// Only status 200 is decoded. Any other status shows message 1 and logs the body, decoded
		// with the platform default charset.
		if (response.statusCode == 200) {
			try {
				// The charset is taken from the response headers via HttpHeaderParser.
				String responstStr = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				FileUtil.saveLog(responstStr);
				// 将string的字符串转换成object对象
				return Response.success(mGson.fromJson(
						responstStr, mClass),
						HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				messageDialog.showDialogMessage(1);
				Response.error(new GsonParseError(e));
			} catch (Exception e) {
				e.printStackTrace();
				messageDialog.showDialogMessage(1);
				Response.error(new GsonParseError(e));
			}
		} else {
			FileUtil.saveLog("result=" + new String(response.data));
			messageDialog.showDialogMessage(1);
			Response.error(new GsonParseError(response));
		}
		// Reached for non-200 statuses and for any exception thrown while decoding; the error
		// wraps the raw response.
		return Response.error(new GsonParseError(response));
	}
	
	/**
	 *  显示提示信息
	 * @param message
	 */
	private void showAlertDialog(final String message) {
		// Static flag shared by all requests, kept separate from GsonErrorListener's flag; at most
		// one expired-login dialog is shown at a time.
		if (!isShowingAlert) {
			// Anonymous users get no dialog, nor does a context that is not on top; in both cases
			// the flag stays false.
			if (!((GlobalVariable)this.mContext.getApplicationContext()).isAnony() && Util.isTopActivity(mContext)) {//界面上存在，且非匿名用户
				isShowingAlert = true;
				new AlertDialog.Builder(mContext).setMessage(message).setCancelable(false)
						.setPositiveButton(R.string.ok_exit, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//记录用户点击操作日志，用于定位問題
								FileUtil.saveLog("GsonRequest|单点登录Dialog确认键被点击");
								isShowingAlert = false;
								dialog.dismiss();
								((GlobalVariable)mContext.getApplicationContext()).clearGlobalVariable();//清空globalVariable数据
								//退出登录后，刷新订单状态
								Intent intent = new Intent("refresh_bargain_order_status");
								LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
								//返回首页，初始化
								Intent intent1 = new Intent(mContext, HomeActivity.class);
								intent1.putExtra("logout", true);
								intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								mContext.startActivity(intent1);
							}
						}).show();
			}
		}
	}
}
