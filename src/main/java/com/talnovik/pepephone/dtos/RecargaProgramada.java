/*
 * Pairs a line number string with a nested RecPro and passes both through Android parcels; trace
 * logs the number and, when the nested object is present, hands over to its own trace.
 */
package com.talnovik.pepephone.dtos;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnovik.pepephone.utils.CLog;

public class RecargaProgramada implements Parcelable {

	private String msisdn;
	private RecPro recpro;
	
	public RecargaProgramada(){
		
	}
	
	public void trace(){
		CLog.d("*** RecargaProgramada *************************************************************");
		CLog.d(" ** msisdn: " + msisdn);
		if(recpro != null){
			getRecpro().trace();
		}
		CLog.d("*** /RecargaProgramada *************************************************************");
	}

	
	   // Parcelado

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msisdn);
		// The nested object is written with its class name and the same flags; a null recpro is
		// written as a null marker and comes back as null.
		dest.writeParcelable(recpro, flags);
		
	}
    public static final Parcelable.Creator<RecargaProgramada> CREATOR = new Parcelable.Creator<RecargaProgramada>() {
        public RecargaProgramada createFromParcel(Parcel in) {
            return new RecargaProgramada(in);
        }

        public RecargaProgramada[] newArray(int size) {
            return new RecargaProgramada[size];
        }
    };

    protected RecargaProgramada(Parcel in) {
        msisdn = in.readString();
        // The RecPro class loader lets the platform locate the nested CREATOR; this read must
        // follow the string read to match writeToParcel.
        recpro = in.readParcelable(RecPro.class.getClassLoader());
    }
    
    
	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public RecPro getRecpro() {
		return recpro;
	}

	public void setRecpro(RecPro recpro) {
		this.recpro = recpro;
	}
}
