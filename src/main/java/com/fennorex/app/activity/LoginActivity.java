/*
 * Runs the login screen: account and password fields, a button that shows or hides the password,
 * an agreement box whose Integer view tag gates login, and two links that open WebActivity.
 * initView binds the views and calls initData to attach the shared onClick handler, which
 * dispatches on view id. login checks its inputs in order, then posts a JSON body through the
 * ApiService login call on an io thread. On the main thread it stores the token and user info,
 * then routes by role to MainActivity or HomeActivity. loginFlag allows only one request in flight
 * at a time.
 */
package com.fennorex.app.activity;

import android.content.Intent;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennorex.app.BaseActivity;
import com.fennorex.app.R;
import com.fennorex.app.bean.UserInfoBean;
import com.fennorex.app.http.ApiService;
import com.fennorex.app.http.DataBase;
import com.fennorex.app.http.NetUtil;
import com.fennorex.app.util.CommentUtil;
import com.fennorex.app.util.SaveUtil;
import com.fennorex.app.util.ToastUtil;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 **/
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in initView and used by every toast and navigation call; isActivityOk checks it first,
     * because the network callbacks can arrive after the screen is gone.
     */
    private LoginActivity activity;
    /**
     * Cleared just before the request is subscribed and set back to true in onNext and onError, so
     * taps made while a request is pending return early without sending anything.
     */
    private boolean loginFlag = true;//点击过快，需做登录操作拦截

    private EditText nameEditText; //账户
    private EditText pwdEditText; //密码
    private ImageView lookImageView; //查看图片
    private TextView loginTextView; //登录
    private ImageView imageView; //选中图片
    private TextView textView1; //协议1
    private TextView textView2; //协议2

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        activity = LoginActivity.this;

        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();

        nameEditText = findViewById(R.id.nameEditText);
        pwdEditText = findViewById(R.id.pwdEditText);
        lookImageView = findViewById(R.id.lookImageView);
        loginTextView = findViewById(R.id.loginTextView);
        imageView = findViewById(R.id.imageView);
        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);

        initData();
    }

    private void initData() {
        loginTextView.setOnClickListener(this);
        lookImageView.setOnClickListener(this);
        imageView.setOnClickListener(this);
        // The tag must be an Integer, because onClick and login cast getTag() to int and a null
        // tag would throw on unboxing; 1 is the state that login rejects.
        imageView.setTag(1);
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lookImageView:
                lookFun();
                break;
            case R.id.loginTextView:
                login();
                break;
            case R.id.imageView:
                // Flips the box: tag 1 becomes tag 2 with select_img_2, and any other tag goes
                // back to 1 with select_img_1.
                if ((int) imageView.getTag() == 1) {
                    imageView.setImageResource(R.mipmap.select_img_2);
                    imageView.setTag(2);
                } else {
                    imageView.setImageResource(R.mipmap.select_img_1);
                    imageView.setTag(1);
                }
                break;
            case R.id.textView1:
                // The two link cases differ only in the type extra, 1 here and 2 below, which
                // WebActivity receives.
                if (activity != null) {
                    activity.startActivity(new Intent(activity, WebActivity.class)
                            .putExtra("type", 1));
                }
                break;
            case R.id.textView2:
                if (activity != null) {
                    activity.startActivity(new Intent(activity, WebActivity.class)
                            .putExtra("type", 2));
                }
                break;
        }
    }

    private void lookFun() {
        // Identity check against the shared singleton: only when the field is already plain text
        // does it get masked again. Any other state, including the first tap if the field starts
        // masked, switches it to plain text.
        if (pwdEditText.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
            pwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            lookImageView.setImageResource(R.mipmap.look_img_2);
        } else {
            pwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            lookImageView.setImageResource(R.mipmap.look_img_1);
        }
        // The cursor is put back after the last character so typing continues at the end.
        Spannable spannable = pwdEditText.getText();
        if (spannable != null) Selection.setSelection(spannable, spannable.length());
    }

    private void login() {
        // Trimmed, so a field of only spaces counts as empty. The password is trimmed too, so
        // leading or trailing spaces never reach the server.
        String account = nameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            if (isActivityOk()) {
                ToastUtil.showToast(activity, activity.getResources().getString(R.string.name_msg_2));
            }
            return;
        }

        String password = pwdEditText.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            if (isActivityOk()) {
                ToastUtil.showToast(activity, activity.getResources().getString(R.string.name_msg_3));
            }
            return;
        }

        // Tag 1 means the agreement box is not ticked, and login stops here with a toast.
        if ((int) imageView.getTag() == 1) {
            if (isActivityOk()) {
                ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_34));
            }
            return;
        }

        try {
            // Example body for account "u1" and password "p1": {"username":"u1","password":"p1"},
            // sent as application/json.
            JSONObject object = new JSONObject();
            object.put("username", account);
            object.put("password", password);

            RequestBody body = RequestBody.create(object.toString(), MediaType.parse("application/json"));
            // The check comes after validation, so empty-field toasts still show during a pending
            // request; only the send itself is blocked.
            if (!loginFlag) return;
            loginFlag = false;

            NetUtil.getInstance().createService(ApiService.class).login(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DataBase<UserInfoBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(DataBase<UserInfoBean> base) {
                            // The token and user info are saved before the role is read. Role 1 or
                            // 2 opens MainActivity and role 3 opens HomeActivity; both finish this
                            // screen. Any other role stays here, marks the user as logged out and
                            // shows toast_msg_2.
                            if (base.isOk()) {
                                UserInfoBean bean = base.getData();
                                if (bean != null) {
                                    SaveUtil.saveToken(bean.getToken());
                                    SaveUtil.saveUserInfo(bean);
                                }
                                if (isActivityOk()) {
                                    int role = CommentUtil.getRole();
                                    if (role == 1 || role == 2) {
                                        SaveUtil.saveLogin(true);
                                        activity.startActivity(new Intent(activity, MainActivity.class));
                                        activity.finish();
                                    } else if (role == 3) {
                                        SaveUtil.saveLogin(true);
                                        activity.startActivity(new Intent(activity, HomeActivity.class));
                                        activity.finish();
                                    } else {
                                        SaveUtil.saveLogin(false);
                                        ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_2));
                                    }
                                }
                            } else {
                                // The server's message is preferred; an empty one falls back to
                                // the generic toast_msg_1.
                                if (TextUtils.isEmpty(base.getMsg())) {
                                    if (isActivityOk()) {
                                        ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_1));
                                    }
                                } else {
                                    if (isActivityOk()) ToastUtil.showToast(activity, base.getMsg());
                                }
                            }
                            // Reset on success and on failure alike, so the user can try again
                            // without reopening the screen.
                            loginFlag = true;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network and parsing errors both show the generic toast_msg_1.
                            if (isActivityOk()) {
                                ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_1));
                            }
                            loginFlag = true;
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (JSONException e) {
            // A JSON error can only come from put, which runs before loginFlag is cleared, so the
            // flag stays true and login can be retried.
            e.printStackTrace();
        }
    }

    /**
     * False once the activity is destroyed, so late callbacks do not show toasts or start
     * activities on a dead screen.
     */
    private boolean isActivityOk() {
        return activity != null && !activity.isDestroyed();
    }
}
