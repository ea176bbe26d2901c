/*
 * Renders a text message entry whose layout depends on two flags. A message from sales whose
 * sales-click flag is false gets one layout with a nickname and no avatar click. Every other
 * message gets a layout where tapping the avatar opens PersonalInfoActivity. The message's content
 * items are concatenated, skipping FAQ items, and a blue "查看详情》" link is appended only when the
 * order status is 4. The constructor stores the context before initView runs, and loadImage fills
 * the avatar asynchronously.
 */
package cn.com.dordevel.bargain;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BargainOrderChatBean;
import cn.com.dordevel.more.PersonalInfoActivity;
import cn.com.dordevel.util.AsyncImageLoader;

import java.util.List;

public class BargainOrderChatRoomTextViewOne extends FrameLayout {

    /**
     * Assigned before initView, which uses it for inflation, colours, the loader and starting
     * activities.
     */
    private Context context = null;

    public BargainOrderChatRoomTextViewOne(Context context, BargainOrderChatBean.MessageBean messageBean) {
        super(context);
        this.context = context;
        initView(messageBean);
    }

    private void initView(BargainOrderChatBean.MessageBean message) {
    	View view = null;				
		// is_sales true with is_sales_click false picks the ten layout; all other combinations
		// pick the one layout.
		if(message.isIs_sales() && !message.isIs_sales_click()){
			view = LayoutInflater.from(context).inflate(R.layout.bargain_order_chatroom_textview_ten_layout, this);
		}else{
			view = LayoutInflater.from(context).inflate(R.layout.bargain_order_chatroom_textview_one_layout, this);
		}
		
        ImageView imageView = (ImageView) view.findViewById(R.id.avatar);	
        // This condition is the exact negation of the layout test above, so only the one layout
        // gets an avatar click listener.
        if(!message.isIs_sales() || message.isIs_sales_click()){
        	imageView.setOnClickListener(new OnClickListener() {			
    			@Override
    			public void onClick(View v) {
    				Intent pensonalInfoIntent = new Intent(context, PersonalInfoActivity.class);
    				context.startActivity(pensonalInfoIntent);							
    			}
    		});
        }
                
        loadImage(message.getAvatar(), imageView);
        TextView timeView = (TextView) view.findViewById(R.id.tv_createTime);
        timeView.setText(message.getCreated_time());
        TextView contentView = (TextView) view.findViewById(R.id.tv_content);
        List<BargainOrderChatBean.MessageContentBean> contents = message.getContent();
        StringBuffer buffer = new StringBuffer();
        // The content list must be non-null for the loop. An empty list yields an empty string.
        for(BargainOrderChatBean.MessageContentBean messageContentBean:contents){
        	// FAQ items are dropped and the rest are joined with no separator; items "Hi", an FAQ,
        	// then "there" give "Hithere".
        	if(messageContentBean.getContent_type()!=BargainOrderChatBean.MessageContentBean.CONTENT_TYPE_FAQ){
        		buffer.append(messageContentBean.getContent());
        	}        	
        }
        
       // Only order status 4 gets the suffix. With empty content the text is just "查看详情》",
       // coloured from index 0 to 5.
       if(message.getOrder_status()==4){
    	   SpannableString spannableStr = new SpannableString(buffer.toString() + "查看详情》");
           spannableStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_color)), 
        		   buffer.length(), spannableStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           contentView.setText(spannableStr);
       }else{
    	   contentView.setText(buffer);
       }
        	              
        // Same test as the layout choice, so nick_name_tv is looked up only in the ten layout.
        if(message.isIs_sales() && !message.isIs_sales_click()){
        	TextView nick_name_tv = (TextView) view.findViewById(R.id.nick_name_tv);
        	nick_name_tv.setText(message.getNickname());
        }
        	
        
    }

    /**
     * The application context must be a GlobalVariable. The callback makes the avatar visible and
     * sets its drawable.
     */
    @SuppressWarnings("deprecation")
	private void loadImage(String url, final ImageView imageView){
        ((GlobalVariable) context.getApplicationContext()).getAsyncImageLoader().loadDrawable(url, getClass().getName(),
                new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageDrawable(imageDrawable);
                    }
                });
    }

}
