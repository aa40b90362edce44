/*
 * Shows a paged list of orders from the ticketList endpoint, with four status tabs, a search box,
 * pull-to-refresh, loading of further pages on scroll, and a button that opens
 * CreateOrderActivity. loadData asks for page 1 and replaces the adapter's list, while
 * loadMoreData asks for the page in pageNum and appends it. Both share pageNum, loadMoreFlag, flag
 * and disposable. The status and imei filters are read each time a request is built, so a tab
 * click or search tap updates them first and then calls loadData. Requests run on the io scheduler
 * and every reply is handled on the main thread, where the views are changed.
 */
package com.fennorex.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import com.fennorex.app.activity.CreateOrderActivity;
import com.fennorex.app.activity.MainActivity;
import com.fennorex.app.activity.OrderDetailActivity;
import com.fennorex.app.adapter.OrderAdapter;
import com.fennorex.app.bean.NetListBean;
import com.fennorex.app.bean.OrderBean;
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

/**
 * The host must be a MainActivity, since onAttach casts its context to one and the adapter, tabs
 * and screen launches all use that reference.
 */
public class MainOrderFragment extends BaseFragment implements View.OnClickListener {
    private MainActivity activity;

    public static MainOrderFragment newInstance() {
        return new MainOrderFragment();
    }

    private TextView textView1, textView2, textView3, textView4;
    private TextView searchTextView;
    private EditText editText;
    private RecyclerView recyclerView;

    private OrderAdapter adapter;
    private View addLl;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View noDataLl;

    /**
     * Status filter for the list request; -1 leaves the status key out of the body, and the tabs
     * set it to -1, 1, 2 or 7.
     */
    private int status = -1;
    /**
     * Current text of the search box, updated on each keystroke; it is sent as the imei key only
     * when non-empty.
     */
    private String imei = "";
    /**
     * Next page for loadMoreData to request; loadData resets it to 1 and each non-empty reply adds
     * one, so after a reload with rows it is 2.
     */
    private int pageNum = 1;
    /**
     * True while no request is in flight. loadMoreData returns without sending while it is false;
     * loadData cancels the request in flight instead. Every onNext and onError sets it back to true.
     */
    private boolean flag = true;
    /** The list request last sent, so that a reload can cancel it. */
    private Disposable disposable;
    /**
     * Set only by loadData's reply as pageNum * pageSize < total; for example page 1 of size 50
     * with total 120 gives 50 < 120, true, while total 40 gives false and stops loadMoreData from
     * sending.
     */
    private boolean loadMoreFlag = true;

    /**
     * Keeps the context as the MainActivity that initView and the click handlers use; any other
     * host activity makes the cast throw ClassCastException.
     */
    @Override
    public void onAttach(@NonNull Context mContext) {
        super.onAttach(mContext);
        this.mContext = mContext;
        activity = (MainActivity) this.mContext;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_order;
    }

    /**
     * The views must be found before initData runs, because it registers listeners on them and
     * sends the first request.
     */
    @Override
    protected void initView(View view) {
        textView1 = view.findViewById(R.id.textView1);
        textView2 = view.findViewById(R.id.textView2);
        textView3 = view.findViewById(R.id.textView3);
        textView4 = view.findViewById(R.id.textView4);
        editText = view.findViewById(R.id.editText);
        searchTextView = view.findViewById(R.id.searchTextView);
        recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new OrderAdapter(activity);
        addLl = view.findViewById(R.id.addLl);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        noDataLl = view.findViewById(R.id.noDataLl);
        initData();
    }

    private void initData() {
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);
        textView3.setOnClickListener(this);
        textView4.setOnClickListener(this);
        searchTextView.setOnClickListener(this);
        addLl.setOnClickListener(this);
        // Typing only records the text and shows the search button; the list is queried when the
        // button is tapped, or at once when the box is cleared so the unfiltered list comes back.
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
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Opens the detail screen with the tapped order's id under the key ticketId.
        adapter.setListener((bean, position) -> {
            if (activity != null)
                activity.startActivity(new Intent(activity, OrderDetailActivity.class)
                        .putExtra("ticketId", bean.getId()));
        });
        // First load, with no status filter and an empty search.
        loadData();//拉取数据

