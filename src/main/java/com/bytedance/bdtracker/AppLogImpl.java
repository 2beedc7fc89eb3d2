/*
 * Collects analytics events and posts them in batches, together with a header, to the collector
 * URL from the AppConfig. init copies the config, loads or creates persisted device and install
 * ids, sets a launch id and opens a session. track builds each event from default, global and
 * caller params, appends it to a shared queue and notifies listeners. flush snapshots the queue
 * and hands the post to one daemon thread, which drops that snapshot only when the post succeeds.
 * Views and other objects carry extra data in a weak map that trackView merges into click events.
 */
package com.bytedance.bdtracker;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.bytedance.applog.AppConfig;
import com.bytedance.applog.AppLogDelegate;
import com.bytedance.applog.EventCallback;
import com.bytedance.applog.EventHandler;
import com.bytedance.applog.EventListener;
import com.bytedance.applog.EventV3Listener;
import com.bytedance.applog.HeaderFilter;
import com.bytedance.applog.HeaderProvider;
import com.bytedance.applog.JsonListener;
import com.bytedance.applog.PageInfo;
import com.bytedance.applog.SendCallback;
import com.bytedance.applog.UserIdListener;
import com.bytedance.applog.callback.JsonCallback;
import com.bytedance.applog.experiment.ExperimentInfo;
import com.bytedance.applog.filter.EventFilter;
import com.bytedance.applog.profile.ProfileInfo;
import com.bytedance.applog.tracker.ViewTracker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the settings, one event queue and the session; flush posts the queue with the header JSON
 * to the collector URL of the AppConfig, on one background thread.
 */
public class AppLogImpl implements AppLogDelegate {
    private static final String TAG = "AppLog";

    /**
     * One daemon thread runs every post in submission order, so flushes and requests never overlap
     * and do not keep the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "applog-sender");
        t.setDaemon(true);
        return t;
    });
    /**
     * Copy-on-write lets track append from any thread while the sender thread removes an already
     * posted snapshot without locking.
     */
    private final List<JSONObject> queue = new CopyOnWriteArrayList<>();
    private final List<EventV3Listener> v3Listeners = new CopyOnWriteArrayList<>();
    private final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private final List<EventListener> dataListeners = new CopyOnWriteArrayList<>();
    // per view or object: properties, view_id, tag, extras, params
    private final Map<Object, JSONObject> bound = new WeakHashMap<>();
    /**
     * Weak keys let views and activities be garbage collected; an entry vanishes together with its
     * view or activity.
     */
    private final Set<View> ignoredViews = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Read into page_view as "mode". An activity with no entry yields null, which leaves the key
     * out.
     */
    private final Map<Activity, Integer> activityModes = new WeakHashMap<>();
    /**
     * An empty set means every class that is not ignored is tracked; see isClassTracked.
     */
    private final Set<Class<?>> trackedClasses = new HashSet<>();
    private final Set<Class<?>> ignoredClasses = new HashSet<>();
    private final Set<String> ignoredUrls = new HashSet<>();
    private final Map<String, String> customHeaders = new HashMap<>();
    private final ConfigInfo info = new ConfigInfo();
    private final ProfileInfo profile = new ProfileInfo();
    private final JSONObject common = new JSONObject();
    /**
     * base goes into the header, while defaults and globals are merged into each non-raw event,
     * with globals winning on shared keys. Any of them may be null, which merge treats as empty.
     */
    private JSONObject base, defaults, globals;
    private ExperimentInfo experiment;
    /**
     * These keys are stripped from every event's params after merging, raw events included.
     */
    private String[] ignoredKeys = {};

    private AppConfig config;
    private Context context;
    private SharedPreferences prefs;
    private String appId, appName, channel, deviceId, installId, launchId, uuid, sessionId;
    /**
     * This is set last in init, and header returns null until then. It is volatile because the
     * sender thread reads it.
     */
    private volatile boolean initDone;
    private boolean active, background, logEnabled, autoTrack = true;
    /**
     * A pause longer than this many milliseconds makes the next start open a new session.
     */
    private long pausedAt, sessionTimeout = 30_000;
    /**
     * Default flags, used by every track call that does not pass its own.
     */
    private int flags;

