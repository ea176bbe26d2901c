/*
 * Carries the state of a generated bargain order: order id, notice text and its expiry in seconds,
 * the price difference to pay, usable balance, the car model, a coupon, a pay notice, and a list
 * of prepayment options with the selected option's type. getPre_payment_selected_index turns that
 * selected type into a list position, falling back to the last option. All fields are mutable
 * through setters, and the class is Serializable.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class BargainGenerateBean implements Serializable {
    private static final long serialVersionUID = 6287656795909450260L;

    private String notice_text;

    private String order_id;
    private double bargain_money; // 补差价
    private double user_cashes;// 余额可用
    private BargainGenerateModelBean model;
    private ArrayList<PrePaymentBean> pre_payments;
    /**
     * Holds a prepayment type, not a list index; getPre_payment_selected_index converts it.
     */
    private int pre_payment_selected;
    private int action;
    private long notice_expired_seconds;
    private BargainOrderDataBean.PayNoticeBean pay_notice;

    private CouponBean coupon;// 优惠券对象


    public String getOrder_id() {
        return order_id;
    }

    public double getBargain_money() {
        return bargain_money;
    }

    public BargainGenerateModelBean getModel() {
        return model;
    }

    public double getUser_cashes() {
        return user_cashes;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public BargainOrderDataBean.PayNoticeBean getPay_notice() {
        return pay_notice;
    }

    public void setPay_notice(BargainOrderDataBean.PayNoticeBean pay_notice) {
        this.pay_notice = pay_notice;
    }

    public void setModel(BargainGenerateModelBean model) {
        this.model = model;
    }

    public void setBargain_money(double bargain_money) {
        this.bargain_money = bargain_money;
    }

    public void setUser_cashes(double user_cashes) {
        this.user_cashes = user_cashes;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getNotice_text() {
        return notice_text;
    }

    public void setNotice_text(String notice_text) {
        this.notice_text = notice_text;
    }

    public long getNotice_expired_seconds() {
        return notice_expired_seconds;
    }

    public void setNotice_expired_seconds(long notice_expired_seconds) {
        this.notice_expired_seconds = notice_expired_seconds;
    }

    public ArrayList<PrePaymentBean> getPre_payments() {
        return pre_payments;
    }

    public void setPre_payments(ArrayList<PrePaymentBean> pre_payments) {
        this.pre_payments = pre_payments;
    }

    public int getPre_payment_selected() {
        return pre_payment_selected;
    }

    public void setPre_payment_selected(int pre_payment_selected) {
        this.pre_payment_selected = pre_payment_selected;
    }

    /**
     *  返回选中的预付款在列表里面的索引，找不到时返回最后一项
     */
    public int getPre_payment_selected_index() {
        // The default is the last index for a non-empty list, else 0. The loop then replaces it
        // with the first index whose getType() equals pre_payment_selected. Example: types [1, 2,
        // 3] with selected 2 give 1; selected 5 matches nothing and gives 2; a null or empty list
        // gives 0, which is not a valid index, so callers must check the list before using it.
        int position = 0;
        if (null == pre_payments || pre_payments.isEmpty()) {
            position = 0;
        } else {
            position = pre_payments.size() - 1;
        }
        for (int i = 0; null != pre_payments && i < pre_payments.size(); i++) {
            if (pre_payment_selected == pre_payments.get(i).getType()) {
                position = i;
                break;
            }
        }
        return position;
    }

    public CouponBean getCoupon() {
        return coupon;
    }

    public void setCoupon(CouponBean coupon) {
        this.coupon = coupon;
    }
}
