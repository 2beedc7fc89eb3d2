/*
 * Holds one purchase request as public string fields, filled through the nested fluent Builder.
 * Each with method sets one field on a single shared instance and returns the builder so calls
 * chain. build hands back that same instance.
 */
package com.tapsdk.payment.entities;

/**
 * What the cashier page needs to start one purchase.
 */
public class BillingFlowParams {
    public String clientId;
    public String skuId;
    public String skuName;
    public String skuDesc;
    /**
     * The price is kept as text, so no rounding or currency arithmetic happens here.
     */
    public String priceAmount;
    public String priceCurrency;
    public String roleId;
    public String serverId;
    public String extra;
    public String regionId;
    public String languageId;

    public static class Builder {
        /**
         * There is one instance per builder, and build returns it without copying. A with call
         * made after build changes the object already returned, and two build calls give the same
         * object.
         */
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder withClientId(String clientId) {
            params.clientId = clientId;
            return this;
        }

        public Builder withSkuId(String skuId) {
            params.skuId = skuId;
            return this;
        }

        public Builder withSkuName(String skuName) {
            params.skuName = skuName;
            return this;
        }

        public Builder withSkuDesc(String skuDesc) {
            params.skuDesc = skuDesc;
            return this;
        }

        public Builder withPriceAmount(String priceAmount) {
            params.priceAmount = priceAmount;
            return this;
        }

        public Builder withPriceCurrency(String priceCurrency) {
            params.priceCurrency = priceCurrency;
            return this;
        }

        public Builder withRoleId(String roleId) {
            params.roleId = roleId;
            return this;
        }

        public Builder withServerId(String serverId) {
            params.serverId = serverId;
            return this;
        }

        public Builder withExtra(String extra) {
            params.extra = extra;
            return this;
        }

        public Builder withRegionId(String regionId) {
            params.regionId = regionId;
            return this;
        }

        public Builder withLanguageId(String languageId) {
            params.languageId = languageId;
            return this;
        }

        /**
         * Nothing is validated here, and any field never set stays null.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
