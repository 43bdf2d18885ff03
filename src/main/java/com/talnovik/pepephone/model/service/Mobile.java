package com.talnovik.pepephone.model.service;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one mobile line in Services.mobile. The widget keeps a line only when status is
 * "A" and productType is "MOVIL"; alias may be absent.
 */
public class Mobile {

    @SerializedName("msisdn")
    private String msisdn;
    @SerializedName("status")
    private String status;
    @SerializedName("productType")
    private String productType;
    /**
     * A missing alias key leaves the field null. Gson does not fail on absent keys.
     */
    @SerializedName("alias")
    private String alias;
}
