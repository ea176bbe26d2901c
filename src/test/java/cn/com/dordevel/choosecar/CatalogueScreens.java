package cn.com.dordevel.choosecar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.stub.StandInServerRule;

/** What the catalogue tests share: opening a screen as its caller does, reading what it shows, logging in. */
final class CatalogueScreens {

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	/** Lets the stand-in answer and the main looper deliver (requests finish well within a second). */
	static void settle() {
		long end = System.currentTimeMillis() + 1500;
		StandInServerRule.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return System.currentTimeMillis() > end;
		});
	}

	static GlobalVariable app() {
		return (GlobalVariable) RuntimeEnvironment.getApplication();
	}

	/** Logs the stored user 10001 in, as a login would leave the app. */
	static JsonObject login(StandInServerRule standIn) {
		JsonObject user = standIn.server.find("users", "id", "10001");
		standIn.server.sessions.put("token-catalogue", user);
		app().setAccess_token("token-catalogue");
		app().setAnony(false);
		return user;
	}

	/** The latest toast, once the main looper has shown what was posted (MessageDialog posts them). */
	static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The screen started last (Robolectric keeps one list for the whole app). */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The screen started last, checked to be of that class. */
	static Intent started(Activity activity, Class<?> screen) {
		Intent intent = next(activity);
		org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Forgets the screens started so far, so that a tap starting nothing shows as next() == null. */
	static void drain(Activity activity) {
		while (next(activity) != null) {
			continue;
		}
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The texts of every row of a list, as its adapter draws them. */
	static List<String> rows(AdapterView<?> list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<String> texts = new ArrayList<>();
			texts(list.getAdapter().getView(i, null, (ViewGroup) list), texts);
			rows.add(String.join(" ", texts));
		}
		return rows;
	}

	static void texts(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), out);
		}
	}

	/** Taps the row at a position of the list, headers included. */
	static void tap(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, (ViewGroup) list), position,
				list.getAdapter().getItemId(position));
	}
}
