/*
 * Exposes the analytics SDK as static methods, each passing straight through to one shared
 * AppLogDelegate, an AppLogImpl built when the class loads. The only state kept here is the
 * initialized flag, which the two init entry points read and set under a lock on AppLog.class
 * before handing the config to the delegate. Every other call goes to the delegate whatever that
 * flag holds, so any ordering rule between init and tracking calls is enforced by the delegate,
 * not by this class.
 */
package com.bytedance.applog;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.callback.JsonCallback;
import com.bytedance.applog.experiment.ExperimentInfo;
import com.bytedance.applog.filter.EventFilter;
import com.bytedance.applog.profile.ProfileInfo;
import com.bytedance.applog.tracker.ViewTracker;
import com.bytedance.bdtracker.AppLogImpl;
import com.bytedance.bdtracker.CheckUtils;
import com.bytedance.bdtracker.ParamsBuilder;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppLog {

    /**
     * Built once during class initialization and shared by every static method here; getDelegate
     * returns this same instance, so settings made through either path land on one object.
     */
    public static final AppLogDelegate delegate = createDelegate();
    /**
     * Set to true under the AppLog.class lock by init or initWithActivity once the CheckUtils test
     * lets the call through. It is written before the delegate call, so it stays true even if
     * delegate.init throws. It is volatile so reads outside the lock see the latest write.
     */
    public static volatile boolean initialized = false;

    /**
     * Returns a new AppLogImpl on every call; only the one made while the delegate field is
     * initialized is shared, so instances from later calls carry none of the settings given
     * through this class.
     */
    public static AppLogDelegate createDelegate() {
        return new AppLogImpl();
    }

    /**
     * The reflection and JSON checked exceptions declared by the delegate pass through unchanged,
     * so callers must catch or declare all five.
     */
    public static void handleDeepLink(Uri uri) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, JSONException {
        delegate.handleDeepLink(uri);
    }

    /**
     * Takes the parameters as an Android Bundle rather than a JSONObject; the annotations mark the
     * name as required and the bundle as optional, though nothing here checks either.
     */
    public static void trackEventBundle(@NonNull String eventName, @Nullable Bundle eventParams) {
        delegate.trackEventBundle(eventName, eventParams);
    }

    /**
     * Adds an int flags argument to trackEventBundle's inputs; what the bits mean is left to the
     * delegate's trackEventBundleWithFlag.
     */
    public static void trackEventBundleWithFlag(@NonNull String eventName, @Nullable Bundle eventParams, int flags) {
        delegate.trackEventBundleWithFlag(eventName, eventParams, flags);
    }

    public static void trackDialog(Dialog dialog, String title) {
        delegate.trackDialog(dialog, title);
    }

    public static void trackActivity(Activity activity) {
        delegate.trackActivity(activity);
    }

    public static void trackActivityWithParams(Activity activity, JSONObject params) {
        delegate.trackActivityWithParams(activity, params);
    }

    public static void trackView(View view) {
        delegate.trackView(view);
    }

    public static void trackEventWithParams(String event, JSONObject params) {
        delegate.trackEventWithParams(event, params);
    }

    /**
     * Varargs: calling with no classes hands the delegate an empty array, not null.
     */
    public static void addAutoTrackClasses(Class<?>... clazz) {
        delegate.addAutoTrackClasses(clazz);
    }

    /**
     * Same varargs rule as addAutoTrackClasses: no arguments gives the delegate an empty array.
     */
    public static void addIgnoredClasses(Class<?>... clazz) {
        delegate.addIgnoredClasses(clazz);
    }

    public static boolean isClassTracked(Class<?> clazz) {
        return delegate.isClassTracked(clazz);
    }

    public static void setIgnoredUrls(List<String> urls, boolean trackFragment) {
        delegate.setIgnoredUrls(urls, trackFragment);
    }

    public static void ignoreView(View view) {
        delegate.ignoreView(view);
    }

    public static boolean isViewBound(View view) {
        return delegate.isViewBound(view);
    }

    public static JSONObject getViewProperties(View view) {
        return delegate.getViewProperties(view);
    }

    public static void setIgnoredUrl(String url) {
        delegate.setIgnoredUrl(url);
    }

    public static void setViewTracker(ViewTracker tracker) {
        delegate.setViewTracker(tracker);
    }

    public static String getSessionId() {
        return delegate.getSessionId();
    }

    public static void setViewProperties(View view, JSONObject properties) {
        delegate.setViewProperties(view, properties);
    }

    public static void setViewId(View view, String viewId) {
        delegate.setViewId(view, viewId);
    }

    public static void setViewTag(View view, String tag) {
        delegate.setViewTag(view, tag);
    }

    public static void setObjectTag(Object obj) {
        delegate.setObjectTag(obj);
    }

    public static void setTagForObject(Object obj, String tag) {
        delegate.setTagForObject(obj, tag);
    }

    public static void setObjectParams(Object obj, JSONObject params) {
        delegate.setObjectParams(obj, params);
    }

    public static void setViewExtras(View view, JSONObject extras) {
        delegate.setViewExtras(view, extras);
    }

    /**
     * Alias of getSessionId: both read delegate.getSessionId, so the two always return the same
     * value.
     */
    public static String getCurrentSessionId() {
        return delegate.getSessionId();
    }

    public static void setEventFilter(EventFilter eventFilter) {
        delegate.setEventFilter(eventFilter);
    }

    public static void setSessionUuid(String sessionUuid) {
        delegate.setSessionUuid(sessionUuid);
    }

    public static void setHeaderFilter(HeaderFilter headerFilter) {
        delegate.setHeaderFilter(headerFilter);
    }

    /**
     * The name and params are forwarded as given; the non-null contract on the name is an
     * annotation only and is not checked before the delegate call.
     */
    public static void onEventV3(@NonNull String event, @Nullable JSONObject params) {
        delegate.onEventV3(event, params);
    }

    public static void setEventV3Listener(EventV3Listener listener) {
        delegate.setEventV3Listener(listener);
    }

    public static void removeEventListener(EventV3Listener listener) {
        delegate.removeEventListener(listener);
    }

    public static void setPartnerName(String partnerName) {
        delegate.setPartnerName(partnerName);
    }

    public static void setPartnerId(String partnerId) {
        delegate.setPartnerId(partnerId);
    }

    public static void setAppContext(Context appContext) {
        delegate.setAppContext(appContext);
    }

    public static void setAppName(String appName) {
        delegate.setAppName(appName);
    }

    public static void setAppChannel(@NonNull String channel) {
        delegate.setAppChannel(channel);
    }

    /**
     * The check, the flag write and delegate.init all run inside one synchronized block on
     * AppLog.class, shared with initWithActivity, so the two entry points cannot interleave and
     * the delegate's init runs while the lock is held.
     */
    public static void init(@NonNull final Context applicationContext, @NonNull AppConfig config) {
        synchronized (AppLog.class) {
            // When CheckUtils.isAlreadyInitialized returns true for the current flag, the call
            // ends here and the delegate never sees this config.
            if (CheckUtils.isAlreadyInitialized(initialized, "Default AppLog is initialized, please create another instance by `AppLog.newInstance()`.")) {
                return;
            }
            // Written before the delegate call: if delegate.init throws, the flag stays true and
            // any later init or initWithActivity faces the same already-initialized check.
            initialized = true;
            // fall back to a default app name when none is configured
            if (TextUtils.isEmpty(config.getAppName())) config.setAppName("applog_stats");
            // The config handed on may have been changed in place just above: TextUtils.isEmpty
            // treats both null and an empty string as empty, so either becomes "applog_stats" in
            // the caller's own AppConfig object.
            delegate.init(applicationContext, config);
        }
    }

    /**
     * Runs the same guarded sequence as init under the same lock and flag, so calling init after
     * this, or the reverse, reaches the CheckUtils test with the flag already true; the Activity
     * goes to the delegate unchecked.
     */
    public static void initWithActivity(@NonNull final Context context, @NonNull AppConfig config, final Activity activity) {
        synchronized (AppLog.class) {
            if (CheckUtils.isAlreadyInitialized(initialized, "Default AppLog is initialized, please create another instance by `new AppLogInstance()`.")) {
                return;
            }
            initialized = true;
            // Same fallback as init: a null or empty app name becomes "applog_stats" on the
            // caller's config before the delegate sees it.
            if (TextUtils.isEmpty(config.getAppName())) config.setAppName("applog_stats");
            delegate.initWithActivity(context, config, activity);
        }
    }

    public static AppConfig getConfig() {
        return delegate.getConfig();
    }

    public static void setDebugMode(boolean debug) {
        delegate.setDebugMode(debug);
    }

    public static void setUserAgent(String userAgent) {
        delegate.setUserAgent(userAgent);
    }

    public static void setEventCallback(EventCallback callback) {
        delegate.setEventCallback(callback);
    }

    public static void addEventHandler(EventHandler handler) {
        delegate.addEventHandler(handler);
    }

    public static void removeEventHandler(EventHandler handler) {
        delegate.removeEventHandler(handler);
    }

    public static void setLogEnabled(boolean enabled) {
        delegate.setLogEnabled(enabled);
    }

    public static boolean isInitDone() {
        return delegate.isInitDone();
    }

    /**
     * Named startSession here but forwards to delegate.start(); the paired stopSession and
     * pauseSession keep their delegate names.
     */
    public static void startSession() {
        delegate.start();
    }

    public static void trackEventWithFlag(@NonNull final String event, @Nullable final JSONObject params, final int flags) {
        delegate.trackEventWithFlag(event, params, flags);
    }

    public static void trackEventRaw(@NonNull final String event, @Nullable final JSONObject params) {
        delegate.trackEventRaw(event, params);
    }

    public static boolean isActive() {
        return delegate.isActive();
    }

    public static void stopSession() {
        delegate.stopSession();
    }

    public static void pauseSession() {
        delegate.pauseSession();
    }

    public static void setHeaderProvider(HeaderProvider headerProvider) {
        delegate.setHeaderProvider(headerProvider);
    }

    public static HeaderProvider getHeaderProvider() {
        return delegate.getHeaderProvider();
    }

    public static void setAccount(Account account) {
        delegate.setAccount(account);
    }

    public static void setBaseParams(JSONObject baseParams) {
        delegate.setBaseParams(baseParams);
    }

    public static void setConfigParams(JSONObject config) {
        delegate.setConfigParams(config);
    }

    public static void setChannel(String channel) {
        delegate.setChannel(channel);
    }

    public static void setHeadersMap(HashMap<String, Object> headers) {
        delegate.setHeadersMap(headers);
    }

    /**
     * Reads delegate.getCustomHeaders and returns String values, while setHeadersMap accepts
     * Object values, so what comes back depends on how the delegate stores or converts what was
     * set.
     */
    public static Map<String, String> getHeadersMap() {
        return delegate.getCustomHeaders();
    }

    public static String getUserID() {
        return delegate.getUserID();
    }

    public static String getAbSdkVersion() {
        return delegate.getAbSdkVersion();
    }

    public static JSONObject getCommonParams() {
        return delegate.getCommonParams();
    }

    /**
     * May return null, as marked both here and on the delegate method.
     */
    @Nullable
    public static JSONObject getHeaderJson() {
        return delegate.getHeaderJson();
    }

    /**
     * Returns nothing; any result reaches the caller through sendCallback, and acceptException is
     * passed through untouched.
     */
    public static void sendRequest(Context context, Map<String,String> params, boolean acceptException, SendCallback sendCallback) {
        delegate.sendRequest(context,params,acceptException,sendCallback);
    }

    /**
     * Unlike sendRequest this both returns a String and takes a SendCallback; both the value and
     * any callback come from the delegate.
     */
    public static String generateDeviceId(Context context, String appId, boolean init, SendCallback sendCallback) {
        return delegate.generateDeviceId(context, appId, init, sendCallback);
    }

    /**
     * Takes the same two arguments as sendJsonWithCallback; neither wrapper starts work on another
     * thread, so any difference in timing between them lies in the delegate.
     */
    public static void sendJsonCallbackAsync(JSONObject jsonObject, JsonCallback callback) {
        delegate.sendJsonCallbackAsync(jsonObject, callback);
    }

    public static void sendJsonWithCallback(JSONObject jsonObject, JsonCallback callback) {
        delegate.sendJsonWithCallback(jsonObject, callback);
    }

    public static ParamsBuilder getParamsBuilder() {
        return delegate.getParamsBuilder();
    }

    public static void setParamsBuilder(ParamsBuilder paramsBuilder) {
        delegate.setParamsBuilder(paramsBuilder);
    }

    public static void setJsonParams(JSONObject json) {
        delegate.setJsonParams(json);
    }

    public static JsonListener getJsonListener() {
        return delegate.getJsonListener();
    }

    public static void setJsonListener(JsonListener listener) {
        delegate.setJsonListener(listener);
    }

    public static void addDataListener(EventListener listener) {
        delegate.addDataListener(listener);
    }

    public static void removeDataListener(EventListener listener){
        delegate.removeDataListener(listener);
    }

    public static boolean isAutoTrack() {
        return delegate.isAutoTrack();
    }

    public static void setAutoTrackEnabled(boolean enabled) {
        delegate.setAutoTrackEnabled(enabled);
    }

    public static void setPrivacyConfig(boolean enabled, String link) {
        delegate.setPrivacyConfig(enabled, link);
    }

    /**
     * The public name differs from the delegate's: this forwards to delegate.setCustomParams.
     */
    public static void setExtraParams(Map<String, String> params) {
        delegate.setCustomParams(params);
    }

    public static void setDefaultParams(JSONObject params) {
        delegate.setDefaultParams(params);
    }

    public static void setGlobalParams(JSONObject params) {
        delegate.setGlobalParams(params);
    }

    public static void setPropertyPair(String key, String value) {
        delegate.setPropertyPair(key, value);
    }

    public static void setSdkTag(String sdkTag) {
        delegate.setSdkTag(sdkTag);
    }

    /**
     * Marked deprecated both here and on the delegate method, so the compiler warns at every call
     * site.
     */
    @Deprecated
    public static String getLegacyDeviceId() {
        return delegate.getLegacyDeviceId();
    }

    public static String getStoredToken() {
        return delegate.getStoredToken();
    }

    public static void setPrivateData(JSONObject json) {
        delegate.setPrivateData(json);
    }

    public static String getSignature() {
        return delegate.getSignature();
    }

    public static void setCustomSignature(String signature) {
        delegate.setCustomSignature(signature);
    }

    public static boolean isEncryptionEnabled() {
        return delegate.isEncryptionEnabled();
    }

    public static void setActivityMode(Activity activity, int mode) {
        delegate.setActivityMode(activity, mode);
    }

    public static Context getContext() {
        return delegate.getContext();
    }

    public static String getAbTestUuid() {
        return delegate.getAbTestUuid();
    }

    public static String getAppId() {
        return delegate.getAppId();
    }

    /**
     * Public name flushQueue, delegate method flush.
     */
    public static void flushQueue() {
        delegate.flush();
    }

    public static void setUserIdCallback(@Nullable UserIdListener listener) {
        delegate.setUserIdCallback(listener);
    }

    @AnyThread
    public static void setUserIdListener(@Nullable UserIdListener listener) {
        delegate.setUserIdListener(listener);
    }

    public static boolean isUserIdEnabled() {
        return delegate.isUserIdEnabled();
    }

    public static String getVersionName() {
        return delegate.getVersionName();
    }

    /**
     * Reads delegate.isEnabled(), while setLogEnabled writes through delegate.setLogEnabled;
     * whether the two refer to the same state is up to the delegate.
     */
    public static boolean isLogEnabled() {
        return delegate.isEnabled();
    }

    /**
     * Returns the shared instance from the delegate field, which is how callers of this class
     * reach delegate methods it does not forward, such as setFlags or getConfigInfo.
     */
    public static AppLogDelegate getDelegate() {
        return delegate;
    }

    public static void setEncryptEnabled(boolean enabled) {
        delegate.setEncryptEnabled(enabled);
    }

    public static void initStorage(Context context) {
        delegate.initStorage(context);
    }

    public static void setDeviceId(String deviceId) {
        delegate.setDeviceId(deviceId);
    }

    public static void setUserUniqueId(String id) {
        delegate.setUserUniqueId(id);
    }

    public static boolean isAbTestEnabled() {
        return delegate.isAbTestEnabled();
    }

    /**
     * The long is passed as is; its unit is whatever the delegate's setSessionTimeout expects.
     */
    public static void setSessionTimeout(long interval) {
        delegate.setSessionTimeout(interval);
    }

    public static void setStringParam(String key, String value) {
        delegate.setStringParam(key, value);
    }

    public static void setCustomProperty(String key, Object value) {
        delegate.setCustomProperty(key, value);
    }

    public static ProfileInfo getProfileInfo() {
        return delegate.getProfileInfo();
    }

    public static ExperimentInfo getExperimentInfo() {
        return delegate.getExperimentInfo();
    }

    /**
     * Latitude and longitude travel as floats; the address string is forwarded alongside without
     * checks.
     */
    public static void setLocation(float lat, float lng, String gpsAddress) {
        delegate.setLocation(lat, lng, gpsAddress);
    }

    public static void resetSession() {
        delegate.resetSession();
    }

    public static String getLaunchId() {
        return delegate.getLaunchId();
    }

    public static String getInstallId() {
        return delegate.getInstallId();
    }

    public static String getRegionCode() {
        return delegate.getRegionCode();
    }

    public static boolean isBackground() {
        return delegate.isBackground();
    }

    public static void clearCache() {
        delegate.clearCache();
    }

    /**
     * T is inferred from defaultValue at the call site; the result is marked nullable, so callers
     * must handle null whatever default they pass.
     */
    @Nullable
    public static <T> T getCachedValue(String key, T defaultValue) {
        return delegate.getCachedValue(key, defaultValue);
    }

    /**
     * Also passes the expected Class, giving the delegate a runtime type to check or convert
     * against, which the erased T of getCachedValue does not provide.
     */
    public static <T> T getCachedValueTyped(String key, T defaultValue, Class<T>type) {
        return delegate.getCachedValueTyped(key, defaultValue, type);
    }

}
