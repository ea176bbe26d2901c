/*
 * Renders province groups and their city children for an expandable list from the list given
 * through setData, and shows a check mark on each child whose name equals the string given through
 * initParams. Group and child rows reuse recycled views through holders stored as tags. Divider
 * visibility is chosen per row so that the first child of a group, the other children and the
 * bottom of the whole list each draw a different line. Group and child ids are plain positions.
 */
package cn.com.dordevel.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.InquiryCityBean;
import cn.com.dordevel.beans.InquiryProvinceBean;

import java.util.List;

/**
 * 城市选择Adapter
 *
 */
public class SelectInquiryCityAdapter extends BaseExpandableListAdapter
{
    /**
     * Null until setData; the count methods treat null as having no groups.
     */
    private List<InquiryProvinceBean> dataList;
    private Context          context;
    private LayoutInflater inflater = null;
    /**
     * Must be non-null before any child row is drawn, because getChildView calls contentEquals on
     * it; the activity passes "" when no city is preselected.
     */
    private String selected_city;

    public SelectInquiryCityAdapter(Context context)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }
    
    public void setData(List<InquiryProvinceBean> dataList)
    {
        this.dataList = dataList;
    }
    
    public void initParams(String selected_city)
    {
        this.selected_city = selected_city;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // A null or empty list yields null instead of indexing into it.
        return dataList != null&&dataList.size() > 0 ? dataList.get(groupPosition).getCities().get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Positions serve as ids, matching hasStableIds returning true.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return dataList != null&&dataList.size() > 0 ? dataList.get(groupPosition).getCities().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return dataList != null&&dataList.size() > 0 ? dataList.get(groupPosition) : null;
    }

    @Override
    public int getGroupCount()
    {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        String cityName = dataList.get(groupPosition).getCities().get(childPosition).getName();
        
        ChildHolder childHolder = null;
        
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.select_inquiry_city_child, null);
            childHolder = new ChildHolder();
            childHolder.selectedIv = (ImageView)convertView.findViewById(R.id.selectedIv);
            childHolder.cityTv = (TextView)convertView.findViewById(R.id.cityTv);
            childHolder.salesTv = (TextView)convertView.findViewById(R.id.salesTv);
            convertView.setTag(childHolder);
        }
        else
        {
            childHolder = (ChildHolder)convertView.getTag();
        }

        // Set on every call, because a recycled row may still show the previous row's check mark.
        if(selected_city.contentEquals(cityName))
        {
            childHolder.selectedIv.setVisibility(View.VISIBLE);
        }
        else
        {            
            childHolder.selectedIv.setVisibility(View.GONE);
        }
        childHolder.cityTv.setText(cityName);
        
        // Divider views are looked up on each call rather than cached in the holder.
        View childItemDividerLine = convertView.findViewById(R.id.childItemDividerLine);
        View groupDividerLine = convertView.findViewById(R.id.groupDividerLine);
        View lastItemDividerLine = convertView.findViewById(R.id.lastItemDividerLine);
        // E.g. in a group of three children, child 0 shows the group divider and children 1 and 2
        // show the child divider; if the group is the last one, child 2 also shows the bottom
        // line.
        if (childPosition == 0)
        {
            childItemDividerLine.setVisibility(View.GONE);
            groupDividerLine.setVisibility(View.VISIBLE);
        }
        else
        {
            childItemDividerLine.setVisibility(View.VISIBLE);
            groupDividerLine.setVisibility(View.GONE);
        }
        if (groupPosition == dataList.size() - 1 && isLastChild)
        {
            lastItemDividerLine.setVisibility(View.VISIBLE);
        }
        else
        {
            lastItemDividerLine.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        GroupHolder groupHolder = null;

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.select_inquiry_city_group, null);
            groupHolder = new GroupHolder();
            groupHolder.provinceTv = (TextView)convertView.findViewById(R.id.provinceTv);
            groupHolder.arrowIv = (ImageView)convertView.findViewById(R.id.arrowIv);
            convertView.setTag(groupHolder);
        }
        else
        {
            groupHolder = (GroupHolder)convertView.getTag();
        }
        
        groupHolder.provinceTv.setText(dataList.get(groupPosition).getName());
        if (isExpanded)
        {
            groupHolder.arrowIv.setBackgroundResource(R.drawable.arrow_up);
        }
        else
        {
            groupHolder.arrowIv.setBackgroundResource(R.drawable.arrow_down);
        }
        
        View lastItemDividerLine = convertView.findViewById(R.id.lastItemDividerLine);
        // The last group shows the bottom line only when collapsed; when expanded, its last child
        // draws that line instead.
        if (groupPosition == dataList.size() - 1 && !isExpanded)
        {
            lastItemDividerLine.setVisibility(View.VISIBLE);
        }
        else
        {
            lastItemDividerLine.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }
    
    /**
     * Caches the group row's views so getGroupView skips findViewById on recycled rows.
     */
    class GroupHolder
    {
        public TextView provinceTv;
        public ImageView arrowIv;
    }
    
    /**
     * Caches the child row's views so getChildView skips those lookups on recycled rows.
     */
    class ChildHolder
    {
        public ImageView selectedIv;
        public TextView cityTv;
        public TextView salesTv;
    }
}
