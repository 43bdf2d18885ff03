package com.talnovik.pepephone;

import android.app.Activity;

import com.talnovik.pepephone.activities.Exit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.operator.OperatorServer;

/**
 * The start (README): runs the launcher as Android would against the operator's stand-in server,
 * follows the activity it starts and prints what the foreground screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The server runs unless the system property "estado" equals "OFF" in any letter case;
        // leaving the property unset keeps it on.
        OperatorServer server = Host.startServer(!"OFF".equalsIgnoreCase(System.getProperty("estado")));
        try {
            Exit exit = Host.launch();
            Activity screen = Host.follow(exit);
            // This condition never holds, so this always waits the full 3000 ms before the screen
            // is described.
            Host.waitUntil(() -> false, 3000);
            System.out.println(Host.describe(screen));
        } finally {
            server.stop();
        }
    }
}
