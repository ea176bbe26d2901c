package cn.com.dordevel.util.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.stub.StandInServer;
import cn.com.dordevel.stub.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class ABUtilTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	@Test
	public void readsConditionsFromTheServerAndSubmitsAGoal() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		GlobalVariable gv = (GlobalVariable) context;
		gv.setAnony_token("token-1");

		ABUtil.init(context);
		// init asks twice (getInstance makes a client that asks, then init makes another), and each
		// answer clears the stored values before writing them again, on an OkHttp thread named after
		// its call: wait until both answers are stored
		assertTrue(StandInServerRule.await(() -> standIn.server.conditionQueries.get() == 2 && Thread.getAllStackTraces().keySet()
				.stream().noneMatch(t -> t.getName().startsWith("OkHttp http://127.0.0.1:" + StandInServer.PORT))));

		// the stand-in's data set: case_foursix=2 (chat room), c_bargin_btn_positon=1 (flow)
		assertTrue(ABUtil.isBargainWay(context));
		assertTrue(ABUtil.isBarginButtonFlow(context));
		// the suggestion dialog defaults to shown; the stand-in's value hides it
		assertFalse(ABUtil.isUserPriceSuggestionDialogShow(context));
		assertEquals(ABUtil.getDeviceName(context), "device-" + Integer.toHexString("token-1".hashCode()));

		ABUtil.goalOrderPaidArchived(context);
		assertTrue(StandInServerRule.await(() -> !standIn.server.goals.isEmpty()));
		assertEquals("g_order_paid", standIn.server.goals.get(0).get("goal"));
		assertEquals("token-1", standIn.server.goals.get(0).get("access_token"));
	}
}
