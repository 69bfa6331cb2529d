/*
 * Runs a video interview screen one question at a time. It opens in a practice round, then steps
 * through the interview's questions, can run a think-time countdown before each answer, hands each
 * answer to the recorder activity and, after the last question, opens the outro activity. Position
 * and mode live in static fields (currentQuestion, totalQuestions, practiceMode, the think-time
 * flags), so a re-created instance and other screens see the same values. onResume leads into
 * activityResume, which picks the screen from those fields. Network requests go out through
 * question objects that report back to this activity, and their callbacks either call
 * displayTheQuestion or move the index forward.
 */
package com.welralin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.welralin.common.debugger.DebugOutput;
import com.welralin.common.dialog.DialogHandler;
import com.welralin.common.network.Connectivity;
import com.welralin.common.video.imageloader.VideoImageLoader;
import com.welralin.interfaces.CompletitionCallback;
import com.welralin.sparkhireapilib.Question;
import com.welralin.sparkhireapilib.QuestionSkipped;
import com.welralin.sparkhireapilib.QuestionStarted;
import com.welralin.sparkhireapilib.Questions;
import com.welralin.sparkhireapilib.interfaces.IInterviewStatus;
import com.welralin.sparkhireapilib.interfaces.IQuestion;
import com.welralin.sparkhireapilib.interfaces.IQuestionSkipped;
import com.welralin.sparkhireapilib.interfaces.IQuestionStarted;
import com.welralin.sparkhireapilib.interfaces.IQuestions;
import com.welralin.sparkhireapilib.models.questions.QuestionsModel;
import com.welralin.sparkhireapilib.models.questions.VideoQuestion;

import java.util.ArrayList;

/**
 * The activity is the delegate for the question-list, single-question, question-started and
 * question-skipped requests, and for the full-screen video player. Each request sets its delegate
 * field to this instance before it is sent, so the results arrive in the callback methods further
 * down. View.OnClickListener sends the practice, skip-practice, rewatch and skip-and-record
 * buttons to the shared onClick switch.
 */
