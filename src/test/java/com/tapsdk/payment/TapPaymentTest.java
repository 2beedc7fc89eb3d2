/*
 * Drives TapPayment against a local payment server that serves a two-item catalogue and records
 * the query and headers of each request. setUp points the CN API and web bases at that server
 * through HostReplaceUtil and builds a CN config; init then gives TapPayment a session-token
 * supplier. Query results arrive through Answer, and await idles the Robolectric main looper until
 * an answer is set. The billing test opens the cashier dialog, inspects its URL and WebView
 * client, and calls the page bridge directly.
 */
package com.tapsdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.tapsdk.payment.entities.SkuDetails;
import com.tapsdk.payment.exceptions.TapPaymentException;
import com.tapsdk.payment.ui.TapPaymentDialogFragment;
import com.tds.common.entities.TapConfig;
import com.tds.common.entities.TapPaymentConfig;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.tds.common.net.Skynet;
import com.tds.common.net.util.HostReplaceUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PaymentServer;

@RunWith(RobolectricTestRunner.class)
public class TapPaymentTest {
    private PaymentServer server;
    private TapConfig config;

    @Before
    public void setUp() throws Exception {
        Map<String, JSONObject> catalogue = new HashMap<>();
        catalogue.put("gold", goods("gold", "Gold", "6.00"));
        catalogue.put("gem", goods("gem", "Gem", "30.00"));
        server = new PaymentServer(0, catalogue);
        // Both CN bases are redirected, so API calls and the cashier page reach the same local
        // server.
        HostReplaceUtil.getInstance().setHostReplace(BuildConfig.BASE_SERVER_URL_CN, server.url());
        HostReplaceUtil.getInstance().setHostReplace(BuildConfig.BASE_WEB_URL_CN, server.url());
        config = new TapConfig();
        config.clientId = "client-1";
        config.clientToken = "token-1";
        // The CN setting that matches the redirected hosts; the billing test switches to 1.
        config.regionType = 0;
        // Region, language and authorized domain; the tests expect these back as region_id, lang
        // and the Referer header.
        config.tapPaymentConfig = new TapPaymentConfig("CN", "zh_CN", "pay.example.com");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a goods record in the nested shape SkuDetails reads: goods_config holds the name and
     * a description made of the name plus " pack", and goods_price holds the amount and CNY.
     */
    private static JSONObject goods(String id, String name, String amount) throws Exception {
        return new JSONObject().put("goods_open_id", id)
                .put("goods_config", new JSONObject().put("goods_name", name).put("goods_description", name + " pack"))
                .put("goods_price", new JSONObject().put("goods_price_amount", amount).put("goods_price_currency", "CNY"));
    }

    private void init() {
        // The supplier always returns session-1, which the tests expect as the x-lc-session header
        // and as the cashier's session_token.
        TapPayment.init(RuntimeEnvironment.getApplication(), config, () -> "session-1");
    }

    /** Runs main-thread work until the callback has answered. */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds,
        // before failing with "no answer".
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", result.get());
        return result.get();
    }

    /** Keeps the answer of a query: its result or its error. */
    private static class Answer extends AtomicReference<Object> implements Callback<SkuDetails>, ListCallback<SkuDetails> {
        @Override
        public void onSuccess(SkuDetails result) {
            // The single-item success must be delivered on the main thread.
            assertTrue(Looper.getMainLooper().isCurrentThread());
            set(result);
        }

        @Override
        public void onSuccess(List<SkuDetails> result) {
            set(result);
        }

        @Override
        public void onError(TapPaymentException e) {
            set(e);
        }
    }

    @Test
    public void initThroughIscServiceMakesReady() throws Exception {
        // Any query before init must throw IllegalStateException.
        try {
            new TapPaymentImpl().queryProduct("gold");
            fail("query before init");
        } catch (IllegalStateException expected) {
        }
        Class<?> service = Class.forName("com.tapsdk.payment.IscTapPaymentService");
        assertEquals("TapPayment", service.getAnnotation(IscService.class).value());
        // Every declared method must carry @IscMethod, or getAnnotation returns null and the loop
        // throws; invoking with a null target requires init to be static.
        for (Method method : service.getDeclaredMethods()) {
            if (method.getAnnotation(IscMethod.class).value().equals("init")) {
                method.setAccessible(true);
                method.invoke(null, RuntimeEnvironment.getApplication(), config, null);
            }
        }
        // After that init, TapPayment must report ready and an API client must be registered under
        // TapPayment.
        assertTrue(TapPayment.isReady());
        assertNotNull(Skynet.getInstance().getTdsApiClient("TapPayment"));
    }

