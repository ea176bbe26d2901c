/*
 * Holds the data of a bargaining order chat: the outer bean carries two id strings and one
 * BargainOrderChatDataBean, which gathers the car model, order and notice timings, prepayment
 * options, the message list, the current status and display flags. Messages nest further: each
 * MessageBean owns an ordered list of MessageContentBean parts, each of which may carry FAQ groups
 * and an extension bean, while its demand, buyer and sales fields attach order and people data.
 * Every type is a plain field holder with accessors; the only computed value is
 * DemandBean.getAll_extends_ex, which joins and caches a string array. All nested types are
 * non-static inner classes, so each instance is tied to an enclosing BargainOrderChatBean and is
 * created in code as outer.new Inner().
 */
package cn.com.dordevel.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Besides what BaseJsonBean supplies, it carries two id strings and the data holder, all left null
 * until their setters run.
 */
public class BargainOrderChatBean extends BaseJsonBean {
    private String ask_price_id;
    private String model_id;
    /**
     * The whole chat payload hangs off this one reference, so getData returns null, and any
     * chained read of a nested field fails, until setData has been called.
     */
    private BargainOrderChatDataBean data;

    public BargainOrderChatDataBean getData() {
        return data;
    }

    public void setData(BargainOrderChatDataBean data) {
        this.data = data;
    }

    public String getAsk_price_id() {
        return ask_price_id;
    }

    public void setAsk_price_id(String ask_price_id) {
        this.ask_price_id = ask_price_id;
    }

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    /**
     * Inner, not static: an instance keeps a hidden reference to the BargainOrderChatBean it was
     * created from, and Java serialization writes that reference too, so serializing this object
     * also requires the enclosing bean to be serializable.
     */
    public class BargainOrderChatDataBean implements Serializable {
        /**
         * Pinned so serialized copies still load after compatible edits; changing the number makes
         * data written under the old value fail to deserialize with InvalidClassException.
         */
        private static final long serialVersionUID = -1976558027495654539L;
        private ModelBean model;
        private String sn;
        private String transacted_at;
        private boolean transacted;
        /**
         * Reuses the pay notice type from BargainOrderDataBean; being an inner class of that bean,
         * a new instance is built in code from an existing BargainOrderDataBean, as orderBean.new
         * PayNoticeBean().
         */
        private BargainOrderDataBean.PayNoticeBean pay_notice;
        private String notice_text;
        /**
         * Kept as a plain count of seconds and read back unchanged by getNotice_expired_seconds,
         * with no clock offset applied.
         */
        private long notice_expired_seconds;
        private CouponBean coupon;
        private double bargain_money;
        private long expired_seconds;
        private String expired_at;
        private String broken_text;
        private String feed_back_id;
        private double user_cashes;
        /**
         * Declared as ArrayList rather than List, so setPre_payments accepts only an ArrayList and
         * callers get the concrete type back.
         */
        private ArrayList<PrePaymentBean> pre_payments;
        private int pre_payment_selected;
        /**
         * Ordered list of chat messages, each a MessageBean; null until setMessages runs, and
         * getMessages returns this same list object.
         */
        private List<MessageBean> messages;
        /**
         * The current status, held as an OrderStatusBean with a numeric code, a title and content
         * text.
         */
        private OrderStatusBean now_status;
        private List<SaleAvatarBean> sales_list;
        /**
         * Set independently of sales_list; no method here derives one from the other, so a count
         * of 12 may sit beside a list of 3 avatars.
         */
        private int sales_count;
        /**
         * These five display fields, down to animate_type, have getters but no setters in this
         * class, so no method in this file assigns them; they stay null, false or 0 unless filled
         * from outside these accessors.
         */
        private AnimateData animate_data;
        private boolean show_red_envelope;
        private String red_envelope_url;
        private boolean show_animate;
        private int animate_type;

        public ModelBean getModel() {
            return model;
        }

