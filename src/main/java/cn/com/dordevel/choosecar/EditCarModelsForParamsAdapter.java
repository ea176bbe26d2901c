/*
 * Draws one row per car model and ticks a row's checkbox when its id is in the shared selection
 * list. A divider and an engine group header appear on each row whose engine differs from the row
 * before it. The activity passes the selection in the constructor and through updateModels_list,
 * and the models through setData.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.CarModelsBean;

import java.util.List;

public class EditCarModelsForParamsAdapter extends BaseAdapter {
	private List<CarModelsBean> dataList;
	private LayoutInflater inflater = null;
	/**
	 * Ids of the checked models. getView only reads this list and never changes it.
	 */
	private List<String> models_list = null;
	public EditCarModelsForParamsAdapter(Context context,List<String> modelsList){
		inflater = LayoutInflater.from(context);
		this.models_list = modelsList;
	}
	public void setData(List<CarModelsBean> list){
		this.dataList = list;
	}
	@Override
	public int getCount() {
		// Until setData supplies a non-null list, no rows are shown.
		return dataList != null?dataList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return dataList != null ? dataList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CarModelsBean bean = dataList.get(position);
		// Every call inflates a new row; convertView is not reused.
		View view = inflater.inflate(R.layout.edit_models_params_item, null);
		TextView engineTv = (TextView) view.findViewById(R.id.engineTv);
		TextView nameTv = (TextView) view.findViewById(R.id.nameTv);
		TextView desTv = (TextView) view.findViewById(R.id.desTv);
		CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
		View dividerLine = view.findViewById(R.id.dividerLine);
		LinearLayout categoryLy = (LinearLayout) view.findViewById(R.id.categoryLy);
		
		
		String currentStr = bean.getEngine();
		String previewStr ;
		
		// The first row is compared with " ", so it gets a header unless its engine equals that
		// string. Engines [A, A, B] give headers on rows 0 and 2, so equal engines share one
		// header only when they are adjacent.
		if(position - 1 >=0){
			previewStr = dataList.get(position-1).getEngine();
		}else{
			previewStr = " ";
		}
		
		if(!previewStr.equalsIgnoreCase(currentStr)){
			//需要分割线和小标题
			dividerLine.setVisibility(View.VISIBLE);
			categoryLy.setVisibility(View.VISIBLE);
		}else{
			dividerLine.setVisibility(View.GONE);
			categoryLy.setVisibility(View.GONE);
		}
		
		engineTv.setText(bean.getVolume()+"升");
		nameTv.setText(bean.getYear()+"款 "+ bean.getName());
		desTv.setText(bean.getDrive_way()+" "+bean.getSpeed()+"挡"+bean.getTransmission()+" 指导价："+bean.getPrice()+"万");
		// The checkbox state is set from the id list on every draw, not from any earlier tap on
		// the box.
		if(models_list.contains(bean.getId())){
			cb.setChecked(true);
		}else{
			cb.setChecked(false);
		}
		return view;
	}
	
	/**
	 * This only replaces the reference; the caller must call notifyDataSetChanged to redraw the
	 * rows.
	 */
	public void updateModels_list(List<String> list){
		this.models_list = list ;
	}
	
	public static class ViewHolder{
		TextView engineTv;
		TextView nameTv;
		TextView desTv;
		CheckBox cb;
	}
}
