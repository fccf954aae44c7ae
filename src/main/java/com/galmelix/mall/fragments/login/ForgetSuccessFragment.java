/*
 * Shows the screen that follows a successful password reset. A six-second countdown is written
 * into timeView once per second. When the countdown stream finishes, or when the confirm button is
 * tapped, goToLogin pops back to LoginFragment. While this screen is shown, the host
 * LoginActivity's toolbar has no navigation icon, and goToLogin puts the white back icon back.
 */
package com.galmelix.mall.fragments.login;

import android.os.Bundle;
import android.widget.TextView;

import com.galmelix.mall.R;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.RxSchedulers;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class ForgetSuccessFragment extends BaseMvpFragment {

    private TextView timeView;
    private TextView confirmButton;

    public static ForgetSuccessFragment newInstance() {
        Bundle args = new Bundle();
        ForgetSuccessFragment fragment = new ForgetSuccessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_forget_set_pwd_success;
    }

    @Override
    protected void initViews() {
        timeView = rootView.findViewById(R.id.forget_set_success_time);
        confirmButton = rootView.findViewById(R.id.forget_set_success_btn);
        confirmButton.setOnClickListener(v -> goToLogin());
    }

    @Override
    protected void initData() {
        ((LoginActivity) activity).toolbar.setNavigationIcon(null);

        // interval emits 0, 1, 2, … starting at once, take(6) keeps 0 to 5, and the map turns them
        // into 6, 5, 4, 3, 2, 1, so the label counts down from 6 and the last tick shows 1.
        Observable.interval(0L, 1L, TimeUnit.SECONDS).take(6L).map(aLong -> 6L - aLong)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<Long>() {
                    @Override
                    public void onSuccess(Long aLong) {
                        timeView.setText(String.format("%d后自动跳转", aLong));
                    }

                    @Override
                    public void onFinish(Throwable throwable) {
                        super.onFinish(throwable);
                        // goToLogin is called here without looking at throwable, so the screen
                        // returns to the login page whether the stream completed or failed.
                        goToLogin();
                    }
                });
    }

    private void goToLogin() {
        // The toolbar cast assumes the host is LoginActivity, the same cast initData makes when it
        // clears the icon.
        popTo(LoginFragment.class, false);
        ((LoginActivity) activity).toolbar.setNavigationIcon(R.drawable.ico_back_white);
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }
}
