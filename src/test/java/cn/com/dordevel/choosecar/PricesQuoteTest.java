/*
 * Robolectric tests of the quote page (QuoteDetailActivity) for the replies of inquiry 9001, and
 * of the screens reached from it: rating, complaint, dealer, bargain chat, loan offer and report,
 * loan feedback and the full-cost calculator, plus the older per-model quote pages. openQuote
 * opens one reply and waits for its row count. reply reads that reply's record straight from
 * standIn.server, so it shows what the app wrote back. next moves from an activity to the one it
 * started, typed as given, which chains the screens together. Money values follow from the 186,800
 * price; the worked sums below show how each is reached.
 */
package cn.com.dordevel.choosecar;

import static cn.com.dordevel.choosecar.PricesSupport.awaitText;
import static cn.com.dordevel.choosecar.PricesSupport.awaitToast;
import static cn.com.dordevel.choosecar.PricesSupport.login;
import static cn.com.dordevel.choosecar.PricesSupport.next;
import static cn.com.dordevel.choosecar.PricesSupport.open;
import static cn.com.dordevel.choosecar.PricesSupport.row;
import static cn.com.dordevel.choosecar.PricesSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.bargain.BargainOrderChatRoomActivity;
import cn.com.dordevel.beans.FormulaBean;
import cn.com.dordevel.stub.StandInServerRule;
import cn.com.dordevel.util.ab.ABUtil;

@RunWith(RobolectricTestRunner.class)
public class PricesQuoteTest {

	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	/** The quote's rows, as AskPriceDetailAdapter opens it, once they are in. */
	private static ListView openQuote(String replyId, int rows) {
		// Every quote here belongs to inquiry 9001 and model 1031; only the reply id varies. The
		// count is awaited and then asserted, so a wrong count fails showing both numbers.
		QuoteDetailActivity a = open(QuoteDetailActivity.class, new Intent().putExtra("ask_price_id", "9001")
				.putExtra("reply_price_id", replyId).putExtra("modelId", "1031"));
		ListView list = a.findViewById(android.R.id.list);
		StandInServerRule.await(() -> list.getAdapter().getCount() == rows);
		assertEquals(rows, list.getAdapter().getCount());
		return list;
	}

	private JsonObject reply(int index) {
		return standIn.server.find("price_asks", "id", "9001").getAsJsonArray("replies").get(index).getAsJsonObject();
	}

	@Test
	public void seeAQuote() {
		// app is kept so that the cost formula saved on the device can be read back.
		GlobalVariable app = login(standIn.server, "10001");
		// an adviser's quote: model, price, loan offers, his words, calculator, rating, dealer and report rows
		ListView quote = openQuote("7001", 8);
		assertEquals("迈腾 1.8TSI 领先型 指导价20.99万", text(row(quote, 0), R.id.tv_model));
		assertEquals("18.68万", text(row(quote, 1), R.id.tv_price));
		assertEquals("节省2.31万", text(row(quote, 1), R.id.tv_diffPrice));
		assertEquals("大众金融 低首付贷", text(row(quote, 2), R.id.loan_title));
		assertEquals("北京运通博奥一汽-大众4S店", text(row(quote, 6), R.id.tv_companyName));
		// valid for 7 days from the quote
		String until = new SimpleDateFormat("yyyy-MM-dd").format(new Date((reply(0).get("created_at").getAsLong() + 7 * 24 * 3600) * 1000));
		assertEquals(until + "前有效", text(row(quote, 1), R.id.tv_expireTime));
		FormulaBean formula = new FormulaBean();
		// Opening the quote saved the cost formula on the device; reading it back succeeds and
		// gives its version.
		assertTrue(formula.unSerializable(app));
		assertEquals("2016.07", formula.getVersion());
		// a dealer's quote has fewer rows; opening it marks it read
		openQuote("7002", 5);
		assertTrue(reply(1).get("read").getAsBoolean());
	}

