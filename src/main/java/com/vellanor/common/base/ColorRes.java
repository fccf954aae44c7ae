package com.vellanor.common.base;

/**
 * Colour resource ids of the common library's widgets.
 */
public final class ColorRes {
    /**
     * Aliases of this library's R.color ids.
     */
    public static final int blue = R.color.blue;
    public static final int colorAccent = R.color.colorAccent;
}
