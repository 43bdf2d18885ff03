/*
 * Holds one chart result as strings, a list of GraficaDia entries, and several groups of totals
 * and summaries, and passes it between Android components as a Parcelable. writeToParcel writes
 * five header strings, the GraficaDia array, then nineteen strings. The Parcel constructor,
 * reached through CREATOR, reads them back in the same order. Values stay text, and nothing here
 * converts units or adds the per-day entries into the totals. getGraficaDiasList replaces a null
 * list with an empty one on first use, which trace and writeToParcel both rely on.
 */
package com.talnovik.pepephone.dtos;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnovik.pepephone.utils.CLog;

import java.util.ArrayList;

public class GraficaConsumo implements Parcelable {

	/**
	 * These five strings fill the first five parcel slots, ahead of the day array.
	 */
	private String attTipo;
	private String graficaAnoIni;
	private String graficaMesIni;
	private String graficaAnoFin;
	private String graficaMesFin;
	/**
	 * Null until getGraficaDiasList, setGraficaDiasList or the Parcel constructor sets it; code in
	 * this class reads it only through the getter.
	 */
	private ArrayList<GraficaDia> graficaDiasList;
	/**
	 * The totals, the plain and II summaries and the graficaConsumoActual group are all opaque
	 * text; this class never derives one from another or from the day list.
	 */
	private String totalConsumo;
	private String totalConsumoRoaming;
	private String totalConsumoII;
	private String totalConsumoRoamingII;
	private String resumenNacionales;
	private String resumenInternacionales;
	private String resumenRoaming;
	private String resumenSms;
	/**
	 * In the parcel these six graficaConsumoActual strings sit after the first four summaries and
	 * before the four II summaries. That matches declared order, not the order trace logs them in.
	 */
	private String graficaConsumoActualAttAno;
	private String graficaConsumoActualAttMes;
	private String graficaConsumoActualMaximoPlana;
	private String graficaConsumoActualPrecioPlana;
	/**
	 * In megabytes, stored as text and not converted here.
	 */
	private String graficaConsumoActualMbConsumidos; // MB
	private String graficaConsumoActualPrecioMbAdi;
	private String resumenNacionalesII;
	private String resumenInternacionalesII;
	private String resumenRoamingII;
	private String resumenSmsII;
	/**
	 * Declared last and also written and read last; it is a separate field from
	 * graficaConsumoActualPrecioMbAdi and travels in its own parcel slot.
	 */
	private String graficaConsumoActualPrecioMbAdiINI;

	/**
	 * Leaves every field null; the day list is created on the first call to its getter.
	 */
	public GraficaConsumo() {}

	/**
	 * Logs the five header strings, then each GraficaDia's bracketed block in list order, then the
	 * totals, summaries and the graficaConsumoActual group. It uses the list getter, so on a fresh
	 * object it also sets the list field to an empty list.
	 */
	public void trace() {
		CLog.d("*** GraficaConsumo *************************************************************");
		CLog.d(" ** attTipo: "+this.attTipo);
		CLog.d(" ** graficaAnoIni: "+this.graficaAnoIni);
		CLog.d(" ** graficaMesIni: "+this.graficaMesIni);
		CLog.d(" ** graficaAnoFin: "+this.graficaAnoFin);
		CLog.d(" ** graficaMesFin: "+this.graficaMesFin);
		// With an empty list, no day blocks are printed between the header and the totals.
		for(GraficaDia d : this.getGraficaDiasList()) {
			d.trace();
		}
		CLog.d(" ** totalConsumo: "+this.totalConsumo);
		CLog.d(" ** totalConsumoRoaming: "+this.totalConsumoRoaming);
		CLog.d(" ** totalConsumoII: "+this.totalConsumoII);
		CLog.d(" ** totalConsumoRoamingII: "+this.totalConsumoRoamingII);
		CLog.d(" ** resumenNacionales: "+this.resumenNacionales);
		CLog.d(" ** resumenInternacionales: "+this.resumenInternacionales);
		CLog.d(" ** resumenRoaming: "+this.resumenRoaming);
		CLog.d(" ** resumenSms: "+this.resumenSms);
		// Here the II summaries are logged before the graficaConsumoActual group, unlike in the
		// parcel; logging order has no effect on parcelling.
		CLog.d(" ** resumenNacionalesII: "+this.resumenNacionalesII);
		CLog.d(" ** resumenInternacionalesII: "+this.resumenInternacionalesII);
		CLog.d(" ** resumenRoamingII: "+this.resumenRoamingII);
		CLog.d(" ** resumenSmsII: "+this.resumenSmsII);
		CLog.d(" ** graficaConsumoActualAttAno: "+this.graficaConsumoActualAttAno);
		CLog.d(" ** graficaConsumoActualAttMes: "+this.graficaConsumoActualAttMes);
		CLog.d(" ** graficaConsumoActualMaximoPlana: "+this.graficaConsumoActualMaximoPlana);
		CLog.d(" ** graficaConsumoActualPrecioPlana: "+this.graficaConsumoActualPrecioPlana);
		CLog.d(" ** graficaConsumoActualMbConsumidos: "+this.graficaConsumoActualMbConsumidos);
		CLog.d(" ** graficaConsumoActualPrecioMbAdi: "+this.graficaConsumoActualPrecioMbAdi);
		CLog.d(" ** graficaConsumoActualPrecioMbAdiINI: "+this.graficaConsumoActualPrecioMbAdiINI);
		CLog.d("*** /GraficaConsumo *************************************************************");
	}

