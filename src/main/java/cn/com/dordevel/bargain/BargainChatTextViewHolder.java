/*
 * Builds one chat row per getTextView call. Each call inflates a new row layout and stores the
 * row's child views and the message in fields. It then sets up the seller or buyer side and shows
 * one of three bodies (emoticon, red packet or text), chosen from the type of the message's first
 * content item. The holder is also the click listener for the rows it sets up; the seller, buyer
 * and emoticon handlers read the bean field, which holds the message from the most recent
 * getTextView call. Emoticons are read from bundled assets first, and otherwise fetched through
 * the application's AsyncImageLoader, with the fetched bitmap written to the activity's disk
 * cache.
 */
package cn.com.dordevel.bargain;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BargainOrderChatBean;
import cn.com.dordevel.beans.BargainOrderChatBean.MessageContentBean;
import cn.com.dordevel.beans.BargainOrderChatBean.MessageContentExtendsBean;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.BitmapUtil;
import cn.com.dordevel.util.DiskLruCacheHelper;
import cn.com.dordevel.util.IOExtUtils;
import cn.com.dordevel.util.ScreenExtUtils;
import cn.com.dordevel.util.SpannableBuilder;
import cn.com.dordevel.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class BargainChatTextViewHolder implements View.OnClickListener {
    public static final String TAG = BargainChatTextViewHolder.class.getSimpleName();

    private View sellerLayout;
    private ImageView sellerAvatarsImage;
    private TextView sellerNameText;
    private View buyerLayout;
    private ImageView buyerAvatarsImage;
    private TextView buyerNameText;
    private View contentLayout;
    private View packetLayout;
    private View emoticonLayout;
    private TextView timeText;
    private TextView contentText;
    private TextView messageText;
    private TextView tipsText;
    private ImageView emoticonImage;
    private ProgressBar ic_send_emoticon_sending;
    private View ic_send_emoticon_failed;
    private View serviceTV;

    /**
     * Message bound by the latest getTextView call; every config method and the seller, buyer and
     * emoticon click handlers read it, so it must be set before configDefaultView runs.
     */
    private BargainOrderChatBean.MessageBean bean;
    /**
     * Supplies resources, the image loader, the emoticon disk cache, and the navigation and send
     * actions the click handlers trigger.
     */
    private BargainOrderChatRoomActivity activity;

    public BargainChatTextViewHolder(BargainOrderChatRoomActivity activity) {
        this.activity = activity;
    }

    /**
     * Always inflates a fresh view and ignores convertView. When the message is null or has no
     * content, the row is returned with only the visibilities its layout XML defines, and nothing
     * is bound.
     */
    public View getTextView(final int position, View convertView, ViewGroup parent,
                            BargainOrderChatBean.MessageBean bean) {
        // Passing parent with attachToRoot false gives the row layout params that suit parent
        // without adding the row to it.
        View textView = LayoutInflater.from(activity).inflate(R.layout.bargain_chat_text_item_layout, parent,
                false);
        sellerLayout = textView.findViewById(R.id.bargain_chat_item_seller_layout);
        sellerAvatarsImage = (ImageView) textView.findViewById(R.id.bargain_chat_item_selleravatars_image);
        sellerNameText = (TextView) textView.findViewById(R.id.bargain_chat_item_sellername_text);
        buyerLayout = textView.findViewById(R.id.bargain_chat_item_buyer_layout);
        buyerAvatarsImage = (ImageView) textView.findViewById(R.id.bargain_chat_item_buyeravatars_image);
        buyerNameText = (TextView) textView.findViewById(R.id.bargain_chat_item_buyername_text);
        timeText = (TextView) textView.findViewById(R.id.bargain_chat_item_time_text);
        contentLayout = textView.findViewById(R.id.bargain_chat_item_content_layout);
        contentText = (TextView) textView.findViewById(R.id.bargain_chat_item_content_text);
        packetLayout = textView.findViewById(R.id.bargain_chat_item_packet_layout);
        messageText = (TextView) textView.findViewById(R.id.bargain_chat_item_message_text);
        tipsText = (TextView) textView.findViewById(R.id.bargain_chat_item_tips_text);
        emoticonLayout = textView.findViewById(R.id.bargain_chat_item_emoticon_layout);
        emoticonImage = (ImageView) textView.findViewById(R.id.bargain_chat_item_emoticon_image);
        ic_send_emoticon_sending = (ProgressBar) textView.findViewById(R.id.ic_send_emoticon_sending);
        ic_send_emoticon_failed = textView.findViewById(R.id.ic_send_emoticon_failed);
        serviceTV = textView.findViewById(R.id.serviceTV);

        this.bean = bean;

        /* 首先检查数据完整性 */
        if (bean == null || bean.getContent() == null || bean.getContent().isEmpty()) {
            return textView;
        }

        /* 获取当前对象的内容 */
        boolean isSeller = bean.isIs_sales();
        List<MessageContentBean> contentList = bean.getContent();
        // Only the first content item decides which body is shown; the text body still
        // concatenates the other items.
        MessageContentBean contentBean = contentList.get(0);

        /* 显示默认视图 */
        configDefaultView(isSeller);

        /* 显示特殊视图 */
        switch (contentBean.getContent_type()) {
            case MessageContentBean.CONTENT_TYPE_EMOTICON:
                configEmoticonLayout(isSeller, contentBean, this.bean.getSendEmoticonStatus(),
                        this.bean.getSendEmoticonTime());
                break;
            case MessageContentBean.CONTENT_TYPE_PACKET:
                configPacketLayout(isSeller, contentBean);
                break;
            default:
                configContentLayout(isSeller, contentList);
                break;
        }

        return textView;
    }

    /**
     * Seller messages go on the left and buyer messages on the right. The unused side is set
     * INVISIBLE rather than GONE, so it still takes up space in the row. Only the visible side
     * gets the click listener.
     */
    private void configDefaultView(boolean isSeller) {
        if (isSeller) {
            sellerLayout.setVisibility(View.VISIBLE);
            sellerLayout.setOnClickListener(this);
            loadImage(bean.getAvatar(), sellerAvatarsImage);
            if (bean.is_service()) {
                serviceTV.setVisibility(View.VISIBLE);
            } else {
                serviceTV.setVisibility(View.GONE);
            }
            sellerNameText.setText(bean.getNickname());

            buyerLayout.setVisibility(View.INVISIBLE);
            timeText.setGravity(Gravity.LEFT);
        } else {
            sellerLayout.setVisibility(View.INVISIBLE);

            buyerLayout.setVisibility(View.VISIBLE);
            buyerLayout.setOnClickListener(this);
            loadImage(bean.getAvatar(), buyerAvatarsImage);
            // The buyer side shows the fixed label 我 instead of the message's nickname.
            buyerNameText.setText("我");
            timeText.setGravity(Gravity.RIGHT);
        }

        timeText.setText(bean.getCreated_time());
    }

    /**
     * Joins the text of every content item, in order and with no separator, skipping FAQ, emoticon
     * and packet items. For example, items "Hi" and "there" give "Hithere". An empty result still
     * shows an empty bubble.
     */
    private void configContentLayout(boolean isSeller, List<MessageContentBean> contentList) {
        StringBuilder builder = new StringBuilder();
        if (contentList != null) {
            for (MessageContentBean contentBean : contentList) {
                if (contentBean.getContent_type() != MessageContentBean.CONTENT_TYPE_FAQ
                        && contentBean.getContent_type() != MessageContentBean.CONTENT_TYPE_EMOTICON
                        && contentBean.getContent_type() != MessageContentBean.CONTENT_TYPE_PACKET) {
                    builder.append(contentBean.getContent());
                }
            }
        }
        if (isSeller) {
            contentLayout.setVisibility(View.VISIBLE);
            contentLayout.setBackgroundResource(R.drawable.bargain_chat_item_bubble_left_selector);

            // The cast requires contentLayout's parent to be a LinearLayout; setting the params
            // again applies the new gravity.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            contentLayout.setLayoutParams(layoutParams);

            packetLayout.setVisibility(View.GONE);
            emoticonLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            contentLayout.setBackgroundResource(R.drawable.bargain_chat_item_bubble_right_selector);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            contentLayout.setLayoutParams(layoutParams);

            packetLayout.setVisibility(View.GONE);
            emoticonLayout.setVisibility(View.GONE);
        }

        // When the order status is 4 and the first item's type is 11, the text is shown gray with
        // a blue 查看详情》 suffix. In every other case it is plain text.
        if (bean.getOrder_status() == 4
                && contentList.get(0).getContent_type() == 11) {
            configContentText(contentText, builder.toString(), "查看详情》");
        } else {
            contentText.setText(builder.toString());
            // For type 12, only the first "#sign-service-gift#" marker is swapped for a 15dp icon.
            // For "ok#sign-service-gift#", start is 2 and the span ends at 2+19=21.
            if (contentList.get(0).getContent_type() == 12) {
                int start = StringUtils.indexOf(contentText.getText().toString(), "#sign-service-gift#");
                if (0 <= start) {
                    Drawable giftDraw = activity.getResources().getDrawable(R.drawable.ic_sales_service);
                    Util.replaceImageBySpannable(contentText, giftDraw,
                            Util.dipTopx(15, activity.getResources().getDisplayMetrics().density),
                            Util.dipTopx(15, activity.getResources().getDisplayMetrics().density), start,
                            start + "#sign-service-gift#".length());
                }
            }
        }
    }

    /**
     * When content_extends is null, this returns before changing any visibility, so the row keeps
     * its inflated layout. Seller emoticons sit on the left and show no send state. Buyer
     * emoticons sit on the right, centered vertically, and show the send indicators.
     */
    private void configEmoticonLayout(boolean isSeller, MessageContentBean contentBean, int emoticonStatus,
                                      long sendEmoticonTime) {
        MessageContentExtendsBean contentExtendsBean = contentBean.getContent_extends();
        if (contentExtendsBean == null) {
            return;
        }

        if (isSeller) {
            contentLayout.setVisibility(View.GONE);
            packetLayout.setVisibility(View.GONE);
            emoticonLayout.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emoticonLayout.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;

            emoticonLayout.setLayoutParams(layoutParams);
        } else {
            contentLayout.setVisibility(View.GONE);
            packetLayout.setVisibility(View.GONE);
            emoticonLayout.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emoticonLayout.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            emoticonLayout.setLayoutParams(layoutParams);

            // The retry click is wired only while the send has failed; onEmoticonItemClick checks
            // the status again when clicked.
            if (BargainOrderChatBean.MessageBean.SEND_EMOTICON_STATUS_FAILED == bean.getSendEmoticonStatus()) {
                emoticonLayout.setOnClickListener(this);
            }

            // When the send time is zero or less, or the status matches none of the three cases,
            // the sending and failed indicators stay as the layout defines them.
            if (0 < sendEmoticonTime) {
                switch (emoticonStatus) {
                    case BargainOrderChatBean.MessageBean.SEND_EMOTICON_STATUS_SUCCESS:
                        // 发送成功，设置为默认状态
                        ic_send_emoticon_sending.setVisibility(View.GONE);
                        ic_send_emoticon_failed.setVisibility(View.GONE);
                        break;
                    case BargainOrderChatBean.MessageBean.SEND_EMOTICON_STATUS_FAILED:
                        // 发送失败，设置为失败状态
                        ic_send_emoticon_sending.setVisibility(View.GONE);
                        ic_send_emoticon_failed.setVisibility(View.VISIBLE);
                        break;
                    case BargainOrderChatBean.MessageBean.SEND_EMOTICON_STATUS_SENDING:
                        // 正在发送，设置为进度条显示
                        ic_send_emoticon_sending.setVisibility(View.VISIBLE);
                        ic_send_emoticon_failed.setVisibility(View.GONE);
                        break;
                }
            }
        }

        // 加载表情
        final DiskLruCacheHelper cacheHelper = getEmoticonCacheHelper();
        // 首先检查内置表情资源中是否存在该图片
        Bitmap cacheBitmap = getEmoticon(contentExtendsBean.getNo());
        if (cacheBitmap != null) {
            emoticonImage.setImageBitmap(cacheBitmap);
        } else {
            loadImage(contentExtendsBean.getUrl(), emoticonImage, cacheHelper, contentExtendsBean.getNo());
        }
    }

    /**
     * Sellers and buyers get the same packet setup except for the bubble background. Padding is
     * 18dp left and right and 15dp top and bottom, converted to pixels.
     */
    private void configPacketLayout(boolean isSeller, MessageContentBean contentBean) {

        MessageContentExtendsBean contentExtendsBean = contentBean.getContent_extends();
        if (contentExtendsBean == null) {
            return;
        }
        int paddingTopAndBottom = ScreenExtUtils.dpToPxInt(activity, 15);
        int paddingLeft = ScreenExtUtils.dpToPxInt(activity, 18);
        if (isSeller) {

            contentLayout.setVisibility(View.GONE);
            emoticonLayout.setVisibility(View.GONE);

            packetLayout.setVisibility(View.VISIBLE);
            // 红包可以点击
            packetLayout.setOnClickListener(this);
            packetLayout.setBackgroundResource(R.drawable.bargain_chat_item_bubble_packet_left_selector);
            packetLayout.setPadding(paddingLeft, paddingTopAndBottom, paddingLeft, paddingTopAndBottom);

        } else {
            contentLayout.setVisibility(View.GONE);
            emoticonLayout.setVisibility(View.GONE);

            packetLayout.setVisibility(View.VISIBLE);
            // 红包可以点击
            packetLayout.setOnClickListener(this);
            packetLayout.setBackgroundResource(R.drawable.bargain_chat_item_bubble_packet_right_selector);
            packetLayout.setPadding(paddingLeft, paddingTopAndBottom, paddingLeft, paddingTopAndBottom);
        }

        // The tag carries the packet id; onPacketClick reads it back from the clicked view and
        // passes it on as a string.
        packetLayout.setTag(Integer.valueOf(contentExtendsBean.getRed_id()));
        messageText.setSingleLine(true);
        // valueOf("END") resolves to TruncateAt.END, so a long title is cut to one line ending in
        // an ellipsis.
        messageText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        messageText.setText(contentExtendsBean.getTitle());
        tipsText.setText(contentExtendsBean.getTips());
    }

    /**
     * Each part gets its own span list: both are 16dp (the true flag means dip units), the prefix
     * gray and the suffix blue. SpannableBuilder applies the spans to the joined text.
     */
    private void configContentText(TextView contentText, String prefixStr, String suffixStr) {
        List<Object> prefixSpans = new ArrayList<Object>();
        prefixSpans.add(new AbsoluteSizeSpan(16, true));
        prefixSpans.add(new ForegroundColorSpan(activity.getResources().getColor(R.color.gray_color1)));

        List<Object> suffixSpans = new ArrayList<Object>();
        suffixSpans.add(new AbsoluteSizeSpan(16, true));
        suffixSpans.add(new ForegroundColorSpan(activity.getResources().getColor(R.color.blue_color)));

        SpannableBuilder sb = new SpannableBuilder();
        sb.addSpanStyle(prefixStr, prefixSpans);
        sb.addSpanStyle(suffixStr, suffixSpans);

        contentText.setText(sb.build());
    }

    private DiskLruCacheHelper getEmoticonCacheHelper() {
        return activity.getEmoticonCacheHelper();
    }

    /**
     * The image view is made visible only when the loader's callback fires. TAG is passed to the
     * loader along with the URL.
     */
    private void loadImage(String imageUrl, final ImageView imageView) {
        AsyncImageLoader asyncImageLoader = ((GlobalVariable) activity.getApplication()).getAsyncImageLoader();
        asyncImageLoader.loadDrawable(imageUrl, TAG, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(imageDrawable);
            }
        });
    }

    /**
     * Works like the plain loadImage, but also converts the loaded drawable to a bitmap and stores
     * it in cacheHelper under key.
     */
    private void loadImage(String imageUrl, final ImageView imageView, final DiskLruCacheHelper cacheHelper,
                           final String key) {
        AsyncImageLoader asyncImageLoader = ((GlobalVariable) activity.getApplication()).getAsyncImageLoader();
        asyncImageLoader.loadDrawable(imageUrl, TAG, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(imageDrawable);

                // 将加载到的网络图片缓存起来
                Bitmap bitmap = BitmapUtil.drawableToBitmap(imageDrawable);
                cacheHelper.dumpBitmap(key, bitmap);
            }
        });
    }

    /**
     * Acts only when the message allows seller clicks. It opens the seller info screen with the
     * sales id and logs the SALES_PORTRAIT event.
     */
    private void onSellerClick(View v) {
        if (bean.isIs_sales_click()) {
            String is_sales_id = bean.getSales().getSales_id();
            activity.startBargainSalesInfoActivity(is_sales_id);
            ((GlobalVariable) activity.getApplication()).umengEvent(activity, "SALES_PORTRAIT");
        }
    }

    private void onBuyerClick() {
        activity.startPersonalInfoActivity();
    }

    /**
     * The packet id comes from the clicked view's tag, not from the bean field, so the id always
     * belongs to the row that was tapped.
     */
    private void onPacketClick(View v) {
        ((GlobalVariable) activity.getApplication()).umengEvent(activity, "ROB_RED_CLICK");
        String pocketId = v.getTag().toString();
        activity.sendMessageGrabPacket(pocketId);
    }

    /**
     * The send time is passed as the identifier for the resend. Nothing happens unless the bound
     * message is in the failed state.
     */
    private void onEmoticonItemClick() {
        if (BargainOrderChatBean.MessageBean.SEND_EMOTICON_STATUS_FAILED == bean.getSendEmoticonStatus()) {
            activity.reSendEmoticon(bean.getSendEmoticonTime());
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; views with other ids are ignored.
        switch (v.getId()) {
            case R.id.bargain_chat_item_seller_layout:
                onSellerClick(v);
                break;
            case R.id.bargain_chat_item_buyer_layout:
                onBuyerClick();
                break;
            case R.id.bargain_chat_item_packet_layout:
                onPacketClick(v);
                break;
            case R.id.bargain_chat_item_emoticon_layout:
                onEmoticonItemClick();
                break;
        }
    }


    /**
     * Reads assets/default_emoticon_packet/<no>.png, so no "12" opens
     * default_emoticon_packet/12.png. It returns null when the asset is missing or cannot be
     * decoded, and the stream is closed in every case.
     */
    private Bitmap getEmoticon(String no) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("default_emoticon_packet")
                    .append(File.separator)
                    .append(no)
                    .append(".png");
            inputStream = activity.getBaseContext().getResources().getAssets().open(builder.toString());
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOExtUtils.closeQuietly(inputStream);
        }
        return bitmap;
    }

}
