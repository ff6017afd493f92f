/*
 * Tests the ticket list in MainActivity against the server: the first-start jump to settings, the
 * menu, the stage buttons for store and sales staff, and finishing with its confirmation and wait
 * rules. It also covers view-all mode and new tickets that arrive on resume. Server replies come
 * back through the main looper, so the helpers poll views and dialogs with waitFor before
 * asserting. Server state is then checked by reading the server's lists directly.
 */
package com.example.hakunamatata.shoesticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.example.hakunamatata.shoesticket.R;
import com.example.hakunamatata.shoesticket.ServerTestBase;
import com.example.hakunamatata.shoesticket.adapter.OrderListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

public class MainActivityTest extends ServerTestBase {

    /**
     * Both the laid-out child count and the adapter count must equal rows, so rows are only read
     * once layout has caught up with the data.
     */
    private static RecyclerView tickets(MainActivity main, int rows) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.recyclerOrder);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == rows && list.getAdapter().getItemCount() == rows);
        return list;
    }

    private static Button stageButton(RecyclerView list, int position) {
        // btn_scan is the row's stage button, and its text is the ticket's next stage.
        return row(list, position).findViewById(R.id.btn_scan);
    }

    /**
     * Runs the toolbar item's action directly, as if it had been picked from the menu.
     */
    private static void menu(MainActivity main, int item) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    private static String ticketID(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_ticketid)).getText().toString();
    }

    /** Says Yes to the FINISH of the row and waits for the server's answer. */
    private static void finish(RecyclerView list, int position) throws InterruptedException {
        Button finish = stageButton(list, position);
        finish.performClick();
        // Running the looper's pending tasks lets the confirmation dialog show, so that its
        // positive button can be fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button hiding is the sign that the server's answer has arrived.
        waitFor(() -> finish.getVisibility() == View.GONE);
    }

    private static long networkDispatchers() {
        // Counts the live Volley NetworkDispatcher threads. If a stage change built a request
        // queue of its own, this count would rise.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void aFreshStartOpensTheSettingsAndTheMenuOpensTheScreens() throws Exception {
        // With no settings saved, the first screen started is SettingsActivity.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(SettingsActivity.class.getName(), next(main).getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        menu(main, R.id.item_new_ticket);
        assertEquals(CustomerActivity.class.getName(), next(main).getComponent().getClassName());
        menu(main, R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void storeStaffTakeATicketThroughItsStages() throws Exception {
        saveSettings("STORE-1");
        // STORE-1 is employee 2, a StoreMan, who sees every active ticket of the store: 1001 and
        // 1002, but not 1003, which belongs to the other store. The server lists the newest ticket
        // first, so 1002 is row 0. Row 1 is 1001, which waits on FINISH and shows no button for
        // store staff.
        RecyclerView list = tickets(Robolectric.setupActivity(MainActivity.class), 2);
        assertEquals("#1002", ticketID(list, 0));
        assertEquals(View.GONE, stageButton(list, 1).getVisibility());
        Button stage = stageButton(list, 0);
        assertEquals("ACCEPT", stage.getText().toString());
        // Taken before any tap, so the final assertion can prove the stage calls added no
        // dispatcher threads.
        long dispatchers = networkDispatchers();

        stage.performClick();
        // ACCEPT moves the ticket to SCAN. The row then takes SCAN's background colour, which the
        // server sends in its reply.
        waitFor(() -> stage.getText().toString().equals("SCAN"));
        assertEquals("SCAN", server.find(server.tickets, "TicketID", "1002").get("TicketNextStage"));
        assertEquals(Color.parseColor("#E3F2FD"), ((ColorDrawable) row(list, 0).findViewById(R.id.relativeLayout_top).getBackground()).getColor());
        assertEquals(View.VISIBLE, stage.getVisibility());

        stage.performClick();
        // SCAN moves the ticket to FINISH, a stage store staff cannot act on, so the button hides.
        waitFor(() -> stage.getVisibility() == View.GONE);
        assertEquals("FINISH", server.find(server.tickets, "TicketID", "1002").get("TicketNextStage"));
        waitFor(() -> server.notifications.size() == 2);
        // Each stage change sends one notification, addressed to employee 3, who owns ticket 1002.
        // The second notification therefore reads 3 and 1002.
        assertEquals(Arrays.asList("3", "1002"), server.notifications.get(1));
        assertEquals(dispatchers, networkDispatchers());
    }

    @Test
    public void theSalesPersonFinishesATicket() throws Exception {
        saveSettings("SALES-1");
        // A sales person sees only their own active tickets: 1001, because 1002 belongs to
        // employee 3.
        RecyclerView list = tickets(Robolectric.setupActivity(MainActivity.class), 1);
        Button finish = stageButton(list, 0);
        assertEquals("FINISH", finish.getText().toString());
        finish.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Did Customer Purchased the Product?", shadowOf(dialog).getMessage().toString());
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the button's own message: the stock reply must not come in before the second tap.
        shadowOf(Looper.getMainLooper()).runOneTask();
        finish.performClick();
        // While the first finish is still on its way, a second tap is refused with a toast.
        assertEquals("Please wait while other ticket is removing", ShadowToast.getTextOfLatestToast());

        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("Ticket ID 1001 is Finished", ShadowToast.getTextOfLatestToast());
        Map<String, String> ticket = server.find(server.tickets, "TicketID", "1001");
        assertEquals("deactive", ticket.get("OrderStatus"));
        // The purchase lowered shoe 1's stock by one, from 5 to 4.
        assertEquals("4", server.find(server.shoes, "ID", "1").get("Quantity"));
        // The server moves FINISH to DONE and marks the ticket deactive, and the notification goes
        // to employee 1, the ticket's owner.
        assertEquals(Arrays.asList("1", "1001"), server.notifications.get(0));
    }

    @Test
    public void aFinishTheServerRefusesLeavesTheNextFinishFree() throws Exception {
        saveSettings("SALES-1");
        RecyclerView list = tickets(Robolectric.setupActivity(MainActivity.class), 1);
        // Finished on another device meanwhile, so the server refuses this FINISH.
        server.find(server.tickets, "TicketID", "1001").put("OrderStatus", "deactive");
        Button finish = stageButton(list, 0);
        finish.performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idle();
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs only the button's own message, so the refusal has not come back yet when the loop
        // below starts.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Until the refusal has come back, a tap asks to wait; then it asks again.
        waitFor(() -> {
            finish.performClick();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // A fresh confirmation is any dialog other than the refused one and not a progress
            // dialog. It proves the refusal released the finish lock.
            return latest != refused && !(latest instanceof ProgressDialog);
        });
        // The refused ticket stays in the list.
        assertEquals("#1001", ticketID(list, 0));
    }

    @Test
    public void aFinishedTicketGoesAloneThoughTheListMovesOrIsBuiltAnew() throws Exception {
        saveSettings("SALES-1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        tickets(controller.get(), 1);
        // Creates ticket 1004 for shoe 1 (barcode 89000101) under employee 1, then sets it to
        // FINISH. The resume reloads the list, and the list then holds two rows, with 1004 on top.
        server.handle("/QuikKixAPP/api/Ticket/CreateTicket/", Map.of("StoreID", STORE_1, "PhoneID", "SALES-1",
                "CustomerName", "Eve", "ProductBarcode", "89000101"));
        server.find(server.tickets, "TicketID", "1004").put("TicketNextStage", "FINISH");
        controller.pause().resume();
        RecyclerView list = tickets(controller.get(), 2);
        // Finishing 1001 at position 1 must remove that row and not 1004, even though the list
        // holds two rows.
        finish(list, 1);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("#1004", ticketID(list, 0));

        // View all builds a new list before the finished row's 2 s are up.
        finish(list, 0);
        // Finishing 1004 deactivates it, so view all rebuilds the list with only 1002, which is
        // still active.
        menu(controller.get(), R.id.item_view_all);
        waitFor(() -> list.getChildCount() == 1 && ticketID(list, 0).equals("#1002"));
        // Moves the clock past the finished row's 2-second delay. The rebuilt list must still hold
        // one row, so the delayed removal found no row to take.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ticket ID 1004 is Finished", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewAllShowsEveryTicketOfTheStoreReadOnly() throws Exception {
        saveSettings("SALES-1");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        tickets(main, 1);
        menu(main, R.id.item_view_all);
        // View all is kept in a static flag on OrderListAdapter.
        assertTrue(OrderListAdapter.viewAllTickets);
        // With view all on, the sales device sees both active tickets of its store, 1002 and 1001,
        // and every stage button is hidden.
        RecyclerView list = tickets(main, 2);
        assertEquals(View.GONE, stageButton(list, 0).getVisibility());
        assertEquals(View.GONE, stageButton(list, 1).getVisibility());
    }

    @Test
    public void aNewTicketComesOnTopAndItsRowOpensAndCloses() throws Exception {
        saveSettings("STORE-1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        tickets(controller.get(), 2);
        server.handle("/QuikKixAPP/api/Ticket/CreateTicket/", Map.of("StoreID", STORE_1, "PhoneID", "SALES-1",
                "CustomerName", "Eve", "ProductBarcode", "89000101"));
        // The pause and resume reload the list, and the new ticket 1004 comes first because the
        // server lists tickets from newest to oldest.
        controller.pause().resume();
        RecyclerView list = tickets(controller.get(), 3);
        View row = row(list, 0);
        assertEquals("#1004", ticketID(list, 0));
        assertEquals("#1002", ticketID(list, 1));

        View details = row.findViewById(R.id.linearLayout_slide);
        // Tapping the row's top area opens the detail strip, which shows the customer name.
        row.findViewById(R.id.relativeLayout_top).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals("Eve", ((TextView) row.findViewById(R.id.tv_custname)).getText().toString());
        row.findViewById(R.id.relativeLayout_top).performClick();
        // A second tap closes the strip. The test waits rather than asserting at once, because the
        // strip hides some time after the tap.
        waitFor(() -> details.getVisibility() == View.GONE);
    }
}
