/*
 * Runs one Robolectric test that drives several SDK entry points in turn and prints one line for
 * each result it gets back. The payment hosts are mapped to the local server's URL before the
 * payment service is set up, so every payment request built afterwards goes there. TapPayment is
 * set up by calling, through reflection, the method tagged "init" on the ISC service class. After
 * that come the product queries, the billing flow and its cashier page, the moment service calls,
 * the request sign, and AppLog against the collector. The answers counter, bumped only by print,
 * lets the waits tell when the asynchronous callbacks have all reported.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import cn.leancloud.sign.NativeSignHelper;
import cn.leancloud.sign.NativeSignProvider;

import com.bytedance.applog.AppConfig;
import com.bytedance.applog.AppLog;
import com.tapsdk.moment.TapMoment;
import com.tapsdk.moment.wrapper.TapMomentService;
import com.tapsdk.moment.wrapper.TapMomentServiceImpl;
import com.tapsdk.payment.BuildConfig;
import com.tapsdk.payment.Callback;
import com.tapsdk.payment.ListCallback;
import com.tapsdk.payment.TapPayment;
import com.tapsdk.payment.entities.SkuDetails;
import com.tapsdk.payment.exceptions.TapPaymentException;
import com.tapsdk.payment.ui.TapPaymentDialogFragment;
import com.tds.common.entities.TapConfig;
import com.tds.common.entities.TapPaymentConfig;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.tds.common.net.util.HostReplaceUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CollectorServer;
import standin.PaymentServer;

/**
 * The host's part: starts the stand-in servers on 127.0.0.1, points the hosts at them, calls each
 * job from its entry point and prints what comes back. Run by `mvn -B -q test -Dtest=Example`.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * The number of lines printed so far. A wait takes its target from this before starting
     * asynchronous calls, then runs until the count reaches that target.
     */
    private int answers;

    /**
     * Every result line goes through here. Callbacks on either the success or the error path call
     * it exactly once, so the counter rises by one per answer, whatever the outcome.
     */
    private void print(String job, Object result) {
        System.out.println(job + ": " + result);
        answers++;
    }

    /**
     * Makes at most 500 passes. Each pass runs the main-thread tasks that are due, then sleeps 10
     * ms, so the wait gives up after roughly 5 s without failing and the caller simply goes on.
     * The condition is checked before each pass, so a condition that is already true costs
     * nothing.
     */
    private static void runMainUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Builds one product in the JSON shape the catalogue holds. For example, goods("gold", "Gold",
     * "6.00") gives open id gold, name Gold, description "Gold pack", and amount "6.00" in CNY,
     * with the amount kept as a string. The same object is later handed to new SkuDetails for the
     * billing flow.
     */
    private static JSONObject goods(String id, String name, String amount) throws Exception {
        return new JSONObject().put("goods_open_id", id)
                .put("goods_config", new JSONObject().put("goods_name", name).put("goods_description", name + " pack"))
                .put("goods_price", new JSONObject().put("goods_price_amount", amount).put("goods_price_currency", "CNY"));
    }

    @Test
    public void run() throws Exception {
        // The keys match each product's goods_open_id, and the queries below ask for these same
        // ids.
        Map<String, JSONObject> catalogue = new HashMap<>();
        catalogue.put("gold", goods("gold", "Gold", "6.00"));
        catalogue.put("gem", goods("gem", "Gem", "30.00"));
        PaymentServer paymentServer = new PaymentServer(0, catalogue);
        CollectorServer collector = new CollectorServer(0);
        // Both the API base and the web base are rewritten to the one local server.
        // getReplacedHost only rewrites URLs that start with a registered key, so this has to
        // happen before any payment call builds a URL.
        HostReplaceUtil.getInstance().setHostReplace(BuildConfig.BASE_SERVER_URL_CN, paymentServer.url());
        HostReplaceUtil.getInstance().setHostReplace(BuildConfig.BASE_WEB_URL_CN, paymentServer.url());
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so it can host the payment
        // dialog fragment later.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // TapPayment, initialised through the ISC service the host finds by its annotations
        TapConfig config = new TapConfig();
        config.clientId = "example-client";
        config.clientToken = "example-token";
        config.tapPaymentConfig = new TapPaymentConfig("CN", "zh_CN", "pay.example.com");
        // Class.forName throws if the class cannot be loaded, which fails the test before any
        // payment call.
        Class<?> service = Class.forName("com.tapsdk.payment.IscTapPaymentService");
        for (Method method : service.getDeclaredMethods()) {
            // Every declared method whose IscMethod value is "init" is invoked as a static method,
            // with a null receiver.
            if (method.getAnnotation(IscMethod.class).value().equals("init")) {
                method.setAccessible(true);
                // The cast gives the lambda its target type, since invoke takes plain Object
                // arguments. The lambda supplies the session token the service may ask for.
                method.invoke(null, app, config, (com.tds.common.entities.TDSUserProvider) () -> "example-session");
            }
        }
        // Prints the service name from the class's IscService annotation, along with whether
        // TapPayment reports ready after init.
        print("ISC service " + service.getAnnotation(IscService.class).value() + " init, isReady", TapPayment.isReady());
        // Three answers are expected: one each for "gold" and the empty id, plus one for the list
        // query. For example, after the isReady line answers is 1, so the wait ends at 4.
        int expected = answers + 3;
        // The empty id goes through the same callback. Whichever way it ends, it prints once, so
        // the count of three still holds.
        for (String sku : new String[]{"gold", ""}) {
            TapPayment.queryProduct(sku, new Callback<SkuDetails>() {
                public void onSuccess(SkuDetails d) {
                    print("queryProduct(" + sku + ")", d.goodsConfig.goodsName + " " + d.goodsPrice.goodsPriceAmount + " " + d.goodsPrice.goodsPriceCurrency);
                }

                public void onError(TapPaymentException e) {
                    print("queryProduct(\"" + sku + "\") error", e.getMessage());
                }
            });
        }
        TapPayment.queryProducts(Arrays.asList("gold", "gem"), new ListCallback<SkuDetails>() {
            public void onSuccess(List<SkuDetails> list) {
                // Reads the second entry, so this line needs at least two products in the list.
                print("queryProducts", list.size() + " products, second " + list.get(1).goodsOpenId);
            }

            public void onError(TapPaymentException e) {
                print("queryProducts error", e.getMessage());
            }
        });
        // Waits for all three query answers before the billing flow starts, so the flow's lines
        // come after them.
        runMainUntil(() -> answers >= expected);
        // The lambda prints whatever code the flow reports through onPurchaseUpdated.
        TapPayment.launchBillingFlow(activity, new SkuDetails(catalogue.get("gold")), "role-1", "server-1", "first purchase",
                code -> print("billing flow, onPurchaseUpdated", code));
        // Runs the pending main-thread work, including the commit of the dialog's fragment
        // transaction, so the lookup by tag below can find the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        // Uses the framework FragmentManager. The dialog's root view must be a WebView, or this
        // cast throws.
        WebView cashier = (WebView) activity.getFragmentManager().findFragmentByTag("TapPaymentDialogFragment").getView();
        // Robolectric's shadow records the URL given to loadUrl; no page is actually fetched.
        print("cashier page", shadowOf(cashier).getLastLoadedUrl());
        // the cashier page, played here, answers unpaid
        ((TapPaymentDialogFragment.CashierBridge) shadowOf(cashier).getJavascriptInterface("TapPayment")).payFail("1", "unpaid");
        // Runs what payFail posted to the main thread, so its result lines appear before the
        // moment section.
        shadowOf(Looper.getMainLooper()).idle();

        // TapMomentService, as the bridge host calls it
        TapMomentService moment = new TapMomentServiceImpl();
        // The callback is set before any other moment call, so each call below has somewhere to
        // report.
        moment.setCallback(json -> print("TapMoment callback", json));
        moment.init("example-client", activity);
        // The three-argument overload, called after the two-argument one, so both init paths are
        // exercised.
        moment.init("example-client", activity, true);
        moment.setRequestOrientation(activity, TapMoment.ORIENTATION_LANDSCAPE);
        // Reads back what the activity now holds after the landscape request above.
        print("requested orientation", activity.getRequestedOrientation());
        moment.publish(TapMoment.ORIENTATION_PORTRAIT, new String[]{"shot.png"}, "hello");
        moment.publishVideo(TapMoment.ORIENTATION_PORTRAIT, new String[]{"clip.mp4"}, "title", "desc");
        moment.publishVideo(TapMoment.ORIENTATION_PORTRAIT, new String[]{"clip.mp4"}, new String[]{"cover.png"}, "title", "desc");
        moment.open(TapMoment.ORIENTATION_DEFAULT);
        moment.openSceneEntry(TapMoment.ORIENTATION_DEFAULT, "scene-1");
        moment.openUserCenter(TapMoment.ORIENTATION_DEFAULT, "user-1");
        // The extras arrive as JSON text and include a null value.
        moment.directlyOpen(TapMoment.ORIENTATION_DEFAULT, "feed", "{\"tab\":\"hot\",\"skip\":null}");
        moment.fetchNotification();
        moment.closeWithConfirmWindow("Leave?", "Your draft is kept");
        moment.close();

        // the request sign, with the key the app gives
        NativeSignHelper.setAppKey("example-app-key");
        // The app key is set on NativeSignHelper first; only then is the provider asked for the
        // sign.
        print("NativeSignProvider.getRequestAuth", new NativeSignProvider().getRequestAuth());

        // AppLog against the collector stand-in
        AppConfig appConfig = new AppConfig("10001", "example");
        // The collector URL is set on the config before init, so AppLog starts out pointed at the
        // local collector.
        appConfig.setCollectorUrl(collector.url());
        AppLog.init(app, appConfig);
        // getString throws JSONException if the header has no device_id, which fails the test.
        print("AppLog init, app name", AppLog.getConfig().getAppName() + ", device " + AppLog.getHeaderJson().getString("device_id"));
        AppLog.onEventV3("purchase", new JSONObject().put("sku", "gold"));
        AppLog.trackActivity(activity);
        AppLog.pauseSession();
        // Pausing and then starting gives a new session, whose id and active state are printed
        // next.
        AppLog.startSession();
        print("session", AppLog.getSessionId() + " active " + AppLog.isActive());
        // Asks AppLog to send its queued events now. The wait below then gives the collector up to
        // about 5 s to record at least one of them.
        AppLog.flushQueue();
        runMainUntil(() -> !collector.received().isEmpty());
        print("collector received", collector.received());
        // Stops both servers once the last result is printed.
        paymentServer.stop();
        collector.stop();
    }
}
