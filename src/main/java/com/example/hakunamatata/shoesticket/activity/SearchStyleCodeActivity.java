/*
 * Lists the style codes the server returns for a search string that arrives in the launching
 * Intent, and opens ShoesListActivity with the code the user picks. onCreate either rebuilds the
 * list from response text saved in the state bundle or sends a form POST through getStyleCode. The
 * reply is kept in jsonStyleCode, and parseStyleCode fills styleCodeArrayList and the spinner from
 * it. Row 0 of the spinner is a placeholder, so a spinner position is also an index into
 * styleCodeArrayList. A connectivity receiver is registered only between onResume and onPause, and
 * onDestroy cancels any request still tagged with this activity.
 */
package com.example.hakunamatata.shoesticket.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.hakunamatata.shoesticket.CommonFunctions;
import com.example.hakunamatata.shoesticket.R;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;
import com.example.hakunamatata.shoesticket.receivers.NetworkBroadcastReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchStyleCodeActivity extends AppCompatActivity {
    private NetworkBroadcastReceiver networkBroadcastReceiver;
    /**
     * Backs the spinner. Index 0 always holds the "Select StyleCode" placeholder, and each code
     * from the server follows it in reply order.
     */
    ArrayList<String> styleCodeArrayList = new ArrayList<>();
    String searchString,custname;
    private Spinner spinnerStyleCode;
    private final static String TAG ="SearchStyleCodeActivity";
    /**
     * Raw text of the last reply, or empty until one arrives. It is the only thing saved across
     * recreation.
     */
    private String jsonStyleCode="";
    private String KEY_SAVEDSTYLE="STYLECODE";
    private ProgressDialog mprogress;
    /**
     * Extra key under which btnSearchEvent sends the chosen code to ShoesListActivity.
     */
    public static String KEY_STYLE="style";
    /**
     * Form field names that getParams sends in the POST body.
     */
    private String POSTPARAM_SEARCHSTRING="SearchString";
    private String POSTPARAM_STOREID="StoreID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_style_code);
        networkBroadcastReceiver=new NetworkBroadcastReceiver();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Search Style");
        toolbar.setTitleTextColor(Color.parseColor("#9a9b9c"));
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);

        // Nothing can dismiss the dialog but the two request listeners, so the screen stays
        // blocked until a reply or a final failure.
        mprogress=new ProgressDialog(this);
        mprogress.setCanceledOnTouchOutside(false);
        mprogress.setCancelable(false);
        mprogress.setMessage("Please wait...");

        // Without extras, searchString and custname stay null, and string concatenation makes the
        // label read "null".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            searchString = extras.getString("SEARCHSTRING");
            custname=extras.getString("custname");
        }

        TextView tvresult=findViewById(R.id.tv_searchresultfor);
        tvresult.setText(" Available Stylecode for search \"" + searchString + "\"");
        spinnerStyleCode=findViewById(R.id.spinnerStyleCode);
        // On recreation the spinner is rebuilt from the saved response text, so no second request
        // is sent. jsonStyleCode is set again so the next save keeps it. Text saved as "", before
        // any response came, asks again as a fresh start does.
        if(savedInstanceState!=null && !savedInstanceState.getString(KEY_SAVEDSTYLE, "").isEmpty()) {
            parseStyleCode(savedInstanceState.getString(KEY_SAVEDSTYLE));
            jsonStyleCode=savedInstanceState.getString(KEY_SAVEDSTYLE);
        }else{
            // make a network call to get all style code list
            if(CommonFunctions.isConnected(SearchStyleCodeActivity.this)) {
                mprogress.show();
                getStyleCode();
            }
        }

    }

    /**
     * The selected position is reused as an index into styleCodeArrayList. For example, the second
     * real code sits at spinner position 2, so styleCodeArrayList.get(2) returns it.
     */
    public void btnSearchEvent(View view) {

        if(CommonFunctions.isConnected(SearchStyleCodeActivity.this)) {
            // check stylecode availibity
            if (spinnerStyleCode.getAdapter() != null && spinnerStyleCode.getSelectedItemPosition() != 0) {
                String selectedStyle = styleCodeArrayList.get(spinnerStyleCode.getSelectedItemPosition());
                Intent intent = new Intent(this, ShoesListActivity.class);
                intent.putExtra("SEARCHSTRING", searchString);
                intent.putExtra("custname", custname);
                // The product barcode extra is sent empty, and the chosen style goes under
                // KEY_STYLE.
                intent.putExtra(ShoesListActivity.KEY_PRODUCTBAROCDE, "");
                intent.putExtra(KEY_STYLE, selectedStyle);
                startActivity(intent);
            } else {

                Toast.makeText(SearchStyleCodeActivity.this, "Please select style code", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(SearchStyleCodeActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();

        }
    }

    // getting style code from server
    public void getStyleCode() {

        // The URL is the base address saved in SettingsPreference plus a fixed path, so the
        // settings screen must have stored an address first.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,SettingsPreference.getIPAddress(this) + "/QuikkixApp/api/Shoe/SearchStyleCodes", new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: "+response);

                mprogress.dismiss();

                if (response != null) {
                    jsonStyleCode = response;

                    // Volley delivers responses on the main thread, so parseStyleCode can touch
                    // the spinner directly.
                    parseStyleCode(response);

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Do something when error occurred
                Log.e(TAG, "onErrorResponse: "+error.getMessage() );

                // After a failure jsonStyleCode stays empty, so a recreated screen asks again.
                mprogress.dismiss();
            }
        }){
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String,String>map=new HashMap<>();
                map.put(POSTPARAM_STOREID,SettingsPreference.getStoreID(SearchStyleCodeActivity.this));
                map.put(POSTPARAM_SEARCHSTRING,searchString);

                return map;
            }
        };
        int socketTimeout = 30000;// 30 seconds
        // This gives up to 3 retries after the first try. With the default multiplier of 1, the
        // timeout doubles each time: 30 s, 60 s, 120 s, 240 s. The dialog can therefore stay up
        // for about 450 s before the error listener dismisses it.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Tagged so that onDestroy can cancel it: a recreated screen sends its own.
        stringRequest.setTag(this);
        RequestQueue requestQueue = CommonFunctions.getRequestQueue(SearchStyleCodeActivity.this);
        requestQueue.add(stringRequest);
    }


    // parsing json response from server
    void parseStyleCode(String stringJSON){
        //UI thread
        styleCodeArrayList.add(0,"Select StyleCode");
        // Expects {"Message":"Success","Data":[{"StyleCode":...},...]}, with the placeholder
        // already at position 0. Any other Message leaves the spinner without a new adapter. A
        // missing key throws JSONException: codes read so far stay in the list, but no adapter is
        // set, and the user is told.
        try {
            JSONObject response=new JSONObject(stringJSON);
            if(response.getString("Message").equals("Success")){
                JSONArray styleCodeJson=response.getJSONArray("Data");
                for (int i=0;i<styleCodeJson.length();i++){
                    // getting style code for each style
                    String stylecode=styleCodeJson.getJSONObject(i).getString("StyleCode");
                    styleCodeArrayList.add(stylecode);
                }

                // set to spinner
                ArrayAdapter spinnerAdapter = new ArrayAdapter(SearchStyleCodeActivity.this, android.R.layout.simple_list_item_1, styleCodeArrayList);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerStyleCode.setAdapter(spinnerAdapter);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(SearchStyleCodeActivity.this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter mIFNetwork = new IntentFilter();
        mIFNetwork.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registering here and unregistering in onPause keeps each register matched by exactly one
        // unregister.
        registerReceiver(networkBroadcastReceiver, mIFNetwork);

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only requests tagged with this instance are cancelled. Volley calls neither listener for
        // a cancelled request.
        CommonFunctions.getRequestQueue(this).cancelAll(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // This is empty when no reply has arrived yet, which onCreate reads as "send the request
        // again".
        outState.putString(KEY_SAVEDSTYLE,jsonStyleCode);
    }






    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_placeorder, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finish();
                break;
            // No break follows finish(), so control goes to default. Both cases then return
            // super's result.
            case R.id.item_cancel:
                finish();
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
