/*
 * Retrofit endpoint, relative to FetchService.BASE_URL, for one line's figures.
 */
package com.talnovik.pepephone.api.entities.widget;

import com.talnovik.pepephone.model.widget.Data;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Consumption figures of one line.
 */
public interface WidgetInterface {
    /**
     * For msisdn 600000001 the path is widget/600000001.
     */
    @GET("widget/{msisdn}")
    public Call<Data> getWidgetData(@Path("msisdn") String msisdn);

}
