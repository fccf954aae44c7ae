/*
 * Wraps a string-keyed map in a Serializable holder so it can travel through a Bundle.
 */
package com.vellanor.common.utils;

import java.io.Serializable;
import java.util.Map;

/**
 * Map helpers.
 */
public class MapUtils {

    /** Carries a map through a Bundle. */
    public static class SerializableMap<V> implements Serializable {
        /**
         * Serialization fails unless the map and its values are themselves serializable.
         */
        private Map<String, V> map;

        public Map<String, V> getMap() {
            return map;
        }

        public void setMap(Map<String, V> map) {
            this.map = map;
        }
    }
}
