/*
 * Holds one model's id and name, read-only through getters.
 */
package cn.com.dordevel.beans;

/**
 * 车系下的车型（SeriesBean.models）。
 */
public class ModelsBean {

	private String id;
	private String name;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
