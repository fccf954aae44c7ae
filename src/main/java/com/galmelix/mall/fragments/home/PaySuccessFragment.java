/*
 * Confirmation page shown after a successful payment. It displays the amount received in the
 * "money" argument with a ¥ prefix and offers three exits. The toolbar back pops this page, the
 * order link opens OrderDetailsToSendFragment for "orderNo", and the home link pops back to
 * MainFragment.
 */
package com.galmelix.mall.fragments.home;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galmelix.mall.MainFragment;
import com.galmelix.mall.R;
import com.galmelix.mall.aftersale.OrderDetailsToSendFragment;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;

public class PaySuccessFragment extends BaseMvpFragment {
    private String money;
    private String orderNo;
    private TextView moneyText;
    private Toolbar toolbar;
    private TextView orderText;
    private TextView homeText;

    public PaySuccessFragment() {


    }

    public static PaySuccessFragment newInstance(Bundle bundle) {
        PaySuccessFragment fragment = new PaySuccessFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pay_success;
    }

    @Override
    protected void initViews() {
        toolbar=findView(R.id.toolbar);
         moneyText=findView(R.id.pay_success_money);
        orderText=findView(R.id.pay_success_order);
        homeText=findView(R.id.pay_success_home);
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void initData() {
        /**
         * 点击左上角返回
         */
        toolbar.setNavigationOnClickListener(v -> pop());

        // The amount arrives already formatted by the sender and is shown as is. If the argument
        // is missing, getString returns null and the text reads "¥null".
        money =getArguments().getString("money");
        orderNo =getArguments().getString("orderNo");

        /**
         * 拿到支付金额
         */
        moneyText.setText("¥"+money);

        /**
         * 立即查看订单
         */
        orderText.setOnClickListener(v -> {
            // orderNo is read in initData before this listener can fire, so the tap uses the value
            // passed in by the caller.
            start(OrderDetailsToSendFragment.newInstance(orderNo));
        });

        /**
         * 返回首页
         */
        homeText.setOnClickListener(v -> popTo(MainFragment.class,false));
    }



}
