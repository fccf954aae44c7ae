/*
 * Hosts the login screen at the route /user/LoginActivity and supplies no presenter. initViews
 * finds the toolbar and sets it up as the action bar with a back icon and an empty title.
 * ImmersionBar then fits the toolbar under the status bar, and LoginFragment is loaded into
 * login_layout.
 */
package com.galmelix.mall.fragments.login;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galmelix.mall.R;
import com.gyf.immersionbar.ImmersionBar;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;

@Route(path = "/user/LoginActivity")
public class LoginActivity extends BaseMvpActivity {

    public Toolbar toolbar;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.toolbar);
        // initToolbar uses the toolbar field, so it has to run after the lookup above.
        initToolbar();
        loadRootFragment(R.id.login_layout, LoginFragment.newInstance());
    }

    private void initToolbar(){
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ico_back_white);
        toolbar.setTitle("");
        // The navigation icon runs onBackPressedSupport(), the base class's back action.
        toolbar.setNavigationOnClickListener(view -> onBackPressedSupport());
        ImmersionBar.with(this).titleBar(toolbar).init();
    }
}
