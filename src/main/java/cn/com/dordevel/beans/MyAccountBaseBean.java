/*
 * Response wrapper exposing a MyAccountBean as data through a single getter.
 */
package cn.com.dordevel.beans;

public class MyAccountBaseBean extends BaseJsonBean {
  private MyAccountBean data;

  public MyAccountBean getData() {
    return data;
  }

}
