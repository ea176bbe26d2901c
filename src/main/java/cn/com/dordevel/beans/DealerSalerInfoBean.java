/*
 * Read-only record of one online sales adviser together with the dealer's name and type, with no
 * setters.
 */
package cn.com.dordevel.beans;

/**
 * 比价城市的在线销售顾问: {avatar, is_service, is_star, name, distance, satisfaction, dealer_category (1 4S店, 2 综合店), dealer_name}
 */
public class DealerSalerInfoBean {
	private String avatar;
	private boolean is_service;
	private boolean is_star;
	private String name;
	private String distance;
	/**
	 * A float, so a score like 4.5 keeps its fraction; distance is text, so sorting by it needs
	 * parsing first.
	 */
	private float satisfaction;
	private int dealer_category;
	private String dealer_name;

	public String getAvatar() {
		return avatar;
	}
	public boolean isIs_service() {
		return is_service;
	}
	public boolean isIs_star() {
		return is_star;
	}
	public String getName() {
		return name;
	}
	public String getDistance() {
		return distance;
	}
	public float getSatisfaction() {
		return satisfaction;
	}
	public int getDealer_category() {
		return dealer_category;
	}
	public String getDealer_name() {
		return dealer_name;
	}
}
