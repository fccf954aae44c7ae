package com.vellanor.common.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts events on the default EventBus.
 */
public class EventBusUtils {

    public static void post(Object event) {
        // The event reaches only subscribers registered on the default bus, as BaseMvpFragment
        // registers.
        EventBus.getDefault().post(event);
    }
}
