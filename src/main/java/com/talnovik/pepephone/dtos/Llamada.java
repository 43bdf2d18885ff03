/*
 * Describes one call entry as eleven string fields and passes it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor walk the same fixed order, with msisdn
 * first and opedst last, because a parcel stores values by position only. trace logs every field
 * for debugging, and the getters and setters are plain accessors with no checks or conversions.
 */
package com.talnovik.pepephone.dtos;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnovik.pepephone.utils.CLog;

public class Llamada implements Parcelable {

    /**
     * Kept apart from the call detail fields below, and like them it stays null until it is set or
     * read from a parcel.
     */
    private String msisdn;

    /**
     * Every value is stored as a string, just as it is given, with no parsing, so any conversion
     * is left to callers.
     */
    private String fecha;
    private String minlla;
    private String seglla;
    private String tiplla;
    private String implla;
    private String impllaII;
    private String pais;
    private String provincia;
    private String observaciones;
    private String opedst;

    /**
     * Debugging output.
     */
    public void trace() {
        // Logs a header, one line per field in declaration order, then a closing rule.
        CLog.d("*** Llamada *************************************************************");

        CLog.d(" ** msisdn: " + msisdn);
        CLog.d(" ** fecha: " + fecha);
        CLog.d(" ** minlla: " + minlla);
        CLog.d(" ** seglla: " + seglla);
        CLog.d(" ** tiplla: " + tiplla);
        CLog.d(" ** implla: " + implla);
        CLog.d(" ** impllaII: " + impllaII);
        CLog.d(" ** pais: " + pais);
        CLog.d(" ** provincia: " + provincia);
        CLog.d(" ** observaciones: " + observaciones);
        CLog.d(" ** opedst: " + opedst);

        CLog.d("************************************************************************");
    }

    /**
     * Zero declares that no file descriptors are parcelled.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // impllaII sits between implla and pais in this sequence. A field added here must be read
        // at the same position in the Parcel constructor, or it and every later field get the
        // wrong value.
        dest.writeString(this.msisdn);
        dest.writeString(this.fecha);
        dest.writeString(this.minlla);
        dest.writeString(this.seglla);
        dest.writeString(this.tiplla);
        dest.writeString(this.implla);
        dest.writeString(this.impllaII);
        dest.writeString(this.pais);
        dest.writeString(this.provincia);
        dest.writeString(this.observaciones);
        dest.writeString(this.opedst);
    }

    /**
     * Leaves all fields null; values come from the setters.
     */
    public Llamada() {
    }

    /**
     * Mirrors writeToParcel with one read per write, and a null string that was written comes back
     * as null.
     */
    protected Llamada(Parcel in) {
        this.msisdn = in.readString();
        this.fecha = in.readString();
        this.minlla = in.readString();
        this.seglla = in.readString();
        this.tiplla = in.readString();
        this.implla = in.readString();
        this.impllaII = in.readString();
        this.pais = in.readString();
        this.provincia = in.readString();
        this.observaciones = in.readString();
        this.opedst = in.readString();
    }

    /**
     * CREATOR is the static entry point Android looks up to rebuild a Llamada from a parcel, and
     * its newArray method sizes typed arrays for it.
     */
    public static final Parcelable.Creator<Llamada> CREATOR = new Parcelable.Creator<Llamada>() {
        @Override
        public Llamada createFromParcel(Parcel source) {
            return new Llamada(source);
        }

        @Override
        public Llamada[] newArray(int size) {
            return new Llamada[size];
        }
    };

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getMinlla() {
        return minlla;
    }

    public void setMinlla(String minlla) {
        this.minlla = minlla;
    }

    public String getSeglla() {
        return seglla;
    }

    public void setSeglla(String seglla) {
        this.seglla = seglla;
    }

    public String getTiplla() {
        return tiplla;
    }

    public void setTiplla(String tiplla) {
        this.tiplla = tiplla;
    }

    public String getImplla() {
        return implla;
    }

    public void setImplla(String implla) {
        this.implla = implla;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public String getProvincia() {
        return provincia;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getOpedst() {
        return opedst;
    }

    public void setOpedst(String opedst) {
        this.opedst = opedst;
    }

    public String getImpllaII() {
        return impllaII;
    }

    public void setImpllaII(String impllaII) {
        this.impllaII = impllaII;
    }
}
