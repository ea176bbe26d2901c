/*
 * Serializable, read-only wrapper around a list of picture categories.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 图片分类列表，整体作为 extra 传给图片浏览页
 */
public class PicCategoryBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Serializing the bean needs the runtime list and each PicCategoryDataBean in it to be
	 * serializable.
	 */
	private List<PicCategoryDataBean> categories;

	public List<PicCategoryDataBean> getCategories() {
		return categories;
	}
}
