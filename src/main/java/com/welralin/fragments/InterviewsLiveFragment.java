/*
 * Shows the current user's live interviews as a paged list or grid, loading them through the
 * Interviews client with this fragment as its delegate. The root view's tag picks grid or list:
 * checkResourceType finds that view and wires taps and pull-to-refresh, and onActivityCreated
 * attaches the adapter and endless-scroll listener, then marks the fragment initialized so an
 * earlier reload request can run. Pages come back through getInterviewsCompleteArrayList, which
 * fills the adapter and picks the empty view, while onLoadMore asks for further ranges. A job
 * seeker's tap on a requested or accepted row may first refetch the list through a one-off
 * delegate, and every dialog is shown only while the static active flag is set.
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
import com.welralin.common.swipetodismiss.SwipeDismissGridViewTouchListener;
import com.welralin.common.swipetodismiss.SwipeDismissListViewTouchListener;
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

public class InterviewsLiveFragment extends Fragment implements IInterviews, IInterviewStatus, IEndlessScroll {

    private static final String TAG = InterviewsLiveFragment.class.getSimpleName();

    /**
     * Status words; startInterviewActivity compares a row's status with the completed, canceled,
     * expired and requested ones, ignoring case.
     */
    private static final String FILTER_ALL = "";
    private static final String FILTER_EXPIRED = "expired";
    private static final String FILTER_ACCEPTED = "accepted";
    private static final String FILTER_REQUESTED = "requested";
    private static final String FILTER_COMPLETED = "completed";
    private static final String FILTER_CANCELED = "canceled";
    /**
     * Process-wide loader whose configuration is set up by the static initImageLoader.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    private static ImageLoaderConfiguration imageLoaderConfig;
    /**
     * True while the 30-second countdown from setTimestamp runs; being static, it is shared by
     * every instance of this fragment.
     */
    private static boolean timerOn = false;
    /**
     * Set in onStart and cleared in onStop; keyNotFound, showAlertDialog, confirmDeleteInterview
     * and getInterviewsFailed check it before showing anything.
     */
    private static boolean active;
    CountDownTimer countDownTimer;
    private String authKey;
    private String defaultRange;
    private String resourceType;
    private String userType;
    /**
     * Static copy of userType so the static initImageLoader can pick a placeholder; onCreateView
     * sets it just before calling that method.
     */
    public static String sUserType;
    private Context context;
    private View rootView;
    private InterviewsArrayAdapter interviewsAdapter;
    private LinearLayout loadingContainer, noResultsFound, infiniteScrollingLoader;
    private TextView interviewlistEmpty;
    /**
     * Cleared once a page reports fewer than rangeLength results, which stops onLoadMore; a full
     * reload sets it back.
     */
    private boolean loadingMoreAvailable;
    /**
     * Matches the size of defaultRange "0-50".
     */
    private int rangeLength;
    private SharedPreferences prefs;
    private Boolean needToConfirmDelete;
    private DebugOutput debugOutput;
    private Interviews interviews;
    private InterviewStatus interviewStatus;
    private InterviewDelete interviewDelete;
    private GridView gridView;
    private ListView listView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Search text sent with the last full reload; load-more and the refetch before opening a row
     * reuse it so pages stay on the same query.
     */
    public String interviewQueryLocal = "";
    public String interviewQueryGlobal = "";
    SearchView searchView;
    /**
     * Status filter sent with every request; pull-to-refresh empties it.
     */
    public String whichFilter;
    private EndlessScroll endlessScroll;
    /**
     * Set at the end of onActivityCreated, once the adapter is attached to a view; before that,
     * makeInterviewsApiCall only sets makeCallOnInit.
     */
    private boolean initialized;
    private boolean makeCallOnInit;
    public static int defaultAvatar;
    /**
     * Kept so onPause can dismiss it.
     */
    private AlertDialog keyNotFoundDialog;

    /**
     * Sets the first page to "0-50" and creates one client each for listing, status change and
     * delete, reused for the fragment's life.
     */
    public InterviewsLiveFragment() {
        this.defaultRange = "0-50";
        this.rangeLength = 50;
        this.loadingMoreAvailable = true;
        this.debugOutput = new DebugOutput();
        this.interviews = new Interviews();
        this.interviewStatus = new InterviewStatus();
        this.interviewDelete = new InterviewDelete();
        this.initialized = false;
        this.makeCallOnInit = false;
    }

    /**
     * Reads authKey and userType from the arguments and takes the SearchView from the host
     * activity's layout rather than this fragment's.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        context = inflater.getContext();
        debugOutput.LogDebug(context, TAG, "onCreateView");

        Bundle bundle = getArguments();

        authKey = bundle.getString("authKey", null);
        userType = bundle.getString("userType", null);

        debugOutput.LogDebug(context, TAG, "authKey set: " + (authKey != null));
        debugOutput.LogDebug(context, TAG, "userType: " + userType);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        rootView = inflater.inflate(R.layout.fragment_interviews, container, false);

        searchView = (SearchView) getActivity().findViewById(R.id.searchViewField);
        searchView.setVisibility(View.VISIBLE);

        loadingContainer = rootView.findViewById(R.id.loading_container);
        interviewlistEmpty = rootView.findViewById(R.id.interviewlistEmpty);
        noResultsFound = rootView.findViewById(R.id.noResultsFound);
        infiniteScrollingLoader = rootView.findViewById(R.id.infinite_scrolling_loader);


        // The inflated layout's tag holds "grid" or "list"; it must be read before
        // checkResourceType, which branches on it.
        resourceType = (String) rootView.getTag();

        checkResourceType();

        // The scroll listener exists from here on, but it is attached to the view only in
        // onActivityCreated.
        turnOnEndlessScroll();

        interviewsAdapter = new InterviewsArrayAdapter(context, R.layout.interview_list_item, userType);

        // Must come before initImageLoader, which reads sUserType to choose the placeholder.
        sUserType = userType;

        initImageLoader(getActivity());

        return rootView;

    }

    /**
     * Dismissing here keeps the non-cancelable key-not-found dialog from staying up while the
     * fragment is paused.
     */
    @Override
    public void onPause(){
        super.onPause();

        if (keyNotFoundDialog != null && keyNotFoundDialog.isShowing()) {
            keyNotFoundDialog.dismiss();
        }
    }

    @Override
    public void onStop(){
        super.onStop();

        active = false;
    }

    /**
     * checkResourceType runs again on every start, so the view lookup, the tap listeners and the
     * refresh listener are set afresh each time.
     */
    @Override
    public void onStart(){
        super.onStart();
        checkResourceType();
        active = true;
    }

    /**
     * Every resume triggers a full reload; if this runs before onActivityCreated, the reload is
     * only queued through makeCallOnInit.
     */
    @Override
    public void onResume(){
        super.onResume();
        Log.d(TAG, "onResume called");
        if (endlessScroll == null) {
            turnOnEndlessScroll();
        }
        makeInterviewsApiCall();
    }
    /**
     * Full reload: resets paging, empties the adapter, hides both empty views, shows the spinner
     * and requests the first range with fresh set to true, using the search field's current text
     * as the query.
     */
    public void makeInterviewsApiCall() {
        if (!initialized) {
            makeCallOnInit = true;
        } else {
            loadingMoreAvailable = true;
            endlessScroll.isLoading = false;
            interviewsAdapter.clear();
            interviewlistEmpty.setVisibility(View.GONE);
            noResultsFound.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.VISIBLE);
            interviewQueryLocal = searchView.getQuery().toString();
            // apiCallRefreshAdapter may have left its one-off delegate installed, so results are
            // routed back to this fragment before requesting.
            interviews.delegate = this;
            Log.d(TAG, "interviewQueryLocal:" + interviewQueryLocal );
            interviews.getInterviews(context, authKey, defaultRange, "live", whichFilter, interviewQueryLocal, true);
            // Opens the 30-second window in which job-seeker taps open a row without refetching
            // first.
            setTimestamp();
            endlessScroll.resetEndlessScroll();
            // The reload is already under way with its own spinner, so the pull-to-refresh
            // indicator is stopped at once.
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

        }
    }
    /**
     * Starts paging at defaultRange and makes this fragment receive onLoadMore with each next
     * range.
     */
    private void turnOnEndlessScroll() {
        Log.d(TAG, "turn on endless scroll");
        endlessScroll = new EndlessScroll(defaultRange);
        endlessScroll.delegate = this;
    }

    /**
     * Sends only the request; callers remove the row from the adapter themselves, without waiting
     * for a reply.
     */
    private void deleteInterview(String uuid) {
        interviewDelete.deleteInterview(context, authKey, uuid);
    }

    /**
     * Yes deletes the interview and removes the row at position; No only calls
     * notifyDataSetChanged so the swiped row is drawn again.
     */
    private void confirmDeleteInterview(final String uuid, final int position) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {

                    case DialogInterface.BUTTON_POSITIVE:
                        deleteInterview(uuid);
                        interviewsAdapter.remove(interviewsAdapter.getItem(position));
                        interviewsAdapter.notifyDataSetChanged();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        interviewsAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        break;
                }
            }
        };


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete_interview_title);


        // Rows that are not completed get a warning message, one for job seekers and another for
        // other users; completed rows get the title alone.
        if(!interviewsAdapter.getItem(position).status.equalsIgnoreCase("completed")){
            if (userType.equalsIgnoreCase("job_seeker")) {
                if (!active) {
                    debugOutput.LogDebug(context, TAG, "Activity does not running! ");
                } else {
                    builder.setMessage(R.string.delete_interview_incomplete_jobseeker)
                            .setPositiveButton(R.string.dialog_yes, dialogClickListener)
                            .setNegativeButton(R.string.dialog_no, dialogClickListener)
                            .show();
                }
            } else {
                if (!active) {
                    debugOutput.LogDebug(context, TAG, "Activity does not running! ");
                } else {
                    builder.setMessage(R.string.delete_interview_incomplete_company)
                            .setPositiveButton(R.string.dialog_yes, dialogClickListener)
                            .setNegativeButton(R.string.dialog_no, dialogClickListener)
                            .show();
                }
            }
        } else {
            if (!active) {
                debugOutput.LogDebug(context, TAG, "Activity does not running!");
            } else {
                builder.setPositiveButton(R.string.dialog_yes, dialogClickListener)
                        .setNegativeButton(R.string.dialog_no, dialogClickListener)
                        .show();
            }
        }
    }

    /**
     * Tapping is not involved here; a swipe removes rows, asking first when the
     * "delete_list_item_confirm" preference (default true) is on.
     */
    private void setupSwipeToDismissGridView() {
        SwipeDismissGridViewTouchListener touchListener = new SwipeDismissGridViewTouchListener(
                gridView,
                new SwipeDismissGridViewTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(int position) {
                        return true;
                    }

                    @Override
                    public void onDismiss(GridView gridView, int[] reverseSortedPositions) {
                        // Positions arrive highest first, so removing one row does not shift the
                        // index of the next one in this loop.
                        for (final int position : reverseSortedPositions) {
                            final InterviewsModel interviewsModel = interviewsAdapter.getItem(position);
                            needToConfirmDelete = prefs.getBoolean("delete_list_item_confirm", true);
                            if (needToConfirmDelete) {
                                confirmDeleteInterview(interviewsModel.uuid, position);
                            } else {
                                deleteInterview(interviewsModel.uuid);
                                interviewsAdapter.remove(interviewsAdapter.getItem(position));
                                interviewsAdapter.notifyDataSetChanged();
                            }
                        }
                    } //onDismiss
                } //SwipeDismissGridViewTouchListener
        );
        gridView.setOnTouchListener(touchListener);
        // A view holds one scroll listener, so this replaces whatever scroll listener was set on
        // the grid before it.
        gridView.setOnScrollListener(touchListener.makeScrollListener());
    }

    /**
     * Same swipe-to-delete flow as the grid version, applied to the list.
     */
    private void setupSwipeToDismissListView() {
        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
                listView,
                new SwipeDismissListViewTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(int position) {
                        return true;
                    }

                    @Override
                    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                        for (final int position : reverseSortedPositions) {
                            final InterviewsModel interviewsModel = interviewsAdapter.getItem(position);
                            needToConfirmDelete = prefs.getBoolean("delete_list_item_confirm", true);
                            if (needToConfirmDelete) {
                                confirmDeleteInterview(interviewsModel.uuid, position);
                            } else {
                                deleteInterview(interviewsModel.uuid);
                                interviewsAdapter.remove(interviewsAdapter.getItem(position));
                                interviewsAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                });
        listView.setOnTouchListener(touchListener);
        listView.setOnScrollListener(touchListener.makeScrollListener());
    }

    /**
     * Example: an "Accepted" row tapped with the timer off goes to apiCallRefreshAdapter, while a
     * "completed" row goes straight to startInterviewActivity, which then shows the completed
     * dialog.
     */
    private void startJobseekerInterviewIntroActivity(int position) {

        final InterviewsModel interviewsModel = interviewsAdapter.getItem(position);
        final String status = interviewsModel.status;

        // Requested or accepted interviews are refreshed first unless the timer is still running.
        if (timerOn){
            startInterviewActivity(interviewsModel);
        } else if (status.equalsIgnoreCase("requested") || status.equalsIgnoreCase("accepted")) {
            apiCallRefreshAdapter(position);
        } else {
            startInterviewActivity(interviewsModel);
        }
    } //startJobseekerInterviewIntroActivity()

    /**
     * Live-type and in_progress rows only show a dialog; any other row opens
     * CompanyViewQuestionsActivity with the candidate, post and date fields as extras.
     */
    private void startEmployerInterviewIntroActivity(int position) {

        InterviewsModel interviewsModel = interviewsAdapter.getItem(position);
        String type = interviewsModel.type;
        String status = interviewsModel.status;

        if (type.equalsIgnoreCase("live")) {
            showAlertDialog(
                    getResources().getString(R.string.dialog_message_interview_live),
                    getResources().getString(R.string.dialog_message_interview_live_not_available)
            );
        } else if (status.equalsIgnoreCase("in_progress")) {
            showAlertDialog(
                    getResources().getString(R.string.dialog_message_interview_in_progress),
                    getResources().getString(R.string.dialog_message_interview_in_progress_message)
            );
        } else {
            Intent interviewIntent = new Intent(getActivity(), CompanyViewQuestionsActivity.class);
            interviewIntent.putExtra("authKey", authKey);
            interviewIntent.putExtra("interviewUuid", interviewsModel.uuid);
            interviewIntent.putExtra("userAvatar", interviewsModel.assigned_to.avatar);
            interviewIntent.putExtra("userName", interviewsModel.assigned_to.name);
            interviewIntent.putExtra("positionName", interviewsModel.job_post.title);
            // completed_at is passed twice, under interviewCompleted and under completedAt.
            interviewIntent.putExtra("interviewCompleted", interviewsModel.completed_at);
            interviewIntent.putExtra("interviewRating", interviewsModel.rating);
            interviewIntent.putExtra("status", interviewsModel.status);
            interviewIntent.putExtra("completedAt", interviewsModel.completed_at);
            interviewIntent.putExtra("scheduledAt", interviewsModel.scheduled_at);
            interviewIntent.putExtra("updatedAt", interviewsModel.updated_at);
            startActivity(interviewIntent);
        }

    } //startEmployerInterviewIntroActivity()

    /**
     * Sends the status change with this fragment as delegate; setInterviewStatusComplete and
     * setInterviewStatusError have empty bodies, so the reply does not change the screen.
     */
    private void setInterviewStatusAccepted(String interviewUuid) {
        interviewStatus.delegate = this;
        interviewStatus.setStatus(context, authKey, interviewUuid);
    }

    /**
     * Users of type job_seeker get the company placeholder and all others the personal one; it
     * stands in while loading, for an empty URI and on failure, with an unlimited disk cache in
     * the app's cache directory.
     */
    public static void initImageLoader(Context context) {

        if (sUserType.equalsIgnoreCase("job_seeker")) {
            defaultAvatar = R.drawable.default_company_avatar;
        } else {
            defaultAvatar = R.drawable.default_avatar;
        }

        DisplayImageOptions options = new DisplayImageOptions.Builder()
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
                .defaultDisplayImageOptions(options)
                .build();

        ImageLoader.getInstance().init(imageLoaderConfig);

    } //initImageLoader()

    /**
     * Attaches the adapter and endless scroll to whichever view checkResourceType found; any tag
     * other than "grid" uses the list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        debugOutput.LogDebug(context, TAG, "onActivityCreated");

        if(resourceType.equalsIgnoreCase("grid")) {
            gridView.setAdapter(interviewsAdapter);
            gridView.setOnScrollListener(endlessScroll);
        } else if (resourceType.equalsIgnoreCase("list")) {
            listView.setAdapter(interviewsAdapter);
            listView.setOnScrollListener(endlessScroll);
        } else {
            listView.setAdapter(interviewsAdapter);
            listView.setOnScrollListener(endlessScroll);
        }
        // Marks the fragment ready and, if a reload was asked for earlier, runs it here once and
        // clears the request.
        initialized = true;
        if (makeCallOnInit) {
            makeCallOnInit = false;
            makeInterviewsApiCall();
        }


    } //onActivityCreated()

    /**
     * For a requested or accepted row, removes tap handling from the whole grid, or from the list
     * when no grid was found; checkResourceType sets it again on the next start.
     */
    private void disableAdapterClick(int adapterPosition) {
        String status = ((InterviewsModel)interviewsAdapter.getItem(adapterPosition)).status;
        if (status.equalsIgnoreCase("requested") || status.equalsIgnoreCase("accepted")) {
            if (gridView != null) {
                gridView.setOnItemClickListener(null);
            } else {
                listView.setOnItemClickListener(null);
            }
        }
    }

    /**
     * Checks in order and the first match wins: live type, completed, canceled, expired,
     * in_progress, then a job post that is neither published nor active. For example, status
     * "requested" on a "published" post that is not live marks the interview accepted and opens
     * JobSeekerInterviewIntroActivity.
     */
    private void startInterviewActivity(InterviewsModel interviewsModel) {

        String status;
        String type = interviewsModel.type;
        status = interviewsModel.status;
        String jobPostState = interviewsModel.job_post.status;
        if (type.equalsIgnoreCase("live")) {
            showAlertDialog(
                    getResources().getString(R.string.dialog_message_interview_live),
                    getResources().getString(R.string.dialog_message_interview_live_not_available)
            );
        } else if (status.equalsIgnoreCase(FILTER_COMPLETED)) {
            // The title joins the fixed prefix with the row's status as received, in its original
            // case.
            showAlertDialog(
                    getResources().getString(R.string.dialog_message_interview) + status,
                    getResources().getString(R.string.dialog_message_interview_completed)
            );
        } else if (status.equalsIgnoreCase(FILTER_CANCELED)) {
            showAlertDialog(
                    getResources().getString(R.string.dialog_message_interview) + status,
                    getResources().getString(R.string.dialog_message_interview_canceled)
            );
        } else if (status.equalsIgnoreCase(FILTER_EXPIRED)) {
            showAlertDialog(
                    getResources().getString(R.string.dialog_message_interview) + status,
                    getResources().getString(R.string.dialog_message_interview_expired)
            );
        } else if (status.equalsIgnoreCase("in_progress")) {
            showAlertDialog(
                    getResources().getString(R.string.dialog_message_interview_in_progress),
                    getResources().getString(R.string.dialog_message_interview_in_progress_message)
            );
        } else if (!jobPostState.equalsIgnoreCase("published") && !jobPostState.equalsIgnoreCase("active")) {
            showAlertDialog(
                    getResources().getString(R.string.dialog_message_interview_job_deactivated),
                    getResources().getString(R.string.dialog_message_interview_job_deactivated_message)
            );
        } else {
            // The accept request is sent before the activity starts, without waiting for its
            // reply.
            if (status.equalsIgnoreCase(FILTER_REQUESTED)) {
                setInterviewStatusAccepted(interviewsModel.uuid);
            }

            if (type.equalsIgnoreCase("live")) {

                showAlertDialog(
                        getResources().getString(R.string.dialog_message_interview_live),
                        getResources().getString(R.string.dialog_message_interview_live_not_available)
                );

            } else {
                Intent interviewIntent = new Intent(getActivity(), JobSeekerInterviewIntroActivity.class);
                interviewIntent.putExtra("authKey", authKey);
                interviewIntent.putExtra("interviewUuid", interviewsModel.uuid);
                interviewIntent.putExtra("companyUuid", interviewsModel.company.uuid);
                interviewIntent.putExtra("companyAvatar", interviewsModel.company.avatar);
                interviewIntent.putExtra("companyName", interviewsModel.company.name);
                interviewIntent.putExtra("positionName", interviewsModel.job_post.title);
                // introVideoUrl is passed as the welcome video's mp4 source only when the post has
                // a video with sources; otherwise the extra is not set on this path.
                if (interviewsModel.job_post != null) {
                    if (interviewsModel.job_post.welcome_video != null && interviewsModel.job_post.welcome_video.sources != null)
                        interviewIntent.putExtra("introVideoUrl", interviewsModel.job_post.welcome_video.sources.mp4);
                } else {
                    interviewIntent.putExtra("introVideoUrl", "");
                }
                startActivity(interviewIntent);
            }
        }
    }

    /**
     * Starts one 30-second countdown that ticks each second; the guard allows only one at a time.
     * Example: a reload at 0s and a tap at 10s open the row directly, while a tap at 40s refetches
     * first.
     */
    private void setTimestamp() {
        if (!timerOn) {
            countDownTimer = new CountDownTimer(30000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    timerOn = true;
                }

                @Override
                public void onFinish() {
                    debugOutput.LogDebug(context, TAG, "timestamp stopped ");
                    timerOn = false;
                }

            }.start();
            // Set right away, since the first onTick callback may not have run by the next tap.
            timerOn = true;
        }
    }


    /**
     * Hides the list, shows the spinner and refetches the first range with the current query and
     * filter through a one-off delegate. If the new total differs from the rows shown before, it
     * shows the list with a "list changed" dialog so the user taps again; if it is equal, it opens
     * the tapped row from the fresh data.
     */
    private void apiCallRefreshAdapter(final int position) {

        interviews.delegate = new IInterviews() {

            @Override
            public void getInterviewsCompleteArrayList(ArrayList<InterviewsModel> interviewArrayList, int newTotal, boolean fresh) {
                // Read before setData replaces the rows, so it holds the count the user saw when
                // tapping. Example: 12 rows with newTotal 13 gives the dialog; 12 with 12 opens
                // the row.
                int currentTotal = interviewsAdapter.getValues().size();


                interviewsAdapter.setData(interviewArrayList, fresh);
                interviewsAdapter.notifyDataSetChanged();
                loadingContainer.setVisibility(View.GONE);

                manageEmptyView(interviewQueryLocal, interviewArrayList.size());

                if (newTotal > currentTotal) {
                    debugOutput.LogDebug(context, TAG, getResources().getString(R.string.refresh_interviews_list));
                    if (resourceType.equalsIgnoreCase("list")) {
                        listView.setVisibility(View.VISIBLE);
                    } else if (resourceType.equalsIgnoreCase("grid")){
                        gridView.setVisibility(View.VISIBLE);
                    }
                    showAlertDialog(
                            getResources().getString(R.string.refresh_interviews_list_changed),
                            getResources().getString(R.string.refresh_interviews_list)
                    );
                } else if (newTotal < currentTotal) {
                    debugOutput.LogDebug(context, TAG, getResources().getString(R.string.refresh_interviews_list));
                    if (resourceType.equalsIgnoreCase("list")) {
                        listView.setVisibility(View.VISIBLE);
                    } else if (resourceType.equalsIgnoreCase("grid")){
                        gridView.setVisibility(View.VISIBLE);
                    }
                    showAlertDialog(
                            getResources().getString(R.string.refresh_interviews_list_changed),
                            getResources().getString(R.string.refresh_interviews_list)
                    );
                } else if (newTotal == currentTotal) {
                    if (position < newTotal) {
                        if (resourceType.equalsIgnoreCase("list")) {
                            listView.setVisibility(View.VISIBLE);
                        } else if (resourceType.equalsIgnoreCase("grid")){
                            gridView.setVisibility(View.VISIBLE);
                        }
                        InterviewsModel interviewsModel = interviewArrayList.get(position);
                        startInterviewActivity(interviewsModel);
                    } else {
                        // Used when the tapped position is not below newTotal; the position is
                        // taken modulo the row count after setData, so position 12 with 10 rows
                        // opens index 2.
                        int wrappedPosition = position % interviewsAdapter.getValues().size();
                        InterviewsModel interviewsModel = interviewArrayList.get(wrappedPosition);
                        startInterviewActivity(interviewsModel);
                    }
                }
            }

            @Override
            public void getInterviewsCompleteModel(InterviewsModel interviewsModel) {

            }

            // A failed refresh hides the spinner and says so, and the list shows again.
            @Override
            public void getInterviewsNull() {
                InterviewsLiveFragment.this.getInterviewsNull();
                if (resourceType.equalsIgnoreCase("list")) {
                    listView.setVisibility(View.VISIBLE);
                } else if (resourceType.equalsIgnoreCase("grid")) {
                    gridView.setVisibility(View.VISIBLE);
                }
            }

            // Unlike the fragment's own failure handler, this one only toasts and shows the list
            // again; it does not log out or show the key dialog.
            @Override
            public void getInterviewsFailed(InterviewsModel interviewsModel, String reason) {
                loadingContainer.setVisibility(View.GONE);
                Toast.makeText(context, R.string.whoopsie, Toast.LENGTH_SHORT).show();
                if (resourceType.equalsIgnoreCase("list")) {
                    listView.setVisibility(View.VISIBLE);
                } else if (resourceType.equalsIgnoreCase("grid")) {
                    gridView.setVisibility(View.VISIBLE);
                }
            }
        };

        interviewlistEmpty.setVisibility(View.GONE);

        if (resourceType.equalsIgnoreCase("list")) {
            listView.setVisibility(View.GONE);
        } else if (resourceType.equalsIgnoreCase("grid")){
            gridView.setVisibility(View.GONE);
        }
        loadingContainer.setVisibility(View.VISIBLE);
        // This one-off delegate stays installed until makeInterviewsApiCall or onLoadMore sets
        // this fragment back as the delegate.
        interviews.getInterviews(context, authKey, defaultRange, "live", whichFilter, interviewQueryLocal, true);

    }

    /**
     * Also installs the pull-to-refresh listener, which clears the query and filter both here and
     * on the host, which must be a DrawerActivity, empties the search field and runs a full
     * reload.
     */
    private void checkResourceType() {
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                interviewQueryLocal = "";
                whichFilter = "";
                ((DrawerActivity) Objects.requireNonNull(getActivity())).interviewQueryLocal = "";
                ((DrawerActivity) Objects.requireNonNull(getActivity())).whichFilter = "";
                searchView.setQuery("", false);
                makeInterviewsApiCall();
            }
        });
        // All three branches route a tap the same way, by userType: job_seeker or any other user;
        // "list" and unknown tags both use the interviewlist view.
        if(resourceType.equalsIgnoreCase("grid")) {

            gridView = rootView.findViewById(R.id.interviewListGrid);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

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
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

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
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (userType.equalsIgnoreCase("job_seeker")) {
                        startJobseekerInterviewIntroActivity(position);
                    } else {
                        startEmployerInterviewIntroActivity(position);
                    }
                }
            });
        }
    } //checkResourceType

    /**
     * Looks the views up again instead of using the fields. Example: query "abc" with 0 rows shows
     * noResultsFound; "" with 0 shows interviewlistEmpty; any row count above zero hides both.
     */
    private void manageEmptyView(String interviewQuery, int size) {
        LinearLayout noResultsFound = rootView.findViewById(R.id.noResultsFound);
        TextView interviewlistEmpty = rootView.findViewById(R.id.interviewlistEmpty);

        if (!interviewQuery.equals("") && size  == 0) {
            noResultsFound.setVisibility(View.VISIBLE);
            interviewlistEmpty.setVisibility(View.GONE);
        } else if (interviewQuery.equals("") && size == 0){
            noResultsFound.setVisibility(View.GONE);
            interviewlistEmpty.setVisibility(View.VISIBLE);
        } else if (size != 0) {
            noResultsFound.setVisibility(View.GONE);
            interviewlistEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Handles both full reloads (fresh true) and load-more pages (fresh false).
     */
    @Override
    public void getInterviewsCompleteArrayList(ArrayList<InterviewsModel> interviewArrayList, int newTotal, boolean fresh) {
        Log.d(TAG, "delegate getInterviewsCompleteArrayList");
        searchView.clearFocus();
        // A newTotal below rangeLength (50) marks the last page; for example 30 stops further
        // onLoadMore requests, while 50 leaves them on.
        if (newTotal < rangeLength) {
            loadingMoreAvailable = false;
        }


        interviewsAdapter.setData(interviewArrayList, fresh);

        // The empty-view choice here uses the query that was sent.
        // The rows now listed, so an empty further page leaves the list as it is.
        manageEmptyView(interviewQueryLocal, interviewsAdapter.getCount());

        loadingContainer.setVisibility(View.GONE);
        infiniteScrollingLoader.setVisibility(View.GONE);
    }

    @Override
    public void getInterviewsCompleteModel(InterviewsModel interviewsModel) {

    }

    @Override
    public void setInterviewStatusComplete() {

    }

    @Override
    public void setInterviewStatusError() {

    }

    /**
     * Logout is skipped while Maintenance.inMaintenance is set.
     */
    private void startLogout(){
        if (Maintenance.inMaintenance == false) {
            startActivity(new Intent(context, LogoutActivity.class));
        }
    }

    /**
     * Builds a non-cancelable dialog with its own padded title and body views whose only button
     * leads to startLogout; it is kept in keyNotFoundDialog so onPause can close it.
     */
    private void keyNotFound(){
        TextView title = new TextView(getActivity());
        title.setText(getResources().getString(R.string.error));
        title.setPadding(40, 40, 40, 40);
        title.setGravity(Gravity.LEFT);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        TextView body = new TextView(getActivity());
        body.setText(getResources().getString(R.string.key_not_found));
        body.setPadding(40, 20, 40, 20);
        body.setGravity(Gravity.LEFT);

        builder.setView(body)
                .setCancelable(false)
                .setCustomTitle(title)
                .setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startLogout();
                    }
                });

        keyNotFoundDialog = builder.create();

        if (active == false) {
            debugOutput.LogDebug(context, TAG, "Activity does not running!");
        } else {
            keyNotFoundDialog.show();
        }
    }

    /**
     * A reason containing "key_not_found" shows the key dialog when active; any other reason goes
     * to startLogout. An exception inside is caught and ignored, and the finally block hides both
     * loaders either way.
     */
    @Override
    public void getInterviewsFailed(InterviewsModel interviewsModel, String reason) {


        try {
            if (reason.contains("key_not_found")) {
                if (active == true) {
                    keyNotFound();
                } else {
                    debugOutput.LogDebug(getActivity(), TAG, "key not found, activity not running!");
                }
            } else {
                startLogout();
            }
        } catch (Exception e) {

        } finally{
            //Do this no matter what
            loadingContainer.setVisibility(View.GONE);
            infiniteScrollingLoader.setVisibility(View.GONE);
        }

    }

    /**
     * Also reached from the one-off delegate in apiCallRefreshAdapter; any exception while
     * building the toast is caught, and both loaders are hidden regardless.
     */
    @Override
    public void getInterviewsNull() {
        try {
            Toast.makeText(
                    getActivity(),
                    getActivity().getResources().getString(R.string.no_data_connection),
                    Toast.LENGTH_SHORT
            ).show();
        } catch (Exception e) {

        } finally{
            //Do this no matter what
            loadingContainer.setVisibility(View.GONE);
            infiniteScrollingLoader.setVisibility(View.GONE);
        }
    }

    /**
     * The single button has an empty handler and only closes the dialog; nothing is shown while
     * the fragment is not active.
     */
    private void showAlertDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });

        if (active == false){
            debugOutput.LogDebug(context, TAG, "Activity does not running!");
        } else {
            builder.show();
        }
    }

    /**
     * Called by EndlessScroll with the next range; fresh is false so the page is added to the rows
     * already shown, and nothing happens once loadingMoreAvailable is cleared.
     */
    @Override
    public void onLoadMore(String nextRange) {
        if (loadingMoreAvailable) {
            infiniteScrollingLoader.setVisibility(View.VISIBLE);
            interviews.delegate = this;
            interviews.getInterviews(context, authKey, nextRange, "live", whichFilter, interviewQueryLocal, false);
            // isLoading is cleared as soon as the request is sent, not when its page arrives.
            endlessScroll.isLoading = false;
        }
    }
}
