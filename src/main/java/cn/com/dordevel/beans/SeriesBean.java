/*
 * Read-only series with a name and its list of ModelsBean models.
 */
package cn.com.dordevel.beans;

import java.util.List;

/**
 * 销售所售品牌下的车系及其车型（BrandsBean.series）。
 */
public class SeriesBean {

	private String name;
	private List<ModelsBean> models;

	public String getName() {
		return name;
	}
	public List<ModelsBean> getModels() {
		return models;
	}
}
