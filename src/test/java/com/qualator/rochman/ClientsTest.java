/*
 * Checks that a listing's CLIENTS tab lists buyers as name, phone and unit, and that it picks up a
 * new buyer once a sale ends. openListing, listingTab, startSale, fillNewClient and endSale are
 * inherited helpers. records("clients") reads the stored clients so the sale can be checked on the
 * data side as well.
 */
package com.qualator.rochman;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The CLIENTS tab of a listing (Fragment_Clients), reloaded after a sale. */
public class ClientsTest extends StandInTest {

    @Test
    public void clientsTabReloadsAfterASale() throws Exception {
        Listing_Info listing = openListing("1", "Riverside Heights", "2", "1");
        // Tab index 1 is the CLIENTS tab of the listing.
        Fragment_Clients clientsTab = listingTab(listing, 1);
        ListView list = clientsTab.getView().findViewById(R.id.listview_clients);
        ListAdapter clients = list.getAdapter();
        waitFor(() -> clients.getCount() == 2);
        assertEquals("Mary Njeri (0722100001)\nUnit: A2", clients.getItem(0));
        assertEquals("John Mwangi (0722100002)\nUnit: B2", clients.getItem(1));

        // a new client without ID files (the plain form post) buys A1
        SaleProcessActivity sale = startSale(listing, "A1");
        Fragment_New_Client form = fillNewClient(sale, "Jane Doe", "jane@mail.example", "0700000001", "Irene Chebet (0733000009)");
        form.getView().findViewById(R.id.btnNext_PersonalDetails).performClick();
        TabLayout tabs = sale.findViewById(R.id.tab_layout_SalesProcess);
        // Reaching tab position 2 shows the personal-details step was accepted.
        waitFor(() -> tabs.getSelectedTabPosition() == 2);
        JSONArray stored = records("clients");
        // The newest stored client is the last entry. Unit A1 is stored by its id "101", not by
        // its code.
        JSONObject client = stored.getJSONObject(stored.length() - 1);
        assertEquals("Jane Doe 9 2 [\"101\"]", client.getString("client_name") + " " + client.getString("lead") + " "
                + client.getString("agent_id") + " " + client.getJSONArray("units"));

        endSale(listing, sale);
        waitFor(() -> clients.getCount() == 3);
        // The new buyer appears first, ahead of the two earlier clients.
        assertEquals("Jane Doe (0700000001)\nUnit: A1", clients.getItem(0));
    }
}
