// Stand-in for react-native-splash-screen's SplashScreen (npm package, no Maven artifact), because
// it belongs to the React Native host, which cannot run in a JVM. show() puts a plain full-screen
// android.app.Dialog over the activity, holding the app's "launch_screen" layout when it has one.
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;

public class SplashScreen {

    private SplashScreen() {
    }

    public static void show(Activity activity) {
        // Built and shown on the calling thread; the package's show posts this to the activity's
        // UI thread.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        int layout = activity.getResources().getIdentifier("launch_screen", "layout",
                activity.getPackageName());
        if (layout != 0) {
            dialog.setContentView(layout);
        }
        dialog.setCancelable(false);
        dialog.show();
    }
}
