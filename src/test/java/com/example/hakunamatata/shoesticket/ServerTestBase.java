/*
 * Base for Robolectric tests that talk to a WebApiServer over HTTP. Each test starts a server on
 * port 80 and resets the static view-all flag, which lives on the adapter class and would
 * otherwise carry over between tests. saveSettings writes the three settings MainActivity reads;
 * waitFor and click drive the UI, and next and row inspect it. Volley answers arrive on the main
 * looper, which Robolectric runs only when told, so every wait idles it.
 */
package com.example.hakunamatata.shoesticket;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.hakunamatata.shoesticket.adapter.OrderListAdapter;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import webapi.WebApiServer;

/** Each test gets its own stand-in server with fresh data, on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /**
     * Written as the store ID by saveSettings.
     */
    public static final String STORE_1 = "198.51.100.11";
    protected WebApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new WebApiServer(80);
        OrderListAdapter.viewAllTickets = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What SettingsActivity saves for store 1 and the given device. */
    protected static void saveSettings(String phoneID) {
        // The address comes from the server.ip system property, so the test run must set it.
        // MainActivity appends its API paths to this value.
        SettingsPreference.getInstance(RuntimeEnvironment.getApplication()).edit()
                .putString(SettingsPreference.KEY_IPADDRESS, System.getProperty("server.ip"))
                .putString(SettingsPreference.KEY_STOREID, STORE_1)
                .putString(SettingsPreference.KEY_PHONEID, phoneID).apply();
    }

    /** Runs the main looper, where Volley answers, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds in all. Each round advances the looper clock by 20 ms and sleeps 5 ms of
        // real time, so Volley's network threads can finish.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The condition is tested before each round, so one already true returns at once, and
            // one never true fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** Taps the button that shows the text, as android:onClick binds it. */
    protected static void click(Activity activity, String text) {
        // Searches the whole view tree depth-first, whether the views are visible or not. The
        // first button whose text matches exactly is clicked.
        assertTrue(text, clickIn(activity.getWindow().getDecorView(), text));
    }

    private static boolean clickIn(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            // performClick returns false when the button has no click handler; the search then
            // moves on to later views.
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickIn(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static Intent next(Activity activity) {
        // Each call removes and returns the next intent the activity started, or null when none is
        // left.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, such as
        // one scrolled off, and this line then throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
