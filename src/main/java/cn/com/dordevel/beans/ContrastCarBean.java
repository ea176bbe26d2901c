/*
 * Extends CarModelsIntentBean with a checked flag and can be built as a copy of an existing
 * CarModelsIntentBean.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;

public class ContrastCarBean extends CarModelsIntentBean implements Serializable {
	private boolean isChecked;

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * Copies seven properties through the parent's setters; isChecked is not copied and starts
	 * false.
	 */
	public ContrastCarBean(CarModelsIntentBean intentBean) {
		setLogo(intentBean.getLogo());
		setModelsId(intentBean.getModelsId());
		setModelsName(intentBean.getModelsName());
		setPrice(intentBean.getPrice());
		setSeriesId(intentBean.getSeriesId());
		setSeriesName(intentBean.getSeriesName());
		setYear(intentBean.getYear());
	}

	public ContrastCarBean() {
		
	}
}
