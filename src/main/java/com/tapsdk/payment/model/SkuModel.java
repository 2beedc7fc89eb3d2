/*
 * Offers a single-goods lookup and a list lookup, both returned as Observables. Each request is
 * built inside the callable given to Observable.fromCallable, so the blocking getSync call happens
 * when that callable runs, not when the method is called. The JSON answer is then turned into
 * SkuDetails.
 */
package com.tapsdk.payment.model;

import com.tapsdk.payment.entities.SkuDetails;
import com.tds.common.net.Skynet;
import com.tds.common.reactor.Observable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Asks the payment server for goods through the "TapPayment" API client registered in Skynet.
 */
public class SkuModel {
    /**
     * Looked up anew on every request rather than held in a field.
     */
    private static final String CLIENT_NAME = "TapPayment";

    /**
     * Sends the client token with the sku, and expects the answer's data object itself to be the
     * goods record.
     */
    public Observable<SkuDetails> querySkuDetailAsync(String sku, String clientId, String clientToken, String regionId) {
        return Observable.fromCallable(() -> {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("client_id", clientId);
            params.put("client_token", clientToken);
            params.put("goods_open_id", sku);
            params.put("region_id", regionId);
            return new SkuDetails(Skynet.getInstance().getTdsApiClient(CLIENT_NAME)
                    .getSync("/payment/goods/detail", params).getJSONObject("data"));
        });
    }

    /**
     * Sends no client token but a language, and reads the goods records from data.list in the
     * order the server lists them.
     */
    public Observable<List<SkuDetails>> querySkuDetailsAsync(List<String> skus, String clientId, String language, String regionId) {
        return Observable.fromCallable(() -> {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("client_id", clientId);
            // Ids are comma-joined into one parameter: ["gold","gem"] becomes "gold,gem", and an
            // empty list gives an empty string.
            params.put("goods_open_ids", String.join(",", skus));
            params.put("lang", language);
            params.put("region_id", regionId);
            JSONArray list = Skynet.getInstance().getTdsApiClient(CLIENT_NAME)
                    .getSync("/payment/goods/list", params).getJSONObject("data").getJSONArray("list");
            List<SkuDetails> details = new ArrayList<>();
            // One SkuDetails per array element, so an empty server list yields an empty result
            // list rather than an error.
            for (int i = 0; i < list.length(); i++) {
                details.add(new SkuDetails(list.getJSONObject(i)));
            }
            return details;
        });
    }
}
