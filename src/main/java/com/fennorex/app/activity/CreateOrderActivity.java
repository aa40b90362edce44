/*
 * Screen for creating a ticket from a title, a content text, an optional handler picked from a
 * server list, and up to nine local images. If the intent carries a "bean" extra, the ticket is
 * tied to that alert: the alert's fields are shown and the request goes to addTicketAlert with its
 * id. On submit, commitFun validates the text, collects the local image paths and starts a Handler
 * loop that uploads them one by one. When the loop ends, realAddTick sends the ticket with a JSON
 * list of the uploaded paths. The flags flag and commitFlag keep the handler-list request and the
 * ticket request from running twice at once.
 */
package com.fennorex.app.activity;

import android.Manifest;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennorex.app.BaseActivity;
import com.fennorex.app.R;
import com.fennorex.app.adapter.SelectImageAdapter;
import com.fennorex.app.bean.NetListBean;
import com.fennorex.app.bean.PersonBean;
import com.fennorex.app.bean.WarmBean;
import com.fennorex.app.eventbus.PostEventBus;
import com.fennorex.app.http.ApiService;
import com.fennorex.app.http.DataBase;
import com.fennorex.app.http.NetUtil;
import com.fennorex.app.util.CommentUtil;
import com.fennorex.app.util.DialogUtil;
import com.fennorex.app.util.GlideEngine;
import com.fennorex.app.util.GsonUtils;
import com.fennorex.app.util.NoticeName;
import com.fennorex.app.util.SaveUtil;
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

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Receives clicks for the back button, the handler row and the submit button, and routes them by
 * view id in onClick.
 */
public class CreateOrderActivity extends BaseActivity implements View.OnClickListener {

    private CreateOrderActivity activity;
    private ImageView backImageView;
    private EditText textView1;//标题
    private View msgLl;
    private TextView textView2;//处理人
    private EditText msgEditText;//内容
    private RecyclerView recyclerView;
    private TextView commitTextView;

    /**
     * Never changed here, so the handler list always asks for the first page of at most 50 people.
     */
    private int pageNum = 1;
    /**
     * Cleared while a handler-list request is in flight and set again in both onNext and onError,
     * so a new request is refused only while one is running.
     */
    private boolean flag = true;
    /**
     * Stays null until the handler list loads successfully, and tapping the handler row does
     * nothing until then.
     */
    private List<PersonBean> personBeans;

    /**
     * Shared with the adapter; a trailing "-1" entry stands for the add-image tile, so the real
     * image count is usually one less than the size.
     */
    private List<String> list;//本地图片路径
    private SelectImageAdapter adapter;
    private CustomDialog customDialog;
    /**
     * Set to false just before a ticket request is sent and back to true when its response or
     * error arrives, so a second submit during that time is dropped silently.
     */
    private boolean commitFlag = true;
    /**
     * Non-null only when the screen was opened for an alert; it picks the alert endpoint and fills
     * the alert panel.
     */
    private WarmBean bean;

    private View warmMsgLl;
    private TextView textView3;
    private TextView textView4;
    private TextView textView5;

    /**
     * Kept in fields because the ticket is sent later from the Handler, after the uploads finish.
     */
    private String title = "";
    private String content = "";
    /**
     * Null until a handler is chosen, and set to empty when the "none" entry is chosen; in both
     * cases realAddTick leaves it out of the request.
     */
    private String handlerId;

