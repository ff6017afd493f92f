/*
 * Static helpers that the activities and the network receiver call. One is a lazily built Volley
 * queue shared by every request, and another is the connectivity check each screen runs before
 * sending. The rest are an IPv4 format check and a one-line vertical list setup. The queue lives
 * in a static field, so it outlives any single screen.
 */
package com.example.hakunamatata.shoesticket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Small helpers shared by the screens and adapters.
 */
public class CommonFunctions {
    /**
     * Null until the first getRequestQueue call. No lock guards the check and the assignment; the
     * callers shown all run on the main thread.
     */
    private static RequestQueue requestQueue;

    /**
     * The one request queue of the app, so its dispatcher threads are started once and not for
     * every request.
     */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // Built from the application context, not the passed activity, so this static field
            // keeps no closed screen alive.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network at all, because getActiveNetworkInfo returns null,
        // and also while the active one is still connecting.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True for a dotted IPv4 address: four parts of 0 to 255.
     */
    public static boolean isValidIP(String ipAddress) {
        if (ipAddress == null || !ipAddress.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return false;
        }
        for (String part : ipAddress.split("\\.")) {
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    public static void setVerticalRecyclerView(Context context, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }
}
