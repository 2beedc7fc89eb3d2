// Stand-in for the common library: the payment part of the SDK settings.
package com.tds.common.entities;

public class TapPaymentConfig {
    private final String regionId;
    private final String language;
    private final String wxAuthorizedDomainName;

    public TapPaymentConfig(String regionId, String language, String wxAuthorizedDomainName) {
        this.regionId = regionId;
        this.language = language;
        this.wxAuthorizedDomainName = wxAuthorizedDomainName;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getLanguage() {
        return language;
    }

    public String getWxAuthorizedDomainName() {
        return wxAuthorizedDomainName;
    }
}
