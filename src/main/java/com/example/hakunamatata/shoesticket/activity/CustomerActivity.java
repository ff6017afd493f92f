/*
 * Collects a customer name and a search text, then opens either SearchStyleCodeActivity for a text
 * search or ShoesListActivity for a barcode lookup, with both values as extras. When the screen is
 * started with a product barcode extra, it refills the fields, keeps the barcode and shows the
 * place-order button. btnPlaceOrder then posts a CreateTicket form through the shared Volley
 * queue. On a "Success" reply it returns to the existing MainActivity. A NetworkBroadcastReceiver
 * is active only between onResume and onPause.
 */
package com.example.hakunamatata.shoesticket.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.hakunamatata.shoesticket.CommonFunctions;
import com.example.hakunamatata.shoesticket.R;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;
import com.example.hakunamatata.shoesticket.receivers.NetworkBroadcastReceiver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sales person's screen for one customer: starts a search by text or by barcode and, once
 * ShoesListActivity hands back the picked shoe's barcode, places the order as a ticket.
 */
public class CustomerActivity extends AppCompatActivity {
    private static final String TAG = "CustomerActivity";
    private NetworkBroadcastReceiver networkBroadcastReceiver;
    EditText et_custname, et_search;
    /**
     * Empty unless onCreate took a barcode extra. It is sent as ProductBarcode, and the shown code
     * makes the place-order button visible only in the branch that sets it.
     */
    String barcode = "";
    private ProgressDialog mprogress;
    /**
     * Form field names that the CreateTicket endpoint reads; the request's getParams fills them.
     */
    private String POSTPARAM_STOREID = "StoreID",
            POSTPARAM_PHONEID = "PhoneID",
            POSTPARAM_CUSTOMERNAME = "CustomerName",
            POSTPARAM_BARCODE = "ProductBarcode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);
        networkBroadcastReceiver = new NetworkBroadcastReceiver();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Customer");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        // setSupportActionBar must run first, or getSupportActionBar returns null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mprogress = new ProgressDialog(this);
        // Neither back nor a touch outside closes the dialog, so only the two request listeners
        // dismiss it.
        mprogress.setCanceledOnTouchOutside(false);
        mprogress.setCancelable(false);
        mprogress.setMessage("Please wait...");

        et_custname = findViewById(R.id.et_custname);
        et_search = findViewById(R.id.et_search);

        // Started from ShoesListActivity with the picked shoe: the order can be placed.
        Bundle extras = getIntent().getExtras();
        // Both checks are needed: getExtras is null for a plain start from MainActivity's menu,
        // and extras without the barcode key leave the screen in search mode.
        if (extras != null && extras.getString(ShoesListActivity.KEY_PRODUCTBAROCDE) != null) {
            barcode = extras.getString(ShoesListActivity.KEY_PRODUCTBAROCDE);
            // The "custname" key matches the one startSearch puts on its outgoing intent.
            et_custname.setText(extras.getString("custname"));
            et_search.setText(barcode);
            findViewById(R.id.btn_placeorder).setVisibility(View.VISIBLE);
        }
    }

    public void btnSearch(View view) {
        // The text search screen; startSearch adds the search text and the customer name.
        startSearch(new Intent(this, SearchStyleCodeActivity.class));
    }

    /**
     * The same trimmed field text is sent twice, once as the barcode extra here and once as
     * SEARCHSTRING in startSearch.
     */
    public void btnBarcode(View view) {
        // A barcode scanner types the barcode into the search field.
        startSearch(new Intent(this, ShoesListActivity.class)
                .putExtra(ShoesListActivity.KEY_PRODUCTBAROCDE, et_search.getText().toString().trim()));
    }

    /**
     * Validates in a fixed order: customer name, then search text, then connectivity. Only the
     * first failing message is shown, and the intent starts only when all three pass.
     */
    private void startSearch(Intent intent) {
        String custname = et_custname.getText().toString().trim();
        String searchString = et_search.getText().toString().trim();
        if (custname.isEmpty()) {
            Toast.makeText(this, "Please enter customer name", Toast.LENGTH_SHORT).show();
        } else if (searchString.isEmpty()) {
            Toast.makeText(this, "Please enter search text or barcode", Toast.LENGTH_SHORT).show();
        } else if (!CommonFunctions.isConnected(this)) {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        } else {
            intent.putExtra("SEARCHSTRING", searchString);
            intent.putExtra("custname", custname);
            startActivity(intent);
        }
    }

    public void btnPlaceOrder(View view) {
        // Only the customer name is checked here; the barcode was fixed when the screen opened.
        if (et_custname.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please enter customer name", Toast.LENGTH_SHORT).show();
        } else if (CommonFunctions.isConnected(this)) {
            // Shown before the request is queued; both the success and the error listener dismiss
            // it.
            mprogress.show();
            createTicket(et_custname.getText().toString().trim());
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the ticket as a URL-encoded form; the path is appended to the saved server address
     * that SettingsPreference.getIPAddress returns.
     */
    private void createTicket(final String custname) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, SettingsPreference.getIPAddress(this)
                + "/QuikKixAPP/api/Ticket/CreateTicket/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mprogress.dismiss();
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            // A reply whose Message is anything else closes the dialog and changes
                            // nothing, with no toast. A non-JSON reply, or one without Message,
                            // ends in the catch.
                            if (new JSONObject(response).getString("Message").equals("Success")) {
                                Toast.makeText(CustomerActivity.this, "Ticket created successfully", Toast.LENGTH_SHORT).show();
                                // Back to the ticket list, closing the search screens above it.
                                Intent intent = new Intent(CustomerActivity.this, MainActivity.class);
                                // CLEAR_TOP finishes every activity above an existing
                                // MainActivity, and SINGLE_TOP reuses that instance instead of
                                // creating a new one. Its onResume then reloads the tickets, so
                                // the new ticket appears.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only logged: the user sees the dialog close with no message.
                        Log.e(TAG, "onErrorResponse: " + error.getMessage());
                        mprogress.dismiss();
                    }
                }
        ) {

            @Override
            public String getBodyContentType() {
                // Matches the form encoding Volley uses for the getParams map in the body.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(POSTPARAM_STOREID, SettingsPreference.getStoreID(CustomerActivity.this));
                params.put(POSTPARAM_PHONEID, SettingsPreference.getPhoneID(CustomerActivity.this));
                params.put(POSTPARAM_CUSTOMERNAME, custname);
                params.put(POSTPARAM_BARCODE, barcode);
                return params;
            }
        };
        CommonFunctions.getRequestQueue(this).add(stringRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_placeorder, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up and the cancel item both just close this screen, dropping whatever was typed.
            case android.R.id.home:
            case R.id.item_cancel:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter mIFNetwork = new IntentFilter();
        mIFNetwork.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with the unregister in onPause, so the receiver runs only while the screen is in
        // front. Unregistering a receiver that was never registered throws, so the two calls must
        // stay in these lifecycle methods.
        registerReceiver(networkBroadcastReceiver, mIFNetwork);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkBroadcastReceiver);
    }
}
