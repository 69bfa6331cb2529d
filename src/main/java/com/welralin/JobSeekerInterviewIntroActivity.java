/*
 * Runs the job seeker's interview intro screen and takes them from the interview's details through
 * a tutorial step into the first practice question. onCreate reads the interview, company and
 * position from the intent extras, lets saved state override them, then either shows a camera and
 * microphone permission screen or the intro layout. Once the intro layout is up, it loads the
 * interview through the V1 or V2 client, looks up the company when no logo came with it, then
 * loads the questions; the callbacks fill in the job details and record whether the interview
 * supports think time. The enter button moves from the intro to a landscape prompt, then to the
 * tutorial, then starts the question activity in practice mode. The static activityRunning flag
 * follows the lifecycle, and most callbacks check it before they touch views or show dialogs.
 */
package com.welralin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.welralin.common.debugger.DebugOutput;
import com.welralin.common.dialog.DialogHandler;
import com.welralin.common.network.Connectivity;
import com.welralin.common.video.controls.CustomMediaController;
import com.welralin.common.video.imageloader.VideoImageLoader;
import com.welralin.sparkhireapilib.Company;
import com.welralin.sparkhireapilib.InterviewSingle;
import com.welralin.sparkhireapilib.Questions;
import com.welralin.sparkhireapilib.V2.InterviewSingleV2;
import com.welralin.sparkhireapilib.V2.interfaces.IInterviewSingleV2;
import com.welralin.sparkhireapilib.V2.models.interviews.InterviewsModelV2;
import com.welralin.sparkhireapilib.interfaces.ICompany;
import com.welralin.sparkhireapilib.interfaces.IInterviewSingle;
import com.welralin.sparkhireapilib.interfaces.IQuestions;
import com.welralin.sparkhireapilib.models.company.CompanyModel;
import com.welralin.sparkhireapilib.models.interviews.InterviewsModel;
import com.welralin.sparkhireapilib.models.questions.QuestionsModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the company, interview (V1 and V2) and questions callback interfaces so that each API
 * client can report back to this screen; each client gets this activity as its delegate just
 * before its request is made.
 */
