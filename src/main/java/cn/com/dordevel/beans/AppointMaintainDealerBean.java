/*
 * Describes one dealer record (location, phone, service hours, distance, flags, price) and makes
 * it Parcelable so Android can pass it between components. writeToParcel and the private Parcel
 * constructor are a pair: the constructor reads values back in exactly the order they were
 * written, so the two must always be edited together. The two booleans travel as ints, and CREATOR
 * is the static entry point Android uses to rebuild single instances and arrays.
 */
package cn.com.dordevel.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class AppointMaintainDealerBean implements Parcelable {
    public static final int COOPERATION_FALSE = 0, COOPERATION_TRUE = 1;
    public static final String TRUST_FALSE = "0", TRUST_TRUE = "1";

    /**
     * Android looks up this static CREATOR field to unmarshal instances; createFromParcel
     * delegates to the private constructor, and newArray only allocates an array of nulls of the
     * given size.
     */
    public static final Creator<AppointMaintainDealerBean> CREATOR = new Creator<AppointMaintainDealerBean>() {
        @Override
        public AppointMaintainDealerBean createFromParcel(final Parcel source) {
            return new AppointMaintainDealerBean(source);
        }

        @Override
        public AppointMaintainDealerBean[] newArray(final int size) {
            return new AppointMaintainDealerBean[size];
        }
    };
    private String id;
    private String address;
    private String name;
    private String lon;
    private String lat;
    private String tel;
    private boolean is_service;
    private boolean is_star;
    private String am_hours;
    private String pm_hours;
    private String distance;
    private int cooperation;
    private int price;

    public AppointMaintainDealerBean() {
    }

    /**
     * Reads in the same order writeToParcel writes: six strings, two int flags, three strings,
     * then cooperation and price. Reading out of order would put later values into the wrong
     * fields.
     */
    private AppointMaintainDealerBean(final Parcel parcel) {
        this.id = parcel.readString();
        this.address = parcel.readString();
        this.name = parcel.readString();
        this.lon = parcel.readString();
        this.lat = parcel.readString();
        this.tel = parcel.readString();
        // Only the exact value 1 maps to true; 0 or any other int gives false. Example: a parcel
        // written with is_service true carries 1 here and restores true.
        if (parcel.readInt() == 1) {
            this.is_service = true;
        } else {
            this.is_service = false;
        }

        if (parcel.readInt() == 1) {
            this.is_star = true;
        } else {
            this.is_star = false;
        }

        this.am_hours = parcel.readString();
        this.pm_hours = parcel.readString();
        this.distance = parcel.readString();
        this.cooperation = parcel.readInt();
        this.price = parcel.readInt();
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(final String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(final String lat) {
        this.lat = lat;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(final String tel) {
        this.tel = tel;
    }

    public String getAm_hours() {
        return am_hours;
    }

    public void setAm_hours(final String am_hours) {
        this.am_hours = am_hours;
    }

    public String getPm_hours() {
        return pm_hours;
    }

    public void setPm_hours(final String pm_hours) {
        this.pm_hours = pm_hours;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(final String distance) {
        this.distance = distance;
    }

    public int getCooperation() {
        return cooperation;
    }

    public void setCooperation(final int cooperation) {
        this.cooperation = cooperation;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(final int price) {
        this.price = price;
    }

    public boolean isIs_service() {
        return is_service;
    }

    public void setIs_service(final boolean is_service) {
        this.is_service = is_service;
    }

    public boolean isIs_star() {
        return is_star;
    }

    public void setIs_star(final boolean is_star) {
        this.is_star = is_star;
    }

    /**
     * Returns 0 because no field is a file descriptor or other object that needs a contents flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored; every field is written unconditionally, in the order the Parcel
     * constructor reads them back.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(this.id);
        parcel.writeString(this.address);
        parcel.writeString(this.name);
        parcel.writeString(this.lon);
        parcel.writeString(this.lat);
        parcel.writeString(this.tel);
        // Booleans are stored as 1 or 0 so the constructor's == 1 check restores them; e.g.
        // is_service false and is_star true write 0 then 1.
        if (this.is_service) {
            parcel.writeInt(1);
        } else {
            parcel.writeInt(0);
        }

        if (this.is_star) {
            parcel.writeInt(1);
        } else {
            parcel.writeInt(0);
        }

        parcel.writeString(this.am_hours);
        parcel.writeString(this.pm_hours);
        parcel.writeString(this.distance);
        parcel.writeInt(this.cooperation);
        parcel.writeInt(this.price);
    }
}
