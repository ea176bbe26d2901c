package cn.com.dordevel.beans;

/**
 * A series row of a list that also holds sub-brand headers: view_type 0 is a header (only name
 * set), 1 is a series.
 */
public class CarSeriesTypeBean extends CarSeriesBean {

	private int view_type = 1;

	public int getView_type() {
		return view_type;
	}
	public void setView_type(int view_type) {
		this.view_type = view_type;
	}
}
