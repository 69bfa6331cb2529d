/*
 * Shows the last screen before an interview is submitted: the position and company in a custom
 * action bar, the company logo, an optional outro video button and a terms line with a policy
 * link. onCreate reads the launch extras and starts two requests with this activity as delegate.
 * The first is the interview request; its success starts the questions request. The second is the
 * company request, whose horizontal logo is shown in the avatar view. Most callbacks that touch
 * views first check the static activityRunning flag kept by the lifecycle methods. The enter
 * button broadcasts the upload action with the interview data and finishes; back and home
 * broadcast the list refresh action, clear DrawerActivity.currentInterviewUUID and finish.
 */
package com.welralin;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.welralin.common.debugger.DebugOutput;
import com.welralin.common.network.Connectivity;
import com.welralin.common.video.controls.CustomMediaController;
import com.welralin.common.video.imageloader.VideoImageLoader;
import com.welralin.sparkhireapilib.Company;
import com.welralin.sparkhireapilib.InterviewSingle;
import com.welralin.sparkhireapilib.Questions;
import com.welralin.sparkhireapilib.interfaces.ICompany;
import com.welralin.sparkhireapilib.interfaces.IInterviewSingle;
import com.welralin.sparkhireapilib.interfaces.IQuestions;
import com.welralin.sparkhireapilib.models.company.CompanyModel;
import com.welralin.sparkhireapilib.models.interviews.InterviewsModel;
import com.welralin.sparkhireapilib.models.questions.QuestionsModel;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JobSeekerInterviewOutroActivity extends BaseActivity 
	implements ICompany, IInterviewSingle, IQuestions {
	
	private static final String TAG = JobSeekerInterviewOutroActivity.class.getSimpleName();
	private DebugOutput debugOutput = new DebugOutput();
	private Connectivity connectivity = new Connectivity();
	private Company company = new Company();
	private InterviewSingle interviewSingle = new InterviewSingle();
	private Questions questions = new Questions();
	
    /**
     * Sent without extras when the user leaves by back or by the home item, together with clearing
     * DrawerActivity.currentInterviewUUID.
     */
    private static String BROADCAST_ACTION = "com.welralin.action.REFRESH_INTERVIEW_LIST";
    /**
     * Sent by the enter button with the auth key, interview UUID, company and position names and
     * showInfoText set to true; that intent is limited to this app's package.
     */
    private static String BROADCAST_UPLOADS_ACTION = "com.welralin.action.GO_TO_UPLOADS_AFTER_INTERVIEW";
    
	/**
	 * Holds the last key-not-found dialog so onPause can dismiss it if it is still showing.
	 */
	private AlertDialog dialogs;
	
	private String authKey;
	private String interviewUuid;
	private String companyUuid;

	private TextView actionBarTextView;
    private TextView companyTextButton;
    private TextView jobTextButton;
    private View mCustomView;
	
	private Bundle bundle;
	private Bundle instaceState;
	private String nonThinkTimePracticeVideoURL;
	private String nonThinkTimePracticeThumbURL;
	private String companyAvatar;
	private String companyName;
	private String positionName;
	 private String outroVideoUrl;
	
	private boolean practiceStarted;
	private boolean tutorialScreen;
    /**
     * Set to true only by getNoTerms.
     */
    private boolean policyAgreed;
    
	/**
	 * Set by getQuestionsComplete: true when any question has a think_time of 0 or more.
	 */
	private boolean thinkTimeCapableInterview = false;
	private boolean proceedIntoInterview = false;  
	/**
	 * Static, so every instance of this activity shares it. It is set in onStart and onResume and
	 * cleared in onPause and onStop. API callbacks check it and skip view work when it is false.
	 */
	static boolean activityRunning;
	private LinearLayout actionBarBackButton;
	private LinearLayout companyContainer;
	private LinearLayout positionContainer;
	private TextView companyText;
	private TextView position;
	
	private ImageView avatar;
	private Button enterInterviewbutton;
	private String practiceVideoURL;
	private String practiceThumbVideoURL;
	private String outroVideoThumb;
	private String outroWebUrl;

    private LinearLayout loadingContainer;
    private LinearLayout playOutroVideoBtn;
    private RelativeLayout videoContainer;
    private LinearLayout outroScreen;
    private ImageView thumbContainer;
    private WebView webView;
    private TextView termsTextLeft;
    private TextView tutorialTxt;
    private TextView companyNameTerms;


    private TextView tutorialTxtLabel;
    private ImageView largePlayArrow;
    private VideoView videoView;
    private ProgressBar videoSpinner;
    
    private TextView videoPlaybackError;
    private LinearLayout keepHorizontalScreen;

    private LinearLayout policyContainer;
    private TextView video_recording_policy;
    private FrameLayout controllerAnchor;
    
	/**
	 * Shared by all instances; onResume fetches the singleton again and initialises it with a
	 * fresh configuration before logos are shown.
	 */
	private static ImageLoader imageLoader = ImageLoader.getInstance();
    
	private ActionBar actionBar;

    
	// Rotate
	private LinearLayout mRotateToLandscape;
	private ImageView mRotateImage;

    private CustomMediaController mediaController;
	/**
	 * Hides the media controller on any scroll of the container; it is attached from the scroll
	 * view's touch listener in onCreate.
	 */
	final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			if (mediaController != null) {
				mediaController.hide();
			}
		}
	};
	private ScrollView scrollViewContainer;
	private int sdk;
	
	/**
	 * Policy URL pulled from the terms message by termsLinkParse and opened by the policy link; it
	 * is an empty string when the message holds no URL.
	 */
	private String terms;

	/**
	 * Keeps the screen on while visible and sets activityRunning before any view work. A layout
	 * with the rotate-to-landscape asset only starts the rotation loop. Otherwise the image loader
	 * is configured with memory and disk caching and the default avatar as placeholder, and then
	 * job details and logo are set up again. This also covers the case where onCreate ran before
	 * the flag was true.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		debugOutput.LogDebug(this, TAG, "onResume");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activityRunning = true;
		
		if (mRotateToLandscape != null) {
			// Landscape asset
			rotateImageLeft(mRotateImage);

		}else{
			// Portrait
	    	DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.showImageOnLoading(R.drawable.default_company_avatar)
					.showImageForEmptyUri(R.drawable.default_company_avatar)
					.showImageOnFail(R.drawable.default_company_avatar)
					.resetViewBeforeLoading(true)
					.build();
	    	
	    	File cacheDir = StorageUtils.getCacheDirectory(context);
	    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	    		.discCache(new UnlimitedDiscCache(cacheDir))
	    		.defaultDisplayImageOptions(options)
	    		.build();

		    imageLoader = ImageLoader.getInstance();
		    imageLoader.init(config);
			
			setupJobDetailsAndLogo();
			// Server and outro video debug
			outputBundleInfo(bundle);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag makes callbacks that arrive while paused skip their view updates; a
		// showing dialog is dismissed so it does not outlive the window.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		activityRunning = false;

        if (dialogs != null && dialogs.isShowing()) {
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

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdk = Build.VERSION.SDK_INT;
		setContentView(R.layout.activity_job_seeker_interview_outro);
		instaceState = savedInstanceState;
	
		// Video
		practiceThumbVideoURL = getResources().getString(R.string.tutorial_video_thumb);
		practiceVideoURL = getResources().getString(R.string.tutorial_video);
		practiceStarted = false;
		// Get Bundle
		bundle = getIntent().getExtras();
		// A missing key, or no extras at all, leaves the matching field null, which later hides
		// the outro button or skips the avatar.
		if (bundle != null) {
			authKey = bundle.getString("authKey", null);
			interviewUuid = bundle.getString("interviewUuid", null);
			companyUuid = bundle.getString("companyUuid", null);
			companyAvatar = bundle.getString("companyAvatar", null);
			companyName = bundle.getString("companyName", null);
			positionName = bundle.getString("positionName", null);
			outroVideoUrl = bundle.getString("outroVideoUrl", null);
		}
        
        // When an action bar exists it gets a custom view: position and company labels from the
        // extras, a centred "Almost Done" title and a back area that routes to onBackPressed.
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater mInflater = LayoutInflater.from(this);
            mCustomView = mInflater.inflate(R.layout.action_bar, null);


            actionBarBackButton = mCustomView.findViewById(R.id.menuButtonLayout);
            jobTextButton = mCustomView.findViewById(R.id.jobTextLabel);
            companyTextButton = mCustomView.findViewById(R.id.companyTextLabel);
            actionBarTextView = mCustomView.findViewById(R.id.textView);
            
            jobTextButton.setText(positionName);
            companyTextButton.setText(companyName);

            actionBarTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            actionBarTextView.setLayoutParams(new TableRow.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
            actionBarTextView.setText("Almost Done");
            actionBarBackButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        
		avatar = findViewById(R.id.avatar);
        enterInterviewbutton = findViewById(R.id.enterInterviewButton);
        loadingContainer = findViewById(R.id.loading_container);
		thumbContainer = findViewById(R.id.thumb_container);
		videoContainer = findViewById(R.id.video_container);
		companyContainer = findViewById(R.id.companyContainer);
		positionContainer = findViewById(R.id.positionContainer);
		
		videoView = findViewById(R.id.video);
		videoSpinner = findViewById(R.id.video_spinner);
		controllerAnchor = findViewById(R.id.controller_anchor);

		
		largePlayArrow = findViewById(R.id.playTutorialButton);
		
        videoPlaybackError = findViewById(R.id.video_playback_error);
        keepHorizontalScreen = findViewById(R.id.landscape_orientation_sceen);

        outroScreen = findViewById(R.id.outroScreen);
        tutorialTxt = findViewById(R.id.tutorial_video_txt);
        tutorialTxtLabel = findViewById(R.id.tutorial_video_txt_label);
        
        scrollViewContainer = findViewById(R.id.scroll_view_container);
        playOutroVideoBtn = findViewById(R.id.playOutroVideoBtn);
        policyContainer = findViewById(R.id.policyContainer);
        
        termsTextLeft = findViewById(R.id.policyTextLeft);
        companyNameTerms = findViewById(R.id.companyNameTerms);
        video_recording_policy = findViewById(R.id.video_recording_policy);      
        webView = findViewById(R.id.webView);

    	// Add link text style
        if (video_recording_policy != null) {
        // ORs the underline flag into the existing paint flags so the text looks like a link
        // without losing the other flags.
        video_recording_policy.setPaintFlags(video_recording_policy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        video_recording_policy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// terms is set only by getTerms, so a tap before the terms arrive opens nothing.
            	if (terms != null) {
            	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(terms));
                startActivity(browserIntent);
            	}
                
            }
        });
        }
        
        if (scrollViewContainer != null) {
        	scrollViewContainer.setOnTouchListener(new View.OnTouchListener() {
        		public boolean onTouch(View v, MotionEvent event) {
        		    // register a OnScrollChangedListener, once
        		    scrollViewContainer.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
        		    scrollViewContainer.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
        			// Returning false leaves the touch event to the scroll view, so scrolling
        			// still works while the listener is attached.
        			return false;
        		}
        	});
        }
        
	    // Assets
		mRotateToLandscape = findViewById(R.id.rotate_to_landscape);
		mRotateImage = findViewById(R.id.rotate_image);
		
    	// onCreate runs before onStart sets activityRunning, so this call changes views only if
    	// the shared static flag is already true; onResume and getInterviewComplete repeat it.
    	setupJobDetailsAndLogo();
    	// The interview (then its questions and terms) and the company logo load from here.
    	getInterviewSingleModel();
    	getCompanyRectangularAvatar();
	}
	
	// Rotate landscape image
	private void rotateImageLeft(ImageView view) {
		// Turns the image from 0 to -90 degrees around its centre over 1500 ms. When that ends,
		// rotateImageRight holds it at -90 for 1000 ms and then calls back here, so the two form
		// an endless loop that starts again from 0 each time.
		debugOutput.LogDebug(this, TAG, "rotateImageLeft");
		RotateAnimation rotateAnim = new RotateAnimation(0.0f, -90.0f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setInterpolator(new LinearInterpolator());
		rotateAnim.setRepeatCount(0);
		rotateAnim.setDuration(1500);
		view.startAnimation(rotateAnim);
		
		rotateAnim.setAnimationListener(new Animation.AnimationListener() {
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
	
	private void rotateImageRight(ImageView view) {
		debugOutput.LogDebug(this, TAG, "rotateImageRight");
		// Both angles are -90, so this keeps the image turned for 1000 ms as a pause in the loop.
		RotateAnimation rotateAnim = new RotateAnimation(-90.0f, -90.0f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setInterpolator(new LinearInterpolator());
		rotateAnim.setRepeatCount(0);
		rotateAnim.setDuration(1000);
		view.startAnimation(rotateAnim);
		
		rotateAnim.setAnimationListener(new Animation.AnimationListener() {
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
		debugOutput.debugBundle(this, TAG, bundle);
	}

    // On model updates
    @Override
    public void getQuestionsComplete(ArrayList<QuestionsModel> questionsModel) {	
		// Works only while running. The loop stops at the first question whose think_time parses
		// to 0 or more and sets the flag true; a -1 sets it false and moves on. Example: the
		// values "-1" then "30" set false, then true, and stop. An empty list leaves the flag as
		// it was, and a non-numeric think_time throws NumberFormatException.
		if (activityRunning) {    
			for (int i = 0; i < questionsModel.size(); i++) {
				if (Integer.parseInt(questionsModel.get(i).think_time) > -1) {				
					thinkTimeCapableInterview = true;
					break;
				} else {
					thinkTimeCapableInterview = false;
				}
			}			
		}
	}

	@Override
	public void getQuestionsFailed(QuestionsModel model, String error) {
		// An error containing key_not_found leads to the dialog that sends the user to logout; any
		// other error only shows a short toast.
		if (error.contains("key_not_found")) {
			keyNotFound();
		} else {
			Toast.makeText(getApplicationContext(), R.string.whoopsie, Toast.LENGTH_SHORT).show();
		}
	}

    
    @Override
    public void getInterviewComplete(InterviewsModel interviewsModel) {
		// The questions request starts only after the interview has loaded and only while running,
		// so an interview that arrives while paused never triggers it.
		if (activityRunning) {
    		setupJobDetailsAndLogo();
 		    questions.delegate = this;
 		    questions.getQuestions(this, authKey, interviewUuid, false);  
    	}
	}
    
    
	@Override
	public void getInterviewNull() {
		// With no interview data, the screen is still set up from the launch extras.
		if (activityRunning) {
			setupJobDetailsAndLogo();
		}
	}
    
    // Get Company Avatar
    @Override
    public void getCompaniesCompleteModel(CompanyModel companyModel) {
    	// The logo is read before the running check. When the activity is running and the logo is
    	// non-null, it is shown in the avatar view, replacing the extras avatar set by
    	// setupJobDetailsAndLogo.
    	String logo = companyModel.horizontal_logo;
		if (activityRunning) {			
			if (logo != null ) {
				avatar.setVisibility(View.VISIBLE);
				imageLoader.displayImage(companyModel.horizontal_logo, avatar);
			}
			
		}
	}

    @Override
	public void getCompaniesCompleteArrayList(
			ArrayList<CompanyModel> companyArray) {
	}
    
	@Override
	public void getCompaniesFailed(CompanyModel companyModel) {
		// Unlike getCompaniesNull, this hides the avatar without checking activityRunning.
		avatar.setVisibility(View.GONE);
	}

	@Override
	public void getCompaniesNull() {
		if (activityRunning) {
			avatar.setVisibility(View.GONE);
		}
	}

	/**
	 * The remaining question callbacks do nothing on this screen.
	 */
	@Override
	public void getQuestionSkipped(ArrayList<QuestionsModel> questionsModel) {}

	@Override
	public void getQuestionsNull() {}

	@Override
	public void setQuestionProgressPercent(float progress) {}

	@Override
	public void getRating(float rating) {}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_empty, menu);
	    return true;
	}

	// Back Button (a fejlécben)
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The home item broadcasts the refresh action and clears the current interview UUID as
	    // onBackPressed does, but it calls finish directly, without the orientation reset in
	    // setFinish.
	    int id = item.getItemId();
	    if (id == android.R.id.home) {
            Intent broadcastIntent = new Intent(BROADCAST_ACTION);
            DrawerActivity.currentInterviewUUID = null;
            sendBroadcast(broadcastIntent);
			finish();
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
		
	// Button Back 
	@Override
	public void onBackPressed() {
        // Clears tutorialScreen and outroWebUrl, broadcasts the refresh action and clears the
        // shared current interview UUID before setFinish; the default back behaviour is not
        // called.
        Intent broadcastIntent = new Intent(BROADCAST_ACTION);
        tutorialScreen = false;
        DrawerActivity.currentInterviewUUID = null;
        outroWebUrl = null;
        sendBroadcast(broadcastIntent);
        setFinish();
	}
	
	private void setFinish() {
        // Hands orientation back to the sensor before finishing.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        finish();	
	}
	
    private void setJobDetails() {
    	// Does nothing unless the activity is running. Otherwise it shows or hides the outro
    	// button, then sets the enter button listener; setOnClickListener replaces the previous
    	// one, so repeated setup does not stack handlers.
    	debugOutput.LogDebug(this, TAG, "setJobDetails");
		if (activityRunning) {
			checkIfOutroVideoAvailable();
		    enterInterviewbutton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					debugOutput.LogDebug(context, TAG, "setBroadcast BROADCAST_UPLOADS_ACTION");
					Intent broadcastIntent = new Intent(BROADCAST_UPLOADS_ACTION);
					// setPackage limits delivery to receivers inside this app.
					broadcastIntent.setPackage(getPackageName());
					// Info text
					broadcastIntent.putExtra("showInfoText",true);
					// Auth key
					debugOutput.LogDebug(context, TAG, "setBroadcast BROADCAST_UPLOADS_ACTION authKey");
					broadcastIntent.putExtra("authKey", authKey);
					// Interview UUID
					debugOutput.LogDebug(context, TAG, "setBroadcast BROADCAST_UPLOADS_ACTION interviewUuid=" + interviewUuid);
					broadcastIntent.putExtra("interviewUuid", interviewUuid);
					// Company name
					broadcastIntent.putExtra("companyName",companyName);
					// Job title
					broadcastIntent.putExtra("positionName",positionName);
					sendBroadcast(broadcastIntent);

					// Finishes right after sending, so this screen closes while the receiver takes
					// over with the interview data.
					finish();
				}
			});			
		}
	}

    private void showVideoThumb(String thumbURL, ImageView container ) {
    	// Makes the container visible first, so the default avatar placeholder shows while
    	// loading. Then the VideoImageLoader singleton is initialised with a fresh caching
    	// configuration and asked to load the thumbnail.
    	container.setVisibility(View.VISIBLE);
    	DisplayImageOptions options = new DisplayImageOptions.Builder()
    	.cacheInMemory(true)
    	.cacheOnDisc(true)
    	.showImageOnLoading(R.drawable.default_company_avatar)
    	.showImageForEmptyUri(R.drawable.default_company_avatar)
    	.showImageOnFail(R.drawable.default_company_avatar)
    	.resetViewBeforeLoading(true)
    	.build();
    	
    	File cacheDir = StorageUtils.getCacheDirectory(context);
    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
    	.discCache(new UnlimitedDiscCache(cacheDir))
    	.defaultDisplayImageOptions(options)
    	.build();
    	
    	VideoImageLoader imageloader = VideoImageLoader.getInstance();
    	
        imageloader.init(config);
        imageloader.displayImage(thumbURL, container);
	}

    // Show the outro video button only when an outro video URL is set
    private void checkIfOutroVideoAvailable() {
    	// Null and "" both count as no video; GONE, unlike INVISIBLE, also removes the button's
    	// space from the layout, and a tap on the visible button plays the URL full screen.
    	boolean hasVideoUrl = false;
    	
    	if (outroVideoUrl != null) {
			debugOutput.LogDebug(this, TAG, "outroVideoUrl != null");
			if (!outroVideoUrl.equals("")) {
				debugOutput.LogDebug(this, TAG, "outroVideoUrl != '' hasVideoUrl=true ");
				hasVideoUrl = true;
			}
		}  else {
    		debugOutput.LogDebug(this, TAG, "outroVideoUrl == null?? ");
		}
		
    	if (hasVideoUrl) {
    		debugOutput.LogDebug(this, TAG, "setVisibility VISIBLE playOutroVideoBtn ");
    		playOutroVideoBtn.setVisibility(View.VISIBLE);
    		playOutroVideoBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					playOutroVideoFullScreen();
				}
			});
    	} else  {
    		playOutroVideoBtn.setVisibility(View.GONE);
    	}
	}
    
    private void playTutorialVideoFullScreen(String url) {
        debugOutput.LogDebug(this, TAG, "playRecording");
		Intent intent = new Intent(this, VideoPlayerLocal.class);
		// A null URL starts nothing; otherwise the URL goes to VideoPlayerLocal under the "path"
		// extra.
		if (url != null) {
			debugOutput.LogDebug(this, TAG, "put extra questionUuid");
			intent.putExtra("path", url);
			startActivity(intent);
		}
	}

    private void playOutroVideoFullScreen() {
        debugOutput.LogDebug(this, TAG, "playRecording");
		Intent intent = new Intent(this, VideoPlayerLocal.class);
		// The same hand-off as playTutorialVideoFullScreen, using outroVideoUrl.
		if (outroVideoUrl != null) {
			debugOutput.LogDebug(this, TAG, "put extra questionUuid");
			intent.putExtra("path", outroVideoUrl);
			startActivity(intent);
		}
	}

    // Api key not found / new login request -> logout
    private void startLogout() {
		// Only opens LogoutActivity; this screen is not finished here.
		Intent intent = new Intent(this, LogoutActivity.class);
		startActivity(intent);
	}
    
	private void keyNotFound() {
		// These are raw pixel values passed to setPadding, so they are not scaled for screen
		// density.
		int leftMargin = 40;
		int topMargin = 40;
		int rightMargin = 40;
		int bottomMargin = 40;
		
		TextView titleView = new TextView(this);
		titleView.setText(getResources().getString(R.string.error));
		titleView.setPadding(leftMargin, topMargin, rightMargin, bottomMargin);
		titleView.setGravity(Gravity.LEFT);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		
		TextView messageView = new TextView(this);
		messageView.setText(getResources().getString(R.string.key_not_found));
		messageView.setPadding(40, 20, 40, 20);
		messageView.setGravity(Gravity.LEFT);
		dialog.setView(messageView);
		// The dialog cannot be cancelled, so OK, which opens the logout screen, is the only way
		// out of it.
		dialog.setCancelable(false).setCustomTitle(titleView)
				.setPositiveButton(getResources().getString(R.string.dialog_ok), (dialog1, which) -> startLogout());

		dialogs = dialog.create();
		// The dialog is stored in either case but shown only while the activity runs and is not
		// finishing; otherwise only a debug line is logged.
		if (activityRunning && !this.isFinishing()) {
			dialogs.show();
		} else {
			debugOutput.LogDebug(context, TAG, "Activity does not running!");
		}
	}

    @Override public void getTerms(String msg) {		
		terms = termsLinkParse(msg);
		String termsTextFirst = termsTextFirstParse(msg);
		String termsTextLast = termsTextLastParse(msg);

		if (activityRunning) {
			termsTextLeft.setText(termsTextFirst);
			companyNameTerms.setText(terms);
			video_recording_policy.setText(termsTextLast);
			loadingContainer.setVisibility(View.GONE);
		} else {
			debugOutput.LogDebug(context, TAG, "Activity doesn't running!");
		}
	}
    @Override
	public void getNoTerms() {
		// With no terms, the spinner and the whole policy area are removed; policyAgreed is set
		// even when the activity is not running.
		if (activityRunning) {
			loadingContainer.setVisibility(View.GONE);
			policyContainer.setVisibility(View.GONE);
		} else {
			debugOutput.LogDebug(context, TAG, "Activity doesn't running!");
		}
       	policyAgreed = true;
	}

	private String termsLinkParse(String msg) {
		Pattern p = Pattern.compile("(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)" + "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*" + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		Matcher m = p.matcher(msg);
		String url = "";
		// Only the last match is kept, so with several URLs the last one wins, and with none the
		// result is "".
		while (m.find()) {
			url = m.group();
		}
		// group() is the whole match, including the non-word character consumed before the scheme,
		// such as the opening quote of an href value; this replace drops double quotes from the
		// result.
		url = url.replace("\"", "");
		return url;
	}
	
	private String termsTextFirstParse(String msg) {
		String text = "";
		// Returns the text before the first "<". "Read <a..." gives "Read ", a message starting
		// with "<" gives "", and a message with no "<" comes back whole.
		text = msg.split("<")[0];
		if (text != null) {
			text = msg.split("<")[0];
		}
		return text;
	}
	private String termsTextLastParse(String msg) {
		String text = "";
		// Returns the text between the first ">" and the next "<", e.g. "Read <a
		// href='u'>policy</a> now" gives "policy". A message without a ">" with text after it
		// ("abc" or "abc>") gives "".
		if (msg.split(">").length > 1) {
			text = msg.split(">")[1];
			text = text.split("<")[0];
		}
		return text;
	}
	
	private void getCompanyRectangularAvatar() {
		// The delegate is set before the request so the company callbacks arrive at this activity.
		company.delegate = this;
		company.getCompany(context, authKey, companyUuid);	   
	}
	
	private void getInterviewSingleModel() {
	    // The delegate is set before the request so getInterviewComplete or getInterviewNull
	    // arrives here.
	    interviewSingle.delegate = this;
	    interviewSingle.getInterview(context, authKey, interviewUuid);
	}
	
	private void setupJobDetailsAndLogo() {
		// Uses companyAvatar from the launch extras; a null avatar leaves the view unchanged, and
		// a later company logo, if any, replaces it.
		if (activityRunning) {
	    	setJobDetails();
		    
			if (activityRunning) {
			    if (companyAvatar != null ){
			    	avatar.setVisibility(View.VISIBLE);
			    	imageLoader.displayImage(companyAvatar, avatar);
			    }
			}
		}
	}

   public Runnable exitInterviewOutro() {
    	// Returns, without running it, a task that finishes this activity; the caller decides when
    	// and where it runs.
    	return new Runnable() {
			public void run() {
				finish();
			}
    	};
    }
}
