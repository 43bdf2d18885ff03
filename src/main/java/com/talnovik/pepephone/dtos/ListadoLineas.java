/*
 * Keeps LineaServicio records in a lazily created list, parcels them as one typed array, and
 * answers two queries over them: whether any line has attTippro "PRE", and which line matches a
 * given attMsisdn. Every reader and writer here goes through getLineasList, so a null list behaves
 * as an empty one.
 */
package com.talnovik.pepephone.dtos;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnovik.pepephone.utils.CLog;

import java.util.ArrayList;

public class ListadoLineas implements Parcelable {

    private ArrayList<LineaServicio> lineasList;

    /**
     * Debugging output.
     */
    public void trace() {
        CLog.d("*** ListadoLineas ******************************************************************************");

        for(LineaServicio lineaServicio : getLineasList()) {
            lineaServicio.trace();
        }

        CLog.d("***********************************************************************************************");
    }

    /**
     * @return True si alguna línea es de prepago, False si no.
     */
    public boolean tieneLineasPrepago() {

        boolean tieneLineasPrepago = false;

        for(LineaServicio lineaServicio : getLineasList()) {

            // The constant comes first, so a null attTippro counts as no match instead of
            // throwing. The loop stops at the first match; for example, the types "X" then "pre"
            // give true on the second line.
            if ("PRE".equalsIgnoreCase(lineaServicio.getAttTippro())) {
                tieneLineasPrepago = true;
                break;
            }
        }

        return tieneLineasPrepago;
    }

    /**
     * @return Objeto LineaServicio cuyo MSISDN coincide con el indicado como parámetro, si lo encuentra. Null si no lo encuentra.
     */
    public LineaServicio getLineaServicio(String msisdn) {

        // Logs the requested value through CLog.w before searching.
        CLog.w("getLineaServicio() msisdn: " + msisdn);

        // A null argument returns null without scanning. Otherwise both sides are trimmed and
        // compared ignoring case, so " ab1 " finds a line stored as "AB1", and the first match
        // wins. Each line's attMsisdn must be non-null here, because trim is called on it.
        if (msisdn != null) {

            for(LineaServicio lineaServicio : getLineasList()) {
                if (lineaServicio.getAttMsisdn().trim().equalsIgnoreCase(msisdn.trim())) {
                    return lineaServicio;
                }
            }
        }

        return null;
    }

    public void setLineasList(ArrayList<LineaServicio> lineasList) {
        this.lineasList = lineasList;
    }

    public ArrayList<LineaServicio> getLineasList() {
        if (lineasList == null) {
            lineasList = new ArrayList<LineaServicio>();
        }
        return lineasList;
    }

    public void addLineaServicio(LineaServicio linea) {
        // Goes through the getter, so adding works before any list has been set.
        getLineasList().add(linea);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Goes through getLineasList, so a list never set is written as an empty array.
        dest.writeParcelableArray(getLineasList().toArray(new LineaServicio[0]), flags);
    }

    public ListadoLineas() {
    }

    protected ListadoLineas(Parcel in) {
        this.lineasList = new ArrayList<LineaServicio>();
        Parcelable[] lineasArray = in.readParcelableArray(LineaServicio.class.getClassLoader());
        for(Parcelable lineaServicio : lineasArray) {
            this.lineasList.add((LineaServicio) lineaServicio);
        }
    }

    public static final Parcelable.Creator<ListadoLineas> CREATOR = new Parcelable.Creator<ListadoLineas>() {
        @Override
        public ListadoLineas createFromParcel(Parcel source) {
            return new ListadoLineas(source);
        }

        @Override
        public ListadoLineas[] newArray(int size) {
            return new ListadoLineas[size];
        }
    };
}
