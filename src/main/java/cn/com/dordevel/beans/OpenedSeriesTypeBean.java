/*
 * Mutable row type for one flat list of opened series, mixing brand heading rows and series rows
 * in a single class. It carries the fields of OpenedSeriesBean plus view_type and brandName, each
 * with a setter so rows can be filled field by field.
 */
package cn.com.dordevel.beans;

/**
 * 已开通车系列表的一行：view_type 0 为品牌标题行，1 为车系行。
 */
public class OpenedSeriesTypeBean {

	/**
	 * Starts at 1, which is a series row; a heading row must set 0.
	 */
	private int view_type = 1;
	/**
	 * Only heading rows need this; series rows leave it null.
	 */
	private String brandName;
	private String id;
	private String name;
	private String pic;
	/**
	 * Kept as text, as in OpenedSeriesBean.
	 */
	private String price;
	private boolean is_hot;
	private boolean is_promotion;

	public int getView_type() {
		return view_type;
	}
	public void setView_type(int view_type) {
		this.view_type = view_type;
	}
	public String getBrandName() {
		return brandName;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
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
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public boolean isIs_hot() {
		return is_hot;
	}
	public void setIs_hot(boolean is_hot) {
		this.is_hot = is_hot;
	}
	public boolean isIs_promotion() {
		return is_promotion;
	}
	public void setIs_promotion(boolean is_promotion) {
		this.is_promotion = is_promotion;
	}
}
