/*
 * Tests maintenance handling and the help screens. Maintenance state is a static flag on the
 * Maintenance singleton, which outlives a single test, so leaveMaintenance clears it after each
 * one. Maintenance is driven in three ways: through the host's local server, through throwaway
 * HTTP servers that answer one fixed status and body, and through the host's push fake, whose
 * subscriber counts show whether the app joined or left the "system" channel. The help test checks
 * that the help center opens a section and identity fitting the logged-in user, and that its
 * contact form carries fixed and device fields.
 */
package com.welralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;
import com.welralin.sparkhireapilib.Maintenance;
import com.welralin.sparkhireapilib.interfaces.IMaintenance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceAndHelpTest extends HostedTest {

    @After
    public void leaveMaintenance() {
        // The static flag survives between tests in the same JVM. Clearing it keeps one test's
        // maintenance from leaking into the next.
        Maintenance.inMaintenance = false;
    }

    private boolean started(Class<?> screen) {
        // Peeking leaves the intent queued, so the check can be repeated while polling;
        // host.nextIntent consumes it.
        Intent next = shadowOf(host.app).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(screen.getName());
    }

    /** The app started while the server is in maintenance: the screen it opens. */
    private MaintenanceActivity maintenanceOnLaunch() {
        // Maintenance is set before launch so the app's very first check already finds it.
        host.server.setMaintenance(true);
        host.launch();
        host.waitFor("the maintenance screen", () -> started(MaintenanceActivity.class));
        return host.startNext();
    }

    @Test
    public void maintenanceOnForegroundBlocksTheAppUntilItIsOver() {
        MaintenanceActivity maintenance = maintenanceOnLaunch();
        maintenance.onBackPressed();
        assertFalse(maintenance.isFinishing());
        assertTrue(Maintenance.inMaintenance);

        // The screen asks again after a minute, then every 20 seconds, and closes once it is over.
        host.server.setMaintenance(false);
        // Uses real wall-clock time because the screen polls on its own timer. Ninety seconds
        // covers the first check after a minute plus one 20-second repeat, with margin. Idling
        // runs the main-thread work those checks post.
        long end = System.currentTimeMillis() + 90000;
        while (!maintenance.isFinishing() && System.currentTimeMillis() < end) {
            host.idle();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(maintenance.isFinishing());
        assertFalse(Maintenance.inMaintenance);
    }

    @Test
    public void aClosedMaintenanceScreenStopsPolling() {
        MaintenanceActivity maintenance = maintenanceOnLaunch();
        host.controller(maintenance).pause().stop().destroy();
        try {
            // A java.util.Timer that has been cancelled throws IllegalStateException on schedule.
            // Reaching the next line therefore means destroying the screen left its timer running.
            maintenance.timer.schedule(new java.util.TimerTask() {
                public void run() {
                }
            }, 0);
            throw new AssertionError("the timer still runs");
        } catch (IllegalStateException cancelled) {
            // the timer was cancelled with the screen
        }
    }

    @Test
    public void pusherAlertOpensMaintenanceAndShowsItsMessageUntilTheAppLeaves() {
        host.server.data.getAsJsonObject("settings").addProperty("maintenance_alert", "Back at noon.");
        Activity entry = host.launch();
        // The alert text comes from the settings set above, and the wait ensures the push
        // subscription is in place before the lifecycle steps.
        host.waitFor("the subscription", () -> host.pusher.subscribers("system") == 1);
        // A dialog over the app pauses and resumes it without a stop: the alert still comes once.
        host.controller(entry).pause();
        host.advance(1);
        host.controller(entry).resume();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        host.waitFor("one subscription", () -> host.pusher.subscribers("system") == 1);
        host.server.setMaintenance(true);
        host.waitFor("the alert", () -> "Back at noon.".equals(ShadowToast.getTextOfLatestToast()));
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        host.idle();
        // The alert opens the maintenance screen once. Consuming that intent and finding no second
        // one shows it was not started twice.
        assertTrue(started(MaintenanceActivity.class));
        host.nextIntent();
        assertFalse(started(MaintenanceActivity.class));

        host.server.setMaintenance(false);
        // Ending maintenance shows the settings' over-alert text without starting another
        // maintenance screen.
        host.waitFor("the second alert", () -> host.server.data.getAsJsonObject("settings").get("maintenance_over_alert").getAsString().equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(started(MaintenanceActivity.class));

        // Stopping the entry screen makes the client leave the channel, which brings the
        // subscriber count to zero.
        host.controller(entry).pause().stop();
        host.advance(1);
        host.waitFor("the client to leave", () -> host.pusher.subscribers("system") == 0);
    }

    /** A server that answers every request with one status and body. */
    private static HttpServer answering(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port. The content length is body.length(), which
        // matches the UTF-8 byte count for the plain ASCII bodies used here.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, body.length());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body.getBytes("UTF-8"));
            }
        });
        server.start();
        return server;
    }

    private void check(String url, List<String> heard) {
        // commit writes synchronously, so the new URL is in place before getMaintenance reads it.
        // Each delegate records its own labels, so the list shows which one was called and in what
        // order. The three-second loop pumps the main looper for a fixed time instead of waiting
        // on a condition.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("DEV_APIURL", url).commit();
        Maintenance maintenance = Maintenance.getInstance();
        maintenance.delegate = new IMaintenance() {
            public void maintenanceRunning() { heard.add("running"); }
            public void maintenanceOver() { heard.add("app over"); }
        };
        maintenance.activity_delegate = new IMaintenance() {
            public void maintenanceRunning() { heard.add("screen running"); }
            public void maintenanceOver() { heard.add("over"); }
        };
        int before = host.server.requests.size();
        maintenance.getMaintenance(host.app);
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            host.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A 503 with reason overload is not maintenance, so nothing is heard. A 503 with reason
     * maintenance calls the app delegate and sets the flag. The third check targets the already
     * stopped server, and the failed request keeps maintenance on. A 401 answer ends it and is
     * reported to the screen delegate.
     */
    @Test
    public void maintenanceDecision() throws Exception {
        List<String> heard = new ArrayList<>();
        int threads = Thread.activeCount();
        HttpServer other = answering(503, "{\"reason\":\"overload\"}");
        check("http://127.0.0.1:" + other.getAddress().getPort() + "/", heard);
        other.stop(0);
        assertEquals(new ArrayList<String>(), heard);
        assertFalse(Maintenance.inMaintenance);

        HttpServer down = answering(503, "{\"reason\":\"maintenance\"}");
        check("http://127.0.0.1:" + down.getAddress().getPort() + "/", heard);
        down.stop(0);
        assertEquals(java.util.Arrays.asList("running"), heard);
        assertTrue(Maintenance.inMaintenance);

        check("http://127.0.0.1:" + other.getAddress().getPort() + "/", heard);
        assertEquals(1, heard.size());
        assertTrue(Maintenance.inMaintenance);

        HttpServer up = answering(401, "{\"reason\":\"key_not_found\"}");
        check("http://127.0.0.1:" + up.getAddress().getPort() + "/", heard);
        up.stop(0);
        assertEquals(java.util.Arrays.asList("running", "over"), heard);
        assertFalse(Maintenance.inMaintenance);
        // Four checks share one request queue and its worker threads.
        assertTrue(Thread.activeCount() - threads < 12);
    }

    /**
     * Searches the view tree depth-first and returns the first Button found, or null if there is
     * none.
     */
    private static Button button(View view) {
        if (view instanceof Button)
            return (Button) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void helpOpensTheSectionOfTheUserAndContactUsShowsTheRequest() {
        DrawerActivity drawer = LoginTest.login(host, "jane@seeker.example", "jobs4jane");
        // The profile is awaited first because the help screen shows the user's name and email
        // taken from it.
        host.waitFor("the profile", () -> !PreferenceManager.getDefaultSharedPreferences(host.app).getString("userUuid", "").isEmpty());
        // Entry 3 of the seeker's drawer opens the help center.
        host.tapItem(drawer.findViewById(R.id.left_drawer), 3);
        HelpCenterActivity help = host.startNext();
        String shown = AppHost.texts(help.getWindow().getDecorView());
        assertTrue(shown.contains("Section 360001234502"));
        assertTrue(shown.contains("Jane Seeker <jane@seeker.example>"));
        // The first button in the help center opens the contact request form.
        button(help.getWindow().getDecorView()).performClick();
        RequestActivity request = host.startNext();
        String form = AppHost.texts(request.getWindow().getDecorView());
        assertTrue(form.contains("Subject: Android ticket") && form.contains("Tags: android, mobile") && form.contains("Form: 62599"));
        assertTrue(form.contains("Field 24328555: version_5.3.2"));
        // The size field must read as a number followed by an optional unit letter and B.
        assertTrue(form.matches("(?s).*Field 24274009: [0-9.]+ [KMGTPE]?B.*"));
    }
}
