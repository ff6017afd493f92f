/*
 * Reads app settings from the private preferences file named "SETTINGS". Each getter loads that
 * file again through the given Context, keeps the handle in the shared static field, and returns
 * one value. String settings fall back to the text "null" and the integer setting to -1 when
 * nothing is stored. The key constants are public, so other code can write values through
 * getInstance under the same names.
 */
package com.example.hakunamatata.shoesticket.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPreference {

    private static final String KEY_SETTINGS    = "SETTINGS";
    public  static final String KEY_IPADDRESS   = "IPADDRESS";
    public  static final String KEY_IPADDRESSID = "IPADDRESSID";
    public  static final String KEY_STOREID     = "STOREID";
    public  static final String KEY_PHONEID     = "PHONEID";
    public  static final String KEY_SCANTYPE    = "SCANTYPE";
    public  static final String KEY_AUTOSTART   = "AUTOSTART";
    public  static final String VALUE_CAMERA    = "camera";
    public  static final String VALUE_BARCODE   = "barocde";

    /**
     * This field is overwritten by every method, so it holds the preferences from the most recent
     * Context passed in; getters never depend on an earlier call.
     */
    public static SharedPreferences sharedPreferences;

    /**
     * Returns the same preferences the getters read, so callers can edit them under the public
     * keys.
     */
    public static SharedPreferences getInstance(Context context){
        return sharedPreferences = context.getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE);
    }

    public static String getIPAddress(Context context){
        sharedPreferences = context.getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE);
        return "http://" + sharedPreferences.getString(KEY_IPADDRESS, "null");
    }

    public static int getIPAddressID(Context context){
        sharedPreferences = context.getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE);
        // -1 is returned when no id has been saved.
        return sharedPreferences.getInt(KEY_IPADDRESSID, -1);
    }

    public static String getPhoneID(Context context){
        sharedPreferences = context.getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_PHONEID, "null");
    }

    public static String getScanType(Context context){
        sharedPreferences = context.getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_SCANTYPE, "null");
    }

    public static String getStoreID(Context context){
        sharedPreferences = context.getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_STOREID, "null");
    }
}
