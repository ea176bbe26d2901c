package cn.com.dordevel.choosecar;

import static cn.com.dordevel.choosecar.PricesSupport.awaitText;
import static cn.com.dordevel.choosecar.PricesSupport.awaitToast;
import static cn.com.dordevel.choosecar.PricesSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.bargain.BargainOrderChatRoomActivity;
import cn.com.dordevel.util.ab.ABUtil;
import cn.com.dordevel.beans.FormulaBean;
import cn.com.dordevel.stub.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class PricesQuoteTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	/** The quote as AskPriceDetailAdapter opens it, once its rows are in. */
	private QuoteDetailActivity openQuote(String replyId, int rows) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteDetailActivity.class).putExtra("ask_price_id", "9001")
				.putExtra("reply_price_id", replyId).putExtra("modelId", "1031");
		QuoteDetailActivity a = Robolectric.buildActivity(QuoteDetailActivity.class, intent).setup().get();
		ListView list = a.findViewById(android.R.id.list);
		StandInServerRule.await(() -> list.getAdapter().getCount() == rows);
		assertEquals(rows, list.getAdapter().getCount());
		return a;
	}

	private static View row(Activity a, int position) {
		ListView list = a.findViewById(android.R.id.list);
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(Activity a, int id) {
		return PricesSupport.text(a, id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T start(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	@Test
	public void seeAQuote() {
		GlobalVariable app = login(standIn.server, "10001");
		// an adviser's quote: model, price, loan offers, his words, calculator, rating, dealer and report rows
		QuoteDetailActivity a = openQuote("7001", 8);
		assertEquals("迈腾 1.8TSI 领先型 指导价20.99万", text(row(a, 0), R.id.tv_model));
		assertEquals("18.68万", text(row(a, 1), R.id.tv_price));
		assertEquals("节省2.31万", text(row(a, 1), R.id.tv_diffPrice));
		assertEquals("王强", text(row(a, 1), R.id.tv_userName));
		assertEquals("大众金融 低首付贷", text(row(a, 2), R.id.loan_title));
		assertEquals("北京运通博奥一汽-大众4S店", text(row(a, 6), R.id.tv_companyName));
		FormulaBean formula = new FormulaBean();
		assertTrue(formula.unSerializable(app));
		assertEquals("2016.07", formula.getVersion());
		// a dealer's quote has fewer rows; opening it marks it read
		openQuote("7002", 5);
		assertTrue(standIn.server.find("price_asks", "id", "9001").getAsJsonArray("replies").get(1).getAsJsonObject().get("read").getAsBoolean());
	}

	@Test
	public void rateReportCallAndBargain() {
		login(standIn.server, "10001");
		QuoteDetailActivity a = openQuote("7001", 8);
		((RatingBar) row(a, 5).findViewById(R.id.scoreRB)).setRating(4);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmTV).performClick();
		awaitToast("满意度打分成功");
		assertEquals(4, standIn.server.find("price_asks", "id", "9001").getAsJsonArray("replies").get(0).getAsJsonObject().get("satisfaction").getAsInt());
		// report: first the call, then the complaint form, then no more
		row(a, 7).findViewById(R.id.tv_report).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmTV).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13911110001", call.getDataString());
		row(a, 7).findViewById(R.id.tv_report).performClick();
		Intent report = shadowOf(a).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("7001", report.getStringExtra("reply_price_id"));
		shadowOf(a).receiveResult(report, Activity.RESULT_OK, null);
		row(a, 7).findViewById(R.id.tv_report).performClick();
		awaitToast("你已经投诉过该报价");
		row(a, 6).findViewById(R.id.ll_companyLayout).performClick();
		assertEquals("3201", shadowOf(a).getNextStartedActivity().getStringExtra("dealer_id"));
		// the A/B condition the app fetched at login picks the chat room
		ABUtil.init(RuntimeEnvironment.getApplication());
		StandInServerRule.await(() -> ABUtil.isBargainWay(RuntimeEnvironment.getApplication()));
		a.findViewById(R.id.expose_btn).performClick();
		Intent bargain = shadowOf(a).getNextStartedActivity();
		assertEquals(BargainOrderChatRoomActivity.class.getName(), bargain.getComponent().getClassName());
		assertEquals(3, bargain.getIntExtra("type", 0));
		assertEquals("9001", bargain.getStringExtra("ask_price_id"));
	}

	@Test
	public void openALoanOffer() {
		login(standIn.server, "10001");
		QuoteDetailActivity quote = openQuote("7001", 8);
		row(quote, 2).findViewById(R.id.loanscheme_item).performClick();
		LoanDiscountDetailActivity a = start(quote, LoanDiscountDetailActivity.class);
		assertEquals("18.68", a.getIntent().getStringExtra("price"));
		awaitText(a, R.id.loan_title, "大众金融 低首付贷");
		// 186,800 元 less 20% down, 36 months at 5.99% a year
		assertEquals("4,897", text(a, R.id.repayment));
		assertEquals("37,360元", text(a, R.id.payment));
		// another term
		Spinner terms = a.findViewById(R.id.spinner);
		terms.getOnItemSelectedListener().onItemSelected(terms, terms.getAdapter().getView(0, null, terms), 0, 0);
		awaitText(a, R.id.repayment, "12,950");
		// another down payment, typed as an amount; one out of range can't be confirmed
		a.findViewById(R.id.paymentLayout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RadioGroup) dialog.findViewById(R.id.radioGroup)).check(R.id.rb_range);
		((EditText) dialog.findViewById(R.id.edit)).setText("1000");
		assertEquals("超出约定范围", text(dialog.getWindow().getDecorView(), R.id.content));
		assertFalse(dialog.findViewById(R.id.confirmTV).isEnabled());
		((EditText) dialog.findViewById(R.id.edit)).setText("56040");
		dialog.findViewById(R.id.confirmTV).performClick();
		awaitText(a, R.id.payment, "56,040元");
		assertEquals("11,331", text(a, R.id.repayment));
		a.findViewById(R.id.help).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals("http://127.0.0.1:8090/fin_institution/801", web.getStringExtra("url"));
		a.findViewById(R.id.phone).performClick();
		assertEquals("tel:13911110001", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void readTheLoanReportAndGiveFeedback() {
		login(standIn.server, "10001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoanDiscountDetailActivity.class).putExtra("id", "802")
				.putExtra("model_id", "1031").putExtra("price", "18.68").putExtra("phone", "13911110001").putExtra("userId", "501");
		LoanDiscountDetailActivity loan = Robolectric.buildActivity(LoanDiscountDetailActivity.class, intent).setup().get();
		awaitText(loan, R.id.loan_title, "招商银行 尾款贷");
		loan.findViewById(R.id.detailReport).performClick();
		LoanDetailReportActivity report = start(loan, LoanDetailReportActivity.class);
		assertEquals("18680.0", report.getIntent().getStringExtra("fv"));
		awaitText(report, R.id.t_tv, "36期");
		assertEquals("56,040元", text(report, R.id.d_tv));
		assertEquals("超值", text(report, R.id.acr_text));
		report.findViewById(R.id.loan_feedback).performClick();
		LoanFeedBackQuestionListActivity types = start(report, LoanFeedBackQuestionListActivity.class);
		ListView list = types.findViewById(R.id.listView);
		assertEquals(4, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		LoanFeedBackSubmitActivity submit = start(types, LoanFeedBackSubmitActivity.class);
		assertEquals("手续费与实际不符", text(submit, R.id.type_text));
		((EditText) submit.findViewById(R.id.content)).setText("  实际收了3%手续费  ");
		// a second tap while sending is ignored
		shadowOf(submit).clickMenuItem(Menu.FIRST);
		shadowOf(submit).clickMenuItem(Menu.FIRST);
		awaitToast("提交成功");
		assertEquals(1, standIn.server.list("price_feedbacks").size());
		assertEquals("实际收了3%手续费", standIn.server.list("price_feedbacks").get(0).getAsJsonObject().get("content").getAsString());
		assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
		shadowOf(types).receiveResult(submit.getIntent(), Activity.RESULT_OK, null);
		assertTrue(types.isFinishing());
	}

	@Test
	public void estimateTheFullCost() {
		GlobalVariable app = login(standIn.server, "10001");
		QuoteDetailActivity quote = openQuote("7001", 8);
		// without a saved formula there is no estimate
		app.deleteFile("formula.out");
		row(quote, 4).performClick();
		awaitToast("落地价预估出现问题。");
		quote = openQuote("7001", 8);
		row(quote, 4).performClick();
		BuyCarCalculatorActivity a = start(quote, BuyCarCalculatorActivity.class);
		assertEquals(18.68, a.getIntent().getDoubleExtra("reply_price", 0), 0.001);
		// 186,800 + purchase tax 18,680 + insurance 5,758 + 950 + use tax 480 + licence 1,500
		assertEquals("18,680", text(a, R.id.purchaseTax));
		assertEquals("214,168", text(a, R.id.wholeMoneyTv));
		a.findViewById(R.id.purchaseTaxCk_layout).performClick();
		assertEquals("195,488", text(a, R.id.wholeMoneyTv));
		a.findViewById(R.id.loanModelBtn).performClick();
		Intent mode = shadowOf(a).getNextStartedActivity();
		assertEquals(30, mode.getIntExtra("firstPayPercent_Key", 0));
		shadowOf(a).receiveResult(mode, Activity.RESULT_OK, new Intent().putExtra("firstPayPercent_Key", 50).putExtra("loanYear_Key", 5));
		assertEquals("首付(50%)", text(a, R.id.firstPayPercentTv));
		assertEquals("月还款(60个月)", text(a, R.id.monthSumTv));
		a.findViewById(R.id.modifyBtn).performClick();
		PriceInsuranceActivity insurance = start(a, PriceInsuranceActivity.class);
		assertEquals("1031", insurance.getIntent().getStringExtra("modelId"));
		insurance.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(a).receiveResult(insurance.getIntent(), Activity.RESULT_OK, shadowOf(insurance).getResultIntent());
		assertEquals(text(insurance, R.id.price), text(a, R.id.commercialInsurance));
	}
}
