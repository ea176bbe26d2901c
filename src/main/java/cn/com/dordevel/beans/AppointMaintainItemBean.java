/*
 * Holds one maintenance item with an id, a name and two integer prices.
 */
package cn.com.dordevel.beans;

/**
 * 预约保养：保养项目
 */
public class AppointMaintainItemBean {
	private String id;
	private String name;
	private int price;
	private int promotion_price;
	/**
	 * checked is the only field with a setter and starts false. Any selection state therefore
	 * lives in this object and is lost when the object is rebuilt.
	 */
	private boolean checked;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public int getPrice() {
		return price;
	}
	public int getPromotion_price() {
		return promotion_price;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