	@Test
	public void rateReportCallAndBargain() {
		login(standIn.server, "10001");
		ListView quote = openQuote("7001", 8);
		QuoteDetailActivity a = (QuoteDetailActivity) quote.getContext();
		((RatingBar) row(quote, 5).findViewById(R.id.scoreRB)).setRating(4);
		// Setting the rating opens a confirm dialog. Confirming sends 4, which the server's reply
		// record then holds.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmTV).performClick();
		awaitToast("满意度打分成功");
		assertEquals(4, reply(0).get("satisfaction").getAsInt());
		// report: first the call, then the complaint form, then no more
		row(quote, 7).findViewById(R.id.tv_report).performClick();
		// The first report tap asks for a call, and confirming dials the adviser. The second tap
		// opens the complaint form for 7001. Once that returns RESULT_OK, a third tap only toasts
		// that the quote was already reported.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmTV).performClick();
		assertEquals("tel:13911110001", shadowOf(a).getNextStartedActivity().getDataString());
		row(quote, 7).findViewById(R.id.tv_report).performClick();
		Intent report = shadowOf(a).getNextStartedActivity();
		assertEquals("7001", report.getStringExtra("reply_price_id"));
		shadowOf(a).receiveResult(report, Activity.RESULT_OK, null);
		row(quote, 7).findViewById(R.id.tv_report).performClick();
		awaitToast("你已经投诉过该报价");
		// The company row opens the dealer "3201".
		row(quote, 6).findViewById(R.id.ll_companyLayout).performClick();
		assertEquals("3201", shadowOf(a).getNextStartedActivity().getStringExtra("dealer_id"));
		// a returning user (no login since the start): the first A/B check sets the client up; the chat room
		StandInServerRule.await(() -> ABUtil.isBargainWay(RuntimeEnvironment.getApplication()));
		a.findViewById(R.id.expose_btn).performClick();
		Intent bargain = shadowOf(a).getNextStartedActivity();
		assertEquals(BargainOrderChatRoomActivity.class.getName(), bargain.getComponent().getClassName());
		assertEquals("9001", bargain.getStringExtra("ask_price_id"));
	}

