/*
 * Tests ShoesListActivity: the rows a style-code or barcode search lists for the saved store, how
 * a row opens the customer screen only when it has stock, and how the quantity text is read.
 * Further tests cover a repeated request after a recreate and the screen's uncaught-exception
 * handler. open waits for the expected rows and then checks that the progress view has gone.
 */
package com.example.hakunamatata.shoesticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.hakunamatata.shoesticket.R;
import com.example.hakunamatata.shoesticket.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import webapi.WebApiServer;

public class ShoesListActivityTest extends ServerTestBase {

    private static RecyclerView open(Intent intent, int rows) throws InterruptedException {
        ShoesListActivity activity = Robolectric.buildActivity(ShoesListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerSearchShoe);
        waitFor(() -> list.getChildCount() == rows);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_view).getVisibility());
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Intent styleSearch() {
        return new Intent(RuntimeEnvironment.getApplication(), ShoesListActivity.class)
                .putExtra("SEARCHSTRING", "r").putExtra("custname", "Ann").putExtra("barcode", "")
                .putExtra("style", "AR100");
    }

    @Test
    public void styleCodeRowsOpenTheCustomerScreenOnlyWithStock() throws Exception {
        saveSettings("SALES-1");
        RecyclerView list = open(styleSearch(), 2);
        ShoesListActivity activity = (ShoesListActivity) list.getContext();
        assertEquals("Air Runner", text(row(list, 0), R.id.tv_shoename));
        assertEquals("AR100", text(row(list, 0), R.id.tv_stylename));
        // The quantity comes from shoe 1's Quantity field, 5.
        assertEquals("Stock available : 5", text(row(list, 0), R.id.tv_quantity));

        row(list, 1).performClick();
        // Row 1 is shoe 2, whose quantity is 0, so no customer screen opens.
        assertEquals("No stock available", ShadowToast.getTextOfLatestToast());
        assertNull(next(activity));
        row(list, 0).performClick();
        Intent customer = next(activity);
        assertEquals(CustomerActivity.class.getName(), customer.getComponent().getClassName());
        // The customer screen receives shoe 1's third barcode, 89000103, and the customer name
        // carried over from the search.
        assertEquals("89000103", customer.getStringExtra("barcode"));
        assertEquals("Ann", customer.getStringExtra("custname"));
    }

    @Test
    public void aDecimalQuantityCountsAsStockAndAnEmptyOneAsNone() throws Exception {
        saveSettings("SALES-1");
        // "5.0" must still count as stock and an empty quantity as none. Both rows keep their
        // positions, because only their quantities change.
        server.find(server.shoes, "ID", "1").put("Quantity", "5.0");
        server.find(server.shoes, "ID", "2").put("Quantity", "");
        RecyclerView list = open(styleSearch(), 2);
        ShoesListActivity activity = (ShoesListActivity) list.getContext();
        row(list, 1).performClick();
        assertEquals("No stock available", ShadowToast.getTextOfLatestToast());
        assertNull(next(activity));
        row(list, 0).performClick();
        assertEquals(CustomerActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void aScreenRecreatedBeforeTheListCameAsksAgain() throws Exception {
        saveSettings("SALES-1");
        server.stop();
        ActivityController<ShoesListActivity> controller = Robolectric.buildActivity(ShoesListActivity.class, styleSearch()).setup();
        // With the server stopped, the request fails and the progress view hides.
        waitFor(() -> controller.get().findViewById(R.id.progress_view).getVisibility() == View.GONE);
        // After a new server starts on the port, the recreated screen must request the list again
        // and show both AR100 rows.
        server = new WebApiServer(80);
        RecyclerView list = controller.recreate().get().findViewById(R.id.recyclerSearchShoe);
        waitFor(() -> list.getChildCount() == 2);
    }

    @Test
    public void aBarcodeFromTheCustomerScreenListsTheScannedShoe() throws Exception {
        saveSettings("SALES-1");
        CustomerActivity customer = Robolectric.setupActivity(CustomerActivity.class);
        ((EditText) customer.findViewById(R.id.et_custname)).setText("Ann");
        ((EditText) customer.findViewById(R.id.et_search)).setText("89000302");
        // The Barcode button starts the shoe list directly from the customer screen. The next
        // intent is that list.
        click(customer, "Barcode");
        RecyclerView list = open(next(customer), 1);
        assertEquals("Court Classic", text(row(list, 0), R.id.tv_shoename));
        assertEquals("Color code : RED", text(row(list, 0), R.id.tv_color));
    }

    @Test
    public void itsExceptionHandlerLogsAndHandsOn() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before setup, so the activity's handler finds this one as the handler to pass
        // crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
        try {
            Robolectric.setupActivity(ShoesListActivity.class);
            RuntimeException crash = new RuntimeException("crash");
            // Calling the current default handler directly runs the activity's handler without
            // crashing the test thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), handedOn);
            // The crash reaches the earlier handler once and is also logged with the tag
            // ExceptionHandler.
            assertTrue(ShadowLog.getLogsForTag("ExceptionHandler").stream().anyMatch(log -> log.throwable == crash));
        } finally {
            // Restores the handler from before the test, so that later tests do not inherit the
            // activity's handler.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
