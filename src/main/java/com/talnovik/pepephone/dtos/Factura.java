/*
 * Invoice value object, filled through its setters and passed between components as a Parcelable.
 * The month and year getters split fechaFactura on '/' and pick part 1 or part 2; the month number
 * then goes to Utils.getMesLetras to get its name. writeToParcel and the Parcel constructor must
 * keep the same four-field order.
 */
package com.talnovik.pepephone.dtos;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.talnovik.pepephone.utils.Utils;

/**
 * Parcelable invoice: number, date (fecfac, dd/MM/yyyy), amount and type, as the server sends them.
 */
public class Factura implements Parcelable {

    private String numeroFactura;
    private String fechaFactura;
    private String importeFactura;
    private String tipoFactura;

    public Factura() {
    }

    /**
     * Month name of the invoice date, e.g. "Marzo" for 01/03/2014.
     */
    public String getMesFactura(Context context) {
        // For "01/03/2014" part 1 is "03", which getMesLetras turns into a name.
        return Utils.getMesLetras(getParteFecha(1), context);
    }

    /**
     * Year of the invoice date, e.g. "2014" for 01/03/2014.
     */
    public String getAnioFactura() {
        return getParteFecha(2);
    }

    // fecfac is read without trimming, so the spaces around it are dropped here.
    private String getParteFecha(int parte) {
        // Throws if fechaFactura is null or has fewer parts than asked; for example "01/03" fails
        // for part 2.
        return fechaFactura.trim().split("/")[parte].trim();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match Factura(Parcel) exactly, or the fields come back shifted into each
        // other.
        dest.writeString(this.numeroFactura);
        dest.writeString(this.fechaFactura);
        dest.writeString(this.importeFactura);
        dest.writeString(this.tipoFactura);
    }

    protected Factura(Parcel in) {
        this.numeroFactura = in.readString();
        this.fechaFactura = in.readString();
        this.importeFactura = in.readString();
        this.tipoFactura = in.readString();
    }

    /**
     * Android looks this field up by the name CREATOR when it rebuilds an invoice from a Parcel.
     */
    public static final Parcelable.Creator<Factura> CREATOR = new Parcelable.Creator<Factura>() {
        @Override
        public Factura createFromParcel(Parcel source) {
            return new Factura(source);
        }

        @Override
        public Factura[] newArray(int size) {
            return new Factura[size];
        }
    };

    public String getNumeroFactura() {
        return numeroFactura;
    }

    public void setNumeroFactura(String numeroFactura) {
        this.numeroFactura = numeroFactura;
    }

    public String getFechaFactura() {
        return fechaFactura;
    }

    public void setFechaFactura(String fechaFactura) {
        this.fechaFactura = fechaFactura;
    }

    public void setImporteFactura(String importeFactura) {
        this.importeFactura = importeFactura;
    }

    public void setTipoFactura(String tipoFactura) {
        this.tipoFactura = tipoFactura;
    }
}
