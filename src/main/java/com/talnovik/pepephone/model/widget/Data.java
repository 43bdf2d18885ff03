/*
 * Holds one widget payload as Gson maps it from the JSON keys alias, tariff, data, voice and
 * consume.
 */
package com.talnovik.pepephone.model.widget;

import com.google.gson.annotations.SerializedName;

public class Data {
    @SerializedName("alias")
    private String alias;

    @SerializedName("tariff")
    private String tariff;

    @SerializedName("data")
    private Info data;

    @SerializedName("voice")
    private Info voice;

    @SerializedName("consume")
    private String consume;
}
