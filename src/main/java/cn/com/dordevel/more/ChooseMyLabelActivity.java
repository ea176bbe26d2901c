/*
 * Shows a full-width window at the bottom of the screen where the user toggles up to five tags and
 * saves them. The tags arrive in the "data" extra. onCreate sets up two pieces of shared state
 * from the incoming beans: count, the number already selected, and submitData, the selected tag
 * names in order. Each tap in the grid goes through doChoose, which flips a bean's selected flag,
 * keeps count and submitData in step, and redraws the grid. Saving posts the names joined by
 * commas. On a true result the selected beans are moved to the front of the list, and the list is
 * returned under "result" with RESULT_OK.
 */
package cn.com.dordevel.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.UserTagsBean;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;
import cn.com.dordevel.widget.RequirementTableGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 选择我的标签
 * @ClassName: ChooseMyLabelActivity
 */
public class ChooseMyLabelActivity extends Activity implements View.OnClickListener {
    
    private TextView cancelView = null;
    
    private TextView saveView = null;
    
    private RequirementTableGridView labels_gv = null;
    
    /**
     * Reads dataList straight from the enclosing activity, so changes made by doChoose appear
     * after notifyDataSetChanged.
     */
    private TableAdapter adapter = null;
    
    /**
     * Tag beans shown in the grid, with selected == 1 meaning chosen. doChoose changes the flags
     * in place, and this same list, reordered, is sent back as the result.
     */
    private ArrayList<UserTagsBean> dataList = null;
    
    private LayoutInflater inflater = null;
    
    private CustomProgressDialog progressDialog = null;
    
    /**
     * Number of beans with selected == 1. doChoose refuses new selections once it reaches 5.
     */
    private int count = 0;

