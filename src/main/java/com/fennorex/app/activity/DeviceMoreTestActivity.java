/*
 * Shows a paged list of devices from the lock-list service, lets the user choose some or all of
 * them, and sends the same UP or DOWN command to each chosen device in turn. getList loads page 1
 * and replaces the adapter's items, and reaching the bottom of the list calls getMoreList to
 * append the page numbered by pageNum. The shared flag allows one list request at a time, and
 * disposable lets a refresh cancel the one still running. controlAll copies the chosen IMEIs into
 * deviceIds and posts message 1. The handler takes one id per message and calls lockControl, whose
 * reply posts message 1 again, so commands go out one after another until the queue is empty.
 */
package com.fennorex.app.activity;

import android.os.Handler;
import android.os.Message;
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
import com.fennorex.app.adapter.DeviceTestMoreAdapter;
import com.fennorex.app.bean.DeviceBean;
import com.fennorex.app.bean.NetListBean;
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

import org.json.JSONException;
import org.json.JSONObject;

//设备测试 （ 多个 ）
public class DeviceMoreTestActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this in initView; the callbacks use it for resources, dialogs and finish.
     */
    private DeviceMoreTestActivity activity;
    private ImageView backImageView;
    /**
     * The tag on commitTextView picks the next batch action: tag 1 makes onClick call
     * controlAll(1), and any other value calls controlAll(0).
     */
    private TextView createTextView, numberTextView, commitTextView;//创建设备、数量、全部升降桩
    /**
     * Tag 1 means not every row is chosen, so the next tap selects all; tag 2 means all are
     * chosen, so the next tap clears all.
     */
    private ImageView selectImageView;//全选、反选
    private RecyclerView recyclerView;
    private DeviceTestMoreAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The next page to request: getList sets it to 1, and each non-empty list reply adds 1.
     */
    private int pageNum = 1;
    private String merchantId;//商户id
    private String parkingId;//停车场id
    /**
     * True when no list request is running. getMoreList returns at once while it is false, and
     * getList cancels the running request instead.
     */
    private boolean flag = true;
    private Disposable disposable;//进行中的列表请求，刷新时取消
    private View noDataLl;
    private CustomDialog customDialog;
    /**
     * A queue of IMEIs for the running batch; the handler takes them from the front, one per
     * message 1.
     */
    private List<String> deviceIds;
    //0为UP，1为DOWN
    private int action_point;
    /**
     * Created with no looper argument while the activity is built, so messages run on that thread
     * (the main one). A message 1 either sends one command or ends the batch. Only lockControl's
     * callbacks post the next message, so at most one command is in flight.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (deviceIds.size() > 0) {//保存有数据
                    // For a queue [a, b, c], a is sent first; its reply posts message 1, which
                    // sends b, and so on. After c's reply the queue is empty and the else branch
                    // runs.
                    String deviceId = deviceIds.remove(0);
                    lockControl(deviceId, action_point);
                } else {
                    if (adapter != null) {
                        // Once the whole queue has been sent, the rows are redrawn and the loading
                        // dialog from controlAll is closed.
                        adapter.notifyDataSetChanged();
                    }
                    if (customDialog != null) {
                        customDialog.dismiss();
                    }
                    if (commitTextView != null && activity != null) {
                        //点击后自动实现相反的功能
                        if (action_point == 0) {
                            // After an UP batch (0) the tag becomes 1, so the next tap sends DOWN.
                            // After a DOWN batch the tag becomes 2, so the next tap sends UP.
                            commitTextView.setTag(1);
                            commitTextView.setText(activity.getResources().getString(R.string.name_msg_88));
                        } else {
                            commitTextView.setTag(2);
                            commitTextView.setText(activity.getResources().getString(R.string.name_msg_87));
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void initView() {
        activity = this;
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();
        backImageView = findViewById(R.id.backImageView);
        createTextView = findViewById(R.id.createTextView);
        selectImageView = findViewById(R.id.selectImageView);
        numberTextView = findViewById(R.id.numberTextView);
        commitTextView = findViewById(R.id.commitTextView);
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new DeviceTestMoreAdapter(activity);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        noDataLl = findViewById(R.id.noDataLl);
        // Must run after the findViewById calls, because initData registers listeners on these
        // views and sets tags on them.
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_more_test;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(null);
            handler.removeMessages(1);
            // Later posts in controlAll and lockControl check for null, so a command reply that
            // arrives after destruction posts nothing.
            handler = null;
        }
    }

    private void initData() {
        // Either extra may be absent; null or empty ids are left out of the list request body.
        merchantId = getIntent().getStringExtra("merchantId");
        parkingId = getIntent().getStringExtra("parkingId");
        backImageView.setOnClickListener(this);
        createTextView.setOnClickListener(this);
        selectImageView.setOnClickListener(this);
        commitTextView.setOnClickListener(this);
        //默认点击全选功能
        commitTextView.setTag(1);
        // Tag 1 means the first tap on the select icon chooses every row.
        selectImageView.setTag(1);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Toggling one row also recounts the chosen rows and updates the select-all icon and tag
        // through changedNumber.
        adapter.setListener((bean, position) -> { //点击某一项 修改选中状态
            bean.setChoose(!bean.isChoose());
            adapter.notifyItemChanged(position);
            changedNumber();
        });
        //获取设备列表
        getList();
        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener(() -> {
            //刷新获取设备状态数据
            getList();
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //向上滑动只能够>0 向下滑动只能<0
                if (!recyclerView.canScrollVertically(1)) {//到达底部
                    //上拉加载更多
                    getMoreList();
                }
            }
        });
    }

    //改变选中数量
    private void changedNumber() {
        // Counts the chosen rows, shows the count, and sets the select-all icon and tag. For
        // example, 3 of 5 chosen shows "3" with tag 1, and 5 of 5 shows tag 2. On an empty or null
        // list nothing changes, and the old count stays on screen.
        if (adapter != null) {
            List<DeviceBean> list = adapter.getList();
            if (list != null && list.size() > 0) {
                int number = 0;
                for (DeviceBean bean : list) {
                    if (bean.isChoose()) {
                        number += 1;
                    }
                }
                if (numberTextView != null) {
                    numberTextView.setText(String.valueOf(number));
                }
                if (number == list.size()) {//全选
                    selectImageView.setImageResource(R.mipmap.select_img_p2);
                    selectImageView.setTag(2);
                } else {//不是全选
                    selectImageView.setImageResource(R.mipmap.select_img_p1);
                    selectImageView.setTag(1);
                }
            }
        }
    }

    /**
     * Sets every row to the given state, so the count is either the list size or 0. It does not
     * touch the tag; onClick flips the tag before calling it, even when the list is empty and the
     * icon stays the same.
     */
    private void changeAll(boolean choose) {
        if (adapter != null) {
            List<DeviceBean> list = adapter.getList();
            if (list != null && list.size() > 0) {
                for (DeviceBean bean : list) {
                    bean.setChoose(choose);
                }
                int number = 0;
                if (choose) {
                    number = list.size();
                }
                adapter.notifyDataSetChanged();
                if (numberTextView != null) {
                    numberTextView.setText(String.valueOf(number));
                }
                if (choose) {//全选
                    selectImageView.setImageResource(R.mipmap.select_img_p2);
                } else {//不是全选
                    selectImageView.setImageResource(R.mipmap.select_img_p1);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImageView:
                if (activity != null) {
                    activity.finish();
                }
                break;
            case R.id.commitTextView://全部升降桩
                // The tag holds an Integer set in initData or by the handler, so the cast unboxes
                // it. Any value other than 1 sends UP.
                int type = (int) commitTextView.getTag();
                if (type == 1) {
                    controlAll(1);
                } else {
                    controlAll(0);
                }
                break;
            case R.id.selectImageView://全选、反选
                int tag = (int) selectImageView.getTag();
                if (tag == 1) {//全选
                    selectImageView.setTag(2);
                    changeAll(true);
                } else {//全不选
                    selectImageView.setTag(1);
                    changeAll(false);
                }
                break;
        }
    }

    //获取列表
    private void getList() {
        // A refresh always starts again from page 1, whatever pages were loaded before.
        pageNum = 1;
        try {
            JSONObject object = new JSONObject();
            object.put("pageNum", pageNum);
            // Each request asks for 50 items; getMoreList uses the same size, so pageNum numbers
            // pages of 50.
            object.put("pageSize", 50);
            if (!TextUtils.isEmpty(merchantId)) {
                object.put("deptId", merchantId);
            }
            if (!TextUtils.isEmpty(parkingId)) {
                object.put("parkingId", parkingId);
            }
            RequestBody requestBody = RequestBody.create(object.toString(), MediaType.parse("application/json"));
            // A refresh cancels a list request still running, whose reply would move pageNum on
            // from this refresh's page 1. flag is reset in both onNext and onError.
            if (!flag && disposable != null) {
                disposable.dispose();
            }
            // Marked busy before subscribing, so a bottom-of-list scroll during this load is
            // ignored.
            flag = false;
            NetUtil.getInstance().createService(ApiService.class)
                    .lockList(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DataBase<NetListBean<DeviceBean>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Keeps the latest list subscription, whether from getList or
                            // getMoreList. A refresh can then cancel either kind of request.
                            disposable = d;
                        }

                        @Override
                        public void onNext(DataBase<NetListBean<DeviceBean>> dataBase) {
                            if (dataBase.isOk()) {
                                NetListBean<DeviceBean> data = dataBase.getData();
                                if (data != null) {
                                    List<DeviceBean> list = data.getList();
                                    if (list != null && list.size() > 0) {
                                        if (noDataLl != null) {
                                            noDataLl.setVisibility(View.GONE);
                                        }
                                        // Page 1 has arrived, so pageNum becomes 2 and the next
                                        // load-more asks for page 2.
                                        pageNum += 1;
                                        if (adapter != null) {
                                            // The first page replaces the adapter's whole list,
                                            // none of it chosen. A failed reply only shows the
                                            // no-data view and leaves the old items in place.
                                            adapter.setList(list);
                                            adapter.notifyDataSetChanged();
                                            // Recomputes the count and the select-all state for
                                            // the new rows.
                                            changedNumber();
                                        }
                                    } else {
                                        if (noDataLl != null) {
                                            noDataLl.setVisibility(View.VISIBLE);
                                        }
                                        if (adapter != null) {
                                            // An empty or null page also replaces the adapter's
                                            // items, so the list is cleared and the no-data view
                                            // is shown.
                                            adapter.setList(list);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    if (noDataLl != null) {
                                        noDataLl.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                if (noDataLl != null) {
                                    noDataLl.setVisibility(View.VISIBLE);
                                }
                            }
                            // Cleared after every reply, ok or not, so later loads and refreshes
                            // can run. The refresh spinner is stopped in both this path and
                            // onError.
                            flag = true;
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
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
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    //加载更多
    private void getMoreList() {
        try {
            JSONObject object = new JSONObject();
            // Asks for the current pageNum; after the first page this is 2, after the next
            // non-empty reply 3.
            object.put("pageNum", pageNum);
            object.put("pageSize", 50);
            if (!TextUtils.isEmpty(merchantId)) {
                object.put("deptId", merchantId);
            }
            if (!TextUtils.isEmpty(parkingId)) {
                object.put("parkingId", parkingId);
            }
            RequestBody requestBody = RequestBody.create(object.toString(), MediaType.parse("application/json"));
            // The body is built before this check, but no request is sent while another list
            // request is still running.
            if (!flag) {
                return;
            }
            flag = false;
            NetUtil.getInstance().createService(ApiService.class)
                    .lockList(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DataBase<NetListBean<DeviceBean>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(DataBase<NetListBean<DeviceBean>> dataBase) {
                            if (dataBase.isOk()) {
                                NetListBean<DeviceBean> data = dataBase.getData();
                                if (data != null) {
                                    List<DeviceBean> list = data.getList();
                                    if (list != null && list.size() > 0) {
                                        // The counter goes up before the adapter check, so a page
                                        // that arrives while the adapter holds no items is
                                        // skipped, and the next request asks for the page after
                                        // it.
                                        pageNum += 1;
                                        if (adapter != null) {
                                            List<DeviceBean> deviceBeans = adapter.getList();
                                            if (deviceBeans != null && deviceBeans.size() > 0) {
                                                // The new page is added to the end of the list
                                                // returned by the adapter, and that list is handed
                                                // back through setList.
                                                deviceBeans.addAll(list);
                                                adapter.setList(deviceBeans);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }
                            }
                            // Cleared whatever the reply, so a failed or empty page does not block
                            // later loads; the next call asks for the same pageNum again.
                            flag = true;
                        }

                        @Override
                        public void onError(Throwable e) {
                            flag = true;
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Does nothing unless at least one row is chosen; with none, only a toast is shown. When
     * number is above 0, list is non-null, so the second loop is safe to run over it.
     */
    private void controlAll(int point) {
        if (adapter != null) {
            List<DeviceBean> list = adapter.getList();
            int number = 0;
            if (list != null && list.size() > 0) {
                for (DeviceBean bean : list) {
                    if (bean.isChoose()) {
                        number += 1;
                    }
                }
            }
            if (number > 0) {
                // The action and queue are stored in fields because the handler reads them later,
                // one message at a time.
                action_point = point;
                deviceIds = new ArrayList<>();
                for (DeviceBean bean : list) {
                    if (bean.isChoose()) {
                        deviceIds.add(bean.getImei());
                    }
                }
                //移除待处理的消息
                if (handler != null) {
                    // Any pending message 1 is removed first, so the new queue starts with exactly
                    // one message in line.
                    handler.removeMessages(1);
                    //发送消息
                    handler.sendEmptyMessage(1);
                    // The dialog is shown after the post, but the message is handled only after
                    // this click handler returns. customDialog is therefore set before the handler
                    // can close it.
                    customDialog = DialogUtil.showLoadingView(activity, activity.getResources().getString(R.string.toast_msg_14));
                }
            } else {
                ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_21));
            }
        }
    }

    /*
    设备上下限位控制
    action     枚举类型UP上  伸，  DOWN下  缩
    操作类型 0为UP，1为DOWN
     */
    private void lockControl(String device_id, int point) {
        // An empty id sends no request; the batch goes on with the next device.
        if (TextUtils.isEmpty(device_id)) {
            if (handler != null) {
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            }
            return;
        }
        // Stays empty for any point other than 0 or 1; controlAll only receives 0 or 1 from
        // onClick.
        String action = "";
        switch (point) {
            case 0:
                action = "UP";
                break;
            case 1:
                action = "DOWN";
                break;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("deviceId", device_id);
            object.put("action", action);
            RequestBody requestBody = RequestBody.create(object.toString(), MediaType.parse("application/json"));
            // No subscription is kept, so a command already sent cannot be cancelled. The next
            // step depends only on its callbacks.
            NetUtil.getInstance().createService(ApiService.class)
                    .lockControl(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DataBase>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(DataBase dataBase) {
                            //移除待处理的消息
                            if (handler != null) {
                                handler.removeMessages(1);
                                //发送消息
                                handler.sendEmptyMessage(1);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            //移除待处理的消息
                            if (handler != null) {
                                handler.removeMessages(1);
                                //发送消息
                                handler.sendEmptyMessage(1);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (JSONException jsonException) {
            // If building the JSON fails, nothing posts message 1, and the batch stops with the
            // loading dialog still showing.
            jsonException.printStackTrace();
        }
    }
}
