/*
 * Builds the chat row that shows FAQ questions grouped under tabs. getFaqView inflates a tab
 * indicator and a list, finds the FAQ component in the message, and fills one tab title per
 * category. It then loads the selected category's questions into a
 * BargainChatFaqSubitemListAdapter. A tab click swaps the list to that category, writes the new
 * tab index back into the message bean and resizes the list. A question click logs an analytics
 * event and asks the host activity to add that question's answer. The fields hold the views, data
 * and bean of the most recently built row, and both click handlers act on those.
 */
package cn.com.dordevel.bargain;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BargainOrderChatBean.FaqContentBean;
import cn.com.dordevel.beans.BargainOrderChatBean.MessageBean;
import cn.com.dordevel.beans.BargainOrderChatBean.MessageContentBean;
import cn.com.dordevel.beans.FaqItemBean;
import cn.com.dordevel.util.ScreenExtUtils;
import cn.com.dordevel.widget.TabIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线咨询常见问题模板
 */
public class BargainChatFaqViewHolder//{{{
        implements
            TabIndicator.OnItemClickListener//{{{ 
            , AdapterView.OnItemClickListener//{{{
{
    ////////////////////////////////////////////////////////////////////////////
    //常量定义///////////////////////////////////////////////////////////////////
    
    // 列表项的高度
    private static final int ITEM_HEIGHT = 49;
    
    ////////////////////////////////////////////////////////////////////////////
    //成员属性定义///////////////////////////////////////////////////////////////

    // 标签页切换控件
    private TabIndicator indicator;
    // 问题列表
    private ListView listView;
    // 列表适配器
    private BargainChatFaqSubitemListAdapter adapter;
    // 问题标签列表数据;
    private List<FaqContentBean> faqContentList;
    // 绑定的Activity环境
    private BargainOrderChatRoomActivity activity;
    // 组合消息的Bean
    private MessageBean bean;

    ////////////////////////////////////////////////////////////////////////////
    //构造函数定义///////////////////////////////////////////////////////////////

    public BargainChatFaqViewHolder(BargainOrderChatRoomActivity activity) {//{{{
        this.activity = activity;
    }//}}}
    
    ////////////////////////////////////////////////////////////////////////////
    //公共函数定义///////////////////////////////////////////////////////////////
    
    public View getFaqView(int position, View convertView, ViewGroup parent, MessageBean bean) {//{{{
        View view = null;
        // A new layout is inflated on every call, and the view fields are reassigned to it.
        view = LayoutInflater.from(activity).inflate(R.layout.bargain_chat_faq_item_layout, parent, false);
        indicator = (TabIndicator)view.findViewById(R.id.faq_item_indicator);
        listView = (ListView)view.findViewById(R.id.faq_item_listview);
        
        // Kept so that a tab click can store the chosen tab back into this message.
        this.bean = bean;
        
        // 数据显示
        if (bean != null) {
            // 位置
            int tabPosition = bean.get_position();
            // 组合消息Component列表
            List<MessageContentBean> messageContentList = bean.getContent();
            // 常见问题Component
            MessageContentBean faqMessagecontentBean = null;
            // Only the first component of FAQ type is used. If there is none, the row is returned
            // with no tabs or questions filled in.
            for (MessageContentBean messageContentBean : messageContentList) {
                // 类型8为常见问题
                if (messageContentBean.getContent_type() == MessageContentBean.CONTENT_TYPE_FAQ) {
                    faqMessagecontentBean = messageContentBean;
                    break;
                }
            }
            
            if (faqMessagecontentBean != null) {
                // 问题标签列表
                faqContentList = faqMessagecontentBean.getFaq_content();
                // 问题标签页显示内容
                List<String> itemTitleList = new ArrayList<>();
                // 解析数据
                for (FaqContentBean faqContentBean : faqContentList) {
                    // There is one title per category, in list order, so tab index i maps to
                    // faqContentList.get(i).
                    itemTitleList.add(faqContentBean.getTitle());
                }
                
                // 初始化列表数据
                List<FaqItemBean> itemContentList = null;
                // 问题
                if (faqContentList.size() > tabPosition) {
                    // Reached only when the saved position is in range. With two categories, a
                    // saved position of 2 skips this block, itemContentList stays null and the
                    // adapter starts empty.
                    FaqContentBean faqContentBean = faqContentList.get(tabPosition);
                    if (faqContentBean != null) {
                        itemContentList = faqContentBean.getFaqs();
                    }
                }
                
                // 显示个数
                if (itemTitleList.size() == 1) {
                    // With a single category the indicator is told to show one tab; otherwise it
                    // keeps its own setting.
                    indicator.setVisibleTabCount(1);
                }
                // 添加点击事件
                indicator.setOnItemClickListener(this);
                indicator.setItemTitles(itemTitleList);
                // Restores the tab saved in the bean, so a rebuilt row reopens the category last
                // chosen.
                indicator.setPosition(tabPosition);
                
                // 列表初始化
                adapter = new BargainChatFaqSubitemListAdapter(activity, itemContentList);
                // This object handles question clicks and turns the click id back into an adapter
                // index.
                listView.setOnItemClickListener(this);
                listView.setAdapter(adapter);
                
                // 随着内容而进行高度拉伸
                changeViewPagerHeight(adapter.getCount());
            }
        }
        
        return view;
    }//}}}

    ////////////////////////////////////////////////////////////////////////////
    //私有函数定义///////////////////////////////////////////////////////////////

    // 改变高度
    private void changeViewPagerHeight(int itemNum) {//{{{
        // Stretches the list to hold every row: the converted 49-unit item height times the count.
        // For example, 98 px per item and 3 questions gives 294 px, and zero questions gives a
        // height of 0.
        listView.getLayoutParams().height = ScreenExtUtils.dpToPxInt(activity, (float) ITEM_HEIGHT) * itemNum;
    }//}}}
    
    // 标签点击事件
    private void onIndicatorItemClick(int position) {//{{{
        // 初始化列表数据
        List<FaqItemBean> itemList = null;
        // The position comes from the indicator, whose titles were built one per entry of
        // faqContentList.
        if (faqContentList.size() > 0) {
            FaqContentBean faqContentBean = faqContentList.get(position);
            if (faqContentBean != null) {
                itemList = faqContentBean.getFaqs();
            }
        }
        
        // 显示问题
        adapter.setData(itemList);
        // setData only replaces the data; this call makes the list redraw with the new category's
        // questions.
        adapter.notifyDataSetChanged();
        
        // 同时修改Bean的Faq问题显示位置
        if (bean != null) {
            // Stored in the message bean so that getFaqView opens on the same tab when it rebuilds
            // this row.
            bean.set_position(position);
        }
        
        // 随着内容修改高度
        changeViewPagerHeight(adapter.getCount());
    }//}}}
    
    // 列表点击事件
    private void onListItemClick(int position) {//{{{
        // Negative ids are ignored. Otherwise the id equals the adapter position, because the
        // adapter's getItemId returns the position.
        if (position >= 0) {
            // 友盟统计问题点击
            ((GlobalVariable)activity.getApplication()).umengEvent(activity, "QUESTION_CLICK");
            
            FaqItemBean itemBean = (FaqItemBean)adapter.getItem(position);
            // 问题id
            String faqId = itemBean.getFaq_id();
            // 添加问题回答
            activity.executeAddFaqAnswer(faqId);
        }
    }//}}}

    ////////////////////////////////////////////////////////////////////////////
    //覆盖函数定义///////////////////////////////////////////////////////////////
    
    @Override
    public void onItemClick(View view, int position) {//{{{
        // The indicator reports the tapped tab index, which selects the category whose questions
        // are shown.
        onIndicatorItemClick(position);
    }//}}}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//{{{
        // The adapter's getItemId returns the position, so the id converts straight back to an
        // index into its data.
        onListItemClick((int)id);
    }//}}}


}//}}}
