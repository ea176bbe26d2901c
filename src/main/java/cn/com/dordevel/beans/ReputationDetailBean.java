/*
 * Gathers a count, a list of ReputationListBean entries, the current ModelBean, three selectors
 * each pairing a choice list with a selected string, and two rule strings. Every member has a
 * plain getter and setter, so whatever fills it can do so field by field. The class and all of its
 * inner classes implement Serializable, so the whole graph can be written by Java serialization.
 * The inner classes are non-static, so each carries its enclosing instance along.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 车辆口碑详情
 * 
 */
public class ReputationDetailBean implements Serializable {
	/**
	 * Fixed serialization version; changing it makes objects serialized under the old value fail
	 * to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 5916460589439599104L;
	/**
	 * Held apart from list; nothing here keeps it equal to list.size().
	 */
	private int cnt;
	/**
	 * Declared as ArrayList, which is Serializable, a guarantee the List interface type does not
	 * give.
	 */
	private ArrayList<ReputationListBean> list;
	private ModelBean model;
	private Years years;
	private Models models;
	private Types types;
	/**
	 * Both rule fields are free text returned as stored.
	 */
	private String market_price_rule;
	private String score_rule;
	
	
	public int getCnt() {
		return cnt;
	}
	public void setCnt(int cnt) {
		this.cnt = cnt;
	}
	public ArrayList<ReputationListBean> getList() {
		return list;
	}
	public void setList(ArrayList<ReputationListBean> list) {
		this.list = list;
	}
	public ModelBean getModel() {
		return model;
	}
	public void setModel(ModelBean model) {
		this.model = model;
	}
	public Years getYears() {
		return years;
	}
	public void setYears(Years years) {
		this.years = years;
	}
	public Models getModels() {
		return models;
	}
	public void setModels(Models models) {
		this.models = models;
	}
	public Types getTypes() {
		return types;
	}
	public void setTypes(Types types) {
		this.types = types;
	}
	public String getMarket_price_rule() {
		return market_price_rule;
	}
	public void setMarket_price_rule(String market_price_rule) {
		this.market_price_rule = market_price_rule;
	}
	public String getScore_rule() {
		return score_rule;
	}
	public void setScore_rule(String score_rule) {
		this.score_rule = score_rule;
	}
	/**
	 * Non-static inner class: each instance holds a reference to its enclosing
	 * ReputationDetailBean, which Java serialization writes along with it. With no explicit
	 * serialVersionUID, the JVM computes one from the class shape, so any member change alters it.
	 */
	public  class TypeBean implements Serializable{
		private String type;
		private String name;
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	}
	/**
	 * One selector: select_list holds the choices as strings and selected holds the current one;
	 * nothing here checks that selected appears in the list.
	 */
	public  class Years implements Serializable{
		private ArrayList<String>select_list;
		private String selected;
		public ArrayList<String> getSelect_list() {
			return select_list;
		}
		public void setSelect_list(ArrayList<String> select_list) {
			this.select_list = select_list;
		}
		public String getSelected() {
			return selected;
		}
		public void setSelected(String selected) {
			this.selected = selected;
		}
	}
	/**
	 * Same shape as Years, but the choices are ModelBean objects while selected stays a string.
	 */
	public  class Models implements Serializable{
		private ArrayList<ModelBean> select_list;
		private String selected;
		public ArrayList<ModelBean> getSelect_list() {
			return select_list;
		}
		public void setSelect_list(ArrayList<ModelBean> select_list) {
			this.select_list = select_list;
		}
		public String getSelected() {
			return selected;
		}
		public void setSelected(String selected) {
			this.selected = selected;
		}
	}
	/**
	 * Same shape again, with TypeBean choices and a string selection.
	 */
	public class Types implements Serializable{
		private ArrayList<TypeBean> select_list;
		private String selected;
		public ArrayList<TypeBean> getSelect_list() {
			return select_list;
		}
		public void setSelect_list(ArrayList<TypeBean> select_list) {
			this.select_list = select_list;
		}
		public String getSelected() {
			return selected;
		}
		public void setSelected(String selected) {
			this.selected = selected;
		}
	}
	/**
	 * Used both as the current model and as an entry of Models.select_list. Price, market price
	 * and score are strings, so any numeric use needs parsing.
	 */
	public class ModelBean implements Serializable{
		private String id;
		private String name;
		private String price;
		private String market_price;
		private String score;
		private String advantage;
		private String shortcoming;
		private String year;
		/**
		 * Primitive, so false when absent; setIs_follow changes only this object.
		 */
		private boolean is_follow;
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
		public String getPrice() {
			return price;
		}
		public void setPrice(String price) {
			this.price = price;
		}
		public String getMarket_price() {
			return market_price;
		}
		public void setMarket_price(String market_price) {
			this.market_price = market_price;
		}
		public String getScore() {
			return score;
		}
		public void setScore(String score) {
			this.score = score;
		}
		public String getAdvantage() {
			return advantage;
		}
		public void setAdvantage(String advantage) {
			this.advantage = advantage;
		}
		public String getShortcoming() {
			return shortcoming;
		}
		public void setShortcoming(String shortcoming) {
			this.shortcoming = shortcoming;
		}
		public String getYear() {
			return year;
		}
		public void setYear(String year) {
			this.year = year;
		}
		public boolean isIs_follow() {
			return is_follow;
		}
		public void setIs_follow(boolean is_follow) {
			this.is_follow = is_follow;
		}
	}
}
