/*
 * Drives one sign-in through the real screens under Robolectric and prints what a user would see.
 * It fills the email and password from the start.email and start.password system properties, which
 * are empty when unset, and clicks sign in. It then waits for either a toast or a started
 * activity. A toast ends the run with its text; otherwise the started Intent is used to build
 * Agent_Profile, whose title and tab names are printed.
 */
package com.qualator.rochman;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (scripts/start.sh EMAIL PASSWORD): the manifest's launcher activity under Robolectric,
 * against the backend stand-in, signs in with the given credentials and prints the main screen.
 */
public class StartApp extends StandInTest {

    @Test
    public void start() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.editEmailMain)).setText(System.getProperty("start.email", ""));
        ((EditText) main.findViewById(R.id.editPasswordMain)).setText(System.getProperty("start.password", ""));
        main.findViewById(R.id.btnSignInMain).performClick();
        final Intent[] started = new Intent[1];
        // getNextStartedActivity takes the Intent off the queue, so the assignment inside the
        // condition keeps it the first time it is non-null.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                || (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        if (started[0] == null) {
            System.out.println("Sign-in screen: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        final Agent_Profile profile = Robolectric.buildActivity(Agent_Profile.class, started[0]).setup().get();
        final TabLayout tabs = profile.findViewById(R.id.tablayout_id);
        // Tabs are added after setup, so printing waits until all four exist.
        waitFor(() -> tabs.getTabCount() == 4);
        System.out.println("Main screen: " + ((TextView) profile.findViewById(R.id.textProjectName)).getText());
        StringBuilder titles = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(" [").append(tabs.getTabAt(i).getText()).append(']');
        System.out.println(titles);
        // The flag is read from the Intent that started the profile, not from the profile screen.
        if ("yes".equals(started[0].getStringExtra("openChangePassword"))) {
            System.out.println("The account must change its password: the change-password dialog is open.");
        }
    }
}
