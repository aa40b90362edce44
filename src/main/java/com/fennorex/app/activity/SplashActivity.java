/*
 * Decides where the app goes at launch and keeps the splash on screen for at least 600 ms.
 * initData first needs privacy consent; declining in the dialog just finishes the activity. With
 * consent, a saved login triggers refreshToken, whose response picks MainActivity, HomeActivity or
 * LoginActivity by role, while no saved login goes straight to LoginActivity. Every route ends in
 * toActivity, which measures the time since a start timestamp and either starts the target at once
 * or posts it for the rest of the 600 ms.
 */
package com.fennorex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fennorex.app.R;
import com.fennorex.app.bean.UserInfoBean;
import com.fennorex.app.http.ApiService;
import com.fennorex.app.http.DataBase;
import com.fennorex.app.http.NetUtil;
import com.fennorex.app.util.CommentUtil;
import com.fennorex.app.util.DialogUtil;
import com.fennorex.app.util.SaveUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 闪屏
 */
public class SplashActivity extends Activity {


    private SplashActivity activity;
    private TextView textView;

    /**
     * Set when the token refresh starts and read by the refresh callbacks, so the minimum splash
     * time includes the network wait.
     */
    private long startTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        activity = SplashActivity.this;
        textView = findViewById(R.id.textView);
        initData();
    }

    private void initData() {
        if (SaveUtil.isPrivacy()) {
            if (SaveUtil.isLogin()) {
                refreshToken();
            } else {
                toActivity(System.currentTimeMillis(), LoginActivity.class);
            }
        } else {
            DialogUtil.showPrivacyView(activity, new DialogUtil.OnDialogClickListener() {
                @Override
                public void onRight() {
                    SaveUtil.savePrivacy(true);
                    if (SaveUtil.isLogin()) {
                        refreshToken();
                    } else {
                        toActivity(System.currentTimeMillis(), LoginActivity.class);
                    }
                }

                @Override
                public void onLeft() {
                    // Declining consent closes the splash without starting any other screen.
                    activity.finish();
                }
            });
        }
    }

    /**
     * The parameter shadows the startTime field. Callers pass either the field, after a refresh,
     * or the current time, for the straight-to-login route, which then waits almost the full 600
     * ms. Example: a refresh answered after 250 ms gives time = 250, so the target is posted with
     * a 350 ms delay; one taking 900 ms starts it at once.
     */
    private void toActivity(long startTime, Class c) {
        long time = System.currentTimeMillis() - startTime;
        if (time >= 600) {
            if (activity != null) {
                activity.startActivity(new Intent(activity, c));
                activity.finish();
            }
        } else {
            if (textView != null) {
                textView.postDelayed(() -> {
                    // Skipped once the splash has been closed during the wait.
                    if (isActivityOk() && !activity.isFinishing()) {
                        activity.startActivity(new Intent(activity, c));
                        activity.finish();
                    }
                }, 600 - time);
            }
        }
    }

    /**
     * 刷新token
     */
    private void refreshToken() {
        startTime = System.currentTimeMillis();
        // The request runs on an io thread and its callbacks on the main thread, where the
        // activity and its views may be touched.
        NetUtil.getInstance().createService(ApiService.class)
                .refresh()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataBase<UserInfoBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataBase<UserInfoBean> mData) {
                        if (mData.isOk()) {
                            UserInfoBean bean = mData.getData();
                            if (bean != null) {
                                // Token and user info are saved before the destroyed-activity
                                // check, so a successful refresh is kept even if the splash is
                                // already gone.
                                SaveUtil.saveToken(bean.getToken());
                                SaveUtil.saveUserInfo(bean);
                            }
                            if (!isActivityOk()) {
                                return;
                            }
                            // The role is read only after the new user info has been saved. Roles
                            // 1 and 2 open MainActivity and 3 opens HomeActivity; any other value
                            // clears the login flag and opens LoginActivity.
                            int role = CommentUtil.getRole();
                            if (role == 1 || role == 2) {
                                SaveUtil.saveLogin(true);
                                toActivity(startTime, MainActivity.class);
                            } else if (role == 3) {
                                SaveUtil.saveLogin(true);
                                toActivity(startTime, HomeActivity.class);
                            } else {
                                SaveUtil.saveLogin(false);
                                toActivity(startTime, LoginActivity.class);
                            }
                        } else {
                            SaveUtil.saveLogin(false);
                            toActivity(startTime, LoginActivity.class);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isActivityOk()) {
                            return;
                        }
                        // Any request error is handled like a rejected token: the login flag is
                        // cleared and the login screen follows.
                        SaveUtil.saveLogin(false);
                        toActivity(startTime, LoginActivity.class);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private boolean isActivityOk() {
        return activity != null && !activity.isDestroyed();
    }

}
