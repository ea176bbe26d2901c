/*
 * Models a followed-items payload: data holds a follow count, a type selector and a list of
 * followed entries, each with a detail record and share text. Every nested class is an inner
 * (non-static) class, so each of their instances is tied to an enclosing MyFollowBean and cannot
 * be built with new outside one. Apart from setIs_read and the ShareDetailBean setters, no method
 * here assigns a field, so values stay null, 0 or false unless filled from outside these methods.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class MyFollowBean extends BaseJsonBean {

	private MyFollowDataBean data;
	
	public MyFollowDataBean getData() {
		return data;
	}


	public class MyFollowDataBean {
		private int follow_cnt;
		private MyFollowType types;
		private List<MyFollowItem> flows;
		public int getFollow_cnt() {
			return follow_cnt;
		}

		public MyFollowType getTypes() {
			return types;
		}

		public List<MyFollowItem> getFlows() {
			return flows;
		}
		
	}

	public class MyFollowType {
		private int selected;
		private List<MyFollowTypeItem> select_list;
		public int getSelected() {
			return selected;
		}

		public List<MyFollowTypeItem> getSelect_list() {
			return select_list;
		}

	}

	public class MyFollowTypeItem {

		private int type;
		private String name;
		public int getType() {
			return type;
		}
		public String getName() {
			return name;
		}


	}

	public class MyFollowItem {
		private String id;
		private int type;
		/**
		 * is_read is the only MyFollowItem field with a setter, so a caller can change an entry's
		 * read state in place without rebuilding the flows list held by MyFollowDataBean.
		 */
		private int is_read;
		private MyFollowDetail detail;
		private ShareDetailBean share;
		public String getId() {
			return id;
		}

		public int getType() {
			return type;
		}

		public int getIs_read() {
			return is_read;
		}

		public MyFollowDetail getDetail() {
			return detail;
		}

		public void setIs_read(int is_read) {
			this.is_read = is_read;
		}

		public ShareDetailBean getShare() {
			return share;
		}


	}
	public class MyFollowDetail {
		private String pic;
		private String title;
		private String left_sub_title;
		private String right_sub_title;
		private String detail_id;
		private String detail_url;
		private String left_colored_sub_title;
		private String desc;

		public String getPic() {
			return pic;
		}

		public String getTitle() {
			return title;
		}

		public String getLeft_sub_title() {
			return left_sub_title;
		}

		public String getRight_sub_title() {
			return right_sub_title;
		}

		public String getDetail_id() {
			return detail_id;
		}

		public String getDetail_url() {
			return detail_url;
		}

		public String getLeft_colored_sub_title() {
			return left_colored_sub_title;
		}

		public String getDesc() {
			return desc;
		}


	}

	public class ShareDetailBean {
		private String desc;
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		/**
		 * title and url are declared after the methods that use them; Java allows this for fields,
		 * so the order has no effect.
		 */
		private String title;
		private String url;
	}

}
