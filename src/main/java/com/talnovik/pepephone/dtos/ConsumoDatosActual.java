/*
 * Holds the current period's data usage figures for one line as eleven strings, with no parsing or
 * arithmetic done here. Values are set through setters, dumped to the debug log by trace, and
 * carried across Android components as a Parcelable whose write and read sides share one field
 * order.
 */
package com.talnovik.pepephone.dtos;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnovik.pepephone.utils.CLog;

public class ConsumoDatosActual implements Parcelable {

    /**
     * All values stay as received text, so any number parsing is left to the caller.
     */
    private String attMsisdn;
    private String attAno;
    private String attMes;
    private String maximoPlana;
    private String precioPlana;
    private String mbConsumidos;
    private String precioMbAdi;
    private String porcConsumido;
    private String precioTotalConsumido;
    private String precioPlanaINI;
    private String precioMbAdiINI;

    /**
     * Logs every field, placing the two INI fields next to their base fields even though the
     * Parcel order puts them last. The log order has no effect on serialisation.
     */
    public void trace() {
        CLog.d("*** ConsumoDatosActual **************************************************");
        CLog.d(" ** attMsisdn: " + this.attMsisdn);
        CLog.d(" ** attAno: " + this.attAno);
        CLog.d(" ** attMes: " + this.attMes);
        CLog.d(" ** maximoPlana: " + this.maximoPlana);
        CLog.d(" ** precioPlana: " + this.precioPlana);
        CLog.d(" ** precioPlanaINI: " + this.precioPlanaINI);
        CLog.d(" ** mbConsumidos: " + this.mbConsumidos);
        CLog.d(" ** precioMbAdi: " + this.precioMbAdi);
        CLog.d(" ** precioMbAdiINI: " + this.precioMbAdiINI);
        CLog.d(" ** porcConsumido: " + this.porcConsumido);
        CLog.d(" ** precioTotalConsumido: " + this.precioTotalConsumido);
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

    public String getMaximoPlana() {
        return maximoPlana;
    }

    public void setMaximoPlana(String maximoPlana) {
        this.maximoPlana = maximoPlana;
    }

    public String getPrecioPlana() {
        return precioPlana;
    }

    public void setPrecioPlana(String precioPlana) {
        this.precioPlana = precioPlana;
    }

    public String getMbConsumidos() {
        return mbConsumidos;
    }

    public void setMbConsumidos(String mbConsumidos) {
        this.mbConsumidos = mbConsumidos;
    }

    public String getPrecioMbAdi() {
        return precioMbAdi;
    }

    public void setPrecioMbAdi(String precioMbAdi) {
        this.precioMbAdi = precioMbAdi;
    }

    public String getPorcConsumido() {
        return porcConsumido;
    }

    public void setPorcConsumido(String porcConsumido) {
        this.porcConsumido = porcConsumido;
    }

    public String getPrecioTotalConsumido() {
        return precioTotalConsumido;
    }

    public void setPrecioTotalConsumido(String precioTotalConsumido) {
        this.precioTotalConsumido = precioTotalConsumido;
    }

    /**
     * precioPlanaINI and precioMbAdiINI are plain pass-through fields like the others and are
     * included in both trace and the Parcel.
     */
    public String getPrecioPlanaINI() {
        return precioPlanaINI;
    }
    public void setPrecioPlanaINI(String precioPlanaINI) {
        this.precioPlanaINI = precioPlanaINI;
    }
    public String getPrecioMbAdiINI() {
        return precioMbAdiINI;
    }
    public void setPrecioMbAdiINI(String precioMbAdiINI) {
        this.precioMbAdiINI = precioMbAdiINI;
    }

    /**
     * Empty constructor for filling through setters; all fields start null.
     */
    public ConsumoDatosActual() {}

    /**
     * Returns 0 since no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the nine earlier fields first and then precioPlanaINI and precioMbAdiINI. The Parcel
     * constructor must read them in exactly this sequence, so a new field needs its write and read
     * at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.attMsisdn);
        dest.writeString(this.attAno);
        dest.writeString(this.attMes);
        dest.writeString(this.maximoPlana);
        dest.writeString(this.precioPlana);
        dest.writeString(this.mbConsumidos);
        dest.writeString(this.precioMbAdi);
        dest.writeString(this.porcConsumido);
        dest.writeString(this.precioTotalConsumido);
        dest.writeString(this.precioPlanaINI);
        dest.writeString(this.precioMbAdiINI);
    }

    /**
     * Reads back by position in the order writeToParcel used. A mismatch raises no error; it
     * shifts values into neighbouring fields.
     */
    protected ConsumoDatosActual(Parcel in) {
        this.attMsisdn = in.readString();
        this.attAno = in.readString();
        this.attMes = in.readString();
        this.maximoPlana = in.readString();
        this.precioPlana = in.readString();
        this.mbConsumidos = in.readString();
        this.precioMbAdi = in.readString();
        this.porcConsumido = in.readString();
        this.precioTotalConsumido = in.readString();
        this.precioPlanaINI = in.readString();
        this.precioMbAdiINI = in.readString();
    }

    /**
     * The Android Parcel machinery finds this by name. It rebuilds through the Parcel constructor
     * and allocates arrays of the requested length.
     */
    public static final Creator<ConsumoDatosActual> CREATOR = new Creator<ConsumoDatosActual>() {
        @Override
        public ConsumoDatosActual createFromParcel(Parcel source) {
            return new ConsumoDatosActual(source);
        }

        @Override
        public ConsumoDatosActual[] newArray(int size) {
            return new ConsumoDatosActual[size];
        }
    };
}
