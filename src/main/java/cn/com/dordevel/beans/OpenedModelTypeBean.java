/*
 * Mutable row type for one flat list of opened models, where volume heading rows and model rows
 * share a single class. Every field has a setter, so rows can be built in code.
 */
package cn.com.dordevel.beans;

/**
 * 已开通车型列表的一行：view_type 0 为排量标题行，1 为车型行。price 单位万元。
 */
public class OpenedModelTypeBean {

	/**
	 * Defaults to 1, so a row becomes a heading only when 0 is set explicitly.
	 */
	private int view_type = 1;
	/**
	 * Only heading rows need this; it stays null on rows that never set it.
	 */
	private String volume;
	private String id;
	private String name;
	private double price;
	private String transmission;
	private String drive_way;

	public int getView_type() {
		return view_type;
	}
	public void setView_type(int view_type) {
		this.view_type = view_type;
	}
	public String getVolume() {
		return volume;
	}
	public void setVolume(String volume) {
		this.volume = volume;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public String getTransmission() {
		return transmission;
	}
	public void setTransmission(String transmission) {
		this.transmission = transmission;
	}
	public String getDrive_way() {
		return drive_way;
	}
	public void setDrive_way(String drive_way) {
		this.drive_way = drive_way;
	}
}
