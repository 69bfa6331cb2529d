/*
 * Drives library classes and screens directly, with no app screen calling them. One Peer per
 * participant connects a KurentoSignaling client to a local SignalingServer, whose URL the client
 * is given through a system property. Peers then register, trickle candidates, chat and stop, and
 * each asserts on the ordered callbacks the others hear. Other tests call the V2 interviews,
 * live-queue, resumable-upload and delete classes against host.server and wait for their delegates
 * or for the server's data to change. Fragments are hosted in a bare FragmentActivity by the
 * private host helper, and the profile-video test follows one recording from the recorder through
 * the upload service to playback.
 */
package com.welralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.welralin.fragments.InPersonFragment;
import com.welralin.fragments.ProfileVideoFragment;
import com.welralin.fragments.VideoPlayerLocalFragment;
import com.welralin.sparkhireapilib.InterviewDelete;
import com.welralin.sparkhireapilib.QueLiveInterview;
import com.welralin.sparkhireapilib.ResumableUploads;
import com.welralin.sparkhireapilib.V2.InterviewsV2;
import com.welralin.sparkhireapilib.V2.interfaces.IInterviewsV2;
import com.welralin.sparkhireapilib.V2.models.interviews.InterviewsModelV2;
import com.welralin.sparkhireapilib.database.UploadHelper;
import com.welralin.sparkhireapilib.interfaces.IQueLiveInterview;
import com.welralin.sparkhireapilib.models.chat.ChatMessageModel;
import com.welralin.sparkhireapilib.models.jobs.JobsModel;
import com.welralin.sparkhireapilib.models.upload.ResumableUploadFailedResponse;
import com.welralin.sparkhireapilib.signaling.KurentoSignaling;
import com.welralin.sparkhireapilib.signaling.KurentoSignalingDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import signalingserver.SignalingServer;

@RunWith(RobolectricTestRunner.class)
public class UnwiredPartsTest extends HostedTest {

    /**
     * KEY is the auth key passed to each library call. JANE is the job seeker's uuid, stored as
     * the profile URL's last segment and expected back in the recorder and player intents.
     */
    static final String KEY = "JSKEY1111", JANE = "a1111111-0000-4000-8000-000000000001";

    /** Records what the signaling client reports. */
    private static class Peer implements KurentoSignalingDelegate {
        final KurentoSignaling signaling = new KurentoSignaling();
        final List<String> heard = new ArrayList<>();
        ChatMessageModel chat;

        Peer() {
            // The delegate is set in the constructor, before connect is ever called, so the open
            // callback cannot arrive unheard.
            signaling.delegate = this;
        }

        public void didOpenSocket() { heard.add("open"); }
        public void didFailWithError(String message) { heard.add("failed: " + message); }
        public void didRegister() { heard.add("registered"); }
        public void didGetAnswer(String sdpAnswer) { heard.add("answer: " + sdpAnswer); }
        public void didGetIceCandidate(String candidate, String sdpMid, int index) { heard.add("candidate: " + candidate + " " + sdpMid + " " + index); }
        public void didGetChatMessage(ChatMessageModel chatMessage) { chat = chatMessage; heard.add("chat"); }
        public void didStop() { heard.add("stop"); }
    }

    /**
     * Connects, waits for "open" and only then registers, so heard starts with open, then
     * registered, then the answer. Callers wait for size 3 on that basis.
     */
    private Peer join(String name) {
        Peer peer = new Peer();
        peer.signaling.connect();
        host.waitFor(name + " connected", () -> peer.heard.contains("open"));
        // The offer's lines are separated by CRLF and it carries a=setup:actpass; the test below
        // expects the answer to come back with a=setup:active.
        peer.signaling.registerName(name, "10000006", "v=0\r\no=- 1 0 IN IP4 127.0.0.1\r\ns=-\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\na=setup:actpass\r\n");
        return peer;
    }

