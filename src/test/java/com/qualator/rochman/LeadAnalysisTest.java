/*
 * Opens the lead analysis screen from the ANALYSE link of a follow-up row. It checks how listings
 * are scored for that lead and how one score breaks down into ten criteria in a dialog.
 * Robolectric only records the started intent, so the test builds the activity itself from that
 * intent.
 */
package com.qualator.rochman;

import static com.qualator.rochman.FollowUpTest.followUpTabList;
import static com.qualator.rochman.LeadsTabTest.rowAt;
import static com.qualator.rochman.LeadsTabTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Lead analysis (LeadAnalysis, LeadAnalyseAdapter, LeadBroaderAnalysisDialog) from a follow-up row. */
public class LeadAnalysisTest extends StandInTest {

    @Test
    public void leadAnalysisScoresListingsAndBreaksAScoreDown() throws Exception {
        Agent_Profile profile = signIn("grace@rochman.example", "grace123").get();
        RecyclerView followUps = followUpTabList(profile);
        // Row 1 is awaited by its name, so the analyse link below belongs to the expected lead.
        waitFor(() -> texts(followUps, R.id.text_name_follow_up).get(1).equals("Alice Mutua"));
        rowAt(followUps, 1).findViewById(R.id.text_analyse_follow_up).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(LeadAnalysis.class.getName(), intent.getComponent().getClassName());

        // Building from the recorded intent hands the activity the extras the follow-up row set,
        // from which the title shows the lead's name.
        LeadAnalysis analysis = Robolectric.buildActivity(LeadAnalysis.class, intent).setup().get();
        assertEquals("Alice Mutua", ((TextView) analysis.findViewById(R.id.txtLeadNameLeadAnalysis)).getText().toString());
        RecyclerView rows = analysis.findViewById(R.id.recyclerviewLeadAnalysis);
        // every listing, best match first: Alice wants a 2 bedroom apartment in Westlands for 7M
        waitFor(() -> texts(rows, R.id.txtprojectNameAnalyse).size() == 4);
        assertEquals(Arrays.asList("Riverside Heights", "Kilimani Gardens", "Karen Villas", "Westlands Plots"), texts(rows, R.id.txtprojectNameAnalyse));
        // Scores run from highest to lowest, and the first row's circular progress bar equals its
        // score.
        assertEquals(Arrays.asList("92", "55", "47", "41"), texts(rows, R.id.txtScoreAnalyse));
        assertEquals(92, ((ProgressBar) rowAt(rows, 0).findViewById(R.id.progresscircular)).getProgress());

        rowAt(rows, 0).performClick();
        waitFor(() -> ((DialogFragment) analysis.getSupportFragmentManager().findFragmentByTag("lead analysis")).getDialog().isShowing());
        Dialog dialog = ((DialogFragment) analysis.getSupportFragmentManager().findFragmentByTag("lead analysis")).getDialog();
        assertEquals("Riverside Heights", text(dialog, R.id.txttitleleadanalysis));
        assertEquals("Alice Mutua", text(dialog, R.id.txtnameleadanalysisdialog));
        assertEquals("92%", text(dialog, R.id.leadtotaldialog));
        int[] criteria = {R.id.textType, R.id.textBudget, R.id.textLocation, R.id.textRooms, R.id.textSize,
                R.id.textParking, R.id.textSecurity, R.id.textAmenity, R.id.textReadiness, R.id.textPayplan};
        // The criteria fill in after the dialog opens. Waiting until the last one, textPayplan,
        // holds a non-zero value avoids reading blanks, on which Integer.parseInt below would
        // throw.
        waitFor(() -> !text(dialog, R.id.textPayplan).isEmpty() && !text(dialog, R.id.textPayplan).equals("0"));
        int sum = 0;
        for (int id : criteria) sum += Integer.parseInt(text(dialog, id));
        // the ten criteria average to the listing's total
        assertEquals(92, Math.round(sum / 10f));
        assertEquals("100", text(dialog, R.id.textLocation));
        // Each criterion also has its own progress bar, and parking's shows 80.
        assertEquals(80, ((ProgressBar) dialog.findViewById(R.id.progressParking)).getProgress());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
