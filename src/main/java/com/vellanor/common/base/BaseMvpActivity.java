/*
 * Base activity built on the Fragmentation library's SupportActivity: onCreate inflates the
 * subclass's layout and then calls the subclass's view setup.
 */
package com.vellanor.common.base;

import android.os.Bundle;

import com.vellanor.common.base.mvp.BasePresenter;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Activity template: onCreate sets getLayoutId() as the content view, then runs initViews().
 */
public abstract class BaseMvpActivity extends SupportActivity {

    protected abstract int getLayoutId();

    protected abstract void initViews();

    /**
     * Returns null here, and onCreate never calls it.
     */
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Runs after setContentView so that lookups inside initViews find the inflated views.
        initViews();
    }
}