    // Uploads the local images one at a time, then submits the ticket with the uploaded paths
    private Handler handler = new Handler() {
        // Each message uploads only the head of localImageList; on success it posts message 1
        // again, so the list shrinks by one each round until it is empty. Because each upload
        // waits for the previous one, netImageList keeps the order the images were selected in.
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                if (!localImageList.isEmpty()) {
                    // The path is removed before the upload starts, so the loop always moves
                    // forward, and a failed path is not retried within this round.
                    CommentUtil.sendFile(localImageList.remove(0), netImagePath -> {
                        if (!TextUtils.isEmpty(netImagePath)) {
                            netImageList.add(netImagePath);
                        } else {
                            // A failed upload ends the submission, so no ticket goes out without
                            // its pictures. Submitting again uploads them all anew.
                            if (customDialog != null) {
                                customDialog.dismiss();
                            }
                            if (isActivityOk()) {
                                ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_6));
                            }
                            return;
                        }
                        // The handler is set to null in onDestroy, so this check ends the chain
                        // when the screen closes during an upload.
                        if (handler != null) {
                            // Removing any queued message 1 first keeps at most one pending
                            // message, so only one upload runs at a time.
                            handler.removeMessages(1);
                            handler.sendEmptyMessage(1);
                        }
                    });
                } else {
                    if (!netImageList.isEmpty()) {
                        // The uploaded paths are serialized as one string, for example a JSON
                        // array of two server paths, and sent as the attachment field.
                        String att = GsonUtils.toJson(netImageList);
                        realAddTick(title, content, att);
                    } else {
                        realAddTick(title, content, "");
                    }
                    // realAddTick only starts an asynchronous request, so the loading dialog
                    // closes as soon as the request is sent, not when the server answers.
                    if (customDialog != null) {
                        customDialog.dismiss();
                    }
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_order;
    }

    @Override
    protected void initView() {
        // Kept so that callbacks and dialogs can reach the activity and check its state through
        // isActivityOk.
        activity = this;
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();
        backImageView = findViewById(R.id.backImageView);

        textView1 = findViewById(R.id.textView1);

        msgLl = findViewById(R.id.msgLl);
        textView2 = findViewById(R.id.textView2);
        msgEditText = findViewById(R.id.msgEditText);
        recyclerView = findViewById(R.id.recyclerView);
        // The adapter is created here because initData configures it and sets its list right
        // after.
        adapter = new SelectImageAdapter(activity);

        warmMsgLl = findViewById(R.id.warmMsgLl);
        textView3 = findViewById(R.id.textView3);
        textView4 = findViewById(R.id.textView4);
        textView5 = findViewById(R.id.textView5);

        commitTextView = findViewById(R.id.commitTextView);
        // Must run after all the findViewById calls, because initData attaches listeners and text
        // to these views.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Clearing the field ends the upload loop, since the upload callback only posts the
            // next message when handler is non-null.
            handler.removeCallbacks(null);
            handler.removeMessages(1);
            handler = null;
        }
    }

    private void initData() {
        if (getIntent().hasExtra("bean")) {
            bean = getIntent().getParcelableExtra("bean");
        }
        list = new ArrayList<>();
        // Starts with only the add-image tile, so a new screen shows one tile and no images.
        list.add("-1");
        adapter.setList(list);

        backImageView.setOnClickListener(this);
        msgLl.setOnClickListener(this);
        commitTextView.setOnClickListener(this);

        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        recyclerView.setAdapter(adapter);

        adapter.setListener(new SelectImageAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(String path, int position) {
                // The placeholder tile opens the picker after a permission check; any real image
                // is shown in a preview dialog.
                if ("-1".equals(path)) {
                    doSomethingWithCamera();
                    return;
                }
                DialogUtil.showImageView(activity, path);
            }

            @Override
            public void onClose(String path, int position) {
                // The adapter works on this same list, so removing by position and notifying the
                // adapter is enough to redraw the grid.
                if (list != null) {
                    list.remove(position);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Shows the alert's device, department and reason only when the screen was opened from an
        // alert.
        if (bean != null) {
            warmMsgLl.setVisibility(View.VISIBLE);
            textView3.setText(bean.getDeviceId());
            textView4.setText(bean.getDeptName());
            textView5.setText(bean.getAlertReason());
        } else {
            warmMsgLl.setVisibility(View.GONE);
        }
        // Loaded once at start; until it returns, personBeans is null and taps on the handler row
        // are ignored.
        loadHandlerListData();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.backImageView) {
            if (activity != null) {
                activity.finish();
            }
        } else if (viewId == R.id.msgLl) {
            // An empty or unloaded list gives no dialog at all, so the user cannot pick a handler
            // yet.
            if (personBeans != null && personBeans.size() > 0) {
                List<String> mData = new ArrayList<>();
                for (PersonBean personBean : personBeans) {
                    mData.add(personBean.getUserName());
                }
                // An extra entry is inserted in front of the names, so every dialog index is one
                // higher than the matching personBeans index.
                mData.add(0, activity.getResources().getString(R.string.name_msg_111));
                DialogUtil.showSelectView(activity, activity.getResources().getString(R.string.name_msg_65), mData, index -> {
                    // The first entry clears the choice: it shows the default text and empties
                    // handlerId, so the request carries no handler.
                    if (index == 0) {
                        textView2.setText(activity.getResources().getString(R.string.name_msg_74));
                        handlerId = "";
                        return;
                    }
                    // Example: choosing index 2 selects personBeans[1], because index 0 is the
                    // inserted entry.
                    PersonBean personBean = personBeans.get(index - 1);
                    textView2.setText(personBean.getUserName());
                    handlerId = personBean.getUserId();
                });
            }
        } else if (viewId == R.id.commitTextView) {
            commitFun();
        }
    }


    private void selectImageView() {
        // The limit is 10 minus the list size, with the placeholder counted: with 3 images the
        // list holds 4 entries, so the picker allows 6 more, and 3 + 6 = 9.
        PictureSelector.create(this).openGallery(SelectMimeType.ofImage()).setMaxSelectNum(9 - list.size() + 1)//设置选择数量
                .setSelectorUIStyle(getStyle())//设置UI样式
                .isDisplayCamera(true).setImageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {

                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (result == null || result.isEmpty()) {
                            return;
                        }
                        // Drops the trailing placeholder first, so the new paths are added after
                        // the existing images and before the tile.
                        list.remove(list.size() - 1);
                        for (LocalMedia media : result) {
                            list.add(media.getRealPath());
                        }

                        // The tile is added back after the new paths, so it stays last.
                        if (list.size() <= 9) {//最多可添加9张图片
                            list.add("-1");
                        }
                        if (adapter != null) {
                            adapter.setList(list);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private PictureSelectorStyle selectorStyle;

    /**
     * Built on the first call and cached, so later picker openings reuse the same style.
     */
    private PictureSelectorStyle getStyle() {
        if (selectorStyle == null) {
            selectorStyle = new PictureSelectorStyle();
            selectorStyle.getTitleBarStyle().setTitleBackgroundColor(activity.getResources().getColor(R.color.color_0AC482));
            SelectMainStyle selectMainStyle = selectorStyle.getSelectMainStyle();
            selectMainStyle.setStatusBarColor(activity.getResources().getColor(R.color.color_0AC482));
            selectMainStyle.setSelectTextColor(activity.getResources().getColor(R.color.color_0AC482));
            BottomNavBarStyle bottomBarStyle = selectorStyle.getBottomBarStyle();
            bottomBarStyle.setBottomPreviewSelectTextColor(activity.getResources().getColor(R.color.color_0AC482));
            bottomBarStyle.setBottomSelectNumTextColor(Color.WHITE);
            bottomBarStyle.setCompleteCountTips(false);
        }
        return selectorStyle;
    }

    private void loadHandlerListData() {
        try {
            JSONObject object = new JSONObject();
            object.put("pageNum", pageNum);
            object.put("pageSize", 50);
            object.put("roleId", SaveUtil.getOmRoleId());
            RequestBody body = RequestBody.create(object.toString(), MediaType.parse("application/json"));
            // The body is built first, but nothing is sent while an earlier request is still
            // pending.
            if (!flag) {
                return;
            }
            flag = false;
            NetUtil.getInstance().createService(ApiService.class)
                    .ticketHandlerList(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DataBase<NetListBean<PersonBean>>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull DataBase<NetListBean<PersonBean>> dataBase) {
                            // On a failed response, or when data is null, the previous personBeans
                            // is kept.
                            if (dataBase.isOk()) {
                                NetListBean<PersonBean> netList = dataBase.getData();
                                if (netList != null) {
                                    personBeans = netList.getList();
                                }
                            }
                            flag = true;
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            flag = true;
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both are rebuilt on each submit. localImageList is drained by the Handler, and netImageList
     * collects the server paths returned for it.
     */
    private List<String> netImageList;
    private List<String> localImageList;

    private void commitFun() {
        // The title is checked before the content; the first empty field shows its own toast, and
        // no request is sent.
        title = textView1.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            if (activity != null) {
                ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_4));
            }
            return;
        }
        content = msgEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            if (activity != null) {
                ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_5));
            }
            return;
        }

        // More than one entry means at least one image besides the placeholder, so uploads are
        // needed.
        if (list != null && list.size() > 1) {
            localImageList = new ArrayList<>();
            for (String path : list) {
                if (!"-1".equals(path)) {
                    localImageList.add(path);
                }
            }
            // If every entry was the placeholder, nothing is sent and no message is shown.
            if (localImageList.size() > 0) {
                netImageList = new ArrayList<>();
                // The loading dialog stays open for the whole upload loop. The Handler closes it
                // when an upload fails or after the ticket is sent.
                customDialog = DialogUtil.showLoadingView(activity, activity.getResources().getString(R.string.toast_msg_9));
                if (handler != null) {
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(1);
                }
            }
        } else {
            // Without images the ticket is sent right away, with no loading dialog and an empty
            // attachment.
            realAddTick(title, content, "");
        }
    }

    /**
     * Both branches build the same JSON body and handle the response the same way; the alert
     * branch also adds alertId and posts to addTicketAlert instead of addTicket.
     */
    private void realAddTick(String title, String content, String attachment) {
        if (bean == null) {
            try {
                JSONObject object = new JSONObject();
                object.put("title", title);
                // TextUtils.isEmpty is true for both null and "", so handlerId is left out when no
                // handler was picked or when the "none" entry was chosen.
                if (!TextUtils.isEmpty(handlerId)) {
                    object.put("handlerId", handlerId);
                }
                object.put("content", content);
                if (!TextUtils.isEmpty(attachment)) {
                    object.put("attachment", attachment);
                }
                object.put("roleId", SaveUtil.getOmRoleId());
                RequestBody body = RequestBody.create(object.toString(), MediaType.parse("application/json"));
                // The guard is checked after the body is built, so a repeated submit builds its
                // JSON but returns before any request is made.
                if (!commitFlag) {
                    return;
                }
                commitFlag = false;
                NetUtil.getInstance().createService(ApiService.class)
                        .addTicket(body)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<DataBase>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {

                            }

                            @Override
                            public void onNext(@NonNull DataBase dataBase) {
                                // On success the activity posts orderInfoChanged so other screens
                                // can refresh, then closes; if the activity is already destroyed,
                                // none of this runs.
                                if (dataBase.isOk()) {
                                    if (isActivityOk()) {
                                        ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_7));
                                        PostEventBus.postNoticeInfo(NoticeName.orderInfoChanged);
                                        activity.finish();
                                    }
                                } else {
                                    // The server's own message is shown when it has one; otherwise
                                    // a generic failure toast is shown.
                                    if (TextUtils.isEmpty(dataBase.getMsg())) {
                                        if (isActivityOk()) {
                                            ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_6));
                                        }
                                    } else {
                                        if (isActivityOk()) {
                                            ToastUtil.showToast(activity, dataBase.getMsg());
                                        }
                                    }
                                }
                                // Reset on every response, so the user can submit again after a
                                // failure.
                                commitFlag = true;
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                if (isActivityOk()) {
                                    ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_6));
                                }
                                commitFlag = true;
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("title", title);
                if (!TextUtils.isEmpty(handlerId)) {
                    object.put("handlerId", handlerId);
                }
                object.put("content", content);
                if (!TextUtils.isEmpty(attachment)) {
                    object.put("attachment", attachment);
                }
                object.put("roleId", SaveUtil.getOmRoleId());
                // Links the new ticket to the alert that opened this screen; the rest of the body
                // matches the plain branch.
                object.put("alertId", bean.getId());
                RequestBody body = RequestBody.create(object.toString(), MediaType.parse("application/json"));
                if (!commitFlag) {
                    return;
                }
                commitFlag = false;
                NetUtil.getInstance().createService(ApiService.class)
                        .addTicketAlert(body)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<DataBase>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {

                            }

                            @Override
                            public void onNext(@NonNull DataBase dataBase) {
                                if (dataBase.isOk()) {
                                    if (isActivityOk()) {
                                        ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_7));
                                        PostEventBus.postNoticeInfo(NoticeName.orderInfoChanged);
                                        activity.finish();
                                    }
                                } else {
                                    if (TextUtils.isEmpty(dataBase.getMsg())) {
                                        if (isActivityOk()) {
                                            ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_6));
                                        }
                                    } else {
                                        if (isActivityOk()) {
                                            ToastUtil.showToast(activity, dataBase.getMsg());
                                        }
                                    }
                                }
                                commitFlag = true;
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                if (isActivityOk()) {
                                    ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_6));
                                }
                                commitFlag = true;
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Guards the response callbacks, which may arrive after the user has left the screen.
     */
    private boolean isActivityOk() {
        return activity != null && !activity.isDestroyed();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 把请求结果传递给EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private final int PERMISSION_REQUEST_CAMERA = 100; // 设置一个唯一标识用于判断是否同意相应权限

    /**
     * The annotation ties this method to request code 100, so EasyPermissions can call it again
     * once a request with that code is fully granted.
     */
    @AfterPermissionGranted(PERMISSION_REQUEST_CAMERA)
    public void doSomethingWithCamera() {
        // The picker opens only when the camera, write-storage and read-storage permissions are
        // all held; if any one is missing, the explanation dialog is shown.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA) && EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            selectImageView();
            return;
        }
        showPermissionDialog();
    }

    private void showPermissionDialog() {
        String titleStr = activity.getResources().getString(R.string.dialog_msg_7);
        String msg = activity.getResources().getString(R.string.dialog_msg_8);
        String left = activity.getResources().getString(R.string.name_msg_22);
        String right = activity.getResources().getString(R.string.dialog_msg_9);
        // The right button opens the picker directly, and the left button only closes the dialog.
        DialogUtil.showTipDialog(activity, titleStr, msg, left, right, new DialogUtil.OnDialogClickListener() {
            @Override
            public void onRight() {
                selectImageView();
            }

            @Override
            public void onLeft() {

            }
        });
    }
}
