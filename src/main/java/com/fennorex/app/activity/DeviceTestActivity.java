/*
 * Shows a paged list of lock devices for the merchant and parking lot given in the launching
 * intent, and lets the user run remote tests on each device. A refresh, on start or by swipe,
 * reloads page one and replaces the adapter's list. Reaching the bottom of the list appends the
 * next page. Both list paths share pageNum, flag and disposable, so only one list request runs at
 * a time. Each device gets eight test slots. Tapping a slot sends a control, plate-read or
 * plate-write request, writes the result into that slot as 1 for success or 2 for failure, and
 * redraws the row.
 */
package com.fennorex.app.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fennorex.app.BaseActivity;
import com.fennorex.app.R;
import com.fennorex.app.adapter.DeviceTestAdapter;
import com.fennorex.app.bean.DeviceBean;
import com.fennorex.app.bean.NetListBean;
import com.fennorex.app.bean.TestStatusBean;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：设备测试页面
 */
public class DeviceTestActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this activity so that anonymous callbacks can reach it. isActivityOk checks it before
     * any toast is shown.
     */
    private DeviceTestActivity activity;
    private ImageView backImageView;
    private TextView createTextView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View noDataLl;
    private DeviceTestAdapter adapter;
    /**
     * Next page to request. getList resets it to 1 and each non-empty page adds one, so after two
     * full pages it is 3.
     */
    private int pageNum = 1;
    // 防止重复请求列表
    private boolean flag = true;
    private Disposable disposable;//进行中的列表请求，刷新时取消
    /**
     * Loading dialog of the test that ran last. Each test replaces it, and the test's callbacks
     * dismiss whatever the field holds when they finish.
     */
    private CustomDialog customDialog;
    /**
     * Read from the intent in initData. It is sent as deptId in list requests and passed on to
     * DeviceMoreTestActivity.
     */
    private String merchantId;
    /**
     * Also read from the intent. When it is empty, the parkingId key is left out of list requests.
     */
    private String parkingId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_test;
    }

    @Override
    protected void initView() {
        // Set first because the adapter, the dialogs, the toasts and the click handling below all
        // use it.
        activity = this;
        ImmersionBar.with(this).statusBarColor(R.color.white).
                statusBarDarkFont(true).init();
        backImageView = findViewById(R.id.backImageView);
        createTextView = findViewById(R.id.createTextView);
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Created before initData, which attaches it to the recycler view and gives it its click
        // listener.
        adapter = new DeviceTestAdapter(activity);
        noDataLl = findViewById(R.id.noDataLl);
        initData();
    }

    private void initData() {
        // Either extra may be absent. Then the field stays null and is skipped when requests are
        // built.
        merchantId = getIntent().getStringExtra("merchantId");
        parkingId = getIntent().getStringExtra("parkingId");
        backImageView.setOnClickListener(this);
        createTextView.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // The first-run and re-run callbacks route the same way. Status is the test slot index: 2
        // reads the plate, 3 writes the plate, and any other index goes to lockControl, which maps
        // it to an action.
        adapter.setListener(new DeviceTestAdapter.OnItemClickListener() {
            @Override
            public void onTestClick(DeviceBean bean, int position, int status) {
                if (status == 2) {
                    lockReadLicencePlate(bean, position, status);
                } else if (status == 3) {
                    lockWriteLicencePlate(bean, position, status);
                } else {
                    lockControl(bean, position, status);
                }
            }

            @Override
            public void onReTestClick(DeviceBean bean, int position, int status) {
                if (status == 2) {
                    lockReadLicencePlate(bean, position, status);
                } else if (status == 3) {
                    lockWriteLicencePlate(bean, position, status);
                } else {
                    lockControl(bean, position, status);
                }
            }
        });
        // The first page loads at once, and the same method serves pull-to-refresh on the next
        // line.
        getList();
        // Pull-to-refresh restarts from page one. Both getList callbacks stop the spinner.
        swipeRefreshLayout.setOnRefreshListener(this::getList);
        // 滑动到底部时加载更多
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false once the list cannot move further down, so this
                // can fire many times at the bottom. getMoreList drops calls while flag shows a
                // request in progress.
                if (!recyclerView.canScrollVertically(1)) {
                    getMoreList();
                }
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
            case R.id.createTextView:
                if (activity != null) {
                    // Passes the same merchant and parking filters to the page for further tests.
                    activity.startActivity(new Intent(activity, DeviceMoreTestActivity.class)
                            .putExtra("merchantId", merchantId).putExtra("parkingId", parkingId));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reloads from page one with a page size of 50 and replaces the adapter's list with the
     * result. The no-data view is shown when the reply fails, carries no data or has an empty
     * list.
     */
    private void getList() {
        pageNum = 1;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pageNum", pageNum);
            jsonObject.put("pageSize", 50);
            // A filter is added only when its id is present, so an empty id means no filter on
            // that field.
            if (!TextUtils.isEmpty(merchantId)) {
                jsonObject.put("deptId", merchantId);
            }
            if (!TextUtils.isEmpty(parkingId)) {
                jsonObject.put("parkingId", parkingId);
            }
            RequestBody requestBody = RequestBody.create(jsonObject.toString(),
                    MediaType.parse("application/json"));
            // Only one list request, refresh or next page, runs at a time: a refresh cancels the
            // one running. The flag is set back to true in both onNext and onError.
            if (!flag && disposable != null) {
                disposable.dispose();
            }
            flag = false;
            // The request runs on the IO scheduler and the callbacks run on the main thread, so
            // they can touch views directly.
            NetUtil.getInstance().createService(ApiService.class).lockList(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DataBase<NetListBean<DeviceBean>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Stored so a later refresh can dispose this request. Both list
                            // methods write this same field, so a refresh can also cancel a
                            // pending load-more.
                            disposable = d;
                        }

                        @Override
                        public void onNext(DataBase<NetListBean<DeviceBean>> base) {
                            if (base.isOk()) {
                                NetListBean<DeviceBean> bean = base.getData();
                                if (bean != null) {
                                    List<DeviceBean> list = bean.getList();
                                    if (list != null && list.size() > 0) {
                                        // Raised only for a non-empty page, so after this first
                                        // page the next load-more asks for page 2.
                                        pageNum++;
                                        // 每台设备初始化8项测试状态
                                        for (DeviceBean deviceBean : list) {
                                            List<TestStatusBean> testStatus = new ArrayList<>();
                                            // Eight slots, all with status 0, one for each test
                                            // index 0 to 7 that the click callbacks use to pick a
                                            // slot.
                                            for (int j = 0; j < 8; j++) {
                                                testStatus.add(new TestStatusBean(0));
                                            }
                                            deviceBean.setTestStatus(testStatus);
                                        }
                                        if (noDataLl != null) {
                                            noDataLl.setVisibility(View.GONE);
                                        }
                                        if (adapter != null) {
                                            // Replaces the list rather than appending to it, since
                                            // this is a fresh page one.
                                            adapter.setList(list);
                                            adapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        // An ok reply with no rows shows the no-data view and
                                        // still hands the returned list to the adapter.
                                        if (noDataLl != null) {
                                            noDataLl.setVisibility(View.VISIBLE);
                                        }
                                        if (adapter != null) {
                                            adapter.setList(list);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    // When there is no data body, or in the not-ok branch below,
                                    // the adapter keeps its current rows and only the no-data view
                                    // appears.
                                    if (noDataLl != null) {
                                        noDataLl.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                if (noDataLl != null) {
                                    noDataLl.setVisibility(View.VISIBLE);
                                }
                            }
                            // The spinner is stopped on every reply, ok or not.
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            flag = true;
                        }

                        @Override
                        public void onError(Throwable e) {
                            flag = true;
                            if (noDataLl != null) {
                                noDataLl.setVisibility(View.VISIBLE);
                            }
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (JSONException e) {
            // A put that throws stops the method before flag is changed, so no request is sent and
            // later list calls are not blocked.
            e.printStackTrace();
        }
    }

    /**
     * 获取远程更多锁的列表
     */
    private void getMoreList() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Uses the current pageNum, which only getList and non-empty pages change.
            jsonObject.put("pageNum", pageNum);
            jsonObject.put("pageSize", 50);
            if (!TextUtils.isEmpty(merchantId)) {
                jsonObject.put("deptId", merchantId);
            }
            if (!TextUtils.isEmpty(parkingId)) {
                jsonObject.put("parkingId", parkingId);
            }
            RequestBody requestBody = RequestBody.create(jsonObject.toString(),
                    MediaType.parse("application/json"));
            // Any list request already running, a refresh included, makes this call return with
            // nothing sent. Unlike getList, it never cancels the running request.
            if (!flag) {
                return;
            }
            flag = false;
            NetUtil.getInstance().createService(ApiService.class).lockList(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DataBase<NetListBean<DeviceBean>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(DataBase<NetListBean<DeviceBean>> base) {
                            if (base.isOk()) {
                                NetListBean<DeviceBean> bean = base.getData();
                                if (bean != null) {
                                    List<DeviceBean> list = bean.getList();
                                    if (list != null && list.size() > 0) {
                                        // Example: page 2 is requested and 50 rows come back, so
                                        // pageNum becomes 3 for the next scroll. An empty page
                                        // leaves it at 3, so the same page is asked for again.
                                        pageNum++;
                                        // 每台设备初始化8项测试状态
                                        for (DeviceBean deviceBean : list) {
                                            List<TestStatusBean> testStatus = new ArrayList<>();
                                            for (int j = 0; j < 8; j++) {
                                                testStatus.add(new TestStatusBean(0));
                                            }
                                            deviceBean.setTestStatus(testStatus);
                                        }
                                        if (noDataLl != null) {
                                            noDataLl.setVisibility(View.GONE);
                                        }
                                        if (adapter != null) {
                                            List<DeviceBean> adapterList = adapter.getList();
                                            // Rows are appended only when the adapter already
                                            // holds some, so a load-more reply that lands while
                                            // the list is empty adds nothing.
                                            if (adapterList != null && adapterList.size() > 0) {
                                                // Appends into the adapter's own list and hands the
                                                // same list back to it.
                                                adapterList.addAll(list);
                                                adapter.setList(adapterList);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }
                            }
                            // Failed, empty or not-ok replies change nothing on screen; only the
                            // flag is released.
                            flag = true;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An error leaves the list and the no-data view unchanged.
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
     * 远程开-关锁
     *
     * @param position 位置
     */
    private void lockControl(final DeviceBean bean, final int position, final int status) {
        //判断IMEI是否为空
        if (TextUtils.isEmpty(bean.getImei())) {
            // A device without an IMEI cannot be addressed, so nothing is sent and the slot keeps
            // its status.
            return;
        }
        String action = "";
        // Maps the slot index to the action sent to the server. Indices 2 and 3 never reach here
        // through the click routing; they and any unknown index leave action empty.
        switch (status) {
            case 0:
                action = "UP";
                break;
            case 1:
                action = "DOWN";
                break;
            case 4:
                action = "AUTO1";
                break;
            case 5:
                action = "AUTO2";
                break;
            case 6:
                action = "AUTO";
                break;
            case 7:
                action = "RESTART";
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(action)) {
            // Returning before the dialog is shown keeps an unmapped index from leaving a loading
            // dialog open.
            return;
        }
        customDialog = DialogUtil.showLoadingView(activity, activity.getResources().
                getString(R.string.toast_msg_14));
        try {
            JSONObject jsonObject = new JSONObject();
            // The IMEI is sent as deviceId, together with the mapped action.
            jsonObject.put("deviceId", bean.getImei());
            jsonObject.put("action", action);
            RequestBody requestBody = RequestBody.create(jsonObject.toString(),
                    MediaType.parse("application/json"));
            NetUtil.getInstance().createService(ApiService.class).lockControl(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DataBase>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(DataBase base) {
                            if (base.isOk()) {
                                // Callbacks can arrive after the screen has closed, so toasts are
                                // shown only while the activity is alive. The slot update below
                                // runs either way.
                                if (isActivityOk()) {
                                    ToastUtil.showToast(activity, activity.getResources().
                                            getString(R.string.toast_msg_15));
                                }
                                // The status index doubles as the index into the eight-entry slot
                                // list, so status 7 marks slot 7 as passed.
                                bean.getTestStatus().get(status).setStatus(1);
                            } else {
                                // A server message is shown in place of the generic failure text
                                // when one is present.
                                if (TextUtils.isEmpty(base.getMsg())) {
                                    if (isActivityOk()) {
                                        ToastUtil.showToast(activity, activity.getResources().
                                                getString(R.string.toast_msg_13));
                                    }
                                } else {
                                    if (isActivityOk()) {
                                        ToastUtil.showToast(activity, base.getMsg());
                                    }
                                }
                                bean.getTestStatus().get(status).setStatus(2);
                            }
                            if (customDialog != null) {
                                customDialog.dismiss();
                            }
                            if (adapter != null) {
                                // Redraws only the row at the position captured when the test was
                                // tapped.
                                adapter.notifyItemChanged(position);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (isActivityOk()) {
                                ToastUtil.showToast(activity, activity.getResources().
                                        getString(R.string.toast_msg_13));
                            }
                            if (customDialog != null) {
                                customDialog.dismiss();
                            }
                            // A network or parse error counts as a failed test, the same as a
                            // not-ok reply.
                            bean.getTestStatus().get(status).setStatus(2);
                            if (adapter != null) {
                                adapter.notifyItemChanged(position);
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (JSONException e) {
            // Building the request failed, so nothing is sent and the slot status is unchanged.
            // Only the dialog is closed.
            e.printStackTrace();
            if (customDialog != null) {
                customDialog.dismiss();
            }
        }
    }

    private boolean isActivityOk() {
        // True while the activity reference exists and the activity has not been destroyed.
        return activity != null && !activity.isDestroyed();
    }

    /**
     * 远程读取车牌号
     *
     * @param position 位置
     */
    private void lockReadLicencePlate(DeviceBean bean, int position, int status) {
        //判断IMEI是否为空
        if (TextUtils.isEmpty(bean.getImei())) {
            return;
        }
        customDialog = DialogUtil.showLoadingView(activity, activity.getResources().
                getString(R.string.toast_msg_14));
        // The IMEI is the only argument, and no JSON body is built for the read.
        NetUtil.getInstance().createService(ApiService.class).lockReadLicencePlate(bean.getImei())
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
                                ToastUtil.showToast(activity, activity.getResources().
                                        getString(R.string.toast_msg_16));
                            }
                            // Plates that come back are shown in a dialog only when there is at
                            // least one. An empty list still counts as success.
                            if (base.getData() != null && base.getData().size() > 0) {
                                DialogUtil.showCarNumberView(activity, base.getData());
                            }
                            // Through the click routing status is 2 here, so slot 2 records the
                            // read result.
                            bean.getTestStatus().get(status).setStatus(1);
                        } else {
                            if (TextUtils.isEmpty(base.getMsg())) {
                                if (isActivityOk()) {
                                    ToastUtil.showToast(activity, activity.getResources().
                                            getString(R.string.toast_msg_17));
                                }
                            } else {
                                if (isActivityOk()) {
                                    ToastUtil.showToast(activity, base.getMsg());
                                }
                            }
                            bean.getTestStatus().get(status).setStatus(2);
                        }
                        if (customDialog != null) {
                            customDialog.dismiss();
                        }
                        if (adapter != null) {
                            adapter.notifyItemChanged(position);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isActivityOk()) {
                            ToastUtil.showToast(activity, activity.getResources().
                                    getString(R.string.toast_msg_17));
                        }
                        if (customDialog != null) {
                            customDialog.dismiss();
                        }
                        // An error marks the read slot as failed and redraws the row, like a
                        // not-ok reply.
                        bean.getTestStatus().get(status).setStatus(2);
                        if (adapter != null) {
                            adapter.notifyItemChanged(position);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 远程写车牌号
     *
     * @param position 位置
     */
    private void lockWriteLicencePlate(DeviceBean bean, int position, int status) {
        //判断IMEI是否为空
        if (TextUtils.isEmpty(bean.getImei())) {
            return;
        }
        customDialog = DialogUtil.showLoadingView(activity, activity.getResources().
                getString(R.string.toast_msg_14));
        // The write test always sends a fixed one-entry JSON array of plate text, not a value
        // typed in by the user.
        final JSONArray jsonArray = new JSONArray();
        jsonArray.put("浙B00001");
        RequestBody requestBody = RequestBody.create(jsonArray.toString(),
                MediaType.parse("application/json"));
        // The IMEI goes as its own argument and the array goes as the JSON body.
        NetUtil.getInstance().createService(ApiService.class).
                lockWriteLicencePlate(bean.getImei(), requestBody)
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
                                ToastUtil.showToast(activity, activity.getResources().
                                        getString(R.string.toast_msg_19));
                            }
                            // Through the click routing status is 3 here, so slot 3 holds the
                            // write result.
                            bean.getTestStatus().get(status).setStatus(1);
                        } else {
                            if (TextUtils.isEmpty(base.getMsg())) {
                                if (isActivityOk()) {
                                    ToastUtil.showToast(activity, activity.getResources().
                                            getString(R.string.toast_msg_20));
                                }
                            } else {
                                if (isActivityOk()) {
                                    ToastUtil.showToast(activity, base.getMsg());
                                }
                            }
                            bean.getTestStatus().get(status).setStatus(2);
                        }
                        if (customDialog != null) {
                            customDialog.dismiss();
                        }
                        if (adapter != null) {
                            adapter.notifyItemChanged(position);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isActivityOk()) {
                            ToastUtil.showToast(activity, activity.getResources().
                                    getString(R.string.toast_msg_20));
                        }
                        if (customDialog != null) {
                            customDialog.dismiss();
                        }
                        // An error marks the write slot as failed and redraws the row, like a
                        // not-ok reply.
                        bean.getTestStatus().get(status).setStatus(2);
                        if (adapter != null) {
                            adapter.notifyItemChanged(position);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }
}
