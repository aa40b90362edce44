/*
 * Loads the parking spaces for the merchantId passed in by ChooseMerchantActivity, lets the user
 * pick one, then opens DeviceTestActivity with both merchantId and parkingId. initView binds the
 * views and calls initData, which reads the extra, sets the listeners, loads once and reloads on
 * swipe-refresh. A row tap keeps that row's parkingId and moves the adapter's highlight to it.
 */
package com.fennorex.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fennorex.app.BaseActivity;
import com.fennorex.app.R;
import com.fennorex.app.adapter.ChooseParkingAdapter;
import com.fennorex.app.bean.ParkingBean;
import com.fennorex.app.http.ApiService;
import com.fennorex.app.http.DataBase;
import com.fennorex.app.http.NetUtil;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 选择车位
 *
 */
public class ChooseParkingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this in initView and used as the context for the adapter and the next screen's
     * intent.
     */
    private ChooseParkingActivity activity;

    //返回按钮
    private ImageView backImageView;
    private EditText editText;
    //搜索
    private TextView searchTextView;
    //无数据
    private View noDataLl;
    //列表
    private RecyclerView recyclerView;
    private ChooseParkingAdapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    //下一步
    private TextView commitTextView;
    //选定的车位
    private String parkingId;

    /**
     * Read from the intent in initData. It is the argument of parkingList and is forwarded to
     * DeviceTestActivity.
     */
    private String merchantId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_parking;
    }

    @Override
    protected void initView() {
        activity = this;
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();

        backImageView = findViewById(R.id.backImageView);
        editText = findViewById(R.id.editText);
        searchTextView = findViewById(R.id.searchTextView);
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new ChooseParkingAdapter(activity);
        commitTextView=findViewById(R.id.commitTextView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        noDataLl = findViewById(R.id.noDataLl);

        initData();
    }

    private void initData() {
        // Null when the extra is missing. It is passed as it stands to parkingList on every load.
        merchantId = getIntent().getStringExtra("merchantId");

        backImageView.setOnClickListener(this);
        searchTextView.setOnClickListener(this);
        commitTextView.setOnClickListener(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Stores the tapped row's parkingId, then moves the highlight and redraws the list.
        adapter.setListener((data, position) -> {
            parkingId=data.getParkingId();
            adapter.setIndex(position);
            adapter.notifyDataSetChanged();
        });

        loadData();
        // Pull-to-refresh runs the same query for the same merchantId, and the chosen parkingId is
        // kept.
        swipeRefreshLayout.setOnRefreshListener(() -> loadData());
    }

    /**
     * Requests the parking list on the io scheduler and handles the result on the main thread,
     * updating the empty view, the adapter and the refresh spinner.
     */
    private void loadData() {
        NetUtil.getInstance()
                .createService(ApiService.class)
                .parkingList(merchantId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataBase<List<ParkingBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataBase<List<ParkingBean>> listDataBase) {
                        // On an ok result the adapter always gets the returned data, even an empty
                        // list or null, so earlier rows are replaced. A result that is not ok only
                        // shows the empty view.
                        if (listDataBase.isOk()) {
                            if (listDataBase.getData() != null && listDataBase.getData().size() > 0) {
                                if (noDataLl != null) {
                                    noDataLl.setVisibility(View.GONE);
                                }
                            } else {
                                if (noDataLl != null) {
                                    noDataLl.setVisibility(View.VISIBLE);
                                }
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
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error stops the spinner and shows the empty view, but leaves
                        // the rows already shown in the adapter.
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
                // Unlike the merchant screen, this does not check parkingId, so it is sent as null
                // when no row has been tapped.
                if (activity != null) {
                    activity.startActivity(new Intent(activity, DeviceTestActivity.class)
                            .putExtra("merchantId",merchantId)
                            .putExtra("parkingId",parkingId));
                }
                break;
        }
    }
}