	/**
	 * Returns 0 because no field holds a file descriptor or other special object that the
	 * Parcelable contract asks to be flagged.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Slot order is the contract with the Parcel constructor: five strings, the array, then
	 * nineteen strings. Moving, adding or removing a write without the matching read shifts every
	 * later field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.attTipo);
		dest.writeString(this.graficaAnoIni);
		dest.writeString(this.graficaMesIni);
		dest.writeString(this.graficaAnoFin);
		dest.writeString(this.graficaMesFin);
		// Sizing the target array to the list makes toArray fill and return that same array. A
		// list never set arrives here as an empty list and is written as a zero-length array. Each
		// day is written by GraficaDia's own writeToParcel with these flags.
		dest.writeParcelableArray(this.getGraficaDiasList().toArray(new GraficaDia[this.getGraficaDiasList().size()]), flags);
		dest.writeString(this.totalConsumo);
		dest.writeString(this.totalConsumoRoaming);
		dest.writeString(this.totalConsumoII);
		dest.writeString(this.totalConsumoRoamingII);
		dest.writeString(this.resumenNacionales);
		dest.writeString(this.resumenInternacionales);
		dest.writeString(this.resumenRoaming);
		dest.writeString(this.resumenSms);
		dest.writeString(this.graficaConsumoActualAttAno);
		dest.writeString(this.graficaConsumoActualAttMes);
		dest.writeString(this.graficaConsumoActualMaximoPlana);
		dest.writeString(this.graficaConsumoActualPrecioPlana);
		dest.writeString(this.graficaConsumoActualMbConsumidos);
		dest.writeString(this.graficaConsumoActualPrecioMbAdi);
		// From here, the four II summaries and graficaConsumoActualPrecioMbAdiINI close the
		// parcel; the constructor reads them at the same points.
		dest.writeString(this.resumenNacionalesII);
		dest.writeString(this.resumenInternacionalesII);
		dest.writeString(this.resumenRoamingII);
		dest.writeString(this.resumenSmsII);
		dest.writeString(this.graficaConsumoActualPrecioMbAdiINI);
	}

	/**
	 * Used by CREATOR; it reads the slots in exactly the writeToParcel order.
	 */
	protected GraficaConsumo(Parcel in) {
		this.attTipo = in.readString();
		this.graficaAnoIni = in.readString();
		this.graficaMesIni = in.readString();
		this.graficaAnoFin = in.readString();
		this.graficaMesFin = in.readString();
		// Worked case: a chart written with 31 day entries comes back as a new list of 31 in the
		// same order. A zero-length array leaves this field as an empty list, not null.
		this.graficaDiasList = new ArrayList<GraficaDia>();
		// The returned array is a Parcelable[], so each element is cast on its own
		Parcelable[] diasArray = in.readParcelableArray(GraficaDia.class.getClassLoader());
		for (Parcelable d: diasArray) {
			// A Parcelable of another type at this point makes the cast throw ClassCastException.
			this.graficaDiasList.add((GraficaDia) d);
		}
		// Nineteen strings follow the array, the same count writeToParcel produced after it.
		this.totalConsumo = in.readString();
		this.totalConsumoRoaming = in.readString();
		this.totalConsumoII = in.readString();
		this.totalConsumoRoamingII = in.readString();
		this.resumenNacionales = in.readString();
		this.resumenInternacionales = in.readString();
		this.resumenRoaming = in.readString();
		this.resumenSms = in.readString();
		this.graficaConsumoActualAttAno = in.readString();
		this.graficaConsumoActualAttMes = in.readString();
		this.graficaConsumoActualMaximoPlana = in.readString();
		this.graficaConsumoActualPrecioPlana = in.readString();
		this.graficaConsumoActualMbConsumidos = in.readString();
		this.graficaConsumoActualPrecioMbAdi = in.readString();
		this.resumenNacionalesII = in.readString();
		this.resumenInternacionalesII = in.readString();
		this.resumenRoamingII = in.readString();
		this.resumenSmsII = in.readString();
		this.graficaConsumoActualPrecioMbAdiINI = in.readString();
	}

