/*
 * Drives the Listing tab and the new-listing, edit-listing and specs screens under Robolectric.
 * Each test taps views, then checks what the screens show and the rows that records reads back
 * from the backend's tables. The row helper lays out a RecyclerView at a fixed size so its
 * children exist, and returns the one whose text matches; it throws otherwise, so waitFor keeps
 * polling. listingTab, listingRow and editDialog chain row lookups to reach a zone, then a
 * listing, then its edit dialog. Where expected counts depend on unit states, units recomputes
 * them from the stored units instead of using constants.
 */
package com.qualator.rochman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Set;

/** The Listing tab (zones, listings), a new listing with its specs, editing a listing and its specs. */
public class ListingsTest extends StandInTest {

    /**
     * Reads the text of the view with this id under root. A missing view fails with a
     * NullPointerException and a view of another kind with a ClassCastException; neither returns
     * null.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Sets the EditText's text directly, in place of typing, so any text watchers the screen
     * installed still run.
     */
    private static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    /** The row of a list whose view textId reads text (throws while it is not shown: waitFor's "not yet"). */
    private static View row(RecyclerView list, int textId, String text) {
        // A RecyclerView creates child rows only once it is measured and laid out, so the list is
        // given an exact 720 by 4000 pixel frame first. Rows that fall beyond that height are not
        // bound and cannot be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        // Only bound children are scanned, not the adapter's items, and the first child whose
        // textId view matches exactly is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), textId).equals(text)) return list.getChildAt(i);
        }
        // Outside waitFor this exception fails the calling test at once.
        throw new IllegalStateException("no row " + text);
    }

    /** The Listing tab once its zones are shown. */
    private static Fragment_Campaigns listingTab(Agent_Profile profile) throws InterruptedException {
        // The ViewPager's first page is found by the tag FragmentPagerAdapter gives its fragments:
        // the pager id followed by position 0.
        Fragment_Campaigns tab = (Fragment_Campaigns) profile.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager_id + ":0");
        // The Karen zone row stands for "zones loaded" for whichever account signed in. An account
        // whose zones lack Karen would make this wait time out.
        waitFor(() -> row(tab.getView().findViewById(R.id.recyclerviewListingZone), R.id.textZoneName, "Karen") != null);
        return tab;
    }

    /** Taps a zone, then the listing's row as it shows. */
    private static View listingRow(Fragment_Campaigns tab, String zone, String title) {
        // Tapping a zone loads its listings into recyclerviewcampaign. The second lookup runs
        // without waitFor, so it relies on the listing rows being bound once the click returns.
        row(tab.getView().findViewById(R.id.recyclerviewListingZone), R.id.textZoneName, zone).performClick();
        return row(tab.getView().findViewById(R.id.recyclerviewcampaign), R.id.textcamp_type, title);
    }

    /** Units of a listing in the stand-in whose state is one of states (1 available, 4 booked, 2/3 sold, 5/8 blocked, 6 pending); all with none. */
    private static int units(String listingId, String... states) throws Exception {
        // Counts by scanning every unit record and comparing hs_state as strings. With no states
        // given, every unit of the listing counts. Example: units("4", "2", "3") counts listing
        // 4's units whose hs_state is 2 or 3, the sold ones.
        JSONArray all = records("units");
        int n = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject u = all.getJSONObject(i);
            if (u.getString("listing_id").equals(listingId)
                    && (states.length == 0 || Arrays.asList(states).contains(u.getString("hs_state")))) n++;
        }
        return n;
    }

    /**
     * Returns the first record whose key field equals value, or null if none does. getString
     * throws a JSONException on a record lacking key, so every record of the table must carry it.
     */
    private static JSONObject record(String table, String key, String value) throws Exception {
        JSONArray all = records(table);
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString(key).equals(value)) return all.getJSONObject(i);
        return null;
    }

    /**
     * Pops the next activity intent the application recorded as started and checks its target
     * class. Each call consumes one intent, so calls must follow the order in which the app
     * started activities. If nothing was started, the null intent fails with a
     * NullPointerException.
     */
    private static Intent nextStarted(Class<?> cls) {
        Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The dialog fragment shown under tag, once it shows. */
    @SuppressWarnings("unchecked")
    private static <T extends DialogFragment> T shown(FragmentActivity activity, String tag) throws InterruptedException {
        // The lookup, cast and getDialog call all sit inside waitFor, so a fragment not yet added,
        // or with no dialog yet, just leads to another attempt. The unchecked cast to T is only
        // checked where the caller assigns the result.
        waitFor(() -> ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().isShowing());
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** A listing's edit icon on the Listing tab: the edit dialog it shows. */
    private static Fragment_Edit_Listings editDialog(Agent_Profile profile, String zone, String title) throws InterruptedException {
        // Opens the tab, picks the zone, finds the listing's row and taps its edit icon. The
        // dialog is then awaited under Fragment_Edit_Listings.TAG.
        listingRow(listingTab(profile), zone, title).findViewById(R.id.imgEditListings).performClick();
        return shown(profile, Fragment_Edit_Listings.TAG);
    }

    /**
     * Checks Westlands' zone row, then its listing rows and their per-state unit counts, then the
     * extras that tapping a row passes to Listing_Info. Each count is computed from the stored
     * units, so the checks hold whatever states those units have.
     */
    @Test
    public void zonesThenListingsWithUnitCountsThenListingInfo() throws Exception {
        Agent_Profile profile = signIn("grace@rochman.example", "grace123").get();
        Fragment_Campaigns tab = listingTab(profile);
        View v = tab.getView();
        // Westlands holds Riverside Heights (9 units) and Westlands Plots (3 units)
        View westlands = row(v.findViewById(R.id.recyclerviewListingZone), R.id.textZoneName, "Westlands");
        assertEquals("1.", text(westlands, R.id.text_numbering_zone_name));
        assertEquals("2", text(westlands, R.id.textTotalProjectsZ));
        // The zone's unit total is every unit of listings 1 and 4, whatever their state.
        assertEquals(String.valueOf(units("1") + units("4")), text(westlands, R.id.textTotalUnitsZ));

        // the zone's listings, with the counts of their units (Westlands Plots: one sold, none blocked)
        View plots = listingRow(tab, "Westlands", "Westlands Plots");
        // Once a zone is picked, the zone list is hidden and only its listings show.
        assertEquals(View.GONE, v.findViewById(R.id.layoutListingZones).getVisibility());
        assertEquals(2, ((RecyclerView) v.findViewById(R.id.recyclerviewcampaign)).getAdapter().getItemCount());
        assertEquals("2.", text(plots, R.id.numbering_campaign));
        assertEquals("Land", text(plots, R.id.textcamp_name));
        assertEquals("Av: " + units("4", "1"), text(plots, R.id.textTotalAvailableUnitsC));
        assertEquals("Bo: " + units("4", "4"), text(plots, R.id.textTotalBookedUnitsC));
        assertEquals("So: " + units("4", "2", "3"), text(plots, R.id.textTotalSoldUnitsC));
        // The blocked label is written "Bl :", with the space before the colon unlike the other
        // four, and the check matches it exactly.
        assertEquals("Bl :" + units("4", "5", "8"), text(plots, R.id.textTotalBlockedUnitsC));
        assertEquals("Pe: " + units("4", "6"), text(plots, R.id.textTotalPendingUnitsC));
        assertNotEquals(units("4", "2", "3"), units("4", "5", "8")); // so sold and blocked swapped would show
        assertEquals(View.VISIBLE, plots.findViewById(R.id.imgEditListings).getVisibility());

        // Tapping the row itself, not its edit icon, starts Listing_Info. Every extra is a string:
        // listing id 4, and the signed-in agent's id 1 and access level 2.
        plots.performClick();
        Intent info = nextStarted(Listing_Info.class);
        assertEquals("Westlands Plots", info.getStringExtra("listing_name"));
        assertEquals("Land", info.getStringExtra("listing_type"));
        assertEquals("4", info.getStringExtra("listingID"));
        assertEquals("1", info.getStringExtra("agentID"));
        assertEquals("2", info.getStringExtra("accessLevel"));
    }

    /**
     * An empty submit is refused first; a filled form is then stored. The new listing is followed
     * through its specs form, its specs list, a second specs form and a rebuilt Listing tab.
     */
    @Test
    public void newListingIsStoredThenItsSpecsAreEnteredAndReadBack() throws Exception {
        Agent_Profile profile = signIn("grace@rochman.example", "grace123").get();
        listingTab(profile);
        profile.findViewById(R.id.shared_fab).performClick();
        // Under Robolectric starting an activity only records the intent, so the recorded intent
        // is built into a real NewListing activity.
        NewListing form = Robolectric.buildActivity(NewListing.class, nextStarted(NewListing.class)).setup().get();
        View f = form.getWindow().getDecorView();
        form.findViewById(R.id.btnSubmitNewListing).performClick();
        assertEquals("Fill title, type and zone", ShadowToast.getTextOfLatestToast());

        type(f, R.id.editTitleNewListing, "Lavington Court");
        type(f, R.id.editTypeNewListing, "Apartments");
        type(f, R.id.editCategoryNewListing, "Residential");
        type(f, R.id.editForNewListing, "Sale");
        type(f, R.id.editTotalUnitsNewListing, "8");
        type(f, R.id.editTownNewListing, "Lavington");
        type(f, R.id.editZoneNewListing, "Lavington");
        form.findViewById(R.id.btnSubmitNewListing).performClick();
        // The form finishes after storing, so waiting for isFinishing orders the record checks
        // after the store. Every field reads back as a string.
        waitFor(form::isFinishing);
        JSONObject stored = record("listings", "li_title", "Lavington Court");
        assertEquals("Lavington", stored.getString("lizone"));
        assertEquals("8", stored.getString("li_total"));
        assertEquals("1", stored.getString("agent_id"));

        // the specs screen opens for the new listing
        Intent specsIntent = nextStarted(PriceAndTextActivity.class);
        String id = stored.getString("listing_id");
        assertEquals(id, specsIntent.getStringExtra("listing_id"));
        assertEquals("1", specsIntent.getStringExtra("agent_id"));
        assertEquals("Lavington Court", specsIntent.getStringExtra("projectName"));
        assertEquals("8", specsIntent.getStringExtra("number"));
        // The type typed as "Apartments" arrives upper-cased in propertyType.
        assertEquals("APARTMENTS", specsIntent.getStringExtra("propertyType"));
        PriceAndTextActivity specs = Robolectric.buildActivity(PriceAndTextActivity.class, specsIntent).setup().get();
        View s = specs.getWindow().getDecorView();
        type(s, R.id.editprice_Location_BriefDescription, "Lavington");
        type(s, R.id.editprice_Location_Details, "Off James Gichuru Road");
        type(s, R.id.editprice_Location_Number, "1");
        // Spinner position 6 in the added group is stored with specs_type amenity, as checked
        // below.
        addSpecGroup(specs, 6, "Clubhouse", "1", "Residents clubhouse");
        specs.findViewById(R.id.btnSubmitSpec).performClick();
        waitFor(() -> record("specs", "specs_name", "Clubhouse") != null);
        // The location spec is looked up by its detail text, because its name, Lavington, is also
        // the listing's town and zone.
        JSONObject spec = record("specs", "specs_detail", "Off James Gichuru Road");
        assertEquals(id, spec.getString("listing_id"));
        assertEquals("location", spec.getString("specs_type"));
        assertEquals("Lavington", spec.getString("specs_name"));
        assertEquals("amenity", record("specs", "specs_name", "Clubhouse").getString("specs_type"));

        // read back by getListingSpecs.php on the listing's specs screen, with the type spec the backend keeps
        ListingSpecsActivity list = Robolectric.buildActivity(ListingSpecsActivity.class, new Intent()
                .putExtra("listingID", id).putExtra("listing_name", "Lavington Court").putExtra("agentID", "1")).setup().get();
        // Exactly three rows are awaited: the location spec, the added amenity and the type spec.
        // The type spec's number is the listing's 8 units.
        View row = row(waitForList(list, 3), R.id.text_type_listing_spec, "location");
        assertEquals("Lavington", text(row, R.id.text_name_listing_spec));
        assertEquals("8", text(row(list.findViewById(R.id.recyclerviewlistingspecs), R.id.text_type_listing_spec, "type"), R.id.text_number_listing_spec));

        // a second specs form from that list: its price and its added group are stored
        list.findViewById(R.id.fabListingSpecsNext).performClick();
        PriceAndTextActivity second = Robolectric.buildActivity(PriceAndTextActivity.class, nextStarted(PriceAndTextActivity.class)).setup().get();
        type(second.getWindow().getDecorView(), R.id.editprice_Price_BriefDescription, "From 9M");
        type(second.getWindow().getDecorView(), R.id.editprice_Price_Number, "9000000");
        addSpecGroup(second, 5, "Gated", "1", "Guarded gate");
        second.findViewById(R.id.btnSubmitSpec).performClick();
        // Both the price spec and the added group must be stored before the checks. Spinner
        // position 5 is stored with specs_type security.
        waitFor(() -> record("specs", "specs_name", "Gated") != null && record("specs", "specs_name", "From 9M") != null);
        assertEquals(id, record("specs", "specs_name", "From 9M").getString("listing_id"));
        assertEquals("price", record("specs", "specs_name", "From 9M").getString("specs_type"));
        assertEquals("security", record("specs", "specs_name", "Gated").getString("specs_type"));

        // the Listing tab, built again, shows it under its new zone
        Fragment_Campaigns tab = listingTab(signIn("grace@rochman.example", "grace123").get());
        View zone = row(tab.getView().findViewById(R.id.recyclerviewListingZone), R.id.textZoneName, "Lavington");
        assertEquals("1", text(zone, R.id.textTotalProjectsZ));
        assertEquals("Av: 0", text(listingRow(tab, "Lavington", "Lavington Court"), R.id.textTotalAvailableUnitsC));
    }

    /** Taps "Add spec" on the specs form and fills the group it adds (spinner item, brief, number, details). */
    private static void addSpecGroup(PriceAndTextActivity form, int type, String brief, String number, String details) {
        // addNewLayout is the "Add spec" click handler, called with a null View. The helper relies
        // on the new group being the container's last four children: spinner, brief, number,
        // details. Example: with 8 children after the tap, the spinner is index 4 and details
        // index 7.
        form.addNewLayout(null);
        ViewGroup group = form.findViewById(R.id.editTextContainer);
        int last = group.getChildCount();
        ((Spinner) group.getChildAt(last - 4)).setSelection(type);
        ((EditText) group.getChildAt(last - 3)).setText(brief);
        ((EditText) group.getChildAt(last - 2)).setText(number);
        ((EditText) group.getChildAt(last - 1)).setText(details);
    }

    /** The specs list once it holds n rows. */
    private static RecyclerView waitForList(ListingSpecsActivity activity, int n) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recyclerviewlistingspecs);
        // The item count must equal n exactly, so a list that passes n on its way to a larger
        // count might never satisfy the wait.
        waitFor(() -> list.getAdapter().getItemCount() == n);
        return list;
    }

    /**
     * The edit dialog shows the stored values; a blank title is refused; a valid edit is stored,
     * and the tab then shows the renamed listing in place of the old one.
     */
    @Test
    public void editedListingIsStoredAndReachesTheListingTab() throws Exception {
        Agent_Profile profile = signIn("grace@rochman.example", "grace123").get();
        Fragment_Edit_Listings edit = editDialog(profile, "Kilimani", "Kilimani Gardens");
        Dialog d = edit.getDialog();
        // The dialog's fields are filled from the stored listing, with the units and latitude
        // shown as text.
        assertEquals("Kilimani Gardens", text(d.getWindow().getDecorView(), R.id.editTitleEditListings));
        assertEquals("Kilimani", text(d.getWindow().getDecorView(), R.id.editTownEditListings));
        assertEquals("6", text(d.getWindow().getDecorView(), R.id.editTotalUnitsEditListings));
        assertEquals("-1.2921", text(d.getWindow().getDecorView(), R.id.editLatitudeEditListings));

        // A title of a single space is refused just like an empty one.
        type(d.getWindow().getDecorView(), R.id.editTitleEditListings, " ");
        ((AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals("Fill the title", ShadowToast.getTextOfLatestToast());
        type(d.getWindow().getDecorView(), R.id.editTitleEditListings, "Kilimani Gardens II");
        type(d.getWindow().getDecorView(), R.id.editCountyEditListings, "Nairobi City");
        ((AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The dialog is awaited to close before the record is read, so the checks follow the
        // update's reply.
        waitFor(() -> !d.isShowing());
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
        JSONObject stored = record("listings", "listing_id", "2");
        assertEquals("Kilimani Gardens II", stored.getString("li_title"));
        assertEquals("Nairobi City", stored.getString("li_county"));
        // The zone, which was not typed, is kept as stored.
        assertEquals("Kilimani", stored.getString("lizone"));

        // the tab switched back to the zones; the zone's rows show the new title, once, and no other zone's
        Fragment_Campaigns tab = (Fragment_Campaigns) profile.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_id + ":0");
        // After the update the tab is back on its zone list, with the header above the zones
        // hidden.
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.layoutListingZones).getVisibility());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.layoutAboveListingZonr).getVisibility());
        // Picking the zone again shows only the renamed listing, numbered "1." and counted once.
        // The old title is not kept and no duplicate row is added.
        assertEquals("1.", text(listingRow(tab, "Kilimani", "Kilimani Gardens II"), R.id.numbering_campaign));
        assertEquals(1, ((RecyclerView) tab.getView().findViewById(R.id.recyclerviewcampaign)).getAdapter().getItemCount());
    }

    /**
     * Starting from the edit dialog's specs button, a spec is shown, then one is edited, then new
     * specs are added twice over. The list is checked against stored records after each step.
     */
    @Test
    public void specsAreListedShownEditedAndAdded() throws Exception {
        Agent_Profile profile = signIn("grace@rochman.example", "grace123").get();
        editDialog(profile, "Kilimani", "Kilimani Gardens").getDialog().findViewById(R.id.btnSpecsEditListings).performClick();
        Intent specsIntent = nextStarted(ListingSpecsActivity.class);
        ListingSpecsActivity specs = Robolectric.buildActivity(ListingSpecsActivity.class, specsIntent).setup().get();
        assertEquals("Kilimani Gardens", text(specs.getWindow().getDecorView(), R.id.text_activityListing_ProjectTitle));
        // The listing starts with four specs.
        RecyclerView list = waitForList(specs, 4);

        // a tap shows the spec's details
        row(list, R.id.text_type_listing_spec, "location").performClick();
        // Tapping a row shows SpecsDetailsFragment under the tag "specs details", holding that
        // spec's full detail text.
        SpecsDetailsFragment details = shown(specs, "specs details");
        assertEquals("Off Argwings Kodhek Road", text(details.getDialog().getWindow().getDecorView(), R.id.textSpecsDetails));
        details.dismiss();

        // edit saves that one spec and the list reloads
        row(list, R.id.text_type_listing_spec, "readiness").findViewById(R.id.image_edit_listing_spec).performClick();
        // The row's edit icon opens SpecsEditFragment, filled with the spec's stored brief and
        // number.
        SpecsEditFragment edit = shown(specs, "specs edit");
        View e = edit.getDialog().getWindow().getDecorView();
        assertEquals("Off plan", text(e, R.id.editBriefSpecsEdit));
        assertEquals("12", text(e, R.id.editNumberSpecsEdit));
        type(e, R.id.editBriefSpecsEdit, "Ready in 2026");
        type(e, R.id.editNumberSpecsEdit, "6");
        ((AlertDialog) edit.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The list reloads after the save, so the row is polled until its name changes.
        waitFor(() -> text(row(list, R.id.text_type_listing_spec, "readiness"), R.id.text_name_listing_spec).equals("Ready in 2026"));
        assertEquals("6", text(row(list, R.id.text_type_listing_spec, "readiness"), R.id.text_number_listing_spec));
        JSONObject stored = record("specs", "specs_id", "14");
        assertEquals("Ready in 2026", stored.getString("specs_name"));
        // The detail, which the test did not type, keeps its stored text.
        assertEquals("Completion in 2026", stored.getString("specs_detail"));
        // Editing updates the spec in place: the list still holds four rows.
        assertEquals(4, list.getAdapter().getItemCount());

        // the floating button opens the specs form with the listing's type spec, whose submit adds specs the list then shows
        specs.findViewById(R.id.fabListingSpecsNext).performClick();
        Intent formIntent = nextStarted(PriceAndTextActivity.class);
        assertEquals("2", formIntent.getStringExtra("listing_id"));
        assertEquals("1", formIntent.getStringExtra("agent_id"));
        // project_brief carries the listing's type spec name, which decides the form's fields.
        assertEquals("Apartments", formIntent.getStringExtra("project_brief"));
        PriceAndTextActivity form = Robolectric.buildActivity(PriceAndTextActivity.class, formIntent).setup().get();
        type(form.getWindow().getDecorView(), R.id.editprice_Parking_BriefDescription, "1 slot");
        type(form.getWindow().getDecorView(), R.id.editprice_Parking_Number, "1");
        type(form.getWindow().getDecorView(), R.id.editprice_Price_BriefDescription, "From 5M");
        type(form.getWindow().getDecorView(), R.id.editprice_Price_Number, "5000000");
        // an added group sent with "Send added specs", tapped twice, then submit: stored once
        addSpecGroup(form, 7, "Lift", "2", "Two lifts");
        // aCheck is the "Send added specs" click handler, called twice with a null View. The count
        // below allows only one Lift record, so the second send of the same group must store
        // nothing.
        form.aCheck(null);
        form.aCheck(null);
        form.findViewById(R.id.btnSubmitSpec).performClick();
        // The form's request queue keeps in-flight requests in its private mCurrentRequests set,
        // read by reflection. Waiting for it to empty means every request the form sent has been
        // answered before records are counted.
        waitFor(() -> ((Set<?>) ReflectionHelpers.getField(form.queue, "mCurrentRequests")).isEmpty());
        // Spinner position 7 of the added group is stored with specs_type readiness.
        assertEquals("readiness", record("specs", "specs_name", "Lift").getString("specs_type"));
        JSONArray all = records("specs");
        int lifts = 0;
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("specs_name").equals("Lift")) lifts++;
        assertEquals(1, lifts);
        assertEquals("2", record("specs", "specs_name", "1 slot").getString("listing_id"));
        assertEquals("2", record("specs", "specs_name", "From 5M").getString("listing_id"));
        // A new list built from the same intent shows seven rows: the four earlier ones plus
        // parking, price and the added group.
        ListingSpecsActivity again = Robolectric.buildActivity(ListingSpecsActivity.class, specsIntent).setup().get();
        assertEquals("1", text(row(waitForList(again, 7), R.id.text_type_listing_spec, "parking"), R.id.text_number_listing_spec));
    }

    /**
     * Listing 4's only spec is its type, so the specs list's button opens a land form.
     */
    @Test
    public void landListingFormSendsItsPriceWithTheChosenLandSize() throws Exception {
        // Westlands Plots: its type spec reads "Land", which the specs list passes on as project_brief
        ListingSpecsActivity list = Robolectric.buildActivity(ListingSpecsActivity.class, new Intent()
                .putExtra("listingID", "4").putExtra("listing_name", "Westlands Plots").putExtra("agentID", "1")).setup().get();
        waitForList(list, 1);
        list.findViewById(R.id.fabListingSpecsNext).performClick();
        PriceAndTextActivity form = Robolectric.buildActivity(PriceAndTextActivity.class, nextStarted(PriceAndTextActivity.class)).setup().get();
        // The land form hides the bedrooms field.
        assertEquals(View.GONE, form.findViewById(R.id.editprice_Bedrooms_Number).getVisibility());
        ((Spinner) form.findViewById(R.id.spinner_price_LandSize_Title)).setSelection(2);
        type(form.getWindow().getDecorView(), R.id.editprice_Price_Number, "3500000");
        form.findViewById(R.id.btnSubmitSpec).performClick();
        // The price spec is looked up by its number because its name comes from the spinner.
        waitFor(() -> record("specs", "specs_number", "3500000") != null);
        assertEquals("1/4 Acre", record("specs", "specs_number", "3500000").getString("specs_name"));
    }

    /**
     * An agent at access level 1 still sees zones and listings, but the add button and the edit
     * icons are hidden.
     */
    @Test
    public void accessLevelOneCannotAddOrEditListings() throws Exception {
        Agent_Profile profile = signIn("peter@rochman.example", "peter123").get();
        Fragment_Campaigns tab = listingTab(profile);
        // Only VISIBLE is ruled out, so either GONE or INVISIBLE passes.
        assertNotEquals(View.VISIBLE, profile.findViewById(R.id.shared_fab).getVisibility());
        View row = listingRow(tab, "Karen", "Karen Villas");
        assertEquals(View.GONE, row.findViewById(R.id.imgEditListings).getVisibility());
    }
}
