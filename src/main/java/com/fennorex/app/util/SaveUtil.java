/*
 * Keeps session state in PreferenceUtils under fixed keys: the token, a JSON copy of the user
 * bean, the login flag, a role id and two further boolean flags. Every call passes the application
 * instance, so callers need no Context.
 */
package com.fennorex.app.util;

import android.text.TextUtils;

import com.fennorex.app.MyApplication;
import com.fennorex.app.bean.UserInfoBean;
import com.google.gson.Gson;

public class SaveUtil {
    /**
     * Adds the "Bearer " prefix on read: a stored "abc" yields "Bearer abc". With no token stored
     * it returns "" rather than a bare prefix.
     */
    public static String getToken() {
        String userToken = PreferenceUtils.getString(MyApplication.getInstance(), "user_token", "");
        if (!TextUtils.isEmpty(userToken)) {
            return "Bearer " + userToken;
        }
        return "";
    }

    /**
     * Store the raw token without the prefix, or getToken will prefix it twice. A null token
     * removes the key, because SharedPreferences treats a null putString as a removal, and
     * getToken then returns "".
     */
    public static void saveToken(String token) {
        PreferenceUtils.setString(MyApplication.getInstance(), "user_token", token);
    }

    public static void saveUserInfo(UserInfoBean bean) {
        // A null bean is ignored, so previously saved user info stays in place.
        if (bean != null) {
            Gson gson = new Gson();
            String userJson = gson.toJson(bean);
            PreferenceUtils.setString(MyApplication.getInstance(), "user_info", userJson);
        }
    }

    public static UserInfoBean getUserInfo() {
        String userJson = PreferenceUtils.getString(MyApplication.getInstance(), "user_info", "");
        if (!TextUtils.isEmpty(userJson)) {
            Gson gson = new Gson();
            // This uses a new Gson directly rather than GsonUtils, so malformed stored JSON throws
            // JsonSyntaxException here instead of returning null.
            return gson.fromJson(userJson, UserInfoBean.class);
        }
        return null;
    }

    public static boolean isLogin() {
        return PreferenceUtils.getBoolean(MyApplication.getInstance(), "login_flag", false);
    }

    public static void saveLogin(boolean flag) {
        PreferenceUtils.setBoolean(MyApplication.getInstance(), "login_flag", flag);
    }

    public static void saveOmRoleId(String omRoleId) {
        PreferenceUtils.setString(MyApplication.getInstance(), "om_role_id", omRoleId);
    }

    public static String getOmRoleId() {
        return PreferenceUtils.getString(MyApplication.getInstance(), "om_role_id", "");
    }

    public static boolean isPrivacy() {
        return PreferenceUtils.getBoolean(MyApplication.getInstance(), "is_privacy_flag", false);
    }

    public static void savePrivacy(boolean flag) {
        PreferenceUtils.setBoolean(MyApplication.getInstance(), "is_privacy_flag", flag);
    }

    public static void saveCFlag(boolean flag) {
        PreferenceUtils.setBoolean(MyApplication.getInstance(), "camera_flag_p", flag);
    }

    public static boolean getSaveCFlag() {
        return PreferenceUtils.getBoolean(MyApplication.getInstance(), "camera_flag_p", false);
    }
}
