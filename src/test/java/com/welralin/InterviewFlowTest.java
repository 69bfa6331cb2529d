/*
 * Drives the job seeker's interview flow in Robolectric, from login and the intro with its terms
 * through the questionnaire web page, the practice round, recording and using takes, the upload
 * and the outro. The helpers run in a fixed order (openIntro or tapInterview, fillQuestionnaire,
 * enterPractice, openRecorder, recordTake), and each waits until its screen has loaded so the next
 * one can act on it. toFirstQuestion chains them up to question 1 of the requested interview.
 * Tests seed or edit host.server.data before acting, then poll it or host.server.requests to
 * confirm what reached the server. The drawer field is set by openIntro, so tapInterview needs a
 * login first.
 */
package com.welralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.welralin.sparkhireapilib.database.UploadHelper;
import com.welralin.sparkhireapilib.models.interviews.InterviewsModel;
import com.welralin.sparkhireapilib.models.upload.Upload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterviewFlowTest extends HostedTest {

    /**
     * Uuids of two seeded interviews for the job seeker; Q1 and Q2 are the uuids of the requested
     * interview's two questions.
     */
    static final String REQUESTED = "10000001-0000-4000-8000-000000000001";
    static final String ACCEPTED = "10000002-0000-4000-8000-000000000002";
    static final String Q1 = "q0000001-0001-4000-8000-000000000001", Q2 = "q0000001-0002-4000-8000-000000000002";

    /**
     * Set by each login and used by tapInterview and by the tests that return to the drawer.
     */
    private DrawerActivity drawer;

    /**
     * Linear search of the server's interviews by uuid; a missing uuid fails the test with that
     * uuid as its message.
     */
    private JsonObject interview(String uuid) {
        for (com.google.gson.JsonElement e : host.server.data.getAsJsonArray("interviews"))
            if (e.getAsJsonObject().get("uuid").getAsString().equals(uuid))
                return e.getAsJsonObject();
        throw new AssertionError(uuid);
    }

    /**
     * Returns the question at a zero-based index in the interview's stored questions, so edits to
     * it change what the server answers with.
     */
    private JsonObject question(String interview, int index) {
        return interview(interview).getAsJsonArray("questions").get(index).getAsJsonObject();
    }

    /**
     * Collects every text shown in the activity's window, dialogs excluded.
     */
    private static String texts(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }

    /** Logs in as the job seeker and taps the interview in the list: the intro, loaded. */
    private JobSeekerInterviewIntroActivity openIntro(String uuid) {
        // The intro counts as loaded only when its loading container is gone and the "Enter"
        // button text shows.
        drawer = LoginTest.login(host, "jane@seeker.example", "jobs4jane");
        JobSeekerInterviewIntroActivity intro = tapInterview(uuid);
        host.waitFor("the intro", () -> intro.findViewById(R.id.loading_container).getVisibility() == View.GONE
                && texts(intro).contains("Enter"));
        return intro;
    }

    /** Taps the interview in the drawer's list: the intro screen, as it first shows. */
    private JobSeekerInterviewIntroActivity tapInterview(String uuid) {
        ListView list = drawer.findViewById(R.id.interviewlist);
        // The job seeker's list holds 8 rows; waiting for all of them keeps the loop from missing
        // the tapped row.
        host.waitFor("all rows", () -> list.getAdapter().getCount() == 8);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((InterviewsModel) list.getAdapter().getItem(i)).uuid.equals(uuid))
                host.tapItem(list, i);
        return host.startNext();
    }

    /** The questionnaire page posts its form to the stand-in and reports completion to the app. */
    private void fillQuestionnaire(JobSeekerInterviewIntroActivity intro) throws Exception {
        // Defaults to the requested interview, whose questionnaire the app asks for on first
        // entry.
        fillQuestionnaire(intro, REQUESTED);
    }

    private void fillQuestionnaire(JobSeekerInterviewIntroActivity intro, String uuid) throws Exception {
        // The intent is peeked before host.startNext consumes it, because receiveResult below
        // needs that same request intent to route the result.
        Intent asked = shadowOf(host.app).peekNextStartedActivity();
        WebViewActivity web = host.startNext();
        WebView page = web.findViewById(R.id.webView1);
        // The page url is the server base plus the questionnaire path, with the interview's uuid
        // as interviewUuid.
        assertEquals(host.server.url() + "mobile-react-applets/questionnaire?interviewUuid=" + uuid, shadowOf(page).getLastLoadedUrl());
        assertEquals("Bearer jsv2-token-0000000000000000000001", shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization"));
        // The shadow WebView runs no page, so the form is posted straight to the server; the
        // server records the questionnaire as complete.
        HttpURLConnection post = (HttpURLConnection) new URL(host.server.url() + "mobile-react-applets/questionnaire").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("interviewUuid=" + uuid + "&answer=a+friend").getBytes("UTF-8"));
        }
        // The form has to be accepted before the page's events are sent, so the app sees a
        // completed questionnaire.
        assertEquals(200, post.getResponseCode());
        // The bridge registered under "androidDevice" is called through reflection with each page
        // event and the page origin; "ready" makes the WebView visible and "complete" sets the
        // screen's result.
        Object bridge = shadowOf(page).getJavascriptInterface("androidDevice");
        bridge.getClass().getMethod("postMessage", String.class, String.class).invoke(bridge, "{\"event\":\"ready\"}", host.server.url());
        host.idle();
        assertEquals(View.VISIBLE, page.getVisibility());
        bridge.getClass().getMethod("postMessage", String.class, String.class).invoke(bridge, "{\"event\":\"complete\"}", host.server.url());
        host.idle();
        // Robolectric does not return results between activities by itself, so the web screen's
        // result code and intent are handed to the intro here.
        shadowOf(intro).receiveResult(asked, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        host.settle();
    }

    /** Enter, the landscape hint, the tutorial, then Next: Practice: the question screen. */
    private JobSeekerInterviewQuestionActivity enterPractice(JobSeekerInterviewIntroActivity intro) {
        // The same Enter button steps through three stages: the first click shows the landscape
        // hint, the second the tutorial, the third starts the question screen.
        host.click(intro, R.id.enterInterviewButton);
        assertTrue(texts(intro).contains(intro.getString(R.string.hold_landscape)));
        host.click(intro, R.id.enterInterviewButton);
        assertTrue(texts(intro).contains("Tutorial video"));
        host.click(intro, R.id.enterInterviewButton);
        JobSeekerInterviewQuestionActivity questions = host.startNext();
        host.settle();
        // The question screen is ready once the practice button is visible.
        host.waitFor("the practice screen", () -> questions.findViewById(R.id.practiceButton).getVisibility() == View.VISIBLE);
        return questions;
    }

    /** The 3-2-1 countdown, about six seconds of recording, then Stop. */
    private void recordTake(VideoRecorderActivity recorder) {
        // Four seconds cover the 3-2-1 countdown and six more give a short recording before Stop,
        // after which the Use button must appear.
        host.advance(4);
        host.advance(6);
        host.click(recorder, R.id.button_stop);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.button_use).getVisibility());
    }

    /** View question, the think time skipped, recording: the recorder screen. */
    private VideoRecorderActivity openRecorder(JobSeekerInterviewQuestionActivity questions) {
        // Each of the two actions asks for confirmation, so a positive dialog tap follows each
        // click.
        host.click(questions, R.id.viewQuestionButton);
        host.tapDialog(DialogInterface.BUTTON_POSITIVE);
        host.click(questions, R.id.skipAndRecordNow);
        host.tapDialog(DialogInterface.BUTTON_POSITIVE);
        return host.startNext();
    }

    private JobSeekerInterviewQuestionActivity toFirstQuestion() throws Exception {
        JobSeekerInterviewIntroActivity intro = openIntro(REQUESTED);
        fillQuestionnaire(intro);
        JobSeekerInterviewQuestionActivity questions = enterPractice(intro);
        // Skipping the practice video asks first; confirming loads question 1 of 2.
        host.click(questions, R.id.skipPracticeVideoMenuBtn);
        host.tapDialog(DialogInterface.BUTTON_POSITIVE);
        host.waitFor("question 1", () -> texts(questions).contains("Question 1 of 2"));
        return questions;
    }

    @Test
    public void introWithTermsAndTheQuestionnaire() throws Exception {
        JobSeekerInterviewIntroActivity intro = openIntro(REQUESTED);
        String shown = texts(intro);
        assertTrue(shown.contains("Acme Robotics") && shown.contains("Robot Trainer"));
        assertTrue(shown.contains("https://acme.example/terms") && shown.contains("video recording policy"));
        // Opening the intro alone has moved the stored status to "accepted".
        assertEquals("accepted", interview(REQUESTED).get("status").getAsString());
        fillQuestionnaire(intro);
        assertFalse(intro.isFinishing());
        // The intro stays open after the questionnaire and the server holds it as complete.
        assertTrue(interview(REQUESTED).get("questionnaire_complete").getAsBoolean());
    }

    @Test
    public void introWithoutTermsOrLogoAsksForAStaleQuestionnaireAndCancellingCloses() throws Exception {
        JobSeekerInterviewIntroActivity intro = openIntro(ACCEPTED);
        assertTrue(texts(intro).contains("Blue Harbor Foods"));
        // No text with "agree" means this interview shows no terms.
        assertFalse(texts(intro).contains("agree"));
        // Waits until the intro has asked the server for this interview's company.
        host.waitFor("the company lookup", () -> host.server.requests.contains("GET /v1.0/companies/c0a1b2c3-0002-4000-8000-000000000002"));
        // Its questionnaire was completed but is stale, so it is asked for again.
        fillQuestionnaire(intro, ACCEPTED);
        // Three clicks pass the hint and the tutorial; the intent is then read instead of started.
        host.click(intro, R.id.enterInterviewButton);
        host.click(intro, R.id.enterInterviewButton);
        host.click(intro, R.id.enterInterviewButton);
        Intent practice = host.nextIntent();
        assertEquals(JobSeekerInterviewQuestionActivity.class.getName(), practice.getComponent().getClassName());
        // A default of true makes this check fail if the extra is missing, so it proves the intro
        // sent false.
        assertFalse(practice.getBooleanExtra("thinkTimeCapable", true));
        // Blue Harbor has no logo, so the intro passes none on.
        assertEquals(null, practice.getStringExtra("companyAvatar"));

        // Terms without markup are shown as they are.
        interview(REQUESTED).addProperty("terms", "Answers are kept for one year.");
        // The requested interview's terms become plain text, then the job seeker logs in again to
        // open it.
        JobSeekerInterviewIntroActivity other = openIntro(REQUESTED);
        assertTrue(texts(other).contains("Answers are kept for one year."));
        // Peeked before host.startNext consumes it, so the cancelled result can be routed back to
        // the intro.
        Intent asked = shadowOf(host.app).peekNextStartedActivity();
        WebViewActivity web = host.startNext();
        // Backing out of the questionnaire produces the result that makes the intro close.
        web.onBackPressed();
        shadowOf(other).receiveResult(asked, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertTrue(other.isFinishing());
    }

    @Test
    public void practiceRoundThenPracticeMoreOrBeginInterview() throws Exception {
        JobSeekerInterviewIntroActivity intro = openIntro(REQUESTED);
        fillQuestionnaire(intro);
        JobSeekerInterviewQuestionActivity questions = enterPractice(intro);
        // The requested interview supports think time, unlike the accepted one.
        assertTrue(questions.getIntent().getBooleanExtra("thinkTimeCapable", false));
        host.click(questions, R.id.practiceButton);
        host.waitFor("the practice think time", () -> texts(questions).contains("Practice think time"));
        host.click(questions, R.id.skipAndRecordNow);
        host.tapDialog(DialogInterface.BUTTON_POSITIVE);
        VideoRecorderActivity recorder = host.startNext();
        // The countdown starts at 3.
        assertTrue(texts(recorder).contains("3"));
        recordTake(recorder);
        // A practice take is written to practice.mp4 in the app's files directory rather than
        // queued for upload.
        assertTrue(new File(host.app.getFilesDir(), "practice.mp4").length() > 0);
        host.click(recorder, R.id.button_use);
        // Using a practice take asks whether to practice more; the negative answer returns to the
        // practice screen.
        assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains(recorder.getString(R.string.practice_more)));
        host.tapDialog(DialogInterface.BUTTON_NEGATIVE);
        host.settle();
        host.waitFor("practice again", () -> questions.findViewById(R.id.practiceButton).getVisibility() == View.VISIBLE);
        // The closed recorder left neither its screen-off receiver (the app keeps its own) nor its
        // sensor listener behind.
        assertEquals(1, shadowOf(host.app).getRegisteredReceivers().stream().filter(r -> r.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)).count());
        assertTrue(shadowOf((android.hardware.SensorManager) host.app.getSystemService(android.content.Context.SENSOR_SERVICE)).getListeners().isEmpty());

        host.click(questions, R.id.practiceButton);
        // On the second practice round the screen shows the skip button text, which is polled
        // instead of the think-time label.
        host.waitFor("the practice think time", () -> texts(questions).contains("Skip and record now"));
        host.click(questions, R.id.skipAndRecordNow);
        host.tapDialog(DialogInterface.BUTTON_POSITIVE);
        VideoRecorderActivity again = host.startNext();
        recordTake(again);
        host.click(again, R.id.button_use);
        // The positive answer begins the interview itself, leading to question 1 of 2.
        host.tapDialog(DialogInterface.BUTTON_POSITIVE);
        host.settle();
        host.waitFor("question 1", () -> texts(questions).contains("Question 1 of 2"));
    }

    @Test
    public void answerIsUploadedAndTheQuestionCompleted() throws Exception {
        JobSeekerInterviewQuestionActivity questions = toFirstQuestion();
        String shown = texts(questions);
        // The question's limits are shown as written: a one-minute answer, three takes and a
        // 30-second think time.
        assertTrue(shown.contains("1 minute") && shown.contains("3 times") && shown.contains("Think time\n 30 seconds"));
        VideoRecorderActivity recorder = openRecorder(questions);
        // Opening the recorder marks the question as started on the server.
        host.waitFor("the question started on the server", () -> question(REQUESTED, 0).has("started_at"));
        recordTake(recorder);
        host.click(recorder, R.id.button_use);
        host.tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(recorder.isFinishing());

        // Using the take queues an upload in the local database, keyed by the question's uuid and
        // named after it.
        List<Upload> uploads = new UploadHelper(host.app).getAllUploads();
        assertEquals(Q1, uploads.get(0).getUploadUuid());
        assertEquals("Question 1", uploads.get(0).getQuestion());
        // Runs the started upload service, which Robolectric does not run by itself.
        host.runServices();
        // The local lookup key is Q1 without dashes and letters: removing the dashes and the
        // leading q leaves a 31-digit string.
        host.waitFor("the upload", () -> "upload complete".equals(new UploadHelper(host.app).getUpload(Q1.replace("-", "").replaceAll("[a-zA-Z]", "")).getUploadStatus()));
        assertTrue(host.server.files.containsKey(Q1 + ".mp4"));
        // The upload reports the app's device string to the server.
        assertEquals("Android 5.3.2 (1360)", question(REQUESTED, 0).get("device").getAsString());
        host.waitFor("the question completed", () -> question(REQUESTED, 0).has("completed"));

        host.settle();
        // After the first answer completes, the screen moves on to question 2 of 2.
        host.waitFor("question 2", () -> texts(questions).contains("Question 2 of 2"));

        // The second question is a video: it plays before the answer.
        host.click(questions, R.id.viewQuestionButton);
        // The second question is a video, so viewing it starts the local player with the question
        // video's server path.
        Intent video = host.nextIntent();
        assertEquals(VideoPlayerLocal.class.getName(), video.getComponent().getClassName());
        assertEquals(host.server.url() + "files/question.mp4", video.getStringExtra("path"));

        // Leaving after the first answer and coming back from the list resumes at question 2.
        questions.onBackPressed();
        // The first Back is handled before the second, which must bring the drawer to the front as
        // settle's result.
        host.idle();
        questions.onBackPressed();
        assertEquals(drawer, host.settle());
        // Re-entering goes through the intro and practice again; because question 1 is completed
        // on the server, skipping practice resumes at question 2.
        JobSeekerInterviewQuestionActivity again = enterPractice(tapInterview(REQUESTED));
        host.click(again, R.id.skipPracticeVideoMenuBtn);
        host.tapDialog(DialogInterface.BUTTON_POSITIVE);
        host.waitFor("question 2 again", () -> texts(again).contains("Question 2 of 2"));
    }

    @Test
    public void reRecordingUsesATakeAndTheLastOneAsksFirst() throws Exception {
        // Changes the first question to this think_time and to two takes before the app loads it;
        // with this think_time, Answer opens the recorder directly and recording starts on its
        // Record button.
        question(REQUESTED, 0).addProperty("think_time", "-1");
        question(REQUESTED, 0).addProperty("takes", 2);
        JobSeekerInterviewQuestionActivity questions = toFirstQuestion();
        assertTrue(texts(questions).contains("2 times"));
        host.click(questions, R.id.viewQuestionButton);
        host.click(questions, R.id.answerQuestionButton);
        VideoRecorderActivity recorder = host.startNext();
        host.click(recorder, R.id.button_record);
        recordTake(recorder);
        // Each recorded take is counted on the server as takes_used.
        host.waitFor("the first take counted", () -> question(REQUESTED, 0).has("takes_used"));
        host.click(recorder, R.id.button_rerecord);
        host.click(recorder, R.id.button_record);
        // Recording the last allowed take asks first with the final-take warning.
        assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains(recorder.getString(R.string.final_take_warning)));
        host.tapDialog(DialogInterface.BUTTON_POSITIVE);
        recordTake(recorder);
        // Once confirmed, the second take brings takes_used to 2.
        host.waitFor("the second take counted", () -> question(REQUESTED, 0).get("takes_used").getAsInt() == 2);
    }

    @Test
    public void discardingTheLastQuestionSkipsItAndLeadsToTheOutro() throws Exception {
        // With the second question already completed, the first is the only one left.
        question(REQUESTED, 1).addProperty("completed", true);
        JobSeekerInterviewQuestionActivity questions = toFirstQuestion();
        VideoRecorderActivity recorder = openRecorder(questions);
        recordTake(recorder);
        // Discarding the take, once confirmed, skips the question on the server and closes the
        // recorder.
        host.click(recorder, R.id.button_discard);
        host.tapDialog(DialogInterface.BUTTON_POSITIVE);
        host.waitFor("the question skipped", () -> question(REQUESTED, 0).has("skipped"));
        host.waitFor("the recorder closed", recorder::isFinishing);
        host.settle();
        // With no question left, the outro is the next screen started.
        host.waitFor("the outro", () -> shadowOf(host.app).peekNextStartedActivity() != null);
        assertEquals(JobSeekerInterviewOutroActivity.class.getName(), host.nextIntent().getComponent().getClassName());
        // Skipping after a discard must not leave the think-time-interrupted screen showing.
        assertEquals(View.GONE, questions.findViewById(R.id.thinkTimeInterruptedContainer).getVisibility());
    }

    @Test
    public void leavingDuringTheThinkTimeShowsTheInterruptedScreen() throws Exception {
        JobSeekerInterviewQuestionActivity questions = toFirstQuestion();
        host.click(questions, R.id.viewQuestionButton);
        host.tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(texts(questions).contains("Tell us about yourself."));
        host.waitFor("the question started on the server", () -> question(REQUESTED, 0).has("started_at"));
        // Stopping the screen for 31 seconds outlasts the 30-second think time, so on its return
        // the interrupted screen shows.
        host.controller(questions).pause().stop();
        host.advance(31);
        host.controller(questions).restart().resume();
        host.idle();
        assertEquals(View.VISIBLE, questions.findViewById(R.id.thinkTimeInterruptedContainer).getVisibility());
        // A skip that can't be sent leaves the screen for another try.
        android.preference.PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("DEV_APIURL", "http://127.0.0.1:1/").commit();
        // With the url at an unreachable port the skip fails, the loading container hides and the
        // interrupted screen stays for another try.
        host.click(questions, R.id.continueButton);
        host.waitFor("the failed skip", () -> questions.findViewById(R.id.loading_container).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, questions.findViewById(R.id.thinkTimeInterruptedContainer).getVisibility());
        android.preference.PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("DEV_APIURL", host.server.url()).commit();
        host.click(questions, R.id.continueButton);
        // With the server url restored, the same button sends the skip.
        host.waitFor("the skip on the server", () -> question(REQUESTED, 0).has("skipped"));
    }

    @Test
    public void aQuestionThatCantBeFetchedIsAskedForAgain() throws Exception {
        JobSeekerInterviewIntroActivity intro = openIntro(REQUESTED);
        fillQuestionnaire(intro);
        JobSeekerInterviewQuestionActivity questions = enterPractice(intro);
        // An unreachable url makes the fetch of question 1 fail with the no-data-connection toast.
        android.preference.PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("DEV_APIURL", "http://127.0.0.1:1/").commit();
        host.click(questions, R.id.skipPracticeVideoMenuBtn);
        host.tapDialog(DialogInterface.BUTTON_POSITIVE);
        host.waitFor("the failed fetch", () -> questions.getString(R.string.no_data_connection).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        android.preference.PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("DEV_APIURL", host.server.url()).commit();
        // Two seconds on, the app fetches again and, with the url restored, shows question 1.
        host.advance(2);
        host.waitFor("question 1", () -> questions.findViewById(R.id.loading_container).getVisibility() == View.GONE
                && texts(questions).contains("Question 1 of 2"));
    }

    @Test
    public void aDeniedCameraIsNamedOnThePermissionScreen() {
        // Only the camera is denied, so the permission screen must name the camera and not the
        // microphone.
        shadowOf(host.app).denyPermissions(android.Manifest.permission.CAMERA);
        drawer = LoginTest.login(host, "jane@seeker.example", "jobs4jane");
        JobSeekerInterviewIntroActivity intro = tapInterview(ACCEPTED);
        host.click(intro, R.id.enterInterviewButton);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(intro).getLastRequestedPermission();
        // Robolectric does not answer permission requests, so the results are read from the
        // current grants and passed to the intro by hand.
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++)
            results[i] = intro.checkSelfPermission(asked.requestedPermissions[i]);
        intro.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // Confirming the dialog after the denial opens the permission screen.
        host.tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, intro.findViewById(R.id.camContainer).getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.micContainer).getVisibility());
        assertTrue(texts(intro).contains(intro.getString(R.string.permission_camera)));
    }

    @Test
    public void outroFinishOpensTheUploadsWithTheInfoText() throws Exception {
        // With both questions completed, skipping practice leads straight to the outro.
        question(REQUESTED, 0).addProperty("completed", true);
        question(REQUESTED, 1).addProperty("completed", true);
        JobSeekerInterviewIntroActivity intro = openIntro(REQUESTED);
        fillQuestionnaire(intro);
        JobSeekerInterviewQuestionActivity questions = enterPractice(intro);
        host.click(questions, R.id.skipPracticeVideoMenuBtn);
        host.tapDialog(DialogInterface.BUTTON_POSITIVE);
        host.waitFor("the outro", () -> shadowOf(host.app).peekNextStartedActivity() != null);
        JobSeekerInterviewOutroActivity outro = host.startNext();
        host.settle();
        host.waitFor("the outro's terms", () -> outro.findViewById(R.id.loading_container).getVisibility() == View.GONE);
        String shown = texts(outro);
        assertTrue(shown.contains("Almost done!") && shown.contains("Robot Trainer") && shown.contains("video recording policy"));
        assertEquals(View.VISIBLE, outro.findViewById(R.id.playOutroVideoBtn).getVisibility());
        // The outro asked the server for the company of this interview.
        assertTrue(host.server.requests.contains("GET /v1.0/companies/c0a1b2c3-0001-4000-8000-000000000001"));

        host.click(outro, R.id.enterInterviewButton);
        Intent toUploads = host.nextIntent();
        // Finishing the outro asks for the uploads view with its info text.
        assertTrue(toUploads.getBooleanExtra("showInfoText", false));
        host.settle();
        // The intent is delivered to the existing drawer as a new intent, which is how the drawer
        // receives it here.
        host.controller(drawer).newIntent(toUploads);
        host.idle();
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.uploadInfoText).getVisibility());
        // The drawer's company line ends with the company name after a space.
        assertTrue(((android.widget.TextView) drawer.findViewById(R.id.company_name)).getText().toString().endsWith(" Acme Robotics"));
    }

    @Test
    public void theTakePlaysAndTheWifiRuleHoldsTheUpload() throws Exception {
        JobSeekerInterviewQuestionActivity questions = toFirstQuestion();
        VideoRecorderActivity recorder = openRecorder(questions);
        recordTake(recorder);
        // Playing the take opens the local player for this question's uuid.
        host.click(recorder, R.id.button_play);
        Intent play = host.nextIntent();
        assertEquals(VideoPlayerLocal.class.getName(), play.getComponent().getClassName());
        assertEquals(Q1, play.getStringExtra("questionUuid"));

        // With Wi-Fi off and the upload-over-Wi-Fi preference left at its default, Use shows the
        // Wi-Fi-only message and starts no upload service.
        host.setWifi(false);
        host.click(recorder, R.id.button_use);
        assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains(recorder.getString(R.string.pref_upload_wifi_only_message)));
        AppHost.dialog().dismiss();
        assertEquals(null, shadowOf(host.app).peekNextStartedService());

        // With the preference off, Use asks whether to continue; two confirmations start the
        // upload service with the server's upload url.
        android.preference.PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putBoolean("com.welralin.pref.upload_over_wifi", false).commit();
        host.click(recorder, R.id.button_use);
        assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains(recorder.getString(R.string.would_you_like_to_continue)));
        host.tapDialog(DialogInterface.BUTTON_POSITIVE);
        host.tapDialog(DialogInterface.BUTTON_POSITIVE);
        Intent upload = shadowOf(host.app).peekNextStartedService();
        assertEquals(host.server.url() + "v1.0/upload", upload.getStringExtra("url"));
    }
}
