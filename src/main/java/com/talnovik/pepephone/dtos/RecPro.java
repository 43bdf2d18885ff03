/*
 * Scheduled top-up record, filled through its setters and carried between components as a
 * Parcelable. All four values stay strings as they arrive. trace dumps them through CLog, so it
 * writes nothing while console logs are off.
 */
package com.talnovik.pepephone.dtos;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnovik.pepephone.utils.CLog;

/**
 * Parcelable scheduled top-up (recpro attributes): date, amount, limit and type, all as read.
 */
public class RecPro implements Parcelable {

	private String fecrec;
	private String imprec;
	private String limite;
	private String tiprec;

	public RecPro() {

	}

	/**
	 * Fields not yet set print as "null" because of string concatenation.
	 */
	public void trace() {
		CLog.d("*** RecPro *************************************************************");
		CLog.d(" ** fecrec: " + fecrec);
		CLog.d(" ** imprec: " + imprec);
		CLog.d(" ** limite: " + limite);
		CLog.d(" ** tiprec: " + tiprec);
		CLog.d("*** /RecPro *************************************************************");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order fecrec, imprec, limite, tiprec must match the reads in RecPro(Parcel).
		dest.writeString(fecrec);
		dest.writeString(imprec);
		dest.writeString(limite);
		dest.writeString(tiprec);
	}

	/**
	 * Android finds this creator by its name; newArray only allocates the array.
	 */
	public static final Parcelable.Creator<RecPro> CREATOR = new Parcelable.Creator<RecPro>() {
		public RecPro createFromParcel(Parcel in) {
			return new RecPro(in);
		}

		public RecPro[] newArray(int size) {
			return new RecPro[size];
		}
	};

	protected RecPro(Parcel in) {
		fecrec = in.readString();
		imprec = in.readString();
		limite = in.readString();
		tiprec = in.readString();
	}

	public void setFecrec(String fecrec) {
		this.fecrec = fecrec;
	}

	public void setImprec(String imprec) {
		this.imprec = imprec;
	}

	public void setLimite(String limite) {
		this.limite = limite;
	}

	public void setTiprec(String tiprec) {
		this.tiprec = tiprec;
	}
}