	/**
	 * Names of the selected tags in the order they were chosen. submit joins them, and the success
	 * handler uses this order to move beans to the front.
	 */
	private ArrayList<String> submitData;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_my_label);
        
        // Sizes the window to the screen width and its content height, and the next call pins it
        // to the bottom edge.
        getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        
        inflater = LayoutInflater.from(this);
        progressDialog = new CustomProgressDialog(this);
        
        // A missing extra gives null, which is replaced by an empty list so the adapter and the
        // loops below need no null checks.
        dataList = getIntent().getParcelableArrayListExtra("data");
        if (dataList == null) {
        	dataList = new ArrayList<UserTagsBean>();
		}
        
        // On a fresh instance the field is still null here, so a new list is made.
        if(submitData == null){
        	submitData = new ArrayList<String>();
		}else{
			submitData.clear();
		}
        // Example: beans A(1), B(0), C(1) give count 2 and submitData [A, C].
        for ( UserTagsBean bean : dataList) {
			if(bean.getSelected() == 1){
				count++;
				submitData.add(bean.getTag_name());
			}
		}
        initView();
    }
    
    private void initView() {
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        saveView = (TextView) findViewById(R.id.tv_save);
        saveView.setOnClickListener(this);
        labels_gv = (RequirementTableGridView) findViewById(R.id.labels_gv);
        adapter = new TableAdapter();
        labels_gv.setAdapter(adapter);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_cancel:
        	finish();
            break;
        case R.id.tv_save:
        	submit();
            break;

        default:
            break;
        }
    }
    
  @Override
    protected void onDestroy() {
    	// Dismisses a dialog that is still showing so it does not outlive its window. Nulling the
    	// field makes the null checks in the request callbacks skip the dialog if a response
    	// arrives after this point.
    	if(progressDialog != null && progressDialog.isShowing()){
    		progressDialog.dismiss();
    	}
    	progressDialog = null;
        super.onDestroy();
    }   
    
    private void submit (){
    	// Appends a trailing comma after each name, then cuts off the last character, so [A, C]
    	// becomes "A,C". With nothing selected the buffer is empty and tags is sent as an empty
    	// string.
    	StringBuffer sbf = new StringBuffer();
    	for (String tag : submitData) {
    		sbf.append(tag + ",");
		}
    	String tags = sbf.toString();
    	if(!StringUtils.isEmpty(tags)){
    		tags = tags.substring(0, tags.length()-1);
    	}else{
    		tags = "";
    	}
    	// The dialog is shown before the request is queued, and both callbacks below dismiss it.
    	progressDialog.setTouchAble(false);
		progressDialog.show();
		
		String url = ((GlobalVariable)getApplication()).getModifyGenderAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tags", tags);
		// A new request queue is built on every save.
		RequestQueue mQueue = Volley.newRequestQueue(this);
		// Method code 1 is POST in Volley's numbering, and params carries the single "tags" entry.
		GsonRequest<BaseJsonBean> gosnRequest = new GsonRequest<BaseJsonBean>(
				this, 1, url, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean baseBean) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// On a false result the dialog is dismissed and the window stays open with
						// the current choices.
						if (baseBean.isResult()) {
							Intent intent = new Intent();
							// Walks submitData from last to first and moves each matching bean to
							// index 0, which leaves the selected beans at the front in selection
							// order. Example: with submitData [A, C] and list [A, B, C], C moves
							// first, giving [C, A, B], then A moves, giving [A, C, B]. The break
							// stops at the first bean with that name.
							for (int i = submitData.size() - 1; i > -1; i--) {
								for (int j = 0; j < dataList.size(); j++) {
									if (StringUtils.equals(submitData.get(i), dataList.get(j).getTag_name())) {
										UserTagsBean bean = dataList.get(j);
										dataList.remove(j);
										dataList.add(0, bean);
										break;
									}
								}
							}
							// Returns the same list the grid showed, including the selected flags
							// as changed by doChoose.
							intent.putParcelableArrayListExtra("result", dataList);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// On failure only the dialog is closed; the selections stay as they are.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}, params);
		mQueue.add(gosnRequest);
    }
    
  @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MotionEvent.ACTION_DOWN == event.getAction() && isOutOfBounds(this, event) && getWindow().peekDecorView() != null) {
        }
        return super.onTouchEvent(event);
    }
    
    /**
     * Reports whether a touch lies outside the decor view by more than the system window touch
     * slop. With a slop of 16 and a view 400 wide, x = 420 counts as outside and x = 410 does not.
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int)event.getX();
        final int y = (int)event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth()+slop)) || (y > (decorView.getHeight()+slop));
    }
    
    /**
     * Renders each bean as a tag cell coloured by its selected flag. A fresh view is inflated on
     * each call, and each cell's click passes its position to doChoose.
     */
    private class TableAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final UserTagsBean bean = dataList.get(position);
            View view = inflater.inflate(R.layout.series_reputation_table_item, null);
            TextView contentCV = (TextView) view.findViewById(R.id.contentCB);
            contentCV.setText(bean.getTag_name());
            // Only 1 counts as selected; any other value gets the default style.
            if (1 == bean.getSelected()) {
            	contentCV.setBackgroundResource(R.drawable.requirement_table_item_bg_checked);
                contentCV.setTextColor(getResources().getColor(R.color.white));
            } else {
            	contentCV.setBackgroundResource(R.drawable.requirement_table_item_bg_default);
                contentCV.setTextColor(getResources().getColor(R.color.gray_color3));
            }
            contentCV.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                	doChoose(position);
                }
            });
            return view;
        }
        
    }
    
    /**
     * Toggles the bean at position and keeps count and submitData in step. Deselecting removes its
     * name. Selecting is allowed only while count is below 5; any earlier copy of the name is
     * removed before appending, so the name appears once, at the end. When count is already 5, a
     * tap on an unselected tag changes nothing.
     */
    private synchronized void doChoose(int position){
    	if(!dataList.isEmpty()){
    		UserTagsBean bean = dataList.get(position);
    		int index = submitData.indexOf(bean.getTag_name());
            // 已选中则取消选中
    		if (1 == bean.getSelected()) {
    			bean.setSelected(0);
    			count--;
    			if(-1 < index){
    				submitData.remove(index);
    			}
    		// 个数没超过值 可以选中
    		}else if (count < 5){
    			bean.setSelected(1);
    			count++;
    			if(-1 < index){
    				submitData.remove(index);
    			}
    			submitData.add(bean.getTag_name());
    		}
    		// Redraws every cell so the backgrounds match the new flags.
    		adapter.notifyDataSetChanged();
    	}
    }
}
