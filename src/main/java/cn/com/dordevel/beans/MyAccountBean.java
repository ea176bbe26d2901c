/*
 * Account summary with three cash amounts kept as strings and a coupon count as an int; only
 * cashes and model_cashes have setters.
 */
package cn.com.dordevel.beans;

// 我的账户
public class MyAccountBean {

  private String cashes;
  private int coupon;
  private String gift_cashes;
  private String model_cashes;

  public String getCashes() {
    return cashes;
  }

  public void setCashes(String cashes) {
    this.cashes = cashes;
  }

  public String getModel_cashes() {
    return model_cashes;
  }

  public void setModel_cashes(String model_cashes) {
    this.model_cashes = model_cashes;
  }

  public int getCoupon() {
    return coupon;
  }

  public String getGift_cashes() {
    return gift_cashes;
  }

}
