/*
 * Declares the operations behind the static AppLog facade: initialization, session control, event
 * tracking, view and page tagging, header and parameter setup, request sending, identity lookups
 * and cached values. AppLog holds one implementation (AppLogImpl) and forwards most methods one to
 * one, some under a different public name. Several members, such as setFlags, setDataHandler,
 * initContext, getConfigInfo and getHostAppName, have no AppLog wrapper and are reachable from
 * there only through AppLog.getDelegate().
 */
package com.bytedance.applog;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.callback.JsonCallback;
import com.bytedance.applog.experiment.ExperimentInfo;
import com.bytedance.applog.filter.EventFilter;
import com.bytedance.applog.profile.ProfileInfo;
import com.bytedance.applog.tracker.ViewTracker;
import com.bytedance.bdtracker.ConfigInfo;
import com.bytedance.bdtracker.ParamsBuilder;
import com.bytedance.bdtracker.DataHandler;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface AppLogDelegate {
    /**
     * AppLog calls this inside its AppLog.class lock, after setting its initialized flag and
     * replacing an empty app name with a default, so an implementation runs while that lock is
     * held.
     */
    void init(@NonNull Context applicationContext, @NonNull AppConfig config);

    void initWithActivity(@NonNull Context context, @NonNull AppConfig config, Activity activity);

    /**
     * Declares five checked exceptions, which AppLog.handleDeepLink passes on to its own callers.
     */
    void handleDeepLink(Uri uri) throws IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException, JSONException;

    void setIgnoredUrl(String url);

    void setViewTracker(ViewTracker tracker);

    String getSessionId();

    void setViewProperties(View view, JSONObject properties);

    void setViewId(View view, String viewId);

    void setViewTag(View view, String tag);

    void setObjectTag(Object obj);

    void setTagForObject(Object obj, String tag);

    void setObjectParams(Object obj, JSONObject params);

    void setViewExtras(View view, JSONObject extras);

    void addAutoTrackClasses(Class<?>... clazz);

    void addIgnoredClasses(Class<?>... clazz);

    boolean isClassTracked(Class<?> clazz);

    void trackDialog(Dialog dialog, String title);

    void trackActivity(Activity activity);

    void setIgnoredUrls(List<String> urls, boolean trackFragment);

    /**
     * Has no AppLog wrapper, unlike setIgnoredUrl and setIgnoredUrls.
     */
    void setIgnoredKeys(String[] keys);

    void ignoreView(View view);

    void trackView(View view);

    boolean isViewBound(View view);

    JSONObject getViewProperties(View view);

    /**
     * Getter with no AppLog wrapper; AppLog only forwards setViewTracker.
     */
    ViewTracker getViewTracker();

    void trackActivityWithParams(Activity activity, JSONObject params);

    /**
     * Takes a boxed Long, so null can be passed; nothing in this interface fixes what an
     * implementation does with it.
     */
    void setSessionIdentity(Long sessionId);

    void setAppContext(Context appContext);

    void setEventFilter(EventFilter eventFilter);

    /**
     * Getter with no AppLog wrapper; AppLog only forwards setEventFilter.
     */
    EventFilter getEventFilter();

    void setSessionUuid(String sessionUuid);

    void setAppName(String appName);

    void setHeaderFilter(HeaderFilter headerFilter);

    void onEventV3(@NonNull String event, @Nullable JSONObject params);

    void trackEventBundle(@NonNull String eventName, @Nullable Bundle eventParams);

    void trackEventBundleWithFlag(@NonNull String eventName, @Nullable Bundle eventParams, int flags);

    void trackEventWithParams(String event, JSONObject params);

    void setEventV3Listener(EventV3Listener listener);

    void removeEventListener(EventV3Listener listener);

    void setPartnerName(String partnerName);

    void setPartnerId(String partnerId);

    void setAppChannel(@NonNull String channel);

    boolean isInitDone();

    /**
     * AppLog exposes this as startSession.
     */
    void start();

    void trackEventWithFlag(@NonNull String event, @Nullable JSONObject params, int flags);

    void trackEventRaw(@NonNull String event, @Nullable JSONObject params);

    boolean isActive();

    void stopSession();

    void pauseSession();

    void setHeaderProvider(HeaderProvider headerProvider);

    HeaderProvider getHeaderProvider();

    void setBaseParams(JSONObject baseParams);

    void setConfigParams(JSONObject config);

    void setAccount(Account account);

    void setChannel(String channel);

    void setHeadersMap(HashMap<String, Object> headers);

    /**
     * Backs AppLog.getHeadersMap; it returns String values though setHeadersMap takes Object
     * values.
     */
    Map<String, String> getCustomHeaders();

    String getUserID();

    String getAbSdkVersion();

    String getAbTestUuid();

    JSONObject getCommonParams();

    @Nullable
    JSONObject getHeaderJson();

    void sendRequest(Context context, Map<String,String> params, boolean acceptException, SendCallback sendCallback);

    void sendJsonCallbackAsync(JSONObject jsonObject, JsonCallback callback);

    void sendJsonWithCallback(JSONObject jsonObject, JsonCallback callback);

    ParamsBuilder getParamsBuilder();

    void setParamsBuilder(ParamsBuilder paramsBuilder);

    void setJsonParams(JSONObject json);

    JsonListener getJsonListener();

    void setJsonListener(JsonListener listener);

    void addDataListener(EventListener listener);

    void removeDataListener(EventListener listener);

    boolean isAutoTrack();

    void setAutoTrackEnabled(boolean enabled);

    void setPrivacyConfig(boolean enabled, String link);

    /**
     * Backs AppLog.setExtraParams.
     */
    void setCustomParams(Map<String, String> params);

    void setDefaultParams(JSONObject params);

    void setGlobalParams(JSONObject params);

    void setPropertyPair(String key, String value);

    void setSdkTag(String tag);

    @Deprecated
    String getLegacyDeviceId();

    String getStoredToken();

    void setPrivateData(JSONObject json);

    String getSignature();

    void setCustomSignature(String signature);

    boolean isEncryptionEnabled();

    void setActivityMode(Activity activity, int mode);

    /**
     * No AppLog wrapper; reached from there only via AppLog.getDelegate().
     */
    void setFlags(int flags);

    Context getContext();

    String getAppId();

    /**
     * AppLog exposes this as flushQueue.
     */
    void flush();

    void setUserIdCallback(@Nullable UserIdListener listener);

    @AnyThread
    void setUserIdListener(@Nullable UserIdListener listener);

    boolean isUserIdEnabled();

    int getSdkVersionCode();

    String getVersionName();

    boolean isRunning();

    /**
     * Backs AppLog.isLogEnabled, while the isRunning check above has no wrapper there.
     */
    boolean isEnabled();

    AppConfig getConfig();

    void setUserAgent(String agent);

    void setEventCallback(EventCallback eventCallback);

    void addEventHandler(EventHandler eventHandler);

    void removeEventHandler(EventHandler eventHandler);

    /**
     * No AppLog wrapper, like getConfigInfo and initContext below.
     */
    void setDataHandler(DataHandler dataHandler);

    void setLogEnabled(boolean enabled);

    ConfigInfo getConfigInfo();

    void setEncryptEnabled(boolean enabled);

    void initStorage(Context context);

    void initContext(Context context);

    void setDeviceId(String deviceId);

    ExperimentInfo getExperimentInfo();

    void setUserUniqueId(String uuid);

    boolean isAbTestEnabled();

    void setSessionTimeout(long timeout);

    void setStringParam(String key, String value);

    void setCustomProperty(String key, Object value);

    ProfileInfo getProfileInfo();

    void setLocation(float latitude, float longitude, String gpsAddress);

    void resetSession();

    String getLaunchId();

    String getRegionCode();

    void setDebugMode(boolean enabled);

    String getInstallId();

    boolean isBackground();

    void clearCache();

    String getHostAppName();

    /**
     * Marked nullable, so callers must handle a null result regardless of the default passed.
     */
    @Nullable
    <T> T getCachedValue(String key, T defaultValue);

    <T> T getCachedValueTyped(String key, T defaultValue, Class<T> type);

    /**
     * Returns the id as a String and also receives a SendCallback; AppLog.generateDeviceId
     * forwards all four arguments.
     */
    String generateDeviceId(Context context,String appId,boolean init,SendCallback sendCallback);
}
