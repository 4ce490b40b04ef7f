/*
 * Reads and writes typed values in one private SharedPreferences file, reached through the
 * BaseApplication instance so callers need no Context. The key constants name the entries other
 * code stores there. Objects are stored as Gson JSON strings under a key prefixed with object_, so
 * saveObject and getObject must be given the same key, and getObject the matching class.
 */
package com.bririlor.core.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.bririlor.core.base.BaseApplication;

public class SPUtil {
    public static final String FILE_NAME = "FLAG_LOCAL_PET_BOOK_DATA";
    public static final String KEY_USER = "KEY_USER";
    public static final String KEY_TOKEN = "KEY_TOKEN";
    public static final String PRF_UPDATE_APP = "PRF_UPDATE_APP";
    public static final String PRF_SET_PET_NAME = "PRF_SET_PET_NAME";
    public static final String PRF_MSG_LAYOUT = "PRF_MSG_LAYOUT";
    public static final String PREF_IS_FIRST_IN = "PREF_IS_FIRST_IN";
    public static final String APP_CONFIG = "APP_CONFIG";
    public static final String PREF_USER_PHONE = "PREF_USER_PHONE";



    /**
     * Absent keys yield the given default. The numeric getters below fall back to 0 and
     * getBoolean(key) to false, so a stored 0 or false cannot be told apart from a missing entry.
     */
    public static String getString(String key, String defValue) {
        return BaseApplication.Companion.getINSTANCE().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static boolean getBoolean(String key) {
        return BaseApplication.Companion.getINSTANCE().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean def) {
        return BaseApplication.Companion.getINSTANCE().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, def);
    }

    public static long getLong(String key) {
        return BaseApplication.Companion.getINSTANCE().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getLong(key, 0);
    }

    public static int getInt(String key) {
        return BaseApplication.Companion.getINSTANCE().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getInt(key, 0);
    }

    /**
     * commit writes synchronously on the calling thread and returns whether the values reached
     * persistent storage; every setter passes that boolean back.
     */
    public static boolean setString(String key, String value) {
        return BaseApplication.Companion.getINSTANCE().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static boolean setBoolean(String key, boolean value) {
        return BaseApplication.Companion.getINSTANCE().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static boolean setLong(String key, long value) {
        return BaseApplication.Companion.getINSTANCE().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    public static boolean setInt(String key, int value) {
        return BaseApplication.Companion.getINSTANCE().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    /**
     * 保存对象到本地
     */
    public static boolean saveObject(String key, Object object) {
        // A null object is stored as an empty string, which getObject then reports as null.
        String json = "";
        if(object != null){
            json = new Gson().toJson(object);
        }
        return setString("object_" + key, json);
    }

    /**
     * 获取saveObject保存的对象
     */
    public static <T> T getObject(String key, Class<T> clazz) {
        String json = getString("object_" + key, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                // Malformed or mismatched JSON is swallowed here, so a parse failure and a missing
                // entry both end in null.
                return new Gson().fromJson(json, clazz);
            } catch (Exception e) {
            }
        }
        return null;
    }
}
