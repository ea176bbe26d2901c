/*
 * Holds a cash amount, an exchange flag, an explanation text and a list of flow entries. Access is
 * through plain getters and setters, with no checks and no derived values.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class CashDataBean {

	private boolean can_exchange;
	/**
	 * Stored as a double, so fractional amounts are kept but binary rounding applies.
	 */
	private double model_cashes;
	private String explain;
	private List<FlowDataBean> flows;
	
	public boolean isCan_exchange() {
		return can_exchange;
	}
	public void setCan_exchange(boolean can_exchange) {
		this.can_exchange = can_exchange;
	}
	public double getModel_cashes() {
		return model_cashes;
	}
	public void setModel_cashes(double model_cashes) {
		this.model_cashes = model_cashes;
	}
	public String getExplain() {
		return explain;
	}
	public void setExplain(String explain) {
		this.explain = explain;
	}
	public List<FlowDataBean> getFlows() {
		return flows;
	}
	public void setFlows(List<FlowDataBean> flows) {
		this.flows = flows;
	}
}
