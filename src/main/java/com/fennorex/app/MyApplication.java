/*
 * Application entry point that keeps a static reference to itself, initializes DialogX, and calls
 * initThreeSdk only when SaveUtil.isPrivacy returns true.
 */
package com.fennorex.app;

import android.app.Application;
import android.content.Context;

import com.fennorex.app.util.SaveUtil;
import com.kongzue.dialogx.DialogX;

public class MyApplication extends Application {

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DialogX.init(this);
        if (SaveUtil.isPrivacy()) {
            initThreeSdk();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static MyApplication getInstance() {
        // Returns null until onCreate has run.
        return instance;
    }

    public void initThreeSdk() {

    }
}
