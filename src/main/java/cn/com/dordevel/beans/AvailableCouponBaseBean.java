/*
 * Holds the user's available coupons as an ArrayList of AvailableCouponBean in data.
 */
package cn.com.dordevel.beans;

import java.util.ArrayList;

/**
 * 用户可用的优惠券列表实体
 */
public class AvailableCouponBaseBean extends BaseJsonBean {

    private ArrayList<AvailableCouponBean> data;

    public ArrayList<AvailableCouponBean> getData() {
        return data;
    }

}
