/*
 * Wraps the series picture response, exposing its payload only through getData.
 */
package cn.com.dordevel.beans;

/**
 * 车系图片的返回
 */
public class CarPicBean extends BaseJsonBean {

	private PicCategoryBean data;

	public PicCategoryBean getData() {
		return data;
	}
}
