/*
 * Static helpers for screen-size conversion, network and SIM checks, phone build info, angle math,
 * hex encoding and list emptiness. Most methods that take a Context return 0 or false for a null
 * context instead of throwing. hasSimCard is the exception. The size methods read DisplayMetrics,
 * and the dp variants pass pixel sizes through px2dp.
 */
package com.fennorex.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 获得设备相关信息
 *
 */

public class DeviceUtils {

    /**
     * dp转px
     *
     * @param context  上下文
     * @param dipValue 大小
     * @return 大小
     */
    public static int dp2px(Context context, float dipValue) {
        if (context == null) {
            return 0;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 16 dp at density 2.75 gives 44.0, which becomes 44 px.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * px转dp
     *
     * @param context 上下文
     * @param pxValue 大小
     * @return 大小
     */
    public static int px2dp(Context context, float pxValue) {
        if (context == null) {
            return 0;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // Divides and rounds to the nearest dp. For example, 1080 px at density 2.75 gives
        // 392.7, so 393 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取屏幕宽度 dp
     *
     * @param context 上下文
     * @return 屏幕宽度 dp
     */
    public static int deviceWidthDP(Context context) {
        if (context == null) {
            return 0;
        }
        // For example, 720 px wide at density 2.0 gives 360 dp.
        return px2dp(context, context.getResources().getDisplayMetrics().widthPixels);
    }

    /**
     * 获取屏幕高度 dp
     *
     * @param context 上下文
     * @return 屏幕高度 dp
     */
    public static int deviceHeightDP(Context context) {
        if (context == null) {
            return 0;
        }
        return px2dp(context, context.getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * 获取屏幕宽度
     *
     * @param context 上下文
     * @return 屏幕宽度
     */
    public static int deviceWidth(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度
     *
     * @param context 上下文
     * @return 屏幕高度
     */
    public static int deviceHeight(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }


    /**
     * 网络是否可用
     *
     * @param context 上下文
     * @return “true”：网络可用，“false”：网络不可用
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr == null) {
            return false;
        }
        NetworkInfo info = mgr.getActiveNetworkInfo();
        // Returns true when an active network exists and reports itself available. This does not
        // test whether a server can actually be reached.
        return info != null && info.isAvailable();
    }

    /**
     * 获取手机品牌
     *
     * @return 手机品牌
     */

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    /**
     * 获取手机型号
     *
     * @return 手机型号
     */

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * 获取手机系统版本
     *
     * @return 手机系统版本
     */

    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 判断 手机为 真机 or 模拟器
     */
    private static boolean isEmulator(Context context) {
        if (context == null) {
            return false;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            // Reports an emulator when the device ID equals the fixed all-zero string, or when the
            // model is "sdk" or "google_sdk".
            return (imei != null && imei.equals("000000000000000"))
                    || "sdk".equals(Build.MODEL)
                    || "google_sdk".equals(Build.MODEL);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取手机与中心点的角度
     *
     * @param x      x轴
     * @param y      y轴
     * @param center 中心点坐标
     * @return 角度
     */
    public static double getAngle(double x, double y, int center) {
        // atan2 takes dy first, and the result lies between -180 and 180 degrees. Both axes use
        // the same center. For example, with center 100, x=200 and y=100 give 0°, while x=100 and
        // y=200 give 90°.
        return Math.toDegrees(Math.atan2((y - center), (x - center)));
    }

    /**
     * 获取SIM卡状态
     *
     * @param context 上下文对象
     * @return 0:状态未知 1:无SIM卡 2:其他状态
     */
    public static int hasSimCard(Context context) {
        // Unlike the other Context methods, this one has no null check.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        int simState = telephony.getSimState();
        int result = 0;
        // Only UNKNOWN and ABSENT get their own codes. Every other SIM state, including ready or
        // locked, maps to 2.
        switch (simState) {
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = 0;
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
                result = 1;
                break;
            default:
                result = 2;
                break;
        }
        return result;
    }

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xf0 before the unsigned shift stops sign extension, so negative bytes
            // index the table correctly. For example, byte 0xAF gives 'A' then 'F'. An empty array
            // gives "".
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    private static String getSignValidString(byte[] data) throws NoSuchAlgorithmException {
        // Hashes the data with MD5 and returns the 16-byte digest as 32 uppercase hex characters.
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(data);
        return toHexString(md5.digest());
    }

    public static <T> boolean isEmpty(List<T> list) {
        // A null list and an empty list both count as empty.
        return list == null || list.size() == 0;
    }
}
