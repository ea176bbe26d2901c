/*
 * A province with its int id, name and a list of InquiryCityBean cities, each set through setters.
 */
package cn.com.dordevel.beans;

import java.util.List;

/**
 * 省份及其城市，filled by DBHelper.getProvinceAndCities.
 */
public class InquiryProvinceBean {

	/**
	 * Has a setter but no getter, so this class cannot read the id back.
	 */
	private int id;
	private String name;
	private List<InquiryCityBean> cities;

	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<InquiryCityBean> getCities() {
		return cities;
	}
	public void setCities(List<InquiryCityBean> cities) {
		this.cities = cities;
	}
}
