package com.welralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Types into the login form of the entry screen and presses Login. */
    static Activity submitLogin(AppHost host, String email, String password) {
        Activity entry = host.launch();
        host.click(entry, R.id.button_login);
        ((EditText) entry.findViewById(R.id.authenticate_email)).setText(email);
        ((EditText) entry.findViewById(R.id.authenticate_password)).setText(password);
        host.click(entry, R.id.authenticateButton);
        return entry;
    }

    /** Logs in and returns the drawer screen once its first interview rows show. */
    static DrawerActivity login(AppHost host, String email, String password) {
        Activity entry = submitLogin(host, email, password);
        host.waitFor("the drawer to be started", entry::isFinishing);
        DrawerActivity drawer = host.startNext();
        host.waitFor("interview rows", () -> {
            ListView list = drawer.findViewById(R.id.interviewlist);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return drawer;
    }

    @Test
    public void jobSeekerLogsInAndSeesInterviews() {
        DrawerActivity drawer = login(host, "jane@seeker.example", "jobs4jane");
        ListView menu = drawer.findViewById(R.id.left_drawer);
        assertEquals(5, menu.getAdapter().getCount());
        assertEquals("Uploads", menu.getAdapter().getItem(1));
        host.waitFor("the profile", () -> !PreferenceManager.getDefaultSharedPreferences(host.app).getString("userName", "").isEmpty());
        assertEquals("JSKEY1111", PreferenceManager.getDefaultSharedPreferences(host.app).getString("AuthKey", ""));
        assertTrue(AppHost.texts(drawer.getWindow().getDecorView()).contains("Robot Trainer"));
    }
}
