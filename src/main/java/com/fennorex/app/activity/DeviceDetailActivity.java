/*
 * Shows the details of one lock device and lets the user send it control commands, read its stored
 * plates, or open the screens that add or delete plates. initView binds the views and calls
 * initData, which reads the record id from the intent, registers this class for clicks and calls
 * loadData. loadData fetches the device by that id, keeps its IMEI in deviceId and renders it
 * through showUi. Each command path returns early while deviceId is empty, so nothing can be sent
 * before the first successful load. onClick sets the shared action field before lockControl reads
 * it, and a successful command calls loadData again to refresh the screen.
 */
package com.fennorex.app.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennorex.app.BaseActivity;
import com.fennorex.app.R;
import com.fennorex.app.bean.DeviceBean;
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

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备详情页
 */
public class DeviceDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this instance as the context for dialogs, toasts and intents; isActivityOk checks it
     * before callbacks touch the UI.
     */
    private DeviceDetailActivity activity;
    private ImageView backImageView;
    private TextView imeiTextView, textView1, textView2, textView3, textView4, textView5, textView6, textView7, textView8;
    private TextView kzTextView1, kzTextView2, kzTextView3, mdTextView1, mdTextView2, mdTextView3, mdTextView4,
            mdTextView5, mdTextView6, readTextView, writeTextView, delTextView;
    /**
     * id is the record key passed to getDeviceInfo and may become null if the intent lacks it;
     * action keeps the last command chosen in onClick and is only read by lockControl.
     */
    private String id = "", action = "";
    /**
     * Holds the device IMEI, not the record id; it stays empty until loadData succeeds and is the
     * value sent with every command and passed to the plate screens.
     */
    private String deviceId = "";
    /**
     * Loading dialog of the most recent command or plate read; loadData does not use it.
     */
    private CustomDialog customDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail;
    }

    @Override
    protected void initView() {
        activity = this;
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();
        backImageView = findViewById(R.id.backImageView);
        imeiTextView = findViewById(R.id.imeiTextView);

        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);
        textView3 = findViewById(R.id.textView3);
        textView4 = findViewById(R.id.textView4);
        textView5 = findViewById(R.id.textView5);
        textView6 = findViewById(R.id.textView6);
        textView7 = findViewById(R.id.textView7);
        textView8 = findViewById(R.id.textView8);

        kzTextView1 = findViewById(R.id.kzTextView1);
        kzTextView2 = findViewById(R.id.kzTextView2);
        kzTextView3 = findViewById(R.id.kzTextView3);

        mdTextView1 = findViewById(R.id.mdTextView1);
        mdTextView2 = findViewById(R.id.mdTextView2);
        mdTextView3 = findViewById(R.id.mdTextView3);
        mdTextView4 = findViewById(R.id.mdTextView4);
        mdTextView5 = findViewById(R.id.mdTextView5);
        mdTextView6 = findViewById(R.id.mdTextView6);

        readTextView = findViewById(R.id.readTextView);
        writeTextView = findViewById(R.id.writeTextView);
        delTextView = findViewById(R.id.delTextView);

        initData();
    }

    private void initData() {
        // Read here, before loadData, because loadData sends this value as is.
        id = getIntent().getStringExtra("id");
        backImageView.setOnClickListener(this);
        kzTextView1.setOnClickListener(this);
        kzTextView2.setOnClickListener(this);
        kzTextView3.setOnClickListener(this);
        mdTextView1.setOnClickListener(this);
        mdTextView2.setOnClickListener(this);
        mdTextView3.setOnClickListener(this);
        mdTextView4.setOnClickListener(this);
        mdTextView5.setOnClickListener(this);
        mdTextView6.setOnClickListener(this);
        readTextView.setOnClickListener(this);
        writeTextView.setOnClickListener(this);
        delTextView.setOnClickListener(this);
        loadData();
    }

    /**
     * Runs without a loading dialog and ignores failures; a non-ok response or null data leaves
     * whatever the screen already shows.
     */
    private void loadData() {
        NetUtil.getInstance().createService(ApiService.class).getDeviceInfo(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataBase<DeviceBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataBase<DeviceBean> base) {
                        if (base.isOk()) {
                            DeviceBean data = base.getData();
                            if (data != null) {
                                // deviceId is set before showUi, so command buttons work even if
                                // showUi returns early.
                                deviceId = data.getImei();
                                showUi(data);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void showUi(DeviceBean bean) {
        if (!isActivityOk()) {
            return;
        }
        // Acts as a check that the views have been bound before any field is written.
        if (imeiTextView == null) {
            return;
        }
        imeiTextView.setText("IMEI：" + bean.getImei());
        textView1.setText(bean.getParkingLockNumber());
        // Integer.parseInt throws NumberFormatException for null or non-numeric text, so a missing
        // or malformed reading becomes 0 here.
        int voltage;
        try {
            voltage = Integer.parseInt(bean.getVoltage());
        } catch (NumberFormatException e) {
            voltage = 0;
        }
        // A reading of zero or less, or one that is not a whole number, is shown as raw
        // millivolts instead of a percentage.
        if (voltage > 0) {
            // Readings are mapped between 3300 and 4400 mV; for example 3850 becomes 50% and 4500
            // becomes 100%.
            textView2.setText(calculateBatteryPercentage(voltage, 3300, 4400) + "%");
        } else {
            textView2.setText(bean.getVoltage() + "mV");
        }
        textView3.setText(bean.getPower());
        // When the status object or its description is missing, name_msg_118 is shown; the lock
        // control field at the end uses the same fallback.
        if (bean.getStatus() == null || TextUtils.isEmpty(bean.getStatus().getDesc())) {
            textView4.setText(activity.getResources().getString(R.string.name_msg_118));
        } else {
            textView4.setText(bean.getStatus().getDesc());
        }
        if (bean.getLockStatus() == null || TextUtils.isEmpty(bean.getLockStatus().getDesc())) {
            textView5.setText(activity.getResources().getString(R.string.name_msg_119));
        } else {
            textView5.setText(bean.getLockStatus().getDesc());
        }
        if (TextUtils.isEmpty(bean.getDeptName())) {
            textView6.setText(activity.getResources().getString(R.string.name_msg_120));
        } else {
            textView6.setText(bean.getDeptName());
        }
        // Prefers the place number, then the place name, and finally the same fallback string used
        // for an empty department name.
        if (!TextUtils.isEmpty(bean.getParkingPlaceNumber())) {
            textView7.setText(bean.getParkingPlaceNumber());
        } else if (!TextUtils.isEmpty(bean.getParkingPlaceName())) {
            textView7.setText(bean.getParkingPlaceName());
        } else {
            textView7.setText(activity.getResources().getString(R.string.name_msg_120));
        }
        if (bean.getLockControl() == null || TextUtils.isEmpty(bean.getLockControl().getDesc())) {
            textView8.setText(activity.getResources().getString(R.string.name_msg_118));
        } else {
            textView8.setText(bean.getLockControl().getDesc());
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImageView:
                if (activity != null) {
                    activity.finish();
                }
                break;
            case R.id.kzTextView1:
                //升锁
                action = "UP";
                lockControl();
                break;
            case R.id.kzTextView2:
                //降锁
                action = "DOWN";
                lockControl();
                break;
            case R.id.kzTextView3:
                //重启
                action = "RESTART";
                lockControl();
                break;
            case R.id.mdTextView2:
                action = "AUTO1";
                lockControl();
                break;
            case R.id.mdTextView3:
                action = "AUTO2";
                lockControl();
                break;
            case R.id.mdTextView5:
                //请求自动
                action = "AUTO";
                lockControl();
                break;
            case R.id.readTextView:
                //读车牌
                lockReadLicencePlate();
                break;
            case R.id.writeTextView:
                //写车牌
                if (activity != null && !TextUtils.isEmpty(deviceId)) {
                    // The IMEI is passed under the "deviceId" extra, which is the key
                    // DeleteCarNumberActivity reads.
                    activity.startActivity(new Intent(activity, AddCarNumberActivity.class).putExtra("deviceId", deviceId));
                }
                break;
            case R.id.delTextView:
                //删除车牌
                if (activity != null && !TextUtils.isEmpty(deviceId)) {
                    activity.startActivity(new Intent(activity, DeleteCarNumberActivity.class).putExtra("deviceId", deviceId));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the stored deviceId and action as one JSON object and, on success, reloads the device
     * so the screen shows its new state.
     */
    private void lockControl() {

        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Shown before the JSON is built so that the catch block below has a dialog to close if
        // building fails.
        customDialog = DialogUtil.showLoadingView(activity, activity.getResources().getString(R.string.toast_msg_14));

        try {
            JSONObject object = new JSONObject();
            object.put("deviceId", deviceId);
            object.put("action", action);
            // For the raise command the body is {"deviceId": the IMEI, "action": "UP"}.
            RequestBody body = RequestBody.create(object.toString(), MediaType.parse("application/json"));
            NetUtil.getInstance().createService(ApiService.class).lockControl(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DataBase>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(DataBase base) {
                            if (base.isOk()) {
                                if (isActivityOk()) {
                                    ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_15));
                                }
                                // The refresh has no dialog of its own, and the dismiss below
                                // still closes this command's dialog.
                                loadData();
                            } else {
                                // On failure the server's message is preferred, and toast_msg_13
                                // is used only when that message is empty.
                                if (TextUtils.isEmpty(base.getMsg())) {
                                    if (isActivityOk()) {
                                        ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_13));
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
                                ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_13));
                            }
                            if (customDialog != null) {
                                customDialog.dismiss();
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (JSONException e) {
            // No request was sent on this path, so no callback will close the dialog; it is closed
            // here instead.
            e.printStackTrace();
            if (customDialog != null) {
                customDialog.dismiss();
            }
        }

    }

    /**
     * Callbacks can arrive after the screen is destroyed, so every callback toast is guarded by
     * this check.
     */
    private boolean isActivityOk() {
        return activity != null && !activity.isDestroyed();
    }

    /**
     * Reads the plates stored on the device; unlike loadData it shows a toast on success and lists
     * the returned plates in a dialog.
     */
    private void lockReadLicencePlate() {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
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
                        if (base.isOk()) {
                            if (isActivityOk()) {
                                ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_16));
                            }
                            // A successful read with a null or empty list shows only the success
                            // toast, without the plate dialog.
                            if (base.getData() != null && !base.getData().isEmpty()) {
                                DialogUtil.showCarNumberView(activity, base.getData());
                            }
                        } else {
                            if (TextUtils.isEmpty(base.getMsg())) {
                                if (isActivityOk()) {
                                    ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_17));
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
                            ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_17));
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
     * Maps a voltage linearly onto 0 to 100, clamping outside the range; the float cast keeps the
     * ratio from being cut to 0 by integer division, and the final cast drops the fraction, so
     * 4125 with bounds 3300 and 4400 gives 825 / 1100 = 0.75 and so 75.
     */
    private int calculateBatteryPercentage(int voltage, int lowVoltage, int fullVoltage) {
        if (voltage < lowVoltage) {
            return 0; // 电量不足，返回0%
        } else if (voltage > fullVoltage) {
            return 100; // 电压已充满，返回100%
        } else {
            return (int) (((voltage - lowVoltage) / (float) (fullVoltage - lowVoltage)) * 100);
        }
    }

}
