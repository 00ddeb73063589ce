/*
 * Looks up an Android resource ID by reflection on the nested R class of a given package,
 * returning 0 when the lookup fails.
 */
package com.huawei.android.airsharing.util;

/**
 * 根据资源类型和名称，通过反射从指定包的R类中取得资源ID
 */
public final class SourceId {

    private static final String TAG = SourceId.class.getSimpleName();

    private static final IICLOG mLog = IICLOG.getInstance();

    private SourceId() {

    }

    /**
     * @param type 资源类型，见SourceTypeConstant
     * @param packageName R类所在的包名
     * @param name 资源名称
     * @return 资源ID，找不到时为0
     */
    public static int getSourceId(String type, String packageName, String name) {
        try {
            // Builds the binary name of the nested class: for example, type "string" and package
            // "a.b" give "a.b.R$string". getInt(null) then reads the static field.
            return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            mLog.e(TAG, "getSourceId failed: " + type + "/" + name + " in " + packageName);
            return 0;
        }
    }
}
