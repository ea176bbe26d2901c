/*
 * Shows a list of car brands read from the local database and lets the user pick one to go on to
 * that brand's series list. onCreate sets up the list, its adapter and the side index bar, then
 * starts GetDataTask. The task reads the brands off the main thread and posts SHOW_DIALOG,
 * INITVIEW and DISMISS_DIALOG to the handler, which does all view work on the main thread. The
 * chosen brand's id and name, along with the incoming defaultIds, go to the series screen, and an
 * OK result from there is handed straight back to this activity's caller.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.CarBrandBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.db.DBHelper;
import cn.com.dordevel.widget.CustomProgressDialog;
import cn.com.dordevel.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

public class ChooseBrandListActivity extends SubPageFragmentActivity{
    private static final String LOGTAG = "ChooseBrandListActivity:";
    
    //定义边索引字符数组
    private final char []  sBar =  {'A','B','C','D','E','F','G','H','J','K','L','M','N','P','Q','R','S','T','W','X','Y','Z'};
    
    private ListView         brandListView = null;
    private DBHelper         db            = null;
    private List<CarBrandBean> dataList      = null;
    
    private ChooseBrandListAdapter adapter       = null;
    private SideBar                sideBar       = null;
    private TextView               mDialogText   = null;
    /**
     * Request code for the series screen; onActivityResult forwards only results that carry this
     * code.
     */
    private int                    REQUEST_CODE_KEY   = 601;
    
    //用管理对话框
    private CustomProgressDialog customProgressDialog = null;
    private static final int SHOW_DIALOG          = 1001;   
    private static final int INITVIEW            = 1002;
    private static final int DISMISS_DIALOG      = 1003;
    private Handler handler = null;
    /**
     * Ids received from the caller under the "defaultIds" extra; they are not read here, only
     * passed along unchanged to the series screen.
     */
    private ArrayList<String> defaultIds = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_brand_list);
        // 显示标题
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setTitle("选择品牌");
       
        Intent intent = getIntent();
        defaultIds = intent.getStringArrayListExtra("defaultIds");
        db = DBHelper.getInstance(this);
        // Runs on the main thread, so the background task reaches the dialog and the list only
        // through these messages.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                case SHOW_DIALOG:
                    showDialog();
                    break;
                case INITVIEW:
                    // By this point the task has replaced dataList with a new list, so the adapter
                    // is pointed at that list rather than only notified.
                    adapter.setData(dataList);
                    adapter.notifyDataSetChanged();
                    // The side index is made visible only when at least one brand was loaded.
                    if(dataList != null && !dataList.isEmpty()){
                        sideBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case DISMISS_DIALOG:
                    dismissDialog();
                    break;
                }
            }
            
        };
        // The empty list lets the adapter and click listener work before loading finishes; if the
        // database read fails, it stays as the shown data.
        if(dataList == null){
            dataList = new ArrayList<CarBrandBean>();
        }
        brandListView = (ListView) findViewById(R.id.brandListView);
        adapter       = new ChooseBrandListAdapter(this,dataList);
        brandListView.setAdapter(adapter);
        brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // position matches dataList because INITVIEW gave the adapter this same list.
                CarBrandBean bean = dataList.get(position);
                Intent intent = new Intent(ChooseBrandListActivity.this, ChooseCarSeriesListActivity.class);
                intent.putExtra("brand_id", bean.getId());
                intent.putExtra("brand_name", bean.getName());
                intent.putStringArrayListExtra("defaultIds", defaultIds);
				startActivityForResult(intent, REQUEST_CODE_KEY);
            }
        });
        
        // 设置显示字母
        mDialogText = (TextView) findViewById(R.id.signText);
        mDialogText.setVisibility(View.GONE);
        // 侧边索引栏
        sideBar = (SideBar) findViewById(R.id.sideBar);
        sideBar.setTextView(mDialogText);
        sideBar.setBar(sBar);
        sideBar.setListView(brandListView,adapter);
        //启动异步加载任务
        new GetDataTask().execute();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the series screen ends with RESULT_OK, its Intent is passed on unchanged as this
		// screen's result and this screen closes, so a choice made further down returns to whoever
		// opened the brand list. Any other result leaves this screen open.
		if (REQUEST_CODE_KEY == requestCode && RESULT_OK == resultCode){
			setResult(RESULT_OK, data);
			this.finish();
		}
	}

	/**
     * 显示正在加载的对话框
     */
    private void showDialog(){
    	// One dialog is reused until dismissDialog clears it; touchable is set once, when it is
    	// created.
    	if(customProgressDialog == null){
    	    customProgressDialog = new CustomProgressDialog(this);
    	    customProgressDialog.setTouchAble(true);
    	}
    	customProgressDialog.show();
    }
    
    /**
     * 关闭正在加载的对话框
     */
    private void dismissDialog(){
        if( customProgressDialog != null){
            if(customProgressDialog.isShowing()){
            	customProgressDialog.dismiss();
            }
            // Cleared so the next showDialog builds a fresh dialog.
            customProgressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still on screen so that none stays showing after the activity is
        // destroyed.
        if( customProgressDialog != null){
            if(customProgressDialog.isShowing()){
            	customProgressDialog.dismiss();
            }
            customProgressDialog = null;
        }
    }
    
    /**
     *异步执行加载数据
     */
    private class GetDataTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Posted from the worker thread; the handler shows the dialog on the main thread.
            handler.sendEmptyMessage(SHOW_DIALOG);
            try{
                dataList = db.getBrands();
            }catch(Throwable e){
                FileUtil.saveLog(LOGTAG + "onCreate|initDbError");
            }finally{
                // In finally so the list refresh and the dialog dismissal happen even when the
                // read throws; the handler processes the messages in the order they were sent.
                handler.sendEmptyMessage(INITVIEW);
                handler.sendEmptyMessage(DISMISS_DIALOG);
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
