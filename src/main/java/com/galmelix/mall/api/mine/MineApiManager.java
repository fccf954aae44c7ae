package com.galmelix.mall.api.mine;

import com.galmelix.mall.config.UrlConstants;
import com.galmelix.mall.fragments.home.ShoppingCartFragment;
import com.galmelix.mall.fragments.my.bean.OrderGoodsBean;
import com.galmelix.mall.aftersale.CommentCommitFragment;
import com.galmelix.mall.aftersale.LogisticsFragment;
import com.galmelix.mall.aftersale.RequestAfterSaleFragment;
import com.vellanor.common.base.BaseSwipeBackFragment;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.common.IdeaApi;
import com.vellanor.common.utils.RxSchedulers;

import me.yokeyword.fragmentation.h;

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
     * the host, which must be an h, or the current fragment. Failures are left to DefaultObserver.
     */
    public static void reBuy(BaseSwipeBackFragment context, String mMemberId, String orderNo,boolean isvpgoods) {
        // Schedulers are tied to the fragment through applyFragmentSchedulers.
        getApiService().reBuyOrder(mMemberId, orderNo).a(RxSchedulers.applyFragmentSchedulers(context)).a(new DefaultObserver<BasicResponse>() {
            @Override
            public void onSuccess(BasicResponse response) {
                if (isvpgoods){//VPcart
                    ((h)context.getParentFragment()).a(ShoppingCartFragment.newInstance());

                }else {//menucart
                    context.a(ShoppingCartFragment.newInstance());
                }
            }
        });
    }

    /**
     * Despite its name, this opens LogisticsFragment for the order.
     */
    public static void openOrderDetail(BaseSwipeBackFragment context, String orderNo,boolean isvpgoods) {
        if (isvpgoods){//vp
            ((h)context.getParentFragment()).a(LogisticsFragment.newInstance(orderNo));
        }else {//menu
            context.a(LogisticsFragment.newInstance(orderNo));
        }
    }

    /**
     * Despite its name, this opens CommentCommitFragment for the product.
     */
    public static void openAfterSale(BaseSwipeBackFragment context, OrderGoodsBean.ListBean.OrderProductViewListBean productBean,boolean isvpgoods) {
        if (isvpgoods){ ((h)context.getParentFragment()).a(CommentCommitFragment.newInstance(productBean));
        }else {  context.a(CommentCommitFragment.newInstance(productBean));

        }
    }

    /**
     * When isvpgoods is true, getParentFragment() must be an h, or the cast throws.
     */
    public static void openReturnApply(BaseSwipeBackFragment context, OrderGoodsBean.ListBean.OrderProductViewListBean productBean,boolean isvpgoods) {
        if (isvpgoods){   ((h)context.getParentFragment()).a(RequestAfterSaleFragment.newInstance(productBean));

        }else {  context.a(RequestAfterSaleFragment.newInstance(productBean));
        }
    }
}
