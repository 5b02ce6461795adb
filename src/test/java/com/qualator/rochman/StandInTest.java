package com.qualator.rochman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stub.Backend;

/**
 * Base of the tests: the backend stand-in (started by StandInRunner) starts each test from its seed.
 * Volley answers arrive on the main looper, so tests run it until what they wait for is there.
 */
@RunWith(StandInRunner.class)
public abstract class StandInTest {

    @Before
    public void resetStandIn() {
        Backend.reset();
        // FileProvider keeps the folders of the first test's app; each test has its own
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
    }

    /** Runs the main looper until the condition holds (a condition that throws counts as not yet). */
    protected static void waitFor(Callable<Boolean> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) return;
            } catch (Exception | AssertionError notYet) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(25);
        }
    }

    /** The stand-in's stored records of a table, as the app's JSON classes. */
    protected static JSONArray records(String table) throws Exception {
        return new JSONArray(Backend.records(table).toString());
    }

    /** Signs in on the launcher screen and opens the main screen it starts, with its tabs built. */
    protected static ActivityController<Agent_Profile> signIn(String email, String password) throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.editEmailMain)).setText(email);
        ((EditText) main.findViewById(R.id.editPasswordMain)).setText(password);
        main.findViewById(R.id.btnSignInMain).performClick();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Agent_Profile.class.getName(), started[0].getComponent().getClassName());
        final ActivityController<Agent_Profile> profile = Robolectric.buildActivity(Agent_Profile.class, started[0]).setup();
        waitFor(() -> profile.get().findViewById(R.id.tablayout_id) != null
                && ((com.google.android.material.tabs.TabLayout) profile.get().findViewById(R.id.tablayout_id)).getTabCount() == 4);
        assertNotNull(profile.get());
        return profile;
    }

    // ---- a listing's screen (units, sale, clients)

    /** Opens a listing's screen with the extras Fragment_Campaigns puts in when a listing is tapped. */
    protected static Listing_Info openListing(String listingId, String title, String agentId, String accessLevel) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Listing_Info.class)
                .putExtra("listing_name", title).putExtra("listing_type", "Apartments").putExtra("listingID", listingId)
                .putExtra("agentID", agentId).putExtra("accessLevel", accessLevel);
        return Robolectric.buildActivity(Listing_Info.class, intent).setup().get();
    }

    /** A tab of Listing_Info: 0 SALES, 1 CLIENTS. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T listingTab(Listing_Info listing, int position) {
        return (T) listing.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_ListingInfo + ":" + position);
    }

    /** The card of a unit in the SALES grid (throws while it is not shown, which waitFor takes as "not yet"). */
    protected static View unitCard(Fragment_Sales sales, String unitName) {
        RecyclerView grid = sales.getView().findViewById(R.id.recyclerView_Sales);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 4000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            if (((TextView) card.findViewById(R.id.text_unit_name_sales)).getText().toString().equals(unitName)) return card;
        }
        throw new IllegalStateException("no unit " + unitName);
    }

    /** Taps a suggestion of an autocomplete field, as the user picks it from the drop-down. */
    protected static void pick(AutoCompleteTextView field, String label) {
        field.showDropDown();
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).getListView();
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(items.getItem(i))) {
                list.performItemClick(items.getView(i, null, list), i, items.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no suggestion " + label);
    }

    /** Taps a unit's name in the SALES tab and opens the sale screen it starts once the unit is bookable. */
    protected static SaleProcessActivity startSale(Listing_Info listing, String unitName) throws InterruptedException {
        Fragment_Sales sales = listingTab(listing, 0);
        waitFor(() -> unitCard(sales, unitName) != null);
        unitCard(sales, unitName).findViewById(R.id.text_unit_name_sales).performClick();
        ShadowActivity shadow = shadowOf(listing);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        shadow.getNextStartedActivity(); // the same start, also kept in the list of all starts
        assertEquals(SaleProcessActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SaleProcessActivity.class, intent).setup().get();
    }

    /** The sale screen closes and its result reaches the listing screen, as the system delivers it. */
    protected static void endSale(Listing_Info listing, SaleProcessActivity sale) {
        sale.finish();
        shadowOf(listing).receiveResult(sale.getIntent(), shadowOf(sale).getResultCode(), shadowOf(sale).getResultIntent());
    }

    /** Fills the new-client form's required fields and picks its lead from the suggestions (loaded first). */
    protected static Fragment_New_Client fillNewClient(SaleProcessActivity sale, String name, String email, String phone, String lead)
            throws InterruptedException {
        Fragment_New_Client form = (Fragment_New_Client) sale.getSupportFragmentManager().findFragmentByTag("new_client");
        View v = form.getView();
        AutoCompleteTextView leads = v.findViewById(R.id.spinner_leadnames);
        waitFor(() -> leads.getAdapter() != null && leads.getAdapter().getCount() > 0);
        ((EditText) v.findViewById(R.id.edt_Name_PersonalDetails)).setText(name);
        ((EditText) v.findViewById(R.id.edt_Email_PersonalDetails)).setText(email);
        ((EditText) v.findViewById(R.id.edt_Phone_PersonalDetails)).setText(phone);
        ((EditText) v.findViewById(R.id.edt_ID_PersonalDetails)).setText("30000001");
        pick(leads, lead);
        return form;
    }
}
