/*
 * Holds one call-detail result as plain strings plus a list of Llamada entries, and carries it
 * between Android components as a Parcelable. writeToParcel lays the fields out in a fixed order:
 * six att strings, then the Llamada array, then fifteen more strings. The Parcel constructor,
 * reached through CREATOR, reads them back in that same order. Nothing here parses or checks the
 * strings, so numbers and dates stay text. The list is created lazily by getLlamadasList, which
 * trace and writeToParcel both go through, so an object built with the no-argument constructor can
 * be logged or parcelled without a null list.
 */
package com.talnovik.pepephone.dtos;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnovik.pepephone.utils.CLog;

import java.util.ArrayList;

public class DetalleLlamadas implements Parcelable {

	/**
	 * The six att strings fill the first six slots of the parcel, in this declared order.
	 */
	private String attSes;
	private String attIdi;
	private String attIdecli;
	private String attCodage;
	private String attCodcan;
	private String attCodsga;
	/**
	 * Null after the no-argument constructor or after setLlamadasList(null); code in this class
	 * reads it through getLlamadasList, so a null becomes an empty list before use.
	 */
	private ArrayList<Llamada> llamadasList;
	/**
	 * These resumen, rowset and control strings are stored exactly as given; this class never
	 * computes any of them from the call list.
	 */
	private String resumenTotalLlamadas;
	private String resumenTotalTiempoLlamadas;
	private String resumenTotalOtros;
	private String resumenTotal;
	private String resumenContadorLlamadas;
	private String resumenContadorOtros;
	private String resumenContadorTotal;
	private String rowsetAnt;
	private String rowsetSig;
	private String rowsetNumreg;
	private String rowsetPag;
	private String controlMsisdn;
	private String controlFecIni;
	private String controlFecFin;
	private String controlOrden;

	/**
	 * Leaves every field null; the list is filled in on the first call to its getter.
	 */
	public DetalleLlamadas() {}

	/**
	 * Logs the att strings, then each Llamada's own trace in list order, then the remaining
	 * fields. It goes through the list getter, so calling it on a fresh object also sets the list
	 * field to an empty list.
	 */
	public void trace() {
		CLog.d("*** DetalleLlamadas *************************************************************");
		CLog.d("attSes: "+this.attSes);
		CLog.d("attIdi: "+this.attIdi);
		CLog.d("attIdecli: "+this.attIdecli);
		CLog.d("attCodage: "+this.attCodage);
		CLog.d("attCodcan: "+this.attCodcan);
		CLog.d("attCodsga: "+this.attCodsga);
		// With no entries the loop runs zero times and only the surrounding fields are logged.
		for (Llamada l: this.getLlamadasList()) {
			l.trace();
		}
		// Resumen
		CLog.d("resumenTotalLlamadas: "+this.resumenTotalLlamadas);
		CLog.d("resumenTotalTiempoLlamadas: "+this.resumenTotalTiempoLlamadas);
		CLog.d("resumenTotalOtros: "+this.resumenTotalOtros);
		CLog.d("resumenTotal: "+this.resumenTotal);
		CLog.d("resumenContadorLlamadas: "+this.resumenContadorLlamadas);
		CLog.d("resumenContadorOtros: "+this.resumenContadorOtros);
		CLog.d("resumenContadorTotal: "+this.resumenContadorTotal);
		// Paginacion
		CLog.d("rowsetAnt: "+this.rowsetAnt);
		CLog.d("rowsetSig: "+this.rowsetSig);
		CLog.d("rowsetNumreg: "+this.rowsetNumreg);
		CLog.d("rowsetPag: "+this.rowsetPag);
		// Filtros
		CLog.d("controlMsisdn: "+this.controlMsisdn);
		CLog.d("controlFecIni: "+this.controlFecIni);
		CLog.d("controlFecFin: "+this.controlFecFin);
		CLog.d("controlOrden: "+this.controlOrden);
		CLog.d("************************************************************************");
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
	 * Each Llamada in the array is written by its own writeToParcel with the same flags, so this
	 * object's parcel also depends on Llamada keeping its read and write sides matched.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(attSes);
		dest.writeString(attIdi);
		dest.writeString(attIdecli);
		dest.writeString(attCodage);
		dest.writeString(attCodcan);
		dest.writeString(attCodsga);
		// The read side expects the same order, so a field added here must go at the same point in
		// the constructor. The getter makes a list never set write as an empty array.
		dest.writeParcelableArray(getLlamadasList().toArray(new Llamada[getLlamadasList().size()]), flags);
		// The fifteen strings after the array follow in declared order: seven resumen, four
		// rowset, four control.
		dest.writeString(resumenTotalLlamadas);
		dest.writeString(resumenTotalTiempoLlamadas);
		dest.writeString(resumenTotalOtros);
		dest.writeString(resumenTotal);
		dest.writeString(resumenContadorLlamadas);
		dest.writeString(resumenContadorOtros);
		dest.writeString(resumenContadorTotal);
		dest.writeString(rowsetAnt);
		dest.writeString(rowsetSig);
		dest.writeString(rowsetNumreg);
		dest.writeString(rowsetPag);
		dest.writeString(controlMsisdn);
		dest.writeString(controlFecIni);
		dest.writeString(controlFecFin);
		dest.writeString(controlOrden);
	}

