// The start (stand-in for the device): starts the stand-in back end and the socket.io stand-in, runs the
// app from MainActivity under Robolectric, prints each screen that opens and saves the last as a PNG.
// Run: mvn -B -q verify -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
package cn.com.dordevel.stub;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	@Test
	public void start() throws Exception {
		Activity last = new AppRunner().run(8);
		String png = System.getProperty("user.dir") + "/target/start-last-screen.png";
		AppRunner.savePng(last, png);
		System.out.println("== last screen saved to " + png);
	}
}
