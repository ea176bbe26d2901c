/*
 * Read-only holder for one opened model: its id, name, numeric price, transmission and drive way,
 * with getters and no setters.
 */
package cn.com.dordevel.beans;

/**
 * 已开通的车型。price is in 万元.
 */
public class OpenedModelBean {

	private String id;
	private String name;
	/**
	 * Kept as a double, unlike the text price in OpenedSeriesBean.
	 */
	private double price;
	private String transmission;
	private String drive_way;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public double getPrice() {
		return price;
	}
	public String getTransmission() {
		return transmission;
	}
	public String getDrive_way() {
		return drive_way;
	}
}
