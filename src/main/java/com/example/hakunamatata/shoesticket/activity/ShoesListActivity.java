/*
 * Shows the shoes that match a scanned barcode or a style-code search, fetched from the store
 * server, and opens the customer screen for a chosen shoe that has stock. onCreate reads the
 * search terms from the launching intent and picks one of two POST requests, or replays a saved
 * response after recreation. Both requests share one response path: parseJson turns the reply into
 * SearchShoeData rows in a shared list and attaches the adapter. The raw reply is kept in
 * jsonShoeList for onSaveInstanceState. A connectivity receiver is registered only between
 * onResume and onPause.
 */
package com.example.hakunamatata.shoesticket.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.hakunamatata.shoesticket.CommonFunctions;
import com.example.hakunamatata.shoesticket.R;
import com.example.hakunamatata.shoesticket.adapter.SearchShoeAdapter;
import com.example.hakunamatata.shoesticket.exceptionhandler.ExceptionHandler;
import com.example.hakunamatata.shoesticket.model.SearchShoeData;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;
import com.example.hakunamatata.shoesticket.receivers.NetworkBroadcastReceiver;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoesListActivity extends AppCompatActivity {

    private NetworkBroadcastReceiver networkBroadcastReceiver;
    /**
     * Set true once a reply with Message "Success" is parsed; nothing shown here reads it.
     */
    boolean isLoadedOneTIme;
    private static final String TAG = "ShoesListActivity";
    /**
     * Intent extra key, read on entry and also sent on to CustomerActivity with the tapped shoe's
     * barcode.
     */
    public static final String KEY_PRODUCTBAROCDE = "barcode";
    /**
     * Form field names of the POST bodies built in getParams.
     */
    private String POSTPARAM_SEARCHSTRING = "SearchString",
            POSTPARAM_BARCODE = "ProductBarcode",
            POSTPARAM_PAGE = "Page",
            POSTPARAM_PERPAGE = "PerPage",
            POSTPARAM_STOREID = "StoreID",
            POSTPARAM_STYLECODE = "StyleCode";
    RecyclerView recyclerSearchShoe;
    SearchShoeAdapter searchShoeAdapter;
    /**
     * Rows from every parsed reply are appended here and never cleared; the adapter holds this
     * same list object.
     */
    List<SearchShoeData> searchShoeDataList = new ArrayList<>();
    SearchShoeData searchShoeData;
    /**
     * jsonShoeList holds the raw text of the last non-null reply, or "" until one arrives;
     * onSaveInstanceState stores it.
     */
    String searchText, searchStyle, barcode, jsonShoeList = "", storeID;
    CircularProgressView progress_view;

    public final String KEY_SAVEDJSON = "SAVEDJSON";
    /**
     * Nothing here changes it, so it stays 0 and is the position passed to notifyItemInserted.
     */
    private int requestCount = 0;
    /**
     * Passed through unchanged to CustomerActivity when a shoe is picked.
     */
    String custname = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default handler applies to every thread of the process, so each onCreate replaces it
        // with one bound to this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_shoes_list);

        networkBroadcastReceiver = new NetworkBroadcastReceiver();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        // Safe to dereference because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // storeID, the views and the request setup are all reached only when the intent
            // carries extras.
            storeID = SettingsPreference.getStoreID(this);
            // Defaults to "" so the equals check below works when no barcode was passed; the other
            // extras are null when absent.
            barcode = bundle.getString(KEY_PRODUCTBAROCDE, "");
            searchText = bundle.getString("SEARCHSTRING");
            searchStyle = bundle.getString(SearchStyleCodeActivity.KEY_STYLE);
            custname = bundle.getString("custname");

            Log.d(TAG, "onCreate: barcode from CustomerActivity : " + barcode);
            Log.d(TAG, "onCreate: search text from CustomerActivity : " + searchText);
            Log.d(TAG, "onCreate: custname from CustomerActivity : " + custname);

            progress_view = findViewById(R.id.progress_view);
            recyclerSearchShoe = findViewById(R.id.recyclerSearchShoe);

            CommonFunctions.setVerticalRecyclerView(this, recyclerSearchShoe);
            // A fresh start asks the server. A recreated activity, such as after rotation,
            // rebuilds the list from the saved response instead, unless none had arrived and ""
            // was saved: then it asks again. When offline, nothing is requested and the list stays
            // empty.
            if (savedInstanceState == null || savedInstanceState.getString(KEY_SAVEDJSON, "").isEmpty()) {

                if (CommonFunctions.isConnected(this)) {
                    // A non-empty barcode selects the ScanProduct endpoint; otherwise the search
                    // text and style code are sent to the style-code endpoint.
                    if (!barcode.equals(""))
                        searchShoesByBarcode();
                    else
                        searchShoesByText();
                }
            } else {
                // A saved response that is not JSON makes the JSONObject constructor throw;
                // parseJson catches it, and nothing is shown.
                parseJson(savedInstanceState.getString(KEY_SAVEDJSON));
                // Kept so that a later recreation saves and replays the same reply again.
                jsonShoeList = savedInstanceState.getString(KEY_SAVEDJSON);
            }
        }
    }

    /**
     * Posts the search text, store and style code, then feeds the reply to parseJson.
     */
    private void searchShoesByText() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, SettingsPreference.getIPAddress(this)
                + "/QuikKixAPP/api/Shoe/GetProductByStyleCode/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress wheel is hidden on both success and error.
                        progress_view.setVisibility(View.GONE);
                        Log.d(TAG, "onResponse: " + response);

                        if (response != null) {
                            parseJson(response);
                            // Saved even when Message is not "Success", so recreation replays that
                            // reply instead of asking again.
                            jsonShoeList = response;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Volley calls this only after its retries are used up or on a
                        // non-retryable error.
                        Log.e(TAG, "onErrorResponse: " + error.getMessage());
                        progress_view.setVisibility(View.GONE);
                        Toast.makeText(ShoesListActivity.this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            @Override
            public String getBodyContentType() {
                // Makes Volley send the getParams map as a URL-encoded form body.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put(POSTPARAM_SEARCHSTRING, searchText);
                params.put(POSTPARAM_STOREID, storeID);
                params.put(POSTPARAM_STYLECODE, searchStyle);

                return params;
            }
        };
        // 30000 ms first timeout with 3 retries; with the default multiplier of 1 each retry
        // doubles the timeout: 30 s, 60 s, 120 s, 240 s, so up to four attempts.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets onDestroy cancel this request by activity.
        stringRequest.setTag(this);
        RequestQueue queue = CommonFunctions.getRequestQueue(this);
        queue.add(stringRequest);
    }

    /**
     * Same flow as searchShoesByText, but only the barcode and store ID are posted.
     */
    private void searchShoesByBarcode() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, SettingsPreference.getIPAddress(this)
                + "/QuikKixAPP/api/Shoe/ScanProduct/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress_view.setVisibility(View.GONE);
                        Log.d(TAG, "onResponse: " + response);

                        if (response != null) {
                            parseJson(response);
                            jsonShoeList = response;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.e(TAG, "onErrorResponse: " + error.getMessage());
                        progress_view.setVisibility(View.GONE);
                        Toast.makeText(ShoesListActivity.this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put(POSTPARAM_BARCODE, barcode);
                params.put(POSTPARAM_STOREID, storeID);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(this);
        RequestQueue queue = CommonFunctions.getRequestQueue(this);
        queue.add(stringRequest);
    }

    /**
     * Appends the reply's Data rows to the shared list and shows them; any reply whose Message is
     * not "Success" changes nothing.
     */
    private void parseJson(String response) {

        try {
            JSONObject jsonObjectResponse = new JSONObject(response);
            // getString throws if Message is missing; the catch below then skips the whole reply.
            if (jsonObjectResponse.getString("Message").equals("Success")) {
                isLoadedOneTIme = true;

                JSONArray searchJson = jsonObjectResponse.getJSONArray("Data");
                Log.d(TAG, "onResponse: " + searchJson.toString());

                for (int i = 0; i < searchJson.length(); i++) {

                    JSONObject productObject = searchJson.getJSONObject(i);

                    // Each getString throws when its key is absent, ending the loop; rows added
                    // before that stay in the list, but no adapter is attached. A JSON null comes
                    // back as the text "null".
                    String ID = productObject.getString("ID");
                    String ShoeName = productObject.getString("ShoeName");
                    String StockCode = productObject.getString("StockCode");
                    String StyleCode = productObject.getString("StyleCode");
                    String ColorCode = productObject.getString("ColorCode");
                    String StyleName = productObject.getString("StyleName");
                    String ColorName = productObject.getString("ColorName");
                    String Size = productObject.getString("Size");
                    String Quantity = productObject.getString("Quantity");
                    String Description = productObject.getString("Description");
                    String Prod_id = productObject.getString("Prod_id");
                    String Prod_barcode = productObject.getString("Prod_barcode");
                    String Prod_barcode1 = productObject.getString("Prod_barcode1");
                    String Prod_barcode2 = productObject.getString("Prod_barcode2");
                    String Prod_prodname = productObject.getString("Prod_prodname");
                    String Prod_storenumber = productObject.getString("Prod_storenumber");

                    searchShoeData = new SearchShoeData(ID, ShoeName, StockCode, StyleCode, ColorCode, StyleName, ColorName, Size, Quantity, Description, Prod_id, Prod_barcode, Prod_barcode1, Prod_barcode2, Prod_prodname, Prod_storenumber);
                    searchShoeDataList.add(searchShoeData);
                }

                // A new adapter is built on every call, over the same list object.
                searchShoeAdapter = new SearchShoeAdapter(ShoesListActivity.this, searchShoeDataList, new SearchShoeAdapter.MyClickListner() {
                    @Override
                    public void onClick(int quantity, String productBarcode) {

                        // Any non-zero count opens the customer screen; zero, including an
                        // unparseable quantity, shows a toast instead.
                        if (quantity != 0) {
                            Intent intent = new Intent(ShoesListActivity.this, CustomerActivity.class);
                            intent.putExtra(KEY_PRODUCTBAROCDE, productBarcode);
                            intent.putExtra("custname", custname);
                            startActivity(intent);
                        } else
                            Toast.makeText(ShoesListActivity.this, "No stock available", Toast.LENGTH_SHORT).show();
                    }
                });

                // The first successful parse attaches the adapter; after that only the attached
                // one is notified, at position requestCount.
                if (recyclerSearchShoe.getAdapter() == null) {

                    recyclerSearchShoe.setAdapter(searchShoeAdapter);
                } else {

                    recyclerSearchShoe.getAdapter().notifyItemInserted(requestCount);
                }
                recyclerSearchShoe.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Requests are tagged with this screen: a recreated one sends its own.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancelAll(this) drops the requests tagged in the search methods, so their listeners do
        // not touch the views of a destroyed activity.
        CommonFunctions.getRequestQueue(this).cancelAll(this);
    }

    //keep the fetched shoe list across orientation changes so it isn't requested again
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This stores the raw server response, or "" if none arrived. onCreate parses it again on
        // recreation, or asks again for "".
        outState.putString(KEY_SAVEDJSON, jsonShoeList);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_placeorder, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Both the up arrow and the cancel item close this screen; the super call still runs
        // afterwards.
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.item_cancel:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //broadcast receivers : network status
    @Override
    protected void onPause() {
        super.onPause();
        // Each onPause follows an onResume, so the receiver is always registered when this
        // unregisters it.
        unregisterReceiver(networkBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter mIFNetwork = new IntentFilter();
        mIFNetwork.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION broadcasts reach networkBroadcastReceiver only while the activity is
        // resumed.
        registerReceiver(networkBroadcastReceiver, mIFNetwork);
    }

}
