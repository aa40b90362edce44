/*
 * Shows one ticket's details, fetched by the id passed in the intent, and lets the user reply with
 * text, a chosen status and photos. The flow is initView binding the views, then initData wiring
 * the tag list and both image grids and calling loadData, whose result showUi renders, switching
 * the reply area to read-only when the status is "7". Submitting runs commitFun, which validates
 * and queues the local image paths. The Handler then uploads them one at a time and hands the
 * collected URLs to realCommitFun, which posts the reply. imageList, the two upload queues and
 * commitFlag are the state these steps share.
 */
package com.fennorex.app.activity;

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
import com.fennorex.app.bean.DeviceTagBean;
import com.fennorex.app.bean.OrderDetailBean;
import com.fennorex.app.eventbus.PostEventBus;
import com.fennorex.app.http.ApiService;
import com.fennorex.app.http.DataBase;
import com.fennorex.app.http.NetUtil;
import com.fennorex.app.util.CommentUtil;
import com.fennorex.app.util.DialogUtil;
import com.fennorex.app.util.GlideEngine;
import com.fennorex.app.util.GsonUtils;
import com.fennorex.app.util.NoticeName;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this in initView; the callbacks use it for resources and toasts, and isActivityOk
     * checks it for null and destruction.
     */
    private OrderDetailActivity activity;
    private ImageView backImageView;
    private TextView commitTextView;
    /**
     * Filled by showUi with, in order, the title, creation time, creator name, handler name,
     * status label and content of the ticket.
     */
    private TextView textView1, textView2, textView3, textView4, textView5, textView6;
    private RecyclerView recyclerView;
    private TextView tipTextView;
    private SelectImageAdapter adapter;
    private EditText msgEditText;
    private TextView tipTextViewOne;
    private RecyclerView recyclerViewOne;
    private SelectImageAdapter adapterOne;
    private TextView textView7;
    private PictureSelectorStyle selectorStyle;
    /**
     * Reply photos picked by the user, kept with a "-1" placeholder as the last item so the grid
     * shows an add button; commitFun and selectImageView both count this placeholder in their size
     * checks.
     */
    private List<String> imageList;
    /**
     * Reply input area, hidden by showUi once the ticket has status "7".
     */
    private View rpLl;
    /**
     * Row that opens the status picker; made non-clickable for status "7".
     */
    private View msgLl;
    private TextView textView8;
    /**
     * Status choices for the reply, each pairing a status value with its label; the picker's
     * returned index is looked up in this same order.
     */
    private List<DeviceTagBean> tagBeans;
    /**
     * Status value sent as "status" in the reply body; initData overwrites this default of 1 with
     * the third tag's value, 7, before any user choice.
     */
    private int currentSp = 1;
    /**
     * Block with the device id and alert text, shown only when the ticket has an alert.
     */
    private View msgLl1;
    private TextView textView9,textView11;
    /**
     * Read from the "ticketId" intent extra and used by the detail, status-change and reply
     * requests.
     */
    private String ticketId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void initView() {
        // Assigned first, because the adapters built below and every later callback read this
        // field.
        activity = this;
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();
        backImageView = findViewById(R.id.backImageView);
        commitTextView = findViewById(R.id.commitTextView);
        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);
        textView3 = findViewById(R.id.textView3);
        textView4 = findViewById(R.id.textView4);
        textView5 = findViewById(R.id.textView5);
        textView6 = findViewById(R.id.textView6);
        tipTextView = findViewById(R.id.tipTextView);
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new SelectImageAdapter(activity);
        msgEditText = findViewById(R.id.msgEditText);
        tipTextViewOne = findViewById(R.id.tipTextViewOne);
        recyclerViewOne = findViewById(R.id.recyclerViewOne);
        adapterOne = new SelectImageAdapter(activity);
        textView7 = findViewById(R.id.textView7);
        rpLl = findViewById(R.id.rpLl);
        msgLl = findViewById(R.id.msgLl);
        textView8 = findViewById(R.id.textView8);
        msgLl1 = findViewById(R.id.msgLl1);
        textView9 = findViewById(R.id.textView9);
        textView11 = findViewById(R.id.textView11);
        // Runs only after every view is bound, because initData sets listeners and adapters on
        // them.
        initData();
    }

    /**
     * Clearing message 1 stops a queued upload step. Nulling the field makes the null checks in
     * the upload callbacks skip posting the next step after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(null);
            handler.removeMessages(1);
            handler = null;
        }
    }

    private void initData() {
        ticketId = getIntent().getStringExtra("ticketId");
        backImageView.setOnClickListener(this);
        commitTextView.setOnClickListener(this);
        textView7.setOnClickListener(this);
        msgLl.setOnClickListener(this);
        tagBeans = new ArrayList<>();
        // Tag values 2, 1 and 7 line up with the status codes showUi compares; values 2 and 7
        // reuse the same labels shown there for statuses "2" and "7".
        tagBeans.add(new DeviceTagBean(2, activity.getResources().getString(R.string.name_msg_55)));
        tagBeans.add(new DeviceTagBean(1, activity.getResources().getString(R.string.name_msg_122)));
        tagBeans.add(new DeviceTagBean(7, activity.getResources().getString(R.string.name_msg_56)));

        // Index 2 is the tag with value 7, so a reply defaults to that status unless the user
        // picks another.
        currentSp = tagBeans.get(2).getValue();
        if (textView8 != null) textView8.setText(tagBeans.get(2).getDesc());

        // "-1" is the placeholder item for the "add image" button
        imageList = new ArrayList<>();
        imageList.add("-1");

        // Read-only grid for the ticket's own attachments: close buttons are off and only a tap on
        // a real image opens a preview.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        recyclerView.setAdapter(adapter);
        adapter.setShowCloseFlag(false);
        adapter.setListener(new SelectImageAdapter.OnImageClickListener() {
            @Override
            public void onClose(String path, int position) {

            }

            @Override
            public void onImageClick(String path, int position) {
                if (!"-1".equals(path)) {
                    DialogUtil.showImageView(activity, path);
                }
            }
        });

        // Editable grid for reply photos: close removes the item at that position from imageList,
        // and tapping the "-1" placeholder opens the gallery.
        recyclerViewOne.setLayoutManager(new GridLayoutManager(activity, 4));
        recyclerViewOne.setAdapter(adapterOne);

        adapterOne.setListener(new SelectImageAdapter.OnImageClickListener() {
            @Override
            public void onClose(String path, int position) {
                if (imageList != null) {
                    imageList.remove(position);
                    adapterOne.notifyDataSetChanged();
                }
            }

            @Override
            public void onImageClick(String path, int position) {
                if ("-1".equals(path)) {
                    selectImageView();
                } else {
                    DialogUtil.showImageView(activity, path);
                }
            }
        });

        adapterOne.setList(imageList);
        adapterOne.notifyDataSetChanged();

        // Called last, so the response lands in views that already have adapters and listeners.
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImageView:
                if (activity != null)
                    activity.finish();
                break;
            case R.id.commitTextView:
                commitFun();
                break;
            // Builds the label list in tagBeans order, so the picker's index maps straight back to
            // the tag whose value becomes currentSp.
            case R.id.msgLl:
                List<String> list = new ArrayList<>();
                for (DeviceTagBean bean : tagBeans)
                    list.add(bean.getDesc());
                DialogUtil.showSelectView(activity, activity.getResources().getString(R.string.name_msg_73), list, index -> {
                    DeviceTagBean bean1 = tagBeans.get(index);
                    if (textView8 != null)
                        textView8.setText(bean1.getDesc());
                    currentSp = bean1.getValue();
                });
                break;
        }
    }

    /**
     * The request runs on the io scheduler and delivers on the main thread. A reply that is not
     * ok, or a failed request, shows a toast and closes the screen, so the rest of the screen only
     * ever acts on a loaded ticket.
     */
    private void loadData() {
        NetUtil.getInstance().createService(ApiService.class).ticketDetail(ticketId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataBase<OrderDetailBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataBase<OrderDetailBean> dataBase) {
                        // Only an ok reply reaches showUi; otherwise the server message is shown
                        // and the screen closes, provided it still exists.
                        if (dataBase.isOk()) {
                            OrderDetailBean bean = dataBase.getData();
                            showUi(bean);
                        } else {
                            if (isActivityOk()) {
                                ToastUtil.showToast(activity, dataBase.getMsg());
                                activity.finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Like a failed reply: the screen has no order to show or act on.
                        if (isActivityOk()) {
                            ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_13));
                            activity.finish();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Status "1" shows the commit button and calls changeOrderStatus. "2" and any unmatched status
     * also show the button. "7" hides it, and the block at the end turns the reply area into a
     * read-only view of the stored reply.
     */
    private void showUi(OrderDetailBean bean) {
        if (textView1 != null)
            textView1.setText(bean.getTitle());
        if (textView2 != null)
            textView2.setText(bean.getCreationTime());
        if (textView3 != null)
            textView3.setText(bean.getCreatorName());
        if (textView4 != null)
            textView4.setText(bean.getHandlerName());
        if (textView5 != null) {
            if ("1".equals(bean.getStatus())) {
                textView5.setText(activity.getResources().getString(R.string.name_msg_54));
                textView5.setTextColor(activity.getResources().getColor(R.color.color_FF9900));
                if (commitTextView != null)
                    commitTextView.setVisibility(View.VISIBLE);

                changeOrderStatus();

            } else if ("2".equals(bean.getStatus())) {
                textView5.setText(activity.getResources().getString(R.string.name_msg_55));
                textView5.setTextColor(activity.getResources().getColor(R.color.color_FF9900));
                if (commitTextView != null)
                    commitTextView.setVisibility(View.VISIBLE);

            } else if ("7".equals(bean.getStatus())) {
                textView5.setText(activity.getResources().getString(R.string.name_msg_56));
                textView5.setTextColor(activity.getResources().getColor(R.color.color_0AC482));
                if (commitTextView != null)
                    commitTextView.setVisibility(View.GONE);

            } else {
                textView5.setText(activity.getResources().getString(R.string.name_msg_121));
                textView5.setTextColor(activity.getResources().getColor(R.color.color_0DABDE));
                if (commitTextView != null)
                    commitTextView.setVisibility(View.VISIBLE);

            }
        }
        if (textView6 != null)
            textView6.setText(bean.getContent());
        // The attachment is parsed as a JSON array string of image paths; an empty string or an
        // empty array hides the label and the grid. If parsing throws, the trace is printed and
        // both stay visible as set just above.
        if (tipTextView != null && recyclerView != null) {
            if (!TextUtils.isEmpty(bean.getAttachment())) {
                tipTextView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                try {
                    JSONArray jsonArray = new JSONArray(bean.getAttachment());
                    List<String> attLists = new ArrayList<>();
                    for (int a = 0; a < jsonArray.length(); a++)
                        attLists.add(jsonArray.getString(a));

                    if (!attLists.isEmpty()) {
                        if (adapter != null) {
                            adapter.setList(attLists);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        tipTextView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                tipTextView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
        }

        if (msgLl1 != null) {
            // The device id and alert info are filled only when the ticket reports an alert;
            // otherwise the whole block is hidden.
            if (bean.getHasAlert()) {
                msgLl1.setVisibility(View.VISIBLE);
                if (textView9 != null)
                    textView9.setText(bean.getDeviceId());
                if (textView11 != null)
                    textView11.setText(bean.getDeviceAlertInfo());
            } else {
                msgLl1.setVisibility(View.GONE);
            }
        }

        // For status "7" the stored reply text is shown but not editable. The reply attachments
        // replace the adapter's list, so the add placeholder no longer appears and close buttons
        // are off. Status picking is disabled and the input area hidden.
        if ("7".equals(bean.getStatus())) {

            msgEditText.setText(bean.getReplyContent());
            msgEditText.setFocusable(false);

            adapterOne.setShowCloseFlag(false);

            if (tipTextViewOne != null && recyclerViewOne != null) {
                if (!TextUtils.isEmpty(bean.getReplyAttachment())) {
                    tipTextViewOne.setVisibility(View.VISIBLE);
                    recyclerViewOne.setVisibility(View.VISIBLE);

                    try {
                        JSONArray jsonArray = new JSONArray(bean.getReplyAttachment());
                        List<String> attLists = new ArrayList<>();
                        for (int a = 0; a < jsonArray.length(); a++)
                            attLists.add(jsonArray.getString(a));
                        if (!attLists.isEmpty()) {
                            if (adapterOne != null) {
                                adapterOne.setList(attLists);
                                adapterOne.notifyDataSetChanged();
                            }
                        } else {
                            tipTextViewOne.setVisibility(View.GONE);
                            recyclerViewOne.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    tipTextViewOne.setVisibility(View.GONE);
                    recyclerViewOne.setVisibility(View.GONE);
                }
            }

            msgLl.setClickable(false);
            rpLl.setVisibility(View.GONE);

        }
    }

    /**
     * Limits the gallery pick to 10 minus imageList's size, with the placeholder counted. For
     * example, 3 chosen photos plus the placeholder give a size of 4, so up to 6 more can be
     * picked, for 9 in all.
     */
    private void selectImageView() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setMaxSelectNum(9 - imageList.size() + 1)
                .setSelectorUIStyle(getStyle())
                .isDisplayCamera(true)
                .setImageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (result != null && !result.isEmpty()) {
                            // The placeholder is dropped first so the new paths go before it and
                            // it can be re-added as the last item.
                            imageList.remove(imageList.size() - 1);
                            for (LocalMedia media : result)
                                imageList.add(media.getRealPath());

                            // Re-adds the add button while the list holds at most 9 items.
                            if (imageList.size() <= 9)
                                imageList.add("-1");

                            if (adapterOne != null) {
                                adapterOne.setList(imageList);
                                adapterOne.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Built once on first use and cached in selectorStyle, so later picker openings reuse the same
     * colours.
     */
    private PictureSelectorStyle getStyle() {
        if (selectorStyle == null) {
            selectorStyle = new PictureSelectorStyle();

            selectorStyle.getTitleBarStyle()
                    .setTitleBackgroundColor(activity.getResources().getColor(R.color.color_0AC482));

            SelectMainStyle mainStyle = selectorStyle.getSelectMainStyle();
            mainStyle.setStatusBarColor(activity.getResources().getColor(R.color.color_0AC482));
            mainStyle.setSelectTextColor(activity.getResources().getColor(R.color.color_0AC482));

            BottomNavBarStyle barStyle = selectorStyle.getBottomBarStyle();
            barStyle.setBottomPreviewSelectTextColor(activity.getResources().getColor(R.color.color_0AC482));
            barStyle.setBottomSelectNumTextColor(Color.WHITE);
            barStyle.setCompleteCountTips(false);
        }

        return selectorStyle;
    }

    /**
     * Requires non-empty trimmed text and more than one item in imageList, meaning at least one
     * photo besides the placeholder. The real paths are then copied into localImageList as an
     * upload queue. netImageList is reset, a loading dialog is shown and the Handler gets message
     * 1. Removing a pending message 1 first keeps only one chain of upload steps started.
     */
    private void commitFun() {
        rpContent = msgEditText.getText().toString().trim();
        if (TextUtils.isEmpty(rpContent)) {
            if (activity != null)
                ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_11));
            return;
        }

        if (imageList.size() <= 1) {
            if (activity != null)
                ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_12));
            return;
        }

        localImageList = new ArrayList<>();
        for (String s : imageList) {
            if (!"-1".equals(s))
                localImageList.add(s);
        }

        if (!localImageList.isEmpty()) {
            netImageList = new ArrayList<>();
            customDialog = DialogUtil.showLoadingView(activity, activity.getResources().getString(R.string.toast_msg_9));
            if (handler != null) {
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Queue of paths still to upload; each Handler step removes its head.
     */
    private List<String> localImageList;
    /**
     * Uploaded URLs in the order their files were sent.
     */
    private List<String> netImageList;
    /**
     * Trimmed reply text, saved by commitFun for realCommitFun.
     */
    private String rpContent = "";
    // Uploads the local images one at a time, then submits the reply with the uploaded urls
    private Handler handler = new Handler() {
        // Each message 1 uploads the head of localImageList and, on success, stores the URL and
        // posts message 1 again, so uploads run one after another and URLs keep the order of the
        // paths. Once the queue is empty, the URLs go to realCommitFun as a JSON array string, or
        // "" when there are none. The dialog is dismissed as soon as that request is started.
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    if (!localImageList.isEmpty()) {
                        CommentUtil.sendFile(localImageList.remove(0), url -> {
                            if (!TextUtils.isEmpty(url)) {
                                netImageList.add(url);
                            } else {
                                // A failed upload ends the reply, so it never goes out without
                                // its photos. Submitting again uploads them all anew.
                                if (customDialog != null)
                                    customDialog.dismiss();
                                if (isActivityOk())
                                    ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_6));
                                return;
                            }
                            // After onDestroy the field is null, so the chain stops here.
                            if (handler != null) {
                                handler.removeMessages(1);
                                handler.sendEmptyMessage(1);
                            }
                        });
                    } else {
                        if (!netImageList.isEmpty())
                            realCommitFun(GsonUtils.toJson(netImageList));
                        else
                            realCommitFun("");

                        if (customDialog != null)
                            customDialog.dismiss();
                    }
                    break;
            }
        }
    };

    private CustomDialog customDialog;
    /**
     * Stays false while a reply request is running, so a second submit sends nothing. It is reset
     * to true in both onNext and onError.
     */
    private boolean commitFlag = true;

    /**
     * The body looks like
     * {"ticketId":"…","attachment":"[\"url1\",\"url2\"]","content":"text","status":7}. The
     * attachment is itself a JSON array string nested as a string value, and the key is left out
     * when the attachment is empty.
     */
    private void realCommitFun(String attachment) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ticketId", ticketId);
            if (!TextUtils.isEmpty(attachment))
                jsonObject.put("attachment", attachment);
            jsonObject.put("content", rpContent);
            jsonObject.put("status", currentSp);

            RequestBody requestBody = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json"));
            // Checked only after the body is built; a reply already in flight makes this call
            // return without sending.
            if (!commitFlag) return;
            commitFlag = false;
            NetUtil.getInstance().createService(ApiService.class).ticketReply(requestBody)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DataBase>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(DataBase dataBase) {
                            // On success, listeners of orderInfoChanged are told the ticket
                            // changed before the screen closes. On failure the server's message is
                            // shown, or a generic one when that message is empty.
                            if (dataBase.isOk()) {
                                if (isActivityOk()) {
                                    PostEventBus.postNoticeInfo(NoticeName.orderInfoChanged);
                                    ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_7));
                                    activity.finish();
                                }
                            } else {
                                if (!TextUtils.isEmpty(dataBase.getMsg())) {
                                    if (isActivityOk())
                                        ToastUtil.showToast(activity, dataBase.getMsg());
                                } else {
                                    if (isActivityOk())
                                        ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_6));
                                }
                            }
                            commitFlag = true;
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (isActivityOk())
                                ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_6));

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

    /**
     * Guards toasts and finish in async callbacks that may arrive after the screen is destroyed.
     */
    private boolean isActivityOk() {
        return activity != null && !activity.isDestroyed();
    }

    /**
     * Runs only when the role is 3, asking the server to move a status "1" ticket to "2". Success
     * broadcasts orderInfoChanged, failures are ignored, and the status label already shown is not
     * updated.
     */
    private void changeOrderStatus() {
        if (CommentUtil.getRole() == 3) {
            NetUtil.getInstance().createService(ApiService.class).ticketStatus(ticketId, "2")
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DataBase>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(DataBase dataBase) {
                            if (dataBase.isOk()) {
                                PostEventBus.postNoticeInfo(NoticeName.orderInfoChanged);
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
    }
}
