/*
 * Shows one alarm record passed in by the caller and lets the user create an order from it.
 * initData reads a WarmBean from the intent extra "bean" and fills in the IMEI, department,
 * parking lot, parking place and alert reason. The create button hands the same bean to
 * CreateOrderActivity under the same key.
 */
package com.fennorex.app.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennorex.app.BaseActivity;
import com.fennorex.app.R;
import com.fennorex.app.bean.WarmBean;
import com.gyf.immersionbar.ImmersionBar;

/**
 * 报警
 */
public class WarmDetailActivity extends BaseActivity implements View.OnClickListener {


    private WarmDetailActivity activity;

    private ImageView backImageView;
    private TextView createTextView;

    private TextView imeiTextView;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;

    /**
     * Set once in initData from the intent and reused by the create-order click.
     */
    private WarmBean bean;

    @Override
    protected void initView() {
        activity = WarmDetailActivity.this;
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
        backImageView = findViewById(R.id.backImageView);
        createTextView = findViewById(R.id.createTextView);
        imeiTextView = findViewById(R.id.imeiTextView);
        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);
        textView3 = findViewById(R.id.textView3);
        textView4 = findViewById(R.id.textView4);
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_warm_detail;
    }

    private void initData() {
        // The caller must supply this extra, because the lines below read from the bean without a
        // null check.
        bean = getIntent().getParcelableExtra("bean");

        backImageView.setOnClickListener(this);
        createTextView.setOnClickListener(this);

        imeiTextView.setText("IMEI：" + bean.getDeviceId());
        textView1.setText(bean.getDeptName());
        // A null or empty parking name falls back to the name_msg_120 string, and the parking
        // place name does the same below; department and alert reason are shown as given.
        if (TextUtils.isEmpty(bean.getParkingName())) {
            textView2.setText(activity.getResources().getString(R.string.name_msg_120));
        } else {
            textView2.setText(bean.getParkingName());
        }
        if (TextUtils.isEmpty(bean.getParkingPlaceName())) {
            textView3.setText(activity.getResources().getString(R.string.name_msg_120));
        } else {
            textView3.setText(bean.getParkingPlaceName());
        }
        textView4.setText(bean.getAlertReason());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backImageView) {
            if (activity != null) {
                activity.finish();
            }
        } else if (id == R.id.createTextView) {
            if (activity != null) {
                // Forwards the same bean as a Parcelable extra, so CreateOrderActivity receives
                // the full alarm details.
                activity.startActivity(new Intent(activity, CreateOrderActivity.class).putExtra("bean", bean));
            }
        }
    }
}
