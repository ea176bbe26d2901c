/*
 * Mutable list row whose fields all have setters, so the caller builds header and model rows
 * itself.
 */
package cn.com.dordevel.beans;

/**
 * 选择我的车：车型列表行，view_type 0 年款标题，1 车型
 */
public class ChooseMyCarModelTypeBean {
	/**
	 * Defaults to 1, so a row built without setView_type counts as a model; a year header needs
	 * setView_type(0).
	 */
	private int view_type = 1;
	private String id;
	private String full_name;
	private String year;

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
	public String getFull_name() {
		return full_name;
	}
	public void setFull_name(String full_name) {
		this.full_name = full_name;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
}
