/*
 * Records one video answer to an interview question, or a profile video, then offers review,
 * rerecord, discard or submission for upload. Most takes start from a seven-second countdown,
 * after which MyCountDownTimer and a growing bar bound the take by mTimeLimit. When the recorder
 * reports a stop with a changed rotation, a background remux rewrites the file's orientation hint
 * before the review screen appears. Static fields keep the recorder, camera, take counts and
 * interrupted-take flags across activity instances, so a take cut short by pausing or screen-off
 * is caught on return. Submitting uploads the file, adds a local upload row and reports
 * completion.
 */
package com.welralin;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alexbbb.uploadservice.UploadRequest;
import com.alexbbb.uploadservice.UploadService;
import com.jmolsmobile.landscapevideocapture.CLog;
import com.jmolsmobile.landscapevideocapture.VideoFile;
import com.jmolsmobile.landscapevideocapture.camera.CameraReleaseCrashedInterface;
import com.jmolsmobile.landscapevideocapture.camera.CameraWrapper;
import com.jmolsmobile.landscapevideocapture.camera.NativeCamera;
import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration;
import com.jmolsmobile.landscapevideocapture.recorder.AlreadyUsedException;
import com.jmolsmobile.landscapevideocapture.recorder.VideoRecorder;
import com.jmolsmobile.landscapevideocapture.recorder.VideoRecorderInterface;
import com.welralin.common.debugger.DebugOutput;
import com.welralin.common.dialog.DialogHandler;
import com.welralin.common.network.Connectivity;
import com.welralin.interfaces.PwrBtnScreenOffCallBack;
import com.welralin.receivers.PowerBtnReceiver;
import com.welralin.sparkhireapilib.AutoLogging;
import com.welralin.sparkhireapilib.InterviewStatus;
import com.welralin.sparkhireapilib.InterviewTakes;
import com.welralin.sparkhireapilib.QuestionCompleted;
import com.welralin.sparkhireapilib.QuestionSkipped;
import com.welralin.sparkhireapilib.database.UploadHelper;
import com.welralin.sparkhireapilib.interfaces.IInterviewStatus;
import com.welralin.sparkhireapilib.interfaces.IInterviewTakes;
import com.welralin.sparkhireapilib.interfaces.IQuestionCompleted;
import com.welralin.sparkhireapilib.interfaces.IQuestionSkipped;
import com.welralin.sparkhireapilib.models.questions.Takes;
import com.welralin.sparkhireapilib.models.upload.Upload;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.mp4parser.support.Matrix;

/**
 * The activity is its own delegate for the recorder callbacks, the server-call results for takes,
 * skips, completion and interview status, the screen-off receiver and the camera retry hook, so
 * all of those results land on the methods further down.
 */
public class VideoRecorderActivity extends BaseActivity implements VideoRecorderInterface, View.OnClickListener, IQuestionCompleted, IInterviewTakes, IQuestionSkipped, IInterviewStatus, PwrBtnScreenOffCallBack, CameraReleaseCrashedInterface {

    public static final String TAG = VideoRecorderActivity.class.getSimpleName();


    /**
     * Intent extra keys: EXTRA_OUTPUT_FILENAME names the file under the app's files directory that
     * generateOutputFile builds on a fresh launch, and EXTRA_CAPTURE_CONFIGURATION carries an
     * optional CaptureConfiguration parcel.
     */
    public static final String EXTRA_OUTPUT_FILENAME = "com.jmolsmobile.extraoutputfilename";
    public static final String EXTRA_ERROR_MESSAGE = "com.jmolsmobile.extraerrormessage";
    public static final String EXTRA_CAPTURE_CONFIGURATION = "com.jmolsmobile.extracaptureconfiguration";
    /**
     * Bundle keys written by onSaveInstanceState and read back by generateVideoRecorded and
     * generateOutputFile when the activity is recreated.
     */
    protected static final String SAVED_OUTPUT_FILENAME = "com.jmolsmobile.savedoutputfilename";

    private static final String SAVED_RECORDED_BOOLEAN = "com.jmolsmobile.savedrecordedboolean";
    private DebugOutput debugOutput = new DebugOutput();
    private TextView mQuestionTextView, mTimerTextView, mTakesTextView, countDownTimerTextLabel;
    private LinearLayout mLayoutTimeAnimation, mLayoutRecording, mLayoutTop, skipBtnLayout;
    private ImageView mRotateImage, mTimerImageView, mTakesImageView, skipPracticeButton, mBlinkRecLight;
    private SurfaceView mSurfaceView;
    private QuestionSkipped mQuestionSkipped = new QuestionSkipped();
    private ImageButton mRecordButton, mStopButton, mRerecordButton, mPlayButton, mUseButton, mDiscardButton;
    /**
     * Instance flag restored from saved state; updateRecorderUI opens on the review screen when it
     * is set.
     */
    private boolean mVideoRecorded = false;
    /**
     * Static flag set when a take is begun and cleared on skip, completion or leaving; it decides
     * whether Play and Use appear on the review screen and whether onPowerBtnPressed saves any
     * state.
     */
    private static boolean videoRecorded;
    private CountDownTimer mCountDownTimer, countDownTimer;
    private Animation mRecAnim;
    private CaptureConfiguration mCaptureConfiguration;
    private VideoFile mVideoFile = null;
    /**
     * Last angle, in degrees, delivered by the orientation listener; onResume reuses it to pin the
     * orientation again and getVideoHintRotationDegrees subtracts it from the recorder's raw
     * rotation.
     */
    public int deviceRotationDegrees;
    private SimpleOrientationListener mOrientationListener;
    private PowerBtnReceiver powerBtnReceiver;
    private AlphaAnimation mAnimationAlphaUp, mAnimationAlphaDown;
    private ValueAnimator mValueAnimator;
    private boolean mBlinking = false;
    private int mTotalQuestions;
    private int mCurrentQuestion;
    /**
     * -1 selects limited-takes mode, where recording starts from the record button; any value
     * above -1 selects think-time mode, where initializeRecorder starts the countdown by itself
     * while takes remain.
     */
    private int mCurrentThinkTimeValue;
    private String mCompanyName;
    private String mPositionName;
    private String mQuestionUUID;
    private String mInterviewUUID;
    private String mAuthKey;
    private String mQuestionText;
    private String mJobSeekerUUID;
    /**
     * Recording limit in milliseconds, 60000 when the intent omits it; it bounds MyCountDownTimer,
     * the bar animation and the stop-button delay.
     */
    private int mTimeLimit;
    private Context mContext;
    private QuestionCompleted mQuestionCompleted = new QuestionCompleted();
    /**
     * Takes left for this question; -1 means takes are not counted, which hides the takes counter
     * and keeps the record button available, while 0 hides record and rerecord.
     */
    private int mRemainingTakes;
    /**
     * Static copies of the take counters, written when a take is interrupted by pausing or the
     * power button and read back by the next instance in onCreate or limitedTakesVideoBroken.
     */
    private static int mRemainingTakesTemp;
    private static int mCompletedTakesTemp;
    private int mCompletedTakes;
    private InterviewTakes mInterviewTakes = new InterviewTakes();
    /**
     * Static; set by onPowerBtnPressed and consumed once by the next onCreate in limited-takes
     * mode, which then takes the counters from the static copies instead of the intent.
     */
    private static boolean powerButtonPressed;
    private boolean practiceMode;
    private Matrix bestRotation;
    private String originalFilePath;
    private AutoLogging mAutoLogging = new AutoLogging();
    private InterviewStatus interviewStatus = new InterviewStatus();
    private LinearLayout mRotateToLandscape;
    private static boolean wasPortrait;
    private VideoFile tempFile;
    private static int orientation;
    /**
     * Static; true between onResume and onPause. Dialog builders check it before showing, and the
     * countdown checks it to decide between starting the take and recording that the take was
     * interrupted.
     */
    private static boolean active = false;
    private Context foregroundThreadContext;
    /**
     * Static; set when a think-time take was started but the activity left the foreground, so the
     * next initializeRecorder shows the review screen through thinkTimeVideoBroken instead of
     * running a fresh countdown.
     */
    private static boolean alreadyStartedThinkTime;
    /**
     * Static; set when a limited-takes take was interrupted, so the next initializeRecorder
     * restores the saved take count through limitedTakesVideoBroken.
     */
    private static boolean alreadyStartedLimitedTakes;
    /**
     * Static; true from the countdown's first labelled tick until its onFinish, and onBackPressed
     * checks it before offering its skip dialogs.
     */
    private static boolean countDownTimerActive;
    private RelativeLayout mLayoutProcessing;
    /**
     * Most recently shown dialog, kept so onPause can dismiss it before the window goes away.
     */
    private AlertDialog dialog;
    /**
     * Static so it outlives an activity instance; releaseAllResources sets it back to null, and
     * onCreate takes its short path while it is still set.
     */
    private static VideoRecorder mVideoRecorder;
    /**
     * Static camera handle, created in onCreate only when the API level is above 21; the
     * orientation code and initializeRecordingUI dereference it.
     */
    private static NativeCamera nativeCamera;
    Bundle bundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        debugOutput.LogDebug(this, TAG, "onCreate");

        // A recorder left in the static field means setup already ran in an earlier instance, so
        // this path only reruns initializeRecorder and skips the window flags, extras, view
        // lookups, listener and receiver; onDestroy's null checks cover the listener and receiver
        // it leaves unset.
        if (mVideoRecorder != null) {
            debugOutput.LogDebug(this, TAG, "onCreate mRecorder not null!");
            initializeRecorder();
            return;
        } else {
            // Window features have to be requested before setContentView adds content, so this
            // comes first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Turns sensor angles into a pinned landscape orientation, but only once some
            // orientation has already been requested and a recorder exists. Portrait-natural
            // devices map 270 to landscape and 90 to reverse landscape; landscape-natural devices
            // map 0 and 180 instead. Other angles leave the requested orientation alone, though
            // the preview orientation is still recalculated.
            mOrientationListener = new SimpleOrientationListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onSimpleOrientationChanged(int deviceRotationDegrees) {
                    VideoRecorderActivity.this.deviceRotationDegrees = deviceRotationDegrees;
                    try {
                        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

                        // SCREEN_ORIENTATION_UNSPECIFIED is -1, so this passes for any explicit
                        // orientation request; unlockScreenOrientation resets to it, which
                        // switches the pinning off.
                        if ((getRequestedOrientation() > ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) && mVideoRecorder != null) {
                            if (getDeviceDefaultOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                                if (deviceRotationDegrees == 270) {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                } else if (deviceRotationDegrees == 90) {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                }

                                // On portrait-natural devices the display rotation index is
                                // shifted by 2 before correction, matching the offset passed to
                                // CameraWrapper in initializeRecordingUI; keep the two in step.
                                nativeCamera.setDisplayOrientation(nativeCamera.getRotationCorrection((display.getRotation() - 2)));

                            } else {

                                if (deviceRotationDegrees == 0) {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                } else if (deviceRotationDegrees == 180) {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                }

                                nativeCamera.setDisplayOrientation(nativeCamera.getRotationCorrection(display.getRotation()));

                            }
                        }
                    } catch (Exception e) {
                        // Any failure in the display or camera calls is logged and this
                        // orientation event is dropped; the next sensor change tries again.
                        debugOutput.LogDebug(VideoRecorderActivity.this.context, TAG, e.getLocalizedMessage());
                    }
                }
            };
            // Enabled here and disabled in onDestroy.
            mOrientationListener.enable();

