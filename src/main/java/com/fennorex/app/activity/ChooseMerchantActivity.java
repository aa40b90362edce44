/*
 * Loads the merchant list from merchantList, lets the user pick one row, then opens
 * ChooseParkingActivity with the picked merchantId. initView binds the views and calls initData,
 * which sets the click listeners, loads the list once and reloads it on swipe-refresh. A row tap
 * records the row index for highlighting in the adapter and keeps its deptId as merchantId. The
 * next button will not move on until a row has been picked.
 */
package com.fennorex.app.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fennorex.app.BaseActivity;
import com.fennorex.app.R;
import com.fennorex.app.adapter.ChooseMerchantAdapter;
import com.fennorex.app.bean.MerchantBean;
import com.fennorex.app.http.ApiService;
import com.fennorex.app.http.DataBase;
import com.fennorex.app.http.NetUtil;
import com.fennorex.app.util.ToastUtil;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 选择商户
 *
 */
public class ChooseMerchantActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this in initView. It is used as the context for the adapter, the toasts and the next
     * screen's intent.
     */
    private ChooseMerchantActivity activity;

    //返回按钮
    private ImageView backImageView;
    private EditText editText;
    //搜索
    private TextView searchTextView;
    //无数据
    private View noDataLl;
    //列表
    private RecyclerView recyclerView;
    /**
     * Holds the merchant rows and the selected index, which the tap listener sets.
     */
    private ChooseMerchantAdapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    //下一步
    private TextView commitTextView;
    //选定的商户
    private String merchantId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_merchant;
    }

    @Override
    protected void initView() {
        activity = this;
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();

        backImageView = findViewById(R.id.backImageView);
        editText = findViewById(R.id.editText);
        searchTextView = findViewById(R.id.searchTextView);
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new ChooseMerchantAdapter(activity);
        commitTextView=findViewById(R.id.commitTextView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        noDataLl = findViewById(R.id.noDataLl);

        initData();
    }

    private void initData() {

        backImageView.setOnClickListener(this);
        searchTextView.setOnClickListener(this);
        commitTextView.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Records the index, redraws the whole list so the highlight moves, and keeps the row's
        // deptId as the merchantId passed to the next screen.
        adapter.setListener((data, position) -> {
            adapter.setIndex(position);
            adapter.notifyDataSetChanged();
            merchantId=data.getDeptId();
        });

        loadData();
        // A pull-to-refresh repeats the same request. The selected merchantId is kept across
        // reloads.
        swipeRefreshLayout.setOnRefreshListener(() -> loadData());
    }

    /**
     * Requests the merchant list on the io scheduler and handles the result on the main thread,
     * where it updates the empty view, the adapter and the refresh spinner.
     */
    private void loadData() {
        NetUtil.getInstance()
                .createService(ApiService.class)
                .merchantList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataBase<List<MerchantBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataBase<List<MerchantBean>> listDataBase) {

                        if (listDataBase.isOk()) {
                            // Only a non-empty list replaces the adapter data. An empty list or a
                            // failed result just shows the empty view and leaves any earlier rows
                            // in the adapter.
                            if (listDataBase.getData() != null && listDataBase.getData().size() > 0) {
                                if (noDataLl != null) {
                                    noDataLl.setVisibility(View.GONE);
                                }
                                if (adapter != null) {
                                    adapter.setList(listDataBase.getData());
                                    adapter.notifyDataSetChanged();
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
                        // Stops the refresh spinner whatever the result, and onError does the
                        // same.
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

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
                // merchantId stays empty until a row is tapped, so pressing next before that only
                // shows a toast.
                if (TextUtils.isEmpty(merchantId)) {
                    ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_8));
                } else {
                    if (activity != null) {
                        // ChooseParkingActivity reads this extra in its initData and uses it to
                        // query its list.
                        activity.startActivity(new Intent(activity, ChooseParkingActivity.class)
                                .putExtra("merchantId",merchantId));
                    }
                }
                break;
        }
    }
}
