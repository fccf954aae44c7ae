/*
 * Hosts the two login tabs and the WeChat login flow. initData fills a ViewPager with an SMS-code
 * login page and an account login page and links the sliding tab bar to it. Tapping the WeChat
 * view fetches the app id, scope and state from the server and sends an authorization request
 * through the WeChat SDK. The resulting code arrives as a BusEvent with action wechatLogin, which
 * getMessage passes to loginWithWechatCode. That call either saves the user and closes the
 * activity, or opens PhoneVerifyFragment so the user can bind a phone number.
 */
package com.galmelix.mall.fragments.login;

import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galmelix.mall.R;
import com.galmelix.mall.config.UrlConstants;
import com.galmelix.mall.fragments.login.api.ApiServiceHolder;
import com.galmelix.mall.fragments.login.bean.WechatConfigBean;
import com.galmelix.mall.fragments.login.bean.WechatLoginBean;
import com.galmelix.mall.fragments.my.adapter.ListTabPagerAdapter;
import com.flyco.tablayout.SlidingTabLayout;
import com.vellanor.common.base.BaseFragment;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginFragment extends BaseMvpFragment {

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private TextView wechatLoginView;

    private ListTabPagerAdapter pagerAdapter;

    public static LoginFragment newInstance() {
        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initViews() {

        tabLayout = rootView.findViewById(R.id.sldtbl_login);
        viewPager = rootView.findViewById(R.id.vp_login);

        wechatLoginView = rootView.findViewById(R.id.wechat_login);
        wechatLoginView.setOnClickListener(v -> requestWechatConfig());
    }

    @Override
    protected void initData() {
        setupTabs();
        // Must follow setupTabs, because the tab bar builds its tabs from the pager's adapter, so
        // the adapter has to be in place first.
        tabLayout.setViewPager(viewPager);
    }

    private void setupTabs() {
        // Titles and fragments are paired by index: index 0 is the SMS-code tab and index 1 is the
        // account tab. Adding a tab means adding to both lists at the same position.
        List<String> titles = new ArrayList<>();
        titles.add("验证码登录");
        titles.add("账号登录");

        SmsLoginFragment mSMSLoginFragment = SmsLoginFragment.newInstance();
        PhoneLoginFragment mPhoneLoginFragment = PhoneLoginFragment.newInstance();
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(mSMSLoginFragment);
        fragments.add(mPhoneLoginFragment);
        pagerAdapter = new ListTabPagerAdapter(getChildFragmentManager(), new ArrayList<>(fragments), titles);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Runs on the main thread and handles only the wechatLogin action. Its data is cast to String
     * and used as the authorization code, and any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(BusEvent event) {
        switch (event.getAction()) {
            case "wechatLogin":
                loginWithWechatCode((String) event.getData());
                break;
            default:
                break;
        }
    }

    private void requestWechatConfig() {
        ApiServiceHolder.getService()
                .getWechatConfig()
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<WechatConfigBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<WechatConfigBean> response) {
                        WechatConfigBean bean = response.getData();
                        // The server-supplied appid, scope and state are handed unchanged to
                        // launchWechatAuth, so the SDK request is driven entirely by the config
                        // response.
                        launchWechatAuth(bean.getAppid(), bean.getScope(), bean.getState());
                    }
                });
    }

    private void launchWechatAuth(String appid, String scope, String state) {
        // The app id is stored in the shared static UrlConstants.wechatAppId before the SDK handle
        // is created from it, so that field holds the id from the latest config response.
        UrlConstants.wechatAppId = appid;
        final IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, UrlConstants.wechatAppId, false);
        wxApi.registerApp(appid);

        // The authorization request takes its scope and state from the server config rather than
        // from constants in the app.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = scope;
        req.state = state;
        wxApi.sendReq(req);
    }

    private void loginWithWechatCode(String code) {
        ApiServiceHolder.getService()
                .wechatLogin(code)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<WechatLoginBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<WechatLoginBean> response) {
                        WechatLoginBean bean = response.getData();
                        // associateStatus "0" means the WeChat account is already linked: the
                        // member id and token are saved as the current user, a login BusEvent is
                        // broadcast and the activity closes. "1" leads to phone binding, and any
                        // other value does nothing.
                        if ("0".equals(bean.getAssociateStatus())) { //已关联账号，直接登录
                            ToastUtils.show("登陆成功");

                            User mUser = new User();
                            mUser.setMemberId(bean.getMemberId());
                            mUser.setToken(bean.getUt());
                            UserManager.saveUser(mUser);
                            EventBusUtils.post(new BusEvent("login"));
                            activity.finish();
                        } else if ("1".equals(bean.getAssociateStatus())) { //无关联账号，输入手机号绑定
                            // flag 2 selects PhoneVerifyFragment's third-party binding flow. The
                            // whole WechatLoginBean travels under the key wechat so that
                            // bindThirdParty can read openid, unionid, nick, head and gender from
                            // it.
                            Bundle bundle = new Bundle();
                            bundle.putInt("flag", 2);
                            bundle.putString("channel", "weixin");
                            bundle.putSerializable("wechat", response.getData());
                            start(PhoneVerifyFragment.newInstance(bundle));
                        }
                    }
                });
    }
}
