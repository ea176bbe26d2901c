/*
 * Builds a chat row that either advertises bargaining results or shows a car model, with a button
 * that starts a bargain. getOriginView inflates a new row and fills the title and content from the
 * message's content list when present, otherwise from its model. It enables the button only for a
 * non-null bean. A button click logs an analytics event and asks BargainOrderChatRoomActivity to
 * open the bargain launch screen.
 */
package cn.com.dordevel.bargain;

import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BargainOrderChatBean.MessageBean;
import cn.com.dordevel.beans.BargainOrderChatBean.MessageContentBean;
import cn.com.dordevel.beans.BargainOrderChatBean.MessageModelBean;
import cn.com.dordevel.util.SpannableBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线咨询原生消息显示
 */
public class BargainChatOriginViewHolder//{{{
        implements 
            View.OnClickListener//{{{ 
{
    ////////////////////////////////////////////////////////////////////////////
    //成员属性定义///////////////////////////////////////////////////////////////

    // 标题
    private TextView titleText;
    // 内容
    private TextView contentText;
    // 按钮
    private TextView buttonText;
    // 绑定的Activity环境
    private BargainOrderChatRoomActivity activity;

    ////////////////////////////////////////////////////////////////////////////
    //构造函数定义///////////////////////////////////////////////////////////////

    public BargainChatOriginViewHolder(BargainOrderChatRoomActivity activity) {//{{{
        this.activity = activity;
    }//}}}
    
    ////////////////////////////////////////////////////////////////////////////
    //公共函数定义///////////////////////////////////////////////////////////////
    
    public View getOriginView(int position, View convertView, ViewGroup parent, MessageBean bean) {//{{{
        View view = null;
        view = LayoutInflater.from(activity).inflate(R.layout.bargain_chat_origin_item_layout, parent, false);
        titleText = (TextView)view.findViewById(R.id.origin_item_title_text);
        contentText = (TextView)view.findViewById(R.id.origin_item_content_text);
        buttonText = (TextView)view.findViewById(R.id.origin_item_button_text);
        // Cleared first so that a row built from a null bean has a button that does nothing. The
        // listener is added back only after the bean has been shown.
        buttonText.setOnClickListener(null);
        
        // 数据显示
        if (bean != null) {
            // 原生消息Component列表
            List<MessageContentBean> messageContentList = bean.getContent();
            // Component Model属性
            MessageModelBean messageModelBean = bean.getModel();           
            // The content list takes precedence, and the model is read only when the list is null.
            if (messageContentList != null) {//{{{
                String personNum = "";
                String moneyAmount = "";
                // The first two entries are the person count and the money amount. With fewer than
                // two, both stay empty and only the fixed words show. For example ["120", "35000"]
                // gives 已有 120 人通过看功能成功购车 and 共为购车用户节省 35000 元.
                if (messageContentList.size() >= 2) {
                    personNum = messageContentList.get(0).getContent();
                    moneyAmount = messageContentList.get(1).getContent();
                }
                
                // 标题显示
                configText(titleText, personNum, "已有 ", " 人通过看功能成功购车");

                // 内容显示
                configText(contentText, moneyAmount, "共为购车用户节省 ", " 元");            
            } else if (messageModelBean != null) {
                // 车型信息显示
                titleText.setText(messageModelBean.getSeries_name() + " " + messageModelBean.getModel_name());
                // Series and model name are joined with a space, and the city becomes the content.
                // If both the list and the model are null, the layout's own text remains.
                contentText.setText(messageModelBean.getCar_city());
            }//}}}
            
            // 添加点击事件
            buttonText.setOnClickListener(this);
        }
        
        return view;
    }//}}}

    ////////////////////////////////////////////////////////////////////////////
    //私有函数定义///////////////////////////////////////////////////////////////

    private void configText(TextView textView, String num, String word1, String word2) {//{{{
        // Builds the text from three styled runs. The fixed words before and after the number are
        // 15 dip and gray, and the number between them is 18 dip and orange. The true flag makes
        // the sizes device-independent.
        List<Object> wordStyleList = new ArrayList<>();
        wordStyleList.add(new AbsoluteSizeSpan(15, true));
        wordStyleList.add(new ForegroundColorSpan(activity.getResources().getColor(R.color.gray_color2)));
        
        List<Object> numStyleList = new ArrayList<>();
        numStyleList.add(new AbsoluteSizeSpan(18, true));
        numStyleList.add(new ForegroundColorSpan(activity.getResources().getColor(R.color.orange_color)));
       
        SpannableBuilder spannableBuilder = new SpannableBuilder();
        // Runs are added in display order: prefix, number, suffix. The prefix and suffix share one
        // style list.
        spannableBuilder.addSpanStyle(word1, wordStyleList);
        spannableBuilder.addSpanStyle(num, numStyleList);
        spannableBuilder.addSpanStyle(word2, wordStyleList);
        
        textView.setText(spannableBuilder.build());
    }//}}}

    private void onButtonClick() {//{{{
        // 友盟统计开始砍价点击
        ((GlobalVariable)activity.getApplication()).umengEvent(activity, "BARGAIN_BEGIN");
        
        // 参与看功能砍价
        activity.startBargainLaunchActivity();    
    }//}}}

    ////////////////////////////////////////////////////////////////////////////
    //覆盖函数定义///////////////////////////////////////////////////////////////
    
    @Override
    public void onClick(View v) {//{{{
        // Only the button is registered with this listener, so its id is the one case handled.
        switch (v.getId()) {
        case R.id.origin_item_button_text:
            onButtonClick();
            break;
        default:
            break;
        }
    }//}}}

}//}}}
