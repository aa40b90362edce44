/*
 * Shows the device-management panel of the home screen. Two entries open the scan screen and the
 * merchant-choice screen, and an icon shows or hides an inline menu whose two items ask for
 * confirmation before calling the logout or zhuxiao API. Both API calls share logoutFlag, so only
 * one of them is in flight at a time. Either outcome, a reply or an error, clears the saved login
 * and replaces the host with LoginActivity. The click handlers rely on the HomeActivity that
 * onAttach stores.
 */
package com.fennorex.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennorex.app.BaseFragment;
import com.fennorex.app.R;
import com.fennorex.app.activity.ChooseMerchantActivity;
import com.fennorex.app.activity.HomeActivity;
import com.fennorex.app.activity.LoginActivity;
import com.fennorex.app.activity.StartScanActivity;
import com.fennorex.app.http.ApiService;
import com.fennorex.app.http.DataBase;
import com.fennorex.app.http.NetUtil;
import com.fennorex.app.util.DialogUtil;
import com.fennorex.app.util.SaveUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 首页设备管理
 */
public class HomeDeviceFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach by casting the context, so attaching this fragment to any other activity
     * type throws ClassCastException.
     */
    private HomeActivity activity;
    private TextView kzTextView1, kzTextView2;
    private ImageView logoutTextView;
    /**
     * Inline menu that holds textView1 and textView2. logoutTextView toggles it between VISIBLE
     * and GONE, and each choice in the confirm dialogs hides it again.
     */
    private View dialogView;
    private TextView textView1, textView2;

    /**
     * True while neither logoutFun nor zfFun has a request pending. Each method clears it before
     * sending and sets it back in onNext or onError, so repeated confirms are dropped until the
     * reply arrives.
     */
    private boolean logoutFlag = true;

    public static HomeDeviceFragment newInstance() {
        return new HomeDeviceFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_device;
    }

    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        this.mContext = mContext;
        // Keeps a typed reference because the handlers call startActivity and finish on the host.
        activity = (HomeActivity) mContext;
    }

    @Override
    protected void initView(View view) {
        kzTextView1 = (TextView) view.findViewById(R.id.kzTextView1);
        kzTextView2 = (TextView) view.findViewById(R.id.kzTextView2);
        logoutTextView = (ImageView) view.findViewById(R.id.logoutTextView);
        dialogView = view.findViewById(R.id.dialogView);

        textView1 = (TextView) view.findViewById(R.id.textView1);
        textView2 = (TextView) view.findViewById(R.id.textView2);

        // Listeners are wired only after every view is found, because initData dereferences each
        // field.
        initData();
    }

    private void initData() {
        kzTextView1.setOnClickListener(this);
        kzTextView2.setOnClickListener(this);
        logoutTextView.setOnClickListener(this);
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.kzTextView1:
                if (activity != null) {
                    activity.startActivity(new Intent(activity, StartScanActivity.class));
                }
                break;
            case R.id.kzTextView2:
                if (activity != null) {
                    activity.startActivity(new Intent(activity, ChooseMerchantActivity.class));
                }
                break;
            case R.id.logoutTextView:
                if (dialogView != null) {
                    // Tapping the icon flips the menu: VISIBLE becomes GONE, and GONE or INVISIBLE
                    // becomes VISIBLE.
                    if (dialogView.getVisibility() == View.VISIBLE) {
                        dialogView.setVisibility(View.GONE);
                    } else {
                        dialogView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.textView1:
                // Both menu items build the same two-button tip dialog from string resources. They
                // differ only in the second message and in whether the right button calls
                // logoutFun or zfFun.
                String msg1 = activity.getResources().getString(R.string.dialog_msg_1);
                String msg2 = activity.getResources().getString(R.string.dialog_msg_2);
                String s1 = activity.getResources().getString(R.string.name_msg_22);
                String s2 = activity.getResources().getString(R.string.name_msg_23);
                DialogUtil.showTipDialog(activity, msg1, msg2, s1, s2, new DialogUtil.OnDialogClickListener() {
                    @Override
                    public void onRight() {
                        // The right button hides the menu before starting the request. The left
                        // button only hides it.
                        dialogView.setVisibility(View.GONE);
                        logoutFun();
                    }

                    @Override
                    public void onLeft() {
                        dialogView.setVisibility(View.GONE);
                    }
                });
                break;
            case R.id.textView2:
                String msg3 = activity.getResources().getString(R.string.dialog_msg_1);
                String msg4 = activity.getResources().getString(R.string.dialog_msg_6);
                String s3 = activity.getResources().getString(R.string.name_msg_22);
                String s4 = activity.getResources().getString(R.string.name_msg_23);
                DialogUtil.showTipDialog(activity, msg3, msg4, s3, s4, new DialogUtil.OnDialogClickListener() {
                    @Override
                    public void onRight() {
                        dialogView.setVisibility(View.GONE);
                        zfFun();
                    }

                    @Override
                    public void onLeft() {
                        dialogView.setVisibility(View.GONE);
                    }
                });
                break;
        }
    }

    private void logoutFun() {
        // Ignores the call while a logoutFun or zfFun request is still pending.
        if (!logoutFlag) {
            return;
        }
        logoutFlag = false;
        // Runs the request on the io scheduler and delivers the reply on the main thread, where
        // the handlers can start activities.
        NetUtil.getInstance().createService(ApiService.class)
                .logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataBase>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataBase dataBean) {
                        // The reply body is never inspected, so any response ends the session
                        // locally. The saved login is cleared before LoginActivity starts, and the
                        // host is finished so that Back does not return to it.
                        if (activity != null) {
                            SaveUtil.saveLogin(false);
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                            activity.finish();
                        }
                        logoutFlag = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request ends the local session the same way a reply does.
                        if (activity != null) {
                            SaveUtil.saveLogin(false);
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                            activity.finish();
                        }
                        logoutFlag = true;
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Follows the same guard and flow as logoutFun but calls the zhuxiao endpoint. Because it
     * shares logoutFlag, a logout and a zhuxiao request cannot overlap.
     */
    private void zfFun() {
        if (!logoutFlag) {
            return;
        }
        logoutFlag = false;
        NetUtil.getInstance().createService(ApiService.class)
                .zhuxiao()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataBase>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataBase dataBean) {
                        // As in logoutFun, any reply logs the user out without its body being
                        // checked.
                        if (activity != null) {
                            SaveUtil.saveLogin(false);
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                            activity.finish();
                        }
                        logoutFlag = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error also clears the saved login and returns to LoginActivity.
                        if (activity != null) {
                            SaveUtil.saveLogin(false);
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                            activity.finish();
                        }
                        logoutFlag = true;
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }
}
