/*
 * Holds a postal address as eight optional strings that Gson fills from a JSON object whose keys
 * match the @SerializedName values, and ClientData reaches it through its address field. Gson
 * reads and writes the fields directly by reflection, so a key absent from the JSON leaves its
 * field null, and every getter can return null. Nothing is validated or normalised: number, floor
 * and zip stay text, so values with leading zeros or letters pass through unchanged.
 */
package com.talnovik.pepephone.model.profile;

import com.google.gson.annotations.SerializedName;

/**
 * Gson creates instances through the implicit no-argument constructor and then assigns the fields.
 */
public class Address {

    @SerializedName("streetType")
    private String streetType;
    @SerializedName("street")
    private String street;
    @SerializedName("number")
    private String number;
    @SerializedName("floor")
    private String floor;
    @SerializedName("door")
    private String door;
    @SerializedName("zip")
    private String zip;
    @SerializedName("locality")
    private String locality;
    @SerializedName("province")
    private String province;

    /**
     * The accessors pass values through unchanged. Gson maps by field, so renaming a JSON key
     * means changing the field annotation.
     */
    @SerializedName("streetType")
    public String getStreetType() {
        return streetType;
    }

    @SerializedName("streetType")
    public void setStreetType(String streetType) {
        this.streetType = streetType;
    }

    @SerializedName("street")
    public String getStreet() {
        return street;
    }

    @SerializedName("street")
    public void setStreet(String street) {
        this.street = street;
    }

    @SerializedName("number")
    public String getNumber() {
        return number;
    }

    @SerializedName("number")
    public void setNumber(String number) {
        this.number = number;
    }

    @SerializedName("floor")
    public String getFloor() {
        return floor;
    }

    @SerializedName("floor")
    public void setFloor(String floor) {
        this.floor = floor;
    }

    @SerializedName("door")
    public String getDoor() {
        return door;
    }

    @SerializedName("door")
    public void setDoor(String door) {
        this.door = door;
    }

    @SerializedName("zip")
    public String getZip() {
        return zip;
    }

    @SerializedName("zip")
    public void setZip(String zip) {
        this.zip = zip;
    }

    @SerializedName("locality")
    public String getLocality() {
        return locality;
    }

    @SerializedName("locality")
    public void setLocality(String locality) {
        this.locality = locality;
    }

    @SerializedName("province")
    public String getProvince() {
        return province;
    }

    @SerializedName("province")
    public void setProvince(String province) {
        this.province = province;
    }
}
