package com.talnovik.pepephone.api.fetch;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Retrofit client of the widget REST API. Every request carries the current token as
 * "Authorization: Bearer &lt;token&gt;". The client is built again when the token or BASE_URL
 * changes, or when newToken is "true". Workers call it from their own threads.
 */
public class FetchService {

    /**
     * Base URL of the REST API; the endpoints (auth/widget, auth/refresh, services, widget/{msisdn})
     * are relative to it, so it ends in '/'.
     */
    public static String BASE_URL = "https://api.mobile-operator.example/";

    /**
     * Shared by all workers. It is only read and replaced inside the synchronized getInstance.
     */
    private static FetchService instance;

    private final String authToken;
    private final String baseUrl;
    private final Retrofit retrofit;

    /**
     * baseUrl is kept so getInstance can tell when BASE_URL has changed since this client was
     * built.
     */
    private FetchService(final String authToken, String baseUrl) {
        this.authToken = authToken;
        this.baseUrl = baseUrl;
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // header() replaces any Authorization already on the call, so each request
                        // carries exactly this instance's token.
                        Request request = chain.request().newBuilder()
                                .header("Authorization", "Bearer " + authToken)
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();
        this.retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static synchronized FetchService getInstance(String authToken, String newToken, Context context) {
        // String.valueOf turns a null token into "null" on both sides, so two null tokens compare
        // equal instead of throwing.
        if (instance == null || "true".equals(newToken)
                || !String.valueOf(authToken).equals(String.valueOf(instance.authToken))
                || !BASE_URL.equals(instance.baseUrl)) {
            // A worker that already holds the old instance finishes its call with the old token.
            instance = new FetchService(authToken, BASE_URL);
        }
        return instance;
    }

    public Retrofit getFetchServiceInstance() {
        return retrofit;
    }
}
