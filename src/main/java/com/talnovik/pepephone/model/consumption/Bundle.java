/*
 * Holds one bundle entry decoded from a JSON object. Gson matches each key to the field with the
 * same @SerializedName and fills it by reflection, and the class adds no validation, conversion or
 * logic beyond plain getters and setters. Bundle instances sit inside Consumption's bundles list,
 * so one is normally produced while a Consumption is being decoded.
 */
package com.talnovik.pepephone.model.consumption;

import com.google.gson.annotations.SerializedName;

/**
 * Every field is a boxed type, so a key that is missing from the JSON or sent as null leaves the
 * field null. A caller that unboxes it, as in double c = getCount(), then gets a
 * NullPointerException.
 */
public class Bundle {

    @SerializedName("code")
    private String code;
    @SerializedName("type")
    private String type;
    @SerializedName("bundleType")
    private Double bundleType;
    @SerializedName("count")
    private Double count;
    @SerializedName("purchaseCount")
    private Double purchaseCount;
    @SerializedName("endDate")
    private String endDate;
    @SerializedName("data")
    private Double data;
    @SerializedName("dataRlah")
    private Double dataRlah;
    @SerializedName("price")
    private Double price;
    @SerializedName("dataConsume")
    private Double dataConsume;
    @SerializedName("dataConsumeRlah")
    private Double dataConsumeRlah;
    @SerializedName("active")
    private Boolean active;
    @SerializedName("finished")
    private Boolean finished;
    @SerializedName("applicationPeriod")
    private String applicationPeriod;
    @SerializedName("description")
    private String description;
    @SerializedName("priority")
    private Double priority;

    /**
     * The accessor annotations repeat the field names. Gson's reflective binding works on fields,
     * so renaming a JSON key means changing the field's annotation; editing these copies only
     * keeps the class consistent.
     */
    @SerializedName("code")
    public String getCode() {
        return code;
    }

    @SerializedName("code")
    public void setCode(String code) {
        this.code = code;
    }

    @SerializedName("type")
    public String getType() {
        return type;
    }

    @SerializedName("type")
    public void setType(String type) {
        this.type = type;
    }

    @SerializedName("bundleType")
    public Double getBundleType() {
        return bundleType;
    }

    @SerializedName("bundleType")
    public void setBundleType(Double bundleType) {
        this.bundleType = bundleType;
    }

    @SerializedName("count")
    public Double getCount() {
        return count;
    }

    @SerializedName("count")
    public void setCount(Double count) {
        this.count = count;
    }

    @SerializedName("purchaseCount")
    public Double getPurchaseCount() {
        return purchaseCount;
    }

    @SerializedName("purchaseCount")
    public void setPurchaseCount(Double purchaseCount) {
        this.purchaseCount = purchaseCount;
    }

    @SerializedName("endDate")
    public String getEndDate() {
        return endDate;
    }

    @SerializedName("endDate")
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    @SerializedName("data")
    public Double getData() {
        return data;
    }

    @SerializedName("data")
    public void setData(Double data) {
        this.data = data;
    }

    @SerializedName("dataRlah")
    public Double getDataRlah() {
        return dataRlah;
    }

    @SerializedName("dataRlah")
    public void setDataRlah(Double dataRlah) {
        this.dataRlah = dataRlah;
    }

    @SerializedName("price")
    public Double getPrice() {
        return price;
    }

    @SerializedName("price")
    public void setPrice(Double price) {
        this.price = price;
    }

    @SerializedName("dataConsume")
    public Double getDataConsume() {
        return dataConsume;
    }

    @SerializedName("dataConsume")
    public void setDataConsume(Double dataConsume) {
        this.dataConsume = dataConsume;
    }

    @SerializedName("dataConsumeRlah")
    public Double getDataConsumeRlah() {
        return dataConsumeRlah;
    }

    @SerializedName("dataConsumeRlah")
    public void setDataConsumeRlah(Double dataConsumeRlah) {
        this.dataConsumeRlah = dataConsumeRlah;
    }

    @SerializedName("active")
    public Boolean getActive() {
        return active;
    }

    @SerializedName("active")
    public void setActive(Boolean active) {
        this.active = active;
    }

    @SerializedName("finished")
    public Boolean getFinished() {
        return finished;
    }

    @SerializedName("finished")
    public void setFinished(Boolean finished) {
        this.finished = finished;
    }

    @SerializedName("applicationPeriod")
    public String getApplicationPeriod() {
        return applicationPeriod;
    }

    @SerializedName("applicationPeriod")
    public void setApplicationPeriod(String applicationPeriod) {
        this.applicationPeriod = applicationPeriod;
    }

    @SerializedName("description")
    public String getDescription() {
        return description;
    }

    @SerializedName("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @SerializedName("priority")
    public Double getPriority() {
        return priority;
    }

    @SerializedName("priority")
    public void setPriority(Double priority) {
        this.priority = priority;
    }

}
