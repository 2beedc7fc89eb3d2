/*
 * Reads one product from server JSON into final fields, with the nested goods_config and
 * goods_price objects each read by their own small class. A missing goods_open_id becomes an empty
 * string, while a missing nested object leaves that class's fields null.
 */
package com.tapsdk.payment.entities;

import org.json.JSONObject;

/**
 * One product as the payment server describes it.
 */
public class SkuDetails {
    public final String goodsOpenId;
    public final GoodsConfig goodsConfig;
    public final GoodsPrice goodsPrice;

    /**
     * The json argument itself must not be null; only the nested objects are null-checked.
     */
    public SkuDetails(JSONObject json) {
        goodsOpenId = json.optString("goods_open_id");
        goodsConfig = new GoodsConfig(json.optJSONObject("goods_config"));
        goodsPrice = new GoodsPrice(json.optJSONObject("goods_price"));
    }

    public static class GoodsConfig {
        public final String goodsName;
        public final String goodsDescription;

        GoodsConfig(JSONObject json) {
            // If the object is present but a key is missing, optString gives an empty string, not
            // null.
            goodsName = json == null ? null : json.optString("goods_name");
            goodsDescription = json == null ? null : json.optString("goods_description");
        }
    }

    public static class GoodsPrice {
        public final String goodsPriceAmount;
        public final String goodsPriceCurrency;

        GoodsPrice(JSONObject json) {
            goodsPriceAmount = json == null ? null : json.optString("goods_price_amount");
            goodsPriceCurrency = json == null ? null : json.optString("goods_price_currency");
        }
    }
}
