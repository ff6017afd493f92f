/*
 * Reacts to each connectivity broadcast by reading the current state through
 * CommonFunctions.isConnected and toasting only when offline. Regaining a connection shows nothing
 * and reloads no list.
 */
package com.example.hakunamatata.shoesticket.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.example.hakunamatata.shoesticket.CommonFunctions;

/**
 * Registered by each screen for connectivity changes; tells the user when the connection is gone.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's extras are ignored and the state is read fresh. A broadcast for one network
        // dropping while another is still active therefore shows no toast.
        if (!CommonFunctions.isConnected(context)) {
            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }
}
