/*
 * Backs the expandable result list: each group is one RequirementResultModelsBean that shows a
 * series logo, a name and a model count, and its children are that bean's car models with year,
 * name, drive way, gears and guide price. The activity passes and extends the list through setData
 * and getData, and the adapter keeps the same list reference, so changes show after
 * notifyDataSetChanged. Group and child ids are simply their positions.
 */
package cn.com.dordevel.choosecar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.CarModelsBean;
import cn.com.dordevel.beans.RequirementResultModelsBean;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;

import java.util.ArrayList;

public class RequirementResultListAdapter extends BaseExpandableListAdapter{
	
	private Context context=null;
	/**
	 * Null until the first setData; the count methods treat null as an empty list.
	 */
	private ArrayList<RequirementResultModelsBean> dataList=null;
	private LayoutInflater  inflater=null;
	
	public RequirementResultListAdapter(Context context){
		this.context=context;
		inflater=LayoutInflater.from(context);
	}

	public void setData(ArrayList<RequirementResultModelsBean> dataList){
		this.dataList=dataList;
	}
	
	public ArrayList<RequirementResultModelsBean> getData(){
		return this.dataList;
	}
	
	public int getCount() {
		return dataList!=null?dataList.size():0;
	}

	public int getSectionCount() {
		return dataList!=null?dataList.size():0;
	}
	
	/**
	 * Takes the application-wide loader from GlobalVariable, so context must be an Activity whose
	 * Application is a GlobalVariable; the image is shown only once the drawable arrives.
	 */
	private void loadImage(String url,final ImageView imageView){
		AsyncImageLoader asyncImageLoader=((GlobalVariable)((Activity) RequirementResultListAdapter.this.context).getApplication()).getAsyncImageLoader();
		asyncImageLoader.loadDrawable(url, getClass().getName(), new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null for a null or empty list; otherwise both positions must be in range.
		return this.dataList!=null && this.dataList.size()>0 ?this.dataList.get(groupPosition).getCarModelsBeans().get(childPosition):null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.dataList!=null && this.dataList.size()>0 ? this.dataList.get(groupPosition).getCarModelsBeans().size():0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.dataList!=null && this.dataList.size()>0 ?this.dataList.get(groupPosition):null;
	}

	@Override
	public int getGroupCount() {
		return this.dataList!=null? this.dataList.size():0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call rather than reusing convertView.
		CarModelsBean carModelsBean=this.dataList.get(groupPosition).getCarModelsBeans().get(childPosition);
		convertView=inflater.from(context).inflate(R.layout.requirement_result_child, null);
		
		TextView carModelsTv=(TextView)convertView.findViewById(R.id.modelsNameTv);
		TextView driveWayTv=(TextView)convertView.findViewById(R.id.driveWayTv);
		
		carModelsTv.setText(carModelsBean.getYear()+"款 "+carModelsBean.getName());
		// The price is formatted by Util.formatNumber with arguments 2 and 2 and then suffixed
		// with the 万 unit.
		driveWayTv.setText(carModelsBean.getDrive_way()+" "+carModelsBean.getSpeed()+"挡 "+"指导价："+Util.formatNumber(carModelsBean.getPrice(),2,2)+"万");
		
		View groupDividerLine=convertView.findViewById(R.id.groupDividerLine);
		// The divider is shown only above the first model of each group.
		if(0==childPosition){
			groupDividerLine.setVisibility(View.VISIBLE);
		}else{
			groupDividerLine.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		convertView=inflater.from(context).inflate(R.layout.requirement_result_group, null);
		
        ImageView car_logo =(ImageView)convertView.findViewById(R.id.car_logo);
        TextView  carSeriesTv=(TextView)convertView.findViewById(R.id.seriesNameTv);
        TextView  countTv=(TextView)convertView.findViewById(R.id.countTv);
        ImageView arrowIv=(ImageView)convertView.findViewById(R.id.arrowIv);
	 	
	 	loadImage(dataList.get(groupPosition).getCarSeriesBean().getLogo(), car_logo);
	 	carSeriesTv.setText(dataList.get(groupPosition).getCarSeriesBean().getName());
	 	countTv.setText("共找到"+dataList.get(groupPosition).getCarModelsBeans().size()+"款车型");
	 	
	 	// The arrow follows the expansion state, replacing the group indicator the activity
	 	// removed.
	 	if(isExpanded){
	 		arrowIv.setBackgroundResource(R.drawable.ic_arrow_up);
	 	}else{
	 		arrowIv.setBackgroundResource(R.drawable.ic_arrow_down);
	 	}
	 	
		return convertView;
	}

}
