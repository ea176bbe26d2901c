/*
 * Response wrapper for a list of price requests with a last-time marker. Each nested class is
 * Serializable with a fixed serialVersionUID. Item fields are mostly read-only, but the content
 * type and a checked flag can be set. On set, the content's time is turned from a string offset
 * into an absolute epoch-seconds value.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class MyAskPriceBean extends BaseJsonBean{
  private MyAskPriceData data;
  
  public MyAskPriceData getData(){
    return data;
  }
  
  public class MyAskPriceData implements Serializable{
    private static final long serialVersionUID = 4935773869358251143L;
    private String lasttime;
    private List<MyAskPrices> list;
    public String getLasttime() {
      return lasttime;
    }
    public List<MyAskPrices> getList() {
      return list;
    }
    
  }
  
  public class MyAskPrices implements Serializable{
    private static final long serialVersionUID = -1779448544394639886L;
    private String id;
    private String city;
    private String series_name;
    private String model_name;
    private String created_at;
    private int content_type;
    private MyAskPriceContent content;
    private boolean del_status;
    
    public String getId() {
      return id;
    }
    public String getCity() {
      return city;
    }
    public String getSeries_name() {
      return series_name;
    }
    public String getModel_name() {
      return model_name;
    }
    public String getCreated_at() {
      return created_at;
    }
    public int getContent_type() {
      return content_type;
    }
    public MyAskPriceContent getContent() {
      return content;
    }
    public boolean isDel_status() {
      return del_status;
    }
    /**
     * Unlike most item fields, this one has both a getter and a setter, so it can be toggled after
     * loading.
     */
    private boolean isChecked;
    
    public boolean isChecked() {
      return isChecked;
    }
    public void setChecked(boolean isChecked) {
      this.isChecked = isChecked;
    }
    public void setContent_type(int content_type) {
      this.content_type = content_type;
    }
  }
  
  public class MyAskPriceContent implements Serializable{
    private static final long serialVersionUID = -2549254914456998736L;
    private String first_line;
    private String second_line;
    private String unread_cnt;
    private long time;
    private String extent;
    private boolean price_plus;
    public String getFirst_line() {
      return first_line;
    }
    public String getSecond_line() {
      return second_line;
    }
    public String getUnread_cnt() {
      return unread_cnt;
    }
    public long getTime() {
      return time;
    }
    /**
     * Takes a string offset in seconds and stores now plus that offset as epoch seconds. Example:
     * "3600" when the clock reads 1,000 seconds gives 4,600. Blank or non-digit input, including a
     * minus sign or a decimal point, stores 0. A digit string too long for a long makes parseLong
     * throw NumberFormatException.
     */
    public void setTime(String time){
      if(StringUtils.isNotBlank(time) && NumberUtils.isDigits(time)){
        // Milliseconds are divided by 1000 first so both terms are in seconds; the integer
        // division drops the sub-second part.
        this.time = Long.parseLong(time)+System.currentTimeMillis()/1000;
      }else{
        this.time = 0;
      }
    }
    public String getExtent() {
      return extent;
    }
    public void setExtent(String extent) {
      this.extent = extent;
    }
    public boolean isPrice_plus() {
      return price_plus;
    }
    public void setPrice_plus(boolean price_plus) {
      this.price_plus = price_plus;
    }
    
    
  }
}
