package com.bytedance.bdtracker;

import org.json.JSONObject;

/**
 * The settings made through the setters, sent in every header.
 */
public class ConfigInfo extends JSONObject {
}
