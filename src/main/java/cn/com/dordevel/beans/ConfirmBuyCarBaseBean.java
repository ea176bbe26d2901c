/*
 * Extends BaseJsonBean with one ConfirmBuyCarBean that names a brand, series and model and carries
 * three whole-number money fields plus a description. The outer data field has no setter, while
 * the inner bean has a getter and a setter for every field, with no validation and no arithmetic
 * between them.
 */
package cn.com.dordevel.beans;

public class ConfirmBuyCarBaseBean extends BaseJsonBean {

    private ConfirmBuyCarBean data;

    public ConfirmBuyCarBean getData() {
        return data;
    }

    public class ConfirmBuyCarBean {
        public String getBrand_name() {
            return brand_name;
        }

        public void setBrand_name(String brand_name) {
            this.brand_name = brand_name;
        }

        public String getSeries_name() {
            return series_name;
        }

        public void setSeries_name(String series_name) {
            this.series_name = series_name;
        }

        public String getModel_name() {
            return model_name;
        }

        public void setModel_name(String model_name) {
            this.model_name = model_name;
        }

        /**
         * An int, so fractional amounts cannot be held and values are capped at Integer.MAX_VALUE;
         * unset fields read as 0.
         */
        public int getTransacted_price() {
            return transacted_price;
        }

        public void setTransacted_price(int transacted_price) {
            this.transacted_price = transacted_price;
        }

        public int getBargain_money() {
            return bargain_money;
        }

        public void setBargain_money(int bargain_money) {
            this.bargain_money = bargain_money;
        }

        /**
         * Stored on its own; no method here adds it to or subtracts it from the other amounts.
         */
        public int getDeduction_money() {
            return deduction_money;
        }

        public void setDeduction_money(int deduction_money) {
            this.deduction_money = deduction_money;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        private String brand_name;
        private String series_name;
        private String model_name;
        private int transacted_price;
        private int bargain_money;
        private int deduction_money;
        private String description;
    }
}
