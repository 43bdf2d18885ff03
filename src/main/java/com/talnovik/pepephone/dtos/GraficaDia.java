/*
 * Holds two strings, consumo and consumoRoaming, for one entry of GraficaConsumo's day list. It
 * parcels them in a fixed order, and trace logs them as a nested block.
 */
package com.talnovik.pepephone.dtos;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnovik.pepephone.utils.CLog;

public class GraficaDia implements Parcelable {

	private String consumo;
	private String consumoRoaming;

	public GraficaDia() {}

	public void trace() {
		CLog.d("***** GraficaDia *************************************************************");
		CLog.d(" **** consumo: "+this.consumo);
		CLog.d(" **** consumoRoaming: "+this.consumoRoaming);
		CLog.d("***** /GraficaDia *************************************************************");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// consumo is written before consumoRoaming and the Parcel constructor reads them in that
		// order; swapping either side swaps the two values.
		dest.writeString(consumo);
		dest.writeString(consumoRoaming);
	}

	protected GraficaDia(Parcel in) {
		this.consumo = in.readString();
		this.consumoRoaming = in.readString();
	}

	/**
	 * Used to rebuild each entry when GraficaConsumo reads its day array.
	 */
	public static final Parcelable.Creator<GraficaDia> CREATOR = new Parcelable.Creator<GraficaDia>() {
		@Override
		public GraficaDia createFromParcel(Parcel in) {
			return new GraficaDia(in);
		}

		@Override
		public GraficaDia[] newArray(int size) {
			return new GraficaDia[size];
		}
	};

	public String getConsumo() {
		return this.consumo;
	}

	public void setConsumo(String consumo) {
		this.consumo = consumo;
	}

	public String getConsumoRoaming() {
		return this.consumoRoaming;
	}

	public void setConsumoRoaming(String consumoRoaming) {
		this.consumoRoaming = consumoRoaming;
	}


}
