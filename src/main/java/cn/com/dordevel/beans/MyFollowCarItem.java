/*
 * Holds one followed car model's id, image URL and name, all set by the constructor; no method
 * changes them afterwards.
 */
package cn.com.dordevel.beans;

public class MyFollowCarItem {
	private String model_id;
	private String img_url;
	private String name;
	public  MyFollowCarItem(String model_id ,String img_url,String name ){
	this.model_id = model_id;	
	this.img_url = img_url;	
	this.name = name;	
	}
	
	public String getModel_id() {
		return model_id;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getName() {
		return name;
	}
}
