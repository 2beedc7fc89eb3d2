/*
 * Turns one billing request plus the client and session credentials into a cashier URL. It
 * collects the query parameters in a fixed order and hands them to HttpUtil.buildUrl.
 */
package com.tapsdk.payment.model;

import com.tapsdk.payment.entities.BillingFlowParams;
import com.tds.common.net.util.HttpUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the cashier page URL of one order.
 */
public class OrderModel {
    /**
     * Each value becomes a URL-encoded query parameter; null values are left out.
     */
    public String createPayUrl(String webUrl, String clientId, String clientToken, BillingFlowParams params, String sessionToken) {
        // LinkedHashMap keeps insertion order, so the parameters reach buildUrl in the order they
        // are put below.
        Map<String, String> query = new LinkedHashMap<>();
        query.put("client_id", clientId);
        query.put("client_token", clientToken);
        query.put("session_token", sessionToken);
        query.put("goods_open_id", params.skuId);
        query.put("goods_name", params.skuName);
        query.put("goods_description", params.skuDesc);
        query.put("goods_price_amount", params.priceAmount);
        query.put("goods_price_currency", params.priceCurrency);
        query.put("role_id", params.roleId);
        query.put("server_id", params.serverId);
        query.put("extra", params.extra);
        query.put("region_id", params.regionId);
        query.put("lang", params.languageId);
        // Removing nulls after filling lets every put stay unconditional; a null skuId, for
        // example, leaves goods_open_id out of the map passed on.
        query.values().removeIf(value -> value == null);
        return HttpUtil.buildUrl(webUrl, query);
    }
}
