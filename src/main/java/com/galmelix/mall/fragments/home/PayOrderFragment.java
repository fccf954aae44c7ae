/*
 * Shows an order's number and payable amount, and when the pay button is tapped it asks the
 * backend for WeChat payment parameters and hands them to the WeChat SDK. The result is not
 * returned here: it comes back later as a BusEvent handled on the main thread by onPaySuccess.
 * Success opens PaySuccessFragment with the same amount and order number. Failure goes back along
 * the route chosen from the "FromFragment" argument. The toolbar's back action is set in initData
 * and replaced if the config request fails, and initData relies on the views found in initViews.
 */
package com.galmelix.mall.fragments.home;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galmelix.mall.R;
import com.galmelix.mall.config.UrlConstants;
import com.galmelix.mall.fragments.home.api.MallApiProvider;
import com.galmelix.mall.fragments.home.bean.OrderPayCofigBean;
import com.galmelix.mall.aftersale.OrderDetailsEvaluateFragment;
import com.galmelix.mall.aftersale.OrderDetailsFragment;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.PriceFormatUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.UserManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayOrderFragment extends BaseMvpFragment {
    private String memberId;
    private Toolbar toolbar;
    private TextView orderNumberText;
    private TextView orderPriceText;
    private Button payButton;
    private String orderNumber;
    /**
     * Holds the formatted amount after initData. That same string is displayed and later forwarded
     * to PaySuccessFragment as "money".
     */
    private String payAmount;
    private TextView onlinePayText;
    /**
     * Stays null when the "FromFragment" argument is absent. Both the toolbar back handler and the
     * payment-failure handler compare it against the same marker value.
     */
    private String fromFragment;
    public PayOrderFragment() {

    }

    public static PayOrderFragment newInstance(Bundle bundle) {
        PayOrderFragment fragment = new PayOrderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pay_order;
    }

    @Override
    protected void initViews() {
        // Read once when the views are set up. It is sent as "memberId" in every pay-config
        // request from this page.
        memberId = UserManager.getUser().getMemberId();
        toolbar = findView(R.id.toolbar);
        orderNumberText=findView(R.id.order_number);
        orderPriceText=findView(R.id.order_price);
        TextView wechat_pay = findView(R.id.order_pay_wechat);
        payButton = findView(R.id.order_pay_btn);
        onlinePayText=findView(R.id.order_online_pay);
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void initData() {
        /**
         * 拿到要支付的订单信息
         */
        orderNumber = getArguments().getString("orderNumber");
        payAmount =getArguments().getString("payAmount");

        // Overwrites the raw argument, so every later use of payAmount sees the formatted value
        // and not the original string.
        payAmount= PriceFormatUtils.format(payAmount);

        Bundle args = getArguments();
        /**
         * 如果没有来源Fragment，默认回到订单详情页(代付款状态)
         */
        if (args.get("FromFragment")!=null){
            fromFragment =args.get("FromFragment").toString();
            if ("FragmentOrderDetails_toPay".equals(fromFragment)){
                toolbar.setNavigationOnClickListener(v -> pop());//结束本页面
            }else {
                toolbar.setNavigationOnClickListener(v -> start(OrderDetailsFragment.newInstance(orderNumber)));
            }
        }else {
            toolbar.setNavigationOnClickListener(v -> start(OrderDetailsFragment.newInstance(orderNumber)));
        }

        orderNumberText.setText(orderNumber);
        orderPriceText.setText("¥"+payAmount);
        onlinePayText.setText("¥"+payAmount);

        /**
         * 点击“立即支付”
         */
        payButton.setOnClickListener(v ->
                //拿到钱去请求微信支付的信息！
                requestWechatPay()
        );
    }

    /*********************获取支付时所需要的信息**************************/
    private void requestWechatPay(){
        //通知刷新支付状态
        EventBusUtils.post(new BusEvent("refreshpaystatus"));
        // The refresh event is posted before the request is built, so it goes out even when the
        // config request later fails. The map is serialized by Gson into the JSON body, with fixed
        // values for platform, payType and source.
        final HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("memberId",memberId);//（R）会员ID
        hashMap.put("orderNo",orderNumber);//（R）订单号
        hashMap.put("platform","wxpay");
        hashMap.put("payType","app");
        hashMap.put("source","app");
        String requestJson = new Gson().toJson(hashMap);
        // Sends the JSON text with an application/json content type using OkHttp 3's
        // create(MediaType, String) overload.
        RequestBody requestParams = RequestBody.create(MediaType.parse("application/json"), requestJson);

        MallApiProvider.getApiService().getOrderPayConfig(requestParams)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<OrderPayCofigBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<OrderPayCofigBean> orderPayCofigBeanBasicResponse) {
                        // The backend's data object is passed straight to startWechatPay. Its
                        // fields become the WeChat PayReq.
                        OrderPayCofigBean payConfig = orderPayCofigBeanBasicResponse.getData();
                        startWechatPay(payConfig);//开始微信支付
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // After a failed config request, back leads to the cancelled-order page
                        // instead of the screen chosen in initData.
                        super.onError(throwable);
                        // 如果请求支付信息失败，改变TitleBar返回按钮的点击事件
                        toolbar.setNavigationOnClickListener(v -> start(OrderDetailsEvaluateFragment.newInstance(orderNumber, "91")));
                    }
                });
    }


    /*********************开始支付→调用微信支付**************************/
    private void startWechatPay(OrderPayCofigBean payConfig) {

        // The app ID is written to the shared UrlConstants.wechatAppId before registering. Other
        // code that reads wechatAppId will see this value.
        UrlConstants.wechatAppId = payConfig.getAppid();
        // The API object is created without an app ID and registered with the one the backend just
        // returned. Each payment can therefore use whatever app ID the config response carries.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
        api.registerApp(UrlConstants.wechatAppId);

        // Every PayReq field is copied one-for-one from the backend config. This page does not
        // compute or alter any of them, including the signature.
        PayReq request =new PayReq();
        request.appId = payConfig.getAppid();//应用ID
        request.partnerId =payConfig.getPartnerid();//商户ID
        request.prepayId =payConfig.getPrepayid();//预支付码
        request.packageValue = payConfig.getPackageX();//扩展字段
        request.nonceStr =payConfig.getNoncestr();//随机字符串
        request.timeStamp =payConfig.getTimestamp();//时间戳
        request.sign= payConfig.getSign();//签名
        api.sendReq(request);//发送支付请求
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    // 接收微信支付结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(BusEvent event) {

        // Any action other than the two checked here is ignored. That includes the
        // "refreshpaystatus" event this fragment posts itself.
        if("wechatPay_success".equals(event.getAction())){
            Bundle bundle = new Bundle();
            bundle.putString("money",payAmount);
            bundle.putString("orderNo",orderNumber);
            start(PaySuccessFragment.newInstance(bundle));
            return;
        }

        if ("wechatPay_failed".equals(event.getAction())){
            // Mirrors the back-button rule from initData, so a failed payment returns to the same
            // place the toolbar back button would.
            if(fromFragment!=null&&"FragmentOrderDetails_toPay".equals(fromFragment)){
                pop();
            }else {
                start(OrderDetailsFragment.newInstance(orderNumber));
            }
            return;
        }
    }


}
