/*
 * Builds one chat-room entry from a message bean by inflating a fixed layout into this frame. It
 * fills in the buyer and sales avatars, the sales nickname, the creation time, the car series and
 * model, the licence city, the price and a demand summary. The constructor stores the context
 * first and then calls initView, which needs that field. loadImage fetches each avatar through the
 * application's shared loader and shows it once the drawable arrives.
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
 *     提交报价，提交需求
 * </p>
 */
public class BargainOrderChatRoomTextViewEight extends FrameLayout {

    /**
     * Must be assigned before initView runs, because inflation, colour lookup and the image loader
     * all go through it.
     */
    private Context context = null;

    public BargainOrderChatRoomTextViewEight(Context context, BargainOrderChatBean.MessageBean messageBean) {
        super(context);
        this.context = context;
        initView(messageBean);
    }

    private void initView(BargainOrderChatBean.MessageBean message) {
        // Passing this as root attaches the inflated layout to this frame and returns the frame,
        // so the lookups below search the attached views.
        View view = LayoutInflater.from(context).inflate(R.layout.bargain_order_chatroom_textview_eight_layout, this);
        ImageView imageView = (ImageView) view.findViewById(R.id.customer_avatar);
        // Two avatars are loaded independently, so either one can appear before the other.
        loadImage(message.getBuyer().getAvatar(), imageView);
        ImageView saleImageView = (ImageView) view.findViewById(R.id.sale_avatar);
        loadImage(message.getSales().getAvatar(), saleImageView);

        TextView salersName = (TextView) view.findViewById(R.id.sales_name);
        salersName.setText(message.getSales().getNickname());

        TextView timeView = (TextView) view.findViewById(R.id.tv_createTime);
        timeView.setText(message.getCreated_time());
        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        // Series and model are joined by one space; series "A" and model "B" show as "A B".
        nameView.setText(message.getModel().getSeries_name() + " " + message.getModel().getModel_name());
        TextView cityView = (TextView) view.findViewById(R.id.tv_city);
        cityView.setText("上牌城市：" + message.getDemand().getLicense_city_name());
        TextView priceView = (TextView) view.findViewById(R.id.tv_price);
        priceView.setText(message.getDemand().getPrice() + "元");
        TextView demandView = (TextView) view.findViewById(R.id.tv_demand);
        String demandStr = message.getDemand().getAll_extends_ex();
        // The text "查看详情》" is appended after the summary. The summary must not be null, because
        // its length gives the span start.
        SpannableString spannableStr = new SpannableString(demandStr + "查看详情》");
        // Only the appended text turns blue. For a 3-character summary the span covers indices 3
        // to 8 of the 8-character string.
        spannableStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_color)), demandStr.length(), spannableStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        demandView.setText(spannableStr);

        View serviceTV = view.findViewById(R.id.serviceTV);
        // The service marker is shown only when is_service is true. Otherwise it is GONE, so it
        // takes no layout space.
        if(message.is_service()){
            serviceTV.setVisibility(VISIBLE);
        }else{
            serviceTV.setVisibility(GONE);
        }

    }

    /**
     * The application context must be a GlobalVariable or the cast throws. This class's name is
     * passed as the loader's second argument, and the view is made visible and given the drawable
     * only inside the callback.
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
