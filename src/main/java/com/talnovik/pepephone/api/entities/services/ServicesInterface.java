package com.talnovik.pepephone.api.entities.services;

import com.talnovik.pepephone.model.service.Services;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The lines of the token's customer.
 */
public interface ServicesInterface {
    /**
     * Relative path, resolved against FetchService.BASE_URL, which must end in '/'.
     */
    @GET("services")
    public Call<Services> getServices();

}
