/*
 * Shows a paged list of one-way interviews for the signed-in user, filtered by status and by the
 * host activity's search text, and opens the right screen when a row is tapped. onCreateView reads
 * the auth key and user type from the arguments and wires the views. onActivityCreated attaches
 * the adapter and scroll listener to the grid or list and marks the fragment initialized. onResume
 * starts a full reload, which is deferred through makeCallOnInit until initialization if needed.
 * Results come back through the IInterviews callbacks; the Interviews client's delegate is
 * switched between this fragment (reloads and paging) and an anonymous handler (the refresh done
 * on a job seeker's tap). A static 30-second timer decides whether a tap opens a row at once or
 * reloads first, and fetch failures end in a key-not-found dialog or a logout.
 */
package com.welralin.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.welralin.CompanyViewQuestionsActivity;
import com.welralin.DrawerActivity;
import com.welralin.JobSeekerInterviewIntroActivity;
import com.welralin.LogoutActivity;
import com.welralin.R;
import com.welralin.adapters.InterviewsArrayAdapter;
import com.welralin.common.debugger.DebugOutput;
import com.welralin.common.scroll.EndlessScroll;
import com.welralin.common.scroll.interfaces.IEndlessScroll;
import com.welralin.sparkhireapilib.InterviewDelete;
import com.welralin.sparkhireapilib.InterviewStatus;
import com.welralin.sparkhireapilib.Interviews;
import com.welralin.sparkhireapilib.Maintenance;
import com.welralin.sparkhireapilib.interfaces.IInterviewStatus;
import com.welralin.sparkhireapilib.interfaces.IInterviews;
import com.welralin.sparkhireapilib.models.interviews.InterviewsModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Acts as the delegate for three kinds of callbacks: interview list fetches, interview status
 * updates, and the endless scroll's request for the next page.
 */
public class InterviewsOneWayFragment extends Fragment implements IInterviews, IInterviewStatus, IEndlessScroll {

    private static final String TAG = InterviewsOneWayFragment.class.getSimpleName();
    private View rootView;
    private Context context;
    /**
     * Static, so it is shared by every instance; set in onStart and cleared in onStop, and dialogs
     * are only shown while it is true.
     */
    private static boolean active;
    /**
     * Kept in a field so onPause can dismiss it if it is still showing.
     */
    private AlertDialog keyNotFoundDialog;

    private DebugOutput debugOutput = new DebugOutput();

    /**
     * Sent as the status filter with every fetch; the pull-to-refresh handler clears it here and
     * in the host DrawerActivity.
     */
    public String whichFilter;
    private static final String FILTER_ALL = "";
    /**
     * The requested and accepted values are compared, ignoring case, with a row's status to decide
     * whether a job seeker's tap reloads the list first.
     */
    private static final String FILTER_REQUESTED = "requested";
    private static final String FILTER_ACCEPTED = "accepted";
    private static final String FILTER_COMPLETED = "completed";
    private static final String FILTER_CANCELED = "canceled";
    private static final String FILTER_EXPIRED = "expired";

    /**
     * Copied from userType in onCreateView before initImageLoader runs, because that static method
     * reads it to choose the placeholder avatar.
     */
    public static String sUserType;

    public static ImageLoader imageLoader = ImageLoader.getInstance();
    private static ImageLoaderConfiguration imageLoaderConfig;
    /**
     * Set by initImageLoader to the company avatar for job seekers and the person avatar
     * otherwise; used as the loading, empty-URI and failure image.
     */
    public static int defaultAvatar;

    /**
     * Static, so it outlives this instance and is shared by all of them; true for about 30 seconds
     * after a full reload starts, and while true a job seeker's tap opens the row without
     * reloading.
     */
    private static boolean timerOn = false;
    CountDownTimer countDownTimer;

    private String authKey;
    private String userType;
    private String resourceType;
    private Interviews interviews = new Interviews();

    private SharedPreferences prefs;

    private boolean initialized = false; // check whether view has been created
    private boolean makeCallOnInit = false; // if onResume is called before onActivityCreated

