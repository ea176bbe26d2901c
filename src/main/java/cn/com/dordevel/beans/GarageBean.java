/*
 * Holds, in data, the list think of CarBean entries, each with price, reply counts, flags and a
 * SeriesBean. GarageCarBean extends BaseJsonBean in its own right and carries a single CarBean.
 * CarBean also has cheched, a selection flag with its own setter. SeriesBean is the one class here
 * with a constructor.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class GarageBean extends BaseJsonBean {

	private GarageDataBean data;

	public GarageDataBean getData() {
		return data;
	}

	/**
	 * Nested inside GarageBean but a BaseJsonBean of its own; being non-static, it must be created
	 * through a GarageBean instance.
	 */
	public class GarageCarBean extends BaseJsonBean {
		private CarBean data;

		public CarBean getData() {
			return data;
		}
	}

	public class GarageDataBean {
		/**
		 * Package-private with no setter, so only code in this package or reflection fills it; it
		 * stays null until then.
		 */
		List<CarBean> think;// 正在看的车("根据浏览历史推荐")

		public List<CarBean> getThink() {
			return think;
		}

	}

	/**
	 * Every field has both a getter and a setter, unlike the read-only holders above, so instances
	 * can be built or edited in code.
	 */
	public class CarBean {

		private String category;// 类型(沙龙贴、提问贴、完工贴)
		private String model_id;// 可空
		private String name;
		// 价格
		private double price;
		// 有效回复数
		private int reply_cnt;
		// 未读回复数
		private int unread_reply_cnt;
		// 购车所需价格
		private double min_price;
		// 描述
		private String note;
		// 是否可以删除
		private boolean can_remove;
		// 详细车型信息
		private SeriesBean series;
		// 本地操作所需，是否被选中
		private boolean cheched;
		// 类型
		private int type;
		// 消息时间
		private String ask_time;
		// 根据类型，判断是不是停产车型
		private boolean on_sale;

		public void setCategory(String category) {
			this.category = category;
		}

		public void setModel_id(String model_id) {
			this.model_id = model_id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPrice(double price) {
			this.price = price;
		}

		public void setReply_cnt(int reply_cnt) {
			this.reply_cnt = reply_cnt;
		}

		public void setUnread_reply_cnt(int unread_reply_cnt) {
			this.unread_reply_cnt = unread_reply_cnt;
		}

		/**
		 * The parameter is named mini_price, but it sets min_price.
		 */
		public void setMin_price(double mini_price) {
			this.min_price = mini_price;
		}

		public void setNote(String note) {
			this.note = note;
		}

		public void setCan_remove(boolean can_remove) {
			this.can_remove = can_remove;
		}

		public void setSeries(SeriesBean series) {
			this.series = series;
		}

		public String getCategory() {
			return category;
		}

		public String getModel_id() {
			return model_id;
		}

		public String getName() {
			return name;
		}

		public double getPrice() {
			return price;
		}

		public int getReply_cnt() {
			return reply_cnt;
		}

		public int getUnread_reply_cnt() {
			return unread_reply_cnt;
		}

		public double getMin_price() {
			return min_price;
		}

		public String getNote() {
			return note;
		}

		public boolean isCan_remove() {
			return can_remove;
		}

		public SeriesBean getSeries() {
			return series;
		}

		public boolean isCheched() {
			return cheched;
		}

		public void setCheched(boolean cheched) {
			this.cheched = cheched;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getAsk_time() {
			return ask_time;
		}

		public void setAsk_time(String ask_time) {
			this.ask_time = ask_time;
		}

		public boolean isOn_sale() {
			return on_sale;
		}

		public void setOn_sale(boolean on_sale) {
			this.on_sale = on_sale;
		}

	}

	/**
	 * The only constructor takes all three values, so there is no no-argument form; from outside
	 * GarageBean it is created as garageBean.new SeriesBean(id, name, pic).
	 */
	public class SeriesBean {
		private String id;
		private String name;
		private String pic;

		public SeriesBean(String id, String name, String pic) {
			this.id = id;
			this.name = name;
			this.pic = pic;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPic() {
			return pic;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}
	}

}
