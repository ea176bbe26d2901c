/*
 * Builds the deposit message row of the bargain order chat room and handles its two taps.
 * getFaqView inflates a fresh row and fills the title and content with two-colour text through
 * configText. It also sets this holder as click listener for the accept toggle and the agreement
 * link. The accept flag is a field of the holder, so it carries over from one getFaqView call to
 * the next, and each toggle is reported to the activity through changePositiveEnabled. A tap on
 * the agreement logs an analytics event and opens the bean's agreement URL.
 */
package cn.com.dordevel.bargain;

import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BargainOrderChatBean;
import cn.com.dordevel.util.SpannableBuilder;

import java.util.ArrayList;
import java.util.List;

public class BargainChatDepositViewHolder implements View.OnClickListener {
    private BargainOrderChatRoomActivity activity;
    private TextView titleText;
    private TextView contentText;
    private View acceptLayout;
    private ImageView acceptImage;
    private TextView protocolText;
    private BargainOrderChatBean.MessageBean bean;
    /**
     * Starts checked, so a newly built row shows the selected icon; getFaqView reads this value
     * but never resets it.
     */
    private boolean selected = true;

    public BargainChatDepositViewHolder(BargainOrderChatRoomActivity activity) {
        this.activity = activity;
    }

    /**
     * Inflates a new view on every call and points the view fields at it, so only the most recent
     * row receives icon changes from onAcceptClick. With a null bean the row is returned unfilled
     * and without listeners.
     */
    public View getFaqView(int position, View convertView, ViewGroup parent,
                           BargainOrderChatBean.MessageBean bean) {

        View view = LayoutInflater.from(activity).inflate(
                R.layout.bargain_chat_deposit_item_layout, parent, false);
        titleText = (TextView) view
                .findViewById(R.id.deposit_item_title_text);
        contentText = (TextView) view
                .findViewById(R.id.deposit_item_content_text);
        acceptLayout = view.findViewById(R.id.deposit_item_accept_layout);
        acceptImage = (ImageView) view.findViewById(R.id.deposit_item_accept_image);
        protocolText = (TextView) view
                .findViewById(R.id.deposit_item_protocol_text);
        this.bean = bean;
        if (bean != null) {
            // Title: a gray prefix followed by the amount still owed in orange, both at 18sp.
            configText(titleText, "您还需支付", bean.getCustom_car_money() + "元",
                    18);
            // Content: the total, the amount already paid and the closing sentence in gray, then
            // the parenthesised note in orange, at 14sp.
            configText(
                    contentText,
                    "总计" + bean.getTotal_money() + "元取车定金（已支付" + bean.getMoney() + "元），"
                            + "定金可抵扣车款，买车达人将为您保留此车，期待您到店提车！",
                    "（如有违约不予退还）", 14);
            // The accept option is only clickable for order status 18 or 19
            if (bean.getOrder_status() == 18
                    || bean.getOrder_status() == 19) {
                acceptLayout.setOnClickListener(this);
            } else {
                acceptLayout.setOnClickListener(null);
            }
            if (selected) {
                acceptImage.setImageResource(R.drawable.ic_selected);
            } else {
                acceptImage.setImageResource(R.drawable.ic_unselected);
            }
            protocolText.setOnClickListener(this);
        }
        return view;
    }

    /**
     * Joins two strings into one styled text. Each half gets its own new size span, in dip units
     * because of the true flag, and its own colour span: gray for the first half and orange for
     * the second.
     */
    private void configText(TextView textView, String wording1, String wording2,
                            int fontSize) {
        List<Object> spans1 = new ArrayList<Object>();
        spans1.add(new AbsoluteSizeSpan(fontSize, true));
        spans1.add(new ForegroundColorSpan(activity.getResources().getColor(R.color.gray_color1)));
        List<Object> spans2 = new ArrayList<Object>();
        spans2.add(new AbsoluteSizeSpan(fontSize, true));
        spans2.add(new ForegroundColorSpan(activity.getResources().getColor(R.color.orange_color)));
        SpannableBuilder builder = new SpannableBuilder();
        builder.addSpanStyle(wording1, spans1);
        builder.addSpanStyle(wording2, spans2);
        textView.setText(builder.build());
    }

    private void onAcceptClick() {
        // Flips the flag, redraws the icon on the current row and reports the new state, so the
        // activity can enable or disable its positive action.
        selected = !selected;
        if (selected) {
            acceptImage.setImageResource(R.drawable.ic_selected);
        } else {
            acceptImage.setImageResource(R.drawable.ic_unselected);
        }
        activity.changePositiveEnabled(selected);
    }

    private void onProtocolClick() {
        // 友盟统计
        GlobalVariable globalVariable = (GlobalVariable) activity
                .getApplication();
        globalVariable.umengEvent(activity,
                "DEPOSIT_AGREEMENT_CLICK");
        // Reads the URL from the bean bound by the last getFaqView call; the listener is only
        // attached when that bean was non-null.
        activity.startProtocolWebActivity(bean.getDeposit_agreement_url());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deposit_item_accept_layout:
                // The listener is attached for status 18 or 19, but a tap only toggles when the
                // activity's current status is 18; at 19 the click does nothing.
                if (activity.getCurrStatus() == 18) {
                    onAcceptClick();
                }
                break;
            case R.id.deposit_item_protocol_text:
                onProtocolClick();
                break;
            default:
                break;
        }
    }
}
