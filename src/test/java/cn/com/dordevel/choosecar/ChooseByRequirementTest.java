/*
 * Drives the requirement pickers that read the local database. Conditions are set by ticking the
 * check box of a grid cell, and found() parses the resulting count text. When the result text is
 * enabled, tapping it starts a result screen, which the test then opens and taps. tick() uses the
 * grid's laid-out child at that position when there is one and otherwise a view from the adapter.
 * found() asserts the count text's form before reading its number, so a changed wording fails at
 * once.
 */
package cn.com.dordevel.choosecar;

import static cn.com.dordevel.choosecar.CatalogueScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.CarModelsBean;
import cn.com.dordevel.stub.StandInServerRule;

/** The local-database pickers that no live path starts, run as the system would start them. */
@RunWith(RobolectricTestRunner.class)
public class ChooseByRequirementTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	/** Ticks or unticks the box of a condition grid's cell, as the user's tap does. */
	private static void tick(Activity screen, int grid, int cell, boolean checked) {
		GridView cells = screen.findViewById(grid);
		// When the grid holds fewer than cell+1 children, the view comes from the adapter instead,
		// so any cell index can be ticked.
		View box = cells.getChildCount() > cell ? cells.getChildAt(cell) : cells.getAdapter().getView(cell, null, cells);
		((CheckBox) box.findViewById(R.id.contentCB)).setChecked(checked);
	}

	private static int found(TextView result) {
		String text = result.getText().toString();
		assertTrue(text, text.matches("为您找到\\d+个车型"));
		// Removing every non-digit leaves the count: 为您找到12个车型 gives 12.
		return Integer.parseInt(text.replaceAll("\\D", ""));
	}

	@Test
	public void chooseModelsByRequirementsAndAskTheirPrice() {
		RequirementActivity screen = open(RequirementActivity.class, new Intent());
		TextView result = screen.findViewById(R.id.requirementTV);
		tick(screen, R.id.priceGV, 4, true); // 18-25万
		int inPrice = found(result);
		assertTrue(result.isEnabled());
		tick(screen, R.id.levelGV, 4, true); // 中型车
		int midsize = found(result);
		// A level inside the price range narrows the count but still leaves some models.
		assertTrue(midsize + " of " + inPrice, midsize > 0 && midsize < inPrice);
		tick(screen, R.id.levelGV, 5, true); // or 豪华车: a group's cells widen the choice
		// A second cell of the same group can only widen the match, and unticking it restores
		// exactly the earlier count.
		assertTrue(found(result) >= midsize);
		tick(screen, R.id.levelGV, 5, false);
		assertEquals(midsize, found(result));
		result.performClick();
		Intent intent = started(screen, RequirementResultActivity.class);
		// the models found, by series, each opening the price inquiry
		RequirementResultActivity results = open(RequirementResultActivity.class, intent);
		ExpandableListView list = results.findViewById(R.id.resultLV);
		// settle() lets the result list load before its groups are counted.
		settle();
		int models = 0;
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			models += list.getExpandableListAdapter().getChildrenCount(g);
		}
		// The grouped list holds at least one model and no more than were counted.
		assertTrue(models + " of " + midsize, models > 0 && models <= midsize);
		list.expandGroup(0);
		// Once group 0 is expanded, flat position 1 is its first child, so the click reaches that
		// child's model.
		list.performItemClick(null, 1, list.getExpandableListAdapter().getChildId(0, 0));
		Intent ask = started(results, AskPriceActivity.class);
		CarModelsBean first = (CarModelsBean) list.getExpandableListAdapter().getChild(0, 0);
		assertEquals(first.getId(), ask.getStringExtra("model_id"));
		// clearing unticks everything
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_clear));
		assertEquals(0, found(result));
		assertFalse(result.isEnabled());
		// a condition nothing meets keeps the result closed
		tick(screen, R.id.priceGV, 0, true); // 5万以下
		tick(screen, R.id.levelGV, 5, true); // 豪华车
		assertEquals(0, found(result));
		assertFalse(result.isEnabled());
	}

	@Test
	public void chooseSeriesByRequirements() {
		ChooseCarByRequirementActivity screen = open(ChooseCarByRequirementActivity.class, new Intent());
		TextView result = screen.findViewById(R.id.requirementTV);
		tick(screen, R.id.priceGV, 4, true);
		assertTrue(found(result) > 0);
		result.performClick();
		ChooseCarByRequirementResultActivity results = open(ChooseCarByRequirementResultActivity.class,
				started(screen, ChooseCarByRequirementResultActivity.class));
		ListView list = results.findViewById(R.id.resultLV);
		settle();
		assertTrue(list.getAdapter().getCount() > 1);
		tap(list, 0);
		assertNotNull(started(results, SeriesActivity.class).getStringExtra("series_id"));
		// The clear button resets the count to zero on this screen, as the menu item does on the
		// other.
		screen.findViewById(R.id.clearBtn).performClick();
		assertEquals(0, found(result));
	}

	@Test
	public void chooseSeriesByRequirementsOnTheCentresSecondTab() {
		ChooseCarCenterActivity centre = open(ChooseCarCenterActivity.class, new Intent());
		TextView result = centre.findViewById(R.id.requirementTV);
		tick(centre, R.id.levelGV, 5, true); // SUV
		assertTrue(found(result) > 0);
		result.performClick();
		// The requirement string handed to the result screen names the ticked level.
		assertTrue(started(centre, ChooseCarByRequirementResultActivity.class).getStringExtra("requirementString").contains("SUV"));
	}

	@Test
	public void chooseSeriesWithTheNewerGrids() {
		ChooseCarActivity screen = open(ChooseCarActivity.class, new Intent());
		TextView confirm = screen.findViewById(R.id.choose_confirm_text);
		// One tap on the first level cell updates the confirm text with a count of at least one.
		tap((GridView) screen.findViewById(R.id.choose_level_grid), 0);
		String found = confirm.getText().toString();
		assertTrue(found, found.matches("为您找到 [1-9]\\d* 个适合的车系"));
		confirm.performClick();
		ChooseCarByRequirementResultActivity results = open(ChooseCarByRequirementResultActivity.class,
				started(screen, ChooseCarByRequirementResultActivity.class));
		assertTrue(((ListView) results.findViewById(R.id.resultLV)).getAdapter().getCount() > 0);
	}

	@Test
	public void pickAModelOfASeriesFromTheOlderPicker() {
		CarModelsTypeListActivity screen = open(CarModelsTypeListActivity.class,
				new Intent().putExtra("series_id", "116").putExtra("series_name", "迈腾").putExtra("models_id", "1031"));
		ListView list = screen.findViewById(R.id.carModelsList);
		// The adapter is set only once loading ends, so the test waits for it before tapping.
		assertTrue(StandInServerRule.await(() -> list.getAdapter() != null));
		tap(list, 0); // an engine header
		assertFalse(screen.isFinishing());
		tap(list, 1);
		assertTrue(screen.isFinishing());
		CarModelsBean picked = (CarModelsBean) shadowOf(screen).getResultIntent().getSerializableExtra("data");
		// The name of the picked bean appears in the tapped row.
		assertTrue(picked.getName(), rows(list).get(1).contains(picked.getName()));
	}

	@Test
	public void theQueryHistoryIsEmptyWhileNothingWritesIt() {
		QueryHistoryActivity screen = open(QueryHistoryActivity.class, new Intent());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.history_nodata).getVisibility());
		// With no history the list has no adapter at all, rather than an empty one.
		assertNull(((ListView) screen.findViewById(R.id.query_history_list)).getAdapter());
	}
}