            setContentView(R.layout.activity_video_recorder);

            mContext = this.getApplicationContext();

            // Sets the capture configuration, the recorded flag and the output file, the last two
            // from savedInstanceState when the activity is being recreated; all three must exist
            // before initializeRecorder runs, since updateRecorderUI reads them.
            initializeCaptureConfiguration(savedInstanceState);
            // The extras are required; every field below is read from them without a null check on
            // the bundle itself.
            bundle = getIntent().getExtras();
            mAuthKey = bundle.getString("authKey");
            mInterviewUUID = bundle.getString("interviewUuid");
            mCompanyName = bundle.getString("companyName");
            mPositionName = bundle.getString("positionName");
            mTotalQuestions = bundle.getInt("totalQuestions");
            mCurrentQuestion = bundle.getInt("currentQuestion");
            // -1 selects limited-takes mode and anything higher think-time mode; see
            // initializeRecorder.
            mCurrentThinkTimeValue = bundle.getInt("current_thinktime_value");
            if (bundle.get("questionUuid") != null) {
                mQuestionUUID = bundle.getString("questionUuid");
            }
            mQuestionText = bundle.getString("questionText");
            mTimeLimit = bundle.getInt("timeLimit", 60000);


            // UPDATE TAKES LIMIT
            if(powerButtonPressed && mCurrentThinkTimeValue == -1){
                // After a screen-off during a limited-takes take, the counters come from the
                // static copies written by onPowerBtnPressed or handleRecordingFromCountDown
                // rather than from the intent, so the consumed take is not handed back; clearing
                // powerButtonPressed makes this apply to one relaunch only.
                if(mRemainingTakes != -1){
                    mRemainingTakes = mRemainingTakesTemp;
                    mCompletedTakes = mCompletedTakesTemp;
                }
                powerButtonPressed = false;
            }else{
                // Missing extras default to -1, meaning takes are not counted.
                mRemainingTakes = bundle.getInt("remainingTakes", -1);
                mCompletedTakes = bundle.getInt("completedTakes", -1);
            }

            if (bundle.getString("jobSeekerUuid") != null) {
                mJobSeekerUUID = bundle.getString("jobSeekerUuid");
            }
            // Falls back to the field's current value, false on a fresh instance.
            practiceMode = bundle.getBoolean("practiceMode", practiceMode);

            // DISABLE DEBUG IN SURFACEVIEW
            try {
                // Reflection on the framework's private static DEBUG flag of SurfaceView; a
                // missing field or refused access is only logged, and setup goes on.
                Field debugField = SurfaceView.class.getDeclaredField("DEBUG");
                debugField.setAccessible(true);
                debugField.set(null, false);
                Log.i(TAG, "SurfaceView debug disabled");
            } catch (Exception e) {
                Log.e(TAG, "while trying to disable debug in SurfaceView", e);
            }

            mSurfaceView        = findViewById(R.id.video_surface_preview);
            mLayoutTop          = findViewById(R.id.layout_top);
            mLayoutProcessing   = findViewById(R.id.layout_processing);
            mQuestionTextView   = findViewById(R.id.question_text);
            mLayoutTimeAnimation= findViewById(R.id.layout_time_animation);
            mLayoutRecording    = findViewById(R.id.layout_recording);
            mTimerImageView     = findViewById(R.id.icon_timer);
            mTimerTextView      = findViewById(R.id.timer);
            mTakesImageView     = findViewById(R.id.icon_takes);
            mTakesTextView      = findViewById(R.id.takes_remaining_text);
            mRecordButton       = findViewById(R.id.button_record);
            mStopButton         = findViewById(R.id.button_stop);
            mRerecordButton     = findViewById(R.id.button_rerecord);
            mPlayButton         = findViewById(R.id.button_play);
            mUseButton          = findViewById(R.id.button_use);
            mDiscardButton      = findViewById(R.id.button_discard);
            mBlinkRecLight           = findViewById(R.id.recording_indicator);
            skipPracticeButton  = findViewById(R.id.skipPractice);
            skipBtnLayout       = findViewById(R.id.linearLayout);
            countDownTimerTextLabel = findViewById(R.id.countDownTextLabel);

            // Ticks once a second over the whole limit; it is only started in onRecordingStarted.
            mCountDownTimer     = new MyCountDownTimer(mTimeLimit, 1000);


            outputBundleInfo(bundle);

            CLog.toggleLogging(mContext);

            // Unregistered in onDestroy.
            registerPowerButtonReceiver();

