/*
 * Holds one line's current-period voice usage as six strings, set through setters, logged by trace
 * and carried between Android components as a Parcelable. Two totals are kept,
 * precioTotalConsumido and precioTotalConsumidoII, and both travel through the Parcel with the
 * other fields.
 */
package com.talnovik.pepephone.dtos;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnovik.pepephone.utils.CLog;

public class ConsumoVozActual implements Parcelable {

    private String attMsisdn;
    private String attAno;
    private String attMes;
    private String duracion;
    private String precioTotalConsumido;
    private String precioTotalConsumidoII;

    /**
     * Logs each field on its own line; null values print as "null".
     */
    public void trace() {
        CLog.d("*** ConsumoVozActual **************************************************");
        CLog.d(" ** attMsisdn: " + this.attMsisdn);
        CLog.d(" ** attAno: " + this.attAno);
        CLog.d(" ** attMes: " + this.attMes);
        CLog.d(" ** duracion: " + this.duracion);
        CLog.d(" ** precioTotalConsumido: " + this.precioTotalConsumido);
        CLog.d(" ** precioTotalConsumidoII: " + this.precioTotalConsumidoII);
        CLog.d("************************************************************************");
    }

    public String getAttMsisdn() {
        return attMsisdn;
    }

    public void setAttMsisdn(String attMsisdn) {
        this.attMsisdn = attMsisdn;
    }

    public String getAttAno() {
        return attAno;
    }

    public void setAttAno(String attAno) {
        this.attAno = attAno;
    }

    public String getAttMes() {
        return attMes;
    }

    public void setAttMes(String attMes) {
        this.attMes = attMes;
    }

    public String getDuracion() {
        return duracion;
    }

    public void setDuracion(String duracion) {
        this.duracion = duracion;
    }

    public String getPrecioTotalConsumido() {
        return precioTotalConsumido;
    }

    public void setPrecioTotalConsumido(String precioTotalConsumido) {
        this.precioTotalConsumido = precioTotalConsumido;
    }

    /**
     * Second total, stored and parcelled last; the getter and setter pass the value through
     * unchanged.
     */
    public String getPrecioTotalConsumidoII() { return this.precioTotalConsumidoII; }
    public void setPrecioTotalConsumidoII(String precioTotalConsumidoII) {
        this.precioTotalConsumidoII = precioTotalConsumidoII; }


    /**
     * Empty constructor for filling through setters; every field starts null.
     */
    public ConsumoVozActual() {}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the six fields in declaration order, which the Parcel constructor must mirror read
     * for read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.attMsisdn);
        dest.writeString(this.attAno);
        dest.writeString(this.attMes);
        dest.writeString(this.duracion);
        dest.writeString(this.precioTotalConsumido);
        dest.writeString(this.precioTotalConsumidoII);
    }

    /**
     * Reads by position only, so a reordered or missing readString shifts later values into the
     * wrong fields without any error.
     */
    protected ConsumoVozActual(Parcel in) {
        this.attMsisdn = in.readString();
        this.attAno = in.readString();
        this.attMes = in.readString();
        this.duracion = in.readString();
        this.precioTotalConsumido = in.readString();
        this.precioTotalConsumidoII = in.readString();
    }

    /**
     * The Android Parcel machinery finds this by name; it delegates to the Parcel constructor and
     * allocates arrays of the requested size.
     */
    public static final Creator<ConsumoVozActual> CREATOR = new Creator<ConsumoVozActual>() {
        @Override
        public ConsumoVozActual createFromParcel(Parcel source) {
            return new ConsumoVozActual(source);
        }

        @Override
        public ConsumoVozActual[] newArray(int size) {
            return new ConsumoVozActual[size];
        }
    };
}
