/*
 * Exposes payment initialisation as method init of the inter-service name TapPayment through Isc
 * annotations; the call forwards straight to the static TapPayment.init.
 */
package com.tapsdk.payment;

import android.app.Application;

import com.tds.common.annotation.Keep;
import com.tds.common.entities.TDSUserProvider;
import com.tds.common.entities.TapConfig;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;

@IscService("TapPayment")
@Keep
class IscTapPaymentService {
    @IscMethod("init")
    static public void init(Application application, TapConfig config, TDSUserProvider userProvider) {
        TapPayment.init(application, config, userProvider);
    }
}
