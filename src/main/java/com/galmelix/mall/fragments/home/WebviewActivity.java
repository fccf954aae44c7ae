/*
 * Shows a web page in an activity. The intent's "title" extra becomes the toolbar title and its
 * "url" extra is loaded into a progress-showing web view. The toolbar's navigation icon triggers
 * the normal back handling.
 */
package com.galmelix.mall.fragments.home;

import android.os.Build;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.galmelix.mall.R;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.widget.ProgressWebView;

public class WebviewActivity extends BaseMvpActivity {


    private Toolbar toolbar;
    private ProgressWebView webView;
    private String url;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview_common;
    }

    @Override
    protected void initViews() {
        // On API 23 and up, uses dark status-bar icons and lets the layout extend behind the
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        toolbar = findViewById(R.id.toolbar);
        webView = findViewById(R.id.webview);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressedSupport();
            }
        });
        toolbar.setTitle(getIntent().getStringExtra("title"));
        url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }


    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

}
