/*
 * Describes one inquiry in the quote history: when it was asked, how many replies came in, the
 * lowest reply price, the buying demands, the cities involved and the replies themselves.
 * getCityName condenses the city list into a short label; the rest are plain accessors.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class QuotedPriceHistoryDetailBean {
	private String ask_time;// 询价时间
	private int reply_cnt;// 报价商数
	/**
	 * Primitive double, so it reads 0.0 when there were no replies or the value was never set.
	 */
	private double reply_min_price;// 最低报价
	private List<String> ask_buycar_demand;
	private List<City> citys;
	private List<QuotedPriceHistoryBean> reply_prices;

	public List<City> getCitys() {
		return citys;
	}

	public void setCitys(List<City> citys) {
		this.citys = citys;
	}

	/**
	 * Joins at most the first two city names with "、": for cities A, B and C it returns "A、B", for
	 * only A it returns "A", and for an empty list "". A null citys list throws
	 * NullPointerException.
	 */
	public String getCityName() {
		if (citys.size() == 0) {
			return "";
		} else if (citys.size() < 2) {
			return citys.get(0).getName();
		} else {
			return citys.get(0).getName() + "、" + citys.get(1).getName();
		}
	}

	public List<String> getAsk_buycar_demand() {
		return ask_buycar_demand;
	}

	public void setAsk_buycar_demand(List<String> ask_buycar_demand) {
		this.ask_buycar_demand = ask_buycar_demand;
	}

	public String getAsk_time() {
		return ask_time;
	}

	public void setAsk_time(String ask_time) {
		this.ask_time = ask_time;
	}

	public int getReply_cnt() {
		return reply_cnt;
	}

	public void setReply_cnt(int reply_cnt) {
		this.reply_cnt = reply_cnt;
	}

	public double getReply_min_price() {
		return reply_min_price;
	}

	public void setReply_min_price(double reply_min_price) {
		this.reply_min_price = reply_min_price;
	}

	public List<QuotedPriceHistoryBean> getReply_prices() {
		return reply_prices;
	}

	public void setReply_prices(List<QuotedPriceHistoryBean> reply_prices) {
		this.reply_prices = reply_prices;
	}

	/**
	 * Package-private, so the City type cannot be named by code outside this package.
	 */
	class City {
		private String name;
		private String id;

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
