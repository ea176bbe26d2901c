/*
 * Stores a nested tree of plain data objects with no logic of its own, apart from one cached join.
 * The outer bean exposes a single BargainOrderChatRoomDataBean, which holds a ModelBean, an
 * OrderStatusBean, pre-payment entries and a list of MessageBean. Each MessageBean carries a
 * MessageModelBean, a list of MessageContentBean parts, a DemandBean and two PersonBean records.
 * Every method only reads or writes its own field, except getAll_extends_ex, which builds and
 * caches a joined string on first use. All nested types are non-static inner classes, so each
 * instance belongs to an enclosing BargainOrderChatRoomBean.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class BargainOrderChatRoomBean extends BaseJsonBean {

	/**
	 * data has a getter but no setter, so nothing in this class assigns it, and getData returns
	 * null until the field is set by code outside these methods.
	 */
	private BargainOrderChatRoomDataBean data;

	public BargainOrderChatRoomDataBean getData() {
		return data;
	}

	/**
	 * As a non-static inner class, it needs an enclosing instance to be created outside the outer
	 * bean (outer.new BargainOrderChatRoomDataBean()), and each instance keeps a reference to that
	 * outer object.
	 */
	public class BargainOrderChatRoomDataBean implements Serializable {

		/**
		 * The fixed serialVersionUID keeps serialized instances readable across field edits that
		 * Java serialization treats as compatible; changing the number makes earlier serialized
		 * data fail to load.
		 */
		private static final long serialVersionUID = 400254866192375942L;

		private String sn;
		/**
		 * Primitive fields such as transacted, the seconds counts and the money amounts default to
		 * false, 0 or 0.0 when never set, so a missing value reads the same as a real zero.
		 */
		private boolean transacted;
		private String transacted_at;
		private ModelBean model;
		private String broken_text;
		/**
		 * notice_expired_seconds is stored and returned separately from expired_seconds, and
		 * nothing here keeps the two consistent.
		 */
		private long notice_expired_seconds;
		private String notice_text;
		/**
		 * Nothing links expired_seconds to expired_at: setting one leaves the other unchanged, so
		 * callers must update both together.
		 */
		private long expired_seconds; // 剩余时间（seconds）
		private String expired_at; // 过期日期
		private OrderStatusBean now_status;
		/**
		 * Amounts are doubles, so a value like 5000.00 is held in binary floating point and prints
		 * as 5000.0; display code must add the two decimals back.
		 */
		private double bargain_money; // 议价金额（格式如：5000.00）
		private String feed_back_id;
		private double user_cashes; // 现金抵用券余额（格式如：5000.00）
		/**
		 * pay_notice reuses the nested PayNoticeBean type of BargainOrderDataBean, so any change
		 * to that type changes this field's shape too.
		 */
		private	BargainOrderDataBean.PayNoticeBean pay_notice;
		
		/**
		 * Declared as ArrayList rather than List, so setPre_payments accepts only that concrete
		 * type.
		 */
		private ArrayList<PrePaymentBean> pre_payments;
		/**
		 * A plain int kept beside pre_payments; nothing here checks it against the list size, and
		 * it reads 0 when never set.
		 */
		private int pre_payment_selected;
		
		/**
		 * getMessages and the other list getters return the stored list itself, not a copy, so
		 * changes a caller makes to it are seen through this bean.
		 */
		private List<MessageBean> messages;
		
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

		public void setMessages(List<MessageBean> messages) {
			this.messages = messages;
		}
		
	}

	/**
	 * MessageModelBean declares the same id, pic, series_name and model_name fields without the
	 * prices, but the two types are unrelated, so one can't be passed where the other is expected.
	 */
	public class ModelBean implements Serializable {

		private static final long serialVersionUID = -790808750478449235L;

		private String id;
		private String pic; // url
		private String model_name;
		private double transacted_price;
		/**
		 * price_low, price_middle, price_high and guide_price are whole-number longs while
		 * transacted_price is a double, so arithmetic mixing them promotes the longs to double.
		 */
		private long price_low;
		private long price_middle;
		private long price_high;
		private long guide_price;
		/**
		 * series_name has a getter but no setter, so no method in this class assigns it.
		 */
		private String series_name;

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

		public String getSeries_name() {
			return series_name;
		}
	};

	public class OrderStatusBean implements Serializable {

		private static final long serialVersionUID = -1968649793216046828L;

		/**
		 * status is a raw int code stored as given; this class defines no constants for it and
		 * checks no values.
		 */
		private int status;
		private String title; // 订单状态提示（格式如：正在获取优惠）
		private String content; // 订单状态提示内容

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
	 * The same type is used for both MessageBean.buyer and MessageBean.sales, so these three
	 * fields describe either side.
	 */
	public class PersonBean implements Serializable{
		
		private static final long serialVersionUID = 9027064505741140643L;
		private String sales_id;
		private String avatar;
		private String nickname;
		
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
	 * Each message holds a sender avatar and nickname directly as well as separate buyer and sales
	 * records; is_sales and these fields are stored independently, and none is derived from
	 * another.
	 */
	public class MessageBean implements Serializable {

		private static final long serialVersionUID = 7127532269253063222L;

		private String id;
		/**
		 * order_status and type are raw int codes, separate from the data bean's now_status;
		 * neither is checked or mapped here.
		 */
		private int order_status;
		private int type;
		private MessageModelBean model;
		private String created_time;
		/**
		 * The three bargain id strings are kept side by side, and each is null when never set.
		 */
		private String bargain_demand_id;
		private String bargain_solution_id;
		private String bargain_response_id;
		private boolean is_sales; // true :客服，false：买车人
		private String avatar;
		private String nickname;
		/**
		 * An ordered list of parts, each tagged by its own content_type.
		 */
		private List<MessageContentBean> content;
		private DemandBean demand;
		private PersonBean buyer;
		private PersonBean sales;
		private String extra_content;
		/**
		 * extra_phone has a getter but no setter, so no method in this class assigns it.
		 */
		private String extra_phone;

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
	}

	public class MessageModelBean implements Serializable {

		private static final long serialVersionUID = 3861153292415628801L;

		private String id;
		private String pic; // url
		private String series_name;
		private String model_name;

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
	}

	public class DemandBean implements Serializable {

		private static final long serialVersionUID = -4575187689927195095L;
		private String remark;
		private String city_name;
		private String license_city_name;
		/**
		 * price is a String here, unlike the numeric prices in ModelBean, so this class keeps it
		 * as given without parsing.
		 */
		private String price;
		private String[] all_extends;
		/**
		 * Cache for the joined all_extends; it starts null and is filled by getAll_extends_ex.
		 */
		private String all_extends_ex;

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

		public String[] getAll_extends() {
			return all_extends;
		}

		// Joins all_extends with "、" once and caches the result
		public String getAll_extends_ex() {
			// isBlank treats null, empty and whitespace-only text as blank, so an empty array,
			// which joins to "", is rebuilt on every call instead of staying cached.
			if(StringUtils.isBlank(all_extends_ex)){
				StringBuffer sb = new StringBuffer();
				// all_extends must be non-null here because the loop dereferences it. Each element
				// is appended and then followed by the separator, so {"A","B"} gives "A、B、", and a
				// null element appears as the text null.
				for(String extend : all_extends){
					sb.append(extend).append("、");
				}
				all_extends_ex = sb.toString();
			}
			return all_extends_ex;
		}
		/**
		 * Call this before the first getAll_extends_ex: it leaves all_extends_ex untouched, so
		 * once a non-blank join is cached, a new array set here is not reflected.
		 */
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

	public class MessageContentBean implements Serializable {

		private static final long serialVersionUID = 5020952330513937520L;

		/**
		 * content_type is stored as given; values other than those listed are not rejected here.
		 */
		private int content_type; // 1 文本；2 文本（带超链接）； 3 加粗文本
		private String content;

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
	}
}
