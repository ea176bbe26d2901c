/*
 * One content item of mixed kind, where type picks which fields are used. type and both picture
 * fields have setters, while name, score and desc are read-only.
 */
package cn.com.dordevel.beans;

/**
 * 口碑内容项：type 0 文字（name、score、desc），1 图片（smallpic、bigpic）
 */
public class ReputationContentBean {
	private int type;
	private String name;
	/**
	 * A float, so fractional scores keep their fraction.
	 */
	private float score;
	private String desc;
	private String smallpic;
	private String bigpic;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public float getScore() {
		return score;
	}
	public String getDesc() {
		return desc;
	}
	public String getSmallpic() {
		return smallpic;
	}
	public void setSmallpic(String smallpic) {
		this.smallpic = smallpic;
	}
	public String getBigpic() {
		return bigpic;
	}
	public void setBigpic(String bigpic) {
		this.bigpic = bigpic;
	}
}