        public void setModel(ModelBean model) {
            this.model = model;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getTransacted_at() {
            return transacted_at;
        }

        public void setTransacted_at(String transacted_at) {
            this.transacted_at = transacted_at;
        }

        /**
         * Reads the boolean flag only; it is not derived from transacted_at, so the two are set
         * separately.
         */
        public boolean isTransacted() {
            return transacted;
        }

        public void setTransacted(boolean transacted) {
            this.transacted = transacted;
        }

        public String getBroken_text() {
            return broken_text;
        }

        public void setBroken_text(String broken_text) {
            this.broken_text = broken_text;
        }

        public String getExpired_at() {
            return expired_at;
        }

        public void setExpired_at(String expired_at) {
            this.expired_at = expired_at;
        }

        /**
         * Returns the stored number unchanged; unlike
         * BargainOrderDataBean.BargainOrderBean.getExpired_seconds, nothing is added from the
         * device clock, so a stored 300 reads back as 300.
         */
        public long getExpired_seconds() {
            return expired_seconds;
        }

        public void setExpired_seconds(long expired_seconds) {
            this.expired_seconds = expired_seconds;
        }

        public OrderStatusBean getNow_status() {
            return now_status;
        }

        public void setNow_status(OrderStatusBean now_status) {
            this.now_status = now_status;
        }

        public double getBargain_money() {
            return bargain_money;
        }

        public void setBargain_money(double bargain_money) {
            this.bargain_money = bargain_money;
        }

        public String getFeed_back_id() {
            return feed_back_id;
        }

        public void setFeed_back_id(String feed_back_id) {
            this.feed_back_id = feed_back_id;
        }

        public double getUser_cashes() {
            return user_cashes;
        }

        public void setUser_cashes(double user_cashes) {
            this.user_cashes = user_cashes;
        }

        public BargainOrderDataBean.PayNoticeBean getPay_notice() {
            return pay_notice;
        }

        public void setPay_notice(BargainOrderDataBean.PayNoticeBean pay_notice) {
            this.pay_notice = pay_notice;
        }

        public String getNotice_text() {
            return notice_text;
        }

        public void setNotice_text(String notice_text) {
            this.notice_text = notice_text;
        }

        public long getNotice_expired_seconds() {
            return notice_expired_seconds;
        }

        public void setNotice_expired_seconds(long notice_expired_seconds) {
            this.notice_expired_seconds = notice_expired_seconds;
        }

        /**
         * Hands back the list itself, so changes a caller makes to it are seen by every later
         * reader of this bean.
         */
        public ArrayList<PrePaymentBean> getPre_payments() {
            return pre_payments;
        }

        public void setPre_payments(ArrayList<PrePaymentBean> pre_payments) {
            this.pre_payments = pre_payments;
        }

        public int getPre_payment_selected() {
            return pre_payment_selected;
        }

        public void setPre_payment_selected(int pre_payment_selected) {
            this.pre_payment_selected = pre_payment_selected;
        }

        public List<MessageBean> getMessages() {
            return messages;
        }

        /**
         * Replaces the list reference outright; the previous list is not merged into the new one.
         */
        public void setMessages(List<MessageBean> messages) {
            this.messages = messages;
        }

        public List<SaleAvatarBean> getSales_list() {
            return sales_list;
        }

        public void setSales_list(List<SaleAvatarBean> sales_list) {
            this.sales_list = sales_list;
        }

        public int getSales_count() {
            return sales_count;
        }

        public void setSales_count(int sales_count) {
            this.sales_count = sales_count;
        }

        public CouponBean getCoupon() {
            return coupon;
        }

        public void setCoupon(CouponBean coupon) {
            this.coupon = coupon;
        }

        public boolean isShow_animate() {
            return show_animate;
        }

        public int getAnimate_type() {
            return animate_type;
        }

        public boolean isShow_red_envelope() {
            return show_red_envelope;
        }

        public AnimateData getAnimate_data() {
            return animate_data;
        }

        public String getRed_envelope_url() {
            return red_envelope_url;
        }
    }

