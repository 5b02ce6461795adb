package com.qualator.rochman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The SALES tab of a listing (Listing_Info, Fragment_Sales, SalesAdapter). */
public class UnitsTest extends StandInTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void floorsCountsPriceAndBooking() throws Exception {
        Listing_Info listing = openListing("1", "Riverside Heights", "2", "1");
        Fragment_Sales sales = listingTab(listing, 0);
        View v = sales.getView();
        RecyclerView grid = v.findViewById(R.id.recyclerView_Sales);
        waitFor(() -> unitCard(sales, "A2") != null);
        // the whole project is counted; floor "a" is listed
        assertEquals("2 AVAILABLE", text(v, R.id.text_available_sales));
        assertEquals("2 SOLD", text(v, R.id.text_sold_sales));
        assertEquals("1 BOOKINGS", text(v, R.id.text_bookings_sales));
        assertEquals("2 BLOCKED", text(v, R.id.text_blocked_sales));
        assertEquals("1 PENDING", text(v, R.id.text_pending_sales));
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("SOLD", text(unitCard(sales, "A2"), R.id.text_unit_state_sales));
        assertEquals("Mary Njeri", text(unitCard(sales, "A2"), R.id.text_client_name_sales));

        // typing filters the floor picker's list (as it does past its threshold), then a floor is picked
        AutoCompleteTextView floors = v.findViewById(R.id.spinnerlll);
        ((ArrayAdapter<?>) floors.getAdapter()).getFilter().filter("b");
        waitFor(() -> floors.getAdapter().getCount() == 1);
        pick(floors, "b");
        // a unit tapped while the floor loads is still the one shown
        unitCard(sales, "A2").findViewById(R.id.text_unit_name_sales).performClick();
        assertEquals("Unit not available", ShadowToast.getTextOfLatestToast());
        waitFor(() -> unitCard(sales, "B5") != null);
        assertEquals("b", text(v, R.id.text_floorname));
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals("2 AVAILABLE", text(v, R.id.text_available_sales));

        // access level "1" sees the price, except for a unit in state 7 (animations off, as a device may set
        // them: the dialog shakes its price icon a million times)
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ReflectionHelpers.ClassParameter.from(float.class, 0f));
        Dialog progress = ShadowDialog.getLatestDialog();
        unitCard(sales, "B5").performClick();
        assertSame(progress, ShadowDialog.getLatestDialog());
        unitCard(sales, "B2").performClick();
        Dialog price = ShadowDialog.getLatestDialog();
        assertEquals("Price : 8,000,000", text(price.getWindow().getDecorView(), R.id.texthousevalueImageDialog));
        assertEquals("John Mwangi", text(price.getWindow().getDecorView(), R.id.textClientNameFragmentSales));
        price.dismiss();

        // an available unit the agent may book opens the sale for it
        SaleProcessActivity sale = startSale(listing, "B1");
        assertEquals("B1 Selected", ShadowToast.getTextOfLatestToast());
        Intent i = sale.getIntent();
        assertEquals("105", i.getStringExtra("unit_id"));
        assertEquals("8500000", i.getStringExtra("unit_value"));
        assertEquals("2", i.getStringExtra("user_id"));
        assertEquals("Riverside Heights", i.getStringExtra("project_name"));
    }

    @Test
    public void unitsThatCannotBeBookedAreRefused() throws Exception {
        // Grace booked A1 before; she has access level 2, so a card shows no price
        Listing_Info grace = openListing("1", "Riverside Heights", "1", "2");
        Fragment_Sales sales = listingTab(grace, 0);
        waitFor(() -> unitCard(sales, "A1") != null);
        Dialog progress = ShadowDialog.getLatestDialog();
        unitCard(sales, "A2").performClick();
        assertSame(progress, ShadowDialog.getLatestDialog());
        unitCard(sales, "A1").findViewById(R.id.text_unit_name_sales).performClick();
        waitFor(() -> "You have already booked this unit".equals(ShadowToast.getTextOfLatestToast()));
        // a sold unit is refused without asking
        unitCard(sales, "A2").findViewById(R.id.text_unit_name_sales).performClick();
        assertEquals("Unit not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(grace).getNextStartedActivity());

        // Amina already holds three pending units
        Listing_Info amina = openListing("1", "Riverside Heights", "3", "2");
        Fragment_Sales aminaSales = listingTab(amina, 0);
        waitFor(() -> unitCard(aminaSales, "A1") != null);
        unitCard(aminaSales, "A1").findViewById(R.id.text_unit_name_sales).performClick();
        waitFor(() -> "You have already reserved the allowed 3 units".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(amina).getNextStartedActivity());
    }
}