    @Test
    public void liveInterviewSignalingRegistersTricklesChatsAndStops() throws Exception {
        SignalingServer server = new SignalingServer().begin();
        // The property is set before any Peer is built, so every client in this test connects to
        // this server. It is cleared in the finally block so other tests do not see it.
        System.setProperty("welralin.signaling.url", server.url());
        try {
            Peer jane = join("jane");
            // Three entries are open, registered and the answer, in that order.
            host.waitFor("jane's answer", () -> jane.heard.size() == 3);
            assertEquals("registered", jane.heard.get(1));
            assertTrue(jane.heard.get(2).startsWith("answer: ") && jane.heard.get(2).contains("a=setup:active"));
            // A name with quotes, like the offer's line breaks, arrives as sent.
            Peer rob = join("Rob \"R\" Recruiter");
            host.waitFor("rob's answer", () -> rob.heard.size() == 3);

            // Jane's candidate should reach Rob as "candidate: <candidate> <sdpMid> <index>". Here
            // the "0", 0 arguments appear as "0 0" at the end of the string.
            jane.signaling.iceTrickle("candidate:1 1 UDP 2122252543 127.0.0.1 40000 typ host", "0", 0);
            host.waitFor("jane's candidate", () -> rob.heard.contains("candidate: candidate:1 1 UDP 2122252543 127.0.0.1 40000 typ host 0 0"));
            rob.signaling.iceTrickle("candidate:2 1 UDP 2122252543 127.0.0.1 40002 typ host", "1", 1);
            host.waitFor("rob's candidate", () -> jane.heard.contains("candidate: candidate:2 1 UDP 2122252543 127.0.0.1 40002 typ host 1 1"));

            ChatMessageModel hello = new ChatMessageModel();
            hello.displayName = "Jane \"JS\" Seeker";
            hello.avatarImageUrl = host.server.url() + "files/user.png";
            // A fixed instant lets the published date be compared for exact equality after the
            // round trip.
            hello.published = new Date(1_766_000_000_000L);
            hello.messageBody = "Hello, can you hear me?";
            jane.signaling.sendChatMessage(hello);
            host.waitFor("the chat", () -> rob.chat != null);
            assertEquals("Jane \"JS\" Seeker", rob.chat.displayName);
            assertEquals(hello.avatarImageUrl, rob.chat.avatarImageUrl);
            assertEquals(hello.published, rob.chat.published);
            assertEquals("Hello, can you hear me?", rob.chat.messageBody);
            // The sender is not sent its own chat back.
            assertTrue(!jane.heard.contains("chat"));

            // A second registration under the name jane in the same room 10000006 is refused, and
            // the refusal arrives as a didFailWithError message.
            Peer again = join("jane");
            host.waitFor("the refusal", () -> again.heard.contains("failed: User jane is already registered in room 10000006"));

            // Jane leaving ends the call for Rob, who hears stop.
            jane.signaling.stop();
            host.waitFor("the call to end", () -> rob.heard.contains("stop"));
        } finally {
            System.clearProperty("welralin.signaling.url");
            server.stop(1000);
        }
    }

