/*
 * Extends BaseJsonBean with a ContrastModelDataBean that groups three sets of ContrastItemBean:
 * pk_models, a titled ContrastSeriesBean under similar_models, and recommends.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class ContrastModelBean extends BaseJsonBean {

	private ContrastModelDataBean data;

	public ContrastModelDataBean getData() {
		return data;
	}

	public void setData(ContrastModelDataBean data) {
		this.data = data;
	}
	
	/**
	 * Inner class, so instances need an enclosing ContrastModelBean; any of its three fields may
	 * be null when unset, and nothing checks for that.
	 */
	public class ContrastModelDataBean {
		
		private List<ContrastItemBean> pk_models;
		private ContrastSeriesBean similar_models;
		private List<ContrastItemBean> recommends;
		
		public List<ContrastItemBean> getPk_models() {
			return pk_models;
		}
		public void setPk_models(List<ContrastItemBean> pk_models) {
			this.pk_models = pk_models;
		}
		public ContrastSeriesBean getSimilar_models() {
			return similar_models;
		}
		public void setSimilar_models(ContrastSeriesBean similar_models) {
			this.similar_models = similar_models;
		}
		public List<ContrastItemBean> getRecommends() {
			return recommends;
		}
		public void setRecommends(List<ContrastItemBean> recommends) {
			this.recommends = recommends;
		}
	}
	
	/**
	 * Pairs a title string with a list of items; the two are independent and either may be null.
	 */
	public class ContrastSeriesBean {
		
		private String title;
		private List<ContrastItemBean> models;
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public List<ContrastItemBean> getModels() {
			return models;
		}
		public void setModels(List<ContrastItemBean> models) {
			this.models = models;
		}
	}

}
