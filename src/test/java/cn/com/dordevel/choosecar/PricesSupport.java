// Shared steps of the prices tests: acting as a logged-in user, reading what a screen shows.
package cn.com.dordevel.choosecar;

import android.app.Activity;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.dordevel.GlobalVariable;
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

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for the view to show that text. */
	static void awaitText(Activity activity, int id, String expected) {
		StandInServerRule.await(() -> expected.equals(text(activity, id)));
		org.junit.Assert.assertEquals(expected, text(activity, id));
	}

	static void awaitToast(String expected) {
		StandInServerRule.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		org.junit.Assert.assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}
}