	/**
	 * The Android Parcel machinery finds this public static field by name to rebuild
	 * GraficaConsumo objects; newArray only allocates an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<GraficaConsumo> CREATOR = new Parcelable.Creator<GraficaConsumo>() {
		@Override
		public GraficaConsumo createFromParcel(Parcel in) {
			return new GraficaConsumo(in);
		}

		@Override
		public GraficaConsumo[] newArray(int size) {
			return new GraficaConsumo[size];
		}
	};

	public String getAttTipo() {
		return this.attTipo;
	}

	public void setAttTipo(String attTipo) {
		this.attTipo = attTipo;
	}

	public String getGraficaAnoIni() {
		return this.graficaAnoIni;
	}

	public void setGraficaAnoIni(String graficaAnoIni) {
		this.graficaAnoIni = graficaAnoIni;
	}

	public String getGraficaMesIni() {
		return this.graficaMesIni;
	}

	public void setGraficaMesIni(String graficaMesIni) {
		this.graficaMesIni = graficaMesIni;
	}

	public String getGraficaAnoFin() {
		return this.graficaAnoFin;
	}

	public void setGraficaAnoFin(String graficaAnoFin) {
		this.graficaAnoFin = graficaAnoFin;
	}

	public String getGraficaMesFin() {
		return this.graficaMesFin;
	}

	public void setGraficaMesFin(String graficaMesFin) {
		this.graficaMesFin = graficaMesFin;
	}

	/**
	 * Creates and keeps an empty list when the field is null, so callers never get null. The
	 * returned list is the live field, so adding to it changes this object.
	 */
	public ArrayList<GraficaDia> getGraficaDiasList() {
		if (this.graficaDiasList==null) {
				this.graficaDiasList = new ArrayList<GraficaDia>();
			}
		return this.graficaDiasList;
	}

	/**
	 * Stores the caller's list itself, not a copy. Null is accepted and turned into an empty list
	 * by the next getter call.
	 */
	public void setGraficaDiasList(ArrayList<GraficaDia> graficaDiasList) {
		this.graficaDiasList = graficaDiasList;
	}

	public String getResumenNacionales() {
		return this.resumenNacionales;
	}

	public void setResumenNacionales(String resumenNacionales) {
		this.resumenNacionales = resumenNacionales;
	}

	public String getResumenInternacionales() {
		return this.resumenInternacionales;
	}

	public void setResumenInternacionales(String resumenInternacionales) {
		this.resumenInternacionales = resumenInternacionales;
	}

	public String getResumenRoaming() {
		return this.resumenRoaming;
	}

	public void setResumenRoaming(String resumenRoaming) {
		this.resumenRoaming = resumenRoaming;
	}

	public String getResumenSms() {
		return this.resumenSms;
	}

