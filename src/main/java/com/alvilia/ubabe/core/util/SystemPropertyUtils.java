/*
 * Reads and writes Android system properties by calling the hidden android.os.SystemProperties
 * class through reflection. Each method loads the class, looks up the static get, set or typed
 * getter, and invokes it with the class object as the ignored receiver. A failure yields the
 * fallback: an empty string, the given default, or false for set. An IllegalArgumentException
 * raised in the try block is rethrown; Method.invoke throws one for mismatched arguments.
 */
package com.alvilia.ubabe.core.util;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * 设置和读取Android系统属性
 */
public class SystemPropertyUtils {
    /**
     * 读取系统属性
     *
     * @param key     读取的属性，如：ro.config.ota.package.date
     * @throws IllegalArgumentException
     */
    public static String getSystemProperty(Context context, String key) throws IllegalArgumentException {
        // An empty string comes back both for an unset property and for any failure, so the two
        // cannot be told apart.
        String ret = "";
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> SystemProperties = cl.loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", String.class);

            Object[] params = new Object[1];
            // A null key makes new String(key) throw NullPointerException, which the generic catch
            // turns into "".
            params[0] = new String(key);
            // An exception thrown inside SystemProperties.get arrives wrapped in
            // InvocationTargetException, so it reaches the generic catch, not the
            // IllegalArgumentException one.
            ret = (String) get.invoke(SystemProperties, params);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            ret = "";
        }

        return ret;
    }

    /**
     * 设置系统属性
     *
     * @param key     设置的属性key值，如：ro.config.ota.package.date
     * @param value   设置的属性值
     * @return 是否设置成功
     * @throws IllegalArgumentException
     */
    public static boolean setSystemProperty(Context context, String key, String value) throws IllegalArgumentException {
        // Every failure except IllegalArgumentException gives false.
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method set = SystemProperties.getMethod("set", new Class[]{String.class, String.class});

            Object[] params = new Object[2];
            params[0] = new String(key);
            params[1] = new String(value);
            // true is returned as soon as invoke returns; the property is not read back to confirm
            // the value.
            set.invoke(SystemProperties, params);
            return true;
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Method: getSystemPropertyOrDefault
     * 获得系统属性，没有找到返回 default
     *
     * @param key
     * @param defaultValue
     */
    public static String getSystemPropertyOrDefault(Context context, String key, String defaultValue) throws IllegalArgumentException {
        // defaultValue is the fallback on failure and is also passed to SystemProperties, so an
        // unset key yields it too. A null defaultValue makes new String throw, and the method then
        // returns null.
        String ret = defaultValue;
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> SystemProperties = cl.loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", String.class, String.class);

            Object[] params = new Object[2];
            params[0] = new String(key);
            params[1] = new String(defaultValue);
            ret = (String) get.invoke(SystemProperties, params);

        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            ret = defaultValue;
        }
        return ret;
    }


    public static Integer getSystemInt(Context context, String key, int defaultValue) throws IllegalArgumentException {
        Integer ret = defaultValue;
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> SystemProperties = cl.loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("getInt", new Class[]{String.class, int.class});

            Object[] params = new Object[2];
            params[0] = new String(key);
            // The default is boxed so invoke can pass it to the int parameter; reflection unboxes
            // it.
            params[1] = new Integer(defaultValue);
            // invoke returns the primitive result boxed, so the cast to Integer holds.
            ret = (Integer) get.invoke(SystemProperties, params);

        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            ret = defaultValue;
        }
        return ret;
    }


    public static Long getSystemLong(Context context, String key, long defaultValue) throws IllegalArgumentException {
        Long ret = defaultValue;
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> SystemProperties = cl.loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("getLong", new Class[]{String.class, long.class});

            Object[] params = new Object[2];
            params[0] = new String(key);
            params[1] = new Long(defaultValue);
            // SystemProperties hands back defaultValue when the key is unset or does not parse as
            // a long.
            ret = (Long) get.invoke(SystemProperties, params);

        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            ret = defaultValue;
        }
        return ret;
    }


    public static Boolean getSystemBoolean(Context context, String key, boolean defaultValue) throws IllegalArgumentException {
        Boolean ret = defaultValue;
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> SystemProperties = cl.loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("getBoolean", new Class[]{String.class, boolean.class});

            Object[] params = new Object[2];
            params[0] = new String(key);
            params[1] = new Boolean(defaultValue);
            // Follows the same pattern as getSystemInt, with a boxed boolean default.
            ret = (Boolean) get.invoke(SystemProperties, params);

        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            ret = defaultValue;
        }
        return ret;
    }
}
