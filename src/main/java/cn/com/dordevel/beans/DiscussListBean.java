/*
 * Wraps a page of discussion topics, each holding its author and linked series. The topic type and
 * both of its nested types are static and Serializable, so a whole topic can be written with Java
 * serialization without dragging in the wrapper.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 讨论列表（最新、最热、我发起的、我参与的）；列表项会序列化缓存到本地
 */
public class DiscussListBean extends BaseJsonBean {
	private List<DiscussListDataBean> data;

	public List<DiscussListDataBean> getData() {
		return data;
	}

	public static class DiscussListDataBean implements Serializable {
		/**
		 * Fixed at 1 so cached topics still read back after compatible changes to this class.
		 */
		private static final long serialVersionUID = 1L;
		private String id;
		private String time;
		private String time_desc;
		private String content;
		private int in_user_cnt;
		private UserBean user;
		/**
		 * Elements must stay Serializable, since writing a topic writes this list and its items; a
		 * non-serializable element makes the write throw NotSerializableException.
		 */
		private List<SeriesBean> series;

		public String getId() {
			return id;
		}
		public String getTime() {
			return time;
		}
		public String getTime_desc() {
			return time_desc;
		}
		public String getContent() {
			return content;
		}
		public int getIn_user_cnt() {
			return in_user_cnt;
		}
		public UserBean getUser() {
			return user;
		}
		public List<SeriesBean> getSeries() {
			return series;
		}

		public static class UserBean implements Serializable {
			private static final long serialVersionUID = 1L;
			private String name;
			private String avatar;

			public String getName() {
				return name;
			}
			public String getAvatar() {
				return avatar;
			}
		}

		/** 讨论关联的车系 */
		public static class SeriesBean implements Serializable {
			private static final long serialVersionUID = 1L;
			private String name;

			public String getName() {
				return name;
			}
		}
	}
}
