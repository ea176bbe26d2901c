/*
 * Drives the password, phone-number and profile screens of a signed-in user through Robolectric,
 * against the server held by StandInServerRule. The @Before method plants a session for user 10001
 * on that server and copies its token and phone into the application object, so every screen's
 * requests run as that user. Each test types into fields, clicks the screen's button, then asserts
 * on the latest toast or on the user record the server keeps.
 */
package cn.com.dordevel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.stub.StandInServerRule;

/** The account jobs of a logged-in user: password, phone number and profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * A fresh rule per test, so records changed by one test start over in the next.
	 */
	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	private final GlobalVariable app = (GlobalVariable) RuntimeEnvironment.getApplication();
	/**
	 * The record the server keeps for user 10001; tests read it afterwards to see what the screens
	 * stored.
	 */
	private JsonObject user;

	@Before
	public void logIn() {
		user = standIn.server.find("users", "id", "10001");
		// The token must be in the server's session map and in the application object, or the
		// screens' requests would not be tied to this user.
		standIn.server.sessions.put("token-a", user);
		app.setAccess_token("token-a");
		app.setAnony(false);
		app.setPhone("13800138000");
	}

	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent()).setup().get();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static boolean toasted(String text) {
		return StandInServerRule.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void changeThePassword() {
		MotifyPswActivity screen = open(MotifyPswActivity.class);
		// Typing starts only once the old-password block is shown.
		StandInServerRule.await(() -> screen.findViewById(R.id.rl_oldPswLayout).isShown());
		type(screen, R.id.old_psw, "abc123");
		type(screen, R.id.new_psw, "pass789");
		// "pass78" is one character short of "pass789", so this first click must be refused with
		// the mismatch toast and nothing is stored.
		type(screen, R.id.confirm_psw, "pass78");
		screen.findViewById(R.id.comfirm_btn).performClick();
		assertTrue(toasted("两次密码输入不一致"));

		type(screen, R.id.confirm_psw, "pass789");
		screen.findViewById(R.id.comfirm_btn).performClick();
		assertTrue(toasted("修改成功"));
		assertEquals("pass789", user.get("password").getAsString());
	}

	@Test
	public void changeThePhoneNumber() {
		MotifyPhoneActivity screen = open(MotifyPhoneActivity.class);
		type(screen, R.id.old_phone, "13800138000");
		type(screen, R.id.new_phone, "13700137000");
		screen.findViewById(R.id.comfirm_btn).performClick();
		// A one-element array carries the started Intent out of the lambda, which cannot assign a
		// local variable.
		Intent[] next = new Intent[1];
		assertTrue(StandInServerRule.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null));
		assertEquals("0", next[0].getStringExtra("type"));

		// The code screen is built from the Intent the phone screen started, so it receives that
		// screen's extras, including type "0".
		RegistCodeActivity code = Robolectric.buildActivity(RegistCodeActivity.class, next[0]).setup().get();
		// The code is read from the server's record of the SMS it issued for the new number.
		type(code, R.id.code, standIn.server.smsCode("13700137000"));
		code.findViewById(R.id.confirm_btn).performClick();
		// The check is polled through await because the record changes only after the code
		// screen's request is answered.
		assertTrue(StandInServerRule.await(() -> "13700137000".equals(user.get("phone").getAsString())));
		assertEquals("13700137000", app.getPhone());
	}

	@Test
	public void completeTheProfileNeedsANickname() {
		RegistUserInfoActivity screen = open(RegistUserInfoActivity.class);
		screen.findViewById(R.id.submit).performClick();
		assertTrue(toasted("昵称不能为空"));
	}
}
