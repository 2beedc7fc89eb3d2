// Stand-in for the common library: the app's SDK settings.
package com.tds.common.entities;

public class TapConfig {
    public String clientId;
    public String clientToken;
    /** One of the RegionType ordinals: 0 for CN, 1 for IO. */
    public int regionType;
    public TapPaymentConfig tapPaymentConfig;
}
