/*
 * Bundles the chosen model with its series and logo into one Serializable value, so a single extra
 * carries the whole choice; every field has a plain getter and setter with no checks.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;

/**
 * 选中的车型，passed between screens as the Serializable extra "result". Price is in 万元.
 */
public class CarModelsIntentBean implements Serializable {

	private String modelsId;
	private String modelsName;
	/**
	 * Same unit as CarModelsBean.getPrice, so a value can be copied across without conversion.
	 */
	private double price;
	private String year;
	private String logo;
	private String seriesId;
	private String seriesName;

	public String getModelsId() {
		return modelsId;
	}
	public void setModelsId(String modelsId) {
		this.modelsId = modelsId;
	}
	public String getModelsName() {
		return modelsName;
	}
	public void setModelsName(String modelsName) {
		this.modelsName = modelsName;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getSeriesId() {
		return seriesId;
	}
	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}
	public String getSeriesName() {
		return seriesName;
	}
	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}
}
