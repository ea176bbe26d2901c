/*
 * Serializable holder of an availability flag and a coupon count, both read and written without
 * checks.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;

public class CouponBean implements Serializable{

	/**
	 * Fixed so that serialized instances stay compatible as long as the class stays compatible.
	 */
	private static final long serialVersionUID = 328751082258587334L;
	private boolean available;
	private int coupon_cnt;

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public int getCoupon_cnt() {
		return coupon_cnt;
	}

	public void setCoupon_cnt(int coupon_cnt) {
		this.coupon_cnt = coupon_cnt;
	}
}
