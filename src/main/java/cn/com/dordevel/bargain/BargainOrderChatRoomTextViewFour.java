/*
 * Renders a buyer's quote entry in the chat. A gray layout is inflated into this frame for invalid
 * messages and a normal one otherwise. The avatar, time, car name, licence city, price and demand
 * summary are then filled from the message bean. Tapping the avatar opens PersonalInfoActivity.
 * The context is saved by the constructor before initView reads it, and loadImage swaps in the
 * avatar drawable when the shared loader calls back.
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

/**
 * <p>
 *     买家提交报价
 * </p>
 */
public class BargainOrderChatRoomTextViewFour extends FrameLayout {

    /**
     * Holds the constructor's context; initView and loadImage both depend on it being set first.
     */
    private Context context = null;

    public BargainOrderChatRoomTextViewFour(Context context, 
    		BargainOrderChatBean.MessageBean messageBean) {
        super(context);
        this.context = context;
        initView(messageBean);
    }

    private void initView(BargainOrderChatBean.MessageBean message) {
    	
    	View view = null;
     
        // Choosing the gray layout for invalid messages changes only the look. Every id looked up
        // below must exist in both layouts, or findViewById returns null and the setText calls
        // throw.
        if(message.is_invalid()){
        	view = LayoutInflater.from(context)
            		.inflate(R.layout.bargain_order_chatroom_textview_four_gray_layout, this);
        }else{
        	view = LayoutInflater.from(context)
                    .inflate(R.layout.bargain_order_chatroom_textview_four_layout, this);
        }
        
        ImageView imageView = (ImageView) view.findViewById(R.id.avatar);
        // The click opens PersonalInfoActivity without any data from this message.
        imageView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent pensonalInfoIntent = new Intent(context, PersonalInfoActivity.class);
				context.startActivity(pensonalInfoIntent);				
			}
		});
        loadImage(message.getAvatar(), imageView);

        TextView timeView = (TextView) view.findViewById(R.id.tv_createTime);
        timeView.setText(message.getCreated_time());
        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        // Series name, one space, model name; an empty model name leaves a trailing space.
        nameView.setText(message.getModel().getSeries_name() + " " + message.getModel().getModel_name());
        TextView cityView = (TextView) view.findViewById(R.id.tv_city);
        cityView.setText("上牌城市：" + message.getDemand().getLicense_city_name());
        TextView priceView = (TextView) view.findViewById(R.id.tv_price);
        priceView.setText(message.getDemand().getPrice() + "元");
        TextView demandView = (TextView) view.findViewById(R.id.tv_demand);
        String demandStr = message.getDemand().getAll_extends_ex();
        // The suffix "查看详情》" is appended to the demand summary, whose length later marks where the
        // suffix begins.
        SpannableString spannableStr = new SpannableString(demandStr + "查看详情》");
        // The blue span is skipped for invalid messages so the whole text stays in the gray
        // layout's colour. For a 6-character summary, valid messages colour indices 6 to 11.
        if (!message.is_invalid()) {
            spannableStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_color)), demandStr.length(), spannableStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        demandView.setText(spannableStr);
    }

    /**
     * Casts the application context to GlobalVariable to reach its loader. Visibility and the
     * image are both set inside the callback, when the drawable is available.
     */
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
