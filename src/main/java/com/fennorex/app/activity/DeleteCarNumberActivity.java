/*
 * Lists the licence plates stored on one lock device and sends the chosen ones to the server for
 * deletion. initView binds the views and calls initData, which reads the device id from the
 * launching intent, wires the listeners and adapter, and then fetches the plates with
 * lockReadLicencePlate. That fetch wraps each returned string in a CarNumberBean with its flag
 * cleared and gives the shared numberBeans list to the adapter. deleteCarNumber later reads the
 * same list, so the flag each bean holds at that moment decides which numbers are sent. Requests
 * run on the io scheduler and their results come back on the main thread, where the loading dialog
 * is dismissed.
 */
package com.fennorex.app.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennorex.app.BaseActivity;
import com.fennorex.app.R;
import com.fennorex.app.adapter.DeleteCarNumberAdapter;
import com.fennorex.app.bean.CarNumberBean;
import com.fennorex.app.http.ApiService;
import com.fennorex.app.http.DataBase;
import com.fennorex.app.http.NetUtil;
import com.fennorex.app.util.DialogUtil;
import com.fennorex.app.util.ToastUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.kongzue.dialogx.dialogs.CustomDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;

/**
 * 删除车牌页面
 */
public class DeleteCarNumberActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this instance as the context for dialogs and toasts; isActivityOk checks it before
     * callbacks touch the UI.
     */
    private DeleteCarNumberActivity activity;
    private TextView startTextView;
    private ImageView backImageView;
    private RecyclerView recycleView;
    private DeleteCarNumberAdapter adapter;
    private String deviceId;
    /**
     * Loading dialog of the most recent request; each request overwrites it, and its callbacks
     * dismiss whichever dialog is stored here.
     */
    private CustomDialog customDialog;
    /**
     * Stays null until a fetch returns a non-empty list, and deleteCarNumber does nothing while it
     * is null or empty.
     */
    private List<CarNumberBean> numberBeans;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_delete_car_number;
    }

    @Override
    protected void initView() {
        activity = this;
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();
        backImageView = findViewById(R.id.backImageView);
        recycleView = findViewById(R.id.recycleView);
        adapter = new DeleteCarNumberAdapter(activity);
        startTextView = findViewById(R.id.startTextView);
        initData();
    }

    private void initData() {
        // If the extra is missing or empty, lockReadLicencePlate returns without a request,
        // numberBeans stays null and the start button has no effect.
        deviceId = getIntent().getStringExtra("deviceId");
        backImageView.setOnClickListener(this);
        startTextView.setOnClickListener(this);
        recycleView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recycleView.setAdapter(adapter);
        // Runs last so that the adapter and layout manager are already attached when the fetched
        // list arrives.
        lockReadLicencePlate();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.backImageView) {
            if (activity != null) {
                activity.finish();
            }
        } else if (id == R.id.startTextView) {
            deleteCarNumber();
        }
    }

    private void lockReadLicencePlate() {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        // Shown before the request starts; both onNext and onError dismiss it, and onComplete does
        // not.
        customDialog = DialogUtil.showLoadingView(activity, activity.getResources().getString(R.string.toast_msg_14));

        NetUtil.getInstance().createService(ApiService.class).lockReadLicencePlate(deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataBase<List<String>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataBase<List<String>> base) {
                        // When the response is not ok or its list is empty, nothing changes on
                        // screen and no message is shown; only the dialog is closed.
                        if (base.isOk()) {
                            List<String> data = base.getData();
                            if (data != null && data.size() > 0) {
                                // A fresh list is built on each successful fetch; for data ["A",
                                // "B"] it holds two beans with flag false, and that same list
                                // object goes to the adapter and stays here for deleteCarNumber.
                                numberBeans = new ArrayList<>();
                                for (String s : data) {
                                    CarNumberBean bean = new CarNumberBean();
                                    bean.setFlag(false);
                                    bean.setNumber(s);
                                    numberBeans.add(bean);
                                }
                                if (adapter != null) {
                                    adapter.setList(numberBeans);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        }
                        if (customDialog != null) {
                            customDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure only closes the dialog; the list stays empty and no
                        // message is shown.
                        if (customDialog != null) {
                            customDialog.dismiss();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Collects the numbers of flagged beans into a JSON array and posts it for this device; for
     * beans A (flagged), B (not flagged) and C (flagged) the body is ["A","C"].
     */
    private void deleteCarNumber() {
        if (numberBeans == null || numberBeans.size() <= 0) {
            return;
        }
        JSONArray array = new JSONArray();
        for (CarNumberBean bean : numberBeans) {
            if (bean.isFlag()) {
                array.put(bean.getNumber());
            }
        }
        // With nothing flagged, a toast is shown and the method returns before any dialog opens or
        // any request is made.
        if (array.length() == 0) {
            if (activity != null) {
                ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_26));
            }
            return;
        }
        customDialog = DialogUtil.showLoadingView(activity, activity.getResources().getString(R.string.toast_msg_14));
        // The body is the bare JSON array of plate strings; the literal "1" is passed unchanged as
        // the second argument of lockDeleteLicencePlate.
        RequestBody body = RequestBody.create(array.toString(), MediaType.parse("application/json"));
        NetUtil.getInstance().createService(ApiService.class).lockDeleteLicencePlate(deviceId, "1", body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataBase>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataBase base) {
                        // On success the activity shows a toast and closes itself; the dismiss
                        // below still runs after finish.
                        if (base.isOk()) {
                            if (isActivityOk()) {
                                ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_27));
                                activity.finish();
                            }
                        } else {
                            // On failure the server's message is preferred, and the fixed string
                            // is used only when that message is empty.
                            if (TextUtils.isEmpty(base.getMsg())) {
                                if (isActivityOk()) {
                                    ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_28));
                                }
                            } else {
                                if (isActivityOk()) {
                                    ToastUtil.showToast(activity, base.getMsg());
                                }
                            }
                        }
                        if (customDialog != null) {
                            customDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isActivityOk()) {
                            ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_28));
                        }
                        if (customDialog != null) {
                            customDialog.dismiss();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Callbacks can arrive after the screen is destroyed, so every toast in the callbacks is
     * guarded by this check.
     */
    private boolean isActivityOk() {
        return activity != null && !activity.isDestroyed();
    }
}
