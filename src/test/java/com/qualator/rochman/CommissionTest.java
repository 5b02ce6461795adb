package com.qualator.rochman;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;

/** My commission, from the menu item and from the toolbar's Commission label. */
public class CommissionTest extends StandInTest {

    @Test
    public void myCommissionFromTheMenu() throws Exception {
        Agent_Profile profile = signIn("grace@rochman.example", "grace123").get();
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.my_commission));
        // Grace sold A2 (6,000,000, state 2), B2 (8,000,000, state 3) and V2 (44,000,000, state 2);
        // G6 (state 4) and other agents' units do not count; her rate is 3 %
        waitFor(() -> text(profile, R.id.textCommissionCommission).equals("Commission: 1740000"));
        assertEquals("Units sold: 3", text(profile, R.id.textUnitsSoldCommission));
        assertEquals("Total sales: 58000000", text(profile, R.id.textTotalSalesCommission));
        assertEquals("Rate: 3%", text(profile, R.id.textRateCommission));
    }

    @Test
    public void commissionLabelShowsTheSignedInAgentsOwn() throws Exception {
        Agent_Profile profile = signIn("peter@rochman.example", "peter123").get();
        ArrayList<View> found = new ArrayList<>();
        profile.getWindow().getDecorView().findViewsWithText(found, "Commission", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Peter sold G4 (7,000,000) and P3 (11,500,000) at 2.5 %; A3 (state 4) does not count
        waitFor(() -> text(profile, R.id.textCommissionCommission).equals("Commission: 462500"));
        assertEquals("Units sold: 2", text(profile, R.id.textUnitsSoldCommission));
        assertEquals("Rate: 2.5%", text(profile, R.id.textRateCommission));
    }

    private static String text(Agent_Profile profile, int id) {
        Commission_Dialog dialog = (Commission_Dialog) profile.getSupportFragmentManager().findFragmentByTag("new commission");
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }
}
