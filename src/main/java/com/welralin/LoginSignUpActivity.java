/*
 * Entry screen that either resumes a stored session or shows login choices. onCreate records the
 * app version for the upload service and the user agent, and goes fullscreen. It then forwards to
 * DrawerActivity when the stored auth key, user type and profile URL are all non-empty. When
 * launched with the loggedOut extra, it blanks those stored values instead. The chooser container
 * holds a login button, which hides the chooser and swaps LoginFragment into the second container,
 * and a sign-up button, which opens the registration page in a browser. onBackPressed pops the
 * fragment and brings the chooser back.
 */
package com.welralin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.alexbbb.uploadservice.UploadService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welralin.common.debugger.DebugOutput;
import com.welralin.fragments.LoginFragment;
import com.welralin.sparkhireapilib.UserAgentSetup;

public class LoginSignUpActivity extends FragmentActivity {
    private static final int REQUEST_ALL_PERMISSIONS = 0;
    private static final String TAG = LoginSignUpActivity.class.getSimpleName();
    private static final String SIGNUP_URL = "https://www.jobsite.example/register";
    /**
     * Public and static, so it holds the value set by the latest onCreate for any class that reads
     * it; it is "Unknown" when the package lookup fails.
     */
    public static String applicationVersion;
    private Button buttonLogin;
    private Button buttonSignUp;
    private FrameLayout loginSignupContainer;
    private FrameLayout loginFragmentContainer;
    private String fromNotification;
    private DebugOutput debugOutput = new DebugOutput();
    private Context context;
    /**
     * Boxed Boolean; it is set to false before the extras are read and getBoolean returns a
     * primitive, so the unboxing in the checks below never meets null.
     */
    private Boolean loggedOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the version lookup below runs with the activity as context; the field is replaced
        // by the application context a few lines later.
        context = this;

