/*
 * Feeds FAQ question rows to a list view. It keeps its own list of FaqItemBean entries, which
 * setData replaces and addData extends. getView shows each entry's question text in an inflated
 * row and reuses recycled rows through a ViewHolder stored as the row's tag.
 */
package cn.com.dordevel.bargain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.FaqItemBean;

import java.util.ArrayList;
import java.util.List;

// 常见问题子类别列表//{{{
public class BargainChatFaqSubitemListAdapter//{{{
        extends BaseAdapter//{{{ 
{
    
    ////////////////////////////////////////////////////////////////////////////
    //常量定义///////////////////////////////////////////////////////////////////
    
    public static final String TAG = BargainChatFaqSubitemListAdapter.class.getSimpleName();
    
    ////////////////////////////////////////////////////////////////////////////
    //内部类定义/////////////////////////////////////////////////////////////////
    
    public class ViewHolder {
        /**
         * Holds the row's text view so a recycled row can be refilled without another findViewById
         * lookup.
         */
        public TextView contentText;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //成员属性定义///////////////////////////////////////////////////////////////
    
    // 列表内容
    private List<FaqItemBean> data = new ArrayList<>();
    // 绑定的Activity环境
    private Context context;
    
    
    ////////////////////////////////////////////////////////////////////////////
    //构造函数定义///////////////////////////////////////////////////////////////

    public BargainChatFaqSubitemListAdapter(Context context, List<FaqItemBean> data) {//{{{
        this.context = context;
        // Goes through setData, so a null list leaves the adapter empty instead of leaving the
        // field null.
        setData(data);
    }//}}}
    
    ////////////////////////////////////////////////////////////////////////////
    //数据设置///////////////////////////////////////////////////////////////////
    
    public void setData(List<FaqItemBean> data) {//{{{
        // Clearing first makes this a replacement. The old entries are dropped and the new list's
        // elements are copied into the adapter's own list, so a null argument leaves it empty.
        clearData();
        addData(data);
    }//}}}
    
    public List<FaqItemBean> getData() {//{{{
        // Returns the live internal list, not a copy, so changing it changes what the list shows
        // after the next notifyDataSetChanged.
        return data;
    }//}}}
    
    public void addData(List<FaqItemBean> data) {//{{{
        if (data != null) {
            // Null is ignored and duplicates are kept. Later adds to or removals from the caller's
            // list do not reach this one.
            this.data.addAll(data);
        }
    }//}}}
    
    public void clearData() {//{{{
        data.clear();
    }//}}}
    
    ////////////////////////////////////////////////////////////////////////////
    //覆盖函数定义///////////////////////////////////////////////////////////////

    @Override
    public int getCount() {//{{{
        return data.size();
    }//}}}

    @Override
    public Object getItem(int position) {//{{{
        return data.get(position);
    }//}}}

    @Override
    public long getItemId(int position) {//{{{
        // The id is the position itself. BargainChatFaqViewHolder relies on this when it uses the
        // click id as an index.
        return position;
    }//}}}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {//{{{
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bargain_chat_faq_subitem_item_layout, parent, false);
            holder = new ViewHolder();
            holder.contentText = (TextView)convertView.findViewById(R.id.faq_subitem_item_content_text);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder that was set as its tag when it was first
            // inflated.
            holder = (ViewHolder)convertView.getTag();
        }
        
        // 数据显示
        FaqItemBean itemBean = (FaqItemBean)getItem(position);
        if (itemBean != null) {
            holder.contentText.setText(itemBean.getQuestion());
        }
        
        return convertView;
    }//}}}

}//}}}