    /**
     * Display data for an animation: money, tips and title strings plus a ShareBean; all four
     * fields are getter-only here, so an instance made with outer.new AnimateData() returns null
     * from each getter.
     */
    public class AnimateData{
        private String money;
        private String tips;
        private String title;
        private ShareBean share;

        public String getTitle() {
            return title;
        }

        public String getMoney() {
            return money;
        }

        public String getTips() {
            return tips;
        }

        public ShareBean getShare() {
            return share;
        }
    }

    /**
     * Share target holding content, image URL, title and link strings, all getter-only in this
     * class and null unless filled from outside these accessors.
     */
    public class ShareBean{
        private String content;
        private String img_url;
        private String title;
        private String url;

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getImg_url() {
            return img_url;
        }
    }

    /**
     * One entry of sales_list, pairing an avatar string with a brand name.
     */
    public class SaleAvatarBean implements Serializable {
        private static final long serialVersionUID = -352924016483272340L;
        private String sale_avatar;
        private String brand_name;

        public String getSale_avatar() {
            return sale_avatar;
        }

        public void setSale_avatar(String sale_avatar) {
            this.sale_avatar = sale_avatar;
        }

        public String getBrand_name() {
            return brand_name;
        }

        public void setBrand_name(String brand_name) {
            this.brand_name = brand_name;
        }
    }

    /**
     * Person record used for both the buyer and the sales fields of MessageBean, with avatar,
     * nickname and a sales_id string.
     */
    public class PersonBean implements Serializable {
        private static final long serialVersionUID = -3419901386332962673L;
        private String avatar;
        private String nickname;
        private String sales_id;

        public String getSales_id() {
            return sales_id;
        }

        public void setSales_id(String sales_id) {
            this.sales_id = sales_id;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }

    /**
     * Groups city names, a price string, a remark and the all_extends item array, which
     * getAll_extends_ex renders as one joined string.
     */
    public class DemandBean implements Serializable {
        private static final long serialVersionUID = -4585093245191418203L;
        private String city_name;
        private String license_city_name;
        private String price;
        private String[] all_extends;
        /**
         * Cache for the joined text; it has no setter and is written only by getAll_extends_ex, so
         * it stays null until that getter first runs.
         */
        private String all_extends_ex;
        private String remark;

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public String getLicense_city_name() {
            return license_city_name;
        }

