/*
 * Mutable row type built by the caller through setters, mixing brand header rows and series rows
 * in one list.
 */
package cn.com.dordevel.beans;

/**
 * 选择我的车：车系列表行，view_type 0 品牌标题，1 车系
 */
public class ChooseMycarSeriesTypeBean {
	/**
	 * Starts at 1, so a row counts as a series unless setView_type(0) marks it as a header.
	 */
	private int view_type = 1;
	private String id;
	private String name;
	private String pic;
	/**
	 * Header text for rows of view_type 0; series rows leave it null unless set.
	 */
	private String brandName;

	public int getView_type() {
		return view_type;
	}
	public void setView_type(int view_type) {
		this.view_type = view_type;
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
	public String getBrandName() {
		return brandName;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
}