    @Test
    public void queryProductReadsServerAnswerAndReportsErrors() throws Exception {
        init();
        Answer result = new Answer();
        TapPayment.queryProduct("gold", result);
        SkuDetails gold = (SkuDetails) await(result);
        assertEquals("gold", gold.goodsOpenId);
        assertEquals("Gold pack", gold.goodsConfig.goodsDescription);
        assertEquals("6.00", gold.goodsPrice.goodsPriceAmount);
        assertEquals("CNY", gold.goodsPrice.goodsPriceCurrency);
        // The first recorded request is the goods query, and it must carry the client token, the
        // region, the session header and an SDK marker in x-ua.
        JSONObject request = server.requests().get(0);
        assertEquals("token-1", request.getJSONObject("query").getString("client_token"));
        assertEquals("CN", request.getJSONObject("query").getString("region_id"));
        assertEquals("session-1", request.getJSONObject("headers").getString("x-lc-session"));
        assertTrue(request.getJSONObject("headers").getString("x-ua").contains("SDK=TapPayment"));

        // Both an empty id and an id missing from the catalogue must end in onError with a
        // TapPaymentException.
        for (String sku : Arrays.asList("", "unknown")) {
            result.set(null);
            TapPayment.queryProduct(sku, result);
            assertTrue(await(result) instanceof TapPaymentException);
        }
    }

    @Test
    public void queryProductsGivesOneDetailPerIdAndRejectsBadLists() throws Exception {
        init();
        Answer result = new Answer();
        TapPayment.queryProducts(Arrays.asList("gold", "gem"), result);
        List<?> details = (List<?>) await(result);
        // Details follow request order, so the second entry is gem.
        assertEquals("gem", ((SkuDetails) details.get(1)).goodsOpenId);
        assertEquals("zh_CN", server.requests().get(0).getJSONObject("query").getString("lang"));

        // 1001 ids and an empty list are both expected to be rejected through onError.
        List<String> tooMany = new ArrayList<>(Collections.nCopies(1001, "gold"));
        for (List<String> skus : Arrays.asList(Collections.<String>emptyList(), tooMany)) {
            result.set(null);
            TapPayment.queryProducts(skus, result);
            assertTrue(await(result) instanceof TapPaymentException);
        }
    }

    @Test
    public void billingFlowShowsCashierAndReportsOutcome() throws Exception {
        // Overseas, the cashier is on the web base, not on the API server.
        config.regionType = 1;
        // The overseas API host is sent to a reserved .invalid name, so a cashier URL built from
        // it could not equal the server URL checked below.
        HostReplaceUtil.getInstance().setHostReplace(BuildConfig.BASE_SERVER_URL_IO, "https://api.invalid");
        init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SkuDetails gold = new SkuDetails(goods("gold", "Gold", "6.00"));
        // The page's three answers, fail, cancel and success, map to 1, 0 and 0.
        for (int i = 0; i < 3; i++) {
            AtomicReference<Integer> code = new AtomicReference<>();
            // Each round opens a new cashier dialog, and the callback stores the result code.
            TapPayment.launchBillingFlow(activity, gold, "role-1", "server-1", "note", code::set);
            // Idling runs the fragment transaction, so the dialog's WebView exists before it is
            // looked up.
            shadowOf(Looper.getMainLooper()).idle();
            WebView webView = (WebView) activity.getFragmentManager().findFragmentByTag("TapPaymentDialogFragment").getView();
            Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
            // With its query removed, the loaded URL must be the cashier path on the local server.
            assertEquals(server.url() + "/payment/cashier", url.buildUpon().clearQuery().build().toString());
            // The order fields travel inside purchase_ref as URL-safe Base64; decoding it and
            // prefixing "?" lets Uri read its parameters.
            Uri query = Uri.parse("?" + new String(Base64.decode(url.getQueryParameter("purchase_ref"), Base64.URL_SAFE)));
            assertEquals("session-1", query.getQueryParameter("session_token"));
            assertEquals("Gold pack", query.getQueryParameter("goods_description"));
            assertEquals("server-1", query.getQueryParameter("server_id"));

            // Calling the bridge registered as TapPayment stands in for the page's JavaScript.
            TapPaymentDialogFragment.CashierBridge page =
                    (TapPaymentDialogFragment.CashierBridge) shadowOf(webView).getJavascriptInterface("TapPayment");
            if (i == 0) {
                // A page on the wx pay host is loaded with the authorized domain as its Referer.
                String wxPage = "https://wx.tenpay.com/pay?prepay_id=1";
                // Every method of this proxy returns the wx page Uri, and the client only ever
                // calls getUrl.
                WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(wxPage));
                assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request));
                assertEquals(wxPage, shadowOf(webView).getLastLoadedUrl());
                assertEquals("pay.example.com", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
                page.payFail("500", "unpaid");
            } else if (i == 1) {
                page.userCancel("cancel");
            } else {
                page.paySuccess("paid");
            }
            assertEquals(i == 0 ? 1 : 0, (int) await(code));
            // Applies the pending dismissal, so the fragment is gone before the next round opens
            // another dialog.
            activity.getFragmentManager().executePendingTransactions();
            assertNull(activity.getFragmentManager().findFragmentByTag("TapPaymentDialogFragment"));
        }
    }
}
