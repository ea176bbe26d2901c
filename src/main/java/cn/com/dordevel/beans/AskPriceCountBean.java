/*
 * Wraps a nested data object whose only value is a cumulative ask-price count kept as a string;
 * the JSON sample above shows the shape.
 */
package cn.com.dordevel.beans;

public class AskPriceCountBean extends BaseJsonBean {

    /**
     * {
     *   "data": {
     *     "ask_price_cnt": "4534"//累计询价次数
     *   }
     * }
     **/

    private AskPriceCountDataBean data;

    public AskPriceCountDataBean getData() {
        return data;
    }

    public class AskPriceCountDataBean {
        private String ask_price_cnt;

        public String getAsk_price_cnt() {
            return ask_price_cnt;
        }
    }
}