    private EventFilter eventFilter;
    private HeaderFilter headerFilter;
    private HeaderProvider headerProvider;
    private EventCallback eventCallback;
    private JsonListener jsonListener;
    /**
     * Two separate slots, and both are told of every user id change.
     */
    private UserIdListener userIdListener, userIdCallback;
    private ViewTracker viewTracker;
    private ParamsBuilder paramsBuilder;
    private DataHandler dataHandler;

    /**
     * The order matters: storage is opened before ids are read, and initDone is set only after
     * start, so header never sees a half-set state.
     */
    public void init(Context applicationContext, AppConfig config) {
        this.config = config;
        appId = config.getAppId();
        appName = config.getAppName();
        channel = config.getChannel();
        initContext(applicationContext);
        // A fresh launch id is made on every init, unlike the device and install ids, which
        // persist.
        launchId = UUID.randomUUID().toString();
        start();
        initDone = true;
        log("init " + appId);
    }

    public void initWithActivity(Context context, AppConfig config, Activity activity) { init(context, config); trackActivity(activity); }
    /**
     * Keeps the application context but opens prefs through the context passed in.
     */
    public void initContext(Context context) { setAppContext(context.getApplicationContext()); initStorage(context); }

    public void initStorage(Context context) {
        prefs = context.getSharedPreferences("applog_stats", Context.MODE_PRIVATE);
        deviceId = storedId("device_id");
        installId = storedId("install_id");
    }

    /**
     * Returns the saved id, or makes, saves and returns a random UUID, so the id stays the same
     * across launches until prefs are cleared. apply writes in the background.
     */
    private String storedId(String key) {
        String id = prefs.getString(key, null);
        if (id == null) prefs.edit().putString(key, id = UUID.randomUUID().toString()).apply();
        return id;
    }

    public void handleDeepLink(Uri uri) throws JSONException {
        JSONObject params = new JSONObject();
        // Each parameter name is read once, and getQueryParameter returns only its first value.
        // For example, ?a=1&a=2&b=x gives {a:"1", b:"x"}.
        for (String name : uri.getQueryParameterNames()) params.put(name, uri.getQueryParameter(name));
        onEventV3("deep_link", params);
    }

    // events

    private void track(String event, JSONObject params, int eventFlags, boolean raw) {
        // The steps run in a fixed order: filter on the caller's params, merge, strip ignored
        // keys, stamp and queue, then notify. A rejected event changes nothing.
        if (eventFilter != null && !eventFilter.accept(event, params)) return;
        // Later merges win. For example, defaults {a:1,b:1}, globals {b:2} and params {b:3,c:3}
        // give {a:1,b:3,c:3}. Raw events skip defaults and globals.
        JSONObject p = raw ? new JSONObject() : merge(merge(new JSONObject(), defaults), globals);
        merge(p, params);
        // Removal runs after merging, so an ignored key is dropped whichever source set it.
        for (String key : ignoredKeys) p.remove(key);
        long time = System.currentTimeMillis();
        // The session and user ids are read at call time, and a null one is left out because put
        // removes null values.
        JSONObject e = put(new JSONObject(), "event", event, "params", p, "flags", eventFlags, "time", time,
                "session_id", sessionId, "user_unique_id", uuid);
        queue.add(e);
        // Listeners receive the same params object that is stored in the queued event.
        for (EventV3Listener l : v3Listeners) l.onEventV3(event, p);
        for (EventHandler h : handlers) {
            // The handler method is chosen by the caller's params, not the merged ones. Null
            // params use the simple form even if defaults filled p, and otherwise nonzero flags
            // select the extra form.
            if (params == null) h.recordEventSimple(time, event);
            else if (eventFlags != 0) h.recordEventWithExtra(time, event, p);
            else h.recordEvent(time, event, p);
        }
        if (eventCallback != null) eventCallback.onEvent(e);
        log("event " + e);
    }

    public void onEventV3(String event, JSONObject params) { track(event, params, flags, false); }
    public void trackEventWithParams(String event, JSONObject params) { track(event, params, flags, false); }

