/*
 * Shows a swipeable set of guide pages, one per background drawable, where only the final page
 * carries an enter button. Tapping that button goes straight to HomeActivity when the application
 * object already holds a token. Otherwise it first sends an anonymous login POST, stores the
 * returned user and token in the GlobalVariable application object, and opens SelectCityActivity
 * for a result. When that screen returns RESULT_OK, the chosen city name is saved and the home
 * screen starts, finishing this activity. Page changes reach currentPage through a Handler, and
 * the Back key finishes with the SYSTEM_EXIT result.
 */
package cn.com.dordevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.dordevel.beans.CityBean;
import cn.com.dordevel.beans.LoginBean;
import cn.com.dordevel.choosecar.SelectCityActivity;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.ab.ABUtil;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Request;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;

import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class GuideActivity extends Activity {

    /**
     * Backgrounds in page order; the array length sets how many pages initData builds, and only
     * the last entry gets the layout with the enter button.
     */
    private int bgId[] = new int[]{
        R.drawable.guide_first_bg,
        R.drawable.guide_second_bg,
        R.drawable.guide_third_bg,
        R.drawable.guide_fourth_bg};

    private CustomProgressDialog progressDialog;

    private String name;

    private String city;

    private String type;

    private ViewPager mPager = null;

    private List<View> items = null;

    private MyPagerAdapter adapter = null;

    private Handler handler = null;

    private LinearLayout pageLayout = null;

    /**
     * Set by initData to the number of pages actually added to items.
     */
    private int pageCount = 0;

    /**
     * One-based page number: selecting pager index 2 stores 3 here.
     */
    private int currentPage = 1;

    private String state = "";

    /**
     * Result code handed to setResult when Back is pressed, so the calling activity can tell the
     * guide was left that way.
     */
    public static final int SYSTEM_EXIT = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_guide);
        progressDialog = new CustomProgressDialog(this);
        progressDialog.setTouchAble(false);

        // Runs on the main thread; case 0 is the page-change message, because obtainMessage leaves
        // what at 0.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        currentPage = msg.arg1;
                        break;
                    case 1:
                        Toast.makeText(GuideActivity.this, "\u8bf7\u6c42\u6570\u636e\u5f02\u5e38!\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        // Shows whatever text the sender put under the "strErrmsg" key of the
                        // message bundle.
                        Toast.makeText(GuideActivity.this, msg.getData().getString("strErrmsg"), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        // Called after the handler exists, since the page-change listener set up here posts to it.
        initViewPaper();
    }

    private void initViewPaper() {
        pageLayout = (LinearLayout) findViewById(R.id.pageLayout);
        mPager = (ViewPager) findViewById(R.id.vPager);
        // Must run before the adapter is built, because items is the list the adapter wraps.
        initData();
        adapter = new MyPagerAdapter(this, items);
        mPager.setAdapter(adapter);
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                Message message = handler.obtainMessage();
                // Converts the zero-based pager position to the one-based value kept in
                // currentPage.
                message.arg1 = position + 1;
                handler.sendMessage(message);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private void initData() {
        items = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        // count is the last index: with four drawables it is 3, so i runs 0 to 3 and only i == 3
        // inflates the last-page layout.
        int count = bgId.length-1;
        for (int i = 0; i <= count; i++) {
            View view = null;
            if (i == count)
                view = inflater.inflate(R.layout.layout_guide_view_last, null);
            else
                view = inflater.inflate(R.layout.layout_guide_view_normal, null);
            if (view != null) {
                // The page's background is picked by index, so page order follows bgId.
                view.setBackgroundResource(bgId[i]);
                items.add(view);
            }
        }
        pageCount = items.size();
    }

    /**
     * ViewPager适配器
     *
     */
    public class MyPagerAdapter extends PagerAdapter {
        /**
         * Holds the same list the activity built; views are never recreated, only re-added and
         * removed as the pager asks.
         */
        private List<View> mListViews;

        private Context mContext;

        public MyPagerAdapter(Context context, List<View> mListViews) {
            mContext = context;
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(View view, int pisition, Object arg2) {
            ((ViewPager) view).removeView(mListViews.get(pisition));
        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View viewPager, int position) {
            View view = mListViews.get(position);
            final int count = mListViews.size() - 1;
            // Only the last page has comeinBtn; its listener is set again each time that page is
            // instantiated, replacing the earlier one.
            if (position == count) {
                Button b = (Button)view.findViewById(R.id.comeinBtn);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null or empty token counts as not logged in, so an anonymous login
                        // runs first; any other value skips straight to the home screen.
                        if (StringUtils.isEmpty(((GlobalVariable)getApplication()).getToken())) {
                            // The dialog stays up until the login request's success or error
                            // callback dismisses it.
                            progressDialog.show();
                            login();
                        } else {
                            startHomeActivity();
                        }
                    }
                });
            }
            ((ViewPager) viewPager).addView(view, 0);
            // Returns the view itself as the page key, so the identity check in isViewFromObject
            // matches it.
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved; the pages are rebuilt from bgId when the activity is
            // created.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean isClose = false;
        // Back does not step through pages; it ends the guide with SYSTEM_EXIT, and every other
        // key gets the default handling.
        if(KeyEvent.KEYCODE_BACK == keyCode){
            setResult(SYSTEM_EXIT);
            finish();
            isClose = true;
        } else
            isClose = super.onKeyDown(keyCode, event);
        return isClose;
    }

    /**
     * Builds form fields for an anonymous account and POSTs them to the login URL from the
     * application object; the result is handled in the callbacks below.
     */
    private void login() {
        String url = ((GlobalVariable)getApplication()).getLoginAPI();
        FileUtil.saveLog(url);
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", "anonymous");
        map.put("client_secret", ((GlobalVariable)getApplication()).getClient_secret());
        // device_name is sent only when the application object already knows one.
        if (((GlobalVariable)getApplication()).getDevice_name() != null) {
            map.put("device_name", ((GlobalVariable) getApplication()).getDevice_name());
        }
        // The push registration id is sent as device_token.
        map.put("device_token", PushAgent.getInstance(getApplicationContext()).getRegistrationId());
        double lon = ((GlobalVariable)getApplication()).getLongitude();
        double lat = ((GlobalVariable)getApplication()).getLatitude();
        // Coordinates are sent as decimal strings through string concatenation, for example 31.2
        // becomes "31.2".
        map.put("lon", lon + "");
        map.put("lat", lat + "");
        // A new request queue is created for each login call.
        RequestQueue mQueue = Volley.newRequestQueue(this);
        GsonRequest<LoginBean> gsonRequest = new GsonRequest<LoginBean>(this, Request.Method.POST, url,
                LoginBean.class, new Response.Listener<LoginBean>() {
            @Override
            public void onResponse(LoginBean response) {
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Copies the user fields and access token from the response into the application
                // object, then flags the session as anonymous.
                LoginBean.LoginDataBean includeData = response.getData();
                String deviceName = includeData.getUser().getDevice_name();
                ABUtil.setDeviceName(getApplication(), deviceName);
                ((GlobalVariable)getApplication()).setAnony_token(includeData.getToken().getAccess_token());
                ((GlobalVariable)getApplication()).setUid(includeData.getUser().getId());
                ((GlobalVariable)getApplication()).setUsername(includeData.getUser().getName());
                ((GlobalVariable)getApplication()).setNickname(includeData.getUser().getNickname());
                ((GlobalVariable)getApplication()).setAvatar(includeData.getUser().getAvatar());
                ((GlobalVariable)getApplication()).setPhone(includeData.getUser().getPhone());
                ((GlobalVariable)getApplication()).setAnony(true);
                    // ABUtil.init runs only after those values are stored, then the city picker
                    // opens.
                    ABUtil.init(((GlobalVariable)getApplication()));
                    Intent it = new Intent(GuideActivity.this, SelectCityActivity.class);
                    it.putExtra("action", "1");
                    it.putExtra("title_key", "1");
                    // Request code 1001 is the one onActivityResult checks; both extras are passed
                    // as "1".
                    startActivityForResult(it, 1001);
            }
        }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // This override only closes the dialog, so the user stays on the last guide page
                // and can tap again.
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }, map);
        mQueue.add(gsonRequest);
    }

    private void startHomeActivity() {
        ((GlobalVariable)getApplication()).setShareVersionCode(((GlobalVariable)getApplication()).getVersionCode());
        Intent it = new Intent(this, HomeActivity.class);
        startActivity(it);
        // Finishing removes the guide from the back stack, so Back from home does not return here.
        finish();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001: {
                // Only RESULT_OK moves on; any other result leaves the user on the guide.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // The picker returns a CityBean under the "result" extra, and its name becomes
                    // the application's city before the home screen opens.
                    CityBean result = (CityBean) bundle.getSerializable("result");
                    ((GlobalVariable) getApplication()).setCity(result.getName());
                    startHomeActivity();
                }
                break;
            }
            default:
                break;
        }
    }
}
