/*
 * Drives one sales device from the customer screen through the style-code search and the shoe
 * list, back to the customer screen, and on to a placed ticket. Each screen is built from the
 * intent the previous screen started, so the steps must run in this order. The test ends by
 * reading the ticket the server stored and checking the intent that returns to MainActivity.
 */
package com.example.hakunamatata.shoesticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import com.example.hakunamatata.shoesticket.R;
import com.example.hakunamatata.shoesticket.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class CustomerActivityTest extends ServerTestBase {

    @Test
    public void aSearchRunsThroughStyleCodeAndShoeToAPlacedTicket() throws Exception {
        // SALES-1 is the device the server ties to employee 1, which is why the stored ticket
        // later carries EmployeeID 1.
        saveSettings("SALES-1");
        CustomerActivity customer = Robolectric.setupActivity(CustomerActivity.class);
        // The name check comes before the search-text check: the first Search has neither field
        // filled, yet it reports only the missing name.
        click(customer, "Search");
        assertEquals("Please enter customer name", ShadowToast.getTextOfLatestToast());
        ((EditText) customer.findViewById(R.id.et_custname)).setText("Dee");
        click(customer, "Search");
        assertEquals("Please enter search text or barcode", ShadowToast.getTextOfLatestToast());
        // While a field is empty, no next screen is started.
        assertNull(next(customer));
        ((EditText) customer.findViewById(R.id.et_search)).setText("classic");
        click(customer, "Search");

        Intent intent = next(customer);
        assertEquals("classic", intent.getStringExtra("SEARCHSTRING"));
        assertEquals("Dee", intent.getStringExtra("custname"));
        SearchStyleCodeActivity styles = Robolectric.buildActivity(SearchStyleCodeActivity.class, intent).setup().get();
        Spinner spinner = styles.findViewById(R.id.spinnerStyleCode);
        waitFor(() -> spinner.getCount() == 2);
        spinner.setSelection(1);
        click(styles, "Search");

        ShoesListActivity shoes = Robolectric.buildActivity(ShoesListActivity.class, next(styles)).setup().get();
        RecyclerView list = shoes.findViewById(R.id.recyclerSearchShoe);
        // Shoe 3 is the store's only CC200 shoe, so the list holds a single row.
        waitFor(() -> list.getChildCount() == 1);
        row(list, 0).performClick();

        CustomerActivity order = Robolectric.buildActivity(CustomerActivity.class, next(shoes)).setup().get();
        assertEquals("Dee", ((EditText) order.findViewById(R.id.et_custname)).getText().toString());
        // Tapping the row hands back shoe 3's third barcode, "89000" + "3" + "03", which becomes
        // the search text of the new customer screen.
        assertEquals("89000303", ((EditText) order.findViewById(R.id.et_search)).getText().toString());
        click(order, "Place order");
        waitFor(() -> order.isFinishing());

        // 1004 is one above the highest seeded ticket ID, 1003, and a new ticket always starts at
        // ACCEPT.
        Map<String, String> ticket = server.tickets.get(server.tickets.size() - 1);
        assertEquals("1004", ticket.get("TicketID"));
        assertEquals("Dee", ticket.get("CustomerName"));
        assertEquals("3", ticket.get("ShoeID"));
        assertEquals("1", ticket.get("EmployeeID"));
        assertEquals("ACCEPT", ticket.get("TicketNextStage"));
        assertEquals("Ticket created successfully", ShadowToast.getTextOfLatestToast());
        Intent main = next(order);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity and closes the screens above
        // it, rather than stacking a new one.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