    @Test
    public void libraryCallsWithoutACallerWorkAgainstTheServer() throws Exception {
        // Puts a V2 auth key in the default preferences before the V2 call, since the call itself
        // is given only KEY.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("V2AuthKey", "jsv2-token-0000000000000000000001").commit();
        List<InterviewsModelV2> found = new ArrayList<>();
        InterviewsV2 interviews = new InterviewsV2();
        interviews.delegate = new IInterviewsV2() {
            public void getInterviewsCompleteModel(InterviewsModelV2 json) { }
            // Only the list callback collects results. A failure or null response adds nothing, so
            // the wait below never sees two interviews.
            public void getInterviewsCompleteArrayList(ArrayList<InterviewsModelV2> list, int total, boolean next) { found.addAll(list); }
            public void getInterviewsFailed(InterviewsModelV2 json, String error) { }
            public void getInterviewsNull() { }
        };
        // "0-50" is passed as the range and one_way and requested as type and status. The loop
        // then checks that every returned interview matches both filters.
        interviews.getInterviews(host.app, KEY, "0-50", "one_way", "requested", "", true);
        host.waitFor("the V2 list", () -> found.size() == 2);
        for (InterviewsModelV2 interview : found)
            assertTrue(interview.type.equals("one_way") && interview.status.equals("requested"));

        List<String> queued = new ArrayList<>();
        QueLiveInterview queue = new QueLiveInterview();
        queue.delegate = new IQueLiveInterview() {
            public void setQueLiveInterviewComplete() { queued.add("queued"); }
            public void setQueLiveInterviewError() { queued.add("error"); }
        };
        queue.que(host.app, KEY, "media-1", "10000006-0000-4000-8000-000000000006");
        host.waitFor("the queue", () -> !queued.isEmpty());
        assertEquals("queued", queued.get(0));
        // The queue call leaves its media id on the server's sixth interview, index 5, under
        // queued_server.
        assertEquals("media-1", host.server.data.getAsJsonArray("interviews").get(5).getAsJsonObject().get("queued_server").getAsString());

        List<ResumableUploadFailedResponse> checks = new ArrayList<>();
        ResumableUploads resumable = new ResumableUploads();
        resumable.delegate = checks::add;
        String question = "q0000001-0001-4000-8000-000000000001";
        // The first check runs before the server holds the file and comes back with code 404. Once
        // 1024 bytes are stored under that name, matching the size passed, the second check
        // reports upload_complete.
        resumable.checkForUploadedChunks(host.app, KEY, "video_answer", question, question + ".mp4", 1024, "video/mp4", 1, 1);
        host.waitFor("the chunk check", () -> checks.size() == 1);
        assertEquals("404", checks.get(0).code);
        host.server.files.put(question + ".mp4", new byte[1024]);
        resumable.checkForUploadedChunks(host.app, KEY, "video_answer", question, question + ".mp4", 1024, "video/mp4", 1, 1);
        host.waitFor("the second chunk check", () -> checks.size() == 2);
        assertEquals("upload_complete", checks.get(1).reason);
        // The two parse methods are fed JSON directly, with no server call, and return the
        // matching model fields.
        assertEquals("chunk_missing", resumable.checkResponseFromFailedResumableUpload(host.app, "{\"code\":\"416\",\"reason\":\"chunk_missing\"}").reason);
        assertEquals("3", resumable.checkResponseFromResumableUpload(host.app, "{\"chunk\":\"3\",\"created_at\":\"2026-12-01T10:00:00+0000\"}").chunk);

        new InterviewDelete().deleteInterview(host.app, KEY, "10000005-0000-4000-8000-000000000005");
        // The wait ends only when the server's interview array holds exactly 7 entries after the
        // deletion.
        host.waitFor("the deletion", () -> host.server.data.getAsJsonArray("interviews").size() == 7);
    }

    /** Hosts a fragment in a plain fragment activity, as an app screen would. */
    private <T extends Fragment> T host(T fragment, Bundle arguments) {
        // The activity is a plain FragmentActivity, so the fragment sees no app activity around
        // it.
        FragmentActivity activity = host.start(new Intent(host.app, FragmentActivity.class));
        // Arguments must be set before the transaction, because setArguments is not allowed once
        // the fragment is added.
        fragment.setArguments(arguments);
        // commitNow attaches the fragment synchronously, so getView() is non-null by the time the
        // helper returns. host.idle() then runs work the fragment posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        host.idle();
        return fragment;
    }

    @Test
    public void inPersonFragmentFillsItsJobsFromTheServer() {
        Bundle arguments = new Bundle();
        // The fragment is given a company auth key as its authKey argument. It then fills the jobs
        // spinner from the server, and the test expects that company's two jobs in server order.
        arguments.putString("authKey", "COKEY2222");
        InPersonFragment inPerson = host(new InPersonFragment(), arguments);
        Spinner jobs = inPerson.getView().findViewById(R.id.jobs);
        host.waitFor("the company's jobs", () -> jobs.getAdapter().getCount() == 2);
        assertEquals("Robot Trainer", ((JobsModel) jobs.getAdapter().getItem(0)).title);
        assertEquals("Night Watch", ((JobsModel) jobs.getAdapter().getItem(1)).title);
    }

