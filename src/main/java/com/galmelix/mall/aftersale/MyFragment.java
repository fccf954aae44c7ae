/*
 * Drives the account tab: it shows the member's avatar, name and badge counts, and routes taps to
 * account, order and service screens. initViews binds the views, initData makes this fragment the
 * click listener, and onLazyInitView runs the first refreshUserInfo, which either fetches member
 * data or resets to a logged-out state. onSupportVisible re-fetches five badge counts each time
 * the tab becomes visible. Bus events for login, logout and avatar changes re-run the refresh. The
 * loaded MemberInfoBean is kept in memberInfo so the profile editor can open prefilled.
 */
package com.galmelix.mall.aftersale;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galmelix.mall.R;
import com.galmelix.mall.api.mine.MineApiManager;
import com.galmelix.mall.config.UrlConstants;
import com.galmelix.mall.fragments.login.LoginActivity;
import com.galmelix.mall.fragments.my.bean.MemberInfoBean;
import com.galmelix.mall.webview.WebViewFragment;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.BaseSwipeBackFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.ImageLoadUtils;
import com.vellanor.common.utils.LogUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.UserManager;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFragment extends BaseMvpFragment implements View.OnClickListener {

    private ImageView headImage;
    private RelativeLayout collectionLayout, addressLayout, serviceLayout, couponsLayout;
    private TextView nameView, allOrderView;
    private LinearLayout payLayout, sendLayout, receiveLayout, evaluateLayout, backLayout;
    private TextView payCountView, sendCountView, receiveCountView, evaluateCountView, messageCountView;
    private ImageView settingIcon, messageIcon;

    /**
     * Set by refreshUserInfo and onSupportVisible from the logged-in user; loadUserInfo reads this
     * field, not UserManager, so it must be assigned before that call.
     */
    private String memberId;

    // toolbar
    private TextView titleView;
    private Toolbar toolbar;
    /**
     * Null until the first successful loadUserInfo; onClick checks it before copying profile
     * fields into the editor's Bundle.
     */
    private MemberInfoBean memberInfo;

    /**
     * Passes an empty arguments Bundle; nothing in this class reads arguments.
     */
    public static MyFragment newInstance() {
        Bundle args = new Bundle();
        MyFragment fragment = new MyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_fragment;
    }

    @Override
    protected void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar);
        // Clears the Toolbar's own title; the visible heading is set on titleView just below.
        toolbar.setTitle("");
        titleView = rootView.findViewById(R.id.toolbar_title);
        titleView.setText("我的");

        headImage = rootView.findViewById(R.id.my_head);
        allOrderView = rootView.findViewById(R.id.tv_allOrder);
        nameView = rootView.findViewById(R.id.my_name);
        collectionLayout = rootView.findViewById(R.id.rl_my_collection);
        addressLayout = rootView.findViewById(R.id.my_address);
        serviceLayout = rootView.findViewById(R.id.my_customer_Service);
        couponsLayout = rootView.findViewById(R.id.my_coupons);
        messageIcon = rootView.findViewById(R.id.my_message);
        settingIcon = rootView.findViewById(R.id.my_setting);

        payLayout = rootView.findViewById(R.id.ll_topay);
        sendLayout = rootView.findViewById(R.id.ll_tosend);
        receiveLayout = rootView.findViewById(R.id.ll_toRecieve);
        evaluateLayout = rootView.findViewById(R.id.ll_toEvulate);
        backLayout = rootView.findViewById(R.id.ll_toBack);

        payCountView = findView(R.id.tv_number_topay);
        sendCountView = findView(R.id.tv_number_tosend);
        receiveCountView = findView(R.id.tv_number_toRecieve);
        evaluateCountView = findView(R.id.tv_number_toEvulate);
        TextView backCountView = findView(R.id.tv_number_toBack);
        messageCountView = findView(R.id.tv_messageNum);
    }

    @Override
    protected void initData() {
        // Relies on initViews having assigned every view used here; all listeners point at this
        // fragment, whose single onClick dispatches on view id.
        settingIcon.setImageResource(R.drawable.ico_my_setting);
        messageIcon.setImageResource(R.drawable.ico_my_message);

        couponsLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        nameView.setOnClickListener(this);
        headImage.setOnClickListener(this);
        allOrderView.setOnClickListener(this);
        messageIcon.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        sendLayout.setOnClickListener(this);
        receiveLayout.setOnClickListener(this);
        evaluateLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    public Toolbar getToolbar() {
        // Returns the toolbar bound in initViews, so it is null before that runs.
        return toolbar;
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The first refresh runs in the Fragmentation library's lazy-init callback, when the
        // fragment is first shown, not when it is created.
        refreshUserInfo();
    }

    /**
     * 刷新用户信息
     */
    public void refreshUserInfo() {
        // Logged in: cache the member id, then fetch the profile, which fills avatar and name
        // asynchronously. Logged out: show the default avatar and login text and hide the to-pay,
        // to-send, to-receive, to-evaluate and message badges.
        if (UserManager.isLoggedIn()) {
            memberId = UserManager.getUser().getMemberId();
            loadUserInfo();
        } else {
            headImage.setImageResource(R.drawable.ico_head_default);
            nameView.setText(activity.getResources().getString(R.string.account_login));

            payCountView.setVisibility(View.GONE);
            sendCountView.setVisibility(View.GONE);
            receiveCountView.setVisibility(View.GONE);
            evaluateCountView.setVisibility(View.GONE);
            messageCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Avatar and name share one branch. Most other targets go through the parent's
        // startFragmentIfLogin, while customer service and settings start directly on the parent
        // without that gate. The parent must be a BaseSwipeBackFragment or SupportFragment
        // respectively, or the casts throw ClassCastException.
        switch (v.getId()) {
            case R.id.my_head:
            case R.id.my_name:
                // When logged in, opens the profile editor; if memberInfo has not loaded yet the
                // Bundle goes out empty. A null or empty nickname is sent as "".
                if (UserManager.isLoggedIn()) {
                    Bundle bundle = new Bundle();
                    if (memberInfo != null) {
                        bundle.putString("head", memberInfo.getHeadUrl());
                        bundle.putString("name", TextUtils.isEmpty(memberInfo.getNickName()) ? "" : memberInfo.getNickName());
                        bundle.putString("brithday", memberInfo.getBirth());
                        bundle.putString("sex", memberInfo.getGender());
                    }
                    ((SupportActivity) activity).start(UpdateMemberInfoFragment.newInstance(bundle));
                } else {
                    // When logged out, a tap on avatar or name opens the login activity instead.
                    startActivity(new Intent(activity, LoginActivity.class));
                }
                break;
            case R.id.my_coupons:
                ((BaseSwipeBackFragment) getParentFragment()).startFragmentIfLogin(CouponsFragment2.newInstance());
                break;
            case R.id.my_address:
                ((BaseSwipeBackFragment) getParentFragment()).startFragmentIfLogin(AddressListFragment.newInstance());
                break;
            case R.id.my_customer_Service:
                // Opens the web view with a fixed title and the URL from
                // UrlConstants.chatLandingUrl.
                Bundle bundle = new Bundle();
                bundle.putString("title", "客服中心");
                bundle.putString("url", UrlConstants.chatLandingUrl);
                ((SupportFragment) getParentFragment()).start(WebViewFragment.create(bundle));
                break;
            case R.id.tv_allOrder:
                ((BaseSwipeBackFragment) getParentFragment()).startFragmentIfLogin(MyOrdersFragment.newInstance("0"));
                break;
            case R.id.my_setting:
                ((SupportFragment) getParentFragment()).start(SettingFragment.newInstance());
                break;
            case R.id.my_message:
                ((BaseSwipeBackFragment) getParentFragment()).startFragmentIfLogin(MessageListFragment.newInstance());
                break;
            case R.id.rl_my_collection:
                ((BaseSwipeBackFragment) getParentFragment()).startFragmentIfLogin(FavoriteListFragment.newInstance());
                break;
            case R.id.ll_topay:
                ((BaseSwipeBackFragment) getParentFragment()).startFragmentIfLogin(MyOrdersFragment.newInstance("1"));
                break;
            case R.id.ll_tosend:
                ((BaseSwipeBackFragment) getParentFragment()).startFragmentIfLogin(MyOrdersFragment.newInstance("2"));
                break;
            case R.id.ll_toRecieve:
                ((BaseSwipeBackFragment) getParentFragment()).startFragmentIfLogin(MyOrdersFragment.newInstance("3"));
                break;
            case R.id.ll_toEvulate:
                ((BaseSwipeBackFragment) getParentFragment()).startFragmentIfLogin(MyOrdersFragment.newInstance("4"));
                break;
            case R.id.ll_toBack:
                ((BaseSwipeBackFragment) getParentFragment()).startFragmentIfLogin(BackGoodsListFragment.newInstance());
                break;
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOutMessage(BusEvent event) {
        // Login and logout both re-run refreshUserInfo, which picks the state from UserManager.
        // "refreshHeadImage" calls loadUserInfo with the cached memberId, without a login check.
        // "outoffragment_replace" opens the return list through the login-gated start. Other
        // actions are ignored. ThreadMode.MAIN delivers on the main thread, so view updates here
        // are allowed.
        switch (event.getAction()) {
            case "loginOut":
                LogUtils.log("退出登录成功");
                refreshUserInfo();
                break;
            case "refreshHeadImage":
                LogUtils.log("刷新头像");
                loadUserInfo();
                break;
            case "login":
                LogUtils.log("登录成功");
                refreshUserInfo();
                break;
            case "outoffragment_replace":
                LogUtils.log("跳转到退换货记录");
                ((BaseSwipeBackFragment) getParentFragment()).startFragmentIfLogin(BackGoodsListFragment.newInstance());
                break;
        }
    }

    // 获取用户信息
    private void loadUserInfo() {
        // Requests the profile with the literal "member" and memberId. On success it stores
        // memberInfo and loads the avatar. It shows the nickname, or the phone when the nickname
        // is null or empty. It then writes the returned phone into the saved User so UserManager
        // holds that value.
        MineApiManager.getApiService().getMemberInfo("member", memberId)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<MemberInfoBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<MemberInfoBean> response) {
                        memberInfo = response.getData();
                        ImageLoadUtils.loadHeadImage(headImage, memberInfo.getHeadUrl());
                        nameView.setText(TextUtils.isEmpty(memberInfo.getNickName()) ? memberInfo.getPhone() : memberInfo.getNickName());

                        User user = UserManager.getUser();
                        user.setPhone(memberInfo.getPhone());
                        UserManager.saveUser(user);
                    }
                });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Badge requests need a member id, so a logged-out user skips all five; refreshUserInfo
        // hides the badges in that state.
        if (!UserManager.isLoggedIn()) return;
        // Re-read on each visibility so the counts use whichever member is logged in now.
        memberId = UserManager.getUser().getMemberId();
        // 待付款
        MineApiManager.getApiService().getToPayCount(memberId)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<String>>() {
                    @Override
                    public void onSuccess(BasicResponse<String> response) {
                        // Each of the five requests is independent and updates only its own badge,
                        // so the order in which responses arrive does not matter.
                        setCountText(payCountView, response.getData());
                    }
                });

        // 待发货
        MineApiManager.getApiService().getToSendCount(memberId)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<String>>() {
                    @Override
                    public void onSuccess(BasicResponse<String> response) {
                        setCountText(sendCountView, response.getData());
                    }
                });

        // 待收货
        MineApiManager.getApiService().getToReceiveCount(memberId)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<String>>() {
                    @Override
                    public void onSuccess(BasicResponse<String> response) {
                        setCountText(receiveCountView, response.getData());
                    }
                });

        // 待评价
        MineApiManager.getApiService().getToEvaluateCount(memberId)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<String>>() {
                    @Override
                    public void onSuccess(BasicResponse<String> response) {
                        setCountText(evaluateCountView, response.getData());
                    }
                });

        // 消息数
        MineApiManager.getApiService().getMessageCount(memberId)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<String>>() {
                    @Override
                    public void onSuccess(BasicResponse<String> response) {
                        setCountText(messageCountView, response.getData());
                    }
                });

    }

    /**
     * Formats a badge: count 12 shows "9+", count 3 shows "3", count 0 or below hides it. num must
     * parse as a decimal integer; Integer.valueOf throws NumberFormatException otherwise,
     * including for null.
     */
    private void setCountText(TextView badgeView, String num) {
        int count = Integer.valueOf(num);
        if (count > 9) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText("9+");
        } else if (count <= 0) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(String.valueOf(count));
        }
    }
}
