package com.bytedance.applog.profile;

import org.json.JSONObject;

/**
 * The custom user properties, sent in the header under "custom".
 */
public class ProfileInfo extends JSONObject {
}
