/*
 * Models a consumption summary decoded from JSON. Gson maps each key onto the Float field with the
 * same serialized name and turns the nested bundles array into a list of Bundle objects, one per
 * element. The class only stores values: totals, percentages and prices arrive precomputed, and
 * nothing here recomputes or cross-checks them, so a field such as dataConsumePercent need not
 * agree with the data fields beside it. The accessors read and write the fields directly, so a
 * decoded instance can be changed in place after parsing.
 */
package com.talnovik.pepephone.model.consumption;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Each scalar is a boxed Float, so a key that is absent or sent as null stays null. Code that
 * unboxes it, as in float f = getSmsAmount(), throws NullPointerException, so check for null
 * before doing arithmetic.
 */
public class Consumption {

    @SerializedName("dataFlat")
    private Float dataFlat;
    @SerializedName("dataFlatRlah")
    private Float dataFlatRlah;
    @SerializedName("dataFlatPrice")
    private Float dataFlatPrice;
    @SerializedName("dataExtraMbPrice")
    private Float dataExtraMbPrice;
    /**
     * The data figures come in plain, roaming and roaming Rlah variants, each repeated with a Sub
     * suffix. The class keeps all of them as independent values, and nothing here derives one from
     * another or checks that they add up to dataConsumeAll.
     */
    @SerializedName("dataConsumeAll")
    private Float dataConsumeAll;
    @SerializedName("dataConsume")
    private Float dataConsume;
    @SerializedName("dataConsumeRoaming")
    private Float dataConsumeRoaming;
    @SerializedName("dataConsumeRoamingRlah")
    private Float dataConsumeRoamingRlah;
    /**
     * The percentage is stored exactly as delivered. Whether it runs from 0 to 1 or from 0 to 100
     * depends on the JSON source and is not checked here.
     */
    @SerializedName("dataConsumePercent")
    private Float dataConsumePercent;
    @SerializedName("dataConsumeSub")
    private Float dataConsumeSub;
    @SerializedName("dataConsumeRoamingSub")
    private Float dataConsumeRoamingSub;
    @SerializedName("dataConsumeRoamingRlahSub")
    private Float dataConsumeRoamingRlahSub;
    @SerializedName("dataConsumePercentSub")
    private Float dataConsumePercentSub;
    /**
     * No field here holds a sum of dataAmount, voiceAmount and smsAmount. A caller that wants a
     * total adds them itself, after replacing any null part with a default.
     */
    @SerializedName("dataAmount")
    private Float dataAmount;
    /**
     * The voice fields follow the data pattern, with voiceConsume* and voiceAmount* split into
     * national, international, special, roaming and roaming Rlah parts. Nothing checks that these
     * parts add up to voiceConsume or voiceAmount.
     */
    @SerializedName("voiceFlat")
    private Float voiceFlat;
    @SerializedName("voiceFlatPrice")
    private Float voiceFlatPrice;
    @SerializedName("voiceConsume")
    private Float voiceConsume;
    /**
     * The included and excess figures are two separate keys, and nothing here ties them to
     * voiceFlat or to voiceConsume.
     */
    @SerializedName("voiceConsumeFlatIncluded")
    private Float voiceConsumeFlatIncluded;
    @SerializedName("voiceConsumeFlatExcess")
    private Float voiceConsumeFlatExcess;
    @SerializedName("voiceConsumeNational")
    private Float voiceConsumeNational;
    @SerializedName("voiceConsumeInternational")
    private Float voiceConsumeInternational;
    @SerializedName("voiceConsumeSpecial")
    private Float voiceConsumeSpecial;
    @SerializedName("voiceConsumeRoaming")
    private Float voiceConsumeRoaming;
    @SerializedName("voiceConsumeRoamingRlah")
    private Float voiceConsumeRoamingRlah;
    @SerializedName("voiceAmount")
    private Float voiceAmount;
    @SerializedName("voiceAmountInternational")
    private Float voiceAmountInternational;
    @SerializedName("voiceAmountNational")
    private Float voiceAmountNational;
    @SerializedName("voiceAmountSpecial")
    private Float voiceAmountSpecial;
    @SerializedName("voiceAmountRoaming")
    private Float voiceAmountRoaming;
    @SerializedName("voiceAmountRoamingRlah")
    private Float voiceAmountRoamingRlah;
    /**
     * The count is a Float like the other fields, so a JSON value of 3 reads as 3.0f. Use
     * intValue() or a cast to show it as a whole number.
     */
    @SerializedName("smsCount")
    private Float smsCount;
    @SerializedName("smsAmount")
    private Float smsAmount;
    /**
     * Stays null when the JSON has no bundles key or sends null, while an empty array gives an
     * empty list, so code that iterates it must handle null separately from empty. When Gson fills
     * it, the list holds one Bundle per array element, in array order.
     */
    @SerializedName("bundles")
    private List<Bundle> bundles = null;

