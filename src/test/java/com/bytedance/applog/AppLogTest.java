/*
 * Exercises the AppLog facade in Robolectric and reads back what reached the event callback, the
 * listeners and a local collector server. setUp creates the collector and config only once across
 * tests, re-registers this instance's event list, calls init again and records how many bodies the
 * collector already has, so body(n) counts only this test's uploads. events and names/params read
 * the callback's records; heard holds listener messages, read by next with a wait or by heard.poll
 * without one.
 */
package com.bytedance.applog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CollectorServer;

// Robolectric reuses one class loader for all tests here, so AppLog's statics are shared: AppLog is
// initialized once, and each test goes on from the state the earlier ones left.
@RunWith(RobolectricTestRunner.class)
public class AppLogTest {
    /**
     * Static so that every test shares one collector and one config, in line with AppLog
     * initializing only once.
     */
    private static CollectorServer server;
    private static AppConfig config;
    /**
     * Filled by the event callback set in setUp; it starts empty for each test because JUnit
     * builds a new instance per test.
     */
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    private Application app;
    private int sent;

    /**
     * Implements PageInfo, so tracking this activity is expected to record path /home, title Home
     * and extras {"tab":"news"}.
     */
    public static class HomeActivity extends Activity implements PageInfo {
        public String path() { return "/home"; }
        public String title() { return "Home"; }
        public JSONObject getExtras() { return new JSONObject(Map.of("tab", "news")); }
    }

