/*
 * Shows a paged, searchable list or grid of interviews for a job seeker or an employer, loading
 * pages through an Interviews request object whose replies come back through the IInterviews
 * callbacks. Lifecycle order matters: onCreateView wires the views and the scroll listener,
 * onActivityCreated attaches the adapter and replays any load asked for too early, and onResume
 * reloads the first page. makeInterviewsApiCall clears and reloads, while EndlessScroll calls
 * onLoadMore to append further ranges. loadingMoreAvailable and a static 30-second timerOn window
 * carry state between these calls. Taps route by user type to an intro or questions screen; stale
 * requested or accepted rows are reloaded before they open.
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

public class InterviewsAllFragment extends Fragment implements IInterviews, IInterviewStatus, IEndlessScroll {
    private static final String TAG = InterviewsAllFragment.class.getSimpleName();
    private Context context;
    /**
     * Created by setTimestamp only when no 30-second window is already running.
     */
    CountDownTimer countDownTimer;
    /**
     * Status filter sent with every getInterviews request; swipe-to-refresh resets it to empty,
     * the same value as FILTER_ALL.
     */
    public String whichFilter = "";
    /**
     * Search text sent with each request; makeInterviewsApiCall copies it from the search field,
     * while load-more pages and the refresh in apiCallRefreshAdapter reuse the stored value.
     */
    public String interviewQueryLocal = "";
    public String interviewQueryGlobal = "";
    private String authKey;
    private String userType;
    private View rootView;
    /**
     * Tag of the inflated root view: "grid" selects the grid, and "list" or any other value
     * selects the list.
     */
    private String resourceType;
    /**
     * Static, so every instance of this fragment shares the 30-second freshness window.
     */
    private static boolean timerOn = false;
    /**
     * Static foreground flag, true between onStart and onStop; dialogs are shown only while it is
     * true.
     */
    private static boolean active = false;
    private GridView gridView;
    private ListView listView;
    private DebugOutput debugOutput = new DebugOutput();
    private static ImageLoaderConfiguration imageLoaderConfig;
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Drawable shown while an avatar loads, when its URI is empty or when loading fails;
     * initImageLoader chooses it by role.
     */
    public static int defaultAvatar;
    private EndlessScroll endlessScroll;
    private LinearLayout infiniteScrollingLoader;
    /**
     * First page requested on every full load and refresh; later pages come from EndlessScroll
     * through onLoadMore.
     */
    private String defaultRange = "0-50";
    private int rangeLength = 50; // this is the amount of results per retrieval
    /**
     * Static, and replaced with a new adapter by each onCreateView, so it holds the rows of the
     * instance created most recently.
     */
    public static InterviewsArrayAdapter interviewsAdapter;
    /**
     * A single request object whose delegate switches between this fragment and the refresh
     * callback in apiCallRefreshAdapter; every caller sets the delegate before it sends a request.
     */
    private Interviews interviews = new Interviews();
    private InterviewStatus interviewStatus = new InterviewStatus();
    private InterviewDelete interviewDelete = new InterviewDelete();
    private LinearLayout loadingContainer;
    private Boolean needToConfirmDelete;
    /**
     * Static copy of userType; initImageLoader reads it, so it must be set before that call.
     */
    public static String sUserType;
    private TextView interviewlistEmpty;
    LinearLayout noResultsFound;
    SearchView searchView;
    /**
     * Cleared when a reply reports fewer than rangeLength results; only makeInterviewsApiCall sets
     * it back to true.
     */
    private boolean loadingMoreAvailable = true;
    private SharedPreferences prefs;
    private static final String FILTER_ALL = "";
    private static final String FILTER_REQUESTED = "requested";
    private static final String FILTER_ACCEPTED = "accepted";
    private static final String FILTER_COMPLETED = "completed";
    private static final String FILTER_CANCELED = "canceled";
    private static final String FILTER_EXPIRED = "expired";
    /**
     * Kept in a field so onPause can dismiss it while it is showing.
     */
    private AlertDialog keyNotFoundDialog;
    /**
     * Set in onActivityCreated and onResume; until then makeInterviewsApiCall only records the
     * request in makeCallOnInit.
     */
    private boolean initialized = false;
    private boolean makeCallOnInit = false;

    /**
     * The arguments bundle is required, because getString is called on it without a null check.
     * The views and the scroll listener are set up here, but the adapter and listener are attached
     * to the list only later, in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        context = inflater.getContext();

        debugOutput.LogDebug(context, TAG, "onCreateView");

        Bundle bundle = getArguments();
        authKey = bundle.getString("authKey", null);
        userType = bundle.getString("userType", null);
        debugOutput.LogDebug(context, TAG, "authKey: " + (authKey != null ? "[set]" : "null"));
        debugOutput.LogDebug(context, TAG, "userType: " + userType);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        rootView = inflater.inflate(R.layout.fragment_interviews, container, false);

        // The search field belongs to the hosting activity's layout, not to this fragment's view,
        // so it is looked up on the activity and made visible.
        searchView = (SearchView) getActivity().findViewById(R.id.searchViewField);
        searchView.setVisibility(View.VISIBLE);
        loadingContainer = rootView.findViewById(R.id.loading_container);
        interviewlistEmpty = rootView.findViewById(R.id.interviewlistEmpty);
        noResultsFound = rootView.findViewById(R.id.noResultsFound);
        infiniteScrollingLoader = rootView.findViewById(R.id.infinite_scrolling_loader);
        resourceType = (String) rootView.getTag();
        // checkResourceType depends on resourceType, and turnOnEndlessScroll must run before
        // onActivityCreated attaches endlessScroll as the scroll listener.
        checkResourceType();
        turnOnEndlessScroll();
        interviewsAdapter = new InterviewsArrayAdapter(context, R.layout.interview_list_item, userType);
        // sUserType is set before initImageLoader because that method picks the default avatar
        // from it.
        sUserType = userType;
        initImageLoader(getActivity());
        return rootView;
    }

    /**
     * Clearing active keeps later dialogs from showing while the fragment is off screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * Runs checkResourceType again, which looks up the views once more and replaces their
     * listeners, then marks the fragment as in the foreground.
     */
    @Override
    public void onStart() {
        super.onStart();
        checkResourceType();
        active = true;
    }

    /**
     * A visible key-not-found dialog is closed when the fragment pauses; keyNotFound builds a new
     * one the next time the key is rejected.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (keyNotFoundDialog != null && keyNotFoundDialog.isShowing()) {
            keyNotFoundDialog.dismiss();
        }
    }

    /**
     * Every resume marks the fragment initialized and reloads the first page from scratch, which
     * also clears the adapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume called, initialized = true, makeInterviewsApiCall()");
        Log.v(TAG, "this: " + this.toString());
        initialized = true;
        makeInterviewsApiCall();
    }

    // Keeps timerOn set for 30 seconds after a load so the list is treated as fresh
    private void setTimestamp() {
        // While a window is already running, no new timer is made, so a load inside the window
        // does not extend it. Example: loads at 0 s and at 20 s leave timerOn true only until
        // about 30 s.
        if (!timerOn) {
            countDownTimer = new CountDownTimer(30000, 1000) {

                public void onTick(long millisUntilFinished) {
                    timerOn = true;
                }

                public void onFinish() {
                    timerOn = false;
                }
            };

            // Set before start so the window counts from this moment rather than from the first
            // tick.
            timerOn = true;
            countDownTimer.start();
        }
    }


    /**
     * Reloads the first page before a requested or accepted interview opens, using a one-off
     * delegate that compares the reported totalCount with the adapter's size before the reload. A
     * different count shows the list and a changed-list dialog; an equal count opens the row at
     * position. Example: with 50 rows shown, totalCount 50 and position 7 open row 7 of the new
     * list, while totalCount 51 only shows the dialog.
     */
    private void apiCallRefreshAdapter(final int position) {

        interviews.delegate = new IInterviews() {
            @Override
            public void getInterviewsCompleteArrayList(ArrayList<InterviewsModel> interviewsList, int totalCount, boolean clearAdapterFirst) {
                Log.d(TAG, "delegate getInterviewsCompleteArrayList apiCallRefreshAdapter");

                // The size is read before setData, because this request is sent with the clear
                // flag set and the new data replaces the old rows.
                int oldSize = interviewsAdapter.getValues().size();
                interviewsAdapter.setData(interviewsList, clearAdapterFirst);
                interviewsAdapter.notifyDataSetChanged();
                loadingContainer.setVisibility(View.GONE);
                manageEmptyView(interviewQueryLocal, interviewsList.size());
                if (totalCount > oldSize) {
                    debugOutput.LogDebug(context, TAG, getResources().getString(R.string.refresh_interviews_list));
                    // Show interview list so user can click next interview
                    if (resourceType.equalsIgnoreCase("list")) {
                        listView.setVisibility(View.VISIBLE);
                    } else if (resourceType.equalsIgnoreCase("grid")) {
                        gridView.setVisibility(View.VISIBLE);
                    }
                    showAlertDialog(getResources().getString(R.string.refresh_interviews_list_changed), getResources().getString(R.string.refresh_interviews_list));
                } else if (totalCount < oldSize) {
                    debugOutput.LogDebug(context, TAG, getResources().getString(R.string.refresh_interviews_list));
                    // Show interview list so user can click next interview
                    if (resourceType.equalsIgnoreCase("list")) {
                        listView.setVisibility(View.VISIBLE);
                    } else if (resourceType.equalsIgnoreCase("grid")) {
                        gridView.setVisibility(View.VISIBLE);
                    }
                    showAlertDialog(getResources().getString(R.string.refresh_interviews_list_changed), getResources().getString(R.string.refresh_interviews_list));
                } else if (totalCount == oldSize) {
                    if (position < totalCount) {
                        if (resourceType.equalsIgnoreCase("list")) {
                            listView.setVisibility(View.VISIBLE);
                        } else if (resourceType.equalsIgnoreCase("grid")) {
                            gridView.setVisibility(View.VISIBLE);
                        }
                        InterviewsModel interview = interviewsList.get(position); // Get next interview
                        startInterviewActivity(interview);
                    } else {
                        // When position is not below totalCount, the index wraps around the
                        // adapter's size; for example, position 5 with 5 rows opens row 0.
                        InterviewsModel interview = interviewsList.get(position % interviewsAdapter.getValues().size());
                        startInterviewActivity(interview);
                    }
                }
            }

            @Override
            public void getInterviewsCompleteModel(InterviewsModel interviewsModel) {
            }

            // A failed refresh hides the spinner and says so, and the list shows again.
            @Override
            public void getInterviewsFailed(InterviewsModel model, String interviewsError) {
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
                // Reuses the fragment's own handler for the toast and for hiding the loaders, then
                // shows the view that was hidden before the request.
                InterviewsAllFragment.this.getInterviewsNull();
                if (resourceType.equalsIgnoreCase("list")) {
                    listView.setVisibility(View.VISIBLE);
                } else if (resourceType.equalsIgnoreCase("grid")) {
                    gridView.setVisibility(View.VISIBLE);
                }
            }

        };
        // The view is hidden and the spinner shown while the refresh runs; the list, failure and
        // null callbacks above each hide the spinner again.
        interviewlistEmpty.setVisibility(View.GONE);
        if (resourceType.equalsIgnoreCase("list")) {
            listView.setVisibility(View.GONE);
        } else if (resourceType.equalsIgnoreCase("grid")) {
            gridView.setVisibility(View.GONE);
        }
        loadingContainer.setVisibility(View.VISIBLE);
        // Uses the stored query rather than reading the search field again.
        interviews.getInterviews(context, authKey, defaultRange, "", whichFilter, interviewQueryLocal, true);
    }

    /**
     * Full reload of the first page. It resets paging state, clears the adapter and sends the
     * request with the clear flag set. This fragment is made the delegate again, so replies reach
     * getInterviewsCompleteArrayList and the failure handlers here instead of the refresh
     * callback.
     */
    public void makeInterviewsApiCall() {
        Log.v(TAG, "makeInterviewsApiCall");
        Log.v(TAG, "this: " + this.toString());
        // Before the views are wired, the call is only deferred; onActivityCreated replays it
        // once.
        if (!initialized) {
            makeCallOnInit = true;
            Log.v(TAG, "!initialized makeCallOnInit=true returning");
            return;
        }
        loadingMoreAvailable = true;
        endlessScroll.isLoading = false;
        interviewlistEmpty.setVisibility(View.GONE);
        noResultsFound.setVisibility(View.GONE);
        interviewsAdapter.clear();
        loadingContainer.setVisibility(View.VISIBLE);
        // The query is read from the search field on every full reload, so text typed but not yet
        // submitted is applied too.
        interviewQueryLocal = searchView.getQuery().toString();
        interviews.delegate = this;
        Log.d(TAG, "interviewQueryLocal:" + interviewQueryLocal);
        interviews.getInterviews(context, authKey, defaultRange, "", whichFilter, interviewQueryLocal, true);
        // Starts the 30-second window during which a tap opens an interview without reloading the
        // list first.
        setTimestamp();
        endlessScroll.resetEndlessScroll();
        // The swipe indicator stops as soon as the request is sent, while the loading container
        // stays visible until a reply arrives.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Creates the scroll listener starting from defaultRange; it reports further ranges back
     * through onLoadMore.
     */
    private void turnOnEndlessScroll() {
        Log.d(TAG, "turn on endless scroll");
        endlessScroll = new EndlessScroll(defaultRange);
        endlessScroll.delegate = this;
    }

    /**
     * Within the 30-second window, any row opens directly. Outside it, only requested or accepted
     * rows go through apiCallRefreshAdapter first; rows with any other status open at once.
     */
    private void startJobseekerInterviewIntroActivity(int i) {
        InterviewsModel value = interviewsAdapter.getItem(i);
        String interviewStatusCheck = value.status;
        if (timerOn) {
            // If 30 seconds have not passed yet start next interview
            startInterviewActivity(value);
        } else if (interviewStatusCheck.equalsIgnoreCase(FILTER_REQUESTED) || interviewStatusCheck.equalsIgnoreCase(FILTER_ACCEPTED)) {
            // It has been > 30 seconds, refresh the list and check whether it changed
            apiCallRefreshAdapter(i);
        } else {
            // Interview status not requested nor accepted, start next interview.
            startInterviewActivity(value);
        }
    }

    /**
     * The checks run in order: live type, then the completed, canceled, expired and in_progress
     * statuses, each ending in a dialog. Only a job post status of published or active, compared
     * case-insensitively, opens the intro screen; any other status shows the deactivated-job
     * dialog. Example: a requested interview on an active job is first marked accepted, then its
     * screen opens.
     */
    private void startInterviewActivity(InterviewsModel value) {
        String interviewStatusCheck = value.status;
        String interviewTypeCheck = value.type;
        String jobStatus = value.job_post.status;
        if (interviewTypeCheck.equalsIgnoreCase("live")) {
            showAlertDialog(getResources().getString(R.string.dialog_message_interview_live), getResources().getString(R.string.dialog_message_interview_live_not_available));
        } else if (interviewStatusCheck.equalsIgnoreCase("completed")) {
            showAlertDialog(getResources().getString(R.string.dialog_message_interview) + interviewStatusCheck, getResources().getString(R.string.dialog_message_interview_completed));
        } else if (interviewStatusCheck.equalsIgnoreCase("canceled")) {
            showAlertDialog(getResources().getString(R.string.dialog_message_interview) + interviewStatusCheck, getResources().getString(R.string.dialog_message_interview_canceled));
        } else if (interviewStatusCheck.equalsIgnoreCase("expired")) {
            showAlertDialog(getResources().getString(R.string.dialog_message_interview) + interviewStatusCheck, getResources().getString(R.string.dialog_message_interview_expired));
        } else if (interviewStatusCheck.equalsIgnoreCase("in_progress")) {
            showAlertDialog(getResources().getString(R.string.dialog_message_interview_in_progress), getResources().getString(R.string.dialog_message_interview_in_progress_message));
        } else if ((jobStatus.equalsIgnoreCase("published") || jobStatus.equalsIgnoreCase("active"))) {
            if (interviewStatusCheck.equalsIgnoreCase("requested")) {
                setInterviewStatusAccepted(value.uuid);  // Update interview status so adapter list reflects accepted status
            }
            if (interviewTypeCheck.equalsIgnoreCase("live")) {
                showAlertDialog(getResources().getString(R.string.dialog_message_interview_live), getResources().getString(R.string.dialog_message_interview_live_not_available));
            } else {
                Intent i = new Intent(getActivity(), JobSeekerInterviewIntroActivity.class);
                i.putExtra("authKey", authKey);
                i.putExtra("interviewUuid", value.uuid);
                i.putExtra("companyUuid", value.company.uuid);
                i.putExtra("companyAvatar", value.company.avatar);
                i.putExtra("companyName", value.company.name);
                i.putExtra("positionName", value.job_post.title);
                if (value.job_post != null) {
                    // For both the intro and the outro, an empty string rather than a missing
                    // extra is passed when no video with sources exists, and the welcome video
                    // takes priority.
                    if (value.job_post.welcome_video != null && value.job_post.welcome_video.sources != null) {
                        i.putExtra("introVideoUrl", value.job_post.welcome_video.sources.mp4);
                    } else if (value.job_post.intro_video != null && value.job_post.intro_video.sources != null) {  // Fall back to the intro video
                        i.putExtra("introVideoUrl", value.job_post.intro_video.sources.mp4);
                    } else {
                        i.putExtra("introVideoUrl", "");
                    }
                    if (value.job_post.outro_video != null && value.job_post.outro_video.sources != null) {
                        i.putExtra("outroVideoUrl", value.job_post.outro_video.sources.mp4);
                    } else {
                        i.putExtra("outroVideoUrl", "");
                    }
                } else {
                    i.putExtra("introVideoUrl", "");
                    i.putExtra("outroVideoUrl", "");
                }
                startActivity(i);
            }
        } else {
            showAlertDialog(getResources().getString(R.string.dialog_message_interview_job_deactivated), getResources().getString(R.string.dialog_message_interview_job_deactivated_message));
        }
    }

    /**
     * Employers can open any row except live or in-progress interviews. Those rows open the
     * questions screen with the candidate's avatar, name, rating and timestamps as extras, and
     * completed_at is sent under both interviewCompleted and completedAt.
     */
    private void startEmployerInterviewIntroActivity(int i) {
        InterviewsModel value = interviewsAdapter.getItem(i);
        String interviewTypeCheck = value.type;
        String interviewStatusCheck = value.status;
        if (interviewTypeCheck.equalsIgnoreCase("live")) {
            showAlertDialog(getResources().getString(R.string.dialog_message_interview_live), getResources().getString(R.string.dialog_message_interview_live_not_available));
        } else if (interviewStatusCheck.equalsIgnoreCase("in_progress")) {
            showAlertDialog(getResources().getString(R.string.dialog_message_interview_in_progress), getResources().getString(R.string.dialog_message_interview_in_progress_message));
        } else {
            Intent intent = new Intent(getActivity(), CompanyViewQuestionsActivity.class);
            intent.putExtra("authKey", authKey);
            intent.putExtra("interviewUuid", value.uuid);
            intent.putExtra("userAvatar", value.assigned_to.avatar);
            intent.putExtra("userName", value.assigned_to.name);
            intent.putExtra("positionName", value.job_post.title);
            intent.putExtra("interviewCompleted", value.completed_at);
            intent.putExtra("interviewRating", value.rating);
            intent.putExtra("status", value.status);
            intent.putExtra("completedAt", value.completed_at);
            intent.putExtra("scheduledAt", value.scheduled_at);
            intent.putExtra("updatedAt", value.updated_at);

            startActivity(intent);
        }
    }

    /**
     * Nothing here acts on the outcome of the accept-status update, and the adapter is not changed
     * by it.
     */
    @Override
    public void setInterviewStatusComplete() {
    }

    @Override
    public void setInterviewStatusError() {
    }

    /**
     * Sends the status update for the given interview uuid; the replies arrive at the two empty
     * callbacks above.
     */
    private void setInterviewStatusAccepted(String interviewId) {
        interviewStatus.delegate = this;
        interviewStatus.setStatus(context, authKey, interviewId);
    }

    /**
     * Configures the shared ImageLoader singleton with memory and disc caching, an unlimited disc
     * cache in the app cache directory, and the role's default avatar for loading, empty and
     * failed images. sUserType must be non-null because equalsIgnoreCase is called on it;
     * job_seeker gets the company avatar and any other role gets the personal one.
     */
    public static void initImageLoader(Context context) {
        // Initialize ImageLoader with configuration.

        if (sUserType.equalsIgnoreCase("job_seeker")) {
            defaultAvatar = R.drawable.default_company_avatar;
        } else {
            defaultAvatar = R.drawable.default_avatar;
        }

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(defaultAvatar)
                .showImageForEmptyUri(defaultAvatar)
                .showImageOnFail(defaultAvatar)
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
     * Attaches the shared adapter and the endless-scroll listener to whichever view
     * checkResourceType found, then marks the fragment initialized and runs any load requested
     * earlier.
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
        } else {
            // the default adapter is the interview list
            listView.setAdapter(interviewsAdapter);
            listView.setOnScrollListener(endlessScroll);
        }
        initialized = true;
        Log.v(TAG, "initialized = true");
        if (makeCallOnInit) {
            makeCallOnInit = false;
            makeInterviewsApiCall();
        }
    }

    /**
     * Builds the dialog first but shows it only while the fragment is in the foreground and its
     * activity exists and is not finishing; otherwise the message is dropped, not queued. The OK
     * button does nothing beyond closing the dialog.
     */
    private void showAlertDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_positive, (dialog, which) -> {});
        if ((!active) || getActivity() == null || getActivity().isFinishing()) {
            // do not show if it's not in the foreground
            return;
        }
        builder.show();
    }

    /*
     * Sets up the swipe refresh and the grid or list view depending on the layout's resource type
     */
    private void checkResourceType() {
        // Lookup the swipe container view
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        // Setup refresh listener which triggers new data loading

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe-to-refresh clears the query and the filter both here and on the host,
                // which must be a DrawerActivity for the cast to work. It then empties the search
                // field without submitting it, so the reload reads an empty query.
                interviewQueryLocal = ""; //reset to standard so result comes back correctly
                whichFilter = "";
                ((DrawerActivity) Objects.requireNonNull(getActivity())).interviewQueryLocal = "";
                ((DrawerActivity) Objects.requireNonNull(getActivity())).whichFilter = "";
                searchView.setQuery("", false);
                makeInterviewsApiCall();          // This is the function to call if a user swipes up
            }
        });

        // Each branch looks up only its own view, so the other view field stays null. Both click
        // handlers route by userType: job_seeker goes to the job seeker path and any other value
        // to the employer path.
        if (resourceType.equalsIgnoreCase("grid")) {
            // both the job seeker layout and the company layout use this code
            gridView = rootView.findViewById(R.id.interviewListGrid);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {

                    if (userType.equalsIgnoreCase("job_seeker")) {
                        startJobseekerInterviewIntroActivity(position);
                    } else {
                        startEmployerInterviewIntroActivity(position);
                    }
                }
            });
        } else if (resourceType.equalsIgnoreCase("list")) {
            // both the job seeker layout and the company layout use this code
            listView = rootView.findViewById(R.id.interviewlist);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {

                    if (userType.equalsIgnoreCase("job_seeker")) {
                        startJobseekerInterviewIntroActivity(position);
                    } else {
                        startEmployerInterviewIntroActivity(position);
                    }
                }
            });
        } else {    // Interview List is the default
            // both the job seeker layout and the company layout use this code
            listView = rootView.findViewById(R.id.interviewlist);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {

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
     * Chooses between the no-results panel, shown for an empty result with a search query, and the
     * empty-list text, shown for an empty result without one; any rows hide both. Example: query
     * "x" with 0 rows shows no-results, while an empty query with 0 rows shows the empty-list
     * text.
     */
    private void manageEmptyView(String interviewQuery, int size) {
        LinearLayout noResultsFound = rootView.findViewById(R.id.noResultsFound);
        TextView interviewlistEmpty = rootView.findViewById(R.id.interviewlistEmpty);

        Log.d(TAG, "interviewQuery: [" + interviewQuery + "]");
        if (!interviewQuery.equals("") && size == 0) {
            noResultsFound.setVisibility(View.VISIBLE);
            interviewlistEmpty.setVisibility(View.GONE);
        } else if (interviewQuery.equals("") && size == 0) {
            noResultsFound.setVisibility(View.GONE);
            interviewlistEmpty.setVisibility(View.VISIBLE);
        } else if (size != 0) {
            noResultsFound.setVisibility(View.GONE);
            interviewlistEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "destroy");
    }

    /**
     * Handles replies to both full loads and load-more pages. Paging stops when the reported
     * totalCount is below rangeLength: with pages of 50, totalCount 30 clears
     * loadingMoreAvailable, while totalCount 120 leaves it set.
     */
    @Override
    public void getInterviewsCompleteArrayList(ArrayList<InterviewsModel> interviewsList, int totalCount, boolean clearAdapterFirst) {
        Log.d(TAG, "delegate getInterviewsCompleteArrayList");
        searchView.clearFocus();
        if (totalCount < rangeLength) {
            loadingMoreAvailable = false;
        }
        interviewsAdapter.setData(interviewsList, clearAdapterFirst);
        // The rows now listed, so an empty further page leaves the list as it is.
        manageEmptyView(interviewQueryLocal, interviewsAdapter.getCount());
        loadingContainer.setVisibility(View.GONE);
        infiniteScrollingLoader.setVisibility(View.GONE);
    }

    @Override
    public void getInterviewsCompleteModel(InterviewsModel interviewsModel) {
    }


    /**
     * Reached both from the OK button of the key-not-found dialog and from any other load failure.
     */
    private void startLogout() {

        if (!Maintenance.inMaintenance) {
            Intent intent = new Intent(context, LogoutActivity.class);
            this.startActivity(intent);
        } //only if we aren't trying to redirect to maintenance
    }

    /**
     * Builds a non-cancelable error dialog whose only exit is OK, which leads to startLogout;
     * plain TextViews with fixed padding serve as the title and message. The dialog is stored even
     * when it is not shown, so onPause can check it.
     */
    private void keyNotFound() {
        TextView title = new TextView(getActivity());
        title.setText(getResources().getString(R.string.error));
        title.setPadding(40, 40, 40, 40);
        title.setGravity(Gravity.LEFT);
        AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());

        TextView msg = new TextView(getActivity());
        msg.setText(getResources().getString(R.string.key_not_found));
        msg.setPadding(40, 20, 40, 20);
        msg.setGravity(Gravity.LEFT);
        alertbox.setView(msg)
                // Set some text
                .setCancelable(false)
                .setCustomTitle((title)) // Set the title view
                // Set an OK button to handle event
                .setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startLogout();
                    }
                });
        keyNotFoundDialog = alertbox.create();

        if (active && getActivity() != null && !getActivity().isFinishing()) {
            // show it
            keyNotFoundDialog.show();
        }
    }

    /**
     * An error text containing key_not_found shows a dialog when the fragment is in the foreground
     * and is only logged otherwise; every other failure logs out straight away. Any exception is
     * swallowed, and the finally block hides both loaders in all cases.
     */
    @Override
    public void getInterviewsFailed(InterviewsModel model, String interviewsError) {

        try {
            debugOutput.LogDebug(getActivity(), TAG, "interviewsFailed!");
            if (interviewsError.contains("key_not_found")) {
                if (active) {
                    keyNotFound();
                } else {
                    // the fragment is not in the foreground, so no dialog is shown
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
     * Called when a load returns no data. If building the toast throws, for example when the
     * fragment has no activity, the toast is skipped, but both loaders are still hidden.
     */
    @Override
    public void getInterviewsNull() {

        try {
            Toast.makeText(getActivity(),
                    getActivity().getResources().getString(R.string.no_data_connection),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        } finally {
            loadingContainer.setVisibility(View.GONE);
            infiniteScrollingLoader.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the range that EndlessScroll supplies and appends it with the clear flag off, but
     * only while loadingMoreAvailable is set; otherwise nothing happens. The footer loader shows
     * until a reply hides it, and isLoading is cleared as soon as the request is sent.
     */
    @Override
    public void onLoadMore(String range) {
        if (loadingMoreAvailable) {
            infiniteScrollingLoader.setVisibility(View.VISIBLE);
            interviews.delegate = this;
            interviews.getInterviews(context, authKey, range, "", whichFilter, interviewQueryLocal, false); //append list
            endlessScroll.isLoading = false;
        }
    }
}
