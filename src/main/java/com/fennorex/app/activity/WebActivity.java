package com.fennorex.app.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennorex.app.BaseActivity;
import com.fennorex.app.R;
import com.fennorex.app.util.CommentUtil;
import com.gyf.immersionbar.ImmersionBar;

/**
 * Shows an agreement page. Extra "type": 1 is the user agreement (CommentUtil.yhxy), 2 the
 * privacy policy (CommentUtil.ysxy); the title is the link text the user tapped.
 */
public class WebActivity extends BaseActivity {

    private WebActivity activity;

    private ImageView backImageView;
    private TextView titleTextView;
    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView() {
        activity = WebActivity.this;
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
        backImageView = findViewById(R.id.backImageView);
        titleTextView = findViewById(R.id.titleTextView);
        webView = findViewById(R.id.webView);
        initData();
    }

    private void initData() {
        backImageView.setOnClickListener(v -> {
            if (activity != null) {
                activity.finish();
            }
        });
        // Pages and their links open inside this screen instead of a browser.
        webView.setWebViewClient(new WebViewClient());

        int type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            titleTextView.setText(activity.getResources().getString(R.string.toast_msg_32));
            webView.loadUrl(CommentUtil.yhxy);
        } else if (type == 2) {
            titleTextView.setText(activity.getResources().getString(R.string.toast_msg_33));
            webView.loadUrl(CommentUtil.ysxy);
        }
    }
}
