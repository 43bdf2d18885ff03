/*
 * Keeps status, promotionCode and date as untyped Object fields, so Gson's default mapping picks
 * each runtime type: a string becomes String, a number becomes Double, an object becomes a Map, an
 * array becomes a List, and null stays null. Callers need instanceof checks before casting.
 */
package com.talnovik.pepephone.model.service;

import com.google.gson.annotations.SerializedName;

public class TariffChange {

    @SerializedName("status")
    private Object status;
    @SerializedName("promotionCode")
    private Object promotionCode;
    @SerializedName("date")
    private Object date;

    @SerializedName("status")
    public Object getStatus() {
        return status;
    }

    @SerializedName("status")
    public void setStatus(Object status) {
        this.status = status;
    }

    @SerializedName("promotionCode")
    public Object getPromotionCode() {
        return promotionCode;
    }

    @SerializedName("promotionCode")
    public void setPromotionCode(Object promotionCode) {
        this.promotionCode = promotionCode;
    }

    @SerializedName("date")
    public Object getDate() {
        return date;
    }

    @SerializedName("date")
    public void setDate(Object date) {
        this.date = date;
    }
}
