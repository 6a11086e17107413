/*
 * Tests LandingPageActivity's sign-in flow against the local papers backend. Each test builds a
 * fresh activity after AppTestSupport resets the app's static state. The tests cover a launch with
 * a saved user, a launch with only the failure flag, and a launch with neither. They also cover
 * field checks in the registration dialog, registration and log-in, and what happens when the
 * backend is stopped mid-test.
 */
package com.privanor.aiims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.privanor.StaticValueHolder;
import com.privanor.service.ServerApiService;
import com.privanor.stubs.PapersBackend;
import com.privanor.util.JsonProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LandingPageActivityTest extends AppTestSupport {

    /**
     * setup() drives the activity through create, start and resume, so its dialogs and timers
     * exist once this returns.
     */
    private LandingPageActivity start() {
        return Robolectric.buildActivity(LandingPageActivity.class).setup().get();
    }

    /**
     * getLatestAlertDialog returns the most recently shown dialog, so it must be read right after
     * the click that opens the form.
     */
    private AlertDialog openRegistration(LandingPageActivity activity) {
        activity.findViewById(R.id.register).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void fill(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * The gender spinner is left at its first entry, which the registration test expects to reach
     * the backend as "Male".
     */
    private void register(View form, String name, String email, String phone, String password) {
        fill(form, R.id.displayName, name);
        fill(form, R.id.email, email);
        fill(form, R.id.phoneNo, phone);
        fill(form, R.id.password, password);
        form.findViewById(R.id.okButton).performClick();
    }

    /**
     * Reads back the JSON the activity saved, from the same preferences file and key that saveUser
     * writes.
     */
    private StaticValueHolder.UserProfile savedUser() {
        SharedPreferences prefs = app.getSharedPreferences("user", 0);
        return JsonProvider.fromJson(prefs.getString("user", ""), StaticValueHolder.UserProfile.class);
    }

    @Test
    public void withoutSavedUserTheRegisterButtonShows() {
        LandingPageActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.register).getVisibility());
        // With no saved user, nothing is started at launch; the user must register first.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void savedUserIsSentAgainAndTheBrowserOpensAfterADelay() throws Exception {
        saveUser("Asha", "asha.saved@mail.com");
        LandingPageActivity activity = start();
        // A saved user hides the register button, but the browser only starts once 1500 ms have
        // passed on the main looper's clock.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.register).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(WebsiteWebviewActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The saved profile is posted to the backend again in the background, so this waits until
        // the backend holds it.
        waitFor(() -> PapersBackend.profiles.containsKey("asha.saved@mail.com"));
    }

    @Test
    public void aFailedRegistrationBeforeCountsAsSignedIn() throws Exception {
        // The failure flag alone, without any saved profile, is enough to send the app on to the
        // browser after the same delay.
        app.getSharedPreferences("user", 0).edit().putBoolean("isExceptionOccured", true).commit();
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(WebsiteWebviewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void registrationChecksEachFieldInTurn() {
        LandingPageActivity activity = start();
        AlertDialog dialog = openRegistration(activity);
        View form = shadowOf(dialog).getView();
        assertEquals(3, ((Spinner) form.findViewById(R.id.gender)).getCount());
        // Each attempt corrects the field that failed before and breaks the next one, which shows
        // the checks run in order: name, email, phone, then password. For example, a blank name is
        // reported even though the other three fields are valid.
        register(form, " ", "a@b.com", "9876543210", "secret");
        assertEquals("Please Enter Valid Username", ShadowToast.getTextOfLatestToast());
        register(form, "Ravi", "ravi@mail", "9876543210", "secret");
        assertEquals("Please enter valid email address", ShadowToast.getTextOfLatestToast());
        register(form, "Ravi", "ravi@mail.com", "98765", "secret");
        assertEquals("Please Enter Valid Mobile No", ShadowToast.getTextOfLatestToast());
        register(form, "Ravi", "ravi@mail.com", "9876543210", "abc");
        assertEquals("Password should be at least 4 characters long", ShadowToast.getTextOfLatestToast());
        // None of the rejected attempts started another screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void registrationSavesTheProfileAndOpensTheBrowser() throws Exception {
        LandingPageActivity activity = start();
        register(shadowOf(openRegistration(activity)).getView(), "Meera", "meera@mail.com", "9876543210", "pass1234");
        assertEquals(WebsiteWebviewActivity.class.getName(), nextStarted().getComponent().getClassName());
        StaticValueHolder.UserProfile saved = savedUser();
        assertEquals("Meera", saved.displayName);
        // The password is kept only by the backend; the local copy is saved with it empty.
        assertEquals("", saved.password);
        assertEquals("Male", PapersBackend.profiles.get("meera@mail.com").get("gender"));
    }

    @Test
    public void anAlreadyRegisteredEmailLeadsToLogIn() throws Exception {
        // get() blocks until the request completes, so the account already exists when the screen
        // starts.
        new ServerApiService(app).addUser(new StaticValueHolder.UserProfile(app.getPackageName(),
                "Kabir", "kabir@mail.com", "Male", "9876543210", "kabir123")).get();
        LandingPageActivity activity = start();
        register(shadowOf(openRegistration(activity)).getView(), "Kabir", "kabir@mail.com", "9876543210", "other123");
        // Registering an email the backend already holds shows this toast and then a log-in
        // dialog, which becomes the latest dialog.
        waitFor(() -> "You were already registered,try Logging In".equals(ShadowToast.getTextOfLatestToast()));
        View logIn = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();

        fill(logIn, R.id.email, "kabir@mail.com");
        fill(logIn, R.id.password, "wrong");
        logIn.findViewById(R.id.postSignInButton).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Oops!!! You have entered Invalid credentials"));
        // Wrong credentials give only a toast; no screen is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the backend down, log-in still opens the browser and records the failure flag. The
        // finally block restarts the backend so later steps and tests find it running.
        PapersBackend.stop();
        try {
            logIn.findViewById(R.id.postSignInButton).performClick();
            assertEquals(WebsiteWebviewActivity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            PapersBackend.start(app.getString(R.string.herokuBaseString));
        }
        assertTrue(app.getSharedPreferences("user", 0).getBoolean("isExceptionOccured", false));

        // Once the backend is back, the right password saves Kabir's profile locally, again with
        // an empty password.
        fill(logIn, R.id.password, "kabir123");
        logIn.findViewById(R.id.postSignInButton).performClick();
        assertEquals(WebsiteWebviewActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Kabir", savedUser().displayName);
        assertEquals("", savedUser().password);
    }

    @Test
    public void aFailedRegistrationOpensTheBrowserAndIsRemembered() throws Exception {
        LandingPageActivity activity = start();
        PapersBackend.stop();
        try {
            register(shadowOf(openRegistration(activity)).getView(), "Tara", "tara@mail.com", "9876543210", "tara1234");
            assertEquals(WebsiteWebviewActivity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            PapersBackend.start(app.getString(R.string.herokuBaseString));
        }
        // The flag set here is what lets a later launch skip registration, as
        // aFailedRegistrationBeforeCountsAsSignedIn shows.
        assertTrue(app.getSharedPreferences("user", 0).getBoolean("isExceptionOccured", false));
    }
}