    /**
     * The flags argument replaces the default flags field for this one event.
     */
    public void trackEventWithFlag(String event, JSONObject params, int flags) { track(event, params, flags, false); }

    // raw: the params as given, without default and global params
    public void trackEventRaw(String event, JSONObject params) { track(event, params, flags, true); }

    /**
     * Uses the default flags field.
     */
    public void trackEventBundle(String name, Bundle params) { trackEventBundleWithFlag(name, params, flags); }

    public void trackEventBundleWithFlag(String eventName, Bundle eventParams, int flags) {
        JSONObject params = null;
        if (eventParams != null) {
            params = new JSONObject();
            // Each Bundle value goes through JSONObject.wrap, and a value wrap cannot convert
            // becomes null, which leaves its key out. A null Bundle stays null params.
            for (String key : eventParams.keySet()) put(params, key, JSONObject.wrap(eventParams.get(key)));
        }
        track(eventName, params, flags, false);
    }

    // sending

    public void flush() {
        // The snapshot is taken first, so events queued after this point wait for the next flush.
        // On success, this same list is what gets removed from the queue.
        List<JSONObject> batch = new ArrayList<>(queue);
        // Before init the header is null, so the body then has no header key.
        JSONObject body = put(new JSONObject(), "header", getHeaderJson(), "events", new JSONArray(batch));
        // The handler runs on the flushing thread and gets the same body object that is later
        // posted.
        if (dataHandler != null) dataHandler.handle(body);
        // Nothing is removed here. After a failed post the events stay queued and go out again,
        // with newer ones, on the next flush.
        executor.execute(() -> send(body, batch));
    }

    private void send(JSONObject body, List<JSONObject> batch) {
        JSONObject answer = null;
        String error = null;
        try {
            answer = post(body);
            // This line is reached only after post returns, so only a successful post removes the
            // batch, and it removes exactly those event objects.
            queue.removeAll(batch);
        } catch (Exception e) {
            error = e.toString();
            log("flush failed: " + error);
        }
        if (answer != null && jsonListener != null) jsonListener.onJson(answer);
        // Every data listener hears of each flush, success or not. error is null on success, and
        // the answer is null on failure.
        for (EventListener l : dataListeners) {
            try {
                l.reportEvent(error == null, "flush", body.toString(), answer == null ? null : answer.toString(),
                        error, channel, config.getCollectorUrl());
            } catch (JSONException e) {
                log("data listener failed: " + e);
            }
        }
    }