    @Before
    public void setUp() throws Exception {
        // Only the first test builds these, so later init calls pass the same config object that
        // initRunsOnceAndKeepsIds expects back from getConfig.
        if (server == null) {
            server = new CollectorServer(0);
            config = new AppConfig("1234", "store");
            config.setCollectorUrl(server.url());
        }
        app = RuntimeEnvironment.getApplication();
        // Re-registered every test so AppLog's shared callback writes to this instance's list and
        // not to an earlier test's.
        AppLog.setEventCallback(events::add);
        AppLog.init(app, config);
        // Baseline count: body(1) is then the first upload made during the current test.
        sent = server.received().size();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Builds an object from alternating keys and values: json("a", 1) gives {"a":1}. An odd number
     * of arguments reads past the end and throws.
     */
    private static JSONObject json(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    // the values of the keys, joined by spaces
    private static String values(JSONObject o, String... keys) {
        List<String> values = new ArrayList<>();
        // opt returns null for a missing key and String.valueOf turns it into "null", so a missing
        // field shows up in the joined string instead of throwing.
        for (String key : keys) values.add(String.valueOf(o.opt(key)));
        return String.join(" ", values);
    }

    // the n-th body the collector got in this test
    private JSONObject body(int n) throws InterruptedException {
        // Polls every 25 ms for at most 200 rounds, about five seconds, then reads anyway, so a
        // missing upload fails at get instead of hanging.
        for (int i = 0; i < 200 && server.received().size() < sent + n; i++) Thread.sleep(25);
        return server.received().get(sent + n - 1);
    }

    /**
     * Takes the newest event in the body; an empty events array makes getJSONObject(-1) throw
     * JSONException.
     */
    private static JSONObject lastEvent(JSONObject body) throws JSONException {
        JSONArray events = body.getJSONArray("events");
        return events.getJSONObject(events.length() - 1);
    }

    /**
     * Waits up to five seconds and returns null on timeout, which then fails the string
     * comparison.
     */
    private String next() throws InterruptedException {
        return heard.poll(5, TimeUnit.SECONDS);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (JSONObject e : events) names.add(e.optString("event"));
        return names;
    }

    /**
     * optJSONObject gives null rather than throwing when the event has no params object.
     */
    private JSONObject params(int i) {
        return events.get(i).optJSONObject("params");
    }

    @Test
    public void initRunsOnceAndKeepsIds() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Further init calls with another config are expected to change nothing: getConfig stays
        // the first config and no event is emitted.
        AppLog.init(app, new AppConfig("other", "x"));
        AppLog.initWithActivity(home, new AppConfig("other", "x"), home);
        assertTrue(AppLog.initialized && AppLog.isInitDone());
        assertSame(config, AppLog.getConfig());
        assertEquals("applog_stats 1234", config.getAppName() + " " + AppLog.getAppId());
        assertEquals(app.getPackageName(), AppLog.getContext().getPackageName());
        assertTrue(events.isEmpty());
        // two runs of the app: the second loads the ids the first made; initWithActivity records the page
        AppLogDelegate first = AppLog.createDelegate(), second = AppLog.createDelegate();
        // first initializes without a callback, so only second's page_view reaches events.
        first.init(app, config);
        second.setEventCallback(events::add);
        second.initWithActivity(home, config, home);
        assertEquals(values(first.getHeaderJson(), "device_id", "install_id"), values(second.getHeaderJson(), "device_id", "install_id"));
        assertEquals("page_view /home", names().get(0) + " " + params(0).getString("path"));
    }

    @Test
    public void eventsReachListenersAndFilterDrops() throws Exception {
        // onEvent must never fire; onEventV3 logs every event that gets past the filter.
        AppLog.setEventV3Listener(new EventV3Listener() {
            public void onEvent(String type, String p, String mode, long d, long mts, String from) { fail(); }
            public void onEventV3(String event, JSONObject params) { heard.add("v3 " + event); }
        });
        AppLog.addEventHandler(new EventHandler() {
            public void recordEventSimple(long t, String name) { heard.add("simple " + name); }
            public void recordEvent(long t, String name, JSONObject p) { heard.add("record " + name); }
            public void recordEventWithExtra(long t, String name, JSONObject p) { heard.add("extra " + name); }
        });
        // The filter returns false only for debug_only, so that event must reach neither the
        // callback nor any listener.
        AppLog.setEventFilter((event, params) -> !event.equals("debug_only"));
        AppLog.onEventV3("open", json("from", "push"));
        AppLog.trackEventWithParams("buy", json("sku", "a1"));
        AppLog.trackEventRaw("raw", json("k", 1));
        AppLog.trackEventWithFlag("flagged", json("k", 2), 4);
        Bundle bundle = new Bundle();
        bundle.putInt("coins", 5);
        AppLog.trackEventBundle("bundle", bundle);
        AppLog.trackEventBundleWithFlag("bundle_flag", null, 2);
        AppLog.onEventV3("debug_only", null);
        assertEquals(List.of("open", "buy", "raw", "flagged", "bundle", "bundle_flag"), names());
        assertEquals("push " + AppLog.getSessionId(), params(0).get("from") + " " + events.get(0).get("session_id"));
        // Event 3 carries its flag value 4, and event 4 carries the int taken from the Bundle.
        assertEquals("4 5", events.get(3).get("flags") + " " + params(4).get("coins"));
        // For every event the v3 listener comes first, then the handler method chosen by the call:
        // the flagged event goes to recordEventWithExtra, the bundle with null params goes to
        // recordEventSimple, and the rest go to recordEvent.
        assertEquals(List.of("v3 open", "record open", "v3 buy", "record buy", "v3 raw", "record raw", "v3 flagged",
                "extra flagged", "v3 bundle", "record bundle", "v3 bundle_flag", "simple bundle_flag"), new ArrayList<>(heard));
    }

    @Test
    public void flushAndRequestsReachCollector() throws Exception {
        // Each setter down to setBaseParams is expected to appear as a header field of the next
        // upload, as checked below.
        AppLog.setUserUniqueId("u-1");
        AppLog.setUserAgent("ua/1");
        AppLog.setHeadersMap(new HashMap<>(Map.of("x-team", 7)));
        AppLog.setHeaderProvider(() -> Map.of("provided", "p"));
        AppLog.setHeaderFilter(callback -> new HashMap<>(Map.of("filtered", "f")));
        AppLog.setBaseParams(json("base", "b"));
        AppLog.setJsonListener(answer -> heard.add("json " + answer.optString("message")));
        // Only reportEvent is expected here; the other report methods fail the test if they are
        // called.
        AppLog.addDataListener(new EventListener() {
            public void reportEvent(boolean ok, String tag, String raw, String data, String error, String channel, String url) {
                heard.add("report " + ok);
            }
            public void reportJsonEvent(boolean ok, JSONObject result) { fail(); }
            public void reportEventJson(boolean ok, JSONObject result) { fail(); }
            public void reportError(String channel, String host, String message) { fail(); }
            public void reportPair(String key, String value) { fail(); }
        });
        AppLog.onEventV3("open", null);
        // Uploads the queued open event, and body(1) waits for it to arrive.
        AppLog.flushQueue();
        assertEquals("open", lastEvent(body(1)).getString("event"));
        JSONObject header = body(1).getJSONObject("header");
        assertEquals(AppLog.getHeaderJson().getString("device_id"), header.getString("device_id"));
        // The expected values, in key order: the app id, the user id, the agent, the numeric
        // x-team, the provider's key, the filter's key and the base param.
        assertEquals("1234 u-1 ua/1 7 p f b",
                values(header, "app_id", "user_unique_id", "user_agent", "x-team", "provided", "filtered", "base"));
        // Each upload is expected to be answered first through the JSON listener and then through
        // the data listener.
        assertEquals("json success report true", next() + " " + next());
        AppLog.flushQueue();
        // A second flush with nothing queued still uploads, but with an empty events array.
        assertEquals(0, body(2).getJSONArray("events").length());
        assertEquals("json success report true", next() + " " + next());

        // This call must answer before it returns, because heard.poll does not wait.
        AppLog.sendJsonWithCallback(json("b", 2), (ok, answer) -> heard.add("sync " + answer.optString("message")));
        assertEquals("sync success", heard.poll());
        AppLog.sendRequest(app, Map.of("q", "1"), true, (ok, answer) -> heard.add("request " + ok));
        AppLog.sendJsonCallbackAsync(json("a", 1), (ok, answer) -> heard.add("async " + ok));
        String id = AppLog.generateDeviceId(app, "1234", false, (ok, answer) -> heard.add("device " + ok));
        // The three answers are expected in call order: request, async, device.
        assertEquals("request true async true device true", next() + " " + next() + " " + next());
        // Bodies 3 to 6 are the sync json, the request params, the async json and the device
        // request, which must carry the id that generateDeviceId returned.
        assertEquals("2 1 1 " + id, body(3).get("b") + " " + body(4).getJSONObject("params").get("q") + " "
                + body(5).get("a") + " " + body(6).get("device_id"));
    }

    @Test
    public void sessionsStartPauseStopAndTimeOut() throws Exception {
        // The session left by earlier tests, since AppLog's state is shared.
        String first = AppLog.getSessionId();
        assertTrue(AppLog.isActive());
        // A pause followed by a restart inside the current timeout keeps the same session.
        AppLog.pauseSession();
        assertTrue(AppLog.isBackground());
        AppLog.startSession();
        assertFalse(AppLog.isBackground());
        assertEquals(first, AppLog.getSessionId());
        // With a timeout of 0, even the 5 ms pause is long enough for startSession to begin a new
        // session.
        AppLog.setSessionTimeout(0);
        AppLog.pauseSession();
        Thread.sleep(5);
        AppLog.startSession();
        assertNotEquals(first, AppLog.getSessionId());
        // setSessionUuid overrides the current id, and resetSession then replaces it again.
        AppLog.setSessionUuid("s-1");
        assertEquals("s-1", AppLog.getCurrentSessionId());
        AppLog.resetSession();
        assertNotEquals("s-1", AppLog.getSessionId());
        // stopSession ends activity, and a plain startSession brings it back.
        AppLog.stopSession();
        assertFalse(AppLog.isActive());
        AppLog.startSession();
        assertTrue(AppLog.isActive());
    }

    @Test
    public void autoTrackRecordsPagesAndClicks() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppLog.trackActivity(home);
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        // The given params are expected to appear in this page's page_view as from=menu.
        AppLog.trackActivityWithParams(plain, json("from", "menu"));
        Button button = new Button(plain);
        AppLog.setViewProperties(button, json("color", "blue"));
        AppLog.setViewId(button, "buy_btn");
        AppLog.setViewTag(button, "cta");
        AppLog.setViewExtras(button, json("price", 3));
        // Records one click carrying all four of the view settings made above.
        AppLog.trackView(button);
        AppLog.trackDialog(new Dialog(plain), "Confirm");
        // none of these is recorded
        Button ignored = new Button(plain);
        AppLog.ignoreView(ignored);
        AppLog.trackView(ignored);
        AppLog.addIgnoredClasses(Dialog.class);
        AppLog.trackDialog(new Dialog(plain), "Again");
        // Ignoring /home is expected to block the second trackActivity(home).
        AppLog.setIgnoredUrl("/home");
        AppLog.trackActivity(home);
        // With auto-tracking off, even the plain activity is not recorded, which leaves four
        // events.
        AppLog.setAutoTrackEnabled(false);
        AppLog.trackActivity(plain);
        assertEquals(List.of("page_view", "page_view", "click", "page_view"), names());
        assertEquals("/home Home {\"tab\":\"news\"}", values(params(0), "path", "title", "extras"));
        assertEquals("menu", params(1).get("from"));
        assertEquals("buy_btn cta {\"color\":\"blue\"} {\"price\":3}", values(params(2), "view_id", "tag", "properties", "extras"));
        assertEquals("Confirm", params(3).get("title"));
    }

