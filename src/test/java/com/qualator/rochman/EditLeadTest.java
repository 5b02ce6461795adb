/*
 * Tests EditLeadsDialog, opened by tapping a lead's name in the Leads tab. It covers field edits,
 * changing the campaign and type, editing from search results and from a freshly added lead, and
 * adding contacts with a duplicate check. Helpers from LeadsTabTest find the tab and read row
 * texts, and records gives the stored data, so each test checks both the reloaded list and the
 * stored lead. The profile field must be set before editDialog runs, because editDialog finds the
 * dialog through it by EditLeadsDialog.TAG.
 */
package com.qualator.rochman;

import static com.qualator.rochman.LeadsTabTest.leadsTab;
import static com.qualator.rochman.LeadsTabTest.pull;
import static com.qualator.rochman.LeadsTabTest.riversideLeads;
import static com.qualator.rochman.LeadsTabTest.rowAt;
import static com.qualator.rochman.LeadsTabTest.texts;
import static org.junit.Assert.assertEquals;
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

/** Editing a lead and adding its contacts (EditLeadsDialog), opened from a lead row of the Leads tab. */
public class EditLeadTest extends StandInTest {

    @Test
    public void editedLeadIsStoredAndTheListReloads() throws Exception {
        View tab = openRiversideLeads();
        RecyclerView leads = tab.findViewById(R.id.recyclerviewleads);
        // Row 0 is the first Riverside lead.
        Dialog dialog = editDialog(leads, 0);
        // the form starts from the lead's values, under its campaign's name
        assertEquals("Riverside Launch", ((TextView) dialog.findViewById(R.id.text_campaignNameEditlead)).getText().toString());
        assertEquals("Alice Mutua", text(dialog, R.id.editClientNameyEditLeads));
        assertEquals("0733000001", text(dialog, R.id.editPhoneyEditLeads));
        assertEquals("alice@mail.example", text(dialog, R.id.editEmailyEditLeads));
        assertEquals("Interested in a 2 bedroom unit on a low floor.", text(dialog, R.id.editMessageyEditLeads));

        // neither phone nor email: refused, the dialog stays
        type(dialog, R.id.editPhoneyEditLeads, "");
        type(dialog, R.id.editEmailyEditLeads, "");
        submit(dialog);
        // The refusal is checked without waiting: the warning is visible as soon as submit
        // returns, and nothing was sent.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.textWarning).getVisibility());
        assertTrue(dialog.isShowing());

        type(dialog, R.id.editClientNameyEditLeads, "Alice Mutua Njoroge");
        type(dialog, R.id.editPhoneyEditLeads, "0733999001");
        // The budget is typed as plain digits and stored as the same string.
        type(dialog, R.id.editBudgetyEditLeads, "7500000");
        submit(dialog);
        // Waits on the reloaded list rather than the toast, so the row text below is already up to
        // date.
        waitFor(() -> texts(leads, R.id.in_fname).get(0).equals("Alice Mutua Njoroge"));
        assertEquals("Recorded", ShadowToast.getTextOfLatestToast());
        assertEquals("0733999001", texts(leads, R.id.in_contact).get(0));
        JSONObject lead = records("leads").getJSONObject(0);
        assertEquals("Alice Mutua Njoroge", lead.getString("in_fname"));
        assertEquals("0733999001", lead.getString("in_phone"));
        // The cleared email is stored as an empty string, not dropped from the record.
        assertEquals("", lead.getString("in_email"));
        assertEquals("7500000", lead.getString("budget"));
    }

