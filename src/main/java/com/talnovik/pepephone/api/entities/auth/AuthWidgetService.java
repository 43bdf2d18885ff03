package com.talnovik.pepephone.api.entities.auth;

import com.talnovik.pepephone.api.factory.TransactionFactory;

/**
 * Static entry points that queue the auth workers through TransactionFactory. Only the auth token
 * and language are passed.
 */
public class AuthWidgetService{

    private AuthWidgetService() {
        // Prevents instantiation, even through reflection.
        throw new IllegalStateException("Utility class");
    }

    public static void getToken(String authToken, String lang) {
        TransactionFactory.setTransaction(AuthWidgetWorker.class, authToken, null, null, lang);
    }

    public static void refreshToken(String authToken, String lang) {
        TransactionFactory.setTransaction(RefreshTokenWorker.class, authToken, null, null, lang);
    }
}
