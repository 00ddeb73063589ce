/*
 * Holds one scanned group network's name, its needPassword flag and its configNull flag, and
 * carries them between processes as a Parcelable. The field order in writeToParcel and in CREATOR
 * must stay the same.
 */
package com.huawei.android.airsharing.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 扫描到的群组网络
 */
public class HwGroup implements Parcelable {

    private String mName;

    private boolean mNeedPassword;

    private boolean mConfigNull;

    /**
     * @param name 网络名称
     * @param needPassword 是否需要密码
     * @param configNull 本机是否没有保存该网络的密码
     */
    public HwGroup(String name, boolean needPassword, boolean configNull) {
        mName = name;
        mNeedPassword = needPassword;
        mConfigNull = configNull;
    }

    public String getName() {
        return mName;
    }

    public boolean isNeedPassword() {
        return mNeedPassword;
    }

    public boolean IsConfigNull() {
        return mConfigNull;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is name, then needPassword, then configNull, with each boolean written as
        // 1 or 0. It must match the argument order read back in createFromParcel.
        dest.writeString(mName);
        dest.writeInt(mNeedPassword ? 1 : 0);
        dest.writeInt(mConfigNull ? 1 : 0);
    }

    public static final Creator<HwGroup> CREATOR = new Creator<HwGroup>() {
        @Override
        public HwGroup createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readInt becomes needPassword
            // and the second becomes configNull. Any non-zero int reads as true.
            return new HwGroup(in.readString(), in.readInt() != 0, in.readInt() != 0);
        }

        @Override
        public HwGroup[] newArray(int size) {
            return new HwGroup[size];
        }
    };
}
