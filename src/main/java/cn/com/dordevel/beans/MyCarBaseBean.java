/*
 * Models the user's current car. getData returns a MyCarDataBean holding an id, status and source,
 * a city name, the series and model, and a MaintainBean. MaintainBean adds flags, the
 * next-maintenance advice and dealer info. These nested classes share simple names with nested
 * classes in other beans but are distinct types.
 */
package cn.com.dordevel.beans;

import java.util.List;

/**
 * 我的爱车：当前车辆、城市、保养建议
 */
public class MyCarBaseBean extends BaseJsonBean {
	private MyCarDataBean data;

	public MyCarDataBean getData() {
		return data;
	}

	public class MyCarDataBean {
		/**
		 * Kept as a String like the other ids.
		 */
		private String new_garage_id;
		/** 1有车，其余无车 */
		private int status;
		/**
		 * An int whose values are not defined here; unset reads as 0.
		 */
		private int garage_source;
		private CityBean city;
		private SeriesBean series;
		private ModelBean model;
		private MaintainBean maintain;

		public String getNew_garage_id() {
			return new_garage_id;
		}
		public int getStatus() {
			return status;
		}
		public int getGarage_source() {
			return garage_source;
		}
		public CityBean getCity() {
			return city;
		}
		public SeriesBean getSeries() {
			return series;
		}
		public ModelBean getModel() {
			return model;
		}
		public MaintainBean getMaintain() {
			return maintain;
		}
	}

	public class CityBean {
		private String name;

		public String getName() {
			return name;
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

	public class ModelBean {
		private String id;
		private String full_name;

		public String getId() {
			return id;
		}
		public String getFull_name() {
			return full_name;
		}
	}

	public class MaintainBean {
		/**
		 * Two independent booleans, both false when unset.
		 */
		private boolean is_maintain;
		private boolean is_can_click;
		private NextMaintainBean next_maintain;
		private DealerBean dealer;

		public boolean isIs_maintain() {
			return is_maintain;
		}
		public boolean isIs_can_click() {
			return is_can_click;
		}
		public NextMaintainBean getNext_maintain() {
			return next_maintain;
		}
		public DealerBean getDealer() {
			return dealer;
		}
	}

	public class NextMaintainBean {
		/**
		 * distance and cost are strings, so any numeric use needs parsing.
		 */
		private String distance;
		private String type;
		private String cost;
		/**
		 * Recommended items as plain strings; may be null or empty.
		 */
		private List<String> recommend;

		public String getDistance() {
			return distance;
		}
		public String getType() {
			return type;
		}
		public String getCost() {
			return cost;
		}
		public List<String> getRecommend() {
			return recommend;
		}
	}

	public class DealerBean {
		/**
		 * Defaults to 0 when unset; recommend_dealer_id may still be set or null independently.
		 */
		private int cooperation_cnt;
		private String recommend_dealer_id;

		public int getCooperation_cnt() {
			return cooperation_cnt;
		}
		public String getRecommend_dealer_id() {
			return recommend_dealer_id;
		}
	}
}
