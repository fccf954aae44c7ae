/*
 * Shows one gift's detail screen: a native header with the product image and name fetched from the
 * product-info service, plus a web view that renders the detail page for the same product ID.
 * initData drives the sequence: it wires the toolbar back action, reads the ID from the arguments,
 * starts the header request and loads the page URL. That URL carries the ID, and the session token
 * when a user is logged in. The header's price line shows a fixed gift label instead of a price.
 */
package com.galmelix.mall.fragments.home;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galmelix.mall.R;
import com.galmelix.mall.config.UrlConstants;
import com.galmelix.mall.fragments.home.api.MallApiProvider;
import com.galmelix.mall.fragments.home.bean.ProductInfoBean;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.ImageLoadUtils;
import com.vellanor.common.utils.LogUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.UserManager;
import com.vellanor.common.widget.ProgressWebView;

/**
 * 商品详情
 */
public class GiftDetailFragment extends BaseMvpFragment implements View.OnClickListener {

    private Toolbar toolbar;
    private ImageView goodsImage;
    private TextView goodsNameText;
    private TextView goodsPriceText;
    private ProgressWebView detailWebView;
    private String productId; //商品ID
    /**
     * Read by the network callback in loadProductDetail; initData sets it to true before that
     * request starts and nothing resets it, so the price line always gets the gift label.
     */
    private boolean isGift;

    public static GiftDetailFragment newInstance(Bundle args) {
        GiftDetailFragment fragment = new GiftDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gift_detail;
    }

    @Override
    protected void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar);
        goodsImage = rootView.findViewById(R.id.goods_img);
        goodsNameText = rootView.findViewById(R.id.tv_goods_name);
        goodsPriceText = rootView.findViewById(R.id.tv_goods_price);
        detailWebView = rootView.findViewById(R.id.wv_goods_detail);
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void initData() {
        toolbar.setNavigationOnClickListener(v -> {
            pop();
        });
        // Bundle.getLong returns 0 when the key is absent, so a missing argument still yields the
        // ID string "0" rather than failing.
        productId = Long.toString(getArguments().getLong("productId"));
        LogUtils.log("productId: " + productId);
        isGift = true;
        loadProductDetail();

        LogUtils.log(UrlConstants.goodDetailUrl + "?productId=" + productId + "&st=" + (UserManager.isLoggedIn() ? UserManager.getUser().getToken() : ""));
        // The st parameter is empty when no user is logged in; otherwise the URL ends like
        // productId=12&st=abc with the user's token.
        detailWebView.loadUrl(UrlConstants.goodDetailUrl + "?productId=" + productId + "&st=" + (UserManager.isLoggedIn() ? UserManager.getUser().getToken() : ""));
        detailWebView.setWebViewClient(new DetailWebViewClient());

    }

    private void loadProductDetail() {
        MallApiProvider.getApiService().getProductInfo(productId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<ProductInfoBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<ProductInfoBean> response) {
                        ProductInfoBean infoBean = response.getData();
                        LogUtils.log("商品详情返回：--" + infoBean.getProductName());
                        ImageLoadUtils.loadImage(goodsImage, infoBean.getProductImage());
                        goodsNameText.setText(infoBean.getProductName());
                        if (isGift) {
                            goodsPriceText.setText("赠品");
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {

    }

    private class DetailWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Cancelling refuses the page load on any certificate error instead of proceeding.
            handler.cancel();
        }

        /**
         * 网页代码下载完成（不代表网页内容已经显示）
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
