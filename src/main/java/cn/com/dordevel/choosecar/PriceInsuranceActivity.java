/*
 * Builds a commercial car-insurance quote screen from one car model. onCreate reads the model id
 * and price from the Intent, looks up the model's name, country flag and series name through
 * DBHelper, and loads rate parameters into a FormulaBean before initViews runs. Each coverage
 * row's premium is computed once and written into its TextView. compute() re-reads the texts of
 * the checked rows, sums them, applies the bean's discount and shows the total. Two radio groups
 * swap the third-party and nick premiums between fixed amounts. Leaving by up-navigation or the
 * back key returns the discounted total as the activity result.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.CarModelsBean;
import cn.com.dordevel.beans.CarSeriesBean;
import cn.com.dordevel.beans.FormulaBean;
import cn.com.dordevel.util.db.DBHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 商业险报价
 */
public class PriceInsuranceActivity extends SubPageFragmentActivity {

	/**
	 * Each row layout forwards its click to its check box, so tapping anywhere on the row toggles
	 * that coverage.
	 */
	private LinearLayout third_check_layout, lost_check_layout,
			glass_check_layout, chief_check_layout, fire_check_layout,
			special_check_layout, duty_check_layout, people_check_layout,
			score_check_layout;
	/**
	 * The *_price views are the only store of each row's premium; compute() parses their text back
	 * to int, so they must always hold plain integers.
	 */
	private TextView series, model, model_price, priceV, third_price,
			lost_price, glass_price, chief_price, fire_price, special_price,
			duty_price, people_price, score_price;
	/**
	 * rg picks the third-party amount and rg1 the nick amount; their listeners rewrite the
	 * matching price text before recomputing.
	 */
	private RadioGroup rg, rg1;
	private CheckBox third_check, lost_check, glass_check, chief_check,
			fire_check, special_check, duty_check, people_check, score_check;
	private String model_id, model_name, series_name;
	/**
	 * car_price is in units of 万 (it is shown with that suffix), so every rate-based premium
	 * multiplies it by 10000 first. lostPrice is kept as a field because setSpecialPrice builds on
	 * it.
	 */
	private double car_price, lostPrice;
	/**
	 * country == 1 selects the glass "in" rate. price_all holds the last discounted total and is
	 * what the result Intent carries back.
	 */
	private int country, price_all;
	private FormulaBean bean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price_insurance);
		setTitle("保险报价");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);

		model_id = getIntent().getStringExtra("modelId");
		// With no "price" extra, car_price is 0, and every premium derived from the car price
		// comes out 0.
		car_price = getIntent().getDoubleExtra("price", 0);

		DBHelper db = DBHelper.getInstance(this);
		CarModelsBean modelBean = db.getModel(model_id);
		model_name = modelBean.getName();
		country = modelBean.getCountry();

		CarSeriesBean seriesBean = db.getSeriesById(modelBean.getSeries_id());
		series_name = seriesBean.getName();

		bean = new FormulaBean();
		// The branch is empty, so the views are filled from the bean whether or not loading
		// reports success.
		if (bean.unSerializable(this)) {
			// 参数读取成功
		}
		initViews();
	}

	private void initViews() {
		rg = (RadioGroup) findViewById(R.id.rg);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				changeThird();
				// setThirdPrice checks a radio button while lost_check and the later check boxes
				// are still unassigned, so the compute() call it triggers throws here; the catch
				// swallows it, and the real first total comes from the compute() at the end of
				// initViews.
				try {
					compute();
				} catch (Exception e) {
				}
			}
		});
		rg1 = (RadioGroup) findViewById(R.id.rg1);
		rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				changeNick();
				try {
					compute();
				} catch (Exception e) {
				}
			}
		});

		priceV = (TextView) findViewById(R.id.price);
		third_check_layout = (LinearLayout) findViewById(R.id.third_check_layout);
		// performClick toggles the box and fires its checked listener, so a row click recomputes
		// just as a direct tap does.
		third_check_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				third_check.performClick();
			}
		});

		third_check = (CheckBox) findViewById(R.id.third_check);
		third_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				compute();
			}
		});
		third_price = (TextView) findViewById(R.id.third_price);

		// This must come after third_price is found. Checking the matching radio button fires the
		// rg listener described above.
		setThirdPrice();

		// 车系名称
		series = (TextView) findViewById(R.id.series);
		series.setText(series_name);
		// 车型名称
		model = (TextView) findViewById(R.id.model);
		model.setText(model_name);
		// 车型报价
		model_price = (TextView) findViewById(R.id.model_price);
		// car_price is printed as a raw double, e.g. 15.0 becomes "15.0万".
		model_price.setText(car_price + "万");

		lost_check_layout = (LinearLayout) findViewById(R.id.lost_check_layout);
		lost_check_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lost_check.performClick();
			}
		});

		lost_check = (CheckBox) findViewById(R.id.lost_check);
		lost_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				compute();
			}
		});
		lost_price = (TextView) findViewById(R.id.lost_price);
		// setLostPrice must run before setSpecialPrice, because the special premium reads the
		// lostPrice field this call sets.
		setLostPrice();

		glass_check_layout = (LinearLayout) findViewById(R.id.glass_check_layout);
		glass_check_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				glass_check.performClick();
			}
		});

		glass_check = (CheckBox) findViewById(R.id.glass_check);
		glass_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				compute();
			}
		});
		glass_price = (TextView) findViewById(R.id.glass_price);
		setGlassPrice();

		chief_check_layout = (LinearLayout) findViewById(R.id.chief_check_layout);
		chief_check_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chief_check.performClick();
			}
		});

		chief_check = (CheckBox) findViewById(R.id.chief_check);
		chief_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				compute();
			}
		});
		chief_price = (TextView) findViewById(R.id.chief_price);
		setTheftPrice();

		fire_check_layout = (LinearLayout) findViewById(R.id.fire_check_layout);
		fire_check_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fire_check.performClick();
			}
		});

		fire_check = (CheckBox) findViewById(R.id.fire_check);
		fire_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				compute();
			}
		});
		fire_price = (TextView) findViewById(R.id.fire_price);
		setFirePrice();

		special_check_layout = (LinearLayout) findViewById(R.id.special_check_layout);
		special_check_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				special_check.performClick();
			}
		});

		special_check = (CheckBox) findViewById(R.id.special_check);
		special_check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						compute();
					}
				});
		special_price = (TextView) findViewById(R.id.special_price);
		setSpecialPrice();

		duty_check_layout = (LinearLayout) findViewById(R.id.duty_check_layout);
		duty_check_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				duty_check.performClick();
			}
		});

		duty_check = (CheckBox) findViewById(R.id.duty_check);
		duty_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				compute();
			}
		});

		duty_price = (TextView) findViewById(R.id.duty_price);
		setDutyPrice();

		people_check_layout = (LinearLayout) findViewById(R.id.people_check_layout);
		people_check_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				people_check.performClick();
			}
		});

		people_check = (CheckBox) findViewById(R.id.people_check);
		people_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				compute();
			}
		});

		people_price = (TextView) findViewById(R.id.people_price);

		setPeoplePrice();

		score_check_layout = (LinearLayout) findViewById(R.id.score_check_layout);
		score_check_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				score_check.performClick();
			}
		});

		score_check = (CheckBox) findViewById(R.id.score_check);
		score_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				compute();
			}
		});
		score_price = (TextView) findViewById(R.id.score_price);
		setNickPrice();
		// This is the first total computed with every row filled and every check box assigned.
		compute();
	}

	/**
	 * Maps the checked button's label to a fixed premium. An unmatched label leaves the text
	 * unchanged, and the null guard covers the case where no button is checked.
	 */
	private void changeThird() {
		int id = rg.getCheckedRadioButtonId();
		RadioButton rb = (RadioButton) findViewById(id);
		if (rb != null) {
			String text = rb.getText().toString();
			if ("5万".equals(text)) {
				third_price.setText("516");
			} else if ("10万".equals(text)) {
				third_price.setText("746");
			} else if ("20万".equals(text)) {
				third_price.setText("924");
			} else if ("50万".equals(text)) {
				third_price.setText("1252");
			} else if ("100万".equals(text)) {
				third_price.setText("1630");
			}
		}
	}

	/**
	 * Shows the bean's third-party premium truncated to int and checks the radio button whose
	 * fixed amount equals it. The mapping is the same as in changeThird, e.g. 746 selects rb_2.
	 * Any other value checks no button but still shows the number.
	 */
	private void setThirdPrice() {
		int thirdPrice = (int) bean.getCommerce().getThird();
		third_price.setText(String.valueOf(thirdPrice));
		switch (thirdPrice) {
		case 516:
			((RadioButton) findViewById(R.id.rb_1)).setChecked(true);
			break;
		case 746:
			((RadioButton) findViewById(R.id.rb_2)).setChecked(true);
			break;
		case 924:
			((RadioButton) findViewById(R.id.rb_3)).setChecked(true);
			break;
		case 1252:
			((RadioButton) findViewById(R.id.rb_4)).setChecked(true);
			break;
		case 1630:
			((RadioButton) findViewById(R.id.rb_5)).setChecked(true);
			break;
		default:
			break;
		}
	}

	/**
	 * The premium is car price × 10000 × rate + num. For example, 15 (万) gives 150000; with rate
	 * 0.012 that is 1800, and with num 500 it is 2300. The int cast in the display truncates the
	 * fraction.
	 */
	private void setLostPrice() {
		double rate = bean.getCommerce().getLost().getRate();
		double num = bean.getCommerce().getLost().getNum();
		BigDecimal rateBg = new BigDecimal(rate);
		BigDecimal carBg = new BigDecimal(car_price * 10000.0);
		lostPrice = carBg.multiply(rateBg).doubleValue() + num;
		lost_price.setText(String.valueOf((int) lostPrice));
	}

	/**
	 * For example, 150000 with a glass rate of 0.0015 gives 225. Which rate applies depends only
	 * on whether country is 1.
	 */
	private void setGlassPrice() {
		double rate;
		if (country == 1) {
			rate = bean.getCommerce().getGlass().getIn();
		} else {
			rate = bean.getCommerce().getGlass().getOut();
		}
		BigDecimal rateBg = new BigDecimal(rate);
		BigDecimal carBg = new BigDecimal(car_price * 10000.0);
		double glassPrice = carBg.multiply(rateBg).doubleValue();
		glass_price.setText(String.valueOf((int) glassPrice));
	}

	/**
	 * The theft premium is shown in the chief_price row, so that row's check box controls it in
	 * compute().
	 */
	private void setTheftPrice() {
		double rate = bean.getCommerce().getTheft();
		BigDecimal rateBg = new BigDecimal(rate);
		BigDecimal carBg = new BigDecimal(car_price * 10000.0);
		double theftPrice = carBg.multiply(rateBg).doubleValue();
		chief_price.setText(String.valueOf((int) theftPrice));
	}

	private void setFirePrice() {
		double rate = bean.getCommerce().getFire();
		BigDecimal rateBg = new BigDecimal(rate);
		BigDecimal carBg = new BigDecimal(car_price * 10000.0);
		double firePrice = carBg.multiply(rateBg).doubleValue();
		fire_price.setText(String.valueOf((int) firePrice));
	}

	/**
	 * The base here is the lost premium plus special's own num, not the car price. For example,
	 * lostPrice 2300, num 0 and rate 0.15 give 345. If this ran before setLostPrice, the base
	 * would be just num.
	 */
	private void setSpecialPrice() {
		double rate = bean.getCommerce().getSpecial().getRate();
		double num = bean.getCommerce().getSpecial().getNum();
		BigDecimal rateBg = new BigDecimal(rate);
		BigDecimal carBg = new BigDecimal(lostPrice + num);
		double specialPrice = carBg.multiply(rateBg).doubleValue();
		special_price.setText(String.valueOf((int) specialPrice));
	}

	/**
	 * The premium is num × rate and does not depend on the car price.
	 */
	private void setDutyPrice() {
		double rate = bean.getCommerce().getNofault().getRate();
		double num = bean.getCommerce().getNofault().getNum();
		BigDecimal rateBg = new BigDecimal(rate);
		BigDecimal numBg = new BigDecimal(num);
		double dutyPrice = numBg.multiply(rateBg).doubleValue();
		duty_price.setText(String.valueOf((int) dutyPrice));
	}

	/**
	 * The premium is num × unit, e.g. 4 × 50 = 200, independent of the car price.
	 */
	private void setPeoplePrice() {
		double unit = bean.getCommerce().getPeople().getUnit();
		double num = bean.getCommerce().getPeople().getNum();
		BigDecimal unitBg = new BigDecimal(unit);
		BigDecimal numBg = new BigDecimal(num);
		double peoplePrice = numBg.multiply(unitBg).doubleValue();
		people_price.setText(String.valueOf((int) peoplePrice));
	}

	/**
	 * This works like setThirdPrice, but for rg1. 400, 570, 760 and 1140 select rb1_1 through
	 * rb1_4. Checking a button here fires rg1's listener, and by then all check boxes are
	 * assigned, so compute() succeeds.
	 */
	private void setNickPrice() {
		int nickPrice = (int) bean.getCommerce().getNick();
		score_price.setText(String.valueOf(nickPrice));
		switch (nickPrice) {
		case 400:
			((RadioButton) findViewById(R.id.rb1_1)).setChecked(true);
			break;
		case 570:
			((RadioButton) findViewById(R.id.rb1_2)).setChecked(true);
			break;
		case 760:
			((RadioButton) findViewById(R.id.rb1_3)).setChecked(true);
			break;
		case 1140:
			((RadioButton) findViewById(R.id.rb1_4)).setChecked(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Labels "2000", "5000", "1万" and "2万" map to premiums 400, 570, 760 and 1140. Other labels
	 * leave the text as it was.
	 */
	private void changeNick() {
		int id = rg1.getCheckedRadioButtonId();
		RadioButton rb = (RadioButton) findViewById(id);
		if (rb != null) {
			String text = rb.getText().toString();
			if ("2000".equals(text)) {
				score_price.setText("400");
			} else if ("5000".equals(text)) {
				score_price.setText("570");
			} else if ("1万".equals(text)) {
				score_price.setText("760");
			} else if ("2万".equals(text)) {
				score_price.setText("1140");
			}
		}
	}

	/**
	 * Integer.parseInt throws on any non-integer text, which is why the radio listeners wrap this
	 * call. With nothing checked, the sum is 0.
	 */
	private void compute() {
		int price = 0;
		if (third_check.isChecked()) {
			price += Integer.parseInt(third_price.getText().toString());
		}
		if (lost_check.isChecked()) {
			price += Integer.parseInt(lost_price.getText().toString());
		}
		if (glass_check.isChecked()) {
			price += Integer.parseInt(glass_price.getText().toString());
		}
		if (chief_check.isChecked()) {
			price += Integer.parseInt(chief_price.getText().toString());
		}
		if (fire_check.isChecked()) {
			price += Integer.parseInt(fire_price.getText().toString());
		}
		if (special_check.isChecked()) {
			price += Integer.parseInt(special_price.getText().toString());
		}
		if (duty_check.isChecked()) {
			price += Integer.parseInt(duty_price.getText().toString());
		}
		if (people_check.isChecked()) {
			price += Integer.parseInt(people_price.getText().toString());
		}
		if (score_check.isChecked()) {
			price += Integer.parseInt(score_price.getText().toString());
		}
		BigDecimal priceBg = new BigDecimal(price);
		// BigDecimal.valueOf goes through Double.toString, so a discount like 0.9 is multiplied as
		// exactly 0.9. intValue then truncates, e.g. (746 + 2300) × 0.9 = 2741.4 becomes 2741,
		// shown as "2,741".
		BigDecimal discountBg = BigDecimal.valueOf(bean.getCommerce().getDiscount());
		price_all = priceBg.multiply(discountBg).intValue();
		DecimalFormat df = new DecimalFormat("#,###");
		priceV.setText(df.format(price_all));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// This returns price_all under "commerce" with RESULT_OK and finishes. The call still
		// falls through to super.
		case android.R.id.home:
			Intent it = new Intent();
			it.putExtra("commerce", price_all);
			setResult(RESULT_OK, it);
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the same "commerce" result as up-navigation, then passes the event
		// on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent();
			it.putExtra("commerce", price_all);
			setResult(RESULT_OK, it);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
