package com.qualator.rochman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

public class SignInTest extends StandInTest {

    @Test
    public void signInOpensTheMainScreen() throws Exception {
        Set<Thread> before = timers();
        ActivityController<Agent_Profile> controller = signIn("grace@rochman.example", "grace123");
        Agent_Profile profile = controller.get();
        waitFor(() -> ((TextView) profile.findViewById(R.id.textProjectName)).getText().toString().equals("Welcome, Grace"));
        TabLayout tabs = profile.findViewById(R.id.tablayout_id);
        assertEquals("Listing", tabs.getTabAt(0).getText().toString());
        assertEquals("Tasks", tabs.getTabAt(3).getText().toString());
        // the image slider has one page per media link of the login answer (three in the seed)
        assertEquals(3, ((ViewPager) profile.findViewById(R.id.pager)).getAdapter().getCount());

        // closing the main screen stops the slider's timer
        Set<Thread> slider = timers();
        slider.removeAll(before);
        // Exactly one new timer after sign-in is taken to be the slider's.
        assertEquals(1, slider.size());
        controller.pause().stop().destroy();
        Thread timer = slider.iterator().next();
        // Waits up to two seconds for the thread to end after destroy, so a timer that is still
        // running fails the assertion below.
        timer.join(2000);
        assertFalse(timer.isAlive());
    }

    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        // java.util.Timer names its threads "Timer-" followed by a number, which is how they are
        // picked out here.
        for (Thread thread : Thread.getAllStackTraces().keySet()) if (thread.getName().startsWith("Timer-")) timers.add(thread);
        return timers;
    }

    @Test
    public void wrongOrEmptyCredentialsAreRefused() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.editEmailMain)).setText("grace@rochman.example");
        // Only the email is filled in, so the click is refused with the empty-field toast.
        main.findViewById(R.id.btnSignInMain).performClick();
        assertEquals("Enter your email and password", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.editPasswordMain)).setText("wrong");
        main.findViewById(R.id.btnSignInMain).performClick();
        // The refusal of the wrong password arrives asynchronously, so the looper is run until its
        // toast appears.
        waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
