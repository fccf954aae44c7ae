package com.vellanor.common.base;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import me.yokeyword.fragmentation.ISupportFragment;

/**
 * A dialog that can host sibling screens in one container of its view, one shown at a time.
 */
public class BaseSupportFragment extends DialogFragment implements ISupportFragment {
    // Children loaded by loadMultipleRootFragment whose adds have not run yet.
    private final List<Fragment> pendingRoots = new ArrayList<>();

    /**
     * Adds the children to the container; only the one at showPosition is shown.
     */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction().setReorderingAllowed(true);
        for (int i = 0; i < toFragments.length; i++) {
            Fragment fragment = (Fragment) toFragments[i];
            pendingRoots.add(fragment);
            transaction.add(containerId, fragment, fragment.getClass().getName());
            if (i != showPosition) {
                transaction.hide(fragment);
            }
        }
        transaction.runOnCommit(pendingRoots::clear).commitAllowingStateLoss();
    }

    /**
     * Shows the child and hides the other children of its container.
     */
    public void showHideFragment(ISupportFragment showFragment) {
        Fragment show = (Fragment) showFragment;
        Set<Fragment> siblings = new LinkedHashSet<>(getChildFragmentManager().getFragments());
        siblings.addAll(pendingRoots);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction().setReorderingAllowed(true);
        for (Fragment fragment : siblings) {
            if (fragment != show && fragment.getId() == show.getId()) {
                transaction.hide(fragment);
            }
        }
        transaction.show(show).commitAllowingStateLoss();
    }

    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction().setReorderingAllowed(true);
        if (hideFragment != showFragment) {
            transaction.hide((Fragment) hideFragment);
        }
        transaction.show((Fragment) showFragment).commitAllowingStateLoss();
    }
}
