package com.welralin.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welralin.DrawerActivity;
import com.welralin.R;
import com.welralin.common.debugger.DebugOutput;
import com.welralin.sparkhireapilib.Authentication;
import com.welralin.sparkhireapilib.ProfileCompany;
import com.welralin.sparkhireapilib.ProfileJobSeeker;
import com.welralin.sparkhireapilib.interfaces.IAuthenticate;
import com.welralin.sparkhireapilib.interfaces.IProfileCompany;
import com.welralin.sparkhireapilib.interfaces.IProfileJobSeeker;
import com.welralin.sparkhireapilib.models.auth.AuthenticationModel;
import com.welralin.sparkhireapilib.models.profilecompany.ProfileCompanyModel;
import com.welralin.sparkhireapilib.models.profilejobseeker.ProfileJobSeekerModel;

/**
 * Used for launching a view to authenticate with the service.
 *
 */
public class LoginFragment extends Fragment implements IAuthenticate, IProfileJobSeeker, IProfileCompany {

    /**
     * Pages 0–2 map to the fragments at the same index in fragmentsArrayList, and getPageTitle
     * must keep the same order.
     */
    private static final String TAG = LoginFragment.class.getSimpleName();
    private Context context;
    private View rootView;

    private static final String FORGOTPASSWORD_URL = "https://www.jobportal.example/login/forgot";

    private Button authButton;
    private Button forgotPasswordButton;

    private TextView auth_response;

    // The typed Username.
    private EditText auth_input_email;
    private String authEmail;
    // The typed Password.
    private EditText auth_input_password;
    private String authPassword;

    /**
     * Passed through unchanged as the "fromNotification" extra by both startDrawerActivity
     * variants; it can be null when the argument is absent.
     */
    private String _fromNotification;

    /**
     * These three report their results through the interface callbacks below. Their delegate
     * fields are set in onCreateView.
     */
    private Authentication authentication = new Authentication();
    private ProfileJobSeeker profileJobSeeker = new ProfileJobSeeker();
    private ProfileCompany profileCompany = new ProfileCompany();

    private DebugOutput debugOutput = new DebugOutput();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = inflater.getContext();
        rootView = inflater.inflate(R.layout.activity_login, container, false);

        // getArguments() must be non-null, so this fragment has to be created with an arguments
        // Bundle.
        _fromNotification = getArguments().getString("fromNotification");

        // Runs before the views are looked up. If saved credentials exist, it starts
        // DrawerActivity and finishes the host activity, yet the rest of this method still runs
        // and returns the login view.
        checkForAuthKey();

        // Find email view.
        auth_input_email = rootView.findViewById(R.id.authenticate_email);
        // Find password view.
        auth_input_password = rootView.findViewById(R.id.authenticate_password);

        // Main button.
        authButton = rootView.findViewById(R.id.authenticateButton);
        // Forgot password button.
        forgotPasswordButton = rootView.findViewById(R.id.forgotPasswordButton);

        auth_response = rootView.findViewById(R.id.authenticateResponse);

        // Delegates are assigned before initialize() wires the buttons, so any request those
        // buttons trigger reports back to this fragment.
        authentication.delegate = this;
        profileJobSeeker.delegate = this;
        profileCompany.delegate = this;

        initialize();

