/*
 * Robolectric tests that start the operator server, launch the app and follow it to Login, then
 * poll until Pepephone holds the API status. With the API on, the LOGIN url must resolve under the
 * server's base url, count as active, and no dialog may show. With it off, an AlertDialog must
 * show exactly the closure message.
 */
package com.talnovik.pepephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.talnovik.pepephone.app.Pepephone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.operator.OperatorServer;

/** The config comes from the operator's stand-in server through Login's ApiStatusRequest. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    /**
     * Each test starts its own server; stopServer stops it after the test.
     */
    private OperatorServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void configFromServerIsTakenIntoTheApp() throws Exception {
        // The two tests differ only in this flag.
        server = Host.startServer(true);
        Activity login = Host.follow(Host.launch());
        Pepephone app = (Pepephone) login.getApplication();
        // The status arrives asynchronously, so the test polls for up to 10 seconds before
        // checking the url.
        assertTrue(Host.waitUntil(() -> app.getApiStatus() != null, 10000));
        assertEquals(server.baseUrl() + "/ppm_appmobile/LOGIN", app.getUrlForId("LOGIN"));
        assertTrue(app.isUrlActiveForId("LOGIN"));
        assertNull(Host.shownDialog());
    }

    @Test
    public void estadoOffShowsTheClosureMessage() throws Exception {
        server = Host.startServer(false);
        Activity login = Host.follow(Host.launch());
        assertTrue(Host.waitUntil(() -> Host.shownDialog() instanceof AlertDialog, 10000));
        TextView message = Host.shownDialog().findViewById(android.R.id.message);
        Pepephone app = (Pepephone) login.getApplication();
        assertFalse(app.getApiStatus().isEstadoOn());
        // The test checks both equality and a non-empty text, so two empty strings cannot pass.
        assertEquals(app.getApiStatus().getMensajeCierre(), message.getText().toString());
        assertTrue(message.getText().length() > 0);
    }
}
