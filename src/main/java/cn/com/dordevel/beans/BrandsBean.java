package cn.com.dordevel.beans;

import java.util.List;

/**
 * 销售所售品牌，with its series and their models.
 */
public class BrandsBean {

	private String name;
	private List<SeriesBean> series;

	public String getName() {
		return name;
	}
	public List<SeriesBean> getSeries() {
		return series;
	}
}