        // Pull-to-refresh always restarts from page 1, in place of any request still in flight.
        swipeRefreshLayout.setOnRefreshListener(() -> loadData());
        // onScrolled fires on each scroll step, so loadMoreData can be called many times while the
        // bottom is in view; flag lets only one request through at a time, and loadMoreFlag stops
        // it when the first page already covered the total.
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
     * Reload from page 1 for callers outside the fragment, like the tabs do.
     */
    public void refreshData() {
        loadData();
    }

    /**
     * Each tab highlights itself, dims the other three, sets status and reloads from page 1; the
     * search button reloads with the current imei, and addLl opens CreateOrderActivity without
     * touching the list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView1:
                showTextUi(textView1, true);
                showTextUi(textView2, false);
                showTextUi(textView3, false);
                showTextUi(textView4, false);
                status = -1;
                loadData();
                break;
            case R.id.textView2:
                showTextUi(textView1, false);
                showTextUi(textView2, true);
                showTextUi(textView3, false);
                showTextUi(textView4, false);
                status = 1;
                loadData();
                break;
            case R.id.textView3:
                showTextUi(textView1, false);
                showTextUi(textView2, false);
                showTextUi(textView3, true);
                showTextUi(textView4, false);
                status = 2;
                loadData();
                break;
            case R.id.textView4:
                showTextUi(textView1, false);
                showTextUi(textView2, false);
                showTextUi(textView3, false);
                showTextUi(textView4, true);
                status = 7;
                loadData();
                break;
            case R.id.searchTextView:
                loadData();//刷新数据
                break;
            case R.id.addLl:
                if (activity != null) {
                    activity.startActivity(new Intent(activity, CreateOrderActivity.class));
                }
                break;
        }
    }

    /**
     * 切换工单状态的UI
     */
    private void showTextUi(TextView textView, boolean select) {
        if (textView != null) {
            // The selected tab gets color_333333 in bold and the rest color_666666 in normal
            // weight; activity must be attached because its resources are read here.
            textView.setTextColor(activity.getResources().getColor(select ? R.color.color_333333 : R.color.color_666666));
            textView.setTypeface(Typeface.defaultFromStyle(select ? Typeface.BOLD : Typeface.NORMAL));
        }
    }

