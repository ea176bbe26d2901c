package cn.com.dordevel.beans;

/**
 * 与我相关的一条消息。block holds what it refers to; each part may be null.
 */
public class WithMeListBean {

	private String id;
	private String title;
	private String type;
	private String time;
	private String created_at;
	private DiscussUserBean user;
	private BlockBean block;

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getType() {
		return type;
	}
	public String getTime() {
		return time;
	}
	public String getCreated_at() {
		return created_at;
	}
	public DiscussUserBean getUser() {
		return user;
	}
	public BlockBean getBlock() {
		return block;
	}

	public class BlockBean {
		private DiscussionBean discussion;
		private ModelBean model;
		private SeriesBean series;
		private CommentBean comment;

		public DiscussionBean getDiscussion() {
			return discussion;
		}
		public ModelBean getModel() {
			return model;
		}
		public SeriesBean getSeries() {
			return series;
		}
		public CommentBean getComment() {
			return comment;
		}
	}

	public class DiscussionBean {
		private String id;
		private String content;
		private boolean removed;

		public String getId() {
			return id;
		}
		public String getContent() {
			return content;
		}
		public boolean isRemoved() {
			return removed;
		}
	}

	public class ModelBean {
		private String id;
		private String name;
		private String year;
		private String full_name;

		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getYear() {
			return year;
		}
		public String getFull_name() {
			return full_name;
		}
	}

	public class SeriesBean {
		private String name;
		private String pic;

		public String getName() {
			return name;
		}
		public String getPic() {
			return pic;
		}
	}

	public class CommentBean {
		private String id;
		private String content;
		private boolean removed;
		private DiscussUserBean user;

		public String getId() {
			return id;
		}
		public String getContent() {
			return content;
		}
		public boolean isRemoved() {
			return removed;
		}
		public DiscussUserBean getUser() {
			return user;
		}
	}
}
