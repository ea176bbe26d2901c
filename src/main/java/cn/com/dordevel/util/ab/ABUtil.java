/*
 * Reads A/B test conditions from a Tapster client and turns each one into a boolean for the UI,
 * and reports order goal events. The client is built from the application's token and server
 * address. When there is no token, getInstance returns null: each condition reader then falls back
 * to its default value, and goal events are dropped. Every condition read also writes the key and
 * the chosen value to the log. init registers the client only when a token exists. The device-name
 * methods call Tapster's static methods directly, whether or not there is a token.
 */
package cn.com.dordevel.util.ab;

import android.content.Context;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.exception.FileUtil;
import cn.nordedor.tapsterlib.Tapster;

public class ABUtil {
	
	/**
	 * Condition key for the price-suggestion bubble: value "1" shows it, and any other value hides
	 * it.
	 */
	private static final String c_user_price_suggestion_dialog_style = "c_user_price_suggestion_dialog_style";//sx参考意见用户参考气泡样式
	
	private static final String c_user_price_suggestion_dialog_style_assert_show = "1";//显示
	private static final String c_user_price_suggestion_dialog_style_assert_not_show = "2";//不显示
	
	private static final String case_foursix = "case_foursix";//ys 四程六车型选择页进入询底价流程
	
	private static final String case_foursix_create_bargain = "1";
	private static final String case_foursix_chatroom = "2";
	
	private static final String c_bargin_btn_positon = "c_bargin_btn_positon";//询底价的流程和不购买跳转询底价页面
	private static final String c_bargin_btn_positon_assert_flow = "1";
	private static final String c_bargin_btn_positon_assert_not_flow = "2";
	
	private static final String c_homepage_style = "c_homepage_style";//新首页样式ABTest
	private static final String c_homepage_style_assert_old = "1";
	private static final String c_homepage_style_assert_new = "2";

	//目标定义开始
	private static final String g_order_created = "g_order_created";//订单生成目标
	private static final String g_order_paid = "g_order_paid";//已付定金订单目标
	private static final String g_order_confirmed = "g_order_confirmed";//已询底价订单目标
	private static final String g_order_transacted = "g_order_transacted";//已成交订单目标
	//目标定义结束

	private static final String TAG = "Tapster ABUtil";
	
	/**
	 * The application context must be a GlobalVariable, or the cast throws ClassCastException. A
	 * null or empty token yields null rather than a client, and callers treat null as "use the
	 * default". A trailing slash is appended to the server address, so an ip of "host" becomes
	 * "host/".
	 */
	private static Tapster getInstance(Context context) {
		GlobalVariable globalVariable = (GlobalVariable)context.getApplicationContext();
		String ip = globalVariable.getIp()+"/" ;
		Tapster tapster = null;
		if(globalVariable.getToken() == null || globalVariable.getToken().isEmpty()){
			tapster = null;
		}else{
			tapster = Tapster.getInstance(globalVariable, globalVariable.getToken(),ip);
		}
		return tapster;
	}
	
	public static boolean isUserPriceSuggestionDialogShow(Context context){
		boolean ret;
		Tapster tapster = getInstance(context);
		// With no client the show value "1" is used, so the bubble is shown by default. A served
		// value of "2", or any value other than "1", makes this return false.
		String condition = tapster == null ? c_user_price_suggestion_dialog_style_assert_show : tapster.getCondition(c_user_price_suggestion_dialog_style, c_user_price_suggestion_dialog_style_assert_show);
		if(condition.equals(c_user_price_suggestion_dialog_style_assert_show)){
			ret = true;
		}else{
			ret = false;
		}
		FileUtil.saveLog("ABTest condition " + c_user_price_suggestion_dialog_style + ":" + condition);
		return ret;
	}

	public static boolean isBargainWay(Context context){
		boolean ret;
		Tapster tapster = getInstance(context);
		// Defaults to "1" (create bargain), so without a token this returns false. Only the served
		// value "2" (chatroom) makes it true.
		String condition = tapster == null ? case_foursix_create_bargain : tapster.getCondition(case_foursix, case_foursix_create_bargain);
		if(condition.equals(case_foursix_chatroom)){
			ret = true;
		}else{
			ret = false;
		}
		FileUtil.saveLog("ABTest condition " + case_foursix + ":" + condition);
		return ret;
	}
	
	public static boolean isBarginButtonFlow(Context context){
		boolean ret;
		Tapster tapster = getInstance(context);
		// Defaults to "1", so without a token the flow variant is chosen and this returns true.
		String condition = tapster == null ? c_bargin_btn_positon_assert_flow : tapster.getCondition(c_bargin_btn_positon, c_bargin_btn_positon_assert_flow);
		if(condition.equals(c_bargin_btn_positon_assert_flow)){
			ret = true;
		}else{
			ret = false;
		}
		FileUtil.saveLog("ABTest condition " + c_bargin_btn_positon + ":" + condition);
		return ret;
	}
	
	//是否显示新首页样式，固定为新样式
	public static boolean isHomepageStyleNew(Context context){
		// Ignores the context and never reads the c_homepage_style condition, so the new style is
		// always used.
		return true;
	}
	

	public static void init(Context context){
		// The client is fetched only as a token check. The static init then receives the same
		// token and slash-terminated address.
		Tapster tapster = getInstance(context);
		if(tapster != null){
			GlobalVariable globalVariable = (GlobalVariable)context.getApplicationContext();
			String ip = globalVariable.getIp()+"/" ;
			Tapster.init(context, globalVariable.getToken(), ip);
		}
	}
	
    /**
     * register device name, its name in admin portal
     * @param context
     * @param deviceName
     */
    public static void setDeviceName(Context context, String deviceName) {
    	Tapster.setDeviceName(context, deviceName);
    }
    
    /**
     * get device name set in admin portal
     * @param context
     * @return device name
     */
    public static String getDeviceName(Context context) {
    	return Tapster.getDeviceName(context);
    }
    
    /**
     * Goal events are silently skipped when there is no token.
     */
    private static void updateGaol(Context context,String  targetName){
    	Tapster tapster = getInstance(context);
    	if(tapster != null){
    		tapster.logEvent(targetName);
    	}
    }
    
    public static void goalOrderTransactedArchived(Context context) {
    	updateGaol(context,g_order_transacted);
    }
    
    public static void goalOrderConfirmedArchived(Context context) {
    	updateGaol(context,g_order_confirmed);
    }
    
    public static void goalOrderPaidArchived(Context context){
    	updateGaol(context,g_order_paid);
    }
    
    public static void goalOrderCreatedArchived(Context context){
    	updateGaol(context, g_order_created);
    }
}
