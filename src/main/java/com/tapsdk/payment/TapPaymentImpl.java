/*
 * Implements the payment module. init stores the application, configuration and user provider,
 * registers an HTTP client under the name TapPayment, and only then marks the instance ready.
 * Product queries check their input and delegate to SkuModel; bad input yields an error
 * Observable, but a not-ready state throws. A billing flow builds BillingFlowParams from the
 * chosen SkuDetails and has OrderModel build a pay URL. It then rewrites that URL's query into a
 * base64 purchase_ref parameter and shows the result in a TapPaymentDialogFragment, whose web
 * result becomes an integer purchase code.
 */
package com.tapsdk.payment;

import android.app.Activity;
import android.app.Application;
import android.util.Base64;

import com.tapsdk.payment.entities.BillingFlowParams;
import com.tapsdk.payment.entities.SkuDetails;
import com.tapsdk.payment.model.OrderModel;
import com.tapsdk.payment.model.SkuModel;
import com.tapsdk.payment.ui.TapPaymentDialogFragment;
import com.tapsdk.payment.utils.TapPaymentLogger;
import com.tds.common.account.LCAccount;
import com.tds.common.account.TdsAccount;
import com.tds.common.entities.TDSUserProvider;
import com.tds.common.entities.TapConfig;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.TdsHttp;
import com.tds.common.net.XUAParams;
import com.tds.common.net.intercerptor.AddXUAInterceptor;
import com.tds.common.net.intercerptor.AuthInterceptor;
import com.tds.common.net.util.HostReplaceUtil;
import com.tds.common.net.util.HttpUtil;
import com.tds.common.oauth.RegionType;
import com.tds.common.oauth.utils.RegionUtil;
import com.tds.common.reactor.Observable;
import com.tds.common.utils.GUIDHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

public class TapPaymentImpl implements ITapPayment {
    public final static String TAG = "TapPaymentImpl";
    private final SkuModel skuModel = new SkuModel();
    private final OrderModel orderModel = new OrderModel();

    private Application application;
    private TDSUserProvider tdsUserProvider;
    private TapConfig tapConfig;


    /**
     * This is set only after initSkynet returns, so an exception during setup leaves the instance
     * not ready.
     */
    private boolean initialized = false;

    /**
     * Picks the CN or IO web base by the configured region, lets HostReplaceUtil substitute the
     * host, then appends the cashier path. tapConfig must already be set.
     */
    private String getWebUrl() {

        String baseUrl = BuildConfig.BASE_WEB_URL_IO; // 海外节点
        if (RegionUtil.getRegionType(tapConfig.regionType) == RegionType.CN) {
            baseUrl = BuildConfig.BASE_WEB_URL_CN; // 国内节点
        }

        String host = HostReplaceUtil.getInstance().getReplacedHost(baseUrl);
        return host + "/payment/cashier";
    }

    /**
     * The user provider must be non-null, because its session token is read directly for the pay
     * URL. tapConfig must also carry a payment config for the authorized domain name.
     */
    private void gotoPay(Activity activity, BillingFlowParams params, final PurchaseCallback purchaseCallback) {
        TapPaymentDialogFragment tapPaymentDialogFragment = TapPaymentDialogFragment.newInstance(toSafeBase64(orderModel.createPayUrl(getWebUrl(), tapConfig.clientId, tapConfig.clientToken, params , tdsUserProvider.getSessionToken())),tapConfig.tapPaymentConfig.getWxAuthorizedDomainName());

        // Web results map to purchase codes: failure reports 1, while user cancel and success both
        // report 0.
        tapPaymentDialogFragment.setWebPayCallback(new TapPaymentDialogFragment.WebPayCallback() {
            // 支付失败
            @Override
            public void payFail(String code, String result) {
                TapPaymentLogger.d("receive Web fail result:" + result);
                purchaseCallback.onPurchaseUpdated(1);
            }

            // 支付取消
            @Override
            public void userCancel(String result) {
                TapPaymentLogger.d("receive Web user-cancel result:" + result);
                purchaseCallback.onPurchaseUpdated(0);
            }

            // 支付成功
            @Override
            public void paySuccess(String result) {
                TapPaymentLogger.d("receive Web success result:" + result);
                purchaseCallback.onPurchaseUpdated(0);
            }
        });
        // The dialog is shown through the Activity's platform fragment manager, under the tag
        // TapPaymentDialogFragment.
        tapPaymentDialogFragment.show(activity.getFragmentManager(), "TapPaymentDialogFragment");
    }

