/*
 * Holds, in data, only the new_garage_id string, with no setters.
 */
package cn.com.dordevel.beans;

public class GarageStoreBean extends BaseJsonBean {
	private GarageStoreDataBean data;

	public GarageStoreDataBean getData() {
		return data;
	}
	
	public class GarageStoreDataBean{
		private String new_garage_id;

		public String getNew_garage_id() {
			return new_garage_id;
		}
	}
}
