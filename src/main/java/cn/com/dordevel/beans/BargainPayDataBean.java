/*
 * Holds a payment reply: the base success flag, error code and message plus a BargainPayBean with
 * order identifiers, payment references and display text. Its one piece of logic,
 * getSuccessContent, joins the success_content segments into a single styled string with some runs
 * coloured.
 */
package cn.com.dordevel.beans;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import cn.com.dordevel.R;
import cn.com.dordevel.bargain.BargainOrderChatRoomTextViewTwo;

import java.util.ArrayList;
import java.util.List;

public class BargainPayDataBean extends BaseJsonBean {
    private BargainPayBean data;

    public BargainPayBean getData() {
        return data;
    }

    public class BargainPayBean {

        private String order_id;
        private String sn;
        private String city_name;
        private String sales_cnt;
        private String ispay;
        private String prepay_id;
        private String alipay_notify_url;

        private String product_name;
        private String product_detail;

        /**
         * Ordered text segments; their list order is the order of the built string.
         */
        private List<SuccessContent> success_content;

        private List<String> show_content;

        private String successContent;

        public String getOrder_id() {
            return order_id;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getSales_cnt() {
            return sales_cnt;
        }

        public String getIspay() {
            return ispay;
        }

        public String getSn() {
            return sn;
        }

        public String getAlipay_notify_url() {
            return alipay_notify_url;
        }

        public String getProduct_name() {
            return product_name;
        }

        public String getProduct_detail() {
            return product_detail;
        }

        public List<String> getShow_content() {
            return show_content;
        }

        public String getPrepay_id() {
            return prepay_id;
        }

        public List<SuccessContent> getSuccess_content() {
            return success_content;
        }

        /**
         * Concatenates segments in list order: type 1 appends the text plainly, type 2 appends it
         * and records its start and end offsets with the blue colour, and other types are skipped.
         * The list must be non-null and type 2 segments need non-null content. Example: (1,"Paid
         * "), (2,"42"), (1," ok") gives "Paid 42 ok" coloured from offset 5 to 7. An empty list
         * yields an empty string with no spans.
         */
        public SpannableString getSuccessContent(Context context) {

            StringBuffer str = new StringBuffer();
            List<BargainOrderChatRoomTextViewTwo.ColorTextInfo> colorTextList = new ArrayList<>();

            for (SuccessContent messageContentBean : getSuccess_content()) {
                switch (messageContentBean.getType()) {
                    case 1:
                        str.append(messageContentBean.getContent());
                        break;
                    case 2:
                        String tempStr = messageContentBean.getContent();
                        // The start is read before the append so it marks the segment's first
                        // character; the end is exclusive.
                        colorTextList.add(new BargainOrderChatRoomTextViewTwo.ColorTextInfo(str.length(),
                                str.length() + tempStr.length(),
                                context.getResources().getColor(R.color.blue_color)));
                        str.append(tempStr);
                        break;
                }
            }
            SpannableString spannableStr = new SpannableString(str);
            if (colorTextList != null && !colorTextList.isEmpty()) {
                for (BargainOrderChatRoomTextViewTwo.ColorTextInfo colorTextInfo : colorTextList) {
                    // EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted later
                    // at either edge of the run.
                    spannableStr.setSpan(new ForegroundColorSpan(colorTextInfo.getColor()),
                            colorTextInfo.getStart(), colorTextInfo.getEnd(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            }
            return spannableStr;
        }
    }

    /**
     * One segment; type decides how getSuccessContent treats the content, and only 1 and 2 are
     * handled.
     */
    public class SuccessContent {
        private int type;
        private String content;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
