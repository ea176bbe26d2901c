package cn.com.dordevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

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
import cn.com.dordevel.util.Util;
import cn.com.dordevel.widget.HomeWebView;

import java.net.URLDecoder;

import org.apache.commons.lang.StringUtils;

/**
 * 按链接打开页面。http(s) 链接用 HomeWebView 打开；tk-topdeals://类型/参数1/参数2 与 HomeWebView
 * 中的页面跳转相同，例如 tk-topdeals://series_detail.topdeals/车系id/车系名。
 */
public class SchemeCenterActivity extends Activity {

	/**
	 * This prefix is checked and then stripped, and the remainder is split on "/".
	 */
	private static final String SCHEME = "tk-topdeals://";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Links that arrive in the launch intent never go through the login check.
		startScheme(this, getIntent().getDataString(), false);
		// Finished at once so that this empty screen never stays in the back stack.
		finish();
	}

	/**
	 * 打开链接对应的页面；needLogin 时未登录则先去登录
	 */
	public static void startScheme(Context context, String url, boolean needLogin) {
		// A null intent covers blank links, unknown prefixes, unknown types and bad dealer ids;
		// these are only logged.
		Intent intent = getSchemeIntent(context, url);
		if (intent == null) {
			FileUtil.saveLog("SchemeCenterActivity|无法打开的链接：" + url);
			return;
		}
		// When login is required and Util.checkAnony returns false, nothing is started here.
		if (needLogin && !Util.checkAnony(context, intent)) {
			return;
		}
		// Starting an activity from a non-Activity context, such as the application, requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private static Intent getSchemeIntent(Context context, String url) {
		if (StringUtils.isBlank(url)) {
			return null;
		}
		Intent intent = new Intent();
		if (url.startsWith("http://") || url.startsWith("https://")) {
			intent.setClass(context, HomeWebView.class);
			intent.putExtra("url", url);
			return intent;
		}
		if (!url.startsWith(SCHEME)) {
			return null;
		}
		// Percent-escapes are decoded before splitting; if decoding fails, the raw string is split
		// instead.
		try {
			url = URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String arg[] = url.substring(SCHEME.length()).split("/");
		String type = arg[0];
		String arg1 = arg.length > 1 ? arg[1] : null;
		String arg2 = arg.length > 2 ? arg[2] : null;
		if ("bargain.topdeals".equals(type)) {
			intent.setClass(context, BargainOrderChatRoomActivity.class);
			intent.putExtra("order_id", arg1);
		} else if ("series_detail.topdeals".equals(type)) {
			intent.setClass(context, SeriesActivity.class);
			intent.putExtra("series_id", arg1);
			if (arg2 != null) {
				intent.putExtra("series_name", arg2);
			}
		} else if ("model_detail.topdeals".equals(type)) {
			intent.setClass(context, CarModelInfoActivity.class);
			intent.putExtra("model_id", arg1);
		} else if ("sales_person.topdeals".equals(type)) {
			intent.setClass(context, SalerHomeActivity.class);
			intent.putExtra("sales_id", arg1);
		} else if ("dealer_detail.topdeals".equals(type)) {
			intent.setClass(context, DealerMainActivity.class);
			DealerInfoBean bean = new DealerInfoBean();
			// A missing or non-numeric dealer id, such as "abc", throws NumberFormatException, and
			// the whole link is rejected.
			try {
				bean.setId(Integer.valueOf(arg1));
			} catch (NumberFormatException e) {
				return null;
			}
			bean.setName(arg2);
			intent.putExtra("dealer", bean);
		} else if ("dealer_list.topdeals".equals(type)) {
			intent.setClass(context, DealerListActivity.class);
			intent.putExtra("model_id", arg1);
		} else if ("dealer_map.topdeals".equals(type)) {
			intent.setClass(context, MapViewActivity.class);
			intent.putExtra("dealer_id", arg1);
		} else if ("dissucc_detail.topdeals".equals(type)) {
			intent.setClass(context, NewDiscussDetailActivity.class);
			intent.putExtra("discussion_id", arg1);
		} else if ("tel.topdeals".equals(type)) {
			// Replaces the prepared intent: "tel.topdeals/12345" opens the dialer with "tel:12345"
			// filled in, without placing the call.
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + arg1));
		} else {
			return null;
		}
		return intent;
	}
}
