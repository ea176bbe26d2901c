/*
 * Serializable, read-only summary of one review. Every field is text, including price, mileage and
 * date.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;

/**
 * 一条口碑。price is in 万元, mileage in km.
 */
public class ReputationListBean implements Serializable {

	/**
	 * No serialVersionUID is declared, so one is derived from the class shape and changes if the
	 * fields change.
	 */
	private String title;
	private String user_name;
	private String city_name;
	private String date;
	private String price;
	private String mileage;

	public String getTitle() {
		return title;
	}
	public String getUser_name() {
		return user_name;
	}
	public String getCity_name() {
		return city_name;
	}
	public String getDate() {
		return date;
	}
	public String getPrice() {
		return price;
	}
	public String getMileage() {
		return mileage;
	}
}
