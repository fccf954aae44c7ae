package com.vellanor.common.base;

import androidx.fragment.app.DialogFragment;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragmentDelegate;

/**
 * A dialog that can host sibling screens in one container of its view, one shown at a time.
 */
public class BaseSupportFragment extends DialogFragment implements ISupportFragment {
    // Loads and switches the dialog's child screens.
    private final SupportFragmentDelegate delegate = new SupportFragmentDelegate(this);

    /**
     * All toFragments are loaded into containerId; only the one at showPosition is shown, and the
     * others stay loaded but hidden.
     */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        delegate.loadMultipleRootFragment(containerId, showPosition, toFragments);
    }

    public void showHideFragment(ISupportFragment showFragment) {
        delegate.showHideFragment(showFragment);
    }

    /**
     * Shows showFragment and hides hideFragment.
     */
    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        delegate.showHideFragment(showFragment, hideFragment);
    }
}
