/*
 * Shows a six-tile statistics summary inside MainActivity. initView finds the tiles, sizes each
 * one as a square one third of the screen width left after 64dp, fetches the counts from tjData
 * and fills six text views. Two links open WebActivity with type 1 or type 2. The request runs
 * once per view creation. Errors and not-ok replies leave the texts as they were.
 */
package com.fennorex.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennorex.app.BaseFragment;
import com.fennorex.app.R;
import com.fennorex.app.activity.MainActivity;
import com.fennorex.app.activity.WebActivity;
import com.fennorex.app.bean.TjDataBean;
import com.fennorex.app.http.ApiService;
import com.fennorex.app.http.DataBase;
import com.fennorex.app.http.NetUtil;
import com.fennorex.app.util.DeviceUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 首页数据统计
 */
public class MainDataFragment extends BaseFragment {

    /**
     * Set in onAttach by casting the context, so hosting this fragment in another activity type
     * throws ClassCastException.
     */
    private MainActivity activity;
    private LinearLayout ll1, ll2, ll3, ll4, ll5, ll6;
    private TextView textView1, textView2, textView3, textView4, textView5, textView6, textViewOne, textViewTwo;

    public static MainDataFragment newInstance() {
        return new MainDataFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_data;
    }

    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        this.mContext = mContext;
        activity = (MainActivity) mContext;
    }

    @Override
    protected void initView(View view) {
        ll1 = (LinearLayout) view.findViewById(R.id.ll1);
        ll2 = (LinearLayout) view.findViewById(R.id.ll2);
        ll3 = (LinearLayout) view.findViewById(R.id.ll3);
        ll4 = (LinearLayout) view.findViewById(R.id.ll4);
        ll5 = (LinearLayout) view.findViewById(R.id.ll5);
        ll6 = (LinearLayout) view.findViewById(R.id.ll6);

        textView1 = (TextView) view.findViewById(R.id.textView1);
        textView2 = (TextView) view.findViewById(R.id.textView2);
        textView3 = (TextView) view.findViewById(R.id.textView3);
        textView4 = (TextView) view.findViewById(R.id.textView4);
        textView5 = (TextView) view.findViewById(R.id.textView5);
        textView6 = (TextView) view.findViewById(R.id.textView6);

        textViewOne = (TextView) view.findViewById(R.id.textViewOne);
        textViewTwo = (TextView) view.findViewById(R.id.textViewTwo);

        // Example: with a 1080px-wide screen and dp2px returning 192, each tile gets (1080 - 192)
        // / 3 = 296px. Integer division drops any remainder.
        int width = (DeviceUtils.deviceWidth(activity) - DeviceUtils.dp2px(activity, 64.0F)) / 3;

        setSquareSize(width, ll1);
        setSquareSize(width, ll2);
        setSquareSize(width, ll3);
        setSquareSize(width, ll4);
        setSquareSize(width, ll5);
        setSquareSize(width, ll6);

        // Starts the fetch. The reply is delivered on the main thread through observeOn.
        loadData();

        textViewOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    // The two links differ only in the type extra they pass to WebActivity.
                    activity.startActivity(new Intent(activity, WebActivity.class).putExtra("type", 1));
                }
            }
        });

        textViewTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.startActivity(new Intent(activity, WebActivity.class).putExtra("type", 2));
                }
            }
        });
    }

    /**
     * Changes the existing params in place, so each tile must already carry
     * LinearLayout.LayoutParams or the cast fails. requestLayout makes the new size take effect.
     */
    private void setSquareSize(int width, LinearLayout linearLayout) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        linearLayout.requestLayout();
    }

    private void loadData() {
        NetUtil.getInstance().createService(ApiService.class)
                .tjData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataBase<TjDataBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataBase<TjDataBean> dataBean) {
                        // Only an ok reply updates the tiles. A not-ok reply is dropped and the
                        // tiles keep their current text.
                        if (dataBean.isOk()) {
                            TjDataBean tjDataBean = dataBean.getData();
                            showUi(tjDataBean);
                        }
                    }

                    // Errors are ignored, with no retry and no message.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fills the tiles in a fixed order: total, online, offline, alert devices, alert records,
     * parking. A null bean changes nothing.
     */
    private void showUi(TjDataBean tjDataBean) {
        if (tjDataBean != null) {
            setValue(textView1, tjDataBean.getTotal());
            setValue(textView2, tjDataBean.getOnline());
            setValue(textView3, tjDataBean.getOffline());
            setValue(textView4, tjDataBean.getAlertDevice());
            setValue(textView5, tjDataBean.getAlertRecord());
            setValue(textView6, tjDataBean.getParking());
        }
    }

    /**
     * Null views are skipped. The value is shown as given, so a null string shows an empty text.
     */
    private void setValue(TextView textView, String s) {
        if (textView != null) {
            textView.setText(s);
        }
    }

}
