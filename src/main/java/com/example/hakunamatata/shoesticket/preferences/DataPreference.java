/*
 * Opens the private SharedPreferences file named by KEY_DATA. Callers read and write it directly,
 * as MainActivity does with KEY_EMPTYPE after each successful ticket load.
 */
package com.example.hakunamatata.shoesticket.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Data the server hands the app, such as the employee type, kept apart from the settings.
 */
public class DataPreference {

    private static final String KEY_DATA     = "DATA";
    public  static final String KEY_EMPTYPE  = "EMPTYPE";

    public static SharedPreferences getInstance(Context context){
        return context.getSharedPreferences(KEY_DATA, Context.MODE_PRIVATE);
    }
}
