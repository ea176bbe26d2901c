/*
 * Response wrapper for a maintenance payment result: data exposes order, payment and product
 * fields, all as strings with getters only.
 */
package cn.com.dordevel.beans;

public class MaintenancePayResultBean extends BaseJsonBean {
    private MaintenancePayResultDataBean data;

    public MaintenancePayResultDataBean getData() {
        return data;
    }

    public class MaintenancePayResultDataBean {
        private String order_id;
        /**
         * The paid state is a string, not a boolean, so callers compare its text rather than
         * testing it directly.
         */
        private String ispay;
        private String sn;
        private String alipay_notify_url;
        private String product_name;
        private String product_detail;
        private String prepay_id;

        public String getOrder_id() {
            return order_id;
        }

        public String getIspay() {
            return ispay;
        }

        public String getSn() {
            return sn;
        }

        public String getAlipay_notify_url() {
            return alipay_notify_url;
        }

        public String getProduct_name() {
            return product_name;
        }

        public String getProduct_detail() {
            return product_detail;
        }

        public String getPrepay_id() {
            return prepay_id;
        }
    }

}
