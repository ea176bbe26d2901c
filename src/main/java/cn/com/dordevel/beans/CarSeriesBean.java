/*
 * Plain mutable record of one car series, with a getter and setter per field and no logic.
 */
package cn.com.dordevel.beans;

/**
 * 车系。Filled by DBHelper from the series table; prices are kept as text in 万元.
 */
public class CarSeriesBean {

	private String id;
	private String brand_id;
	private String name;
	private String logo;
	/**
	 * Prices stay String, so numeric comparison needs parsing first; as text, "9.98" sorts after
	 * "12.5".
	 */
	private String min_price;
	private String max_price;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBrand_id() {
		return brand_id;
	}
	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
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
}
