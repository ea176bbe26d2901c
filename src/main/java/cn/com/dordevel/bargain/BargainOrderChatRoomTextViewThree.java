/*
 * Renders a closed-deal entry in the chat. A gray layout is used for invalid messages and a normal
 * one otherwise; the chosen layout is filled with the avatar, time, car name, licence city, price
 * and demand summary. Unlike the other entries, the summary is followed by "完善购车需求》", which is
 * coloured blue only for valid messages. Tapping the avatar opens PersonalInfoActivity. The
 * constructor saves the context before initView reads it.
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
 *     成交需求
 * </p>
 */
public class BargainOrderChatRoomTextViewThree extends FrameLayout {

	/**
	 * Holds the constructor's context, which initView and loadImage need to be set before they
	 * run.
	 */
	private Context context = null;

	public BargainOrderChatRoomTextViewThree(Context context,
			BargainOrderChatBean.MessageBean messageBean) {
		super(context);
		this.context = context;
		initView(messageBean);
	}

	private void initView(BargainOrderChatBean.MessageBean message) {
		View view = null;

		// Both layouts must define every id looked up below, because the lookups do not depend on
		// which layout was inflated.
		if (message.is_invalid()) {
			view = LayoutInflater.from(context).inflate(
					R.layout.bargain_order_chatroom_textview_three_gray_layout,
					this);
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.bargain_order_chatroom_textview_three_layout, this);
		}

		ImageView imageView = (ImageView) view.findViewById(R.id.avatar);
		// Opens PersonalInfoActivity without passing anything from this message.
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pensonalInfoIntent = new Intent(context,
						PersonalInfoActivity.class);
				context.startActivity(pensonalInfoIntent);
			}
		});
		loadImage(message.getAvatar(), imageView);

		TextView timeView = (TextView) view.findViewById(R.id.tv_createTime);
		timeView.setText(message.getCreated_time());
		TextView nameView = (TextView) view.findViewById(R.id.tv_name);
		nameView.setText(message.getModel().getSeries_name() + " "
				+ message.getModel().getModel_name());
		TextView cityView = (TextView) view.findViewById(R.id.tv_city);
		cityView.setText("上牌城市：" + message.getDemand().getLicense_city_name());
		TextView priceView = (TextView) view.findViewById(R.id.tv_price);
		priceView.setText(message.getDemand().getPrice() + "元");
		TextView demandView = (TextView) view.findViewById(R.id.tv_demand);
		String demandStr = message.getDemand().getAll_extends_ex();
		// The 7-character suffix "完善购车需求》" follows the summary. The summary must be non-null,
		// since its length sets the span start.
		SpannableString spannableStr = new SpannableString(demandStr
				+ "完善购车需求》");
		// Invalid messages skip the colour, leaving the suffix in the gray layout's text colour.
		// For a 4-character summary, valid messages colour indices 4 to 11.
		if (!message.is_invalid()) {
			spannableStr
					.setSpan(
							new ForegroundColorSpan(context.getResources()
									.getColor(R.color.blue_color)),
							demandStr.length(), spannableStr.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		demandView.setText(spannableStr);
	}

	/**
	 * The application context must be a GlobalVariable. Visibility and the drawable are set only
	 * when the loader's callback fires.
	 */
	private void loadImage(String url, final ImageView imageView) {
		((GlobalVariable) context.getApplicationContext())
				.getAsyncImageLoader().loadDrawable(url, getClass().getName(),
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Drawable imageDrawable) {
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageDrawable(imageDrawable);
							}
						});
	}

}
