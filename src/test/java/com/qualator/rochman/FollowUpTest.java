package com.qualator.rochman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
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

import stub.Backend;

/** Job 14: following up a lead from the Leads tab (New_Follow_Up_Dialog). */
public class FollowUpTest extends StandInTest {

    @Test
    public void followUpWithAReminderIsStoredAndReachesTheFollowUpTab() throws Exception {
        Agent_Profile profile = signIn("grace@rochman.example", "grace123").get();
        RecyclerView tabList = openFollowUpTab(profile);
        New_Follow_Up_Dialog dialog = openLead(profile, "Alice Mutua");
        RecyclerView history = dialog.getDialog().findViewById(R.id.recyclerviewFollowUp);
        assertEquals(2, history.getAdapter().getItemCount());

        compose(dialog, "Second visit booked", "Potential");
        dialog.getDialog().findViewById(R.id.datenewfollowup).performClick();
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("date picker")).getDialog();
        date.updateDate(2030, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.getDialog().findViewById(R.id.timenewfollowup).performClick();
        TimePickerDialog time = (TimePickerDialog) ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("time picker")).getDialog();
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("02:30 PM", ((TextView) dialog.getDialog().findViewById(R.id.timenewfollowupText)).getText().toString());

        submit(dialog);
        waitFor(() -> history.getAdapter().getItemCount() == 3);
        JSONObject stored = records("followups").getJSONObject(6);
        assertEquals("1", stored.getString("lead_id"));
        assertEquals("Second visit booked", stored.getString("fp_message"));
        assertEquals("15-01-2030 14:30", stored.getString("reminder"));
        assertEquals("Reminder", stored.getString("fp_type"));
        JSONObject lead = lead("1");
        assertEquals("Potential", lead.getString("in_state"));
        assertEquals("1", lead.getString("agent_id"));
        // the answer (Grace's follow-ups, newest first) is handed to the Follow Up tab
        waitFor(() -> tabList.getAdapter().getItemCount() == 6);
    }

    private static RecyclerView openFollowUpTab(Agent_Profile profile) throws Exception {
        ((TabLayout) profile.findViewById(R.id.tablayout_id)).getTabAt(2).select();
        RecyclerView list = profile.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_id + ":2")
                .getView().findViewById(R.id.recyclerviewFollowUp);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        ((TabLayout) profile.findViewById(R.id.tablayout_id)).getTabAt(1).select();
        return list;
    }

    /** Opens the first campaign on the Leads tab and taps the message icon of the named lead. */
    private static New_Follow_Up_Dialog openLead(Agent_Profile profile, String name) throws Exception {
        ((TabLayout) profile.findViewById(R.id.tablayout_id)).getTabAt(1).select();
        android.view.View tab = profile.fragment2.getView();
        RecyclerView campaigns = tab.findViewById(R.id.recyclerviewLeadsChooser);
        waitFor(() -> campaigns.findViewHolderForAdapterPosition(0) != null);
        campaigns.findViewHolderForAdapterPosition(0).itemView.performClick();
        RecyclerView leads = tab.findViewById(R.id.recyclerviewleads);
        waitFor(() -> leads.getChildCount() == 4);
        for (int i = 0; i < leads.getChildCount(); i++) {
            if (((TextView) leads.getChildAt(i).findViewById(R.id.in_fname)).getText().toString().equals(name)) {
                leads.getChildAt(i).findViewById(R.id.imagemessage).performClick();
            }
        }
        New_Follow_Up_Dialog dialog = (New_Follow_Up_Dialog) profile.getSupportFragmentManager().findFragmentByTag("new follow_up");
        RecyclerView history = dialog.getDialog().findViewById(R.id.recyclerviewFollowUp);
        AutoCompleteTextView lifecycle = dialog.getDialog().findViewById(R.id.spinnerLeadLifeCycle);
        waitFor(() -> history.getAdapter() != null && lifecycle.getAdapter() != null
                && ((AutoCompleteTextView) dialog.getDialog().findViewById(R.id.spinnerForwardLead)).getAdapter() != null);
        return dialog;
    }

    private static void compose(New_Follow_Up_Dialog dialog, String message, String state) {
        dialog.getDialog().findViewById(R.id.fabFollowUpBack).performClick();
        ((EditText) dialog.getDialog().findViewById(R.id.editleadNotes)).setText(message);
        ((AutoCompleteTextView) dialog.getDialog().findViewById(R.id.spinnerLeadLifeCycle)).setText(state, false);
        ((AutoCompleteTextView) dialog.getDialog().findViewById(R.id.spinnerAttentionManager)).setText("YES", false);
    }

    private static void submit(New_Follow_Up_Dialog dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static JSONObject lead(String id) throws Exception {
        JSONArray leads = records("leads");
        for (int i = 0; i < leads.length(); i++) if (leads.getJSONObject(i).getString("in_id").equals(id)) return leads.getJSONObject(i);
        return null;
    }
}
