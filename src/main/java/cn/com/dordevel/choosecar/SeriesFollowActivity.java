/*
 * Lets the user pick which models of one car series to follow and sends the choice to the server.
 * onCreate reads the series id, name, a mixed list of section titles and ModelBean rows, and two
 * counts from the Intent. It then builds `result`, a comma-terminated id list of the models
 * already followed, such as "5,9,". SeriesFollowAdapter calls changeFollowCar on each row tap,
 * which flips the model's flag, edits `result`, updates the counter and redraws. The follow button
 * posts `result` through onSubmit once the login check passes, and a successful response closes
 * the screen, first through a one-time tips dialog when something is followed.
 */
package cn.com.dordevel.choosecar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.GetSeriesBean;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Request;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.ExposeDialog;
import cn.com.dordevel.widget.PinnedSectionListView;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SeriesFollowActivity extends BaseFragmentActivity {
    private PinnedSectionListView list;
    private SeriesFollowAdapter adapter;
    /**
     * Shared with the adapter, which receives the same list object, so follow flags toggled here
     * show up on the next redraw.
     */
    private List<Object> data;
    private String title = null;
    private String series_id = null;

    /**
     * Number of models currently followed. It starts from the Intent's "total_follow" rather than
     * being counted from `data`, and changeFollowCar keeps it in step after that.
     */
    private int total_follow = 0;
    private int total = 0;
    private TextView tv_follow = null;
    /**
     * Comma-terminated ids of the followed models. Entries are appended on follow and cut on
     * unfollow, so the order can differ from the list order.
     */
    private String result = "";

    private RequestQueue mQueue = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.series_follow_layout);
        setSlidingMenu(false);

        // One request queue per activity instance, created before any submit can run.
        mQueue = Volley.newRequestQueue(this);

        series_id = getIntent().getStringExtra("series_id");
        title = getIntent().getStringExtra("series_name");
        // Unchecked cast of the serialized list. It must be present, because the loop and the
        // adapter both iterate it; a null here throws.
        data = (List<Object>) getIntent().getSerializableExtra("models_bean");
        total_follow = getIntent().getIntExtra("total_follow", 0);
        total = getIntent().getIntExtra("total", 0);
        setTitle("关注" + title);
        list = (PinnedSectionListView) findViewById(R.id.list);
        adapter = new SeriesFollowAdapter(this, data);
        tv_follow = (TextView) findViewById(R.id.tv_follow);

        // Strings in the list are section titles and are skipped; only model rows whose flag is
        // already set add "id," to result. With followed ids 5 and 9 the loop gives "5,9,".
        for (Object bean : data) {
            if (bean instanceof GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean) {
                if (((GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean) bean).isIs_follow()) {
                    result = result + ((GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean) bean).getId() + ",";
                }
            }
        }
        list.setAdapter(adapter);
        // The label shows followed/total, for example "（2/7）" when total_follow is 2 and total is
        // 7.
        tv_follow.setText("关注选定车型（" + total_follow + "/" + total + "）");

        tv_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Passing the current Intent to the login check; the follow request is sent only
                // when the check returns true.
                if (Util.checkAnony(SeriesFollowActivity.this, getIntent())) {
                    ((GlobalVariable) getApplication()).umengEvent(
                            SeriesFollowActivity.this, "CHOSE_AUTO_FOLLOW_CLICK");
                    onSubmit();
                }
            }
        });
    }

    /**
     * The loading view is shown before the POST and dismissed in both the success and error
     * callbacks. follow_ids is sent exactly as kept, trailing comma included, and an empty string
     * when nothing is followed.
     */
    public void onSubmit() {
        showLoadingView(false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("series_id", series_id);
        params.put("follow_ids", result);
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
                SeriesFollowActivity.this, Request.Method.POST,
                ((GlobalVariable) getApplication()).getSeriesFollowManageAPI(),
                BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
            @Override
            public void onResponse(BaseJsonBean arg0) {
                dismissLoadingView();
                // RESULT_OK is set on every successful response, before either path that finishes,
                // so the caller learns the follow set may have changed.
                SeriesFollowActivity.this.setResult(Activity.RESULT_OK);
                // The tips dialog appears only when at least one id is being followed and the
                // app-wide flag says it has not been shown yet. The flag is set first, so it shows
                // once per flag value, and its confirm button finishes the screen. Otherwise a
                // success message is shown and the activity finishes at once.
                if (StringUtils.isNotBlank(result)
                        && !((GlobalVariable) getApplication())
                        .getSeriesFollowTipsShowed()) {
                    ((GlobalVariable) getApplication())
                            .setSeriesFollowTipsShowed(true);
                    showDialog();
                } else {
                    messageDialog.showDialogMessage("操作成功");
                    finish();
                }
            }
        }, new GsonErrorListener(SeriesFollowActivity.this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // On failure the loading view is removed and the activity stays open with the
                // user's choices kept, so the button can be pressed again.
                dismissLoadingView();
            }
        }, params);
        mQueue.add(gsonRequest);
    }

    /**
     * Back and outside touches are disabled, so the confirm click is the only way out and it
     * always finishes the activity.
     */
    private void showDialog() {
        ExposeDialog exposeDialog = new ExposeDialog(SeriesFollowActivity.this,
                R.layout.seriesfollow_tips_layout,
                new ExposeDialog.OnConfirm2ClickListener() {
                    @Override
                    public void onConfirmClick(String exposeString) {
                        finish();
                    }
                });
        exposeDialog.setCancelable(false);
        exposeDialog.setCanceledOnTouchOutside(false);
        exposeDialog.show();
    }

    /**
     * Called by the adapter with a list position; the cast assumes a model row, which holds
     * because the adapter attaches this click only to model rows.
     */
    public void changeFollowCar(int position) {
        GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean modelBean = ((GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean) data.get(position));
        // Toggles the flag and edits result to match. Following id 7 turns "5," into "5,7,".
        // Unfollowing 5 turns "5,7," into ",5,7," then ",7," then "7,".
        modelBean.setIs_follow(!modelBean.isIs_follow());
        if (modelBean.isIs_follow()) {
            result = result + modelBean.getId() + ",";
            total_follow++;
            ((GlobalVariable) getApplication()).umengEvent(
                    SeriesFollowActivity.this, "AUTO_TYPE_CHOOSE");
        } else {
            // match whole ids only, so "12," does not cut into "112,"
            result = ("," + result).replace("," + modelBean.getId() + ",", ",").substring(1);
            total_follow--;
            ((GlobalVariable) getApplication()).umengEvent(
                    SeriesFollowActivity.this, "AUTO_TYPE_CHOOSE_CANCEL");
        }
        // The adapter shares `data`, so this redraw alone shows the new checkbox state.
        adapter.notifyDataSetChanged();
        tv_follow.setText("关注选定车型（" + total_follow + "/" + total + "）");
    }

    @Override
    protected void onResume() {
        ((GlobalVariable) this.getApplication()).umengOnResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((GlobalVariable) this.getApplication()).umengOnPause(this);
    }
}
