/*
 * Holds an order's detail data: the outer bean exposes a single BargainOrderBean with the model,
 * sales contact and dealer, sales response counts with reject reasons, a status list and the
 * current status, and pay notice text. Most fields have only getters, so nothing in this file
 * assigns them; the few setters cover the pay notice, notice text and notice expiry, the dealer
 * trust flag, and the image and text of PayNoticeBean. The one computed value is
 * getExpired_seconds, which turns the stored relative seconds into a deadline on the device's
 * elapsed-realtime clock. All nested types are non-static inner classes tied to an enclosing
 * BargainOrderDataBean.
 */
package cn.com.dordevel.beans;

import android.os.SystemClock;

import java.io.Serializable;
import java.util.List;

public class BargainOrderDataBean extends BaseJsonBean {
    /**
     * Has a getter but no setter, so nothing in this file assigns it; getData returns null unless
     * it was filled from outside these methods.
     */
    private BargainOrderBean data;

    public BargainOrderBean getData() {
        return data;
    }

    /**
     * Order detail holder; apart from the pay notice and the two notice fields, every field here
     * is getter-only.
     */
    public class BargainOrderBean {
        private String sn;
        private ModelBean model;
        private String transacted_at;
        private SalesBean sales;
        private SalesResponesBean sales_response;
        private String sales_response_text;
        private List<StatusBean> status;
        private StatusBean now_status;
        private long expired_seconds;
        private int price_times;
        private int price_total_times;
        private double bargain_money;
        private String feed_back_id;
        private double user_cashes;
        private boolean state_changed;
        private String broken_text;
        private PayNoticeBean pay_notice;
        private String notice_text;
        private long notice_expired_seconds;

        public String getSn() {
            return sn;
        }

        public ModelBean getModel() {
            return model;
        }

        public String getTransacted_at() {
            return transacted_at;
        }

        public SalesBean getSales() {
            return sales;
        }

        public SalesResponesBean getSales_response() {
            return sales_response;
        }

        public String getSales_response_text() {
            return sales_response_text;
        }

        public List<StatusBean> getStatus() {
            return status;
        }

        public StatusBean getNow_status() {
            return now_status;
        }

        public long getExpired_seconds() {
            // Turns the stored relative seconds into a deadline on the elapsed-realtime clock,
            // which counts milliseconds since boot including sleep. Example: stored 300 with
            // elapsedRealtime at 1,000,500 ms gives 1000 + 300 = 1300, the integer division
            // dropping the 500 ms. Each call adds the clock anew, so reading it once and later
            // subtracting SystemClock.elapsedRealtime()/1000 gives the seconds left.
            return expired_seconds+ SystemClock.elapsedRealtime()/1000;
        }

        public double getBargain_money() {
            return bargain_money;
        }

        public int getPrice_times() {
            return price_times;
        }

        public int getPrice_total_times() {
            return price_total_times;
        }

        public String getFeed_back_id() {
            return feed_back_id;
        }

        public double getUser_cashes() {
            return user_cashes;
        }

        public String getBroken_text() {
            return broken_text;
        }

        public boolean isState_changed() {
            return state_changed;
        }

        public PayNoticeBean getPay_notice() {
            return pay_notice;
        }

        public void setPay_notice(PayNoticeBean pay_notice) {
            this.pay_notice = pay_notice;
        }

        public String getNotice_text() {
            return notice_text;
        }

        public void setNotice_text(String notice_text) {
            this.notice_text = notice_text;
        }

        /**
         * Returns the raw stored seconds; unlike getExpired_seconds, no clock value is added.
         */
        public long getNotice_expired_seconds() {
            return notice_expired_seconds;
        }

        public void setNotice_expired_seconds(long notice_expired_seconds) {
            this.notice_expired_seconds = notice_expired_seconds;
        }
    }

    /**
     * Model data with every price as double, unlike the long prices of
     * BargainOrderChatBean.ModelBean.
     */
    public class ModelBean{
        private String id;
        private String pic;
        private String model_name;
        private double transacted_price;
        private double price_low;
        private double price_middle;
        private double price_high;
        private double guide_price;

        public String getId() {
            return id;
        }

        public String getPic() {
            return pic;
        }

        public String getModel_name() {
            return model_name;
        }

        public double getTransacted_price() {
            return transacted_price;
        }

        public double getPrice_low() {
            return price_low;
        }

        public double getPrice_middle() {
            return price_middle;
        }

        public double getPrice_high() {
            return price_high;
        }

        public double getGuide_price() {
            return guide_price;
        }
    }

    public class SalesBean{
        private String user_id;
        private String name;
        private String phone;
        private String title;
        private String avatar;
        /**
         * Nested dealer record, null unless filled, so reading getDealer().getName() needs a null
         * check.
         */
        private DealerBean dealer;
        private boolean is_star;

        public String getUser_id() {
            return user_id;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getTitle() {
            return title;
        }

        public String getAvatar() {
            return avatar;
        }

        public DealerBean getDealer() {
            return dealer;
        }

        public boolean isIs_star() {
            return is_star;
        }
    }

    public class DealerBean{
        private String name;
        private String address;
        /**
         * Longitude and latitude are strings and need parsing before any numeric use.
         */
        private String lon;
        private String lat;
        private boolean trust;

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getLon() {
            return lon;
        }

        public String getLat() {
            return lat;
        }

        public boolean isTrust() {
            return trust;
        }

        /**
         * trust is the only dealer field with a setter, so it can change after the bean is filled
         * while name, address and coordinates cannot through this class.
         */
        public void setTrust(boolean trust) {
            this.trust = trust;
        }
    }

    public class SalesResponesBean{
        /**
         * all_cnt is a string while reject_cnt is an int, so comparing or summing them needs
         * all_cnt parsed first; the per-reason cnt in RejectReasonsBean is also a string.
         */
        private String all_cnt;
        private int reject_cnt;
        private List<RejectReasonsBean> reject_reasons;

        public String getAll_cnt() {
            return all_cnt;
        }

        public int getReject_cnt() {
            return reject_cnt;
        }

        public List<RejectReasonsBean> getReject_reasons() {
            return reject_reasons;
        }
    }

    public class RejectReasonsBean{
        private String reason;
        private String cnt;

        public String getCnt() {
            return cnt;
        }

        public String getReason() {
            return reason;
        }
    }

    public class StatusBean{
        private int sign;
        private String name;
        private int status;
        private String date;
        private String title;
        private String content;

        public int getStatus() {
            return status;
        }

        public int getSign() {
            return sign;
        }

        public String getDate() {
            return date;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * Serializable and referenced by BargainOrderChatBean's data bean; as an inner class it keeps
     * a hidden reference to its BargainOrderDataBean, which serialization writes as well.
     */
    public class PayNoticeBean implements Serializable {
        private static final long serialVersionUID = 6530338994083996020L;
        private String image;
        private String text;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
