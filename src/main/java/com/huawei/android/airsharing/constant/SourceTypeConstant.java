/*
 * String names of Android resource types, the form Resources.getIdentifier takes as its type
 * argument, kept in a class that cannot be instantiated.
 */
package com.huawei.android.airsharing.constant;

public final class SourceTypeConstant {
    //source types
    public static final String SOURCE_TYPE_ANIM = "anim";
    public static final String SOURCE_TYPE_ARRAY = "array";
    public static final String SOURCE_TYPE_ATTR = "attr";
    public static final String SOURCE_TYPE_COLOR = "color";
    /**
     * SOURCE_TYPE_DRABLE and SOURCE_TYPE_DRAWABLE hold the same string, so either name gives the
     * same lookup.
     */
    public static final String SOURCE_TYPE_DRABLE = "drawable";
    public static final String SOURCE_TYPE_DRAWABLE = "drawable";
    public static final String SOURCE_TYPE_ID = "id";
    public static final String SOURCE_TYPE_LAYOUT = "layout";
    public static final String SOURCE_TYPE_MENU = "menu";
    public static final String SOURCE_TYPE_STRING = "string";
    public static final String SOURCE_TYPE_STYLE = "style";

    private SourceTypeConstant() {

    }
}
