/*
 * Hosts the signed-in area behind a navigation drawer. onCreate takes the auth key, user type and
 * profile URL from the launching intent or saved state, fills the drawer with job-seeker or
 * company labels, and opens the interviews list unless a notification asks for uploads. Drawer
 * taps, new intents and broadcasts all go through selectItem, which either swaps a fragment into
 * the content frame through insertFragment or starts settings, help or logout. Search text and the
 * sort menu set the query and filter fields, and refreshInterviewsList then reloads the current
 * tab of the fragment tagged InterviewList. The help center relies on initZenDesk, fed from stored
 * preferences or from the profile callbacks.
 */
package com.welralin;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.welralin.adapters.DrawerArrayAdapter;
import com.welralin.common.debugger.DebugOutput;
import com.welralin.fragments.InterviewsTabsFragment;
import com.welralin.fragments.UploadFragment;
import com.welralin.interfaces.SearchUpdateCallBack;
import com.welralin.receivers.NotificationReceiver;
import com.welralin.sparkhireapilib.ProfileCompany;
import com.welralin.sparkhireapilib.ProfileJobSeeker;
import com.welralin.sparkhireapilib.interfaces.IProfileCompany;
import com.welralin.sparkhireapilib.interfaces.IProfileJobSeeker;
import com.welralin.sparkhireapilib.models.profilecompany.ProfileCompanyModel;
import com.welralin.sparkhireapilib.models.profilejobseeker.ProfileJobSeekerModel;
import com.zendesk.util.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import zendesk.commonui.UiConfig;
import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;
import zendesk.support.CustomField;
import zendesk.support.Support;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;

/**
 * The activity registers itself as the search callback and as the delegate of both profile
 * requests, so the profile-loaded callbacks and fragment search updates arrive here.
 */
public class DrawerActivity extends AppCompatActivity implements SearchUpdateCallBack, IProfileJobSeeker, IProfileCompany {

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate, where they override
     * whatever the intent extras supplied.
     */
    private static final String SAVED_AUTH_KEY = "SAVED_AUTH_KEY";
    private static final String SAVED_USER_TYPE = "SAVED_USER_TYPE";
    /**
     * Status filters chosen from the sort menu and handed to reloadTab as whichFilter; FILTER_ALL
     * is what the menuSortBoth item sets.
     */
    private static final String FILTER_ALL = "";
    private static final String FILTER_REQUESTED = "requested";
    private static final String FILTER_ACCEPTED = "accepted";
    private static final String FILTER_COMPLETED = "completed";
    private static final String FILTER_CANCELED = "canceled";
    private static final String FILTER_EXPIRED = "expired";

    /**
     * Public and static so code outside the activity can reach the most recently created instance;
     * onCreate reassigns it each time.
     */
    public static SearchUpdateCallBack searchUpdateCallBack;
    /**
     * These credentials are static, so they outlive one instance; onCreate only overwrites them
     * when an extra is present, so a later launch without extras keeps the earlier values.
     */
    private static String authKey;
    public static String userType;
    private static String profileUrl;

    /**
     * Set from the launch extras or onNewIntent; the value OPENUPLOADS routes to position 1, and
     * any back press clears it.
     */
    private static String fromNotification = null;
    public static String currentInterviewUUID = null;
    /**
     * Static flag that is true between onResume and onPause; both dialog builders show a dialog
     * only while it is true.
     */
    private static boolean active = false;

    private static final String TAG = DrawerActivity.class.getSimpleName();
    private DebugOutput debugOutput = new DebugOutput();

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mDrawerTitle;
    private CharSequence mTitle;

    /**
     * interviewQueryLocal and whichFilter are the values refreshInterviewsList passes to the tab;
     * the search listener and the fragment callback both update them.
     */
    private String interviewQueryGlobal = "";
    public String interviewQueryLocal = "";
    public String whichFilter = "";

    /**
     * Drives the sort item's visibility in onPrepareOptionsMenu: true after interviews open, false
     * after uploads, and restored from the back stack name on back.
     */
    private boolean interviewsVisible;

