/*
 * Checks the Leads tab: the campaign list and its lead-count sort, and a campaign's leads with the
 * quiet-days sort, lifecycle chips and text search. It also covers the call and analyse actions on
 * a lead row, pull-to-refresh, and the search across all campaigns. The class holds shared helpers
 * that other test classes import. leadsTab and riversideLeads reach the tab, rowAt and texts read
 * rows after forcing a layout, and pull fires a refresh without a gesture.
 */
package com.qualator.rochman;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Leads tab (campaigns, a campaign's leads, search, chips, sorts, refresh, call) and the search across campaigns. */
public class LeadsTabTest extends StandInTest {

    @Test
    public void campaignLeadsWithSearchChipsQuietDaysAndCall() throws Exception {
        Agent_Profile profile = signIn("grace@rochman.example", "grace123").get();
        View tab = leadsTab(profile);
        RecyclerView campaigns = tab.findViewById(R.id.recyclerviewLeadsChooser);
        waitFor(() -> texts(campaigns, R.id.textlistingleadsitem_title).size() == 3);
        // Row 0 is the first campaign, and tapping it replaces the campaign chooser with that
        // campaign's leads list.
        rowAt(campaigns, 0).performClick();

        RecyclerView leads = tab.findViewById(R.id.recyclerviewleads);
        waitFor(() -> texts(leads, R.id.in_fname).size() == 4);
        assertEquals("Riverside Launch", ((TextView) tab.findViewById(R.id.textListing_leads_Name)).getText().toString());
        assertEquals(Arrays.asList("Alice Mutua", "Brian Ochieng", "Carol Wambui", "Dennis Kiprono"), texts(leads, R.id.in_fname));
        // quiet days: days since the last follow-up (3, 5, 1, 30 in the seed); the first tap sorts the quietest first
        assertEquals(Arrays.asList("3", "5", "1", "30"), texts(leads, R.id.textquietdays));
        tab.findViewById(R.id.textanalysistitleleadsFragment).performClick();
        // The first tap orders by quiet days descending (30, 5, 3, 1), so the lead quiet for 30
        // days comes first and the one quiet for 1 day comes last.
        assertEquals(Arrays.asList("Dennis Kiprono", "Brian Ochieng", "Alice Mutua", "Carol Wambui"), texts(leads, R.id.in_fname));
        tab.findViewById(R.id.textanalysistitleleadsFragment).performClick();
        // The second tap reverses the order to ascending.
        assertEquals(Arrays.asList("1", "3", "5", "30"), texts(leads, R.id.textquietdays));

        // Each chip filters from the campaign's full lead list rather than the previous result.
        // That is why Potential after Booked still finds its lead, and All brings back all four.
        tab.findViewById(R.id.chipBooked).performClick();
        assertEquals(Arrays.asList("Carol Wambui"), texts(leads, R.id.in_fname));
        tab.findViewById(R.id.chipPotential).performClick();
        assertEquals(Arrays.asList("Brian Ochieng"), texts(leads, R.id.in_fname));
        tab.findViewById(R.id.chipAll).performClick();
        assertEquals(4, texts(leads, R.id.in_fname).size());

        ((EditText) tab.findViewById(R.id.editSearchLeads)).setText("BRI");
        // The search ignores case, since the upper-case BRI finds a lead whose name is written in
        // mixed case, and the chip strip is hidden.
        assertEquals(Arrays.asList("Brian Ochieng"), texts(leads, R.id.in_fname));
        assertEquals(View.GONE, tab.findViewById(R.id.horizontalScrollView).getVisibility());

        rowAt(leads, 0).findViewById(R.id.in_contact).performClick();
        // The contact tap starts an ACTION_DIAL intent with the lead's number as a tel: URI, which
        // Robolectric records rather than dialing.
        Intent dial = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0733000002", dial.getDataString());

        // the row's ANALYSE opens the lead's analysis
        rowAt(leads, 0).findViewById(R.id.textanalysis).performClick();
        Intent analysis = shadowOf(profile).getNextStartedActivity();
        assertEquals(LeadAnalysis.class.getName(), analysis.getComponent().getClassName());
        // The analysis intent carries the lead's id, 2, and its name as extras.
        assertEquals("2", analysis.getStringExtra("lead_id"));
        assertEquals("Brian Ochieng", analysis.getStringExtra("lead_name"));

        // back on the campaigns, a pull refreshes the campaigns
        tab.findViewById(R.id.fabLeadsBack).performClick();
        // pull calls the refresh listener directly, and the toast is the immediate sign that the
        // campaigns are being refreshed.
        pull(tab.findViewById(R.id.swiperefreshlayout));
        assertEquals("Refreshing Campaigns", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void campaignsSortByLeadCountAndRefresh() throws Exception {
        Agent_Profile profile = signIn("grace@rochman.example", "grace123").get();
        View tab = leadsTab(profile);
        RecyclerView campaigns = tab.findViewById(R.id.recyclerviewLeadsChooser);
        waitFor(() -> texts(campaigns, R.id.textlistingleadsitem_title).size() == 3);
        assertEquals(Arrays.asList("Riverside Launch", "Kilimani Open Day", "Karen Villas Preview"), texts(campaigns, R.id.textlistingleadsitem_title));
        // The type text view holds each campaign's lead count. 4, 2, 1 is already most-first, so
        // the first tap below leaves the order unchanged.
        assertEquals(Arrays.asList("4", "2", "1"), texts(campaigns, R.id.textlistingleadsitem_type));
        // the first tap sorts by most leads, the second by fewest
        tab.findViewById(R.id.texttitle_no_of_leads_CampaignItem).performClick();
        assertEquals(Arrays.asList("4", "2", "1"), texts(campaigns, R.id.textlistingleadsitem_type));
        tab.findViewById(R.id.texttitle_no_of_leads_CampaignItem).performClick();
        // The second tap puts the fewest leads first, reversing the three titles.
        assertEquals(Arrays.asList("Karen Villas Preview", "Kilimani Open Day", "Riverside Launch"), texts(campaigns, R.id.textlistingleadsitem_title));

        // a pull on the campaign list reloads the campaigns through the sign-in call, in the stand-in's order
        pull(tab.findViewById(R.id.swiperefreshlayout));
        assertEquals("Refreshing Campaigns", ShadowToast.getTextOfLatestToast());
        // The reload restores the backend's order, which the wait detects by the first title
        // coming back.
        waitFor(() -> texts(campaigns, R.id.textlistingleadsitem_title).get(0).equals("Riverside Launch"));
        assertEquals(Arrays.asList("4", "2", "1"), texts(campaigns, R.id.textlistingleadsitem_type));
    }

    @Test
    public void searchLeadsAcrossCampaigns() throws Exception {
        Agent_Profile profile = signIn("grace@rochman.example", "grace123").get();
        View tab = leadsTab(profile);
        ((EditText) tab.findViewById(R.id.editSearchLeadsCampaign)).setText("kilimani");
        // The filter button runs the typed search across campaigns and shows the matches in a
        // separate list.
        tab.findViewById(R.id.buttonfilterLeadsCampaigns).performClick();
        RecyclerView results = tab.findViewById(R.id.recyclerviewleadsFilter);
        // Grace's leads that mention Kilimani, from two campaigns; other agents' Kilimani leads are not hers
        waitFor(() -> texts(results, R.id.in_fname).size() == 2);
        assertEquals(Arrays.asList("Esther Nyambura", "Felix Barasa"), texts(results, R.id.in_fname));
        // The results label joins "Results For :" and the query as typed, with no space after the
        // colon, and the search box is hidden.
        assertEquals("Results For :kilimani", ((TextView) tab.findViewById(R.id.textResults)).getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.editSearchLeadsCampaign).getVisibility());
        // the chips filter the results, each from all of them
        tab.findViewById(R.id.chipOpen).performClick();
        // Only one of the two results passes the Open chip.
        assertEquals(Arrays.asList("Esther Nyambura"), texts(results, R.id.in_fname));
        tab.findViewById(R.id.chipAll).performClick();
        assertEquals(Arrays.asList("Esther Nyambura", "Felix Barasa"), texts(results, R.id.in_fname));
    }

    static View leadsTab(Agent_Profile profile) {
        ((TabLayout) profile.findViewById(R.id.tablayout_id)).getTabAt(1).select();
        // Position 1 in the pager tag is the Leads tab. Selecting it first makes the pager create
        // the fragment, so getView is not called on null.
        return profile.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_id + ":1").getView();
    }

    /** Opens the first campaign, Riverside Launch, on the Leads tab and returns its four leads' list. */
    static RecyclerView riversideLeads(Agent_Profile profile) throws Exception {
        View tab = leadsTab(profile);
        RecyclerView campaigns = tab.findViewById(R.id.recyclerviewLeadsChooser);
        // Waiting until the first title is the Riverside campaign ensures that row 0 is that
        // campaign before it is tapped.
        waitFor(() -> texts(campaigns, R.id.textlistingleadsitem_title).get(0).equals("Riverside Launch"));
        rowAt(campaigns, 0).performClick();
        RecyclerView leads = tab.findViewById(R.id.recyclerviewleads);
        waitFor(() -> texts(leads, R.id.in_fname).size() == 4);
        return leads;
    }

    static View rowAt(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, so
        // this throws a NullPointerException for rows not laid out. That is why callers lay the
        // list out first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of one view in each shown row, in order (laying the list out first). */
    static List<String> texts(RecyclerView list, int id) {
        // A forced measure and layout at a fixed 1080 by 4000 pixels binds view holders for the
        // adapter's current contents at once. This lets rows be read straight after an adapter
        // change.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        // Reads every adapter item, so this suits only lists whose rows all fit in 4000 pixels.
        // Longer lists are read with FollowUpTabTest's firstRows.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            out.add(((TextView) rowAt(list, i).findViewById(id)).getText().toString());
        return out;
    }

    /** A pull-to-refresh: the layout's refresh listener, as the gesture calls it. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // mListener is SwipeRefreshLayout's private listener field, read here by reflection. If
        // the library names the field differently, getDeclaredField throws NoSuchFieldException.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }
}
