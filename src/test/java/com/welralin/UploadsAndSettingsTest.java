/*
 * Seeds recorded answers as files in the app's files folder, each with a row in the uploads table,
 * then drives the uploads list in the drawer. Retries start UploadService against host.server, and
 * the tests check what follows: list order and status colours, progress broadcasts, refusals, a
 * stopped server, the Wi-Fi-only rule and the completion notification. Further tests cover the
 * drawer's info and finished views, the settings screens for a job seeker and a company user, and
 * copying recordings to the public Movies folder. UploadService keeps static lists, and one of
 * them is reset before each test.
 */
package com.welralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alexbbb.uploadservice.UploadService;
import com.welralin.sparkhireapilib.database.UploadHelper;
import com.welralin.sparkhireapilib.models.upload.Upload;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class UploadsAndSettingsTest extends HostedTest {

    /**
     * The interview every seeded upload belongs to; the server's first interview is expected to
     * hold Q1 as its first question.
     */
    static final String INTERVIEW = "10000001-0000-4000-8000-000000000001";
    static final String Q1 = "q0000001-0001-4000-8000-000000000001", Q2 = "q0000001-0002-4000-8000-000000000002";

    @Before
    public void noRefusalsYet() {
        // bad_request_pairs is static and outlives a test, so a refusal from an earlier test would
        // otherwise count toward the size checked below.
        UploadService.bad_request_pairs.clear();
    }

    /**
     * Derives the table key from a question uuid by dropping dashes and then letters. For example,
     * q0000001-0001-4000-8000-000000000001 becomes 0000001000140008000000000000001.
     */
    private static String id(String uuid) {
        return uuid.replace("-", "").replaceAll("[a-zA-Z]", "");
    }

    /** A recorded answer and its row in the uploads table, as the recorder leaves them. */
    private void recorded(String questionUuid, int number, String status) throws IOException {
        // The file holds "answer N", which the store-media test reads back from its copy in
        // Movies.
        File file = new File(host.app.getFilesDir(), questionUuid + ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("answer " + number).getBytes("UTF-8"));
        }
        UploadHelper helper = new UploadHelper(host.app);
        helper.addUpload(new Upload(questionUuid, INTERVIEW, id(questionUuid), file.getPath(), "Acme Robotics",
                "Question " + number, "question", status, ""));
        // Closed so each later check opens its own helper.
        helper.close();
    }

    private DrawerActivity openUploads() {
        // Logs in as the job seeker, for whom drawer item 1 opens the uploads list.
        DrawerActivity drawer = LoginTest.login(host, "jane@seeker.example", "jobs4jane");
        host.tapItem(drawer.findViewById(R.id.left_drawer), 1);
        return drawer;
    }

    private static Upload row(DrawerActivity drawer, int position) {
        return (Upload) ((ListView) drawer.findViewById(R.id.uploadlist)).getAdapter().getItem(position);
    }

    private void retry(DrawerActivity drawer, int position) {
        host.tapItem(drawer.findViewById(R.id.uploadlist), position);
    }

    @Test
    public void failedFirstThenRetriedUntilComplete() throws Exception {
        // Q2 is seeded first and completed, Q1 second and failed. Q1 is still expected on top, so
        // failed uploads are listed ahead of completed ones.
        recorded(Q2, 2, "upload complete");
        recorded(Q1, 1, "upload error");
        DrawerActivity drawer = openUploads();
        assertEquals(Q1, row(drawer, 0).getUploadUuid());
        assertEquals(Q2, row(drawer, 1).getUploadUuid());
        ListView list = drawer.findViewById(R.id.uploadlist);
        String shown = AppHost.texts(list);
        assertTrue(shown.startsWith("Acme Robotics\nQuestion 1\nUpload error\n"));
        assertTrue(shown.contains("Question 2\nUpload complete"));
        TextView status = list.getChildAt(0).findViewById(R.id.upload_status);
        // A failed status is drawn in the red status colour.
        assertEquals(drawer.getColor(R.color.upload_status_text_red), status.getCurrentTextColor());

        // Tapping a failed row retries it. The started service is aimed at the server's
        // v1.0/upload URL and only runs when host.runServices() is called.
        retry(drawer, 0);
        Intent service = shadowOf(host.app).peekNextStartedService();
        assertEquals(host.server.url() + "v1.0/upload", service.getStringExtra("url"));
        host.runServices();
        host.waitFor("the retried upload", () -> "upload complete".equals(row(drawer, 0).getUploadStatus())
                && row(drawer, 0).getUploadUuid().equals(Q1));
        assertTrue(host.server.files.containsKey(Q1 + ".mp4"));
        // A finished upload is dropped from the service's in-progress list.
        assertTrue(UploadService.in_progress_uploads_pairs.isEmpty());
        // The server records the sending device on the answered question.
        assertEquals("android", host.server.data.getAsJsonArray("interviews").get(0).getAsJsonObject()
                .getAsJsonArray("questions").get(0).getAsJsonObject().get("device").getAsString());

        // The notification of the upload opens the uploads through the app's receiver.
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The first notification posted carries the completed subtitle. Sending its content intent
        // should open DrawerActivity with fromNotification set to OPENUPLOADS.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(host.app.getString(R.string.upload_notification_subtitle_completed),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        notification.contentIntent.send();
        host.idle();
        Intent opened = host.nextIntent();
        assertEquals(DrawerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("OPENUPLOADS", opened.getStringExtra("fromNotification"));
    }

    @Test
    public void progressMovesTheBarAndRefusedOrUnsentUploadsFail() throws Exception {
        recorded(Q2, 2, "upload error");
        recorded(Q1, 1, "upload error");
        DrawerActivity drawer = openUploads();
        // Both rows failed, so they keep the order they were seeded in: Q2 at row 0 and Q1 at row
        // 1. A status 1 broadcast at 50 percent for Q1 should show its bar with a non-zero width.
        Intent progress = new Intent(UploadService.getActionBroadcast()).putExtra("id", Q1).putExtra("status", 1).putExtra("progress", 50);
        host.app.sendBroadcast(progress);
        host.idle();
        assertEquals(Q1, row(drawer, 1).getUploadUuid());
        View bar = ((ListView) drawer.findViewById(R.id.uploadlist)).getChildAt(1).findViewById(R.id.upload_animation);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(bar.getLayoutParams().width > 0);

        // The stand-in refuses an answer for a question it does not know: a non-2xx completion.
        host.server.data.getAsJsonArray("interviews").get(0).getAsJsonObject().getAsJsonArray("questions").get(0)
                .getAsJsonObject().addProperty("uuid", "gone");
        // The server's question uuid was changed just above, so this retry of Q1 is answered with
        // 404. That response is recorded in bad_request_pairs.
        retry(drawer, 1);
        host.runServices();
        host.waitFor("the refusal", () -> UploadService.bad_request_pairs.size() == 1);
        assertEquals(404, (int) UploadService.bad_request_pairs.get(0).second);
        // The refused upload is listed once, with the failed ones.
        host.waitFor("the list", () -> ((ListView) drawer.findViewById(R.id.uploadlist)).getAdapter().getCount() == 2
                && row(drawer, 1).getUploadUuid().equals(Q1));
        // Q2 stays first and is unaffected by Q1's refusal.
        assertEquals(Q2, row(drawer, 0).getUploadUuid());

        // With the stand-in down, the upload ends in an error.
        host.server.stop();
        // The status becomes uploading as soon as the row is tapped. It turns to upload error only
        // after the service runs against the stopped server.
        retry(drawer, 0);
        assertEquals("uploading", new UploadHelper(host.app).getUpload(id(Q2)).getUploadStatus());
        host.runServices();
        host.waitFor("the error", () -> "upload error".equals(new UploadHelper(host.app).getUpload(id(Q2)).getUploadStatus()));
    }

    @Test
    public void retryFollowsTheWifiRule() throws Exception {
        recorded(Q1, 1, "upload error");
        DrawerActivity drawer = openUploads();
        // The Wi-Fi-only preference is on by default, as the job-seeker settings test shows. With
        // Wi-Fi off, a retry only shows the Wi-Fi-only message, and confirming it starts no
        // service.
        host.setWifi(false);
        retry(drawer, 0);
        assertEquals(drawer.getString(R.string.pref_upload_wifi_only_message),
                ((TextView) AppHost.dialog().findViewById(android.R.id.message)).getText().toString());
        host.tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(host.app).peekNextStartedService());

        // With the preference off, the same retry asks whether to continue, and confirming starts
        // UploadService.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("com.welralin.pref.upload_over_wifi", false).commit();
        retry(drawer, 0);
        assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains(drawer.getString(R.string.would_you_like_to_continue)));
        host.tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(UploadService.class.getName(), shadowOf(host.app).peekNextStartedService().getComponent().getClassName());
    }

    @Test
    public void infoTextAfterAnInterviewThenTheFinishedView() throws Exception {
        recorded(Q1, 1, "uploading");
        DrawerActivity drawer = LoginTest.login(host, "jane@seeker.example", "jobs4jane");
        // The static interview uuid is set before the new intent, so the info text refers to the
        // seeded interview while its upload is still in progress.
        DrawerActivity.currentInterviewUUID = INTERVIEW;
        host.controller(drawer).newIntent(new Intent(host.app, DrawerActivity.class)
                .putExtra("showInfoText", true).putExtra("companyName", "Acme Robotics"));
        host.idle();
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.uploadInfoText).getVisibility());
        // The company name is appended after a space to the label's leading text.
        assertTrue(((TextView) drawer.findViewById(R.id.company_name)).getText().toString().endsWith(" Acme Robotics"));
        assertEquals(View.GONE, drawer.findViewById(R.id.uploadFinished).getVisibility());

        // Once the server marks the interview completed, reopening the uploads list shows the
        // finished view in place of the info text.
        host.server.data.getAsJsonArray("interviews").get(0).getAsJsonObject().addProperty("status", "completed");
        host.tapItem(drawer.findViewById(R.id.left_drawer), 1);
        host.waitFor("the finished view", () -> drawer.findViewById(R.id.uploadFinished).getVisibility() == View.VISIBLE);
    }

    @Test
    public void jobSeekerSettingsShowTheVersionAndKeepWifiOnly() {
        DrawerActivity drawer = LoginTest.login(host, "jane@seeker.example", "jobs4jane");
        // For a job seeker, drawer item 2 opens settings; for the company user further down it is
        // item 1.
        host.tapItem(drawer.findViewById(R.id.left_drawer), 2);
        SettingsActivity settings = host.startNext();
        assertEquals("5.3.2 (1360)", settings.findPreference("app_version_pref").getSummary().toString());
        CheckBoxPreference wifiOnly = (CheckBoxPreference) settings.findPreference("com.welralin.pref.upload_over_wifi");
        assertTrue(wifiOnly.isChecked());
        // Unchecking writes through to the default preferences right away, as the next assertion
        // checks.
        wifiOnly.setChecked(false);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("com.welralin.pref.upload_over_wifi", true));
        // The HD toggle is not offered to a job seeker.
        assertNull(settings.findPreference("com.welralin.pref.hd_sd_toggle"));
    }

    @Test
    public void companyHdVideosFollowTheServer() {
        DrawerActivity drawer = LoginTest.login(host, "rob@acme.example", "hire4acme");
        // The second server user is the company user who just logged in. Adding preferences to
        // that same object lets the test see the server's change through the preferences
        // reference.
        com.google.gson.JsonObject rob = host.server.data.getAsJsonArray("users").get(1).getAsJsonObject();
        com.google.gson.JsonObject preferences = new com.google.gson.JsonObject();
        preferences.addProperty("hd_mobile_videos", true);
        rob.add("preferences", preferences);
        host.tapItem(drawer.findViewById(R.id.left_drawer), 1);
        SettingsActivity settings = host.startNext();
        CheckBoxPreference hd = (CheckBoxPreference) settings.findPreference("com.welralin.pref.hd_sd_toggle");
        host.waitFor("the server's choice", hd::isChecked);
        // Toggling the checked box sends false to the server. The wait watches the same JsonObject
        // that the server updates.
        hd.performClick(settings.getPreferenceScreen());
        host.waitFor("the change on the server", () -> !preferences.get("hd_mobile_videos").getAsBoolean());

        // With the server out of reach the settings still open, and say there is no connection.
        android.preference.PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("DEV_APIURL", "http://127.0.0.1:1/").commit();
        // Restarting settings with DEV_APIURL pointed at an address that is expected to fail
        // should still open the screen and show the getPreferencesNull toast.
        host.start(new Intent(settings.getIntent()));
        host.waitFor("the failed load", () -> org.robolectric.shadows.ShadowToast.showedToast("getPreferencesNull"));
    }

    @Test
    public void storeMediaCopiesTheRecordingsToMovies() throws Exception {
        recorded(Q1, 1, "upload complete");
        DrawerActivity drawer = LoginTest.login(host, "jane@seeker.example", "jobs4jane");
        host.tapItem(drawer.findViewById(R.id.left_drawer), 2);
        SettingsActivity settings = host.startNext();
        // Copies each recording to the public Movies folder and reports success in a dialog. The
        // copy keeps the recording's name and content.
        settings.findPreference("store_media").performClick(settings.getPreferenceScreen());
        host.idle();
        assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains("All movie files have been copied"));
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), Q1 + ".mp4");
        assertEquals("answer 1", new String(java.nio.file.Files.readAllBytes(copy.toPath()), "UTF-8"));

        // A second copy of the same recordings reports that they were already copied, instead of
        // copying them again.
        settings.findPreference("store_media").performClick(settings.getPreferenceScreen());
        host.idle();
        assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains("already been copied"));

        // A recording that can't be read is reported, and leaves nothing in Movies.
        new File(host.app.getFilesDir(), "unreadable.mp4").mkdir();
        // A folder named unreadable.mp4 sits among the recordings but cannot be read as a file.
        // The copy reports an issue and leaves no file of that name in Movies.
        settings.findPreference("store_media").performClick(settings.getPreferenceScreen());
        host.idle();
        assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains("There was an issue copying"));
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "unreadable.mp4").exists());
    }
}
