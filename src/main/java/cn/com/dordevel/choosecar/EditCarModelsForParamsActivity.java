/*
 * Lets the user choose which car models of one series to keep, from a checkbox list read from the
 * local database, and returns the choice to the calling screen. onCreate reads the caller's
 * earlier selection and the series id from the Intent and makes row taps toggle ids in result.
 * getDataFromDb then fills dataList, sets the starting selection and attaches the adapter. The
 * confirm menu item decides whether to finish with the new id list or with a plain RESULT_OK.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.CarModelsBean;
import cn.com.dordevel.util.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 参数配置中 编辑车型的Activity
 */
public class EditCarModelsForParamsActivity extends BaseFragmentActivity{
	private ListView listView = null;
	private EditCarModelsForParamsAdapter adapter = null;
	
	private DBHelper db = null;
	private String series_id = null;
	
	private List<CarModelsBean> dataList = null;
	/**
	 * Model ids chosen before this screen opened. When null or empty, getDataFromDb starts with
	 * every model of the series selected.
	 */
	private ArrayList<String> models_list  = null;
	//保存结果
	private ArrayList<String> result = null;
	private MenuItem confirmBtn = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_models_params);
		getActionBar().setTitle("编辑车型");
		models_list = getIntent().getStringArrayListExtra("models_list");
		series_id  = getIntent().getStringExtra("series_id");
		// The adapter is built on this same list, so it always reads the current selection.
		result = new ArrayList<String>();
		listView = (ListView) findViewById(R.id.carModelslistView);
		// A tap toggles the row's model id in result and redraws the checkboxes. For example, [a,
		// b] becomes [b] after tapping a, and [a, b] again after a second tap.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				String model_id = dataList.get(position).getId();
				if(result.contains(model_id)){
					result.remove(model_id);
				}else{
					result.add(model_id);
				}
				adapter.updateModels_list(result);
				adapter.notifyDataSetChanged();
			}
		});
		// getDataFromDb queries through db and attaches its adapter to listView, so both must be
		// set before it runs.
		db = DBHelper.getInstance(this);
		getDataFromDb();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		confirmBtn  = menu.add(Menu.NONE, 1, 0, "确定");
		confirmBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Id 1 is the confirm item added in onCreateOptionsMenu.
		case 1:
			if(result.size() == 0){
				//请至少选择一个车型
				messageDialog.showDialogMessage("请至少选择一个车型");
			}else if(result.size() == dataList.size()){
				// When the count equals the number of models, everything is selected, and the
				// screen finishes with no data Intent, just as in the unchanged case.
				setResult(RESULT_OK);
				finish();
			}else if(models_list != null && !models_list.isEmpty()){
				//原来不为空 
				if(models_list.size() == result.size()){
					//长度一样 查看内容是否发生变化
					boolean isChangedFlg = false;
					// Lists of equal size count as unchanged only if every earlier id is still
					// present. With a previous selection [a, b], the result [b, a] returns no
					// data, while [a, c] returns result.
					for(String modelsId:models_list){
						if(!result.contains(modelsId)){
							isChangedFlg = true;
							break;
						}
					}
					if(!isChangedFlg){
						//未发生变化
						setResult(RESULT_OK);
						finish();
					}else{
						//发生改变
						Intent data = new Intent();
						data.putStringArrayListExtra("result", result);
						setResult(RESULT_OK,data);
						finish();
					}
				}else{
					//发生改变
					Intent data = new Intent();
					data.putStringArrayListExtra("result", result);
					setResult(RESULT_OK,data);
					finish();
				}
				
			}else{
				//原来为空 
				Intent data = new Intent();
				data.putStringArrayListExtra("result", result);
				setResult(RESULT_OK,data);
				finish();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void getDataFromDb(){
		dataList = db.getModels(series_id);
		// A null from the database becomes an empty list, so getCount returns 0 and the size
		// comparison in onOptionsItemSelected still works.
		if(dataList == null){
			dataList = new ArrayList<CarModelsBean>();
		}
		// With earlier ids these become the starting selection; otherwise every id from dataList
		// is added.
		if(models_list != null && !models_list.isEmpty()){
			//有默认值 
			result.addAll(models_list);
		}else{
			//默认全部选中
			for(CarModelsBean bean:dataList){
				result.add(bean.getId());
			}
		}
		adapter = new EditCarModelsForParamsAdapter(this,result);
		adapter.setData(dataList);
		listView.setAdapter(adapter);
	}
}
