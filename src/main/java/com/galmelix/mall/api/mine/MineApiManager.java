package com.galmelix.mall.api.mine;

import com.galmelix.mall.config.UrlConstants;
import com.galmelix.mall.fragments.home.ShoppingCartFragment;
import com.galmelix.mall.fragments.my.bean.OrderDetailsBean;
import com.galmelix.mall.aftersale.CommentCommitFragment;
import com.galmelix.mall.aftersale.LogisticsFragment;
import com.galmelix.mall.aftersale.RequestAfterSaleFragment;
import com.vellanor.common.base.BaseSwipeBackFragment;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.common.IdeaApi;
import com.vellanor.common.utils.RxSchedulers;

import me.yokeyword.fragmentation.SupportFragment;

import okhttp3.OkHttpClient;

/**
 * Mine
 */
public class MineApiManager {
    /**
     * The instance is created lazily and cached for the life of the process. It is not
     * synchronized, so two threads that race on the first call may each build one.
     */
    private static MineApi apiService;


    /**
     * Every later call reuses the instance built from UrlConstants.baseUrl the first time, so a
     * baseUrl change after that has no effect.
     */
    public static MineApi getApiService() {
        if (apiService == null) {
            apiService = IdeaApi.getApiService(MineApi.class, UrlConstants.baseUrl);
        }
        return apiService;
    }

    public static OkHttpClient getOkHttpClient() {
        return IdeaApi.getOkHttpClient();
    }


    /**
     * When the reorder succeeds, the shopping cart opens. inViewPager picks the parent fragment as
     * the host, which must be a SupportFragment, or the current fragment. Failures are left to
     * DefaultObserver.
     */
    public static void reBuy(BaseSwipeBackFragment fragment, String memberId, String orderNo,boolean inViewPager) {
        // Schedulers are tied to the fragment through applySchedulers(fragment).
        getApiService().reBuyOrder(memberId, orderNo).compose(RxSchedulers.applySchedulers(fragment)).subscribe(new DefaultObserver<BasicResponse>() {
            @Override
            public void onSuccess(BasicResponse response) {
                if (inViewPager){//VPcart
                    ((SupportFragment)fragment.getParentFragment()).start(ShoppingCartFragment.newInstance());

                }else {//menucart
                    fragment.start(ShoppingCartFragment.newInstance());
                }
            }
        });
    }

    /**
     * Opens LogisticsFragment for the order.
     */
    public static void showLogistics(BaseSwipeBackFragment fragment, String orderNo,boolean inViewPager) {
        if (inViewPager){//vp
            ((SupportFragment)fragment.getParentFragment()).start(LogisticsFragment.newInstance(orderNo));
        }else {//menu
            fragment.start(LogisticsFragment.newInstance(orderNo));
        }
    }

    /**
     * Opens CommentCommitFragment for the product.
     */
    public static void openComment(BaseSwipeBackFragment fragment, OrderDetailsBean.OrderProductViewListBean productBean,boolean inViewPager) {
        if (inViewPager){ ((SupportFragment)fragment.getParentFragment()).start(CommentCommitFragment.newInstance(productBean));
        }else {  fragment.start(CommentCommitFragment.newInstance(productBean));

        }
    }

    /**
     * When inViewPager is true, getParentFragment() must be a SupportFragment, or the cast throws.
     */
    public static void openReturnApply(BaseSwipeBackFragment fragment, OrderDetailsBean.OrderProductViewListBean productBean,boolean inViewPager) {
        if (inViewPager){   ((SupportFragment)fragment.getParentFragment()).start(RequestAfterSaleFragment.newInstance(productBean));

        }else {  fragment.start(RequestAfterSaleFragment.newInstance(productBean));
        }
    }
}
