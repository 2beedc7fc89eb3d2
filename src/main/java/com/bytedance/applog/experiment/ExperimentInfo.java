package com.bytedance.applog.experiment;

import org.json.JSONObject;

/**
 * The A/B config given by setConfigParams, key to value.
 */
public class ExperimentInfo extends JSONObject {
}
