/*
 * Holds one phone line's number and display alias, and builds the list of lines from a stored
 * services JSON string. parseLinesFromServices reads the "mobile" array and keeps only entries
 * whose status is "A" and whose product type is "MOVIL". A missing alias becomes the empty string.
 * Parse errors are recorded in Crashlytics and logged rather than thrown: a malformed document
 * yields an empty list, and a failure partway through the array keeps the lines already added.
 */
package com.talnovik.pepephone.widget.config;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Line implements Serializable {

    private static final String TAG = Line.class.getName();
    private static final String MSISDN_JSON_KEY = "msisdn";
    private static final String ALIAS_JSON_KEY = "alias";
    private static final String PRODUCT_TYPE_JSON_KEY = "productType";
    private static final String STATUS_JSON_KEY = "status";
    private static final String MOBILE_JSON_KEY = "mobile";
    /**
     * Fetched once when the class loads and used only to record parse failures.
     */
    private static final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    private String msisdn;
    private String alias;

    /**
     * Empty-string defaults keep both getters non-null for instances built without data.
     */
    public Line() {
        this.msisdn = "";
        this.alias = "";
    }

    public Line(String msisdn, String alias) {
        this.msisdn = msisdn;
        this.alias = alias;
    }

    public String getMsisdn() {
        return this.msisdn;
    }

    public String getAlias() {
        return this.alias;
    }

    /**
     * Example: {"mobile":[{"msisdn":"600111222","status":"A","productType":"MOVIL"}]} yields one
     * Line with alias "". If an entry lacks msisdn, status or productType, the loop stops there:
     * earlier lines are returned and later ones are skipped. The result is never null.
     */
    public static ArrayList<Line> parseLinesFromServices(String servicesAsString) {
        JSONObject servicesAsJson = null;
        try {
            servicesAsJson = new JSONObject(servicesAsString);
        } catch (JSONException e) {
            crashlytics.recordException(e);
            Log.d(TAG, "JSONException " + e.getMessage());
        }

        ArrayList<Line> lines = new ArrayList<>();
        // servicesAsJson stays null only when the string was not a JSON object, and then the empty
        // list is returned.
        if (servicesAsJson != null) {
            try {
                // A document without "mobile" is accepted and yields no lines.
                if (servicesAsJson.has(MOBILE_JSON_KEY)) {
                    JSONArray mobileAccounts = servicesAsJson.getJSONArray(MOBILE_JSON_KEY);
                    for (int i = 0; i < mobileAccounts.length(); i++) {
                        JSONObject currentAccount = mobileAccounts.getJSONObject(i);
                        String msisdn = currentAccount.getString(MSISDN_JSON_KEY);
                        String status = currentAccount.getString(STATUS_JSON_KEY);
                        String productType = currentAccount.getString(PRODUCT_TYPE_JSON_KEY);

                        if (status.equals("A") /* Active line */ && productType.equals("MOVIL")) {
                            Log.d(TAG, "Active line " + msisdn);
                            // The alias is optional, and an absent one becomes "", which
                            // LineAdapter shows as the number alone.
                            String alias = currentAccount.has(ALIAS_JSON_KEY) ? currentAccount.getString(ALIAS_JSON_KEY) : "";
                            lines.add(new Line(msisdn, alias));
                        }
                    }
                }
            } catch (JSONException | NullPointerException e) {
                crashlytics.recordException(e);
                Log.d(TAG, Objects.requireNonNull(e.getMessage()));
            }
        }
        return lines;
    }
}
