/*
 * Lets the user look up a device by a code, either typed into the text field or filled in by the
 * zxing scanner. The scanner result arrives in onActivityResult and only fills the field; nothing
 * is sent until the commit button is pressed. queryData sends the trimmed text with the qrCode
 * request and, when the server returns data, opens BindDeviceActivity with the parking lock id and
 * the IMEI. The field is emptied after every response or error, so each lookup starts from a blank
 * field.
 */
package com.fennorex.app.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennorex.app.BaseActivity;
import com.fennorex.app.R;
import com.fennorex.app.bean.QrCodeBean;
import com.fennorex.app.http.ApiService;
import com.fennorex.app.http.DataBase;
import com.fennorex.app.http.NetUtil;
import com.fennorex.app.util.CommentUtil;
import com.fennorex.app.util.LogUtil;
import com.fennorex.app.util.ToastUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.king.zxing.CameraScan;
import com.king.zxing.CaptureActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 扫码查询设备
 */
public class StartScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this activity for the click handler and network callbacks, which check it for null
     * before use.
     */
    private StartScanActivity activity;

    private ImageView backImageView;
    private EditText editText;
    private ImageView scanImageView;

    private TextView commitTextView;


    @Override
    protected void initView() {
        activity = StartScanActivity.this;
        // Gives the screen a white status bar with dark status icons.
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
        backImageView = findViewById(R.id.backImageView);
        editText = findViewById(R.id.editText);
        scanImageView = findViewById(R.id.scanImageView);
        commitTextView = findViewById(R.id.commitTextView);
        initData();
    }

    /**
     * All three clickable views share the single onClick handler below, which branches on the view
     * id.
     */
    private void initData() {
        backImageView.setOnClickListener(this);
        scanImageView.setOnClickListener(this);
        commitTextView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start_scan;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.backImageView) {
            if (activity != null) {
                activity.finish();
            }
        } else if (vId == R.id.scanImageView) {
            if (activity != null) {
                // REQUEST_CODE_SCAN is the only code onActivityResult accepts.
                activity.startActivityForResult(new Intent(activity, CaptureActivity.class), CommentUtil.REQUEST_CODE_SCAN);
            }
        } else if (vId == R.id.commitTextView) {
            // Trimming makes input of only spaces count as empty: "  " becomes "", so the
            // name_msg_101 toast is shown and no request is sent.
            final String content = editText.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showToast(activity, activity.getResources().getString(R.string.name_msg_101));
            } else {
                queryData(content);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scanner started with REQUEST_CODE_SCAN and finished with RESULT_OK fills the
        // field. A cancelled scan leaves the current text as it is.
        if (requestCode == CommentUtil.REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                // The parsed text replaces whatever was typed before; it is also logged under the
                // tag Test.
                String result = CameraScan.parseScanResult(data);
                if (activity != null) {
                    LogUtil.i("Test", "result = " + result);
                    if (editText != null) {
                        editText.setText(result);
                    }
                }
            }
        }
    }


    /**
     * The request runs on an io thread and the callbacks on the main thread. Only an ok response
     * with non-null data navigates; an ok response without data and a response that is not ok both
     * show the server message, or toast_msg_25 when that message is empty.
     */
    private void queryData(String content) {
        NetUtil.getInstance().createService(ApiService.class)
                .qrCode(content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataBase<QrCodeBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataBase<QrCodeBean> mData) {
                        if (mData.isOk()) {
                            QrCodeBean bean = mData.getData();
                            if (bean != null) {
                                if (activity != null) {
                                    // The IMEI from the response is passed under the extra key
                                    // deviceId, next to parkingLockId.
                                    activity.startActivity(new Intent(activity, BindDeviceActivity.class)
                                        .putExtra("parkingLockId", bean.getParkingLockId())
                                        .putExtra("deviceId", bean.getImei()));
                                }
                            } else {
                                if (activity != null) {
                                    if (TextUtils.isEmpty(mData.getMsg())) {
                                        ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_25));
                                    } else {
                                        ToastUtil.showToast(activity, mData.getMsg());
                                    }
                                }
                            }
                        } else {
                            if (activity != null) {
                                if (TextUtils.isEmpty(mData.getMsg())) {
                                    ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_25));
                                } else {
                                    ToastUtil.showToast(activity, mData.getMsg());
                                }
                            }
                        }
                        // Cleared on every response, successful or not, so a code must be entered
                        // or scanned again for another lookup.
                        if (editText != null) {
                            editText.setText("");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error, such as a failed connection, shows the generic toast_msg_25
                        // text because there is no server message to show.
                        if (activity != null) {
                            ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_25));
                        }
                        if (editText != null) {
                            editText.setText("");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
