/*
 * Describes the bargained car model: its name, plus transacted and guide prices as doubles, with
 * getters and setters; Serializable with a fixed serialVersionUID.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;

public class BargainGenerateModelBean  implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -8251147069903763826L;
    private String model_name;
    private double transacted_price;
    private double guide_price;

    public String getModel_name() {
        return model_name;
    }

    public double getTransacted_price() {
        return transacted_price;
    }

    public double getGuide_price() {
        return guide_price;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public void setTransacted_price(double transacted_price) {
        this.transacted_price = transacted_price;
    }

    public void setGuide_price(double guide_price) {
        this.guide_price = guide_price;
    }
}
