/*
 * Wraps a response whose only payload is a CashDataBean under data.
 */
package cn.com.dordevel.beans;

public class CashDataBaseBean extends BaseJsonBean {
	private CashDataBean data;

	public CashDataBean getData() {
		return data;
	}

}