    private ProfileJobSeeker profileJobSeeker = new ProfileJobSeeker();
    private ProfileCompany profileCompany = new ProfileCompany();

    /**
     * Both come from onNewIntent and travel to the fragment in the selectItem bundle; showInfoText
     * resets to false after each handled selection, so it applies once.
     */
    private boolean showInfoText;
    private String companyName;

    /**
     * Drawer row labels for the current user type; insertFragment indexes them by position to set
     * the title.
     */
    private String[] menuLabels;

    private Context context;

    SearchView searchView;


    /**
     * Pops only when the stack has more than one entry, so with one entry or none back does
     * nothing: the first fragment stays and the activity is not finished.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if(fm.getBackStackEntryCount() > 1) {
            super.onBackPressed();
            // After the pop, the top entry's name is the backStackState that insertFragment used,
            // for example "Uploads" or "Interviews". It becomes the title, and the sort menu is
            // shown only for "Interviews".
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count > 0) {
                FragmentManager.BackStackEntry backEntry = getSupportFragmentManager().getBackStackEntryAt(count - 1);
                String backStackName = backEntry.getName();
                Log.v(TAG, "onBackPressed - title = " + backStackName + " count = " + count);
                setTitle(backStackName);
                if (backStackName != null) {
                    interviewsVisible = backStackName.equals("Interviews");
                }
                invalidateOptionsMenu();
            }
        }
        // The notification route is forgotten after any back press, even one that popped nothing.
        fromNotification = null;


    }


    /**
     * The order matters. Delegates are set before getUserDetails so its callbacks land here, and
     * the drawer list and search view are found before loadDrawerMenuItems and selectItem use
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        context = getApplicationContext();

        //noinspection SourceLockedOrientationActivity
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        searchUpdateCallBack = this;
        profileJobSeeker.delegate = this;
        profileCompany.delegate = this;

        debugOutput.LogDebug(context, TAG, "onCreate");

        mDrawerTitle = mTitle = getTitle();

        // Each extra replaces the stored static value only when it is non-null.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.getString("authKey") != null) {
                authKey = extras.getString("authKey");
            }
            if (extras.getString("userType") != null) {
                userType = extras.getString("userType");
            }
            if (extras.getString("profileUrl") != null) {
                profileUrl = extras.getString("profileUrl");
            }
            if (extras.getString("fromNotification") != null) {
                fromNotification = extras.getString("fromNotification");
            }
        }

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.left_drawer);



        searchView = findViewById(R.id.searchViewField);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.search_hint_string));
        searchView.clearFocus();


        // On recreation, the saved key and type replace the values taken from extras, even when
        // the saved values are null.
        if (savedInstanceState != null) {
            debugOutput.LogDebug(DrawerActivity.this, TAG, "savedInstanceState != null");
            authKey = savedInstanceState.getString(SAVED_AUTH_KEY);
            userType = savedInstanceState.getString(SAVED_USER_TYPE);
        } else {
            debugOutput.LogDebug(DrawerActivity.this, TAG, "savedInstanceState == null");
        }

        // Without both credentials no menu is built and a dialog points to logout; onResume
        // separately redirects to LogoutActivity in that case.
        if (authKey != null && userType != null) {
            loadDrawerMenuItems(userType);

            // An empty stored uuid means no profile has been saved yet, so the profile is fetched
            // and its completion callback calls initZenDesk; otherwise Zendesk is set up straight
            // from preferences.
            String email = PreferenceManager.getDefaultSharedPreferences(context).getString("userEmail", "");
            String name = PreferenceManager.getDefaultSharedPreferences(context).getString("userName", "");
            String uuid = PreferenceManager.getDefaultSharedPreferences(context).getString("userUuid", "");

            if (uuid.equals("")) {
                getUserDetails();
            } else {
                initZenDesk(email, name, uuid);
            }
        } else {
            debugOutput.LogDebug(DrawerActivity.this, TAG, "keyNotFound");
            keyNotFound();
        }

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // requireNonNull throws if the theme supplies no action bar, before the unchecked calls
        // below.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.logo_drawer);
        getSupportActionBar().setHomeButtonEnabled(true);





        // While the drawer is open the bar shows the activity's original title, and on close it
        // shows mTitle. Both paths invalidate the menu so onPrepareOptionsMenu runs again.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open,
                R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                debugOutput.LogDebug(DrawerActivity.this, TAG, "onDrawerClosed");
                getSupportActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
            }


            public void onDrawerOpened(View drawerView) {
                debugOutput.LogDebug(DrawerActivity.this, TAG, "onDrawerOpened");
                getSupportActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Interviews open by default only on a fresh start that did not come from a notification;
        // after recreation the fragment manager restores the earlier fragment.
        if (savedInstanceState == null && fromNotification == null && authKey!=null && userType!=null) {
            debugOutput.LogDebug(DrawerActivity.this, TAG, "savedInstanceState is null");
            selectItem(0);
        }

        // The GO_TO_UPLOADS receiver is registered on the application context, the list-refresh
        // receiver on the base context; onDestroy unregisters both.
        if (userType != null) {
            mReceiver = new NotificationReceiver();
            IntentFilter uploadFilter = new IntentFilter();
            uploadFilter.addAction("com.welralin.action.GO_TO_UPLOADS");
            context.registerReceiver(mReceiver, uploadFilter);

            IntentFilter listFilter = new IntentFilter();
            listFilter.addAction("com.welralin.action.REFRESH_INTERVIEW_LIST");
            getBaseContext().registerReceiver(drawerReceiver, listFilter);
        }

        // Position 1 is uploads for a job seeker, but for a company_user the same position starts
        // SettingsActivity.
        if (fromNotification != null &&
                fromNotification.contentEquals("OPENUPLOADS") &&
                authKey!=null && userType!=null) {
            selectItem(1);
        }

        // The search listener is attached last, after the initial fragment has been inserted.
        searchQuery();
    }


    /**
     * A text change reloads only when the field becomes empty. Typing "abc" triggers nothing until
     * submit, and clearing the field reloads with an empty query. Returning false leaves
     * SearchView's default handling in place.
     */
    public void searchQuery() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.equals("")) {
                    interviewQueryLocal = newText;
                    interviewQueryGlobal = newText;
                    Log.d(TAG, "onQueryTextChange");
                    refreshInterviewsList();
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                interviewQueryLocal = query;
                interviewQueryGlobal = query;
                Log.d(TAG, "onQueryTextSubmit");
                refreshInterviewsList();
                return false;
            }
        });
    }


    /**
     * Any user type other than "job_seeker" (case-insensitive) takes the company request; results
     * arrive through the delegate callbacks further down.
     */
    private void getUserDetails() {
        String logTitle = "getUserDetails();";
        debugOutput.LogDebug(context, TAG, "start " + logTitle);

        if (userType.equalsIgnoreCase("job_seeker")) {
            profileJobSeeker.getProfileJobSeeker(context, authKey, profileUrl);
        } else {
            profileCompany.getProfileCompany(context, authKey, profileUrl);
        }
    }

    /**
     * Finds the interviews fragment by the tag selectItem(0) gives it. If it is absent, interviews
     * are inserted first, and because insertFragment executes pending transactions the second
     * lookup sees the new fragment.
     */
    public void refreshInterviewsList() {
        Log.d("refreshInterviewsList", "before interviewTabsFragment");
        FragmentManager fm = getSupportFragmentManager();
        InterviewsTabsFragment tabsFragment = (InterviewsTabsFragment) fm.findFragmentByTag("InterviewList");

        if (tabsFragment == null) {
            debugOutput.LogDebug(DrawerActivity.this, TAG, "tabsFragment == null, running selectItem");
            selectItem(0);
            tabsFragment = (InterviewsTabsFragment) fm.findFragmentByTag("InterviewList");
        }
        Log.v(TAG, "tabsFragment: " + tabsFragment.toString());

        // Only the visible tab reloads, with the current query and filter; this is skipped while
        // the fragment's pager is still null.
        if (tabsFragment.mViewPager != null) {
            int currentTab = tabsFragment.mViewPager.getCurrentItem();
            Log.v(TAG, "currentTab: " + currentTab);
            tabsFragment.reloadTab(currentTab, interviewQueryLocal, whichFilter);
        }

        Log.d("refreshInterviewsList", "after interviewTabsFragment");
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        debugOutput.LogDebug(DrawerActivity.this, TAG, "onSaveInstanceState");
        // The credentials are stored before super so they are part of the saved state.
        outState.putString(SAVED_AUTH_KEY, authKey);
        outState.putString(SAVED_USER_TYPE, userType);
        super.onSaveInstanceState(outState);
    }


    /**
     * The label order in each array must match the positions that selectItem handles for that user
     * type.
     */
    private void loadDrawerMenuItems(String userType){
        debugOutput.LogDebug(DrawerActivity.this, TAG, "loadDrawerMenuItems");

        if (userType.equalsIgnoreCase("job_seeker")){
            menuLabels = getResources().getStringArray(R.array.jobseeker_menu_items_array);
        }
        else {
            menuLabels = getResources().getStringArray(R.array.company_menu_items_array);
        }

        Log.d(DrawerActivity.class.getSimpleName(), "Array " + Arrays.toString(menuLabels));

        mDrawerList.setAdapter(new DrawerArrayAdapter(
                getBaseContext(),
                R.layout.drawer_list_item,
                menuLabels));

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
    }


    /**
     * Forwards the tapped row index unchanged, so the row index is the selectItem position.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            debugOutput.LogDebug(DrawerActivity.this, TAG, "onItemClick: " + position);
            selectItem(position);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        debugOutput.LogDebug(DrawerActivity.this, TAG, "onCreateOptionsMenu");
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        debugOutput.LogDebug(DrawerActivity.this, TAG, "onPrepareOptionsMenu");

        // The sort item is visible only while interviews are showing; invalidateOptionsMenu calls
        // elsewhere make this run again.
        menu.findItem(R.id.action_sort).setVisible(interviewsVisible);
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        debugOutput.LogDebug(DrawerActivity.this, TAG, "onOptionsItemSelected");

        // Each sort item stores its filter and reloads the current tab with the existing query.
        switch (item.getItemId()) {
            case R.id.menuSortBoth:
                whichFilter = FILTER_ALL;
                refreshInterviewsList();
                return true;
            case R.id.menuSortRequested:
                whichFilter = FILTER_REQUESTED;
                refreshInterviewsList();
                return true;
            case R.id.menuSortAccepted:
                whichFilter = FILTER_ACCEPTED;
                refreshInterviewsList();
                return true;
            case R.id.menuSortCompleted:
                whichFilter = FILTER_COMPLETED;
                refreshInterviewsList();
                return true;
            case R.id.menuSortCanceled:
                whichFilter = FILTER_CANCELED;
                refreshInterviewsList();
                return true;
            case R.id.menuSortExpired:
                whichFilter = FILTER_EXPIRED;
                refreshInterviewsList();
                return true;
            default:
                debugOutput.LogDebug(DrawerActivity.this, TAG, "onOptionsItemSelected");
                // Other items go to the drawer toggle first, which handles the home icon by
                // opening or closing the drawer.
                if (mDrawerToggle.onOptionsItemSelected(item)) {
                    return true;
                }
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Both completion callbacks pass the loaded email, name and uuid to initZenDesk; the null and
     * failed callbacks below do nothing.
     */
    @Override
    public void getProfileCompanyComplete(ProfileCompanyModel model){
        initZenDesk(model.email, model.name, model.uuid);
    }

    @Override
    public void getProfileCompanyNull(){

    }

    @Override
    public void getProfileJobseekerComplete(ProfileJobSeekerModel model){
        initZenDesk(model.email, model.name, model.uuid);
    }

    @Override
    public void getProfileJobseekerNull(){

    }

    @Override
    public void getProfileJobseekerFailed(){

    }

    /**
     * Fragments push their current search text and filter back here, so the next refresh from the
     * activity uses them.
     */
    @Override
    public void getSearchStringFromFragment(String searchString, String whichFilter) {
        interviewQueryGlobal = searchString;
        this.whichFilter = whichFilter;
    }

    /**
     * Position mapping for company_user: 0 interviews, 1 settings, 2 help, 3 logout. For
     * job_seeker: 0 interviews, 1 uploads, 2 settings, 3 help, 4 logout. Any other combination
     * returns before the menu refresh and drawer close. The bundle is built before the credential
     * check and only reaches inserted fragments.
     */
    private void selectItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("authKey",authKey);
        bundle.putString("userType", userType);
        bundle.putBoolean("showInfoText", showInfoText);
        bundle.putString("companyName",companyName);

        if (userType != null && authKey != null) {
            if (position == 0) {
                searchView.setVisibility(View.VISIBLE);

                InterviewsTabsFragment interviewsTabsFragment = new InterviewsTabsFragment();
                insertFragment(interviewsTabsFragment, bundle, position, "InterviewList", "Interviews");

                interviewsVisible = true;
            } else if (userType.equalsIgnoreCase("company_user") && position == 1) {
                // Positions that do not load a fragment uncheck their row so the highlight stays
                // on the shown fragment; the company settings intent carries authKey as well.
                mDrawerList.setItemChecked(position, false);
                Intent resultIntent = new Intent(DrawerActivity.this, SettingsActivity.class);
                resultIntent.putExtra("userType", userType);
                resultIntent.putExtra("authKey", authKey);
                startActivity(resultIntent);
            } else if (userType.equalsIgnoreCase("company_user") && position == 2) {
                mDrawerList.setItemChecked(position, false);
                // The section id comes from a string resource and is parsed as a long, so a
                // non-numeric value would throw NumberFormatException here.
                String companyId = getResources().getString(R.string.zendesk_company_user);
                openHelp(Long.parseLong(companyId));

            } else if (userType.equalsIgnoreCase("company_user") && position == 3) {
                mDrawerList.setItemChecked(position, false);
                confirmLogout();
            } else if (userType.equalsIgnoreCase("job_seeker") && position == 1) {
                searchView.setVisibility(View.GONE);
                UploadFragment uploadFragment = new UploadFragment();
                insertFragment(uploadFragment, bundle, position, "Uploads", "Uploads");
                interviewsVisible = false;
            } else if (userType.equalsIgnoreCase("job_seeker") && position == 2) {
                mDrawerList.setItemChecked(position, false);
                // The job-seeker settings intent carries only the user type, without the auth key.
                Intent resultIntent = new Intent(DrawerActivity.this, SettingsActivity.class);
                resultIntent.putExtra("userType", userType);
                startActivity(resultIntent);
            } else if (userType.equalsIgnoreCase("job_seeker") && position == 3) {
                mDrawerList.setItemChecked(position, false);
                String jobseekerId = getResources().getString(R.string.zendesk_jobseeker_user);
                openHelp(Long.parseLong(jobseekerId));

            } else if (userType.equalsIgnoreCase("job_seeker") && position == 4) {
                mDrawerList.setItemChecked(position, false);
                confirmLogout();
            } else {
                return;
            }

            invalidateOptionsMenu();
            // Resetting here makes a showInfoText request from onNewIntent apply to one selection
            // only.
            showInfoText = false;
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }


    /**
     * Overwrites each stored value with an empty string instead of removing it. An empty userUuid
     * makes the next onCreate fetch the profile again, and commit writes synchronously before
     * LogoutActivity starts.
     */
    private void clearUserInfo(){
        debugOutput.LogDebug(context, TAG, "CLEAR USER INFO");
        SharedPreferences.Editor preferencesEditor;
        preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferencesEditor.putString("AuthKey", "");
        preferencesEditor.putString("UserType", "");
        preferencesEditor.putString("userUuid", "");
        preferencesEditor.putString("userName", "");
        preferencesEditor.putString("userEmail", "");
        preferencesEditor.putString("ProfileUrl", "");
        preferencesEditor.commit();
    }

    /**
     * Yes clears the stored user info and starts LogoutActivity; no only dismisses the dialog.
     */
    private void confirmLogout(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        clearUserInfo();
                        Intent i = new Intent(DrawerActivity.this, LogoutActivity.class);
                        startActivity(i);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(DrawerActivity.this);
        // The dialog is built only while the activity is resumed; otherwise the request is only
        // logged.
        if (active){
            builder.setMessage(R.string.confirm_logout)
                    .setPositiveButton(R.string.dialog_yes, dialogClickListener)
                    .setNegativeButton(R.string.dialog_no, dialogClickListener)
                    .show();
        } else {
            debugOutput.LogDebug(context, TAG, "activity does not running!");
        }


    }

    /**
     * Custom title and message views give the error dialog its padding; its single OK button
     * starts LogoutActivity without clearing preferences.
     */
    private void keyNotFound(){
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
                        Intent i = new Intent(DrawerActivity.this, LogoutActivity.class);
                        startActivity(i);
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(DrawerActivity.this);
        // onCreate calls this before onResume sets active for the new instance, so whether it
        // shows depends on the static flag's current value.
        if (active) {
            builder.setCustomTitle(title)
                    .setView(msg)
                    .setPositiveButton(R.string.dialog_ok, dialogClickListener)
                    .show();


        } else {
            debugOutput.LogDebug(context, TAG, "activity does not running");
        }
    }


    /**
     * Zendesk is initialised with resource values, then given an anonymous identity from name and
     * email, and Support is initialised last. The uuid is only logged. openHelp relies on this
     * having run.
     */
    private void initZenDesk(String mail, String name, String uuid){
        debugOutput.LogDebug(context, TAG, "mail: " + mail);
        debugOutput.LogDebug(context, TAG, "name: " + name);
        debugOutput.LogDebug(context, TAG, "uuid: " + uuid);

        String zendeskUrl = getResources().getString(R.string.zendesk_domain);
        String zendeskIdentifier = getResources().getString(R.string.zendesk_app_id);
        String zendeskClient = getResources().getString(R.string.zendesk_sdk_client);
        debugOutput.LogDebug(context, TAG, "initialize ZenDesk Helper");
        Zendesk.INSTANCE.init(DrawerActivity.this, zendeskUrl, zendeskIdentifier, zendeskClient);
        Identity identity = new AnonymousIdentity.Builder()
                .withNameIdentifier(name)
                .withEmailIdentifier(mail)
                .build();
        Zendesk.INSTANCE.setIdentity(identity);
        Support.INSTANCE.init(Zendesk.INSTANCE);
        debugOutput.LogDebug(context, TAG, "ZenDesk set identity");
    }


    private List<CustomField> getCustomFields() {
        // The ticket form's custom fields are a version label built from a fixed string and the
        // free space on the data partition.
        String ver = String.format(Locale.US, "version_%s", "5.3.2");

        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Block size is cast to long before multiplying: 4096 bytes × 1,000,000 blocks =
        // 4,096,000,000, which would overflow int's 2,147,483,647.
        long bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        String availableSpace = FileUtils.humanReadableFileSize(bytesAvailable);
        List<CustomField> fields = new ArrayList<>();

        // The field ids are fixed numbers that must match the ticket form given in openHelp.
        fields.add(new CustomField(Long.valueOf(24328555), ver));
        fields.add(new CustomField(Long.valueOf(24274009), availableSpace));

        return fields;
    }

    /**
     * The request config (subject, tags, form and custom fields) is passed to the help center, so
     * tickets opened through its contact button carry it; the articles shown are limited to the
     * given section id.
     */
    private void openHelp(long id) {
        UiConfig config = RequestActivity.builder()
                .withRequestSubject("Android ticket")
                .withTags("android", "mobile")
                .withTicketForm(62599, getCustomFields())
                .config();

        HelpCenterActivity.builder()
                .withContactUsButtonVisible(true)
                .withArticlesForSectionIds(Long.valueOf(id))
                .withShowConversationsMenuButton(true)
                .show(DrawerActivity.this, config);
    }

    /**
     * Replaces the content frame and records a back stack entry named backStackState, which
     * onBackPressed later uses as the title. commitAllowingStateLoss lets this run after state is
     * saved, for example from a broadcast, and executePendingTransactions makes the fragment
     * findable by tag right away.
     */
    private void insertFragment(Fragment fragment, Bundle bundle, int position, String tag, String backStackState) {
        debugOutput.LogDebug(DrawerActivity.this, TAG, "loading fragment: " + fragment);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        try {
            fragment.setArguments(bundle);
            transaction.replace(R.id.content_frame, fragment, tag);
            transaction.addToBackStack(backStackState);

            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
            debugOutput.LogDebug(context, TAG, e.toString());

            // On failure the change is tried once more, in a new transaction. A second failure is
            // only logged.
            try {
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, tag)
                        .addToBackStack(backStackState).commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }catch (Exception err){
                err.printStackTrace();
                debugOutput.LogDebug(context, TAG, err.toString());
            }
        }

        // Highlights the row and takes the title from the label at the same position, so position
        // must be in range of menuLabels.
        mDrawerList.setItemChecked(position, true);

        Log.d(DrawerActivity.class.getSimpleName(), "SetTitle " + menuLabels[position]);
        setTitle(menuLabels[position]);

        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Storing the title in mTitle lets the drawer-close handler restore it; insertFragment and
     * onBackPressed both set titles through here.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's indicator with the drawer's restored state once creation has
        // finished.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    /**
     * The three extras are replaced on every new intent and become null or false when absent.
     * OPENUPLOADS or showInfoText selects position 1, and the new showInfoText and companyName go
     * into that fragment's bundle.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        fromNotification = intent.getStringExtra("fromNotification");
        showInfoText = intent.getBooleanExtra("showInfoText", false);
        companyName = intent.getStringExtra("companyName");


        if ((fromNotification != null &&
                fromNotification.contentEquals("OPENUPLOADS")) || showInfoText) {
            selectItem(1);
        }
    }

    /**
     * Registered on the application context for GO_TO_UPLOADS in onCreate and unregistered there
     * in onDestroy.
     */
    private NotificationReceiver mReceiver;

    /**
     * A refresh broadcast reloads the current interviews tab; a go-to-uploads action selects
     * position 1.
     */
    private BroadcastReceiver drawerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.contentEquals("com.welralin.action.REFRESH_INTERVIEW_LIST")) {
                refreshInterviewsList();
            } else if (action.contentEquals("com.welralin.action.GO_TO_UPLOADS")) {
                selectItem(1);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag stops dialogs from being shown while the activity is not in the
        // foreground.
        active = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;

        //noinspection SourceLockedOrientationActivity
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Missing credentials on resume clear the stored user info, start LogoutActivity and
        // finish this activity.
        if (authKey == null || userType == null){
            clearUserInfo();

            startActivity(new Intent(DrawerActivity.this, LogoutActivity.class));
            DrawerActivity.this.finish();
        }
    }

    @Override
    protected void onResumeFragments(){
        super.onResumeFragments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;

        // An IllegalArgumentException, thrown when a receiver was never registered, for example
        // because userType was null in onCreate, is only logged.
        try {
            getBaseContext().unregisterReceiver(drawerReceiver);
            context.unregisterReceiver(mReceiver);
        }catch (IllegalArgumentException e){
            debugOutput.LogDebug(DrawerActivity.this, TAG, "failed to unregisterReceiver: " + e.getMessage());
        }
    }


}
