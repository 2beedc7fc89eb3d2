/*
 * Static entry point for payments that delegates every call to one TapPaymentImpl, created when
 * the class loads, so all callers share its configuration and readiness. init must come first;
 * until it has run, billing and both queries throw IllegalStateException. The two query methods
 * subscribe on the io scheduler, deliver on the Android main thread, and turn both outcomes into
 * optional callbacks.
 */
package com.tapsdk.payment;

import android.app.Activity;
import android.app.Application;

import com.tapsdk.payment.entities.SkuDetails;
import com.tapsdk.payment.exceptions.TapPaymentException;
import com.tds.common.entities.TDSUserProvider;
import com.tds.common.entities.TapConfig;
import com.tds.common.reactor.functions.Action1;
import com.tds.common.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.tds.common.reactor.schedulers.Schedulers;

import java.util.List;

import tds.androidx.annotation.UiThread;

public class TapPayment {
    private final static ITapPayment tapPaymentImpl = new TapPaymentImpl();

    public static void init(Application application, TapConfig config, TDSUserProvider userProvider) {
        tapPaymentImpl.init(application, config, userProvider);
    }

    public static boolean isReady() {
        return tapPaymentImpl.isReady();
    }

    /**
     * This shows a dialog fragment on the given Activity, hence the UI-thread requirement.
     */
    @UiThread
    public static void launchBillingFlow(Activity activity, SkuDetails skuDetails, String roleId, String serverId, String extra, PurchaseCallback purchaseCallback) {
        tapPaymentImpl.launchBillingFlow(activity, skuDetails, roleId, serverId, extra, purchaseCallback);
    }

    public static void queryProduct(String sku, final Callback<SkuDetails> callback) {
        // The not-ready check throws here, on the caller's thread and before subscribing, so it
        // reaches the caller as an exception rather than through onError.
        tapPaymentImpl.queryProduct(sku)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SkuDetails>() {
                    @Override
                    public void call(SkuDetails skuDetails) {
                        if (callback != null) {
                            callback.onSuccess(skuDetails);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Any stream error, including the empty-SKU error, is wrapped in a
                        // TapPaymentException; with a null callback both results are discarded.
                        if (callback != null) {
                            callback.onError(new TapPaymentException(e));
                        }
                    }
                });
    }

    public static void queryProducts(List<String> skus, final ListCallback<SkuDetails> callback) {
        tapPaymentImpl.queryProducts(skus)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<SkuDetails>>() {
                    @Override
                    public void call(List<SkuDetails> skuDetails) {
                        if (callback != null) {
                            callback.onSuccess(skuDetails);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        if (callback != null) {
                            // An empty list or one with more than 1000 ids arrives here as a
                            // wrapped error.
                            callback.onError(new TapPaymentException(e));
                        }
                    }
                });
    }
}