	public void setResumenSms(String resumenSms) {
		this.resumenSms = resumenSms;
	}

	public String getGraficaConsumoActualAttAno() {
		return this.graficaConsumoActualAttAno;
	}

	public void setGraficaConsumoActualAttAno(String graficaConsumoActualAttAno) {
		this.graficaConsumoActualAttAno = graficaConsumoActualAttAno;
	}

	public String getGraficaConsumoActualAttMes() {
		return this.graficaConsumoActualAttMes;
	}

	public void setGraficaConsumoActualAttMes(String graficaConsumoActualAttMes) {
		this.graficaConsumoActualAttMes = graficaConsumoActualAttMes;
	}

	public String getGraficaConsumoActualMaximoPlana() {
		return this.graficaConsumoActualMaximoPlana;
	}

	public void setGraficaConsumoActualMaximoPlana(String graficaConsumoActualMaximoPlana) {
		this.graficaConsumoActualMaximoPlana = graficaConsumoActualMaximoPlana;
	}

	public String getGraficaConsumoActualPrecioPlana() {
		return this.graficaConsumoActualPrecioPlana;
	}

	public void setGraficaConsumoActualPrecioPlana(String graficaConsumoActualPrecioPlana) {
		this.graficaConsumoActualPrecioPlana = graficaConsumoActualPrecioPlana;
	}

	public String getGraficaConsumoActualMbConsumidos() {
		return this.graficaConsumoActualMbConsumidos;
	}

	public void setGraficaConsumoActualMbConsumidos(String graficaConsumoActualMbConsumidos) {
		this.graficaConsumoActualMbConsumidos = graficaConsumoActualMbConsumidos;
	}

	public String getGraficaConsumoActualPrecioMbAdi() {
		return this.graficaConsumoActualPrecioMbAdi;
	}

	public void setGraficaConsumoActualPrecioMbAdi(String graficaConsumoActualPrecioMbAdi) {
		this.graficaConsumoActualPrecioMbAdi = graficaConsumoActualPrecioMbAdi;
	}

	public String getTotalConsumo() {
		return this.totalConsumo;
	}

	public void setTotalConsumo(String totalConsumo) {
		this.totalConsumo = totalConsumo;
	}

	public String getTotalConsumoRoaming() {
		return this.totalConsumoRoaming;
	}

	public void setTotalConsumoRoaming(String totalConsumoRoaming) {
		this.totalConsumoRoaming = totalConsumoRoaming;
	}

	public String getResumenNacionalesII() {
		return this.resumenNacionalesII;
	}

	public void setResumenNacionalesII(String resumenNacionalesII) {
		this.resumenNacionalesII = resumenNacionalesII;
	}

	public String getResumenInternacionalesII() {
		return this.resumenInternacionalesII;
	}

	public void setResumenInternacionalesII(String resumenInternacionalesII) {
		this.resumenInternacionalesII = resumenInternacionalesII;
	}

	public String getResumenRoamingII() {
		return this.resumenRoamingII;
	}

	public void setResumenRoamingII(String resumenRoamingII) {
		this.resumenRoamingII = resumenRoamingII;
	}

	public String getResumenSmsII() {
		return this.resumenSmsII;
	}

	public void setResumenSmsII(String resumenSmsII) {
		this.resumenSmsII = resumenSmsII;
	}

	public String getGraficaConsumoActualPrecioMbAdiINI() {
		return this.graficaConsumoActualPrecioMbAdiINI;
	}

	public void setGraficaConsumoActualPrecioMbAdiINI(String graficaConsumoActualPrecioMbAdiINI) {
		this.graficaConsumoActualPrecioMbAdiINI = graficaConsumoActualPrecioMbAdiINI;
	}

	public String getTotalConsumoII() {
		return this.totalConsumoII;
	}

	public void setTotalConsumoII(String totalConsumoII) {
		this.totalConsumoII = totalConsumoII;
	}

	public String getTotalConsumoRoamingII() {
		return this.totalConsumoRoamingII;
	}

	public void setTotalConsumoRoamingII(String totalConsumoRoamingII) {
		this.totalConsumoRoamingII = totalConsumoRoamingII;
	}


}
