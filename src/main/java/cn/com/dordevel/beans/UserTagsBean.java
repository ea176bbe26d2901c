/*
 * Parcelable tag with a name and an int selected flag. writeToParcel writes tag_name and then
 * selected, and the private Parcel constructor reads them back in that same order. The two must
 * stay matched, or each field would read the other's data. CREATOR is the static field Android
 * looks up to rebuild single instances and arrays.
 */
package cn.com.dordevel.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户标签。selected is 1 when the user has picked the tag. Passed between the personal info and
 * label screens in a Parcelable ArrayList.
 */
public class UserTagsBean implements Parcelable {

    public static final Creator<UserTagsBean> CREATOR = new Creator<UserTagsBean>() {
        @Override
        public UserTagsBean createFromParcel(Parcel source) {
            return new UserTagsBean(source);
        }

        @Override
        public UserTagsBean[] newArray(int size) {
            return new UserTagsBean[size];
        }
    };

    private String tag_name;
    /**
     * Only this field has a setter; tag_name is set only by the parcel constructor.
     */
    private int selected;

    /**
     * No-argument constructor that leaves tag_name null and selected at 0.
     */
    public UserTagsBean() {
    }

    private UserTagsBean(Parcel parcel) {
        tag_name = parcel.readString();
        selected = parcel.readInt();
    }

    public String getTag_name() {
        return tag_name;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only a string and an int are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(tag_name);
        parcel.writeInt(selected);
    }
}
