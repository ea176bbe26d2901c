/*
 * Lets the user enter an extra fee and a list of add-on items, then returns both to the caller as
 * extras on the launching intent. onCreate hides the form, shows a loading view and requests the
 * selectable item names with type "additional". On success the list is stored and a handler
 * message makes initView reveal the form, prefill it from the incoming extras and add one tappable
 * chip per name. Tapping a chip inserts its text into the items field, and a TextWatcher caps that
 * field at 140 characters. The confirm menu action returns the fields only when both are filled or
 * both are empty.
 */
package cn.com.dordevel.bargain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.SolutionProductsBaseBean;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.ExposeDialog;
import cn.com.dordevel.widget.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SolutionAdditionalActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * These keys are used both to read the prefill values from the launching intent and to write
     * the results back into it.
     */
    public static final String KEY_ADDITIONAL_FEES = "additional_fees";
    public static final String KEY_ADDITIONAL_PRODUCTS = "additional_products";
    /**
     * Message code that the handler maps to initView.
     */
    private static final int INITVIEW = 1000;
    private String additionalFees;
    private String additionalProducts;
    private View contentLayout;
    private RequestQueue mQueue = null;
    private Handler mHandler = null;
    private ArrayList<String> dataList = null;
    private ExposeDialog exposeDialog = null;
    public FlowLayout itemsLayout;
    private EditText feesEdit;
    private EditText productsEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solution_additional_layout);
        setTitle("加装精品");
        mQueue = Volley.newRequestQueue(this);
        // Built in onCreate, so handleMessage runs on the thread that created the activity
        // whichever thread delivers the network response.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INITVIEW:
                        initView();
                        break;
                    default:
                        break;
                }
            }
        };

        additionalFees = getIntent().getStringExtra(KEY_ADDITIONAL_FEES);
        additionalProducts = getIntent().getStringExtra(KEY_ADDITIONAL_PRODUCTS);
        contentLayout = findViewById(R.id.additional_content_layout);
        // The form stays hidden until initView runs, which happens only after a successful
        // response; on an error only the loading view is dismissed.
        contentLayout.setVisibility(View.GONE);
        feesEdit = (EditText) findViewById(R.id.additional_fees_edit);
        productsEdit = (EditText) findViewById(R.id.additional_products_edit);
        itemsLayout = (FlowLayout) findViewById(R.id.additional_items_layout);

        productsEdit.addTextChangedListener(new ProductsTextWatcher());

        showLoadingView(true);
        getData();
    }

    private void initView() {
        contentLayout.setVisibility(View.VISIBLE);

        if (StringUtils.isNotEmpty(additionalFees)) {
            feesEdit.setText(additionalFees);
        }

        if (StringUtils.isNotEmpty(additionalProducts)) {
            productsEdit.setText(additionalProducts);
        }

        // A null or empty list hides the chip area; otherwise old chips are removed first so a
        // repeated call does not duplicate them.
        if ((dataList != null) && (!dataList.isEmpty())) {
            itemsLayout.removeAllViews();
            for (String item : dataList) {
                TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.solution_additional_flowlayout_item_layout, null);
                textView.setText(item);
                // The activity handles chip taps itself, and onClick matches them by the id
                // additional_item_text, which the inflated item view must carry.
                textView.setOnClickListener(this);
                itemsLayout.addView(textView);
            }
            itemsLayout.setVisibility(View.VISIBLE);
        } else {
            itemsLayout.setVisibility(View.GONE);
        }
    }

    private void getData() {
        Map<String, String> parameter = new HashMap<String, String>();
        // Selects which item list the endpoint returns; SolutionFreeActivity sends "free" to the
        // same endpoint.
        parameter.put("type", "additional");
        GsonRequest<SolutionProductsBaseBean> gsonRequest = new GsonRequest<SolutionProductsBaseBean>
                (this, 1, ((GlobalVariable) getApplication()).getBargainsGoodsListsAPI(),
                        SolutionProductsBaseBean.class, new Response.Listener<SolutionProductsBaseBean>() {
                    @Override
                    public void onResponse(SolutionProductsBaseBean response) {
                        dataList = response.getData();
                        mHandler.sendEmptyMessage(INITVIEW);
                        dismissLoadingView();
                    }
                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        dismissLoadingView();
                    }
                }, parameter);
        mQueue.add(gsonRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.additional_item_text:
                onFreeItemClick((TextView) v);
                break;
            default:
                break;
        }
    }

    /**
     * Inserts the chip text plus the 、 separator at the cursor when the field has focus, otherwise
     * at the end; with "abc" unfocused, tapping "mat" gives "abcmat、". The insert passes through
     * the 140-character watcher.
     */
    private void onFreeItemClick(TextView v) {
        String itemStr = v.getText().toString();

        Editable editable = productsEdit.getText();
        int cursorIndex = editable.length();
        if (productsEdit.hasFocus()) {
            cursorIndex = productsEdit.getSelectionStart();
        }
        editable.insert(cursorIndex, itemStr + "、");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the id that onOptionsItemSelected checks to trigger confirmation.
        menu.add(Menu.NONE, 1, Menu.NONE, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case 1:
                onConfirmItemClick();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the results into the intent that started the activity and returns it with RESULT_OK;
     * if validation fails, the activity stays open and shows a tip dialog.
     */
    private void onConfirmItemClick() {
        if (validate()) {
            Intent intent = getIntent();
            intent.putExtra(KEY_ADDITIONAL_FEES, feesEdit.getText().toString());
            intent.putExtra(KEY_ADDITIONAL_PRODUCTS, productsEdit.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private boolean validateFeesEdit() {
        String feesStr = feesEdit.getText().toString();
        String productsStr = productsEdit.getText().toString();
        boolean result = true;

        if (StringUtils.isEmpty(feesStr) && StringUtils.isNotEmpty(productsStr)) {
            showTipDailog(R.layout.solution_price_dialog_tip_layout);
            result = false;
        }

        return result;
    }

    private boolean validateProductsEdit() {
        String feesStr = feesEdit.getText().toString();
        String productsStr = productsEdit.getText().toString();
        boolean result = true;

        if (StringUtils.isEmpty(productsStr) && StringUtils.isNotEmpty(feesStr)) {
            showTipDailog(R.layout.solution_detail_dialog_tip_layout);
            result = false;
        }

        return result;
    }

    /**
     * Both fields must be filled or both empty, and the && shows at most one tip. Empty fees with
     * items entered shows the price tip; empty items with a fee shows the detail tip; two empty
     * fields pass and return empty strings.
     */
    private boolean validate() {
        return validateFeesEdit() && validateProductsEdit();
    }


    private void showTipDailog(int layoutID) {
        exposeDialog = null;
        // The listener dismisses through the field, because an anonymous class cannot reference a
        // local that is still being initialized.
        exposeDialog = new ExposeDialog(this, layoutID, new ExposeDialog.OnConfirm2ClickListener() {
            @Override
            public void onConfirmClick(String els) {
                exposeDialog.dismiss();
            }
        });
        exposeDialog.show();
    }

    private class ProductsTextWatcher implements TextWatcher {
        /**
         * End index of the latest change, saved in onTextChanged because afterTextChanged is not
         * told where the change happened.
         */
        private int changeEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            changeEnd = start + count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            int selectionEnd = changeEnd;
            // Removes the overflow just before the end of the changed text. For example, 150
            // characters with the change ending at 150 gives over = 10, which deletes characters
            // 140 to 150.
            if (s.length() > 140) {
                int over = s.length() - 140;
                // Deletes only inside the text just inserted, keeping the rest. With 138
                // characters, inserting a 5-character chip at index 10 gives changeEnd 15 and
                // length 143, so over is 3 and characters 12 to 15 go. The delete fires the
                // watcher again at 140 characters, so no second trim happens; the prefill set in
                // initView is trimmed the same way.
                s.delete(selectionEnd - over, selectionEnd);
                messageDialog.showDialogMessage("精品明细最多140个字");
            }
        }
    }
}
