/*
 * Renders a chat entry that shows a phone number. Besides the car summary, buyer and sales
 * avatars, sales nickname and service marker, it builds a line of extra content followed by the
 * phone number. Tapping that line opens the phone dialer with the number filled in. The
 * constructor stores the context before initView runs, and loadImage attaches each avatar when the
 * shared loader delivers it.
 */
package cn.com.dordevel.bargain;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BargainOrderChatBean;
import cn.com.dordevel.util.AsyncImageLoader;

/**
 * <p>
 *     电话显示消息
 * </p>
 */
public class BargainOrderChatRoomTextViewNine extends FrameLayout {

    /**
     * Set before initView because inflation, resources, the loader and the dial intent all use it.
     */
    private Context context = null;

    public BargainOrderChatRoomTextViewNine(Context context, BargainOrderChatBean.MessageBean messageBean) {
        super(context);
        this.context = context;
        initView(messageBean);
    }

    /**
     * The message is final so the click listener below can read its phone number.
     */
    private void initView(final BargainOrderChatBean.MessageBean message) {
        View view = LayoutInflater.from(context).inflate(R.layout.bargain_order_chatroom_textview_nine_layout, this);

        TextView extraContent = (TextView) view.findViewById(android.R.id.text2);
        // Text is extra content immediately followed by the phone number, with no separator. Extra
        // content must be non-null, because its length sets where the number starts.
        SpannableString spStr = new SpannableString(message.getExtra_content() + message.getExtra_phone());
        // The number is wrapped as a tel: URL span covering only the number part; content "Call "
        // with number "123" gives a span over indices 5 to 8.
        URLSpan phoneSpan = new URLSpan("tel:" + message.getExtra_phone());
        spStr.setSpan(phoneSpan, message.getExtra_content().length(), spStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A colour of -1 is 0xFFFFFFFF, opaque white in Android's ARGB ints, applied to the same
        // range as the phone span.
        spStr.setSpan(new ForegroundColorSpan(-1), message.getExtra_content().length(), spStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        extraContent.setText(spStr);
        // The whole text view handles taps, not just the number span.
        extraContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number prefilled but does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL,  
						Uri.parse("tel:"+message.getExtra_phone()));  
				context.startActivity(intent);
				
			}
		});
                
        ImageView imageView = (ImageView) view.findViewById(R.id.customer_avatar);
        // Buyer and sales avatars are requested separately and may arrive in either order.
        loadImage(message.getBuyer().getAvatar(), imageView);
        ImageView saleImageView = (ImageView) view.findViewById(R.id.sale_avatar);
        loadImage(message.getSales().getAvatar(), saleImageView);

        TextView salersName = (TextView) view.findViewById(R.id.sales_name);
        salersName.setText(message.getSales().getNickname());

        TextView timeView = (TextView) view.findViewById(R.id.tv_createTime);
        timeView.setText(message.getCreated_time());
        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        nameView.setText(message.getModel().getSeries_name() + " " + message.getModel().getModel_name());
        TextView cityView = (TextView) view.findViewById(R.id.tv_city);
        cityView.setText("上牌城市：" + message.getDemand().getLicense_city_name());
        TextView priceView = (TextView) view.findViewById(R.id.tv_price);
        priceView.setText(message.getDemand().getPrice() + "元");
        TextView demandView = (TextView) view.findViewById(R.id.tv_demand);
        String demandStr = message.getDemand().getAll_extends_ex();
        SpannableString spannableStr = new SpannableString(demandStr + "查看详情》");
        // The suffix "查看详情》" after the demand summary is coloured blue; the summary must be
        // non-null for its length to be taken.
        spannableStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_color)), demandStr.length(), spannableStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        demandView.setText(spannableStr);

        View serviceTV = view.findViewById(R.id.serviceTV);
        // The service marker is visible only for service messages; GONE otherwise, so it takes no
        // space.
        if (message.is_service()) {
            serviceTV.setVisibility(VISIBLE);
        } else {
            serviceTV.setVisibility(GONE);
        }

    }

    /**
     * Needs the application context to be a GlobalVariable. The loader is given this class's name,
     * and the view is shown only once a drawable arrives.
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