    private JSONObject post(JSONObject body) throws IOException, JSONException {
        // Every request, whether a flush or not, goes to the one collector URL from the AppConfig.
        HttpURLConnection c = (HttpURLConnection) new URL(config.getCollectorUrl()).openConnection();
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 counts as a failure, including other 2xx codes.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                // The answer must be a JSON object; any other text throws JSONException, which the
                // callers treat as a failure.
                JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                // A token in any answer is saved for getStoredToken and replaces the previous one.
                if (answer.has("token")) prefs.edit().putString("token", answer.getString("token")).apply();
                return answer;
            }
        } finally {
            // disconnect runs on success and on failure alike.
            c.disconnect();
        }
    }

    /**
     * Runs the post on the sender thread, and the callback runs there too, with either the answer
     * text or the exception's toString.
     */
    private void sendAsync(JSONObject body, SendCallback callback) {
        executor.execute(() -> {
            String answer;
            try {
                answer = post(body).toString();
            } catch (Exception e) {
                callback.onResult(false, e.toString());
                return;
            }
            callback.onResult(true, answer);
        });
    }

    public void sendRequest(Context context, Map<String, String> params, boolean acceptException, SendCallback sendCallback) {
        // The builder's output replaces the caller's map entirely.
        Map<String, String> p = paramsBuilder == null ? params : paramsBuilder.build(params);
        // The header is built with the callback so that headerFilter can vary by it; before init
        // the header is null and left out.
        JSONObject body = put(new JSONObject(), "header", header(sendCallback), "params", new JSONObject(p));
        // a failure reaches the callback only when the caller accepts it
        sendAsync(body, (ok, answer) -> {
            if (ok || acceptException) sendCallback.onResult(ok, answer);
            else Log.w(TAG, answer);
        });
    }

    /**
     * Returns the new id at once and posts it later. With init true, prefs are reopened and the id
     * replaces the stored device id before the header is built, so a header built after init
     * carries it.
     */
    public String generateDeviceId(Context context, String appId, boolean init, SendCallback sendCallback) {
        String id = UUID.randomUUID().toString();
        if (init) {
            initStorage(context);
            setDeviceId(id);
        }
        sendAsync(put(new JSONObject(), "header", getHeaderJson(), "app_id", appId, "device_id", id), sendCallback);
        return id;
    }

    public void sendJsonCallbackAsync(JSONObject jsonObject, JsonCallback callback) {
        // Like sendJsonWithCallback, but on the sender thread, queued behind any pending flush.
        executor.execute(() -> sendJsonWithCallback(jsonObject, callback));
    }

    // sends on the calling thread
    public void sendJsonWithCallback(JSONObject jsonObject, JsonCallback callback) {
        JSONObject answer;
        try {
            // Posts the object as given, with no header added.
            answer = post(jsonObject);
        } catch (Exception e) {
            log("send failed: " + e);
            callback.onResult(false, null);
            return;
        }
        callback.onResult(true, answer);
    }

    public JSONObject getHeaderJson() { return header(null); }

    private JSONObject header(SendCallback callback) {
        // Returns null before init, so callers' bodies then lack a header.
        if (!initDone) return null;
        JSONObject h = put(new JSONObject(), "app_id", appId, "app_name", appName, "channel", channel,
                "device_id", deviceId, "install_id", installId, "user_unique_id", uuid, "launch_id", launchId,
                "session_id", sessionId, "ab_sdk_version", getAbSdkVersion(), "os", "Android",
                "os_version", Build.VERSION.RELEASE, "region", getRegionCode(), "app_version", getVersionName(),
                "custom", merge(new JSONObject(), profile));
        // Later merges overwrite earlier keys: fixed fields, then ConfigInfo, common, base and
        // custom headers. For example, a channel key set in common replaces the AppConfig channel.
        merge(merge(merge(merge(h, info), common), base), new JSONObject(customHeaders));
        if (headerProvider != null) merge(h, new JSONObject(headerProvider.getHeaders()));
        // The filter's output is merged last, so it wins over every other source, the provider
        // included.
        if (headerFilter != null) merge(h, new JSONObject(headerFilter.buildHeaders(callback)));
        return h;
    }

    // sessions

    public void start() {
        // && binds tighter than ||, so a session starts when none is active, or when the
        // background pause exceeded the timeout. For example, with a timeout of 30000, a pause at
        // t=0 and start at t=40000 gives a new id, while start at t=20000 keeps the old one.
        if (!active || background && System.currentTimeMillis() - pausedAt > sessionTimeout) newSession();
        // background is cleared even when the session is kept.
        background = false;
    }

    private void newSession() {
        sessionId = UUID.randomUUID().toString();
        active = true;
        background = false;
    }

    public void pauseSession() { background = true; pausedAt = System.currentTimeMillis(); }
    /**
     * Only marks the session inactive; the id stays until the next start replaces it.
     */
    public void stopSession() { active = false; }
    /**
     * Changes the id but leaves the active and background flags as they are.
     */
    public void resetSession() { sessionId = UUID.randomUUID().toString(); }
    public void setSessionUuid(String sessionUuid) { sessionId = sessionUuid; }
    public void setSessionTimeout(long timeout) { sessionTimeout = timeout; }
    /**
     * Stored in ConfigInfo, so it reaches the header and does not change sessionId.
     */
    public void setSessionIdentity(Long sessionId) { put(info, "session_identity", sessionId); }
    public String getSessionId() { return sessionId; }
    public boolean isActive() { return active; }
    public boolean isBackground() { return background; }
    public boolean isRunning() { return initDone && active; }

    // auto-track

    public boolean isClassTracked(Class<?> clazz) {
        // Ignored classes win over tracked ones, and both match subclasses. For example, with
        // tracked {Activity} and ignored {SettingsActivity}, MainActivity passes but
        // SettingsActivity and its subclasses do not. With no tracked classes, anything not
        // ignored passes.
        if (!autoTrack) return false;
        for (Class<?> c : ignoredClasses) if (c.isAssignableFrom(clazz)) return false;
        if (trackedClasses.isEmpty()) return true;
        for (Class<?> c : trackedClasses) if (c.isAssignableFrom(clazz)) return true;
        return false;
    }

    public void trackActivity(Activity activity) { trackActivityWithParams(activity, null); }

    public void trackActivityWithParams(Activity activity, JSONObject params) {
        // The class name serves as both page and path unless PageInfo replaces them.
        String name = activity.getClass().getName();
        JSONObject p = put(new JSONObject(), "page", name, "path", name, "title", Objects.toString(activity.getTitle(), null),
                "mode", activityModes.get(activity));
        if (activity instanceof PageInfo) {
            PageInfo page = (PageInfo) activity;
            // PageInfo values override the defaults, and a null one removes its key.
            put(p, "path", page.path(), "title", page.title(), "extras", page.getExtras());
        }
        // Caller params are applied last, so they win over both.
        merge(p, params);
        // The ignored-URL check uses the final path, so a PageInfo or caller path decides whether
        // the page is skipped.
        if (isClassTracked(activity.getClass()) && !ignoredUrls.contains(p.optString("path"))) track("page_view", p, flags, false);
    }

    public void trackDialog(Dialog dialog, String title) {
        // For dialogs, the title, not a path, is matched against the ignored URLs.
        if (isClassTracked(dialog.getClass()) && !ignoredUrls.contains(title)) {
            track("page_view", put(new JSONObject(), "page", dialog.getClass().getName(), "title", title), flags, false);
        }
    }

    public void trackView(View view) {
        if (!isClassTracked(view.getClass()) || ignoredViews.contains(view)) return;
        JSONObject p = put(new JSONObject(), "view", view.getClass().getName(), "page", view.getContext().getClass().getName());
        // The whole bound entry is merged in, so its properties, view_id, tag, extras and params
        // become keys of the click params.
        merge(p, bound.get(view));
        if (viewTracker != null) viewTracker.onViewClick(view, p);
        track("click", p, flags, false);
    }

    /**
     * Creates an entry on first use, so any setter makes the object count as bound.
     */
    private JSONObject bound(Object o) { return bound.computeIfAbsent(o, key -> new JSONObject()); }

    public void setViewProperties(View view, JSONObject properties) { put(bound(view), "properties", properties); }

    public JSONObject getViewProperties(View view) {
        JSONObject j = bound.get(view);
        return j == null ? null : j.optJSONObject("properties");
    }

    public void setViewId(View view, String viewId) { put(bound(view), "view_id", viewId); }
    public void setViewTag(View view, String tag) { put(bound(view), "tag", tag); }
    public void setViewExtras(View view, JSONObject extras) { put(bound(view), "extras", extras); }

    // tags the object with its class name
    public void setObjectTag(Object obj) { setTagForObject(obj, obj.getClass().getSimpleName()); }
    public void setTagForObject(Object obj, String tag) { put(bound(obj), "tag", tag); }
    public void setObjectParams(Object obj, JSONObject params) { put(bound(obj), "params", params); }
    /**
     * True once any setter has run for the view, even if the value set was null.
     */
    public boolean isViewBound(View view) { return bound.containsKey(view); }
    public void addAutoTrackClasses(Class<?>... clazz) { trackedClasses.addAll(Arrays.asList(clazz)); }
    public void addIgnoredClasses(Class<?>... clazz) { ignoredClasses.addAll(Arrays.asList(clazz)); }
    public void ignoreView(View view) { ignoredViews.add(view); }
    public void setIgnoredUrl(String url) { ignoredUrls.add(url); }

    /**
     * URLs only accumulate here, and trackFragment reaches the header through ConfigInfo.
     */
    public void setIgnoredUrls(List<String> urls, boolean trackFragment) { ignoredUrls.addAll(urls); put(info, "track_fragment", trackFragment); }
    public void setIgnoredKeys(String[] keys) { ignoredKeys = keys; }
    public void setActivityMode(Activity activity, int mode) { activityModes.put(activity, mode); }
    public void setViewTracker(ViewTracker tracker) { viewTracker = tracker; }
    public ViewTracker getViewTracker() { return viewTracker; }
    public boolean isAutoTrack() { return autoTrack; }
    public void setAutoTrackEnabled(boolean enabled) { autoTrack = enabled; }

    // user and A/B

    public void setUserUniqueId(String id) {
        // The same id does nothing. A different one, including null, starts a new session and
        // tells both listeners.
        if (Objects.equals(id, uuid)) return;
        uuid = id;
        newSession();
        UserIdListener.UserIdResult result = new UserIdListener.UserIdResult(id);
        if (userIdListener != null) userIdListener.onUserIdChanged(result);
        if (userIdCallback != null) userIdCallback.onUserIdChanged(result);
    }

    public String getUserID() { return uuid; }
    public boolean isUserIdEnabled() { return uuid != null; }
    public void setUserIdCallback(UserIdListener listener) { userIdCallback = listener; }
    public void setUserIdListener(UserIdListener listener) { userIdListener = listener; }
    /**
     * Replaces the previous config instead of adding to it. A null config still makes an empty
     * ExperimentInfo, so isAbTestEnabled turns true.
     */
    public void setConfigParams(JSONObject config) { experiment = merge(new ExperimentInfo(), config); }
    public ExperimentInfo getExperimentInfo() { return experiment; }
    public boolean isAbTestEnabled() { return experiment != null; }
    public String getAbSdkVersion() { return experiment == null ? null : experiment.optString("ab_sdk_version", null); }
    /**
     * Falls back to the device id while no user id is set.
     */
    public String getAbTestUuid() { return uuid != null ? uuid : deviceId; }
    private Object cached(String key) { return experiment == null ? null : experiment.opt(key); }

    @SuppressWarnings("unchecked")
    public <T> T getCachedValue(String key, T defaultValue) {
        Object value = cached(key);
        // The cast is unchecked, so a wrong type fails only where the caller uses the result.
        return value == null ? defaultValue : (T) value;
    }

    public <T> T getCachedValueTyped(String key, T defaultValue, Class<T> type) {
        Object value = cached(key);
        // The type is checked first, so a missing or mismatched value gives the default. For
        // example, a stored Integer asked for as String.class returns defaultValue.
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    /**
     * Also drops queued events that were never sent, not only the A/B config.
     */
    public void clearCache() { queue.clear(); experiment = null; }

    // header values and params

    public void setAppContext(Context appContext) { context = appContext; }
    public Context getContext() { return context; }
    public AppConfig getConfig() { return config; }
    public ConfigInfo getConfigInfo() { return info; }
    public boolean isInitDone() { return initDone; }
    public String getAppId() { return appId; }
    public void setAppName(String appName) { this.appName = appName; }

    /**
     * Needs the context, so it works only after initContext.
     */
    public String getHostAppName() { return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(); }
    public void setAppChannel(String channel) { this.channel = channel; }
    public void setChannel(String channel) { this.channel = channel; }

    /**
     * Needs prefs, so it works only after initStorage.
     */
    public void setDeviceId(String id) { deviceId = id; prefs.edit().putString("device_id", id).apply(); }
    public String getInstallId() { return installId; }

    public String getLegacyDeviceId() { return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); }
    public String getStoredToken() { return prefs.getString("token", null); }
    public String getLaunchId() { return launchId; }
    public String getRegionCode() { return Locale.getDefault().getCountry(); }
    public int getSdkVersionCode() { return Build.VERSION.SDK_INT; }

    public String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void setHeaderFilter(HeaderFilter headerFilter) { this.headerFilter = headerFilter; }
    public void setHeaderProvider(HeaderProvider headerProvider) { this.headerProvider = headerProvider; }
    public HeaderProvider getHeaderProvider() { return headerProvider; }

    public void setHeadersMap(HashMap<String, Object> headers) {
        // Replaces all custom headers, and each value becomes text, so a null value becomes the
        // string "null".
        customHeaders.clear();
        for (Map.Entry<String, Object> e : headers.entrySet()) customHeaders.put(e.getKey(), String.valueOf(e.getValue()));
    }

    public Map<String, String> getCustomHeaders() { return customHeaders; }
    public void setBaseParams(JSONObject baseParams) { base = baseParams; }
    public JSONObject getCommonParams() { return common; }
    /**
     * Merges into common; existing keys stay unless overwritten.
     */
    public void setCustomParams(Map<String, String> params) { merge(common, new JSONObject(params)); }
    public void setJsonParams(JSONObject json) { merge(common, json); }
    public void setStringParam(String key, String value) { put(common, key, value); }
    /**
     * Kept by reference, so later changes to the object show up in later events.
     */
    public void setDefaultParams(JSONObject params) { defaults = params; }
    public void setGlobalParams(JSONObject params) { globals = params; }
    public void setPropertyPair(String key, String value) { put(profile, key, value); }
    public void setCustomProperty(String key, Object value) { put(profile, key, value); }
    public ProfileInfo getProfileInfo() { return profile; }
    public void setAccount(Account account) { put(info, "account", account.name); }
    public void setUserAgent(String agent) { put(info, "user_agent", agent); }
    public void setPartnerName(String partnerName) { put(info, "partner_name", partnerName); }
    public void setPartnerId(String partnerId) { put(info, "partner_id", partnerId); }
    public void setPrivacyConfig(boolean enabled, String link) { put(info, "privacy", enabled, "privacy_link", link); }
    public void setSdkTag(String tag) { put(info, "sdk_tag", tag); }
    public void setPrivateData(JSONObject json) { put(info, "private_data", json); }

    public void setLocation(float lat, float lng, String gpsAddress) { put(info, "latitude", lat, "longitude", lng, "gps_address", gpsAddress); }
    public void setDebugMode(boolean enabled) { put(info, "debug", enabled); }
    public void setEncryptEnabled(boolean enabled) { put(info, "encrypt", enabled); }
    public boolean isEncryptionEnabled() { return info.optBoolean("encrypt"); }
    public void setCustomSignature(String signature) { put(info, "signature", signature); }
    public String getSignature() { return info.optString("signature", null); }
    public void setFlags(int flags) { this.flags = flags; }
    public void setLogEnabled(boolean enabled) { logEnabled = enabled; }
    public boolean isEnabled() { return logEnabled; }

    // listeners

    public void setEventFilter(EventFilter eventFilter) { this.eventFilter = eventFilter; }
    public EventFilter getEventFilter() { return eventFilter; }
    public void setEventV3Listener(EventV3Listener listener) { v3Listeners.add(listener); }
    public void removeEventListener(EventV3Listener listener) { v3Listeners.remove(listener); }
    public void addEventHandler(EventHandler eventHandler) { handlers.add(eventHandler); }
    public void removeEventHandler(EventHandler eventHandler) { handlers.remove(eventHandler); }
    public void setEventCallback(EventCallback eventCallback) { this.eventCallback = eventCallback; }
    public void addDataListener(EventListener listener) { dataListeners.add(listener); }
    public void removeDataListener(EventListener listener) { dataListeners.remove(listener); }
    public void setJsonListener(JsonListener listener) { jsonListener = listener; }
    public JsonListener getJsonListener() { return jsonListener; }
    public void setDataHandler(DataHandler dataHandler) { this.dataHandler = dataHandler; }
    public void setParamsBuilder(ParamsBuilder paramsBuilder) { this.paramsBuilder = paramsBuilder; }
    public ParamsBuilder getParamsBuilder() { return paramsBuilder; }

    private void log(String message) { if (logEnabled) Log.d(TAG, message); }

    // puts key, value pairs; a null value removes the key
    private static JSONObject put(JSONObject o, Object... keyValues) {
        try {
            // Expects key, value pairs with String keys; an odd count throws
            // ArrayIndexOutOfBoundsException, and a JSONException becomes an unchecked
            // IllegalArgumentException.
            for (int i = 0; i < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static <T extends JSONObject> T merge(T into, JSONObject from) {
        // A null source is a no-op, which lets callers pass an unset defaults, globals or base.
        // Only top-level keys are copied, so nested objects are shared.
        if (from == null) return into;
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            put(into, key, from.opt(key));
        }
        return into;
    }
}
