/*
 * Extends BaseJsonBean with a getter-only list of DealerSalerInfoBean entries.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class DealerListSalesBaseBean extends BaseJsonBean {

	private List<DealerSalerInfoBean> data;

	public List<DealerSalerInfoBean> getData() {
		return data;
	}
}
