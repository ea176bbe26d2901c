/*
 * A mutable holder of counts (ints) and share flags (booleans), with one getter and one setter per
 * field and no logic. Because every field is primitive, a count that was never set reads 0 and a
 * flag reads false, never null. It is used on its own through GetBubbleBaseBean and nested as
 * bubble_data inside GetMineBubbleBaseBean.
 */
package cn.com.dordevel.beans;

/**
 * 获取小泡泡及显示数据信息
 * @ClassName: GetBubbleBean
 */
public class GetBubbleBean {

	// 我的消息的未读条数
	private int reply_cnt;
	// 我的沙龙的未读条数信息
	private int discusstion_cnt;
	// 我的礼包未读条数信息
	private int gift_unread_cnt;
	// 我的返现未读条数信息
	private int cashes_cnt;
	// 特权交易未读条数信息
	private int special_order_cnt;
	// 分享车圈惠
	private boolean share_welfare;
	// 分享我有车
	private boolean share_car;
	// 分享购车相册
	private boolean share_car_pic;
	// 分享商品讨论
	private boolean share_discuss;
	// 分享优惠券
	private boolean share_coupons;
	// 分享特权商品活动
	private boolean share_promotion;
	// 竞价交易
	private int bid_order_cnt;
	// 反馈数
	private int feedback_cnt;
	// 我的砍价数
	private int bargain_cnt;
	// 我的保养数量
	private int maintenance_cnt;
	// 我的关注数量
	private int follow_flow_cnt;
	// 我的消息的还有未要的回复数
	private int badge;
	
	//********* setget *************
	public int getReply_cnt() {
		// Getters return the stored field unchanged; no count is summed or clamped, so a negative
		// value that was set comes back as it is.
		return reply_cnt;
	}

	/**
	 * Each setter overwrites its one field with no check, so the last call wins.
	 */
	public void setReply_cnt(int reply_cnt) {
		this.reply_cnt = reply_cnt;
	}

	public int getDiscusstion_cnt() {
		return discusstion_cnt;
	}

	public void setDiscusstion_cnt(int discusstion_cnt) {
		this.discusstion_cnt = discusstion_cnt;
	}

	public int getGift_unread_cnt() {
		return gift_unread_cnt;
	}

	public void setGift_unread_cnt(int gift_unread_cnt) {
		this.gift_unread_cnt = gift_unread_cnt;
	}

	public int getCashes_cnt() {
		return cashes_cnt;
	}

	public void setCashes_cnt(int cashes_cnt) {
		this.cashes_cnt = cashes_cnt;
	}

	public int getSpecial_order_cnt() {
		return special_order_cnt;
	}

	public void setSpecial_order_cnt(int special_order_cnt) {
		this.special_order_cnt = special_order_cnt;
	}

	/**
	 * The share flags are independent booleans; setting one touches neither the others nor any
	 * count.
	 */
	public boolean isShare_welfare() {
		return share_welfare;
	}

	public void setShare_welfare(boolean share_welfare) {
		this.share_welfare = share_welfare;
	}

	public boolean isShare_car() {
		return share_car;
	}

	public void setShare_car(boolean share_car) {
		this.share_car = share_car;
	}

	public boolean isShare_car_pic() {
		return share_car_pic;
	}

	public void setShare_car_pic(boolean share_car_pic) {
		this.share_car_pic = share_car_pic;
	}

	public boolean isShare_discuss() {
		return share_discuss;
	}

	public void setShare_discuss(boolean share_discuss) {
		this.share_discuss = share_discuss;
	}

	public boolean isShare_coupons() {
		return share_coupons;
	}

	public void setShare_coupons(boolean share_coupons) {
		this.share_coupons = share_coupons;
	}

	public boolean isShare_promotion() {
		return share_promotion;
	}

	public void setShare_promotion(boolean share_promotion) {
		this.share_promotion = share_promotion;
	}

	/**
	 * bid_order_cnt through follow_flow_cnt follow the same plain int pattern as the counts above.
	 */
	public int getBid_order_cnt() {
		return bid_order_cnt;
	}

	public void setBid_order_cnt(int bid_order_cnt) {
		this.bid_order_cnt = bid_order_cnt;
	}

	public int getFeedback_cnt() {
		return feedback_cnt;
	}

	public void setFeedback_cnt(int feedback_cnt) {
		this.feedback_cnt = feedback_cnt;
	}

	public int getBargain_cnt() {
		return bargain_cnt;
	}

	public void setBargain_cnt(int bargain_cnt) {
		this.bargain_cnt = bargain_cnt;
	}

	public int getMaintenance_cnt() {
		return maintenance_cnt;
	}

	public void setMaintenance_cnt(int maintenance_cnt) {
		this.maintenance_cnt = maintenance_cnt;
	}

	public int getFollow_flow_cnt() {
		return follow_flow_cnt;
	}

	public void setFollow_flow_cnt(int follow_flow_cnt) {
		this.follow_flow_cnt = follow_flow_cnt;
	}

	/**
	 * badge is a separate field from reply_cnt; neither getter derives one from the other.
	 */
	public int getBadge() {
		return badge;
	}

	public void setBadge(int badge) {
		this.badge = badge;
	}

		
}
