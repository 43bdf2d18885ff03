/*
 * Records a SIM replacement's simType, icc and status as strings and its date as an untyped value,
 * all filled by Gson.
 */
package com.talnovik.pepephone.model.service;

import com.google.gson.annotations.SerializedName;

public class SimReplacement {

    @SerializedName("simType")
    private String simType;
    @SerializedName("icc")
    private String icc;
    @SerializedName("status")
    private String status;
    /**
     * Typed as Object, so Gson's default handling picks the runtime class: a JSON string gives
     * String, a number gives Double, an object gives a Map, and null gives null. Callers must
     * check with instanceof before casting.
     */
    @SerializedName("date")
    private Object date;

    @SerializedName("simType")
    public String getSimType() {
        return simType;
    }

    @SerializedName("simType")
    public void setSimType(String simType) {
        this.simType = simType;
    }

    @SerializedName("icc")
    public String getIcc() {
        return icc;
    }

    @SerializedName("icc")
    public void setIcc(String icc) {
        this.icc = icc;
    }

    @SerializedName("status")
    public String getStatus() {
        return status;
    }

    @SerializedName("status")
    public void setStatus(String status) {
        this.status = status;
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
