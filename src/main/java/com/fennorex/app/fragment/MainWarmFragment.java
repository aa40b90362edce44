/*
 * Shows a paged list of device alerts from the deviceAlertList endpoint, with a search box that
 * filters by imei, pull-to-refresh and loading of further pages on scroll. loadData asks for page
 * 1 and replaces the adapter's list, while loadMoreData asks for the page in pageNum and appends
 * it; both share pageNum, loadMoreFlag, flag and disposable. The imei field is read each time a
 * request is built, so the search button only has to call loadData after typing has updated it.
 * Requests run on the io scheduler and replies are handled on the main thread. Tapping a row opens
 * WarmDetailActivity with the whole alert bean.
 */
package com.fennorex.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fennorex.app.BaseFragment;
import com.fennorex.app.R;
import com.fennorex.app.activity.MainActivity;
import com.fennorex.app.activity.WarmDetailActivity;
import com.fennorex.app.adapter.WarmAdapter;
import com.fennorex.app.bean.NetListBean;
import com.fennorex.app.bean.WarmBean;
import com.fennorex.app.http.ApiService;
import com.fennorex.app.http.DataBase;
import com.fennorex.app.http.NetUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MainWarmFragment extends BaseFragment implements View.OnClickListener {
    private MainActivity activity;

    public static MainWarmFragment newInstance() {
        return new MainWarmFragment();
    }

    private EditText editText;
    private TextView searchTextView;
    private RecyclerView recyclerView;
    private WarmAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Search text, updated on each keystroke and sent as imei only when non-empty.
     */
    private String imei = "";
    /**
     * Set by loadData's reply as pageNum * pageSize < total; for example 1 * 50 < 30 is false, so
     * a single short page turns paging off until the next reload.
     */
    private boolean loadMoreFlag = true;
    /**
     * Next page for loadMoreData; loadData resets it to 1 and each non-empty reply advances it.
     */
    private int pageNum = 1;
    /**
     * True while no request is in flight. loadMoreData returns without sending while it is false,
     * and loadData cancels the request in flight instead. Every onNext and onError restores it.
     */
    private boolean flag = true;
    /** The list request last sent, so that a reload can cancel it. */
    private Disposable disposable;

    /**
     * Casts the context to MainActivity, which the adapter and row clicks use; any other host
     * activity makes the cast throw ClassCastException.
     */
    @Override
    public void onAttach(@NonNull Context mContext) {
        super.onAttach(mContext);
        this.mContext = mContext;
        activity = (MainActivity) this.mContext;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_warm;
    }

    /**
     * The views must be found before initData, which registers listeners on them and sends the
     * first request.
     */
    @Override
    protected void initView(View view) {
        editText = view.findViewById(R.id.editText);
        searchTextView = view.findViewById(R.id.searchTextView);
        recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new WarmAdapter(activity);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        initData();
    }

    private void initData() {
        // Typing records imei and shows the search button; only clearing the box reloads at once,
        // which brings back the unfiltered list.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                imei = s.toString();
                if (s.length() > 0) {
                    searchTextView.setVisibility(View.VISIBLE);
                } else {
                    searchTextView.setVisibility(View.INVISIBLE);
                    loadData();//重新刷新数据
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchTextView.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // The tapped WarmBean itself goes into the intent under the key bean, rather than an id.
        adapter.setListener((bean, position) -> {
            if (activity != null)
                activity.startActivity(new Intent(activity, WarmDetailActivity.class)
                        .putExtra("bean", bean));
        });
        // First load with an empty search, so no imei key is sent.
        loadData();//拉取数据

        // Pull-to-refresh restarts from page 1, in place of any request still in flight.
        swipeRefreshLayout.setOnRefreshListener(() -> loadData());
        // onScrolled fires on each scroll step while the bottom is in view; flag lets only one
        // page request through at a time.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //判断【recyclerView是否滑动到底部】， 即无法再往下滑动
                if (!recyclerView.canScrollVertically(1)) {
                    loadMoreData();
                }
            }
        });
    }

    /**
     * Only the search button is registered with this listener, so any other id falls through.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchTextView:
                loadData();//刷新数据
                break;
        }
    }

    /**
     * 获取列表数据
     */
    private void loadData() {
        try {
            // Each reload restarts at page 1 with 50 rows per page.
            pageNum = 1;
            JSONObject object = new JSONObject();
            object.put("pageNum", pageNum);
            object.put("pageSize", 50);
            // isEmpty covers both null and "", and in either case the imei key is left out.
            if (!TextUtils.isEmpty(imei)) {
                object.put("imei", imei);
            }
            RequestBody requestBody = RequestBody.create(object.toString(), MediaType.parse("application/json"));
            // A reload cancels a request still in flight, whose reply would not match the new
            // search or would move pageNum on from this reload's page 1.
            if (!flag && disposable != null) disposable.dispose();
            // Blocks loadMoreData until this reply or its error resets flag.
            flag = false;
            NetUtil.getInstance()
                    .createService(ApiService.class)
                    .deviceAlertList(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DataBase<NetListBean<WarmBean>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Called during subscribe, so disposable refers to this request before
                            // another reload can dispose it.
                            disposable = d;
                        }

                        @Override
                        public void onNext(DataBase<NetListBean<WarmBean>> listDataBase) {
                            if (listDataBase.isOk()) {
                                NetListBean<WarmBean> bean = listDataBase.getData();
                                if (bean != null) {
                                    loadMoreFlag = (bean.getPageNum() * bean.getPageSize()) < bean.getTotal();
                                    List<WarmBean> list = bean.getList();
                                    if (adapter != null) {
                                        // Replaces the whole list, so rows from the earlier search
                                        // disappear even when the new list is empty or null.
                                        adapter.setList(list);
                                        adapter.notifyDataSetChanged();
                                    }
                                    // After a non-empty page 1, pageNum becomes 2 for the next
                                    // loadMoreData.
                                    if (list != null && list.size() > 0) {
                                        pageNum++;
                                    }
                                }
                            }
                            // Restored after the adapter is updated; the refresh spinner is
                            // stopped whether or not a pull started this load.
                            flag = true;
                            if (swipeRefreshLayout != null)
                                swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Only flag and the spinner are reset; the rows shown and pageNum stay
                            // as they were.
                            flag = true;
                            if (swipeRefreshLayout != null)
                                swipeRefreshLayout.setRefreshing(false);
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
     * Requests the page in pageNum with the current imei and appends it; it returns without
     * sending when loadMoreFlag is false or a request is in flight.
     */
    private void loadMoreData() {
        if (!loadMoreFlag) return;
        try {
            JSONObject object = new JSONObject();
            object.put("pageNum", pageNum);
            object.put("pageSize", 50);
            if (!TextUtils.isEmpty(imei)) {
                object.put("imei", imei);
            }
            RequestBody requestBody = RequestBody.create(object.toString(), MediaType.parse("application/json"));
            // Drops the call rather than cancelling the request in flight, as loadData does.
            if (!flag) return;
            flag = false;
            NetUtil.getInstance()
                    .createService(ApiService.class)
                    .deviceAlertList(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DataBase<NetListBean<WarmBean>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(DataBase<NetListBean<WarmBean>> listDataBase) {
                            if (listDataBase.isOk()) {
                                NetListBean<WarmBean> bean = listDataBase.getData();
                                if (bean != null) {
                                    List<WarmBean> list = bean.getList();
                                    if (list != null && list.size() > 0) {
                                        if (adapter != null) {
                                            List<WarmBean> beans = adapter.getList();
                                            // Adds the new rows to the list that adapter.getList
                                            // returns and sets it back before redrawing.
                                            beans.addAll(list);
                                            adapter.setList(beans);
                                            adapter.notifyDataSetChanged();
                                        }
                                        // With pageNum 3, a non-empty page moves it to 4; an empty
                                        // page leaves it at 3, so the next bottom scroll asks for
                                        // page 3 again.
                                        pageNum++;
                                    }
                                }
                            }
                            flag = true;
                            if (swipeRefreshLayout != null)
                                swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // pageNum is not changed, so a later scroll retries the same page.
                            flag = true;
                            if (swipeRefreshLayout != null)
                                swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (JSONException e) {
            // No request is sent and flag keeps its value.
            e.printStackTrace();
        }
    }
}
