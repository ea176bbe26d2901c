/*
 * Serializable dealer record that callers fill through setters and read back through the id, name
 * and category getters.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;

/**
 * 经销商，handed to the dealer and web screens as the Serializable extra "dealer".
 */
public class DealerInfoBean implements Serializable {

	/**
	 * An int here, while other dealer beans such as FavorListContentBean.DealerBean keep the id as
	 * String, so copying between them needs a conversion.
	 */
	private int id;
	private String name;
	private String category;
	private String brand_name;
	private String address;
	private String distance;
	private boolean trust;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public void setTrust(boolean trust) {
		this.trust = trust;
	}
}
