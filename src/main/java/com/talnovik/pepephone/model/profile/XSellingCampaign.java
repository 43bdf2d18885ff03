/*
 * Holds a campaign record read from ClientData's xSellingCampaign key: id, price and discount are
 * read as Float, while url and campaign are kept as text. Gson assigns the fields by reflection
 * and any absent key leaves null, so arithmetic such as getPrice() - getDiscount() throws
 * NullPointerException on unboxing unless both were present.
 */
package com.talnovik.pepephone.model.profile;

import com.google.gson.annotations.SerializedName;

public class XSellingCampaign {

    /**
     * A JSON integer id is stored as a Float, for example 7 becomes 7.0f.
     */
    @SerializedName("id")
    private Float id;
    @SerializedName("url")
    private String url;
    @SerializedName("price")
    private Float price;
    @SerializedName("discount")
    private Float discount;
    @SerializedName("campaign")
    private String campaign;

    @SerializedName("id")
    public Float getId() {
        return id;
    }

    @SerializedName("id")
    public void setId(Float id) {
        this.id = id;
    }

    @SerializedName("url")
    public String getUrl() {
        return url;
    }

    @SerializedName("url")
    public void setUrl(String url) {
        this.url = url;
    }

    @SerializedName("price")
    public Float getPrice() {
        return price;
    }

    @SerializedName("price")
    public void setPrice(Float price) {
        this.price = price;
    }

    @SerializedName("discount")
    public Float getDiscount() {
        return discount;
    }

    @SerializedName("discount")
    public void setDiscount(Float discount) {
        this.discount = discount;
    }

    @SerializedName("campaign")
    public String getCampaign() {
        return campaign;
    }

    @SerializedName("campaign")
    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }
}