    private void initSkynet() {
        // Three interceptors are added in this order. The first rebuilds each request with its URL
        // passed through HttpUtil.buildUrl with no extra parameters, keeping headers, method and
        // body. Then come the auth interceptor and the common XUA headers.
        TdsHttp.Client tdsHttpClient = TdsHttp.newClientBuilder()
                .trustAllCerts(false)
                .addInterceptor(new TdsHttp.Interceptor() {
                    @Override
                    public TdsHttp.Response intercept(Chain chain) throws IOException {
                        TdsHttp.Request originRequest = chain.request();
                        String replacedUrl = HttpUtil.buildUrl(originRequest.url(), new HashMap<>());
                        TdsHttp.Request.Builder builder = new TdsHttp.Request.Builder();
                        builder.url(replacedUrl);
                        builder.addHeaders(originRequest.headers);
                        builder.method(originRequest.method(), originRequest.body);
                        return chain.proceed(builder.build());
                    }
                })
                .addInterceptor(new AuthInterceptor(new AuthInterceptor.TDSAccountProvider() {
                    @Override
                    public TdsAccount<?> getTdsAccount() {
                        // An account is supplied only when a provider exists and its session token
                        // is non-empty. Otherwise, or if reading the token throws, null is
                        // returned and the exception is just printed.
                        try {
                            if (tdsUserProvider != null) {
                                String sessionToken = tdsUserProvider.getSessionToken();
                                if (sessionToken != null && !sessionToken.isEmpty()) {
                                    return new LCAccount(tapConfig.clientId, tapConfig.clientToken, sessionToken);
                                }
                            }
                        } catch (Exception e) {
                            System.out.println(e.toString());
                        }
                        return null;
                    }
                }))
                .addInterceptor(new AddXUAInterceptor(makeCommonHeaders()))
                .build();

        String baseUrl = BuildConfig.BASE_SERVER_URL_IO; // 海外节点
        if (RegionUtil.getRegionType(tapConfig.regionType) == RegionType.CN) {
            baseUrl = BuildConfig.BASE_SERVER_URL_CN; // 国内节点
        }
        // Fills a {client_id} placeholder if the base URL contains one; otherwise the string is
        // unchanged.
        baseUrl = baseUrl.replace("{client_id}", tapConfig.clientId);

        String host = HostReplaceUtil.getInstance().getReplacedHost(baseUrl);

        TdsApiClient tdsApiClient = new TdsApiClient.Builder()
                .baseUrl(host)
                .tdsClient(tdsHttpClient)
                .build();

        Skynet.getInstance().registerTdsClient("TapPayment", tdsApiClient);
    }

    private XUAParams makeCommonHeaders() {
        // The GUID helper is initialised with the stored application first, which needs
        // application to be assigned before initSkynet runs.
        GUIDHelper.INSTANCE.init(application);
        return XUAParams.getCommonXUAParams("TapPayment", BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME);
    }

