/*
 * Collects an alias and an optional photo for a parking lock, then sends them to the server
 * through updateLock. initView binds the views and calls initData, which reads parkingLockId and
 * deviceId from the intent, seeds the image list with the "-1" placeholder and wires up the grid
 * adapter. Tapping the placeholder opens a one-image gallery picker, whose result replaces the
 * placeholder. Closing an image resets the list to the placeholder alone. commitFun checks the
 * alias and, when a photo is set, uploads it through CommentUtil.sendFile; realSend then posts the
 * JSON, and the flag field drops any second request until the first one returns.
 */
package com.fennorex.app.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennorex.app.BaseActivity;
import com.fennorex.app.R;
import com.fennorex.app.adapter.SelectImageAdapter;
import com.fennorex.app.http.ApiService;
import com.fennorex.app.http.DataBase;
import com.fennorex.app.http.NetUtil;
import com.fennorex.app.util.CommentUtil;
import com.fennorex.app.util.DialogUtil;
import com.fennorex.app.util.GlideEngine;
import com.fennorex.app.util.ToastUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备绑定
 *
 */
public class BindDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this in initView. The async callbacks use it and pass it through isActivityOk before
     * they show a toast or finish.
     */
    private BindDeviceActivity activity;
    //返回按钮
    private ImageView backImageView;
    //下一步
    private TextView commitTextView, imeiTextView;
    //别名
    private EditText editText2;
    //图片列表
    private RecyclerView recyclerView;

    private SelectImageAdapter adapter;

    /**
     * Backs the image grid. After initData it holds one entry: either the "-1" placeholder, which
     * shows as the add tile, or the path of the picked image.
     */
    private List<String> list;
    /**
     * Set only on the upload path in commitFun. realSend's callbacks dismiss it whatever the
     * result.
     */
    private CustomDialog customDialog;
    private String parkingLockId;
    private String deviceId;
    //等待回调处理
    private boolean flag = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_device;
    }

    @Override
    protected void initView() {
        activity = this;
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();

        backImageView = findViewById(R.id.backImageView);
        imeiTextView = findViewById(R.id.imeiTextView);
        editText2 = findViewById(R.id.editText2);
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new SelectImageAdapter(activity);
        commitTextView = findViewById(R.id.commitTextView);

        initData();
    }

    private void initData() {
        // Both extras are null when absent. parkingLockId goes into the request body, while
        // deviceId is only shown next to the IMEI label.
        parkingLockId = getIntent().getStringExtra("parkingLockId");
        deviceId = getIntent().getStringExtra("deviceId");

        backImageView.setOnClickListener(this);
        commitTextView.setOnClickListener(this);

        list = new ArrayList<>();
        // The "-1" sentinel is what onImageClick and commitFun test for to tell the add tile apart
        // from a real image.
        list.add("-1");

        adapter.setList(list);

        imeiTextView.setText("IMEI：" + deviceId);

        // Four images per row. With a single entry, only the first cell is used.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        recyclerView.setAdapter(adapter);
        adapter.setListener(new SelectImageAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(String data, int index) {
                // The placeholder opens the picker, and any other entry is treated as a local path
                // and previewed.
                if ("-1".equals(data)) {
                    selectImageView();
                } else {
                    DialogUtil.showImageView(activity, data);
                }
            }

            @Override
            public void onClose(String data, int index) {
                // Swaps in a fresh list holding only the placeholder. The add tile comes back, and
                // commitFun will send no lockImg.
                list = new ArrayList<>();
                list.add("-1");
                adapter.setList(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImageView:
                if (activity != null) {
                    activity.finish();
                }
                break;
            case R.id.commitTextView:
                commitFun();
                break;
        }
    }

    private PictureSelectorStyle selectorStyle;


    /**
     * Images only, a camera tile in the gallery, and at most one selection, so the result normally
     * has a single item.
     */
    private void selectImageView() {

        PictureSelector.create(this).openGallery(SelectMimeType.ofImage())
                .setMaxSelectNum(1).setSelectorUIStyle(getStyle()).isDisplayCamera(true)
                .setImageEngine(GlideEngine.createGlideEngine()).forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (result != null && !result.isEmpty()) {
                            // Drops the last entry, the placeholder, before adding the picked
                            // paths. For example, ["-1"] plus a pick of "/a.jpg" gives ["/a.jpg"],
                            // and the add tile stays hidden until that image is closed.
                            list.remove(list.size() - 1);
                            for (LocalMedia media : result) {
                                list.add(media.getRealPath());
                            }
                            if (adapter != null) {
                                adapter.setList(list);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Built on the first call and cached in selectorStyle, so later picker openings reuse the same
     * styled object.
     */
    private PictureSelectorStyle getStyle() {
        if (selectorStyle == null) {
            selectorStyle = new PictureSelectorStyle();
            //标题栏和状态栏颜色
            TitleBarStyle titleBarStyle = selectorStyle.getTitleBarStyle();
            titleBarStyle.setTitleBackgroundColor(activity.getResources().getColor(R.color.color_0AC482));
            //标题栏右侧字体颜色
            SelectMainStyle mainStyle = selectorStyle.getSelectMainStyle();
            mainStyle.setStatusBarColor(activity.getResources().getColor(R.color.color_0AC482));
            mainStyle.setSelectTextColor(activity.getResources().getColor(R.color.color_0AC482));
            //底部底栏颜色
            BottomNavBarStyle navBarStyle = selectorStyle.getBottomBarStyle();
            navBarStyle.setBottomPreviewSelectTextColor(activity.getResources().getColor(R.color.color_0AC482));
            navBarStyle.setBottomSelectNumTextColor(Color.WHITE);
            navBarStyle.setCompleteCountTips(false);
        }
        return selectorStyle;
    }

    /**
     * Checks the alias, works out whether a photo is set, and either posts straight away or
     * uploads the photo first. Both paths end in realSend.
     */
    private void commitFun() {
        String name = editText2.getText().toString().trim();
        // The alias is trimmed first, so input made only of spaces also stops here with a toast
        // and no request.
        if (TextUtils.isEmpty(name)) {
            if (activity != null) {
                ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_22));
            }
            return;
        }
        String uri = "";
        if (list != null) {
            // Only the first entry is read, which is the picked path or the placeholder. The
            // placeholder is turned into "" to mean no photo.
            uri = list.get(0);
            if ("-1".equals(uri)) {
                uri = "";
            }
        }
        if (TextUtils.isEmpty(uri)) {
            realSend(name, "");
        } else {
            // The loading dialog appears only when a file has to be uploaded. The direct realSend
            // path shows none.
            customDialog = DialogUtil.showLoadingView(activity, activity.getResources().getString(R.string.toast_msg_14));

            // An empty URL from the upload still leads to realSend, without an image, so the
            // binding request goes out either way.
            CommentUtil.sendFile(uri, url -> {
                if (!TextUtils.isEmpty(url)) {
                    realSend(name, url);
                } else {
                    realSend(name, "");
                }
            });
        }
    }

    /**
     * Builds a JSON body with parkingLockId and alias. lockImg is added only when the URL is
     * non-empty.
     */
    private void realSend(String name, String uri) {
        try {
            JSONObject object = new JSONObject();
            object.put("parkingLockId", parkingLockId);
            object.put("alias", name);
            if (!TextUtils.isEmpty(uri)) {
                object.put("lockImg", uri);
            }

            RequestBody requestBody = RequestBody.create(object.toString(), MediaType.parse("application/json"));
            // flag is false while a request is in flight. A call made in that window sends
            // nothing, and onNext or onError set it back to true.
            if (flag) {
                flag = false;
                NetUtil.getInstance().createService(ApiService.class)
                        .updateLock(requestBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<DataBase>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(DataBase bean) {
                                // On success it shows a toast and closes the screen. On failure it
                                // shows the server's message, or a generic one when that message
                                // is empty.
                                if (bean.isOk()) {
                                    if (isActivityOk()) {
                                        ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_23));
                                        activity.finish();
                                    }
                                } else {
                                    if (TextUtils.isEmpty(bean.getMsg())) {
                                        if (isActivityOk()) {
                                            ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_24));
                                        }
                                    } else {
                                        if (isActivityOk()) {
                                            ToastUtil.showToast(activity, bean.getMsg());
                                        }
                                    }
                                }
                                // Runs after either branch, so the dialog closes and flag resets
                                // whether or not the server accepted the request.
                                if (customDialog != null) {
                                    customDialog.dismiss();
                                }
                                flag = true;
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (isActivityOk()) {
                                    ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_24));
                                }
                                if (customDialog != null) {
                                    customDialog.dismiss();
                                }
                                flag = true;
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        } catch (JSONException e) {
            // flag is only cleared after the body is built, so a JSON failure leaves it true, and
            // the dialog is still dismissed here.
            e.printStackTrace();
            if (customDialog != null) {
                customDialog.dismiss();
            }
        }
    }

    /**
     * Keeps network callbacks that arrive after the screen is destroyed from showing toasts or
     * calling finish on it.
     */
    private boolean isActivityOk() {
        return activity != null && !activity.isDestroyed();
    }
}
