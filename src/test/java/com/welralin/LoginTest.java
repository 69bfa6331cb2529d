/*
 * Covers the entry screen's login form and what follows from it. That includes the keys saved in
 * default shared preferences, the drawer menu for each user type, which failure reason wins when
 * several apply, the saved-login shortcut and logout, a key the server revokes, the browser links,
 * and developer options that redirect the API. submitLogin and login are static so other test
 * classes can reuse them to reach a logged-in drawer. login waits for the entry screen to finish,
 * starts the recorded intent, then waits for interview rows.
 */
package com.welralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends HostedTest {

    /**
     * The default shared preferences of the host app. Tests read them to see what login, logout
     * and developer options stored.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
    }

    /** Types into the login form of the entry screen and presses Login. */
    static Activity submitLogin(AppHost host, String email, String password) {
        // The Login button is pressed before the fields are filled, matching the order a user
        // follows on the entry screen.
        Activity entry = host.launch();
        host.click(entry, R.id.button_login);
        typeAndSubmit(host, entry, email, password);
        return entry;
    }

    /**
     * Setting the text directly skips key events. Only the final field values matter to the
     * authenticate button.
     */
    private static void typeAndSubmit(AppHost host, Activity entry, String email, String password) {
        ((EditText) entry.findViewById(R.id.authenticate_email)).setText(email);
        ((EditText) entry.findViewById(R.id.authenticate_password)).setText(password);
        host.click(entry, R.id.authenticateButton);
    }

    /** Logs in and returns the drawer screen once its first interview rows show. */
    static DrawerActivity login(AppHost host, String email, String password) {
        Activity entry = submitLogin(host, email, password);
        // The entry screen finishing means the drawer intent has been sent. Robolectric only
        // records started intents, so startNext builds that activity explicitly.
        host.waitFor("the drawer to be started", entry::isFinishing);
        DrawerActivity drawer = host.startNext();
        host.waitFor("interview rows", () -> {
            ListView list = drawer.findViewById(R.id.interviewlist);
            // Null checks are needed because the list view or its adapter may not exist yet while
            // polling.
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return drawer;
    }

    private String response(Activity entry) {
        return ((TextView) entry.findViewById(R.id.authenticateResponse)).getText().toString();
    }

    @Test
    public void jobSeekerLogsInAndSeesInterviews() {
        DrawerActivity drawer = login(host, "jane@seeker.example", "jobs4jane");
        ListView menu = drawer.findViewById(R.id.left_drawer);
        // A job seeker gets five drawer entries with Uploads second, while a company user gets
        // four with Settings second.
        assertEquals(5, menu.getAdapter().getCount());
        assertEquals("Uploads", menu.getAdapter().getItem(1));
        // The profile is stored after the login answer, so it is awaited before the saved keys and
        // user uuid are checked.
        host.waitFor("the profile", () -> prefs.getString("userName", "").equals("Jane Seeker"));
        assertEquals("JSKEY1111", prefs.getString("AuthKey", ""));
        assertEquals("jsv2-token-0000000000000000000001", prefs.getString("V2AuthKey", ""));
        assertEquals("a1111111-0000-4000-8000-000000000001", prefs.getString("userUuid", ""));
        assertTrue(AppHost.texts(drawer.getWindow().getDecorView()).contains("Robot Trainer"));
    }

    @Test
    public void companyUserLogsInWithTheCompanyEntries() {
        DrawerActivity drawer = login(host, "rob@acme.example", "hire4acme");
        ListView menu = drawer.findViewById(R.id.left_drawer);
        assertEquals(4, menu.getAdapter().getCount());
        assertEquals("Settings", menu.getAdapter().getItem(1));
        assertEquals("company_user", prefs.getString("UserType", ""));
        host.waitFor("the profile", () -> prefs.getString("userEmail", "").equals("rob@acme.example"));
        assertTrue(AppHost.texts(drawer.getWindow().getDecorView()).contains("Jane Seeker"));

        // A closed drawer leaves no receiver of its own behind.
        drawer.finish();
        host.settle();
        for (org.robolectric.shadows.ShadowApplication.Wrapper receiver : org.robolectric.Shadows.shadowOf(host.app).getRegisteredReceivers())
            assertFalse(receiver.intentFilter.hasAction("com.welralin.action.GO_TO_UPLOADS"));
    }

    @Test
    public void failedLoginsShowWhyInTheOrderTheServerAnswers() {
        Activity entry = submitLogin(host, "jane@seeker.example", "wrong");
        // A wrong password shows the server's exact reason. Empty fields still reach the server
        // and produce the same reason.
        host.waitFor("the reason", () -> response(entry).equals("The email or password you entered is incorrect."));
        typeAndSubmit(host, entry, "", "");
        host.waitFor("the same reason for empty fields", () -> response(entry).contains("incorrect"));
        assertTrue(host.server.requests.contains("POST /v1.0/authenticate"));

        // A version below the minimum wins over a valid key; an equal version lets the login go on.
        host.server.data.getAsJsonObject("settings").addProperty("minimum_android", "5.10");
        typeAndSubmit(host, entry, "jane@seeker.example", "jobs4jane");
        host.waitFor("the new-version text", () -> response(entry).contains("5.3.2") && response(entry).contains("5.10"));
        assertFalse(entry.isFinishing());

        // A server message wins over everything else and is shown as sent.
        host.server.data.getAsJsonObject("settings").addProperty("message", "Logins are paused for an upgrade.");
        typeAndSubmit(host, entry, "jane@seeker.example", "jobs4jane");
        host.waitFor("the server message", () -> response(entry).equals("Logins are paused for an upgrade."));

        // With no server reachable, a fixed string resource is shown instead of any server text.
        host.server.stop();
        typeAndSubmit(host, entry, "jane@seeker.example", "jobs4jane");
        host.waitFor("the generic error", () -> response(entry).equals(entry.getString(R.string.login_failed_server_error)));
    }

    @Test
    public void equalMinimumVersionStillLogsIn() {
        // Sets the minimum equal to the installed version; finishing the entry screen proves the
        // login went through.
        host.server.data.getAsJsonObject("settings").addProperty("minimum_android", "5.3.2");
        Activity entry = submitLogin(host, "jane@seeker.example", "jobs4jane");
        host.waitFor("the drawer to be started", entry::isFinishing);
    }

    @Test
    public void savedLoginOpensTheDrawerAndLogoutClearsIt() {
        DrawerActivity drawer = login(host, "jane@seeker.example", "jobs4jane");
        host.waitFor("the profile", () -> !prefs.getString("userUuid", "").isEmpty());

        // A later launch with the saved login goes straight to the drawer.
        Activity relaunch = host.launch();
        assertTrue(relaunch.isFinishing());
        assertEquals(DrawerActivity.class.getName(), host.nextIntent().getComponent().getClassName());
        // Settling lets the finished relaunch complete before the older drawer is used again.
        host.settle();

        // Entry 4, the fifth and last seeker entry, asks for a logout confirmation. The prompt is
        // the first text line of the dialog.
        host.tapItem(drawer.findViewById(R.id.left_drawer), 4);
        assertEquals(drawer.getString(R.string.confirm_logout), AppHost.texts(AppHost.dialog().getWindow().getDecorView()).trim().split("\n")[0]);
        host.tapDialog(DialogInterface.BUTTON_POSITIVE);
        // The default "x" shows that AuthKey is stored as an empty string, not removed.
        assertEquals("", prefs.getString("AuthKey", "x"));
        LogoutActivity logout = host.startNext();
        // LogoutActivity finishes itself and starts the entry screen with the loggedOut extra set.
        assertTrue(logout.isFinishing());
        Intent entryIntent = host.nextIntent();
        assertTrue(entryIntent.getBooleanExtra("loggedOut", false));
        Activity entry = host.start(entryIntent);
        assertTrue(AppHost.texts(entry.getWindow().getDecorView()).contains("Login"));

        // Without a saved login the entry screen stays.
        Activity afterLogout = host.launch();
        assertFalse(afterLogout.isFinishing());
    }

    @Test
    public void keyTheServerNoLongerKnowsLeadsToLogout() {
        DrawerActivity drawer = login(host, "jane@seeker.example", "jobs4jane");
        // Changing the first user's key on the server makes the saved key unknown. The search then
        // sends a request whose answer raises the key dialog, and confirming it leads to logout.
        host.server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("key", "REVOKED");
        ((android.widget.SearchView) drawer.findViewById(R.id.searchViewField)).setQuery("Robot", true);
        host.waitFor("the key dialog", () -> AppHost.dialog() != null && AppHost.dialog().isShowing()
                && AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains(drawer.getString(R.string.key_not_found)));
        host.tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LogoutActivity.class.getName(), host.nextIntent().getComponent().getClassName());
    }

    @Test
    public void signUpAndForgotPasswordOpenTheBrowser() {
        Activity entry = host.launch();
        host.click(entry, R.id.button_signup);
        Intent signUp = host.nextIntent();
        assertEquals(Intent.ACTION_VIEW, signUp.getAction());
        // Sign-up needs no form, but the forgot-password button is pressed only after Login has
        // been clicked.
        assertEquals("https://www.jobsite.example/register", signUp.getDataString());
        host.click(entry, R.id.button_login);
        host.click(entry, R.id.forgotPasswordButton);
        Intent forgot = host.nextIntent();
        assertEquals(Intent.ACTION_VIEW, forgot.getAction());
        assertTrue(forgot.getDataString().startsWith("https://"));
    }

    @Test
    public void developerOptionsStoreResetAndDeleteLogs() throws Exception {
        // This special email and password pair opens developer options without sending any
        // authenticate request.
        Activity entry = submitLogin(host, "developer", "options");
        assertFalse(host.server.requests.contains("POST /v1.0/authenticate"));
        DeveloperOptions options = host.startNext();

        // A second API server is started so a login against the saved URL can be told apart from
        // one against the host's server.
        ApiServer other = new ApiServer().start();
        ((EditText) options.findViewById(R.id.api_urls)).setText(other.url());
        ((EditText) options.findViewById(R.id.api_version)).setText("v1.0/");
        ((EditText) options.findViewById(R.id.pusher_id)).setText("my-pusher");
        ((CheckBox) options.findViewById(R.id.chk_write_debug_logs)).setChecked(true);
        host.click(options, R.id.save_button);
        assertTrue(options.isFinishing());
        assertEquals(other.url(), prefs.getString("DEV_APIURL", ""));
        assertEquals("my-pusher", prefs.getString("DEV_PUSHER_ID", ""));
        // The write-logs choice is stored as the string "true", not as a boolean preference.
        assertEquals("true", prefs.getString("DEV_WRITELOGS", ""));

        typeAndSubmit(host, entry, "jane@seeker.example", "jobs4jane");
        host.waitFor("the login at the new URL", () -> other.requests.contains("POST /v1.0/authenticate"));
        other.stop();

        // Deleting the log file first makes the delete button fail. After that attempt the file
        // exists again, so the second press deletes it and reports success.
        File log = new File(host.app.getFilesDir(), "welralin.txt");
        log.delete();
        DeveloperOptions again = host.start(new Intent(host.app, DeveloperOptions.class));
        host.click(again, R.id.delete_button);
        assertEquals(again.getString(R.string.developer_options_delete_logs_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(log.exists());
        host.click(again, R.id.delete_button);
        assertEquals(again.getString(R.string.developer_options_delete_logs_success), ShadowToast.getTextOfLatestToast());

        host.click(again, R.id.reset_button);
        // Reset restores the default URL resource and stores "false" for logging.
        assertEquals(again.getString(R.string.constant_default_api_url), prefs.getString("DEV_APIURL", ""));
        assertEquals("false", prefs.getString("DEV_WRITELOGS", ""));
    }
}