            // Below API 22 no NativeCamera is created.
            if (Build.VERSION.SDK_INT > 21) {
                nativeCamera = new NativeCamera();
                nativeCamera.delegate = this;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Screen-off broadcasts have to be received by a receiver registered at runtime, so it is
     * registered on the context here; the delegate lets the receiver reach this activity's
     * onPowerBtnPressed.
     */
    private void registerPowerButtonReceiver(){
        powerBtnReceiver = new PowerBtnReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(powerBtnReceiver, filter);
        powerBtnReceiver.delegate = this;
    }

    /**
     * A fresh AlphaAnimation has not started, so the next recorderToggleRedLight call takes its
     * start branch and begins blinking.
     */
    private void initializeRecordingLightUI() {
        if (mBlinkRecLight != null) {
            mBlinkRecLight.setImageResource(R.drawable.record_indicator_off);
            mRecAnim = new AlphaAnimation(1, 0);
        }
    }

    /**
     * The skip-practice button is shown only in practice mode; tapping it opens
     * goToInterViewDialog.
     */
    private void initializeSkipButtonUI(){
        if (practiceMode) {
            skipBtnLayout.setVisibility(View.VISIBLE);
            skipPracticeButton.setOnClickListener(this);
        } else {
            skipBtnLayout.setVisibility(View.GONE);
        }
    }

    protected void onResume() {
        super.onResume();
        debugOutput.LogDebug(this, TAG, "onResume");
        // Keeping the screen on while in the foreground stops the display from sleeping mid-take;
        // onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Set before initializeRecorder because the countdown and the dialogs it may open check
        // active.
        this.active = true;
        initializeRecorder();

        // FIX CAMERA ORIENTATION ON RESUME
        try {
            debugOutput.LogDebug(this, TAG, "onResume cameraActive=true");
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Repeats the sensor listener's pinning on resume, using the last device angle it saw.
            // Keep both branch bodies in step with the listener.
            if ((getRequestedOrientation() > ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) && mVideoRecorder != null) {
                if (mOrientationListener.getDeviceDefaultOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    if(deviceRotationDegrees == 270){
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if(deviceRotationDegrees == 90){
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }

                    nativeCamera.setDisplayOrientation(nativeCamera.getRotationCorrection((display.getRotation() - 2)));

                } else {

                    if(deviceRotationDegrees == 0){
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if(deviceRotationDegrees == 180){
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }

                    nativeCamera.setDisplayOrientation(nativeCamera.getRotationCorrection(display.getRotation()));
                }
            }
        } catch(Exception e) {
            debugOutput.LogDebug(this, TAG, "onResume camera orientation exception");
            e.printStackTrace();
        }
    }

    /**
     * Chooses the starting screen by mode. Limited-takes mode (-1) builds the UI and, when the
     * last take was interrupted, restores the saved take count and jumps to review. Think-time
     * mode (above -1) starts the countdown at once while takes remain, unless a take was already
     * started and interrupted, in which case thinkTimeVideoBroken shows review with no takes left.
     * Values below -1 build nothing.
     */
    private void initializeRecorder(){
        if(mCurrentThinkTimeValue == -1) {
            initializeSkipButtonUI();
            initializeRecordingLightUI();
            initializeRecordingUI();
            if (alreadyStartedLimitedTakes) {
                limitedTakesVideoBroken();
            }
        }else if(mCurrentThinkTimeValue > -1){
            initializeSkipButtonUI();
            initializeRecordingUI();
            initializeRecordingLightUI();
            initializeSkipButtonUI();
            // A think-time question with no takes left stops here, keeping whichever screen
            // updateRecorderUI already chose.
            if(mRemainingTakes > 0 ){
                if(!alreadyStartedThinkTime) {
                    startRecording();
                }else{
                    thinkTimeVideoBroken();
                }
            }
        }
    }

    /**
     * Saves the recorded flag and the output path so generateVideoRecorded and generateOutputFile
     * can restore them after recreation.
     */
    public void onSaveInstanceState(Bundle outState) {
        debugOutput.LogDebug(this, TAG, "onSaveInstanceState");
        outState.putBoolean(SAVED_RECORDED_BOOLEAN, mVideoRecorded);
        outState.putString(SAVED_OUTPUT_FILENAME, mVideoFile.getFullPath());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        debugOutput.LogDebug(this, TAG,        "onPause");
        final int orientation = getResources().getConfiguration().orientation;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        active = false;


        // Dismissed here so the dialog's window is not leaked when the activity leaves the
        // foreground.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            debugOutput.LogDebug(this, TAG,        "Dialog dismissed!");
        }

        // A take still running while pausing is recorded as interrupted before the recorder is
        // stopped and released, so the next onResume builds a new recorder and initializeRecorder
        // can react to the flags.
        if(mVideoRecorder != null) {
            if (mVideoRecorder.isRecording()) {
                handleThinkTimeAndTakes();
            }
            mVideoRecorder.stopRecording(null);
        }
        // Leaves mVideoRecorder null.
        releaseAllResources();

    }

    /**
     * Records an interrupted take in the static fields. In think-time mode it marks the think time
     * as used and sets the take count to 1, which lets initializeRecorder's mRemainingTakes > 0
     * test pass and reach thinkTimeVideoBroken. In limited-takes mode it copies the remaining
     * count, or -1 when takes are not counted, to the static copy.
     */
    private void handleThinkTimeAndTakes(){
        if(mCurrentThinkTimeValue > -1){
            alreadyStartedThinkTime = true;
            alreadyStartedLimitedTakes = false;
            mRemainingTakes = 1;
        }else if(mCurrentThinkTimeValue == -1){
            if(mRemainingTakes >= 0){
                mRemainingTakesTemp = mRemainingTakes;
            }else{
                mRemainingTakesTemp = -1;
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        debugOutput.LogDebug(this, TAG, "onStop");
        // Below Lollipop the recorder is also released on stop; after onPause it is already null,
        // so this repeat call does nothing further.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            debugOutput.LogDebug(this, TAG, "lower than Lolipop");
            releaseAllResources();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        debugOutput.LogDebug(this, TAG, "onDestroy");
        // What onCreate set up for this instance goes with it.
        if (mOrientationListener != null) {
            // Null when onCreate took its short path because a recorder already existed.
            mOrientationListener.disable();
        }
        if (powerBtnReceiver != null) {
            context.unregisterReceiver(powerBtnReceiver);
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    public void onClick(View v)
    {
        debugOutput.LogDebug(this, TAG, "onClick");
        switch (v.getId())
        {
            case R.id.button_record:
                debugOutput.LogDebug(this, TAG, "call beginRecording()");
                try {
                    beginRecording();
                } catch (AlreadyUsedException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.button_stop:
                debugOutput.LogDebug(this, TAG, "call endRecording()");
                endRecording();
                break;
            case R.id.button_rerecord:
                debugOutput.LogDebug(this, TAG, "call updateUIReadyToRecord()");
                updateUIReadyToRecord();
                break;
            case R.id.button_play:
                debugOutput.LogDebug(this, TAG, "call playRecording()");
                playRecording();
                break;
            case R.id.button_use:
                debugOutput.LogDebug(this, TAG, "call useRecording()");
                useRecording();
                break;
            case R.id.button_discard:
                debugOutput.LogDebug(this, TAG, "call markQuestionSkipped()");
                // Discard asks first; yes reports the skip, and the activity closes once the
                // server confirms it in setQuestionSkipped.
                areYouSureToBreak(VideoRecorderActivity.this.getResources().getString(R.string.discard_question_video_txt),VideoRecorderActivity.this.getResources().getString(R.string.discard_question_video_label),VideoRecorderActivity.this.getResources().getString(R.string.dialog_yes),VideoRecorderActivity.this.getResources().getString(R.string.dialog_no));
                break;
            case R.id.layout_top:
                debugOutput.LogDebug(this, TAG, "call toggleQuestionText()");
                toggleQuestionText();
                break;
            case R.id.skipPractice:
                goToInterViewDialog();
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        debugOutput.LogDebug(this, TAG, "onBackPressed");


        // Practice mode offers to leave practice first, whatever the recording state.
        if(practiceMode){

            goToInterViewDialog();

        } else if (mCurrentThinkTimeValue > -1 && !verifyNonZeroByteFile() && !practiceMode && !countDownTimerActive) {

            // Think-time question with no usable video and no countdown running: back asks whether
            // to skip the question.
            areYouSureToBreak(getResources().getString(R.string.skip_question_video_txt),getResources().getString(R.string.skip_question_video_txt),VideoRecorderActivity.this.getResources().getString(R.string.dialog_yes),VideoRecorderActivity.this.getResources().getString(R.string.dialog_no));

        } else if(mRemainingTakes > 0 && !verifyNonZeroByteFile() && !practiceMode && mRemainingTakes == 0 && !countDownTimerActive) {

            areYouSureToBreak(getResources().getString(R.string.skip_question_video_txt),getResources().getString(R.string.skip_question_video_txt),VideoRecorderActivity.this.getResources().getString(R.string.dialog_yes),VideoRecorderActivity.this.getResources().getString(R.string.dialog_no));

        } else if(mVideoRecorder == null || (!mVideoRecorder.isRecording() && !practiceMode && mRemainingTakes > 0 && !countDownTimerActive)) {

            // With no recorder, or an idle recorder while takes remain and no countdown runs, back
            // also asks whether to skip the question.
            areYouSureToBreak(getResources().getString(R.string.skip_question_video_txt),getResources().getString(R.string.skip_question_video_txt),VideoRecorderActivity.this.getResources().getString(R.string.dialog_yes),VideoRecorderActivity.this.getResources().getString(R.string.dialog_no));

        }else if( mCurrentThinkTimeValue == -1 && mRemainingTakes == -1 && !countDownTimerActive && (mVideoRecorder == null || !mVideoRecorder.isRecording())){

            // Back leaves directly only when takes are not counted, think time does not apply and
            // neither a countdown nor a take is running, deleting any recorded file first.
            if(verifyNonZeroByteFile()) {
                deleteRecordedVideo();
            }
            super.onBackPressed();
        }

    }

    /**
     * Runs the pre-recording countdown; the take itself starts from the timer's tick partway
     * through, not from this method.
     */
    private void startRecording() {

        lockScreenOrientation();

        // Cancelling a previous countdown keeps two timers from driving the label and starting two
        // takes.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        countDownTimerTextLabel.setText("");
        countDownTimerTextLabel.setVisibility(View.VISIBLE);
        // Count down on screen, recording starts partway through
        countDownTimer = new CountDownTimer(7000, 125) {
            // Elapsed time as counted by this timer: it advances 125 per onTick call, so it counts
            // callbacks rather than wall-clock time, and a skipped tick would shift the schedule
            // below.
            int time = 0;

            public void onTick(long millisUntilFinished) {
                debugOutput.LogDebug(context, "timerTicking",
                        String.valueOf(time));
                orientation = getResources().getConfiguration().orientation;
                // The take starts at 2875, one tick before the label shows GO at 3000.
                if(time == 2875){

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            debugOutput.LogDebug(context, "timerStartsRecording",
                                    String.valueOf(time));
                           handleRecordingFromCountDown();
                            debugOutput.LogDebug(context, "timerRecordingStarted",
                                    String.valueOf(time));
                        }
                    });
                }

                // Whole seconds from 0 to 4000 drive the label. Worked: time 0 gives 7 - 0 - 4 =
                // 3, 1000 gives 2, 2000 gives 1, 3000 gives 0 shown as GO, and 4000 gives -1,
                // which hides the label.
                if (time <= 4000 && time % 1000 == 0) {
                    int countDownTime = (int) (7 - (time / 1000)) - 4;

                    debugOutput.LogDebug(context, "countDownTime",
                            String.valueOf(time));


                    // Set on the first labelled tick, at time 0, and held until onFinish, so
                    // onBackPressed's countdown checks cover the whole seven seconds.
                    countDownTimerActive = true;

                    final String timerTxt = String.valueOf(countDownTime);

                    if (countDownTime == -1) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                countDownTimerTextLabel.setVisibility(View.GONE);
                                debugOutput.LogDebug(context, "timerTextGone",
                                        String.valueOf(time));
                            }
                        });


                    } else if (countDownTime == 0) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                countDownTimerTextLabel.setText("GO");
                                debugOutput.LogDebug(context, "timerTextGo",
                                        String.valueOf(time));
                            }
                        });


                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                countDownTimerTextLabel.setText(timerTxt);
                                debugOutput.LogDebug(context, "timerTextNum",
                                        String.valueOf(timerTxt));
                                debugOutput.LogDebug(context, "timerForText",
                                        String.valueOf(time));
                            }
                        });

                    }

                }
                time = (time + 125);

            }

            public void onFinish() {
                // Clears the flag about seven seconds after start, while the take itself keeps
                // running.
                countDownTimerActive = false;

                countDownTimerTextLabel.setVisibility(View.GONE);

                debugOutput.LogDebug(context, "timeTestEnd",
                        String.valueOf(time));
            }
        }.start();
    }


    /**
     * Called from the countdown tick. In the foreground it starts the take; otherwise nothing is
     * recorded and the static fields mark the take as interrupted, as handleThinkTimeAndTakes
     * does, except that the limited-takes branch also saves the completed count and sets
     * alreadyStartedLimitedTakes so the next initializeRecorder restores the counts. Uncounted
     * takes (-1) leave the fields untouched.
     */
    private void handleRecordingFromCountDown(){
        if (VideoRecorderActivity.this.active) {
            try {
                beginRecordingIgnoreFinalTakeCheck();
            } catch (AlreadyUsedException e) {
                e.printStackTrace();
            }
        } else {
            debugOutput.LogDebug(VideoRecorderActivity.this.context, TAG, "user exit from app");
            if (mCurrentThinkTimeValue > -1) {
                alreadyStartedThinkTime = true;
                alreadyStartedLimitedTakes = false;
                mRemainingTakes = 1;
            } else if (mCurrentThinkTimeValue == -1) {
                if (mRemainingTakes >= 0) {
                    mRemainingTakesTemp = mRemainingTakes;
                    mCompletedTakesTemp = mCompletedTakes;
                    alreadyStartedLimitedTakes = true;
                }
            }
        }
    }


    private void initializeCaptureConfiguration(Bundle savedInstanceState)
    {

        debugOutput.LogDebug(this, TAG, "initializeCaptureConfiguration");

        mCaptureConfiguration = generateCaptureConfiguration();
        mVideoRecorded = generateVideoRecorded(savedInstanceState);
        mVideoFile = generateOutputFile(savedInstanceState);

    }

    /**
     * Toggles the red indicator by the animation's started state: a fresh animation starts a
     * one-second fade repeated in reverse without end, and a started one is cancelled and the
     * indicator set to its off image. initializeRecordingLightUI replaces the animation, which
     * resets the toggle to its start branch.
     */
    private void recorderToggleRedLight() {
        mRecAnim.setDuration(1000);
        mRecAnim.setInterpolator(new LinearInterpolator());
        mRecAnim.setRepeatCount(Animation.INFINITE);
        mRecAnim.setRepeatMode(Animation.REVERSE);

        if (!mRecAnim.hasStarted()) {
            mBlinkRecLight.setVisibility(View.VISIBLE);
            mBlinkRecLight.setImageResource(R.drawable.record_indicator);
            mBlinkRecLight.startAnimation(mRecAnim);
        } else {
            mBlinkRecLight.setImageResource(R.drawable.record_indicator_off);
            mRecAnim.cancel();
        }
    }


    /**
     * Builds the recorder when none exists: the camera is opened only long enough to read its
     * preferred preview size, the preview surface is sized from it, the camera is released, and
     * the VideoRecorder is constructed around a CameraWrapper and the surface holder. An existing
     * recorder only gets its UI refreshed.
     */
    private void initializeRecordingUI() {

        debugOutput.LogDebug(this, TAG, "initializeRecordingUI Non-user");

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (mVideoRecorder != null) {
            debugOutput.LogDebug(this, TAG, "Video Recorder is already initialized!");
            updateRecorderUI();
        } else {


            try {

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int displayH = metrics.heightPixels;
                int displayW = metrics.widthPixels;

                Log.d(TAG, "display H=" + displayH + "/W=" + displayW);


                nativeCamera.openNativeCamera();
                Camera.Size preferredSize = nativeCamera.getNativeCameraParameters().getPreferredPreviewSizeForVideo();

                int camH = preferredSize.height;
                int camW = preferredSize.width;


                // Scale the preview width to the display height
                if (displayH != camH) {
                    // Worked: display height 1080 and a 1280x720 preview give ratio 1.5 and a
                    // width of 1920, so the surface is fixed at 1920x1080 and keeps the preview's
                    // aspect ratio.
                    float ratio = (float) displayH / camH;
                    Log.d(TAG, "camH=" + camH + "/W=" + camW + "/ratio=" + ratio);

                    camW = Math.round(camW * ratio);
                } else {
                    displayH = camH;
                }

                Log.d(TAG, "optimalH=" + displayH + "/W=" + camW);

                mSurfaceView.getHolder().setFixedSize(camW, displayH);
                nativeCamera.releaseNativeCamera();

            } catch (Exception e) {
                e.printStackTrace();
                // The camera opened above is released on this path too.
                nativeCamera.releaseNativeCamera();
            }

            // Portrait-natural devices get the display rotation index minus 2, the same offset the
            // orientation listener and onResume use.
            if (mOrientationListener.getDeviceDefaultOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                mVideoRecorder = new VideoRecorder(this, mCaptureConfiguration, mVideoFile, new CameraWrapper(this, nativeCamera, (display.getRotation() - 2)), mSurfaceView.getHolder());
            } else {
                mVideoRecorder = new VideoRecorder(this, mCaptureConfiguration, mVideoFile, new CameraWrapper(this, nativeCamera, display.getRotation()), mSurfaceView.getHolder());
            }

            debugOutput.LogDebug(this, TAG, "display.getRotation() = " + (display.getRotation() - 2));

            updateRecorderUI();
        }
        // Hides the processing overlay that onRecordingStopped shows while a file is rewritten.
        mLayoutProcessing.setVisibility(View.INVISIBLE);
    }

    /**
     * Review screen when a video was recorded before recreation or the output file already exists
     * on disk, otherwise the ready-to-record screen.
     */
    private void updateRecorderUI()
    {
        if (mVideoRecorded || mVideoFile.getFile().exists()) {
            debugOutput.LogDebug(this, TAG, "call updateUIRerecordPlayUse()");
            updateUIRerecordPlayUse();
        } else {
            debugOutput.LogDebug(this, TAG, "call updateUIReadyToRecord()");
            updateUIReadyToRecord();
        }
    }

    /**
     * Uses the parcel from the intent when present, else a default CaptureConfiguration.
     */
    protected CaptureConfiguration generateCaptureConfiguration()
    {
        debugOutput.LogDebug(this, TAG, "generateCaptureConfiguration");
        Intent intent = getIntent();
        CaptureConfiguration configuration = null;
        configuration = (CaptureConfiguration) intent.getParcelableExtra(EXTRA_CAPTURE_CONFIGURATION);

        if (configuration == null)
        {
            configuration = new CaptureConfiguration();
        }

        return configuration;
    }

    /**
     * False on a fresh launch; after recreation, the flag saved by onSaveInstanceState.
     */
    private boolean generateVideoRecorded(Bundle savedInstanceState)
    {
        debugOutput.LogDebug(this, TAG, "generateVideoRecorded");
        boolean recorded;
        if (savedInstanceState == null)
        {
            recorded = false;
        }
        else
        {
            recorded = savedInstanceState.getBoolean(SAVED_RECORDED_BOOLEAN, false);
        }

        return recorded;
    }

    /**
     * Fresh launch: the intent's file name under the app's private files directory. Recreation:
     * the full path saved by onSaveInstanceState.
     */
    protected VideoFile generateOutputFile(Bundle savedInstanceState)
    {
        debugOutput.LogDebug(this, TAG, "generateOutputFile");
        String subDir = getFilesDir().getAbsolutePath();

        VideoFile result = null;

        if (savedInstanceState == null)
        {
            String fullPathToFile = subDir + "/" + getIntent().getStringExtra(EXTRA_OUTPUT_FILENAME);
            result = new VideoFile(fullPathToFile);
        }
        else
        {
            String outputFileName = savedInstanceState.getString(SAVED_OUTPUT_FILENAME);
            result = new VideoFile(outputFileName);
        }

        return result;
    }

    /**
     * Nulling the static field lets the next initializeRecordingUI build a new recorder and keeps
     * the next onCreate off its short path.
     */
    private void releaseAllResources()
    {
        debugOutput.LogDebug(this, TAG, "releaseAllResources");
        if(mVideoRecorder != null) {
            mVideoRecorder.releaseAllResources();
            mVideoRecorder = null;
        }
    }

    private void lockScreenOrientation()
    {
        debugOutput.LogDebug(this, TAG, "lockScreenOrientation");
    }

    private int getScreenCurrentOrientation()
    {
        return getResources().getConfiguration().orientation;
    }

    private void unlockScreenOrientation()
    {
        debugOutput.LogDebug(this, TAG, "unlockScreenOrientation");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Each screen state starts by hiding all these views and then shows only its own.
     */
    private void updateUIReset()
    {
        debugOutput.LogDebug(this, TAG, "updateUIReset");

        mQuestionTextView.setVisibility(View.GONE);
        mLayoutTimeAnimation.setVisibility(View.GONE);
        mLayoutRecording.setVisibility(View.GONE);
        mTimerImageView.setVisibility(View.GONE);
        mTimerTextView.setVisibility(View.GONE);
        mTakesImageView.setVisibility(View.GONE);
        mTakesTextView.setVisibility(View.GONE);

        mRecordButton.setVisibility(View.GONE);
        mStopButton.setVisibility(View.GONE);
        mRerecordButton.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.GONE);
        mUseButton.setVisibility(View.GONE);
        mDiscardButton.setVisibility(View.GONE);

    }

    /**
     * Ready screen: question, timer at the full limit, take counter and the record button while
     * takes remain; -1 counts as remaining.
     */
    private void updateUIReadyToRecord()
    {
        debugOutput.LogDebug(this, TAG, "updateUIReadyToRecord");
        updateUIReset();
        updateUIQuestion();
        mLayoutRecording.setVisibility(View.VISIBLE);
        updateUITimer(mTimeLimit);
        updateUITakes(mRemainingTakes);
        initializeRecordingLightUI();
        if (mRemainingTakes != 0) {
            mRecordButton.setVisibility(View.VISIBLE);
            mRecordButton.setOnClickListener(this);
        }

        // DISPLAY DIALOG ALERT WHEN SKIPPING QUESTION AFTER THINK TIME EXPIRES
        if(mRemainingTakes == 0) {

            // No takes left: a dialog that cannot be cancelled, whose only button reports the
            // question as skipped.
            debugOutput.LogDebug(this,TAG,"display no takes left skip dialog alert");
            String messageTxt = VideoRecorderActivity.this.getResources().getString(R.string.think_time_expired_text);

            TextView message = new TextView(this);
            message.setText(messageTxt);
            message.setPadding(40, 20, 40, 20);
            message.setGravity(Gravity.LEFT);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            TextView title = new TextView(this);
            title.setText(VideoRecorderActivity.this.getResources().getString(R.string.think_time_expired));
            title.setPadding(40, 40, 40, 40);
            title.setGravity(Gravity.LEFT);
            builder.setView(message)
                    .setCancelable(false)
                    .setCustomTitle(title)
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            markQuestionSkipped();
                        }
                    });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Recording screen: the stop button is shown but disabled and at half opacity (128 of 255)
     * until MyCountDownTimer enables it five seconds in.
     */
    private void updateUIRecording()
    {
        debugOutput.LogDebug(this, TAG, "updateUIRecording");
        updateUIReset();
        updateUIQuestion();
        mLayoutTimeAnimation.setVisibility(View.VISIBLE);
        mLayoutRecording.setVisibility(View.VISIBLE);
        updateUITimer(mTimeLimit);
        updateUITakes(mRemainingTakes);
        mStopButton.setVisibility(View.VISIBLE);
        mStopButton.setOnClickListener(this);
        mStopButton.setClickable(false);
        mStopButton.setImageAlpha(128);
    }

    /**
     * Review screen; rerecord appears while takes remain.
     */
    private void updateUIRerecordPlayUse()
    {
        debugOutput.LogDebug(this, TAG, "updateUIRerecordPlayUse");
        updateUIReset();
        updateUIQuestion();
        mLayoutRecording.setVisibility(View.VISIBLE);
        if (mRemainingTakes != 0) {
            mRerecordButton.setVisibility(View.VISIBLE);
            mRerecordButton.setOnClickListener(this);
        }

        // Play and Use need the static flag set by beginRecordingIgnoreFinalTakeCheck; after a
        // skip or submit clears it, they stay hidden.
        if (videoRecorded) {
            mPlayButton.setVisibility(View.VISIBLE);
            mPlayButton.setOnClickListener(this);
            mUseButton.setVisibility(View.VISIBLE);
            mUseButton.setOnClickListener(this);
        }else{
            mPlayButton.setVisibility(View.GONE);
            mUseButton.setVisibility(View.GONE);
        }

        // SHOW DISCARD BUTTON WHEN NO TAKES REMAIN OR THINK TIME APPLIES, EXCEPT IN PRACTICE MODE
        if (mRemainingTakes == 0 || mCurrentThinkTimeValue > -1) {
            // Discard appears with no takes left or in think-time mode, except in practice mode;
            // otherwise it stays hidden from updateUIReset.
            if (!practiceMode) {
                mDiscardButton.setVisibility(View.VISIBLE);
                mDiscardButton.setOnClickListener(this);
            } else {
                mDiscardButton.setVisibility(View.GONE);
            }
        }
    }

    private void updateUIQuestion()
    {
        debugOutput.LogDebug(this, TAG, "updateUIQuestion");
        mLayoutTop.setVisibility(View.VISIBLE);
        mLayoutTop.setOnClickListener(this);
        mQuestionTextView.setText(mQuestionText);
        mQuestionTextView.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the space, so the layout does not shift; tapping the top
     * layout again shows it.
     */
    private void toggleQuestionText()
    {
        debugOutput.LogDebug(this, TAG, "toggleQuestionText");
        if (mQuestionTextView.getVisibility() == View.VISIBLE) {
            mQuestionTextView.setVisibility(View.INVISIBLE);
        } else {
            mQuestionTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Text comes from getDurationBreakdown, which throws for a negative value.
     */
    private void updateUITimer(long timer)
    {
        debugOutput.LogDebug(this, TAG, "updateUITimer");
        mTimerTextView.setText(getDurationBreakdown(timer));
        mTimerImageView.setVisibility(View.VISIBLE);
        mTimerTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Formats milliseconds as optional hours, optional minutes and two-digit seconds, dropping
     * fractions of a second. Worked: 65000 gives 0 h, 1 min, 5 s and so 1:05; 60000 gives 1:00;
     * 9500 gives 09; 3723000 gives 1:2:03, since minutes are not padded.
     */
    private String getDurationBreakdown(long millis)
    {
        debugOutput.LogDebug(this, TAG, "getDurationBreakdown:" + millis);

        if (millis < 0)
        {
            // Zero passes and formats as 00; only negative input throws.
            throw new IllegalArgumentException("Duration must be greater than zero");
        }

        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

        StringBuilder sb = new StringBuilder(64);
        if (hours != 0)
        {
            sb.append(hours);
            sb.append(":");
        }
        if (minutes != 0)
        {
            sb.append(minutes);
            sb.append(":");
        }
        if (seconds == 0)
        {
            sb.append("00");
        }
        else if (seconds < 10)
        {
            sb.append("0" + seconds);
        }
        else
        {
            sb.append(seconds);
        }
        return (sb.toString());
    }

    /**
     * -1 means takes are not counted; the counter then stays hidden from updateUIReset.
     */
    private void updateUITakes(int takesRemaining)
    {
        debugOutput.LogDebug(this, TAG, "updateUITakes");
        if (takesRemaining > -1) {
            mTakesTextView.setText(Integer.toString(takesRemaining));
            mTakesImageView.setVisibility(View.VISIBLE);
            mTakesTextView.setVisibility(View.VISIBLE);
        }
    }

    private void rotateImageLeft(ImageView image)
    {
        debugOutput.LogDebug(this, TAG, "rotateImageLeft");
        RotateAnimation rotateAnim = new RotateAnimation(0, -90, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setRepeatCount(0);
        rotateAnim.setDuration(1500);
        image.startAnimation(rotateAnim);
        rotateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rotateImageRight(mRotateImage);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private boolean isOrientationLocked() {
        int rotation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);

        if (rotation != 1) {
            if (rotation == 0) {
                return true;
            }
        }
        return false;
    }

    private void rotateImageRight(ImageView image)
    {
        debugOutput.LogDebug(this, TAG, "rotateImageRight");
        RotateAnimation rotateAnim = new RotateAnimation(-90, -90, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setRepeatCount(0);
        rotateAnim.setDuration(1000);
        image.startAnimation(rotateAnim);
        rotateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rotateImageLeft(mRotateImage);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Record-button path; acts only when a recorder exists and is idle. With exactly one take left
     * it asks for confirmation first through areYouSureFinalTake, with any other non-zero count,
     * including -1 for uncounted, it starts the countdown, and with zero it does nothing.
     */
    private void beginRecording() throws AlreadyUsedException
    {
        debugOutput.LogDebug(this, TAG, "beginRecording");
        if (mVideoRecorder != null)
        {
            if (!mVideoRecorder.isRecording()) {
                debugOutput.LogDebug(this, TAG, "beginRecording:record");

            if(mRemainingTakes == 1){
                areYouSureFinalTake();
            } else if (mRemainingTakes != 0) {

                    startRecording();
                }

            }
        }
    }

   /**
    * Starts the take: called by the countdown's 2875 tick, and directly by areYouSureFinalTake in
    * think-time mode. The red indicator toggles first, even when the recorder turns out to be busy
    * or missing.
    */
   private void beginRecordingIgnoreFinalTakeCheck() throws AlreadyUsedException {
       recorderToggleRedLight();
       debugOutput.LogDebug(this, TAG, "beginRecordingIgnoreFinalTakeCheck");
       if (mVideoRecorder != null) {
           if (!mVideoRecorder.isRecording()) {
               debugOutput.LogDebug(this, TAG, "beginRecording:record_part2");
               // Below 200 MiB free, a warning shows and no take starts.
               if (!checkIfEnoughStorageAvailable()) {
                   debugOutput.LogDebug(this, TAG, "call storageIsFull()");
                   storageIsFull();
               } else {

                   debugOutput.LogDebug(this, TAG, "call mVideoRecorder.toggleRecording()");
                   if (mVideoRecorder != null) {
                       // Set before toggling so the review screen offers Play and Use for this
                       // session's take.
                       videoRecorded = true;
                       boolean success = toggleRecording();
                       // Only a successful start consumes a take; a failed one shows the issue
                       // dialog and leaves the counts unchanged.
                       if (success) {
                           incrementTakes();
                       } else {
                           showMessageDialog(getResources().getString(R.string.recording_issue_alert));
                       }
                   } else {
                       initializeRecordingUI();
                   }
               }
           }
       }
    }

   private boolean toggleRecording() throws AlreadyUsedException {
       return mVideoRecorder.toggleRecording();
    }

    /**
     * Stop path for the stop button, the limit timer and the skip-practice dialog. Toggles the
     * indicator off and stops the running take; the recorder then reports through the
     * VideoRecorderInterface callbacks below.
     */
    private void endRecording()
    {
        debugOutput.LogDebug(this, TAG, "endRecording");
        if (mVideoRecorder != null)
        {
            if (mVideoRecorder.isRecording())
            {
                debugOutput.LogDebug(this, TAG, "call mVideoRecorder.toggleRecording()");
                        recorderToggleRedLight();
                        try {
                            mVideoRecorder.toggleRecording();
                        } catch (AlreadyUsedException e) {
                            e.printStackTrace();
                        }
            }
        }
    }

    /**
     * Compares free space in the app's files directory with 200 MiB, 1024 * 1024 * 200 =
     * 209,715,200 bytes. blockSize is a long, so the product with the available block count is
     * computed in long arithmetic. A StatFs IllegalArgumentException leaves the result false,
     * which callers treat as not enough space.
     */
    private boolean checkIfEnoughStorageAvailable()
    {
        boolean retValue = false;
        try
        {
            debugOutput.LogDebug(this, TAG,  "checkIfEnoughStorageAvailable");
            String subDir = mContext.getFilesDir().getAbsolutePath();
            StatFs stat = new StatFs(subDir);
            long blockSize = stat.getBlockSize();
            long blockCount = stat.getBlockCount();
            long bytesAvailable = stat.getAvailableBlocks() * blockSize;
            long minSpace = 1024 * 1024 * 200;
            debugOutput.LogDebug(this.context, TAG, "checkIfEnoughStorageAvailable spaceAvailable: " + bytesAvailable + " totalSpace: " + blockCount * blockSize);
            retValue = (bytesAvailable >= minSpace);
        }
        catch (IllegalArgumentException e)
        {

        }
        return retValue;
    }

    /**
     * Warning only; the OK button just closes it, and nothing shows when the activity is not in
     * the foreground.
     */
    private void storageIsFull()
    {
        debugOutput.LogDebug(this, TAG, "storageIsFull");
        final DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (active) {
                builder.setMessage(R.string.storage_low_warning)
                        .setPositiveButton(R.string.ok, listen);
                dialog = builder.create();
                dialog.show();
            } else {
                debugOutput.LogDebug(context, TAG, "Activity does not running!");
            }

    }

    /**
     * Only counted takes (0 or more) change. Worked: 3 remaining and 0 completed become 2 and 1,
     * and the server is told through InterviewTakes, whose result arrives at this activity's
     * IInterviewTakes methods.
     */
    private void incrementTakes(){
        debugOutput.LogDebug(this, TAG, "incrementTakes");
        // DECREMENT TAKES
        if(mRemainingTakes >= 0){
            mCompletedTakes++;
            mRemainingTakes--;

            debugOutput.LogDebug(this, TAG,  "incrementing completedTakes: " + mCompletedTakes);
            mInterviewTakes.delegate = this;
            mInterviewTakes.incrementTakes(context,mInterviewUUID,mQuestionUUID,mAuthKey);
        }
    }

    /**
     * Rotation for the video hint relative to the device's current angle, kept in 0..359 by adding
     * 360 before the modulo. Worked: raw 90 with the device at 270 gives (90 - 270 + 360) % 360 =
     * 180; raw 0 with the device at 0 gives 0.
     */
    @Override
    public int getVideoHintRotationDegrees(int rawRotation) {
        int result = (rawRotation - this.deviceRotationDegrees + 360) % 360;
        return result;

    }

    @Override
    public void onRecordingStopped(String message, int rawRotation, int rotationFromLaunchInLandscape) {
        debugOutput.LogDebug(this, TAG, "onRecordingStopped: raw rotation=" + rawRotation);
        debugOutput.LogDebug(this, TAG, "onRecordingStopped: original rotation=" + rotationFromLaunchInLandscape);


        // Same rotation at stop as at launch needs no rewrite, so the UI goes straight to review.
        // Otherwise the processing overlay shows and changeRotationMetaData rewrites the file with
        // rawRotation as its orientation hint, then shows review from onPostExecute.
        if(rawRotation == rotationFromLaunchInLandscape){
            recordingStoppedCleanup();
        }else{
            mLayoutProcessing.setVisibility(View.VISIBLE);
            // CHANGE ROTATION META DATA OF VIDEO
            this.bestRotation = rotationToMatrix(rawRotation);
            debugOutput.LogDebug(this, TAG, "onRecordingStopped:" + message);
            debugOutput.LogDebug(this, TAG, "onRecordingStopped: fullpath=" + mVideoFile.getFullPath());
            String subDir = getFilesDir().getAbsolutePath();
            tempFile = new VideoFile(subDir + "/temp.mp4");
            debugOutput.LogDebug(this, TAG, "onRecordingStopped: temp fullpath=" + tempFile.getFullPath());
            originalFilePath = mVideoFile.getFullPath();

            changeRotationMetaData(rawRotation);

            debugOutput.LogDebug(this, TAG, "onRecordingStopped: temp fullpath=" + tempFile.getFullPath());
            debugOutput.LogDebug(this, TAG, "onRecordingStopped: fullpath=" + mVideoFile.getFullPath());
        }
    }

    /**
     * Stops the limit timer and bar, then on a background thread copies the recording into
     * temp.mp4 with a new orientation hint and renames it over the original. Track 0 is copied as
     * video and track 1 as audio, so the recording must have that layout. Any exception is logged
     * and leaves the original file in place; onPostExecute shows the review screen either way.
     */
    private void changeRotationMetaData(final int rotatedFrom){

        mCountDownTimer.cancel();

        mLayoutTimeAnimation.setBackgroundColor(Color.TRANSPARENT);
        resetTimeAnimation();

        originalFilePath = mVideoFile.getFullPath();
        String subDir = getFilesDir().getAbsolutePath();
        tempFile = new VideoFile(subDir + "/temp.mp4");
        // Held for logging from the background thread.
        foregroundThreadContext = this;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    String deleteFile = tempFile.getFullPath();

                    // Two extractors on the same file give the video and audio tracks their own
                    // read positions.
                    MediaExtractor videoExtractor = new MediaExtractor();
                    String origFilePath = mVideoFile.getFullPath();
                    videoExtractor.setDataSource(origFilePath);


                    MediaExtractor audioExtractor = new MediaExtractor();
                    audioExtractor.setDataSource(origFilePath);

                    debugOutput.LogDebug(foregroundThreadContext, TAG, "Video Extractor Track Count " + videoExtractor.getTrackCount());
                    debugOutput.LogDebug(foregroundThreadContext, TAG, "Audio Extractor Track Count " + audioExtractor.getTrackCount());

                    MediaMuxer muxer = new MediaMuxer(deleteFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

                    videoExtractor.selectTrack(0);
                    MediaFormat videoFormat = videoExtractor.getTrackFormat(0);
                    int videoTrack = muxer.addTrack(videoFormat);

                    audioExtractor.selectTrack(1);
                    MediaFormat audioFormat = audioExtractor.getTrackFormat(1);
                    int audioTrack = muxer.addTrack(audioFormat);


                    debugOutput.LogDebug(foregroundThreadContext, TAG, "Video Format " + videoFormat.toString());
                    debugOutput.LogDebug(foregroundThreadContext, TAG, "Audio Format " + audioFormat.toString());



                    boolean sawVideoEOS = false;
                    // Each sample is read into a 256 KiB buffer starting at byte 100, and the
                    // BufferInfo offset points at the same byte so the muxer writes exactly the
                    // bytes just read.
                    int offset = 100;
                    int sampleSize = 256 * 1024;
                    ByteBuffer videoBuffer = ByteBuffer.allocate(sampleSize);
                    ByteBuffer audioBuffer = ByteBuffer.allocate(sampleSize);
                    MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
                    MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();


                    // Rewinds both extractors to the start of their selected tracks before
                    // copying.
                    videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

                    // MediaMuxer accepts only 0, 90, 180 or 270 here and must get it before start;
                    // any other value throws into the generic catch below.
                    muxer.setOrientationHint(rotatedFrom);
                    muxer.start();


                    while (!sawVideoEOS)
                    {
                        videoBufferInfo.offset = offset;
                        // readSampleData returns the sample's byte count, or a negative value once
                        // the track has no more samples, which ends the loop.
                        videoBufferInfo.size = videoExtractor.readSampleData(videoBuffer, offset);


                        if (videoBufferInfo.size < 0 || audioBufferInfo.size < 0)
                        {

                            debugOutput.LogDebug(foregroundThreadContext, TAG, "saw input EOS.");
                            sawVideoEOS = true;
                            videoBufferInfo.size = 0;

                        }
                        else
                        {
                            // Timestamp and sync flags are copied from the source so playback
                            // timing is kept.
                            videoBufferInfo.presentationTimeUs = videoExtractor.getSampleTime();
                            videoBufferInfo.flags = videoExtractor.getSampleFlags();
                            muxer.writeSampleData(videoTrack, videoBuffer, videoBufferInfo);
                            videoExtractor.advance();
                        }
                    }



                    boolean sawAudioEOS = false;
                    while (!sawAudioEOS)
                    {


                        audioBufferInfo.offset = offset;
                        audioBufferInfo.size = audioExtractor.readSampleData(audioBuffer, offset);

                        if (videoBufferInfo.size < 0 || audioBufferInfo.size < 0)
                        {

                            debugOutput.LogDebug(foregroundThreadContext, TAG, "saw input EOS.");
                            sawAudioEOS = true;
                            audioBufferInfo.size = 0;
                        }
                        else
                        {
                            audioBufferInfo.presentationTimeUs = audioExtractor.getSampleTime();
                            audioBufferInfo.flags = audioExtractor.getSampleFlags();
                            muxer.writeSampleData(audioTrack, audioBuffer, audioBufferInfo);
                            audioExtractor.advance();

                        }
                    }

                    // stop finalizes the MP4 file; only then is the temp file complete enough to
                    // replace the original.
                    muxer.stop();
                    muxer.release();

                    // renameTo replaces the original path; a failed rename is only logged and the
                    // unrewritten file stays.
                    if(tempFile.getFile().renameTo(mVideoFile.getFile())){
                        debugOutput.LogDebug(foregroundThreadContext, TAG, "Renamed temp to original success");
                    }else{
                        debugOutput.LogDebug(foregroundThreadContext, TAG, "Issue renaming temp to original");
                    }

                } catch (IOException e) {
                    debugOutput.LogDebug(foregroundThreadContext, TAG, "Mixer Error 1 " + e.getMessage());
                } catch (Exception e) {
                    debugOutput.LogDebug(foregroundThreadContext, TAG, "Mixer Error 2 " + e.getMessage());
                }
                return null;
            }

            // Runs on the main thread after the copy, successful or not.
            protected void onPostExecute(Void result) {
                updateUIRerecordPlayUse();
                mLayoutProcessing.setVisibility(View.INVISIBLE);
            }
        }.execute();

    }

    /**
     * Same UI teardown as changeRotationMetaData, without the file rewrite.
     */
    private void recordingStoppedCleanup(){
        mCountDownTimer.cancel();
        mLayoutTimeAnimation.setBackgroundColor(Color.TRANSPARENT);
        resetTimeAnimation();
        updateUIRerecordPlayUse();
        mLayoutProcessing.setVisibility(View.INVISIBLE);
    }

    /**
     * Maps a right angle to mp4parser's rotation matrix; any other value falls back to no
     * rotation.
     */
    private Matrix rotationToMatrix(int rotation) {
        Matrix result = null;
        switch(rotation) {
            case 0:
                result = Matrix.ROTATE_0;
                debugOutput.LogDebug(this, TAG, "onRecordingStopped:best=0,rot="+rotation);
                break;
            case 90:
                result = Matrix.ROTATE_90;
                debugOutput.LogDebug(this, TAG, "onRecordingStopped:best=90,rot="+rotation);
                break;
            case 180:
                result = Matrix.ROTATE_180;
                debugOutput.LogDebug(this, TAG, "onRecordingStopped:best=180,rot="+rotation);
                break;
            case 270:
                result = Matrix.ROTATE_270;
                debugOutput.LogDebug(this, TAG, "onRecordingStopped:best=270,rot="+rotation);
                break;
            default:
                result = Matrix.ROTATE_0;
                debugOutput.LogDebug(this, TAG, "onRecordingStopped:default best=0,rot="+rotation);
                break;
        }
        return result;
    }

    /**
     * Starts the limit timer and the bar together so both span mTimeLimit; clearing mBlinking lets
     * blink run again in this take's last eleven seconds.
     */
    @Override
    public void onRecordingStarted()
    {
        debugOutput.LogDebug(this, TAG, "onRecordingStarted");
        updateUIRecording();
        mCountDownTimer.start();
        mLayoutTimeAnimation.setBackgroundColor(getResources().getColor(R.color.welralin_green_dimmer));
        startTimeAnimation();
        mBlinking = false;
    }

    @Override
    public void onRecordingSuccess()
    {
        debugOutput.LogDebug(this, TAG, "onRecordingSuccess");
    }

    /**
     * Only logged; the UI is left as it was.
     */
    @Override
    public void onRecordingFailed(String message)
    {
        debugOutput.LogDebug(this, TAG, "onRecordingFailed:" + message);
        if (nativeCamera != null) {
            debugOutput.LogDebug(this, TAG, "native camera already initialized!");
        } else {
            debugOutput.LogDebug(this, TAG, "native camera not initialized, initialize camera!");
        }

    }

    @Override
    public void setQuestionCompletedComplete() {
        debugOutput.LogDebug(this, TAG, "setQuestionCompletedComplete");
        Log.d("devTest", "setQuestionCompletedComplete");

    }

    @Override
    public void setQuestionCompletedFailed() {
        debugOutput.LogDebug(this, TAG, "setQuestionCompletedFailed");
        Log.d("devTest", "setQuestionCompletedFailed");
    }

    @Override
    public void setInterviewTakesFailed(Takes takes) {
        debugOutput.LogDebug(this, TAG, "setInterviewTakesFailed");
    }

    /**
     * Server confirmed the skip: the static interrupted-take flags and the take count are cleared
     * so the next question starts clean, then the activity closes. A failed skip, below, does
     * nothing and leaves it open.
     */
    @Override
    public void setQuestionSkipped() {
        alreadyStartedThinkTime = false;
        alreadyStartedLimitedTakes = false;

        videoRecorded = false;
        mRemainingTakes = -1;
        finish();
    }

    @Override
    public void setQuestionSkippedFailed() {
    }

    @Override
    public void setInterviewStatusComplete() {
        debugOutput.LogDebug(this, TAG, "setInterviewStatusComplete");
    }

    @Override
    public void setInterviewStatusError() {
        debugOutput.LogDebug(this, TAG, "setInterviewStatusError");
    }


    /**
     * Screen turned off by the power button. Only when a take was begun this session and the
     * configuration is portrait does it save state, and powerButtonPressed tells the next onCreate
     * to use the saved counters. In think-time mode with no takes left it marks the think time as
     * used and uncounts takes; in limited-takes mode it saves both counters and flags the take as
     * interrupted.
     */
    @Override
    public void onPowerBtnPressed() {
        debugOutput.LogDebug(this, TAG, "powerBtnPressed");
        if(videoRecorded) {
            int orientation = getResources().getConfiguration().orientation;
            powerButtonPressed = true;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mRemainingTakesTemp = mRemainingTakes;
                if (mCurrentThinkTimeValue > -1 && mRemainingTakesTemp == 0) {
                    alreadyStartedThinkTime = true;
                    alreadyStartedLimitedTakes = false;
                    mRemainingTakes = -1;
                } else if (mCurrentThinkTimeValue == -1) {
                    if (mRemainingTakes >= 0) {
                        mRemainingTakesTemp = mRemainingTakes;
                        mCompletedTakesTemp = mCompletedTakes;
                        alreadyStartedLimitedTakes = true;
                    }
                }
            }
        }
    }

    /**
     * Camera retry hook: toggles recording again after the camera release crashed.
     */
    @Override
    public void tryAgainCamera() throws AlreadyUsedException {
        toggleRecording();
    }

    /**
     * Progress bar: the layout's width grows from 0 to the display width over mTimeLimit. Worked:
     * a 60000 ms limit on a 1920-pixel display widens it by 32 pixels a second.
     */
    private void startTimeAnimation()
    {
        debugOutput.LogDebug(this, TAG, "startTimeAnimation");
        mValueAnimator = ValueAnimator.ofInt(0, getWindowManager().getDefaultDisplay().getWidth());
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams params = mLayoutTimeAnimation.getLayoutParams();
                params.width = value;
                mLayoutTimeAnimation.setLayoutParams(params);
            }
        });
        mValueAnimator.setDuration(mTimeLimit);
        mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
        mValueAnimator.start();
    }

    /**
     * The result arrives in setQuestionSkipped or setQuestionSkippedFailed.
     */
    private void markQuestionSkipped(){
        debugOutput.LogDebug(this,TAG,"markQuestionCompleted interviewUuid: " + mInterviewUUID);
        debugOutput.LogDebug(this,TAG,"markQuestionCompleted questionUuid: " + mQuestionUUID);
        mQuestionSkipped.delegate = this;
        mQuestionSkipped.setQuestionSkipped(context,mAuthKey,mInterviewUUID,mQuestionUUID);
    }

    /**
     * The value animator is cancelled first so the bar stops even before blink has created the
     * alpha animations; until then the alpha calls throw and the empty catch absorbs it.
     */
    private void resetTimeAnimation()
    {
        debugOutput.LogDebug(this, TAG, "resetTimeAnimation");
        try {
            if(mValueAnimator != null) {
                mValueAnimator.cancel();
            }
            mAnimationAlphaUp.setAnimationListener(null);
            mAnimationAlphaUp.cancel();
            mAnimationAlphaUp.reset();
            mAnimationAlphaDown.setAnimationListener(null);
            mAnimationAlphaDown.cancel();
            mAnimationAlphaDown.reset();
        } catch(Exception ex) {
        }
    }

    /**
     * Starts, at most once per take, a fade cycle where each 250 ms animation starts the other on
     * its end, giving a 500 ms blink; resetTimeAnimation breaks the chain by removing the
     * listeners.
     */
    private void blink()
    {
        debugOutput.LogDebug(this, TAG, "blink");
        if (!mBlinking) {
            mBlinking = true;
            mAnimationAlphaUp = new AlphaAnimation(0, 1);
            mAnimationAlphaUp.setDuration(250);
            mAnimationAlphaDown = new AlphaAnimation(1, 0);
            mAnimationAlphaDown.setDuration(250);
            mLayoutTimeAnimation.startAnimation(mAnimationAlphaUp);
            mAnimationAlphaUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLayoutTimeAnimation.startAnimation(mAnimationAlphaDown);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mAnimationAlphaDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLayoutTimeAnimation.startAnimation(mAnimationAlphaUp);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Drives the on-screen limit countdown and ends the take when the limit is reached.
     */
    public class MyCountDownTimer extends CountDownTimer
    {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish()
        {
            debugOutput.LogDebug(VideoRecorderActivity.this, TAG, "MyCountDownTimer:onFinish");
            // Reaching the limit stops the take the same way the stop button does.
            endRecording();
            mCountDownTimer.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            debugOutput.LogDebug(VideoRecorderActivity.this, TAG, "MyCountDownTimer:onTick");
            String text = getDurationBreakdown(millisUntilFinished);
            mTimerTextView.setText(text);
            debugOutput.LogDebug(VideoRecorderActivity.this, TAG, text);
            if (mValueAnimator != null) {
                if (mValueAnimator.isRunning()) {
                    // Under eleven seconds left, while the bar still runs, the bar turns red and
                    // starts blinking; blink ignores the repeat calls from later ticks.
                    if (millisUntilFinished < 11000) {
                        mLayoutTimeAnimation.setBackgroundColor(Color.RED);
                        blink();
                    }
                }
            }

            // ENABLE STOP BUTTON AFTER 5 SECONDS HAS PASSED
            if((mTimeLimit - millisUntilFinished) >= 5000){
                // Worked: with a 60000 ms limit, a tick at 54999 ms remaining means 5001 ms
                // elapsed, so stop becomes usable.
                mStopButton.setClickable(true);
                mStopButton.setImageAlpha(255);
            }
        }
    }


    /**
     * Opens the local player; the question UUID wins when both IDs are set, and neither is passed
     * when both are null.
     */
    private void playRecording()
    {
        debugOutput.LogDebug(this, TAG, "playRecording");
        final Intent intent = new Intent(this, VideoPlayerLocal.class);

        if(mQuestionUUID != null){

            debugOutput.LogDebug(this, TAG, "put extra questionUuid");
            intent.putExtra("questionUuid", mQuestionUUID);
        }else if(mJobSeekerUUID != null){

            debugOutput.LogDebug(this, TAG, "put extra jobSeekerUuid");
            intent.putExtra("jobSeekerUuid", mJobSeekerUUID);
        }

        startActivity(intent);

    }

    private void useRecording() {
        debugOutput.LogDebug(VideoRecorderActivity.this, TAG, "useRecording");
        NetworkInfo netInfo = new Connectivity().checkWiFi(context);
        // The preference defaults to true, meaning uploads wait for Wi-Fi. With it off and no
        // Wi-Fi connection the user confirms before submitting; with it on and no Wi-Fi only a
        // message shows and nothing is submitted; otherwise submission goes ahead.
        boolean isWifiEnabled = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("com.welralin.pref.upload_over_wifi", true);

        if (!isWifiEnabled && !netInfo.isConnected()) {

            DialogHandler dh = new DialogHandler();
            dh.Confirm(VideoRecorderActivity.this
                    , getResources().getString(R.string.no_wifi_available)
                    , getResources().getString(R.string.would_you_like_to_continue)
                    , getResources().getString(R.string.dialog_no)
                    , getResources().getString(R.string.dialog_yes)
                    , startUploadsRun()
                    , doNothingRun());
        } else if (isWifiEnabled && !netInfo.isConnected()) {

            wifiOnlyEnabledDialog(VideoRecorderActivity.this.getResources().getString(R.string.pref_upload_wifi_only_message));
        } else {

            submitRecordedVideo();
        }
    }

    /**
     * Deletes the output file if present and turns practice mode off on the question screen; the
     * practice-more variant below turns it on instead.
     */
    private void deleteRecordedVideo(){
        File file = new File(mVideoFile.getFullPath());

        if (file.exists ()) {
            try {
                file.getCanonicalFile().delete();
                // Checks the path again after deleting, since delete's result is not used.
                if (file.exists ()) {
                    debugOutput.LogDebug(this, TAG,  "error - file doesn't deleted");
                }else{
                    debugOutput.LogDebug(this, TAG,  "sucess - file is deleted");
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        JobSeekerInterviewQuestionActivity.setPracticeMode(false);
    }

    private void deleteRecordedVideoPracticeMore(){
        File file = new File(mVideoFile.getFullPath());

        if (file.exists ()) {
            try {
                file.getCanonicalFile().delete();
                if (file.exists ()) {
                    debugOutput.LogDebug(this, TAG,  "error - file doesn't deleted");
                }else{
                    debugOutput.LogDebug(this, TAG,  "sucess - file is deleted");
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        JobSeekerInterviewQuestionActivity.setPracticeMode(true);
    }

    /**
     * Stored in the field so onPause dismisses it; nothing shows when the activity is not in the
     * foreground.
     */
    private void showMessageDialog(String message){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id)
                    {
                        doNothingRun();
                    }
                });
        if (active) {
            dialog = builder.create();
            dialog.show();
        } else {
            debugOutput.LogDebug(context, TAG, "Activity is not running!");
        }
    }

    private void wifiOnlyEnabledDialog(String message) {
        showMessageDialog(message);
    }

    public Runnable startUploadsRun() {
        return new Runnable() {
            public void run() {
                submitRecordedVideo();
            }
        };
    }

    /**
     * Requires a non-empty output file; a question UUID takes precedence over a job-seeker UUID,
     * and with neither usable only a toast shows.
     */
    private void submitRecordedVideo() {

        if ((mQuestionUUID != null) && (verifyNonZeroByteFile()))
        {
            debugOutput.LogDebug(VideoRecorderActivity.this, TAG, "call areYouSureQuestion()");
            areYouSureQuestion();
        }
        else if ((mJobSeekerUUID != null) && (verifyNonZeroByteFile()))
        {
            debugOutput.LogDebug(VideoRecorderActivity.this, TAG, "call areYouSureProfile()");
            areYouSureProfile();

        } else {

            debugOutput.LogDebug(VideoRecorderActivity.this, TAG, "call Toast");
            Toast.makeText(context, getResources().getString(R.string.whoopsie), Toast.LENGTH_LONG).show();
        }
    }

    private void submitOrSkipOnBackThinkTimeVideo() {

        if ((mQuestionUUID != null) && (verifyNonZeroByteFile()))
        {
            debugOutput.LogDebug(VideoRecorderActivity.this, TAG, "call areYouSureQuestion()");
            areYouSureQuestion();
        }

    }

    public Runnable doNothingRun() {
        return new Runnable() {
            public void run() {
                doNothing();
            }
        };
    }

    /**
     * Last-take gate. In limited-takes mode the user confirms first and yes starts the countdown;
     * in think-time mode the dialog and the countdown are skipped and the take starts at once.
     */
    private void areYouSureFinalTake() throws AlreadyUsedException {
        debugOutput.LogDebug(this, TAG, "areYouSureFinalTake");

        final DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id)
            {
                switch (id)
                {
                    case DialogInterface.BUTTON_NEGATIVE:
                        debugOutput.LogDebug(VideoRecorderActivity.this, TAG, "areYouSureFinalTake:negative");
                        // NO. DISMISS DIALOG
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        debugOutput.LogDebug(VideoRecorderActivity.this, TAG, "areYouSureFinalTake:positive");
                            try {
                                startRecording();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        break;
                    default:
                        break;
                }
            }
        };
        if(mCurrentThinkTimeValue == -1) {
            finalTakeWarningDialog(listen);
        }else{
            debugOutput.LogDebug(VideoRecorderActivity.this, TAG, "areYouSureFinalTake:positive");
            beginRecordingIgnoreFinalTakeCheck();
        }
    }

    private void finalTakeWarningDialog(DialogInterface.OnClickListener listen) {
        TextView title = new TextView(this);
        title.setText((VideoRecorderActivity.this.getResources().getString(R.string.final_take_warning_header)));
        title.setPadding(40,40,40,40);
        title.setGravity(Gravity.LEFT);

        TextView message = new TextView(this);
        message.setText((VideoRecorderActivity.this.getResources().getString(R.string.final_take_warning)));
        message.setPadding(40,20,40,20);
        message.setGravity(Gravity.LEFT);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (active) {
            builder.setCustomTitle(title)
                    .setView(message)
                    .setPositiveButton(R.string.dialog_yes, listen)
                    .setNegativeButton(R.string.dialog_no, listen);
            dialog = builder.create();
            dialog.show();
        } else {
            debugOutput.LogDebug(context, TAG, "Activity does not running!");
        }
    }

    /**
     * Leaves the question: deletes the recording, clears the static interrupted-take flags, resets
     * takes to uncounted, turns practice mode off and closes.
     */
    private void goToInterView(){

        deleteRecordedVideo();
        powerButtonPressed = false;
        alreadyStartedThinkTime = false;
        alreadyStartedLimitedTakes = false;
        videoRecorded = false;
        mRemainingTakes = -1;

        if(practiceMode){
            JobSeekerInterviewQuestionActivity.setPracticeMode(false);
        }

        finish();

    }

    /**
     * Skip-practice confirmation; yes stops any running take, then leaves through goToInterView.
     */
    private void goToInterViewDialog(){

        TextView message = new TextView(this);
        message.setText((VideoRecorderActivity.this.getResources().getString(R.string.skip_practice_video_txt)));
        message.setPadding(40,20,40,20);
        message.setGravity(Gravity.LEFT);

        TextView title = new TextView(this);
        title.setText((VideoRecorderActivity.this.getResources().getString(R.string.skip_practice_video_label)));
        title.setPadding(40,40,40,40);
        title.setGravity(Gravity.LEFT);

        debugOutput.LogDebug(this, TAG, "areYouSureQuestion");

        final DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                switch (id) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        debugOutput.LogDebug(VideoRecorderActivity.this, TAG, "areYouSureQuestion:negative");
                        // NO. DISMISS DIALOG
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        debugOutput.LogDebug(VideoRecorderActivity.this, TAG, "areYouSureQuestion:positive");

                            endRecording();
                            goToInterView();


                            break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        try {
            if (active) {
                builder.setCustomTitle(title)
                        .setView(message)
                        .setPositiveButton(R.string.skip_practice_video_ok, listen)
                        .setNegativeButton(R.string.skip_practice_video_cancel, listen);
                dialog = builder.create();
                dialog.show();
            } else {
                debugOutput.LogDebug(context, TAG, "Activity does not running!");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Interrupted think-time take: switches to limited-takes mode with no takes left, so review
     * shows no rerecord, and discard appears unless in practice mode.
     */
    private void thinkTimeVideoBroken(){
        mCurrentThinkTimeValue = -1;
        mRemainingTakes = 0;
        updateUIRerecordPlayUse();
    }

    /**
     * Restores the take count saved when the limited-takes take was interrupted and goes to
     * review.
     */
    private void limitedTakesVideoBroken(){
        mRemainingTakes = mRemainingTakesTemp;
        updateUIRerecordPlayUse();
    }

    /**
     * Generic skip confirmation. Yes clears the static flags and asks the server to skip; the
     * activity closes only when setQuestionSkipped confirms.
     */
    private void areYouSureToBreak(String message,String labelTitle,String yesTxt, String noTxt){

        TextView m = new TextView(this);
        m.setText(message);
        m.setPadding(40, 20, 40, 20);
        m.setGravity(Gravity.LEFT);

        TextView t = new TextView(this);
        t.setText(labelTitle);
        t.setPadding(40, 40, 40, 40);
        t.setGravity(Gravity.LEFT);

        debugOutput.LogDebug(this, TAG, "areYouSureQuestion");

        final DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                switch (id) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        debugOutput.LogDebug(VideoRecorderActivity.this, TAG, "areYouSureQuestion:negative");
                        // NO. DISMISS DIALOG
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        debugOutput.LogDebug(VideoRecorderActivity.this, TAG, "areYouSureQuestion:positive");
                            powerButtonPressed = false;
                            alreadyStartedThinkTime = false;
                            alreadyStartedLimitedTakes = false;
                            videoRecorded = false;
                            mRemainingTakes = -1;
                            markQuestionSkipped();

                            break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (active) {
            builder.setCustomTitle(t)
                    .setView(m)
                    .setPositiveButton(yesTxt, listen)
                    .setNegativeButton(noTxt, listen);
            dialog = builder.create();
            dialog.show();
        } else {
            debugOutput.LogDebug(context, TAG, "Activity does not running!");
        }
    }

    /**
     * Submit dialog with two variants. Outside practice, submit uploads, records the upload
     * locally, marks the question completed and closes. In practice mode, begin-interview leaves
     * practice through goToInterView, and practice-more deletes the video, keeps practice mode on
     * and closes.
     */
    private void areYouSureQuestion() {
        debugOutput.LogDebug(this, TAG, "areYouSureQuestion");

        TextView messageView = new TextView(this);
        messageView.setText(getResources().getString(R.string.practice_video_msg));
        messageView.setPadding(40, 20, 40, 20);
        messageView.setGravity(Gravity.LEFT);

        TextView answerView = new TextView(this);
        answerView.setText(getResources().getString(R.string.finish_string_answer));
        answerView.setPadding(40, 20, 40, 20);
        answerView.setGravity(Gravity.LEFT);

        final DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                switch (id) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        debugOutput.LogDebug(VideoRecorderActivity.this, TAG, "areYouSureQuestion:negative");
                        // NO. DISMISS DIALOG
                        if(!practiceMode) {
                            dialog.dismiss();
                        }else{
                            JobSeekerInterviewQuestionActivity.setPracticeMode(true);
                            VideoRecorderActivity.videoRecorded = false;
                            deleteRecordedVideoPracticeMore();
                            finish();
                        }
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        debugOutput.LogDebug(VideoRecorderActivity.this, TAG, "areYouSureQuestion:positive");
                        videoRecorded = false;
                        if (mQuestionUUID != null) {
                            if(!practiceMode){
                                // Upload, local upload row and completion report run in this order
                                // before finish.
                                beginVideoUpload(context, mQuestionUUID, "question");
                                addUploadForQuestion();
                                markQuestionCompleted();
                                finish();
                            }else{

                                JobSeekerInterviewQuestionActivity.setPracticeMode(false);
                                goToInterView();

                            }

                        }
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if(!practiceMode){
            TextView title = new TextView(this);
            title.setText(getResources().getString(R.string.are_you_sure_title));
            title.setPadding(40, 40, 40, 40);
            title.setGravity(Gravity.LEFT);

            if (active) {
                builder.setCustomTitle(title)
                        .setView(answerView)
                        .setPositiveButton(R.string.dialog_submit_video, listen)
                        .setNegativeButton(R.string.dialog_negative, listen);
                dialog = builder.create();
                dialog.show();
            } else {
                debugOutput.LogDebug(context, TAG, "Activity does not running!");
            }
        }else{
            TextView title = new TextView(this);
            title.setText(getResources().getString(R.string.practice_video_completed));
            title.setPadding(40, 40, 40, 40);
            title.setGravity(Gravity.LEFT);

            if (active) {
                builder.setCustomTitle(title)
                        .setView(messageView)
                        .setPositiveButton(R.string.begin_interview, listen)
                        .setNegativeButton(R.string.practice_more, listen);
                dialog = builder.create();
                dialog.show();
            } else {
                debugOutput.LogDebug(context, TAG, "Activity does not running!");
            }
        }
    }

    /**
     * Profile-video submit: yes uploads to the profile endpoint, records the upload locally and
     * closes; no only dismisses.
     */
    private void areYouSureProfile() {
        debugOutput.LogDebug(this, TAG, "areYouSureProfile");

        final DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                switch (id) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        debugOutput.LogDebug(VideoRecorderActivity.this, TAG, "areYouSureProfile:positive");
                        // NO. DISMISS DIALOG
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        debugOutput.LogDebug(VideoRecorderActivity.this, TAG, "areYouSureProfile:positive");
                        if (mJobSeekerUUID != null) {
                            beginVideoUpload(context, mJobSeekerUUID, "profile");
                            addUploadForProfile();
                            finish();
                        }
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (active) {
            builder.setMessage(getResources().getString(R.string.finish_string_profile))
                    .setPositiveButton(R.string.dialog_submit_video, listen)
                    .setNegativeButton(R.string.dialog_no_rerecord, listen);
            dialog = builder.create();
            dialog.show();
        } else {
            debugOutput.LogDebug(context, TAG, "Activity does not running!");
        }
    }

    /**
     * Builds and starts an upload of files-dir/<uuid>.mp4, so the recording must have been saved
     * under that name. The service's in-progress list is replaced with a new one holding just this
     * upload. The device parameter carries the app version name and code, or just the platform
     * name when the package lookup fails. Upload start failures are logged, and the file is handed
     * to the media scanner either way.
     */
    private void beginVideoUpload(final Context context, String recordedUuid, String videoType) {
        debugOutput.LogDebug(context, TAG, "----------AUTO UPLOADING FROM RECORDER----------");
        debugOutput.LogDebug(context, TAG, "videoUuid: " + recordedUuid);
        final String videoUuid = recordedUuid;
        debugOutput.LogDebug(context, TAG, "UPLOAD_ENDPOINT: " + getUploadEndpoint(videoUuid, videoType));
        Pair<String, String> pair = new Pair<String, String>(videoUuid, null);
        UploadService.in_progress_uploads_pairs = new ArrayList<Pair<String, String>>();
        UploadService.in_progress_uploads_pairs.add(pair);
        UploadRequest request = new UploadRequest(context, videoUuid, mAuthKey, getUploadEndpoint(videoUuid, videoType), false);
        String fileLocation = mContext.getFilesDir().getAbsolutePath() + "/" + videoUuid + ".mp4";

        try {
            PackageInfo manager = context.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            request.addParameter("device", "Android " + manager.versionName + " (" + manager.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            request.addParameter("device", "Android");
            e.printStackTrace();
        }

        request.addParameter("type", "video_answer");
        request.addParameter("parent_uuid", videoUuid);
        request.addFileToUpload(fileLocation, "file", videoUuid + ".mp4", "video/mp4");
        // The notification ID is a random number from 1 to 100.
        request.setNotificationConfig(R.anim.upload, R.drawable.icon_notification, createRandomInt(), context.getResources().getString(R.string.upload_notification_title), context.getResources().getString(R.string.upload_notification_subtitle_in_progress), context.getResources().getString(R.string.upload_notification_subtitle_completed), context.getResources().getString(R.string.upload_notification_subtitle_error), false);

        try {
            String userUuid = PreferenceManager.getDefaultSharedPreferences(context).getString("userUuid", "");

            mAutoLogging.getAutoLogging(context,userUuid,mInterviewUUID,videoUuid, "Upload started.");

            UploadService.startUpload(request);
        } catch (Exception e) {
            debugOutput.LogDebug(context, TAG, e.getLocalizedMessage());
        }

        MediaScannerConnection.scanFile(context, new String[]{fileLocation}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                debugOutput.LogDebug(context, TAG, "Scanned " + path + ":");
                debugOutput.LogDebug(context, TAG, "-> uri=" + uri);
            }
        });
    }

    private String getUploadEndpoint(String uuid, String videoType) {
        debugOutput.LogDebug(this, TAG, "getUploadEndpoint");
        String defUrl = context.getResources().getString(R.string.constant_default_api_url);
        String defVer = context.getResources().getString(R.string.constant_default_api_version);
        // Developer preferences override the API base URL and version from resources; the parts
        // are joined with no separator, so the stored values must carry their own slashes. Profile
        // videos go to profile/video, everything else to upload.
        String apiUrl = PreferenceManager.getDefaultSharedPreferences(this.context).getString("DEV_APIURL", defUrl);
        String apiVer = PreferenceManager.getDefaultSharedPreferences(this.context).getString("DEV_APIVERSION", defVer);
        String endPoint;
        if(videoType.contentEquals("profile")){
            endPoint = apiUrl + apiVer + "profile/video";
        }else{
            endPoint = apiUrl + apiVer + "upload";
            Log.d("endpoint",endPoint);
        }
        return endPoint;
    }

    private int createRandomInt(){
        debugOutput.LogDebug(this, TAG, "createRandomInt");
        int min = 1;
        int max = 100;
        Random rand = new Random();
        // nextInt(100) gives 0..99, so the result is 1..100 inclusive.
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }

    private void addUploadForQuestion(){
        startUploadForQuestion();
    }

    private void startUploadForQuestion(){
        debugOutput.LogDebug(this, TAG, "addUploadForQuestion");
        UploadHelper mUploadHelper = new UploadHelper(context);
        // The upload ID keeps only the digits of the question UUID: hyphens and then all ASCII
        // letters are removed, so a1b2-c3 becomes 123.
        String uploadId =  mQuestionUUID.replace("-","");
        uploadId = uploadId.replaceAll("[a-zA-Z]", "");
        String fileLocation = mContext.getFilesDir().getAbsolutePath() + "/" + mQuestionUUID + ".mp4";
        debugOutput.LogDebug(this, TAG, "fileLocation:" + fileLocation);
        // mCurrentQuestion is zero-based, so question index 0 is labelled Question 1.
        mUploadHelper.addUpload(new Upload(mQuestionUUID,mInterviewUUID,uploadId,fileLocation,mCompanyName,"Question " + (mCurrentQuestion + 1), "question", "uploading", ""));
        mUploadHelper.close();
    }

    private void addUploadForProfile(){
        debugOutput.LogDebug(this, TAG, "addUploadForProfile");
        UploadHelper mUploadHelper = new UploadHelper(context);
        String uploadId =  mJobSeekerUUID.replace("-","");
        uploadId = uploadId.replaceAll("[a-zA-Z]", "");
        String fileLocation = mContext.getFilesDir().getAbsolutePath() + "/" + mJobSeekerUUID + ".mp4";


            // One row per profile: an existing row with the same ID is replaced by a fresh one
            // with status uploading.
            if(mUploadHelper.checkUploadExists(uploadId)){
                mUploadHelper.updateUploadStatus(uploadId,"uploading");
                Upload upload = new Upload(mJobSeekerUUID,"",uploadId,fileLocation,"Profile Video","","profile", "uploading", "");
                mUploadHelper.deleteUpload(upload.getUploadId());
                mUploadHelper.addUpload(upload);
                mUploadHelper.close();
            }else {
                mUploadHelper.addUpload(new Upload(mJobSeekerUUID, "", uploadId, fileLocation, "Profile Video", "", "profile", "uploading", ""));
                mUploadHelper.close();
            }
    }

    /**
     * Clears the static flags first, then reports completion; the completion callbacks above only
     * log.
     */
    private void markQuestionCompleted(){
        debugOutput.LogDebug(this, TAG, "markQuestionCompleted interviewUuid: " + mInterviewUUID);
        debugOutput.LogDebug(this, TAG, "markQuestionCompleted questionUuid: " + mQuestionUUID);
        alreadyStartedThinkTime = false;
        alreadyStartedLimitedTakes = false;
        powerButtonPressed = false;
        videoRecorded = false;
        mRemainingTakes = -1;
        mQuestionCompleted.delegate = this;
        mQuestionCompleted.setQuestionCompleted(context, mAuthKey, mInterviewUUID, mQuestionUUID, false);
    }

    private void outputBundleInfo(Bundle bundle){
        debugOutput.debugBundle(this, TAG, bundle);
    }

    private boolean verifyNonZeroByteFile() {
        // File.length returns 0 for a missing file, so a missing recording counts as empty.
        long fileLength = mVideoFile.getFile().length();
        return (fileLength > 0);
    }

    private void doNothing() {

    }
}
