/*
 * Plain holder with no logic: the getters hand back the very arrays the setters received, so
 * changing an array afterwards changes the row too.
 */
package cn.com.dordevel.choosecar;

/**
 * 图片列表的一行：所属分类及最多三张缩略图的地址和它们在分类中的序号
 */
public class ListItemBean {

	private int category_index;
	private String[] paths;
	/**
	 * Paired with paths by position, so indexs[i] belongs to paths[i]; nothing here checks that
	 * the two arrays have the same length.
	 */
	private int[] indexs;

	public int getCategory_index() {
		return category_index;
	}
	public void setCategory_index(int category_index) {
		this.category_index = category_index;
	}
	public String[] getPaths() {
		return paths;
	}
	public void setPaths(String[] paths) {
		this.paths = paths;
	}
	public int[] getIndexs() {
		return indexs;
	}
	public void setIndexs(int[] indexs) {
		this.indexs = indexs;
	}
}
