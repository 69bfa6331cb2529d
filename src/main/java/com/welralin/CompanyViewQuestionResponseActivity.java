package com.welralin;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.welralin.common.debugger.DebugOutput;
import com.welralin.common.video.controls.CustomMediaController;
import com.welralin.sparkhireapilib.InterviewQuestionComments;
import com.welralin.sparkhireapilib.InterviewQuestionRatings;
import com.welralin.sparkhireapilib.Questions;
import com.welralin.sparkhireapilib.interfaces.IInterviewQuestionComments;
import com.welralin.sparkhireapilib.interfaces.IInterviewQuestionRatings;
import com.welralin.sparkhireapilib.interfaces.IQuestions;
import com.welralin.sparkhireapilib.models.comments.CommentModel;
import com.welralin.sparkhireapilib.models.questions.QuestionsModel;
import com.welralin.sparkhireapilib.models.ratings.RatingsModel;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shows one interview question's video answer together with its comments and ratings. Moving to
 * another question relaunches this activity with a new index and finishes the current one.
 */
public class CompanyViewQuestionResponseActivity extends BaseActivity implements
        IQuestions,
        IInterviewQuestionComments,
        IInterviewQuestionRatings,
        View.OnClickListener {

    private static final String TAG = CompanyViewQuestionResponseActivity.class.getSimpleName();

    // Shared ImageLoader instance. This object does the heavy lifting
    // of loading photos in the background and putting them in ImageView objects.
    private static ImageLoader imageLoader = ImageLoader.getInstance();
    private static ImageLoaderConfiguration imageLoaderConfig;
    /**
     * This holds a Surface rotation constant read once in onCreate. Every orientation branch uses
     * it rather than the live configuration.
     */
    int currentOrientation;
    boolean questionSkipped;
    private int currentQuestion;
    private int commentCount;
    private int ratingCount;
    private int sdk;
    private int screenSize;
    private TextView questionNumber;
    private TextView questionText;
    private TextView nameText;
    private TextView commentText;
    private TextView commentDate;
    private TextView overallRatingText;
    private TextView videoPlaybackError;
    private TextView submitCommentText;
    /**
     * This is static so it carries over from one question screen to the next. The navigation
     * intents do not pass it.
     */
    public static String currentQuestionUuid;
    private LinearLayout buttonPrevious;
    private LinearLayout buttonNext;
    private Button buttonSubmitRating;
    private LinearLayout toggleCommentsButton;
    private LinearLayout toggleRatingsButton;
    private LinearLayout layoutSubmitRating;
    private LinearLayout layoutListRatings;
    private LinearLayout inflateSeparator;
    private TableRow inflateRow;
    private ImageView avatarHolder;
    private ImageView avatarComment;
    private ImageView toggleCommentsArrow;
    private ImageView toggleRatingsArrow;
    private ImageView toggleRatingsStar;
    private ImageView commentBubble;
    private ImageView noVideoInfoImage;
    private ScrollView scrollViewResponse;
    private TableLayout commentTableLayout;
    private TableLayout ratingTableLayout;
    private RatingBar ratingBarIndicator;
    private RelativeLayout myRatingContainer;
    private RelativeLayout toggleArrowContainer;
    private RelativeLayout toggleRatingsContainer;
    private RatingBar myRating;
    private RatingBar overallRatingBar;
    private ProgressBar commentsSpinner;
    private ProgressBar ratingsSpinner;
    private ProgressBar ratingsSpinnerSubmit;
    private TextView commentsListEmpty;
    private TextView commentCountText;
    private TextView ratingCountText;
    private float overallRating;
    /**
     * This is static and is filled by getQuestionSkipped. It is read when playback fails or no mp4
     * source exists.
     */
    public static ArrayList<QuestionsModel> arrayListSkippedQuestionsModel;
    // Authentication Token for persistence
    private String authKey;
    private String interviewUuid;
    private String positionName;
    private String userName;
    private DebugOutput debugOutput = new DebugOutput();
    private Questions questions = new Questions();
    private InterviewQuestionComments interviewQuestionComments = new InterviewQuestionComments();
    private InterviewQuestionRatings interviewQuestionRatings = new InterviewQuestionRatings();
    private int totalQuestions;
    /**
     * Both flags start false, so a missing neighbour keeps its button disabled.
     */
    boolean previousQuestionComplete = false;
    boolean nextQuestionComplete = false;
    private String mp4VideoUrl;
    private String urlNoVideoImg;
    private FrameLayout controllerAnchor;
    private ImageView largePlayArrow;
    private VideoView videoView;
    private ProgressBar videoSpinner;
    private CustomMediaController mediaController;
    private boolean userAlreadyRatedQuestion = false;
    /**
     * Hides the video controls as soon as the response scrolls, so they do not linger over content
     * that has moved.
     */
    final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (null != mediaController) {
                mediaController.hide();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sdk = android.os.Build.VERSION.SDK_INT;
        currentOrientation = getWindowManager().getDefaultDisplay().getRotation();
        screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;


        // call imageloader configure
        initImageLoader(this);

        final ActionBar actionBar;

        // requestWindowFeature has to run before setContentView further down or the framework
        // throws, which is why the fullscreen choice is made first. Rotation is measured from the
        // device's natural orientation, so ROTATION_0 is not portrait on every device. Small,
        // normal and large screens go fullscreen in 90/270 and xlarge goes fullscreen in 0/180.
        // The default label shares the small case, so an undefined size behaves like small/normal.
        switch (screenSize) {

            default:
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                // SAME LOGIC AS FOR SCREENLAYOUT_SIZE_NORMAL
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:

                if (currentOrientation == Surface.ROTATION_0 || currentOrientation == Surface.ROTATION_180) {
                    break;

                } else {
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    break;
                }

            case Configuration.SCREENLAYOUT_SIZE_LARGE:

                if (currentOrientation == Surface.ROTATION_90 || currentOrientation == Surface.ROTATION_270) {
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    break;

                } else {

                    break;
                }

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:

                if (currentOrientation == Surface.ROTATION_0 || currentOrientation == Surface.ROTATION_180) {
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    break;

                } else {

                    break;
                }
        }

        setContentView(R.layout.activity_company_view_question_response);

        // get the intent extras
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            authKey = extras.getString("authKey", null);
            interviewUuid = extras.getString("interviewUuid", interviewUuid);
            // currentQuestionUuid is static, so when the extra is absent the default keeps
            // whatever the previous instance of this screen left there. The previous/next intents
            // never put this key.
            currentQuestionUuid = extras.getString("currentQuestionUuid", currentQuestionUuid);
            userName = extras.getString("userName", null);
            positionName = extras.getString("positionName", null);
            // A missing extra gives 0, the first question. displayTheAnswer uses this value as a
            // list index, so it must be below the number of questions returned.
            currentQuestion = extras.getInt("currentQuestion");

        }

        // check for saved instance
        if (savedInstanceState != null) {
            // Saved state wins over the extras, so a recreated instance keeps its question. These
            // keys must stay in step with onSaveInstanceState.
            authKey = savedInstanceState.getString("authKey", authKey);
            interviewUuid = savedInstanceState.getString("interviewUuid", interviewUuid);
            userName = savedInstanceState.getString("userName", userName);
            positionName = savedInstanceState.getString("positionName", positionName);
            currentQuestion = savedInstanceState.getInt("currentQuestion", currentQuestion);

        }


        // setup the action bar with the user name and position name
        switch (screenSize) {

            default:
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                // SAME LOGIC AS FOR SCREENLAYOUT_SIZE_LARGE

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                // SAME LOGIC AS FOR SCREENLAYOUT_SIZE_LARGE

            case Configuration.SCREENLAYOUT_SIZE_LARGE:

                // The action bar is only configured in rotations where the first switch did not
                // request FEATURE_NO_TITLE, because getActionBar() returns null once the title is
                // removed. Widening these conditions needs the matching change in that switch.
                // ROTATION_180 on these sizes gets neither fullscreen nor a configured action bar.
                if (currentOrientation == Surface.ROTATION_0) {

                    actionBar = getActionBar();
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setTitle(userName);
                    actionBar.setSubtitle(positionName);
                    actionBar.show();

                }

                break;

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:


                // This mirrors the xlarge branch of the first switch: the title is kept only in
                // 90/270, so only these rotations may touch the action bar.
                if (currentOrientation == Surface.ROTATION_90 || currentOrientation == Surface.ROTATION_270) {

                    actionBar = getActionBar();
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setTitle(userName);
                    actionBar.setSubtitle(positionName);
                    actionBar.show();

                }

                break;

        }

        // attach api delegate listener - THIS Activity is the listener
        interviewQuestionRatings.delegate = this;
        interviewQuestionComments.delegate = this;

        // layout items
        questionNumber = findViewById(R.id.question_number);
        questionText = findViewById(R.id.question_text);
        videoView = findViewById(R.id.video);
        videoSpinner = findViewById(R.id.video_spinner);
        controllerAnchor = findViewById(R.id.controller_anchor);
        largePlayArrow = findViewById(R.id.large_play_arrow);
        videoPlaybackError = findViewById(R.id.video_playback_error);
        noVideoInfoImage = findViewById(R.id.messagePicture);
        buttonPrevious = findViewById(R.id.button_previous);
        buttonNext = findViewById(R.id.button_next);
        toggleRatingsButton = findViewById(R.id.toggle_ratings_button);
        toggleRatingsContainer = findViewById(R.id.toggle_rating_container);
        toggleRatingsArrow = findViewById(R.id.toggle_ratings_arrow);
        toggleRatingsStar = findViewById(R.id.star);
        ratingCountText = findViewById(R.id.rating_count);
        toggleCommentsButton = findViewById(R.id.toggle_comments_button);
        toggleArrowContainer = findViewById(R.id.toggle_arrow_container);
        toggleCommentsArrow = findViewById(R.id.toggle_comments_arrow);
        commentBubble = findViewById(R.id.comment_bubble);
        avatarComment = findViewById(R.id.comment_avatar);
        commentsListEmpty = findViewById(R.id.commentsListEmpty);
        commentTableLayout = findViewById(R.id.commentTableView);
        commentsSpinner = findViewById(R.id.comments_spinner);
        submitCommentText = findViewById(R.id.submitCommentText);
        commentCountText = findViewById(R.id.comment_count);
        scrollViewResponse = findViewById(R.id.responseScrollView);

        // scrollviewresponse listener -- good for managing the video controller
        if (null != scrollViewResponse) {
            scrollViewResponse.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The scroll listener is attached when the view is touched rather than at
                    // creation, and add is called again on every touch. Returning false leaves the
                    // event to the ScrollView, so scrolling still works.
                    scrollViewResponse.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
                    return false;
                }
            });
        }

        // The null checks let layouts without this section load. Views used below without a check
        // must be present in every layout this screen uses.
        if (null != toggleCommentsButton) {

            // comments button
            toggleCommentsButton.setOnClickListener(this);
            commentBubble.setOnClickListener(this);

            // comments arrow
            toggleArrowContainer.setOnClickListener(this);
            toggleCommentsArrow.setOnClickListener(this);

            // display arrow depending on sdk
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {

                toggleCommentsArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_arrow_open));

            } else {

                toggleCommentsArrow.setBackground(getResources().getDrawable(R.drawable.toggle_arrow_open));
            }
        }

        if (null != toggleRatingsButton) {

            // ratings button
            toggleRatingsButton.setOnClickListener(this);
            toggleRatingsStar.setOnClickListener(this);

            // ratings arrow
            toggleRatingsContainer.setOnClickListener(this);
            toggleRatingsArrow.setOnClickListener(this);

            // display arrow depending on sdk
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {

                toggleRatingsArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_arrow_open));

            } else {

                toggleRatingsArrow.setBackground(getResources().getDrawable(R.drawable.toggle_arrow_open));
            }
        }

        if (null != submitCommentText) {

            // submit comment text
            submitCommentText.setOnClickListener(this);
        }

        // Ratings
        buttonSubmitRating = findViewById(R.id.submit_rating_button);
        layoutSubmitRating = findViewById(R.id.layoutSubmitRating);
        layoutListRatings = findViewById(R.id.layoutListRatings);
        ratingTableLayout = findViewById(R.id.ratingTableView);
        myRating = findViewById(R.id.myRating);
        overallRatingBar = findViewById(R.id.overallRatingBar);
        overallRatingText = findViewById(R.id.overallRatingText);
        myRatingContainer = findViewById(R.id.my_rating_container);
        ratingsSpinnerSubmit = findViewById(R.id.ratings_spinner_submit);
        ratingsSpinner = findViewById(R.id.ratings_spinner);


        // set the default states of next and previous questions to not enabled
        manageDefaultStates();

        // hide video error message on create
        videoPlaybackError.setVisibility(View.GONE);

        // check for saved instance
        if (savedInstanceState != null) {

            // url for video playback
            mp4VideoUrl = savedInstanceState.getString("mp4VideoUrl", mp4VideoUrl);
        }

        // Every size and orientation issues the same request with the same arguments.
        switch (screenSize) {

            default:
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                // SAME LOGIC AS FOR SCREENLAYOUT_SIZE_NORMAL

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                if (currentOrientation == Surface.ROTATION_90 || currentOrientation == Surface.ROTATION_270) {

                    // get questions
                    questions.delegate = this;
                    questions.getQuestions(this, authKey, interviewUuid, false);
                    break;

                } else {

                    // get questions
                    questions.delegate = this;
                    questions.getQuestions(this, authKey, interviewUuid, false);
                    break;
                }

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                if (currentOrientation == Surface.ROTATION_0 || currentOrientation == Surface.ROTATION_180) {

                    // get questions
                    questions.delegate = this;
                    questions.getQuestions(this, authKey, interviewUuid, false);
                    break;

                } else {

                    // get questions
                    questions.delegate = this;
                    questions.getQuestions(this, authKey, interviewUuid, false);
                    break;
                }

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                if (currentOrientation == Surface.ROTATION_90 || currentOrientation == Surface.ROTATION_270) {

                    // get questions
                    questions.delegate = this;
                    questions.getQuestions(this, authKey, interviewUuid, false);
                    break;

                } else {

                    // get questions
                    questions.delegate = this;
                    questions.getQuestions(this, authKey, interviewUuid, false);
                    break;
                }
        }

        // Set the button previous and button next onClickListeners
        setupPreviousButton();
        setupNextButton();

        // output current bundle
        outputBundleInfo(extras);

    }

    /**
     * The keys match the reads in onCreate. currentQuestionUuid and the skipped list are static
     * and are not saved, so they last only as long as the process.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // put the key and uuid and user name and position name into the instance
        outState.putString("authKey", authKey);
        outState.putString("interviewUuid", interviewUuid);
        outState.putString("userName", userName);
        outState.putString("positionName", positionName);
        outState.putInt("currentQuestion", currentQuestion);

        // mp4 url for video playback
        outState.putString("mp4VideoUrl", mp4VideoUrl);

        super.onSaveInstanceState(outState);
    }


    private void outputBundleInfo(Bundle bundle) {

        debugOutput.debugBundle(this, TAG, bundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // if action bar enabled
            case android.R.id.home:

                // Up finishes this screen just like Back. Since each question screen finishes
                // itself when moving, this returns to whatever opened the first one.
                finish();

                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {

        finish();
    }


    /**
     * This runs on every onCreate against the shared singleton ImageLoader. The placeholder covers
     * loading, an empty URI such as the avatar default read from preferences, and failure. The
     * disc cache has no size limit.
     */
    public static void initImageLoader(Context context) {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.default_black)
                .showImageForEmptyUri(R.drawable.default_black)
                .showImageOnFail(R.drawable.default_black)
                .resetViewBeforeLoading(true)
                .build();


        // Create global configuration and initialize ImageLoader with this configuration
        File cacheDir = StorageUtils.getCacheDirectory(context);
        imageLoaderConfig = new ImageLoaderConfiguration.Builder(context)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .defaultDisplayImageOptions(options)
                .build();
        imageLoader.init(imageLoaderConfig);

    }


    private void manageDefaultStates() {

        // previous and next should be disabled
        if ((null != buttonPrevious) && (null != buttonNext)) {

            buttonPrevious.setEnabled(false);
            buttonNext.setEnabled(false);
        }

    }

    // previous button customisation and functionality
    private void setupPreviousButton() {

        // only if the buttons exist in this layout
        if ((null != buttonNext) && (null != buttonPrevious)) {

            // initially the next button is disabled as default
            buttonNext.setEnabled(false);

            // skip to the previous question
            buttonPrevious.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    goToPreviousQuestion();
                }
            });

        }
    }


    // next button customisation and functionality
    private void setupNextButton() {

        // only if the button exists in this layout
        if (null != buttonNext) {

            // initially the next button is disabled as default
            buttonNext.setEnabled(false);

            // skip to the next question
            buttonNext.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // skip to next question
                    goToNextQuestion();
                }
            });
        }
    }


    // large play button functionality
    private void setupLargePlayButton() {

        // only if the button exists in this layout
        if (null != largePlayArrow) {

            // init large play button onclick
            largePlayArrow.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // hide button
                    largePlayArrow.setVisibility(View.GONE);

                    // async task to play mp4 video
                    startAsyncVideoTask();

                }
            });
        }
    }


    /**
     * Moving between questions starts a fresh instance with the neighbouring index and finishes
     * this one, so only one question screen sits on the back stack. The button is enabled only
     * when the previous question exists and is completed, so this path never passes an index below
     * 0.
     */
    private void goToPreviousQuestion() {

        debugOutput.LogDebug(this, TAG, "goToPreviousQuestion");

        // re-enable default states on next or previous
        manageDefaultStates();

        Intent intent = new Intent(getApplication(), CompanyViewQuestionResponseActivity.class);

        // pass along the authKey and interview uuid via a bundle
        intent.putExtra("authKey", authKey);
        intent.putExtra("interviewUuid", interviewUuid);
        intent.putExtra("userName", userName);
        intent.putExtra("positionName", positionName);
        // This leaves the field unchanged. The next-question path uses a pre-increment instead,
        // and both send the neighbouring index.
        intent.putExtra("currentQuestion", currentQuestion - 1);

        // overridePendingTransition must follow startActivity for the slide to apply to this
        // switch.
        startActivity(intent);

        // apply animation in - out - (previous)
        overridePendingTransition(R.anim.activity_slide_in_previous, R.anim.activity_slide_out_previous);

        // proper kill this instance
        finish();

    }


    // check if user has voted then display the results
    private void checkUserRatingSubmitted(ArrayList<RatingsModel> arrayListRatingModel) {

        // get updated user uuid
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String userUuid = sharedPreferences.getString("userUuid", "");

        // loop through ratings for this question to see if current user has voted
        for (RatingsModel ratingsModel : arrayListRatingModel) {

            // if the current authorised user created the rating for this question
            if (ratingsModel.created_by.uuid.equals(userUuid)) {

                // set user as having already rated question
                userAlreadyRatedQuestion = true;

                break;

            } else {

                // set user as not having rated question
                userAlreadyRatedQuestion = false;
            }
        }

        // loop through display ratings to work out the overall rating
        // score this question has from all participates
        int ratingCount = 0;
        // Average of all ratings: "4", "5" and "3" give 12 / 3 = 4.0. Each rating string must
        // parse as a float or Float.parseFloat throws NumberFormatException.
        for (RatingsModel ratingsModel : arrayListRatingModel) {

            // add up all the ratings values for final rating average calculation
            ratingCount++;
            overallRating += Float.parseFloat(ratingsModel.rating);

        }

        // divide overall rating by number of participants to get the rating average; with no
        // ratings yet the average stays 0
        if (ratingCount > 0) {
            overallRating /= ratingCount;
        }

        // display overall rating bar
        setOverallRating(overallRating);

        // reset value for future swipe changes
        overallRating = 0;

        // user hasnt rated, display submit rating box
        if (!userAlreadyRatedQuestion) {

            // setup the submit my rating bar
            showSubmitMyRatingLayout();

            // add listener to rating button
            setupSubmitRatingsButton();

        } else {

            // show ratings layout
            showRatingsLayout();

            // populate the ratings view table
            populateRatingsTable(arrayListRatingModel);
        }
    }


    /**
     * Float.toString shows the raw average, so 4.0 displays as "(4.0)" and 11/3 as "(3.6666667)".
     */
    private void setOverallRating(float defaultRating) {

        // populate the star rating
        overallRatingBar.setRating(defaultRating);

        // display decimal number next to rating bar
        overallRatingText.setText("(" + Float.toString(defaultRating) + ")");
    }


    private void setupSubmitRatingsButton() {

        // list for the submit button listener
        buttonSubmitRating.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // submit my scored rating
                submitMyRating(myRating.getRating());
            }
        });
    }


    private void submitMyRating(float myRating) {

        // only submit if user has chosen a score
        if (myRating > 0.0) {

            // hide the my rating bar and spinner indicator
            myRatingContainer.setVisibility(View.GONE);
            ratingsSpinnerSubmit.setVisibility(View.VISIBLE);

            // convert to string
            String stringRating = Float.toString(myRating);
            // This drops a trailing ".0" so whole stars are sent as integers: 4.0 becomes "4.0"
            // and then "4", while 3.5 stays "3.5".
            stringRating = stringRating.replaceAll("\\.0*$", "");

            // api call to submit rating
            interviewQuestionRatings.submitRating(context, authKey, interviewUuid, currentQuestionUuid, stringRating);
        }
    }


    private void showRatingsLayout() {

        layoutSubmitRating.setVisibility(View.GONE);
        layoutListRatings.setVisibility(View.VISIBLE);
    }


    private void showSubmitMyRatingLayout() {

        layoutListRatings.setVisibility(View.GONE);
        layoutSubmitRating.setVisibility(View.VISIBLE);
    }


    private void goToNextQuestion() {

        debugOutput.LogDebug(this, TAG, "goToNextQuestion");

        // re-enable default states on next or previous
        manageDefaultStates();

        Intent intent = new Intent(getApplication(), CompanyViewQuestionResponseActivity.class);

        // pass along the authKey and interview uuid via a bundle
        intent.putExtra("authKey", authKey);
        intent.putExtra("interviewUuid", interviewUuid);
        intent.putExtra("userName", userName);
        intent.putExtra("positionName", positionName);
        // Pre-increment updates this instance's field as well as the extra. This instance finishes
        // right after, so nothing reads the field again.
        intent.putExtra("currentQuestion", ++currentQuestion);

        startActivity(intent);

        // apply animation out - in - (next)
        overridePendingTransition(R.anim.activity_slide_in_next, R.anim.activity_slide_out_next);

        // proper kill this instance
        finish();

    }


    /**
     * currentQuestion must lie between 0 and size - 1 or get() throws. This also sets the static
     * currentQuestionUuid, which every comment and rating request and the skipped-question lookup
     * use afterwards.
     */
    private void displayTheAnswer(ArrayList<QuestionsModel> arrayListQuestionsModel) {

        // get the total number of responsed questions
        totalQuestions = arrayListQuestionsModel.size();

        // get the current question uuid for api call scope reference
        this.currentQuestionUuid = arrayListQuestionsModel.get(currentQuestion).uuid;

        // only display text if in portrait mode
        Log.d("orientation", String.valueOf(currentOrientation));
        // The views written under this rotation check are used without null checks, so they must
        // exist in every rotation 0/180 layout.
        if (currentOrientation == Surface.ROTATION_0 || currentOrientation == Surface.ROTATION_180) {
            // set the question text
            questionText.setText(arrayListQuestionsModel.get(currentQuestion).text);
        }

        // mp4VideoUrl is only replaced when video_answer, sources and mp4 are all present.
        // Otherwise it keeps the restored value or null, and null makes the video task show the
        // error or skipped display.
        if (arrayListQuestionsModel.get(currentQuestion).video_answer != null) {

            // check here for if the current question has an mp4 attached and add it
            if (arrayListQuestionsModel.get(currentQuestion).video_answer.sources != null) {
                if (arrayListQuestionsModel.get(currentQuestion).video_answer.sources.mp4 != null) {

                    mp4VideoUrl = arrayListQuestionsModel.get(currentQuestion).video_answer.sources.mp4;
                }
            }

        }


        // determine if previous question has been completed
        if ((currentQuestion - 1) != -1) {
            previousQuestionComplete = arrayListQuestionsModel.get(currentQuestion - 1).completed;
        }

        // determine if next question has been completed
        if ((currentQuestion + 1) < totalQuestions) {
            nextQuestionComplete = arrayListQuestionsModel.get(currentQuestion + 1).completed;
        }

        // only display buttons if in portrait mode
        if (currentOrientation == Surface.ROTATION_0 || currentOrientation == Surface.ROTATION_180) {

            // enable the previous button if the previous question has been completed
            buttonPrevious.setEnabled(previousQuestionComplete);

            // enable the next button if the next question has been completed
            buttonNext.setEnabled(nextQuestionComplete);
        }

        // initialise large play button listener
        setupLargePlayButton();

        // start the video playback
        startAsyncVideoTask();

        // set the question number displaying
        if (currentOrientation == Surface.ROTATION_0 || currentOrientation == Surface.ROTATION_180) {

            // Indexes are shown 1-based: index 0 displays as "1.".
            questionNumber.setText((currentQuestion + 1) + ".");
        }

        // get avatar url
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String avatar = sharedPreferences.getString("avatar", "");

        // load avatar image
        if (currentOrientation == Surface.ROTATION_0 || currentOrientation == Surface.ROTATION_180) {

            imageLoader.displayImage(avatar, avatarComment);
        }
    }

    /**
     * An AsyncTask instance can be executed only once, so every play, including a replay from the
     * large arrow, creates a new task.
     */
    private void startAsyncVideoTask() {

        // async task for getting video and playback
        AsyncVideoTask AsyncVideoTask = new AsyncVideoTask();

        debugOutput.LogDebug(this, TAG, "mp4VideoUrl: " + mp4VideoUrl);

        // execute the async task; get video url and then pass this into the
        // video player via onProgressUpdate below
        AsyncVideoTask.execute(mp4VideoUrl);
    }


    /**
     * The skipped list comes from getQuestionSkipped. If it has not been delivered, the plain
     * error text is shown instead of a thumbnail.
     */
    private void showVideoPlaybackError() {

        // hide play arrow
        largePlayArrow.setVisibility(View.GONE);

        // hide spinner
        videoSpinner.setVisibility(View.GONE);

        // show skipped question if response is skipped
        questionSkippedVideoDisplay(arrayListSkippedQuestionsModel, currentQuestionUuid);
    }


    /**
     * Requests run as a chain: questions, then comments, then ratings, each started from the
     * previous success callback. Ratings are therefore only requested after comments succeed or
     * after a rating is submitted. The spinner is shown only in rotation 0/180, and the comment
     * failure callbacks hide it only in those rotations too.
     */
    private void loadQuestionComments() {

        // load the question comments
        interviewQuestionComments.getComments(context, authKey, interviewUuid, currentQuestionUuid);

        // show the comments spinner
        if (currentOrientation == Surface.ROTATION_0 || currentOrientation == Surface.ROTATION_180) {
            commentsSpinner.setVisibility(View.VISIBLE);
        }
    }


    private void submitQuestionComment(String comment) {

        // hide comments list empty text view
        commentsListEmpty.setVisibility(View.GONE);

        // show comments spinner
        commentsSpinner.setVisibility(View.VISIBLE);

        // submit the question comment
        interviewQuestionComments.submitComment(context, authKey, interviewUuid, currentQuestionUuid, comment);

    }


    private void loadQuestionRatings() {

        // show ratings spinner
        ratingsSpinner.setVisibility(View.VISIBLE);

        // load the question ratings
        interviewQuestionRatings.getRatings(context, authKey, interviewUuid, currentQuestionUuid);
    }


    /**
     * From N the single-argument fromHtml is deprecated, so the mode is passed explicitly. For
     * example, "<b>Hi</b> &amp; bye" becomes "Hi & bye".
     */
    public String stripHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return Html.fromHtml(html).toString();
        }
    }

    /**
     * The table is rebuilt from scratch on every load, so reloading after a submit does not
     * duplicate rows. A null list shows the empty text instead.
     */
    private void populateCommentTable(List<CommentModel> commentModels) {

        // clear the current table
        commentTableLayout.removeAllViews();

        // loop through the display options
        if (null != commentModels) {

            for (CommentModel commentModel : commentModels) {

                inflateRow = (TableRow) View.inflate(this, R.layout.comment_table_row, null);
                inflateSeparator = (LinearLayout) View.inflate(this, R.layout.table_row_separator, null);
                avatarHolder = inflateRow.findViewById(R.id.avatar);
                nameText = inflateRow.findViewById(R.id.name);
                commentText = inflateRow.findViewById(R.id.comment);
                commentDate = inflateRow.findViewById(R.id.commentDate);

                // set the data onto the row
                inflateRow.setTag(commentModel);

                // get the name
                String name = commentModel.created_by.name;

                nameText.setText(name);


                // get the comment
                String rawComment = commentModel.text;
                rawComment = stripHtml(rawComment);
                commentText.setText(rawComment);

                Date date = new Date();
                // The pattern expects a numeric offset such as +0000. If parsing fails, date keeps
                // the new Date() above, so the relative text is computed from the current time.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                try {
                    date = sdf.parse(commentModel.created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                long millisecond = date.getTime();
                String dateString = DateUtils.getRelativeTimeSpanString(millisecond).toString();

                // get the date
                commentDate.setText(dateString);

                // get the avatar
                String avatar = commentModel.created_by.avatar;

                // load avatar image
                imageLoader.displayImage(avatar, avatarHolder);

                // add to the table layout
                commentTableLayout.addView(inflateRow);

                // add to the table layout
                commentTableLayout.addView(inflateSeparator);
            }

            // list number of comments
            commentCount = commentModels.size();
            // The count is shown in parentheses: 3 comments display as " (3)".
            commentCountText.setText(" (" + Integer.toString(commentCount) + ")");

        } else {

            // display empty comment list
            commentsListEmpty.setVisibility(View.VISIBLE);

            // hide table layout
            commentTableLayout.setVisibility(View.GONE);
        }
    }


    private void startLogout() {
        startActivity(new Intent(this, LogoutActivity.class));
    }

    private void keyNotFound() {

        TextView titleView = new TextView(this);
        titleView.setText(getResources().getString(R.string.error));
        titleView.setPadding(40, 40, 40, 40);
        titleView.setGravity(Gravity.LEFT);

        TextView messageView = new TextView(this);
        messageView.setText(getResources().getString(R.string.key_not_found));
        messageView.setPadding(40, 20, 40, 20);
        messageView.setGravity(Gravity.LEFT);


        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    startLogout();
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // A dialog window cannot be added for an activity that is finishing, so the dialog is
        // skipped in that case. OK starts LogoutActivity and leaves this screen open.
        if (!isFinishing()) {
            builder.setCustomTitle(titleView)
                    .setView(messageView)
                    .setPositiveButton(R.string.dialog_ok, dialogClickListener)
                    .show();
        }

    }

    /**
     * The table is rebuilt from scratch, mirroring the comment table. Each rating string must
     * parse as a float.
     */
    private void populateRatingsTable(List<RatingsModel> ratingModels) {

        // clear the current table
        ratingTableLayout.removeAllViews();

        // loop through the display options
        if (null != ratingModels) {

            for (RatingsModel ratingsModel : ratingModels) {

                inflateRow = (TableRow) View.inflate(this, R.layout.rating_table_row, null);
                inflateSeparator = (LinearLayout) View.inflate(this, R.layout.table_row_separator, null);
                avatarHolder = inflateRow.findViewById(R.id.avatar);
                nameText = inflateRow.findViewById(R.id.name);
                ratingBarIndicator = inflateRow.findViewById(R.id.ratingBarIndicator);

                // set the data onto the row
                inflateRow.setTag(ratingsModel);

                // get the name
                String name = ratingsModel.created_by.name;
                nameText.setText(name);

                // get the rating
                String rawRating = ratingsModel.rating;
                ratingBarIndicator.setRating(Float.parseFloat(rawRating));

                // get the avatar
                String avatar = ratingsModel.created_by.avatar;

                // load avatar image
                imageLoader.displayImage(avatar, avatarHolder);


                // add to the table layout
                ratingTableLayout.addView(inflateRow);

                // add to the table layout
                ratingTableLayout.addView(inflateSeparator);
            }

            // list number of ratings
            ratingCount = ratingModels.size();
            ratingCountText.setText(" (" + Integer.toString(ratingCount) + ")");

        } else {

            // hide table layout
            ratingTableLayout.setVisibility(View.GONE);
        }
    }

    ///////////////////////////////////////////////////
    // IQuestions Listener
    ///////////////////////////////////////////////////

    @Override
    public void getQuestionsComplete(ArrayList<QuestionsModel> arrayListQuestionsModel) {

        // pass the returned array of questions
        displayTheAnswer(arrayListQuestionsModel);

        // load question comments
        loadQuestionComments();
    }

    @Override
    public void getQuestionsFailed(QuestionsModel questionsModel, String message) {

        // message must be non-null. Any message containing "key_not_found" routes to the logout
        // dialog.
        if (message.contains("key_not_found")) {

            keyNotFound();

        } else {

            Toast.makeText(getApplicationContext(), R.string.whoopsie, Toast.LENGTH_SHORT).show();

        }


    }

    @Override
    public void getQuestionsNull() {

        Toast.makeText(getApplicationContext(), R.string.no_data_connection, Toast.LENGTH_SHORT).show();
    }

    /**
     * These empty bodies only satisfy IQuestions. Nothing on this screen uses them.
     */
    @Override
    public void setQuestionProgressPercent(float progressPercent) {

    }

    @Override
    public void getTerms(String message) {

    }

    @Override
    public void getNoTerms() {

    }

    @Override
    public void getRating(float rating) {

    }


    /**
     * The list is kept in a static field so it outlives this instance and can be read by later
     * question screens. Each delivery replaces it.
     */
    @Override
    public void getQuestionSkipped(ArrayList<QuestionsModel> arrayListSkippedQuestionsModel) {
        CompanyViewQuestionResponseActivity.arrayListSkippedQuestionsModel = arrayListSkippedQuestionsModel;
    }


    ///////////////////////////////////////////////////
    // IInterviewQuestionRatings Listener
    ///////////////////////////////////////////////////

    @Override
    public void getInterviewQuestionRatingsComplete(ArrayList<RatingsModel> arrayListRatingModel) {

        // hide spinners
        ratingsSpinnerSubmit.setVisibility(View.GONE);
        ratingsSpinner.setVisibility(View.GONE);

        // check if user has voted already then send to display accordingly
        checkUserRatingSubmitted(arrayListRatingModel);
    }


    @Override
    public void getInterviewQuestionRatingsFailed(RatingsModel models) {

        // hide spinners
        ratingsSpinnerSubmit.setVisibility(View.GONE);
        ratingsSpinner.setVisibility(View.GONE);

        // if we dont have ratings display the submit my rating
        myRatingContainer.setVisibility(View.VISIBLE);

        Toast.makeText(getApplicationContext(), R.string.whoopsie, Toast.LENGTH_SHORT).show();

    }


    @Override
    public void getInterviewQuestionRatingsNull() {

        // hide spinners
        ratingsSpinnerSubmit.setVisibility(View.GONE);
        ratingsSpinner.setVisibility(View.GONE);

        // if we dont have ratings display the submit my rating
        myRatingContainer.setVisibility(View.VISIBLE);

        Toast.makeText(getApplicationContext(), R.string.no_data_connection, Toast.LENGTH_SHORT).show();

    }


    ///////////////////////////////////////////////////
    // Submit rating callbacks
    ///////////////////////////////////////////////////

    @Override
    public void submitInterviewQuestionRatingsComplete(RatingsModel models) {

        // hide spinners
        ratingsSpinnerSubmit.setVisibility(View.GONE);
        ratingsSpinner.setVisibility(View.GONE);

        // refresh ratings
        loadQuestionRatings();
    }


    @Override
    public void submitInterviewQuestionRatingsFailed(RatingsModel models) {

        // if my rating gives us an error layout display my rating again to re-submit
        showSubmitMyRatingLayout();
        ratingsSpinnerSubmit.setVisibility(View.GONE);
        myRatingContainer.setVisibility(View.VISIBLE);

        Toast.makeText(getApplicationContext(), R.string.whoopsie, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void submitInterviewQuestionRatingsNull() {

        // if my rating gives us an error layout display my rating again to re-submit
        showSubmitMyRatingLayout();
        ratingsSpinnerSubmit.setVisibility(View.GONE);
        myRatingContainer.setVisibility(View.VISIBLE);

        Toast.makeText(getApplicationContext(), R.string.no_data_connection, Toast.LENGTH_SHORT).show();

    }


    ///////////////////////////////////////////////////
    // IInterviewQuestionComments Listener
    ///////////////////////////////////////////////////

    @Override
    public void getInterviewQuestionCommentsComplete(ArrayList<CommentModel> arrayListCommentModels) {

        // hide comments spinner
        commentsSpinner.setVisibility(View.GONE);

        // determine if there are comments; enabled display acordingly
        if (arrayListCommentModels.size() > 0) {

            // hide the no comments text view
            commentsListEmpty.setVisibility(View.GONE);

            // pass along comment models array list
            populateCommentTable(arrayListCommentModels);

        } else {

            // show the no comments text view
            commentsListEmpty.setVisibility(View.VISIBLE);

            // hide the table view
            commentTableLayout.setVisibility(View.GONE);

        }

        // load question ratings
        loadQuestionRatings();

    }


    @Override
    public void getInterviewQuestionCommentsFailed(CommentModel models) {

        // The spinner is only shown in these rotations by loadQuestionComments, so it is hidden
        // and the toast is shown under the same condition.
        if (currentOrientation == Surface.ROTATION_0 || currentOrientation == Surface.ROTATION_180) {

            // hide comments spinner
            commentsSpinner.setVisibility(View.GONE);

            Toast.makeText(getApplicationContext(), R.string.whoopsie, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void getInterviewQuestionCommentsNull() {

        if (currentOrientation == Surface.ROTATION_0 || currentOrientation == Surface.ROTATION_180) {

            // hide comments spinner
            commentsSpinner.setVisibility(View.GONE);

            Toast.makeText(getApplicationContext(), R.string.no_data_connection, Toast.LENGTH_SHORT).show();
        }
    }


    ///////////////////////////////////////////////////
    // Submit comment callbacks
    ///////////////////////////////////////////////////

    @Override
    public void submitInterviewQuestionCommentsComplete(CommentModel models) {

        // load question comments
        loadQuestionComments();

    }


    @Override
    public void submitInterviewQuestionCommentsFailed(CommentModel models) {

        // hide the comments spinner, and show the empty text again while no comment is listed
        commentsSpinner.setVisibility(View.GONE);
        if (commentTableLayout.getChildCount() == 0) {
            commentsListEmpty.setVisibility(View.VISIBLE);
        }

        Toast.makeText(getApplicationContext(), R.string.whoopsie, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void submitInterviewQuestionCommentsNull() {

        // hide the comments spinner, and show the empty text again while no comment is listed
        commentsSpinner.setVisibility(View.GONE);
        if (commentTableLayout.getChildCount() == 0) {
            commentsListEmpty.setVisibility(View.VISIBLE);
        }

        Toast.makeText(getApplicationContext(), R.string.no_data_connection, Toast.LENGTH_SHORT).show();

    }


    ///////////////////////////////////////////////////
    // View.OnClickListener
    ///////////////////////////////////////////////////

    @Override
    public void onClick(View v) {

        // toggle the comments or ratings section, or open the comment dialog
        switch (v.getId()) {

            case R.id.comment_bubble:
            case R.id.toggle_arrow_container:
            case R.id.toggle_comments_arrow:
            case R.id.toggle_comments_button:

                if ((commentTableLayout.getVisibility() == View.VISIBLE) && (commentTableLayout.getHeight() != 0)) {

                    collapse(commentTableLayout);

                    // set arrow state based on sdk
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN) {

                        toggleCommentsArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_arrow_open));

                    } else {

                        toggleCommentsArrow.setBackground(getResources().getDrawable(R.drawable.toggle_arrow_open));
                    }

                } else {

                    expand(commentTableLayout);

                    // set arrow state based on sdk
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN) {

                        toggleCommentsArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_arrow_close));

                    } else {

                        toggleCommentsArrow.setBackground(getResources().getDrawable(R.drawable.toggle_arrow_close));
                    }
                }

                break;

            case R.id.star:
            case R.id.toggle_ratings_arrow:
            case R.id.toggle_ratings_button:
            case R.id.toggle_rating_container:

                if ((ratingTableLayout.getVisibility() == View.VISIBLE) && (ratingTableLayout.getHeight() != 0)) {

                    collapse(ratingTableLayout);

                    // set arrow state based on sdk
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN) {

                        toggleRatingsArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_arrow_open));

                    } else {

                        toggleRatingsArrow.setBackground(getResources().getDrawable(R.drawable.toggle_arrow_open));
                    }

                } else {

                    expand(ratingTableLayout);

                    // set arrow state based on sdk
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN) {

                        toggleRatingsArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_arrow_close));

                    } else {

                        toggleRatingsArrow.setBackground(getResources().getDrawable(R.drawable.toggle_arrow_close));
                    }
                }

                break;

            case R.id.submitCommentText:

                //custom dialog
                final Dialog dialog = new Dialog(CompanyViewQuestionResponseActivity.this);
                // The title feature must be requested before setContentView, and the window
                // animation must be set before show() to take effect.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.comment_dialog);

                final TextView commentTextView = dialog.findViewById(R.id.comment_text_view);
                ImageView commentAvatar = dialog.findViewById(R.id.comment_avatar);

                // get avatar url
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                String avatar = sharedPreferences.getString("avatar", "");

                // load avatar image
                imageLoader.displayImage(avatar, commentAvatar);

                // add dialog animation
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                wmlp.windowAnimations = R.style.DialogAnimation;

                dialog.show();

                ImageView sendCommentImage = dialog.findViewById(R.id.sendComment);
                sendCommentImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // get the text from the dialog input view and pass to submit comment
                        String comment = commentTextView.getText().toString();
                        // The comment is sent exactly as typed.
                        submitQuestionComment(comment);

                        // hide keyboard
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(commentTextView.getWindowToken(), 0);

                        // close the dialog
                        dialog.dismiss();
                    }
                });


                commentTextView.requestFocus();
                final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why
                // the send handler hides it before dismissing the dialog.
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


                break;

        }
    }


    ///////////////////////////////////////////////////
    // Bespoke Animation Expanding layout - Keep together
    ///////////////////////////////////////////////////

    public static void expand(final View myView) {

        // The natural height is measured first. The view then starts at height 0 and is made
        // visible, so it grows into place instead of appearing at full size.
        myView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = myView.getMeasuredHeight();

        myView.getLayoutParams().height = 0;
        myView.setVisibility(View.VISIBLE);
        Animation animator = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame switches to WRAP_CONTENT so the table can resize later when rows
                // are added or removed.
                myView.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                myView.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        animator.setDuration((int) (targetHeight / myView.getContext().getResources().getDisplayMetrics().density));
        // The duration is 1 ms per dp: 300 px at density 2.0 is 150 dp, so the animation takes 150
        // ms. A zero height gives a zero duration.
        myView.startAnimation(animator);
    }

    public static void collapse(final View myView) {

        // This uses the last measured height, so the view must already have been laid out. onClick
        // only collapses a visible view with a non-zero height.
        final int initialHeight = myView.getMeasuredHeight();

        Animation animator = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                if (interpolatedTime == 1) {

                    // On the last frame the view is hidden rather than set to height 0. expand
                    // resets the height to 0 before growing it again.
                    myView.setVisibility(View.GONE);

                } else {

                    myView.getLayoutParams().height = initialHeight - (int) (initialHeight * (interpolatedTime));
                    myView.requestLayout();
                }
            }


            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };


        // 1dp/ms
        animator.setDuration((int) (initialHeight / myView.getContext().getResources().getDisplayMetrics().density));
        // 480 px at density 3.0 is 160 dp, so the collapse takes 160 ms.
        myView.startAnimation(animator);

    }

    ///////////////////////////////////////////////////
    // Bespoke Animation Expanding layout END
    ///////////////////////////////////////////////////


    ////////////////////////////////////////////////
    // SHOW UNSUCCESSFUL QUESTION  DISPLAY
    //////////////////////////////////////////////////
    private void questionSkippedVideoDisplay(ArrayList<QuestionsModel> questionsModels, String currentQuestionUuid) {
        // A non-null list with no uuid match shows neither the thumbnail nor the error text. A
        // matching entry must have video_answer.sources set.
        if (questionsModels != null) {
            for (int count = 0; count < questionsModels.size(); ++count) {
                // show the thumbnail of the matching skipped question
                if (currentQuestionUuid.equals(questionsModels.get(count).uuid)) {
                    noVideoInfoImage.setVisibility(View.VISIBLE);
                    // The only caller passes this same static list, so the same index is valid in
                    // both.
                    urlNoVideoImg = arrayListSkippedQuestionsModel.get(count).video_answer.sources.thumbnail;
                    ImageLoader
                            .getInstance()
                            .displayImage(urlNoVideoImg, noVideoInfoImage);
                }
            }
        } else {
            videoPlaybackError.setVisibility(View.VISIBLE);
        }
    }


    ////////////////////////////////////////////////
    // VIDEO IMPLEMENTATION STREAMING ASYNCTASK
    //////////////////////////////////////////////////
    public class AsyncVideoTask extends AsyncTask<String, String, Void> {

        private Exception exception;

        @Override
        protected void onPreExecute() {

            // set the large play arrow button invisible on start of the spinner
            largePlayArrow.setVisibility(View.GONE);

            // show the video spinner
            videoSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(String... progress) {

            // check if video url has returned a useable url address
            if (progress[0] != null) {

                Uri uri = Uri.parse(progress[0]);

                try {

                    debugOutput.LogDebug(context, TAG, "videoView.setVideoURI uri: " + uri);

                    videoView.setVideoURI(uri);
                    videoView.requestFocus();

                    // video playback
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        //set the play pause listener. this sets the "view" as the anchor for the media controller
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onPrepared(final MediaPlayer mp) {

                            // create the custom media controller
                            mediaController = new CustomMediaController(CompanyViewQuestionResponseActivity.this, (FrameLayout) findViewById(R.id.controller_anchor), sdk);

                            // set the custom media controller to the video view
                            videoView.setMediaController(mediaController);

                            mediaController.setAnchorView(controllerAnchor);

                            // toggle the video spinner while buffering
                            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                                @Override
                                public boolean onInfo(MediaPlayer mp, int what, int extra) {

                                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {

                                        // hide controller arrow
                                        largePlayArrow.setVisibility(View.GONE);

                                        // show spinner
                                        videoSpinner.setVisibility(View.VISIBLE);


                                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {

                                        // hide controller arrow
                                        largePlayArrow.setVisibility(View.GONE);

                                        // hide spinner
                                        videoSpinner.setVisibility(View.GONE);


                                    } else {

                                        debugOutput.LogDebug(context, TAG, "MediaPlayer.OnInfoListener: " + what);
                                    }

                                    return false;
                                }
                            });

                            // video playback error listener
                            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                                @Override
                                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                                    debugOutput.LogDebug(context, TAG, "MediaPlayer.OnErrorListener: " + what);

                                    // Returning true marks the error as handled, so MediaPlayer
                                    // does not go on to call the completion listener, which would
                                    // bring back the play arrow.
                                    return true;
                                }
                            });

                            // at this point start the video playback
                            videoView.start();

                            // hide the video spinner once playback begins
                            videoSpinner.setVisibility(View.GONE);

                        }
                    });


                    // show large play arrow button
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {

                            debugOutput.LogDebug(context, TAG, "onCompletion");

                            // show controller arrow
                            largePlayArrow.setVisibility(View.VISIBLE);

                            // hide video spinner
                            videoSpinner.setVisibility(View.GONE);

                        }
                    });


                    // playback error handling
                    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {

                            // hide controller arrow
                            largePlayArrow.setVisibility(View.GONE);

                            // hide spinner
                            videoSpinner.setVisibility(View.GONE);

                            // show video playback error message
                            showVideoPlaybackError();

                            // Returning true keeps the completion listener from running, so the
                            // play arrow stays hidden and the error or skipped display set up here
                            // remains.
                            return true;
                        }
                    });

                } catch (IllegalArgumentException e) {

                    exception = e;

                    e.printStackTrace();

                } catch (IllegalStateException e) {

                    exception = e;

                    e.printStackTrace();

                } catch (SecurityException e) {

                    exception = e;

                    e.printStackTrace();

                } catch (Exception e) {
                    exception = e;

                }

            } else {


                // show video playback error - mp4 url is not available
                showVideoPlaybackError();

            }


        }

        /**
         * No work is done off the main thread here. The URL is only handed to onProgressUpdate,
         * which runs on the UI thread where the VideoView may be touched.
         */
        @Override
        protected Void doInBackground(String... progress) {

            try {

                publishProgress(progress);

            } catch (Exception e) {

                this.exception = e;

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Check for errors
            if (exception != null) {

                // Hide progress spinner
                videoSpinner.setVisibility(View.GONE);

                debugOutput.LogDebug(context, TAG, exception.toString());

            }
        }
    }
}
