/*
 * Groups a list of LimiteConsumo records with four string fields and parcels the whole structure,
 * nesting each child's own Parcelable form. writeToParcel and trace both reach the list through
 * getLimitesList, which creates it lazily, so neither of them sees null. The Parcel constructor
 * always builds a fresh list. The write order and the read order must match field by field.
 */
package com.talnovik.pepephone.dtos;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnovik.pepephone.utils.CLog;

import java.util.ArrayList;

public class LimitesConsumo implements Parcelable {

    private String attAmbito;
    private String attMsisdn;
    /**
     * This is null until it is set or first read through getLimitesList, which puts an empty list
     * in its place.
     */
    private ArrayList<LimiteConsumo> limitesList;
    private String maxpla;
    private String swisda;

    /**
     * Debugging output.
     */
    public void trace() {
        CLog.d("*** LimitesConsumo *************************************************************");

        CLog.d(" ** attAmbito: " + attAmbito);
        CLog.d(" ** attMsisdn: " + attMsisdn);
        // Each child prints its own framed block between the attMsisdn line and the maxpla line.
        for(LimiteConsumo limiteConsumo : getLimitesList()) {
            limiteConsumo.trace();
        }
        CLog.d(" ** maxpla: " + maxpla);
        CLog.d(" ** swisda: " + swisda);

        CLog.d("*** /LimitesConsumo *************************************************************");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.attAmbito);
        dest.writeString(this.attMsisdn);
        // The list is written as a typed array between the two leading strings and the two
        // trailing ones. An empty or unset list becomes a zero-length array, so the reader gets an
        // empty list rather than null.
        dest.writeParcelableArray(getLimitesList().toArray(new LimiteConsumo[0]), flags);
        dest.writeString(this.maxpla);
        dest.writeString(this.swisda);
    }

    public LimitesConsumo() {
    }

    protected LimitesConsumo(Parcel in) {
        this.attAmbito = in.readString();
        this.attMsisdn = in.readString();

        this.limitesList = new ArrayList<LimiteConsumo>();
        // The LimiteConsumo class loader lets the array reader find each element's CREATOR. Every
        // element is cast back, so the array must contain only LimiteConsumo objects.
        Parcelable[] limitesArray = in.readParcelableArray(LimiteConsumo.class.getClassLoader());
        for(Parcelable lim : limitesArray) {
            this.limitesList.add((LimiteConsumo) lim);
        }

        this.maxpla = in.readString();
        this.swisda = in.readString();
    }

    public static final Parcelable.Creator<LimitesConsumo> CREATOR = new Parcelable.Creator<LimitesConsumo>() {
        @Override
        public LimitesConsumo createFromParcel(Parcel source) {
            return new LimitesConsumo(source);
        }

        @Override
        public LimitesConsumo[] newArray(int size) {
            return new LimitesConsumo[size];
        }
    };

    public String getAttAmbito() {
        return attAmbito;
    }

    public void setAttAmbito(String attAmbito) {
        this.attAmbito = attAmbito;
    }

    public String getAttMsisdn() {
        return attMsisdn;
    }

    public void setAttMsisdn(String attMsisdn) {
        this.attMsisdn = attMsisdn;
    }

    public ArrayList<LimiteConsumo> getLimitesList() {
        if (limitesList == null) {
            limitesList = new ArrayList<LimiteConsumo>();
        }
        return limitesList;
    }

    public void setLimitesList(ArrayList<LimiteConsumo> limitesList) {
        this.limitesList = limitesList;
    }

    public String getMaxpla() {
        return maxpla;
    }

    public void setMaxpla(String maxpla) {
        this.maxpla = maxpla;
    }

    public String getSwisda() {
        return swisda;
    }

    public void setSwisda(String swisda) {
        this.swisda = swisda;
    }
}
