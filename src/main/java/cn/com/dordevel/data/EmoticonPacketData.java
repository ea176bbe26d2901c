/*
 * Describes one emoticon packet, made of an ID and its item list. Gson maps it to JSON through the
 * SerializedName keys, and it is passed between components as a Parcelable.
 */
package cn.com.dordevel.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class EmoticonPacketData implements Parcelable {

    public static final String TAG = EmoticonPacketData.class.getSimpleName();

    public static final Parcelable.Creator<EmoticonPacketData> CREATOR = new Parcelable.Creator<EmoticonPacketData>() {

        @Override
        public EmoticonPacketData createFromParcel(Parcel in) {
            return new EmoticonPacketData(in);
        }

        @Override
        public EmoticonPacketData[] newArray(int size) {
            return new EmoticonPacketData[size];
        }
    };

    @SerializedName("id")
    private String id;
    @SerializedName("item_list")
    private List<EmoticonItemData> itemList;

    public EmoticonPacketData() {
    }

    private EmoticonPacketData(Parcel parcel) {

        // Fields are read in the order writeToParcel writes them: the ID string first, then the
        // item array.
        id = parcel.readString();

        Parcelable[] p = parcel.readParcelableArray(EmoticonItemData.class.getClassLoader());

        // The restored list is a fixed-size view over a typed array, so add and remove on it
        // throw.
        itemList = Arrays.asList(Arrays.asList(p).toArray(
                new EmoticonItemData[p.length]));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<EmoticonItemData> getItemList() {
        return itemList;
    }

    public void setItemList(List<EmoticonItemData> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeString(id);
        // itemList must be non-null here, because its size is read to build the array.
        parcel.writeParcelableArray(itemList.toArray(
                new EmoticonItemData[itemList.size()]), flags);
    }
}
