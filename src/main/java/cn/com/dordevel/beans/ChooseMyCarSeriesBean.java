/*
 * Read-only series entry of id, name and picture, with no setters.
 */
package cn.com.dordevel.beans;

/**
 * 选择我的车：车系。
 */
public class ChooseMyCarSeriesBean {

	private String id;
	private String name;
	private String pic;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getPic() {
		return pic;
	}
}
