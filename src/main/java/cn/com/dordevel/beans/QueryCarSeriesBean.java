package cn.com.dordevel.beans;

import java.io.Serializable;

/**
 * 搜索到的车系，带品牌名。Filled by DBHelper.queryCarSeries; prices are text in 万元. The search
 * history keeps a list of these in a file, so it is Serializable.
 */
public class QueryCarSeriesBean implements Serializable {

	private String id;
	private String brand_name;
	private String name;
	private String min_price;
	private String max_price;
	private String logo;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBrand_name() {
		return brand_name;
	}
	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMin_price() {
		return min_price;
	}
	public void setMin_price(String min_price) {
		this.min_price = min_price;
	}
	public String getMax_price() {
		return max_price;
	}
	public void setMax_price(String max_price) {
		this.max_price = max_price;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
}
