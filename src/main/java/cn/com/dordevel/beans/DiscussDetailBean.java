/*
 * Holds one discussion: its text, its author, vote and participant counts, a list of car entries,
 * a list of comments and share details. CarVoteBean and CommentVoteBean each carry an id, a vote
 * count, a can_vote flag and their own author, and CarVoteBean also nests a model and a series.
 * Every accessor only reads or writes a field, and no totals are derived, so total_vote_cnt is not
 * recomputed from the counts of the cars or comments.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class DiscussDetailBean {
	/**
	 * Counts are ints and read as 0 when unset.
	 */
	private int total_vote_cnt;
	private int in_user_cnt;
	/**
	 * Kept at discussion level, separate from the can_vote flag on each CarVoteBean.
	 */
	private boolean car_can_vote;
	private String content;
	private DiscussUserBean user;
	private List<CarVoteBean> cars;
	private List<CommentVoteBean> comments;
	private DiscussShareBean share;
	
	
	public int getTotal_vote_cnt() {
		return total_vote_cnt;
	}
	public void setTotal_vote_cnt(int total_vote_cnt) {
		this.total_vote_cnt = total_vote_cnt;
	}
	public int getIn_user_cnt() {
		return in_user_cnt;
	}
	public void setIn_user_cnt(int in_user_cnt) {
		this.in_user_cnt = in_user_cnt;
	}
	public boolean isCar_can_vote() {
		return car_can_vote;
	}
	public void setCar_can_vote(boolean car_can_vote) {
		this.car_can_vote = car_can_vote;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public DiscussUserBean getUser() {
		return user;
	}
	public void setUser(DiscussUserBean user) {
		this.user = user;
	}
	public List<CarVoteBean> getCars() {
		return cars;
	}
	public void setCars(List<CarVoteBean> cars) {
		this.cars = cars;
	}
	public List<CommentVoteBean> getComments() {
		return comments;
	}
	public void setComments(List<CommentVoteBean> comments) {
		this.comments = comments;
	}
	public DiscussShareBean getShare() {
		return share;
	}
	public void setShare(DiscussShareBean share) {
		this.share = share;
	}

	/**
	 * Inner class, like the others here, so each instance needs an enclosing DiscussDetailBean.
	 */
	public class DiscussShareBean {
		private String title;
		private String url;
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
	}
	
	/**
	 * Also used by the add-comment and comment-list wrappers; as an inner class, its instances
	 * need an enclosing DiscussDetailBean.
	 */
	public  class CommentVoteBean{
		
		private String id;
		private boolean can_vote;
		private String content;
		private int vote_up_cnt;
		private boolean can_remove;
		/**
		 * Stored as a plain string; nothing here parses it or checks its format.
		 */
		private String create_at;
		/**
		 * Points to another comment of the same type, so replies can nest one level per parent;
		 * nothing here stops a chain from looping back on itself.
		 */
		private CommentVoteBean parent;
		private DiscussUserBean user;
		public DiscussUserBean getUser() {
			return user;
		}
		public void setUser(DiscussUserBean user) {
			this.user = user;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public boolean isCan_vote() {
			return can_vote;
		}
		public void setCan_vote(boolean can_vote) {
			this.can_vote = can_vote;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public int getVote_up_cnt() {
			return vote_up_cnt;
		}
		public void setVote_up_cnt(int vote_up_cnt) {
			this.vote_up_cnt = vote_up_cnt;
		}
		public boolean isCan_remove() {
			return can_remove;
		}
		public void setCan_remove(boolean can_remove) {
			this.can_remove = can_remove;
		}
		public String getCreate_at() {
			return create_at;
		}
		public void setCreate_at(String create_at) {
			this.create_at = create_at;
		}
		public CommentVoteBean getParent() {
			return parent;
		}
		public void setParent(CommentVoteBean parent) {
			this.parent = parent;
		}
		
	}
	
	/**
	 * Inner class whose nested ModelBean and SeriesBean are themselves inner classes, so creating
	 * one of those needs a CarVoteBean, which in turn needs a DiscussDetailBean.
	 */
	public class CarVoteBean {
		private String id;
		/**
		 * Kept separately from can_vote; neither flag is derived from the other.
		 */
		private boolean is_own;
		private boolean can_vote;
		/**
		 * Count for this car only, independent of the discussion's total_vote_cnt.
		 */
		private int vote_up_cnt;
		private DiscussUserBean add_user;
		private ModelBean model;
		private SeriesBean series;
		
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public boolean isIs_own() {
			return is_own;
		}

		public void setIs_own(boolean is_own) {
			this.is_own = is_own;
		}

		public boolean isCan_vote() {
			return can_vote;
		}

		public void setCan_vote(boolean can_vote) {
			this.can_vote = can_vote;
		}

		public int getVote_up_cnt() {
			return vote_up_cnt;
		}

		public void setVote_up_cnt(int vote_up_cnt) {
			this.vote_up_cnt = vote_up_cnt;
		}
		public DiscussUserBean getAdd_user() {
			return add_user;
		}

		public void setAdd_user(DiscussUserBean add_user) {
			this.add_user = add_user;
		}

		public ModelBean getModel() {
			return model;
		}

		public void setModel(ModelBean model) {
			this.model = model;
		}

		public SeriesBean getSeries() {
			return series;
		}

		public void setSeries(SeriesBean series) {
			this.series = series;
		}
		
		public class ModelBean {
			private String id;
			private String name;
			private String year;
			/**
			 * Held as a string, unlike the int amounts in other beans, so no numeric formatting or
			 * arithmetic is done on it here.
			 */
			private String price;
			/**
			 * Reads false when unset.
			 */
			private boolean on_sale;
			public String getId() {
				return id;
			}
			public void setId(String id) {
				this.id = id;
			}
			public String getName() {
				return name;
			}
			public void setName(String name) {
				this.name = name;
			}
			public String getYear() {
				return year;
			}
			public void setYear(String year) {
				this.year = year;
			}
			public String getPrice() {
				return price;
			}
			public void setPrice(String price) {
				this.price = price;
			}
			public boolean isOn_sale() {
				return on_sale;
			}
			public void setOn_sale(boolean on_sale) {
				this.on_sale = on_sale;
			}
		}
		public class SeriesBean {
			/**
			 * Holds only an id and a name, read and written without checks.
			 */
			private String id;
			private String name;
			public String getId() {
				return id;
			}
			public void setId(String id) {
				this.id = id;
			}
			public String getName() {
				return name;
			}
			public void setName(String name) {
				this.name = name;
			}
		}
	}
}
