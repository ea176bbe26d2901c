package cn.com.dordevel.choosecar;

import static cn.com.dordevel.choosecar.CatalogueScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.dordevel.R;
import cn.com.dordevel.bargain.BargainLaunchActivity;
import cn.com.dordevel.login.LoginActivity;
import cn.com.dordevel.special.SpecialCarDetailActivity;
import cn.com.dordevel.stub.StandInServerRule;
import cn.com.dordevel.widget.HomeWebView;

@RunWith(RobolectricTestRunner.class)
public class CatalogueModelTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	private static CarModelInfoActivity model(String id) {
		return open(CarModelInfoActivity.class, new Intent().putExtra("model_id", id).putExtra("isFollow", false));
	}

	@Test
	public void seeAModelsDetail() {
		CarModelInfoActivity model = model("1001");
		assertEquals("2016款 奥迪A4L 30 TFSI 手动舒适型", text(model, R.id.tv_carModelName));
		assertEquals("经销商均价：￥25.25", text(model, R.id.dealer_price_tv));
		assertEquals("为您找到6家经销商", text(model, R.id.dealer_cnt_tv));
		assertEquals("￥244,020", text(model, R.id.min_price_tv));
		assertEquals("用户成交均价：24.90万元", text(model, R.id.tv_carPrice));
		assertEquals("277,145元", text(model, R.id.total_price_tv));
		assertEquals("1.8T 170马力 L4", text(((android.view.ViewGroup) model.findViewById(R.id.ll_configLayout)).getChildAt(0), R.id.content));

		// a model nobody quoted yet: "暂无", no dealers and no one-key bargain
		CarModelInfoActivity unquoted = model("1039");
		assertEquals("经销商均价：暂无", text(unquoted, R.id.dealer_price_tv));
		assertEquals("暂无", text(unquoted, R.id.min_price_tv));
		assertEquals("用户成交均价：暂无", text(unquoted, R.id.tv_carPrice));
		assertEquals(View.GONE, unquoted.findViewById(R.id.onekey_btn).getVisibility());
		assertEquals(View.GONE, unquoted.findViewById(R.id.dealer_cnt_tv).getVisibility());

		// share waits for the data, which an unknown model never gets
		CarModelInfoActivity unknown = model("9999");
		shadowOf(unknown).clickMenuItem(R.id.menu_share);
		assertNotEquals(unknown, ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().getOwnerActivity());
		assertEquals(View.GONE, unknown.findViewById(R.id.ll_rootLayout).getVisibility());
	}

	@Test
	public void followAndUnfollowAModel() {
		CarModelInfoActivity model = model("1009");
		model.findViewById(R.id.follow_icon).performClick();
		assertEquals(LoginActivity.class.getName(), next(model).getComponent().getClassName());

		login(standIn);
		model.findViewById(R.id.follow_icon).performClick();
		settle();
		assertEquals("[\"1009\",\"1002\",\"1031\"]", followed());
		assertTrue(shadowOf(model).getResultIntent().getBooleanExtra("isFollow", false));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		model.findViewById(R.id.follow_icon).performClick();
		settle();
		assertEquals("[\"1002\",\"1031\"]", followed());
		assertFalse(shadowOf(model).getResultIntent().getBooleanExtra("isFollow", true));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Activity.RESULT_OK, shadowOf(model).getResultCode());
	}

	private String followed() {
		return standIn.server.find("mine_accounts", "user_id", "10001").get("follow_model_ids").toString();
	}

	@Test
	public void goFromAModelToRelatedPages() {
		CarModelInfoActivity model = model("1038");
		model.findViewById(R.id.dealer_cnt_tv).performClick();
		Intent dealers = next(model);
		assertEquals(NewQuoteDetailActivity.class.getName(), dealers.getComponent().getClassName());
		assertEquals("119 1038 2016 2 1", String.join(" ", dealers.getStringExtra("series_id"), dealers.getStringExtra("model_id"),
				dealers.getStringExtra("year"), dealers.getStringExtra("verified"), dealers.getStringExtra("from_model")));
		model.findViewById(R.id.onekey_btn).performClick();
		Intent bargain = next(model);
		assertEquals(BargainLaunchActivity.class.getName(), bargain.getComponent().getClassName());
		assertEquals("model", bargain.getStringExtra("source"));
		model.findViewById(R.id.rl_specialLayout).performClick();
		Intent special = next(model);
		assertEquals(SpecialCarDetailActivity.class.getName(), special.getComponent().getClassName());
		assertEquals("301", special.getStringExtra("special_models_id"));
		model.findViewById(R.id.tv_detailConfig).performClick();
		Intent config = next(model);
		assertEquals(CarConfigActivity.class.getName(), config.getComponent().getClassName());
		assertEquals("1038 119", config.getStringExtra("model_id") + " " + config.getStringExtra("series_id"));
		model.findViewById(R.id.ll_pk).performClick();
		assertEquals(ContrastCarListActivity.class.getName(), next(model).getComponent().getClassName());
		model.findViewById(R.id.tv_icon).performClick();
		assertEquals("什么是成交均价", text(ShadowDialog.getLatestDialog().findViewById(R.id.titleTV), R.id.titleTV));
		model.findViewById(R.id.cost_icon).performClick();
		assertTrue(text(ShadowDialog.getLatestDialog().findViewById(R.id.contentTV), R.id.contentTV).startsWith("全款购车"));

		CarModelInfoActivity withCost = model("1001");
		withCost.findViewById(R.id.costLayout).performClick();
		Intent cost = next(withCost);
		assertEquals(HomeWebView.class.getName(), cost.getComponent().getClassName());
		assertEquals("保养手册", cost.getStringExtra("title"));
		assertTrue(cost.getStringExtra("url").endsWith("/1001"));
	}
}
