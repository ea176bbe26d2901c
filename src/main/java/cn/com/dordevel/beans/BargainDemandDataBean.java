/*
 * Models a bargain request: an order id, notice text, the requested colors and deadline, an
 * itemized price breakdown, and a price suggestion with selectable offer items. All nested types
 * are non-static Serializable inner classes, so each is tied to, and serialized with, an enclosing
 * BargainDemandDataBean. The only logic is PriceSuggestBean.isShow, which looks up the selected
 * item by key and reports whether it wants a popup.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;
import java.util.List;

public class BargainDemandDataBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable; each nested class
     * carries its own.
     */
    private static final long serialVersionUID = -2218620382649383197L;
    private String order_id;

    private BargainDemand demand;
    private String notice_text;
    private PriceListBean price_lists;
    private PriceSuggestBean price_suggest;

    public String getOrder_id() {
        return order_id;
    }

    public BargainDemand getDemand() {
        return demand;
    }

    public String getNotice_text() {
        return notice_text;
    }

    public PriceListBean getPrice_lists() {
        return price_lists;
    }

    public PriceSuggestBean getPrice_suggest() {
        return price_suggest;
    }

    public class PriceSuggestBean implements Serializable {

        private static final long serialVersionUID = -298693610937958638L;

        private List<SuggestBean> select_list;// 建议选择列表

        private String suggest_price;

        /**
         * Key of the chosen SuggestBean; isShow matches it against SuggestBean.getKey().
         */
        private int selected;

        public int getSelected() {
            return selected;
        }

        public List<SuggestBean> getSelect_list() {
            return select_list;
        }

        public String getSuggest_price() {
            return suggest_price;
        }

        /**
         * Returns the popup flag of the first item whose key equals selected, or true when none
         * matches. Example: items with keys 1 (popup true) and 2 (popup false) with selected 2
         * give false; selected 3 gives true. select_list must be non-null; an empty list yields
         * true.
         */
        public boolean isShow() {
            boolean show = true;
            // 根据selected找到对应的SuggestBean，返回其popup值
            for (SuggestBean bean: select_list) {
                if (bean.getKey() == selected) {
                    show = bean.isPopup();
                    // Stops at the first match, so with duplicate keys only the earliest item
                    // counts.
                    break;
                }
            }
            return show;
        }
    }

    /**
     * key is the value PriceSuggestBean.selected is compared with; the sample above shows one
     * item's JSON shape.
     */
    public class SuggestBean implements Serializable {
        /**
         *  "key": 1,
         "value": "加七天点券",
         "description": "去掉7天点券，增加29.12%成交率",
         "min_price": 100,
         "max_price": 1000,
         "disabled": false,
         "popup": true
         */
        private static final long serialVersionUID = -3408759473939124346L;
        private int key;
        private String value;// 优惠项名称

        private String description;// 优惠项描述

        /**
         * Prices are longs, so fractional amounts cannot be held.
         */
        private long min_price;// 最小优惠的值

        private long max_price;// 最大优惠的值

        private boolean disabled;// 是否禁用该优惠项

        private boolean popup;// 是否需要显示提示信息

        public int getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public String getDescription() {
            return description;
        }

        public long getMin_price() {
            return min_price;
        }

        public long getMax_price() {
            return max_price;
        }

        public boolean isDisabled() {
            return disabled;
        }

        public boolean isPopup() {
            return popup;
        }
    }

    /**
     * Requested exterior color, interior color and deadline, each typed as
     * CarAskBean.DemandByTypeSpinner.
     */
    public class BargainDemand implements Serializable {
        private static final long serialVersionUID = 202340553488660762L;

        private CarAskBean.DemandByTypeSpinner exterior_color;
        private CarAskBean.DemandByTypeSpinner in_color;
        private CarAskBean.DemandByTypeSpinner deadline_data;

        public CarAskBean.DemandByTypeSpinner getExterior_color() {
            return exterior_color;
        }

        public CarAskBean.DemandByTypeSpinner getIn_color() {
            return in_color;
        }

        public CarAskBean.DemandByTypeSpinner getDeadline_data() {
            return deadline_data;
        }

    }

    /**
     * Every cost is a preformatted label string with units, as in the sample, so values are for
     * display and not for arithmetic.
     */
    public class PriceListBean implements Serializable {

        /**
         * "price": "厂商指导价：53.32万元",
         "purchase_tax": "购置税：43,930元",
         "travel_tax": "车船税：350元",
         "traffic_insurance": "交强险：850元",
         "examination_fees": "验车费：1,086元",
         "license_fees": "上牌费用：600元",
         "garage_fees": "挂牌费用：500元",
         "additional_products_fees": "选装费用：2,000元",
         "total_cost": "总完税价：43.34万元"
         */

        private static final long serialVersionUID = -7866319182095105185L;
        private String price;// 消费者车价

        private String purchase_tax;// 购置税

        private String travel_tax;// 车船税

        private String traffic_insurance;// 交强险

        private String examination_fees;// 验车费

        private String license_fees;// 牌照费用

        private String garage_fees;// 上牌费

        private String additional_products_fees;// 附加产品费用

        private String total_cost;// 总成本字段

        public String getPrice() {
            return price;
        }

        public String getPurchase_tax() {
            return purchase_tax;
        }

        public String getTravel_tax() {
            return travel_tax;
        }

        public String getTraffic_insurance() {
            return traffic_insurance;
        }

        public String getExamination_fees() {
            return examination_fees;
        }

        public String getLicense_fees() {
            return license_fees;
        }

        public String getGarage_fees() {
            return garage_fees;
        }

        public String getAdditional_products_fees() {
            return additional_products_fees;
        }

        public String getTotal_cost() {
            return total_cost;
        }
    }
}
