/*
 * Shows the tickets of the saved store and device in a RecyclerView and keeps them current.
 * onResume posts GetTickets whenever there is a connection and an address, and parseTickets turns
 * the JSON reply into OrderData rows. The first successful reply builds the OrderListAdapter over
 * orderDataList; later replies only insert tickets whose IDs are not yet listed. The View all item
 * flips the static OrderListAdapter.viewAllTickets flag, which is sent as ViewAll, and drops the
 * adapter so the next reply rebuilds the list. A row's scan button reaches the adapter through
 * myClickListner.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.hakunamatata.shoesticket.CommonFunctions;
import com.example.hakunamatata.shoesticket.R;
import com.example.hakunamatata.shoesticket.adapter.OrderListAdapter;
import com.example.hakunamatata.shoesticket.model.OrderData;
import com.example.hakunamatata.shoesticket.preferences.DataPreference;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;
import com.example.hakunamatata.shoesticket.receivers.NetworkBroadcastReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: the store's tickets for this device's employee, loaded on every resume. Opens the
 * settings first when no server has been saved.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    private NetworkBroadcastReceiver networkBroadcastReceiver;
    RecyclerView recyclerOrder;
    OrderListAdapter orderListAdapter;
    /**
     * The adapter is given this very list, and later replies insert into it. It must stay the
     * adapter's list until the adapter is dropped.
     */
    List<OrderData> orderDataList = new ArrayList<>();
    /**
     * Form field names that the GetTickets endpoint reads.
     */
    private String POSTPARAM_STOREID = "StoreID",
            POSTPARAM_PHONEID = "PhoneID",
            POSTPARAM_VIEWALL = "ViewAll";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        networkBroadcastReceiver = new NetworkBroadcastReceiver();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);

        recyclerOrder = findViewById(R.id.recyclerOrder);
        CommonFunctions.setVerticalRecyclerView(this, recyclerOrder);

        // The text "null" in the address means no server has been saved yet.
        if (SettingsPreference.getIPAddress(this).contains("null")) {
            // Settings opens on top of this screen. onResume skips loading by the same check, so
            // the list loads once the user comes back with an address saved.
            startActivity(new Intent(this, SettingsActivity.class));
        }
    }

    /**
     * Posts StoreID, PhoneID and ViewAll as a form. Volley delivers the reply on the main thread,
     * so parseTickets may touch the views.
     */
    private void getTickets() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, SettingsPreference.getIPAddress(this)
                + "/QuikKixAPP/api/Ticket/GetTickets/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            parseTickets(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged; the list keeps whatever it was showing.
                        Log.e(TAG, "onErrorResponse: " + error.getMessage());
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
                params.put(POSTPARAM_STOREID, SettingsPreference.getStoreID(MainActivity.this));
                params.put(POSTPARAM_PHONEID, SettingsPreference.getPhoneID(MainActivity.this));
                // Sent as the text "true" or "false".
                params.put(POSTPARAM_VIEWALL, String.valueOf(OrderListAdapter.viewAllTickets));
                return params;
            }
        };
        CommonFunctions.getRequestQueue(this).add(stringRequest);
    }

    private void parseTickets(String response) {
        try {
            JSONObject jsonObjectResponse = new JSONObject(response);
            // Any other Message is ignored, and the stored employee type and the list stay
            // unchanged.
            if (jsonObjectResponse.getString("Message").equals("Success")) {
                // OrderListAdapter picks each row's layout from the stored employee type.
                DataPreference.getInstance(this).edit().putString(DataPreference.KEY_EMPTYPE, jsonObjectResponse.getString("EmployeeType")).apply();

                // A missing key in any ticket throws JSONException. The rows are first collected
                // in a local list, so one bad ticket drops the whole reply before orderDataList is
                // touched.
                JSONArray ticketJson = jsonObjectResponse.getJSONArray("Data");
                List<OrderData> tickets = new ArrayList<>();
                for (int i = 0; i < ticketJson.length(); i++) {
                    JSONObject ticketObject = ticketJson.getJSONObject(i);
                    tickets.add(new OrderData(ticketObject.getString("TicketID"), ticketObject.getString("CreatedDate"),
                            ticketObject.getString("RackLocation"), ticketObject.getString("StockCode"),
                            ticketObject.getString("ColorCode"), ticketObject.getString("Size"),
                            ticketObject.getString("CustomerName"), ticketObject.getString("EmployeeName"),
                            ticketObject.getString("CurrentStock"), ticketObject.getString("TicketBackgroundColor"),
                            ticketObject.getString("TicketGoneColor"), ticketObject.getString("TicketButtonColor"),
                            ticketObject.getString("TicketNextStage"), ticketObject.getString("OrderStatus"),
                            ticketObject.getString("EmployeeID"), ticketObject.getString("ShoeID")));
                }

                // Null on the first reply and after a View all toggle. The adapter is then built
                // over the new list, which replaces the old rows as a whole.
                if (orderListAdapter == null) {
                    orderDataList = tickets;
                    orderListAdapter = new OrderListAdapter(this, orderDataList, recyclerOrder, myClickListner);
                    recyclerOrder.setAdapter(orderListAdapter);
                } else {
                    // The server sends the newest first; each ticket not yet listed goes on top.
                    for (int i = tickets.size() - 1; i >= 0; i--) {
                        // The walk runs from the end, so the oldest new ticket is inserted first.
                        // For example, with A already listed and a reply of [C, B, A], B goes to 0
                        // and then C goes to 0, which gives C, B, A.
                        if (!isListed(tickets.get(i).getTicketID())) {
                            orderDataList.add(0, tickets.get(i));
                            OrderListAdapter.initializeNewItemClick(0);
                            orderListAdapter.notifyItemInserted(0);
                            // Rebinds the rows below, so their listeners capture the shifted positions.
                            orderListAdapter.notifyItemRangeChanged(1, orderDataList.size() - 1);
                        }
                    }
                    // Runs even when nothing was inserted, so every reload returns the list to its
                    // top.
                    recyclerOrder.scrollToPosition(0);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan with exact String equality, run once per ticket in each reply.
     */
    private boolean isListed(String ticketID) {
        for (OrderData orderData : orderDataList) {
            if (orderData.getTicketID().equals(ticketID)) {
                return true;
            }
        }
        return false;
    }

    // The SCAN stage: there is no camera or scanner step here, so the ticket moves on like any other.
    private OrderListAdapter.MyClickListner myClickListner = new OrderListAdapter.MyClickListner() {
        @Override
        public void scanClick(String ticketID, String ticketStage, int position, Button btn_scan, RelativeLayout relativeLayout_top, LinearLayout linearLayout_slideUpDown) {
            // Offline, only a toast is shown and the row's views are left as they were.
            if (CommonFunctions.isConnected(MainActivity.this)) {
                orderListAdapter.updateTicketStage(MainActivity.this, ticketID, ticketStage, position, btn_scan, relativeLayout_top, linearLayout_slideUpDown);
            } else {
                Toast.makeText(MainActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Reads the static flag, so the check mark matches the view that the next request will ask
        // for, even after the activity is recreated.
        menu.findItem(R.id.item_view_all).setChecked(OrderListAdapter.viewAllTickets);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_new_ticket:
                startActivity(new Intent(this, CustomerActivity.class));
                break;
            case R.id.item_view_all:
                // Checkable menu items don't toggle themselves, so the state is flipped here and
                // copied into the flag that getTickets sends.
                item.setChecked(!item.isChecked());
                OrderListAdapter.viewAllTickets = item.isChecked();
                // The list is built anew for the other view.
                orderListAdapter = null;
                // Offline, the adapter is still dropped, so the next onResume with a connection
                // rebuilds the list for the new view.
                if (CommonFunctions.isConnected(this)) {
                    getTickets();
                }
                break;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter mIFNetwork = new IntentFilter();
        mIFNetwork.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkBroadcastReceiver, mIFNetwork);

        // Runs on every return, including from CustomerActivity and SettingsActivity. The "null"
        // test matches the one in onCreate.
        if (CommonFunctions.isConnected(this) && !SettingsPreference.getIPAddress(this).contains("null")) {
            getTickets();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkBroadcastReceiver);
    }
}
