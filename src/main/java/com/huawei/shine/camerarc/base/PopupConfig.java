/*
 * Holds process-wide static flags recording whether each prompt has been shown. The class has only
 * getters, so its own code never changes these values: the user-protocol flag stays true and the
 * others stay false.
 */
package com.huawei.shine.camerarc.base;

public class PopupConfig {
    /**是否显示过用户协议*/
    private static boolean isUserProtocolPop = true;
    /**是否显示过3G提示*/
    private static boolean is3GWarnPop = false;
    private static boolean isPwdSetPop = false;
    private static boolean isConnectConfirmPop = false;

    private static boolean isOldMobileClonePop = false;

    public static boolean isUserProtocolPop() {
        return isUserProtocolPop;
    }
    public static boolean isIs3GWarnPop() {
        return is3GWarnPop;
    }
    public static boolean isPwdSetPop() {
        return isPwdSetPop;
    }
    public static boolean isConnectConfirmPop() {
        return isConnectConfirmPop;
    }
    public static boolean isOldMobileClonePop() {
        return isOldMobileClonePop;
    }


}
