/*
 * Models the data for starting a bargain: the car model with guide price and a low, middle and
 * high quote range, the user's city and the inquiry city, a bargain count, help text and FAQ link,
 * a recommended price, recent cases and the service demand flags. The three nested classes are
 * non-static inner classes with getters only, so each instance belongs to an enclosing
 * BargainLaunchDataBean.
 */
package cn.com.dordevel.beans;

public class BargainLaunchDataBean extends BaseJsonBean {
    private BargainLaunchBean data;

    public BargainLaunchBean getData() {
        return data;
    }

    public class ModelBean {
        private String id;// 车型id

        private String pic;// 车型图片

        private String series_name;// 车系名称

        private String model_name;// 车型名称

        /**
         * All prices here are longs, so they hold whole amounts only.
         */
        private long price;// 车型指导价

        private long price_low;// 报价区间底价

        private long price_middle;// 报价区间中位数

        private long price_high;// 报价区间高价

        private boolean latest_price_show;// 是否显示上次报价

        private String latest_price;// 上次报价金额

        public String getId() {
            return id;
        }

        public String getPic() {
            return pic;
        }

        public String getSeries_name() {
            return series_name;
        }

        public String getModel_name() {
            return model_name;
        }

        public long getPrice() {
            return price;
        }

        public long getPrice_low() {
            return price_low;
        }

        public long getPrice_middle() {
            return price_middle;
        }

        public long getPrice_high() {
            return price_high;
        }

        public boolean isLatest_price_show() {
            return latest_price_show;
        }

        public String getLatest_price() {
            return latest_price;
        }
    }


    /**
     * Each demand is an int rather than a boolean, so callers compare against numeric codes.
     */
    public class DemandBean {
        private int loan;// 贷款

        private int replace;// 置换

        private int insurance;// 保险

        private int register;// 上牌

        public int getLoan() {
            return loan;
        }

        public int getReplace() {
            return replace;
        }

        public int getInsurance() {
            return insurance;
        }

        public int getRegister() {
            return register;
        }
    }


    public class BargainLaunchBean {
        private ModelBean model;

        /**
         * City and inquiry city reuse CarAskBean's nested City and AskCity types.
         */
        private CarAskBean.City city;

        private CarAskBean.AskCity ask_city;

        private String bargain_cnt;

        private String rule;// 帮助
        private String bargain_faq_url;// 帮助地址

        private String recomand_price;// 推荐报价

        /**
         * A plain string array that may be null; check it before iterating.
         */
        private String[] latest_cases;// 最新案例

        private DemandBean demand;

        public DemandBean getDemand() {
            return demand;
        }

        public ModelBean getModel() {
            return model;
        }

        public String getRule() {
            return rule;
        }

        public CarAskBean.City getCity() {
            return city;
        }

        public CarAskBean.AskCity getAsk_city() {
            return ask_city;
        }

        /**
         * Returns the same bargain_cnt field as getBargain_cnt, so the two getters always agree.
         */
        public String getReverse_bid_order_cnt() {
            return bargain_cnt;
        }

        public String getBargain_faq_url() {
            return bargain_faq_url;
        }

        public String getBargain_cnt() {
            return bargain_cnt;
        }

        public String[] getLatest_cases() {
            return latest_cases;
        }

        public String getRecomand_price() {
            return recomand_price;
        }
    }

}
