/*
 * Response wrapper whose data carries just a discussion id, exposed through getters without
 * setters.
 */
package cn.com.dordevel.beans;

public class InitiateDiscussionBean extends BaseJsonBean {

  private DiscussionBean data;

  public DiscussionBean getData() {
    return data;
  }

  public class DiscussionBean {

    private String id;

    public String getId() {
      return id;
    }
  }

}