    /**
     * Range of the first page, used by every full reload and refresh and used to seed the
     * EndlessScroll.
     */
    private String defaultRange = "0-50";
    /**
     * Page size compared with the count in each response: a count of 37 is below 50, so
     * loadingMoreAvailable turns false and onLoadMore does nothing until the next full reload sets
     * it back to true.
     */
    private int rangeLength = 50;
    private boolean loadingMoreAvailable = true;

    /**
     * Only one of gridView and listView is looked up, chosen by resourceType in checkResourceType;
     * the other stays null.
     */
    private GridView gridView;
    private ListView listView;

    private InterviewsArrayAdapter interviewsAdapter;
    private TextView interviewlistEmpty;
    private EndlessScroll endlessScroll;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private InterviewStatus interviewStatus = new InterviewStatus();
    private InterviewDelete interviewDelete = new InterviewDelete();
    private Boolean needToConfirmDelete;

    /**
     * Search text captured at the start of the last full reload; refreshes and later pages reuse
     * it instead of reading the search field again, and it decides which empty view is shown.
     */
    public String interviewQueryLocal = "";
    public String interviewQueryGlobal = "";

    private LinearLayout loadingContainer;
    LinearLayout noResultsFound;
    private LinearLayout infiniteScrollingLoader;

    SearchView searchView;

    /**
     * Android recreates fragments through a public no-argument constructor, so the auth key and
     * user type arrive in the arguments bundle instead.
     */
    public InterviewsOneWayFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        context = inflater.getContext();
        debugOutput.LogDebug(context, TAG, "onCreateView");

        Bundle args = getArguments();
        authKey = args.getString("authKey", null);
        userType = args.getString("userType", null);

        debugOutput.LogDebug(context, TAG, "authKey: " + authKey);
        debugOutput.LogDebug(context, TAG, "userType: " + userType);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        rootView = inflater.inflate(R.layout.fragment_interviews, container, false);

        // Show the search item within the Custom Toolbar activity
        searchView = getActivity().findViewById(R.id.searchViewField);
        searchView.setVisibility(View.VISIBLE);
        loadingContainer = rootView.findViewById(R.id.loading_container);
        interviewlistEmpty = rootView.findViewById(R.id.interviewlistEmpty);
        noResultsFound = rootView.findViewById(R.id.noResultsFound);
        infiniteScrollingLoader = rootView.findViewById(R.id.infinite_scrolling_loader);

        // determine whether to use a gridView or listView
        resourceType = (String) rootView.getTag();
        checkResourceType();

        turnOnEndlessScroll();
        interviewsAdapter = new InterviewsArrayAdapter(context, R.layout.interview_list_item, userType);