    /**
     * As with every accessor here, the annotation repeats the field's name. Gson binds by field,
     * so changing a JSON key means editing the field's annotation.
     */
    @SerializedName("dataFlat")
    public Float getDataFlat() {
        return dataFlat;
    }

    /**
     * The setters accept null and any value, including negatives or NaN, because the class does no
     * range checks.
     */
    @SerializedName("dataFlat")
    public void setDataFlat(Float dataFlat) {
        this.dataFlat = dataFlat;
    }

    @SerializedName("dataFlatRlah")
    public Float getDataFlatRlah() {
        return dataFlatRlah;
    }

    @SerializedName("dataFlatRlah")
    public void setDataFlatRlah(Float dataFlatRlah) {
        this.dataFlatRlah = dataFlatRlah;
    }

    @SerializedName("dataFlatPrice")
    public Float getDataFlatPrice() {
        return dataFlatPrice;
    }

    @SerializedName("dataFlatPrice")
    public void setDataFlatPrice(Float dataFlatPrice) {
        this.dataFlatPrice = dataFlatPrice;
    }

    @SerializedName("dataExtraMbPrice")
    public Float getDataExtraMbPrice() {
        return dataExtraMbPrice;
    }

    @SerializedName("dataExtraMbPrice")
    public void setDataExtraMbPrice(Float dataExtraMbPrice) {
        this.dataExtraMbPrice = dataExtraMbPrice;
    }

    @SerializedName("dataConsumeAll")
    public Float getDataConsumeAll() {
        return dataConsumeAll;
    }

    @SerializedName("dataConsumeAll")
    public void setDataConsumeAll(Float dataConsumeAll) {
        this.dataConsumeAll = dataConsumeAll;
    }

    @SerializedName("dataConsume")
    public Float getDataConsume() {
        return dataConsume;
    }

    @SerializedName("dataConsume")
    public void setDataConsume(Float dataConsume) {
        this.dataConsume = dataConsume;
    }

    @SerializedName("dataConsumeRoaming")
    public Float getDataConsumeRoaming() {
        return dataConsumeRoaming;
    }

    @SerializedName("dataConsumeRoaming")
    public void setDataConsumeRoaming(Float dataConsumeRoaming) {
        this.dataConsumeRoaming = dataConsumeRoaming;
    }

    @SerializedName("dataConsumeRoamingRlah")
    public Float getDataConsumeRoamingRlah() {
        return dataConsumeRoamingRlah;
    }

    @SerializedName("dataConsumeRoamingRlah")
    public void setDataConsumeRoamingRlah(Float dataConsumeRoamingRlah) {
        this.dataConsumeRoamingRlah = dataConsumeRoamingRlah;
    }

    @SerializedName("dataConsumePercent")
    public Float getDataConsumePercent() {
        return dataConsumePercent;
    }

    @SerializedName("dataConsumePercent")
    public void setDataConsumePercent(Float dataConsumePercent) {
        this.dataConsumePercent = dataConsumePercent;
    }

    @SerializedName("dataConsumeSub")
    public Float getDataConsumeSub() {
        return dataConsumeSub;
    }

