package cn.com.dordevel.bargain;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.stub.StandInServerRule;
import cn.com.dordevel.util.ab.ABUtil;

/** What the bargain tests share: the app as its start leaves it, a logged-in buyer, the stand-in's orders. */
final class BargainStandIn {

	/** The app as its start leaves it: an anonymous token and the A/B client set up. */
	static GlobalVariable start() {
		GlobalVariable app = (GlobalVariable) RuntimeEnvironment.getApplication();
		app.setAnony_token("token-anony");
		ABUtil.init(app);
		return app;
	}

	/** Logs in user 10001 (张伟) of the stand-in's data, as a login would leave the app. */
	static GlobalVariable login(StandInServerRule standIn) {
		GlobalVariable app = start();
		standIn.server.sessions.put("token-bargain", standIn.server.find("users", "id", "10001"));
		app.setAnony(false);
		app.setAccess_token("token-bargain");
		return app;
	}

	static JsonObject order(StandInServerRule standIn, String id) {
		return standIn.server.find("bargain_orders", "order_id", id);
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The chat room of an order as the order lists open it (order_id), once the server's copy is shown. */
	static BargainOrderChatRoomActivity room(StandInServerRule standIn, String orderId) {
		return room(new Intent(login(standIn), BargainOrderChatRoomActivity.class).putExtra("order_id", orderId));
	}

	static BargainOrderChatRoomActivity room(Intent intent) {
		BargainOrderChatRoomActivity a = open(BargainOrderChatRoomActivity.class, intent);
		StandInServerRule.await(() -> a.findViewById(R.id.chat_room_button_text).isShown());
		return a;
	}

	/** The chat room's row at list position `position` (position 0 is the "older messages" header). */
	static View row(BargainOrderChatRoomActivity a, int position) {
		ListView list = a.findViewById(R.id.chat_room_listview);
		return list.getAdapter().getView(position, null, list);
	}

	static void tap(AdapterView<?> view, int position) {
		view.performItemClick(view.getAdapter().getView(position, null, view), position, view.getAdapter().getItemId(position));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Waits for the toast (what MessageDialog shows too). */
	static void awaitToast(String toast) {
		StandInServerRule.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** The text of view `id` in the latest dialog, "" while that dialog has none. */
	static String dialogText(int id) {
		View view = dialog().findViewById(id);
		return view == null ? "" : text(view);
	}

	static Dialog dialog() {
		StandInServerRule.await(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}
}