public class JobSeekerInterviewIntroActivity extends BaseActivity implements
        ICompany, IInterviewSingle, IInterviewSingleV2, IQuestions {
	private DebugOutput debugOutput = new DebugOutput();
	private static final String TAG = JobSeekerInterviewIntroActivity.class
			.getSimpleName();
	private ImageView avatar;
	private TextView companyText;
	private TextView position;
	private Button enterInterviewbutton;
	private LinearLayout companyContainer;
	private LinearLayout positionContainer;
	/**
	 * Holds this activity for the permission request made inside the permission button's anonymous
	 * click listener; set in onCreate.
	 */
	private Activity mActivity;
	/**
	 * Passed unchanged to every API request and to the question activity; onCreate reads it only
	 * from the intent extras, not from saved state.
	 */
	private String authKey;
	private String interviewUuid;
	private String companyUuid;
	private String companyName;
	private Connectivity connectivity = new Connectivity();
	private Company company = new Company();

	private InterviewSingleV2 interviewSingleV2 = new InterviewSingleV2();
	private InterviewSingle interviewSingleV1 = new InterviewSingle();
	/**
	 * Action of the broadcast sent whenever the screen is left through the home item or the final
	 * back step.
	 */
	private static String BROADCAST_ACTION = "com.welralin.action.REFRESH_INTERVIEW_LIST";
	private TextView actionBarTextView;
	private TextView companyTextButton;
	private TextView jobTextButton;
	private String positionName;
	/**
	 * The intent extras; onResume dumps them to the debug log when no rotate hint is in the
	 * layout.
	 */
	private Bundle bundle;
	private View mCustomView;
	private RelativeLayout loadingContainer;
	private ProgressBar progressBar;
	private ActionBar actionBar;
	private LinearLayout actionBarBackButton;
	/**
	 * Set to true when the enter button hides a visible web view, or when the server reports that
	 * there are no terms.
	 */
	private boolean policyAgreed;
	private String outroVideoUrl;
	private String introVideoUrl;
	private LinearLayout introScreen;
	private VideoView videoView;
	private ImageView thumbContainer;
	private RelativeLayout videoContainer;
	private String practiceVideoURL;
	private String practiceThumbVideoURL;
	private TextView tutorialTxt, tutorialTxtLabel;
	/**
	 * Becomes true once startPractice has switched to the tutorial; setJobDetails then skips
	 * re-showing the intro video button, and the final back step resets it.
	 */
	private boolean tutorialScreen;
	private ProgressBar videoSpinner;
	private LinearLayout playIntroVideoBtn;
	private ImageView largePlayArrow;
	private FrameLayout controllerAnchor;
	private CustomMediaController mediaController;
	private TextView videoPlaybackError;
	/**
	 * Saved state kept from onCreate so that onBackPressed can rebuild the screen by running
	 * onCreate again with the same input.
	 */
	private Bundle instanceState;
	private LinearLayout policyContainer;
	/**
	 * Guards the tutorial's enter button so that the question activity is started at most once.
	 */
	private boolean practiceStarted;
	private String introWebUrl;
	private TextView termsTextLeft;
	private TextView companyNameTerms;
	private TextView video_recording_policy;
	private WebView webView;
	private String terms;
	private String companyAvatar;
	/**
	 * Both permissions must be granted before the intro layout is shown and the interview is
	 * loaded.
	 */
	private String[] PERMISSIONS = {Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO};
	/**
	 * Request code that onRequestPermissionsResult matches to tell its own permission result
	 * apart.
	 */
	private static final int REQUEST_ALL_PERMISSIONS = 0;
	private Context mContext;
	private ScrollView scrollViewContainer;
	private LinearLayout mRotateToLandscape;
	private ImageView mRotateImage;
	/**
	 * Static loader shared by all instances and used for the company logo; showVideoThumb uses a
	 * separate VideoImageLoader.
	 */
	private static ImageLoader imageLoader = ImageLoader.getInstance();
	private String nonThinkTimePracticeThumbURL;
	private String nonThinkTimePracticeVideoURL;
	private boolean thinkTimeCapableInterview;
	private AlertDialog dialogs;
	/**
	 * Static flag that is true from onStart/onResume until onPause/onStop; API callbacks check it
	 * so they leave the views and dialogs alone once the screen is no longer in the foreground.
	 */
	static boolean activityRunning;
	private LinearLayout keepHorizontalScreen;
	/**
	 * Stays false until setJobDetails runs; processToTutorial shows a confirmation dialog instead
	 * of advancing while it is false.
	 */
	private boolean proceedIntoInterview = false;
	private int sdk;
	private Questions questions = new Questions();

	/**
	 * Keeps the screen on while visible and starts the rotate-to-landscape hint animation when the
	 * intro layout contains it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		activityRunning = true;
		debugOutput.LogDebug(JobSeekerInterviewIntroActivity.this, TAG,
				"onResume");
		// keep the screen on while this screen is showing
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// mRotateToLandscape is assigned only in showIntro, so while the permission layout is
		// showing it is null and only the bundle is logged.
		if (mRotateToLandscape != null) {
			rotateImageLeft(mRotateImage);
		} else {
			outputBundleInfo(bundle);
		}

		// The storage row is hidden again on each resume, whichever layout is current.
		LinearLayout storageContainer = findViewById(R.id.storageContainer);
		if (storageContainer != null) {
			storageContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the keep-screen-on flag and marks the screen as not running, so that later callbacks
	 * skip UI work.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		getWindow()
				.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activityRunning = false;
		// Dismisses a showing key-not-found or terms dialog so that it does not stay attached to
		// the paused window.
		if(dialogs != null && dialogs.isShowing()) {
			dialogs.dismiss();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		activityRunning = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		activityRunning = false;
	}

    /**
     * Builds the screen from the intent and saved state, sets up the custom action bar and then
     * takes the permission or intro path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sdk = Build.VERSION.SDK_INT;
        instanceState = savedInstanceState;
        // The tutorial video and its thumbnail come from string resources, not from the server.
        practiceThumbVideoURL = this.getResources().getString(R.string.tutorial_video_thumb);
        practiceVideoURL = this.getResources().getString(R.string.tutorial_video);
        practiceStarted = false;

        // Extras are read first, with null defaults, and saved state then overrides them below.
        bundle = this.getIntent().getExtras();
        if (bundle != null) {
            authKey = bundle.getString("authKey", null);
            interviewUuid = bundle.getString("interviewUuid", null);
            companyUuid = bundle.getString("companyUuid", null);
            companyName = bundle.getString("companyName", null);
            positionName = bundle.getString("positionName", null);
            introVideoUrl = bundle.getString("introVideoUrl", null);
            outroVideoUrl = bundle.getString("outroVideoUrl", null);
        }

        // Each saved key defaults to the value taken from the extras, so a key missing from saved
        // state keeps that value; introVideoUrl is the exception and falls back to null instead.
        if (savedInstanceState != null) {
            debugOutput.LogDebug(JobSeekerInterviewIntroActivity.this, TAG,
                    "savedInstanceState != null");
            interviewUuid = savedInstanceState.getString("interviewUuid",
                    interviewUuid);
            companyName = savedInstanceState.getString("companyName",
                    companyName);
            positionName = savedInstanceState.getString("positionName",
                    positionName);
            outroVideoUrl = savedInstanceState.getString("outroVideoUrl",
                    outroVideoUrl);
            companyAvatar = savedInstanceState.getString("companyAvatar",
                    companyAvatar);
            introVideoUrl = savedInstanceState.getString("introVideoUrl", null);
            companyUuid = savedInstanceState.getString("companyUuid",
                    companyUuid);
        }

        // Publishes the current interview uuid to DrawerActivity's static field; the home item and
        // the final back step set it back to null.
        DrawerActivity.currentInterviewUUID = interviewUuid;

        // The custom action bar shows the position and company, and its back area calls
        // onBackPressed so that it steps back through the same levels as the device back key.
        actionBar = getActionBar();

        if (actionBar != null) {

            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            // inflate ActionBar layout
            LayoutInflater mInflater = LayoutInflater.from(this);
            mCustomView = mInflater.inflate(R.layout.action_bar, null);

            actionBarBackButton = mCustomView.findViewById(R.id.menuButtonLayout);
            jobTextButton = mCustomView.findViewById(R.id.jobTextLabel);
            companyTextButton = mCustomView.findViewById(R.id.companyTextLabel);
            actionBarTextView = mCustomView.findViewById(R.id.textView);
            jobTextButton.setText(positionName);
            companyTextButton.setText(companyName);
            actionBarTextView.setGravity(Gravity.CENTER);
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            actionBarTextView.setLayoutParams(layoutParams);
            actionBarTextView.setText("Interview");
            // home button click listener

            actionBarBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // show custom ActionBar
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // Application context, used by the permission-denied dialog's recheck.
        mContext = getApplicationContext();

        mActivity = this;

        LinearLayout storageContainer = findViewById(R.id.storageContainer);
        if (storageContainer != null) {
            storageContainer.setVisibility(View.GONE);
        }

        // Also published statically, and set again after the questions load.
        ForegroundBackgroundApp.interviewUuid = interviewUuid;

        // Without both permissions, the permission layout's button requests them and
        // onRequestPermissionsResult continues from there. Otherwise showIntro must run before
        // getInterviewSingleModel, because the loading overlay that the request shows is looked up
        // in showIntro.
        if (!hasPermissions(this, PERMISSIONS)) {
            debugOutput.LogDebug(JobSeekerInterviewIntroActivity.this, TAG,
                    "Permissions not granted, requesting permission.");
            showPermissions();
        } else {
            showIntro();
            getInterviewSingleModel();
        }
    }

	/**
	 * Stores the same keys onCreate restores; the values are put in before super is called.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		debugOutput.LogDebug(JobSeekerInterviewIntroActivity.this, TAG,
				"onSaveInstanceState");
		savedInstanceState.putString("authKey", authKey);
		savedInstanceState.putString("interviewUuid", interviewUuid);
		savedInstanceState.putString("companyName", companyName);
		savedInstanceState.putString("positionName", positionName);
		savedInstanceState.putString("outroVideoUrl", outroVideoUrl);
		savedInstanceState.putString("companyAvatar", companyAvatar);
		savedInstanceState.putString("companyUuid", companyUuid);
		savedInstanceState.putString("introVideoUrl", introVideoUrl);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Replaces the content with the permission layout; its button asks for both permissions under
	 * REQUEST_ALL_PERMISSIONS.
	 */
	private void showPermissions() {
		setContentView(R.layout.activity_job_seeker_permissions);
		enterInterviewbutton = findViewById(R.id.enterInterviewButton);
		enterInterviewbutton.setText(R.string.permissions_button);
		enterInterviewbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityCompat.requestPermissions(mActivity, PERMISSIONS,
						REQUEST_ALL_PERMISSIONS);
			}
		});

	}

	/**
	 * Inflates the intro layout and caches every view that the callbacks and button handlers use
	 * later, so it must run before any API request.
	 */
	private void showIntro() {
		setContentView(R.layout.activity_job_seeker_interview_intro);

		avatar = findViewById(R.id.avatar);
		companyText = findViewById(R.id.company_name);
		position = findViewById(R.id.position_name);
		enterInterviewbutton = findViewById(R.id.enterInterviewButton);
		loadingContainer = findViewById(R.id.loading_container);
		progressBar = findViewById(R.id.loading_spinner);
		thumbContainer = findViewById(R.id.thumb_container);
		videoContainer = findViewById(R.id.video_container);
		companyContainer = findViewById(R.id.companyContainer);
		positionContainer = findViewById(R.id.positionContainer);
		videoView = findViewById(R.id.video);
		videoSpinner = findViewById(R.id.video_spinner);
		controllerAnchor = findViewById(R.id.controller_anchor);
		largePlayArrow = findViewById(R.id.playTutorialButton);
		videoPlaybackError = findViewById(R.id.video_playback_error);
		introScreen = findViewById(R.id.introScreen);
		keepHorizontalScreen = findViewById(R.id.landscape_orientation_sceen);
		tutorialTxt = findViewById(R.id.tutorial_video_txt);
		tutorialTxtLabel = findViewById(R.id.tutorial_video_txt_label);
		scrollViewContainer = findViewById(R.id.scroll_view_container);
		playIntroVideoBtn = findViewById(R.id.playIntroVideoBtn);
		policyContainer = findViewById(R.id.policyContainer);
		termsTextLeft = findViewById(R.id.policyTextLeft);
		companyNameTerms = findViewById(R.id.companyNameTerms);
		video_recording_policy = findViewById(R.id.video_recording_policy);
		webView = findViewById(R.id.webView);
		// Underlines the policy text and opens the terms link when tapped; terms holds the link
		// that getTerms parsed from the server's description.
		if (video_recording_policy != null) {
			video_recording_policy.setPaintFlags(video_recording_policy
					.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			video_recording_policy
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(terms));
							startActivity(intent);
						}
					});
		}
		// A touch registers the scroll listener that hides the media controller. Returning false
		// leaves the touch to the scroll view, so scrolling still works.
		if (scrollViewContainer != null) {
			scrollViewContainer.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					scrollViewContainer
							.getViewTreeObserver()
							.addOnScrollChangedListener(onScrollChangedListener);
					return false;
				}
			});
		}
		// onResume uses whether these hint views exist to decide whether to start the rotation
		// loop.
		mRotateToLandscape = findViewById(R.id.rotate_to_landscape);
		mRotateImage = findViewById(R.id.rotate_image);

	}

	/**
	 * Returns true only when every listed permission is granted, and also when the context or the
	 * array is null or the array is empty. It hides the mic, camera and storage rows first and
	 * then shows the row for each missing permission; for example, with the camera granted and the
	 * microphone denied, the mic row shows, the camera row stays hidden and the result is false.
	 */
	public boolean hasPermissions(Context context, String... permissions) {
		if (context != null && permissions != null) {
			boolean statusPermissions = true;
			LinearLayout micContainer = findViewById(R.id.micContainer);
			if (micContainer != null) {
				micContainer.setVisibility(View.GONE);
			}
			LinearLayout camContainer = findViewById(R.id.camContainer);
			if (camContainer != null) {
				camContainer.setVisibility(View.GONE);
			}
			LinearLayout storageContainer = findViewById(R.id.storageContainer);
			if (storageContainer != null) {
				storageContainer.setVisibility(View.GONE);
			}
			// The loop goes on after the first denied permission so that every missing permission
			// gets its row shown.
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					Log.d(TAG, "permission disabled: [" + permission + "]");
					statusPermissions = false;
					if (permission.equals(Manifest.permission.RECORD_AUDIO)){
						micContainer = findViewById(R.id.micContainer);
						if (micContainer != null) {
							micContainer.setVisibility(View.VISIBLE);
						}
					}
					if (permission.equals(Manifest.permission.CAMERA)){
						camContainer = findViewById(R.id.camContainer);
						if (camContainer != null) {
							camContainer.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			return statusPermissions;
		}
		return true;
	}

	/**
	 * Handles only this screen's request code. When everything is granted it builds the intro and
	 * starts loading, exactly as onCreate would have done.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_ALL_PERMISSIONS) {
			if (verifyPermissions(grantResults)) {
				debugOutput.LogDebug(JobSeekerInterviewIntroActivity.this, TAG,
						"Permissions were granted successfully.");
				showIntro();
				getInterviewSingleModel();
			} else {
				debugOutput.LogDebug(JobSeekerInterviewIntroActivity.this, TAG,
						"Permissions were NOT granted.");
				new AlertDialog.Builder(JobSeekerInterviewIntroActivity.this)
						.setTitle("Error")
						.setMessage(
								"You have denied access to permissions that are necessary in order for you to use the Acme Hiring application. Please adjust permissions in the settings on your device or completely close and re-open the app. If you\u2019re still experiencing difficulty, email support@acmehiring.example")
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										String[] defaultPerms = {
												Manifest.permission.CAMERA,
												Manifest.permission.RECORD_AUDIO };
										// The OK button only rechecks, which refreshes the mic and
										// camera rows and logs; it makes no new permission
										// request.
										if (!hasPermissions(mContext,
												defaultPerms)) {
											debugOutput
													.LogDebug(
															mContext,
															TAG,
															"Permissions not granted, requesting permission.");
										}
									}
								}).show();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	/**
	 * Returns false for an empty result array, which Android delivers when the request is
	 * interrupted, and for any entry that is not PERMISSION_GRANTED; for example, {GRANTED,
	 * DENIED} gives false.
	 */
	public static boolean verifyPermissions(int[] grantResults) {
		if (grantResults.length < 1) {
			return false;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Enables JavaScript and loads the URL; links tapped in the page load in the same view because
	 * shouldOverrideUrlLoading loads them itself and returns true.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void startWebView(String url) {

		webView.setWebViewClient(new WebViewClient() {
			ProgressDialog progressDialog;

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}

	/**
	 * Turns the hint image from 0 to -90 degrees about its centre over 1.5 s; when it ends,
	 * rotateImageRight starts, and that in turn calls back here, so the two keep restarting each
	 * other while the animations run.
	 */
	private void rotateImageLeft(ImageView imageView) {
		debugOutput.LogDebug(JobSeekerInterviewIntroActivity.this, TAG,
				"rotateImageLeft");
		RotateAnimation rotateAnimation = new RotateAnimation(0f, -90f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(0);
		rotateAnimation.setDuration(1500);
		imageView.startAnimation(rotateAnimation);
		rotateAnimation
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						rotateImageRight(mRotateImage);
					}
				});
	}

	/**
	 * Starts and ends at -90 degrees, so the image holds its turned pose for 1 s; rotateImageLeft
	 * then starts again from 0, which makes the image snap back upright.
	 */
	private void rotateImageRight(ImageView imageView) {
		debugOutput.LogDebug(JobSeekerInterviewIntroActivity.this, TAG,
				"rotateImageRight");
		RotateAnimation rotateAnimation = new RotateAnimation(-90f, -90f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(0);
		rotateAnimation.setDuration(1000);
		imageView.startAnimation(rotateAnimation);
		rotateAnimation
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						rotateImageLeft(mRotateImage);
					}
				});
	}

	private void outputBundleInfo(Bundle bundle) {
		debugOutput.debugBundle(JobSeekerInterviewIntroActivity.this, TAG,
				bundle);
	}

	/**
	 * Menu and Home Buttons handle
	 */

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates an empty menu so that the bar shows no option items.
		getMenuInflater().inflate(R.menu.main_empty, menu);
		return true;
	}

	/**
	 * The home item clears the current interview uuid, broadcasts the refresh action and finishes;
	 * unlike setFinish, it leaves the requested orientation as it is.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected");
		switch (item.getItemId()) {
		case android.R.id.home:
			Log.d(TAG, "send broadcast refreshInterviews");
			Intent broadcastIntent = new Intent(BROADCAST_ACTION);
			DrawerActivity.currentInterviewUUID = null;
			sendBroadcast(broadcastIntent);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Steps back one level: a visible web view is hidden first; if the company details are hidden
	 * (as on the tutorial screen), the whole of onCreate runs again with the original saved state,
	 * so the action bar, layout and interview request are all set up again and the intro video
	 * button is rechecked; otherwise the screen is left.
	 */
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");

		if(webView != null && webView.isShown()){
			webView.setVisibility(View.GONE);
		} else if (companyContainer != null && !companyContainer.isShown()) {
			onCreate(instanceState);
			checkIfIntroVideoAvailable();
		} else {
			Log.d(TAG, "send broadcast refreshInterviews");
			Intent broadcastIntent = new Intent(BROADCAST_ACTION);
			tutorialScreen = false;
			DrawerActivity.currentInterviewUUID = null;
			introWebUrl = null;
			sendBroadcast(broadcastIntent);
			setFinish();
		}
	}

	/**
	 * Gives orientation back to the sensor before finishing.
	 */
	private void setFinish() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		finish();
	}

	/**
	 * Runs once the logo is known, directly from the interview data or after the company lookup.
	 * It fills in the job texts, shows the logo when one is given and keeps it as companyAvatar
	 * for the question activity, then enables the enter button's path to the tutorial.
	 */
	private void setJobDetails(String horizontalLogo) {
		debugOutput.LogDebug(JobSeekerInterviewIntroActivity.this, TAG,
				"setJobDetails");
			companyText.setText(companyName);
			position.setText(positionName);
			if (horizontalLogo != null) {
				avatar.setVisibility(View.VISIBLE);
				imageLoader.displayImage(horizontalLogo, avatar);
				companyAvatar = horizontalLogo;
			}
			proceedIntoInterview = true;
			if (!tutorialScreen) {
				checkIfIntroVideoAvailable();
			}
			// The enter button first closes a visible web view and records the policy as agreed,
			// then advances with processToTutorial.
			enterInterviewbutton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(webView.isShown()){
						webView.setVisibility(View.GONE);
						policyAgreed = true;
					}
					processToTutorial();
				}
			});
	}

	/**
	 * Works in two presses: the first hides the intro, shows the keep-landscape prompt and
	 * relabels the button; the second, with the prompt showing, hides the prompt and the policy
	 * and starts the tutorial. While proceedIntoInterview is false, it passes the startPractice
	 * and finish runnables to DialogHandler.Confirm.
	 */
	private void processToTutorial() {
		if (proceedIntoInterview) {
			if (keepHorizontalScreen.isShown()) {
				keepHorizontalScreen.setVisibility(View.GONE);
				introScreen.setVisibility(View.VISIBLE);
				policyContainer.setVisibility(View.GONE);
				startPractice();
			} else {
				enterInterviewbutton
						.setText(R.string.enter_interview_tutorial_video);
				introScreen.setVisibility(View.GONE);
				keepHorizontalScreen.setVisibility(View.VISIBLE);
			}
		} else {
			DialogHandler dHandler = new DialogHandler();
			dHandler.Confirm(
					this,
					getResources().getString(R.string.no_wifi_available),
					getResources().getString(R.string.would_you_like_to_continue),
					getResources().getString(R.string.dialog_no),
					getResources().getString(R.string.dialog_yes),
					startInterviewOnData(), exitInterviewIntro());
		}
	}

	/**
	 * Hides the media controller, when one exists, whenever the scroll view scrolls.
	 */
	final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
		public void onScrollChanged() {
			if (mediaController != null) {
				mediaController.hide();
			}
		}
	};

	/**
	 * Shows the default company avatar while the thumbnail loads, when the URL is empty and when
	 * loading fails, and caches images in memory and in an unlimited disc cache in the app's cache
	 * directory. It initialises the VideoImageLoader singleton with that configuration before
	 * displaying the thumbnail.
	 */
	private void showVideoThumb(String thumbURL, ImageView thumbContainer) {
		thumbContainer.setVisibility(View.VISIBLE);
		// display temporary avatar
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageOnLoading(R.drawable.default_company_avatar)
				.showImageForEmptyUri(R.drawable.default_company_avatar)
				.showImageOnFail(R.drawable.default_company_avatar)
				.resetViewBeforeLoading(true).build();

		File cacheDir = StorageUtils.getCacheDirectory(context);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).discCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(options).build();

		// Get singleton instance of the loader and initialize it with configuration
		VideoImageLoader imageLoader = VideoImageLoader.getInstance();
		imageLoader.init(config);
		imageLoader.displayImage(thumbURL, thumbContainer);
	}

	/**
	 * The intro video button is shown only for a non-null, non-empty intro URL, and tapping it
	 * plays that URL full screen.
	 */
	private void checkIfIntroVideoAvailable() {
		if (introVideoUrl != null && !introVideoUrl.equals("")) {
			playIntroVideoBtn.setVisibility(View.VISIBLE);
			playIntroVideoBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					playIntroVideoFullScreen();
				}
			});
		} else {
			playIntroVideoBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens VideoPlayerLocal with the URL in the "path" extra; a null URL starts nothing.
	 */
	private void playTutorialVideoFullScreen(String tutorialVideoUrl) {
		debugOutput.LogDebug(JobSeekerInterviewIntroActivity.this, TAG,
				"playRecording");
		// starting new activity to play video
		Intent test = new Intent(this, VideoPlayerLocal.class);
		if (tutorialVideoUrl != null) {
			debugOutput.LogDebug(JobSeekerInterviewIntroActivity.this, TAG,
					"put extra questionUuid");
			test.putExtra("path", tutorialVideoUrl);
			startActivity(test);
		}
	}

	/**
	 * Same as the tutorial player, but for introVideoUrl.
	 */
	private void playIntroVideoFullScreen() {
		debugOutput.LogDebug(JobSeekerInterviewIntroActivity.this, TAG,
				"playRecording");
		// starting new activity to play video
		Intent test = new Intent(this, VideoPlayerLocal.class);
		if (introVideoUrl != null) {
			debugOutput.LogDebug(JobSeekerInterviewIntroActivity.this, TAG,
					"put extra questionUuid");
			test.putExtra("path", introVideoUrl);
			startActivity(test);
		}
	}

	/**
	 * Opens the logout screen; this activity is not finished here.
	 */
	private void startLogout() {
		Intent logoutActivity = new Intent(this, LogoutActivity.class);
		startActivity(logoutActivity);
	}

	/**
	 * Builds a non-cancelable error dialog whose OK button starts logout. It is kept in dialogs so
	 * that onPause can dismiss it, and it is shown only while the activity is running and not
	 * finishing, so no window that is going away gets a dialog.
	 */
	@SuppressWarnings("deprecation")
	private void keyNotFound() {
		AlertDialog.Builder builder;
		TextView title = new TextView(this);
		title.setText(getResources().getString(R.string.error));
		title.setPadding(40, 40, 40, 40);
		title.setGravity(Gravity.LEFT);
		builder = new AlertDialog.Builder(this);
		TextView msg = new TextView(this);
		msg.setText(getResources().getString(R.string.key_not_found));
		msg.setPadding(40, 20, 40, 20);
		msg.setGravity(Gravity.LEFT);
		builder.setView(msg)
				.setCancelable(false)
				.setCustomTitle(title)
				.setPositiveButton(getResources().getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								startLogout();
							}
						});
		dialogs = builder.create();
		if (activityRunning && !isFinishing()) {
			dialogs.show();
		} else {
			debugOutput.LogDebug(context, TAG, "Activity does not running!");
		}
	}

	/**
	 * Same pattern as keyNotFound; the OK handler's call to doNothingRun only builds a Runnable,
	 * so pressing OK just closes the dialog.
	 */
	@SuppressWarnings("deprecation")
	private void termsAgreeDialog() {
		AlertDialog.Builder builder;
		TextView title = new TextView(this);
		title.setText(getResources().getString(R.string.terms_and_conditions_title));
		title.setPadding(40, 40, 40, 40);
		title.setGravity(Gravity.LEFT);
		builder = new AlertDialog.Builder(this);
		TextView msg = new TextView(this);
		msg.setText(getResources().getString(R.string.agree_terms));
		msg.setPadding(40, 20, 40, 20);
		msg.setGravity(Gravity.LEFT);
		builder.setView(msg)
				.setCancelable(false)
				.setCustomTitle(title)
				.setPositiveButton(getResources().getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								doNothingRun();
							}
						});
		dialogs = builder.create();
		if (activityRunning && !isFinishing()) {
			dialogs.show();
		} else {
			debugOutput.LogDebug(context, TAG, "Activity does not running!");
		}
	}

	/**
	 * This screen asks for a single company, so the list result needs no handling.
	 */
	@Override
	public void getCompaniesCompleteArrayList(
			ArrayList<CompanyModel> arrayListCompanies) {
	}

	/**
	 * Hides the logo when the company lookup returns nothing; the job details are not filled in on
	 * this path.
	 */
	@Override
	public void getCompaniesNull() {
		if (activityRunning) {
			avatar.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the logo on failure, without checking activityRunning.
	 */
	@Override
	public void getCompaniesFailed(CompanyModel companyModel) {
		avatar.setVisibility(View.GONE);
	}

	/**
	 * Completes the no-logo path: setupJobDetailsAndLogo asked for the company, and its horizontal
	 * logo now goes to setJobDetails.
	 */
	@Override
	public void getCompaniesCompleteModel(CompanyModel companyModel) {
		String horizontalLogo = companyModel.horizontal_logo;
		setJobDetails(horizontalLogo);
	}

	/**
	 * Marks the interview as think-time capable as soon as any question has think_time above -1;
	 * for example, think times "-1","30" give true and "-1","-1" give false. An empty list leaves
	 * the previous value, which is false unless set before. Each value goes through
	 * Integer.parseInt, so a non-numeric value throws.
	 */
	@Override
	public void getQuestionsComplete(ArrayList<QuestionsModel> arrayListQuestions) {
		for (int i = 0; i < arrayListQuestions.size(); i++) {
			int think_time = Integer.parseInt(arrayListQuestions.get(i).think_time);
			if (think_time > -1) {
				// thinktime CAPABLE interview!
				thinkTimeCapableInterview = true;
				break;
			} else {
				// non thinktime capable interview
				thinkTimeCapableInterview = false;
			}
		}

		// Stores the uuid and the question list in ForegroundBackgroundApp's static fields, then
		// hides the loading overlay, which ends the normal load sequence.
		ForegroundBackgroundApp.interviewUuid = interviewUuid;
		ForegroundBackgroundApp.arrayListQuestions = arrayListQuestions;

		loadingContainer.setVisibility(View.GONE);
	}

	@Override
	public void getQuestionsNull() {
	}

	@Override
	public void getQuestionSkipped(ArrayList<QuestionsModel> arrayListQuestions) {
	}

	@Override
	public void getRating(float rating) {
	}

	/**
	 * An error message containing "key_not_found" leads to the forced-logout dialog; any other
	 * failure only shows a short toast.
	 */
	@Override
	public void getQuestionsFailed(QuestionsModel questionsModel, String errMsg) {
		if (errMsg.contains("key_not_found")) {
			keyNotFound();
		} else {
			Toast toast = Toast.makeText(getApplicationContext(),
					R.string.whoopsie, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Scales a fraction to a percentage; for example, 0.456 becomes 46.
	 */
	@Override
	public void setQuestionProgressPercent(float percentage) {
		int progressPercent = Math.round((percentage * 100));
		progressBar.setProgress(progressPercent);
	}

	/**
	 * Splits the server's terms description into three parts: the text before the first tag, the
	 * link, and the text of the first tag. For example, Agree to <a href="URL">policy</a> gives
	 * "Agree to ", URL and "policy". Note that companyNameTerms displays the link.
	 */
	@Override
	public void getTerms(String description) {
		terms = termsLinkParse(description);
		String termsTextFirst = termsTextFirstParse(description);
		String termsTextLast = termsTextLastParse(description);
		if (activityRunning) {
			termsTextLeft.setText(termsTextFirst);
			companyNameTerms.setText(terms);
			video_recording_policy.setText(termsTextLast);
			Log.d(TAG, "loadingContainer visibility GONE getTerms");
		} else {
			debugOutput.LogDebug(context, TAG, "Activity doesn't running!");
		}
	}

	/**
	 * With no terms, the overlay is hidden if the screen is running, and the policy counts as
	 * agreed either way.
	 */
	@Override
	public void getNoTerms() {
		if (activityRunning) {
			Log.d(TAG, "loadingContainer visibility GONE getNoTerms");
			loadingContainer.setVisibility(View.GONE);
		} else {
			debugOutput.LogDebug(context, TAG, "Activity doesn't running!");
		}
		policyAgreed = true;
	}

	/**
	 * Keeps the last URL-like match (http, https, ftp or www) in the text, or "" when none
	 * matches. The match includes the non-word character in front of the URL, such as a quote; the
	 * replace strips double quotes, while another leading character such as a space stays.
	 */
	private String termsLinkParse(String terms) {
		String urlRegEx = "(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)";
		Pattern pattern = Pattern.compile(urlRegEx, Pattern.DOTALL
				| Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(terms);

		String taskListLink = "";

		while (matcher.find()) {
			taskListLink = matcher.group();
		}
		return taskListLink.replace("\"", "");
	}

	/**
	 * Returns the text up to the first '<', or the whole string when it has none; a string that
	 * starts with '<' gives "".
	 */
	private String termsTextFirstParse(String terms) {
		String textFirst = terms.split("<")[0];
		if (textFirst != null) {
			textFirst = terms.split("<")[0];
		} else {
			textFirst = "";
		}
		return textFirst;
	}

	/**
	 * Text between the first '>' and the next '<'. A description with no text after a '>' gives
	 * an empty string.
	 */
	private String termsTextLastParse(String terms) {
		String textLast = "";
		// Only the segment after the first '>' is used, cut at its next '<'; for example,
		// a<b>c<d>e gives "c".
		if (terms.split(">").length > 1) {
			textLast = terms.split(">")[1];
			if (textLast.split("<")[0] != null) {
				textLast = textLast.split("<")[0];
			} else {
				textLast = "";
			}
		}
		return textLast;
	}

	/**
	 * Registers as the company delegate and requests the company by uuid; the ICompany callbacks
	 * above handle the outcome.
	 */
	private void getCompanyRectangularAvatar() {
		company.delegate = this;
		company.getCompany(this.context, authKey, companyUuid);
	}

	/**
	 * Chooses the client by the stored V2AuthKey: a key longer than 20 characters selects V2,
	 * while a missing key or one of 20 characters or fewer falls back to V1. Both paths show the
	 * loading overlay before the request, and the matching getInterviewComplete overload receives
	 * the result.
	 */
	private void getInterviewSingleModel() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this.context);
		String V2AuthKey = preferences.getString("V2AuthKey", null);
		if (V2AuthKey != null && V2AuthKey.length() > 20) {
			interviewSingleV2.delegate = this;
			loadingContainer.setVisibility(View.VISIBLE);
			interviewSingleV2.getInterview(context, authKey, interviewUuid);
		} else {
			interviewSingleV1.delegate = this;
			loadingContainer.setVisibility(View.VISIBLE);
			interviewSingleV1.getInterview(context, authKey, interviewUuid);
		}
	}


	/**
	 * Without a logo, the company is fetched first and setJobDetails runs from
	 * getCompaniesCompleteModel; with one, the job details are set at once.
	 */
	private void setupJobDetailsAndLogo(String horizontalLogo) {
		if (horizontalLogo == null) {
			getCompanyRectangularAvatar();
		} else {
			setJobDetails(horizontalLogo);
		}
	}

	/**
	 * Wraps startPractice in a Runnable for the confirmation dialog; nothing runs until the dialog
	 * calls run.
	 */
	public Runnable startInterviewOnData() {
		return new Runnable() {
			public void run() {
				startPractice();
			}
		};
	}

	public Runnable exitInterviewIntro() {
		return new Runnable() {
			public void run() {
				finish();
			}
		};
	}

	public Runnable doNothingRun() {
		return new Runnable() {
			public void run() {
				doNothing();
			}
		};
	}

	/**
	 * Turns the intro into the tutorial screen: it hides the intro video button, logo and job
	 * details, shows the video thumbnail and tutorial text and retitles the bar. The play arrow
	 * then opens the tutorial video, and the enter button now starts the first practice question.
	 */
	private void startPractice() {
		playIntroVideoBtn.setVisibility(View.GONE);
		enterInterviewbutton.setText("Next: Practice");
		avatar.setVisibility(View.GONE);
		videoContainer.setVisibility(View.VISIBLE);
		companyContainer.setVisibility(View.GONE);
		positionContainer.setVisibility(View.GONE);
		tutorialTxt.setVisibility(View.VISIBLE);
		tutorialTxtLabel.setVisibility(View.VISIBLE);
		actionBarTextView.setText("Tutorial Video");
		tutorialScreen = true;

		showVideoThumb(practiceThumbVideoURL, thumbContainer);

		largePlayArrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playTutorialVideoFullScreen(practiceVideoURL);
			}
		});

		enterInterviewbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!practiceStarted) {
					startJobSeekerInterviewQuestionActivity();
				} else {
					Log.d("debug", "Practice is already started!");
				}
			}
		});
	}

	/**
	 * Hands the interview details to the question activity, starting at question 0 in practice
	 * mode. thinkTimeCapable is whatever the question scan has set so far, which is false if the
	 * questions have not loaded yet.
	 */
	private void startJobSeekerInterviewQuestionActivity() {
		Intent jobSeekerInterviewQuestionActivity = new Intent(this,
				JobSeekerInterviewQuestionActivity.class);
		jobSeekerInterviewQuestionActivity.putExtra("authKey", authKey);
		jobSeekerInterviewQuestionActivity.putExtra("interviewUuid",
				interviewUuid);
		jobSeekerInterviewQuestionActivity.putExtra("companyName", companyName);
		debugOutput.LogDebug(context, TAG,
				"outro set to:" + outroVideoUrl);
		jobSeekerInterviewQuestionActivity.putExtra("outroVideoUrl",
				outroVideoUrl);
		jobSeekerInterviewQuestionActivity.putExtra("companyUuid", companyUuid);
		jobSeekerInterviewQuestionActivity.putExtra("companyAvatar",
				companyAvatar);
		jobSeekerInterviewQuestionActivity.putExtra("positionName",
				positionName);
		jobSeekerInterviewQuestionActivity.putExtra("currentQuestion", 0);
		jobSeekerInterviewQuestionActivity.putExtra("practiceMode", true);
		jobSeekerInterviewQuestionActivity.putExtra("thinkTimeCapable",
				thinkTimeCapableInterview);
		// practiceStarted is set before the launch, and finish takes the intro off the back stack.
		practiceStarted = true;

		startActivity(jobSeekerInterviewQuestionActivity);
		finish();

	}

	private void doNothing() {
	}

	/**
	 * Uses the company logo from the V1 model, then requests the questions; when the logo is null,
	 * this runs alongside the company lookup.
	 */
	@Override
	public void getInterviewComplete(InterviewsModel interviewsModel) {
		if (activityRunning) {
			String horizontalLogo = interviewsModel.company.logo;
			Log.d(TAG, "logo2: " + horizontalLogo);
			setupJobDetailsAndLogo(horizontalLogo);
			questions.delegate = this;
			questions.getQuestions(this, authKey, interviewUuid, false);
		}
	}

	@Override
	public void getInterviewComplete(InterviewsModelV2 interviewsModelV2) {
		if (activityRunning) {
			// The questionnaire counts as done only when it is complete and not stale; for
			// example, complete with stale true still opens WebViewActivity under request code 1.
			// Loading then continues without waiting for it.
			if (interviewsModelV2 != null && interviewsModelV2.questionnaire_completion != null) {
				boolean complete = interviewsModelV2.questionnaire_completion.complete;
				boolean stale = interviewsModelV2.questionnaire_completion.stale;
				boolean start = false;
				if(complete && !stale){
					Log.d(TAG, "questionnaire");
					Log.d(TAG, "complete=" + complete);
					Log.d(TAG, "stale=" + stale);
					start=true;
				} else {
					start=false;
				}
				// questionnaire still needs to be filled in
				if (!start) {
					ForegroundBackgroundApp.interviewUuid = interviewUuid;
					Intent mRegisterIntent = new Intent(context, WebViewActivity.class);
					startActivityForResult(mRegisterIntent, 1);
				}
			}
			// A null model leaves the logo null, which sends setupJobDetailsAndLogo to the company
			// lookup.
			String horizontalLogo = null;
			if (interviewsModelV2 != null) {
				horizontalLogo = interviewsModelV2.company.logo;
				Log.d(TAG, "company: " + interviewsModelV2.company.toString());
			}
			Log.d(TAG, "logo: " + horizontalLogo);
			setupJobDetailsAndLogo(horizontalLogo);
			questions.delegate = this;
			questions.getQuestions(this, authKey, interviewUuid, false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "requestCode: " + requestCode);
		Log.d(TAG, "resultCode: " + resultCode);
		// When the questionnaire screen under request code 1 returns result code 0
		// (RESULT_CANCELED), this screen finishes as well.
		if (requestCode==1) {
			if (resultCode==0) {
				Log.d(TAG, "backPressed: " + Objects.requireNonNull(data.getExtras()).getBoolean("backPressed"));
				JobSeekerInterviewIntroActivity.this.finish();
			}
		}
	}

	/**
	 * Passes "" instead of null, so the company lookup is skipped and setJobDetails runs directly;
	 * no questions are requested on this path.
	 */
	@Override
	public void getInterviewNull() {
		if (activityRunning) {
			setupJobDetailsAndLogo("");
		}
	}
}
