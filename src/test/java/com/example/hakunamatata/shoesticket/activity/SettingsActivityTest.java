/*
 * Tests SettingsActivity: choosing a store from the list or typing an address, saving to
 * SettingsPreference, showing the saved values again, and refusing to save with no device ID, a
 * bad address or no connection. openSettings waits for the store spinner's adapter, because the
 * store list comes from the server.
 */
package com.example.hakunamatata.shoesticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.hakunamatata.shoesticket.R;
import com.example.hakunamatata.shoesticket.ServerTestBase;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webapi.WebApiServer;

public class SettingsActivityTest extends ServerTestBase {

    private static SettingsActivity openSettings() throws InterruptedException {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        waitFor(() -> ((Spinner) activity.findViewById(R.id.spinnerIPAddress)).getAdapter() != null);
        return activity;
    }

    /**
     * Fills the address field and the device ID field, either of which may be left empty.
     */
    private static void type(SettingsActivity activity, String address, String deviceID) {
        ((EditText) activity.findViewById(R.id.et_ipaddress)).setText(address);
        ((EditText) activity.findViewById(R.id.et_phoneid)).setText(deviceID);
    }

    @Test
    public void aStoreFromTheListIsSavedAndShownAgain() throws Exception {
        SettingsActivity activity = openSettings();
        Spinner stores = activity.findViewById(R.id.spinnerIPAddress);
        // The list has a leading entry at position 0 plus the server's two stores.
        assertEquals(3, stores.getCount());
        assertEquals("City Centre", stores.getItemAtPosition(1));
        stores.setSelection(1);
        TextView selected = activity.findViewById(R.id.tv_selectedIP);
        waitFor(() -> selected.getVisibility() == View.VISIBLE);
        // Choosing a store shows that store's IP address under the spinner.
        assertEquals(STORE_1, selected.getText().toString());
        type(activity, "", "SALES-1");
        activity.findViewById(R.id.radioBarcode).performClick();
        click(activity, "Save");

        SharedPreferences settings = SettingsPreference.getInstance(activity);
        // An empty typed address saves the server.ip system property as IPADDRESS, while STOREID
        // takes the chosen store's address.
        assertEquals(System.getProperty("server.ip"), settings.getString("IPADDRESS", null));
        assertEquals(1, settings.getInt("IPADDRESSID", 0));
        assertEquals(STORE_1, settings.getString("STOREID", null));
        assertEquals("SALES-1", settings.getString("PHONEID", null));
        // "barocde" is the exact value the code stores for the barcode scan type.
        assertEquals("barocde", settings.getString("SCANTYPE", null));
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        SettingsActivity again = openSettings();
        // Opening the screen again restores the spinner position from IPADDRESSID, along with the
        // device ID and the scan type.
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinnerIPAddress)).getSelectedItemPosition());
        assertEquals(STORE_1, ((TextView) again.findViewById(R.id.tv_selectedIP)).getText().toString());
        assertEquals("SALES-1", ((EditText) again.findViewById(R.id.et_phoneid)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.radioBarcode)).isChecked());
    }

    @Test
    public void aTypedAddressWinsOverTheList() throws Exception {
        SettingsActivity activity = openSettings();
        ((Spinner) activity.findViewById(R.id.spinnerIPAddress)).setSelection(2);
        waitFor(() -> activity.findViewById(R.id.tv_selectedIP).getVisibility() == View.VISIBLE);
        type(activity, "127.0.0.1", "STORE-1");
        click(activity, "Save");

        assertEquals("127.0.0.1", SettingsPreference.getIPAddress(activity).replace("http://", ""));
        assertEquals(-1, SettingsPreference.getIPAddressID(activity));
        assertEquals("198.51.100.12", SettingsPreference.getStoreID(activity));
        // The barcode radio was never tapped, so camera is saved.
        assertEquals("camera", SettingsPreference.getScanType(activity));
        SettingsActivity again = openSettings();
        // Because IPADDRESSID is -1, the reopened spinner stays on position 0 and the typed
        // address shows again.
        assertEquals(0, ((Spinner) again.findViewById(R.id.spinnerIPAddress)).getSelectedItemPosition());
        assertEquals("127.0.0.1", ((EditText) again.findViewById(R.id.et_ipaddress)).getText().toString());
    }

    @Test
    public void saveRefusesNoDeviceABadAddressAndNoConnection() throws Exception {
        SettingsActivity activity = openSettings();
        type(activity, "127.0.0.1", "");
        click(activity, "Save");
        // The device ID is checked first: a valid address with no device ID is refused for the
        // device.
        assertEquals("Please enter DeviceID", ShadowToast.getTextOfLatestToast());
        type(activity, "127.0.0", "STORE-1");
        click(activity, "Save");
        // An address with only three parts is refused.
        assertEquals("Invalid IP address", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ShadowToast.reset();
        // The connectivity broadcast with no active network produces exactly one toast. Resetting
        // first makes that count start from zero.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        type(activity, "127.0.0.1", "STORE-1");
        click(activity, "Save");
        // Save adds a second no-connection toast instead of saving.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());

        // None of the refusals wrote an address, and the screen stays open.
        assertFalse(SettingsPreference.getInstance(activity).contains("IPADDRESS"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withNoStoreListTheScreenSurvivesARecreateAsksAgainAndSaveRefusesAnEmptyAddress() throws Exception {
        server.stop();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // With the server stopped, the store request fails, and the closing dialog marks the end
        // of that attempt.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        SettingsActivity activity = controller.recreate().get();
        // The recreated screen survives with no store list, so its spinner has no adapter.
        assertEquals(null, ((Spinner) activity.findViewById(R.id.spinnerIPAddress)).getAdapter());
        type(activity, "127.0.0.1", "STORE-1");
        click(activity, "Save");
        // Without a store list, Save answers "Invalid IP address" even for a well-formed typed
        // address.
        assertEquals("Invalid IP address", ShadowToast.getTextOfLatestToast());
        assertFalse(SettingsPreference.getInstance(activity).contains("IPADDRESS"));

        server = new WebApiServer(80);
        // With a server back on the port, a further recreate requests the store list again.
        Spinner stores = controller.recreate().get().findViewById(R.id.spinnerIPAddress);
        waitFor(() -> stores.getAdapter() != null);
    }

    /**
     * Adds one character at a time, so the field handles each keystroke as it would during typing,
     * unlike one setText of the whole string. It returns what the field holds afterwards.
     */
    private static String typeKeys(EditText field, String keys) {
        field.setText("");
        for (char key : keys.toCharArray()) {
            field.append(String.valueOf(key));
        }
        return field.getText().toString();
    }

    @Test
    public void addressFieldPutsInDotsAndRefusesPartsOver255() {
        EditText field = Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.et_ipaddress);
        // The dots are inserted automatically: "192" fills a part, so the next "1" starts a new
        // part, giving "192.1". The same happens after "168".
        assertEquals("192.168.1", typeKeys(field, "1921681"));
        // A third digit that would make a part 256 is dropped, leaving "25".
        assertEquals("25", typeKeys(field, "256"));
        assertEquals("1.2.3.255", typeKeys(field, "1.2.3.2551"));
    }
}
