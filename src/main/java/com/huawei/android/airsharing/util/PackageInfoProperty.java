/*
 * Holds a package name, version name and version code. The two lookup methods fill and return a
 * new holder, one from an installed package name and one from an archive file. When the package
 * cannot be read, they leave the names null and the code 0, and the caller's own fields are not
 * changed. comparePackageInfoProperty then checks a second holder against this one.
 */
package com.huawei.android.airsharing.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageInfoProperty {
    public String packageName;// 包名
    public String versionName;// 版本名称
    public int versionCode;// 版本号

    public PackageInfoProperty getPackageInfoByUri(Context context, String packageUri) {
        PackageInfoProperty packageProperty = new PackageInfoProperty();
        PackageManager pm = context.getPackageManager();
        try {
            // NameNotFoundException is only printed, so an uninstalled package yields the empty
            // holder.
            PackageInfo info = pm.getPackageInfo(packageUri, PackageManager.GET_ACTIVITIES);
            ApplicationInfo appInfo = info.applicationInfo;
            packageProperty.packageName = appInfo.packageName;
            packageProperty.versionName = info.versionName;
            packageProperty.versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageProperty;
    }

    public PackageInfoProperty getPackageInfoByPath(Context context, String archiveFilePath) {
        PackageInfoProperty packageProperty = new PackageInfoProperty();
        PackageManager pm = context.getPackageManager();

        PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
        // getPackageArchiveInfo returns null when the file cannot be parsed, which gives the empty
        // holder.
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            packageProperty.packageName = appInfo.packageName;
            packageProperty.versionName = info.versionName;
            packageProperty.versionCode = info.versionCode;
        }
        return packageProperty;
    }

    /**
     *
     * 比较两个包的参数
     * @param config 包配置信息
     * @return true 版本符合；false 版本不符合
     */
    public boolean comparePackageInfoProperty(PackageInfoProperty config) {
        // res stays true only when all four of these hold. Both holders have names and version
        // names. UtilMethod.compareString accepts the two names. config's version code is higher,
        // or equal with compareDotString(config.versionName, this.versionName) true. For example,
        // this code 5 gives true for config code 6 and false for config code 4.
        boolean res = true;

        if (TextUtils.isEmpty(this.packageName) || TextUtils.isEmpty(config.packageName)) {
            res = false;
        } else if (TextUtils.isEmpty(this.versionName) || TextUtils.isEmpty(config.versionName)) {
            res = false;
        } else if (!UtilMethod.compareString(this.packageName, config.packageName)) {
            res = false;
        } else if ((config.versionCode < this.versionCode)
                || ((config.versionCode == this.versionCode) && !UtilMethod.compareDotString(
                        config.versionName, this.versionName))) {
            res = false;
        }

        return res;
    }

}
