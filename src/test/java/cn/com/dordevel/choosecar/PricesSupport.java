// Shared steps of the prices tests: acting as a logged-in user, opening screens, reading what they show.
package cn.com.dordevel.choosecar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.SchemeCenterActivity;
import cn.com.dordevel.stub.StandInServer;
import cn.com.dordevel.stub.StandInServerRule;

final class PricesSupport {

	/** Logs in as the stand-in's user of that id (10001 has three inquiries, 10002 none). */
	static GlobalVariable login(StandInServer server, String userId) {
		GlobalVariable app = (GlobalVariable) RuntimeEnvironment.getApplication();
		server.sessions.put("token-" + userId, server.find("users", "id", userId));
		app.setAccess_token("token-" + userId);
		app.setAnony(false);
		return app;
	}

	static <T extends Activity> T open(Class<T> type, Intent extras) {
		return Robolectric.buildActivity(type, extras.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** Opens the screen the activity started last, checking it is of that type. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Follows a link of the server's buttons as SchemeCenterActivity does. */
	static <T extends Activity> T follow(String link, Class<T> type) {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		SchemeCenterActivity.startScheme(home, link, false);
		return next(home, type);
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Waits for the view to show that text. */
	static void awaitText(Activity activity, int id, String expected) {
		StandInServerRule.await(() -> expected.equals(text(activity, id)));
		assertEquals(expected, text(activity, id));
	}

	static void awaitToast(String expected) {
		StandInServerRule.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}
}