public class JobSeekerInterviewQuestionActivity extends BaseActivity implements IQuestions, IQuestionStarted, IQuestionSkipped,
        CompletitionCallback, IInterviewStatus, View.OnClickListener, IQuestion {
    private String interviewUuid;
    private int timeLimit;
    /**
     * Think time of the current question, in seconds. Any value of -1 or below means no countdown:
     * the answer button appears directly, with no timer. Practice sets it to 60 or -1, and
     * handleThinkTime parses it from the question. Multiplied by 1000, it is the countdown length
     * in milliseconds; unchanged, it is the progress bar maximum.
     */
    private static int current_thinktime_value;
    /**
     * Snapshot written by onPause. It holds the live index when the screen is left without a back
     * press, and 0 when a back press caused the pause.
     */
    public static int pausedCurrentQuestion = 0;
    /**
     * Copy of the uuid of the question on screen. It survives the instance so that
     * markQuestionSkipped and displayThinkTimeInterupted can still name the question after
     * questionUuid is lost.
     */
    public static String questionUuidTemp = null;
    public static int pausedTotalQuestions = 0;
    private Activity activity;
    private VideoPlayerLocal videoPlayerLocal = new VideoPlayerLocal();
    private VideoImageLoader videoImageLoader = new VideoImageLoader();
    TextView jobTextButton, companyTextButton;
    private Button startPracticeButton;
    private QuestionStarted mQuestionStarted = new QuestionStarted();
    private String companyName;
    private String positionName;
    private String introVideoThumb;
    private String introVideoUrl;
    private String outroVideoUrl;
    private String authKey;
    private AlertDialog dialogs = null;
    private Number completedTakes;
    private boolean interviewComplete;
    private VideoQuestion videoQuestion;
    int displayQuestion;
    private String questionText;
    private static String currentQuestionText;
    private String startedAt;
    private String questionUuid;
    View mCustomView;
    ActionBar actionBar;
    private Questions questions = new Questions();
    private TextView questionNumber;
    private TextView question;
    private Number remainingTakes;
    private Button answerQuestionButton;
    private TextView numberOfTakesAmount;
    private TextView think_time_question_preview;
    private LinearLayout think_time_preview_container, countdown_container;
    LinearLayout actionBarBackButton;
    private ScrollView scrollViewContainer;
    private LinearLayout unlimitedTakesContainer;
    private LinearLayout timeLimitContainer;
    private LinearLayout takesContainer, zeroTakesContainer;
    private QuestionSkipped mQuestionSkipped = new QuestionSkipped();
    private DebugOutput debugOutput = new DebugOutput();
    private TextView timeLimitAmount;
    private ProgressBarHandler progressBarHandler;
    private static String questionNumberString;
    private static final String TAG = JobSeekerInterviewQuestionActivity.class.getSimpleName();
    private Question questionModel;
    private TextView questionThinkTime, think_time_txt;
    private String questionVideoUrl;
    private String companyAvatar;
    private String questionVideoThumb;
    public static boolean practiceMode;
    private boolean videoQuestionAvailable;
    public static boolean practiceModeTemp;
    public static boolean appPaused;
    private String displayTimeLimit;
    private Button viewQuestionButton;
    private static String BROADCAST_ACTION = "com.welralin.action.REFRESH_INTERVIEW_LIST";
    private static String BROADCAST_UPLOADS_ACTION = "com.welralin.action.GO_TO_UPLOADS_AFTER_INTERVIEW";
    /**
     * Static flag set on every back-navigation path. onPause and onStop read it to choose between
     * keeping or clearing the paused snapshot. The countdown's onFinish reads it so a cancelled
     * practice countdown does not open the recorder. activityResume clears it.
     */
    private static boolean backPressed;
    private RelativeLayout loadingContainer;
    private TextView actionBarTextView;
    private boolean thinkTimeCapable;
    private LinearLayout rewatch_video_question_container, practiceTxtHolder;
    private static TextView count_down_time_txt;
    /**
     * Guard against sending a second single-question fetch while one is pending. It is set when
     * getQuestion is sent, and cleared when getQuestionComplete, getQuestionNull or
     * getQuestionFailed handles the reply.
     */
    private boolean advanceQuestionCheck = false;
    private String companyUuid;
    /**
     * Set whenever practice ends. The next startNewQuestion then calls skipCompletedQuestions to
     * find the first unfinished question, instead of adding one to currentQuestion.
     */
    private static boolean transitionFromPractice;
    private LinearLayout mainContainer;
    /**
     * Shared between the UI thread and the progress worker in drawProgressBar. Clearing it makes
     * the worker leave its loop on the next pass. Any of startQuestion, stopTimer or the
     * countdown's onFinish clears it.
     */
    private static boolean progressBarRunning;
    private TextView skipAndRecordNow;
    private TextView skipPractice;
    private TextView practiceInfoTextViewLabel;
    private TextView practiceInfoTxtUnderTitle;
    /**
     * Set when the full-screen question video is launched. On return, activityResume then shows
     * the answer controls or starts the countdown instead of fetching the question again. It is
     * cleared when recording starts and when a break is continued.
     */
    private static boolean videoQuestionPlayed;
    private static CountDownTimer countDownTimer;
    private RelativeLayout thinkTimeInterruptedContainer;
    private Button continueButton;
    /**
     * True from the moment a countdown is created until startQuestion or stopTimer resets it.
     * progressBarUpdate will not build a second timer while it is set.
     */
    private static boolean timerStarted;
    /**
     * Set when think time ended while the user was away, or when a fetched question was already
     * started but not completed. activityResume then shows the interrupted screen instead of the
     * question.
     */
    public static boolean thinkTimeexpired;
    /**
     * Set by onPause when the interview countdown is running and the pause was not caused by a
     * back press. onCreate uses it to skip practice and restore currentQuestionTemp. The timer's
     * onFinish uses it to set thinkTimeexpired instead of recording.
     */
    public static boolean thinkTimeInterrupted;
    public static int currentQuestionTemp;
    public static int totalQuestionTemp;
    public static boolean timerRunning;
    public static boolean thinkTimeRunning;
    /**
     * Zero-based index into arrayListQuestions during the interview. displayPractice sets it to
     * -3, and totalQuestions to -1, when practice starts fresh. activityResume then reaches
     * startNewQuestion, because -3 is below -1.
     */
    private static int currentQuestion = 0;
    private static int totalQuestions = 0;
    private ArrayList<QuestionsModel> arrayListQuestions;
    /**
     * Seconds elapsed in the current countdown. The worker thread adds one to it each second, and
     * resetProgressBar sets it back to 0. It is static so the static handler class can read it.
     */
    private static int progress = 0;
    private static ProgressBar progressBar;
    public static boolean active;

    /**
     * A static nested handler, so it holds no reference to the activity. It reaches the static
     * progress and progressBar fields. drawProgressBar calls handleProgressBar directly, so the
     * update runs on the worker thread and the message argument is never read.
     */
    private static class ProgressBarHandler extends Handler {
        public void handleProgressBar(Message message) {
            progressBarRunning = true;
            progressBar.setProgress(progress);
        }
    }

    /**
     * Reads the interview details from the intent, binds the views and starts in practice mode. If
     * the previous instance was paused during interview think time, it restores that question
     * index and leaves practice. It reuses the app-wide question list when that list belongs to
     * this interview. On re-creation, saved state overrides these values; in interview mode it
     * then shows the cached question or fetches the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        debugOutput.LogDebug(this, TAG, "onCreate called");
        setContentView(R.layout.activity_job_seeker_interview_question);
        // Keeps the display awake while the interview runs. onPause clears the flag and onResume
        // adds it back.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoQuestionPlayed = false;
        interviewComplete = false;
        activity = this;
        Bundle extras = getIntent().getExtras();
        authKey = extras.getString("authKey", null);
        interviewUuid = extras.getString("interviewUuid", null);
        companyName = extras.getString("companyName", null);
        positionName = extras.getString("positionName", null);
        outroVideoUrl = extras.getString("outroVideoUrl", null);
        companyAvatar = extras.getString("companyAvatar", null);
        companyUuid = extras.getString("companyUuid", null);
        questionModel = new Question();
        // Must be set before startNewQuestion or advanceQuestionIfCompleted calls getQuestion, or
        // the reply has no receiver.
        questionModel.delegate = this;
        thinkTimeCapable = extras.getBoolean("thinkTimeCapable", thinkTimeCapable);
        // Every launch starts in practice. The thinkTimeInterrupted branch below, or a saved
        // instance state, can switch it off.
        practiceMode = true;
        transitionFromPractice = false;

        debugOutput.LogDebug(this, TAG, "thinkTimeInterrupted " + thinkTimeInterrupted);

        if ((!practiceMode) && (pausedTotalQuestions > 0)) {
            debugOutput.LogDebug(this, TAG, "currentQuestion:" + currentQuestion + " from pausedCurrentQuestion =" + pausedCurrentQuestion+" totalQuestions:"+totalQuestions+" onCreate");
            currentQuestion = pausedCurrentQuestion;
            debugOutput.LogDebug(this, TAG, "currentQuestion now :" + currentQuestion + " from pausedCurrentQuestion complete totalQuestions:"+totalQuestions+" onCreate");
            debugOutput.LogDebug(this, TAG, "totalQuestions set from pausedTotalQuestions:" + pausedTotalQuestions);
            totalQuestions = pausedTotalQuestions;
        }
        // An interview countdown was cut off by a pause. The screen therefore goes back to the
        // saved index and skips practice, so activityResume can show the interrupted screen.
        // Otherwise the index starts at 0.
        if (thinkTimeInterrupted) {
            debugOutput.LogDebug(this, TAG, "currentQuestion:" + currentQuestion + " from Temp=" + currentQuestionTemp + " totalQuestions:" + totalQuestions+" onCreate");
            currentQuestion = currentQuestionTemp;
            debugOutput.LogDebug(this, TAG, "currentQuestion:" + currentQuestion + " from Temp complete totalQuestions:" + totalQuestions+" onCreate");
            debugOutput.LogDebug(this, TAG, "practiceMode = false");
            practiceMode = false;
        } else {
            currentQuestion = 0;
        }
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            final LayoutInflater inflater = LayoutInflater.from(this);
            mCustomView = inflater.inflate(R.layout.action_bar, null);
            actionBarBackButton = mCustomView.findViewById(R.id.menuButtonLayout);
            jobTextButton = mCustomView.findViewById(R.id.jobTextLabel);
            companyTextButton = mCustomView.findViewById(R.id.companyTextLabel);
            actionBarTextView = mCustomView.findViewById(R.id.textView);
            jobTextButton.setText(positionName);
            companyTextButton.setText(companyName);

            actionBarTextView.setGravity(Gravity.CENTER);
            actionBarTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
            // During interview think time the custom back button does nothing. In practice mode it
            // always leads to backPressed, even while the practice countdown runs.
            actionBarBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((!thinkTimeRunning) || (practiceMode)) {
                        backPressed();
                    }
                }

            });
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        loadingContainer = findViewById(R.id.loading_container);
        questionNumber = findViewById(R.id.question_number);
        question = findViewById(R.id.question);
        questionThinkTime = findViewById(R.id.questionThinkTime);
        timeLimitAmount = findViewById(R.id.time_limit_amount);
        timeLimitContainer = findViewById(R.id.time_limit);
        takesContainer = findViewById(R.id.takes);
        unlimitedTakesContainer = findViewById(R.id.takes_unlimited);
        think_time_preview_container = findViewById(R.id.think_time_preview_container);
        countdown_container = findViewById(R.id.countdown_container);
        think_time_txt = findViewById(R.id.think_time_txt);
        think_time_question_preview = findViewById(R.id.thinkTimeInfo);
        skipPractice = findViewById(R.id.skipPracticeVideoMenuBtn);
        zeroTakesContainer = findViewById(R.id.takes_zero);
        numberOfTakesAmount = findViewById(R.id.number_of_takes_amount);
        answerQuestionButton = findViewById(R.id.answerQuestionButton);
        viewQuestionButton = findViewById(R.id.viewQuestionButton);
        startPracticeButton = findViewById(R.id.practiceButton);
        progressBar = findViewById(R.id.progressBar);
        skipAndRecordNow = findViewById(R.id.skipAndRecordNow);
        count_down_time_txt = findViewById(R.id.countdown_timer_label);
        practiceInfoTextViewLabel = findViewById(R.id.practice_countdown_label_text);
        practiceTxtHolder = findViewById(R.id.practiceTxtHolder);
        practiceInfoTxtUnderTitle = findViewById(R.id.practiceTxtUnderTitle);
        scrollViewContainer = findViewById(R.id.scroll_view_container);
        thinkTimeInterruptedContainer = findViewById(R.id.thinkTimeInterruptedContainer);
        continueButton = findViewById(R.id.continueButton);
        rewatch_video_question_container = findViewById(R.id.rewatch_video_question_container);
        mainContainer = findViewById(R.id.mainContainer);

        outputBundleInfo(extras);

        // The practice button stays inert until practiceButtonsEnabled wires it to onClick, from
        // displayPractice.
        startPracticeButton.setOnClickListener(null);

        if (arrayListQuestions != null) {
            if (arrayListQuestions.size()>0){
                arrayListQuestions.clear();
            }
        }
        // The same list object as the app-wide cache is kept here, not a copy.
        // getQuestionComplete's set call therefore also updates the cache.
        if (interviewUuid.equals(ForegroundBackgroundApp.interviewUuid)) {
            arrayListQuestions = ForegroundBackgroundApp.arrayListQuestions;
            totalQuestions = ForegroundBackgroundApp.arrayListQuestions.size();
        }

        // Values from the saved bundle override the extras and the interrupted-think-time branch
        // above. Outside practice, the question is redrawn from the cached list when there is one;
        // otherwise a full list fetch goes out behind the loading overlay.
        if (savedInstanceState != null) {
            debugOutput.LogDebug(this, TAG, "savedInstanceState != null");
            currentQuestion = savedInstanceState.getInt("currentQuestion", currentQuestion);
            practiceMode = savedInstanceState.getBoolean("practiceMode", practiceMode);
            transitionFromPractice = savedInstanceState.getBoolean("transitionFromPractice", transitionFromPractice);
            thinkTimeInterrupted = savedInstanceState.getBoolean("thinkTimeInterrupted", thinkTimeInterrupted);
            interviewUuid = savedInstanceState.getString("interviewUuid", interviewUuid);
            companyName = savedInstanceState.getString("companyName", companyName);
            positionName = savedInstanceState.getString("positionName", positionName);
            outroVideoUrl = savedInstanceState.getString("outroVideoUrl", outroVideoUrl);
            companyAvatar = savedInstanceState.getString("companyAvatar", companyAvatar);
            companyUuid = savedInstanceState.getString("companyUuid", companyUuid);
            thinkTimeCapable = savedInstanceState.getBoolean("thinkTimeCapable", thinkTimeCapable);
            videoQuestionPlayed = savedInstanceState.getBoolean("videoQuestionPlayed", videoQuestionPlayed);
            if ((!practiceMode) && (!interviewComplete)) {
                if ((arrayListQuestions != null) && (arrayListQuestions.size() != 0)) {
                    displayTheQuestion(arrayListQuestions);
                    turnOnAnswerQuestionButton(this);
                } else {
                    questions.delegate = this;
                    loadingContainer.setVisibility(View.VISIBLE);
                    debugOutput.LogDebug(this, TAG, "running getQuestions arrayListQuestions empty");
                    questions.getQuestions(this, authKey, interviewUuid, true);
                }
            }
        } else {
            debugOutput.LogDebug(this, TAG, "savedInstanceState == null");
        }
    }

    /**
     * Stores the per-screen state, including the static position and mode flags, so a re-created
     * instance can rebuild the same screen in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        debugOutput.LogDebug(this, TAG, "onSaveInstanceState");
        savedInstanceState.putString("authKey", authKey);
        savedInstanceState.putInt("currentQuestion", currentQuestion);
        savedInstanceState.putBoolean("practiceMode", practiceMode);
        savedInstanceState.putBoolean("transitionFromPractice", transitionFromPractice);
        savedInstanceState.putBoolean("thinkTimeInterrupted", thinkTimeInterrupted);
        savedInstanceState.putString("interviewUuid", interviewUuid);
        savedInstanceState.putString("companyName", companyName);
        savedInstanceState.putString("positionName", positionName);
        savedInstanceState.putString("outroVideoUrl", outroVideoUrl);
        savedInstanceState.putString("companyAvatar", companyAvatar);
        savedInstanceState.putString("companyUuid", companyUuid);
        savedInstanceState.putBoolean("thinkTimeCapable", thinkTimeCapable);
        savedInstanceState.putBoolean("videoQuestionPlayed", videoQuestionPlayed);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * active is checked before any dialog is shown, so no dialog is created on a stopped activity.
     * onStop clears it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    /**
     * Lets code outside this instance switch the mode. Turning practice off also sets
     * transitionFromPractice, so the next startNewQuestion jumps to the first unfinished question
     * instead of adding one.
     */
    public static void setPracticeMode(boolean value) {
        practiceMode = value;
        if (!value)
            transitionFromPractice = true;
    }

    /**
     * Practice screen for the case without think time. It hides the question previews and practice
     * buttons, and shows an answer button that opens the recorder straight away.
     */
    private void startNonThinkTimePractice() {
        think_time_preview_container.setVisibility(View.GONE);
        takesContainer.setVisibility(View.GONE);
        timeLimitContainer.setVisibility(View.GONE);
        skipPractice.setVisibility(View.GONE);
        startPracticeButton.setVisibility(View.GONE);
        startPracticeButton.setOnClickListener(null);
        viewQuestionButton.setVisibility(View.GONE);
        practiceInfoTxtUnderTitle.setText(getResources().getString(R.string.practice_countdown_txt_nonthinktime));
        answerQuestionButton.setVisibility(View.VISIBLE);
        practiceInfoTextViewLabel.setText(R.string.practice_countdown_label_text);
        mainContainer.setGravity(Gravity.CENTER);

        answerQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startQuestion();
            }
        });
    }

    /**
     * Shows the loading overlay, then waits 600 ms on a background thread before choosing the
     * practice flow on the UI thread. With the 60 seconds set by setPracticeScreen it starts the
     * countdown; with -1 it shows the direct-answer screen. If practice mode was left during the
     * wait, nothing is started.
     */
    private void startPracticeTimer() {
        loadingContainer.setVisibility(View.VISIBLE);
        Runnable runnable = new Runnable() {
            public void run() {

                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    public void run() {

                        debugOutput.LogDebug(getApplicationContext(), TAG, "practice mode " + String.valueOf(practiceMode));
                        loadingContainer.setVisibility(View.GONE);

                        if (practiceMode) {

                            if (current_thinktime_value > -1) {
                                debugOutput.LogDebug(getApplicationContext(), TAG, "startThinkTimePractice ");
                                startThinkTime();
                            } else {
                                debugOutput.LogDebug(getApplicationContext(), TAG, "startNonThinkTimePractice ");
                                startNonThinkTimePractice();
                            }

                        }

                    }
                });

            }
        };

        new Thread(runnable).start();
    }

    /**
     * Starts the think-time countdown, ticking once per countDownInterval. Each tick writes the
     * remaining time as minutes and zero-padded seconds. When it finishes it either opens the
     * recorder or records that think time expired.
     */
    private void countDownTimerForThinkTime(long timeLeft, final long countDownInterval) {
        timerStarted = true;
        countDownTimer = new CountDownTimer(timeLeft, countDownInterval) {

            public void onTick(long thinkTimeMillis) {
                debugOutput.LogDebug(getApplicationContext(), TAG, "timer ticking ");
                // For example, 65000 ms left gives 65 seconds and 1 minute, then 5 seconds, shown
                // as "1:05". 9000 ms gives "0:09".
                long seconds = thinkTimeMillis / 1000;
                long minutes = seconds / 60;
                seconds = seconds - (minutes * 60);
                String paddedSeconds = seconds < 10 ? "0" + String.valueOf(seconds) : String.valueOf(seconds);
                String timerValue = String.valueOf(minutes) + ":" + paddedSeconds;
                count_down_time_txt.setText(timerValue);
                timerRunning = true;
            }

            // stopTimer also calls this directly after cancelling, so skipping the countdown takes
            // the same path as running out. In practice it opens the recorder unless a back press
            // caused the stop. In the interview it opens the recorder unless the user had left the
            // screen, in which case thinkTimeexpired is set for the next activityResume.
            public void onFinish() {
                timerRunning = false;
                thinkTimeRunning = false;
                progressBarRunning = false;
                if ((dialogs != null) && (dialogs.isShowing())) {
                    dialogs.dismiss();
                }
                if (practiceMode) {
                    if (!backPressed)
                        startQuestion();
                } else {
                    if (!thinkTimeInterrupted) {
                        startQuestion();
                    } else {
                        thinkTimeexpired = true;
                    }
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Sets the bar back to empty and sizes it to the current think time in seconds, matching the
     * one-step-per-second worker.
     */
    private void resetProgressBar() {
        progress = 0;
        progressBar.setProgress(0);
        progressBar.setMax(current_thinktime_value);
    }

    /**
     * Chooses what the screen shows from the static state; onResume, back handling, retries and
     * Continue all use it. With no countdown running it shows, in order of checks, the interrupted
     * screen, the practice screen, the returned-from-video state, or the next fetch. With a
     * countdown running it only rebuilds the countdown layout for the current mode.
     */
    private void activityResume() {
        debugOutput.LogDebug(this, TAG, "activityResume called practiceMode = " + practiceMode);
        questionNumber.setVisibility(View.VISIBLE);
        questionThinkTime.setVisibility(View.GONE);
        practiceTxtHolder.setVisibility(View.GONE);
        answerQuestionButton.setVisibility(View.GONE);
        backPressed = false;
        advanceQuestionCheck = false;
        practiceInfoContainerGone();
        if (!thinkTimeRunning) {
            if (thinkTimeexpired) {
                displayThinkTimeInterupted();
            } else {
                skipAndRecordNow.setVisibility(View.GONE);
                debugOutput.LogDebug(this, TAG, "prePractice");
                if (practiceMode) {
                    debugOutput.LogDebug(this, TAG, "practiceMode");
                    setPracticeScreen();
                } else {
                    debugOutput.LogDebug(this, TAG, "load question onResume, videoQuestionPlayed == " + videoQuestionPlayed);
                    // A negative index only occurs right after practice, since displayPractice
                    // sets -3 and -1. That case goes to the else branch and startNewQuestion. A
                    // normal index re-checks the current question, or restores the screen after
                    // the video.
                    if ((!practiceMode) && (currentQuestion >= 0)) {
                        if (videoQuestionPlayed) {
                            questionNumber.setVisibility(View.VISIBLE);
                            question.setVisibility(View.VISIBLE);
                            loadingContainer.setVisibility(View.GONE);
                            // With no think time, coming back from the video shows the rewatch
                            // option and the answer button. With think time, the video was the
                            // last step before recording, so startQuestion runs at once.
                            if (current_thinktime_value == -1) {
                                rewatch_video_question_container.setVisibility(View.VISIBLE);
                                think_time_preview_container.setVisibility(View.GONE);
                                takesContainer.setVisibility(View.GONE);
                                startPracticeButton.setVisibility(View.GONE);
                                startPracticeButton.setOnClickListener(null);
                                viewQuestionButton.setVisibility(View.GONE);
                                answerQuestionButton.setVisibility(View.VISIBLE);
                                question.setVisibility(View.VISIBLE);
                                questionNumber.setVisibility(View.VISIBLE);
                                timeLimitContainer.setVisibility(View.GONE);
                                mainContainer.setGravity(Gravity.CENTER);
                            } else {
                                mainContainer.setGravity(Gravity.TOP);
                                rewatch_video_question_container.setVisibility(View.GONE);
                                startQuestion();
                            }
                        } else {
                            advanceQuestionIfCompleted();
                        }
                    } else {
                        debugOutput.LogDebug(this, TAG, "load question");
                        if (currentQuestion < totalQuestions) {
                            debugOutput.LogDebug(this, TAG, "currentQuestion:" + currentQuestion + "<totalQuestions:" + totalQuestions + " activityresume");
                            loadingContainer.setVisibility(View.VISIBLE);
                            debugOutput.LogDebug(this, TAG, "startNewQuestion");
                            mainContainer.setGravity(Gravity.TOP);
                            startNewQuestion();
                        }
                    }
                }
            }
        } else {
            // After a rotation the new instance's bar has the default maximum. The maximum and the
            // running progress are set again so the bar continues where the worker left it.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                progressBar.setMax(current_thinktime_value);
                progressBar.setProgress(progress);
            }
            if (practiceMode) {
                practiceModeThinkTimeLayoutEnable();
                mainContainer.setGravity(Gravity.TOP);
            } else {
                debugOutput.LogDebug(this, TAG, "if think time running and not practice mode");
                // The countdown is still running, so the user came back in time. The interrupted
                // flag set by onPause is cleared, and when the countdown ends it will record
                // normally.
                thinkTimeInterrupted = false;
                removeQuestionInformationLayouts();
                interviewModeThinkTimeLayoutEnable();
                mainContainer.setGravity(Gravity.TOP);
                questionNumber.findViewById(R.id.question_number).setVisibility(View.VISIBLE);
                questionNumber.setText(questionNumberString);
                questionThinkTime.setVisibility(View.VISIBLE);
                questionThinkTime.setText(currentQuestionText);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        debugOutput.LogDebug(this, TAG, "onResume advanceQuestionCheck = " + advanceQuestionCheck + " setting to false");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activityResume();
    }

    /**
     * Saves the position for the next onCreate and dismisses any open dialog, since active becomes
     * false in onStop and dialogs are not reshown.
     */
    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        practiceModeTemp = practiceMode;
        if ((dialogs != null) && (dialogs.isShowing())) {
            dialogs.dismiss();
        }
        // The paused snapshot keeps the current position only when the activity is paused without a
        // back press. A back press resets it to 0.
        if (!backPressed) {
            appPaused = true;
            debugOutput.LogDebug(this, TAG, "pausedCurrentQuestion=" + currentQuestion+"  totalQuestions:"+totalQuestions+" onPause");
            pausedCurrentQuestion = currentQuestion;
            pausedTotalQuestions = totalQuestions;
        } else {
            appPaused = false;
            debugOutput.LogDebug(this, TAG, "pausedCurrentQuestion=0 onPause");
            pausedCurrentQuestion = 0;
            pausedTotalQuestions = 0;
        }
        // An interview countdown that is still running when the screen is left without a back
        // press counts as interrupted. The temps are only overwritten when totalQuestions is
        // non-zero, so a reset count does not replace a valid saved position.
        if ((thinkTimeRunning) && (!backPressed) && (!practiceMode)) {
            if (totalQuestions != 0) {
                debugOutput.LogDebug(this, TAG, "currentQuestionTemp=" + currentQuestion+"  totalQuestions:"+totalQuestions+" onPause");
                currentQuestionTemp = currentQuestion;
                totalQuestionTemp = totalQuestions;
            }
            thinkTimeInterrupted = true;
        } else {
            thinkTimeInterrupted = false;
        }
    }

    /**
     * Clears active, so dialogs requested after this point are logged instead of shown. appPaused
     * follows the back-press flag.
     */
    @Override
    protected void onStop() {
        super.onStop();
        active = false;
        if (backPressed) {
            appPaused = false;
        } else {
            appPaused = true;
        }
    }

    /**
     * Practice shows a 60-second think time with 1 take when the interview supports think time.
     * Otherwise it passes -1 for both, which displayPractice shows as "Unlimited".
     */
    private void setPracticeScreen() {
        loadingContainer.setVisibility(View.GONE);
        if (thinkTimeCapable) {
            displayPractice(60, 1);
        } else {
            displayPractice(-1, -1);
        }
    }

    /**
     * Leaves practice if needed and moves to the next question. After practice it jumps to the
     * first unfinished question; otherwise it adds one to currentQuestion. Reaching totalQuestions
     * opens the outro. A fresh copy of the question is then fetched, and getQuestionComplete shows
     * it. Nothing happens while a fetch is pending or when the video question was just played.
     */
    private void startNewQuestion() {
        skipPractice.setVisibility(View.GONE);
        if (practiceMode) {
            practiceMode = false;
            transitionFromPractice = true;
        }
        actionBarTextView.setText("Interview");
        resetProgressBar();
        mainContainer.setGravity(Gravity.TOP);
        loadingContainer.setVisibility(View.VISIBLE);
        questionNumber.setVisibility(View.GONE);
        if (!videoQuestionPlayed) {
            questionNumber.setVisibility(View.VISIBLE);
            question.setVisibility(View.GONE);
            rewatch_video_question_container.setVisibility(View.GONE);
            if ((arrayListQuestions != null) && (arrayListQuestions.size() != 0)) {
                debugOutput.LogDebug(this, TAG, "advanceQuestionCheck = " + advanceQuestionCheck);
                if ((!practiceMode) && (!advanceQuestionCheck)) {
                    // Example after practice: completed flags [true, false, true] make
                    // skipCompletedQuestions set index 1. Later calls add one each time instead.
                    if (transitionFromPractice) {
                        transitionFromPractice = false;
                        skipCompletedQuestions();
                        totalQuestions = arrayListQuestions.size();
                    } else {
                        currentQuestion++;
                    }
                    if (currentQuestion == totalQuestions) {
                        finishInterview();
                    }
                    final String questionUuid = arrayListQuestions.get(currentQuestion).uuid;
                    // Set before the request goes out, so any further call to this method or
                    // advanceQuestionIfCompleted waits until the reply clears it.
                    advanceQuestionCheck = true;
                    debugOutput.LogDebug(this, TAG, "advanceQuestionCheck false, so checking now");
                    questionModel.getQuestion(this, authKey, interviewUuid, questionUuid, "");
                } else {
                    debugOutput.LogDebug(this, TAG, "advanceQuestionCheck == true so not checking");
                }
            } else {
                // No list is cached yet, so the whole list is requested. getQuestionsComplete then
                // positions the index and draws the question.
                questions.delegate = this;
                debugOutput.LogDebug(this, TAG, "running getQuestions arrayListQuestions empty");
                questions.getQuestions(this, authKey, interviewUuid, false);
            }
        }
    }

    private void outputBundleInfo(Bundle bundle) {
        debugOutput.debugBundle(this, TAG, bundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_empty, menu);
        return true;
    }

    /**
     * The platform home button follows the same back rules as the hardware back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                backPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Cancels the countdown, then calls its onFinish directly so the usual finish path runs: the
     * dialog is dismissed and the recorder may open. It then resets the countdown flags, clears
     * the label and empties the bar. The timer is read and nulled on the UI thread only.
     */
    private void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
            countDownTimer = null;
        }
        timerStarted = false;
        thinkTimeRunning = false;
        progressBarRunning = false;
        count_down_time_txt.setText("");
        resetProgressBar();
    }

    /**
     * Saves the position and the uuid of a question whose think time was lost, and marks it
     * expired, so activityResume shows the interrupted screen for it.
     */
    private void setThinkTimeInterruptedVariables() {
        thinkTimeexpired = true;
        debugOutput.LogDebug(this, TAG, "currentQuestionTemp=" + currentQuestion+" totalQuestions:"+totalQuestions+ " setThinkTimeInterruptedVariables");
        currentQuestionTemp = currentQuestion;
        totalQuestionTemp = totalQuestions;
        questionUuidTemp = questionUuid;
    }

    /**
     * Swaps the question view for the interrupted screen and restores the index, count and uuid
     * from the saved temps. Continue marks the question skipped on the server, and
     * setQuestionSkipped then moves on through continueAfterThinkTimeBreak.
     */
    private void displayThinkTimeInterupted() {
        scrollViewContainer.setVisibility(View.GONE);
        thinkTimeInterruptedContainer.setVisibility(View.VISIBLE);
        debugOutput.LogDebug(this, TAG, "currentQuestion:" + currentQuestion + " from Temp=" + currentQuestionTemp + " totalQuestions:" + totalQuestions+ " displayThinkTimeInt");
        currentQuestion = currentQuestionTemp;
        debugOutput.LogDebug(this, TAG, "currentQuestion:" + currentQuestion + " from Temp complete totalQuestions:" + totalQuestions+ " displayThinkTimeInt");
        debugOutput.LogDebug(this, TAG, "totalQuestions:" + totalQuestions+ " displayThinkTimeInterrupted before");
        totalQuestions = totalQuestionTemp;
        debugOutput.LogDebug(this, TAG, "totalQuestions:" + totalQuestions+ " displayThinkTimeInterrupted after");
        debugOutput.LogDebug(this, TAG, "currentQuestion:" + currentQuestion+"<totalQuestions:"+totalQuestions+" displaythinkTimeInterrupted");
        questionUuid = questionUuidTemp;
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingContainer.setVisibility(View.VISIBLE);
                markQuestionSkipped();
            }
        });
    }

    /**
     * Runs after the server has accepted the skip. It clears every think-time flag and shows the
     * main view again. In the interview it fetches the next question; startNewQuestion adds one to
     * the index unless practice was just left.
     */
    private void continueAfterThinkTimeBreak() {
        scrollViewContainer.setVisibility(View.VISIBLE);
        thinkTimeInterruptedContainer.setVisibility(View.GONE);
        timerStarted = false;
        thinkTimeRunning = false;
        progressBarRunning = false;
        thinkTimeInterrupted = false;
        skipAndRecordNow.setVisibility(View.GONE);
        thinkTimeexpired = false;
        videoQuestionPlayed = false;
        if (practiceMode) {
            activityResume();
        } else {
            loadingContainer.setVisibility(View.VISIBLE);
            if (currentQuestion < totalQuestions) {
                debugOutput.LogDebug(this, TAG, "currentQuestion:" + currentQuestion + "<totalQuestions:" + totalQuestions + " calling startNewQuestion on continueAfterThinkTimeBreak");
                startNewQuestion();
            }
        }
    }

    /**
     * When questionUuid was lost, for example in a re-created instance, the saved questionUuidTemp
     * is sent instead. The result arrives in setQuestionSkipped or setQuestionSkippedFailed.
     */
    private void markQuestionSkipped() {
        debugOutput.LogDebug(this, TAG, "markQuestionSkipped interviewUuid: " + interviewUuid);
        debugOutput.LogDebug(this, TAG, "markQuestionSkipped questionUuid: " + questionUuid);
        if (questionUuid!=null){
            mQuestionSkipped.delegate = this;
            mQuestionSkipped.setQuestionSkipped(this, authKey, interviewUuid, questionUuid);
        }else{
            questionUuid = questionUuidTemp;
            mQuestionSkipped.delegate = this;
            mQuestionSkipped.setQuestionSkipped(this, authKey, interviewUuid, questionUuid);
        }

    }

    /**
     * Back handling depends on the screen. During interview think time it is ignored. During
     * practice think time it cancels the countdown without recording. On an interview question it
     * returns to the practice screen. On the interrupted screen it acts like Continue. From the
     * practice intro it leaves the activity after zeroing the static position.
     */
    private void backPressed() {
        Log.d(TAG, "backPressed");
        if (!thinkTimeRunning) {
            if (!practiceMode) {
                // A visible question text or rewatch panel means the user is on a question. Going
                // back returns to practice, and clears videoQuestionPlayed so the next resume does
                // not open the recorder.
                if (question.isShown()) {
                    practiceMode = true;
                    backPressed = true;
                    loadingContainer.setVisibility(View.VISIBLE);
                    if (rewatch_video_question_container.isShown()) {
                        videoQuestionPlayed = false;
                    }
                    activityResume();

                } else if (thinkTimeInterruptedContainer.isShown()) {
                    backPressed = true;
                    markQuestionSkipped();
                } else {
                    think_time_question_preview.setVisibility(View.GONE);
                    questionNumber.setVisibility(View.GONE);
                    think_time_preview_container.setVisibility(View.GONE);
                    takesContainer.setVisibility(View.GONE);
                    timeLimitContainer.setVisibility(View.GONE);
                    loadingContainer.setVisibility(View.VISIBLE);
                    debugOutput.LogDebug(this, TAG, "pausedCurrentQuestion=0 question not shown backPressed" );
                    pausedCurrentQuestion = 0;
                    pausedTotalQuestions =0;
                    practiceMode = true;
                    backPressed = true;
                    activityResume();
                }
            } else {
                // All three visible means the direct-answer practice screen from
                // startNonThinkTimePractice. Back returns to the practice intro instead of
                // leaving.
                if ((practiceInfoTextViewLabel.isShown()) && (practiceInfoTxtUnderTitle.isShown()) && (answerQuestionButton.isShown())) {
                    answerQuestionButton.setVisibility(View.GONE);
                    loadingContainer.setVisibility(View.VISIBLE);
                    backPressed = true;
                    activityResume();
                } else {
                    // Leaving the screen entirely. The static position, count and interrupted flag
                    // are reset so the next launch of this interview does not resume a stale
                    // index.
                    backPressed = true;
                    debugOutput.LogDebug(this, TAG, "pausedCurrentQuestion=0 practice !answerQuestionButton.isShown() backPressed");
                    pausedCurrentQuestion = 0;
                    pausedTotalQuestions =0;
                    currentQuestion = 0;
                    totalQuestions = 0;
                    debugOutput.LogDebug(this, TAG, "currentQuestion:" + currentQuestion + ",totalQuestions:" + totalQuestions + " reset both to zero onBackPressed strangely");
                    practiceMode = true;
                    thinkTimeInterrupted = false;
                    super.onBackPressed();
                }
            }
        } else {
            // Only practice think time can be cancelled. backPressed is set before stopTimer, so
            // the onFinish it triggers does not open the recorder.
            if (practiceMode) {
                resetProgressBar();
                backPressed = true;
                loadingContainer.setVisibility(View.VISIBLE);
                stopTimer();
                progressBarRunning = false;
                progress = 0;
                countDownTimer = null;
                activityResume();
            }
        }
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    /**
     * Tells the server the question was opened. The callbacks only log, so the flow does not wait
     * for the reply.
     */
    private void markQuestionStarted() {
        debugOutput.LogDebug(this, TAG, "markQuestionStarted interviewUuid: " + interviewUuid);
        debugOutput.LogDebug(this, TAG, "markQuestionStarted questionUuid: " + questionUuid);
        mQuestionStarted.delegate = this;
        mQuestionStarted.setQuestionStarted(JobSeekerInterviewQuestionActivity.this, authKey, interviewUuid, questionUuid);
    }

    /**
     * Calling findViewById on a view with a matching id returns that view itself. Both practice
     * buttons are therefore given this activity as click listener and made visible.
     */
    private void practiceButtonsEnabled() {
        View view = startPracticeButton.findViewById(R.id.practiceButton);
        view.setOnClickListener(this);
        view = skipPractice.findViewById(R.id.skipPracticeVideoMenuBtn);
        view.setOnClickListener(this);
        view = startPracticeButton.findViewById(R.id.practiceButton);
        view.setVisibility(View.VISIBLE);
        view = skipPractice.findViewById(R.id.skipPracticeVideoMenuBtn);
        view.setVisibility(View.VISIBLE);
    }

    private void practiceInfoContainerVisible() {
        practiceInfoTextViewLabel.setVisibility(View.VISIBLE);
        practiceInfoTxtUnderTitle.setVisibility(View.VISIBLE);

    }

    private void practiceInfoContainerGone() {
        practiceInfoTextViewLabel.setVisibility(View.GONE);
        practiceInfoTxtUnderTitle.setVisibility(View.GONE);

    }

    /**
     * Fills the practice screen with fixed values: a 60-second answer limit (60000 ms, shown as "1
     * minute"), the given think time and takes, and "practice" placeholders for the question
     * fields. A think time of 60 shows "1 minute", and -1 shows "Unlimited". One take shows " 1 "
     * plus the singular word.
     */
    private void displayPractice(int thinkTime, int remainingTakes) {
        countDownTimer = null;
        countdown_container.setVisibility(View.GONE);
        actionBarTextView.setText("Practice");
        current_thinktime_value = thinkTime;
        timeLimit = 60;
        timeLimit = (timeLimit * 1000);
        this.remainingTakes = remainingTakes;
        questionNumber.setVisibility(View.GONE);
        question.setVisibility(View.GONE);
        practiceInfoContainerVisible();
        practiceInfoTextViewLabel.setText(getResources().getString(R.string.practice_info_label));
        practiceInfoTxtUnderTitle.setText(getResources().getString(R.string.practice_info_txt));
        viewQuestionButton.setVisibility(View.GONE);
        takesContainer.setVisibility(View.VISIBLE);
        timeLimitContainer.setVisibility(View.VISIBLE);
        practiceButtonsEnabled();

        if (thinkTime > -1) {
            String practiceThinkTime = displayDuration(current_thinktime_value * 1000);
            think_time_preview_container.setVisibility(View.VISIBLE);
            think_time_txt.setText(practiceThinkTime);
        } else {
            if (thinkTime == -1) {
                think_time_preview_container.setVisibility(View.VISIBLE);
                think_time_txt.setText("Unlimited");
            }
        }
        if (remainingTakes == -1) {
            numberOfTakesAmount.setText("Unlimited");
        } else {
            String displayTakes = " " + Integer.toString(remainingTakes) + " " + getTimesOrTime(remainingTakes);
            numberOfTakesAmount.setText(displayTakes);
        }

        // After an interrupted interview the real position is kept, so leaving practice later
        // returns to it. Otherwise the index and count are set to the negative values that
        // activityResume sends on to startNewQuestion.
        if(thinkTimeInterrupted) {
            debugOutput.LogDebug(this, TAG, "practice mode think time interrupted setting question counts currQ="+currentQuestionTemp+"/totalQ="+totalQuestionTemp);
            totalQuestions = totalQuestionTemp;
            debugOutput.LogDebug(this, TAG, "currentQuestion:" + currentQuestion + " from Temp=" + currentQuestionTemp + " totalQuestions:" + totalQuestions+ " displayPractice");
            currentQuestion = currentQuestionTemp;
            debugOutput.LogDebug(this, TAG, "currentQuestion:" + currentQuestion + " from Temp complete totalQuestions:" + totalQuestions+ " displayPractice");
        }else {
            totalQuestions = -1;
            currentQuestion = -3;
        }

        questionUuid = "practice";
        completedTakes = 0;
        videoQuestion = null;
        startedAt = "practice";
        mainContainer.setGravity(Gravity.TOP);
        displayTimeLimit = displayDuration(timeLimit);
        timeLimitAmount.setText(displayTimeLimit);
    }

    /**
     * Draws question currentQuestion from the list: think-time preview, takes, time limit and the
     * view button. It does nothing while a countdown runs. An index equal to the count opens the
     * outro instead.
     */
    private void displayTheQuestion(final ArrayList<QuestionsModel> questionsModel) {
        practiceInfoTxtUnderTitle.setVisibility(View.GONE);
        resetProgressBar();
        if (!thinkTimeRunning) {
            startPracticeButton.setVisibility(View.GONE);
            startPracticeButton.setOnClickListener(null);
            if (currentQuestion == totalQuestions) {
                finishInterview();
            } else {
                String timerDisplay = handleThinkTime(questionsModel);
                questionUuid = questionsModel.get(currentQuestion).uuid;
                questionUuidTemp = questionUuid;
                remainingTakes = questionsModel.get(currentQuestion).takes.remaining;
                debugOutput.LogDebug(this, TAG, "remainingTakes = " + remainingTakes);
                completedTakes = questionsModel.get(currentQuestion).takes.completed;
                videoQuestion = questionsModel.get(currentQuestion).video_question;
                startedAt = questionsModel.get(currentQuestion).started_at;
                currentQuestionText = questionsModel.get(currentQuestion).text;
                boolean completed = questionsModel.get(currentQuestion).completed;
                // A question with think time that the server lists as started but not completed
                // had its countdown lost. It is handled as expired, and activityResume shows the
                // interrupted screen over the views filled below.
                if ((current_thinktime_value > -1) && (startedAt != null) && (!completed)) {
                    setThinkTimeInterruptedVariables();
                    activityResume();
                }
                rewatch_video_question_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (videoQuestionAvailable) {
                            playFullScreenVideoQuestion();
                        }
                    }
                });
                checkIfVideoQuestionAvailable(current_thinktime_value);
                viewQuestionButton.setText(getResources().getString(R.string.view_question));
                viewQuestionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With think time, the question is only revealed after a confirmation,
                        // because the countdown starts at once. Without think time, the question
                        // is marked started and the video is played or the text is shown with the
                        // answer button.
                        if (current_thinktime_value > -1) {
                            readyToViewQuestionDialog(getResources().getString(R.string.ready_to_answer), questionsModel);
                        } else {
                            markQuestionStarted();
                            think_time_preview_container.setVisibility(View.GONE);
                            takesContainer.setVisibility(View.GONE);
                            timeLimitContainer.setVisibility(View.GONE);
                            think_time_question_preview.setVisibility(View.GONE);
                            if (videoQuestionAvailable) {
                                debugOutput.LogDebug(activity, TAG, "displayTheQuestion playFullScreenVideoQuestion");
                                playFullScreenVideoQuestion();
                            } else {
                                question.setText(questionsModel.get(currentQuestion).text);
                                question.setTypeface(null, Typeface.NORMAL);
                                question.setVisibility(View.VISIBLE);
                                questionNumber.setVisibility(View.VISIBLE);
                                answerQuestionButton.setVisibility(View.VISIBLE);
                                viewQuestionButton.setVisibility(View.GONE);
                                unlimitedTakesContainer.setVisibility(View.GONE);
                                think_time_preview_container.setVisibility(View.GONE);
                                takesContainer.setVisibility(View.GONE);
                                timeLimitContainer.setVisibility(View.GONE);
                                mainContainer.setGravity(Gravity.CENTER);
                                turnOnAnswerQuestionButton(activity);
                            }
                        }
                    }
                });

                answerQuestionButton.setVisibility(View.GONE);
                viewQuestionButton.setVisibility(View.VISIBLE);
                debugOutput.LogDebug(this, TAG, "currentQuestion: " + currentQuestion + "<totalQuestions:" + totalQuestions + " displayTheQuestion");
                // One-based number for display. For example, index 2 in a list of 5 gives 3 and 5,
                // placed around the two string resources.
                displayQuestion = currentQuestion + 1;
                calculateDisplayTimeLimit(questionsModel);
                String questionNumberText = getApplicationContext().getResources().getString(R.string.question_space) + displayQuestion + getApplicationContext().getResources().getString(R.string.space_of_space) + totalQuestions;
                questionNumberString = questionNumberText;
                questionNumber.setText(questionNumberText);
                question.setText(questionsModel.get(currentQuestion).text);
                question.setTypeface(null, Typeface.NORMAL);
                timeLimitAmount.setText(displayTimeLimit);
                int displayTakes = questionsModel.get(currentQuestion).takes.remaining;
                boolean completedQuestion = questionsModel.get(currentQuestion).completed;
                debugOutput.LogDebug(this, TAG, "displayTakes = " + displayTakes);
                // Takes remaining: -1 shows "Unlimited", 0 shows the answer button and hides the
                // question text, and any other count shows the count with a singular or plural
                // word.
                if (displayTakes == -1) {
                    if (!completedQuestion) {
                        takesContainer.setVisibility(View.VISIBLE);
                        timeLimitContainer.setVisibility(View.VISIBLE);
                        numberOfTakesAmount.setText("Unlimited");
                        zeroTakesContainer.setVisibility(View.GONE);
                        think_time_preview_container.setVisibility(View.VISIBLE);
                        think_time_txt.setText("Unlimited");
                    } else {
                        loadingContainer.setVisibility(View.VISIBLE);
                    }
                } else if (displayTakes == 0) {
                    if (!completedQuestion) {
                        timeLimitContainer.setVisibility(View.VISIBLE);
                        takesContainer.setVisibility(View.VISIBLE);
                        String displayTakesData = " " + Integer.toString(displayTakes) + " " + getTimesOrTime(displayTakes);
                        numberOfTakesAmount.setText(displayTakesData);
                        unlimitedTakesContainer.setVisibility(View.GONE);
                        zeroTakesContainer.setVisibility(View.GONE);
                        viewQuestionButton.setVisibility(View.GONE);
                        startPracticeButton.setVisibility(View.GONE);
                        answerQuestionButton.setVisibility(View.VISIBLE);
                        question.setVisibility(View.GONE);
                    } else {
                        loadingContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!completedQuestion) {
                        timeLimitContainer.setVisibility(View.VISIBLE);
                        takesContainer.setVisibility(View.VISIBLE);
                        unlimitedTakesContainer.setVisibility(View.GONE);
                        zeroTakesContainer.setVisibility(View.GONE);
                        String displayTakesData = " " + Integer.toString(displayTakes) + " " + getTimesOrTime(displayTakes);
                        numberOfTakesAmount.setText(displayTakesData);
                        think_time_preview_container.setVisibility(View.VISIBLE);
                        // handleThinkTime's text is only used for a real think time. For -1 it
                        // would format to " -1 seconds", so the unlimited resource string is used
                        // instead.
                        if (current_thinktime_value > -1) {
                            think_time_txt.setText(timerDisplay);
                        }
                        if (current_thinktime_value == -1) {
                            think_time_txt.setText(R.string.think_time_unlimited_text);
                        }
                    } else {
                        loadingContainer.setVisibility(View.VISIBLE);
                    }
                }
                questionText = questionsModel.get(currentQuestion).text;
                loadingContainer.setVisibility(View.GONE);

            }
        }
    }


    /**
     * Fetches the current question again without moving the index. getQuestionComplete then moves
     * on if the server reports it completed, or redraws it otherwise. With no cached list it
     * fetches the full list.
     */
    private void advanceQuestionIfCompleted() {
        if (currentQuestion < totalQuestions) {
            debugOutput.LogDebug(this, TAG, " advanceQuestionCheck :" + advanceQuestionCheck);
            if (!advanceQuestionCheck) {
                if ((arrayListQuestions != null) && (arrayListQuestions.size() != 0)) {
                    advanceQuestionCheck = true;
                    String questionUuid = arrayListQuestions.get(currentQuestion).uuid;
                    questionModel.getQuestion(this, authKey, interviewUuid, questionUuid, "");
                } else {
                    questions.delegate = this;
                    debugOutput.LogDebug(this, TAG, "running getQuestions arrayListQuestions empty");
                    questions.getQuestions(this, authKey, interviewUuid, false);
                }
            }
        }
    }

    /**
     * Sets the think time from the current question, and sets totalQuestions from the list size.
     * It fills the preview line with the one-based question number and the matching resource text,
     * and returns the think time as readable text. Integer.parseInt throws if think_time is not a
     * number.
     */
    private String handleThinkTime(ArrayList<QuestionsModel> questionsModel) {
        countDownTimer = null;
        String thinkTime = "";
        countdown_container.setVisibility(View.GONE);
        totalQuestions = questionsModel.size();
        current_thinktime_value = Integer.parseInt(questionsModel.get(currentQuestion).think_time);
        if (current_thinktime_value > -1) {
            think_time_question_preview.setVisibility(View.VISIBLE);
            String questionWithNumber = "Question " + String.valueOf(currentQuestion + 1);
            String displayThinkTimeInfo = questionWithNumber + " " + getResources().getString(R.string.think_time_info_txt);
            think_time_question_preview.setText(displayThinkTimeInfo);
        } else {
            think_time_question_preview.setVisibility(View.VISIBLE);
            String questionWithNumber = "Question " + String.valueOf(currentQuestion + 1);
            String displayThinkTimeInfo = questionWithNumber + " " + getResources().getString(R.string.unlimited_thinktime_question);
            think_time_question_preview.setText(displayThinkTimeInfo);
        }
        thinkTime = displayDuration(current_thinktime_value * 1000);
        practiceInfoContainerGone();
        return thinkTime;
    }

    /**
     * Opens the outro with the interview details, using an empty URL when there is no outro video.
     * It then resets the index and marks the interview complete, so late getQuestionComplete
     * replies are ignored before finish.
     */
    private void finishInterview() {
        debugOutput.LogDebug(this, TAG, "currentQuestion == totalQuestions returning outro");
        Intent intent = new Intent(JobSeekerInterviewQuestionActivity.this, JobSeekerInterviewOutroActivity.class);
        intent.putExtra("authKey", authKey);
        intent.putExtra("interviewUuid", interviewUuid);
        intent.putExtra("companyUuid", companyUuid);
        intent.putExtra("companyAvatar", companyAvatar);
        intent.putExtra("companyName", companyName);
        intent.putExtra("positionName", positionName);
        if (outroVideoUrl != null) {
            intent.putExtra("outroVideoUrl", outroVideoUrl);
        } else {
            intent.putExtra("outroVideoUrl", "");
        }
        debugOutput.LogDebug(this, TAG, "outro set to:" + outroVideoUrl);
        startActivity(intent);
        currentQuestion = 0;
        interviewComplete = true;
        finish();
    }

    /**
     * A video question counts as available only when it has an mp4 source. With think time, the
     * view button is the only way forward, since the countdown follows playback.
     */
    private void checkIfVideoQuestionAvailable(int thinkTime) {
        if ((videoQuestion != null) && (videoQuestion.sources != null) && (videoQuestion.sources.mp4 != null)) {
            videoQuestionAvailable = true;
            if (thinkTime > -1) {
                answerQuestionButton.setVisibility(View.GONE);
                viewQuestionButton.setVisibility(View.VISIBLE);
                startPracticeButton.setVisibility(View.GONE);
                startPracticeButton.setOnClickListener(null);
            }
        } else {
            videoQuestionAvailable = false;
            viewQuestionButton.setVisibility(View.VISIBLE);
            startPracticeButton.setVisibility(View.GONE);
            startPracticeButton.setOnClickListener(null);
        }
    }

    /**
     * Opens the full-screen player with the mp4 path, and tells it whether think time follows.
     * Setting videoQuestionPlayed first lets activityResume pick the right screen on return.
     * setPlayBackCompleted is where the flow continues.
     */
    private void playFullScreenVideoQuestion() {
        loadingContainer.setVisibility(View.VISIBLE);
        debugOutput.LogDebug(this, TAG, "playRecording");
        debugOutput.LogDebug(this, TAG, "playing videoQuestion:" + videoQuestion);
        VideoPlayerLocal.delegate = this;
        final Intent intent = new Intent(activity, videoPlayerLocal.getClass());
        if ((videoQuestion != null) && (videoQuestion.sources != null)) {
            if (videoQuestion.sources.mp4 != null) {
                debugOutput.LogDebug(this, TAG, "put extra questionUuid");
                if (current_thinktime_value > -1) {
                    intent.putExtra("think_time_enabled", true);
                } else {
                    intent.putExtra("think_time_enabled", false);
                }
                intent.putExtra("path", videoQuestion.sources.mp4);
            }
            videoQuestionPlayed = true;
            startActivity(intent);
        } else {
            debugOutput.LogDebug(this, TAG, "playFullScreenVideoQuestion videoQuestion is null, not playing");
        }
    }

    /**
     * Starts the countdown and the progress worker only when neither is running, so repeated calls
     * do not create parallel timers.
     */
    private void progressBarUpdate() {
        question.setVisibility(View.GONE);
        if ((!timerStarted) && (!progressBarRunning)) {
            countDownTimerForThinkTime((current_thinktime_value * 1000), 1000);
            drawProgressBar();
        }
    }

    private void skipBtnPopup(String message) {
        TextView messageTxt = new TextView(this);
        messageTxt.setText(message);
        messageTxt.setPadding(40, 20, 40, 20);
        messageTxt.setGravity(Gravity.LEFT);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView titleTxt = new TextView(this);
        titleTxt.setText(getResources().getString(R.string.are_you_sure_title));
        titleTxt.setPadding(40, 40, 40, 40);
        titleTxt.setGravity(Gravity.LEFT);
        // No leaves the countdown running. Yes stops it through stopTimer, whose onFinish opens
        // the recorder early.
        builder.setView(messageTxt).setCancelable(false).setCustomTitle(titleTxt).setNegativeButton("No", (dialog, id) -> {
            doNothingRun();
        }).setPositiveButton("Yes", (dialog, id) -> {
                    stopTimer();
                }

        );
        dialogs = builder.create();
        if (active) {
            dialogs.show();
        } else {
            debugOutput.LogDebug(this, TAG, "Activity is not active");
        }
    }

    /**
     * Starts a background thread that moves the bar forward one step per second, up to one step
     * below the think time (60 seconds gives at most 59 steps). It stops as soon as
     * progressBarRunning is cleared, then sets the bar back to zero on the UI thread.
     */
    private void drawProgressBar() {
        progressBarRunning = true;
        progressBar.setVisibility(View.VISIBLE);
        final int mCurrentThinkTimeValue = current_thinktime_value;
        progressBar.setMax(mCurrentThinkTimeValue);
        if (progressBarHandler != null) {
            progressBarHandler = null;
        }
        progressBarHandler = new ProgressBarHandler();
        Thread runnable = new Thread(() -> {
            for (int i = 1; i < mCurrentThinkTimeValue; i++) {
                progress++;
                if (!progressBarRunning) {
                    progressBarHandler = null;
                    Thread.interrupted();
                    Runnable sleeper = () -> {
                        try {
                            Thread.sleep((current_thinktime_value * 1000) + 10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    };
                    new Thread(sleeper).start();
                    break;
                }
                if ((progressBarHandler != null) && (progressBarRunning)) {
                    Message message = progressBarHandler.obtainMessage();
                    progressBarHandler.handleProgressBar(message);
                } else {
                    Thread.interrupted();
                    break;
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            runOnUiThread(() -> progressBar.setProgress(0));
        });
        runnable.start();
    }

    @Override
    public void setQuestionStarted(String result) {
        debugOutput.LogDebug(this, TAG, "setQuestionStarted result:" + result);

    }

    @Override
    public void setQuestionStartedFailed() {
        debugOutput.LogDebug(this, TAG, "setQuestionStartedFailed");

    }

    /**
     * Only an expired think-time question moves the flow on after the server accepts the skip.
     */
    @Override
    public void setQuestionSkipped() {
        debugOutput.LogDebug(this, TAG, "setQuestionSkipped");
        if (thinkTimeexpired) {
            continueAfterThinkTimeBreak();
        }
    }

    @Override
    public void setQuestionSkippedFailed() {
        debugOutput.LogDebug(this, TAG, "setQuestionSkippedFailed");
        // The interrupted screen stays, so Continue can send the skip again.
        loadingContainer.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), R.string.whoopsie, Toast.LENGTH_SHORT).show();

    }

    /**
     * After the question video, a think-time question starts its countdown on the UI thread.
     * Otherwise the answer button is enabled, and videoQuestionPlayed stays set so activityResume
     * shows the answer state.
     */
    @Override
    public void setPlayBackCompleted() {
        loadingContainer.setVisibility(View.GONE);
        if (current_thinktime_value > -1) {
            runOnUiThread(() -> startThinkTime());
        } else {
            turnOnAnswerQuestionButton(this);
            videoQuestionPlayed = true;
        }
    }

    /**
     * Writes the system auto-rotate setting, which needs the platform's write-settings permission.
     */
    public static void setAutoOrientationEnabled(Context context, boolean enabled) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
    }

    private void removeQuestionInformationLayouts() {
        viewQuestionButton.setVisibility(View.GONE);
        startPracticeButton.setVisibility(View.GONE);
        startPracticeButton.setOnClickListener(null);
        think_time_preview_container.setVisibility(View.GONE);
        think_time_question_preview.setVisibility(View.GONE);
        skipPractice.setVisibility(View.GONE);
        takesContainer.setVisibility(View.GONE);
        timeLimitContainer.setVisibility(View.GONE);
        zeroTakesContainer.setVisibility(View.GONE);
    }

    private void practiceModeThinkTimeLayoutEnable() {
        question.setVisibility(View.GONE);
        questionNumber.setVisibility(View.GONE);
        practiceInfoTextViewLabel.setVisibility(View.VISIBLE);
        countdown_container.setVisibility(View.VISIBLE);
        practiceTxtHolder.setVisibility(View.VISIBLE);
        skipAndRecordNow.setVisibility(View.VISIBLE);
        skipAndRecordNow.setOnClickListener(this);
        practiceInfoTxtUnderTitle.setVisibility(View.GONE);
        questionNumber.setVisibility(View.GONE);
        question.setVisibility(View.GONE);
        questionThinkTime.setVisibility(View.GONE);
        practiceInfoTextViewLabel.setText(getResources().getString(R.string.practice_countdown_label_text));
    }

    private void interviewModeThinkTimeLayoutEnable() {
        question.setVisibility(View.GONE);
        question.setTypeface(null, Typeface.NORMAL);
        questionNumber.setVisibility(View.VISIBLE);
        countdown_container.setVisibility(View.VISIBLE);
        skipAndRecordNow.setVisibility(View.VISIBLE);
        skipAndRecordNow.setOnClickListener(this);
    }

    /**
     * Hides the question details and starts the countdown with the layout for the current mode. If
     * a timer, countdown or progress worker is already active, only the visibility changes above
     * are applied.
     */
    private void startThinkTime() {
        questionNumber.setVisibility(View.VISIBLE);
        practiceInfoTxtUnderTitle.setVisibility(View.GONE);
        question.setVisibility(View.GONE);
        questionThinkTime.setVisibility(View.VISIBLE);
        debugOutput.LogDebug(this, TAG, "start ThinkTime " + interviewUuid);
        mainContainer.setGravity(Gravity.TOP);
        if ((timerStarted) || (thinkTimeRunning) || (progressBarRunning)) {

        } else {
            thinkTimeRunning = true;
            removeQuestionInformationLayouts();
            if (practiceMode) {
                practiceModeThinkTimeLayoutEnable();
                progressBarUpdate();
            } else {
                interviewModeThinkTimeLayoutEnable();
                progressBarUpdate();
            }
        }
    }

    private void skipAndRecordNowDialog() {
        skipBtnPopup(getResources().getString(R.string.if_you_skip));
    }

    /**
     * Exactly 1 gets the singular resource; every other value, including 0 and -1, gets the
     * plural.
     */
    private String getTimesOrTime(int times) {
        String timesOrTxt = "";
        if (times > 1) {
            timesOrTxt = getApplicationContext().getResources().getString(R.string.times);
        } else if (times == 1) {
            timesOrTxt = getApplicationContext().getResources().getString(R.string.time);
        } else {
            timesOrTxt = getApplicationContext().getResources().getString(R.string.times);
        }
        return timesOrTxt;
    }

    /**
     * Converts the question's time limit from seconds to milliseconds for the recorder, and to
     * readable text. For example, "90" gives 90000 ms and "1 minute and 30 seconds"; "0" gives 0
     * ms and " 0 seconds".
     */
    private void calculateDisplayTimeLimit(ArrayList<QuestionsModel> questionsModel) {
        timeLimit = Integer.parseInt(questionsModel.get(currentQuestion).time_limit);
        displayTimeLimit = questionsModel.get(currentQuestion).time_limit;
        if (timeLimit != 0)
            timeLimit = (timeLimit * 1000);
        if (timeLimit != 0) {
            displayTimeLimit = displayDuration(timeLimit);
        } else {
            displayTimeLimit = displayDuration(timeLimit);
        }
    }

    /**
     * Checks the network before recording. If not on Wi-Fi, the user either confirms going on or
     * is pointed to settings, depending on the upload-over-Wi-Fi preference, which defaults to
     * true. On Wi-Fi the recorder opens at once. The old listener is removed first so only one is
     * attached.
     */
    private void turnOnAnswerQuestionButton(final Activity activity) {

        answerQuestionButton.setOnClickListener(null);
        answerQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Connectivity connectivity = new Connectivity();
                NetworkInfo wifiCheck = connectivity.checkWiFi(getApplicationContext());
                SharedPreferences check = PreferenceManager.getDefaultSharedPreferences(activity);
                boolean wifiOnly = check.getBoolean("com.welralin.pref.upload_over_wifi", true);

                if ((wifiOnly == false) && (!wifiCheck.isConnected())) {
                    DialogHandler dialogHandler = new DialogHandler();
                    dialogHandler.Confirm(activity,
                            getResources().getString(R.string.no_wifi_available),
                            getResources().getString(R.string.would_you_like_to_continue),
                            getResources().getString(R.string.dialog_no),
                            getResources().getString(R.string.dialog_yes),
                            startQuestionRun(),
                            doNothingRun());
                } else if ((wifiOnly == true) && (!wifiCheck.isConnected())) {
                    DialogHandler dialogHandler = new DialogHandler();
                    dialogHandler.Confirm(activity,
                            getResources().getString(R.string.no_wifi_available),
                            getResources().getString(R.string.pref_upload_wifi_only_message),
                            getResources().getString(R.string.dialog_go_to_settings),
                            getResources().getString(R.string.dialog_ok),
                            doNothingRun(),
                            gotoSettings());
                } else {
                    startQuestion();
                }
            }
        });
    }

    /**
     * Opens settings as a job seeker, so the user can change the upload-over-Wi-Fi preference.
     */
    private Runnable gotoSettings() {
        return () -> {
            final Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
            intent.putExtra("userType", "job_seeker");
            startActivity(intent);
        };
    }

    private void wifiOnlyEnabledDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        doNothingRun();
                    }
                });

        dialogs = builder.create();
        if (active) {
            dialogs.show();
        } else {
            debugOutput.LogDebug(this, TAG, "Activity does not running!");
        }
    }

    /**
     * Skipping practice hides its layouts and calls startNewQuestion. That turns practice off,
     * marks transitionFromPractice and jumps to the first unfinished question.
     */
    private void skipPracticeVideoDialog(String message) {
        TextView messageTxt = new TextView(this);
        messageTxt.setText(message);
        messageTxt.setPadding(40, 20, 40, 20);
        messageTxt.setGravity(Gravity.LEFT);
        TextView titleTxt = new TextView(this);
        titleTxt.setText(getResources().getString(R.string.skip_practice_video_question));
        titleTxt.setPadding(40, 40, 40, 40);
        titleTxt.setGravity(Gravity.LEFT);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(messageTxt).setCancelable(false).setCustomTitle(titleTxt).setNegativeButton(getResources().getString(R.string.dialog_negative),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        doNothingRun();
                    }
                }).setPositiveButton(R.string.dialog_skip, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                loadingContainer.setVisibility(View.VISIBLE);
                removeQuestionInformationLayouts();
                practiceInfoContainerGone();
                startNewQuestion();
            }
        });
        dialogs = builder.create();
        if (active) {
            dialogs.show();
        } else {
            debugOutput.LogDebug(this, TAG, "Activity is not running!");
        }
    }

    private void readyToViewQuestionDialog(String message, final ArrayList<QuestionsModel> questionsModels) {
        TextView messageTxt = new TextView(this);
        messageTxt.setText(message);
        messageTxt.setPadding(40, 20, 40, 20);
        messageTxt.setGravity(Gravity.LEFT);
        TextView titleTxt = new TextView(this);
        titleTxt.setText(getResources().getString(R.string.ready_to_answer_label));
        titleTxt.setPadding(40, 40, 40, 40);
        titleTxt.setGravity(Gravity.LEFT);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(messageTxt).setCancelable(false).setCustomTitle(titleTxt).setNegativeButton(getResources().getString(R.string.dialog_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        doNothingRun();
                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            // Confirming marks the question started, then plays the video, with the countdown
            // starting after playback. If there is no video, it shows the text in the think-time
            // view and starts the countdown at once.
            public void onClick(final DialogInterface dialog, final int id) {
                {
                    markQuestionStarted();
                    if (videoQuestionAvailable) {
                        question.setVisibility(View.GONE);
                        playFullScreenVideoQuestion();
                    } else {
                        question.setVisibility(View.GONE);
                        setQuestionTextLayouts(questionsModels.get(currentQuestion).text);
                        debugOutput.LogDebug(getApplicationContext(), TAG, "viewQuestionButton ");
                        startThinkTime();
                    }
                }
            }
        });
        dialogs = builder.create();
        if (active) {
            dialogs.show();
        } else {
            debugOutput.LogDebug(this, TAG, "Activity does not running!");
        }
    }

    private void setQuestionTextLayouts(String questionText) {
        questionThinkTime.setText(questionText);
        questionThinkTime.setTypeface(null, Typeface.NORMAL);
        question.setVisibility(View.GONE);
        questionThinkTime.setVisibility(View.VISIBLE);
        questionNumber.setVisibility(View.VISIBLE);
    }

    private Runnable startQuestionRun() {
        return () -> startQuestion();
    }

    private Runnable doNothingRun() {
        return () -> {
        };
    }

    /**
     * Opens the recorder with everything it needs: mode, position, time limit in ms, takes and
     * think time. First it clears the countdown state and view. Practice sends a placeholder uuid,
     * text and practice.mp4 file name; the interview uses the question uuid as the file name. It
     * is synchronized because the timer finish path and button clicks both reach it.
     */
    synchronized public void startQuestion() {
        debugOutput.LogDebug(this, TAG, "startQuestion ");
        countDownTimer = null;
        loadingContainer.setVisibility(View.VISIBLE);
        debugOutput.LogDebug(this, TAG, "currentQuestion: " + currentQuestion);
        debugOutput.LogDebug(this, TAG, "totalQuestions: " + totalQuestions);
        timerStarted = false;
        progressBarRunning = false;
        countdown_container.setVisibility(View.GONE);
        questionNumber.setVisibility(View.GONE);
        question.setVisibility(View.GONE);

        if (current_thinktime_value > -1) {
            resetProgressBar();
            count_down_time_txt.setText("");
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        videoQuestionPlayed = false;
        Intent recorderIntent = new Intent(JobSeekerInterviewQuestionActivity.this, VideoRecorderActivity.class);
        recorderIntent.putExtra("authKey", authKey);
        recorderIntent.putExtra("interviewUuid", interviewUuid);
        recorderIntent.putExtra("companyName", companyName);
        recorderIntent.putExtra("positionName", positionName);
        recorderIntent.putExtra("totalQuestions", totalQuestions);
        recorderIntent.putExtra("currentQuestion", currentQuestion);
        recorderIntent.putExtra("practiceMode", practiceMode);
        if (!practiceMode) {
            recorderIntent.putExtra("questionUuid", questionUuid);
            recorderIntent.putExtra("questionText", questionText);
            recorderIntent.putExtra("com.jmolsmobile.extraoutputfilename", questionUuid + ".mp4");
        } else {
            recorderIntent.putExtra("questionUuid", "practice");
            recorderIntent.putExtra("questionText", "During your actual interview, the question will appear here. You can tap this text to hide or show the question.");
            recorderIntent.putExtra("com.jmolsmobile.extraoutputfilename", "practice.mp4");
        }
        recorderIntent.putExtra("timeLimit", timeLimit);
        recorderIntent.putExtra("remainingTakes", remainingTakes);
        recorderIntent.putExtra("completedTakes", completedTakes);
        recorderIntent.putExtra("current_thinktime_value", current_thinktime_value);
        startActivity(recorderIntent);
    }

    private void startLogout() {
        Intent intent = new Intent(this, LogoutActivity.class);
        startActivity(intent);
    }

    /**
     * Shows a one-button error dialog; OK starts the logout screen. It is used when the server
     * reports the key as not found.
     */
    private void keyNotFound() {
        TextView titleTxt = new TextView(this);
        titleTxt.setText(getResources().getString(R.string.error));
        titleTxt.setPadding(40, 40, 40, 40);
        titleTxt.setGravity(Gravity.LEFT);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView messageTxt = new TextView(this);
        messageTxt.setText(getResources().getString(R.string.key_not_found));
        messageTxt.setPadding(40, 20, 40, 20);
        messageTxt.setGravity(Gravity.LEFT);
        builder.setView(messageTxt).setCancelable(false).setCustomTitle(titleTxt).setPositiveButton(getResources().getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startLogout();
                    }
                });
        dialogs = builder.create();
        if (active) {
            dialogs.show();
        } else {
            debugOutput.LogDebug(this, TAG, "Activity does not running! ");
        }
    }

    /**
     * Turns milliseconds into readable text from whole seconds. For example, 60000 gives "1
     * minute", 61000 "1 minute and 1 second", 125000 "2 minutes and 5 seconds", and 45000 " 45
     * seconds" with a leading space. Negative values down to -59 seconds give " -N seconds";
     * anything lower returns an empty string.
     */
    private String displayDuration(long timeLimitInMilliSeconds) {
        long timeLimitInSeconds = timeLimitInMilliSeconds / 1000;
        String duration = "";
        long minutes = (timeLimitInSeconds / 60);
        long seconds = 0;
        if (minutes == 1) {
            seconds = (timeLimitInSeconds % 60);
            if (seconds == 0) {
                duration = minutes + " minute";
            } else {
                if (seconds == 1) {
                    duration = minutes + " minute and " + seconds + " second";
                } else {
                    duration = minutes + " minute and " + seconds + " seconds";
                }

            }

        } else {
            if (minutes > 1) {
                seconds = (timeLimitInSeconds % 60);
                if (seconds == 0) {
                    duration = minutes + " minutes";
                } else {
                    if (seconds == 1) {

                        duration = minutes + " minutes and " + seconds + " second";
                    } else {
                        duration = minutes + " minutes and " + seconds + " seconds";
                    }
                }
            } else {
                if (minutes == 0) {
                    duration = " " + timeLimitInSeconds + " seconds";
                }
            }

        }
        return duration;
    }

    /**
     * Ignored in practice. Otherwise it caches the list, sets the count, moves the index to the
     * first unfinished question, draws it and enables answering.
     */
    @Override
    public void getQuestionsComplete(final ArrayList<QuestionsModel> arrayListQuestionsModel) {
        loadingContainer.setVisibility(View.GONE);
        if (!practiceMode) {
            debugOutput.LogDebug(this, TAG, arrayListQuestionsModel.toString());
            loadingContainer.setVisibility(View.GONE);
            arrayListQuestions = arrayListQuestionsModel;
            totalQuestions = arrayListQuestions.size();
            skipCompletedQuestions();
            displayTheQuestion(arrayListQuestions);
            turnOnAnswerQuestionButton(this);
        }
    }

    /**
     * Counts from 0 up to the first question not marked completed. For example, flags [true, true,
     * false, true] give index 2. If every question is completed, the index equals totalQuestions,
     * and displayTheQuestion opens the outro.
     */
    private void skipCompletedQuestions() {
        currentQuestion = 0;
        for (int counter = 0; counter < totalQuestions; counter++) {
            boolean questionCompleted = arrayListQuestions.get(currentQuestion).completed;
            Log.d("questionCompleted", "questionUUID: " + arrayListQuestions.get(currentQuestion).uuid + " is completed: " + questionCompleted);
            if (!questionCompleted) {
                break;
            }
            currentQuestion++;
        }
    }

    /**
     * A "key_not_found" failure shows a dialog that leads to logout, and is not retried. Every
     * other failure retries through tryAgainQuestionAfterBreak.
     */
    @Override
    public void getQuestionsFailed(QuestionsModel jobsModel, String failedMessage) {
        if (failedMessage.contains("key_not_found")) {
            if (active) {
                keyNotFound();
            } else {
                debugOutput.LogDebug(this, TAG, "key not found, activity not running!");
            }
            return;
        } else {
            Toast.makeText(getApplicationContext(), R.string.whoopsie, Toast.LENGTH_SHORT)
                    .show();
        }
        // The loading overlay stays up during the two-second wait, until activityResume redraws
        // the screen.
        loadingContainer.setVisibility(View.VISIBLE);
        tryAgainQuestionAfterBreak();
    }

    @Override
    public void getQuestionsNull() {
        Toast.makeText(getApplicationContext(), R.string.no_data_connection, Toast.LENGTH_SHORT)
                .show();
        loadingContainer.setVisibility(View.GONE);
        scrollViewContainer.setVisibility(View.VISIBLE);
        tryAgainQuestionAfterBreak();
    }


    /**
     * Waits two seconds on a background thread, then runs activityResume on the UI thread.
     * activityResume picks the next step from the current state, which repeats the fetch when
     * nothing has changed.
     */
    private void tryAgainQuestionAfterBreak() {
        Runnable runnable = new Runnable() {
            public void run() {

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(() -> activityResume());

            }
        };

        new Thread(runnable).start();
    }

    @Override
    public void getQuestionComplete(QuestionsModel questionModel) {
        if ((!practiceMode) && (!interviewComplete)) {
            debugOutput.LogDebug(this, TAG, "delegate getQuestionComplete data:" + questionModel.toString());
            loadingContainer.setVisibility(View.GONE);
            debugOutput.LogDebug(this, TAG, "delegate getQuestionComplete currQ="+currentQuestion+"/totalQ="+totalQuestions);
            debugOutput.LogDebug(this, TAG, "delegate getQuestionComplete running displayTheQuestion");
            // A reply for a question other than the one at the current index is out of date and is
            // dropped, with advanceQuestionCheck left set.
            if (!arrayListQuestions.get(currentQuestion).uuid.equals(questionModel.uuid)) {
                return;
            }
            // Replaces the cached entry with the fresh copy. Because the list is shared, the
            // app-wide cache gets it too.
            arrayListQuestions.set(currentQuestion, questionModel);
            // A reply to an advance check decides whether to move on. A completed question goes to
            // startNewQuestion, which normally adds one to the index; an unfinished one is drawn.
            // Any other reply just redraws.
            if (advanceQuestionCheck) {
                advanceQuestionCheck = false;
                boolean questionCompleted = arrayListQuestions.get(currentQuestion).completed;
                Log.d("questionCompleted", "questionUUID: " + arrayListQuestions.get(currentQuestion).uuid + "is completed: " + questionCompleted);
                if (questionCompleted) {
                    debugOutput.LogDebug(this, TAG, "currentQuestion++:" + currentQuestion + "<totalQuestions:" + totalQuestions + " displayTheQuestion before");
                    startNewQuestion();
                    questionNumber.setVisibility(View.VISIBLE);
                } else {
                    displayTheQuestion(arrayListQuestions);
                    turnOnAnswerQuestionButton(this);
                }
            } else {
                displayTheQuestion(arrayListQuestions);
                turnOnAnswerQuestionButton(this);
            }
        }
    }

    @Override
    public void setInterviewStatusComplete() {

    }

    @Override
    public void setInterviewStatusError() {

    }

    @Override
    public void getQuestionSkipped(ArrayList<QuestionsModel> arrayListQuestionsModel) {

    }

    /**
     * A fetch of the current question that failed on the way is sent again after a break, without
     * moving on. One the server refused is not.
     */
    @Override
    public void getQuestionNull() {
        Toast.makeText(getApplicationContext(), R.string.no_data_connection, Toast.LENGTH_SHORT).show();
        advanceQuestionCheck = false;
        // Clears the guard and retries the same question after two seconds on the UI thread.
        loadingContainer.postDelayed(() -> advanceQuestionIfCompleted(), 2000);
    }

    @Override
    public void getQuestionFailed(QuestionsModel questionModel) {
        Toast.makeText(getApplicationContext(), R.string.whoopsie, Toast.LENGTH_SHORT).show();
        // Clearing the guard lets the next activityResume or startNewQuestion send the fetch
        // again.
        advanceQuestionCheck = false;
        loadingContainer.setVisibility(View.GONE);
    }

    @Override
    public void setQuestionProgressPercent(float progressPercent) {
        // Scales a 0-to-1 fraction to whole steps; for example, 0.42 gives 42.
        progressBar.setProgress(Math.round(progressPercent * 100));
    }

    @Override
    public void getTerms(String introVideoUrl) {
        // dummy override
    }

    @Override
    public void getRating(float rating) {
        // dummy override
    }

    @Override
    public void getNoTerms() {
        // dummy override
    }

    /**
     * Handles the clicks registered with this activity. Practice starts after a short delay, and
     * both skip buttons ask for confirmation first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rewatch_video_question_container:
                playFullScreenVideoQuestion();
                break;
            case R.id.practiceButton:
                startPracticeTimer();
                break;
            case R.id.skipPracticeVideoMenuBtn:
                skipPracticeVideoDialog(getResources().getString(R.string.skip_practice_video_msg));
                break;
            case R.id.skipAndRecordNow:
                skipAndRecordNowDialog();
                break;

        }
    }
}
