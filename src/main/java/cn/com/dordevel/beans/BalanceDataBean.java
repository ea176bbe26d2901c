/*
 * Holds a balance amount as a double together with its list of flow records, both with getters and
 * setters.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class BalanceDataBean{
    private List<FlowDataBean> flows;
    private double cashes;

    public double getCashes() {
        return cashes;
    }

    public void setCashes(double cashes) {
        this.cashes = cashes;
    }

    public List<FlowDataBean> getFlows() {
        return flows;
    }

    public void setFlows(List<FlowDataBean> flows) {
        this.flows = flows;
    }
}
