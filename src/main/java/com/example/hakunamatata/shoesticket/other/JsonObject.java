/*
 * A JSONObject whose getString trims leading and trailing whitespace from returned values.
 */
package com.example.hakunamatata.shoesticket.other;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObject extends JSONObject {
    @Override
    public String getString(String name) throws JSONException {
        return super.getString(name).trim();
    }
}
