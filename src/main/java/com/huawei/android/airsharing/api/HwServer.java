/*
 * Describes one discovered sharing server by IP address and description string, and moves it
 * between processes as a Parcelable whose write order and read order must stay aligned.
 */
package com.huawei.android.airsharing.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 发现的共享服务端
 */
public class HwServer implements Parcelable {

    private String mIpAddr;

    private String mDescription;

    /**
     * @param ipAddr 服务端地址
     * @param description 服务端描述：网页共享的端口
     */
    public HwServer(String ipAddr, String description) {
        mIpAddr = ipAddr;
        mDescription = description;
    }

    public String getIpAddr() {
        return mIpAddr;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The address is written before the description, and createFromParcel reads them in that
        // order, so swapping either side would swap the two fields.
        dest.writeString(mIpAddr);
        dest.writeString(mDescription);
    }

    public static final Creator<HwServer> CREATOR = new Creator<HwServer>() {
        @Override
        public HwServer createFromParcel(Parcel in) {
            return new HwServer(in.readString(), in.readString());
        }

        @Override
        public HwServer[] newArray(int size) {
            return new HwServer[size];
        }
    };
}
