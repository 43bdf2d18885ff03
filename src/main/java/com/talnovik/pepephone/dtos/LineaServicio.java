/*
 * Carries the data for one line: a group of att-prefixed strings, a group of servicio-prefixed
 * strings and two nested consumption objects, ConsumoDatosActual and ConsumoVozActual. It is
 * parcelled field by field, with the two nested objects written as Parcelables in the middle of
 * the string sequence, and rebuilt through CREATOR. The getters for the nested objects create an
 * empty instance on first access, so neither callers nor trace ever get null from them.
 * ListadoLineas keeps these records in a list and scans them by attTippro and attMsisdn.
 */
package com.talnovik.pepephone.dtos;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnovik.pepephone.utils.CLog;

public class LineaServicio implements Parcelable {

    private String tipoLineaTipo;

    /**
     * The att-prefixed strings are kept apart from the servicio-prefixed ones below, and both
     * groups are held as free text with no parsing or checks. ListadoLineas.tieneLineasPrepago
     * compares attTippro with "PRE", ignoring case, and ListadoLineas.getLineaServicio uses
     * attMsisdn as its lookup key.
     */
    private String attTippro;
    private String attTplana;
    private String attMaxpla;
    private String attswisda;
    private String attMsisdn;
    private String attPuk;
    private String attIccact;
    private String attPtoacu;
    private String attEstado;

    private String servicioAlias;
    private String servicioTaract;
    private String servicioTarint;
    private String servicioPrmact;
    /**
     * These two fields may be null. getConsumoDatosActual and getConsumoVozActual replace null
     * with a new empty object and keep it in the field.
     */
    private ConsumoDatosActual consumoDatosActual;
    private ConsumoVozActual consumoVozActual;
    private String servicioEstado;
    private String servicioSubestado;
    private String servicioSaldoActual;
    private String servicioPtoacu;

    /**
     * Debugging output.
     */
    public void trace() {
        // Prints the att fields, then the servicio fields with the two nested consumption blocks
        // in between, then a closing rule.
        CLog.d("*** LineaServicio *************************************************************");

        CLog.d("attTippro: " + attTippro);
        CLog.d("attTplana: " + attTplana);
        CLog.d("attMaxpla: " + attMaxpla);
        CLog.d("attswisda: " + attswisda);
        CLog.d("attMsisdn: " + attMsisdn);
        CLog.d("attPuk: " + attPuk);
        CLog.d("attIccact: " + attIccact);
        CLog.d("attPtoacu: " + attPtoacu);
        CLog.d("attEstado: " + attEstado);

        CLog.d("servicioTaract: " + servicioTaract);
        CLog.d("servicioTarint: " + servicioTarint);
        CLog.d("servicioPrmact: " + servicioPrmact);
        // This goes through the getters, so tracing a line whose nested objects are null creates
        // and stores empty ones as a side effect.
        getConsumoDatosActual().trace();
        getConsumoVozActual().trace();
        CLog.d("servicioEstado: " + servicioEstado);
        CLog.d("servicioSubestado: " + servicioSubestado);
        CLog.d("servicioSaldoActual: " + servicioSaldoActual);
        CLog.d("servicioPtoacu: " + servicioPtoacu);

        CLog.d("************************************************************************");
    }

    public String getTipoLineaTipo() {
        return tipoLineaTipo;
    }

    public void setTipoLineaTipo(String tipoLineaTipo) {
        this.tipoLineaTipo = tipoLineaTipo;
    }

    public String getAttTippro() {
        return attTippro;
    }

    public void setAttTippro(String attTippro) {
        this.attTippro = attTippro;
    }

    public String getAttTplana() {
        return attTplana;
    }

    public void setAttTplana(String attTplana) {
        this.attTplana = attTplana;
    }

    public String getAttMaxpla() {
        return attMaxpla;
    }

    public void setAttMaxpla(String attMaxpla) {
        this.attMaxpla = attMaxpla;
    }

    public String getAttswisda() {
        return attswisda;
    }

    public void setAttswisda(String attswisda) {
        this.attswisda = attswisda;
    }

    public String getAttMsisdn() {
        return attMsisdn;
    }

    public void setAttMsisdn(String attMsisdn) {
        this.attMsisdn = attMsisdn;
    }

    public String getAttPuk() {
        return attPuk;
    }

    public void setAttPuk(String attPuk) {
        this.attPuk = attPuk;
    }

    public String getAttIccact() {
        return attIccact;
    }

    public void setAttIccact(String attIccact) {
        this.attIccact = attIccact;
    }

    public String getAttPtoacu() {
        return attPtoacu;
    }

    public void setAttPtoacu(String attPtoacu) {
        this.attPtoacu = attPtoacu;
    }

    public String getAttEstado() {
        return attEstado;
    }

    public void setAttEstado(String attEstado) {
        this.attEstado = attEstado;
    }

    public String getServicioTaract() {
        return servicioTaract;
    }

    public void setServicioTaract(String servicioTaract) {
        this.servicioTaract = servicioTaract;
    }

    public String getServicioTarint() {
        return servicioTarint;
    }

