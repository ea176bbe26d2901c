/*
 * Lets the user send one price-comparison request for a car model to one or more cities. The
 * launching intent supplies a map under "data" (city codes, city text, dealer text and three
 * demand lists) plus the model id, name, speed and price. init binds these to the views, and the
 * three spinners write the chosen keys back into the demand objects inside that map. Tapping the
 * city row opens InquiryCityActivity, whose result rewrites the map and reruns init. Tapping the
 * quote button sends the model, city ids and demands through the request queue; on success the
 * response goes back to the caller via setResult and a success dialog appears, whose OK button
 * finishes the activity.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.CarModelQuotedPriceBean;
import cn.com.dordevel.beans.InquiryCityBaseBean;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.ChronometerDialog;
import cn.com.dordevel.widget.CustomProgressDialog;
import cn.com.dordevel.widget.SpinnerAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewQuotedPriceActivity extends SubPageFragmentActivity implements View.OnClickListener,
        ChronometerDialog.OnClickChronometerDialogListener {
    /**
     * Shared state read by init, onClick and onActivityResult; onActivityResult replaces its
     * "cities", "city_code" and "ask_des" entries, and the spinner listeners change the Demand
     * objects stored under "demand".
     */
    private Map<String, Object> map = null;
    private RequestQueue queue = null;
    /**
     * Set by the success listener before SUCCESS is sent, so the handler can read the first
     * element of its data.
     */
    private CarModelQuotedPriceBean carModelQuotedPriceBean = null;

    private final static int SUCCESS = 1000;
    /**
     * Created in onCreate, so its messages are handled on the thread that runs onCreate, the UI
     * thread, where the success dialog is shown.
     */
    private Handler mHandler = null;

    private CustomProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_quoted_price_layout);
        setTitle("发起新比价");
        progressDialog = new CustomProgressDialog(this);
        queue = Volley.newRequestQueue(this);
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SUCCESS:
                        // The first entry of the response data is cast to a Map and shown; this
                        // activity is passed as the dialog's listener, so its OK button reaches
                        // onClickOK.
                        ChronometerDialog.showSuccessDialog(NewQuotedPriceActivity.this,
                                (Map) carModelQuotedPriceBean.getData().get(0),
                                NewQuotedPriceActivity.this);
                        break;

                    default:
                        break;
                }
            };
        };
        // The map must hold every key init reads; a missing "cities" or "demand" entry makes init
        // throw.
        map = (Map<String, Object>) getIntent().getSerializableExtra("data");
        init();
    }

    /**
     * Binds the map and intent extras to the views and wires the spinners; it runs again after
     * each city selection, so every adapter, listener and tag is rebuilt from the current map.
     */
    private void init() {
        RelativeLayout changeCity = (RelativeLayout) findViewById(R.id.ll_changeCity); // 一键选择比价城市
        // The tag carries the current city-code list so onClick can hand it to the city picker as
        // the already chosen cities.
        changeCity.setTag(map.get("city_code"));
        changeCity.setOnClickListener(this);
        TextView tempView = (TextView) findViewById(R.id.tv_carModel);
        tempView.setText(getIntent().getStringExtra("name"));
        tempView = (TextView) findViewById(R.id.tv_carSpeed);
        tempView.setText(getIntent().getStringExtra("speed"));
        tempView = (TextView) findViewById(R.id.tv_carPrice);
        // A missing price extra falls back to 0 before formatting.
        tempView.setText(Util.formatNumber(getIntent().getDoubleExtra("price", 0),
                2, 2));
        tempView = (TextView) findViewById(R.id.tv_quotedPriceCity);
        String tempCitys = (String) map.get("cities");
        // Two chosen cities are stored joined with "、", and then ask_des already names them, so it
        // is shown alone; a single city name is shown followed by its ask_des text.
        if (tempCitys.indexOf("、") == -1) {
            tempView.setText(tempCitys + (String) map.get("ask_des"));
        } else {
            tempView.setText((String) map.get("ask_des"));
        }

        // Index 0 feeds the buy-the-way spinner, 1 the buy-time spinner and 2 the color spinner;
        // onClick joins their selections in order 0, 1, 2, so these indexes must stay in step with
        // that order.
        final List<CarModelQuotedPriceBean.Demand> demands = (List<CarModelQuotedPriceBean.Demand>) map.get("demand");

        Spinner spinner = (Spinner) findViewById(R.id.spinner_carColor);
        spinner.setAdapter(new SpinnerAdapter(this, demands.get(2)));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the key of the picked option, not its position, on the Demand object
                // itself, which is the one held in the shared map that onClick reads.
                demands.get(2).setSelected(
                        demands.get(2).getSelect_list().get(position).getKey());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner = (Spinner) findViewById(R.id.spinner_buyTime);
        spinner.setAdapter(new SpinnerAdapter(this, demands.get(1)));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                demands.get(1).setSelected(
                        demands.get(1).getSelect_list().get(position).getKey());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner = (Spinner) findViewById(R.id.spinner_buyTheWay);
        spinner.setAdapter(new SpinnerAdapter(this, demands.get(0)));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                demands.get(0).setSelected(
                        demands.get(0).getSelect_list().get(position).getKey());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        tempView = (TextView) findViewById(R.id.tv_quoted_price); // 一键比价
        // The button label repeats the current city text, so it changes after each city selection.
        tempView.setText("一口气询遍" + (String) map.get("cities"));
        tempView.setOnClickListener(this);
    }

    /**
     * Appends a comma after every code, so ["10","20"] gives "10,20," and an empty list gives an
     * empty string. The entry is cast to ArrayList; onActivityResult stores a new ArrayList there.
     */
    private String getCityCodes() {
        String ids = "";
        for (String str : (ArrayList<String>) map.get("city_code")) {
            ids += str + ",";
        }
        return ids;
    }

    @Override
    public void onClick(View V) {
        switch (V.getId()) {
            case R.id.ll_changeCity: // 选择比价城市
                Intent quotedIntent = new Intent(this, InquiryCityActivity.class);
                quotedIntent.putExtra("models_id", getIntent().getStringExtra("modelId"));
                quotedIntent
                        .putStringArrayListExtra("inquiry_cities",
                                (ArrayList<String>) V.getTag());
                // Request code 2 is the one onActivityResult matches to take the picked cities.
                startActivityForResult(quotedIntent, 2);
                break;
            case R.id.tv_quoted_price: // 一键比价
                // The request is built and sent only when Util.checkAnony returns true for this
                // intent; otherwise nothing happens.
                if (Util.checkAnony(this, getIntent())) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("model_id", getIntent().getStringExtra("modelId"));
                    params.put("city_ids", getCityCodes());
                    List<CarModelQuotedPriceBean.Demand> demand = (List<CarModelQuotedPriceBean.Demand>) map.get("demand");
                    // Selections are joined in demand order 0, 1, 2, e.g. keys "a", "b", "c" give
                    // "a,b,c".
                    String buy_car_demand = demand.get(0).getSelected() + ","
                            + demand.get(1).getSelected() + "," + demand.get(2).getSelected();
                    params.put("buy_car_demand", buy_car_demand);
                    // The dialog is made untouchable before it is shown, so it stays up while the
                    // request below is in flight.
                    progressDialog.setTouchAble(false);
                    progressDialog.show();
                    // The progress dialog stays up until one of the two listeners, or onStop, dismisses it.
                    GsonRequest<CarModelQuotedPriceBean> gsonRequest
                            = new GsonRequest<CarModelQuotedPriceBean>(
                            this,
                            1,
                            ((GlobalVariable)getApplication()).getSendAskPriceAPI(),
                            CarModelQuotedPriceBean.class,
                            new Response.Listener<CarModelQuotedPriceBean>() {
                                @Override
                                public void onResponse(CarModelQuotedPriceBean response) {
                                    carModelQuotedPriceBean = response;
                                    Intent intent = new Intent();
                                    // The response data goes back to the caller under "data" with
                                    // RESULT_OK; it is set before the success dialog appears, so
                                    // finishing from onClickOK returns it.
                                    intent.putExtra("data", (Serializable) carModelQuotedPriceBean
                                            .getData());
                                    setResult(RESULT_OK, intent);
                                    // The dialog is shown from the handler rather than here,
                                    // reading the bean stored just above.
                                    mHandler.sendEmptyMessage(SUCCESS);
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            },
                            new GsonErrorListener(this) {
                                @Override
                                public void onGsonErrorRespinse(VolleyError error) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }, params);
                    // onStop cancels requests by this same tag.
                    gsonRequest.setTag(getClass().getName());
                    queue.add(gsonRequest);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 2 matches the city picker launched in onClick.
        if (requestCode == 2 && RESULT_OK == resultCode && intent != null) {
            List<InquiryCityBaseBean.CityBean> citys = (List<InquiryCityBaseBean.CityBean>) intent.getSerializableExtra("result");
            List<String> cityCode = new ArrayList<String>();
            for (InquiryCityBaseBean.CityBean cityBean : citys) {
                cityCode.add(cityBean.getCity_id());
            }
            // Only the first two city names are joined: ["A","B"] gives "A、B" and ["A"] gives "A".
            // init tests for this "、" to choose how the city line reads.
            map.put("cities", citys.get(0).getCity()
                    + ((citys.size() == 2) ? "、" + citys.get(1).getCity() : ""));
            map.put("city_code", cityCode);
            // With one city, its ask_des count is shown as sales consultants online when it has
            // sales entries, otherwise as dealers online; with several cities, the line states
            // which cities were chosen for comparison.
            if (citys != null && !citys.isEmpty() && citys.size() == 1) {
                if (citys.get(0).getSales() != null && !citys.get(0).getSales().isEmpty()) {
                    map.put("ask_des", " " + citys.get(0).getAsk_des() + "位销售顾问在线");
                } else {
                    map.put("ask_des", " " + citys.get(0).getAsk_des() + "家经销商在线");
                }
            } else {
                map.put("ask_des", "已选择" + map.get("cities") + "进行比价");
            }
            // Rebinds all views so the city line, the button label and the city row's tag reflect
            // the new selection.
            init();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the quote request tagged in onClick that may still be pending, and closes the
        // progress dialog, once the screen is no longer visible.
        if (queue != null) {
            queue.cancelAll(getClass().getName());
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClickOK() {
        finish();
    }
}
