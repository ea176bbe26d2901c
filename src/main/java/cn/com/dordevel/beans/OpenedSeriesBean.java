/*
 * Read-only holder for one opened series: id, name, picture, text price and two flags, with
 * getters and no setters.
 */
package cn.com.dordevel.beans;

/**
 * 已开通的车系。price is display text.
 */
public class OpenedSeriesBean {

	private String id;
	private String name;
	private String pic;
	private String price;
	/**
	 * Both flags are false when never filled.
	 */
	private boolean is_hot;
	private boolean is_promotion;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getPic() {
		return pic;
	}
	public String getPrice() {
		return price;
	}
	public boolean isIs_hot() {
		return is_hot;
	}
	public boolean isIs_promotion() {
		return is_promotion;
	}
}
