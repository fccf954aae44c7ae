// Part of the stand-in for Fragmentation (me.yokeyword:fragmentationx), which is not served here: loads and
// switches sibling children in one container of a host fragment, for SupportFragment and for other
// ISupportFragment hosts (such as a dialog) that can't extend it.
package me.yokeyword.fragmentation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SupportFragmentDelegate {

    private final Fragment host;
    // Children loaded by loadMultipleRootFragment whose adds have not run yet.
    private final List<Fragment> pendingRoots = new ArrayList<>();

    public SupportFragmentDelegate(Fragment host) {
        this.host = host;
    }

    /**
     * Adds sibling children to one container; only the one at showPosition is shown.
     */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransaction transaction = host.getChildFragmentManager().beginTransaction().setReorderingAllowed(true);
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
        Set<Fragment> siblings = new LinkedHashSet<>(host.getChildFragmentManager().getFragments());
        siblings.addAll(pendingRoots);
        FragmentTransaction transaction = host.getChildFragmentManager().beginTransaction().setReorderingAllowed(true);
        for (Fragment fragment : siblings) {
            if (fragment != show && fragment.getId() == show.getId()) {
                transaction.hide(fragment);
            }
        }
        transaction.show(show).commitAllowingStateLoss();
    }

    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        FragmentTransaction transaction = host.getChildFragmentManager().beginTransaction().setReorderingAllowed(true);
        if (hideFragment != showFragment) {
            transaction.hide((Fragment) hideFragment);
        }
        transaction.show((Fragment) showFragment).commitAllowingStateLoss();
    }
}