	@Test
	public void openALoanOffer() {
		login(standIn.server, "10001");
		ListView quote = openQuote("7001", 8);
		// The loan row opens LoanDiscountDetailActivity, which fetches the offer's title.
		row(quote, 2).findViewById(R.id.loanscheme_item).performClick();
		LoanDiscountDetailActivity a = next((Activity) quote.getContext(), LoanDiscountDetailActivity.class);
		awaitText(a, R.id.loan_title, "大众金融 低首付贷");
		// 186,800 元 less 20% down, 36 months at 5.99% a year
		assertEquals("4,897", text(a, R.id.repayment));
		assertEquals("37,360元", text(a, R.id.payment));
		Spinner terms = a.findViewById(R.id.spinner);
		// Term 0 is chosen through the listener, and the same 149,440 gives a repayment of 12,950.
		terms.getOnItemSelectedListener().onItemSelected(terms, terms.getAdapter().getView(0, null, terms), 0, 0);
		awaitText(a, R.id.repayment, "12,950");
		// another down payment, typed as an amount; one out of range can't be confirmed
		a.findViewById(R.id.paymentLayout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RadioGroup) dialog.findViewById(R.id.radioGroup)).check(R.id.rb_range);
		((EditText) dialog.findViewById(R.id.edit)).setText("1000");
		// 1000 lies outside the allowed range: the dialog says so and disables confirm.
		assertEquals("超出约定范围", text(dialog.getWindow().getDecorView(), R.id.content));
		assertFalse(dialog.findViewById(R.id.confirmTV).isEnabled());
		((EditText) dialog.findViewById(R.id.edit)).setText("56040");
		// 56,040 (30% of 186,800) is accepted, leaving 130,760 to borrow. Its 11,331 repayment is
		// the same share of the principal as 12,950 was of 149,440 (about 0.08666), so the chosen
		// term is kept.
		dialog.findViewById(R.id.confirmTV).performClick();
		awaitText(a, R.id.payment, "56,040元");
		assertEquals("11,331", text(a, R.id.repayment));
		// a cleared amount is no amount: confirm keeps the dialog open and sends nothing
		a.findViewById(R.id.paymentLayout).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((RadioGroup) dialog.findViewById(R.id.radioGroup)).check(R.id.rb_range);
		((EditText) dialog.findViewById(R.id.edit)).setText("");
		// An empty amount confirms nothing: the dialog stays up and is closed by hand.
		dialog.findViewById(R.id.confirmTV).performClick();
		assertTrue(dialog.isShowing());
		dialog.dismiss();
		// Help opens the page of institution 801, and the phone button dials the adviser.
		a.findViewById(R.id.help).performClick();
		assertEquals("http://127.0.0.1:8090/fin_institution/801", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
		a.findViewById(R.id.phone).performClick();
		assertEquals("tel:13911110001", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void readTheLoanReportAndGiveFeedback() {
		login(standIn.server, "10001");
		// Offer "802" is opened directly, at price "18.68" (万, so 186,800).
		LoanDiscountDetailActivity loan = open(LoanDiscountDetailActivity.class, new Intent().putExtra("id", "802")
				.putExtra("model_id", "1031").putExtra("price", "18.68").putExtra("phone", "13911110001").putExtra("userId", "501"));
		awaitText(loan, R.id.loan_title, "招商银行 尾款贷");
		loan.findViewById(R.id.detailReport).performClick();
		LoanDetailReportActivity report = next(loan, LoanDetailReportActivity.class);
		// The report shows 36 months, 56,040 down (30%) and 18,680 in fv_tv (10%).
		awaitText(report, R.id.t_tv, "36期");
		assertEquals("56,040元", text(report, R.id.d_tv));
		assertEquals("18,680元", text(report, R.id.fv_tv));
		report.findViewById(R.id.loan_feedback).performClick();
		LoanFeedBackQuestionListActivity types = next(report, LoanFeedBackQuestionListActivity.class);
		((ListView) types.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		LoanFeedBackSubmitActivity submit = next(types, LoanFeedBackSubmitActivity.class);
		assertEquals("手续费与实际不符", text(submit, R.id.type_text));
		((EditText) submit.findViewById(R.id.content)).setText("  实际收了3%手续费  ");
		// The content is padded with spaces, and the stored feedback is trimmed. The second tap
		// comes while the first send is running and adds nothing, so there is one feedback.
		shadowOf(submit).clickMenuItem(Menu.FIRST);
		shadowOf(submit).clickMenuItem(Menu.FIRST); // ignored while sending
		awaitToast("提交成功");
		assertEquals(1, standIn.server.list("price_feedbacks").size());
		assertEquals("实际收了3%手续费", standIn.server.list("price_feedbacks").get(0).getAsJsonObject().get("content").getAsString());
		// Passing submit's result code back to the type list makes that list finish too.
		shadowOf(types).receiveResult(submit.getIntent(), shadowOf(submit).getResultCode(), null);
		assertTrue(types.isFinishing());
	}

	@Test
	public void estimateTheFullCost() {
		GlobalVariable app = login(standIn.server, "10001");
		// without a saved formula there is no estimate
		ListView quote = openQuote("7001", 8);
		// With formula.out deleted, the estimate row only toasts an error. Opening the quote again
		// saves the formula anew, and the same row then opens the calculator.
		app.deleteFile("formula.out");
		row(quote, 4).performClick();
		awaitToast("落地价预估出现问题。");
		quote = openQuote("7001", 8);
		row(quote, 4).performClick();
		BuyCarCalculatorActivity a = next((Activity) quote.getContext(), BuyCarCalculatorActivity.class);
		// 186,800 + purchase tax 18,680 + insurance 5,758 + 950 + use tax 480 + licence 1,500
		assertEquals("18,680", text(a, R.id.purchaseTax));
		// 186,800 + 18,680 + 5,758 + 950 + 480 + 1,500 = 214,168; the purchase tax is 10% of the
		// price.
		assertEquals("214,168", text(a, R.id.wholeMoneyTv));
		// the default loan: 30% down, 3 years at the 3-year rate, 130,760 × (1 + 3 × 5.25%) / 36
		assertEquals("月还款(36个月)", text(a, R.id.monthSumTv));
		// 70% of 186,800 is 130,760; then 130,760 × 1.1575 / 36 = 4,204.3, shown as 4,204.
		assertEquals("4,204", text(a, R.id.monthRepaymentMoneyTv));
		a.findViewById(R.id.purchaseTaxCk_layout).performClick();
		// Unticking the purchase tax takes its 18,680 off: 214,168 − 18,680 = 195,488.
		assertEquals("195,488", text(a, R.id.wholeMoneyTv));
		a.findViewById(R.id.loanModelBtn).performClick();
		Intent mode = shadowOf(a).getNextStartedActivity();
		assertEquals(30, mode.getIntExtra("firstPayPercent_Key", 0));
		// The loan-mode result of 50% down over 5 years relabels the down payment and turns the
		// term into 60 months.
		shadowOf(a).receiveResult(mode, Activity.RESULT_OK, new Intent().putExtra("firstPayPercent_Key", 50).putExtra("loanYear_Key", 5));
		assertEquals("首付(50%)", text(a, R.id.firstPayPercentTv));
		assertEquals("月还款(60个月)", text(a, R.id.monthSumTv));
		a.findViewById(R.id.modifyBtn).performClick();
		PriceInsuranceActivity insurance = next(a, PriceInsuranceActivity.class);
		// Back on the insurance screen sets its result, which is handed to the calculator. The
		// insurance total then equals the calculator's commercial insurance.
		insurance.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(a).receiveResult(insurance.getIntent(), Activity.RESULT_OK, shadowOf(insurance).getResultIntent());
		// every item starts ticked, as the calculator's default counts them
		assertEquals("5,758", text(insurance, R.id.price));
		assertEquals(text(insurance, R.id.price), text(a, R.id.commercialInsurance));
	}

	@Test
	public void theOlderPerModelQuotePage() {
		login(standIn.server, "10001");
		// as GarageFragment opens it: a model asked before shows its conditions, replies and "ask again"
		Intent intent = new Intent().putExtra("seriesId", "116").putExtra("seriesName", "迈腾").putExtra("modelId", "1031").putExtra("unread", 1);
		QuotedPriceActivity a = open(QuotedPriceActivity.class, intent);
		ListView list = a.findViewById(R.id.lv_quotedPrice);
		StandInServerRule.await(() -> list.getAdapter() != null);
		// Four rows come back: the conditions (2 replies, white), the replies, and the "ask again"
		// row.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("2个", text(row(list, 0), R.id.tv_count));
		assertEquals("白色", text(row(list, 0), R.id.tv_carColor));
		// the older quote page of a reply
		row(list, 1).findViewById(R.id.ask_price_detail).performClick();
		QuotedPriceDetailActivity quote = next(a, QuotedPriceDetailActivity.class);
		awaitText(quote, R.id.nameTV, "王强");
		// The price text carries a trailing space, and the assertion matches it exactly.
		assertEquals("18.68 ", text(quote, R.id.priceTV));
		quote.findViewById(R.id.nameTV).performClick();
		assertEquals("501", shadowOf(quote).getNextStartedActivity().getStringExtra("sales_id"));
		// Ask again opens NewQuotedPriceActivity; sending there sets RESULT_OK.
		row(list, 3).findViewById(R.id.ask_price_again).performClick();
		NewQuotedPriceActivity again = next(a, NewQuotedPriceActivity.class);
		again.findViewById(R.id.tv_quoted_price).performClick();
		StandInServerRule.await(() -> shadowOf(again).getResultCode() == Activity.RESULT_OK);
		// the model's rounds so far, a tab each
		SeriesQuotedHistoryActivity rounds = open(SeriesQuotedHistoryActivity.class, new Intent().putExtra("model_id", "1031")
				.putExtra("series_name", "迈腾").putExtra("model_type", "1.8TSI 领先型").putExtra("model_price", 20.99));
		ViewPager pager = rounds.findViewById(R.id.viewpager);
		StandInServerRule.await(() -> pager.getAdapter() != null);
		// The pager holds two tabs, one for each round of the model so far.
		assertEquals(2, pager.getAdapter().getCount());
		// a model never asked: the form, sent to the city shown at once
		QuotedPriceActivity b = open(QuotedPriceActivity.class, intent.putExtra("modelId", "1032"));
		ListView form = b.findViewById(R.id.lv_quotedPrice);
		StandInServerRule.await(() -> form.getAdapter() != null);
		View first = row(form, 0);
		assertEquals("一口气询遍北京", text(first, R.id.tv_quoted_price));
		first.findViewById(R.id.tv_quoted_price).performClick();
		// Sending the form adds inquiry 9005 for model 1032 on the server, and the list grows to 2
		// rows.
		StandInServerRule.await(() -> form.getAdapter().getCount() == 2);
		assertEquals("1032", standIn.server.find("price_asks", "id", "9005").get("model_id").getAsString());
	}
}
