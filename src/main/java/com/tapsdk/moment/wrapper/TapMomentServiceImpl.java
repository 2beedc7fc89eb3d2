/*
 * Receives bridge calls for the moment feature and forwards each one to the static TapMoment API
 * after logging its arguments to the common_log logger. No state is kept here beyond the logger.
 * Two methods do more than forward: setRequestOrientation applies the bridge's orientation code to
 * the Activity directly, and directlyOpen turns a JSON string of extras into a map. setCallback
 * adapts TapMoment's code-and-message callback into one JSON string per event for the bridge.
 */
package com.tapsdk.moment.wrapper;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.tapsdk.moment.TapMoment;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.tds.common.log.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TapMomentServiceImpl implements TapMomentService {


    private static final String TAG = "TapMomentServiceImpl";
    private Logger logger = Logger.get("common_log");

    @Override
    public void init(String clientId, Activity activity) {
        logger.i(TAG, "init(clientId:"+clientId+")");

        TapMoment.init(activity, clientId);
    }

    @Override
    public void setRequestOrientation(Activity activity, int orientation) {
        logger.i(TAG, "setRequestOrientation(orientation:"+orientation+")");

        // TapMoment codes map to platform constants: portrait to portrait, landscape to sensor
        // landscape (either landscape side), and default or sensor to sensor. Any other value
        // leaves the Activity's orientation unchanged.
        if (orientation == TapMoment.ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == TapMoment.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (orientation == TapMoment.ORIENTATION_DEFAULT || orientation == TapMoment.ORIENTATION_SENSOR) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public void init(String clientId, Activity activity, boolean environment) {
        // The flag goes to TapMoment unchanged; only this log line labels it isCN.
        logger.i(TAG, "init(clientId:"+clientId+",isCN:"+environment+")");

        TapMoment.init(activity, clientId, environment);
    }

    @Override
    public void publish(int direction, String[] imagePaths, String content) {
        // Arrays.toString renders a null array as the text null, so logging still works when no
        // paths are given.
        logger.i(TAG, "publish(config:"+direction+",imagePaths:"+ Arrays.toString(imagePaths)+",content:"+content+")");

        TapMoment.publish(direction, imagePaths, content);
    }

    @Override
    public void publishVideo(int direction, String[] videoPaths, String title, String desc) {

        logger.i(TAG, "publishVideo(config:"+direction+",videoPaths:"+Arrays.toString(videoPaths)+",title:"+title+",desc:"+desc+")");

        TapMoment.publishVideo(direction, videoPaths, title, desc);
    }

    @Override
    public void publishVideo(int direction, String[] videoPaths, String[] imagePaths, String title, String desc) {

        logger.i(TAG, "publishVideo(config:"+direction+",videoPaths:"+Arrays.toString(videoPaths)+",imagePaths:"+ Arrays.toString(imagePaths)+",title:"+title+",desc:"+desc+")");

        TapMoment.publishVideo(direction, videoPaths, imagePaths, title, desc);
    }

    @Override
    public void open(int direction) {
        logger.i(TAG, "open(config:"+direction+")");

        TapMoment.open(direction);
    }

    @Override
    public void openSceneEntry(int direction, String sceneId) {

        logger.i(TAG, "openSceneEntry(config:"+direction+",sceneId:"+sceneId+")");

        TapMoment.openSceneEntry(direction, sceneId);
    }

    @Override
    public void openUserCenter(int direction, String userId) {

        logger.i(TAG, "openUserCenter(config:"+direction+",userId:"+userId+")");

        TapMoment.openUserCenter(direction, userId);
    }

    @Override
    public void directlyOpen(int direction, String page, String extras) {

        logger.i(TAG, "directlyOpen(config::"+direction+",page:"+page+",extras:"+extras);

        // If the extras are malformed JSON, the JSONException is only printed and
        // TapMoment.directlyOpen is never called.
        try {
            Map<String, String> extraMaps = new HashMap<>();
            JSONObject jsonObject = new JSONObject(extras);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Keys whose value is JSON null are dropped rather than stored, so extras of
                // {"a":"x","b":null} yield a map holding only a.
                if(!jsonObject.isNull(key)){
                    extraMaps.put(key, (String) jsonObject.get(key));
                }
            }

            TapMoment.directlyOpen(direction, page, extraMaps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fetchNotification() {

        logger.i(TAG, "fetchNotification");

        TapMoment.fetchNotification();
    }

    @Override
    public void close() {
        logger.i(TAG, "close");

        TapMoment.close();
    }

    @Override
    public void closeWithConfirmWindow(String title, String content) {

        logger.i(TAG, "closeWithConfirmWindow(title:"+title+",content:"+content+")");

        TapMoment.closeWithConfirmWindow(title, content);
    }

    @Override
    public void setCallback(BridgeCallback bridgeCallback) {

        logger.i(TAG, "setCallback");

        TapMoment.setCallback(new TapMoment.TapMomentCallback() {
            @Override
            public void onCallback(int code, String message) {

                // Each event becomes one JSON string, serialized by BridgeJsonHelper from a map
                // with code and message (for example code 0 and message ok). That string goes to
                // the bridge callback captured when setCallback ran.
                Map<String, Object> map = new HashMap<>();
                map.put("code", code);
                map.put("message", message);


                bridgeCallback.onResult(BridgeJsonHelper.object2JsonString(map));
            }
        });

    }
}
