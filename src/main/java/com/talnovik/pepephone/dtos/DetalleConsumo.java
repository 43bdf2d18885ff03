/*
 * Answers usage questions for one line from its GraficaConsumo list. Totals come from the first
 * entry whose attTipo is "VOZ" or "DAT", and the roaming value sums all entries. tieneVoz and
 * tieneDatos look the line up by attMsisdn through the Pepephone application object. Every access
 * goes through the lazy list getter, so no method here meets a null list.
 */
package com.talnovik.pepephone.dtos;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.talnovik.pepephone.app.Pepephone;
import com.talnovik.pepephone.utils.CLog;

import java.util.ArrayList;

public class DetalleConsumo implements Parcelable {

    private String attAgru;
    private String attMsisdn;
    private ArrayList<GraficaConsumo> graficasConsumoList;

    public void trace() {
        CLog.d("*** DetalleConsumo *************************************************************");
        CLog.d("attAgru: " + this.attAgru);
        CLog.d("attMsisdn: " + this.attMsisdn);
        for (GraficaConsumo g : this.getGraficasConsumoList()) {
            g.trace();
        }
        CLog.d("************************************************************************");
    }

    /**
     * Percentage of the data allowance used, as an integer string. Both values are truncated to
     * whole numbers before dividing. For example, consumido "1536.7" and max "2048,0" give
     * 1536*100/2048 = "75". An empty or null max, a max that truncates to 0, or no "DAT" entry,
     * gives "0".
     */
    public String getPorcentajeConsumoDatos(String max) {
        String consumido = this.getTotalConsumoDatos();
        String result;
        if (max == null || max.length() == 0 || consumido.length() == 0) {
            CLog.e("DetalleConsumo.getPorcentajeConsumoDatos(): max == null || consumido.length() == 0");
            result = "0";
        } else {
            // the maximum may come with a decimal comma
            String consumoMax =max.replace(',', '.');

            // Only max gets the comma replacement, so consumido must already use a decimal point.
            // Double.parseDouble throws NumberFormatException on text it cannot read, and nothing
            // here catches it.
            int cons = (int) Double.parseDouble(consumido);
            int maximo = (int) Double.parseDouble(consumoMax);
            int porc = maximo == 0 ? 0 : (cons * 100) / maximo;
            result = "" + porc;
        }
        return result;
    }

    /**
     * Returns the first VOZ entry's total, using getTotalConsumoII when icse is true and
     * getTotalConsumo otherwise. With no VOZ entry it returns an empty string, not null.
     */
    public String getTotalConsumoVoz(boolean icse) {
        for (GraficaConsumo graf : this.getGraficasConsumoList()) {
            if ("VOZ".equalsIgnoreCase(graf.getAttTipo())) {
                return (icse) ? graf.getTotalConsumoII() : graf.getTotalConsumo();
            }
        }
        return "";
    }

    /**
     * Returns the first DAT entry's total, matched case-insensitively, or an empty string when
     * there is none.
     */
    public String getTotalConsumoDatos() {
        for (GraficaConsumo graf : this.getGraficasConsumoList()) {
            if ("DAT".equalsIgnoreCase(graf.getAttTipo())) {
                return graf.getTotalConsumo();
            }
        }
        return "";
    }

    public boolean tieneRoaming() {
        return (this.getTotalRoaming() != 0);
    }

    /**
     * Adds the trimmed roaming total of every entry. An entry whose value is null or not a number
     * throws inside the try, is printed and skipped, so "1.5", " 2 " and "n/a" sum to 3.5, which
     * makes tieneRoaming true.
     */
    public double getTotalRoaming() {
        double roaming = 0;
        String total;
        for (GraficaConsumo graf : this.getGraficasConsumoList()) {
            try {
                total = graf.getTotalConsumoRoaming();
                total = total.trim();
                roaming += Double.parseDouble(total);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return roaming;
    }

    /**
     * Starts as true and turns false only when the line's tipo is "DATOS". If the cast, the lookup
     * or any call in the chain throws, the error is printed and true is kept.
     */
    public boolean tieneVoz(Context context) {
        boolean result = true;
        try {
            Pepephone pep = (Pepephone) context.getApplicationContext();
            if ("DATOS".equalsIgnoreCase(pep.getLineas().getLineaServicio(attMsisdn).getTipoLineaTipo()))
                result = false;
        } catch (Exception e) { e.printStackTrace(); }
        return result;
    }

    /**
     * Starts as false and turns true when the line's attTplana is "S". As with tieneVoz, a failure
     * anywhere in the lookup chain also yields true.
     */
    public boolean tieneDatos(Context context) {
        boolean result = false;
        try {
            Pepephone pep = (Pepephone) context.getApplicationContext();
            if ("S".equalsIgnoreCase(pep.getLineas().getLineaServicio(attMsisdn).getAttTplana()))
                result = true;
        } catch (Exception e) { e.printStackTrace(); result = true; }
        return result;
    }

    public DetalleConsumo() {}


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the two strings and then the graphs as a Parcelable array. The list comes from the
     * getter, so an unset list goes out as an empty array rather than null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.attAgru);
        dest.writeString(this.attMsisdn);
        dest.writeParcelableArray(this.getGraficasConsumoList().toArray(new GraficaConsumo[0]), flags);
    }

    /**
     * Reads in the same order as writeToParcel, loads graph entries with GraficaConsumo's class
     * loader, and copies them into a new ArrayList.
     */
    protected DetalleConsumo(Parcel in) {
        this.attAgru = in.readString();
        this.attMsisdn = in.readString();
        this.graficasConsumoList = new ArrayList<>();
        Parcelable[] graficasArray = in.readParcelableArray(GraficaConsumo.class.getClassLoader());
        for (Parcelable det : graficasArray) {
            this.graficasConsumoList.add((GraficaConsumo) det);
        }
    }

    public static final Creator<DetalleConsumo> CREATOR = new Creator<DetalleConsumo>() {
        @Override
        public DetalleConsumo createFromParcel(Parcel source) {
            return new DetalleConsumo(source);
        }

        @Override
        public DetalleConsumo[] newArray(int size) {
            return new DetalleConsumo[size];
        }
    };

    public String getAttAgru() {
        return attAgru;
    }

    public void setAttAgru(String attAgru) {
        this.attAgru = attAgru;
    }

    public String getAttMsisdn() {
        return attMsisdn;
    }

    public void setAttMsisdn(String attMsisdn) {
        this.attMsisdn = attMsisdn;
    }

    /**
     * Creates the list on first access, so a null passed to the setter becomes an empty list on
     * the next read.
     */
    public ArrayList<GraficaConsumo> getGraficasConsumoList() {
        if (graficasConsumoList == null) {
            graficasConsumoList = new ArrayList<>();
        }
        return graficasConsumoList;
    }

    public void setGraficasConsumoList(ArrayList<GraficaConsumo> graficasConsumoList) {
        this.graficasConsumoList = graficasConsumoList;
    }
}
