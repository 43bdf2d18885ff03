/*
 * Listens for connectivity-change broadcasts and, once the attached NetworkInfo reports a
 * connected network and the SP_UPDATE preference is true, broadcasts the widget update action so
 * the widget can refresh. A no-connectivity flag in the same intent is only logged.
 */
package com.talnovik.pepephone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talnovik.pepephone.utils.CLog;
import com.talnovik.pepephone.utils.Constants;
import com.talnovik.pepephone.utils.Utils;
import com.talnovik.pepephone.widget.PepephoneWidget;

public class NetworkStateReceiver extends BroadcastReceiver implements Constants {

    @Override
    public void onReceive(Context context, Intent intent) {
        CLog.d("Network connectivity change");
        if(intent.getExtras() != null) {
            NetworkInfo ni=(NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
            if(ni!=null && ni.getState()==NetworkInfo.State.CONNECTED) {
                CLog.i("Network " + ni.getTypeName() + " connected");
                // SP_UPDATE defaults to false, so no widget update is sent until that preference
                // has been stored as true.
                if (Utils.getPrefs(context).getBoolean(SP_UPDATE, false) == true) {
                	Intent i = new Intent(PepephoneWidget.ACTION_WIDGET_UPDATE);
                	context.sendBroadcast(i);
                }
			}
        }
        if(intent.getExtras() != null && intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
            CLog.d("There's no network connectivity");
        }
    }
}
