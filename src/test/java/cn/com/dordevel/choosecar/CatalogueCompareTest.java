/*
 * Robolectric tests of the car configuration table, the compare-list screen and the side-by-side
 * compare table, built on CatalogueScreens' helpers for opening screens, reading row and table
 * texts, tapping rows and reading toasts. Screens are opened directly with Intent extras
 * (series_id, model_id, models_id). Where one screen starts another for a result, the test takes
 * the captured Intent and hands a result back with receiveResult. The compare selection lives in
 * the app's getContrastModelData: contrast() seeds it before opening the list, and tests read its
 * ids as a comma-joined string in the order they were added.
 */
package cn.com.dordevel.choosecar;

import static cn.com.dordevel.choosecar.CatalogueScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.CarModelsIntentBean;
import cn.com.dordevel.login.LoginActivity;
import cn.com.dordevel.stub.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class CatalogueCompareTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	/** The table's texts: the corner, the header row, the first column, then the cells row by row. */
	private static List<String> table(Activity screen) {
		List<String> texts = new ArrayList<>();
		texts(screen.findViewById(R.id.table), texts);
		return texts;
	}

	/**
	 * The first child of the table's first row is the corner cell, whose text reads 隐藏相同项 or
	 * 显示相同项. Tapping it switches between hiding and showing rows whose values are the same for
	 * every model.
	 */
	private static void tapCorner(Activity screen) {
		((ViewGroup) ((ViewGroup) screen.findViewById(R.id.table)).getChildAt(0)).getChildAt(0).performClick();
	}

	@Test
	public void seeTheConfigTable() {
		CarConfigActivity config = open(CarConfigActivity.class, new Intent().putExtra("series_id", "101").putExtra("series_name", "奥迪A4L"));
		List<String> all = table(config);
		// The corner, the three model headers of series 101, then the first row label 基本信息.
		assertEquals(List.of("隐藏相同项", "2016款 30 TFSI 手动舒适型", "2016款 30 TFSI 自动舒适型", "2016款 45 TFSI quattro 个性运动型", "基本信息"), all.subList(0, 5));
		tapCorner(config);
		List<String> different = table(config);
		assertEquals("显示相同项", different.get(0));
		// 车身结构 is the same for all three models, so it is hidden. 变速箱 differs (手动 against 自动), so
		// it stays.
		assertFalse(different.contains("车身结构"));
		assertTrue(different.contains("变速箱"));
		tapCorner(config);
		// A second tap restores exactly the full table.
		assertEquals(all, table(config));

		// from a model page the model heads the table; a single model's corner is greyed and does nothing
		CarConfigActivity model = open(CarConfigActivity.class, new Intent().putExtra("model_id", "1003").putExtra("series_id", "101"));
		assertEquals("2016款 45 TFSI quattro 个性运动型", table(model).get(1));
		// With only model_id the table holds a single model. The tapped screen is compared with a
		// fresh one to show that the tap changed nothing.
		CarConfigActivity one = open(CarConfigActivity.class, new Intent().putExtra("model_id", "1003"));
		tapCorner(one);
		assertEquals(table(one), table(open(CarConfigActivity.class, new Intent().putExtra("model_id", "1003"))));
	}

	@Test
	public void chooseWhichModelsTheConfigShows() {
		CarConfigActivity config = open(CarConfigActivity.class, new Intent().putExtra("series_id", "101"));
		// Menu item 0 starts the model chooser for a result.
		shadowOf(config).clickMenuItem(0);
		ShadowActivity.IntentForResult edit = shadowOf(config).getNextStartedActivityForResult();
		EditCarModelsForParamsActivity models = open(EditCarModelsForParamsActivity.class, edit.intent);
		ListView list = models.findViewById(R.id.carModelslistView);
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			// The tests expect all three models to start selected, so tapping each one leaves none
			// selected, and confirming is refused.
			tap(list, i);
		}
		shadowOf(models).clickMenuItem(1);
		assertEquals("请至少选择一个车型", toast());
		// Reselecting only the third model makes the result ["1003"].
		tap(list, 2);
		shadowOf(models).clickMenuItem(1);
		assertTrue(models.isFinishing());
		Intent result = shadowOf(models).getResultIntent();
		assertEquals(List.of("1003"), result.getStringArrayListExtra("result"));

		// Handing the result back redraws the table with only model 1003.
		shadowOf(config).receiveResult(edit.intent, Activity.RESULT_OK, result);
		assertEquals(List.of("隐藏相同项", "2016款 45 TFSI quattro 个性运动型"), table(config).subList(0, 2));
		assertFalse(table(config).contains("2016款 30 TFSI 手动舒适型"));
	}

	private ContrastCarListActivity contrast() {
		// 迈腾 1.8TSI 领先型 was compared before; the user now comes from 奥迪A4L 30 TFSI 手动舒适型
		app().getContrastModelData().addContrastModelId("1031");
		return open(ContrastCarListActivity.class, new Intent().putExtra("model_id", "1001"));
	}

	private static ListView list(Activity contrast) {
		return contrast.findViewById(R.id.contrast_data_list);
	}

	@Test
	public void pickModelsToCompare() {
		ContrastCarListActivity contrast = contrast();
		List<String> rows = rows(list(contrast));
		assertEquals("奥迪A4L 2016款 30 TFSI 手动舒适型 指导价：27.28万", rows.get(0));
		assertEquals("迈腾 2016款 1.8TSI 领先型 指导价：20.99万", rows.get(1));
		assertEquals("奥迪A4L的其他车型", rows.get(2));
		// The rivals' header row also carries a refresh text, so only its first word is compared.
		assertEquals("推荐对比的同级车", rows.get(5).split(" ")[0]);
		// 9 rows: the two compared models, the 奥迪A4L header, two other A4L models, the rivals'
		// header and three rivals.
		assertEquals(9, rows.size());
		// One of the two compared rows starts selected.
		assertEquals("最多可选5个车型，已选择1个", text(contrast, R.id.contrast_hint_text));
		assertEquals("1031,1001", app().getContrastModelData().getContrastModelIdSet());
		// Rows 1, 3, 4 and 6 add four to the one already selected, reaching the limit of 5.
		for (int row : new int[] { 1, 3, 4, 6 }) {
			tap(list(contrast), row);
		}
		assertEquals("最多可选5个车型，已选择5个", text(contrast, R.id.contrast_hint_text));
		// A sixth model is refused with a toast.
		tap(list(contrast), 7);
		assertEquals("最多只能选择五款车型", toast());
		// Row 2 is a header, so tapping it leaves the count unchanged.
		tap(list(contrast), 2);
		assertEquals("最多可选5个车型，已选择5个", text(contrast, R.id.contrast_hint_text));

		// the refresh on the rivals' header brings the next rivals
		list(contrast).getAdapter().getView(5, null, list(contrast)).findViewById(R.id.contrast_section_refresh_text).performClick();
		settle();
		// The three rival rows after the refresh differ from the first three.
		assertNotEquals(rows.subList(6, 9), rows(list(contrast)).subList(6, 9));
		// The rival picked at row 6 drops out with the refresh, so the count goes down from 5 to
		// 4.
		assertEquals("最多可选5个车型，已选择4个", text(contrast, R.id.contrast_hint_text));
	}

	@Test
	public void addOrDeleteCompareModels() {
		ContrastCarListActivity contrast = contrast();
		shadowOf(contrast).clickMenuItem(0);
		ShadowActivity.IntentForResult choose = shadowOf(contrast).getNextStartedActivityForResult();
		// The chooser is given the ids already on the list, so they can be shown as chosen.
		assertTrue(choose.intent.getStringArrayListExtra("defaultIds").containsAll(List.of("1001", "1031", "1002", "1003")));
		CarModelsIntentBean picked = new CarModelsIntentBean(); // as the model chooser returns it
		picked.setModelsId("1009");
		picked.setModelsName("320i 进取型");
		picked.setSeriesName("宝马3系");
		picked.setYear("2016");
		picked.setPrice(29.8);
		shadowOf(contrast).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().putExtra("result", picked));
		// The returned model is inserted at row 2, after the two compared rows, and counts as
		// selected.
		assertTrue(rows(list(contrast)).get(2).startsWith("宝马3系 2016款 320i 进取型"));
		assertEquals("最多可选5个车型，已选择2个", text(contrast, R.id.contrast_hint_text));

		// The long press goes straight through the listener to start the action mode with row 1.
		list(contrast).getOnItemLongClickListener().onItemLongClick(list(contrast), null, 1, 1);
		// Confirming with nothing marked is refused with a toast.
		contrast.onActionItemClicked(contrast.getActionMode(), null);
		assertEquals("请选择需要删除的车型。", toast());
		// A tap in action mode marks the row, and the title shows how many are marked.
		tap(list(contrast), 1);
		assertEquals("1", contrast.getActionMode().getTitle().toString());
		contrast.onActionItemClicked(contrast.getActionMode(), null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		toast(); // lets the dialog's show listener set its delete button
		assertEquals("确认删除所选车型？", shadowOf(dialog).getMessage().toString());
		// Deleting row 1, 迈腾 (1031), leaves 1001 and the newly added 1009 in the id set.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(rows(list(contrast)).contains("迈腾 2016款 1.8TSI 领先型 指导价：20.99万"));
		assertEquals("1001,1009", app().getContrastModelData().getContrastModelIdSet());
	}

	@Test
	public void compareOrDiscussTheSelection() {
		ContrastCarListActivity contrast = contrast();
		contrast.findViewById(R.id.contrast_contrast_text).performClick();
		// Only one model is selected at first, and comparing needs at least 2.
		assertEquals("选中的车型至少2种", toast());
		tap(list(contrast), 1);
		contrast.findViewById(R.id.contrast_contrast_text).performClick();
		// Ids are passed in the id set's order, 1001 then 1031.
		assertEquals("1001,1031", started(contrast, ContrastCarActivity.class).getStringExtra("models_id"));
		contrast.findViewById(R.id.contrast_discussion_text).performClick();
		// Without a login, the discussion button opens the login screen with a hint.
		assertEquals("立即登录，买车讨论畅所欲言", started(contrast, LoginActivity.class).getStringExtra("hint"));
		login(standIn);
		contrast.findViewById(R.id.contrast_discussion_text).performClick();
		assertEquals("1001,1031", started(contrast, InitiateDiscussionActivity.class).getStringExtra("defaultIds"));
	}

	@Test
	public void seeTheSideBySideTable() {
		ContrastCarActivity table = open(ContrastCarActivity.class, new Intent().putExtra("models_id", "1001,1031"));
		List<String> all = table(table);
		// Each header is the series name, a newline, then the year and model.
		assertEquals(List.of("隐藏相同项", "奥迪A4L\n2016款 30 TFSI 手动舒适型", "迈腾\n2016款 1.8TSI 领先型"), all.subList(0, 3));
		tapCorner(table);
		assertEquals("显示相同项", table(table).get(0));
		// 座位数 is the same for both models, so it is hidden.
		assertFalse(table(table).contains("座位数"));
		tapCorner(table);
		assertEquals(all, table(table));

		// An unknown id, 42, makes the screen toast instead of drawing the table.
		open(ContrastCarActivity.class, new Intent().putExtra("models_id", "1001,42"));
		assertEquals("车型不存在：42", toast());
	}
}
