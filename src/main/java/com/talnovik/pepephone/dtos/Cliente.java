/*
 * Holds eight text fields of a client record, filled through setters and passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor move the fields in one
 * fixed order, and trace writes every field to the debug log.
 */
package com.talnovik.pepephone.dtos;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnovik.pepephone.utils.CLog;

public class Cliente implements Parcelable {

    private String clienteSes;
    private String clienteIdi;
    private String clienteIdecli;
    private String clienteTitcli;
    private String clienteCodidi;
    private String nomcli;
    private String ape1cli;
    private String ape2cli;

    /**
     * Logs each field on its own line between two banner lines, and null fields print as "null".
     */
    public void trace() {
        CLog.d("*** CLIENTE *************************************************************");
        CLog.d("clienteSes: " + this.clienteSes);
        CLog.d("clienteIdi: " + this.clienteIdi);
        CLog.d("clienteIdecli: " + this.clienteIdecli);
        CLog.d("clienteTitcli: " + this.clienteTitcli);
        CLog.d("clienteCodidi: " + this.clienteCodidi);
        CLog.d("nomcli: " + this.nomcli);
        CLog.d("ape1cli: " + this.ape1cli);
        CLog.d("ape2cli: " + this.ape2cli);
        CLog.d("************************************************************************");
    }

    public String getClienteSes() {
        return clienteSes;
    }

    public void setClienteSes(String clienteSes) {
        this.clienteSes = clienteSes;
    }

    public String getClienteIdi() {
        return clienteIdi;
    }

    public void setClienteIdi(String clienteIdi) {
        this.clienteIdi = clienteIdi;
    }

    public String getClienteIdecli() {
        return clienteIdecli;
    }

    public void setClienteIdecli(String clienteIdecli) {
        this.clienteIdecli = clienteIdecli;
    }

    public String getClienteTitcli() {
        return clienteTitcli;
    }

    public void setClienteTitcli(String clienteTitcli) {
        this.clienteTitcli = clienteTitcli;
    }

    public String getClienteCodidi() {
        return clienteCodidi;
    }

    public void setClienteCodidi(String clienteCodidi) {
        this.clienteCodidi = clienteCodidi;
    }

    public String getNomcli() {
        return nomcli;
    }

    public void setNomcli(String nomcli) {
        this.nomcli = nomcli;
    }

    public String getApe1cli() {
        return ape1cli;
    }

    public void setApe1cli(String ape1cli) {
        this.ape1cli = ape1cli;
    }

    public String getApe2cli() {
        return ape2cli;
    }

    public void setApe2cli(String ape2cli) {
        this.ape2cli = ape2cli;
    }

    /**
     * Empty constructor for building an instance field by field through the setters; every field
     * starts null.
     */
    public Cliente() {
    }

    /**
     * Returns 0 because only strings are written, so there are no file descriptors to flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the eight fields in declaration order. The Parcel constructor reads them back by
     * position, so a field added or moved must change both methods at the same place, or values
     * land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.clienteSes);
        dest.writeString(this.clienteIdi);
        dest.writeString(this.clienteIdecli);
        dest.writeString(this.clienteTitcli);
        dest.writeString(this.clienteCodidi);
        dest.writeString(this.nomcli);
        dest.writeString(this.ape1cli);
        dest.writeString(this.ape2cli);
    }

    /**
     * Called by CREATOR. Each readString must follow the write order above, and a null written by
     * writeString comes back as null.
     */
    protected Cliente(Parcel in) {
        this.clienteSes = in.readString();
        this.clienteIdi = in.readString();
        this.clienteIdecli = in.readString();
        this.clienteTitcli = in.readString();
        this.clienteCodidi = in.readString();
        this.nomcli = in.readString();
        this.ape1cli = in.readString();
        this.ape2cli = in.readString();
    }

    /**
     * Android finds this static field by name when unparcelling a Cliente. createFromParcel
     * delegates to the Parcel constructor, and newArray returns a null-filled array of the given
     * size.
     */
    public static final Creator<Cliente> CREATOR = new Creator<Cliente>() {
        @Override
        public Cliente createFromParcel(Parcel source) {
            return new Cliente(source);
        }

        @Override
        public Cliente[] newArray(int size) {
            return new Cliente[size];
        }
    };
}
