/*
 * Shows a product's parameter page in a ProgressWebView. loadUrl builds the address from
 * UrlConstants.goodParametersUrl, the productId and an "st" query value, which is the user's token
 * when logged in and empty otherwise. The page is loaded once from the arguments in initData, and
 * again whenever a "choose_goods_type" bus event delivers a new productId. ParamsWebViewClient
 * keeps link navigation inside the same view and cancels loads that hit an SSL error.
 */
package com.galmelix.mall.fragments.home;

import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galmelix.mall.R;
import com.galmelix.mall.config.UrlConstants;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.utils.LogUtils;
import com.vellanor.common.utils.UserManager;
import com.vellanor.common.widget.ProgressWebView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoodsParamsFragment extends BaseMvpFragment {

    private ProgressWebView webView;
    private String productId;
    private TextView tipsView;
    ViewGroup.LayoutParams tipsLayoutParams;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goods_params_vp;
    }

    @Override
    protected void initViews() {
        webView = rootView.findViewById(R.id.wv_goods_params);
        tipsView = rootView.findViewById(R.id.tv_tips);
        tipsLayoutParams = tipsView.getLayoutParams();
        // Same sizing as in GoodsCommentsFragment: status bar height plus 44dp, which requires a
        // ProductDetailFragment parent.
        tipsLayoutParams.height = ((ProductDetailFragment) getParentFragment()).getStatusBarHeight() + ProductDetailFragment.dp2px(44.0F);
        tipsView.setLayoutParams(tipsLayoutParams);
    }

    @Override
    protected void initData() {
        Bundle arguments = getArguments();
        productId = arguments.getString("productId");
        loadUrl(productId);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoodsChooseFinishedMessage(BusEvent event) {
        switch (event.getAction()) {
            case "choose_goods_type":
                LogUtils.log("已选择商品类型");
                Bundle data = (Bundle) event.getData();
                productId = data.getString("productId");
                LogUtils.log("eventbus 接收到 productId:" + productId);
                loadUrl(productId);
                break;
        }
    }

    /**
     * For productId "42" while logged out, the query is "?productId=42&st="; the log line omits
     * the st value. Each call installs a fresh ParamsWebViewClient.
     */
    private void loadUrl(String productId) {
        webView.loadUrl(UrlConstants.goodParametersUrl + "?productId=" + productId + "&st=" + (UserManager.isLoggedIn() ? UserManager.getUser().getToken() : ""));
        LogUtils.log(UrlConstants.goodParametersUrl + "?productId=" + productId);
        webView.setWebViewClient(new ParamsWebViewClient());
    }

    public static GoodsParamsFragment newInstance(String productId) {

        Bundle args = new Bundle();
        args.putString("productId", productId);
        GoodsParamsFragment fragment = new GoodsParamsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GoodsParamsCallback) {
            GoodsParamsCallback parent = (GoodsParamsCallback) context;

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private class ParamsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every link inside this WebView instead
            // of handing it to another app.
            view.loadUrl(url); //在当前的webview中跳转到新的url
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Cancelling on any certificate error means the page is not shown rather than loaded
            // over a failed connection.
            handler.cancel(); // 证书错误时取消加载
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Declares no methods; onAttach only checks whether the host context implements it.
     */
    public interface GoodsParamsCallback {
    }
}
