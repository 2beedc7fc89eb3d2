// Stand-in for the SDK maker's common library (not served): the app's SDK settings.
package com.tds.common.entities;

public class TapConfig {
    public String clientId;
    public String clientToken;
    /** One of the RegionType ordinals: 0 for CN, 1 for IO. */
    public int regionType;
    public TapPaymentConfig tapPaymentConfig;
}
