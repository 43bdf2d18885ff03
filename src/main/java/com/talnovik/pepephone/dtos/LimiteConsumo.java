/*
 * Holds seven string fields for one consumption limit record and passes them between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must visit the fields in
 * the same order, because a parcel stores values by position only. CREATOR is the entry point
 * Android uses to rebuild instances. trace dumps every field for debugging, and the getters and
 * setters give plain access with no checks.
 */
package com.talnovik.pepephone.dtos;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnovik.pepephone.utils.CLog;

public class LimiteConsumo implements Parcelable {

    /**
     * Every field is a plain string with no validation or default, and stays null until it is set
     * or read back from a parcel.
     */
    private String attMsisdn;
    private String codalr;
    private String impalr;
    private String tiplim;
    private String tipavi;
    private String estado;
    private String ambito;

    /**
     * Debugging output.
     */
    public void trace() {
        // Prints a header, one line per field, then a closing marker, so each block can be told
        // apart when LimitesConsumo.trace nests several of them.
        CLog.d("*** LimiteConsumo *************************************************************");

        CLog.d(" ** attMsisdn: " + attMsisdn);
        CLog.d(" ** codalr: " + codalr);
        CLog.d(" ** impalr: " + impalr);
        CLog.d(" ** tiplim: " + tiplim);
        CLog.d(" ** tipavi: " + tipavi);
        CLog.d(" ** estado: " + estado);
        CLog.d(" ** ambito: " + ambito);

        CLog.d("*** /LimiteConsumo *************************************************************");
    }

    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in declaration order. Adding, removing or reordering one here needs
        // the same change in the Parcel constructor, or every later field is read into the wrong
        // slot. Null strings come back as null.
        dest.writeString(this.attMsisdn);
        dest.writeString(this.codalr);
        dest.writeString(this.impalr);
        dest.writeString(this.tiplim);
        dest.writeString(this.tipavi);
        dest.writeString(this.estado);
        dest.writeString(this.ambito);
    }

    public LimiteConsumo() {
    }

    protected LimiteConsumo(Parcel in) {
        this.attMsisdn = in.readString();
        this.codalr = in.readString();
        this.impalr = in.readString();
        this.tiplim = in.readString();
        this.tipavi = in.readString();
        this.estado = in.readString();
        this.ambito = in.readString();
    }

    public static final Parcelable.Creator<LimiteConsumo> CREATOR = new Parcelable.Creator<LimiteConsumo>() {
        @Override
        public LimiteConsumo createFromParcel(Parcel source) {
            return new LimiteConsumo(source);
        }

        @Override
        public LimiteConsumo[] newArray(int size) {
            return new LimiteConsumo[size];
        }
    };

    public String getAttMsisdn() {
        return attMsisdn;
    }

    public void setAttMsisdn(String attMsisdn) {
        this.attMsisdn = attMsisdn;
    }

    public String getCodalr() {
        return codalr;
    }

    public void setCodalr(String codalr) {
        this.codalr = codalr;
    }

    public String getImpalr() {
        return impalr;
    }

    public void setImpalr(String impalr) {
        this.impalr = impalr;
    }

    public String getTiplim() {
        return tiplim;
    }

    public void setTiplim(String tiplim) {
        this.tiplim = tiplim;
    }

    public String getTipavi() {
        return tipavi;
    }

    public void setTipavi(String tipavi) {
        this.tipavi = tipavi;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getAmbito() {
        return ambito;
    }

    public void setAmbito(String ambito) {
        this.ambito = ambito;
    }

}