    @Test
    public void editFromSearchResultsReloadsTheResults() throws Exception {
        View tab = openRiversideLeads();
        tab.findViewById(R.id.fabLeadsBack).performClick();
        ((EditText) tab.findViewById(R.id.editSearchLeadsCampaign)).setText("kilimani");
        // The search matches two leads from a campaign other than Riverside's.
        tab.findViewById(R.id.buttonfilterLeadsCampaigns).performClick();
        RecyclerView results = tab.findViewById(R.id.recyclerviewleadsFilter);
        waitFor(() -> texts(results, R.id.in_fname).equals(Arrays.asList("Esther Nyambura", "Felix Barasa")));

        // Index 1 is the second result; the dialog shows that lead's own campaign.
        Dialog dialog = editDialog(results, 1);
        assertEquals("Kilimani Open Day", ((TextView) dialog.findViewById(R.id.text_campaignNameEditlead)).getText().toString());
        type(dialog, R.id.editClientNameyEditLeads, "Felix Barasa Otieno");
        submit(dialog);
        // the search runs again; the Riverside leads opened before do not replace the results
        waitFor(() -> texts(results, R.id.in_fname).get(1).equals("Felix Barasa Otieno"));
        assertEquals("Esther Nyambura", texts(results, R.id.in_fname).get(0));
        // The header still shows the search term and the listing name stays hidden, so the tab is
        // still showing the search results.
        assertEquals("Results For :kilimani", ((TextView) tab.findViewById(R.id.textResults)).getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.textListing_leads_Name).getVisibility());
        // Index 5 of the stored leads is the result that was edited.
        assertEquals("Felix Barasa Otieno", records("leads").getJSONObject(5).getString("in_fname"));
    }

    @Test
    public void pickedCampaignAndTypeAreStored() throws Exception {
        View tab = openRiversideLeads();
        RecyclerView leads = tab.findViewById(R.id.recyclerviewleads);
        Dialog dialog = editDialog(leads, 0);
        AutoCompleteTextView type = dialog.findViewById(R.id.spinnerProjectyEditLeads);
        // Waits for all four type choices to load before picking one.
        waitFor(() -> type.getAdapter().getCount() == 4);
        pick(type, "Villas");
        pick(dialog.findViewById(R.id.spinnerCampaignyEditLeads), "Kilimani Open Day");
        submit(dialog);
        waitFor(() -> "Recorded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Villas", records("leads").getJSONObject(0).getString("type"));
        // Picking a type stores both its name and the in_type value.
        assertEquals("2", records("leads").getJSONObject(0).getString("in_type"));
        // the lead has left Riverside's list
        waitFor(() -> texts(leads, R.id.in_fname).size() == 3);
    }

    @Test
    public void editInTheListANewLeadOpensReloadsItsCampaign() throws Exception {
        // Signs in directly rather than opening Riverside's leads, so the tab starts from its
        // default view. The profile field is still set because editDialog needs it.
        profile = signIn("grace@rochman.example", "grace123").get();
        View tab = leadsTab(profile);
        // fabLeads opens the new-lead dialog that NewLeadTest.dialog finds.
        tab.findViewById(R.id.fabLeads).performClick();
        Dialog added = NewLeadTest.dialog(profile);
        type(added, R.id.editClientNameNewLead, "Oscar Maina");
        type(added, R.id.editPhoneNewLead, "0733000012");
        pick(added.findViewById(R.id.spinnerCampaignNewLead), "Riverside Launch");
        submit(added);
        RecyclerView leads = tab.findViewById(R.id.recyclerviewleads);
        // Five rows: Riverside's four leads plus the new one in last place.
        waitFor(() -> texts(leads, R.id.in_fname).size() == 5);

        // Position 4 is the lead just added.
        Dialog dialog = editDialog(leads, 4);
        type(dialog, R.id.editClientNameyEditLeads, "Oscar Maina Kamau");
        submit(dialog);
        // the list reloads to Riverside's leads, and a pull refreshes them, not the campaigns
        waitFor(() -> texts(leads, R.id.in_fname).size() == 5 && texts(leads, R.id.in_fname).get(4).equals("Oscar Maina Kamau"));
        // The toast is asserted straight after the pull, without waiting.
        pull(tab.findViewById(R.id.swiperefreshlayout));
        assertEquals("Refreshing Leads", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactAddedAndDuplicateRefused() throws Exception {
        View tab = openRiversideLeads();
        Dialog dialog = editDialog(tab.findViewById(R.id.recyclerviewleads), 0);
        // Switches the dialog to its contacts view, which relabels the positive button.
        dialog.findViewById(R.id.buttonContacts).performClick();
        assertEquals("SUBMIT", ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        RecyclerView contacts = dialog.findViewById(R.id.recyclercontactsLists);
        // Waits until the lead's one existing contact has loaded.
        waitFor(() -> texts(contacts, R.id.text_name_contact).equals(Arrays.asList("Tom Mutua")));

        // Adds an empty contact card, whose fields are filled next.
        dialog.findViewById(R.id.btn_create_new_row).performClick();
        contact(dialog, "Ruth Mutua", "0744000002", "ruth@mail.example", "Sister");
        submit(dialog);
        TextView banner = dialog.findViewById(R.id.txtDuplicate);
        waitFor(() -> texts(contacts, R.id.text_name_contact).size() == 2);
        assertEquals("Submitted Successfully", banner.getText().toString());
        assertEquals(Arrays.asList("Tom Mutua", "Ruth Mutua"), texts(contacts, R.id.text_name_contact));
        JSONArray stored = records("contacts");
        // Two stored contacts: the existing one plus the new one, tied to lead "1".
        assertEquals(2, stored.length());
        assertEquals("1", stored.getJSONObject(1).getString("lead_id"));
        assertEquals("0744000002", stored.getJSONObject(1).getString("contact_phone"));
        assertEquals("Sister", stored.getJSONObject(1).getString("contact_title"));

        // a contact whose email the lead already has is refused, with the duplicate value
        contact(dialog, "Thomas Mutua", "", "tom@mail.example", "Spouse");
        submit(dialog);
        // Waits for the prefix, then checks the full banner, which names the duplicate email.
        waitFor(() -> banner.getText().toString().startsWith("Duplicate for :"));
        assertEquals("Duplicate for : tom@mail.example", banner.getText().toString());
        // The refused contact adds nothing to the stored contacts.
        assertEquals(2, records("contacts").length());

        // the card is removed and a new one (fields 5 to 8) is submitted
        dialog.findViewById(100).performClick();
        dialog.findViewById(R.id.btn_create_new_row).performClick();
        type(dialog, 5, "Rose Mutua");
        type(dialog, 6, "0744000003");
        submit(dialog);
        waitFor(() -> texts(contacts, R.id.text_name_contact).size() == 3);
        assertEquals("Submitted Successfully", banner.getText().toString());
        // After a successful submit the card's name field is cleared.
        assertEquals("", text(dialog, 5));
    }

    /**
     * Set by openRiversideLeads or by the test itself; editDialog reads it.
     */
    private Agent_Profile profile;

    private View openRiversideLeads() throws Exception {
        profile = signIn("grace@rochman.example", "grace123").get();
        riversideLeads(profile);
        return leadsTab(profile);
    }

    /** Taps the lead's name, which opens its EditLeadsDialog. */
    private Dialog editDialog(RecyclerView leads, int position) throws Exception {
        // The tap must land on the name TextView, not just anywhere on the row.
        rowAt(leads, position).findViewById(R.id.in_fname).performClick();
        // Waits until the dialog is showing, then looks the fragment up again to return its
        // dialog.
        waitFor(() -> ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag(EditLeadsDialog.TAG)).getDialog().isShowing());
        return ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag(EditLeadsDialog.TAG)).getDialog();
    }

    /** Fills the first contact card, whose fields get the ids 1 to 4 (name, mobile, email, title). */
    private static void contact(Dialog dialog, String name, String mobile, String email, String title) {
        // Only the first card's fields, with ids 1 to 4, are filled.
        type(dialog, 1, name);
        type(dialog, 2, mobile);
        type(dialog, 3, email);
        type(dialog, 4, title);
    }

    private static String text(Dialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Only sets the text; nothing is submitted until submit is called.
     */
    private static void type(Dialog dialog, int id, String value) {
        ((EditText) dialog.findViewById(id)).setText(value);
    }

    /**
     * The same positive button saves the lead or submits contacts, depending on which view the
     * dialog shows.
     */
    private static void submit(Dialog dialog) {
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
    }
}
