/*
 * Shows toasts in two ways. The public showToast and showToastLong calls each make a new Toast.
 * The short, long, network-failure and logout helpers reuse one Toast held in a static field: the
 * private showToast runs getToast to create that Toast when needed and attach its view, then sets
 * text and duration and shows it, catching any exception. toastCancel affects only this shared
 * Toast.
 */
package com.fennorex.app.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.fennorex.app.MyApplication;

/**
*
*　文件描述：toast统一管理类
*/
public class ToastUtil {
    /**
     * Private, so the class is used only through its static methods.
     */
    private ToastUtil() {
    }

    /**
     * The reused Toast, created on the first shared-path call from the context passed in, which
     * the public helpers turn into the application context.
     */
    private static Toast toast;
    /**
     * A view borrowed from a throwaway makeText toast, giving the shared Toast the default toast
     * look; a Toast built with new Toast(context) has no view of its own.
     */
    private static View view;

    public static void showToast(Context context, String msg) {
        if(context == null) return;
        // Each call builds an independent toast, not the shared field, so toastCancel cannot reach
        // it.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Needs no null check, since it always uses the application instance.
     */
    public static void showToast(String msg) {
        Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
    public static void showToastLong(String msg) {
        Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_LONG).show();
    }


    public static void showShortToast(Context context, CharSequence message) {
        if(context == null) return;
        // Null or empty messages are skipped here, while showLongToast passes them on unchecked.
        if (!TextUtils.isEmpty(message)) {
            showToast(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        }
    }
    public static void showNetworkFailToast(Context context) {
        if (context == null) {
            return;
        }
        showToast(context.getApplicationContext(), "没有网络连接，请稍后重试", Toast.LENGTH_SHORT);
    }
    public static void showLogOutToast(Context context) {
        if (context == null) {
            return;
        }
        showToast(context.getApplicationContext(), "帐号被异地登录了", Toast.LENGTH_SHORT);
    }
    public static void showShortToast(Context context, int messageRes) {
        if(context == null) return;
        showToast(context.getApplicationContext(), messageRes, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, CharSequence message) {
        if(context == null) return;
        showToast(context.getApplicationContext(), message, Toast.LENGTH_LONG);
    }
    public static void showLongToast(Context context, int messageRes) {
        if(context == null) return;
        showToast(context.getApplicationContext(), messageRes, Toast.LENGTH_LONG);
    }


    private static void getToast(Context context) {
        if(context == null) return;
        if (ToastUtil.toast == null) {
            ToastUtil.toast = new Toast(context);
        }
        if (ToastUtil.view == null) {
            ToastUtil.view =
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).getView();
        }
        // Runs on every call, attaching the cached view again even when the Toast already holds
        // it.
        toast.setView(view);
    }


    private static void showToast(Context context, CharSequence message, int duration) {
        if(context == null) return ;
        try {
            getToast(context);
            toast.setText(message);
            toast.setDuration(duration);
            toast.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private static void showToast(Context context, int textRes, int duration) {
        if(context == null) return ;
        try {
            // Resource id 0 is taken as "no message", and nothing is shown.
            if (textRes == 0)
                return;
            getToast(context);
            toast.setText(textRes);
            toast.setDuration(duration);
            toast.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public static void toastCancel() {
        if (toast != null) {
            toast.cancel();
        }
    }

}
