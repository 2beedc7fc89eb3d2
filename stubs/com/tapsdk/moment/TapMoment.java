// Plain stand-in for the moment SDK, a community UI that can't be had here. It shows nothing:
// each call reaches the callback set by setCallback with a code of its own and, as the message,
// the call's arguments as a JSON array, so a run can see what the wrapper handed on.
package com.tapsdk.moment;

import android.app.Activity;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TapMoment {
    public static final int ORIENTATION_DEFAULT = -1;
    public static final int ORIENTATION_LANDSCAPE = 0;
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_SENSOR = 2;

    public interface TapMomentCallback {
        void onCallback(int code, String message);
    }

    private static TapMomentCallback callback;

    public static void setCallback(TapMomentCallback momentCallback) {
        callback = momentCallback;
    }

    private static void report(int code, Object... args) {
        if (callback != null) {
            JSONArray message = new JSONArray();
            for (Object arg : args) {
                message.put(arg instanceof Activity ? arg.getClass().getName() : JSONObject.wrap(arg));
            }
            callback.onCallback(code, message.toString());
        }
    }

    public static void init(Activity activity, String clientId) {
        report(100, activity, clientId);
    }

    public static void init(Activity activity, String clientId, boolean isCN) {
        report(101, activity, clientId, isCN);
    }

    public static void publish(int config, String[] imagePaths, String content) {
        report(200, config, imagePaths, content);
    }

    public static void publishVideo(int config, String[] videoPaths, String title, String desc) {
        report(201, config, videoPaths, title, desc);
    }

    public static void publishVideo(int config, String[] videoPaths, String[] imagePaths, String title, String desc) {
        report(202, config, videoPaths, imagePaths, title, desc);
    }

    public static void open(int config) {
        report(300, config);
    }

    public static void openSceneEntry(int config, String sceneId) {
        report(301, config, sceneId);
    }

    public static void openUserCenter(int config, String userId) {
        report(302, config, userId);
    }

    public static void directlyOpen(int config, String page, Map<String, String> extras) {
        report(303, config, page, extras);
    }

    public static void fetchNotification() {
        report(400);
    }

    public static void close() {
        report(500);
    }

    public static void closeWithConfirmWindow(String title, String content) {
        report(501, title, content);
    }
}