        UploadService.NAMESPACE = "com.welralin";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            applicationVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            applicationVersion = "Unknown";
            e.printStackTrace();
        }

        UserAgentSetup.setAppVersion(applicationVersion);
        UploadService.appVersion = applicationVersion;


        context = getApplicationContext();
        // Requesting no title must happen before setContentView, which is reached only after the
        // task-root check.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        loggedOut = false;
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            fromNotification = bundle.getString("fromNotification");
            // getBoolean returns false when the key is missing, so only an explicit true from the
            // logout flow marks this launch as logged out.
            loggedOut = bundle.getBoolean("loggedOut");
        }

        // When other activities lie beneath this one in the task and the launch is not a logout,
        // the screen closes at once without inflating a layout, and the return skips all setup
        // below.
        if (!isTaskRoot() && !loggedOut) {
            debugOutput.LogDebug(context, TAG, "!isTaskRoot LoginSignUpActivity exiting!");
            finish();
            return;
        }
        setContentView(R.layout.activity_login_sign_up);
        initWriteLogsPreferences();
        getAndroidSystemInfo();

        // A normal launch may forward straight to the drawer screen; finish() there does not end
        // onCreate, so the buttons and image loader below are still set up.
        if (!loggedOut)
            checkForAuthKey();
        else
        {
            // Clear shared preferences
            debugOutput.LogDebug(context, TAG, "CLEAR USER INFO");

            // checkForAuthKey tests for empty strings, so blanking these keys makes the next
            // launch treat the user as signed out; commit writes them synchronously.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("AuthKey", "");
            editor.putString("UserType", "");

            editor.putString("userUuid", "");
            editor.putString("userName", "");
            editor.putString("userEmail", "");
            editor.putString("ProfileUrl", "");
            editor.commit();
        }

        loginSignupContainer = findViewById(R.id.login_signup_container);
        loginFragmentContainer = findViewById(R.id.login_fragment_container);

        buttonLogin = findViewById(R.id.button_login);
        buttonSignUp = findViewById(R.id.button_signup);

        setupLoginButton();
        setupSignUpButton();

        // Configuration & Initialization for ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(LoginSignUpActivity.this).build();
        // The shared ImageLoader is initialized on each creation; LogoutActivity destroys it, so
        // the login screen reached after logout sets it up again.
        ImageLoader.getInstance().init(config);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.main_empty, menu);
        return true;

    }

    /**
     * Seeds DEV_WRITELOGS from the string resource only when it is empty or unset; any stored
     * non-empty value is kept.
     */
    private void initWriteLogsPreferences() {
        String writeLogs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("DEV_WRITELOGS", "");

        if (writeLogs.equals("")) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.putString("DEV_WRITELOGS", getApplicationContext().getResources().getString(R.string.constant_default_write_logs));
            editor.commit();
        }
    }

    /**
     * Reads the SDK level and a set of Build fields and writes each one through DebugOutput under
     * this class's tag; it changes no state.
     */
    private void getAndroidSystemInfo() {
        int androidBuildVersion = android.os.Build.VERSION.SDK_INT; // API Level
        String BOARD = android.os.Build.BOARD;
        String BOOTLOADER = android.os.Build.BOOTLOADER;
        String BRAND = android.os.Build.BRAND;
        String CPU_ABI = android.os.Build.CPU_ABI;
        String CPU_ABI2 = android.os.Build.CPU_ABI2;
        String DEVICE = android.os.Build.DEVICE;
        String DISPLAY = android.os.Build.DISPLAY;
        String FINGERPRINT = android.os.Build.FINGERPRINT;
        String HARDWARE = android.os.Build.HARDWARE;
        String HOST = android.os.Build.HOST;
        String ID = android.os.Build.ID;
        String MANUFACTURER = android.os.Build.MANUFACTURER;
        String MODEL = android.os.Build.MODEL;
        String PRODUCT = android.os.Build.PRODUCT;

        String SERIAL = android.os.Build.SERIAL;

        debugOutput.LogDebug(context, TAG, "--- SYSTEM INFO ---");
        debugOutput.LogDebug(context, TAG, "androidBuildVersion: " + androidBuildVersion);
        debugOutput.LogDebug(context, TAG, "BOARD: " + BOARD);
        debugOutput.LogDebug(context, TAG, "BOOTLOADER: " + BOOTLOADER);
        debugOutput.LogDebug(context, TAG, "BRAND: " + BRAND);
        debugOutput.LogDebug(context, TAG, "CPU_ABI: " + CPU_ABI);
        debugOutput.LogDebug(context, TAG, "CPU_ABI2: " + CPU_ABI2);
        debugOutput.LogDebug(context, TAG, "DEVICE: " + DEVICE);
        debugOutput.LogDebug(context, TAG, "DISPLAY: " + DISPLAY);
        debugOutput.LogDebug(context, TAG, "FINGERPRINT: " + FINGERPRINT);
        debugOutput.LogDebug(context, TAG, "HARDWARE: " + HARDWARE);
        debugOutput.LogDebug(context, TAG, "HOST: " + HOST);
        debugOutput.LogDebug(context, TAG, "ID: " + ID);
        debugOutput.LogDebug(context, TAG, "MANUFACTURER: " + MANUFACTURER);
        debugOutput.LogDebug(context, TAG, "MODEL: " + MODEL);
        debugOutput.LogDebug(context, TAG, "PRODUCT: " + PRODUCT);
        debugOutput.LogDebug(context, TAG, "SERIAL: " + SERIAL);
    }


    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    private void startVideoBackground() {
    }

    /**
     * All three of AuthKey, UserType and ProfileUrl must be non-empty to resume. For example, a
     * stored key and user type with an empty ProfileUrl leave the user on this screen.
     */
    private void checkForAuthKey() {
        debugOutput.LogDebug(context, TAG, "CHECKING FOR AUTH KEY");
        String savedAuthKey = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("AuthKey", "");
        String savedUserType = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("UserType", "");
        String savedProfileUrl = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("ProfileUrl", "");


        if (savedAuthKey.equals("") || savedUserType.equals("") || savedProfileUrl.equals("")) {
            debugOutput.LogDebug(context, TAG, "no saved auth information");
        } else {
            debugOutput.LogDebug(context, TAG, "savedAuthKey: <present>");
            debugOutput.LogDebug(context, TAG, "savedUserType: " + savedUserType);
            startDrawerActivity(savedAuthKey, savedUserType, savedProfileUrl);
        }
    }

    private void startDrawerActivity(String authKey, String userType, String profileUrl) {
        debugOutput.LogDebug(context, TAG, "startDrawerActivity");
        Intent intent = new Intent(this, DrawerActivity.class);
        intent.putExtra("authKey", authKey);
        intent.putExtra("userType", userType);
        intent.putExtra("profileUrl", profileUrl);
        // NEW_TASK with CLEAR_TASK removes the existing activities in the task, so DrawerActivity
        // becomes its root, and finish() closes this screen as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        finish();
    }

    private void setupLoginButton() {
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLoginActivity();
            }
        });

    }

    private void setupSignUpButton() {
        buttonSignUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchBrowser();
            }
        });
    }

    private void goToLoginActivity() {
        debugOutput.LogDebug(context, TAG, "goToLoginActivity");

        // The chooser is hidden and the fragment container shown before insertion; onBackPressed
        // checks this GONE state to undo it.
        loginSignupContainer.setVisibility(View.GONE);
        loginFragmentContainer.setVisibility(View.VISIBLE);

        Fragment loginFragment = new LoginFragment();

        Bundle bundle = new Bundle();
        // Passes the launch's fromNotification value on to LoginFragment; it is null when the
        // intent had no extras or no such key.
        bundle.putString("fromNotification", fromNotification);
        loginFragment.setArguments(bundle);

        insertFragment(loginFragment);

    }

    private void insertFragment(Fragment fragment) {
        Log.d("insertFragment", "before fragmentManager");
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The transaction is committed only once the lifecycle has reached STARTED. Before
            // that nothing is added, though the caller has already switched the containers.
            if (this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                transaction.replace(R.id.login_fragment_container, fragment)
                        .addToBackStack("LoginFragment")
                        .commitAllowingStateLoss();
                // Runs the queued replace immediately rather than on a later main-thread pass.
                fragmentManager.executePendingTransactions();
            }
        } catch (Exception ex) {
            // Any exception from the transaction is logged and not rethrown.
            debugOutput.LogDebug(context, TAG, ex.toString());
        }
        Log.d("insertFragment", "after fragmentManager");
    }

    private void launchBrowser() {
        debugOutput.LogDebug(context, TAG, "launchBrowser");
        // Opens the registration page with an implicit VIEW intent, leaving the choice of app to
        // the system.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(SIGNUP_URL));
        startActivity(intent);
    }

    @Override
    public void onBackPressed()
    {
        // The superclass call pops the LoginFragment back-stack entry if there is one and
        // otherwise finishes the activity; the chooser is then shown again if it was hidden.
        super.onBackPressed();

        int visibilityOfLoginSignupContainer = loginSignupContainer.getVisibility();

        if(visibilityOfLoginSignupContainer == View.GONE)
        {
            loginSignupContainer.setVisibility(View.VISIBLE);
            loginFragmentContainer.setVisibility(View.GONE);
        }
    }
}
