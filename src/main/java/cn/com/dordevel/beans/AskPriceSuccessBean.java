/*
 * Models the result of a successful price inquiry: a data object holding red and grey tip texts,
 * the inquiry id, a push flag, a list of recommended cities and a series with id and picture.
 * Every nested type is a non-static inner class with getters only, so instances belong to an
 * enclosing AskPriceSuccessBean and their fields can only be filled by code that writes fields
 * directly.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class AskPriceSuccessBean extends BaseJsonBean {

    private AskPriceSuccessData data;

    public AskPriceSuccessData getData() {
        return data;
    }

    public class AskPriceSuccessData {
        /**
         * tip_red_desc : 红色提示信息
         * tip_desc : 灰色提示信息
         * ask_price_id : 询价单id
         * recom_citys : 推荐询问的城市列表
         * series : 车系对象{
         * "id": 列表中的车系id,
         * "pic": 列表中的车系默认图
         * }
         * is_push_xcar 是否推送
         */
        private String tip_red_desc = null;
        private String tip_desc = null;
        private String ask_price_id = null;
        /**
         * Has no initializer, so it stays false until set; its getter is named is_push_xcar()
         * instead of following the isX pattern.
         */
        private boolean is_push_xcar;
        /**
         * Stays null when absent, so callers must null-check before iterating.
         */
        private List<RecommendCity> recom_citys = null;
        private Series series = null;

        public String getTip_red_desc() {
            return tip_red_desc;
        }

        public String getTip_desc() {
            return tip_desc;
        }

        public String getAsk_price_id() {
            return ask_price_id;
        }

        public List<RecommendCity> getRecom_citys() {
            return recom_citys;
        }

        public Series getSeries() {
            return series;
        }

        public boolean is_push_xcar() {
            return is_push_xcar;
        }
    }

    public class RecommendCity {
        /**
         * desc : 可以询价的提示信息，eg：找到21家车商
         * city_id :
         * city_name :
         */

        private String city_id = null;
        private String city_name = null;
        private String desc = null;

        public String getCity_id() {
            return city_id;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getDesc() {
            return desc;
        }
    }

    public class Series {
        /**
         * id : 列表中的车系id
         * pic : 列表中的车系默认图
         */
        private String id;
        private String pic;

        public String getId() {
            return id;
        }

        public String getPic() {
            return pic;
        }
    }
}
