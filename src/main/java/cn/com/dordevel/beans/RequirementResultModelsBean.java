/*
 * Pairs one CarSeriesBean with a list of CarModelsBean. It extends no base class, and its two
 * fields are set and read through plain accessors with no checks.
 */
package cn.com.dordevel.beans;

import java.util.ArrayList;

public class RequirementResultModelsBean { 
	private CarSeriesBean carSeriesBean;
	/**
	 * Declared as ArrayList, so callers must pass that concrete type.
	 */
	private ArrayList<CarModelsBean> carModelsBeans;
	public CarSeriesBean getCarSeriesBean() {
		return carSeriesBean;
	}
	public void setCarSeriesBean(CarSeriesBean carSeriesBean) {
		this.carSeriesBean = carSeriesBean;
	}
	public ArrayList<CarModelsBean> getCarModelsBeans() {
		return carModelsBeans;
	}
	public void setCarModelsBeans(ArrayList<CarModelsBean> carModelsBeans) {
		this.carModelsBeans = carModelsBeans;
	}

	
	
}