    @Test
    public void userIdChangeTellsListenersAndStartsSession() throws Exception {
        AppLog.setUserIdListener(result -> heard.add("listener " + result.userId));
        AppLog.setUserIdCallback(result -> heard.add("callback " + result.userId));
        String before = AppLog.getSessionId();
        // Changing the user id is expected to notify the listener and then the callback, start a
        // new session, and stamp later events with the new id.
        AppLog.setUserUniqueId("u-42");
        assertEquals("u-42", AppLog.getUserID());
        assertEquals(List.of("listener u-42", "callback u-42"), new ArrayList<>(heard));
        assertNotEquals(before, AppLog.getSessionId());
        AppLog.onEventV3("after", null);
        assertEquals("u-42", events.get(0).get("user_unique_id"));
    }

    @Test
    public void abConfigAndDeepLink() throws Exception {
        AppLog.setConfigParams(json("ab_sdk_version", "v7", "color", "red", "size", 3));
        assertEquals("red", AppLog.getCachedValue("color", "none"));
        assertEquals("none", AppLog.getCachedValue("missing", "none"));
        // The typed getter returns the stored value only when its type matches: size holds 3, so
        // asking for Integer gives 3 and asking for String gives the default.
        assertEquals(Integer.valueOf(3), AppLog.getCachedValueTyped("size", 0, Integer.class));
        assertEquals("none", AppLog.getCachedValueTyped("size", "none", String.class));
        assertEquals("v7 red", AppLog.getAbSdkVersion() + " " + AppLog.getExperimentInfo().get("color"));
        // The link's query parameters are expected to become the params of one deep_link event.
        AppLog.handleDeepLink(Uri.parse("myapp://open?campaign=spring&ref=mail"));
        assertEquals(List.of("deep_link"), names());
        assertEquals("spring mail", values(params(0), "campaign", "ref"));
    }

