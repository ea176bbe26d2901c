/*
 * Holds one dealer's quote entry: identity, contact, location and price, plus three flags. Only
 * getters exist, so no method here changes a field once set. Distance, longitude, latitude and
 * quote_price are Strings, so any arithmetic or sorting on them needs parsing first, and a null or
 * non-numeric value must be handled there.
 */
package cn.com.dordevel.beans;

public class NewQuoteDetailDealerBean {
	private String id;
	private String name;
	private String address;
	private String avatar;
	private String tel;
	private String category;
	private String brand_name;
	private String distance;
	private String lon;
	private String lat;
	private boolean is_star;
	private boolean is_service;
	private String quote_price;
	private boolean recommend;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getTel() {
		return tel;
	}

	public String getCategory() {
		return category;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public String getDistance() {
		return distance;
	}

	public String getLon() {
		return lon;
	}

	public String getLat() {
		return lat;
	}

	public boolean isIs_star() {
		return is_star;
	}

	public boolean isIs_service() {
		return is_service;
	}

	public String getQuote_price() {
		return quote_price;
	}

	public boolean isRecommend() {
		return recommend;
	}

}
