/*
 * Holds, in data, a title, a list of FavorListContentBean entries, an is_recommend flag and a
 * second recommend_list of the same entry type.
 */
package cn.com.dordevel.beans;

import java.util.ArrayList;

public class FavorListFromSeriesBaseBean extends BaseJsonBean {
	private FavorListFromSeriesDataBean data;

	public FavorListFromSeriesDataBean getData() {
		return data;
	}
	
	public class FavorListFromSeriesDataBean{
		private String title;
		private ArrayList<FavorListContentBean> list;
		/**
		 * Read through isIs_recommend(); nothing in this class links this flag to recommend_list,
		 * so callers decide how the two combine.
		 */
		private boolean is_recommend;
		private ArrayList<FavorListContentBean> recommend_list;
		
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public ArrayList<FavorListContentBean> getList() {
			return list;
		}
		public void setList(ArrayList<FavorListContentBean> list) {
			this.list = list;
		}
		public boolean isIs_recommend() {
			return is_recommend;
		}
		public void setIs_recommend(boolean is_recommend) {
			this.is_recommend = is_recommend;
		}
		public ArrayList<FavorListContentBean> getRecommend_list() {
			return recommend_list;
		}
		public void setRecommend_list(
				ArrayList<FavorListContentBean> recommend_list) {
			this.recommend_list = recommend_list;
		}
	}

	
}