	/**
	 * Used by CREATOR; it must consume exactly what writeToParcel produced, since reading one slot
	 * out of place shifts every later field into the wrong member.
	 */
	protected DetalleLlamadas(Parcel in) {
		this.attSes = in.readString();
		this.attIdi = in.readString();
		this.attIdecli = in.readString();
		this.attCodage = in.readString();
		this.attCodcan = in.readString();
		this.attCodsga = in.readString();
		// Worked case: a list written with three entries comes back as a new list of three in the
		// same order. A list never set was written as a zero-length array, so the loop below adds
		// nothing and the field ends up an empty list rather than null.
		this.llamadasList = new ArrayList<Llamada>();
		// The returned array is a Parcelable[], so each element is cast on its own
		Parcelable[] llamadaArray = in.readParcelableArray(Llamada.class.getClassLoader());
		for (Parcelable l: llamadaArray) {
			// If the parcel holds a different Parcelable type at this point, this cast throws
			// ClassCastException.
			this.llamadasList.add((Llamada) l);
		}
		this.resumenTotalLlamadas = in.readString();
		this.resumenTotalTiempoLlamadas = in.readString();
		this.resumenTotalOtros = in.readString();
		this.resumenTotal = in.readString();
		this.resumenContadorLlamadas = in.readString();
		this.resumenContadorOtros = in.readString();
		this.resumenContadorTotal = in.readString();
		this.rowsetAnt = in.readString();
		this.rowsetSig = in.readString();
		this.rowsetNumreg = in.readString();
		this.rowsetPag = in.readString();
		this.controlMsisdn = in.readString();
		this.controlFecIni = in.readString();
		this.controlFecFin = in.readString();
		this.controlOrden = in.readString();
	}

