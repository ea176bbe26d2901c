package cn.com.dordevel.beans;

import java.util.List;

public class BackRecordBaseBean extends BaseJsonBean {
    /**
     *{
     "data": [
     {
     "str_date": "2月27日",
     "bonus": ""
     },
     {
     "str_date": "2月21日",
     "bonus": ""
     },
     {
     "str_date": "2月20日",
     "bonus": "100元车有钱"
     },
     {
     "str_date": "2月13日",
     "bonus": "200元车有钱"
     }
     ]
     }
     */

    private List<BackRecordBean> data;

    /**
     * Each entry carries a display date and bonus text. Bonus may be an empty string, as in the
     * sample above.
     */
    public List<BackRecordBean> getData() {
        return data;
    }

}
