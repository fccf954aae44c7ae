/*
 * Shows a web page inside a fragment. newInstance stores a title and URL as arguments, and
 * initViews reads them back, setting the toolbar title and loading the URL into a progress-showing
 * web view. Both the navigation icon and a tap anywhere on the toolbar pop this fragment off the
 * stack.
 */
package com.galmelix.mall.fragments.home;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.galmelix.mall.R;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.widget.ProgressWebView;

public class WebviewFragment extends BaseMvpFragment implements View.OnClickListener{


    private ProgressWebView webView;
    private Toolbar toolbar;
    private String url;

    /**
     * Both strings are stored under the "title" and "url" keys, which initViews reads back.
     */
    public static WebviewFragment newInstance(String title,String url) {
        Bundle args = new Bundle();
        args.putString("title",title);
        args.putString("url",url);
        WebviewFragment fragment = new WebviewFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.webview_fragment;
    }

    /**
     * Exposes the toolbar found in initViews; it is null until initViews has run.
     */
    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void initViews() {
        toolbar = findView(R.id.toolbar);
        webView = findView(R.id.webview);
        // Tapping the toolbar itself also closes the page, in addition to the navigation icon.
        toolbar.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        toolbar.setTitle(getArguments().getString("title"));
        url = getArguments().getString("url");
        webView.loadUrl(url);
    }

    @Override
    protected void initData() {

    }

    /**
     * 点击toolbar返回
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar:
                pop();
                break;
            default:
                break;
        }
    }
}
