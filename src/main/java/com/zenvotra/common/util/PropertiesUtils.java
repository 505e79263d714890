/*
 * Reads a properties file stored as a raw resource, found by its resource name in the app package,
 * and returns either all entries as a map or the value of one key. Any failure to find or read the
 * file yields an empty map or an empty string instead of an exception.
 */
package com.zenvotra.common.util;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 读取Properties
 */
public class PropertiesUtils {

    private static Properties getProperties(Context context, String fileName) {
        Properties mProperties = new Properties();
        try {
            // getIdentifier returns 0 when no raw resource has this name; openRawResource then
            // throws, and the catch returns null.
            int id = context.getResources().getIdentifier(fileName, "raw", context.getPackageName());
            try (InputStream in = context.getResources().openRawResource(id)) {
                mProperties.load(in);
            }
        } catch (Exception e) {
            mProperties = null;
        }
        return mProperties;
    }

    public static Map<String, Object> loadToMap(Context context, String fileName) {
        Properties mProperties = getProperties(context, fileName);
        if (mProperties == null) {
            return new HashMap<>();
        }
        Set<String> set = mProperties.stringPropertyNames();
        // An empty file gives a fresh empty map, the same as a missing one.
        if (set.size() == 0) {
            return new HashMap<>();
        }
        Map<String, Object> map = new HashMap<>();
        for (String key : set) {
            String value = mProperties.getProperty(key);
            map.put(key, value);
        }
        return map;
    }

    public static String findPropertiesByKey(Context context, String fileName, String key) {
        try {
            Properties properties = getProperties(context, fileName);
            // A null from getProperties throws here and is caught, so a missing file and a missing
            // key both give an empty string.
            return properties.containsKey(key) ? properties.getProperty(key) : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String findPropertiesByKey(Context context, String key) {
        // Reads from the raw resource named config.
        return findPropertiesByKey(context, "config", key);
    }
}