    @Test
    public void profileVideoIsRecordedUploadedAndPlayedBack() throws Exception {
        // The fragment reads the auth key and profile URL from preferences. The recorder intent is
        // expected to carry the uuid at the end of that URL as jobSeekerUuid.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString("AuthKey", KEY).putString("ProfileUrl", "/v1.0/profiles/" + JANE).commit();
        ProfileVideoFragment profile = host(new ProfileVideoFragment(), new Bundle());
        profile.getView().findViewById(R.id.record_button).performClick();
        host.waitFor("the recorder", () -> shadowOf(host.app).peekNextStartedActivity() != null);
        Intent record = host.nextIntent();
        assertEquals(JANE, record.getStringExtra("jobSeekerUuid"));
        VideoRecorderActivity recorder = host.start(record);
        // Starts recording, moves time forward twice, then stops, accepts the take and confirms
        // the dialog, which should mark the upload as in progress.
        host.click(recorder, R.id.button_record);
        host.advance(4);
        host.advance(6);
        host.click(recorder, R.id.button_stop);
        host.click(recorder, R.id.button_use);
        host.tapDialog(DialogInterface.BUTTON_POSITIVE);
        // The upload row is keyed by the uuid with dashes and letters removed. For example,
        // a1111111-0000-4000-8000-000000000001 becomes 1111111000040008000000000000001.
        assertEquals("uploading", new UploadHelper(host.app).getUpload(JANE.replace("-", "").replaceAll("[a-zA-Z]", "")).getUploadStatus());
        Intent upload = shadowOf(host.app).peekNextStartedService();
        assertEquals(host.server.url() + "v1.0/profile/video", upload.getStringExtra("url"));
        // Runs the started upload service. The server's first user then gains a video field.
        host.runServices();
        host.waitFor("the profile video", () -> host.server.data.getAsJsonArray("users").get(0).getAsJsonObject().has("video"));

        // A fresh fragment loads the profile again, now with the uploaded video. advance(1) lets
        // its load finish before the play button is tapped.
        ProfileVideoFragment again = host(new ProfileVideoFragment(), new Bundle());
        host.advance(1);
        again.getView().findViewById(R.id.play_button).performClick();
        host.waitFor("the player", () -> shadowOf(host.app).peekNextStartedActivity() != null);
        Intent play = host.nextIntent();
        // The player is given the server's files URL for JANE.mp4 as its fallback.
        assertEquals(host.server.url() + "files/" + JANE + ".mp4", play.getStringExtra("jobSeekerFallBackUrl"));
        assertNotNull(host.start(play));
    }

    @Test
    public void liveIntroInPersonCompleteAndPlayerFragmentShowWhatTheySetUp() {
        // The intro screen shows the userUuid preference together with the interviewUuid extra as
        // the room.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("userUuid", JANE).commit();
        LiveInterviewIntroActivity live = host.start(new Intent(host.app, LiveInterviewIntroActivity.class)
                .putExtra("authKey", KEY).putExtra("interviewUuid", "10000006").putExtra("companyName", "Acme Robotics")
                .putExtra("positionName", "Robot Trainer"));
        assertEquals("Room is 10000006\nYou are " + JANE, ((TextView) live.findViewById(R.id.textview)).getText().toString());
        // The action bar title comes from the positionName extra, not the companyName.
        assertEquals("Robot Trainer", live.getActionBar().getTitle().toString());

        InPersonCompleteActivity complete = host.start(new Intent(host.app, InPersonCompleteActivity.class));
        // The completion button finishes the activity.
        host.click(complete, R.id.completeInPersonButton);
        assertTrue(complete.isFinishing());

        VideoPlayerLocalFragment player = host(new VideoPlayerLocalFragment(), new Bundle());
        // Waits until the fragment has set a URI on its VideoView, which may happen after the
        // fragment is attached.
        host.waitFor("the video", () -> shadowOf((VideoView) player.getView().findViewById(R.id.video)).getVideoURIString() != null);
        // It reads no arguments, so it plays the file named after no uuid.
        assertEquals(host.app.getFilesDir().getAbsolutePath() + "/null", shadowOf((VideoView) player.getView().findViewById(R.id.video)).getVideoURIString());
    }
}
