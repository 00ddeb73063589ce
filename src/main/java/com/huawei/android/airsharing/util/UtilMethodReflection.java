/*
 * Wraps Java reflection so callers can invoke a method or read a field, private ones included,
 * without handling checked exceptions. Reflective failures are logged through mLog and turned into
 * a default result: null from invokeMethod and getValue, and Integer.MIN_VALUE from getIntValue.
 * getStringValue and getIntValue cast the result of getValue.
 */
package com.huawei.android.airsharing.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UtilMethodReflection {
    private static final String TAG = UtilMethodReflection.class
            .getSimpleName();

    private static final IICLOG mLog = IICLOG.getInstance();

    /**
     * 通过反射调用方法
     * 
     * @param obj
     *            对象
     * @param method
     *            方法
     * @param args
     *            传递参数
     * 
     */
    public static Object invokeMethod(Object obj, Method method,
            Object... args) {
        Object result = null;

        try {
            // A static method takes a null obj. An exception thrown by the method itself arrives
            // as InvocationTargetException. A null result can therefore mean a failure, a void
            // method or a real null return.
            result = method.invoke(obj, args);
        } catch (IllegalArgumentException ex) {
            mLog.e(TAG, "IllegalArgumentException occur at " + method.getName());
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            mLog.e(TAG, "IllegalAccessException occur at " + method.getName());
            ex.printStackTrace();
        } catch (InvocationTargetException ex) {
            mLog.e(TAG,
                    "InvocationTargetException occur at " + method.getName());
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * 通过反射获取值
     * 
     * @param className
     *            类
     * @param obj
     *            对象实例
     * @param name
     *            变量名
     */
    public static Object getValue(Class<?> className, Object obj, String name) {
        Field field = null;
        Object paraObj = null;

        try {
            // getDeclaredField finds only fields declared directly on className, not inherited
            // ones.
            field = className.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            mLog.e(TAG, "NoSuchMethodException occur");
            e.printStackTrace();
            return null;
        }

        // Needed so that private fields can be read without IllegalAccessException.
        field.setAccessible(true);

        try {
            // For a static field obj may be null; a primitive field comes back boxed.
            paraObj = field.get(obj);
        } catch (IllegalArgumentException e) {
            mLog.e(TAG, "IllegalArgumentException occur at getValue()");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            mLog.e(TAG, "IllegalAccessException occur at getValue()");
            e.printStackTrace();
        }

        return paraObj;
    }

    /**
     * 获取String类型变量的值
     * 
     * @param className
     *            类
     * @param obj
     *            对象实例
     * @param name
     *            变量名
     * @return 变量的值
     */
    public static String getStringValue(Class<?> className, Object obj,
            String name) {
        Object paraObj = getValue(className, obj, name);
        // A field value that is not a String throws ClassCastException here, outside any catch.
        String result = (String) paraObj;

        return result;
    }

    /**
     * 获取int类型变量的值
     * 
     * @param className
     *            类
     * @param obj
     *            对象实例
     * @param name
     *            变量名
     * @return 变量的值
     */
    public static int getIntValue(Class<?> className, Object obj,
            String name) {
        // Integer.MIN_VALUE marks a missing or unreadable field, so a field that really holds that
        // value looks the same.
        int result = Integer.MIN_VALUE;
        Object paraObj = getValue(className, obj, name);

        if (null == paraObj) {
            result = Integer.MIN_VALUE;
        } else {
            // The cast unboxes the value; a value that is not an Integer throws
            // ClassCastException.
            result = (Integer) paraObj;
        }

        return result;
    }
}