        // Set the user type
        sUserType = userType;
        initImageLoader(getActivity());

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
        // Runs again on every start, finding the views in the same rootView again and reattaching
        // the refresh and click listeners.
        checkResourceType();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume called");
        // Rebuilds the scroll helper only if it is missing; onCreateView normally creates it.
        if (endlessScroll == null) {
            turnOnEndlessScroll();
        }
        // Every resume reloads from the first page, so returning from an interview screen shows
        // current statuses.
        makeInterviewsApiCall();
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A dialog left showing is closed when the fragment pauses; keyNotFound builds a new one
        // the next time a key error arrives.
        if (keyNotFoundDialog != null && keyNotFoundDialog.isShowing()) {
            keyNotFoundDialog.dismiss();
        }
    }

    /**
     * Full reload from the first page. Before onActivityCreated it only records the request. After
     * that it resets the paging flags, clears the adapter, shows the spinner, reads the current
     * search text and requests range 0-50 with override true. It then starts the 30-second window
     * and resets the endless scroll. The swipe spinner is stopped at once rather than when the
     * response arrives.
     */
    public void makeInterviewsApiCall() {
        if (!initialized) {
            makeCallOnInit = true;
        } else {
            loadingMoreAvailable = true;
            endlessScroll.isLoading = false;
            interviewlistEmpty.setVisibility(View.GONE);
            noResultsFound.setVisibility(View.GONE);
            interviewsAdapter.clear();
            loadingContainer.setVisibility(View.VISIBLE);
            interviewQueryLocal = searchView.getQuery().toString();
            // Needed because apiCallRefreshAdapter installs its own anonymous delegate; without
            // this the reload's result would go to that tap handler.
            interviews.delegate = this;
            Log.d(TAG, "interviewQueryLocal:" + interviewQueryLocal);
            interviews.getInterviews(context, authKey, defaultRange, "one_way", whichFilter, interviewQueryLocal, true);

            setTimestamp();
            endlessScroll.resetEndlessScroll();

            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * A new EndlessScroll starts from defaultRange and reports back through onLoadMore.
     */
    private void turnOnEndlessScroll() {
        Log.d(TAG, "turn on endless scroll");
        endlessScroll = new EndlessScroll(defaultRange);
        endlessScroll.delegate = this;
    }

    /**
     * Inside the 30-second window after a full reload the tapped row is opened directly. Outside
     * it, a requested or accepted row causes a fresh fetch first, so the tap is checked against
     * current data before opening; any other status opens directly.
     */
    private void startJobseekerInterviewIntroActivity(int position) {
        // Go to the next page
        InterviewsModel interviewsModel = interviewsAdapter.getItem(position);
        final String status = interviewsModel.status;

        if (timerOn) {
            startInterviewActivity(interviewsModel);
        } else {
            if (status.equalsIgnoreCase(FILTER_REQUESTED) || status.equalsIgnoreCase(FILTER_ACCEPTED)) {
                // Take this opportunity to refresh the activity
                apiCallRefreshAdapter(position);
            } else {
                startInterviewActivity(interviewsModel);
            }
        }

    }

    /**
     * Employers cannot open an interview whose status is in_progress and get a dialog instead.
     * Otherwise the row's fields go to CompanyViewQuestionsActivity; the completed_at value is
     * sent under both interviewCompleted and completedAt.
     */
    private void startEmployerInterviewIntroActivity(int position) {
        // Go to the next page
        InterviewsModel interviewsModel = interviewsAdapter.getItem(position);
        final String uuid = interviewsModel.uuid;
        final String status = interviewsModel.status;
        final String completed = interviewsModel.completed_at;
        final String scheduled = interviewsModel.scheduled_at;
        final String updated = interviewsModel.updated_at;

        // Go to interview questions
        if (status.equalsIgnoreCase("in_progress")) {
            showAlertDialog(getResources().getString(R.string.dialog_message_interview_in_progress),
                    getResources().getString(R.string.dialog_message_interview_in_progress_message));
        } else {
            Intent companyViewQuestionsActivity = new Intent(getActivity(), CompanyViewQuestionsActivity.class);
            companyViewQuestionsActivity.putExtra("authKey", authKey);
            companyViewQuestionsActivity.putExtra("interviewUuid", uuid);
            companyViewQuestionsActivity.putExtra("userAvatar", interviewsModel.assigned_to.avatar);
            companyViewQuestionsActivity.putExtra("userName", interviewsModel.assigned_to.name);
            companyViewQuestionsActivity.putExtra("positionName", interviewsModel.job_post.title);
            companyViewQuestionsActivity.putExtra("interviewCompleted", interviewsModel.completed_at);
            companyViewQuestionsActivity.putExtra("interviewRating", interviewsModel.rating);
            companyViewQuestionsActivity.putExtra("status", status);
            companyViewQuestionsActivity.putExtra("completedAt", completed);
            companyViewQuestionsActivity.putExtra("scheduledAt", scheduled);
            companyViewQuestionsActivity.putExtra("updatedAt", updated);
            startActivity(companyViewQuestionsActivity);
        }
    }

    /**
     * Makes this fragment the status delegate and asks InterviewStatus to update the interview
     * with this uuid; it is called for requested interviews just before the intro screen is
     * opened.
     */
    private void setInterviewStatusAccepted(String uuid) {
        interviewStatus.delegate = this;
        interviewStatus.setStatus(context, authKey, uuid);
    }

    @Override
    public void setInterviewStatusComplete() {
    }

    @Override
    public void setInterviewStatusError() {
    }

    /**
     * Static, and it reads sUserType, so sUserType must be set first. It builds display options
     * that cache in memory and on disk, show defaultAvatar while loading, for an empty URI and on
     * failure, and reset the view before loading. It then initializes the shared ImageLoader with
     * an unlimited disk cache in the app's cache directory. onCreateView calls it every time the
     * view is created.
     */
    public static void initImageLoader(Context context) {

        if (sUserType.equalsIgnoreCase("job_seeker")) {
            defaultAvatar = R.drawable.default_company_avatar;
        } else {
            defaultAvatar = R.drawable.default_avatar;
        }

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(defaultAvatar) // resource or drawable
                .showImageForEmptyUri(defaultAvatar) // resource or drawable
                .showImageOnFail(defaultAvatar) // resource or drawable
                .resetViewBeforeLoading(true)
                .build();

        File cacheDir = StorageUtils.getCacheDirectory(context);

        imageLoaderConfig = new ImageLoaderConfiguration.Builder(context)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        ImageLoader.getInstance().init(imageLoaderConfig);
    }

    /**
     * Attaches the adapter and the endless scroll listener to whichever view checkResourceType
     * found, using the same list fallback, and only then marks the fragment initialized. A reload
     * that onResume requested too early runs here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        debugOutput.LogDebug(context, TAG, "onActivityCreated");

        if (resourceType.equalsIgnoreCase("grid")) {
            gridView.setAdapter(interviewsAdapter);
            gridView.setOnScrollListener(endlessScroll);
        } else if (resourceType.equalsIgnoreCase("list")) {
            listView.setAdapter(interviewsAdapter);
            listView.setOnScrollListener(endlessScroll);
        } else { // default to listView for any other resource type
            listView.setAdapter(interviewsAdapter);
            listView.setOnScrollListener(endlessScroll);
        }

        initialized = true;
        // The flag is cleared before the call, because makeInterviewsApiCall would set it again if
        // initialized were still false.
        if (makeCallOnInit) {
            makeCallOnInit = false;
            makeInterviewsApiCall();
        }
    }

    /**
     * The dialog has a single button that only closes it. It is shown only while the fragment is
     * between onStart and onStop and its activity is not finishing; otherwise the message is just
     * logged.
     */
    private void showAlertDialog(String title, String message) {
        // set title
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(R.string.dialog_positive, (dialog, which) -> {
        });
        if (active && getActivity() != null && !getActivity().isFinishing()) {
            alertDialogBuilder.show();
        } else {
            debugOutput.LogDebug(context, TAG, "Activity is not running!");
        }
    }

    /**
     * Checks are made in this order: live interviews get a dialog; completed, canceled or expired
     * ones get a dialog whose title ends with the raw status; in_progress gets its own dialog. Any
     * other status opens the intro screen only if the job post status is published or active, and
     * otherwise a deactivated-job dialog is shown.
     */
    private void startInterviewActivity(InterviewsModel interviewsModel) {
        // Go to the next page
        final String uuid = interviewsModel.uuid;
        final String status = interviewsModel.status;
        final String type = interviewsModel.type;
        final String jobPostStatus = interviewsModel.job_post.status;

        if (type.equalsIgnoreCase("live")) {
            showAlertDialog(getResources().getString(R.string.dialog_message_interview_live),
                    getResources().getString(R.string.dialog_message_interview_live_not_available));
        } else {

            if (status.equalsIgnoreCase("completed")) {
                // The title is the resource string with the status appended exactly as received,
                // for example the text followed by "completed".
                showAlertDialog(getResources().getString(R.string.dialog_message_interview) + status,
                        getResources().getString(R.string.dialog_message_interview_completed));
            } else if (status.equalsIgnoreCase("canceled")) {
                showAlertDialog(getResources().getString(R.string.dialog_message_interview) + status,
                        getResources().getString(R.string.dialog_message_interview_canceled));
            } else if (status.equalsIgnoreCase("expired")) {
                showAlertDialog(getResources().getString(R.string.dialog_message_interview) + status,
                        getResources().getString(R.string.dialog_message_interview_expired));
            } else if (status.equalsIgnoreCase("in_progress")) {
                showAlertDialog(getResources().getString(R.string.dialog_message_interview_in_progress),
                        getResources().getString(R.string.dialog_message_interview_in_progress_message));
            } else {
                if (jobPostStatus.equalsIgnoreCase("published") || jobPostStatus.equalsIgnoreCase("active")) {

                    if (status.equalsIgnoreCase("requested")) {
                        // A requested interview gets a status update before its intro screen
                        // opens; other statuses open without one.
                        setInterviewStatusAccepted(uuid);
                    }
                    if (type.equalsIgnoreCase("live")) {
                        showAlertDialog(getResources().getString(R.string.dialog_message_interview_live),
                                getResources().getString(R.string.dialog_message_interview_live_not_available));
                    } else {
                        Intent jobSeekerInterviewIntroActivity = new Intent(getActivity(), JobSeekerInterviewIntroActivity.class);
                        jobSeekerInterviewIntroActivity.putExtra("authKey", authKey);
                        jobSeekerInterviewIntroActivity.putExtra("interviewUuid", uuid);
                        jobSeekerInterviewIntroActivity.putExtra("companyUuid", interviewsModel.company.uuid);
                        jobSeekerInterviewIntroActivity.putExtra("companyAvatar", interviewsModel.company.avatar);
                        jobSeekerInterviewIntroActivity.putExtra("companyName", interviewsModel.company.name);
                        jobSeekerInterviewIntroActivity.putExtra("positionName", interviewsModel.job_post.title);
                        // The welcome video is preferred over the intro video: a post with no
                        // welcome_video but an intro_video with sources sends the intro's mp4.
                        // Each URL extra is sent as an empty string when no source is found.
                        String introVideoUrl = null;
                        if (interviewsModel.job_post != null) {
                            if (interviewsModel.job_post.welcome_video != null && interviewsModel.job_post.welcome_video.sources != null) {
                                introVideoUrl = interviewsModel.job_post.welcome_video.sources.mp4;
                                jobSeekerInterviewIntroActivity.putExtra("introVideoUrl", introVideoUrl);
                            } else if (interviewsModel.job_post.intro_video != null && interviewsModel.job_post.intro_video.sources != null) {
                                introVideoUrl = interviewsModel.job_post.intro_video.sources.mp4;
                                jobSeekerInterviewIntroActivity.putExtra("introVideoUrl", introVideoUrl);
                            } else {
                                jobSeekerInterviewIntroActivity.putExtra("introVideoUrl", "");
                            }
                            if (interviewsModel.job_post.outro_video != null && interviewsModel.job_post.outro_video.sources != null) {
                                jobSeekerInterviewIntroActivity.putExtra("outroVideoUrl", interviewsModel.job_post.outro_video.sources.mp4);
                            } else {
                                jobSeekerInterviewIntroActivity.putExtra("outroVideoUrl", "");
                            }
                        } else {
                            jobSeekerInterviewIntroActivity.putExtra("introVideoUrl", "");
                            jobSeekerInterviewIntroActivity.putExtra("outroVideoUrl", "");
                        }

                        startActivity(jobSeekerInterviewIntroActivity);
                    }

                } else {
                    final String title = getResources().getString(R.string.dialog_message_interview_job_deactivated);
                    final String message = getResources().getString(R.string.dialog_message_interview_job_deactivated_message);
                    showAlertDialog(title, message);
                }
            }
        }
    }

    /**
     * Starts the window only if none is running, so repeated reloads do not extend it. The timer
     * runs 30000 ms with 1000 ms ticks and clears the flag when it finishes. For example, a reload
     * at 0 s lets a tap at 10 s open directly, while a tap at 40 s with no reload in between
     * fetches again first.
     */
    private void setTimestamp() {
        if (timerOn == false) {
            countDownTimer = new CountDownTimer(30000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    timerOn = true;
                }

                @Override
                public void onFinish() {
                    timerOn = false;
                }
            };
            timerOn = true;
            countDownTimer.start();
        }
    }

    /**
     * Fetches the first page again with the current filter and saved query, with override true,
     * while the list is hidden behind the spinner. The anonymous delegate compares the server's
     * count with the adapter size from before the fetch and opens the tapped row only when the two
     * agree. It stays installed until makeInterviewsApiCall or onLoadMore makes this fragment the
     * delegate again.
     */
    private void apiCallRefreshAdapter(final int position) {
        interviews.delegate = new IInterviews() {
            @Override
            public void getInterviewsCompleteArrayList(ArrayList<InterviewsModel> interviewsModel, int interviewsCount, boolean override) {
                Log.d(TAG, "delegate getInterviewsCompleteArrayList apiCallRefreshAdapter");

                // Taken before setData replaces the rows, so it holds the size the user saw when
                // tapping.
                final int lastCount = interviewsAdapter.getValues().size();

                interviewsAdapter.setData(interviewsModel, override);
                interviewsAdapter.notifyDataSetChanged();

                loadingContainer.setVisibility(View.GONE);
                manageEmptyView(interviewQueryLocal, interviewsModel.size());

                // The list changed, for example 12 shown and 13 reported; the list is shown again
                // with a dialog and nothing is opened, so a shifted position cannot open the wrong
                // interview.
                if (interviewsCount > lastCount) {
                    // Counts are different - the list has shifted show message to user
                    String refreshInterviewsList = getResources().getString(R.string.refresh_interviews_list);
                    debugOutput.LogDebug(context, TAG, refreshInterviewsList);

                    if (resourceType.equalsIgnoreCase("list")) {
                        listView.setVisibility(View.VISIBLE);
                    } else if (resourceType.equalsIgnoreCase("grid")) {
                        gridView.setVisibility(View.VISIBLE);
                    }

                    showAlertDialog(getResources().getString(R.string.refresh_interviews_list_changed), refreshInterviewsList);

                } else if (interviewsCount < lastCount) {
                    // Counts are different - the list has shifted show message to user
                    String refreshInterviewsList = getResources().getString(R.string.refresh_interviews_list);
                    debugOutput.LogDebug(context, TAG, refreshInterviewsList);

                    if (resourceType.equalsIgnoreCase("list")) {
                        listView.setVisibility(View.VISIBLE);
                    } else if (resourceType.equalsIgnoreCase("grid")) {
                        gridView.setVisibility(View.VISIBLE);
                    }

                    showAlertDialog(getResources().getString(R.string.refresh_interviews_list_changed), refreshInterviewsList);

                } else if (interviewsCount == lastCount && position < interviewsCount) {

                    if (resourceType.equalsIgnoreCase("list")) {
                        listView.setVisibility(View.VISIBLE);
                    } else if (resourceType.equalsIgnoreCase("grid")) {
                        gridView.setVisibility(View.VISIBLE);
                    }


                    InterviewsModel selectedInterview = interviewsModel.get(position);
                    startInterviewActivity(selectedInterview);

                } else {

                    // Reached when the counts match but the position is not below the count. The
                    // index wraps by the adapter's size after setData, so position 7 with 5 rows
                    // opens index 2.
                    InterviewsModel selectedInterview = interviewsModel.get(position % interviewsAdapter.getValues().size());
                    startInterviewActivity(selectedInterview);
                }
            }

            @Override
            public void getInterviewsCompleteModel(InterviewsModel interviewsModel) {

            }

            // A failed refresh hides the spinner and says so, and the list shows again.
            @Override
            public void getInterviewsFailed(InterviewsModel interviews, String message) {
                loadingContainer.setVisibility(View.GONE);
                Toast.makeText(context, R.string.whoopsie, Toast.LENGTH_SHORT).show();
                if (resourceType.equalsIgnoreCase("list")) {
                    listView.setVisibility(View.VISIBLE);
                } else if (resourceType.equalsIgnoreCase("grid")) {
                    gridView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void getInterviewsNull() {
                // The fragment's own handler shows the toast and hides both loaders; the hidden
                // list is then shown again.
                InterviewsOneWayFragment.this.getInterviewsNull();
                if (resourceType.equalsIgnoreCase("list")) {
                    listView.setVisibility(View.VISIBLE);
                } else if (resourceType.equalsIgnoreCase("grid")) {
                    gridView.setVisibility(View.VISIBLE);
                }
            }
        };
        // Hides the empty-list text, then hides the list, so only the spinner shows while the
        // fetch runs.
        interviewlistEmpty.setVisibility(View.GONE);

        // Hide the list while reloading
        if (resourceType.equalsIgnoreCase("list")) {
            listView.setVisibility(View.GONE);
        } else if (resourceType.equalsIgnoreCase("grid")) {
            gridView.setVisibility(View.GONE);
        }

        loadingContainer.setVisibility(View.VISIBLE);

        // Uses the saved query, not the search field's current text, so the result can be compared
        // with what was listed.
        interviews.getInterviews(context, authKey, defaultRange, "one_way", whichFilter, interviewQueryLocal, true);
    }

    /**
     * Sets up pull-to-refresh, which clears the query and filter both here and in the host
     * activity (the host must be a DrawerActivity), empties the search field and reloads. It then
     * finds the grid or list named by resourceType and sets a click listener that routes by user
     * type. Every other user type is treated as an employer.
     */
    private void checkResourceType() {
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        interviewQueryLocal = "";
                        whichFilter = "";
                        ((DrawerActivity)(Objects.requireNonNull(getActivity()))).interviewQueryLocal = "";
                        ((DrawerActivity)(Objects.requireNonNull(getActivity()))).whichFilter = "";

                        searchView.setQuery("", false);
                        makeInterviewsApiCall();
                    }
                }
        );

        if (resourceType.equalsIgnoreCase("grid")) {
            gridView = rootView.findViewById(R.id.interviewListGrid);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

                    if (userType.equalsIgnoreCase("job_seeker")) {
                        startJobseekerInterviewIntroActivity(position);
                    } else {
                        startEmployerInterviewIntroActivity(position);
                    }
                }
            });
        } else if (resourceType.equalsIgnoreCase("list")) {
            listView = rootView.findViewById(R.id.interviewlist);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                    if (userType.equalsIgnoreCase("job_seeker")) {
                        startJobseekerInterviewIntroActivity(position);
                    } else {
                        startEmployerInterviewIntroActivity(position);
                    }
                }
            });
        } else {
            listView = rootView.findViewById(R.id.interviewlist);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                    if (userType.equalsIgnoreCase("job_seeker")) {
                        startJobseekerInterviewIntroActivity(position);
                    } else {
                        startEmployerInterviewIntroActivity(position);
                    }
                }
            });
        }
    }

    /**
     * With search text and no rows it shows the no-results view; with no search text and no rows
     * it shows the empty-list text; with any rows it hides both. For example, a query "abc"
     * returning 0 rows shows no-results. The views are looked up again on each call instead of
     * using the fields.
     */
    private void manageEmptyView(String searchField, int interviewsListSize) {
        LinearLayout noResultsFound = rootView.findViewById(R.id.noResultsFound);
        TextView interviewsListIsEmpty = rootView.findViewById(R.id.interviewlistEmpty);

        if (!searchField.equals("") && (interviewsListSize == 0)) {
            noResultsFound.setVisibility(View.VISIBLE);
            interviewsListIsEmpty.setVisibility(View.GONE);
        } else if (searchField.equals("") && (interviewsListSize == 0)) {
            noResultsFound.setVisibility(View.GONE);
            interviewsListIsEmpty.setVisibility(View.VISIBLE);
        } else if (interviewsListSize != 0) {
            noResultsFound.setVisibility(View.GONE);
            interviewsListIsEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Logout is skipped while Maintenance reports maintenance mode.
     */
    private void startLogout() {
        if (!Maintenance.inMaintenance) {
            startActivity(new Intent(context, LogoutActivity.class));
        }
    }

    @Override
    public void getInterviewsCompleteModel(InterviewsModel interviewsModel) {
    }

    /**
     * Handles full reloads and later pages alike. A response count under the page size stops
     * further paging. The override flag is the one passed to getInterviews: true for full reloads,
     * false for pages. Search focus is cleared, and both loaders are hidden when the rows are set.
     */
    @Override
    public void getInterviewsCompleteArrayList(ArrayList<InterviewsModel> interviewsModel, int interviewsCount, boolean override) {

        Log.d(TAG, "delegate getInterviewsCompleteArrayList");
        searchView.clearFocus();

        if (interviewsCount < rangeLength) {
            loadingMoreAvailable = false;
        }
        interviewsAdapter.setData(interviewsModel, override);

        // The rows now listed, so an empty further page leaves the list as it is.
        manageEmptyView(interviewQueryLocal, interviewsAdapter.getCount());
        loadingContainer.setVisibility(View.GONE);
        infiniteScrollingLoader.setVisibility(View.GONE);
    }

    /**
     * Builds a dialog that cannot be cancelled, with custom title and message TextViews padded in
     * pixels; its only button starts the logout. It is stored in keyNotFoundDialog so onPause can
     * close it, and it is shown only while the fragment is active and its activity is not
     * finishing.
     */
    private void keyNotFound() {
        // setTitle for the dialog
        TextView title = new TextView(getActivity());
        {
            title.setText(getResources().getString(R.string.error));
            title.setPadding(40, 40, 40, 40);
            title.setGravity(Gravity.LEFT);
        }

        // set title
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Message TextView
        TextView message = new TextView(getActivity());
        {
            message.setText(getResources().getString(R.string.key_not_found));
            message.setPadding(40, 20, 40, 20);
            message.setGravity(Gravity.LEFT);
        }
        builder.setView(message)
                .setCancelable(false)
                .setCustomTitle(title)
                .setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startLogout();
                    }
                });
        keyNotFoundDialog = builder.create();

        if (active && getActivity() != null && !getActivity().isFinishing()) {
            keyNotFoundDialog.show();
        } else {
            debugOutput.LogDebug(context, TAG, "Activity does not running!");
        }
    }

    /**
     * A message containing key_not_found shows the key dialog, but only while active; any other
     * failure logs out at once. Exceptions are swallowed, including the one a null message causes,
     * and the finally block hides both loaders in every case.
     */
    @Override
    public void getInterviewsFailed(InterviewsModel interviewsModel, String message) {

        try {
            if (message.contains("key_not_found")) {
                if (active) {
                    keyNotFound();
                } else {
                    debugOutput.LogDebug(getActivity(), TAG, "key not found, activity not running!");
                }
            } else {
                startLogout();
            }
        } catch (Exception e) {

        } finally {
            loadingContainer.setVisibility(View.GONE);
            infiniteScrollingLoader.setVisibility(View.GONE);
        }

    }

    /**
     * Shows a no-connection toast; an exception here, such as the fragment being detached, is
     * swallowed, and both loaders are still hidden.
     */
    @Override
    public void getInterviewsNull() {
        try {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_data_connection), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        } finally {
            loadingContainer.setVisibility(View.GONE);
            infiniteScrollingLoader.setVisibility(View.GONE);
        }
    }

    /**
     * Called by EndlessScroll with the next range. It does nothing once a short page has turned
     * paging off. Otherwise it shows the bottom loader, makes this fragment the delegate again and
     * fetches with override false. isLoading is cleared right after the request is sent, not when
     * the response arrives.
     */
    @Override
    public void onLoadMore(String range) {
        if (loadingMoreAvailable) {
            infiniteScrollingLoader.setVisibility(View.VISIBLE);
            interviews.delegate = this;
            interviews.getInterviews(context, authKey, range, "one_way", whichFilter, interviewQueryLocal, false);
            endlessScroll.isLoading = false;
        }
    }

}
