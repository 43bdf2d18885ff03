package com.talnovik.pepephone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnovik.pepephone.activities.Exit;
import com.talnovik.pepephone.activities.menu.consumo.ResumenBase;
import com.talnovik.pepephone.api.fetch.FetchService;
import com.talnovik.pepephone.comm.api.ApiStatusRequest;
import com.talnovik.pepephone.utils.GraficasUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.operator.OperatorServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the start harness and the tests: launches the app as Android's launcher
 * would (Robolectric creates the Application first), starts the activities the app asks for, runs
 * the main looper while the app's network threads work, and reads what a screen shows.
 */
public final class Host {

    private Host() {
    }

    /**
     * Starts the operator's stand-in server on a free port and points the app's addresses at it:
     * the config, the chart images, the widgets' REST API, and the fixed http feed address through
     * the JVM's http proxy (loopback itself is never proxied).
     */
    public static OperatorServer startServer(boolean estadoOn) throws IOException {
        // Port 0 lets the system pick a free port, so tests running side by side never collide.
        OperatorServer server = OperatorServer.start(0, estadoOn);
        // These statics are read when requests are built, so they must be repointed before
        // anything is launched.
        ApiStatusRequest.API_STATUS_URL = server.configUrl();
        GraficasUtils.GOOGLE_CHARTS_BASE_URL = server.chartUrl();
        ResumenBase.GOOGLE_CHARTS_BASE_URL = server.chartUrl();
        FetchService.BASE_URL = server.restUrl();
        // Only plain http follows these two properties; the server then sees the full URL in the
        // request line.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Starts the launcher activity, Exit, with the launcher's intent. */
    public static Exit launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.talnovik.pepephone", Exit.class.getName());
        // setup() runs the activity through create, start and resume, so its first screen is drawn
        // on return.
        return Robolectric.buildActivity(Exit.class, intent).setup().get();
    }

    /** Starts the activity that {@code from} asked for last, as Android would; null when none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        // getNextStartedActivity removes the intent it returns, so a second call yields the next
        // one. An implicit intent without a component gives null too.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            // Unchecked: a T that doesn't match the started class fails with ClassCastException at
            // the caller's assignment.
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
        // Wall-clock time, because the app's network threads run in real time, not on the looper's
        // paused clock.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Runs the main-looper tasks that are due, such as callbacks that background threads
            // posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // Gives the background threads time without spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set, so the caller can still see it.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The texts of the visible views of the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A GONE or INVISIBLE view hides its whole subtree. Ancestors were checked on the way
        // down.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // The hint counts only when the text is empty, as with an unfilled input field.
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                out.add(hint.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The dialog shown last, while it shows; else null. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is kept after it is dismissed, so it needs isShowing().
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** What the foreground screen shows: its texts, then a showing dialog's and the last toast. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("[" + activity.getClass().getSimpleName() + "]\n");
        for (String text : texts(activity)) {
            sb.append("  ").append(text).append('\n');
        }
        Dialog dialog = shownDialog();
        if (dialog != null) {
            List<String> dialogTexts = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), dialogTexts);
            sb.append("  dialog: ").append(dialogTexts).append('\n');
        }
        // The latest toast's text stays after the toast hides, so later calls report it again.
        if (ShadowToast.getTextOfLatestToast() != null) {
            sb.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return sb.toString();
    }
}
