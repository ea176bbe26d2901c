/*
 * Lets the user edit a list of gift items and returns it to the caller under KEY_FREE_PRODUCTS on
 * the launching intent. While item names are requested with type "free", the form is hidden behind
 * a loading view. A handler message then runs initView to reveal the form, prefill the field and
 * add one chip per name. Chip taps insert text at the cursor or the end, and a TextWatcher caps
 * the field at 140 characters. Confirming returns the text without any check, so an empty field
 * comes back as an empty string.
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
import cn.com.dordevel.widget.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SolutionFreeActivity extends BaseFragmentActivity implements View.OnClickListener {
    public static final String KEY_FREE_PRODUCTS = "free_products";
    private static final int INITVIEW = 1000;
    private String freeProducts;
    private View contentLayout;
    private RequestQueue mQueue = null;
    private Handler mHandler = null;
    private ArrayList<String> dataList = null;
    public FlowLayout itemsLayout;
    private EditText productsEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solution_free_layout);
        setTitle("赠品");
        mQueue = Volley.newRequestQueue(this);
        // Built here so initView, triggered from the response callback, runs on the thread that
        // created the activity.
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

        freeProducts = getIntent().getStringExtra(KEY_FREE_PRODUCTS);
        contentLayout = findViewById(R.id.free_content_layout);
        // Stays hidden until a successful response; on an error only the loading view is
        // dismissed.
        contentLayout.setVisibility(View.GONE);
        productsEdit = (EditText) findViewById(R.id.free_products_edit);

        itemsLayout = (FlowLayout) findViewById(R.id.free_items_layout);
        productsEdit.addTextChangedListener(new ProductsTextWatcher());
        showLoadingView(true);
        getData();
    }

    private void initView() {
        contentLayout.setVisibility(View.VISIBLE);

        if (StringUtils.isNotEmpty(freeProducts)) {
            productsEdit.setText(freeProducts);
        }

        // Without names the chip area is hidden; otherwise it is cleared before refilling so chips
        // are not duplicated.
        if ((dataList != null) && (!dataList.isEmpty())) {
            itemsLayout.removeAllViews();
            for (String item : dataList) {
                TextView textView = (TextView) LayoutInflater.from(this)
                        .inflate(R.layout.solution_additional_flowlayout_item_layout, null);
                textView.setText(item);
                textView.setOnClickListener(this);
                itemsLayout.addView(textView);
            }
            itemsLayout.setVisibility(View.VISIBLE);
        } else {
            itemsLayout.setVisibility(View.GONE);
        }
    }

    private void getData() {
        Map<String, String> parameter = new HashMap<>();
        // Same endpoint as the add-on screen; the type value selects the gift list.
        parameter.put("type", "free");
        GsonRequest<SolutionProductsBaseBean> gsonRequest = new GsonRequest<>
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
     * Inserts the chip text plus 、 at the cursor if the field is focused, else at the end; "a、"
     * plus chip "b", unfocused, gives "a、b、". The insert passes through the 140-character watcher.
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
     * Reuses the launching intent for the result, so the caller reads the text under the same key
     * it sent.
     */
    private void onConfirmItemClick() {
        Intent intent = getIntent();
        intent.putExtra(KEY_FREE_PRODUCTS, productsEdit.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }


    private class ProductsTextWatcher implements TextWatcher {
        /**
         * Records where the latest change ends, so afterTextChanged knows which inserted
         * characters to drop.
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
            // Removes the overflow just before the end of the changed text. For example, 145
            // characters with the change ending at 145 gives over = 5, which deletes characters
            // 140 to 145.
            if (s.length() > 140) {
                int over = s.length() - 140;
                // With 140 characters and a 3-character chip inserted at index 0, changeEnd is 3
                // and over is 3, so exactly the new chip is removed and the old text is kept. The
                // delete re-enters the watcher at 140 characters, which then leaves the text
                // unchanged.
                s.delete(selectionEnd - over, selectionEnd);
                messageDialog.showDialogMessage("赠品明细最多140个字");
            }
        }
    }
}