    @SerializedName("dataConsumeSub")
    public void setDataConsumeSub(Float dataConsumeSub) {
        this.dataConsumeSub = dataConsumeSub;
    }

    @SerializedName("dataConsumeRoamingSub")
    public Float getDataConsumeRoamingSub() {
        return dataConsumeRoamingSub;
    }

    @SerializedName("dataConsumeRoamingSub")
    public void setDataConsumeRoamingSub(Float dataConsumeRoamingSub) {
        this.dataConsumeRoamingSub = dataConsumeRoamingSub;
    }

    @SerializedName("dataConsumeRoamingRlahSub")
    public Float getDataConsumeRoamingRlahSub() {
        return dataConsumeRoamingRlahSub;
    }

    @SerializedName("dataConsumeRoamingRlahSub")
    public void setDataConsumeRoamingRlahSub(Float dataConsumeRoamingRlahSub) {
        this.dataConsumeRoamingRlahSub = dataConsumeRoamingRlahSub;
    }

    @SerializedName("dataConsumePercentSub")
    public Float getDataConsumePercentSub() {
        return dataConsumePercentSub;
    }

    @SerializedName("dataConsumePercentSub")
    public void setDataConsumePercentSub(Float dataConsumePercentSub) {
        this.dataConsumePercentSub = dataConsumePercentSub;
    }

    @SerializedName("dataAmount")
    public Float getDataAmount() {
        return dataAmount;
    }

    @SerializedName("dataAmount")
    public void setDataAmount(Float dataAmount) {
        this.dataAmount = dataAmount;
    }

    @SerializedName("voiceFlat")
    public Float getVoiceFlat() {
        return voiceFlat;
    }

    @SerializedName("voiceFlat")
    public void setVoiceFlat(Float voiceFlat) {
        this.voiceFlat = voiceFlat;
    }

    @SerializedName("voiceFlatPrice")
    public Float getVoiceFlatPrice() {
        return voiceFlatPrice;
    }

    @SerializedName("voiceFlatPrice")
    public void setVoiceFlatPrice(Float voiceFlatPrice) {
        this.voiceFlatPrice = voiceFlatPrice;
    }

    @SerializedName("voiceConsume")
    public Float getVoiceConsume() {
        return voiceConsume;
    }

    @SerializedName("voiceConsume")
    public void setVoiceConsume(Float voiceConsume) {
        this.voiceConsume = voiceConsume;
    }

    @SerializedName("voiceConsumeFlatIncluded")
    public Float getVoiceConsumeFlatIncluded() {
        return voiceConsumeFlatIncluded;
    }

    @SerializedName("voiceConsumeFlatIncluded")
    public void setVoiceConsumeFlatIncluded(Float voiceConsumeFlatIncluded) {
        this.voiceConsumeFlatIncluded = voiceConsumeFlatIncluded;
    }

    @SerializedName("voiceConsumeFlatExcess")
    public Float getVoiceConsumeFlatExcess() {
        return voiceConsumeFlatExcess;
    }

    @SerializedName("voiceConsumeFlatExcess")
    public void setVoiceConsumeFlatExcess(Float voiceConsumeFlatExcess) {
        this.voiceConsumeFlatExcess = voiceConsumeFlatExcess;
    }

    @SerializedName("voiceConsumeNational")
    public Float getVoiceConsumeNational() {
        return voiceConsumeNational;
    }

    @SerializedName("voiceConsumeNational")
    public void setVoiceConsumeNational(Float voiceConsumeNational) {
        this.voiceConsumeNational = voiceConsumeNational;
    }

    @SerializedName("voiceConsumeInternational")
    public Float getVoiceConsumeInternational() {
        return voiceConsumeInternational;
    }

    @SerializedName("voiceConsumeInternational")
    public void setVoiceConsumeInternational(Float voiceConsumeInternational) {
        this.voiceConsumeInternational = voiceConsumeInternational;
    }

