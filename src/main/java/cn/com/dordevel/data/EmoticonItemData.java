/*
 * Bean filled by Gson from id and url keys, which can also be passed in a Parcel. writeToParcel
 * and the private Parcel constructor used by CREATOR must keep the same field order.
 */
package cn.com.dordevel.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One emoticon of a packet: its id and the URL of its image.
 */
public class EmoticonItemData implements Parcelable {

    public static final Parcelable.Creator<EmoticonItemData> CREATOR = new Parcelable.Creator<EmoticonItemData>() {

        @Override
        public EmoticonItemData createFromParcel(Parcel in) {
            return new EmoticonItemData(in);
        }

        @Override
        public EmoticonItemData[] newArray(int size) {
            return new EmoticonItemData[size];
        }
    };

    /**
     * SerializedName ties each field to its JSON key, so renaming a field does not change parsing.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("url")
    private String url;

    public EmoticonItemData() {
    }

    /**
     * Reads id and then url, the same order writeToParcel writes them; reordering one side would
     * swap the two values.
     */
    private EmoticonItemData(Parcel parcel) {

        id = parcel.readString();
        url = parcel.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeString(id);
        parcel.writeString(url);
    }
}