        // Bring up soft keyboard.
        InputMethodManager input_method_manager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current keyboard state rather than always showing it.
        input_method_manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 1);

        return rootView;
    }

    /**
     * The login form is skipped only when AuthKey, UserType and ProfileUrl are all non-empty. A
     * key stored without a type or profile url falls through to the form. V2AuthKey is not
     * checked.
     */
    private void checkForAuthKey() {
        debugOutput.LogDebug(context, TAG, "CHECKING FOR AUTH KEY");

        // Getting the appropriate tokens from shared preferences.
        String savedAuthKey = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("AuthKey", "");
        final String savedUserType = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("UserType", "");
        String savedProfileUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("ProfileUrl", "");

        // If we have user authentication information stored, start the drawer activity.
        if (!"".equals(savedAuthKey) && !"".equals(savedUserType) && !"".equals(savedProfileUrl)) {
            debugOutput.LogDebug(context, TAG, "savedAuthKey found");
            debugOutput.LogDebug(context, TAG, "savedUserType: " + savedUserType);
            startDrawerActivity(savedAuthKey, savedUserType, savedProfileUrl);
        } else {
            debugOutput.LogDebug(context, TAG, "no saved auth information");
        }
    }

    /**
     * Initialize the application.
     */
    private void initialize() {
        debugOutput.LogDebug(context, TAG, "APP INIT");
        setupButtons();
    }

    /**
     * Add functionality to buttons.
     */
    private void setupButtons() {
        // Request focus on the email field.
        auth_input_email.requestFocus();

        // Click listener for main button.
        authButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any exception from reaching the input method service is swallowed, and the
                // finally block still calls authenticateUser, so a keyboard problem never blocks a
                // login attempt.
                try {
                    // Bring up soft keyboard.
                    InputMethodManager input_method_manager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Because this toggles, a click while the keyboard is already open hides it.
                    input_method_manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 1);
                } catch (Exception e) {
                } finally {
                    // And still authenticate.
                    authenticateUser();
                }
            }
        });

        // Click listener for forgot password button.
        forgotPasswordButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(FORGOTPASSWORD_URL));
                startActivity(browser);
            }
        });

        // Used to respond to events from the soft keyboard.
        auth_input_password.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView view, int id, KeyEvent event) {
                // Only the Done action starts a login; every other editor action is ignored.
                if (id == EditorInfo.IME_ACTION_DONE) {

                    // Hide the soft keyboard.
                    InputMethodManager inputManager =
                            (InputMethodManager)getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(
                            getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    // And begin user authentication.
                    authenticateUser();
                }

                // Returning false leaves the action unconsumed, so the editor's default Done
                // handling runs as well.
                return false;
            }
        });
    }

    /**
     * Authenticate a user against API.
     */
    private void authenticateUser() {
        debugOutput.LogDebug(context, TAG, "AUTHENTICATING USER");

        //Reset prior authentication message (from last failed login)
        auth_response.setText("");

        //Getting Username and Password set by User
        authEmail = auth_input_email.getText().toString();
        // Values are read as typed. Empty fields are not checked here and go to the API as empty
        // strings.
        authPassword = auth_input_password.getText().toString();

        // These credentials open the developer options screen.
        if (authEmail.equals("developer") && authPassword.equals("options")){
            // This exact pair is handled locally and never sent to authenticate(). The component
            // is named by package and class string, and NEW_TASK is added because the start goes
            // through a Context.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.welralin", "com.welralin.DeveloperOptions"));
            context.startActivity(intent);
        }
        else {
            //posting Validation credentials to API to authenticate user
            authentication.authenticate(context, authEmail, authPassword);
        }
    }

    /**
     * Store an Authentication API key in shared preferences.
     *
     * @param authkey
     */
    private void storeAuthKey(String authkey) {
        // commit() writes synchronously. Each value is therefore persisted before the next store
        // call and before DrawerActivity starts, which checkForAuthKey relies on at the next
        // launch.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("AuthKey", authkey);
        editor.commit();
    }

    /**
     * Store an Authentication API V2 key in shared preferences.
     *
     * @param authkey_v2
     */
    private void storeV2AuthKey(String authkey_v2) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("V2AuthKey", authkey_v2);
        editor.commit();
    }

    /**
     * Store an Authentication user type in shared preferences.
     *
     * @param userType
     */
    private void storeUserType(String userType) {
        debugOutput.LogDebug(context, TAG, "STORING USERTYPE: " + userType);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("UserType", userType);
        editor.commit();
    }

    /**
     * Store the user's profile url in shared preferences.
     *
     * @param userProfileUrl
     */
    private void storeUserProfileUrl(String userProfileUrl) {
        debugOutput.LogDebug(context, TAG, "STORING USERPROFILEURL: " + userProfileUrl);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("ProfileUrl", userProfileUrl);
        editor.commit();
    }

    /**
     * Start the drawer activity with saved authentication information.
     */
    private void startDrawerActivity(String savedAuthKey, String savedUserType, String savedProfileUrl) {
        // Overload used at startup with values read back from preferences; it passes the same
        // extras as the AuthenticationModel variant.
        debugOutput.LogDebug(context, TAG, "START DRAWER ACTIVITY");

        try {
            // Remove soft keyboard from last screen.
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus() returns null when no view has focus, which can happen when this
            // runs from onCreateView. The catch lets navigation continue in that case.
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
            debugOutput.LogDebug(context, TAG, "Caught hide keyboard exception");
        }

        // Start the drawer activity.
        Intent LoginSuccessIntent = new Intent(getActivity(), DrawerActivity.class);
        LoginSuccessIntent.putExtra("authKey", savedAuthKey);
        LoginSuccessIntent.putExtra("userType", savedUserType);
        LoginSuccessIntent.putExtra("fromNotification", _fromNotification);
        LoginSuccessIntent.putExtra("profileUrl", savedProfileUrl);

        startActivity(LoginSuccessIntent);
        // Finishing the host activity removes the login screen, so Back from the drawer does not
        // return here.
        getActivity().finish();
    }

    /**
     * Start the drawer activity after a successful authentication.
     */
    private void startDrawerActivity(AuthenticationModel authModel) {
        debugOutput.LogDebug(context, TAG, "START DRAWER ACTIVITY");

        try {
            // Remove soft keyboard from last screen.
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
            debugOutput.LogDebug(context, TAG, "Caught hide keyboard exception");
        }

        // Start the drawer activity.
        Intent LoginSuccessIntent = new Intent(getActivity(), DrawerActivity.class);
        // Extra keys match the saved-preferences overload, so DrawerActivity receives the same
        // shape from either path.
        LoginSuccessIntent.putExtra("authKey", authModel.key);
        LoginSuccessIntent.putExtra("userType", authModel.type);
        LoginSuccessIntent.putExtra("fromNotification", _fromNotification);
        LoginSuccessIntent.putExtra("profileUrl", authModel.profile);

        startActivity(LoginSuccessIntent);
        getActivity().finish();
    }

    /**
     * Jobseeker authenticated, store the appropriate information and start the drawer activity.
     *
     */
    @Override
    public void authenticationCompleteJobseeker(AuthenticationModel authModel) {
        // Storing AuthKey, UserType and ProfileUrl is what lets checkForAuthKey skip this screen
        // next time. All four stores finish before navigation.
        storeAuthKey(authModel.key);
        storeV2AuthKey(authModel.key_v2);
        storeUserType(authModel.type);
        // The profile request below is only issued; startDrawerActivity follows immediately
        // without waiting for it. User details are stored only if a profile *Complete callback
        // later reaches this fragment.
        storeUserProfileUrl(authModel.profile);

        //Call to API to get users name etc for use with app
        getUserDetails(authModel);

        //Start the drawer activity.
        startDrawerActivity(authModel);
    }

    /**
     *  Once successfully authenticated, this is called to get the users details.
     *
     * @param authModel
     */
    private void getUserDetails(AuthenticationModel authModel) {
        // authModel.type must be non-null. Any type other than "job_seeker" (compared ignoring
        // case) is treated as a company.
        if (authModel.type.equalsIgnoreCase("job_seeker")) {
            profileJobSeeker.getProfileJobSeeker(context, authModel.key, authModel.profile);
        }
        else {
            profileCompany.getProfileCompany(context, authModel.key, authModel.profile);
        }
    }

    /**
     * Take a company profile details model from the API and store relevant information about user
     * in preferences
     *
     * @param profileCompanyModel
     */
    private void storeCompanyProfileDetails(ProfileCompanyModel profileCompanyModel) {
        // Writes the same four keys as storeJobSeekerProfileDetails, so whichever profile is
        // stored last wins, regardless of user type.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("userUuid", profileCompanyModel.uuid);
        editor.putString("userEmail", profileCompanyModel.email);
        editor.putString("userName", profileCompanyModel.name);
        editor.putString("avatar", profileCompanyModel.avatar);
        editor.commit();
    }

    /**
     * Take a jobseeker profile details model from the API and store relevant information about user
     * in preferences
     *
     * @param profileJobSeekerModel
     */
    private void storeJobSeekerProfileDetails(ProfileJobSeekerModel profileJobSeekerModel) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("userUuid", profileJobSeekerModel.uuid);
        editor.putString("userEmail", profileJobSeekerModel.email);
        editor.putString("userName", profileJobSeekerModel.name);
        editor.putString("avatar", profileJobSeekerModel.avatar);
        editor.commit();
    }

    /**
     * All done authenticating, store the appropriate information and start the drawer activity.
     *
     * @param authModel
     */
    @Override
    public void authenticationCompleteCompany(AuthenticationModel authModel) {

        //Store keys, user type and profile url in preferences
        storeAuthKey(authModel.key);
        // Same store order and navigation as authenticationCompleteJobseeker.
        storeV2AuthKey(authModel.key_v2);
        storeUserType(authModel.type);
        storeUserProfileUrl(authModel.profile);

        //Call to API to get users name etc for use with app
        getUserDetails(authModel);

        //Start the drawer activity.
        startDrawerActivity(authModel);
    }

    /**
     * Authentication failed, let the user know.
     *
     * @param authModel
     */
    @Override
    public void authenticationFailed(AuthenticationModel authModel) {
        debugOutput.LogDebug(context, TAG, "AUTHENTICATION FAILED");
        // The server's reason is shown only for a non-null model whose reason is not the empty
        // string. Otherwise the generic server-error string is shown.
        if (authModel != null && !"".equals(authModel.reason)) {
            auth_response.setText(authModel.reason);
        } else {
            auth_response.setText(R.string.login_failed_server_error);
        }
    }

    /**
     * API returned a server message, let the user know.
     *
     * @param authModel
     */
    @Override
    public void authenticationServerMessage(AuthenticationModel authModel) {
        debugOutput.LogDebug(context, TAG, "AUTHENTICATION SERVER MESSAGE: " + authModel.message);
        auth_response.setText(authModel.message);
    }

    /**
     * API returns a message for the user to update their app to the latest version.
     *
     * @param authModel
     */
    @Override
    public void authenticationNewVersion(AuthenticationModel authModel) {
        debugOutput.LogDebug(context, TAG, "AUTHENTICATION NEW VERSION: " + authModel.message);
        auth_response.setText(authModel.message);
    }


    @Override
    public void getProfileCompanyComplete(ProfileCompanyModel profileCompanyModel) {
        storeCompanyProfileDetails(profileCompanyModel);
    }

    /**
     * A null profile leaves any previously stored user details in preferences unchanged.
     */
    @Override
    public void getProfileCompanyNull() {
        // nothing to do...
    }

    @Override
    public void getProfileJobseekerComplete(ProfileJobSeekerModel profileJobSeekerModel) {
        storeJobSeekerProfileDetails(profileJobSeekerModel);
    }

    @Override
    public void getProfileJobseekerNull() {
        // nothing to do...
    }

    @Override
    public void getProfileJobseekerFailed() {}

    @Override
    public void authenticationComplete(AuthenticationModel authModel) {
        // nothing to do, handled by the jobseeker and company variants.
    }
}
