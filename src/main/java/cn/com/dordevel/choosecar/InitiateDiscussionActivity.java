/*
 * Lets the user write a discussion post, attach up to ten car models and submit both in a POST
 * request. The text is prefilled from the "defaultText" extra, or else from an application-wide
 * draft, and onPause saves the current text back to that draft. The attached models start from the
 * "defaultIds" extra resolved through DBHelper. ChooseBrandListActivity results add models, and
 * row delete buttons in InitiateDiscussionAdapter remove them; both act on the same list the
 * adapter reads. A successful submit sends messages to a Handler, which shows a success dialog for
 * 1.5 seconds, then opens HomeActivity and the new discussion's detail page and finishes.
 */
package cn.com.dordevel.choosecar;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.HomeActivity;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.CarModelsIntentBean;
import cn.com.dordevel.beans.InitiateDiscussionBean;
import cn.com.dordevel.discuss.NewDiscussDetailActivity;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.db.DBHelper;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class InitiateDiscussionActivity extends SubPageFragmentActivity implements View.OnClickListener {
    /**
     * Set in the submit response and read when DISMISS builds the detail intent, so it is always
     * filled before that message can arrive.
     */
    private InitiateDiscussionBean discussionBean = null;
    
    /**
     * Handler message codes: INITLISTVIEW builds the list, SHOWDIALOG shows the success dialog,
     * and DISMISS closes it and navigates away.
     */
    private static final int SHOWDIALOG = 1002;
    private static final int INITLISTVIEW = 1000; // 显示ListView
    private static final int DISMISS = 1001; // 定时对话框
    /**
     * onClick checks this before opening the chooser, so with ten models attached the add button
     * only shows a message.
     */
    private static final int MAXNUM = 10; // 最多选择车辆
    private Handler mHandler = null;
    private RequestQueue queue = null;
    
    private EditText editText = null; // 输入框
    private ListView mListView = null; // 车型列表
    private InitiateDiscussionAdapter mAdapter = null;
    /**
     * The adapter keeps this same list reference, so additions and removals here show up after
     * notifyDataSetChanged without passing the list again.
     */
    private List<CarModelsIntentBean> data = new ArrayList<CarModelsIntentBean>();
    /**
     * Created by the SHOWDIALOG message and dismissed by the DISMISS message sent 1500 ms later.
     */
    private Dialog alertDialog = null; // 发起讨论成功弹框
    
    private CustomProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.initiate_discussion_layout);
        setTitle("发起讨论");
        
        progressDialog = new CustomProgressDialog(this);
        
        // 请求队列
        queue = Volley.newRequestQueue(this);
        // 添加车系
        RelativeLayout addCarLayout = (RelativeLayout)findViewById(R.id.rl_addCar);
        // The activity is the click listener for both the add-car row and each list row's delete
        // button, and onClick tells them apart by view id.
        addCarLayout.setOnClickListener(this);
        editText = (EditText)findViewById(R.id.et_initiateDiscussion);
        // 显示草稿箱
        if (getIntent().hasExtra("defaultText")) {
            // An explicit default text from the caller takes priority over the saved draft.
            editText.setText(getIntent().getStringExtra("defaultText"));
        } else if (StringUtils.isNotBlank(((GlobalVariable)getApplication()).getDiscussionDraft())) {
            editText.setText(((GlobalVariable)getApplication()).getDiscussionDraft());
        }
        // 输入的文字光标定位
        editText.setSelection(editText.getText().toString().length());
        // 获取默认车系车型 Ids
        data.addAll(DBHelper.getInstance(this).getModelsByIds(getIntent().getStringExtra("defaultIds")));
        // The Handler is created in onCreate, so it runs on the main thread and can touch views
        // and dialogs.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // startActivities stacks the two intents so the detail page is on top and
                // HomeActivity, cleared to the top with index 1, sits beneath it.
                Intent[] intents = new Intent[2];
                switch (msg.what) {
                case INITLISTVIEW:
                    initListView();
                    break;
                case DISMISS:
                    // 关闭弹框
                    alertDialog.dismiss();
                    intents[0] = new Intent(InitiateDiscussionActivity.this, 
                            HomeActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .putExtra("index", 1);
                    intents[1] = new Intent(InitiateDiscussionActivity.this,
                            NewDiscussDetailActivity.class)
                            .putExtra("discussion_id", discussionBean.getData().getId());
                    startActivities(intents);
                    finish();
                    break;
                case SHOWDIALOG:
                    // The delayed DISMISS message carries the flow on after the dialog has been
                    // visible for 1.5 seconds.
                    alertDialog = 
                    Util.getCustomAlertDialog(InitiateDiscussionActivity.this,R.layout.discussion_success, R.style.myAlertDialog);
                    alertDialog.show();
                    mHandler.sendEmptyMessageDelayed(DISMISS,1500);
                    break;
                }
            }
        };
        // The list is only built now if default models exist; otherwise onActivityResult builds it
        // when the first model is added.
        if (!data.isEmpty()) {
            mHandler.sendEmptyMessage(INITLISTVIEW);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the one onOptionsItemSelected treats as submit.
        menu.add(Menu.NONE, 0, 0, "提交")
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 0:
            // Text that is only whitespace counts as empty and stops the submission.
            if (StringUtils.isBlank(editText.getText().toString().trim())) {
                messageDialog.showDialogMessage("请填写讨论内容");
                break;
            } else {
                // 提交请求
                Map<String, String> params = new HashMap<String, String>();
                params.put("content", "" + editText.getText().toString());
                // Sent as comma-separated model ids, for example "12,34", or an empty string when
                // no model is attached.
                params.put("model_ids",getIds());
                progressDialog.setTouchAble(false);
                progressDialog.show();
                // 1 = POST
                GsonRequest<InitiateDiscussionBean>gsonRequest = new GsonRequest<InitiateDiscussionBean>(this, 1, 
                        ((GlobalVariable) getApplication()).getDiscussionsAddAPI(), InitiateDiscussionBean.class, 
                            new Response.Listener<InitiateDiscussionBean>() {

                        @Override
                        public void onResponse(InitiateDiscussionBean bean) {
                            // The text and the shared draft are both cleared, so the onPause that
                            // follows saves an empty draft rather than the submitted text.
                            discussionBean = bean;
                            editText.setText("");
                            ((GlobalVariable)getApplication()).setDiscussionDraft("");
                            mHandler.sendEmptyMessage(SHOWDIALOG);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                }, new GsonErrorListener(this) {

                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, params);
                // Tagging with the class name lets onStop cancel this request if the activity
                // stops before it completes.
                gsonRequest.setTag(getClass().getName());
                queue.add(gsonRequest);
            }
            break;    
        }
        return super.onOptionsItemSelected(item); 
    }
    
    /**
     * Joins the model ids in list order with commas; for ids "12" and "34" the loop yields "12"
     * and then "12,34".
     */
    private String getIds() {
        String ids = "";
        for (CarModelsIntentBean bean: data) {
            if (StringUtils.isBlank(ids)) {
                ids = bean.getModelsId();
            } else {
                ids += "," + bean.getModelsId();
            }
        }
        return ids;
    }
    
    /**
     * Builds an ArrayList, which is why the cast in onClick holds when it is passed to the chooser
     * as "defaultIds".
     */
    private List<String> getCarIds() {
        List<String> list = new ArrayList<String>();
        for (CarModelsIntentBean bean: data) {
            list.add(bean.getModelsId());
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_addCar:
            // 选择车系
            if (MAXNUM <= data.size()) {
                messageDialog.showDialogMessage("最多只能选择" + MAXNUM + "辆车");
            } else {
                Intent intent = new Intent(this, ChooseBrandListActivity.class).putStringArrayListExtra("defaultIds", (ArrayList<String>) getCarIds());
                startActivityForResult(intent, 0);
            }
            break;
        case R.id.ll_discusiontDel:
            // The tag is the row position set by the adapter, and unboxing it selects remove(int)
            // by index rather than remove(Object).
            data.remove(((Integer)v.getTag()).intValue());
            // With no rows left, the divider under the empty header view is turned off;
            // onActivityResult turns it back on.
            if (data.size() == 0) {
                mListView.setHeaderDividersEnabled(false);
            }
            mAdapter.notifyDataSetChanged();
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int request, int response, Intent intent) {
        // A response of -1 is RESULT_OK, and the picked model arrives as the serializable "result"
        // extra.
        if (-1 == response && null != intent) {
            CarModelsIntentBean bean = (CarModelsIntentBean) intent.getSerializableExtra("result");
            data.add(bean);
            // A null adapter means the list has not been built yet, so it is built through the
            // Handler instead of refreshed.
            if (mAdapter != null) {
                mListView.setHeaderDividersEnabled(true);
                mAdapter.notifyDataSetChanged();
            } else {
                mHandler.sendEmptyMessage(INITLISTVIEW);
            }
        }
    }
    
    /**
     * Runs at most once, because after it mAdapter is non-null and later changes only call
     * notifyDataSetChanged.
     */
    private void initListView() {
        // 车型列表
        mListView = (ListView) findViewById(android.R.id.list);
        // The empty header view is added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(new View(this));
        mAdapter = new InitiateDiscussionAdapter(
                InitiateDiscussionActivity.this, data);
        mListView.setAdapter(mAdapter);
    }
    
    @Override
    protected void onPause() {
        ((GlobalVariable)getApplication()).setDiscussionDraft("" + editText.getText().toString());
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != queue) {
            // Cancels every request tagged with this class name, including an in-flight
            // submission.
            queue.cancelAll(getClass().getName());
        }
        // The progress dialog is closed here so it does not outlive the stopped activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
