/*
 * Runs the launch path end to end against the local operator server with its status on: Exit is
 * started with the launcher's intent, the activity it asks for is started in turn, and that screen
 * must be Login, showing "v" plus the build's version name among at least three texts.
 */
package com.talnovik.pepephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.talnovik.pepephone.activities.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.operator.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private OperatorServer server;

    @Before
    public void startServer() throws Exception {
        // A new server per test, on a free port, so each test's app addresses point at a fresh
        // instance.
        server = Host.startServer(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherReachesLogin() {
        // follow returns null when Exit started nothing, which then fails the instanceof check
        // below.
        Activity screen = Host.follow(Host.launch());
        assertTrue(screen instanceof Login);
        TextView version = screen.findViewById(R.id.login_version);
        assertEquals("v" + BuildConfig.VERSION_NAME, version.getText().toString());
        assertTrue(Host.texts(screen).size() >= 3);
    }
}
