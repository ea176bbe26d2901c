package cn.com.dordevel.beans;

/**
 * 资金流水。sign 1 is income, other values outgo; amounts are in 元.
 */
public class FlowDataBean {

	private String desc;
	private String date;
	private double before;
	private double after;
	private double change;
	private int sign;

	public String getDesc() {
		return desc;
	}
	public String getDate() {
		return date;
	}
	public double getBefore() {
		return before;
	}
	public double getAfter() {
		return after;
	}
	public double getChange() {
		return change;
	}
	public int getSign() {
		return sign;
	}
}
