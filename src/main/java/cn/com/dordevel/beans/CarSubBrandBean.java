package cn.com.dordevel.beans;

/**
 * 子品牌（厂商）。A brands row whose ancestry is the parent brand id, filled by DBHelper.getSubBrands.
 */
public class CarSubBrandBean {

	private String id;
	private String name;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
