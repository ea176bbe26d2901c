/*
 * Serializable model of one weighted button, filled by Gson from the JSON keys named in each
 * @SerializedName. Colours are kept as strings and parsed later by the adapter with
 * Color.parseColor, so the background and text colours must be in a form it accepts.
 */
package cn.com.dordevel.widget.horizontallistview;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class AutoWeightItemDataBean implements Serializable {

    /**
     * Fixed so serialized instances stay readable across builds while the fields are unchanged.
     */
    private static final long serialVersionUID = -1760474632104740771L;
    /**
     * Share of the list width; the list divides it by its weight sum, 100 by default.
     */
    @SerializedName("scale")
    private int mWeight;
    @SerializedName("btn_bg_color")
    private String mBackgroundColor;
    /**
     * Optional: the adapter draws a border only when this is non-blank.
     */
    @SerializedName("btn_border_color")
    private String mStrokeColor;
    @SerializedName("btn_title")
    private String mText;
    @SerializedName("btn_title_color")
    private String mTextColor;
    /**
     * Optional: the adapter loads an icon only when this is non-blank.
     */
    @SerializedName("btn_imgurl")
    private String mIconUrl;
    @SerializedName("img_md5")
    private String mIconMd5;
    @SerializedName("link_url")
    private String mLinkUrl;
    @SerializedName("is_login")
    private boolean mIsLogin;

    public int getWeight() {
        return mWeight;
    }

    public void setWeight(int weight) {
        mWeight = weight;
    }

    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public String getStrokeColor() {
        return mStrokeColor;
    }

    public void setStrokeColor(String strokeColor) {
        mStrokeColor = strokeColor;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getTextColor() {
        return mTextColor;
    }

    public void setTextColor(String mTextColor) {
        this.mTextColor = mTextColor;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    /**
     * Never returns null: a null, empty or whitespace-only md5 becomes the empty string before it
     * reaches the image loader.
     */
    public String getIconMd5() {
        return StringUtils.isNotBlank(mIconMd5) ? mIconMd5 : "";
    }

    public void setIconMd5(String iconMd5) {
        mIconMd5 = iconMd5;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public void setLinkUrl(String mLinkUrl) {
        this.mLinkUrl = mLinkUrl;
    }

    public boolean isLogin() {
        return mIsLogin;
    }

    public void setIsLogin(boolean mIsLogin) {
        this.mIsLogin = mIsLogin;
    }

}
