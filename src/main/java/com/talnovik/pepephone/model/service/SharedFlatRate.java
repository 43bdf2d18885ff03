/*
 * Pairs two strings read from the master and slave keys. Gson sets them by reflection, each is
 * null if absent, and nothing here relates or validates the two values.
 */
package com.talnovik.pepephone.model.service;

import com.google.gson.annotations.SerializedName;

public class SharedFlatRate {

    @SerializedName("master")
    private String master;
    @SerializedName("slave")
    private String slave;

    @SerializedName("master")
    public String getMaster() {
        return master;
    }

    @SerializedName("master")
    public void setMaster(String master) {
        this.master = master;
    }

    @SerializedName("slave")
    public String getSlave() {
        return slave;
    }

    @SerializedName("slave")
    public void setSlave(String slave) {
        this.slave = slave;
    }
}
