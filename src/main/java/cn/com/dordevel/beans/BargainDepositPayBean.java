/*
 * Wraps the data needed to pay a bargain deposit: order id, payment state, serial number, payment
 * notify URL, product name and detail, and a prepay id. Unlike most sibling beans, both the outer
 * class and the nested BargainDepositPayDataBean expose setters, so the payload can be built or
 * edited in code. The nested class is a non-static inner class and is not Serializable.
 */
package cn.com.dordevel.beans;

public class BargainDepositPayBean extends BaseJsonBean {
    private BargainDepositPayDataBean data;

    public BargainDepositPayDataBean getData() {
        return data;
    }

    public void setData(BargainDepositPayDataBean data) {
        this.data = data;
    }

    /**
     * Needs an enclosing BargainDepositPayBean instance to be created, since it is not static.
     */
    public class BargainDepositPayDataBean {
        /**
         * ispay : 0 未支付
         */
        private String order_id;
        /**
         * Payment state is a string, so compare it as text (e.g. "0"), not as an int.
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

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getIspay() {
            return ispay;
        }

        public void setIspay(String ispay) {
            this.ispay = ispay;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getAlipay_notify_url() {
            return alipay_notify_url;
        }

        public void setAlipay_notify_url(String alipay_notify_url) {
            this.alipay_notify_url = alipay_notify_url;
        }

        public String getProduct_name() {
            return product_name;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public String getProduct_detail() {
            return product_detail;
        }

        public void setProduct_detail(String product_detail) {
            this.product_detail = product_detail;
        }

        public String getPrepay_id() {
            return prepay_id;
        }

        public void setPrepay_id(String prepay_id) {
            this.prepay_id = prepay_id;
        }
    }


}
