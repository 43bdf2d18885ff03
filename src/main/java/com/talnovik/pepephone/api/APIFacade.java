package com.talnovik.pepephone.api;

import com.talnovik.pepephone.api.entities.auth.AuthWidgetService;
import com.talnovik.pepephone.api.entities.services.ServicesWorker;
import com.talnovik.pepephone.api.entities.widget.WidgetWorker;
import com.talnovik.pepephone.api.factory.TransactionFactory;

/**
 * Entry points of the widget REST API. Each call only queues a worker, so it can be made from the
 * main thread; the results reach the widget Receiver as broadcasts. newToken is "true" when the
 * HTTP client must be built again for the given token.
 */
public class APIFacade {

    private APIFacade() {
        // Prevents instantiation, even through reflection.
        throw new IllegalStateException("Utility class");
    }

    public static void getWidgetAuthToken(String authToken, String newToken) {
        // The token calls go through AuthWidgetService. The two data calls queue a worker, whose
        // inputs are id and params.
        AuthWidgetService.getToken(authToken, newToken);
    }

    public static void refreshWidgetAuthToken(String refreshToken, String newToken) {
        AuthWidgetService.refreshToken(refreshToken, newToken);
    }

    public static void getServicesList(String authToken, String newToken) {
        // No id: the services list belongs to the token's customer, not to one line.
        TransactionFactory.setTransaction(ServicesWorker.class, authToken, null, null, newToken);
    }

    public static void getWidgetData(String authToken, String msisdn, String newToken) {
        // The msisdn travels as worker input "id", which WidgetWorker reads back as the line to
        // fetch.
        TransactionFactory.setTransaction(WidgetWorker.class, authToken, msisdn, null, newToken);
    }
}
