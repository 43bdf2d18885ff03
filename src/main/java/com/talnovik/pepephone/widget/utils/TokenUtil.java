/*
 * Chooses which stored token to use by reading the JWT expiry from its payload.
 * getCurrentAuthToken prefers the widget token, then the refresh token, and clears the prefs file
 * when neither is usable. Expiry is computed by base64url-decoding the second dot-separated
 * segment, reading "exp" in seconds and subtracting the current time. A payload whose "exp" can't
 * be read counts as -1, which means expired.
 */
package com.talnovik.pepephone.widget.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talnovik.pepephone.api.APIFacade;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenUtil {

    private static final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
    /**
     * A margin of five minutes: a widget token with less time left than this is not returned.
     */
    private static final long SECONDS_BEFORE_EXPIRATION_THRESHOLD = 300;
    private static final String TAG = "TokenUtil";

    private TokenUtil() {
    }

    /**
     * Returns the widget token while it has at least 300 s left. If it is close to expiry, expired
     * or missing and the refresh token is still valid, it asks for a refresh and returns the
     * refresh token. Otherwise it clears all prefs and returns null.
     */
    public static String getCurrentAuthToken(Context context) {
        String widgetToken = SharedPrefsUtil.INSTANCE.loadWidgetAuthTokenPref(context);
        String refreshToken = SharedPrefsUtil.INSTANCE.loadRefreshAuthTokenPref(context);

        // Example: a widget token with 200 s left is valid but expiring soon, so control falls
        // through to the refresh-token branch.
        if (isValidToken(widgetToken) && !isTokenExpiringSoon(widgetToken)) {
            return widgetToken;
        } else if (isValidToken(refreshToken)) {
            APIFacade.refreshWidgetAuthToken(refreshToken, "true");
            return refreshToken;
        } else {
            // This also erases services and every widget's selected line, so the configure screen
            // then finds no lines.
            SharedPrefsUtil.INSTANCE.clearAll(context);
            return null;
        }
    }

    private static boolean isValidToken(String token) {
        // Null and empty tokens are rejected before any decoding is attempted.
        return token != null && !token.isEmpty() && !isTokenExpired(token);
    }

    private static boolean isTokenExpired(String token) {
        long differenceSeconds = getSecondsBeforeExpiration(token);
        return differenceSeconds <= 0;
    }

    private static boolean isTokenExpiringSoon(String token) {
        long differenceSeconds = getSecondsBeforeExpiration(token);
        // The range is strictly between 0 and 300 seconds. At 0 or below, isValidToken already
        // rejects the token as expired.
        return differenceSeconds < SECONDS_BEFORE_EXPIRATION_THRESHOLD && differenceSeconds > 0;
    }

    private static long getSecondsBeforeExpiration(String token) {
        String[] split = token.split("\\.");
        String jwtPayload = new String(Base64.decode(split[1], Base64.URL_SAFE));

        long differenceSeconds;
        try {
            JSONObject jwtPayloadJSON = new JSONObject(jwtPayload);

            // "exp" is in seconds, so it is scaled to milliseconds. toSeconds truncates, so 900 ms
            // left gives 0 and counts as expired.
            long expiration = jwtPayloadJSON.getLong("exp") * 1000;
            Date expirationDate = new Date(expiration);
            Date now = new Date();
            differenceSeconds = TimeUnit.MILLISECONDS.toSeconds(expirationDate.getTime() - now.getTime());
        } catch (JSONException e) {
            crashlytics.recordException(e);
            Log.d(TAG, "JSONException " + e);
            // -1 makes an unreadable payload fail both isTokenExpired and isValidToken.
            differenceSeconds = -1;
        }
        return differenceSeconds;
    }
}
