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
     * When the reorder succeeds, the shopping cart opens. isvpgoods picks the parent fragment as
     * the host, which must be a SupportFragment, or the current fragment. Failures are left to
     * DefaultObserver.
     */
    public static void reBuy(BaseSwipeBackFragment context, String mMemberId, String orderNo,boolean isvpgoods) {
        // Schedulers are tied to the fragment through applySchedulers(context).
        getApiService().reBuyOrder(mMemberId, orderNo).compose(RxSchedulers.applySchedulers(context)).subscribe(new DefaultObserver<BasicResponse>() {
            @Override
            public void onSuccess(BasicResponse response) {
                if (isvpgoods){//VPcart
                    ((SupportFragment)context.getParentFragment()).start(ShoppingCartFragment.newInstance());

                }else {//menucart
                    context.start(ShoppingCartFragment.newInstance());
                }
            }
        });
    }

    /**
     * Opens LogisticsFragment for the order.
     */
    public static void showLogistics(BaseSwipeBackFragment context, String orderNo,boolean isvpgoods) {
        if (isvpgoods){//vp
            ((SupportFragment)context.getParentFragment()).start(LogisticsFragment.newInstance(orderNo));
        }else {//menu
            context.start(LogisticsFragment.newInstance(orderNo));
        }
    }

    /**
     * Opens CommentCommitFragment for the product.
     */
    public static void openComment(BaseSwipeBackFragment context, OrderDetailsBean.OrderProductViewListBean productBean,boolean isvpgoods) {
        if (isvpgoods){ ((SupportFragment)context.getParentFragment()).start(CommentCommitFragment.newInstance(productBean));
        }else {  context.start(CommentCommitFragment.newInstance(productBean));

        }
    }

    /**
     * When isvpgoods is true, getParentFragment() must be a SupportFragment, or the cast throws.
     */
    public static void openReturnApply(BaseSwipeBackFragment context, OrderDetailsBean.OrderProductViewListBean productBean,boolean isvpgoods) {
        if (isvpgoods){   ((SupportFragment)context.getParentFragment()).start(RequestAfterSaleFragment.newInstance(productBean));

        }else {  context.start(RequestAfterSaleFragment.newInstance(productBean));
        }
    }
}