        public void setLicense_city_name(String license_city_name) {
            this.license_city_name = license_city_name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        /**
         * Returns the array itself, so changing its elements later does not touch a cache already
         * filled by getAll_extends_ex.
         */
        public String[] getAll_extends() {
            return all_extends;
        }

        /**
         * Lazily builds and caches a joined form of all_extends. Each entry is followed by "、",
         * the last one included: {"A", "B"} gives "A、B、". Once the cache is non-blank it is
         * returned as is, so a later setAll_extends does not change the result. A null or empty
         * all_extends yields "", which stays blank, so the loop runs again on every call.
         */
        public String getAll_extends_ex() {
            if(StringUtils.isBlank(all_extends_ex)){
                StringBuffer sb = new StringBuffer();
                // A null element is appended as the text "null", so {"A", null} yields "A、null、".
                if(all_extends != null) for(String s : all_extends){
                    sb.append(s);
                    sb.append("、");
                }
                all_extends_ex = sb.toString();
            }
            return all_extends_ex;
        }

        public void setAll_extends(String[] all_extends) {
            this.all_extends = all_extends;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }

    /**
     * One chat message: type holds one of the TYPE_ codes below, content holds its parts, and the
     * demand, buyer, sales and money fields carry extra data attached to the message.
     */
    public class MessageBean implements Serializable{

        private static final long serialVersionUID = 1510958770488983246L;
        /**
         * The codes are matched by value, not by position: TYPE_TRADED is 9 yet is declared before
         * 8 and 7. TYPE_ORIGIN equals the int default, so a message whose type was never set reads
         * as TYPE_ORIGIN.
         */
        public static final int TYPE_ORIGIN = 0;//初始气泡
        public static final int TYPE_TEXT = 1;//聊天气泡
        public static final int TYPE_PROMPT = 2;//提示气泡
        public static final int TYPE_DRAFT = 3;   //草拟报价单
        public static final int TYPE_PERFECT = 4; //完善报价单
        public static final int TYPE_ADJUST = 5;  //调整差价单
        public static final int TYPE_TRADED = 9;  //交易完成
        public static final int TYPE_LOCKED = 8;  //锁定车型
        public static final int TYPE_PROVIDE = 7; //提供补充信息
        public static final int TYPE_SURVEY = 10; //提交调查问卷
        public static final int TYPE_PROBLEM = 11; // 退订问题调查
        public static final int TYPE_DEPOSIT = 12; // 预付订金

        /**
         * Codes for sendEmoticonStatus: SENDING shares the int default 0, FAILED is -1 and SUCCESS
         * is 1.
         */
        public static final int SEND_EMOTICON_STATUS_SENDING = 0;
        public static final int SEND_EMOTICON_STATUS_FAILED = -1;
        public static final int SEND_EMOTICON_STATUS_SUCCESS = 1;
        private String id;
        private int type;
        private int order_status;
        private MessageModelBean model;
        private String created_time;
        private String bargain_demand_id;
        private String bargain_solution_id;
        private String bargain_response_id;
        /**
         * is_sales and is_service are separate flags; is_service is read through is_service() but
         * has no setter here.
         */
        private boolean is_sales;
        private boolean is_service;
        private String avatar;
        private String nickname;
        /**
         * Parts of this message in order; each MessageContentBean carries its own content_type
         * code.
         */
        private List<MessageContentBean> content;
        private DemandBean demand;
        private PersonBean buyer;
        private PersonBean sales;
        private String extra_content;
        private String extra_phone;
        private boolean is_sales_click; // 当前会话窗口真实销售是否已经点击报价,默认未点击
        /**
         * Money amounts are kept as strings, so arithmetic on money, custom_car_money or
         * total_money needs parsing first, which throws NumberFormatException on text that is not
         * a number.
         */
        private String money;
        private String custom_car_money; // 差价
        private String total_money;      // 总价
        private String deposit_agreement_url; // 订金须知链接
        private boolean isInvalid;
        private int _position;
        private boolean _invalid;
        //用于处理表情气泡出错
        private long sendEmoticonTime = 0;//发送表情时间戳
        /**
         * Starts at SENDING, so a newly built message reads as still sending until
         * setSendEmoticonStatus records SUCCESS or FAILED; sendEmoticonTime likewise starts at 0.
         */
        private int sendEmoticonStatus = SEND_EMOTICON_STATUS_SENDING;
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getOrder_status() {
            return order_status;
        }

        public void setOrder_status(int order_status) {
            this.order_status = order_status;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public MessageModelBean getModel() {
            return model;
        }

        public void setModel(MessageModelBean model) {
            this.model = model;
        }

        public String getCreated_time() {
            return created_time;
        }

        public void setCreated_time(String created_time) {
            this.created_time = created_time;
        }

        public String getBargain_demand_id() {
            return bargain_demand_id;
        }

        public void setBargain_demand_id(String bargain_demand_id) {
            this.bargain_demand_id = bargain_demand_id;
        }

        public String getBargain_solution_id() {
            return bargain_solution_id;
        }

        public void setBargain_solution_id(String bargain_solution_id) {
            this.bargain_solution_id = bargain_solution_id;
        }

        public String getBargain_response_id() {
            return bargain_response_id;
        }

        public void setBargain_response_id(String bargain_response_id) {
            this.bargain_response_id = bargain_response_id;
        }

        public boolean isIs_sales() {
            return is_sales;
        }

        public void setIs_sales(boolean is_sales) {
            this.is_sales = is_sales;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public List<MessageContentBean> getContent() {
            return content;
        }

        public void setContent(List<MessageContentBean> content) {
            this.content = content;
        }

        public DemandBean getDemand() {
            return demand;
        }

        public void setDemand(DemandBean demand) {
            this.demand = demand;
        }

        public PersonBean getBuyer() {
            return buyer;
        }

        public void setBuyer(PersonBean buyer) {
            this.buyer = buyer;
        }

        public PersonBean getSales() {
            return sales;
        }

        public void setSales(PersonBean sales) {
            this.sales = sales;
        }

        public String getExtra_content() {
            return extra_content;
        }

        public void setExtra_content(String extra_content) {
            this.extra_content = extra_content;
        }

        public String getExtra_phone() {
            return extra_phone;
        }

        public void setExtra_phone(String extra_phone) {
            this.extra_phone = extra_phone;
        }

        public boolean isIs_sales_click() {
            return is_sales_click;
        }

        public void setIs_sales_click(boolean is_sales_click) {
            this.is_sales_click = is_sales_click;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getCustom_car_money() {
            return custom_car_money;
        }

        public void setCustom_car_money(String custom_car_money) {
            this.custom_car_money = custom_car_money;
        }

        public String getTotal_money() {
            return total_money;
        }

        public void setTotal_money(String total_money) {
            this.total_money = total_money;
        }

        public String getDeposit_agreement_url() {
            return deposit_agreement_url;
        }

        public void setDeposit_agreement_url(String deposit_agreement_url) {
            this.deposit_agreement_url = deposit_agreement_url;
        }

        /**
         * Backed by _invalid; isInvalid is a different field and is not changed by set_invalid.
         */
        public boolean is_invalid() {
            return _invalid;
        }

        public void set_invalid(boolean _invalid) {
            this._invalid = _invalid;
        }

        public int get_position() {
            return _position;
        }

        public void set_position(int _position) {
            this._position = _position;
        }

        public long getSendEmoticonTime() {
            return sendEmoticonTime;
        }

        public void setSendEmoticonTime(long sendEmoticonTime) {
            this.sendEmoticonTime = sendEmoticonTime;
        }

        public int getSendEmoticonStatus() {
            return sendEmoticonStatus;
        }

        public void setSendEmoticonStatus(int sendEmoticonStatus) {
            this.sendEmoticonStatus = sendEmoticonStatus;
        }

        public boolean is_service() {
            return is_service;
        }
    }

    /**
     * The car model attached to a single message, a separate class from ModelBean below: it
     * carries a city string and no prices.
     */
    public class MessageModelBean implements Serializable {
        private static final long serialVersionUID = -3841370151359813070L;
        private String id;
        private String pic;
        private String series_name;
        private String model_name;
        private String car_city;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getSeries_name() {
            return series_name;
        }

        public void setSeries_name(String series_name) {
            this.series_name = series_name;
        }

        public String getModel_name() {
            return model_name;
        }

        public void setModel_name(String model_name) {
            this.model_name = model_name;
        }

        public String getCar_city() {
            return car_city;
        }

        public void setCar_city(String car_city) {
            this.car_city = car_city;
        }
    }

    /**
     * One entry of MessageBean.content: a type code, a plain text string, a list of FAQ groups and
     * an extension bean.
     */
    public class MessageContentBean implements Serializable {
        private static final long serialVersionUID = -5541817448500782787L;
        /**
         * Content type codes compared with content_type; the field's default 0 matches none of
         * them.
         */
        public static final int CONTENT_TYPE_FAQ = 8;

        public static final int CONTENT_TYPE_EMOTICON = 9;
        public static final int CONTENT_TYPE_PACKET = 10;
        private int content_type;
        private String content;
        private List<FaqContentBean> faq_content;
        private MessageContentExtendsBean content_extends;

        public int getContent_type() {
            return content_type;
        }

        public void setContent_type(int content_type) {
            this.content_type = content_type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public List<FaqContentBean> getFaq_content() {
            return faq_content;
        }

        public void setFaq_content(List<FaqContentBean> faq_content) {
            this.faq_content = faq_content;
        }

        public MessageContentExtendsBean getContent_extends() {
            return content_extends;
        }

        public void setContent_extends(MessageContentExtendsBean content_extends) {
            this.content_extends = content_extends;
        }
    }

    /**
     * Has no serialVersionUID, so the runtime derives one from the class shape; adding or removing
     * members changes it, which makes earlier serialized instances unreadable.
     */
    public class MessageContentExtendsBean implements Serializable {
        private int expression_id;//表情id
        private String no;//收到登记时更新
        private String url;//收到红包时更新
        private int red_id;//收到红包时更新
        private String title;//收到红包时更新 //点评大赛奖励文案
        private String tips;//收到红包时更新
        /**
         * Value for action; an unset action stays 0 and so never equals ACTION_RUSH.
         */
        public static final int ACTION_RUSH = 1;
        private int action;

        public int getExpression_id() {
            return expression_id;
        }

        public void setExpression_id(int expression_id) {
            this.expression_id = expression_id;
        }

        public String getNo() {
            return no;
        }

        public void setNo(String no) {
            this.no = no;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getRed_id() {
            return red_id;
        }

        public void setRed_id(int red_id) {
            this.red_id = red_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }
    }

    /**
     * A different class from BargainOrderDataBean.ModelBean: here the four price fields are long,
     * there they are double, so values pass between the two only with conversion.
     */
    public class ModelBean implements Serializable {
        private static final long serialVersionUID = -1013635148404156605L;
        private String id;
        private String pic;
        private String model_name;
        /**
         * transacted_price is double while the four price fields below are long, so a fractional
         * transacted price keeps its fraction and the other prices hold whole numbers only.
         */
        private double transacted_price;
        private String series_name;
        private long price_low;
        private long price_middle;
        private long price_high;
        private long guide_price;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getModel_name() {
            return model_name;
        }

        public void setModel_name(String model_name) {
            this.model_name = model_name;
        }

        public double getTransacted_price() {
            return transacted_price;
        }

        public void setTransacted_price(double transacted_price) {
            this.transacted_price = transacted_price;
        }

        public long getPrice_low() {
            return price_low;
        }

        public void setPrice_low(long price_low) {
            this.price_low = price_low;
        }

        public long getPrice_middle() {
            return price_middle;
        }

        public void setPrice_middle(long price_middle) {
            this.price_middle = price_middle;
        }

        public long getPrice_high() {
            return price_high;
        }

        public void setPrice_high(long price_high) {
            this.price_high = price_high;
        }

        public long getGuide_price() {
            return guide_price;
        }

        public void setGuide_price(long guide_price) {
            this.guide_price = guide_price;
        }

        /**
         * series_name has this getter but no setter, unlike the other fields of this class.
         */
        public String getSeries_name() {
            return series_name;
        }
    }

    public class OrderStatusBean implements Serializable {
        private static final long serialVersionUID = -4429241803410666901L;
        /**
         * Equals the int default, so a bean whose status was never set reports STATUS_ORIGIN.
         */
        public static final int STATUS_ORIGIN = 0;
        private int status;
        private String content;
        private String title;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }


    /**
     * Titled group of FaqItemBean entries; MessageContentBean.faq_content holds a list of these.
     */
    public class FaqContentBean implements Serializable {
        private static final long serialVersionUID = 8043346817330750379L;
        private String title;
        private List<FaqItemBean> faqs;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Returns the stored list itself, which is null until setFaqs runs.
         */
        public List<FaqItemBean> getFaqs() {
            return faqs;
        }

        public void setFaqs(List<FaqItemBean> faqs) {
            this.faqs = faqs;
        }
    }
}
