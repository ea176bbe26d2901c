/*
 * Models a discussion detail: its author, counts, two lists of cars up for vote, comments and two
 * share payloads. The nested types are inner classes that implement Serializable, and
 * DetailVoteCar, DetailComment and DetailShare hang off the outer bean while the first two also
 * reference DetailUserBean, DetailCarModel and DetailCarSeries, so one detail object forms a tree
 * of them. Because each inner instance keeps an implicit reference to its enclosing
 * NewDiscussDetailBean, serializing any nested object also writes that whole enclosing bean, which
 * works only because the outer class is Serializable too. Every outer field except status has a
 * setter, so callers can patch counts and lists in place.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 动顿详情实体类
 */
public class NewDiscussDetailBean implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after edits to the class; changing it makes
	 * earlier serialized forms fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = -9194435172013857213L;
	/**
	 * total_vote_cnt is kept apart from the per-car counts; nothing here sums vote_up_cnt over
	 * own_cars and other_cars, so updating one does not update the other.
	 */
	private int total_vote_cnt;
	private int in_user_cnt;
	private boolean link_more_car;
	private String created_at;
	private boolean host;
	private boolean add_car_button;
	/**
	 * own_car_cnt and other_car_cnt are separate from the sizes of own_cars and other_cars; no
	 * method here keeps them equal, so they can differ when only one side is set.
	 */
	private int own_car_cnt;
	private int other_car_cnt;
	private DetailUserBean user;
	private List<DetailVoteCar> own_cars;
	private List<DetailVoteCar> other_cars;
	private String content;
	private DetailShare share;
	/**
	 * share and wx_share use the same DetailShare type, so both payloads carry identical fields
	 * and differ only in which field holds them.
	 */
	private DetailShare wx_share;
	private List<DetailComment> comments;
	private boolean status;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isLink_more_car() {
		return link_more_car;
	}

	public void setLink_more_car(boolean link_more_car) {
		this.link_more_car = link_more_car;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public boolean isHost() {
		return host;
	}

	public void setHost(boolean host) {
		this.host = host;
	}

	public boolean isAdd_car_button() {
		return add_car_button;
	}

	public void setAdd_car_button(boolean add_car_button) {
		this.add_car_button = add_car_button;
	}

	public int getOwn_car_cnt() {
		return own_car_cnt;
	}

	public void setOwn_car_cnt(int own_car_cnt) {
		this.own_car_cnt = own_car_cnt;
	}

	public int getOther_car_cnt() {
		return other_car_cnt;
	}

	public void setOther_car_cnt(int other_car_cnt) {
		this.other_car_cnt = other_car_cnt;
	}

	public DetailUserBean getUser() {
		return user;
	}

	public void setUser(DetailUserBean user) {
		this.user = user;
	}

	public List<DetailVoteCar> getOwn_cars() {
		return own_cars;
	}

	public void setOwn_cars(List<DetailVoteCar> own_cars) {
		this.own_cars = own_cars;
	}

	public List<DetailVoteCar> getOther_cars() {
		return other_cars;
	}

	public void setOther_cars(List<DetailVoteCar> other_cars) {
		this.other_cars = other_cars;
	}

	public List<DetailComment> getComments() {
		return comments;
	}

	public void setComments(List<DetailComment> comments) {
		this.comments = comments;
	}

	public DetailShare getShare() {
		return share;
	}

	public void setShare(DetailShare share) {
		this.share = share;
	}

	public DetailShare getWx_share() {
		return wx_share;
	}

	public void setWx_share(DetailShare wx_share) {
		this.wx_share = wx_share;
	}

	public boolean isStatus() {
		return status;
	}

	/**
	 * One car in a vote; the same type fills own_cars, other_cars and a comment's car, and other
	 * beans in this package list it too.
	 */
	public class DetailVoteCar implements Serializable {

		private static final long serialVersionUID = -873048557797316631L;

		private String id;
		/**
		 * is_own and can_vote are per-car flags, not tied by any code here to which of the two
		 * lists the car sits in.
		 */
		private boolean is_own;
		private boolean can_vote;
		private DetailUserBean add_user;
		private DetailCarModel model;
		private DetailCarSeries series;
		/**
		 * vote_up_cnt, app_vote_up_cnt and wx_vote_up_cnt are three separate ints; nothing here
		 * derives the first from the other two, so a setter on one leaves the others unchanged.
		 */
		private int vote_up_cnt;
		private int app_vote_up_cnt;
		private int wx_vote_up_cnt;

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

		public DetailUserBean getAdd_user() {
			return add_user;
		}

		public void setAdd_user(DetailUserBean add_user) {
			this.add_user = add_user;
		}

		public DetailCarModel getModel() {
			return model;
		}

		public void setModel(DetailCarModel model) {
			this.model = model;
		}

		public DetailCarSeries getSeries() {
			return series;
		}

		public void setSeries(DetailCarSeries series) {
			this.series = series;
		}

		public int getVote_up_cnt() {
			return vote_up_cnt;
		}

		public void setVote_up_cnt(int vote_up_cnt) {
			this.vote_up_cnt = vote_up_cnt;
		}

		public int getApp_vote_up_cnt() {
			return app_vote_up_cnt;
		}

		public void setApp_vote_up_cnt(int app_vote_up_cnt) {
			this.app_vote_up_cnt = app_vote_up_cnt;
		}

		public int getWx_vote_up_cnt() {
			return wx_vote_up_cnt;
		}

		public void setWx_vote_up_cnt(int wx_vote_up_cnt) {
			this.wx_vote_up_cnt = wx_vote_up_cnt;
		}
	}

	public class DetailCarModel implements Serializable {

		private static final long serialVersionUID = 7324060357080308477L;
		private String id;
		private String name;
		private String year;
		/**
		 * price is a double, unlike the String prices in the quote beans, so it carries no
		 * formatting and is subject to binary floating-point rounding, for example 0.1 plus 0.2
		 * gives 0.30000000000000004.
		 */
		private double price;
		private String transmission;
		private String drive_way;
		private String drive_desc;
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

		public double getPrice() {
			return price;
		}

		public void setPrice(double price) {
			this.price = price;
		}

		public String getTransmission() {
			return transmission;
		}

		public void setTransmission(String transmission) {
			this.transmission = transmission;
		}

		public String getDrive_way() {
			return drive_way;
		}

		public void setDrive_way(String drive_way) {
			this.drive_way = drive_way;
		}

		public String getDrive_desc() {
			return drive_desc;
		}

		public void setDrive_desc(String drive_desc) {
			this.drive_desc = drive_desc;
		}

		public boolean isOn_sale() {
			return on_sale;
		}

		public void setOn_sale(boolean on_sale) {
			this.on_sale = on_sale;
		}
	}

	public class DetailCarSeries implements Serializable {

		private static final long serialVersionUID = -5641177093071287770L;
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

	/**
	 * A comment on the discussion; parent points to another DetailComment it is attached to, and
	 * car links the comment to one voted car.
	 */
	public class DetailComment implements Serializable {

		private static final long serialVersionUID = 5510285247713357149L;
		private String id;
		private int comment_type;
		private boolean can_vote;
		private String content;
		private int vote_up_cnt;
		private boolean can_remove;
		private DetailUserBean user;
		/**
		 * create_at is a long while the enclosing bean's created_at is a String, so the two are
		 * read and formatted differently.
		 */
		private long create_at;
		private DetailVoteCar car;
		/**
		 * Serializing a comment also writes its parent and, through it, every ancestor, since each
		 * is an ordinary serializable field.
		 */
		private DetailComment parent;
		/**
		 * removed is a flag beside content, so a removed comment can keep its text; setRemoved
		 * does not clear content.
		 */
		private boolean removed;

		public DetailUserBean getUser() {
			return user;
		}

		public void setUser(DetailUserBean user) {
			this.user = user;
		}

		public boolean isRemoved() {
			return removed;
		}

		public void setRemoved(boolean removed) {
			this.removed = removed;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public int getComment_type() {
			return comment_type;
		}

		public void setComment_type(int comment_type) {
			this.comment_type = comment_type;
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


		public long getCreate_at() {
			return create_at;
		}

		public void setCreate_at(long create_at) {
			this.create_at = create_at;
		}

		public DetailVoteCar getCar() {
			return car;
		}

		public void setCar(DetailVoteCar car) {
			this.car = car;
		}

		public DetailComment getParent() {
			return parent;
		}

		public void setParent(DetailComment parent) {
			this.parent = parent;
		}

	}

	/**
	 * title and url have setters while des and app_url have only getters, so code outside this
	 * class cannot change those two through it.
	 */
	public class DetailShare implements Serializable {

		private static final long serialVersionUID = 2015578286178252408L;
		private String title;
		private String url;
		private String des;
		private String app_url;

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

		public String getDes() {
			return des;
		}

		public String getApp_url() {
			return app_url;
		}

	}

	/**
	 * Used as the discussion's user, a car's add_user and a comment's user.
	 */
	public class DetailUserBean implements Serializable {

		private static final long serialVersionUID = 919709485887833665L;
		private String id;
		private String name;
		private String avatar;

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

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
	}
}
