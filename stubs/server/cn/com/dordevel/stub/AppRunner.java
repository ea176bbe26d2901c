// Part of the start (stand-in for the device): launches MainActivity under Robolectric as the launcher
// would, runs the main looper, follows each activity that is started (handing results back to the screen
// that asked for one), acts as the user where a screen waits for one (the guide's enter button, the first
// city), and prints each screen that opens.
package cn.com.dordevel.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import cn.com.dordevel.MainActivity;
import cn.com.dordevel.R;

public class AppRunner {

	/** The screens opened, in order. */
	public final List<Activity> screens = new ArrayList<>();

	/** Launches MainActivity and follows the screens until none is started (at most `steps`). */
	public Activity run(int steps) {
		Activity current = open(Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get());
		for (int i = 0; i < steps; i++) {
			Activity next = follow(current);
			if (next == null) {
				break;
			}
			current = next;
		}
		return current;
	}

	private Activity open(Activity activity) {
		screens.add(activity);
		StandInServerRule.await(() -> false == activity.isFinishing() && idle(300));
		System.out.println(describe(activity));
		return activity;
	}

	/** Waits for the screen to start another (acting as the user where it waits for one); null if none. */
	private Activity follow(Activity activity) {
		ShadowActivity shadow = shadowOf(act(activity));
		Intent[] next = new Intent[1];
		StandInServerRule.await(() -> {
			idle(1000);
			next[0] = shadow.getNextStartedActivity();
			return next[0] != null;
		});
		return next[0] == null ? null : open(Robolectric.buildActivity(activityClass(next[0]), next[0]).setup().get());
	}

	/**
	 * What a user does on the screens that wait for one. Returns the screen to follow next: the caller, when
	 * this screen answered it with a result.
	 */
	private Activity act(Activity activity) {
		String name = activity.getClass().getSimpleName();
		if ("GuideActivity".equals(name)) {
			ViewPager pager = (ViewPager) activity.findViewById(R.id.vPager);
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
			idle(100);
			activity.findViewById(R.id.comeinBtn).performClick();
		} else if ("SelectCityActivity".equals(name)) {
			ListView list = (ListView) activity.findViewById(R.id.citys_list);
			int first = list.getHeaderViewsCount();
			list.performItemClick(null, first, list.getAdapter().getItemId(first));
			Activity caller = screens.get(screens.size() - 2);
			shadowOf(caller).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
					shadowOf(activity).getResultIntent());
			return caller;
		}
		return activity;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return true;
	}

	/** The activity's class and the texts a user sees on it. */
	public static String describe(Activity activity) {
		StringBuilder out = new StringBuilder("== " + activity.getClass().getName());
		if (activity.getActionBar() != null && activity.getActionBar().isShowing() && activity.getActionBar().getTitle() != null) {
			out.append(" [").append(activity.getActionBar().getTitle()).append("]");
		}
		List<String> texts = new ArrayList<>();
		texts(activity.getWindow().getDecorView(), texts);
		for (String t : texts) {
			out.append("\n   ").append(t);
		}
		return out.toString();
	}

	private static void texts(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the screen into a PNG file (Robolectric's native graphics). */
	public static void savePng(Activity activity, String path) throws IOException {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
