package com.vellanor.common.utils;

import android.content.Context;

/**
 * The running application's context, for the static helpers that take none.
 */
final class AppContext {

    static Context get() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
