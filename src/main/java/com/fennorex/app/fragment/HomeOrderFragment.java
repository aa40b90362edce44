/*
 * Lists work orders on the home screen, filtered by a status tab and an optional IMEI search, and
 * opens OrderDetailActivity for the tapped order. Every load path goes through loadData: the first
 * view, pull to refresh, a tab tap, a search tap and refreshData. loadData always asks for page 1
 * with 50 rows and hands the whole result to the adapter. It shares flag and disposable with the
 * request observer, so a newer load cancels an older one, and onDestroyView cancels the last one.
 * The empty-state view is shown when the request fails, the reply is not ok, or the reply holds no
 * orders.
 */
package com.fennorex.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fennorex.app.BaseFragment;
import com.fennorex.app.R;
import com.fennorex.app.activity.HomeActivity;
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
 * 首页工单管理
 */
public class HomeOrderFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach. The adapter and showTextUi both use it, so onAttach must run before
     * initView.
     */
    private HomeActivity activity;

    private TextView textView1, textView2, textView3, textView4, searchTextView;
    private RecyclerView recyclerView;
    private OrderAdapter adapter;
    private EditText editText;
    private SwipeRefreshLayout swipeRefreshLayout;
    //没数据
    private View noDataLl;

    /**
     * Written by the tab handlers: -1, 1, 2 or 7. Only -1 leaves the status field out of the
     * request.
     */
    private int status = -1;//-1全部
    /**
     * loadData resets this to 1 each time and nothing here advances it, so only the first page is
     * ever requested.
     */
    private int pageNum = 1;
    /**
     * True when no ticketList request is pending. While it is false, loadData cancels that request.
     */
    private boolean flag = true;
    /** The ticketList request last sent, cancelled by a new load and when the view goes. */
    private Disposable disposable;

    public static HomeOrderFragment newInstance() {
        return new HomeOrderFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_order;
    }

    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        this.mContext = mContext;
        activity = (HomeActivity) mContext;
    }

    @Override
    protected void initView(View view) {
        textView1 = (TextView) view.findViewById(R.id.textView1);
        textView2 = (TextView) view.findViewById(R.id.textView2);
        textView3 = (TextView) view.findViewById(R.id.textView3);
        textView4 = (TextView) view.findViewById(R.id.textView4);
        editText = (EditText) view.findViewById(R.id.editText);
        searchTextView = (TextView) view.findViewById(R.id.searchTextView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Created here and attached to the RecyclerView in initData. loadData null-checks it
        // before filling it.
        adapter = new OrderAdapter(activity);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        noDataLl = view.findViewById(R.id.noDataLl);
        initData();
    }

    private void initData() {
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);
        textView3.setOnClickListener(this);
        textView4.setOnClickListener(this);
        searchTextView.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The search button shows only while the box has text. INVISIBLE keeps its space in
            // the layout.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    searchTextView.setVisibility(View.VISIBLE);
                } else {
                    searchTextView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Each row tap opens the detail screen and passes the order id under the ticketId extra.
        adapter.setListener((bean, position) -> {
            if (activity != null) {
                activity.startActivity(new Intent(activity, OrderDetailActivity.class)
                        .putExtra("ticketId", bean.getId()));
            }
        });
        // The first load runs as soon as the view is set up. Pull to refresh reuses the same call,
        // and the reply turns the spinner off.
        loadData();
        swipeRefreshLayout.setOnRefreshListener(() -> loadData());
    }

    /**
     * Lets the host reload the list, in place of any request still pending.
     */
    public void refreshData() {
        loadData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textView1:
                // Each tab darkens and bolds itself, resets the other three, stores its status and
                // reloads. Any search text still applies.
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
            // Search reloads with the current tab's status plus the typed text as imei.
            case R.id.searchTextView:
                loadData();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply after this would fill views that are gone; initView loads again with a new view.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Selected tabs use color_333333 in bold, and the others use color_666666 in normal weight. A
     * null view is skipped.
     */
    private void showTextUi(TextView textView, boolean select) {
        if (textView != null) {
            textView.setTextColor(activity.getResources().getColor(select ? R.color.color_333333 : R.color.color_666666));
            textView.setTypeface(Typeface.defaultFromStyle(select ? Typeface.BOLD : Typeface.NORMAL));
        }
    }

    private void loadData() {
        try {
            // Example: on the third tab with 123 typed in the box, the body carries pageNum 1,
            // pageSize 50, status 2 and imei "123". On the first tab with an empty box, it carries
            // only pageNum and pageSize.
            pageNum = 1;
            JSONObject object = new JSONObject();
            object.put("pageNum", pageNum);
            object.put("pageSize", 50);
            if (status != -1) {
                object.put("status", status);
            }
            if (editText.length() > 0) {
                object.put("imei", editText.getText().toString());
            }
            // Sends the fields as a JSON request body.
            RequestBody requestBody = RequestBody.create(object.toString(), MediaType.parse("application/json"));
            // A tab tap during a pending request cancels it, so the list follows the tab last
            // tapped.
            if (!flag && disposable != null) {
                disposable.dispose();
            }
            // Cleared only after any older request is cancelled. The observer sets it back to true
            // when this request ends.
            flag = false;
            NetUtil.getInstance().createService(ApiService.class)
                    .ticketList(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DataBase<NetListBean<OrderBean>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Stored as soon as the request subscribes and before any reply, so a
                            // tap that comes before the reply can cancel it.
                            disposable = d;
                        }

                        @Override
                        public void onNext(DataBase<NetListBean<OrderBean>> dataBean) {
                            // A not-ok reply, null data, and a null or empty list all show the
                            // empty view. When data is present, the adapter receives its list even
                            // if that list is null or empty.
                            if (dataBean.isOk()) {
                                NetListBean<OrderBean> data = dataBean.getData();
                                if (data != null) {
                                    List<OrderBean> list = data.getList();
                                    if (adapter != null) {
                                        adapter.setList(list);
                                        adapter.notifyDataSetChanged();
                                    }
                                    if (list != null && list.size() > 0) {
                                        if (noDataLl != null)
                                            noDataLl.setVisibility(View.GONE);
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
                            // Marks no request as pending and stops the refresh spinner, whatever
                            // the reply held.
                            flag = true;
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An error ends the load the same way a reply does and leaves the
                            // adapter's previous list as it was.
                            flag = true;
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            if (noDataLl != null)
                                noDataLl.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (JSONException e) {
            // A JSON failure is only logged. No request is sent, and flag keeps its previous
            // value.
            e.printStackTrace();
        }
    }
}
