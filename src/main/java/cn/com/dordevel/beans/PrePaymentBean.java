package cn.com.dordevel.beans;

import java.io.Serializable;

/**
 * 订金选项。type is matched against pre_payment_selected.
 */
public class PrePaymentBean implements Serializable {

	private int type;

	public int getType() {
		return type;
	}
}
