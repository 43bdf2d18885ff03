/*
 * Wraps a list of Factura objects so the whole list can be passed as one Parcelable. The list is
 * created lazily on first read and is rebuilt from a typed array.
 */
package com.talnovik.pepephone.dtos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ListadoFacturas implements Parcelable {
    /**
     * This is null until it is set or first read through getFacturasList, which stores an empty
     * list in its place.
     */
    private ArrayList<Factura> facturasList;

    public ArrayList<Factura> getFacturasList() {
        if (facturasList == null) {
            facturasList = new ArrayList<Factura>();
        }
        return facturasList;
    }

    public void setFacturasList(ArrayList<Factura> facturasList) {
        this.facturasList = facturasList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Goes through getFacturasList, so a list never set is written as an empty array.
        dest.writeParcelableArray(getFacturasList().toArray(new Factura[0]), flags);
    }

    public ListadoFacturas() {
    }

    protected ListadoFacturas(Parcel in) {
        this.facturasList = new ArrayList<Factura>();
        // Reads back the array that writeToParcel wrote. The Factura class loader lets each
        // element's CREATOR be found, and every element is cast to Factura.
        Parcelable[] facturasArray = in.readParcelableArray(Factura.class.getClassLoader());
        for(Parcelable factura : facturasArray) {
            this.facturasList.add((Factura) factura);
        }
    }

    public static final Parcelable.Creator<ListadoFacturas> CREATOR = new Parcelable.Creator<ListadoFacturas>() {
        @Override
        public ListadoFacturas createFromParcel(Parcel source) {
            return new ListadoFacturas(source);
        }

        @Override
        public ListadoFacturas[] newArray(int size) {
            return new ListadoFacturas[size];
        }
    };
}