    public void setServicioTarint(String servicioTarint) {
        this.servicioTarint = servicioTarint;
    }

    public String getServicioPrmact() {
        return servicioPrmact;
    }

    public void setServicioPrmact(String servicioPrmact) {
        this.servicioPrmact = servicioPrmact;
    }

    /**
     * The lazily created object is stored in this line, so changes made through the returned
     * reference stay attached to the line.
     */
    public ConsumoDatosActual getConsumoDatosActual() {
        if (consumoDatosActual == null) {
            consumoDatosActual = new ConsumoDatosActual();
        }
        return consumoDatosActual;
    }

    public void setConsumoDatosActual(ConsumoDatosActual consumoDatosActual) {
        this.consumoDatosActual = consumoDatosActual;
    }

    /**
     * Follows the same lazy pattern as getConsumoDatosActual. After a parcel round trip that
     * carried no voice object, the first call creates an empty one.
     */
    public ConsumoVozActual getConsumoVozActual() {
        if (consumoVozActual == null) {
            consumoVozActual = new ConsumoVozActual();
        }
        return consumoVozActual;
    }

    public void setConsumoVozActual(ConsumoVozActual consumoVozActual) {
        this.consumoVozActual = consumoVozActual;
    }

    public String getServicioSaldoActual() {
        return servicioSaldoActual;
    }

    public void setServicioSaldoActual(String servicioSaldoActual) {
        this.servicioSaldoActual = servicioSaldoActual;
    }

    public String getServicioPtoacu() {
        return servicioPtoacu;
    }

    public void setServicioPtoacu(String servicioPtoacu) {
        this.servicioPtoacu = servicioPtoacu;
    }

    public String getServicioEstado() {
        return servicioEstado;
    }

    public void setServicioEstado(String servicioEstado) {
        this.servicioEstado = servicioEstado;
    }

    public String getServicioSubestado() {
        return servicioSubestado;
    }

    public void setServicioSubestado(String servicioSubestado) {
        this.servicioSubestado = servicioSubestado;
    }

    public String getServicioAlias() {
        return servicioAlias;
    }

    public void setServicioAlias(String servicioAlias) {
        this.servicioAlias = servicioAlias;
    }

    /**
     * Zero declares that no file descriptors are among the parcelled values.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the att strings, servicioAlias, three servicio strings, the two
        // nested objects, then four more servicio strings. The Parcel constructor reads in exactly
        // this order, and any drift shifts every later value.
        dest.writeString(this.attTippro);
        dest.writeString(this.attTplana);
        dest.writeString(this.attMaxpla);
        dest.writeString(this.attswisda);
        dest.writeString(this.attMsisdn);
        dest.writeString(this.attPuk);
        dest.writeString(this.attIccact);
        dest.writeString(this.attPtoacu);
        dest.writeString(this.attEstado);
        dest.writeString(this.servicioAlias);
        dest.writeString(this.servicioTaract);
        dest.writeString(this.servicioTarint);
        dest.writeString(this.servicioPrmact);
        // The nested fields are written directly, not through their getters. A null nested object
        // is therefore parcelled as null and read back as null, not as an empty instance.
        dest.writeParcelable(this.consumoDatosActual, flags);
        dest.writeParcelable(this.consumoVozActual, flags);
        dest.writeString(this.servicioEstado);
        dest.writeString(this.servicioSubestado);
        dest.writeString(this.servicioSaldoActual);
        dest.writeString(this.servicioPtoacu);
    }

    /**
     * Leaves every field null; callers fill them through the setters.
     */
    public LineaServicio() {
    }

    protected LineaServicio(Parcel in) {
        this.attTippro = in.readString();
        this.attTplana = in.readString();
        this.attMaxpla = in.readString();
        this.attswisda = in.readString();
        this.attMsisdn = in.readString();
        this.attPuk = in.readString();
        this.attIccact = in.readString();
        this.attPtoacu = in.readString();
        this.attEstado = in.readString();
        this.servicioAlias = in.readString();
        this.servicioTaract = in.readString();
        this.servicioTarint = in.readString();
        this.servicioPrmact = in.readString();
        // The nested class loaders let readParcelable find each nested type's CREATOR. The value
        // read must be of the field's type, or the assignment fails with a ClassCastException.
        this.consumoDatosActual = in.readParcelable(ConsumoDatosActual.class.getClassLoader());
        this.consumoVozActual = in.readParcelable(ConsumoVozActual.class.getClassLoader());
        this.servicioEstado = in.readString();
        this.servicioSubestado = in.readString();
        this.servicioSaldoActual = in.readString();
        this.servicioPtoacu = in.readString();
    }

    public static final Parcelable.Creator<LineaServicio> CREATOR = new Parcelable.Creator<LineaServicio>() {
        @Override
        public LineaServicio createFromParcel(Parcel source) {
            // The framework calls this, including when ListadoLineas reads back its array, to
            // rebuild each line.
            return new LineaServicio(source);
        }

        @Override
        public LineaServicio[] newArray(int size) {
            // Lets the framework allocate typed arrays of lines.
            return new LineaServicio[size];
        }
    };
}
