/*
 * Stand-in for Fragmentation (me.yokeyword:fragmentationx), which is not served here.
 * Written from the project's callers; only the members they use.
 */
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

/**
 * A fragment that navigates on androidx FragmentManager transactions: start adds the new fragment
 * to this fragment's manager and container, hides this one and records a back stack entry named
 * after the new fragment's class; pop reverses the top entry. Transactions allow reordering
 * (a pop and an add in one pass skip the fragments in between) and run when the main looper runs.
 */
public class SupportFragment extends Fragment implements ISupportFragment {

    protected FragmentActivity _mActivity;

    private boolean supportVisible;
    private boolean lazyInitDone;
    private Bundle savedState;

    // Set on a fragment started for a result; handed to the starter when this one is popped.
    private SupportFragment resultTarget;
    private int requestCode;
    private int resultCode = Activity.RESULT_CANCELED;
    private Bundle resultData;

    // Loads and switches this fragment's sibling children.
    private final SupportFragmentDelegate delegate = new SupportFragmentDelegate(this);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        _mActivity = requireActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        savedState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    /**
     * A ViewPager page is visible only while it is the page shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        final SupportFragment target = resultTarget;
        if (target != null && isRemoving()) {
            resultTarget = null;
            // Popped: the starter gets the result once the pop has run.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (target.isAdded()) {
                    target.onFragmentResult(requestCode, resultCode, resultData);
                }
            });
        }
    }

    public void start(ISupportFragment toFragment) {
        Fragment to = (Fragment) toFragment;
        String name = to.getClass().getName();
        // No enter or exit animation is set here, unlike Fragmentation, which animates started
        // fragments by default.
        getParentFragmentManager().beginTransaction().setReorderingAllowed(true)
                .add(getId(), to, name)
                .hide(this)
                .addToBackStack(name)
                .commitAllowingStateLoss();
    }

    public void startForResult(ISupportFragment toFragment, int requestCode) {
        SupportFragment to = (SupportFragment) toFragment;
        to.resultTarget = this;
        to.requestCode = requestCode;
        start(toFragment);
    }

    /**
     * Called by a fragment started for a result, before it is popped.
     */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        this.resultCode = resultCode;
        this.resultData = bundle;
    }

    /**
     * Called on the starter after the fragment it started for a result was popped.
     */
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    public void pop() {
        getParentFragmentManager().popBackStack();
    }

    /**
     * Pops down to the newest fragment of the class, and that one too when includeTargetFragment.
     */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        getParentFragmentManager().popBackStack(targetFragmentClass.getName(),
                includeTargetFragment ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
    }

    /**
     * Puts toFragment in this fragment's place. With addToBackStack, pop brings this one back;
     * without, toFragment takes over this one's place in the stack (pop goes to the one below).
     */
    public void replaceFragment(ISupportFragment toFragment, boolean addToBackStack) {
        Fragment to = (Fragment) toFragment;
        String name = to.getClass().getName();
        FragmentManager fm = getParentFragmentManager();
        if (addToBackStack) {
            fm.beginTransaction().setReorderingAllowed(true)
                    .remove(this)
                    .add(getId(), to, name)
                    .addToBackStack(name)
                    .commitAllowingStateLoss();
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction().setReorderingAllowed(true)
                .add(getId(), to, name);
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.indexOf(this) - 1; i >= 0; i--) {
            if (fragments.get(i).getId() == getId()) {
                transaction.hide(fragments.get(i));
                break;
            }
        }
        fm.popBackStack();
        transaction.addToBackStack(name).commitAllowingStateLoss();
    }

    /**
     * Puts the first fragment of a stack into a container of this fragment's view.
     */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        loadRoot(getChildFragmentManager(), containerId, toFragment);
    }

    static void loadRoot(FragmentManager fm, int containerId, ISupportFragment toFragment) {
        Fragment to = (Fragment) toFragment;
        String name = to.getClass().getName();
        fm.beginTransaction().setReorderingAllowed(true)
                .add(containerId, to, name)
                .addToBackStack(name)
                .commitAllowingStateLoss();
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        delegate.loadMultipleRootFragment(containerId, showPosition, toFragments);
    }

    public void showHideFragment(ISupportFragment showFragment) {
        delegate.showHideFragment(showFragment);
    }

    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        delegate.showHideFragment(showFragment, hideFragment);
    }

    /**
     * Once, just before the first onSupportVisible.
     */
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    /**
     * Once, just after the first onSupportVisible.
     */
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    /**
     * Return true to consume the back press.
     */
    public boolean onBackPressedSupport() {
        return false;
    }

    protected void hideSoftInput() {
        View view = getView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    boolean isSupportVisible() {
        return supportVisible;
    }

    /**
     * Visible: added, resumed, not hidden, the shown page (in a ViewPager), with a view, and the parent
     * (if any) visible. A change is dispatched to this fragment, then to its children.
     */
    private void updateVisibility() {
        boolean visible = isAdded() && isResumed() && !isHidden() && getUserVisibleHint() && getView() != null
                && isParentVisible();
        if (visible == supportVisible) {
            return;
        }
        supportVisible = visible;
        if (visible) {
            boolean first = !lazyInitDone;
            if (first) {
                lazyInitDone = true;
                onLazyInitView(savedState);
            }
            onSupportVisible();
            if (first) {
                // Runs at once with no animation to wait for; Fragmentation calls it when the
                // enter animation ends.
                onEnterAnimationEnd(savedState);
            }
        } else {
            onSupportInvisible();
        }
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment) {
                ((SupportFragment) child).updateVisibility();
            }
        }
    }

    private boolean isParentVisible() {
        Fragment parent = getParentFragment();
        if (parent == null) {
            return true;
        }
        if (parent instanceof SupportFragment) {
            return ((SupportFragment) parent).supportVisible;
        }
        return parent.isResumed() && !parent.isHidden();
    }
}
