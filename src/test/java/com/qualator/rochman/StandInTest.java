package com.qualator.rochman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stub.Backend;

/**
 * Base of the tests: the backend stand-in (started by StandInRunner) starts each test from its seed.
 * Volley answers arrive on the main looper, so tests run it until what they wait for is there.
 */
@RunWith(StandInRunner.class)
public abstract class StandInTest {

    @Before
    public void resetStandIn() {
        Backend.reset();
    }

    /** Runs the main looper until the condition holds (a condition that throws counts as not yet). */
    protected static void waitFor(Callable<Boolean> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) return;
            } catch (Exception notYet) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(25);
        }
    }

    /** The stand-in's stored records of a table, as the app's JSON classes. */
    protected static JSONArray records(String table) throws Exception {
        return new JSONArray(Backend.records(table).toString());
    }

    /** Signs in on the launcher screen and opens the main screen it starts, with its tabs built. */
    protected static ActivityController<Agent_Profile> signIn(String email, String password) throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.editEmailMain)).setText(email);
        ((EditText) main.findViewById(R.id.editPasswordMain)).setText(password);
        main.findViewById(R.id.btnSignInMain).performClick();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Agent_Profile.class.getName(), started[0].getComponent().getClassName());
        final ActivityController<Agent_Profile> profile = Robolectric.buildActivity(Agent_Profile.class, started[0]).setup();
        waitFor(() -> profile.get().findViewById(R.id.tablayout_id) != null
                && ((com.google.android.material.tabs.TabLayout) profile.get().findViewById(R.id.tablayout_id)).getTabCount() == 4);
        assertNotNull(profile.get());
        return profile;
    }
}
