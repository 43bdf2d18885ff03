/*
 * Holds seven string attributes for a logout and carries them between Android components as a
 * Parcelable. Values are set through the setters, written by writeToParcel and rebuilt by the
 * protected Parcel constructor through CREATOR, which reads them back in the same fixed order.
 * trace dumps every field to the debug log between two marker lines.
 */
package com.talnovik.pepephone.dtos;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnovik.pepephone.utils.CLog;

public class Logout implements Parcelable {

	/**
	 * Each field may be null; Parcel.writeString and readString carry a null through unchanged.
	 */
	private String attSes;
	private String attIdi;
	private String attIdeCli;
	private String attCodcan;
	private String attCodage;
	private String attCodsag;
	private String attCoduas;
	
	public Logout(){
		
	}
	
	public void trace(){
		CLog.d("*** Logout *************************************************************");
		CLog.d("attSes: " + attSes);
		CLog.d("attIdi: " + attIdi);
		CLog.d("attIdeCli: " + attIdeCli);
		CLog.d("attCodcan: " + attCodcan);
		CLog.d("attCodage: " + attCodage);
		CLog.d("attCodsag: " + attCodsag);
		CLog.d("attCoduas: " + attCoduas);
		CLog.d("*** /Logout **************************************************************");
	}

	
	   // Parcelado

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the wire format: the Parcel constructor reads in exactly this
		// sequence, so adding, removing or reordering a field must change both places together.
		dest.writeString(attSes);
		dest.writeString(attIdi);
		dest.writeString(attIdeCli);
		dest.writeString(attCodcan);
		dest.writeString(attCodage);
		dest.writeString(attCodsag);
		dest.writeString(attCoduas);
		
	}
    /**
     * Android looks up this static field by name to rebuild Logout objects from a Parcel; without
     * it unparcelling fails.
     */
    public static final Parcelable.Creator<Logout> CREATOR = new Parcelable.Creator<Logout>() {
        public Logout createFromParcel(Parcel in) {
            return new Logout(in);
        }

        public Logout[] newArray(int size) {
            return new Logout[size];
        }
    };

    protected Logout(Parcel in) {
		attSes = in.readString();
		attIdi = in.readString();
		attIdeCli = in.readString();
		attCodcan = in.readString();
		attCodage = in.readString();
		attCodsag = in.readString();
		attCoduas = in.readString();
    }

	public String getAttSes() {
		return attSes;
	}

	public void setAttSes(String attSes) {
		this.attSes = attSes;
	}

	public String getAttIdi() {
		return attIdi;
	}

	public void setAttIdi(String attIdi) {
		this.attIdi = attIdi;
	}

	public String getAttIdeCli() {
		return attIdeCli;
	}

	public void setAttIdeCli(String attIdeCli) {
		this.attIdeCli = attIdeCli;
	}

	public String getAttCodcan() {
		return attCodcan;
	}

	public void setAttCodcan(String attCodcan) {
		this.attCodcan = attCodcan;
	}

	public String getAttCodage() {
		return attCodage;
	}

	public void setAttCodage(String attCodage) {
		this.attCodage = attCodage;
	}

	public String getAttCodsag() {
		return attCodsag;
	}

	public void setAttCodsag(String attCodsag) {
		this.attCodsag = attCodsag;
	}

	public String getAttCoduas() {
		return attCoduas;
	}

	public void setAttCoduas(String attCoduas) {
		this.attCoduas = attCoduas;
	}

	
}
