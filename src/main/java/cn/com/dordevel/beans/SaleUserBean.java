/*
 * Read-only profile of a salesperson, with contact details, rating text, two flags and flattened
 * dealer and brand fields.
 */
package cn.com.dordevel.beans;

/**
 * 销售顾问。satisfaction must parse as a float; distance is in km, "0.0" when unknown.
 */
public class SaleUserBean {

	private String name;
	private String avatar;
	private String phone;
	/**
	 * Kept as a String, so any parse failure shows up where a caller converts it, not when the
	 * bean is filled.
	 */
	private String satisfaction;
	private String rate;
	/**
	 * Both flags are read through isIs_ methods and are false when never filled.
	 */
	private boolean is_service;
	private boolean is_star;
	/**
	 * Dealer and brand sit directly in this bean rather than in a nested object.
	 */
	private String dealer_id;
	private String dealer_name;
	private String brand_name;
	private String distance;

	public String getName() {
		return name;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getPhone() {
		return phone;
	}
	public String getSatisfaction() {
		return satisfaction;
	}
	public String getRate() {
		return rate;
	}
	public boolean isIs_service() {
		return is_service;
	}
	public boolean isIs_star() {
		return is_star;
	}
	public String getDealer_id() {
		return dealer_id;
	}
	public String getDealer_name() {
		return dealer_name;
	}
	public String getBrand_name() {
		return brand_name;
	}
	public String getDistance() {
		return distance;
	}
}
