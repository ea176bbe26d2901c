/*
 * Holds a service-provider list response: data wraps a list of entries, each with address,
 * coordinates, phone, distance text and a collect flag, reached as getData().getList().
 */
package cn.com.dordevel.beans;

import java.util.List;

/*
        id	String	购车服务商id
        address	String	地址
        name	String	服务商名称
        lon	Float	经度
        lat	Float	纬度
        tel	String	客服热线
        distance	String	距离描述
*/
public class ServiceProviderBean extends BaseJsonBean {
	private ServiceProviderBaseBean data;
	
	public ServiceProviderBaseBean getData() {
		return data;
	}
	
	public class ServiceProviderBaseBean {
		private List<ServiceProviderDataBean> list;
		
		public List<ServiceProviderDataBean> getList() {
			return list;
		}
	}
	
	/**
	 * Non-static inner class, so each entry keeps a reference to an enclosing ServiceProviderBean;
	 * collect is the only field with a setter, and the rest can't be changed through this class
	 * once filled.
	 */
	public class ServiceProviderDataBean {
		private String id;
		private String address;
		private String name;
		private double lon;
		private double lat;
		private String tel;
		private String distance;
		private int collect;
		
		public String getId() {
			return id;
		}
		
		public String getAddress() {
			return address;
		}
		
		public String getName() {
			return name;
		}
		
		public double getLon() {
			return lon;
		}
		
		public double getLat() {
			return lat;
		}
		
		public String getTel() {
			return tel;
		}
		
		public String getDistance() {
			return distance;
		}
		
		public int getCollect() {
			return collect;
		}
		
		public void setCollect(int collect) {
			this.collect = collect;
		}
	}
}
