package com.talnovik.pepephone.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talnovik.pepephone.analytics.GoogleAnalyticsManager;
import com.talnovik.pepephone.cache.DownloadCacheQueue;
import com.talnovik.pepephone.utils.CLog;
import com.talnovik.pepephone.utils.Constants;

/**
 * Entry activity. It either closes at once when asked to leave the app, or starts Login and stays
 * under it, closing when the user returns to it.
 */
public class Exit extends Activity implements Constants {

    // counts resumes so the activity closes once it comes back to the foreground
    private int resumeCounter = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resumeCounter = 0;

        if (getIntent().getBooleanExtra("INTENT_EXIT_APP", false)) {

            finish(); // Take me OUT!!!

        } else {

            // Cache entries older than CACHE_MAX_TIME (ten minutes) are cleared in the background
            // on every normal start.
            DownloadCacheQueue.clearCacheOlderThanInBackground(CACHE_MAX_TIME, getThisActivity());

            Intent i = new Intent(this, Login.class); // Login
            // The default line is passed through to Login unchanged and may be null if the caller
            // set no extra.
            i.putExtra("INTENT_LINEA_ACTIVA", getIntent().getStringExtra("INTENT_LINEA_ACTIVA"));
            CLog.i("default line passed: "+getIntent().getStringExtra("INTENT_LINEA_ACTIVA"));

            startActivity(i);

            GoogleAnalyticsManager.trackBackgroundEvent(getApplicationContext(), "app_start");
        }
    }

    public Activity getThisActivity() {
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeCounter++;
        // onResume runs once right after onCreate, so only a second resume means the user came
        // back from Login; then this activity closes as well.
        if (resumeCounter > 1) {
            finish();
        }
    }

}
