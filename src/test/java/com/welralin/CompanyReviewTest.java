/*
 * Exercises the company side of interview review in Robolectric, where a recruiter logs in, picks
 * an interview from the drawer's list, opens its questions screen and then a single answer screen.
 * openReview and openAnswer chain the login, the list tap, host.startNext and waits on adapter
 * counts or spinners, so each test begins on a fully loaded screen. Tests read and edit
 * host.server.data, the JSON the server answers from, and read host.server.requests to check what
 * the app actually sent. Pointing the "DEV_APIURL" preference at an unreachable port forces
 * network failures, and restoring it lets a retry reach the server again.
 */
package com.welralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonElement;
import com.welralin.sparkhireapilib.models.interviews.InterviewsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompanyReviewTest extends HostedTest {

    /**
     * Uuids of two seeded interviews; openReview expects three questions for COMPLETED and two for
     * any other uuid.
     */
    static final String COMPLETED = "10000003-0000-4000-8000-000000000003", REQUESTED = "10000001-0000-4000-8000-000000000001";

    /**
     * Logs in, taps the row whose uuid matches and returns the questions screen once its list is
     * filled. The expected question count is tied to these two uuids, so reviewing another
     * interview with a different count would never satisfy the final wait.
     */
    private CompanyViewQuestionsActivity openReview(String email, String password, String uuid) {
        DrawerActivity drawer = LoginTest.login(host, email, password);
        ListView list = drawer.findViewById(R.id.interviewlist);
        // The drawer's list fills asynchronously; scanning the adapter before all 6 rows of this
        // company's interviews arrive could miss the wanted row, leaving host.startNext with
        // nothing to start.
        host.waitFor("the company's rows", () -> list.getAdapter().getCount() == 6);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((InterviewsModel) list.getAdapter().getItem(i)).uuid.equals(uuid))
                host.tapItem(list, i);
        CompanyViewQuestionsActivity review = host.startNext();
        ListView questions = review.findViewById(R.id.questionslist);
        host.waitFor("the questions", () -> questions.getAdapter().getCount() == (uuid.equals(COMPLETED) ? 3 : 2));
        return review;
    }

    /**
     * Opens the answer at a zero-based position and returns only after both the comments and the
     * ratings spinners are GONE, meaning both loads have ended, so callers can read the two tables
     * at once.
     */
    private CompanyViewQuestionResponseActivity openAnswer(CompanyViewQuestionsActivity review, int position) {
        host.tapItem(review.findViewById(R.id.questionslist), position);
        CompanyViewQuestionResponseActivity answer = host.startNext();
        host.waitFor("comments and ratings", () -> answer.findViewById(R.id.comments_spinner).getVisibility() == View.GONE
                && answer.findViewById(R.id.ratings_spinner).getVisibility() == View.GONE);
        return answer;
    }

    /**
     * Reads a TextView's current text by id; the cast fails at once if the id names another kind
     * of view.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void questionsScreenShowsTheCandidateAndStatusOrRating() {
        CompanyViewQuestionsActivity review = openReview("rob@acme.example", "hire4acme", COMPLETED);
        assertEquals("Jane Seeker", text(review, R.id.user));
        assertEquals("Robot Trainer", text(review, R.id.position));
        // The status line is filled after a server reply, so it is polled before the date row's
        // visibility is checked.
        host.waitFor("the status", () -> text(review, R.id.date).length() > 0);
        assertEquals(View.VISIBLE, review.findViewById(R.id.dateLayout).getVisibility());
        assertTrue(AppHost.texts(review.findViewById(R.id.questionslist)).contains("Describe a robot you admire."));

        // Kim rated this interview: her screen shows the overall rating instead of the status.
        // Her device writes decimals with a comma.
        host.stop();
        // A second host with its own server replaces the stopped one; the @After in HostedTest
        // then stops this new host.
        host = newHost();
        // The old default is kept so the finally block can restore it; a German locale left behind
        // would change number formatting in every later test in the same JVM.
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            CompanyViewQuestionsActivity kims = openReview("kim@acme.example", "hire4kim", COMPLETED);
            RatingBar rating = kims.findViewById(R.id.ratingBarIndicator);
            host.waitFor("the overall rating", () -> rating.getVisibility() == View.VISIBLE);
            // Kim's rating must be read as 3.5 even though the device formats decimals with a
            // comma; a 0.01 tolerance absorbs float rounding.
            assertEquals(3.5f, rating.getRating(), 0.01);
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    /**
     * Wraps AppHost's checked IOException in an AssertionError, since the calling test method
     * declares no exceptions.
     */
    private AppHost newHost() {
        try {
            return new AppHost();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void answersOpenOnlyForACompletedInterview() {
        // The requested interview has no answers yet, so tapping a question must show the
        // not-completed toast rather than open an answer screen.
        CompanyViewQuestionsActivity review = openReview("rob@acme.example", "hire4acme", REQUESTED);
        host.tapItem(review.findViewById(R.id.questionslist), 0);
        assertEquals(review.getString(R.string.interview_not_completed), ShadowToast.getTextOfLatestToast());
        // A null next started activity proves the tap opened nothing.
        assertEquals(null, shadowOf(host.app).peekNextStartedActivity());
    }

    @Test
    public void answerScreenShowsVideoCommentsAndRatingsAndItsNeighbours() {
        // No answer here is skipped, and the app starts afresh, with no skipped list yet.
        host.server.data.getAsJsonArray("interviews").get(2).getAsJsonObject().getAsJsonArray("questions").get(2).getAsJsonObject().remove("skipped");
        // The skipped list is static, so a value set by an earlier screen in the same JVM would
        // carry over; clearing it makes this screen start without one.
        CompanyViewQuestionResponseActivity.arrayListSkippedQuestionsModel = null;
        CompanyViewQuestionResponseActivity answer = openAnswer(openReview("rob@acme.example", "hire4acme", COMPLETED), 0);
        assertEquals("Describe a robot you admire.", text(answer, R.id.question_text));
        host.waitFor("the video", () -> shadowOf((VideoView) answer.findViewById(R.id.video)).getVideoURIString() != null);
        // The video URI is the server's base url plus the files path of this answer's recording.
        assertEquals(host.server.url() + "files/answer-3-1.mp4", shadowOf((VideoView) answer.findViewById(R.id.video)).getVideoURIString());
        String comments = AppHost.texts(answer.findViewById(R.id.commentTableView));
        assertTrue(comments.startsWith("Kim Manager\nGreat energy!\n"));
        assertEquals("(4.0)", text(answer, R.id.overallRatingText));
        // On the first answer there is nothing before it, so Previous is off and Next is on.
        assertFalse(answer.findViewById(R.id.button_previous).isEnabled());
        assertTrue(answer.findViewById(R.id.button_next).isEnabled());

        // A failed video hides the spinner and shows the error text.
        shadowOf((VideoView) answer.findViewById(R.id.video)).getOnErrorListener().onError(null, 1, 0);
        assertEquals(View.GONE, answer.findViewById(R.id.video_spinner).getVisibility());
        assertEquals(View.VISIBLE, answer.findViewById(R.id.video_playback_error).getVisibility());

        // Next closes this screen with the slide-in animation and asks for the following answer
        // through a new intent instead of reusing the activity.
        host.click(answer, R.id.button_next);
        assertTrue(answer.isFinishing());
        assertEquals(R.anim.activity_slide_in_next, shadowOf(answer).getPendingTransitionEnterAnimationResourceId());
        Intent next = host.nextIntent();
        // currentQuestion is zero-based, so 1 names the second question.
        assertEquals(1, next.getIntExtra("currentQuestion", -1));
        // The next intent is started by hand because Robolectric only records started activities.
        CompanyViewQuestionResponseActivity second = host.start(next);
        host.waitFor("question 2", () -> text(second, R.id.question_text).equals("How do you handle a stubborn robot?"));
        host.waitFor("its neighbours", () -> second.findViewById(R.id.button_previous).isEnabled());
        assertFalse(second.findViewById(R.id.button_next).isEnabled());
    }

    @Test
    public void aSkippedAnswerShowsItsThumbnail() {
        // Position 2 is the third answer, which carries the skipped flag in the seed data; each
        // test gets a fresh host, so the flag removed in another test is still present here.
        CompanyViewQuestionResponseActivity answer = openAnswer(openReview("rob@acme.example", "hire4acme", COMPLETED), 2);
        host.waitFor("the thumbnail", () -> answer.findViewById(R.id.messagePicture).getVisibility() == View.VISIBLE);
        // Nobody has rated this answer yet.
        assertEquals("(0.0)", text(answer, R.id.overallRatingText));
    }

    @Test
    public void commentAndRatingAreSentAndShown() {
        // Opens Rob's first answer, where the comment dialog, the rating bar and the server's
        // ratings list are all exercised.
        CompanyViewQuestionResponseActivity answer = openAnswer(openReview("rob@acme.example", "hire4acme", COMPLETED), 0);
        host.click(answer, R.id.submitCommentText);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Any language and emoji come back as typed, however long the reply that holds them.
        String typed = "Hire her! Très bien 👍 " + new String(new char[5000]).replace('\0', '好');
        ((EditText) dialog.findViewById(R.id.comment_text_view)).setText(typed);
        dialog.findViewById(R.id.sendComment).performClick();
        // Waits until the table holds the exact typed text, which proves the reply was decoded
        // without loss or truncation.
        host.waitFor("the new comment", () -> AppHost.texts(answer.findViewById(R.id.commentTableView)).contains(typed));
        assertTrue(AppHost.texts(answer.findViewById(R.id.commentTableView)).contains("Rob Recruiter"));

        // A rating that can't be sent can be sent again.
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(host.app);
        // Port 1 on the loopback address refuses connections, so the next rating request fails
        // quickly.
        prefs.edit().putString("DEV_APIURL", "http://127.0.0.1:1/").commit();
        ((RatingBar) answer.findViewById(R.id.myRating)).setRating(5);
        host.click(answer, R.id.submit_rating_button);
        // After the failure the submit spinner is hidden while the rating container stays visible,
        // which is what lets the user send again.
        host.waitFor("the failed rating", () -> answer.findViewById(R.id.ratings_spinner_submit).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, answer.findViewById(R.id.my_rating_container).getVisibility());
        prefs.edit().putString("DEV_APIURL", host.server.url()).commit();

        host.click(answer, R.id.submit_rating_button);
        // Once the restored url lets the rating through, the overall rating is reloaded and must
        // read 4.5.
        host.waitFor("the new overall rating", () -> text(answer, R.id.overallRatingText).equals("(4.5)"));
        android.widget.TableLayout ratings = answer.findViewById(R.id.ratingTableView);
        assertEquals(4, ratings.getChildCount());
        // The third row of the ratings table shows the five-star rating just sent.
        assertEquals(5f, ((RatingBar) ratings.getChildAt(2).findViewById(R.id.ratingBarIndicator)).getRating(), 0.01);
        boolean stored = false;
        // Scans the server's stored ratings for one from a user id with this prefix holding the
        // string "5"; the boolean OR keeps a single match from being overwritten by later rows.
        for (JsonElement e : host.server.data.getAsJsonArray("ratings"))
            stored |= e.getAsJsonObject().get("user").getAsString().startsWith("a2222222") && e.getAsJsonObject().get("rating").getAsString().equals("5");
        assertTrue(stored);

        // A comment the server refuses fails and says so, without reloading the comments.
        host.server.data.getAsJsonArray("users").get(1).getAsJsonObject().addProperty("key", "revoked");
        ShadowToast.reset();
        // The request count before the refused comment marks where this step's requests begin in
        // the log.
        int sent = host.server.requests.size();
        host.click(answer, R.id.submitCommentText);
        Dialog refused = ShadowDialog.getLatestDialog();
        ((EditText) refused.findViewById(R.id.comment_text_view)).setText("Refused");
        refused.findViewById(R.id.sendComment).performClick();
        host.waitFor("the refusal", () -> answer.getString(R.string.whoopsie).equals(ShadowToast.getTextOfLatestToast()));
        java.util.List<String> after;
        // The server appends to this list from its own threads, so the slice is copied under the
        // list's lock to avoid reading it while it grows.
        synchronized (host.server.requests) {
            after = new java.util.ArrayList<>(host.server.requests.subList(sent, host.server.requests.size()));
        }
        // The refused comment must have been posted, but no GET of the comments may follow, since
        // a refusal does not reload them.
        assertTrue(after.stream().anyMatch(r -> r.startsWith("POST ") && r.endsWith("/comments")));
        assertFalse(after.stream().anyMatch(r -> r.startsWith("GET ") && r.endsWith("/comments")));
        ShadowToast.reset();

        // With the server gone the comment fails and says so.
        host.server.stop();
        host.click(answer, R.id.submitCommentText);
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.comment_text_view)).setText("Lost");
        again.findViewById(R.id.sendComment).performClick();
        host.waitFor("the failure", () -> answer.getString(R.string.whoopsie).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void togglesOpenAndCloseCommentsAndRatings() {
        // For each pair of toggle button and table, one click must collapse the table and a second
        // must bring it back at its full height.
        CompanyViewQuestionResponseActivity answer = openAnswer(openReview("kim@acme.example", "hire4kim", COMPLETED), 0);
        for (int[] section : new int[][]{{R.id.toggle_comments_button, R.id.commentTableView}, {R.id.toggle_ratings_button, R.id.ratingTableView}}) {
            View table = answer.findViewById(section[1]);
            // Advances the animation clock by 100 ms before the first click; each click is then
            // given 1000 ms for its collapse or expand animation to finish.
            host.animate(answer, 100);
            host.click(answer, section[0]);
            host.animate(answer, 1000);
            assertEquals(View.GONE, table.getVisibility());
            host.click(answer, section[0]);
            host.animate(answer, 1000);
            assertEquals(View.VISIBLE, table.getVisibility());
            // A height above zero shows the expand animation restored the table's real size, not
            // only its visibility.
            assertTrue(table.getHeight() > 0);
        }
    }
}
