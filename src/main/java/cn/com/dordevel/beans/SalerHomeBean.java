/*
 * Wraps a salesperson's home data, a user record and a list of brands, in an inner SalerBean
 * reached through getData. data also has a setter, so it can be replaced after the bean is built.
 */
package cn.com.dordevel.beans;

import java.util.List;

/**
 * 销售对应的品牌
 * 
 */
public class SalerHomeBean extends BaseJsonBean {

	private SalerBean data;

	public SalerBean getData() {
		return data;
	}

	public void setData(SalerBean data) {
		this.data = data;
	}
	
	


	/**
	 * Non-static inner class; each instance belongs to an enclosing SalerHomeBean.
	 */
	public class SalerBean {
		private SaleUserBean user;
		private List<BrandsBean> brands;

		public List<BrandsBean> getBrands() {
			return brands;
		}

		public void setBrands(List<BrandsBean> brands) {
			this.brands = brands;
		}

		public SaleUserBean getUser() {
			return user;
		}

		public void setUser(SaleUserBean user) {
			this.user = user;
		}
	}

}
