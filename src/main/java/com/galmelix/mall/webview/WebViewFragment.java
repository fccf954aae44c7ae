/*
 * Shows a web page inside a fragment with a toolbar and picks the URL and title from the "flag"
 * argument. Flags 1 to 3 load fixed pages with fixed titles, and flag 4 loads the "url" argument
 * without a title. Any other flag uses the optional "url" and "title" arguments. The toolbar's
 * back arrow steps back through the page history first and leaves the fragment only when no
 * history remains.
 */
package com.galmelix.mall.webview;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.galmelix.mall.R;
import com.galmelix.mall.config.UrlConstants;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.widget.ProgressWebView;

/**
 * web view Fragment
 */
public class WebViewFragment extends BaseMvpFragment {

    public static WebViewFragment create(Bundle bundle) {

        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);

        return webViewFragment;
    }

    private Toolbar toolbar;
    private ProgressWebView webView;

    private int pageType;
    private String pageTitle;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webview;
    }

    @Override
    protected void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar);
        webView = rootView.findViewById(R.id.webview);
    }

    @Override
    protected void initData() {
        // A missing "flag" reads as 0, which falls through to the default case.
        pageType = getArguments().getInt("flag");

        toolbar.setNavigationOnClickListener(v -> navigateBack());

        // For flag 4, pageTitle is never assigned, so the toolbar title set after the switch stays
        // null. In the default case, a missing "url" leaves the page unloaded.
        switch (pageType) {
            case 1:
                webView.loadUrl(UrlConstants.buyGuideUrl);
                pageTitle = "购物指南";
                break;
            case 2:
                webView.loadUrl(UrlConstants.moreInfoType1Url);
                pageTitle = "用户协议";
                break;
            case 3:
                webView.loadUrl(UrlConstants.moreInfoType0Url);
                pageTitle = "关于我们";
                break;
            case 4:
                String uri = getArguments().getString("url");
                webView.loadUrl(uri);
                break;
            default:
                if (getArguments().getString("title") != null) {
                    pageTitle = getArguments().getString("title");
                }
                if (getArguments().getString("url") != null) {
                    String url = getArguments().getString("url");
                    webView.loadUrl(url);
                }
                break;
        }

        toolbar.setTitle(pageTitle);
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    private void navigateBack() {
        // pop runs only once the web view has no earlier page to return to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            pop();
        }
    }
}
