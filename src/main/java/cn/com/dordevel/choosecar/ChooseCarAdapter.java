/*
 * Backs a grid of selectable text options, drawing each with a selected or normal background and
 * text colour according to its ItemBean's checked flag. It keeps a reference to the list given in
 * the constructor and changes that list in place through setData, addData and clearData. getView
 * recycles cells through a ViewHolder stored as the view tag.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dordevel.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseCarAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor replaces this initial list; every later change goes to the caller's list.
     */
    private List<ChooseCarActivity.ItemBean> data = new ArrayList<ChooseCarActivity.ItemBean>();

    public ChooseCarAdapter(Context context, List<ChooseCarActivity.ItemBean> data) {
        super();
        this.context = context;
        this.data = data;
    }

    /**
     * Clears, then appends, so the stored list object stays the same; callers still need to call
     * notifyDataSetChanged.
     */
    public void setData(List<ChooseCarActivity.ItemBean> data){
        this.clearData();
        this.addData(data);
    }

    public List<ChooseCarActivity.ItemBean> getData() {
        return data;
    }

    public void addData(List<ChooseCarActivity.ItemBean> data){
        // A null list adds nothing.
        if(data != null){
            this.data.addAll(data);
        }
    }

    public void clearData(){
        this.data.clear();
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	ViewHolder viewHolder = null;
        // A cell is inflated only when no recycled view is offered; the holder saved as the tag
        // avoids repeated findViewById calls on reuse.
        if (convertView == null) {
        	convertView = LayoutInflater.from(context).inflate(R.layout.choose_car_gridview_item, parent, false);
        	viewHolder = new ViewHolder();
        	viewHolder.itemLayout = convertView.findViewById(R.id.choose_item_layout);
        	viewHolder.itemText = (TextView) convertView.findViewById(R.id.choose_item_text);
        	convertView.setTag(viewHolder);
        }else{
        	viewHolder = (ViewHolder) convertView.getTag();
        }

        ChooseCarActivity.ItemBean item = (ChooseCarActivity.ItemBean) getItem(position);
        if( item != null ) {
        	viewHolder.itemText.setText(item.getText());

        	// Checked cells get the selected background with white text; the others get the normal
        	// background with gray text.
        	if (item.isChecked()) {
        		viewHolder.itemLayout.setBackgroundResource(R.drawable.choose_car_item_selected);
        		viewHolder.itemText.setTextColor(context.getResources().getColor(R.color.white));
        	} else {
        		viewHolder.itemLayout.setBackgroundResource(R.drawable.choose_car_item_normal);
        		viewHolder.itemText.setTextColor(context.getResources().getColor(R.color.gray_color3));
        	}
        }
        return convertView;
    }
    
    public class ViewHolder {
    	private View itemLayout;
    	private TextView itemText;
    }

}
