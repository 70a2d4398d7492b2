package com.beldalia.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beldalia.activities.MyActivity;

/**
 * Tells the sign-in screen's banner whether the device is connected, on each connectivity change.
 */
public class NetworkDetected extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        MyActivity.dialog(info != null && info.isConnected());
    }
}
