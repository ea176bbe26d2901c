/*
 * Wraps a list of MyNoticeBean notices, each with ids, position, a read flag, a MyNoticeUserBean
 * author, time, title and discussion text. Both nested classes are static and Serializable with a
 * fixed serialVersionUID.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 通知列表。MyNoticeBean 与 MyNoticeUserBean 会被写入缓存文件 myNoticeList.ser，所以都可序列化。
 */
public class MyNoticeBaseBean extends BaseJsonBean {

	private List<MyNoticeBean> data;

	public List<MyNoticeBean> getData() {
		return data;
	}

	public static class MyNoticeBean implements Serializable {
		/**
		 * Kept at 1L so previously cached notices still read back after compatible field
		 * additions.
		 */
		private static final long serialVersionUID = 1L;
		private String id;
		private String discussion_id;
		private String position;
		/**
		 * The only mutable field; after setRead, the change persists only if the list is written
		 * to the cache again.
		 */
		private boolean read;
		/**
		 * Must stay Serializable; a non-serializable type here would make writing a notice throw
		 * NotSerializableException.
		 */
		private MyNoticeUserBean user;
		private String time_desc;
		private String title_detail;
		private String discussion_content;

		public String getId() {
			return id;
		}
		public String getDiscussion_id() {
			return discussion_id;
		}
		public String getPosition() {
			return position;
		}
		public boolean isRead() {
			return read;
		}
		public void setRead(boolean read) {
			this.read = read;
		}
		public MyNoticeUserBean getUser() {
			return user;
		}
		public String getTime_desc() {
			return time_desc;
		}
		public String getTitle_detail() {
			return title_detail;
		}
		public String getDiscussion_content() {
			return discussion_content;
		}
	}

	public static class MyNoticeUserBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String avatar;
		private String name;

		public String getAvatar() {
			return avatar;
		}
		public String getName() {
			return name;
		}
	}
}
