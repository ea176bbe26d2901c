package cn.com.dordevel.beans;

/**
 * A model row of a list grouped by engine: view_type 0 is an engine header (only engine set), 1 is
 * a model. checked marks the model already chosen.
 */
public class CarModelsTypeBean extends CarModelsBean {

	private int view_type = 1;
	private boolean checked;

	public int getView_type() {
		return view_type;
	}
	public void setView_type(int view_type) {
		this.view_type = view_type;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
