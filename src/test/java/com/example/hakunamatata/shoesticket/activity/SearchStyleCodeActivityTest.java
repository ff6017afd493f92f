/*
 * Opens SearchStyleCodeActivity with the search text "r" and checks the style codes its spinner
 * lists for the saved store, the refusal with no pick, and the intent that opens the shoe list. A
 * second test shows that a screen recreated after a failed request asks the server again.
 */
package com.example.hakunamatata.shoesticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.Spinner;

import com.example.hakunamatata.shoesticket.R;
import com.example.hakunamatata.shoesticket.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webapi.WebApiServer;

public class SearchStyleCodeActivityTest extends ServerTestBase {

    private static ActivityController<SearchStyleCodeActivity> open() {
        // The extras the customer screen puts on its intent: the search text and the customer
        // name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchStyleCodeActivity.class)
                .putExtra("SEARCHSTRING", "r").putExtra("custname", "Ann");
        return Robolectric.buildActivity(SearchStyleCodeActivity.class, intent).setup();
    }

    @Test
    public void listsTheStoresMatchingStyleCodesAndOpensThePickedOne() throws Exception {
        saveSettings("SALES-1");
        SearchStyleCodeActivity activity = open().get();
        Spinner styles = activity.findViewById(R.id.spinnerStyleCode);
        waitFor(() -> styles.getAdapter() != null);
        // Store 2's TH300 matches "r" too, but is not this store's.
        assertEquals(3, styles.getCount());
        assertEquals("AR100", styles.getItemAtPosition(1));
        assertEquals("CC200", styles.getItemAtPosition(2));

        click(activity, "Search");
        // Position 0 is the prompt, so Search refuses it and starts nothing.
        assertEquals("Please select style code", ShadowToast.getTextOfLatestToast());
        assertNull(next(activity));

        styles.setSelection(2);
        click(activity, "Search");
        Intent shoes = next(activity);
        assertEquals(ShoesListActivity.class.getName(), shoes.getComponent().getClassName());
        assertEquals("r", shoes.getStringExtra("SEARCHSTRING"));
        assertEquals("Ann", shoes.getStringExtra("custname"));
        // A style search passes an empty barcode alongside the chosen style code.
        assertEquals("", shoes.getStringExtra("barcode"));
        assertEquals("CC200", shoes.getStringExtra("style"));
    }

    @Test
    public void aScreenRecreatedBeforeTheStyleCodesCameAsksAgain() throws Exception {
        saveSettings("SALES-1");
        // With the server stopped, the first request fails. The progress dialog closing marks the
        // end of that attempt.
        server.stop();
        ActivityController<SearchStyleCodeActivity> controller = open();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A new server on the same port is seeded afresh. The recreated screen must request the
        // style codes again instead of keeping the failed result.
        server = new WebApiServer(80);
        Spinner styles = controller.recreate().get().findViewById(R.id.spinnerStyleCode);
        waitFor(() -> styles.getAdapter() != null);
        assertEquals(3, styles.getCount());
    }
}