    @Test
    public void settingsReachGettersHeaderAndEvents() throws Exception {
        // Each setter below is checked as a header field of the next upload, except the global
        // params, which are expected in the event's params.
        AppLog.setLogEnabled(true);
        AppLog.setDebugMode(true);
        AppLog.setEncryptEnabled(true);
        AppLog.setPrivacyConfig(true, "https://example.com/privacy");
        AppLog.setLocation(1.5f, 2.5f, "Main St");
        AppLog.setPartnerName("partner");
        AppLog.setPartnerId("p9");
        AppLog.setSdkTag("tag-1");
        AppLog.setChannel("web");
        AppLog.setExtraParams(Map.of("ext", "e"));
        AppLog.setGlobalParams(json("global", "g"));
        AppLog.setCustomProperty("vip", true);
        AppLog.setPropertyPair("level", "10");
        assertTrue(AppLog.isLogEnabled() && AppLog.isEncryptionEnabled());
        assertEquals("e", AppLog.getCommonParams().get("ext"));
        AppLog.onEventV3("open", null);
        AppLog.flushQueue();
        JSONObject header = body(1).getJSONObject("header");
        assertEquals("true true true https://example.com/privacy 1.5 2.5 Main St partner p9 tag-1 web e",
                values(header, "debug", "encrypt", "privacy", "privacy_link", "latitude", "longitude", "gps_address",
                        "partner_name", "partner_id", "sdk_tag", "channel", "ext"));
        // The two custom-property setters are expected to land together under header.custom.
        assertEquals("true 10", values(header.getJSONObject("custom"), "vip", "level"));
        assertEquals("g", lastEvent(body(1)).getJSONObject("params").get("global"));
    }
}
