/*
 * Contract for the payment module. init supplies the configuration, and isReady reports whether
 * init has run. After that, a billing launch starts a purchase that reports through a
 * PurchaseCallback, and product queries return Observables of SkuDetails for one SKU or a list.
 */
package com.tapsdk.payment;

import android.app.Activity;
import android.app.Application;

import com.tapsdk.payment.entities.SkuDetails;
import com.tds.common.entities.TDSUserProvider;
import com.tds.common.entities.TapConfig;
import com.tds.common.reactor.Observable;

import java.util.List;

/**
 * Defines common interfaces for TapPayment module
 */
public interface ITapPayment {

    void init(Application application, TapConfig config, TDSUserProvider userProvider);

    boolean isReady();

    void launchBillingFlow(Activity activity, SkuDetails skuDetails, String roleId, String serverId, String extra, PurchaseCallback purchaseCallback);

    Observable<SkuDetails> queryProduct(String sku);

    Observable<List<SkuDetails>> queryProducts(List<String> skuIds);
}
