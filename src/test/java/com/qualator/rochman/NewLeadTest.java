/*
 * Opens the new-lead dialog from the profile's shared button and from the Leads tab's own button,
 * fills it, and checks toasts, field errors, the stored lead record and the refreshed leads list.
 * dialog waits for the fragment tagged "new lead" to show, type sets a field, and submit taps the
 * positive button. LeadsTabTest's leadsTab and texts are reused to reach the tab and to read the
 * lead names in list order.
 */
package com.qualator.rochman;

import static com.qualator.rochman.LeadsTabTest.leadsTab;
import static com.qualator.rochman.LeadsTabTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** A new lead (New_Lead_Dialog) from the shared button and from fabLeads on the Leads tab. */
public class NewLeadTest extends StandInTest {

    /**
     * Submitting a lead for a chosen campaign switches the Leads tab to that campaign. The new
     * lead appears last there, and the chips and search still filter the list.
     */
    @Test
    public void newLeadFromTheSharedButtonIsStoredAndShownInItsCampaign() throws Exception {
        Agent_Profile profile = signIn("grace@rochman.example", "grace123").get();
        View tab = leadsTab(profile);
        profile.findViewById(R.id.shared_fab).performClick();
        Dialog dialog = dialog(profile);
        pick(dialog.findViewById(R.id.spinnerCampaignNewLead), "Kilimani Open Day");
        type(dialog, R.id.editClientNameNewLead, "Nora Wekesa");
        type(dialog, R.id.editPhoneNewLead, "0733000011");
        type(dialog, R.id.editMessageNewLead, "Wants a show flat visit.");
        type(dialog, R.id.editLocationNewLead, "Kilimani");
        type(dialog, R.id.editBudgetNewLead, "6000000");
        AutoCompleteTextView type = dialog.findViewById(R.id.spinnerTypeNewLead);
        // The type field's suggestions arrive after the dialog shows, so the pick waits for all
        // four.
        waitFor(() -> type.getAdapter().getCount() == 4);
        pick(type, "Apartments");
        submit(dialog);

        RecyclerView leads = tab.findViewById(R.id.recyclerviewleads);
        // The list is polled by row count rather than by the toast, because it reloads after the
        // lead is stored.
        waitFor(() -> texts(leads, R.id.in_fname).size() == 3);
        assertEquals("Recorded", ShadowToast.getTextOfLatestToast());
        assertEquals("Kilimani Open Day", ((TextView) tab.findViewById(R.id.textListing_leads_Name)).getText().toString());
        assertEquals(Arrays.asList("Esther Nyambura", "Felix Barasa", "Nora Wekesa"), texts(leads, R.id.in_fname));
        // chips and search work on the list that opens
        tab.findViewById(R.id.chipOpen).performClick();
        // chipOpen keeps only leads whose state is Open.
        assertEquals(Arrays.asList("Esther Nyambura", "Nora Wekesa"), texts(leads, R.id.in_fname));
        tab.findViewById(R.id.chipAll).performClick();
        assertEquals(3, texts(leads, R.id.in_fname).size());
        ((EditText) tab.findViewById(R.id.editSearchLeads)).setText("nora");
        // The lower-case search matches the capitalised name, so the search ignores case and
        // matches part of a name.
        assertEquals(Arrays.asList("Nora Wekesa"), texts(leads, R.id.in_fname));
        JSONArray stored = records("leads");
        // The new lead is the last stored record. Its numeric fields come back as strings, and
        // in_state starts as Open.
        JSONObject lead = stored.getJSONObject(stored.length() - 1);
        assertEquals("Nora Wekesa", lead.getString("in_fname"));
        assertEquals("2", lead.getString("in_type"));
        assertEquals("1", lead.getString("agent_id"));
        assertEquals("Open", lead.getString("in_state"));
        assertEquals("0733000011", lead.getString("in_phone"));
        assertEquals("6000000", lead.getString("budget"));
        assertEquals("Apartments", lead.getString("type"));
    }

    /**
     * Three submits are refused in turn: no name or contact, then a malformed email, then no
     * campaign. The fourth is stored.
     */
    @Test
    public void newLeadFromFabLeadsRefusesMissingValuesThenStores() throws Exception {
        Agent_Profile profile = signIn("grace@rochman.example", "grace123").get();
        View tab = leadsTab(profile);
        tab.findViewById(R.id.fabLeads).performClick();
        Dialog dialog = dialog(profile);

        // no name, no phone and no email
        submit(dialog);
        assertEquals("enter a name", ((EditText) dialog.findViewById(R.id.editClientNameNewLead)).getError().toString());
        // The warning shows while no phone or email is given, and hides once any email is typed,
        // even an invalid one.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.textWarningNewLead).getVisibility());
        // a name and a badly formed email
        type(dialog, R.id.editClientNameNewLead, "Oscar Maina");
        type(dialog, R.id.editEmailNewLead, "oscar.mail");
        submit(dialog);
        assertEquals("enter a valid email address", ((EditText) dialog.findViewById(R.id.editEmailNewLead)).getError().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.textWarningNewLead).getVisibility());
        // all valid but no campaign picked
        type(dialog, R.id.editEmailNewLead, "oscar@mail.example");
        submit(dialog);
        assertEquals("Select Campaign", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // There were ten leads before, so none of the refused submits stored anything.
        assertEquals(10, records("leads").length());

        pick(dialog.findViewById(R.id.spinnerCampaignNewLead), "Riverside Launch");
        submit(dialog);
        RecyclerView leads = tab.findViewById(R.id.recyclerviewleads);
        waitFor(() -> texts(leads, R.id.in_fname).size() == 5);
        assertEquals("Oscar Maina", texts(leads, R.id.in_fname).get(4));
        // The stored lead is the eleventh record, at index 10.
        assertEquals("oscar@mail.example", records("leads").getJSONObject(10).getString("in_email"));
        // After storing, the dialog fragment is removed from the activity.
        assertNull(profile.getSupportFragmentManager().findFragmentByTag("new lead"));
    }

    /**
     * Package-private so other tests can reuse it. The lookup and cast sit inside waitFor, so a
     * fragment not yet added just leads to another attempt.
     */
    static Dialog dialog(Agent_Profile profile) throws Exception {
        waitFor(() -> ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("new lead")).getDialog().isShowing());
        return ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("new lead")).getDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * The tests that check refusals expect the dialog to stay open after this click.
     */
    private static void submit(Dialog dialog) {
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
    }
}
