/*
 * A top-level container that Gson fills with lists of Mobile, Broadband and Error entries, keyed
 * mobile, broadband and errors.
 */
package com.talnovik.pepephone.model.service;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Services {

    /**
     * Each list is null when its key is absent or JSON null, and empty only for [], so callers
     * must check for null before iterating. The getters return the stored list itself, not a copy.
     */
    @SerializedName("mobile")
    private List<Mobile> mobile = null;
    @SerializedName("broadband")
    private List<Broadband> broadband = null;
    @SerializedName("errors")
    private List<Error> errors = null;

    @SerializedName("mobile")
    public List<Mobile> getMobile() {
        return mobile;
    }

    @SerializedName("mobile")
    public void setMobile(List<Mobile> mobile) {
        this.mobile = mobile;
    }

    @SerializedName("broadband")
    public List<Broadband> getBroadband() {
        return broadband;
    }

    @SerializedName("broadband")
    public void setBroadband(List<Broadband> broadband) {
        this.broadband = broadband;
    }

    @SerializedName("errors")
    public List<Error> getErrors() {
        return errors;
    }

    @SerializedName("errors")
    public void setErrors(List<Error> errors) {
        this.errors = errors;
    }
}
