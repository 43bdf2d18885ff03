package com.talnovik.pepephone.model.auth;

import com.google.gson.annotations.SerializedName;

/**
 * Widget token pair answered by auth/widget and auth/refresh: {"accessToken", "refreshToken"},
 * both JWTs whose payload carries "exp".
 */
public class WidgetAuthToken {

    /**
     * The field names must match the JSON keys. Gson fills the fields by reflection, so no setters
     * are needed.
     */
    @SerializedName("accessToken")
    private String accessToken;

    @SerializedName("refreshToken")
    private String refreshToken;
}
