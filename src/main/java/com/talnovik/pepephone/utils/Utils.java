/*
 * Provides stateless static helpers shared across the app: localized month names, a blocking
 * API-problem dialog, phone number digit grouping, connectivity and screen size queries, an exit
 * route through the Exit activity, toasts, stream buffering, and notification building, updating
 * and cancelling. It also returns the app's private SharedPreferences file, the same store
 * NetworkStateReceiver reads SP_UPDATE from.
 */
package com.talnovik.pepephone.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.activities.Exit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormatSymbols;

public class Utils implements Constants {
	
	public static String getMesLetras(int mes, Context ctx) {
		// Converts to a string and delegates, so both overloads share the same mapping.
		return getMesLetras("" + mes, ctx);
	}
	
	public static String getMesLetras(String mes, Context ctx) {
		// mes is 1-based: "3" becomes index 2, which is March. Numbers outside 1–12 fall through
		// to the January default, and a non-numeric string throws NumberFormatException.
		int mesInt = Integer.parseInt(mes) - 1;
		int monthId = R.string.mes_enero;
		switch(mesInt) {
			case 0:
				monthId = R.string.mes_enero;
				break;
			case 1:
				monthId = R.string.mes_febrero;
				break;
			case 2:
				monthId = R.string.mes_marzo;
				break;
			case 3:
				monthId = R.string.mes_abril;
				break;
			case 4:
				monthId = R.string.mes_mayo;
				break;
			case 5:
				monthId = R.string.mes_junio;
				break;
			case 6:
				monthId = R.string.mes_julio;
				break;
			case 7:
				monthId = R.string.mes_agosto;
				break;
			case 8:
				monthId = R.string.mes_septiembre;
				break;
			case 9:
				monthId = R.string.mes_octubre;
				break;
			case 10:
				monthId = R.string.mes_noviembre;
				break;
			case 11:
				monthId = R.string.mes_diciembre;
				break;
		}
		return ctx.getResources().getString(monthId);
	}


	public static void showApiProblem(Context ctx) {
		showApiProblem(ctx, null);
	}

	public static void showApiProblem(Context ctx, final Runnable runnable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(R.string.api_problem);
        // The dialog is not cancelable, so it closes only through OK. The runnable, if given, runs
        // before the dismiss call.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (runnable != null) {
                    runnable.run();
                }
                dialog.dismiss();
            }
        });
        builder.show();
	}
	
	// Método que formatea un número de teléfono separado por espacios
	public static String formatTelNumber(String tel) {

		String telFormateado = null;
		try {
			DecimalFormatSymbols d = new DecimalFormatSymbols();
			// %,d groups digits by thousands in the default locale, and the locale's grouping
			// separator is then replaced by a space. For example, 600123456 becomes 600 123 456. A
			// leading '+' or leading zeros are lost in parsing. A non-numeric input is returned
			// unchanged.
			telFormateado = String.format("%,d", Long.parseLong(tel.trim()));
			telFormateado = telFormateado.replace(d.getGroupingSeparator(), ' ');
		} catch (Exception e) {
			CLog.w("Utils.formatTelNumber(" + tel + "): " + e.getLocalizedMessage());
			telFormateado = tel;
		}
		return telFormateado;
	}
	
	/**
	 *  Indica si hay acceso a internet o no.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
	    ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // getActiveNetworkInfo returns null when there is no default network, which is treated as
	    // unavailable.
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	
	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Activity activity) {
		WindowManager w = activity.getWindowManager();
		Display display = w.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width = display.getWidth();  // deprecated
		return width;
	}

	@SuppressWarnings("deprecation")
	public static int getScreenHeight(Activity activity) {
		WindowManager w = activity.getWindowManager();
		Display display = w.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int height = display.getHeight();  // deprecated
		return height;
	}

	public static void killApp(Context ctx) {
		Intent intent = new Intent(ctx, Exit.class);
		// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing Exit instance in the
		// task before delivering this intent to it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(INTENT_EXIT_APP, true);
		ctx.startActivity(intent);
	}
	
	public static void showToastLong(String text, Context ctx) {
		Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
	}
	
	public static void showToastShort(String text, Context ctx) {
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}


    public static byte[] convertInputStreamToByteArray (InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data = new byte[16384];
        int nRead;

        // Copies the stream in 16 KB chunks until read returns -1. The input stream is not closed
        // here, so that stays with the caller.
        while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
            bos.write(data, 0, nRead);
        }

        bos.flush();

        return bos.toByteArray();
    }


    public static Notification getNotification(Context ctx, Intent newIntent, String title, String text, int id) {
        CharSequence from = title;
        CharSequence message = text;
        // Request code 0 with no flags returns an existing matching PendingIntent if there is one.
        // Intent equality ignores extras, so the extras of a previously created one are kept.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, newIntent, 0);
        Notification noty = new Notification.Builder(ctx).setSmallIcon(R.drawable.icon).setTicker(from).setWhen(System.currentTimeMillis())
                .setContentTitle(from).setContentText(message).setContentIntent(contentIntent).build();
        return noty;
    }

    public static void updateNotification(Context ctx, Notification notification, int id_notification, String title, String text, Intent newIntent) {
        NotificationManager mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // This uses the same request code 0 and flags as getNotification, so the same
        // PendingIntent reuse applies here.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,newIntent, 0);
        // Rebuilds the notification passed in and reposts it under the same id, replacing what is
        // on screen.
        notification = Notification.Builder.recoverBuilder(ctx, notification).setContentTitle(title).setContentText(text).setContentIntent(contentIntent).build();
        mNotificationManager.notify(id_notification, notification);
    }

    public static void cancelNotification(Context ctx, int id_notification) {
        NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification previously posted under this id, if one is showing.
        notificationManager.cancel(id_notification);
    }

    public static SharedPreferences getPrefs(Context context) {
        // The file is named pepephoneprefs and opened in MODE_PRIVATE. Every SP_ key in Constants
        // lives in this single file.
        return context.getSharedPreferences("pepephoneprefs", Context.MODE_PRIVATE);
    }
}
