/*
 * Describes one dealer reply inside a quote-history entry: location and distance, quoted price,
 * read flag, first and second reply text and times, contact phone, and who replied. Each field has
 * a plain getter and setter with no checks or conversion. It does not extend BaseJsonBean and is
 * held in QuotedPriceHistoryDetailBean's reply_prices list.
 */
package cn.com.dordevel.beans;

public class QuotedPriceHistoryBean {
	private String city;// 城市名称
	private String dealer_category;// 4S/集团经销商 或 经销商
	/**
	 * Held as display text rather than a number, so sorting by distance would need parsing.
	 */
	private String distance;// 距离
	/**
	 * Primitive double, so a missing price reads 0.0 and cannot be told apart from a real zero.
	 */
	private double reply_price;// 报价
	/**
	 * Primitive, so it reads false until set.
	 */
	private boolean read;// 是否已阅读
	private String first_content;// 买车需求
	/**
	 * Both reply times are plain strings; nothing here parses or orders them.
	 */
	private String first_time;// 报价时间
	private String second_time;// 再次报价时间
	private String second_content;// 再次报价内容
	private String phone;// 电话
	private String reply_id;// 报价id
	/**
	 * No meaning or range is defined for these values in this class.
	 */
	private int reply_type;
	private boolean reply_user_is_star;// 是否是明星商家
	private String reply_user_id;// 报价员id
	private String reply_user_name;// 报价员名字
	private String reply_user_avatar;// 报价员头像

	public String getReply_id() {
		return reply_id;
	}

	public void setReply_id(String reply_id) {
		this.reply_id = reply_id;
	}

	public int getReply_type() {
		return reply_type;
	}

	public void setReply_type(int reply_type) {
		this.reply_type = reply_type;
	}

	public String getReply_user_id() {
		return reply_user_id;
	}

	public void setReply_user_id(String reply_user_id) {
		this.reply_user_id = reply_user_id;
	}

	public String getReply_user_name() {
		return reply_user_name;
	}

	public void setReply_user_name(String reply_user_name) {
		this.reply_user_name = reply_user_name;
	}

	public String getReply_user_avatar() {
		return reply_user_avatar;
	}

	public void setReply_user_avatar(String reply_user_avatar) {
		this.reply_user_avatar = reply_user_avatar;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDealer_category() {
		return dealer_category;
	}

	public void setDealer_category(String dealer_category) {
		this.dealer_category = dealer_category;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public double getReply_price() {
		return reply_price;
	}

	public void setReply_price(double reply_price) {
		this.reply_price = reply_price;
	}

	public boolean isRead() {
		return read;
	}

	/**
	 * Changes only this object's flag.
	 */
	public void setRead(boolean read) {
		this.read = read;
	}

	public String getFirst_content() {
		return first_content;
	}

	public void setFirst_content(String first_content) {
		this.first_content = first_content;
	}

	public String getFirst_time() {
		return first_time;
	}

	public void setFirst_time(String first_time) {
		this.first_time = first_time;
	}

	public String getSecond_content() {
		return second_content;
	}

	public void setSecond_content(String second_content) {
		this.second_content = second_content;
	}

	public String getSecond_time() {
		return second_time;
	}

	public void setSecond_time(String second_time) {
		this.second_time = second_time;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Boolean accessors use the is prefix, so the property names are read and reply_user_is_star.
	 */
	public boolean isReply_user_is_star() {
		return reply_user_is_star;
	}

	public void setReply_user_is_star(boolean reply_user_is_star) {
		this.reply_user_is_star = reply_user_is_star;
	}

}
