/*
 * Renders a broker's quote entry in the chat. The layout depends on whether the message is
 * invalid: a gray one is inflated into this frame if so, a normal one otherwise. Either way the
 * avatar, time, car name, licence city, price and demand summary are filled in. Tapping the avatar
 * opens PersonalInfoActivity. The constructor stores the context before initView uses it, and
 * loadImage shows the avatar once the shared loader returns it.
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
 *     经纪人提交报价
 * </p>
 */
public class BargainOrderChatRoomTextViewFive extends FrameLayout {

    /**
     * Set in the constructor before initView, which needs it for inflation, resources, the loader
     * and starting activities.
     */
    private Context context = null;

    public BargainOrderChatRoomTextViewFive(Context context, 
    		BargainOrderChatBean.MessageBean messageBean) {
        super(context);
        this.context = context;
        initView(messageBean);
    }

    private void initView(BargainOrderChatBean.MessageBean message) {
    	
    	View view = null;
    	 // Invalid messages use the gray layout. Both layouts need the same view ids, because the
    	 // lookups below run whichever layout was chosen.
    	 if(message.is_invalid()){
         	view = LayoutInflater.from(context)
             		.inflate(R.layout.bargain_order_chatroom_textview_five_gray_layout, this);
         }else{
        	 view = LayoutInflater.from(context)
                     .inflate(R.layout.bargain_order_chatroom_textview_five_layout, this);
         }
    	
        ImageView imageView = (ImageView) view.findViewById(R.id.avatar);
        // The intent carries no extras, so the opened screen receives nothing from this message.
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
        nameView.setText(message.getModel().getSeries_name() + " " + message.getModel().getModel_name());
        TextView cityView = (TextView) view.findViewById(R.id.tv_city);
        cityView.setText("上牌城市：" + message.getDemand().getLicense_city_name());
        TextView priceView = (TextView) view.findViewById(R.id.tv_price);
        // The price is followed by "元"; a price of 1000 reads "1000元".
        priceView.setText(message.getDemand().getPrice() + "元");
        TextView demandView = (TextView) view.findViewById(R.id.tv_demand);
        String demandStr = message.getDemand().getAll_extends_ex();
        // The 5-character suffix "查看详情》" follows the summary; a 4-character summary gives a
        // 9-character string. The summary must be non-null, since its length is used below.
        SpannableString spannableStr = new SpannableString(demandStr + "查看详情》");
        // Only valid messages colour the suffix blue, from the summary's length to the end.
        // Invalid ones keep the layout's own text colour throughout.
        if (!message.is_invalid()) {
            spannableStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_color)), demandStr.length(), spannableStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        demandView.setText(spannableStr);
    }

    /**
     * The context's application object must be a GlobalVariable. The avatar becomes visible only
     * when the callback delivers a drawable.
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