	/**
	 * The Android Parcel machinery finds this public static field by name to rebuild
	 * DetalleLlamadas objects; newArray only allocates an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<DetalleLlamadas> CREATOR = new Parcelable.Creator<DetalleLlamadas>() {
		@Override
		public DetalleLlamadas createFromParcel(Parcel in) {
			return new DetalleLlamadas(in);
		}

		@Override
		public DetalleLlamadas[] newArray(int size) {
			return new DetalleLlamadas[size];
		}
	};

	public String getAttSes() {
		return this.attSes;
	}

	public void setAttSes(String attSes) {
		this.attSes = attSes;
	}

	public String getAttIdi() {
		return this.attIdi;
	}

	public void setAttIdi(String attIdi) {
		this.attIdi = attIdi;
	}

	public String getAttIdecli() {
		return this.attIdecli;
	}

	public void setAttIdecli(String attIdecli) {
		this.attIdecli = attIdecli;
	}

	public String getAttCodage() {
		return this.attCodage;
	}

	public void setAttCodage(String attCodage) {
		this.attCodage = attCodage;
	}

	public String getAttCodcan() {
		return this.attCodcan;
	}

	public void setAttCodcan(String attCodcan) {
		this.attCodcan = attCodcan;
	}

	public String getAttCodsga() {
		return this.attCodsga;
	}

	public void setAttCodsga(String attCodsga) {
		this.attCodsga = attCodsga;
	}

	/**
	 * Creates and keeps an empty list when the field is null, so callers never get null. The
	 * returned list is the live field, so adding to it changes this object.
	 */
	public ArrayList<Llamada> getLlamadasList() {
		if (this.llamadasList==null) {
			this.llamadasList = new ArrayList<Llamada>();
		}
		return this.llamadasList;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to it show up here. Null
	 * is accepted, and the next getLlamadasList call replaces it with an empty list.
	 */
	public void setLlamadasList(ArrayList<Llamada> llamadasList) {
		this.llamadasList = llamadasList;
	}

	public String getResumenTotalLlamadas() {
		return this.resumenTotalLlamadas;
	}

	public void setResumenTotalLlamadas(String resumenTotalLlamadas) {
		this.resumenTotalLlamadas = resumenTotalLlamadas;
	}

	public String getResumenTotalTiempoLlamadas() {
		return this.resumenTotalTiempoLlamadas;
	}

	public void setResumenTotalTiempoLlamadas(String resumenTotalTiempoLlamadas) {
		this.resumenTotalTiempoLlamadas = resumenTotalTiempoLlamadas;
	}

	public String getResumenTotalOtros() {
		return this.resumenTotalOtros;

	}

	public void setResumenTotalOtros(String resumenTotalOtros) {
		this.resumenTotalOtros = resumenTotalOtros;
	}

	public String getResumenContadorLlamadas() {
		return this.resumenContadorLlamadas;
	}

	public void setResumenContadorLlamadas(String resumenContadorLlamadas) {
		this.resumenContadorLlamadas = resumenContadorLlamadas;
	}

	public String getResumenContadorOtros() {
		return this.resumenContadorOtros;
	}

	public void setResumenContadorOtros(String resumenContadorOtros) {
		this.resumenContadorOtros = resumenContadorOtros;
	}

	public String getResumenContadorTotal() {
		return this.resumenContadorTotal;
	}

	public void setResumenContadorTotal(String resumenContadorTotal) {
		this.resumenContadorTotal = resumenContadorTotal;
	}

	public String getRowsetAnt() {
		return this.rowsetAnt;
	}

	public void setRowsetAnt(String rowsetAnt) {
		this.rowsetAnt = rowsetAnt;
	}

	public String getRowsetSig() {
		return this.rowsetSig;
	}

	public void setRowsetSig(String rowsetSig) {
		this.rowsetSig = rowsetSig;
	}

	public String getRowsetNumreg() {
		return this.rowsetNumreg;
	}

	public void setRowsetNumreg(String rowsetNumreg) {
		this.rowsetNumreg = rowsetNumreg;
	}

	public String getRowsetPag() {
		return this.rowsetPag;
	}

	public void setRowsetPag(String rowsetPag) {
		this.rowsetPag = rowsetPag;
	}

	public String getControlMsisdn() {
		return this.controlMsisdn;
	}

	public void setControlMsisdn(String controlMsisdn) {
		this.controlMsisdn = controlMsisdn;
	}

	public String getControlFecIni() {
		return this.controlFecIni;
	}

	public void setControlFecIni(String controlFecIni) {
		this.controlFecIni = controlFecIni;
	}

	public String getControlFecFin() {
		return this.controlFecFin;
	}

	public void setControlFecFin(String controlFecFin) {
		this.controlFecFin = controlFecFin;
	}

	public String getControlOrden() {
		return this.controlOrden;
	}

	public void setControlOrden(String controlOrden) {
		this.controlOrden = controlOrden;
	}

	public String getResumenTotal() {
		return this.resumenTotal;
	}

	public void setResumenTotal(String resumenTotal) {
		this.resumenTotal = resumenTotal;
	}
}
