/*
 * Checks the entry points into the React Native screens: where widget taps lead, which props
 * MainActivity hands its React view, and how a configure broadcast reaches the line selector.
 * tap() inflates a widget factory's RemoteViews into a throwaway host, clicks one view and returns
 * the intent it started; open() builds the activity from that intent and splits what its React
 * view shows into lines. A fresh operator server is started and stopped around each test.
 */
package com.talnovik.pepephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.talnovik.pepephone.widget.Receiver;
import com.talnovik.pepephone.widget.utils.SharedPrefsUtil;
import com.talnovik.pepephone.widget.views.impl.ConsumptionInfoWidgetFactory;
import com.talnovik.pepephone.widget.views.impl.LoginNeededWidgetViewFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.operator.OperatorServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The React Native shell: MainActivity's props and splash, its deep link, the line selector. */
@RunWith(RobolectricTestRunner.class)
public class ReactShellTest {

    private OperatorServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        server = Host.startServer(true);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps the view of the widget's RemoteViews and returns the intent that the tap started. */
    private Intent tap(RemoteViews views, int viewId) {
        // The host layout is the parent RemoteViews.apply inflates against.
        FrameLayout host = new FrameLayout(app);
        host.addView(views.apply(app, host));
        host.findViewById(viewId).performClick();
        // Reads the next started activity from the application's queue, so each tap is checked on
        // its own intent.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the activity as Android would and returns what its React view shows, by line. */
    private static List<String> open(Class<? extends Activity> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // The first line is the component name and each later line one prop, as the tests below
        // read them.
        return Arrays.asList(Host.texts(activity).get(0).split("\n"));
    }

    @Test
    public void loginWidgetOpensMainWithLoginPropsAndSplash() {
        Intent intent = tap(LoginNeededWidgetViewFactory.create().createWidgetView(app, 7, false),
                R.id.appwidget_user_action);
        List<String> shown = open(MainActivity.class, intent);
        // The splash is shown as a dialog as well as being passed as a prop.
        assertNotNull(Host.shownDialog());
        assertEquals("main", shown.get(0));
        assertTrue(shown.contains("showedSplash: true"));
        // Third line is the widget prop, which must carry navigation=login for this button.
        assertTrue(shown.get(2), shown.get(2).startsWith("widget: ") && shown.get(2).contains("navigation=login"));
    }

    @Test
    public void propsAreSplashOnlyWithoutExtrasAndNoneWithoutExtraData() {
        // With no extras the only prop is the splash flag.
        assertEquals(Arrays.asList("main", "showedSplash: true"),
                open(MainActivity.class, new Intent(app, MainActivity.class)));
        // A widget id alone is not enough to build the widget prop, and the splash flag is dropped
        // too.
        assertEquals(Arrays.asList("main"), open(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)));
    }

    @Test
    public void consumptionWidgetDeepLinkResolvesToMain() {
        // An empty JSON object is enough consumption data to build the view that carries the deep
        // link.
        Intent intent = tap(ConsumptionInfoWidgetFactory.create("611000001", "{}")
                .createWidgetView(app, 7, false), R.id.line_consumption_widget_info);
        // Resolving through the package manager checks that the manifest's intent filters accept
        // the tapped intent.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull(info);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
    }

    @Test
    public void configureBroadcastOpensLineSelectorWithTheLines() {
        // Two mobile lines, one with alias "Trabajo" and one without; loadLines turns this stored
        // JSON into the extra sent below.
        SharedPrefsUtil.INSTANCE.saveServicesPref(app, "{\"mobile\":["
                + "{\"msisdn\":\"611000001\",\"alias\":\"Trabajo\",\"status\":\"A\",\"productType\":\"MOVIL\"},"
                + "{\"msisdn\":\"611000002\",\"status\":\"A\",\"productType\":\"MOVIL\"}]}");
        app.sendBroadcast(new Intent(app, Receiver.class).setAction(Receiver.ACTION_APPWIDGET_CONFIGURE)
                .putExtra("appWidgetId", 7)
                .putExtra("lines", new ArrayList<>(SharedPrefsUtil.INSTANCE.loadLines(app))));
        // Runs the receiver, which starts the selector activity from the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomReactActivity.class.getName(), intent.getComponent().getClassName());
        List<String> shown = open(CustomReactActivity.class, intent);
        assertEquals("LineSelector", shown.get(0));
        String lines = shown.get(1);
        // The lines prop must hold the alias, the second msisdn with nothing after its "=", and
        // the widget id.
        assertTrue(lines, lines.startsWith("lines: ") && lines.contains("alias=Trabajo")
                && lines.contains("611000002=") && lines.contains("appWidgetId=7"));
    }
}
