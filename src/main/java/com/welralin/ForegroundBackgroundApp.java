/*
 * Application subclass whose onCreate runs once per process start. It attaches an observer to the
 * process lifecycle and registers five broadcast receivers on the application context, which stay
 * registered for the life of the process. It then runs a version check that may rewrite the stored
 * API URL. Its static fields give the process one shared copy of a question list, an interview id
 * and a Bundle.
 */
package com.welralin;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.welralin.common.debugger.DebugOutput;
import com.welralin.receivers.GoToUploadsReceiver;
import com.welralin.receivers.InterviewRefreshReceiver;
import com.welralin.receivers.NotificationReceiver;
import com.welralin.receivers.PowerBtnReceiver;
import com.welralin.receivers.UploadReceiver;
import com.welralin.sparkhireapilib.models.questions.QuestionsModel;

import java.util.ArrayList;

/**
 * This class is used for determining if the application is either in background/foreground.
 */
public class ForegroundBackgroundApp extends Application{
    private static final String TAG = ForegroundBackgroundApp.class.getSimpleName();

    private DebugOutput debugOutput = new DebugOutput();

    /**
     * Static, so there is one copy per process. They survive activity recreation but are lost when
     * the process is killed, and they start out null.
     */
    public static ArrayList<QuestionsModel> arrayListQuestions;
    public static String interviewUuid;
    public static Bundle bundle;

    @Override
    public void onCreate() {
        super.onCreate();

        debugOutput.LogDebug(this, TAG, "ProcessLifeCycleOwner addObserver");

        // Register Activity lifecycle observer
        ProcessLifecycleOwner.get().getLifecycle()
                .addObserver(new AppLifecycleListener(this));

        // Each receiver matches one action plus the default category; a sender's action string
        // must match exactly for delivery.
        UploadReceiver mBroadcastReceiver = new UploadReceiver();
        IntentFilter intentFilter = new IntentFilter("com.welralin.uploadservice.broadcast.status");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(mBroadcastReceiver, intentFilter);

        // Register for power button receiver
        PowerBtnReceiver receiver = new PowerBtnReceiver();
        // Screen on/off broadcasts reach only receivers registered at runtime like this one; the
        // same receiver also gets power connect, disconnect and shutdown.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(receiver, filter);

        NotificationReceiver notificationReceiver = new NotificationReceiver();
        IntentFilter notificationIntentFilter = new IntentFilter("com.welralin.action.OPEN_WELRALIN_UPLOADS");
        notificationIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(notificationReceiver, notificationIntentFilter);

        InterviewRefreshReceiver interviewRefreshReceiver = new InterviewRefreshReceiver();
        IntentFilter interviewRefreshFilter = new IntentFilter("com.welralin.action.REFRESH_INTERVIEW_LIST");
        interviewRefreshFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(interviewRefreshReceiver, interviewRefreshFilter);

        GoToUploadsReceiver goToUploadsReceiver = new GoToUploadsReceiver();
        IntentFilter goToUploadsFilter = new IntentFilter("com.welralin.action.GO_TO_UPLOADS_AFTER_INTERVIEW");
        goToUploadsFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(goToUploadsReceiver, goToUploadsFilter);

        // Runs after all receivers are registered.
        checkFirstRun();
    }

    /**
     * Compares a version code stored in a private prefs file with the hard-coded current one.
     * Saved -1 (none) or saved 1350 both run runOnce and then store 1360. Saved 1360 returns
     * without writing anything. Saved 1400 skips runOnce, but the stored value is still
     * overwritten with 1360.
     */
    private void checkFirstRun() {

        final String PREFS_NAME = "MyPrefsFile";
        final String PREF_VERSION_CODE_KEY = "version_code";
        final int DOESNT_EXIST = -1;

        // Get current version code
        int currentVersionCode = 1360;

        // Get saved version code
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        int savedVersionCode = prefs.getInt(PREF_VERSION_CODE_KEY, DOESNT_EXIST);

        // Check for first run or upgrade
        if (currentVersionCode == savedVersionCode) {

            // This is just a normal run
            return;

        } else if (savedVersionCode == DOESNT_EXIST) {

            // This is a new install (or the user cleared the shared preferences)
            runOnce();

        } else if (currentVersionCode > savedVersionCode) {

            // This is an upgrade
            runOnce();
        }

        // Update the shared preferences with the current version code
        prefs.edit().putInt(PREF_VERSION_CODE_KEY, currentVersionCode).apply();
    }

    // Replaces a stored legacy API URL with the default one
    private void runOnce() {
        // Only this one key is touched, and only when it holds exactly the literal URL below; any
        // other value, including "", is left as is.
        String devApiUrl = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("DEV_APIURL", "");
        String defaultApiUrl = getApplicationContext().getResources().getString(R.string.constant_default_api_url);

        // equals is exact and case-sensitive, so the match needs the trailing slash too.
        if (devApiUrl != null && devApiUrl.equals("https://api.interview-app.example/")) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.putString("DEV_APIURL", defaultApiUrl);
            editor.commit();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
