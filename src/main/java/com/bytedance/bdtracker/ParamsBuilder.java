/*
 * When one is set, sendRequest posts the map it returns instead of the caller's map.
 */
package com.bytedance.bdtracker;

import java.util.Map;

/**
 * Builds the params sendRequest posts from the ones it was given.
 */
public interface ParamsBuilder {
    Map<String, String> build(Map<String, String> params);
}
