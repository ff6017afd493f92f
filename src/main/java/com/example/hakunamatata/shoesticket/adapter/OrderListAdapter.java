/*
 * Binds a list of shoe-ticket orders to a RecyclerView and moves each ticket through its stages by
 * posting to a server with Volley. The employee type stored in DataPreference picks one row layout
 * for all rows. Storeman rows show the stage button for any next stage except FINISH, while
 * salesperson rows show it only at FINISH and hide it when viewAllTickets is set. A tap reads the
 * ticket ID and stage from the row's own views: SCAN goes to the MyClickListner callback, FINISH
 * asks whether the customer bought and posts a stock update before the stage update, and any other
 * stage posts the stage update at once. A successful stage reply rewrites the row and its
 * OrderData, sends a notification request, and removes deactivated orders after 2 seconds. The
 * static expand flags must stay index-aligned with the static order list, so initClickedItems or
 * initializeNewItemClick must follow any change to that list.
 */
package com.example.hakunamatata.shoesticket.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.hakunamatata.shoesticket.CommonFunctions;
import com.example.hakunamatata.shoesticket.R;
import com.example.hakunamatata.shoesticket.model.OrderData;
import com.example.hakunamatata.shoesticket.preferences.DataPreference;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "OrderListAdapter";
    /**
     * Static, so every adapter instance shares it. The constructor replaces it and the static
     * helpers below read it, so the list given to the newest adapter is the one all instances
     * show.
     */
    private static List<OrderData> orderDatas;
    /**
     * One expand flag per order, at the same index. onBindViewHolder reads it to restore a row's
     * open or closed panel, because a recycled view otherwise keeps the panel state of the row it
     * showed before.
     */
    private static List<Boolean> mIsSlideClicked = new ArrayList<>();
    /**
     * Kept the same length and order as orderDatas: every add, clear and remove in this class
     * touches it together with mIsSlideClicked.
     */
    private static List<Boolean> mUpdateTicketStageClicked = new ArrayList<>();
    /**
     * Read at each bind of a salesperson row. When true, the stage button is hidden and
     * handleTicketStageButton is not called. A change affects only rows bound after it.
     */
    public static boolean viewAllTickets = false;
    /**
     * Form field names for the POST bodies built in the getParams overrides below. The server
     * reads the fields by these exact names.
     */
    private final String POSTPARAM_TICKETID = "TicketID";
    private final String POSTPARAM_EMPLOYEEID = "EmployeeID";
    private final String POSTPARAM_TICKETSTAGE = "TicketStage";
    private final String POSTPARAM_SHOEID = "ShoeID";
    private final String POSTPARAM_QUANTITY = "Quantity";
    private final String POSTPARAM_YESORNO = "StockUpdate";
    /**
     * Guards the FINISH flow so only one ticket is completed at a time. It is set before the stock
     * update and cleared on a request error, on a reply that removes no ticket, or after a
     * deactivated ticket has been removed.
     */
    boolean isRemoving = false;
    /**
     * One dialog shared by the requests in this adapter. It cannot be cancelled, so it stays up
     * until a response or error listener dismisses it.
     */
    private ProgressDialog mProgress;
    /**
     * Used by removeOrder to notify the attached adapter of removals.
     */
    private RecyclerView orderRecyclerView;
    private Context context;
    MyClickListner myClickListner;

    /**
     * View types returned by getItemViewType. Any type other than VIEW_STORE_MAN gets the
     * salesperson layout in onCreateViewHolder.
     */
    private final static int VIEW_SALES_PERSON = 0;
    private final static int VIEW_STORE_MAN = 1;

    @Override
    public int getItemViewType(int position) {
        // The employee type does not depend on position, so all rows share one layout. Any stored
        // value other than SalesPerson selects the storeman layout, including the empty default
        // when nothing is stored.
        if (DataPreference.getInstance(context).getString(DataPreference.KEY_EMPTYPE, "").equals("SalesPerson")) {
            return VIEW_SALES_PERSON;
        } else {
            return VIEW_STORE_MAN;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        switch (viewType) {
            case VIEW_STORE_MAN:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order, parent, false);
                viewHolder = new StoreManViewHolder(view);
                break;
            // The default branch also covers VIEW_SALES_PERSON.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order_salesperson, parent, false);
                viewHolder = new SalesPersonViewHolder(view);
        }

        return viewHolder;
    }

    /**
     * Callback for the "SCAN" ticket stage button
     **/
    public interface MyClickListner {
        /**
         * Called from the row's button click. It receives the ticket ID parsed from the row, the
         * button text SCAN, the position captured at bind time, and the row's views.
         */
        public void scanClick(String ticketID, String ticketStage, int position, Button btn_scan, RelativeLayout relativeLayout_top, LinearLayout linearLayout_slideUpDown);
    }

    public OrderListAdapter(Context context, List<OrderData> orderDatas, RecyclerView orderRecyclerView, MyClickListner myClickListner) {
        // The dialog is built once here. Outside taps and the back key cannot close it.
        mProgress = new ProgressDialog(context);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setCancelable(false);
        mProgress.setMessage("Updating ticket stage...");

        // Assigns the static list through this, so the list is replaced for every instance of the
        // adapter, not just this one.
        this.orderDatas = orderDatas;
        this.context = context;
        this.orderRecyclerView = orderRecyclerView;
        this.myClickListner = myClickListner;
        // Sets one false flag per current order, dropping the flags of an earlier list.
        initClickedItems();
    }


    /**
     * Fills both row kinds from the OrderData at position and sets the listeners again on each
     * bind, because a recycled holder keeps the listeners and visibility of the row it showed
     * before. The expand state is restored from mIsSlideClicked before the texts and colors are
     * set.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == VIEW_STORE_MAN) {

            final StoreManViewHolder mViewHolder = (StoreManViewHolder) holder;
            final OrderData orderData = orderDatas.get(position);
            // The stored flag, not the recycled view's current visibility, decides the panel
            // state. Both slideDown and slideUp animate alpha, so each bind fades the panel.
            if (mIsSlideClicked.get(position)) {
                slideDown(mViewHolder.btn_slide, mViewHolder.linearLayout_slide);
            } else {
                slideUp(mViewHolder.btn_slide, mViewHolder.linearLayout_slide);
            }
            // The '#' prefix is part of the contract with handleTicketStageButton, which strips it
            // back out to get the ID to post.
            mViewHolder.tv_ticketid.setText("#" + orderData.getTicketID());
            mViewHolder.tv_time.setText(orderData.getCreatedDate());
            mViewHolder.tv_sometext.setText(orderData.getRackLocation() + " | " + orderData.getStockCode());
            mViewHolder.tv_colorsize.setText(orderData.getColorCode() + " | " + orderData.getSize());
            mViewHolder.tv_custname.setText(orderData.getCustomerName());
            mViewHolder.tv_salesperson.setText(orderData.getEmployeeName());
            mViewHolder.tv_currentstock.setText(orderData.getCurrentStock());
            // Colors arrive from the server as strings. Color.parseColor accepts forms such as
            // #RRGGBB and #AARRGGBB and throws IllegalArgumentException for a string it cannot
            // parse.
            mViewHolder.relativeLayout_top.setBackgroundColor(Color.parseColor(orderData.getTicketBackgroundColor()));
            mViewHolder.linearLayout_slide.setBackgroundColor(Color.parseColor(orderData.getTicketGoneColor()));
            mViewHolder.btn_scan.setBackgroundColor(Color.parseColor(orderData.getTicketButtonColor()));
            // The button text holds the next stage and is read back on click as the stage to post.
            mViewHolder.btn_scan.setText(orderData.getTicketNextStage());

            // If Ticket next stage is "FINISH"
            if (orderData.getTicketNextStage().equals("FINISH")) {
                // Storeman rows never show the FINISH button. That step is left to salesperson
                // rows, which show the button only at that stage.
                mViewHolder.btn_scan.setVisibility(View.GONE);
            } else {
                mViewHolder.btn_scan.setVisibility(View.VISIBLE);
            }

            // If order status is deactive, remove the ticket from the list after a delay
            if (orderData.getOrderStatus().equals("deactive")) {
                mViewHolder.btn_scan.setVisibility(View.GONE);
                // Each bind of a deactivated row posts its own removal. It finds the row by its
                // model, as the list may shift during the 2000 ms delay, so a row bound twice is
                // removed once and no other row goes with it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // removeOrder returns false when another delayed removal already took this
                        // model out, so the toast shows once per removal.
                        if (removeOrder(orderData)) {
                            Toast.makeText(context, "Ticket ID " + orderData.getTicketID() + " is Finished", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 2000);
            }

            // Setting the listeners on every bind refreshes the position they capture.
            slideUpDownButtonClick(
                    position,
                    mViewHolder.relativeLayout_top,
                    mViewHolder.btn_slide,
                    mViewHolder.linearLayout_slide);

            // The row's employee and shoe IDs are captured here for the stock update that a FINISH
            // click posts.
            handleTicketStageButton(
                    position,
                    mViewHolder.btn_scan,
                    mViewHolder.relativeLayout_top,
                    mViewHolder.linearLayout_slide,
                    mViewHolder.tv_ticketid,
                    orderData.getEmployeeID(),
                    orderData.getShoeID());

        } else {
            final SalesPersonViewHolder mViewHolder = (SalesPersonViewHolder) holder;
            if (mIsSlideClicked.get(position)) {
                slideDown(mViewHolder.btn_slide, mViewHolder.linearLayout_slide);
            } else {
                slideUp(mViewHolder.btn_slide, mViewHolder.linearLayout_slide);
            }
            final OrderData orderData = orderDatas.get(position);
            mViewHolder.tv_ticketid.setText("#" + orderData.getTicketID());
            mViewHolder.tv_time.setText(orderData.getCreatedDate());
            mViewHolder.tv_sometext.setText(orderData.getRackLocation() + " | " + orderData.getStockCode());
            mViewHolder.tv_colorsize.setText(orderData.getColorCode() + " | " + orderData.getSize());
            mViewHolder.tv_custname.setText(orderData.getCustomerName());
            mViewHolder.tv_salesperson.setText(orderData.getEmployeeName());
            mViewHolder.tv_currentstock.setText(orderData.getCurrentStock());
            mViewHolder.relativeLayout_top.setBackgroundColor(Color.parseColor(orderData.getTicketBackgroundColor()));
            mViewHolder.linearLayout_slide.setBackgroundColor(Color.parseColor(orderData.getTicketGoneColor()));
            mViewHolder.btn_scan.setBackgroundColor(Color.parseColor(orderData.getTicketButtonColor()));
            mViewHolder.btn_scan.setText(orderData.getTicketNextStage());

            // With viewAllTickets set, the button stays hidden and its click handler is not set
            // again below.
            if (viewAllTickets) {
                mViewHolder.btn_scan.setVisibility(View.GONE);
            }
            // If Ticket next stage is "FINISH"
            if (!viewAllTickets) {
                // Outside that mode the button is visible only when the next stage is FINISH, the
                // reverse of the storeman rule.
                if (orderData.getTicketNextStage().equals("FINISH")) {
                    mViewHolder.btn_scan.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.btn_scan.setVisibility(View.GONE);
                }
            }

            slideUpDownButtonClick(
                    position,
                    mViewHolder.relativeLayout_top,
                    mViewHolder.btn_slide,
                    mViewHolder.linearLayout_slide);

            if (!viewAllTickets) {
                handleTicketStageButton(
                        position,
                        mViewHolder.btn_scan,
                        mViewHolder.relativeLayout_top,
                        mViewHolder.linearLayout_slide,
                        mViewHolder.tv_ticketid,
                        orderData.getEmployeeID(),
                        orderData.getShoeID());
            }
        }


    }


    @Override
    public int getItemCount() {
        return orderDatas.size();
    }

    /**
     * Holds the views of a salesperson row. Both layouts are looked up by the same eleven IDs, and
     * findViewById returns null for any ID a layout lacks.
     */
    public class SalesPersonViewHolder extends RecyclerView.ViewHolder {
        TextView tv_ticketid;
        TextView tv_time;
        TextView tv_sometext;
        TextView tv_colorsize;
        TextView tv_custname;
        TextView tv_salesperson;
        TextView tv_currentstock;
        RelativeLayout relativeLayout_top;
        LinearLayout linearLayout_slide;
        Button btn_slide;
        Button btn_scan;

        public SalesPersonViewHolder(View itemView) {
            super(itemView);
            tv_ticketid = itemView.findViewById(R.id.tv_ticketid);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_sometext = itemView.findViewById(R.id.tv_sometext);
            tv_colorsize = itemView.findViewById(R.id.tv_colorsize);
            tv_custname = itemView.findViewById(R.id.tv_custname);
            tv_salesperson = itemView.findViewById(R.id.tv_salesperson);
            tv_currentstock = itemView.findViewById(R.id.tv_currentstock);
            relativeLayout_top = itemView.findViewById(R.id.relativeLayout_top);
            linearLayout_slide = itemView.findViewById(R.id.linearLayout_slide);
            btn_slide = itemView.findViewById(R.id.btn_slide);
            btn_scan = itemView.findViewById(R.id.btn_scan);

        }
    }

    /**
     * Holds the views of a storeman row, looked up by the same IDs as SalesPersonViewHolder.
     */
    public class StoreManViewHolder extends RecyclerView.ViewHolder {
        TextView tv_ticketid;
        TextView tv_time;
        TextView tv_sometext;
        TextView tv_colorsize;
        TextView tv_custname;
        TextView tv_salesperson;
        TextView tv_currentstock;
        RelativeLayout relativeLayout_top;
        LinearLayout linearLayout_slide;
        Button btn_slide;
        Button btn_scan;

        public StoreManViewHolder(View view) {
            super(view);
            tv_ticketid = view.findViewById(R.id.tv_ticketid);
            tv_time = view.findViewById(R.id.tv_time);
            tv_sometext = view.findViewById(R.id.tv_sometext);
            tv_colorsize = view.findViewById(R.id.tv_colorsize);
            tv_custname = view.findViewById(R.id.tv_custname);
            tv_salesperson = view.findViewById(R.id.tv_salesperson);
            tv_currentstock = view.findViewById(R.id.tv_currentstock);
            relativeLayout_top = view.findViewById(R.id.relativeLayout_top);
            linearLayout_slide = view.findViewById(R.id.linearLayout_slide);
            btn_slide = view.findViewById(R.id.btn_slide);
            btn_scan = view.findViewById(R.id.btn_scan);
        }
    }

    /**
     * Sets the click action for a row's stage button. The ticket ID and stage are read from the
     * row's views at click time, not from the model. The stage posted is therefore whatever text
     * was last written onto the button, either by the bind or by updateTicketStage.
     */
    private void handleTicketStageButton(final int position, final Button btn_scan, final RelativeLayout relativeLayout_top, final LinearLayout linearLayout_slide, final TextView tv_ticketid, final String employeeID, final String shoeID) {
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // replace strips every '#', so '#123' gives '123'.
                final String ticketID = tv_ticketid.getText().toString().replace("#", "");
                final String ticketStage = btn_scan.getText().toString();
                Log.d(TAG, "onClick: Ticket ID            : " + ticketID);
                Log.d(TAG, "onClick: Current Ticket Stage : " + ticketStage);

                // There are three branches. FINISH confirms and posts the stock update first, SCAN
                // is handed to the listener, and any other stage posts the stage update directly.
                if (ticketStage.equals("FINISH")) {

                    // While one FINISH is in flight or its row is waiting to be removed, another
                    // FINISH tap only shows a toast.
                    if (!isRemoving) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Finish");
                        builder.setMessage("Did Customer Purchased the Product?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (CommonFunctions.isConnected(context)) {
                                    // The guard is set only after connectivity is confirmed, so an
                                    // offline tap leaves it open and the user can retry.
                                    isRemoving = true;
                                    updateStockQuantity(ticketID, employeeID, shoeID, "yes", ticketStage, position, btn_scan, relativeLayout_top, linearLayout_slide);
                                } else {
                                    Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (CommonFunctions.isConnected(context)) {
                                    isRemoving = true;
                                    // The No answer runs the same chain, with StockUpdate set to
                                    // no.
                                    updateStockQuantity(ticketID, employeeID, shoeID, "no", ticketStage, position, btn_scan, relativeLayout_top, linearLayout_slide);
                                } else {
                                    Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        builder.show();
                    } else {
                        Toast.makeText(context, "Please wait while other ticket is removing", Toast.LENGTH_SHORT).show();
                    }
                } else if (ticketStage.equals("SCAN")) {
                    // No request is sent here. The listener decides what follows the scan.
                    myClickListner.scanClick(ticketID, ticketStage, position, btn_scan, relativeLayout_top, linearLayout_slide);
                } else {
                    if (CommonFunctions.isConnected(context)) {
                        // The dialog blocks further taps until the response or error listener in
                        // updateTicketStage dismisses it.
                        mProgress.show();
                        updateTicketStage(context, ticketID, ticketStage, position, btn_scan, relativeLayout_top, linearLayout_slide);
                    } else {
                        Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    /**
     * Posts the current stage for a ticket. When the reply's Message is "Success", the row views
     * and the OrderData at the position when it was sent both take the returned next stage and
     * colors, so a later rebind shows the same state. Any other Message leaves the row and the
     * model unchanged.
     */
    public void updateTicketStage(final Context context, final String ticketID, final String ticketStage, final int position, final Button btn_scan, final RelativeLayout relativeLayout_top, final LinearLayout linearLayout_slide) {
        // The row's model is taken now, while the position is current: other rows may move or go
        // before the reply.
        final OrderData orderData = orderDatas.get(position);

        // Volley delivers these listeners on the main thread, so they can change the row views
        // directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                SettingsPreference.getIPAddress(context) + "/QuikKixAPP/api/Ticket/UpdateTicketStage/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mProgress.dismiss();
                        // A reply that removes no ticket frees the next FINISH here.
                        isRemoving = false;
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Any Message other than Success skips all updates. A missing key
                                // or a color string that parseColor rejects throws into the catch
                                // below, and any view changes made before that point stay in
                                // place.
                                if (jsonObject.getString("Message").equals("Success")) {
                                    JSONObject dataObject = jsonObject.getJSONObject("Data");
                                    btn_scan.setText(dataObject.getString("TicketNextStage"));
                                    relativeLayout_top.setBackgroundColor(Color.parseColor(dataObject.getString("TicketBackgroundColor")));
                                    linearLayout_slide.setBackgroundColor(Color.parseColor(dataObject.getString("TicketGoneColor")));
                                    btn_scan.setBackgroundColor(Color.parseColor(dataObject.getString("TicketButtonColor")));
                                    orderData.setTicketBackgroundColor(dataObject.getString("TicketBackgroundColor"));
                                    orderData.setTicketGoneColor(dataObject.getString("TicketGoneColor"));
                                    orderData.setTicketButtonColor(dataObject.getString("TicketButtonColor"));
                                    orderData.setTicketNextStage(dataObject.getString("TicketNextStage"));
                                    // Hiding the button at FINISH matches what the storeman bind
                                    // does for that stage.
                                    if (dataObject.getString("TicketNextStage").equals("FINISH")) {
                                        btn_scan.setVisibility(View.GONE);
                                    }

                                    // A deactivated order is removed 2 seconds after the update,
                                    // found by its model. Only then is isRemoving released.
                                    if (dataObject.getString("OrderStatus").equals("deactive")) {
                                        // The guard is set again because it was cleared at the top
                                        // of this listener. It holds off other FINISH taps until
                                        // the delayed removal runs.
                                        isRemoving = true;
                                        btn_scan.setVisibility(View.GONE);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The toast below shows whether or not this call
                                                // found the order.
                                                removeOrder(orderData);
                                                Toast.makeText(context, "Ticket ID " + ticketID + " is Finished", Toast.LENGTH_SHORT).show();
                                                isRemoving = false;
                                            }
                                        }, 2000);
                                    }
                                    // Runs for every Success reply, deactivated or not, using the
                                    // EmployeeID returned in Data.
                                    sendNotification(ticketID, dataObject.getString("EmployeeID"));
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "onResponse: " + e.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
                mProgress.dismiss();
                // Clearing the guard after a failed request lets the user try FINISH again.
                isRemoving = false;
            }
        }) {

            @Override
            public String getBodyContentType() {
                // Volley sends the map from getParams form-encoded in the body, which matches this
                // content type.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Only the ticket ID and the stage shown on the button are sent. The reply carries
                // the next stage and colors.
                params.put(POSTPARAM_TICKETID, ticketID);
                params.put(POSTPARAM_TICKETSTAGE, ticketStage);
                return params;
            }
        };
        // Sent on the app's one request queue, as every request is.
        CommonFunctions.getRequestQueue(context).add(stringRequest);
    }

    /**
     * Asks the server to send a notification about the stage change. The outcome is only logged,
     * and a failure changes no adapter state.
     */
    private void sendNotification(final String ticketID, final String employeeID) {
        Log.d(TAG, "sendNotification: EmployeeID : " + employeeID);
        Log.d(TAG, "sendNotification: TicketID   : " + ticketID);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                SettingsPreference.getIPAddress(context) + "/QuikKixAPP/api/Notification/TicketStageUpdateNotification/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: Push Notification : " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(POSTPARAM_EMPLOYEEID, employeeID);
                params.put(POSTPARAM_TICKETID, ticketID);
                return params;
            }
        };
        CommonFunctions.getRequestQueue(context).add(stringRequest);

    }

    /**
     * First step of FINISH: posts a one-unit stock change together with the customer's yes or no,
     * then chains into updateTicketStage. The dialog is dismissed before the chained call, and
     * updateTicketStage does not show it again, so no dialog is up during the stage update.
     */
    private void updateStockQuantity(final String ticketID, final String employeeID, final String shoeID, final String yesOrNo, final String ticketStage, final int position, final Button btn_scan, final RelativeLayout relativeLayout_top, final LinearLayout linearLayout_slide) {
        mProgress.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                SettingsPreference.getIPAddress(context) + "/QuikKixAPP/api/Shoe/UpdateShoeStock/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mProgress.dismiss();
                        Log.d(TAG, "onResponse: " + response);

                        try {
                            // The parsed object is not inspected. The stage update runs whenever
                            // the reply is valid JSON, and a non-JSON reply stops the chain here
                            // and frees the next FINISH.
                            JSONObject jsonObject = new JSONObject(response);
                            updateTicketStage(context, ticketID, ticketStage, position, btn_scan, relativeLayout_top, linearLayout_slide);
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse: " + e.getMessage());
                            isRemoving = false;
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
                mProgress.dismiss();
                // After a failed stock update the stage is not posted, and clearing the guard lets
                // FINISH be tried again.
                isRemoving = false;
            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(POSTPARAM_TICKETID, ticketID);
                params.put(POSTPARAM_EMPLOYEEID, employeeID);
                params.put(POSTPARAM_SHOEID, shoeID);
                // Each finished ticket accounts for exactly one unit.
                params.put(POSTPARAM_QUANTITY, String.valueOf(1));
                params.put(POSTPARAM_YESORNO, yesOrNo);
                return params;
            }
        };
        CommonFunctions.getRequestQueue(context).add(stringRequest);
    }

    /**
     * The header and the arrow button both toggle the same flag and the same panel. The flag flips
     * first, and the panel's current visibility picks the animation. Example: with the flag false
     * and the panel GONE, a tap sets the flag to true and calls slideDown.
     */
    private void slideUpDownButtonClick(final int position, final RelativeLayout relative_layoutTop, final Button btn_slide, final LinearLayout linearLayout_slide) {
        relative_layoutTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsSlideClicked.set(position, !mIsSlideClicked.get(position));

                // slideUp sets GONE only when its fade ends, so a tap during the fade-out still
                // sees VISIBLE and calls slideUp again.
                if (linearLayout_slide.getVisibility() == View.GONE) {
                    slideDown(btn_slide, linearLayout_slide);
                } else {
                    slideUp(btn_slide, linearLayout_slide);
                }
            }
        });

        btn_slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mIsSlideClicked.set(position, !mIsSlideClicked.get(position));

                if (linearLayout_slide.getVisibility() == View.GONE) {
                    slideDown(btn_slide, linearLayout_slide);
                } else {
                    slideUp(btn_slide, linearLayout_slide);
                }
            }
        });
    }

    // Slide up
    private void slideUp(final Button btn_slide, final LinearLayout linearLayout_slide) {
        // icon_down marks a closed panel; slideDown switches it to icon_up.
        btn_slide.setBackground(context.getResources().getDrawable(R.drawable.icon_down));
        // The panel stays VISIBLE while it fades and is set GONE only in onAnimationEnd, so its
        // layout space is freed after the fade finishes.
        linearLayout_slide.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                linearLayout_slide.setVisibility(View.GONE);
            }
        });
    }

    // Slide down
    private void slideDown(final Button btn_slide, final LinearLayout linearLayout_slide) {
        btn_slide.setBackground(context.getResources().getDrawable(R.drawable.icon_up));
        linearLayout_slide.setVisibility(View.VISIBLE);
        linearLayout_slide.setAlpha(0.0f);

        // setListener(null) is needed because a view's animator keeps its listener between
        // animations. Without it, the listener left by slideUp would set the panel GONE when this
        // fade-in ends.
        linearLayout_slide.animate().alpha(1.0f).setListener(null);
    }

    /**
     * Removes the order's row, found by its model, and its two flags, so the lists stay aligned.
     * Returns false when the order is no longer listed.
     */
    private boolean removeOrder(OrderData orderData) {
        // indexOf compares entries with OrderData.equals.
        int index = orderDatas.indexOf(orderData);
        if (index == -1) {
            return false;
        }
        orderDatas.remove(index);
        // Removing the flags at the same index keeps them aligned with the orders after the later
        // entries shift down.
        mIsSlideClicked.remove(index);
        mUpdateTicketStageClicked.remove(index);
        // notifyItemRemoved animates the row out. The range change makes the later rows rebind, so
        // their listeners capture their new positions.
        orderRecyclerView.getAdapter().notifyItemRemoved(index);
        orderRecyclerView.getAdapter().notifyItemRangeChanged(index, orderDatas.size());
        return true;
    }

    /**
     * Call once the list is set. Each call clears both lists and adds one false flag per order.
     */
    public static void initClickedItems() {
        // Clearing first means repeated calls never leave more than one flag per order. An empty
        // order list leaves both flag lists empty.
        mIsSlideClicked.clear();
        mUpdateTicketStageClicked.clear();
        // orderDatas must already be set, as the constructor does before calling this.
        for (int i = 0; i < orderDatas.size(); i++) {
            mIsSlideClicked.add(i, false);
        }

        for (int i = 0; i < orderDatas.size(); i++) {
            mUpdateTicketStageClicked.add(i, false);
        }
    }

    /**
     * Used when an order is inserted into the list at index i. Closed flags are inserted at i and
     * later flags shift, so the indices stay matched. i must be between 0 and the current list
     * size, otherwise ArrayList.add throws IndexOutOfBoundsException.
     */
    public static void initializeNewItemClick(int i) {
        mIsSlideClicked.add(i, false);
        mUpdateTicketStageClicked.add(i, false);
    }


    long timeInMilliseconds = 0l;
    long timeSwapBuff = 0l;
    long updatedTime = 0l;
    private long startTime = 0;
    private Handler customHandler = new Handler();

    private void startTimer(final TextView textView) {
        startTime = SystemClock.uptimeMillis();
        customHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                timeInMilliseconds = SystemClock.uptimeMillis() - startTime;

                updatedTime = timeSwapBuff + timeInMilliseconds;

                int secs = (int) (updatedTime / 1000);
                int mins = secs / 60;
                secs = secs % 60;
                int milliseconds = (int) (updatedTime % 1000);
                textView.setText(mins + ":" + secs);
                customHandler.postDelayed(this, 0);
            }
        }, 0);
    }
}
