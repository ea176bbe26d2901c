/*
 * Response wrapper for a loan report: data holds scalar values as strings, a feedback list, a plan
 * list and a cost breakdown list. Each plan entry carries its own list of text-and-money details,
 * using the same DetailBean type as the cost breakdown. Nothing is parsed or computed;
 * numeric-looking values stay strings.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class LoanDetailReportBaseBean extends BaseJsonBean {
  private LoanDetailReportDataBean data;

  public LoanDetailReportDataBean getData() {
    return data;
  }

  /**
   * Every field has a getter and a setter, and values are returned exactly as stored, with no
   * parsing or formatting.
   */
  public class LoanDetailReportDataBean {
    private String acr;

    private String d;

    private String fv;

    private String acr_text;

    private String cost;

    private String c;

    private String t;

    private String loan_rate;

    private String y_rate;

    /**
     * The element type LoanFeedBackBean is declared elsewhere in this package; the list stays null
     * when never set.
     */
    private List<LoanFeedBackBean> feedback;

    private List<PlanDetailBean> list;

    /**
     * Shares DetailBean with PlanDetailBean.detail, so a change to DetailBean affects both lists.
     */
    private List<DetailBean> cost_detail;

    public String getCost() {
      return cost;
    }

    public void setCost(String cost) {
      this.cost = cost;
    }

    public List<DetailBean> getCost_detail() {
      return cost_detail;
    }

    public void setCost_detail(List<DetailBean> cost_detail) {
      this.cost_detail = cost_detail;
    }

    public String getY_rate() {
      return y_rate;
    }

    public void setY_rate(String y_rate) {
      this.y_rate = y_rate;
    }

    public String getAcr() {
      return acr;
    }

    public void setAcr(String acr) {
      this.acr = acr;
    }

    public String getAcr_text() {
      return acr_text;
    }

    public void setAcr_text(String acr_text) {
      this.acr_text = acr_text;
    }

    public String getD() {
      return d;
    }

    public void setD(String d) {
      this.d = d;
    }

    public String getFv() {
      return fv;
    }

    public void setFv(String fv) {
      this.fv = fv;
    }

    public String getT() {
      return t;
    }

    public void setT(String t) {
      this.t = t;
    }

    public String getC() {
      return c;
    }

    public void setC(String c) {
      this.c = c;
    }

    public String getLoan_rate() {
      return loan_rate;
    }

    public void setLoan_rate(String loan_rate) {
      this.loan_rate = loan_rate;
    }

    public List<PlanDetailBean> getList() {
      return list;
    }

    public void setList(List<PlanDetailBean> list) {
      this.list = list;
    }

    public List<LoanFeedBackBean> getFeedback() {
      return feedback;
    }

    public void setFeedback(List<LoanFeedBackBean> feedback) {
      this.feedback = feedback;
    }
  }

  /**
   * Declared on the outer class rather than inside LoanDetailReportDataBean, so it is instantiated
   * against a LoanDetailReportBaseBean instance.
   */
  public class PlanDetailBean {
    private String tm_n;
    private String t;
    private List<DetailBean> detail;

    public String getT() {
      return t;
    }

    public void setT(String t) {
      this.t = t;
    }

    public String getTm_n() {
      return tm_n;
    }

    public void setTm_n(String tm_n) {
      this.tm_n = tm_n;
    }

    public List<DetailBean> getDetail() {
      return detail;
    }

    public void setDetail(List<DetailBean> detail) {
      this.detail = detail;
    }

  }

  /**
   * The amount is kept as a string paired with its label text; no arithmetic is done on it here.
   */
  public class DetailBean {
    private String text;
    private String money;

    public String getText() {
      return text;
    }

    public void setText(String text) {
      this.text = text;
    }

    public String getMoney() {
      return money;
    }

    public void setMoney(String money) {
      this.money = money;
    }
  }
}
