/*
 * Describes one coupon (name, amount, validity window, donor, image, info, title, type, id) plus a
 * nested status with a code and description. Both classes are Serializable with fixed
 * serialVersionUIDs, and every field is read through getters with no setters.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;

public class AvailableCouponBean implements Serializable {

    /**
     * Fixed so serialized copies stay readable; changing it makes older streams fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 4183576837252465451L;

    private String name;// 优惠券名称

    /**
     * The amount is text, not a number, so arithmetic needs parsing first.
     */
    private String amount;

    private String begin_at;

    private String donor;

    private String img;

    private String expired_at;

    private String info;

    private StatusBean status;

    private String title;// 优惠券标题

    private int type;

    private String coupon_id;

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getBegin_at() {
        return begin_at;
    }

    public String getDonor() {
        return donor;
    }

    public String getImg() {
        return img;
    }

    public String getExpired_at() {
        return expired_at;
    }

    public String getInfo() {
        return info;
    }

    public StatusBean getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getCoupon_id() {
        return coupon_id;
    }

    /**
     * Non-static inner class, so serializing a StatusBean also writes its enclosing
     * AvailableCouponBean through the hidden outer reference.
     */
    public class StatusBean implements Serializable {

        private static final long serialVersionUID = 5667894470197794677L;

        /**
         * status_code : 1
         * status_desc : 立即使用
         */

        private int status_code;

        private String status_desc;

        public int getStatus_code() {
            return status_code;
        }

        public String getStatus_desc() {
            return status_desc;
        }

    }
}
