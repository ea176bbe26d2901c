/*
 * Response wrapper for one loan offer's details, read only through getters. Most getters return
 * the stored field, but two derive values. getFm joins the fm lines into one newline-separated
 * string, and getT_text turns the stored t_text into the index of the matching entry in t_all.
 * Both read their lists without a null check, so those lists must be present before either is
 * called.
 */
package cn.com.dordevel.beans;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class LoanDiscountDetailBean extends BaseJsonBean {
  private LoanDiscountDetailDataBean data;

  public LoanDiscountDetailDataBean getData() {
    return data;
  }

  /**
   * Defines no setters; the getters below are the only accessors, and t_text and fm are reachable
   * only through derived getters.
   */
  public class LoanDiscountDetailDataBean {
    private String id;
    private String model_id;
    private double price;
    private String title;
    private InstitutionBean institution;
    private String institution_url;
    private String acr;
    private double d;
    private String dp;
    private String format_d;
    private int d_type;
    private String tm_n;
    private String tm_n_text;
    private double d_range_min;
    private double d_range_max;
    private String d_range_format;
    private String description;
    private String informations;
    private String apply_conditions;
    private List<PeriodsBean> periods;
    private List<String> fm;
    private String period_text;
    private List<TagsBean> tags;
    private double fv;
    private String fvp;
    private String format_fv;
    private int fv_type;
    private double fv_range_min;
    private double fv_range_max;
    private String fv_range;
    private int fv_status;
    private String total;
    private List<TBean> t_all;
    private String t;
    private String t_text;

    public String getId() {
      return id;
    }

    public String getModel_id() {
      return model_id;
    }

    public double getPrice() {
      return price;
    }

    public String getTitle() {
      return title;
    }

    public InstitutionBean getInstitution() {
      return institution;
    }

    public String getInstitution_url() {
      return institution_url;
    }

    public String getDescription() {
      return description;
    }

    public String getInformations() {
      return informations;
    }

    public String getApply_conditions() {
      return apply_conditions;
    }

    public List<PeriodsBean> getPeriods() {
      return periods;
    }

    /**
     * Joins fm with a newline between entries and none after the last. Example: a list a, b, c
     * gives fmSize 2, so the loop appends a plus newline, b plus newline, then c alone. An empty
     * list gives fmSize -1, the loop never runs and an empty string comes back. A null fm throws
     * NullPointerException at size().
     */
    public String getFm() {
      String fms = "";
      int fmSize = fm.size() - 1;
      for (int i = 0; i <= fmSize; i++) {
        fms += fm.get(i);
        if (i != fmSize)
          fms += "\n";
      }
      return fms;
    }

    public List<TagsBean> getTags() {
      return tags;
    }

    public String getPeriod_text() {
      return period_text;
    }

    public String getTotal() {
      return total;
    }

    public String getAcr() {
      return acr;
    }

    public String getTm_n_text() {
      return tm_n_text;
    }

    public String getTm_n() {
      return tm_n;
    }

    public List<TBean> getT_all() {
      return t_all;
    }

    public String getT() {
      return t;
    }

    /**
     * Returns the position in t_all of the first entry whose t_text equals this bean's t_text,
     * ignoring case. Example: entries "12 months" and "24 months" with t_text "24 MONTHS" returns
     * 1. A blank t_text, no match or an empty t_all returns 0, the same as a match on the first
     * entry. A null t_all throws NullPointerException.
     */
    public int getT_text() {
      for (int i = 0; i < t_all.size(); i++) {
        // The blank check runs before the comparison, so a null t_text never reaches
        // equalsIgnoreCase; entries with a null text simply fail to match.
        if (StringUtils.isNotBlank(t_text)
            && t_text.equalsIgnoreCase(t_all.get(i).getT_text()))
          return i;
      }
      return 0;
    }

    public double getD() {
      return d;
    }

    public String getDp() {
      return dp;
    }

    public String getFormat_d() {
      return format_d;
    }

    public int getD_type() {
      return d_type;
    }

    public double getD_range_min() {
      return d_range_min;
    }

    public double getD_range_max() {
      return d_range_max;
    }

    public String getD_range_format() {
      return d_range_format;
    }

    public int getFv_status() {
      return fv_status;
    }

    public double getFv() {
      return fv;
    }

    public String getFvp() {
      return fvp;
    }

    public String getFormat_fv() {
      return format_fv;
    }

    public int getFv_type() {
      return fv_type;
    }

    public double getFv_range_min() {
      return fv_range_min;
    }

    public double getFv_range_max() {
      return fv_range_max;
    }

    public String getFv_range() {
      return fv_range;
    }
  }

  public class InstitutionBean {
    private String name;
    private String logo;

    public String getName() {
      return name;
    }

    public String getLogo() {
      return logo;
    }
  }

  public class PeriodsBean {
    private String period;
    private String rate;

    public String getPeriod() {
      return period;
    }

    public String getRate() {
      return rate;
    }
  }

  public class TagsBean {
    private int type;
    private String text;

    public int getType() {
      return type;
    }

    public String getText() {
      return text;
    }
  }

  public class TBean {
    private String t;
    private String t_text;

    public String getT() {
      return t;
    }

    public String getT_text() {
      return t_text;
    }
  }
}
