/*
 * Checks that JsonObject.getString trims spaces and the newline around a stored value, so "
 * Runner 5 \n" reads back as "Runner 5".
 */
package com.example.hakunamatata.shoesticket.other;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JsonObjectTest {

    @Test
    public void getStringTrimsTheStoredString() throws Exception {
        JsonObject json = new JsonObject();
        json.put("ShoeName", "  Runner 5 \n");
        assertEquals("Runner 5", json.getString("ShoeName"));
    }
}
