/*
 * Response wrapper for one car model's page: data groups series, model, special model, estimated
 * price, share details and a button list, plus brand name, cost and advertise text. The nested
 * types are inner classes of ModelInfoBean itself, not of ModelInfoDataBean, so each instance is
 * bound to an enclosing ModelInfoBean. Almost everything is read-only: Model lets is_follow and
 * mark be changed, and ShareDetailBean is fully settable.
 */
package cn.com.dordevel.beans;

import cn.com.dordevel.widget.horizontallistview.AutoWeightItemDataBean;

import java.util.List;

public class ModelInfoBean extends BaseJsonBean {

  private ModelInfoDataBean data;

  public ModelInfoDataBean getData() {
    return data;
  }

  public class ModelInfoDataBean {
    private Series series;
    private String brand_name;
    private Model model;
    private String cost;
    private String advertise;
    private ShareDetailBean share;

    private SpecialModel special_model;
    /**
     * The element type is AutoWeightItemDataBean from the widget package, which ties this response
     * to that widget's data type.
     */
    private List<AutoWeightItemDataBean> btn_list;
    private EstimatedPrice estimated_price;

    public Series getSeries() {
      return series;
    }

    public String getBrand_name() {
      return brand_name;
    }

    public SpecialModel getSpecial_model() {
      return special_model;
    }

    public Model getModel() {
      return model;
    }

    public String getCost() {
      return cost;
    }

    public EstimatedPrice getEstimated_price() {
      return estimated_price;
    }

    public String getAdvertise() {
      return advertise;
    }

    public ShareDetailBean getShare() {
      return share;
    }

    public List<AutoWeightItemDataBean> getBtn_list() {
      return btn_list;
    }
  }

  public class Series {
    private String id;
    private String name;

    public String getId() {
      return id;
    }

    public String getName() {
      return name;
    }

  }

  /**
   * Prices mix types: min_price is an int, while its formatted form and the guide, market and
   * dealer average prices are strings.
   */
  public class Model {
    private String id;
    private String name;
    private String year;
    private String model_prices_url;
    private List<BasicConfig> model_basic_config;
    private String on_sale;
    private String guide_price;
    private String market_price;
    private String rule;
    private boolean is_follow;
    private int mark;

    public String getId() {
      return id;
    }

    public String getName() {
      return name;
    }

    public String getYear() {
      return year;
    }

    public String getModel_prices_url() {
      return model_prices_url;
    }

    public List<BasicConfig> getModel_basic_config() {
      return model_basic_config;
    }

    public String getOn_sale() {
      return on_sale;
    }

    public String getGuide_price() {
      return guide_price;
    }

    public String getMarket_price() {
      return market_price;
    }

    public String getRule() {
      return rule;
    }

    public boolean isIs_follow() {
      return is_follow;
    }

    /**
     * Apart from setMark, this is the only setter on Model; every other field can be read but is
     * never reassigned through this class.
     */
    public void setIs_follow(boolean is_follow) {
      this.is_follow = is_follow;
    }

    public int getMark() {
      return mark;
    }

    public void setMark(int mark) {
      this.mark = mark;
    }

    /**
     * These fields are declared after the methods but behave like the others; the int and boolean
     * ones default to 0 and false when never assigned.
     */
    private int min_price;
    private String format_min_price;
    private String dealer_avg_price;
    private int dealer_cnt;
    private boolean dealer_exist;

    public boolean isDealer_exist() {
      return dealer_exist;
    }

    public int getDealer_cnt() {
      return dealer_cnt;
    }

    public int getMin_price() {
      return min_price;
    }

    public String getFormat_min_price() {
      return format_min_price;
    }

    public String getDealer_avg_price() {
      return dealer_avg_price;
    }
  }

  /**
   * Id, name and value are all strings; value is not parsed into any unit.
   */
  public class BasicConfig {
    private String id;
    private String name;
    private String value;

    public String getId() {
      return id;
    }

    public String getName() {
      return name;
    }

    public String getValue() {
      return value;
    }
  }

  /**
   * Price is a string here, unlike Model.min_price, so comparing it numerically needs parsing
   * first.
   */
  public class SpecialModel {
    private String id;
    private String src;
    private String special_model_name;
    private String price;

    public String getId() {
      return id;
    }

    public String getSrc() {
      return src;
    }

    public String getSpecial_model_name() {
      return special_model_name;
    }

    public String getPrice() {
      return price;
    }
  }

  /**
   * The breakdown parts and the total are separate strings; nothing here checks that they add up.
   */
  public class EstimatedPrice {

    private String total;

    private String naked_price;

    private String must_cost;

    private String insurance;

    private String estimated_rule;

    public String getTotal() {
      return total;
    }

    public String getNaked_price() {
      return naked_price;
    }

    public String getMust_cost() {
      return must_cost;
    }

    public String getInsurance() {
      return insurance;
    }

    public String getEstimated_rule() {
      return estimated_rule;
    }
  }

  /**
   * Unlike the other nested types, every field here has a setter, so the share text and link can
   * be replaced after loading.
   */
  public class ShareDetailBean {
    private String desc;
    private String title;
    private String url;

    public String getDesc() {
      return desc;
    }

    public void setDesc(String desc) {
      this.desc = desc;
    }

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public String getUrl() {
      return url;
    }

    public void setUrl(String url) {
      this.url = url;
    }
  }
}
