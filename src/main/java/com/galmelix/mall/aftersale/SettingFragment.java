/*
 * Settings screen with rows for changing the password, three web pages, an update check and
 * logging out. initViews only looks the views up, and initData, which uses those fields, wires the
 * listeners and fills them. The logout row is visible only while a user is logged in. Confirming
 * logout clears the user, posts a loginOut event and closes the screen. The update check sends a
 * fixed app name, build number and platform, and starts a download when the response reports an
 * update.
 */
package com.galmelix.mall.aftersale;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.home.api.MallApiProvider;
import com.galmelix.mall.fragments.home.bean.UpdateVersionBean;
import com.galmelix.mall.webview.WebViewFragment;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.update.UpdateDownloader;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.LogUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;
import com.vellanor.common.widget.dialog.DialogBuilder;

public class SettingFragment extends BaseMvpFragment implements View.OnClickListener {


    private Toolbar toolbar;
    private RelativeLayout loginPwdLayout,userAgreementLayout,shopGuideLayout,aboutLayout,updateLayout;
    private TextView logoutButton;
    private TextView versionText;

    public static SettingFragment newInstance() {
        Bundle args = new Bundle();
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar);

        loginPwdLayout= rootView.findViewById(R.id.setting_login_pwd);
        userAgreementLayout= rootView.findViewById(R.id.setting_user_agreement);
        shopGuideLayout= rootView.findViewById(R.id.setting_shop_guide);
        aboutLayout= rootView.findViewById(R.id.setting_about);
        logoutButton= rootView.findViewById(R.id.setting_login_out);
        // These two views are found through findView instead of rootView.findViewById.
        updateLayout = findView(R.id.setting_update);
        versionText = findView(R.id.version_tv);
    }

    @Override
    protected void initData() {
        // Listeners are attached here rather than in initViews, so initData relies on initViews
        // having filled these fields.
        toolbar.setNavigationOnClickListener(v -> pop());
        loginPwdLayout.setOnClickListener(this);
        shopGuideLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        userAgreementLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        // Formats to "V1.1.1(3)". The 3 is the same build number that checkUpdate sends.
        versionText.setText(String.format("V%s(%d)", "1.1.1", 3));
        // The logout button is shown or hidden from the login state at setup time only.
        if(UserManager.isLoggedIn()){
            logoutButton.setVisibility(View.VISIBLE);
        }else{
            logoutButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle;
        // The three web rows differ only in the "flag" int they put in the bundle: 2 for the
        // agreement row, 1 for the shop guide and 3 for about. Other ids match no case and do
        // nothing.
        switch (view.getId()){
            case R.id.setting_login_pwd:
                // The password screen is started through startFragmentIfLogin, not start.
                startFragmentIfLogin(PasswordUpdateFragment.newInstance());
                break;
            case R.id.setting_user_agreement:
                bundle = new Bundle();
                bundle.putInt("flag", 2);
                start(WebViewFragment.create(bundle));
                break;
            case R.id.setting_shop_guide:
                bundle = new Bundle();
                bundle.putInt("flag", 1);
                start(WebViewFragment.create(bundle));
                break;
            case R.id.setting_about:
                bundle = new Bundle();
                bundle.putInt("flag", 3);
                start(WebViewFragment.create(bundle));
                break;
            case R.id.setting_login_out:
                showLogoutDialog();
                break;
            case R.id.setting_update:
                checkUpdate();
                break;
        }
    }

    /**
     * The logout steps run only inside the confirm callback.
     */
    private void showLogoutDialog(){
        DialogBuilder dialog=new DialogBuilder(activity);
        dialog.setContent("是否要退出账号");
        dialog.setOnConfirmListener(val-> {
            // The user is logged out before loginOut is posted, so every event handler runs after
            // the logout call.
            UserManager.logout();
            EventBusUtils.post(new BusEvent("loginOut"));
            pop();
        });
        dialog.show();
    }

    //检测更新
    private void checkUpdate() {
        LogUtils.log("当前版本-->1.1.1");
        // Sends the fixed app name "mall", build number 3 and platform "android".
        MallApiProvider.getApiService()
                .checkVersion("mall",3,"android")
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<UpdateVersionBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<UpdateVersionBean> data) {
                        UpdateVersionBean bean = data.getData();
                        // haveUpdate "1" starts the downloader, and force "1" makes it a forced
                        // update. haveUpdate "0" shows the up-to-date toast. Any other value,
                        // including null, does nothing.
                        if ("1".equals(bean.getHaveUpdate())) {
                            if ("1".equals(bean.getForce())) {
                                // The two branches differ only in the value passed to setForce.
                                // The APK URL comes from the response path in both.
                                UpdateDownloader.with(context).setForce(true).setApkUrl(bean.getPath()).start();
                            } else {
                                UpdateDownloader.with(context).setForce(false).setApkUrl(bean.getPath()).start();
                            }

                        } else if ("0".equals(bean.getHaveUpdate())) {
                            ToastUtils.show("已是最新版本");
                        }
                    }
                });
    }
}
