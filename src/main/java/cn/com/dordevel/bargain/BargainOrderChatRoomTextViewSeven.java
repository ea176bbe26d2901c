/*
 * Renders a chat entry announcing that a broker took the order, showing the broker's avatar and
 * nickname, creation time, car name, licence city, price, demand summary and a service marker. The
 * avatar's clicks go to the hosting BargainOrderChatRoomActivity, which can read this message from
 * the view's tag. The constructor stores the context before initView runs, and loadImage shows the
 * avatar when the shared loader returns it.
 */
package cn.com.dordevel.bargain;

import android.content.Context;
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
import cn.com.dordevel.util.AsyncImageLoader;

/**
 * <p>
 *     经纪人抢单
 * </p>
 */
public class BargainOrderChatRoomTextViewSeven extends FrameLayout {

    /**
     * Must be the BargainOrderChatRoomActivity hosting this view, because initView casts it to
     * that type as a click listener.
     */
    private Context context = null;

    public BargainOrderChatRoomTextViewSeven(Context context, BargainOrderChatBean.MessageBean messageBean) {
        super(context);
        this.context = context;
        initView(messageBean);
    }

    private void initView(BargainOrderChatBean.MessageBean message) {
        View view = LayoutInflater.from(context).inflate(R.layout.bargain_order_chatroom_textview_seven_layout, this);
        ImageView imageView = (ImageView) view.findViewById(R.id.avatar);
        // The message is stored as the tag so the shared listener can tell which entry's avatar
        // was tapped.
        imageView.setTag(message);
        // The cast throws if the context is any other class; the activity must implement
        // OnClickListener.
        imageView.setOnClickListener((BargainOrderChatRoomActivity)context);
        loadImage(message.getAvatar(), imageView);

        TextView salersName = (TextView) view.findViewById(R.id.tv_salersName);
        salersName.setText(message.getNickname());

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
        // The suffix "查看详情》" follows the demand summary; the summary must be non-null because its
        // length is the span start.
        SpannableString spannableStr = new SpannableString(demandStr + "查看详情》");
        // Only the suffix is blue; a 2-character summary gives a span from 2 to 7.
        spannableStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_color)),
        		demandStr.length(), spannableStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        demandView.setText(spannableStr);

        View serviceTV = view.findViewById(R.id.serviceTV);
        // The service marker is shown only for service messages and is otherwise GONE, so it
        // leaves no gap.
        if(message.is_service()){
            serviceTV.setVisibility(VISIBLE);
        }else {
            serviceTV.setVisibility(GONE);
        }
    }

    /**
     * Reaches the loader through a GlobalVariable cast of the application context. The avatar
     * becomes visible only in the callback, once a drawable exists.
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
