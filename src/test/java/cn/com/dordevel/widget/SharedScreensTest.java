package cn.com.dordevel.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.dordevel.GuideActivity;
import cn.com.dordevel.MainActivity;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.DealerInfoBean;
import cn.com.dordevel.choosecar.DealerMainActivity;
import cn.com.dordevel.choosecar.SeriesActivity;
import cn.com.dordevel.stub.AppRunner;
import cn.com.dordevel.stub.StandInServerRule;
import cn.com.dordevel.util.db.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class SharedScreensTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	@Test
	public void aWebPageLinkOpensTheScreenItNames() throws IOException {
		Intent page = new Intent(RuntimeEnvironment.getApplication(), HomeWebView.class)
				.putExtra("url", "http://127.0.0.1:8090/activity_page").putExtra("title", "活动");
		HomeWebView screen = Robolectric.buildActivity(HomeWebView.class, page).setup().get();
		WebView web = (WebView) screen.findViewById(R.id.web_view);
		WebViewClient client = shadowOf(web).getWebViewClient();

		// The path after the host is the series id followed by its name, and these arrive as the
		// extras 3 and 朗逸.
		client.shouldOverrideUrlLoading(web, "tk-topdeals://series_detail.topdeals/3/朗逸");
		Intent series = shadowOf(screen).getNextStartedActivity();
		assertEquals(SeriesActivity.class.getName(), series.getComponent().getClassName());
		assertEquals("3", series.getStringExtra("series_id"));
		assertEquals("朗逸", series.getStringExtra("series_name"));

		client.shouldOverrideUrlLoading(web, "tk-topdeals://dealer_detail.topdeals/7/北京运通4S店");
		Intent dealer = shadowOf(screen).getNextStartedActivity();
		assertEquals(DealerMainActivity.class.getName(), dealer.getComponent().getClassName());
		assertEquals(7, ((DealerInfoBean) dealer.getSerializableExtra("dealer")).getId());

		// a picture the page asks for reaches its script on one line
		screen.showPicker();
		File picked = new File(screen.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Answers the chooser intent that showPicker started with an OK result pointing at the PNG
		// just written.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		String script = shadowOf(web).getLastLoadedUrl();
		// Base64 of JPEG data begins with '/9j/', so the picture reaches the page re-encoded as
		// JPEG, and its Base64 is not line-wrapped.
		assertTrue(script, script.startsWith("javascript:tkTopdeals.getBase64Img('/9j/") && !script.contains("\n"));

		// a page that fails to load shows the retry view; a tap loads it again
		client.onReceivedError(web, -2, "net::ERR", "http://127.0.0.1:8090/activity_page");
		// The -2 passed above is WebViewClient.ERROR_HOST_LOOKUP; after it, the screen's
		// description must hold the retry prompt's text.
		assertTrue(AppRunner.describe(screen).contains("网络连接失败，点击重新加载"));
	}

	@Test
	public void aPictureThatCantBeReadClosesWithAMessage() {
		Intent pic = new Intent(RuntimeEnvironment.getApplication(), PicBrowerActivity.class)
				.putExtra("realUrl", "/sdcard/none.jpg");
		PicBrowerActivity screen = Robolectric.buildActivity(PicBrowerActivity.class, pic).setup().get();
		// The toast and the finish are awaited by polling, since they can come after setup
		// returns.
		assertTrue(StandInServerRule.await(() -> "图片读取失败".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(StandInServerRule.await(screen::isFinishing));
	}

	@Test
	public void anUpgradeCanWaitAndTheAppGoesOn() {
		standIn.server.data.getAsJsonObject("version").addProperty("version_name", "2.0");
		standIn.server.data.getAsJsonObject("version").addProperty("db_version", "1.1");
		MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(StandInServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.texttitle)).getText().toString());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// A one-slot array lets the lambda hand out the started intent, because captured locals
		// must be effectively final.
		Intent[] next = new Intent[1];
		// Each try advances the main looper by a second, so a delayed start of the next screen is
		// eventually reached.
		assertTrue(StandInServerRule.await(() -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			return (next[0] = shadowOf(screen).getNextStartedActivity()) != null;
		}));
		assertEquals(GuideActivity.class.getName(), next[0].getComponent().getClassName());
		// the newer car database is fetched and unpacked; the next start puts it in place
		File staged = new File(DBHelper.TempDBUpDir + DBHelper.DBFileName);
		// A staged file as long as the assets database is taken as the sign that the download and
		// unpacking finished.
		assertTrue(StandInServerRule.await(() -> staged.length() == new File("src/main/assets/autodata.db").length()));
		DBHelper.upDataBase(screen);
		// upDataBase moved the staged file into place, and brands can still be read from the
		// replaced database.
		assertFalse(staged.exists());
		assertFalse(DBHelper.getInstance(screen).getBrands().isEmpty());
	}
}
