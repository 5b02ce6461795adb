/*
 * Exercises the follow-up dialog opened from a lead's message icon on the Leads tab. It covers the
 * history list, the compose form behind the floating button, the lifecycle, attention and forward
 * fields, the date and time pickers, image attachment and the send button. Each test signs in,
 * opens a Riverside lead through openLead, fills the form with compose and sends with submit. It
 * then checks both the dialog's lists and the records the stub backend stored. The followups
 * records start with six entries, so the first one a test sends sits at index 6.
 */
package com.qualator.rochman;

import static com.qualator.rochman.LeadsTabTest.riversideLeads;
import static com.qualator.rochman.LeadsTabTest.rowAt;
import static com.qualator.rochman.LeadsTabTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import stub.Backend;

/** Following up a lead from its row on the Leads tab (New_Follow_Up_Dialog). */
public class FollowUpTest extends StandInTest {

    @Test
    public void followUpWithAReminderIsStoredAndReachesTheFollowUpTab() throws Exception {
        Agent_Profile profile = signIn("grace@rochman.example", "grace123").get();
        RecyclerView tabList = followUpTabList(profile);
        // The tab is loaded and its five rows awaited before the dialog opens, so the later count
        // of six shows the sent follow-up was added to it.
        waitFor(() -> tabList.getAdapter().getItemCount() == 5);
        New_Follow_Up_Dialog dialog = openLead(profile, "Alice Mutua");
        RecyclerView history = dialog.getDialog().findViewById(R.id.recyclerviewFollowUp);
        // History is newest first and holds two earlier follow-ups for this lead.
        assertEquals(Arrays.asList("Site visit done, photo attached.", "Called, site visit agreed."), texts(history, R.id.text_message_follow_up));

        compose(dialog, "Second visit booked", "Potential");
        dialog.getDialog().findViewById(R.id.datenewfollowup).performClick();
        // shown waits for the dialog fragment with this tag to be showing. The picker's date is
        // then set directly and confirmed with its positive button, as a user's tap would.
        DatePickerDialog date = (DatePickerDialog) shown(profile, "date picker").getDialog();
        date.updateDate(2030, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.getDialog().findViewById(R.id.timenewfollowup).performClick();
        TimePickerDialog time = (TimePickerDialog) shown(profile, "time picker").getDialog();
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The form shows the picked time in 12-hour form. The stored reminder below carries the
        // same time as 14:30, in 24-hour form after the day, month and year.
        assertEquals("Tuesday, January 15, 2030", text(dialog, R.id.datenewfollowupText));
        assertEquals("02:30 PM", text(dialog, R.id.timenewfollowupText));

        submit(dialog);
        waitFor(() -> texts(history, R.id.text_message_follow_up).get(0).equals("Second visit booked"));
        assertEquals("Sent", ShadowToast.getTextOfLatestToast());
        // Index 6 is the seventh record, the one just sent. Lead and staff ids of 1 tie it to this
        // lead and to the signed-in agent, and this follow-up, which has a reminder, is stored
        // with fp_type Reminder.
        JSONObject stored = records("followups").getJSONObject(6);
        assertEquals("1", stored.getString("lead_id"));
        assertEquals("1", stored.getString("staff_id"));
        assertEquals("0733000001", stored.getString("phone"));
        assertEquals("15-01-2030 14:30", stored.getString("reminder"));
        assertEquals("Reminder", stored.getString("fp_type"));
        // Sending also writes the chosen lifecycle state to the lead and leaves it with agent id
        // 1.
        assertEquals("Potential", lead("1").getString("in_state"));
        assertEquals("1", lead("1").getString("agent_id"));
        // the answer, Grace's follow-ups newest first, is handed on to the Follow Up tab
        waitFor(() -> texts(tabList, R.id.text_message_follow_up).get(0).equals("Second visit booked"));
        // 6 is the five rows awaited earlier plus the new one.
        assertEquals(6, tabList.getAdapter().getItemCount());
    }

    /**
     * Forwarding moves the lead to the chosen colleague: the stored lead's agent_id changes to
     * that colleague's id, 2, while the new follow-up appears at the top of this lead's history.
     */
    @Test
    public void leadForwardedToAColleague() throws Exception {
        Agent_Profile profile = signIn("grace@rochman.example", "grace123").get();
        New_Follow_Up_Dialog dialog = openLead(profile, "Brian Ochieng");
        RecyclerView history = dialog.getDialog().findViewById(R.id.recyclerviewFollowUp);
        assertEquals(1, history.getAdapter().getItemCount());
        AutoCompleteTextView colleagues = dialog.getDialog().findViewById(R.id.spinnerForwardLead);
        // every agent but Grace herself
        assertEquals(3, colleagues.getAdapter().getCount());
        assertEquals("Peter Otieno (0711000002)", colleagues.getAdapter().getItem(0));

        compose(dialog, "Handed over to Peter", "Booked");
        pick(colleagues, "Peter Otieno (0711000002)");
        submit(dialog);
        waitFor(() -> lead("2").getString("agent_id").equals("2"));
        assertEquals("Booked", lead("2").getString("in_state"));
        waitFor(() -> texts(history, R.id.text_message_follow_up).equals(Arrays.asList("Handed over to Peter", "Sent the offer letter.")));
        assertEquals("Booked", texts(history, R.id.text_state_follow_up).get(0));
        // No date or time was picked in this test, so the reminder is stored as Empty.
        assertEquals("Empty", records("followups").getJSONObject(6).getString("reminder"));
    }

    @Test
    public void pickedImageIsUploadedWithTheFollowUp() throws Exception {
        Agent_Profile profile = signIn("grace@rochman.example", "grace123").get();
        New_Follow_Up_Dialog dialog = openLead(profile, "Carol Wambui");
        RecyclerView history = dialog.getDialog().findViewById(R.id.recyclerviewFollowUp);
        compose(dialog, "Signed booking form", "Booked");

        // The attach button starts an ACTION_GET_CONTENT activity for a result. Robolectric
        // records it instead of showing a picker, so the test answers it with receiveResult.
        dialog.getDialog().findViewById(R.id.btn_attach_specific_followup).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // An 8 by 8 PNG written under the app's Pictures files directory gives the dialog real
        // image bytes to read back through a content URI.
        File png = new File(profile.getExternalFilesDir("Pictures"), "form.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The authority passed here must match the one declared for the app's FileProvider, and
        // the file must lie under its configured paths, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(profile, "com.qualator.rochman", png);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("FILE PICKED", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.image_specific_followup).getVisibility());

        submit(dialog);
        // The upload toast appears at once on submit, before the history refreshes.
        assertEquals("Uploading Image..", ShadowToast.getTextOfLatestToast());
        waitFor(() -> texts(history, R.id.text_message_follow_up).get(0).equals("Signed booking form"));
        JSONObject stored = records("followups").getJSONObject(6);
        assertEquals("Signed booking form", stored.getString("fp_message"));
        // The stored file name is digits followed by .png. The bytes kept under /lead_files start
        // with the PNG signature, 0x89 then PNG, which shows the picked file's content was
        // uploaded rather than just its name.
        assertTrue(stored.getString("file_name").matches("\\d+\\.png"));
        byte[] kept = Backend.file("/lead_files/" + stored.getString("file_name"));
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(kept, 4));
        assertEquals("Booked", lead("3").getString("in_state"));
        // Only the newest row, the one with the file, shows the attachment marker; the row below
        // it does not.
        assertEquals(View.VISIBLE, rowAt(history, 0).findViewById(R.id.text_attachment_follow_up).getVisibility());
        assertEquals(View.GONE, rowAt(history, 1).findViewById(R.id.text_attachment_follow_up).getVisibility());

        // the next follow-up, with nothing picked, goes without the sent image
        compose(dialog, "Deposit received", "Booked");
        // After a send the preview is hidden again, and the second record's empty file_name below
        // confirms the earlier image is not sent again. 8 records is the six seeded plus the two
        // sent here.
        assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.image_specific_followup).getVisibility());
        submit(dialog);
        waitFor(() -> records("followups").length() == 8);
        assertEquals("", records("followups").getJSONObject(7).getString("file_name"));
    }

    /**
     * The fourth Riverside lead is Sealed: its lifecycle field arrives filled and disabled, and
     * the lead keeps that state through a follow-up.
     */
    @Test
    public void incompleteFollowUpIsRefusedAndASealedLeadKeepsItsState() throws Exception {
        Agent_Profile profile = signIn("grace@rochman.example", "grace123").get();
        New_Follow_Up_Dialog dialog = openLead(profile, "Dennis Kiprono");
        AutoCompleteTextView lifecycle = dialog.getDialog().findViewById(R.id.spinnerLeadLifeCycle);
        assertEquals("Sealed", lifecycle.getText().toString());
        assertFalse(lifecycle.isEnabled());

        Button send = ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        // The send button is disabled while the history is shown. The next submit goes through
        // only after the floating button has opened the compose form.
        assertFalse(send.isEnabled());
        dialog.getDialog().findViewById(R.id.fabFollowUpBack).performClick();
        ((EditText) dialog.getDialog().findViewById(R.id.editleadNotes)).setText("Asked for the title deed");
        // no attention chosen
        submit(dialog);
        // Without an attention choice the send is refused with a toast and the form stays open.
        // The later wait for 7 records confirms that only the second attempt was stored.
        assertEquals("Not Sent, Select Valid Value", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.layoutnewfollowup).getVisibility());

        ((AutoCompleteTextView) dialog.getDialog().findViewById(R.id.spinnerAttentionManager)).setText("NO", false);
        submit(dialog);
        waitFor(() -> records("followups").length() == 7);
        JSONObject stored = records("followups").getJSONObject(6);
        // fp_state takes the lead's Sealed state, and reminder is Empty since no date or time was
        // picked.
        assertEquals("Sealed", stored.getString("fp_state"));
        assertEquals("Empty", stored.getString("reminder"));
        assertEquals("Sealed", lead("4").getString("in_state"));
        assertEquals("1", lead("4").getString("agent_id"));
    }

    /** The Follow Up tab's list, loaded by opening the tab once. */
    static RecyclerView followUpTabList(Agent_Profile profile) {
        ((TabLayout) profile.findViewById(R.id.tablayout_id)).getTabAt(2).select();
        // Position 2 in the pager's switcher tag is the Follow Up tab. The select call above makes
        // the pager create that page before the lookup.
        return profile.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_id + ":2")
                .getView().findViewById(R.id.recyclerviewFollowUp);
    }

    /** Opens the Riverside campaign on the Leads tab and taps the message icon of the named lead. */
    private static New_Follow_Up_Dialog openLead(Agent_Profile profile, String name) throws Exception {
        RecyclerView leads = riversideLeads(profile);
        // indexOf finds the row by its name text. A name not shown gives -1, which has no view
        // holder, so rowAt throws a NullPointerException.
        rowAt(leads, texts(leads, R.id.in_fname).indexOf(name)).findViewById(R.id.imagemessage).performClick();
        // Tapping the message icon shows the dialog under the tag "new follow_up", and its name
        // field is checked so the right lead is known to have opened.
        New_Follow_Up_Dialog dialog = (New_Follow_Up_Dialog) shown(profile, "new follow_up");
        assertEquals(name, text(dialog, R.id.fname));
        // history, lifecycle names and colleagues loaded
        waitFor(() -> ((RecyclerView) dialog.getDialog().findViewById(R.id.recyclerviewFollowUp)).getAdapter() != null
                && ((AutoCompleteTextView) dialog.getDialog().findViewById(R.id.spinnerLeadLifeCycle)).getAdapter() != null
                && ((AutoCompleteTextView) dialog.getDialog().findViewById(R.id.spinnerForwardLead)).getAdapter() != null);
        return dialog;
    }

    private static DialogFragment shown(Agent_Profile profile, String tag) throws Exception {
        waitFor(() -> ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().isShowing());
        return (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Opens the compose form and fills the message, the lifecycle state and attention. */
    private static void compose(New_Follow_Up_Dialog dialog, String message, String state) {
        // The floating back button switches the dialog from the history to the compose form.
        // setText with false on the drop-down fields sets the value without filtering, so no
        // suggestion list is opened.
        dialog.getDialog().findViewById(R.id.fabFollowUpBack).performClick();
        ((EditText) dialog.getDialog().findViewById(R.id.editleadNotes)).setText(message);
        ((AutoCompleteTextView) dialog.getDialog().findViewById(R.id.spinnerLeadLifeCycle)).setText(state, false);
        ((AutoCompleteTextView) dialog.getDialog().findViewById(R.id.spinnerAttentionManager)).setText("YES", false);
    }

    /**
     * Clicks the dialog's positive button, so any checks its click listener makes still apply,
     * just as for a tap.
     */
    private static void submit(New_Follow_Up_Dialog dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(New_Follow_Up_Dialog dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    private static JSONObject lead(String id) throws Exception {
        JSONArray leads = records("leads");
        // Scans the leads records in order by in_id. It returns null when no lead has that id, so
        // a caller's getString would then throw.
        for (int i = 0; i < leads.length(); i++) if (leads.getJSONObject(i).getString("in_id").equals(id)) return leads.getJSONObject(i);
        return null;
    }
}