    /**
     * 获取列表数据
     */
    private void loadData() {
        try {
            // Every reload starts over at page 1 with 50 items per page, whatever page
            // loadMoreData had reached.
            pageNum = 1;
            JSONObject object = new JSONObject();
            object.put("pageNum", pageNum);
            object.put("pageSize", 50);
            // -1 stands for all statuses, so the key is left out rather than sent.
            if (status != -1) {
                object.put("status", status);
            }
            // TextUtils.isEmpty is true for both null and "", so an empty search sends no imei
            // key.
            if (!TextUtils.isEmpty(imei)) {
                object.put("imei", imei);
            }
            RequestBody requestBody = RequestBody.create(object.toString(), MediaType.parse("application/json"));
            // A reload cancels a request still in flight, whose reply would not match the new
            // filters or would move pageNum on from this reload's page 1.
            if (!flag && disposable != null) disposable.dispose();
            // Marks a request in flight, which makes loadMoreData return until this reply or its
            // error sets flag back.
            flag = false;
            // The request is made on the io scheduler and its callbacks run on the main thread, so
            // the handlers below can change views directly.
            NetUtil.getInstance()
                    .createService(ApiService.class)
                    .ticketList(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DataBase<NetListBean<OrderBean>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // onSubscribe runs during subscribe, so disposable already refers to
                            // this request before any later loadData can try to cancel it.
                            disposable = d;
                        }

                        @Override
                        public void onNext(DataBase<NetListBean<OrderBean>> listDataBase) {
                            if (listDataBase.isOk()) {
                                NetListBean<OrderBean> bean = listDataBase.getData();
                                if (bean != null) {
                                    loadMoreFlag = (bean.getPageNum() * bean.getPageSize()) < bean.getTotal();
                                    List<OrderBean> list = bean.getList();
                                    if (adapter != null) {
                                        // Replaces rather than appends the adapter's contents, so
                                        // rows from the previous filter are dropped even when list
                                        // is null or empty.
                                        adapter.setList(list);
                                        adapter.notifyDataSetChanged();
                                    }
                                    // noDataLl is hidden only when rows arrived; it is shown for
                                    // an empty list, a reply without data, a reply that is not ok,
                                    // and on error.
                                    if (list != null && list.size() > 0) {
                                        if (noDataLl != null)
                                            noDataLl.setVisibility(View.GONE);
                                        // After a non-empty page 1 the next loadMoreData asks for
                                        // page 2; an empty page leaves pageNum at 1.
                                        pageNum++;
                                    } else {
                                        if (noDataLl != null)
                                            noDataLl.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (noDataLl != null)
                                        noDataLl.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (noDataLl != null)
                                    noDataLl.setVisibility(View.VISIBLE);
                            }
                            // Set back only after the list and empty state are updated, which lets
                            // loadMoreData send again; the spinner is also stopped for loads
                            // started by taps, where it was not running.
                            flag = true;
                            if (swipeRefreshLayout != null)
                                swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the rows already in the adapter stay, pageNum is
                            // unchanged, and the empty-state view is made visible.
                            flag = true;
                            if (swipeRefreshLayout != null)
                                swipeRefreshLayout.setRefreshing(false);
                            if (noDataLl != null)
                                noDataLl.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (JSONException e) {
            // A JSONException is thrown before flag changes, so no request is sent and flag keeps
            // its value.
            e.printStackTrace();
        }
    }

    /**
     * Requests the page in pageNum with the same filters as loadData and appends it; it sends
     * nothing when loadMoreFlag is false or a request is in flight.
     */
    private void loadMoreData() {
        if (!loadMoreFlag) return;
        try {
            JSONObject object = new JSONObject();
            object.put("pageNum", pageNum);
            object.put("pageSize", 50);
            if (status != -1) {
                object.put("status", status);
            }
            if (!TextUtils.isEmpty(imei)) {
                object.put("imei", imei);
            }
            RequestBody requestBody = RequestBody.create(object.toString(), MediaType.parse("application/json"));
            // Unlike loadData, a call made while a request is in flight is dropped rather than
            // cancelling that request.
            if (!flag) return;
            flag = false;
            NetUtil.getInstance()
                    .createService(ApiService.class)
                    .ticketList(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DataBase<NetListBean<OrderBean>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(DataBase<NetListBean<OrderBean>> listDataBase) {
                            if (listDataBase.isOk()) {
                                NetListBean<OrderBean> bean = listDataBase.getData();
                                if (bean != null) {
                                    List<OrderBean> list = bean.getList();
                                    if (list != null && list.size() > 0) {
                                        // With pageNum 2 a non-empty reply moves it to 3; an empty
                                        // list leaves it at 2, so the next bottom scroll asks for
                                        // the same page.
                                        pageNum++;
                                        if (adapter != null) {
                                            List<OrderBean> beans = adapter.getList();
                                            // The new rows are added to the adapter's own list and
                                            // set back only when it already holds rows; pageNum
                                            // has moved on in either case.
                                            if (beans != null && beans.size() > 0) {
                                                beans.addAll(list);
                                                adapter.setList(beans);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }
                            }
                            // A page reply changes neither noDataLl nor loadMoreFlag.
                            flag = true;
                            if (swipeRefreshLayout != null)
                                swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // pageNum stays as it is, so the next scroll to the bottom retries the
                            // same page.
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
}
