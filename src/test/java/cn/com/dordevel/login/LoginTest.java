/*
 * Runs the sign-in screens through Robolectric against the server held by StandInServerRule: quick
 * login with an SMS code, phone and code checks, account-and-password login, and password reset by
 * code. Codes are read from the server's record of sent messages rather than typed from a phone.
 * Checks that depend on a request finishing go through StandInServerRule.await, whose boolean
 * result is asserted, while immediate outcomes are read from the latest toast or from the
 * application object's login state.
 */
package cn.com.dordevel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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
import cn.com.dordevel.discuss.MyDiscussActivity;
import cn.com.dordevel.stub.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	private final GlobalVariable app = (GlobalVariable) RuntimeEnvironment.getApplication();

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static boolean toasted(String text) {
		return StandInServerRule.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The code the stand-in "sent" to the phone, once it has. */
	private String codeFor(String phone) {
		// A one-element array lets the lambda hand the code back, since a lambda cannot assign a
		// local variable.
		String[] code = new String[1];
		// Polled because the server records a code only once the send request reaches it; until
		// then smsCode yields null.
		StandInServerRule.await(() -> (code[0] = standIn.server.smsCode(phone)) != null);
		return code[0];
	}

	/** Signs in on the login screen with the code the stand-in sent to the phone. */
	private LoginActivity signInWithACode(String phone) {
		// The screen is given an Intent naming itself, like one the app would start.
		LoginActivity screen = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		type(screen, R.id.username, phone);
		// The code is fetched right after this click and before the "sent" toast is checked, since
		// codeFor already waits until the server holds a code for the phone.
		screen.findViewById(R.id.ch_sendCheckCode).performClick();
		type(screen, R.id.et_checkCode, codeFor(phone));
		assertTrue(toasted("已发送"));
		// Returns before the login finishes; callers wait on the outcome they need.
		screen.findViewById(R.id.comfirm_btn).performClick();
		return screen;
	}

	@Test
	public void quickLoginWithAnSmsCode() {
		LoginActivity screen = signInWithACode("13800138000");

		// A successful login closes the screen, so isFinishing is awaited as the sign that it went
		// through.
		assertTrue(StandInServerRule.await(screen::isFinishing));
		assertFalse(app.isAnony());
		assertEquals("13800138000", app.getPhone());
		// The application's token must map to user 10001's record in the server's sessions,
		// proving the login used the phone's existing account.
		JsonObject user = standIn.server.sessions.get(app.getToken());
		assertEquals("10001", user.get("id").getAsString());

		// a new phone gets an id of its own: its 我的动态 holds none of 李娜's (10002) discussions
		signInWithACode("13500135026");
		assertTrue(StandInServerRule.await(() -> "13500135026".equals(app.getPhone())));
		MyDiscussActivity mine = Robolectric.buildActivity(MyDiscussActivity.class).setup().get();
		// Its no-data view becoming visible shows the new id owns no discussions.
		assertTrue(StandInServerRule.await(() -> mine.findViewById(R.id.noDataTV).getVisibility() == View.VISIBLE));
	}

	@Test
	public void theCodeButtonChecksThePhoneAndAWrongCodeIsRefused() {
		LoginActivity screen = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		screen.findViewById(R.id.ch_sendCheckCode).performClick();
		// With the phone field empty, the code button refuses with the 11-digit toast.
		assertTrue(toasted("请输入11位手机号码"));
		// Eleven digits but starting with 2, so it passes the length check and fails the number
		// check.
		type(screen, R.id.username, "23800138000");
		screen.findViewById(R.id.ch_sendCheckCode).performClick();
		assertTrue(toasted("请输入正确的手机号码"));

		type(screen, R.id.username, "13800138000");
		// "000000" is not a code the server issued, so the login is refused and the screen must
		// stay open.
		type(screen, R.id.et_checkCode, "000000");
		screen.findViewById(R.id.comfirm_btn).performClick();
		assertTrue(toasted("验证码错误"));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void logInWithAccountAndPassword() {
		AccountLoginActivity screen = open(AccountLoginActivity.class, new Intent(app, AccountLoginActivity.class));
		type(screen, R.id.username, "zhangwei");
		type(screen, R.id.password, "wrong");
		screen.findViewById(R.id.comfirm_btn).performClick();
		// The first attempt with a wrong password must be refused before the right one is tried on
		// the same screen.
		assertTrue(toasted("用户名或密码错误"));

		type(screen, R.id.password, "abc123");
		screen.findViewById(R.id.comfirm_btn).performClick();
		assertTrue(StandInServerRule.await(() -> !app.isAnony()));
		assertEquals("张伟", app.getNickname());
	}

	@Test
	public void resetThePasswordWithACode() {
		// Opens the registration screen with type "2" and the phone already filled in, so the
		// button only has to ask for a code.
		Intent ask = new Intent(app, RegistActivity.class).putExtra("type", "2").putExtra("phone", "13900139000");
		RegistActivity regist = open(RegistActivity.class, ask);
		regist.findViewById(R.id.regist_btn).performClick();
		// Read as soon as the server has it, before the code screen exists.
		String code = codeFor("13900139000");
		Intent[] next = new Intent[1];
		assertTrue(StandInServerRule.await(() -> (next[0] = shadowOf(regist).getNextStartedActivity()) != null));

		RegistCodeActivity enter = open(RegistCodeActivity.class, next[0]);
		enter.findViewById(R.id.confirm_btn).performClick();
		// Clicking with an empty code field is refused first, before the real code is typed.
		assertTrue(toasted("请输入验证码"));
		type(enter, R.id.code, code);
		enter.findViewById(R.id.confirm_btn).performClick();
		assertTrue(StandInServerRule.await(() -> (next[0] = shadowOf(enter).getNextStartedActivity()) != null));

		ResetPswActivity reset = open(ResetPswActivity.class, next[0]);
		type(reset, R.id.new_psw, "newpass1");
		// "newpass2" differs from "newpass1", so the first click must be refused and the password
		// left unchanged.
		type(reset, R.id.confirm_psw, "newpass2");
		reset.findViewById(R.id.comfirm_btn).performClick();
		assertTrue(toasted("两次密码输入不一致"));
		type(reset, R.id.confirm_psw, "newpass1");
		reset.findViewById(R.id.comfirm_btn).performClick();
		assertTrue(toasted("修改成功"));
		// The user is looked up by phone, so the check reads the record that the reset actually
		// changed.
		assertEquals("newpass1", standIn.server.find("users", "phone", "13900139000").get("password").getAsString());
	}
}