    @SerializedName("voiceConsumeSpecial")
    public Float getVoiceConsumeSpecial() {
        return voiceConsumeSpecial;
    }

    @SerializedName("voiceConsumeSpecial")
    public void setVoiceConsumeSpecial(Float voiceConsumeSpecial) {
        this.voiceConsumeSpecial = voiceConsumeSpecial;
    }

    @SerializedName("voiceConsumeRoaming")
    public Float getVoiceConsumeRoaming() {
        return voiceConsumeRoaming;
    }

    @SerializedName("voiceConsumeRoaming")
    public void setVoiceConsumeRoaming(Float voiceConsumeRoaming) {
        this.voiceConsumeRoaming = voiceConsumeRoaming;
    }

    @SerializedName("voiceConsumeRoamingRlah")
    public Float getVoiceConsumeRoamingRlah() {
        return voiceConsumeRoamingRlah;
    }

    @SerializedName("voiceConsumeRoamingRlah")
    public void setVoiceConsumeRoamingRlah(Float voiceConsumeRoamingRlah) {
        this.voiceConsumeRoamingRlah = voiceConsumeRoamingRlah;
    }

    @SerializedName("voiceAmount")
    public Float getVoiceAmount() {
        return voiceAmount;
    }

    @SerializedName("voiceAmount")
    public void setVoiceAmount(Float voiceAmount) {
        this.voiceAmount = voiceAmount;
    }

    @SerializedName("voiceAmountInternational")
    public Float getVoiceAmountInternational() {
        return voiceAmountInternational;
    }

    @SerializedName("voiceAmountInternational")
    public void setVoiceAmountInternational(Float voiceAmountInternational) {
        this.voiceAmountInternational = voiceAmountInternational;
    }

    @SerializedName("voiceAmountNational")
    public Float getVoiceAmountNational() {
        return voiceAmountNational;
    }

    @SerializedName("voiceAmountNational")
    public void setVoiceAmountNational(Float voiceAmountNational) {
        this.voiceAmountNational = voiceAmountNational;
    }

    @SerializedName("voiceAmountSpecial")
    public Float getVoiceAmountSpecial() {
        return voiceAmountSpecial;
    }

    @SerializedName("voiceAmountSpecial")
    public void setVoiceAmountSpecial(Float voiceAmountSpecial) {
        this.voiceAmountSpecial = voiceAmountSpecial;
    }

    @SerializedName("voiceAmountRoaming")
    public Float getVoiceAmountRoaming() {
        return voiceAmountRoaming;
    }

    @SerializedName("voiceAmountRoaming")
    public void setVoiceAmountRoaming(Float voiceAmountRoaming) {
        this.voiceAmountRoaming = voiceAmountRoaming;
    }

    @SerializedName("voiceAmountRoamingRlah")
    public Float getVoiceAmountRoamingRlah() {
        return voiceAmountRoamingRlah;
    }

    @SerializedName("voiceAmountRoamingRlah")
    public void setVoiceAmountRoamingRlah(Float voiceAmountRoamingRlah) {
        this.voiceAmountRoamingRlah = voiceAmountRoamingRlah;
    }

    @SerializedName("smsCount")
    public Float getSmsCount() {
        return smsCount;
    }

    @SerializedName("smsCount")
    public void setSmsCount(Float smsCount) {
        this.smsCount = smsCount;
    }

    @SerializedName("smsAmount")
    public Float getSmsAmount() {
        return smsAmount;
    }

    @SerializedName("smsAmount")
    public void setSmsAmount(Float smsAmount) {
        this.smsAmount = smsAmount;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through the returned list
     * are seen by this Consumption and by anyone else holding that list.
     */
    @SerializedName("bundles")
    public List<Bundle> getBundles() {
        return bundles;
    }

    /**
     * Stores the caller's list reference as is, null included, so later changes the caller makes
     * to that list show through getBundles.
     */
    @SerializedName("bundles")
    public void setBundles(List<Bundle> bundles) {
        this.bundles = bundles;
    }

}
