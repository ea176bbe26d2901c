/*
 * Read-only pair of a model id and its full display name, with no setters.
 */
package cn.com.dordevel.beans;

/**
 * 选择我的车：车型。
 */
public class ChooseMyCarModelBean {

	private String id;
	private String full_name;

	public String getId() {
		return id;
	}
	public String getFull_name() {
		return full_name;
	}
}
