/*
 * Holds one failure entry from the errors list of a Services response. It identifies the product
 * by convergenceId, productType and msisdn, and describes the problem with a numeric code, a
 * message, a reference and a status pair. Inside this package the name Error shadows
 * java.lang.Error, so an unqualified Error here means this class, and java.lang.Error must be
 * written out in full.
 */
package com.talnovik.pepephone.model.service;

import com.google.gson.annotations.SerializedName;

public class Error {

    @SerializedName("convergenceId")
    private String convergenceId;
    @SerializedName("productType")
    private String productType;
    @SerializedName("msisdn")
    private String msisdn;
    /**
     * An Integer, so a missing code stays null. Gson's integer parsing rejects a fractional number
     * such as 1.5 with a JsonSyntaxException, which makes the whole fromJson call fail.
     */
    @SerializedName("errorCode")
    private Integer errorCode;
    @SerializedName("errorMessage")
    private String errorMessage;
    @SerializedName("reference")
    private String reference;
    /**
     * status and subStatus are free strings, and nothing here checks that a subStatus belongs to
     * its status.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("subStatus")
    private String subStatus;

    @SerializedName("productType")
    public String getProductType() {
        return productType;
    }

    @SerializedName("productType")
    public void setProductType(String productType) {
        this.productType = productType;
    }

    @SerializedName("msisdn")
    public String getMsisdn() {
        return msisdn;
    }

    @SerializedName("msisdn")
    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    @SerializedName("reference")
    public String getReference() {
        return reference;
    }

    @SerializedName("reference")
    public void setReference(String reference) {
        this.reference = reference;
    }

    @SerializedName("status")
    public String getStatus() {
        return status;
    }

    @SerializedName("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @SerializedName("subStatus")
    public String getSubStatus() {
        return subStatus;
    }

    @SerializedName("subStatus")
    public void setSubStatus(String subStatus) {
        this.subStatus = subStatus;
    }

    @SerializedName("convergenceId")
    public String getConvergenceId() {
        return convergenceId;
    }

    @SerializedName("convergenceId")
    public void setConvergenceId(String convergenceId) {
        this.convergenceId = convergenceId;
    }

    @SerializedName("errorCode")
    public Integer getErrorCode() {
        return errorCode;
    }

    @SerializedName("errorCode")
    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    @SerializedName("errorMessage")
    public String getErrorMessage() {
        return errorMessage;
    }

    @SerializedName("errorMessage")
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
