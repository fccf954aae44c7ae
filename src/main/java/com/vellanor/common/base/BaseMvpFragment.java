package com.vellanor.common.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.widget.dialog.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's screens: optional presenter, event bus subscription and loading dialog.
 */
public abstract class BaseMvpFragment extends BaseSwipeBackFragment {
    private LoadingDialog loadingDialog;
    private boolean loaded;

    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * True subscribes this screen to the event bus while its view exists.
     */
    protected boolean isEventBusEnabled() {
        return false;
    }

    /**
     * True once the first lazy load (onLazyInitView) has run.
     */
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        loaded = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isEventBusEnabled()) {
            // The screen registers in onViewCreated and unregisters in onDestroyView, so a
            // recreated view registers again, once per view.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        // isEventBusEnabled() must answer as it did in onViewCreated, so that each registration is
        // undone.
        if (isEventBusEnabled()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    protected void showLoading() {
        if (loadingDialog == null) {
            // The dialog is created on first use and reused for every later call.
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();
    }

    protected void hideLoading() {
        // Before the first showLoading() there is nothing to dismiss.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
