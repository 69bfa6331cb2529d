/*
 * Shows a company's view of one interview's questions: a candidate header, the question list, and
 * either a status-and-date line or a rating bar. Values arrive as intent extras, or from saved
 * state when the activity is recreated. onCreate binds the views and sets this activity as
 * delegate of both API helpers. onResume starts the questions fetch; its success callback starts
 * the ratings fetch, and the ratings result decides which header element is shown. Tapping a
 * question opens the response screen only for completed interviews, and leaving through home or
 * back sends a refresh broadcast before finishing.
 */
package com.welralin;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welralin.adapters.QuestionsArrayAdapter;
import com.welralin.common.debugger.DebugOutput;
import com.welralin.sparkhireapilib.InterviewQuestionRatings;
import com.welralin.sparkhireapilib.Questions;
import com.welralin.sparkhireapilib.interfaces.IInterviewQuestionRatings;
import com.welralin.sparkhireapilib.interfaces.IQuestions;
import com.welralin.sparkhireapilib.models.questions.QuestionsModel;
import com.welralin.sparkhireapilib.models.ratings.RatingsModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CompanyViewQuestionsActivity extends BaseActivity implements IQuestions, IInterviewQuestionRatings {

    private static final String TAG = CompanyViewQuestionsActivity.class.getSimpleName();

    /**
     * Sent on both home and back, so a receiver registered for this action can refresh the
     * interview list after this screen closes.
     */
    private static String BROADCAST_ACTION = "com.welralin.action.REFRESH_INTERVIEW_LIST";

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DebugOutput mDebugOutput = new DebugOutput();
    private TextView dateInfo;
    private TextView date;
    private TextView position;
    private RatingBar ratingBarIndicator;
    private TextView user;
    private LinearLayout dateLayout;
    private ImageView avatar;

    private QuestionsArrayAdapter questionsAdapter;
    private Questions questions = new Questions();

    private InterviewQuestionRatings interviewQuestionRatings = new InterviewQuestionRatings();

    private ListView questionsList;
    private ProgressBar loadingSpinner;

    private String authKey;
    private String interviewUuid;
    private String userAvatar;
    private String userName;
    private String positionName;
    private String interviewCompleted;
    private String interviewRating;
    private String status;
    private String completedAt;
    private String scheduledAt;
    private String updatedAt;

    /**
     * Set by checkUserRatingSubmitted. When true the rating bar is shown; otherwise the status and
     * date line is shown.
     */
    private boolean userAlreadyRatedAnyQuestion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_view_interview_questions);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            authKey = extras.getString("authKey", null);
            interviewUuid = extras.getString("interviewUuid", null);
            userAvatar = extras.getString("userAvatar", null);
            userName = extras.getString("userName", null);
            positionName = extras.getString("positionName", null);
            interviewCompleted = extras.getString("interviewCompleted", null);
            interviewRating = extras.getString("interviewRating", null);
            status = extras.getString("status", null);
            completedAt = extras.getString("completedAt", null);
            scheduledAt = extras.getString("scheduledAt", null);
            updatedAt = extras.getString("updatedAt", null);
        }

        // Read after the extras, so restored values replace them. onSaveInstanceState writes all
        // eleven keys, so a recreated activity gets back every value it held, including the rating
        // text that getRating may have overwritten.
        if (savedInstanceState != null) {
            authKey = savedInstanceState.getString("authKey", null);
            interviewUuid = savedInstanceState.getString("interviewUuid", null);
            userAvatar = savedInstanceState.getString("userAvatar", null);
            userName = savedInstanceState.getString("userName", null);
            positionName = savedInstanceState.getString("positionName", null);
            interviewCompleted = savedInstanceState.getString("interviewCompleted", null);
            interviewRating = savedInstanceState.getString("interviewRating", null);
            status = savedInstanceState.getString("status", null);
            completedAt = savedInstanceState.getString("completedAt", null);
            scheduledAt = savedInstanceState.getString("scheduledAt", null);
            updatedAt = savedInstanceState.getString("updatedAt", null);
        }

        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(context.getResources().getString(R.string.interview_review));
        }

        questionsList = findViewById(R.id.questionslist);

        avatar = findViewById(R.id.avatar);
        user = findViewById(R.id.user);
        position = findViewById(R.id.position);

        ratingBarIndicator = findViewById(R.id.ratingBarIndicator);
        dateLayout = findViewById(R.id.dateLayout);
        date = findViewById(R.id.date);
        dateInfo = findViewById(R.id.date_info);

        loadingSpinner = findViewById(R.id.loading_spinner);

        // Both delegates are set before onResume runs, because the fetch callbacks come back
        // through them to this activity.
        questions.delegate = this;

        questionsAdapter = new QuestionsArrayAdapter(getApplicationContext(), R.layout.question_list_item);
        questionsList.setAdapter(questionsAdapter);
        // status is read at tap time and compared ignoring case. The tapped row index is passed
        // through as the question index.
        questionsList.setOnItemClickListener((parent, view, itemPosition, itemId) -> {
            // Only allow clicking if the status is completed
            if(status.equalsIgnoreCase("completed")) {
                showQuestion(itemPosition);
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.interview_not_completed), Toast.LENGTH_SHORT).show();
            }
        });

        interviewQuestionRatings.delegate = this;

        // setJobDetails calls replace on userAvatar, so the avatar extra or saved value must be
        // present by this point.
        setJobDetails();
        outputBundleInfo(extras);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The spinner is shown on every resume. It is hidden by the ratings callbacks or by a
        // failed or null questions fetch. After the questions load successfully it stays visible
        // until the ratings return.
        loadingSpinner.setVisibility(View.VISIBLE);
        // Running the fetch on each resume reloads the questions, and through getQuestionsComplete
        // the ratings, when the user returns from the response screen.
        questions.getQuestions(this, this.authKey, this.interviewUuid, false);

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Every field that onCreate restores is written here, so the two methods must keep the
        // same key names.
        savedInstanceState.putString("authKey", authKey);
        savedInstanceState.putString("interviewUuid", interviewUuid);
        savedInstanceState.putString("userAvatar", userAvatar);
        savedInstanceState.putString("userName", userName);
        savedInstanceState.putString("positionName", positionName);
        savedInstanceState.putString("interviewCompleted", interviewCompleted);
        savedInstanceState.putString("interviewRating", interviewRating);
        savedInstanceState.putString("status", status);
        savedInstanceState.putString("completedAt", completedAt);
        savedInstanceState.putString("scheduledAt", scheduledAt);
        savedInstanceState.putString("updatedAt", updatedAt);
        super.onSaveInstanceState(savedInstanceState);
    }

    private void outputBundleInfo(Bundle extras) {
        mDebugOutput.debugBundle(this,TAG,extras);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home sends the refresh broadcast, finishes, and reports the item as handled. Any other
        // item goes to the superclass.
        switch(item.getItemId()) {
            case android.R.id.home:
                sendBroadcast(new Intent(BROADCAST_ACTION));
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called. The activity sends the refresh broadcast and then finishes itself,
        // so back behaves the same as the home button.
        sendBroadcast(new Intent(BROADCAST_ACTION));

        finish();
    }

    private void setJobDetails() {

        mDebugOutput.LogDebug(this,TAG,"setJobDetails");

        // Strip 'api.' from the avatar URL
        String correctedAvatar = userAvatar.replace("api.","");

        // replace removes every occurrence of "api." anywhere in the string, not just a leading
        // host prefix. The rating bar starts hidden, and checkUserRatingSubmitted later decides
        // whether to show it.
        imageLoader.displayImage(correctedAvatar, avatar);
        user.setText(userName);
        position.setText(positionName);
        ratingBarIndicator.setVisibility(View.GONE);

    }

    /**
     * position becomes the currentQuestion extra, the row index in the list. questionSkipped is
     * always false from this screen.
     */
    private void showQuestion(int position) {
        Intent i = new Intent(getApplication(), CompanyViewQuestionResponseActivity.class);
        i.putExtra("authKey", authKey);
        i.putExtra("interviewUuid", interviewUuid);
        i.putExtra("userName", userName);
        i.putExtra("positionName", positionName);
        i.putExtra("currentQuestion", position);
        i.putExtra("questionSkipped", false);

        startActivity(i);
    }

    private void startLogout() {

        Intent i = new Intent(this, LogoutActivity.class);
        startActivity(i);
    }

    /**
     * Builds an error dialog whose OK button starts the logout activity. It is shown only if the
     * activity is not finishing, so no dialog is attached to a screen that is closing.
     */
    private void keyNotFound() {

        TextView title = new TextView(this);
        title.setText(getResources().getString(R.string.error));
        title.setPadding(40, 40, 40, 40);
        title.setGravity(Gravity.LEFT);
        TextView msg = new TextView(this);
        msg.setText(getResources().getString(R.string.key_not_found));
        msg.setPadding(40, 20, 40, 20);
        msg.setGravity(Gravity.LEFT);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:

                        startLogout();

                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if(!isFinishing()) {
            builder.setCustomTitle(title)
                    .setView(msg)
                    .setPositiveButton(R.string.dialog_ok, dialogClickListener)
                    .show();
        }
    }

    @Override
    public void getQuestionsComplete(ArrayList<QuestionsModel> questions) {

        mDebugOutput.LogDebug(this,TAG,"getQuestionsComplete: "+questions.size());
        // The adapter is filled before the ratings request starts. The spinner stays visible until
        // one of the ratings callbacks hides it.
        questionsAdapter.setData(questions);
        // get the ratings for the questions
        loadQuestionRatings();

    }

    @Override
    public void getQuestionSkipped(ArrayList<QuestionsModel> questions) {}

    @Override
    public void setQuestionProgressPercent(float progressPercent) {}

    @Override
    public void getNoTerms() {}

    @Override
    public void getTerms(String terms) {}

    /**
     * The error text is matched by substring. An invalid key leads to the logout dialog, and any
     * other error shows a generic toast.
     */
    @Override
    public void getQuestionsFailed(QuestionsModel user, String error) {

        // If the key the application has is invalid then we send the user back to the login screen
        if(error.contains("key_not_found")) {
            keyNotFound();
        } else {
            Toast.makeText(getApplicationContext(), R.string.whoopsie, Toast.LENGTH_SHORT).show();
        }

        loadingSpinner.setVisibility(View.GONE);

    }

    @Override
    public void getQuestionsNull() {

        Toast.makeText(getApplicationContext(), R.string.no_data_connection, Toast.LENGTH_SHORT).show();

        loadingSpinner.setVisibility(View.GONE);
    }

    @Override
    public void getRating(float rating) {

        // The rating is rounded to one decimal, so 4.25f becomes "4.3". It is stored as text and
        // parsed back in checkUserRatingSubmitted, so the decimal point does not follow the locale.
        String ratingText = String.format(Locale.US, "%.1f", rating);
        // This replaces the interviewRating extra. The value is read only in the branch of
        // checkUserRatingSubmitted for a user who has already rated.
        interviewRating = ratingText;

    }

    private void loadQuestionRatings() {
        // The same auth key and interview uuid used for the questions fetch select the ratings.
        // The result arrives in getInterviewQuestionRatingsComplete or one of the two failure
        // callbacks.
        interviewQuestionRatings.getRatings(context, this.authKey, this.interviewUuid, null);
    }

    @Override
    public void getInterviewQuestionRatingsComplete(ArrayList<RatingsModel> ratings) {
        loadingSpinner.setVisibility(View.GONE);

        checkUserRatingSubmitted(ratings);

    }

    @Override
    public void submitInterviewQuestionRatingsComplete(RatingsModel ratings) {

    }

    @Override
    public void getInterviewQuestionRatingsFailed(RatingsModel ratings) {

        loadingSpinner.setVisibility(View.GONE);

        Toast.makeText(getApplicationContext(), R.string.whoopsie, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getInterviewQuestionRatingsNull() {
        loadingSpinner.setVisibility(View.GONE);

        Toast.makeText(getApplicationContext(), R.string.no_data_connection, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void submitInterviewQuestionRatingsFailed(RatingsModel ratings) {

    }

    @Override
    public void submitInterviewQuestionRatingsNull() {

    }

    /**
     * Compares each rating's creator uuid with the stored userUuid, which is "" when not stored.
     * The loop stops at the first match, so the flag ends true if any rating is by this user. For
     * ratings by A then B, with the user being B, A sets false and B sets true. An empty list
     * leaves the flag at its previous value.
     */
    private void checkUserRatingSubmitted(ArrayList<RatingsModel> ratings) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String thisUserUuid = prefs.getString("userUuid", "");

        for (RatingsModel rating : ratings) {
            if (rating.created_by.uuid.equals(thisUserUuid)) {
                userAlreadyRatedAnyQuestion = true;
                break;
            } else {
                userAlreadyRatedAnyQuestion = false;
            }
        }

        if (!userAlreadyRatedAnyQuestion) {
            dateLayout.setVisibility(View.VISIBLE);
            ratingBarIndicator.setVisibility(View.GONE);

            setInterviewStatusText();
        } else {
            mDebugOutput.LogDebug(this,TAG,"interviewRating="+interviewRating);

            dateLayout.setVisibility(View.GONE);
            ratingBarIndicator.setVisibility(View.VISIBLE);
            Float rating = 0.0f;
            // A null, empty or "0.0" rating shows zero stars. Any other text, such as "4.3", is
            // parsed and set on the bar.
            if (this.interviewRating != null && !this.interviewRating.isEmpty() && !this.interviewRating.equalsIgnoreCase("0.0")) {
                rating = Float.parseFloat(this.interviewRating);
                ratingBarIndicator.setRating(rating);
            } else {
                ratingBarIndicator.setRating(0.0f);
            }
        }

    }

    /**
     * Formats one timestamp off the UI thread and writes it into dateInfo. strDate and
     * additionalText must be set before execute, and each instance runs only once, so
     * setInterviewStatusText creates a new task on every call.
     */
    private class DateTask extends AsyncTask<String, Void, String> {

        public String strDate;
        public String additionalText;

        @Override
        protected String doInBackground(String... params) {
            Date date = null;
            // The input pattern takes a date, a literal T, a time and a numeric zone offset after
            // the seconds. Locale.US keeps parsing the same on every device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

            String formattedDate = null;
            try {
                // A timestamp that does not match the pattern gives null. onPostExecute then shows
                // only the additional text.
                date = sdf.parse(strDate);
                // LLL is the standalone month name and aa the AM/PM marker with no space before
                // it. Locale.US fixes the English day and month names.
                SimpleDateFormat sdfNewFormat = new SimpleDateFormat("EEE LLL d, yyyy, h:mmaa", Locale.US);
                formattedDate = sdfNewFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                formattedDate = null;
            }
            return formattedDate;
        }

        @Override
        protected void onPostExecute(String formattedDate) {
            // This runs on the UI thread. The leading space separates the text from the status
            // label in the date view; a date that did not parse is left out.
            dateInfo.setText(" " + additionalText + (formattedDate != null ? " " + formattedDate : ""));
        }
    }

    /**
     * Each known status, compared ignoring case, picks a label color, a label, which timestamp to
     * format and the "on" or "due" prefix. Completed uses completedAt with "on". Accepted and
     * requested use scheduledAt with "due". In progress and canceled use updatedAt with "on", and
     * expired uses scheduledAt with "on". Any other status sets nothing, the task is never
     * executed, and the date views keep their layout text.
     */
    private void setInterviewStatusText() {

        DateTask task = new DateTask();
        /*
            Interview Status:
            In Progress
            Completed
            Accepted
            Requested
            Canceled
            Expired
        */
        if (this.status.equalsIgnoreCase("in_progress")) {
            date.setTextColor(context.getResources().getColor(R.color.black));
            date.setText(R.string.in_progress);
            task.strDate = updatedAt;
            task.additionalText = context.getResources().getString(R.string.interview_status_on);
            task.execute();
        } else if (this.status.equalsIgnoreCase("completed")) {
            date.setTextColor(context.getResources().getColor(R.color.green));
            date.setText(R.string.completed);
            task.strDate = completedAt;
            task.additionalText = context.getResources().getString(R.string.interview_status_on);
            task.execute();
        } else if (this.status.equalsIgnoreCase("accepted")) {
            date.setTextColor(context.getResources().getColor(R.color.green));
            date.setText(R.string.accepted);
            task.strDate = scheduledAt;
            task.additionalText = context.getResources().getString(R.string.interview_status_due);
            task.execute();
        } else if (this.status.equalsIgnoreCase("requested")) {
            date.setTextColor(context.getResources().getColor(R.color.black));
            date.setText(R.string.requested);
            task.strDate = scheduledAt;
            task.additionalText = context.getResources().getString(R.string.interview_status_due);
            task.execute();
        } else if (this.status.equalsIgnoreCase("canceled")) {
            date.setTextColor(context.getResources().getColor(R.color.red));
            date.setText(R.string.canceled);
            task.strDate = updatedAt;
            task.additionalText = context.getResources().getString(R.string.interview_status_on);
            task.execute();
        }
        else if (this.status.equalsIgnoreCase("expired")) {
            date.setTextColor(context.getResources().getColor(R.color.red));
            date.setText(R.string.expired);
            task.strDate = scheduledAt;
            task.additionalText = context.getResources().getString(R.string.interview_status_on);
            task.execute();
        }
    }

}
