/*
 * Holds the upload and download values exactly as sent, as strings, so any units or figures in
 * them are not parsed. Each is null if its key is missing.
 */
package com.talnovik.pepephone.model.service;

import com.google.gson.annotations.SerializedName;

public class Speeds {

    @SerializedName("upload")
    private String upload;
    @SerializedName("download")
    private String download;

    @SerializedName("upload")
    public String getUpload() {
        return upload;
    }

    @SerializedName("upload")
    public void setUpload(String upload) {
        this.upload = upload;
    }

    @SerializedName("download")
    public String getDownload() {
        return download;
    }

    @SerializedName("download")
    public void setDownload(String download) {
        this.download = download;
    }
}
