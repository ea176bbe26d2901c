/*
 * Holds a list of emoticon packets that can travel between Android components as a Parcelable and
 * can be saved to or loaded from SharedPreferences as JSON under the key TAG. The parcel
 * constructor and writeToParcel must stay symmetric: the list is written as one array of
 * EmoticonPacketData and read back as an array of the same type.
 */
package cn.com.dordevel.data;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import cn.com.dordevel.GlobalVariable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class EmoticonData implements Parcelable, GlobalVariable.PreferencesStore {

    public static final String TAG = EmoticonData.class.getSimpleName();

    public static final Parcelable.Creator<EmoticonData> CREATOR = new Parcelable.Creator<EmoticonData>() {

        @Override
        public EmoticonData createFromParcel(Parcel in) {
            return new EmoticonData(in);
        }

        @Override
        public EmoticonData[] newArray(int size) {
            return new EmoticonData[size];
        }
    };

    public static final GlobalVariable.PreferencesStore.Builder<EmoticonData> BUILDER
            = new GlobalVariable.PreferencesStore.Builder<EmoticonData>() {

        @Override
        public EmoticonData buildFromPreferences(SharedPreferences preferences) {

            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();

            String json = preferences.getString(TAG, "");

            // When nothing is stored, the returned instance has a null packet list.
            if (StringUtils.isEmpty(json)) return new EmoticonData();

            return gson.fromJson(json, EmoticonData.class);
        }

        @Override
        public void clearToPreferences(SharedPreferences preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(TAG);
            editor.commit();
        }
    };

    @SerializedName("packet_list")
    private List<EmoticonPacketData> packetList;

    public EmoticonData() {
    }

    private EmoticonData(Parcel parcel) {

        // The packet class loader lets the parcel create the EmoticonPacketData elements.
        Parcelable[] p = parcel.readParcelableArray(EmoticonPacketData.class.getClassLoader());

        // Copies the untyped Parcelable array into a typed array and then wraps it with
        // Arrays.asList. The restored list is therefore fixed-size: set works, but add and remove
        // throw.
        packetList = Arrays.asList(Arrays.asList(p).toArray(
                new EmoticonPacketData[p.length]));
    }

    public List<EmoticonPacketData> getPacketList() {
        return packetList;
    }

    public void setPacketList(List<EmoticonPacketData> packetList) {
        this.packetList = packetList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        // Dereferences packetList, so it must be set before parceling; the array keeps the list
        // order.
        parcel.writeParcelableArray(packetList.toArray(
                new EmoticonPacketData[packetList.size()]), flags);
    }

    @Override
    public void writeToPreferences(SharedPreferences preferences) {

        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        // Gson serializes the nested packets through their SerializedName fields.
        String json = gson.toJson(this, EmoticonData.class);

        if (StringUtils.isEmpty(json)) json = "";

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TAG, json);
        editor.commit();
    }
}
