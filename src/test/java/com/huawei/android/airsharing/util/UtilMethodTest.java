/*
 * Tests the static helpers in UtilMethod and UtilMethodReflection, imported statically so the
 * calls read as plain functions. It covers string, version, IP and hex conversions with their edge
 * cases, app queries that read Robolectric's shadow ActivityManager and PackageManager, file and
 * library checks, and reflective calls and reads on a small Sample class. The reflection tests
 * show that failures are returned as null or Integer.MIN_VALUE instead of being thrown.
 */
package com.huawei.android.airsharing.util;

import static com.huawei.android.airsharing.util.UtilMethod.*;
import static com.huawei.android.airsharing.util.UtilMethodReflection.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** UtilMethod and UtilMethodReflection. */
@RunWith(RobolectricTestRunner.class)
public class UtilMethodTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void stringAndByteHelpers() {
        assertTrue(compareString("a", "a"));
        // Dotted versions are compared part by part as numbers, so 10 beats 9. The result is true
        // when the first version is not lower than the second.
        assertTrue(compareDotString("1.10", "1.9"));
        assertEquals("192.168.0.1", buildIpStr(0x0100A8C0));
        assertArrayEquals(new byte[] {10, -1}, hexStringToBytes("0aFF"));
        // Hex input may use either case, and the output is always lowercase.
        assertEquals("0aff", bytesToHexStr(new byte[] {10, -1}));
        Hashtable<String, Integer> dict = new Hashtable<>();
        dict.put("k", 1);
        assertEquals(Arrays.asList(1), changeDictionaryValueToArrayList(dict));
        // A string of only whitespace counts as empty.
        assertTrue(isStringEmptyOrNull(" "));
        assertTrue(isApDevice("192.168.43.1"));
        // Removes one pair of surrounding quotes and leaves an unquoted string as it is. An empty
        // string gives null.
        assertEquals("ssid", removeSpecficChar("\"ssid\""));
    }

    @Test
    public void stringAndByteRules() {
        assertTrue(compareString(null, null));
        assertFalse(compareString(null, "a"));
        assertFalse(compareString("a", "b"));
        assertTrue(compareDotString("1.0", "1.0"));
        assertFalse(compareDotString("1.0", "1.1"));
        assertFalse(compareDotString("1.10", "2.0"));
        // "1.2.3" loses to "1.3" because the second part decides. Parts that are not numbers still
        // have an order, since b ranks above a.
        assertFalse(compareDotString("1.2.3", "1.3"));
        assertTrue(compareDotString("1.0.b", "1.0.a"));
        // A null first version gives false, while a null second version gives true.
        assertFalse(compareDotString(null, "1"));
        assertTrue(compareDotString("1", null));
        assertEquals("255.255.255.255", buildIpStr(-1));
        // An empty array or an empty string gives null.
        assertNull(bytesToHexStr(new byte[0]));
        assertNull(hexStringToBytes(""));
        // With an odd length, the last hex digit is dropped, so "0AF" gives only 10.
        assertArrayEquals(new byte[] {10}, hexStringToBytes("0AF"));
        assertTrue(isStringEmptyOrNull(null));
        assertFalse(isStringEmptyOrNull(" a "));
        assertNull(removeSpecficChar(""));
        assertEquals("ssid", removeSpecficChar("ssid"));
    }

    private static ActivityManager.RunningTaskInfo task(String top, String base) {
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        // Strings of the form "package/class" become the task's top and base activities.
        info.topActivity = ComponentName.unflattenFromString(top);
        info.baseActivity = ComponentName.unflattenFromString(base);
        return info;
    }

    @Test
    public void appQueries() {
        String self = app.getPackageName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(
                task("a/a.Top", "b/b.Base"), task("c/c.Main", "c/c.Main")));
        // Only the first task's top activity counts, so c.Main, which is on top only in the second
        // task, gives false. A null context also gives false.
        assertTrue(isTopActivity(app, "a.Top"));
        assertFalse(isTopActivity(app, "c.Main"));
        assertFalse(isTopActivity(null, "a.Top"));
        // Running apps are matched by the base activity's package across all tasks, so b and c are
        // found but d and "" are not.
        assertTrue(isAppRunning(app, "b"));
        assertTrue(isAppRunning(app, "c"));
        assertFalse(isAppRunning(app, "d"));
        assertFalse(isAppRunning(app, ""));

        PackageInfo other = new PackageInfo();
        other.packageName = "x.installed";
        shadowOf(app.getPackageManager()).installPackage(other);
        // The app's own package counts as installed, and isAppAvilible finds a package installed
        // through the shadow package manager.
        assertTrue(isAppInstalled(app, self));
        assertFalse(isAppInstalled(app, "x.missing"));
        assertTrue(isAppAvilible(app, "x.installed"));
        assertFalse(isAppAvilible(app, "x.missing"));

        assertFalse(isSystemApp(app));
        assertFalse(isSystemApp(null));
        // Setting FLAG_SYSTEM on the app's own package info is enough to turn isSystemApp true.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(self).applicationInfo.flags |=
                ApplicationInfo.FLAG_SYSTEM;
        assertTrue(isSystemApp(app));
    }

    @Test
    public void filesAndLibraries() throws Exception {
        // Relative paths are resolved from the working directory, where pom.xml is expected to
        // exist.
        assertTrue(isFileExists("pom.xml"));
        assertFalse(isFileExists("missing.xml"));
        assertFalse(isFileExists(""));
        loadLibrary("syslookup");
        // loadLibrary passes the UnsatisfiedLinkError on to the caller instead of catching it.
        assertThrows(UnsatisfiedLinkError.class, () -> loadLibrary("no_such_lib"));
    }

    static class Base {
        /**
         * This field is declared only on the superclass, so the lookup through Sample fails at the
         * last line of the file.
         */
        int inherited = 1;
    }

    static class Sample extends Base {
        String name = "n";
        int count = 7;
        static int shared = 3;

        int twice(int x) {
            return 2 * x;
        }

        void fail() {
            throw new IllegalStateException();
        }

        private void hidden() {
        }
    }

    @Test
    public void reflectionCallsAndReads() throws Exception {
        Sample s = new Sample();
        // invokeMethod returns the method's result boxed, so 2 × 3 gives 6.
        assertEquals(6, invokeMethod(s, Sample.class.getDeclaredMethod("twice", int.class), 3));
        assertEquals("n", getStringValue(Sample.class, s, "name"));
        assertEquals(7, getIntValue(Sample.class, s, "count"));
        // A static field is read with a null instance.
        assertEquals(3, getValue(Sample.class, null, "shared"));
    }

    @Test
    public void reflectionFailureAnswers() throws Exception {
        Sample s = new Sample();
        // A method that throws, a private method, or an argument of the wrong type each give null
        // instead of an exception.
        assertNull(invokeMethod(s, Sample.class.getDeclaredMethod("fail")));
        assertNull(invokeMethod(s, Sample.class.getDeclaredMethod("hidden")));
        assertNull(invokeMethod(s, Sample.class.getDeclaredMethod("twice", int.class), "x"));
        assertNull(getStringValue(Sample.class, s, "missing"));
        // An instance of the wrong class gives null.
        assertNull(getValue(Sample.class, "not a sample", "name"));
        // getIntValue reports failure as Integer.MIN_VALUE, and fields inherited from a superclass
        // are not found.
        assertEquals(Integer.MIN_VALUE, getIntValue(Sample.class, s, "inherited"));
    }
}
