/*
 * Read-only, Serializable deposit option with an int type, a name and a price.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;

/**
 * 订金选项。type is matched against pre_payment_selected.
 */
public class PrePaymentBean implements Serializable {

	/**
	 * No serialVersionUID is declared, so one is computed from the class shape.
	 */
	private int type;
	private String name;// 选项名称
	private double price;// 保证金金额（元）

	public int getType() {
		return type;
	}
	public String getName() {
		return name;
	}
	public double getPrice() {
		return price;
	}
}
