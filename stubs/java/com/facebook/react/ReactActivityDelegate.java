// Stand-in for React Native's ReactActivityDelegate (com.facebook.react:react-android), because the
// React Native engine is native Android code that cannot load in a JVM. Where the real delegate
// starts the JavaScript component with its launch options as initial props, this one shows the
// component's name and those props in a plain TextView. No JavaScript, no bridge.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.TreeSet;

public class ReactActivityDelegate {

    private final Activity activity;
    private final String mainComponentName;

    public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    /** The initial props for the main component; none unless a subclass gives them. */
    protected Bundle getLaunchOptions() {
        return null;
    }

    public String getMainComponentName() {
        return mainComponentName;
    }

    protected Activity getPlainActivity() {
        return activity;
    }

    protected void onCreate(Bundle savedInstanceState) {
        String name = getMainComponentName();
        if (name == null) {
            // Nothing is registered to render.
            return;
        }
        StringBuilder text = new StringBuilder(name);
        Bundle props = getLaunchOptions();
        if (props != null) {
            for (String key : new TreeSet<String>(props.keySet())) {
                text.append('\n').append(key).append(": ").append(props.get(key));
            }
        }
        TextView root = new TextView(activity);
        root.setText(text);
        activity.setContentView(root);
    }
}
