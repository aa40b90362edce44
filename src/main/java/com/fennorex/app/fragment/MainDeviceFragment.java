/*
 * Shows parking-lock devices from the lock list request in a four-column grid or a vertical list,
 * filtered by merchant, parking lot and the text typed in the search box. The same screen also
 * offers plate reading and two confirmation-guarded requests that end the session and return to
 * login. initView binds the views and calls initData, which wires the listeners, sends a first
 * unfiltered page and loads merchant or parking options depending on the user's role. Search,
 * clearing the box, picker changes and pull-to-refresh go through getList, which restarts at page
 * 1; scrolling to the bottom calls getListMore, which appends the next page. The two share
 * pageNum, loadMoreFlag, flag and disposable, and each reply redraws through changedUi on the main
 * thread.
 */
package com.fennorex.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fennorex.app.BaseFragment;
import com.fennorex.app.R;
import com.fennorex.app.activity.DeviceDetailActivity;
import com.fennorex.app.activity.LoginActivity;
import com.fennorex.app.activity.MainActivity;
import com.fennorex.app.adapter.DeviceOneAdapter;
import com.fennorex.app.adapter.DeviceTwoAdapter;
import com.fennorex.app.bean.DeviceBean;
import com.fennorex.app.bean.MerchantBean;
import com.fennorex.app.bean.NetListBean;
import com.fennorex.app.bean.ParkingBean;
import com.fennorex.app.http.ApiService;
import com.fennorex.app.http.DataBase;
import com.fennorex.app.http.NetUtil;
import com.fennorex.app.util.CommentUtil;
import com.fennorex.app.util.DialogUtil;
import com.fennorex.app.util.SaveUtil;
import com.fennorex.app.util.ToastUtil;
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

/**
 * A single onClick serves all seven clickable views registered in initData, dispatching on the
 * view id.
 */
public class MainDeviceFragment extends BaseFragment implements View.OnClickListener {

    private MainActivity activity;   //主页MainActivity
    /**
     * Kept in step with selectImageView's tag; changedUi reads it after every list reply, so a new
     * page is drawn in whichever mode is currently chosen.
     */
    private int showType = 1;   //1-代表网格  2-代表列表
    private EditText editText;  //输入框控件
    private TextView searchTextView;    //搜索控件
    private View nameLl;    //商户所在的控件
    private TextView merchantTextView;  //商户名称
    private View locationLl;    //车场所在的控件
    private TextView parkingTextView;   //车场名称
    private ImageView selectImageView;  //切换视图
    private RecyclerView recyclerView;  //列表
    private DeviceOneAdapter oneAdapter;
    private DeviceTwoAdapter twoAdapter;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private List<DeviceBean> list;
    /**
     * Holds the current search box text, updated on every keystroke, and is sent with each list
     * request.
     */
    private String imei = ""; //设备code
    /**
     * An empty merchantId or parkingId means no filter: getList and getListMore leave the matching
     * key out of the request body.
     */
    private String merchantId = "";
    private String parkingId = "";
    /**
     * Filled asynchronously by merchantDataLoad and parkingDataLoad; until a reply arrives it is
     * null and the matching picker click does nothing.
     */
    private List<MerchantBean> merchantBeanList;
    private List<ParkingBean> parkingBeanList;
    /**
     * Set from the page-1 reply in getList; getListMore returns at once while it is false.
     */
    private boolean loadMoreFlag = true;
    /**
     * The next page to ask for. getList resets it to 1 and each non-empty reply moves it on by
     * one, so getListMore always requests the page after the last one shown.
     */
    private int pageNum = 1;
    /**
     * True when no list request is running. getList cancels a running request, while getListMore
     * simply skips when this is false.
     */
    private boolean flag = true;
    /** The list request last sent, which a new query cancels. */
    private Disposable disposable;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View noDataLl;
    private ImageView logoutTextView;   //菜单
    /**
     * Menu panel toggled by logoutTextView and hidden again after either button of either
     * confirmation dialog.
     */
    private View dialogView;
    private TextView textView1;  //注销
    private TextView textView2;  //注销

    public static MainDeviceFragment newInstance() {
        return new MainDeviceFragment();
    }

    /**
     * The host must be MainActivity: the cast throws ClassCastException for any other context, and
     * activity is used for intents, resources and dialogs throughout.
     */
    @Override
    public void onAttach(@NonNull Context mContext) {
        super.onAttach(mContext);
        this.mContext = mContext;
        this.activity = (MainActivity) this.mContext;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_device;
    }

