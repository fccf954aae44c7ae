/*
 * Gives every screen a common lifecycle. onAttach saves the context and host activity, each under
 * two names, before any view exists. onCreateView then builds the view and runs the two setup
 * hooks in order, and findView searches rootView, so it only works once inflation has run.
 */
package com.vellanor.common.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Screen template: onCreateView inflates getLayoutId() into rootView, then runs initViews() and
 * initData().
 */
public abstract class BaseFragment extends SupportFragment {
    /**
     * Null until onCreateView runs, so findView called earlier fails.
     */
    protected View rootView;
    protected FragmentActivity activity;
    protected FragmentActivity mActivity;
    protected Context context;
    protected Context mContext;

    public BaseFragment() {
        // Screens read getArguments() even when newInstance set none.
        setArguments(new Bundle());
    }

    /**
     * The layout resource onCreateView inflates; subclasses must return a valid id.
     */
    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        mContext = context;
        // Read after super.onAttach, so the parent class has had its turn to set _mActivity.
        activity = _mActivity;
        mActivity = _mActivity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here too would add it twice.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Views are found and set up before initData runs, so data loading can write into them.
        initViews();
        initData();
        return rootView;
    }

    /**
     * The cast is unchecked, so asking for the wrong view type throws ClassCastException where the
     * result is assigned, not inside this method.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }
}
