/*
 * Poll-result holder for waiting on a deposit proof. data is a non-static inner WaitLoopBean with
 * a settable status and a detail. DetailBean and ModelBean are static nested Serializable classes,
 * so they can be created and serialized without an outer bean. They carry the vehicle's model and
 * vin.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;

/**
 * 等待经销商确认订金凭证的轮询结果：data 为 WaitLoopBean
 */
public class WaitLoopDataBean extends BaseJsonBean {
	private WaitLoopBean data;

	public WaitLoopBean getData() {
		return data;
	}

	/** status 1 等待中，2 经销商已确认（detail 为交易车辆），3 继续等待 */
	public class WaitLoopBean {
		private int status;
		private DetailBean detail;

		public int getStatus() {
			return status;
		}
		/**
		 * Lets the polled status be overwritten in place.
		 */
		public void setStatus(int status) {
			this.status = status;
		}
		public DetailBean getDetail() {
			return detail;
		}
	}

	/** 交易车辆，经 Intent 传给确认交易页 */
	public static class DetailBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private ModelBean model;
		private String vin;

		public ModelBean getModel() {
			return model;
		}
		public String getVin() {
			return vin;
		}
	}

	public static class ModelBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String pic;
		private String name;
		/**
		 * A double, with no unit stated here.
		 */
		private double price;

		public String getPic() {
			return pic;
		}
		public String getName() {
			return name;
		}
		public double getPrice() {
			return price;
		}
	}
}