    @Override
    protected void initView(View v) {
        editText = v.findViewById(R.id.editText);
        searchTextView = v.findViewById(R.id.searchTextView);
        nameLl = v.findViewById(R.id.nameLl);
        merchantTextView = v.findViewById(R.id.merchantTextView);
        locationLl = v.findViewById(R.id.locationLl);
        parkingTextView = v.findViewById(R.id.parkingTextView);
        selectImageView = v.findViewById(R.id.selectImageView);

        recyclerView = v.findViewById(R.id.recyclerView);
        oneAdapter = new DeviceOneAdapter(mContext);
        twoAdapter = new DeviceTwoAdapter(mContext);

        logoutTextView = v.findViewById(R.id.logoutTextView);
        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);

        noDataLl = v.findViewById(R.id.noDataLl);

        dialogView = v.findViewById(R.id.dialogView);
        textView1 = v.findViewById(R.id.textView1);
        textView2 = v.findViewById(R.id.textView2);

        // initData runs only after every view field above is bound, because it registers listeners
        // on them straight away.
        initData();
    }

    private void initData() {

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing only reveals the search button; no request is sent until it is clicked.
                // Clearing the box hides the button and reloads at once with the current merchant
                // and parking filters, so the list returns to its unsearched state.
                imei = s.toString();
                if (s.length() > 0) {
                    searchTextView.setVisibility(View.VISIBLE);
                } else {
                    searchTextView.setVisibility(View.INVISIBLE);
                    getList(merchantId, parkingId);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchTextView.setOnClickListener(this);
        nameLl.setOnClickListener(this);
        locationLl.setOnClickListener(this);
        selectImageView.setOnClickListener(this);
        logoutTextView.setOnClickListener(this);
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);

        // Grid mode shows four devices per row; both managers are built once and swapped by
        // changedUi.
        gridLayoutManager = new GridLayoutManager(mContext, 4);
        linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

        // List rows have two actions: the row's own button reads a licence plate for that device's
        // imei, while tapping the row opens the detail screen.
        twoAdapter.setListener(new DeviceTwoAdapter.OnItemClickListener() {
            @Override
            public void onClick(DeviceBean item, int position) {
                lockReadLicencePlate(item.getImei());
            }

            @Override
            public void onItemClick(DeviceBean item, int position) {
                if (activity != null) {
                    activity.startActivity(new Intent(activity, DeviceDetailActivity.class).putExtra("id", item.getParkingLockId()));
                }
            }
        });

        // Grid cells only open the detail screen, passing the parking lock id under the key "id".
        oneAdapter.setListener((item, position) -> {
            if (activity != null) {
                activity.startActivity(new Intent(activity, DeviceDetailActivity.class).putExtra("id", item.getParkingLockId()));
            }
        });

        //获取设备列表数据
        getList("", "");

        // Tag 1 matches the initial grid mode (showType 1), and onClick reads the tag to pick the
        // next mode. The first list request just above is sent before merchantId is set below, so
        // it carries no merchant filter.
        selectImageView.setTag(1);

        // Role 2 is tied to its own department: the merchant picker is hidden, merchantId comes
        // from the saved user's deptId, and the parking list for it is loaded. Other roles must
        // pick a merchant first, so the merchant list is loaded instead.
        if (CommentUtil.getRole() == 2) {
            nameLl.setVisibility(View.GONE);
            if (SaveUtil.getUserInfo() != null) {
                merchantId = SaveUtil.getUserInfo().getDeptId();
            }
            parkingDataLoad();
        } else {
            nameLl.setVisibility(View.VISIBLE);
            merchantDataLoad();
        }


        // Pull-to-refresh reruns page 1 with the current filters; the spinner is stopped in
        // getList's onNext and onError.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            getList(merchantId, parkingId);
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // GridLayoutManager extends LinearLayoutManager, so this check passes in both
                // modes. canScrollVertically(1) is false once the bottom is reached, and every
                // scroll event there calls getListMore, whose flag and loadMoreFlag checks keep
                // repeats from stacking requests.
                if (rv.getLayoutManager() instanceof LinearLayoutManager) {
                    if (!rv.canScrollVertically(1)) {   //滑动到最底部了
                        getListMore(merchantId, parkingId);
                    }
                }
            }
        });

    }

    //商户列表
    private void merchantDataLoad() {
        // Only a successful reply stores the merchants; errors are ignored, leaving
        // merchantBeanList as it was.
        NetUtil.getInstance().createService(ApiService.class).merchantList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataBase<List<MerchantBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataBase<List<MerchantBean>> base) {
                        if (base.isOk()) {
                            merchantBeanList = base.getData();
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

    //车场列表
    private void parkingDataLoad() {
        // Parking lots are requested per merchant, so with no merchant chosen no request is sent.
        if (TextUtils.isEmpty(merchantId)) {
            return;
        }
        NetUtil.getInstance().createService(ApiService.class).parkingList(merchantId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataBase<List<ParkingBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataBase<List<ParkingBean>> base) {
                        if (base.isOk()) {
                            parkingBeanList = base.getData();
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

    @Override
    public void onClick(View v) {
        // Dispatches on the view id of the clicked control.
        int id = v.getId();
        if (id == R.id.searchTextView) {    //搜索
            getList(merchantId, parkingId);
        } else if (id == R.id.nameLl) {     //选择商户
            if (merchantBeanList != null && merchantBeanList.size() > 0) {
                List<String> list = new ArrayList<>();
                for (MerchantBean bean : merchantBeanList) {
                    list.add(bean.getDeptName());
                }
                // An extra first entry is inserted at position 0, so picker indexes are one ahead
                // of the beans: choosing index 3 selects merchantBeanList.get(2).
                list.add(0, activity.getResources().getString(R.string.name_msg_111));
                DialogUtil.showSelectView(activity, activity.getResources().getString(R.string.name_msg_11), list, modelIndex -> {
                    // Index 0 clears the merchant filter and shows the merchant prompt text again.
                    if (modelIndex == 0) {
                        merchantTextView.setText(activity.getResources().getString(R.string.name_msg_11));
                        merchantId = "";
                        parkingDataLoad();
                        getList(merchantId, "");
                    } else {
                        merchantTextView.setText(merchantBeanList.get(modelIndex - 1).getDeptName());
                        merchantId = merchantBeanList.get(modelIndex - 1).getDeptId();
                        parkingDataLoad();
                        getList(merchantId, "");
                    }
                    // Any parking choice belonged to the previous merchant, so it is reset; the
                    // getList calls above already passed an empty parking id to match.
                    parkingTextView.setText(activity.getResources().getString(R.string.name_msg_12));
                    parkingId = "";
                });
            }
        } else if (id == R.id.locationLl) {     //选择车场
            // Parking lots only exist under a merchant, so without one a toast is shown and no
            // picker opens.
            if (TextUtils.isEmpty(merchantId)) {
                ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_3));
                return;
            }
            if (parkingBeanList != null && parkingBeanList.size() > 0) {
                List<String> list = new ArrayList<>();
                for (ParkingBean bean : parkingBeanList) {
                    list.add(bean.getName());
                }
                // Same offset as the merchant picker: index 0 is the extra first entry and index n
                // selects parkingBeanList.get(n - 1).
                list.add(0, activity.getResources().getString(R.string.name_msg_111));
                DialogUtil.showSelectView(activity, activity.getResources().getString(R.string.name_msg_12), list, modelIndex -> {
                    if (modelIndex == 0) {
                        parkingTextView.setText(activity.getResources().getString(R.string.name_msg_12));
                        parkingId = "";
                    } else {
                        parkingTextView.setText(parkingBeanList.get(modelIndex - 1).getName());
                        parkingId = parkingBeanList.get(modelIndex - 1).getParkingId();
                    }
                    // A parking change keeps the current merchant filter and restarts at page 1.
                    getList(merchantId, parkingId);
                });
            }
        } else if (id == R.id.selectImageView) {    //切换视图
            // Tag 1 switches to list mode (2) and otherwise back to grid mode (1); the icon shown
            // is the one for the mode a further click would switch to.
            if ((int) selectImageView.getTag() == 1) {
                showType = 2;
                selectImageView.setTag(2);
                selectImageView.setImageResource(R.mipmap.m_code);
            } else {
                showType = 1;
                selectImageView.setTag(1);
                selectImageView.setImageResource(R.mipmap.m_list);
            }
            changedUi(showType);
        } else if (id == R.id.logoutTextView) {     //菜单
            // Clicking the menu icon shows the panel if hidden and hides it if shown.
            if (dialogView != null) {
                if (dialogView.getVisibility() == View.VISIBLE) {
                    dialogView.setVisibility(View.GONE);
                } else {
                    dialogView.setVisibility(View.VISIBLE);
                }
            }
        } else if (id == R.id.textView1) {    //注销
            // The right button confirms and calls logoutFun; the left button only closes the menu
            // panel.
            String title = activity.getResources().getString(R.string.dialog_msg_1);
            String msg = activity.getResources().getString(R.string.dialog_msg_2);
            String leftStr = activity.getResources().getString(R.string.name_msg_22);
            String rightStr = activity.getResources().getString(R.string.name_msg_23);
            DialogUtil.showTipDialog(activity, title, msg, leftStr, rightStr, new DialogUtil.OnDialogClickListener() {
                @Override
                public void onRight() {
                    dialogView.setVisibility(View.GONE);
                    logoutFun();
                }

                @Override
                public void onLeft() {
                    dialogView.setVisibility(View.GONE);
                }
            });
        }else if (id == R.id.textView2) {//ZX
            // Same confirmation flow as above with its own message; confirming calls zfFun.
            String title = activity.getResources().getString(R.string.dialog_msg_1);
            String msg = activity.getResources().getString(R.string.dialog_msg_6);
            String leftStr = activity.getResources().getString(R.string.name_msg_22);
            String rightStr = activity.getResources().getString(R.string.name_msg_23);
            DialogUtil.showTipDialog(activity, title, msg, leftStr, rightStr, new DialogUtil.OnDialogClickListener() {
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
        }
    }

    //切换视图
    private void changedUi(int type) {
        // Swapping both the layout manager and the adapter is needed because each mode has its own
        // adapter; the current list is handed over and redrawn, and it may still be null before
        // the first reply.
        if (type == 1) {
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(oneAdapter);
            oneAdapter.setList(list);
            oneAdapter.notifyDataSetChanged();
        } else {
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(twoAdapter);
            twoAdapter.setList(list);
            twoAdapter.notifyDataSetChanged();
        }
    }

    //获取设备列表数据请求
    private void getList(String deptId, String parkingId) {
        // A new query always starts from page 1.
        pageNum = 1;
        try {
            // Builds the JSON body for lockList: page number, a page size of 50 that getListMore
            // also uses, and the merchant and parking filters only when non-empty.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pageNum", pageNum);
            jsonObject.put("pageSize", 50);
            if (!TextUtils.isEmpty(deptId)) {
                jsonObject.put("deptId", deptId);
            }
            if (!TextUtils.isEmpty(parkingId)) {
                jsonObject.put("parkingId", parkingId);
            }
            if (!TextUtils.isEmpty("imei")) {
                jsonObject.put("imei", imei);
            }
            // Sent as an application/json body.
            RequestBody body = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json"));
            // A request still running is cancelled: its reply would not match this query or would
            // move pageNum on from this query's page 1.
            if (!flag && disposable != null) {
                disposable.dispose();
            }
            // Stays false until onNext or onError of this request, so getListMore waits while page
            // 1 is loading.
            flag = false;
            NetUtil.getInstance().createService(ApiService.class).lockList(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DataBase<NetListBean<DeviceBean>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Kept so the next getList call can cancel this request if it has not
                            // finished.
                            disposable = d;
                        }

                        @Override
                        public void onNext(DataBase<NetListBean<DeviceBean>> base) {
                            if (base.isOk()) {
                                NetListBean<DeviceBean> netBean = base.getData();
                                if (netBean != null) {
                                    // Page 1 replaces the whole list rather than appending to it.
                                    list = netBean.getList();
                                    changedUi(showType);
                                    // More pages exist while the rows covered so far are fewer
                                    // than the total: page 1, size 50, total 120 gives 50 < 120,
                                    // so loading more is allowed; page 3 would give 150, not below
                                    // 120, which stops it.
                                    loadMoreFlag = (netBean.getPageNum() * netBean.getPageSize()) < netBean.getTotal();
                                    if (list != null && list.size() > 0) {  //有数据
                                        if (noDataLl != null) {
                                            noDataLl.setVisibility(View.GONE);
                                        }
                                        // Page 1 is shown, so the next getListMore asks for page
                                        // 2; an empty reply leaves pageNum at 1.
                                        pageNum++;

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
                            } else {
                                if (noDataLl != null) {
                                    noDataLl.setVisibility(View.VISIBLE);
                                }
                            }
                            // Reached for both ok and not-ok replies, so a failed reply still
                            // allows the next request and stops the refresh spinner.
                            flag = true;
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A network failure shows the no-data view, even if older rows are
                            // still in the adapter.
                            flag = true;
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            if (noDataLl != null) {
                                noDataLl.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //滑动到最底部。加载更多
    private void getListMore(String deptId, String parkingId) {
        // loadMoreFlag comes from the page-1 reply in getList; while it is false no further page
        // is requested.
        if (!loadMoreFlag) {  //没有更多数据了
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // pageNum is the page after the last one shown, advanced by the previous non-empty
            // reply.
            jsonObject.put("pageNum", pageNum);
            jsonObject.put("pageSize", 50);
            if (!TextUtils.isEmpty(deptId)) {
                jsonObject.put("deptId", deptId);
            }
            if (!TextUtils.isEmpty(parkingId)) {
                jsonObject.put("parkingId", parkingId);
            }
            if (!TextUtils.isEmpty("imei")) {
                jsonObject.put("imei", imei);
            }
            RequestBody body = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json"));
            // Checked after the body is built: while any list request is running, a bottom-scroll
            // event is dropped instead of sending a duplicate.
            if (!flag) {
                return;
            }
            flag = false;
            NetUtil.getInstance().createService(ApiService.class).lockList(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DataBase<NetListBean<DeviceBean>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Stored so a later getList can cancel this page request too.
                            disposable = d;
                        }

                        @Override
                        public void onNext(DataBase<NetListBean<DeviceBean>> base) {
                            if (base.isOk()) {
                                NetListBean<DeviceBean> netBean = base.getData();
                                if (netBean != null) {
                                    List<DeviceBean> mList = netBean.getList();
                                    if (mList != null && mList.size() > 0) {    //有数据
                                        // The page number only moves on when the reply brought
                                        // rows, so an empty page is asked for again on the next
                                        // scroll.
                                        pageNum++;
                                        if (list != null && list.size() > 0) {
                                            list.addAll(mList);
                                        }
                                    }
                                    // Redraws through changedUi, which rebinds the whole list to
                                    // the current adapter.
                                    changedUi(showType);
                                }
                            }
                            flag = true;
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            flag = true;
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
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
     * Shared by logoutFun and zfFun: while either request is running, a second confirmation is
     * ignored.
     */
    private boolean logoutFlag = true;

    //注销接口
    private void logoutFun() {
        // Returns without a request while a previous one has not answered.
        if (!logoutFlag) {
            return;
        }
        logoutFlag = false;
        NetUtil.getInstance().createService(ApiService.class).logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataBase>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataBase dataBase) {
                        // Success and failure both end the session locally: the saved login is
                        // cleared, LoginActivity opens and the host activity finishes.
                        if (activity != null) {
                            SaveUtil.saveLogin(false);
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                            activity.finish();
                        }
                        // Reset in both onNext and onError so the guard does not stay closed.
                        logoutFlag = true;
                    }

                    @Override
                    public void onError(Throwable e) {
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

    //注销
    private void zfFun() {
        // Uses the same guard as logoutFun, so the two requests cannot overlap.
        if (!logoutFlag) {
            return;
        }
        logoutFlag = false;
        NetUtil.getInstance().createService(ApiService.class).zhuxiao()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataBase>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataBase dataBase) {
                        // As in logoutFun, the session ends locally whether or not the request
                        // succeeds.
                        if (activity != null) {
                            SaveUtil.saveLogin(false);
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                            activity.finish();
                        }
                        logoutFlag = true;
                    }

                    @Override
                    public void onError(Throwable e) {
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

    //读取车牌
    private CustomDialog customDialog;

    /**
     * Asks the device with this imei to read licence plates, showing a loading dialog until the
     * reply; the returned plates are shown in a dialog and errors as toasts.
     */
    private void lockReadLicencePlate(String imei) {
        // Kept in a field so either callback can dismiss it; a second call before the reply
        // replaces the reference.
        customDialog = DialogUtil.showLoadingView(activity, activity.getResources().getString(R.string.toast_msg_14));
        NetUtil.getInstance().createService(ApiService.class).lockReadLicencePlate(imei)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataBase<List<String>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataBase<List<String>> base) {
                        // An ok reply shows a success toast, then the plate dialog only if at
                        // least one plate came back.
                        if (base.isOk()) {
                            if (activity != null) {
                                ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_16));
                            }
                            if (base.getData() != null && base.getData().size() > 0) {
                                DialogUtil.showCarNumberView(activity, base.getData());
                            }
                        } else if (TextUtils.isEmpty(base.getMsg())) {
                            if (activity != null) {
                                ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_17));
                            }
                        } else {
                            if (activity != null) {
                                ToastUtil.showToast(activity, base.getMsg());
                            }
                        }
                        // Dismissed on every onNext path, after the toast and any plate dialog
                        // have been shown.
                        if (customDialog != null) {
                            customDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure shows the fixed failure text and closes the loading
                        // dialog.
                        if (activity != null) {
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


}
