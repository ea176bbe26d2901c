/*
 * Computes and shows the cost of buying one car model: the full price plus optional fees, the loan
 * amount, the down payment, the monthly repayment and the total interest. onCreate reads the model
 * id and the price extra, loads the model's seats, engine volume and country flag through
 * DBHelper, and loads a FormulaBean of rates. initViews then binds the widgets and initValues
 * fills each fee once. Toggling any fee checkbox reruns calcWholeMoney, calcLoanMoney and
 * calcLoanDetail in that order, since the loan amount reads the total stored by the first step.
 * Two child screens report back through onActivityResult: one changes the down-payment percentage
 * and term, the other replaces the commercial insurance figure.
 */
package cn.com.dordevel.choosecar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.CarModelsBean;
import cn.com.dordevel.beans.FormulaBean;
import cn.com.dordevel.util.db.DBHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 购车计算器Activity
 */
public class BuyCarCalculatorActivity extends SubPageFragmentActivity
		implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Request codes that let onActivityResult tell the loan-mode dialog's answer from the
	 * insurance-editing screen's answer, so they must stay distinct.
	 */
	private final static int CHOOSELOANMODE_REQUESTCODE = 101;
	private final static int MODIFY_COMMERCIALINSURANCE_REQUESTCODE = 102;
	private TextView wholeMoneyTv = null;
	/**
	 * Car price plus every checked fee. calcLoanMoney reads it, so it must be refreshed before
	 * that call.
	 */
	private double wholeMoney_Value = 0;
	private TextView loanMoneyTv = null;
	private double loanMoney_Value = 0;
	private RelativeLayout loanModelBtn = null;
	private TextView firstPayPercentTv = null;
	/**
	 * Down-payment percentage as a whole number, e.g. 30 means 30%. The calculations treat 0 as
	 * unset and replace it with 30.
	 */
	private int firstPayPercent_Value = 0;
	private TextView firstPayMoneyTv = null;
	private TextView monthSumTv = null;
	/**
	 * Loan term in years. monthValue shows 12 times this as the month count.
	 */
	private int loanYear_Value = 0;
	private TextView monthRepaymentMoneyTv = null;
	private TextView outMoneyTv = null;
	private LinearLayout commercialInsuranceCk_layout = null;
	private CheckBox commercialInsuranceCk = null;
	private TextView commercialInsuranceLabel = null;
	private TextView commercialInsurance = null;
	/**
	 * Declared double but only ever filled from an int, so it carries no fraction.
	 */
	private double commercialInsurance_Value = 0;
	private LinearLayout modifyBtn = null;
	private LinearLayout purchaseTaxCk_layout = null;
	private CheckBox purchaseTaxCk = null;
	private TextView purchaseTaxLabel = null;
	private TextView purchaseTax = null;
	private double purchaseTax_Value = 0;
	private LinearLayout compulsoryInsuranceCk_layout = null;
	private CheckBox compulsoryInsuranceCk = null;
	private TextView compulsoryInsuranceLabel = null;
	private TextView compulsoryInsurance = null;
	private double compulsoryInsurance_Value = 0;
	private LinearLayout vehicleUseTaxCk_layout = null;
	private CheckBox vehicleUseTaxCk = null;
	private TextView vehicleUseTaxLabel = null;
	private TextView vehicleUseTax = null;
	private double vehicleUseTax_Value = 0;
	private LinearLayout licenseFeeCk_layout = null;
	private CheckBox licenseFeeCk = null;
	private TextView licenseFeeLabel = null;
	private TextView licenseFee = null;
	private double license_Value = 0;
	/**
	 * The reply_price extra multiplied by 10000, e.g. an extra of 12.5 gives 125000. Every fee and
	 * loan figure is derived from it.
	 */
	private double car_price = 0;
	/**车座*/
	private int seatCount = 0;
	/**车排量*/
	private double disl = 0;
	/**是否国产车*/
	private boolean isCountry = false;
	private FormulaBean paramsBean = null;
	/**
	 * Yearly rate for the current term, applied as simple interest over the whole term by
	 * monthValue and additionalValue.
	 */
	private double interestRate = 0;
	
	private DBHelper db = null;
	
	private String models_id = "";
	
	private CarModelsBean carModelsBean = null;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.buycar_calculator);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setTitle("购车计算器");
		
		models_id = this.getIntent().getStringExtra("modelId");
		car_price = this.getIntent().getDoubleExtra("reply_price", 0) * 10000;
		
		db = DBHelper.getInstance(BuyCarCalculatorActivity.this);
		// A null result leaves seatCount 0, disl 0 and isCountry false. The model then takes the
		// under-6-seat insurance rate, the lowest volume bracket and the VAT-based purchase-tax
		// formula.
		carModelsBean = db.getCarModelById(models_id);
		
		if (carModelsBean != null) {
			seatCount = carModelsBean.getSeats();
			disl = carModelsBean.getVolume();
			// A country value of 1 sets isCountry false and any other value sets it true. The flag
			// picks the purchase-tax formula and the glass rate.
			if (carModelsBean.getCountry() == 1) {
				isCountry = false;
			} else {
				isCountry = true;
			}
		}
		
		paramsBean = new FormulaBean();
		// Whatever unSerializable returns, the bean is used as is, and every later rate is read
		// from it.
		if(paramsBean.unSerializable(BuyCarCalculatorActivity.this)){
		}
		
		// Defaults of 30% down and a three-year term. The loan-mode dialog receives these values
		// and may replace them.
		firstPayPercent_Value = 30;
		loanYear_Value = 3;
		// initViews must run first, because initValues writes to the views and reads the checkbox
		// states.
		initViews();
		initValues();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((GlobalVariable) getApplication()).umengOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable) getApplication()).umengOnPause(this);
	}

	/**
	 * 初始化相关view
	 */
	private void initViews() {
		wholeMoneyTv = (TextView) findViewById(R.id.wholeMoneyTv);
		loanMoneyTv = (TextView) findViewById(R.id.loanMoneyTv);
		loanModelBtn = (RelativeLayout) findViewById(R.id.loanModelBtn);
		// Opens the loan-mode dialog seeded with the current percentage and term. Its answer
		// arrives in onActivityResult under CHOOSELOANMODE_REQUESTCODE.
		loanModelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((GlobalVariable) getApplication()).umengEvent(BuyCarCalculatorActivity.this,
						"COUNTER_LOAN");				
				Intent it = new Intent(BuyCarCalculatorActivity.this,
						ChooseLoanModeDialogActivity.class);
				it.putExtra("firstPayPercent_Key", firstPayPercent_Value);
				it.putExtra("loanYear_Key", loanYear_Value);
				startActivityForResult(it, CHOOSELOANMODE_REQUESTCODE);
			}
		});

		firstPayPercentTv = (TextView) findViewById(R.id.firstPayPercentTv);
		firstPayMoneyTv = (TextView) findViewById(R.id.firstPayMoneyTv);
		monthSumTv = (TextView) findViewById(R.id.monthSumTv);
		monthRepaymentMoneyTv = (TextView) findViewById(R.id.monthRepaymentMoneyTv);
		outMoneyTv = (TextView) findViewById(R.id.outMoneyTv);
		commercialInsuranceCk_layout = (LinearLayout) findViewById(R.id.commercialInsuranceCk_layout);
		commercialInsuranceCk_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap anywhere on the row toggles the checkbox through performClick, which fires
				// onCheckedChanged. The checkbox field is assigned just below, before any tap can
				// run this.
				commercialInsuranceCk.performClick();
			}
		});
		commercialInsuranceCk = (CheckBox) findViewById(R.id.commercialInsuranceCk);
		commercialInsuranceLabel = (TextView) findViewById(R.id.commercialInsuranceLabel);
		commercialInsurance = (TextView) findViewById(R.id.commercialInsurance);
		modifyBtn = (LinearLayout) findViewById(R.id.modifyBtn);
		modifyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(BuyCarCalculatorActivity.this,
						PriceInsuranceActivity.class);
				// Sends the unscaled reply_price extra as price, not car_price. The screen's int
				// commerce result replaces the commercial insurance value.
				it.putExtra("modelId", models_id);
				it.putExtra("price", BuyCarCalculatorActivity.this.getIntent().getDoubleExtra(
						"reply_price", 0));
				startActivityForResult(it, MODIFY_COMMERCIALINSURANCE_REQUESTCODE);
			}
		});
		purchaseTaxCk_layout = (LinearLayout) findViewById(R.id.purchaseTaxCk_layout);
		purchaseTaxCk_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				purchaseTaxCk.performClick();
			}
		});
		purchaseTaxCk = (CheckBox) findViewById(R.id.purchaseTaxCk);
		purchaseTaxLabel = (TextView) findViewById(R.id.purchaseTaxLabel);
		purchaseTax = (TextView) findViewById(R.id.purchaseTax);
		compulsoryInsuranceCk_layout = (LinearLayout) findViewById(R.id.compulsoryInsuranceCk_layout);
		compulsoryInsuranceCk_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				compulsoryInsuranceCk.performClick();
			}
		});
		compulsoryInsuranceCk = (CheckBox) findViewById(R.id.compulsoryInsuranceCk);
		compulsoryInsuranceLabel = (TextView) findViewById(R.id.compulsoryInsuranceLabel);
		compulsoryInsurance = (TextView) findViewById(R.id.compulsoryInsurance);
		vehicleUseTaxCk_layout = (LinearLayout) findViewById(R.id.vehicleUseTaxCk_layout);
		vehicleUseTaxCk_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vehicleUseTaxCk.performClick();
			}
		});
		vehicleUseTaxCk = (CheckBox) findViewById(R.id.vehicleUseTaxCk);
		vehicleUseTaxLabel = (TextView) findViewById(R.id.vehicleUseTaxLabel);
		vehicleUseTax = (TextView) findViewById(R.id.vehicleUseTax);
		licenseFeeCk_layout = (LinearLayout) findViewById(R.id.licenseFeeCk_layout);
		licenseFeeCk_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				licenseFeeCk.performClick();
			}
		});
		licenseFeeCk = (CheckBox) findViewById(R.id.licenseFeeCk);
		licenseFeeLabel = (TextView) findViewById(R.id.licenseFeeLabel);
		licenseFee = (TextView) findViewById(R.id.licenseFee);
	}

	/**
	 * 相关数据的初始化
	 */
	private void initValues() {
		// The starting rate matches the default three-year term set in onCreate. Later changes
		// of term pick the rate by year in onActivityResult.
		interestRate = paramsBean.getRate().get_3();

		// Each fee is computed and shown before its checkbox listener is attached. The totals are
		// computed once, at the end.
		purchaseTax_Value = purchaseTaxValue();
		purchaseTax.setText(formatPrice(purchaseTax_Value));
		purchaseTaxCk.setOnCheckedChangeListener(this);

		commercialInsurance_Value = commercialInsuranceValue();
		commercialInsurance.setText(formatPrice(commercialInsurance_Value));
		commercialInsuranceCk.setOnCheckedChangeListener(this);
		commercialInsuranceLabel.setText("美女专员在线报价");
		
		compulsoryInsurance_Value = compulsoryInsuranceValue();
		compulsoryInsurance.setText(formatPrice(compulsoryInsurance_Value));
		compulsoryInsuranceCk.setOnCheckedChangeListener(this);
		compulsoryInsuranceLabel.setText("家用6座以下"
				+ formatPrice(paramsBean.getTraffic().get_6())
				+ "元/年，家用6座及以上"
				+ formatPrice(paramsBean.getTraffic().get_6_()) + "元/年");

		vehicleUseTax_Value = vehicleUseTaxValue();
		vehicleUseTax.setText(formatPrice(vehicleUseTax_Value));
		vehicleUseTaxCk.setOnCheckedChangeListener(this);

		license_Value = paramsBean.getLicense();
		licenseFee.setText(formatPrice(license_Value));
		licenseFeeCk.setOnCheckedChangeListener(this);
		licenseFeeLabel.setText("商家一条龙服务收费约" + formatPrice(license_Value)
				+ "元，个人办理约373元。");

		// Order matters: calcLoanMoney adds interest to the wholeMoney_Value that calcWholeMoney
		// has just set.
		calcWholeMoney();
		calcLoanMoney();
		calcLoanDetail();
	}

	/**
	 * 计算购置税
	 */
	private double purchaseTaxValue() {
		double taxPrice = 0;
		// When isCountry is true, the tax is car_price times the tax rate. Otherwise the price is
		// first divided by 1 plus the VAT rate and then taxed at a fixed 0.1, e.g. 117000 with VAT
		// 0.17 gives 117000 / 1.17 * 0.1 = 10000. Each branch also rewrites the label to show its
		// formula.
		if (isCountry) {
			purchaseTaxLabel.setText("购置税=购车款×" + paramsBean.getPurchase().getTax()
					* 100 + "%");
			taxPrice = car_price * paramsBean.getPurchase().getTax();
		} else {
			purchaseTaxLabel.setText("购置税=购车款/(1+"
					+ paramsBean.getPurchase().getVat() * 100 + "%)×购置税率(10%)");
			taxPrice = car_price / (1 + paramsBean.getPurchase().getVat()) * 0.1;
		}
		return taxPrice;
	}

	/**
	 * 计算商业险
	 */
	private int commercialInsuranceValue() {
		double bodyRate = 0;
		// isCountry picks the getOut glass rate, and otherwise getIn is used. The glass premium is
		// car_price times this rate.
		if (isCountry) {
			bodyRate = paramsBean.getCommerce().getGlass().getOut();

		} else {
			bodyRate = paramsBean.getCommerce().getGlass().getIn();
		}

		// Each component is cast to int, dropping its fraction toward zero, before it joins sum.
		// The products are formed in BigDecimal and turned back to double.
		int sum = 0;

		int sanZhe = (int) paramsBean.getCommerce().getThird();
		sum+=sanZhe;

		double sunShiRate = paramsBean.getCommerce().getLost().getRate();

		double sunShinum = paramsBean.getCommerce().getLost().getNum();
		BigDecimal decimalShiRate = new BigDecimal(sunShiRate);
		BigDecimal decimalPrice = new BigDecimal(car_price);
		// The loss premium is price times rate plus a fixed amount, e.g. 100000 at rate 0.01 plus
		// 500 gives 1500.
		double sunShi2 = decimalPrice.multiply(decimalShiRate).doubleValue()	+ sunShinum;
		int sunShi = (int) sunShi2;
		// 车损险金额，后面计算特约险时使用
		int lostPrice = sunShi;
		sum+=sunShi;

		sunShiRate = paramsBean.getCommerce().getTheft();
		decimalShiRate = new BigDecimal(sunShiRate);
		decimalPrice = new BigDecimal(car_price);
		sunShi2 = decimalPrice.multiply(decimalShiRate).doubleValue();

		sunShi = (int) sunShi2;
		sum+=sunShi;


		decimalShiRate = new BigDecimal(bodyRate);
		decimalPrice = new BigDecimal(car_price);
		int chesun = (int) decimalPrice.multiply(decimalShiRate).doubleValue();
		sum+=chesun;

		// 自然险
		sunShiRate = paramsBean.getCommerce().getFire();

		decimalShiRate = new BigDecimal(sunShiRate);
		decimalPrice = new BigDecimal(car_price);
		sunShi2 = decimalPrice.multiply(decimalShiRate).doubleValue();
		sunShi = (int) sunShi2;
		sum+=sunShi;


		sunShiRate = paramsBean.getCommerce().getSpecial().getRate();
		sunShinum = paramsBean.getCommerce().getSpecial().getNum();
		decimalShiRate = new BigDecimal(sunShiRate);
		// The special premium is based on the truncated loss premium plus its own fixed amount,
		// e.g. (1500 + 0) at rate 0.2 gives 300.
		decimalPrice = new BigDecimal(lostPrice + sunShinum);
		sunShi2 = decimalPrice.multiply(decimalShiRate).doubleValue();

		sunShi = (int) sunShi2;
		sum+=sunShi;
		sunShiRate = paramsBean.getCommerce().getNofault().getRate();
		sunShinum = paramsBean.getCommerce().getNofault().getNum();
		decimalShiRate = new BigDecimal(sunShiRate);
		// The no-fault and per-person premiums use only the bean's amounts and rates, not the car
		// price.
		decimalPrice = new BigDecimal(sunShinum);
		sunShi2 = decimalPrice.multiply(decimalShiRate).doubleValue();
		sunShi = (int) sunShi2;
		sum+=sunShi;
		double people = paramsBean.getCommerce().getPeople().getUnit();

		sunShinum = paramsBean.getCommerce().getPeople().getNum();
		decimalShiRate = new BigDecimal(people);
		decimalPrice = new BigDecimal(sunShinum);
		sunShi2 = decimalPrice.multiply(decimalShiRate).doubleValue();
		sunShi = (int) sunShi2;
		sum+=sunShi;
		sunShi = (int) paramsBean.getCommerce().getNick();
		sum+=sunShi;
		// The discount applies to the whole sum, and intValue truncates, e.g. sum 5000 with
		// discount 0.7 gives 3500. valueOf builds the discount from its decimal string, while the
		// other factors wrap the raw double.
		decimalShiRate = new BigDecimal(sum);
		decimalPrice = BigDecimal.valueOf(paramsBean.getCommerce().getDiscount());
		sum = decimalShiRate.multiply(decimalPrice).intValue();
		return sum;
	}

	/**
	 * 计算交强险
	 */
	private double compulsoryInsuranceValue() {
		double compulsoryInsurance = 0;
		// Fewer than 6 seats takes the get_6 rate, and an unknown model with 0 seats does too.
		if (seatCount < 6) {
			compulsoryInsurance = paramsBean.getTraffic().get_6();
		} else {
			compulsoryInsurance = paramsBean.getTraffic().get_6_();
		}
		return compulsoryInsurance;
	}

	/**
	 * 计算车船使用税
	 */
	private double vehicleUseTaxValue() {
		double vehicleTax = 0;
		// Each bracket includes its upper bound, e.g. 1.6 takes get_16 and 1.61 takes get_20, and
		// a missing model's volume of 0 lands in the first bracket. The branches cover every
		// number, so the final else is reached only for NaN. Each branch also sets the label.
		if (disl <= 1.0) {
			vehicleUseTaxLabel.setText("1.0L(含)以下"
					+ formatPrice(paramsBean.getVehicle().get_1()) + "元");
			vehicleTax = paramsBean.getVehicle().get_1();

		} else if (disl > 1.0 && disl <= 1.6) {
			vehicleUseTaxLabel.setText("1.0-1.6L(含)"
					+ formatPrice(paramsBean.getVehicle().get_16()) + "元");
			vehicleTax = paramsBean.getVehicle().get_16();

		} else if (disl > 1.6 && disl <= 2.0) {
			vehicleUseTaxLabel.setText("1.6-2.0L(含)"
					+ formatPrice(paramsBean.getVehicle().get_20()) + "元");
			vehicleTax = paramsBean.getVehicle().get_20();

		} else if (disl > 2.0 && disl <= 2.5) {
			vehicleUseTaxLabel.setText("2.0-2.5L(含)"
					+ formatPrice(paramsBean.getVehicle().get_25()) + "元");
			vehicleTax = paramsBean.getVehicle().get_25();

		} else if (disl > 2.5 && disl <= 3.0) {
			vehicleUseTaxLabel.setText("2.5-3.0L(含)"
					+ formatPrice(paramsBean.getVehicle().get_30()) + "元");
			vehicleTax = paramsBean.getVehicle().get_30();

		} else if (disl > 3.0 && disl <= 4.0) {
			vehicleUseTaxLabel.setText("3.0-4.0L(含)"
					+ formatPrice(paramsBean.getVehicle().get_40()) + "元");
			vehicleTax = paramsBean.getVehicle().get_40();

		} else if (disl > 4.0) {
			vehicleUseTaxLabel.setText("4.0L以上"
					+ formatPrice(paramsBean.getVehicle().get_40_()) + "元");
			vehicleTax = paramsBean.getVehicle().get_40_();

		} else {
			vehicleUseTaxLabel.setText("其他"
					+ formatPrice(paramsBean.getVehicle().get_20()) + "元");
			vehicleTax = paramsBean.getVehicle().get_20();

		}
		return vehicleTax;
	}

	/**
	 * 首付，月还款，额外费用的计算
	 */
	private void calcLoanDetail() {
		// Writes the three loan figures from the current percentage, term, rate and checkbox
		// states.
		firstPayMoneyTv.setText(formatPrice(calcFirstPayMoney()));
		monthRepaymentMoneyTv.setText(formatPrice(monthValue()));
		outMoneyTv.setText(formatPrice(additionalValue()));
	}

	/**
	 * 计算首付
	 */
	private double calcFirstPayMoney() {
		double firstPayMoney = 0;
		// A 0 percentage is reset to 30 and stored back in the field, so a zero down payment is
		// never shown.
		if (firstPayPercent_Value == 0) {
			firstPayPercent_Value = 30;
		}
		firstPayPercentTv.setText("首付(" + firstPayPercent_Value + "%)");
		// The down payment is the percentage of car_price plus every checked fee, e.g. 100000 at
		// 30% is 30000 before fees. Fees are paid up front, so monthValue finances none of them.
		firstPayMoney += car_price * (firstPayPercent_Value / 100.0);

		if (purchaseTaxCk.isChecked()) {
			firstPayMoney += purchaseTax_Value;
		}
		if (commercialInsuranceCk.isChecked()) {
			firstPayMoney += commercialInsurance_Value;
		}
		if (compulsoryInsuranceCk.isChecked()) {
			firstPayMoney += compulsoryInsurance_Value;
		}
		if (vehicleUseTaxCk.isChecked()) {
			firstPayMoney += vehicleUseTax_Value;
		}
		if (licenseFeeCk.isChecked()) {
			firstPayMoney += license_Value;
		}
		return firstPayMoney;
	}

	/**
	 * 每月还款金额
	 */
	private double monthValue() {
		// With no rate set, falls back to the get_1 rate but forces the term to 3 years.
		if (interestRate == 0) {
			interestRate = paramsBean.getRate().get_1();
			loanYear_Value = 3;
		}

		if (firstPayPercent_Value == 0) {
			firstPayPercent_Value = 30;
		}
		monthSumTv.setText("月还款(" + 12 * loanYear_Value + "个月)");
		// Flat-rate repayment: the financed part times (rate × years + 1), spread over 12 × years
		// months. For example, 100000 at 30% down, rate 0.05 and 3 years gives 70000 * 1.15 / 36 ≈
		// 2236.11, shown as 2,236.
		return car_price * ((1 - firstPayPercent_Value / 100.0))
				* (interestRate * loanYear_Value + 1) / (12.0 * loanYear_Value);
	}

	/**
	 * 额外费用
	 */
	private double additionalValue() {
		if (firstPayPercent_Value == 0) {
			firstPayPercent_Value = 30;
		}
		if (interestRate == 0) {
			interestRate = paramsBean.getRate().get_1();
			loanYear_Value = 3;
		}
		// Total interest on the financed part over the term. The same example gives 70000 * 0.05 *
		// 3 = 10500.
		return car_price * ((1 - firstPayPercent_Value / 100.0)) * interestRate
				* loanYear_Value;
	}

	/**
	 * 计算总花费
	 */
	private void calcWholeMoney() {
		// Reset before summing, so repeated calls do not accumulate.
		wholeMoney_Value = 0;

		if (purchaseTaxCk.isChecked()) {
			wholeMoney_Value += purchaseTax_Value;
		}
		if (commercialInsuranceCk.isChecked()) {
			wholeMoney_Value += commercialInsurance_Value;
		}
		if (compulsoryInsuranceCk.isChecked()) {
			wholeMoney_Value += compulsoryInsurance_Value;
		}
		if (vehicleUseTaxCk.isChecked()) {
			wholeMoney_Value += vehicleUseTax_Value;
		}
		if (licenseFeeCk.isChecked()) {
			wholeMoney_Value += license_Value;
		}

		// The car price is always included, whatever boxes are checked, e.g. 100000 plus a checked
		// 500 fee gives 100500.
		wholeMoney_Value += car_price;
		wholeMoneyTv.setText(formatPrice(wholeMoney_Value));
	}

	/**
	 * 计算贷款金额
	 */
	private void calcLoanMoney() {
		// Adds the total interest to the car-plus-fees total. It reads wholeMoney_Value, so
		// calcWholeMoney must come first.
		loanMoney_Value = wholeMoney_Value + additionalValue();
		loanMoneyTv.setText(formatPrice(loanMoney_Value));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Every fee checkbox reruns the same three steps in the same order. Any other id does
		// nothing.
		switch (buttonView.getId()) {
		case R.id.commercialInsuranceCk:
			calcWholeMoney();
			calcLoanMoney();
			calcLoanDetail();
			break;
		case R.id.purchaseTaxCk:
			calcWholeMoney();
			calcLoanMoney();
			calcLoanDetail();
			break;
		case R.id.compulsoryInsuranceCk:
			calcWholeMoney();
			calcLoanMoney();
			calcLoanDetail();
			break;
		case R.id.vehicleUseTaxCk:
			calcWholeMoney();
			calcLoanMoney();
			calcLoanDetail();
			break;
		case R.id.licenseFeeCk:
			calcWholeMoney();
			calcLoanMoney();
			calcLoanDetail();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (CHOOSELOANMODE_REQUESTCODE == requestCode
				&& RESULT_OK == resultCode) {
			// Defaults of 30% and 3 years apply when the dialog sends no value.
			firstPayPercent_Value = data.getIntExtra("firstPayPercent_Key", 30);// 首付比例
			loanYear_Value = data.getIntExtra("loanYear_Key", 3);// 贷款年限

			// A term outside 1 to 5 keeps the previous rate. Only the loan figures are recomputed,
			// because the fee total does not depend on the term.
			if (loanYear_Value == 1) {
				interestRate = paramsBean.getRate().get_1();
			} else if (loanYear_Value == 2) {
				interestRate = paramsBean.getRate().get_2();
			} else if (loanYear_Value == 3) {
				interestRate = paramsBean.getRate().get_3();
			} else if (loanYear_Value == 4) {
				interestRate = paramsBean.getRate().get_4();
			} else if (loanYear_Value == 5) {
				interestRate = paramsBean.getRate().get_5();
			}

			calcLoanMoney();
			calcLoanDetail();

		} else if (MODIFY_COMMERCIALINSURANCE_REQUESTCODE == requestCode
				&& RESULT_OK == resultCode) {
			// Without a commerce extra, the current value is kept, cast to int.
			commercialInsurance_Value = data.getIntExtra("commerce",
					(int) commercialInsurance_Value);
			commercialInsurance
					.setText(formatPrice(commercialInsurance_Value));
			calcWholeMoney();
			calcLoanMoney();
			calcLoanDetail();
		}
	}

	/**
	 * 格式化金额，3位一个 逗号
	 * 
	 * @param price
	 *            未格式化的金额
	 * @return 格式化后的金额
	 */
	private String formatPrice(double price) {
		// The pattern groups thousands and shows no decimals. DecimalFormat rounds half-even by
		// default, so 2236.5 becomes 2,236 and 2237.5 becomes 2,238.
		DecimalFormat format = new DecimalFormat(",###");
		return format.format(price);
	}

}
