/*
 * Stores small typed values in one private SharedPreferences file named PREFS_NAME, through getter
 * and setter pairs for String, boolean, int, float and long. Most accessors open the file through
 * getPreferences; hasKey opens it directly. Almost all accessors return their default, or skip the
 * write, when context is null. Writes use apply, so the in-memory values change at once while
 * saving to disk happens in the background. SaveUtil builds its fixed session keys on top of this
 * class.
 */
package com.fennorex.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennorex.app.MyApplication;

/**
 * Des：SharedPreferences保存用户信息，方便快捷的存储小容量的配置信息
 */
public class PreferenceUtils {
    private static String PREFS_NAME = "dpt_device_app";

    /**
     * The application-instance fallback is reached only through getString(context, key), the one
     * accessor without its own null check. That call therefore reads the application's file
     * instead of returning a default.
     */
    private static SharedPreferences getPreferences(Context context) {
        if (context == null) {
            context = MyApplication.getInstance();
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        if (context == null) {
            return defValue;
        }
        return getPreferences(context).getString(key, defValue);
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (context == null) {
            return defValue;
        }
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static boolean getBoolean(Context context, String key) {
        if (context == null) {
            return false;
        }
        return getPreferences(context).getBoolean(key, false);
    }

    public static boolean hasKey(Context context, String key) {
        if (context == null) {
            return false;
        }
        // contains reports the key under any value type, so a key stored as an int still counts
        // here.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).contains(key);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void setInt(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        if (context == null) {
            return defValue;
        }
        return getPreferences(context).getInt(key, defValue);
    }

    public static int getInt(Context context, String key) {
        if (context == null) {
            return 0;
        }
        return getPreferences(context).getInt(key, 0);
    }

    public static void setFloat(Context context, String key, float value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putFloat(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defValue) {
        if (context == null) {
            return defValue;
        }
        return getPreferences(context).getFloat(key, defValue);
    }

    public static float getFloat(Context context, String key) {
        if (context == null) {
            return 0;
        }
        return getPreferences(context).getFloat(key, 0);
    }

    /**
     * Pairs with getPrefLong despite the different name; both use putLong and getLong on the same
     * file.
     */
    public static void setSettingLong(Context context, String key, long value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static long getPrefLong(Context context, String key, long defValue) {
        if (context == null) {
            return defValue;
        }
        return getPreferences(context).getLong(key, defValue);
    }

    public static long getPrefLong(Context context, String key) {
        if (context == null) {
            return 0;
        }
        return getPreferences(context).getLong(key, 0);
    }

    /**
     * Only Integer, String and Boolean values are written. Anything else, such as a Long or null,
     * matches no branch, so apply commits an empty edit and the key keeps its old value.
     */
    public static void setPreferences(Context context, String key, Object object) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor sp = getPreferences(context).edit();
        if (object instanceof Integer) {
            sp.putInt(key, (Integer) object);
        } else if (object instanceof String) {
            sp.putString(key, (String) object);
        } else if (object instanceof Boolean) {
            sp.putBoolean(key, (Boolean) object);
        }
        sp.apply();
    }

    /**
     * 读取 ring_type
     * <p>
     * 1、2：原值返回；3：返回 -1；其余：返回 0
     */
    public static int getNotification(Context context) {
        if (context == null) {
            return 0;
        }
        SharedPreferences preferences = getPreferences(context);
        // ring_type must have been stored as an int, because getInt on a key holding another type
        // throws ClassCastException. A missing key yields 0, which the first case returns.
        int state = preferences.getInt("ring_type", 0);
        switch (state) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return -1;
        }
        return 0;
    }

    /**
     * Removes every key in this file, including the token, login flag and user info that SaveUtil
     * keeps here.
     */
    public static void clearPreference(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.clear();
        editor.apply();
    }
}
