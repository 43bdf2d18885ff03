/*
 * Carries a customer profile as Gson deserializes it: personal and contact strings, a nested
 * Address and Representative, seniority figures and an XSellingCampaign, each mapped from the JSON
 * key named in its @SerializedName. Gson sets the fields directly by reflection, so keys the JSON
 * omits stay null, nested objects included. Callers must check for null before walking into
 * getAddress() or getXSellingCampaign(). Dates such as birthdate and seniorityDate are kept as raw
 * strings, so no format is checked or parsed here, and comparing them is text comparison unless
 * the caller parses them first.
 */
package com.talnovik.pepephone.model.profile;

import com.google.gson.annotations.SerializedName;

/**
 * Gson builds instances with the implicit no-argument constructor, and the setters let other code
 * build or edit a profile by hand.
 */
public class ClientData {

    @SerializedName("name")
    private String name;
    @SerializedName("surname1")
    private String surname1;
    @SerializedName("surname2")
    private String surname2;
    @SerializedName("gender")
    private String gender;
    @SerializedName("birthdate")
    private String birthdate;
    @SerializedName("idType")
    private String idType;
    @SerializedName("idNumber")
    private String idNumber;
    @SerializedName("nationality")
    private String nationality;
    @SerializedName("phone")
    private String phone;
    @SerializedName("phone2")
    private String phone2;
    @SerializedName("email")
    private String email;
    /**
     * This is a boxed Boolean, so a missing key stays null instead of false. Unboxing it, as in if
     * (data.getComercialInfo()), throws NullPointerException when the key was absent.
     */
    @SerializedName("comercialInfo")
    private Boolean comercialInfo;
    /**
     * Kept as text like the other dates, with no parsing here.
     */
    @SerializedName("firstLineActivation")
    private String firstLineActivation;
    /**
     * Parsed with Address's own field mapping; it is null when the key is missing or the JSON
     * value is null.
     */
    @SerializedName("address")
    private Address address;
    @SerializedName("representative")
    private Representative representative;
    /**
     * A Float keeps a fractional JSON number such as 2.5 as 2.5f, and an integer value like 3
     * arrives as 3.0f. It is null when absent, so unboxing it to float needs a check.
     */
    @SerializedName("seniority")
    private Float seniority;
    @SerializedName("seniorityDate")
    private String seniorityDate;
    /**
     * The JSON key starts with a lowercase x followed by an uppercase S. Gson matches names
     * exactly, so the annotation, not the Java field name, is what must match the payload.
     */
    @SerializedName("xSellingCampaign")
    private XSellingCampaign xSellingCampaign;

    @SerializedName("name")
    public String getName() {
        return name;
    }

    @SerializedName("name")
    public void setName(String name) {
        this.name = name;
    }

    @SerializedName("surname1")
    public String getSurname1() {
        return surname1;
    }

    @SerializedName("surname1")
    public void setSurname1(String surname1) {
        this.surname1 = surname1;
    }

    @SerializedName("surname2")
    public String getSurname2() {
        return surname2;
    }

    @SerializedName("surname2")
    public void setSurname2(String surname2) {
        this.surname2 = surname2;
    }

    @SerializedName("gender")
    public String getGender() {
        return gender;
    }

    @SerializedName("gender")
    public void setGender(String gender) {
        this.gender = gender;
    }

    @SerializedName("birthdate")
    public String getBirthdate() {
        return birthdate;
    }

    @SerializedName("birthdate")
    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    @SerializedName("idType")
    public String getIdType() {
        return idType;
    }

    @SerializedName("idType")
    public void setIdType(String idType) {
        this.idType = idType;
    }

    @SerializedName("idNumber")
    public String getIdNumber() {
        return idNumber;
    }

    @SerializedName("idNumber")
    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    @SerializedName("nationality")
    public String getNationality() {
        return nationality;
    }

    @SerializedName("nationality")
    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    @SerializedName("phone")
    public String getPhone() {
        return phone;
    }

    @SerializedName("phone")
    public void setPhone(String phone) {
        this.phone = phone;
    }

    @SerializedName("phone2")
    public String getPhone2() {
        return phone2;
    }

    @SerializedName("phone2")
    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    @SerializedName("email")
    public String getEmail() {
        return email;
    }

    @SerializedName("email")
    public void setEmail(String email) {
        this.email = email;
    }

    @SerializedName("comercialInfo")
    public Boolean getComercialInfo() {
        return comercialInfo;
    }

    @SerializedName("comercialInfo")
    public void setComercialInfo(Boolean comercialInfo) {
        this.comercialInfo = comercialInfo;
    }

    @SerializedName("firstLineActivation")
    public String getFirstLineActivation() {
        return firstLineActivation;
    }

    @SerializedName("firstLineActivation")
    public void setFirstLineActivation(String firstLineActivation) {
        this.firstLineActivation = firstLineActivation;
    }

    @SerializedName("address")
    public Address getAddress() {
        return address;
    }

    @SerializedName("address")
    public void setAddress(Address address) {
        this.address = address;
    }

    @SerializedName("representative")
    public Representative getRepresentative() {
        return representative;
    }

    @SerializedName("representative")
    public void setRepresentative(Representative representative) {
        this.representative = representative;
    }

    @SerializedName("seniority")
    public Float getSeniority() {
        return seniority;
    }

    @SerializedName("seniority")
    public void setSeniority(Float seniority) {
        this.seniority = seniority;
    }

    @SerializedName("seniorityDate")
    public String getSeniorityDate() {
        return seniorityDate;
    }

    @SerializedName("seniorityDate")
    public void setSeniorityDate(String seniorityDate) {
        this.seniorityDate = seniorityDate;
    }

    /**
     * Returns the stored nested instance, not a copy, so changes made through it show in this
     * ClientData.
     */
    @SerializedName("xSellingCampaign")
    public XSellingCampaign getXSellingCampaign() {
        return xSellingCampaign;
    }

    @SerializedName("xSellingCampaign")
    public void setXSellingCampaign(XSellingCampaign xSellingCampaign) {
        this.xSellingCampaign = xSellingCampaign;
    }
}
