package siemens.DirXjdiscover.api.util;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import siemens.DirXjdiscover.api.TopManager;

public final class BundleUtil {

    /** get named bundle */
    static public final ResourceBundle getBundle(String baseName)
            throws MissingResourceException {
        // special check: try to get classloader
        ClassLoader classLoader;
        try {
            classLoader = TopManager.getDefault().systemClassLoader();
        } catch (InternalError ex) {
            classLoader = BundleUtil.class.getClassLoader();
        }

        return ResourceBundle.getBundle(baseName, Locale.getDefault(), classLoader);
    }

    /** get bundle for class */
    static public final ResourceBundle getBundle(Class clazz)
            throws MissingResourceException {
        // name based on class name
        String className = clazz.getName();
        // Maps a class to the "Bundle" of its package: "a.b.Foo" gives "a.b.Bundle", and a class
        // in the default package gives "Bundle".
        int lastIndex = className.lastIndexOf('.');
        String baseName;
        if (lastIndex >= 0)
            baseName = className.substring(0, lastIndex + 1) + "Bundle";
        else
            baseName = "Bundle";
        // get bundle
        return getBundle(baseName);
    }

    /** get string from named bundle */
    static public final String getString(ResourceBundle bundle, String baseKey) {
        return getString(bundle, baseKey, null);
    }

    /** get string and subkey from named bundle */
    static public final String getString(ResourceBundle bundle, String baseKey, String suffix) {
        // The key is baseKey followed by suffix, so "title" and "_tip" read "title_tip". A missing
        // key, an empty value or any exception all yield null.
        try {
            String key = baseKey;
            if (suffix != null)
                key += suffix;
            String str = bundle.getString(key);
            if (str.length() <= 0)
                return null;
            else
                return str;
        } catch (Exception ex) {
            return null;
        }
    }

    /** get string from bundle for class */
    static public final String getString(Class clazz, String baseKey) {
        return getString(clazz, baseKey, null);
    }

    /** get string from bundle for class and given subkey */
    static public final String getString(Class clazz, String baseKey, String suffix) {
        // Also yields null when the class has no bundle.
        try {
            // get bundle
            ResourceBundle bundle = getBundle(clazz);
            return getString(bundle, baseKey, suffix);
        } catch (Exception ex) {
            return null;
        }
    }

    /** get formated string from given bundle */
    static public final String getFormatedString(ResourceBundle bundle, String baseKey, Object arguments[]) {
        String pattern = getString(bundle, baseKey, null);
        if (pattern == null)
            return null;
        return MessageFormat.format(pattern, arguments);
    }

    /** get formated string from bundle for class */
    static public final String getFormatedString(Class clazz, String baseKey, Object arguments[]) {
        String pattern = getString(clazz, baseKey, null);
        if (pattern == null)
            return null;
        return MessageFormat.format(pattern, arguments);
    }

    /** load bundle and create lower case map */
    static public final HashMap loadLowerCase(String baseName)
            throws MissingResourceException {
        // Keys that differ only in case share one map entry, and the one enumerated last wins.
        // Empty values are stored as null.
        ResourceBundle bundle = BundleUtil.getBundle(baseName);
        HashMap hashMap = new HashMap(101);
        // copy all strings with lower case keys
        Enumeration keys = bundle.getKeys();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            String value = getString(bundle, key);
            hashMap.put(key.toLowerCase(), value);
        }
        return hashMap;
    }

}
