/*
 * Drives the app from launch with AppRunner and checks the screens it records. On a first run
 * MainActivity leads through GuideActivity and SelectCityActivity to HomeActivity, and the app is
 * left with an anonymous token that the standIn rule's server holds as a session. A run whose
 * stored share version code already equals the version code goes from MainActivity straight to
 * HomeActivity.
 */
package cn.com.dordevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.dordevel.choosecar.SelectCityActivity;
import cn.com.dordevel.stub.AppRunner;
import cn.com.dordevel.stub.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	/**
	 * Maps each activity the runner recorded to its class, keeping their order, so the whole
	 * screen sequence can be compared with one list.
	 */
	private static List<Class<?>> classes(AppRunner runner) {
		List<Class<?>> out = new ArrayList<>();
		for (Activity a : runner.screens) {
			out.add(a.getClass());
		}
		return out;
	}

	@Test
	public void firstRunShowsTheGuideThenTheCityThenHome() {
		AppRunner runner = new AppRunner();
		Activity last = runner.run(6);

		assertEquals(List.of(MainActivity.class, GuideActivity.class, SelectCityActivity.class, HomeActivity.class),
				classes(runner));
		GlobalVariable app = (GlobalVariable) RuntimeEnvironment.getApplication();
		assertTrue(app.isAnony());
		assertTrue(standIn.server.sessions.containsKey(app.getToken()));
		assertEquals(app.getVersionCode(), app.getShareVersionCode());
		assertFalse(last.isFinishing());
	}

	@Test
	public void aLaterRunGoesStraightToHome() {
		GlobalVariable app = (GlobalVariable) RuntimeEnvironment.getApplication();
		// Making the shared version code equal the current one is what the first run leaves
		// behind, so this launch is treated as a later run.
		app.setShareVersionCode(app.getVersionCode());

		AppRunner runner = new AppRunner();
		runner.run(3);

		assertEquals(List.of(MainActivity.class, HomeActivity.class), classes(runner));
	}
}
