/*
 * Holds one hot series as an id and a name. The fixed serialVersionUID keeps saved copies readable
 * while the fields stay compatible.
 */
package cn.com.dordevel.bargain;

import java.io.Serializable;

/**
 * 热门车系，首页数据的 hot_series，保存在 hotSeries.er 中供搜索页显示。
 */
public class HotSeriesBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