    /**
     * Keeps protocol, host, port, path and fragment, but replaces the whole query with
     * purchase_ref set to its URL-safe base64, without padding or line breaks. Example: path /p,
     * query a=1 and fragment f give the encoded value YT0x, so the new file part is
     * /p?purchase_ref=YT0x#f. A URL with no query keeps only its path and fragment.
     */
    private String toSafeBase64(String payUrl) {
        try {
            URL url = new URL(payUrl);
            String path = url.getPath();
            String query = url.getQuery();
            if (query != null) {
                byte[] data = query.getBytes();
                byte[] bytes = Base64.encode(data, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
                String base64Query = new String(bytes, StandardCharsets.UTF_8);
                path = path + "?purchase_ref=" + base64Query;
            }

            String ref = url.getRef();
            if (ref != null) {
                path = path + "#" + ref;
            }
            // When the URL gave no port, getPort returns -1 and the rebuilt URL also has no
            // explicit port.
            return (new URL(url.getProtocol(), url.getHost(), url.getPort(), path)).toString();
        } catch (MalformedURLException ignored) {
        }

        // A malformed pay URL yields an empty string, which gotoPay passes on to the dialog
        // unchanged.
        return "";
    }

    @Override
    public void init(Application app, TapConfig tapConfig, TDSUserProvider userProvider) {
        // The fields are assigned before initSkynet, because it reads tapConfig for region and
        // client id and reads application for the GUID helper.
        this.application = app;
        this.tapConfig = tapConfig;
        this.tdsUserProvider = userProvider;
        initSkynet();
        initialized = true;
    }

    @Override
    public boolean isReady() {
        return initialized;
    }

    @Override
    public void launchBillingFlow(Activity activity, SkuDetails skuDetails, String roleId, String serverId, String extra, PurchaseCallback purchaseCallback) {
        // Both checks throw IllegalStateException synchronously; nothing is reported through the
        // callback.
        if (!isReady()) {
            throw new IllegalStateException("TapPayment is not ready");
        }
        if (purchaseCallback == null) {
            throw new IllegalStateException("No registered listener");
        }
        // skuDetails and its goodsConfig and goodsPrice are dereferenced, so all must be non-null;
        // the role, server and extra strings pass through unchecked.
        gotoPay(activity,
                new BillingFlowParams.Builder()
                        .withClientId(tapConfig.clientId)
                        .withSkuId(skuDetails.goodsOpenId)
                        .withSkuName(skuDetails.goodsConfig.goodsName)
                        .withSkuDesc(skuDetails.goodsConfig.goodsDescription)
                        .withPriceAmount(skuDetails.goodsPrice.goodsPriceAmount)
                        .withPriceCurrency(skuDetails.goodsPrice.goodsPriceCurrency)
                        .withRoleId(roleId)
                        .withServerId(serverId)
                        .withExtra(extra)
                        .withRegionId(tapConfig.tapPaymentConfig.getRegionId())
                        .withLanguageId(tapConfig.tapPaymentConfig.getLanguage())
                        .build(), purchaseCallback);
    }

    @Override
    public Observable<SkuDetails> queryProduct(String sku) {
        if (!isReady()) {
            throw new IllegalStateException("TapPayment is not ready");
        }
        // Input errors come back as an error Observable rather than a throw, so subscribers see
        // them in their error handler.
        if (sku == null || sku.isEmpty()) {
            return Observable.error(new RuntimeException("skuId can't empty"));
        }
        return skuModel.querySkuDetailAsync(sku, tapConfig.clientId, tapConfig.clientToken, tapConfig.tapPaymentConfig.getRegionId());
    }

    @Override
    public Observable<List<SkuDetails>> queryProducts(List<String> skuIds) {
        if (!isReady()) {
            throw new IllegalStateException("TapPayment is not ready");
        }
        if (skuIds == null || skuIds.isEmpty()) {
            return Observable.error(new RuntimeException("skuId list can't empty"));
        }
        // Exactly 1000 ids is still accepted; 1001 or more is rejected before any request.
        if (skuIds.size() > 1000) {
            return Observable.error(new RuntimeException("Exceeded maximum request number(1000)"));
        }

        // Unlike the single-SKU query, which passes the client token, this one passes the
        // configured language.
        return skuModel.querySkuDetailsAsync(skuIds, tapConfig.clientId, tapConfig.tapPaymentConfig.getLanguage(), tapConfig.tapPaymentConfig.getRegionId());
    }
}
