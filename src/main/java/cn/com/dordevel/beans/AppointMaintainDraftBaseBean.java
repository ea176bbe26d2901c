/*
 * Carries only the id of a saved appointment draft, under data, read through a getter.
 */
package cn.com.dordevel.beans;

public class AppointMaintainDraftBaseBean extends BaseJsonBean {
	private AppointMaintainDraftBean data;

	public AppointMaintainDraftBean getData() {
		return data;
	}

	public class AppointMaintainDraftBean {
		private String id;

		public String getId() {
			return id;
		}
	}
}
