package com.talnovik.pepephone.api.entities.auth;

import com.talnovik.pepephone.api.factory.TransactionFactory;

/**
 * Static entry points that queue the auth workers through TransactionFactory. Only the auth token
 * and the newToken flag are passed.
 */
public class AuthWidgetService{

    private AuthWidgetService() {
        // Prevents instantiation, even through reflection.
        throw new IllegalStateException("Utility class");
    }

    public static void getToken(String authToken, String newToken) {
        TransactionFactory.setTransaction(AuthWidgetWorker.class, authToken, null, null, newToken);
    }

    public static void refreshToken(String authToken, String newToken) {
        TransactionFactory.setTransaction(RefreshTokenWorker.class, authToken, null, null, newToken);
    }
}
