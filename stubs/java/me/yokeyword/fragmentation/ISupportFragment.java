/*
 * Stand-in for Fragmentation (me.yokeyword:fragmentationx), which is not served here.
 * Written from the project's callers; only the members they use.
 */
package me.yokeyword.fragmentation;

/**
 * Marks a fragment that can be started, shown and hidden by the navigation calls.
 */
public interface ISupportFragment {
}
