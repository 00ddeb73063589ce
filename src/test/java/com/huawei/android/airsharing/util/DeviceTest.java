/*
 * Checks four utilities against Robolectric's device state: APSSID, which builds an SSID from the
 * Android ID, WifiLockUtil with its static Wi-Fi and wake lock pair, DialogBean, which picks a
 * dialog theme from Build.MODEL, and the input filtering in NowSharingEditText. Each test first
 * writes the state it reads: the Android ID through Settings.Secure, the static lock fields
 * through reflection, and the model through ShadowBuild. The edit-text tests also move the main
 * looper's clock to check the toast quiet period.
 */
package com.huawei.android.airsharing.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.ContextThemeWrapper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** APSSID, NowSharingEditText, WifiLockUtil, DialogBean. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The same resolver is used to write ANDROID_ID and is passed to APSSID to read it back.
     */
    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void defaultSsidFromAndroidId() {
        // hash 23981192: 2398 + 1192
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "7f3a2b9c4d5e6f01");
        // getDefaultSsid puts the device ID after the prefix, and with a null prefix it uses
        // "HW-".
        assertEquals("3590", APSSID.getDevId(resolver));
        assertEquals("HW-3590", APSSID.getDefaultSsid(null, resolver));
        // An empty prefix also gives a name that passes validation against "HW-".
        assertTrue(APSSID.isSsidValid("HW-", APSSID.getDefaultSsid("", resolver)));
    }

    @Test
    public void ssidRules() {
        // hash -1632659880: -163265 + -9880, made non-negative
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // A given prefix is used exactly as passed, and the whole non-negative sum becomes the
        // suffix.
        assertEquals("DIRECT-173145", APSSID.getDefaultSsid("DIRECT-", resolver));
        // A name wrapped in a pair of quotes is accepted, but one with a single quote is not. The
        // prefix must come first, and an empty prefix or a null name makes the name invalid.
        assertTrue(APSSID.isSsidValid("HW-", "\"HW-1\""));
        assertFalse(APSSID.isSsidValid("HW-", "\"HW-1"));
        assertFalse(APSSID.isSsidValid("HW-", "X-HW-1"));
        assertFalse(APSSID.isSsidValid("", "HW-1"));
        assertFalse(APSSID.isSsidValid("HW-", null));
    }

    private static WifiManager.WifiLock wifiLock() {
        // Reads the private static lock so that the test can compare the object itself across
        // calls.
        return ReflectionHelpers.getStaticField(WifiLockUtil.class, "mStWifiLock");
    }

    @Test
    public void wifiLockHeldWithWakeLockUntilOneRelease() {
        // Clears both static locks so that a lock left by an earlier test cannot affect the
        // counts.
        ReflectionHelpers.setStaticField(WifiLockUtil.class, "mStWifiLock", null);
        ReflectionHelpers.setStaticField(WifiLockUtil.class, "mStWakeLock", null);
        assertTrue(WifiLockUtil.acquireWifiLock(app));
        WifiManager.WifiLock wifi = wifiLock();
        PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wifi.isHeld() && wake.isHeld());

        // a second acquire keeps both locks, and one release frees them
        assertTrue(WifiLockUtil.acquireWifiLock(app));
        // Acquiring a second time reuses both lock objects, and since nothing is counted, one
        // release below frees both.
        assertSame(wifi, wifiLock());
        assertSame(wake, ShadowPowerManager.getLatestWakeLock());
        WifiLockUtil.releaseWifiLock();
        assertFalse(wifi.isHeld() || wake.isHeld());

        // A release with nothing held is expected to pass without error. After it, acquiring
        // creates a new Wi-Fi lock.
        WifiLockUtil.releaseWifiLock();
        assertTrue(WifiLockUtil.acquireWifiLock(app));
        assertNotSame(wifi, wifiLock());
        WifiLockUtil.releaseWifiLock();
    }

    private static int theme(AlertDialog.Builder builder) {
        // The builder's context is the themed wrapper, so its theme ID shows which theme the
        // builder chose.
        return ((ContextThemeWrapper) builder.getContext()).getThemeResId();
    }

    @Test
    public void dialogThemeByModel() {
        int holoLight = theme(new AlertDialog.Builder(app, AlertDialog.THEME_HOLO_LIGHT));
        int byName = theme(new AlertDialog.Builder(app, 0));
        // A builder given theme 0 resolves to a different theme than holo light, so the two model
        // cases below can be told apart.
        assertNotEquals(holoLight, byName);
        ShadowBuild.setModel("Pixel 8");
        // One model string gets holo light, and the other gets the same theme as a builder made
        // with theme 0.
        assertEquals(holoLight, theme(DialogBean.getBuilderByModel(app)));
        ShadowBuild.setModel("HUAWEI P20");
        assertEquals(byName, theme(DialogBean.getBuilderByModel(app)));
    }

    private NowSharingEditText field(String regExp, int maxLength) {
        NowSharingEditText field = new NowSharingEditText(app);
        // setContext supplies the context that toasts need. Without it, bad input is still removed
        // but no toast is shown.
        field.setContext(app);
        field.setRegExp(regExp);
        field.setMaxLength(maxLength);
        return field;
    }

    @Test
    public void removesBadInputWithToast() {
        NowSharingEditText field = field("[a-z]*", 10);
        field.append("ab");
        // The appended "1" breaks the pattern, so the whole change is removed and "ab" is left.
        field.append("1");
        assertEquals("ab", field.getText().toString());
        assertEquals("新输入的字符非法", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toastsMutedForThreeSeconds() {
        NowSharingEditText field = field("[a-z]*", 10);
        field.append("ab");
        // Inserting in the middle is reverted too, and this causes the first toast.
        field.getText().insert(1, "1-");
        assertEquals("ab", field.getText().toString());
        // Another bad input 2999 ms later is removed without a toast. One more millisecond reaches
        // 3 s, and the next bad input shows a second toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        field.append("2");
        assertEquals(1, ShadowToast.shownToastCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        field.append("3");
        assertEquals(2, ShadowToast.shownToastCount());

        NowSharingEditText noContext = new NowSharingEditText(app);
        noContext.setRegExp("[a-z]*");
        noContext.append("4");
        assertEquals("", noContext.getText().toString());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void cutsFromTheEndToTheWidthLimit() {
        // Each CJK character counts as 2 toward the limit of 4, so "ab中文" needs 6 and is cut from
        // the end to "ab中". Inserting "x" gives "xab中", which needs 5 and is cut to "xab".
        NowSharingEditText field = field("[a-z\u4e00-\u9fa5]*", 4);
        field.setText("ab中文");
        assertEquals("ab中", field.getText().toString());
        field.getText().insert(0, "x");
        assertEquals("xab", field.getText().toString());

        NowSharingEditText noRegExp = field(null, 1);
        // With no pattern, "1-2" stays whole even though the limit is 1.
        noRegExp.setText("1-2");
        assertEquals("1-2", noRegExp.getText().toString());
    }
}
