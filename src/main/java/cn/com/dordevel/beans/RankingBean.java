/*
 * Response holder for a ranking screen: data holds a sort-type selector, a level selector and the
 * ranked items. Each selector pairs an int selected with a select_list. A sort entry can nest a
 * further list of sort entries. Both entry kinds carry a _checked flag with a setter, which is the
 * only mutable state here and which a caller can flip to mark a chosen option. Every nested type
 * is a non-static inner class.
 */
package cn.com.dordevel.beans;

import java.util.List;

/**
 * 排行榜：排序方式、级别筛选和车系列表
 */
public class RankingBean extends BaseJsonBean {

	private RankingDataBean data;

	public RankingDataBean getData() {
		return data;
	}

	public class RankingDataBean {
		private RankingTypeBean types;
		private RankingLevelBean levels;
		private List<RankingItemBean> list;

		public RankingTypeBean getTypes() {
			return types;
		}
		public RankingLevelBean getLevels() {
			return levels;
		}
		public List<RankingItemBean> getList() {
			return list;
		}
	}

	public class RankingTypeBean {
		/**
		 * Nothing here links this int to a select_list entry or updates it when a _checked flag
		 * changes.
		 */
		private int selected;
		private List<RankingTypeSortBean> select_list;

		public int getSelected() {
			return selected;
		}
		public List<RankingTypeSortBean> getSelect_list() {
			return select_list;
		}
	}

	/** 排序方式；list 为“更多”里的排序方式 */
	public class RankingTypeSortBean {
		private String name;
		private int type;
		/**
		 * Same type as the enclosing entry, so entries can nest to any depth; null when never
		 * filled.
		 */
		private List<RankingTypeSortBean> list;
		/**
		 * False by default; only set_checked changes it.
		 */
		private boolean _checked;

		public String getName() {
			return name;
		}
		public int getType() {
			return type;
		}
		public List<RankingTypeSortBean> getList() {
			return list;
		}
		public boolean is_checked() {
			return _checked;
		}
		public void set_checked(boolean _checked) {
			this._checked = _checked;
		}
	}

	public class RankingLevelBean {
		/**
		 * As in RankingTypeBean, this is independent of the entries' _checked flags.
		 */
		private int selected;
		private List<RankingLevelSortBean> select_list;

		public int getSelected() {
			return selected;
		}
		public List<RankingLevelSortBean> getSelect_list() {
			return select_list;
		}
	}

	public class RankingLevelSortBean {
		/**
		 * An int id, unlike the string ids of ranking items.
		 */
		private int id;
		private String name;
		private boolean _checked;

		public int getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public boolean is_checked() {
			return _checked;
		}
		public void set_checked(boolean _checked) {
			this._checked = _checked;
		}
	}

	public class RankingItemBean {
		private String id;
		private String name;
		private String pic;
		/**
		 * Price, reduction, sales and score are all kept as text, so any numeric use needs parsing
		 * by the caller.
		 */
		private String price;
		private String price_reduction;
		private String monthly_sales;
		private String score;
		private String type_name;

		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getPic() {
			return pic;
		}
		public String getPrice() {
			return price;
		}
		public String getPrice_reduction() {
			return price_reduction;
		}
		public String getMonthly_sales() {
			return monthly_sales;
		}
		public String getScore() {
			return score;
		}
		public String getType_name() {
			return type_name;
		}
	}
}
