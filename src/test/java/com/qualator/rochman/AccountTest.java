/*
 * Tests the password-change dialog (Settings_Dialog, found under the fragment tag "tag") and
 * logging out, checking both the screen and the stored agent records. signIn returns something
 * whose get gives the Agent_Profile. For an account flagged to change its password the dialog is
 * already shown after sign-in; otherwise it appears only from the settings icon. change fills the
 * three fields and presses the positive button, and agent finds an account in records("agents") by
 * email.
 */
package com.qualator.rochman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Changing the password (forced after sign-in, or from the settings icon) and logging out. */
public class AccountTest extends StandInTest {

    @Test
    public void forcedChangeAfterSignIn() throws Exception {
        Agent_Profile profile = signIn("amina@rochman.example", "welcome1").get();
        Settings_Dialog settings = (Settings_Dialog) profile.getSupportFragmentManager().findFragmentByTag("tag");
        AlertDialog dialog = (AlertDialog) settings.getDialog();
        // no way out but a change: not cancelable, no CLOSE button, back keeps it open
        assertFalse(settings.isCancelable());
        assertEquals(View.GONE, dialog.getButton(Dialog.BUTTON_NEGATIVE).getVisibility());
        // Idling the main looper runs any queued dismissal before the check, so isShowing reflects
        // the back press.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());

        change(dialog, "welcome1", "amina456", "amina456");
        // Waits for both the toast and the dismissal, since either may come first.
        waitFor(() -> "Password changed".equals(ShadowToast.getTextOfLatestToast()) && !dialog.isShowing());
        JSONObject amina = agent("amina@rochman.example");
        assertEquals("amina456", amina.getString("password"));
        assertEquals("no", amina.getString("must_change"));

        // the new password signs in, no longer forced to change; the old one is refused
        assertNull(signIn("amina@rochman.example", "amina456").get().getSupportFragmentManager().findFragmentByTag("tag"));
        // A new MainActivity is built so the old password goes through the real sign-in form and
        // its refusal toast can be seen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.editEmailMain)).setText("amina@rochman.example");
        ((EditText) main.findViewById(R.id.editPasswordMain)).setText("welcome1");
        main.findViewById(R.id.btnSignInMain).performClick();
        waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        // No started activity means the refusal kept the user on the sign-in screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void emptyMismatchedAndWrongCurrentAreRefused() throws Exception {
        Agent_Profile profile = signIn("amina@rochman.example", "welcome1").get();
        AlertDialog dialog = (AlertDialog) ((Settings_Dialog) profile.getSupportFragmentManager().findFragmentByTag("tag")).getDialog();
        // The empty-field and mismatch toasts are checked at once, with no waiting; the
        // wrong-current-password toast below only comes asynchronously, so it is waited for.
        change(dialog, "welcome1", "amina456", "");
        assertEquals("Fill in all the fields", ShadowToast.getTextOfLatestToast());
        change(dialog, "welcome1", "amina456", "amina457");
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        change(dialog, "welcome2", "amina456", "amina456");
        waitFor(() -> "Wrong current password".equals(ShadowToast.getTextOfLatestToast()));
        // After all three refusals the dialog is still open and the stored password and flag are
        // unchanged.
        assertTrue(dialog.isShowing());
        assertEquals("welcome1", agent("amina@rochman.example").getString("password"));
        assertEquals("yes", agent("amina@rochman.example").getString("must_change"));
    }

    @Test
    public void voluntaryChangeFromTheSettingsIcon() throws Exception {
        Agent_Profile profile = signIn("grace@rochman.example", "grace123").get();
        assertNull(profile.getSupportFragmentManager().findFragmentByTag("tag"));
        profile.findViewById(R.id.imgSettings).performClick();
        // Idling lets the fragment transaction commit, so the tag lookup that follows finds the
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Settings_Dialog settings = (Settings_Dialog) profile.getSupportFragmentManager().findFragmentByTag("tag");
        AlertDialog dialog = (AlertDialog) settings.getDialog();
        // Unlike the forced dialog, this one can be cancelled and shows its CLOSE button.
        assertTrue(settings.isCancelable());
        assertEquals(View.VISIBLE, dialog.getButton(Dialog.BUTTON_NEGATIVE).getVisibility());

        change(dialog, "grace123", "grace456", "grace456");
        waitFor(() -> "Password changed".equals(ShadowToast.getTextOfLatestToast()) && !dialog.isShowing());
        assertEquals("grace456", agent("grace@rochman.example").getString("password"));
        // the Leads tab's later login refresh posts the password from its arguments
        assertEquals("grace456", profile.fragment2.getArguments().getString("password"));
    }

    @Test
    public void logOutReturnsToSignIn() throws Exception {
        Agent_Profile profile = signIn("grace@rochman.example", "grace123").get();
        ArrayList<View> found = new ArrayList<>();
        profile.getWindow().getDecorView().findViewsWithText(found, "Log out", View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text contains "Log out"; get(0) throws if there is none.
        found.get(0).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Logged Out", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Does not wait; each caller waits for or asserts the toast it expects.
     */
    private static void change(AlertDialog dialog, String current, String newPassword, String confirm) {
        ((EditText) dialog.findViewById(R.id.editCurrentPasswordSettings)).setText(current);
        ((EditText) dialog.findViewById(R.id.editNewPasswordSettings)).setText(newPassword);
        ((EditText) dialog.findViewById(R.id.editConfirmPasswordSettings)).setText(confirm);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    private static JSONObject agent(String email) throws Exception {
        JSONArray agents = records("agents");
        for (int i = 0; i < agents.length(); i++) {
            if (agents.getJSONObject(i).getString("email").equals(email)) return agents.getJSONObject(i);
        }
        // Throws with the email so a missing account fails clearly instead of returning null.
        throw new AssertionError("no agent " + email);
    }
}
