/*
 * Serializable, read-only category entry with a name, a count and its pictures.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 一个图片分类：名称、张数和图片
 */
public class PicCategoryDataBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * A separate field, so it need not equal pics.size().
	 */
	private int count;
	private List<CarPicItemBean> pics;

	public String getName() {
		return name;
	}
	public int getCount() {
		return count;
	}
	public List<CarPicItemBean> getPics() {
		return pics;
	}
}
