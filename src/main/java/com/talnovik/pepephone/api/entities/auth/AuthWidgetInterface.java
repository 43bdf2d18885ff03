/*
 * Two parameterless Retrofit GET endpoints, each returning a WidgetAuthToken body. The auth
 * workers build them from FetchService's Retrofit instance.
 */
package com.talnovik.pepephone.api.entities.auth;

import com.talnovik.pepephone.model.auth.WidgetAuthToken;

import retrofit2.Call;
import retrofit2.http.GET;

public interface AuthWidgetInterface {
    @GET("auth/widget")
    public Call<WidgetAuthToken> getAuthWidgetToken();

    @GET("auth/refresh")
    public Call<WidgetAuthToken> refreshAuthWidgetToken();

}
