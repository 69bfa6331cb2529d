/*
 * Shows the uploads stored by UploadHelper in a list, lets the user retry a failed upload by
 * tapping its row, and reflects the progress and results reported by the upload service's
 * broadcast receiver. Every refresh, both in onCreateView and in invalidateUploadList, reads all
 * rows from the database. It then runs them through verifyInProgressUploads,
 * verifyCompletedUploads and resortUploadList, in that order, before the adapter is refilled.
 * Uploads are keyed two ways: the raw uuid that goes to the service, and a "clean" id with hyphens
 * and letters stripped, which database status updates and lookups use. Question replies fill two
 * shared lists, which verifyCompletedUploads reads on the next refresh.
 */
package com.welralin.fragments;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alexbbb.uploadservice.AbstractUploadServiceReceiver;
import com.alexbbb.uploadservice.UploadRequest;
import com.alexbbb.uploadservice.UploadService;
import com.welralin.DrawerActivity;
import com.welralin.R;
import com.welralin.UploadArchive;
import com.welralin.adapters.UploadArrayAdapter;
import com.welralin.common.debugger.DebugOutput;
import com.welralin.common.dialog.DialogHandler;
import com.welralin.common.network.Connectivity;
import com.welralin.common.swipetodismiss.SwipeDismissListViewTouchListener;
import com.welralin.sparkhireapilib.AutoLogging;
import com.welralin.sparkhireapilib.Interviews;
import com.welralin.sparkhireapilib.Question;
import com.welralin.sparkhireapilib.QuestionCompleted;
import com.welralin.sparkhireapilib.database.UploadHelper;
import com.welralin.sparkhireapilib.interfaces.IInterviews;
import com.welralin.sparkhireapilib.interfaces.IQuestion;
import com.welralin.sparkhireapilib.interfaces.IQuestionCompleted;
import com.welralin.sparkhireapilib.models.interviews.InterviewsModel;
import com.welralin.sparkhireapilib.models.questions.QuestionsModel;
import com.welralin.sparkhireapilib.models.upload.Upload;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class UploadFragment extends Fragment implements View.OnLayoutChangeListener,IQuestion, IQuestionCompleted,IInterviews {

    private static final String TAG = UploadFragment.class.getSimpleName();
    private DebugOutput debugOutput = new DebugOutput();

    /**
     * Created once in the constructor and asked for the Wi-Fi state on every row tap.
     */
    private Connectivity connectivity;
    private NetworkInfo wifi;
    private LinearLayout uploadInfoText;
    private LinearLayout uploadFinishedText;
    /**
     * Read from the default shared preferences on every tap, with true as the default when the key
     * is absent.
     */
    private boolean uploadOverWifiOnly;
    private View rootView;
    private ListView uploadListView;
    private TextView companyNameText;
    private Context context;
    private UploadArrayAdapter uploadArrayAdapter;
    /**
     * Last measured width of the list view in pixels, updated on every layout pass. Progress bars
     * are scaled against it, so it stays 0 until the first layout.
     */
    private int listWidth;
    private String authKey;
    /**
     * Both set by startUpload from the tapped row just before upload() runs.
     */
    private String videoFileToUploadString;
    private String uploadType;
    private String companyName;
    /**
     * Copied from DrawerActivity's static field when the view is created. When it is null, no
     * interview lookup is made and getInterviewsCompleteArrayList is never reached.
     */
    private String currentInterviewUUID;
    private Interviews interviews;
    /**
     * Built in onCreateView; deleteJSONFile depends on it, so no delete can run before the view
     * exists.
     */
    private UploadArchive mUploadArchive = null;

    /**
     * Gates all banner switching in checkIfAllUploadsCompleted. It comes from the fragment
     * arguments and defaults to false.
     */
    private Boolean showInfoText;
    /**
     * Number of getQuestion requests sent by generateBadQuestionList. The batch counts as finished
     * when mQuestionCallbackCount, which counts replies of any kind, reaches this value.
     */
    private int mCompletedQuestionUploadCount = 0;
    private int mQuestionCallbackCount = 0;

    /**
     * Questions whose video answer lacks an mp4 or thumbnail source; matching uploads are shown as
     * "upload error".
     */
    private List<QuestionsModel> mBadQuestionList = new LinkedList<>();
    /**
     * Questions with a usable answer that are not yet marked completed. verifyCompletedUploads
     * sends a completion request for each matching upload on every refresh until
     * generateBadQuestionList clears the list.
     */
    private List<QuestionsModel> mFixCompletedList = new LinkedList<>();
    private AutoLogging mAutoLogging;

    /**
     * Helpers are created once per fragment instance; the Interviews delegate is set only later,
     * and only when an interview uuid is known.
     */
    public UploadFragment() {
        connectivity = new Connectivity();
        interviews = new Interviews();
        mAutoLogging = new AutoLogging();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_upload, container, false);
        context = inflater.getContext();

        setHasOptionsMenu(true);

        // The fragment must be created with an arguments bundle, since getArguments() is
        // dereferenced directly. A missing authKey or companyName stays null, and a missing
        // showInfoText is false.
        Bundle args = getArguments();
        authKey = args.getString("authKey",null);
        showInfoText = args.getBoolean("showInfoText", false);
        companyName = args.getString("companyName", null);
        currentInterviewUUID = DrawerActivity.currentInterviewUUID;

        // The interview request carries the "completed" status filter. Its result arrives
        // asynchronously in getInterviewsCompleteArrayList, which compares each uuid with
        // currentInterviewUUID.
        if (currentInterviewUUID != null) {
            interviews.delegate = this;
            interviews.getInterviews(context, authKey, "0-50", "", "completed", "", true);
        }

        // Keeps listWidth current so animateProgress can size the bar against the real list width.
        rootView.addOnLayoutChangeListener(this);
        // The host activity must contain the search field, because the result of findViewById is
        // used without a null check.
        SearchView searchView = (SearchView) getActivity().findViewById(R.id.searchViewField);
        searchView.setVisibility(View.GONE);

        uploadListView = rootView.findViewById(R.id.uploadlist);
        uploadInfoText = rootView.findViewById(R.id.uploadInfoText);
        uploadFinishedText = rootView.findViewById(R.id.uploadFinished);
        companyNameText = rootView.findViewById(R.id.company_name);

        // The company name is appended after a space to whatever text the layout already gave the
        // label. Without a name, the label is replaced entirely by a resource string.
        if(companyName != null) {
            CharSequence text = companyNameText.getText();
            companyNameText.setText(text + " " + companyName);
        } else {
            companyNameText.setText(context.getResources().getString(R.string.all_videos_uploaded_no_company));
        }


        // Each method opens and closes its own helper, so no database connection is held between
        // calls.
        final UploadHelper helper = new UploadHelper(context);
        List<Upload> uploadList = helper.getAllUploads();
        helper.close();

        // The order matters. Stale "uploading" rows are turned into errors first, then the
        // question lists adjust statuses, and only then does the sort group rows by their final
        // status.
        uploadList = verifyInProgressUploads(uploadList);
        uploadList = verifyCompletedUploads(uploadList);
        uploadList = resortUploadList(uploadList);

        mUploadArchive = new UploadArchive(context);

        // The adapter is built over the pipeline's list; later refreshes clear and refill it
        // instead of replacing it.
        uploadArrayAdapter = new UploadArrayAdapter(context, R.layout.upload_list_item, uploadList);
        uploadListView.setAdapter(uploadArrayAdapter);

        // A tap hands the adapter position to uploadFile, which decides whether and how to restart
        // that row's upload.
        uploadListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long rowId)
            {
                uploadFile(position);
            }
        });

        // The receiver is registered on each onCreateView call and unregistered in onDestroy. Its
        // callbacks touch the adapter and the list view, both created above.
        uploadReceiver.register(getActivity());

        uploadListView.setEmptyView(rootView.findViewById(R.id.uploadlistEmpty));

        // The pending-upload banner starts visible only when the caller asked for it.
        // checkIfAllUploadsCompleted and the interview lookup may later swap it for the finished
        // message.
        if(showInfoText) {
            uploadInfoText.setVisibility(LinearLayout.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Replaces the options menu with the main_empty menu resource while this fragment is
        // shown.
        inflater.inflate(R.menu.main_empty, menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    /**
     * Attaches swipe-to-dismiss to the list. canDismiss returns true, so any row can be swiped.
     * Each dismissed position is read from the adapter immediately, and deletion happens only
     * after the confirmation dialog.
     */
    private void setupSwipeToDismissListView() {

        // Create a SwipeDismissListViewTouchListener for our list object and set it to the list view
        SwipeDismissListViewTouchListener touchListener =
                new SwipeDismissListViewTouchListener (
                        uploadListView,
                        new SwipeDismissListViewTouchListener.DismissCallbacks() {
                            @Override
                            public void onDismiss(ListView listView, int[] reverseSortedPositions) {

                                for (int position : reverseSortedPositions) {

                                    Upload upload = uploadArrayAdapter.getItem(position);
                                    confirmDeleteVideoFile(upload.getUploadId(), position);
                                }
                            }

                            @Override
                            public boolean canDismiss(int position) {
                                return true;
                            }
                        });
        uploadListView.setOnTouchListener(touchListener);
        // Setting this scroll listener is required to ensure that during ListView scrolling,
        // we don't look for swipes.
        uploadListView.setOnScrollListener(touchListener.makeScrollListener());
    }

    /**
     * Yes runs deleteInterview for the id, and No just dismisses. When the activity is gone or
     * finishing, no dialog appears and nothing is deleted.
     */
    private void confirmDeleteVideoFile(final String uploadId, final int position) {

        // create the click handler for the data type selection
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        deleteInterview(uploadId);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if(getActivity() != null && !getActivity().isFinishing()) {
            builder.setMessage(R.string.delete_video_file)
                    .setPositiveButton(R.string.dialog_yes,dialogListener )
                    .setNegativeButton(R.string.dialog_no, dialogListener)
                    .show();
        }
    }

    /**
     * Informs the user only: the button dismisses the dialog and no delete happens. It is shown
     * only while the activity is alive and not finishing.
     */
    private void cannotDeleteUploadingFile(final String uploadId) {

        // create the click handler for the data type selection
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if(getActivity() != null && !getActivity().isFinishing()) {
            builder.setMessage(R.string.cannot_delete_video_file)
                    .setPositiveButton(R.string.dialog_ok,dialogListener )
                    .show();
        }
    }

    /**
     * Thumbnail, JSON and database removal run only when deleteVideoFile returns true. The
     * database row goes last because the thumbnail and JSON steps each reload the Upload record by
     * id; removing the row first would leave them nothing to read.
     */
    private void deleteInterview(String uploadId) {

        debugOutput.LogDebug(context, TAG, "DELETE VIDEO: " + uploadId);
        if (deleteVideoFile(uploadId)) {

            debugOutput.LogDebug(context, TAG, "DELETE THUMBNAIL: " + uploadId);
            deleteThumbFile(uploadId);

            debugOutput.LogDebug(context, TAG, "DELETE JSON FILE: " + uploadId);
            deleteJSONFile(uploadId);

            debugOutput.LogDebug(context, TAG, "DELETE DATABASE ENTRY: " + uploadId);
            deleteDatabaseEntry(uploadId);
        }
    }

    /**
     * The result depends only on the stored status. A null status gives true. Any other status
     * gives false, and an "uploading" status (any case) also shows the cannot-delete dialog.
     */
    private boolean deleteVideoFile (String uploadId) {

        boolean fileDeleted = false;

        UploadHelper helper = new UploadHelper(context);
        Upload fileToBeDeleted = helper.getUpload(uploadId);
        helper.close();

        if (fileToBeDeleted.getUploadStatus() != null) {
            if (!fileToBeDeleted.getUploadStatus().equalsIgnoreCase("uploading")) {
                debugOutput.LogDebug(context, TAG, "location: " + fileToBeDeleted.getUploadFileLocation());
            } else {
                debugOutput.LogDebug(context, TAG, "deleteFile unsuccessful...file still uploading");
                cannotDeleteUploadingFile(uploadId);
            }
        } else {
            fileDeleted = true;
        }

        return fileDeleted;
    }

    /**
     * Deletes the thumbnail file when a path is stored and logs whether File.delete() succeeded. A
     * missing path is logged as success. No result is returned, so deleteInterview continues
     * either way.
     */
    private void deleteThumbFile (String uploadId) {

        UploadHelper helper = new UploadHelper(context);
        Upload fileToBeDeleted = helper.getUpload(uploadId);
        helper.close();

        boolean thumbDeleted = false;
        if (fileToBeDeleted.getUploadThumb() != null) {
            File file = new File(fileToBeDeleted.getUploadThumb());
            thumbDeleted = file.delete();
            debugOutput.LogDebug(context, TAG, "deleteThumbFile successful: " + thumbDeleted );
        } else {
            debugOutput.LogDebug(context, TAG, "deleteThumbFile successful: " + true );
        }
    }

    /**
     * Passes the full stored record, not just the id, to the archive created in onCreateView.
     */
    private void deleteJSONFile (String uploadId) {

        UploadHelper helper = new UploadHelper(context);
        Upload json = helper.getUpload(uploadId);
        helper.close();

        mUploadArchive.delete(json);
    }


    /**
     * Removes the row, then rebuilds the list so the deleted upload disappears from the adapter
     * and the banner is re-evaluated.
     */
    private void deleteDatabaseEntry (String uploadId) {

        UploadHelper helper = new UploadHelper(context);

        helper.deleteUpload(uploadId);
        helper.close();

        invalidateUploadList();
    }

    /**
     * An IllegalArgumentException from unregistering the receiver is printed and swallowed, so the
     * fragment's destruction still completes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            uploadReceiver.unregister(getActivity());
        } catch (IllegalArgumentException argException) {
            argException.printStackTrace();
        }
    }

    /**
     * Picks one of three paths. With the Wi-Fi-only preference off, no Wi-Fi and status "upload
     * error", the user is asked to confirm. With the preference on under the same conditions, an
     * info dialog appears and nothing uploads. In every other case startUpload runs, and it acts
     * only on "upload error"; for example, a connected tap on an errored row uploads at once.
     */
    private void uploadFile(int position) {

        wifi = connectivity.checkWiFi(context);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        uploadOverWifiOnly = prefs.getBoolean("com.welralin.pref.upload_over_wifi", true);
        // Status is read from the row at this position now; the comparisons below are
        // case-sensitive.
        final String uploadStatus = uploadArrayAdapter.getItem(position).getUploadStatus();

        //Logic to alert user if no wifi is present while the wifi only preference is disabled
        if (!uploadOverWifiOnly && !wifi.isConnected() && uploadStatus.equals("upload error")) {
            DialogHandler dialog = new DialogHandler();
            // Both runnables are built here, capturing the position; DialogHandler decides which
            // button runs which one.
            dialog.Confirm(getActivity(), getResources().getString(R.string.no_wifi_available), getResources().getString(R.string.would_you_like_to_continue),
                    getResources().getString(R.string.dialog_no), getResources().getString(R.string.dialog_yes), startUploadRun(position),
                    doNothingRun());
        }

        else if(uploadOverWifiOnly && !wifi.isConnected() && uploadStatus.equals("upload error")){
            wifiOnlyEnabledDialog(getResources().getString(R.string.pref_upload_wifi_only_message));
        }
        else{
         startUpload(position);
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap. Its OK button only closes it, so
     * no upload starts from this path.
     */
    private void wifiOnlyEnabledDialog(final  String message){

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doNothingRun();
                    }
                });

        final AlertDialog alert = builder.create();

        if(getActivity() != null && !getActivity().isFinishing()) {
            alert.show();
        }
    }

    /**
     * The uuid and type are stored into fields before the status check. Only "upload error" (any
     * case) leads to upload(), so tapping a completed or uploading row does nothing further.
     */
    private void startUpload(int position) {
        Upload upload = uploadArrayAdapter.getItem(position);
        String uploadStatus = upload.getUploadStatus();

        videoFileToUploadString = upload.getUploadUuid();
        uploadType = upload.getUploadType();

        if(uploadStatus.equalsIgnoreCase("upload error")) {
            upload(context,videoFileToUploadString, uploadType);
        }
    }

    /**
     * Defers startUpload until a dialog button is pressed. The position is fixed when the runnable
     * is created, so a refresh in the meantime can put a different upload at that position.
     */
    public Runnable startUploadRun(final int position) {
        return new Runnable() {
            public void run() {
                startUpload(position);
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
     * nextInt(100) gives 0..99, and adding min 1 yields a uniform value in 1..100. It is used as
     * the notification id for the upload.
     */
    private int createRandomInt() {
        Random random = new Random();
        int max = 100;
        int min = 1;
        int range = max - min + 1;
        int number = random.nextInt(range) + min;
        return number;
    }

    /**
     * Produces the id form used for database lookups and status updates. For example, "ab12-3c4d"
     * loses its hyphen to become "ab123c4d", then its ASCII letters to become "1234".
     */
    private String getCleanUploadId(String uploadId) {
        uploadId = uploadId.replace("-","");
        uploadId = uploadId.replaceAll("[a-zA-Z]","");
        return uploadId;
    }

    /**
     * Marks the row "uploading" by its clean id, then builds a multipart request to the endpoint
     * from getUploadEndpoint, carrying the auth key, three form parameters and the mp4 file. It
     * sends an auto-log entry and starts the service, then refreshes the list whether or not
     * starting succeeded.
     */
    public void upload(Context context, String fileToBeUploaded, String uploadType) {
        String cleanUploadId;
        UploadHelper helper = new UploadHelper(context);

        debugOutput.LogDebug(context, TAG, "----------AUTO UPLOADING FROM RECORDER----------");

        debugOutput.LogDebug(context, TAG, "videoUuid: " + fileToBeUploaded);

        debugOutput.LogDebug(context, TAG, "UPLOAD_ENDPOINT: " + getUploadEndpoint(helper,fileToBeUploaded, uploadType));
        cleanUploadId = getCleanUploadId(fileToBeUploaded);
        helper.updateUploadStatus(cleanUploadId, "uploading");

        helper.close();

        // The static list is replaced rather than appended to, so after this call it tracks only
        // this upload's raw uuid, paired with null.
        UploadService.in_progress_uploads_pairs = new ArrayList<Pair<String,Integer>>();

        Pair<String, Integer> pair = new Pair<String, Integer>(fileToBeUploaded,null);

        UploadService.in_progress_uploads_pairs.add(pair);

        final UploadRequest request = new UploadRequest(context,
                fileToBeUploaded,
                authKey,
                getUploadEndpoint(helper,fileToBeUploaded, uploadType),
                false);

        request.addParameter("device","android");

        request.addParameter("type", "video_answer");

        request.addParameter("parent_uuid",fileToBeUploaded);

        // The video must already exist in the app's private files directory, named by the raw
        // uuid; for uuid "abc" the path is filesDir + "/abc.mp4".
        request.addFileToUpload(context.getFilesDir().getAbsolutePath() + "/" + fileToBeUploaded + ".mp4",
                "file",
                fileToBeUploaded + ".mp4",
                "video/mp4");

        request.setNotificationConfig(R.anim.upload,
                R.drawable.icon_notification,
                createRandomInt(),
                context.getResources().getString(R.string.upload_notification_title),
                context.getResources().getString(R.string.upload_notification_subtitle_in_progress),
                context.getResources().getString(R.string.upload_notification_subtitle_completed),
                context.getResources().getString(R.string.upload_notification_subtitle_error),
                false
        );

        // The auto-log call and startUpload share one try. If logging throws, the upload never
        // starts, yet the row stays "uploading" in the database. The next refresh then shows it as
        // "upload error" when the service is not running.
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String userUuid = preferences.getString("userUuid", "");
            String uploadInterviewUuid = getUploadInterviewUuid(helper, fileToBeUploaded);
            mAutoLogging.getAutoLogging(context, userUuid, uploadInterviewUuid, fileToBeUploaded, "Upload started.");
            UploadService.startUpload(request);
        } catch (Exception e) {
            debugOutput.LogDebug(context, TAG, e.getLocalizedMessage());
        }
        // Refreshes at once so the tapped row shows its new status without waiting for a service
        // callback.
        invalidateUploadList();
    }

    /**
     * The base URL and version come from the DEV_APIURL and DEV_APIVERSION preferences, falling
     * back to string resources. They are concatenated with no separator, so each part must carry
     * its own slashes. With base "B/" and version "v1/", type "profile" (exact, case-sensitive)
     * gives "B/v1/profile/video", and any other type gives "B/v1/upload".
     */
    private String getUploadEndpoint(UploadHelper helper, String fileToBeUploaded, String uploadType) {
        String returnEndpoint;
        final String DEFAULT_API_URL = context.getResources().getString(R.string.constant_default_api_url);
        final String DEFAULT_API_VER = context.getResources().getString(R.string.constant_default_api_version);
        final String DEV_APIURL = PreferenceManager.getDefaultSharedPreferences(context).getString("DEV_APIURL", DEFAULT_API_URL);
        final String DEV_APIVERSION = PreferenceManager.getDefaultSharedPreferences(context).getString("DEV_APIVERSION", DEFAULT_API_VER);
        String query ="";
        if(uploadType.contentEquals("profile")){
            // Build upload URL based on DEV_APIURL and DEV_APIVERSION
            query = DEV_APIURL + DEV_APIVERSION + "profile/video";
        } else {
            // Build upload URL based on DEV_APIURL and DEV_APIVERSION
            query = DEV_APIURL + DEV_APIVERSION + "upload";
        }
        returnEndpoint = query;

        return(returnEndpoint);
    }

    /**
     * Reloads the record by clean id and returns its interview uuid, which the auto-log entry
     * uses. A missing record would throw on the returned null.
     */
    private String getUploadInterviewUuid (UploadHelper helper, String fileToBeUploaded) {
        String cleanUploadId;
        Upload upload;
        cleanUploadId = getCleanUploadId(fileToBeUploaded);
        upload = helper.getUpload(cleanUploadId);
        return upload.getUploadInterviewUuid();
    }

    /**
     * Service callbacks arrive with the raw uuid. Each one converts it with getCleanUploadId
     * before touching the database or matching rows.
     */
    private final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {
        @Override
        public void onProgress(Context context, String videoUuid, int progress) {

            debugOutput.LogDebug(context, TAG, "The progress of the upload with ID " + videoUuid + " is: " + progress);
            // The clean id is matched against the adapter's upload ids to find which row's bar to
            // resize.
            animateProgress(progress, getCleanUploadId(videoUuid));
        }
        @Override
        public void onError(Context context, String videoUuid, Exception exception) {
            // The status is written as "error", the database row is updated, and the whole list is
            // rebuilt.
            debugOutput.LogDebug(context, TAG, "Error in upload with ID: " + videoUuid + ". " + exception.getLocalizedMessage() + " exception: " + exception);

            exception.printStackTrace();

            UploadHelper uploadHelper = new UploadHelper(context);
            uploadHelper.updateUploadStatus(getCleanUploadId(videoUuid), "error");
            uploadHelper.close();

            invalidateUploadList();
        }
        @Override
        public void onCompleted(Context context, String videoUuid, int serverResponseCode, String serverResponseMessage) {
            // The status is written as "complete", and a full refresh follows.
            debugOutput.LogDebug(context, TAG, "Upload with ID " + videoUuid + " is completed: " + serverResponseCode + " serverResponseMessage: " + serverResponseMessage);

            UploadHelper uploadHelper = new UploadHelper(context);
            uploadHelper.updateUploadStatus(getCleanUploadId(videoUuid), "complete");
            uploadHelper.close();

            invalidateUploadList();
        }
    };

    /**
     * Runs the same pipeline as onCreateView on a fresh read, refills the adapter, then
     * re-evaluates the banner.
     */
    private void invalidateUploadList() {
        List<Upload> uploadList;
        final UploadHelper helper = new UploadHelper(context);
        uploadList = helper.getAllUploads();
        uploadList = verifyInProgressUploads(uploadList);
        uploadList = verifyCompletedUploads(uploadList);
        uploadList = resortUploadList (uploadList);


        addUploadItems(uploadList);
        checkIfAllUploadsCompleted(uploadList);
    }

    /**
     * Clears the adapter and appends each upload in order, since inserting at getCount() adds to
     * the end and keeps the sorted order. A null list leaves the adapter empty.
     */
    private void addUploadItems(List<Upload> uploadList) {
        uploadArrayAdapter.clear();
        if (uploadList != null) {
            for (Upload upload : uploadList) {
                uploadArrayAdapter.insert(upload, uploadArrayAdapter.getCount());
            }
        }
        uploadArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing unless showInfoText is set. The walk follows the sorted order, in which errors
     * and uploading rows come first. So a list like [error A, complete B] stops at A with the
     * incomplete message, [complete B, complete C] shows the finished message, and an empty list
     * changes nothing.
     */
    private void checkIfAllUploadsCompleted(List<Upload> uploadList) {
        if(uploadList != null) {
            if(showInfoText) {
                for (Upload upload : uploadList) {
                    if (upload.getUploadStatus().equalsIgnoreCase("uploading")
                            || upload.getUploadStatus().equalsIgnoreCase("upload error")) {
                        showIncompleteMessage();
                        return;
                    } else if (upload.getUploadStatus().equalsIgnoreCase("upload complete")) {
                        // Inside this branch the status already equals "upload complete", so this
                        // check always passes and every completed row re-shows the finished
                        // message.
                        if (!upload.getUploadStatus().equalsIgnoreCase("uploading")
                                && !upload.getUploadStatus().equalsIgnoreCase("upload error")) {
                            showFinishedMessage();
                        }
                    }
                }
            }
        }
    }

    /**
     * The two banners are toggled as a pair, so only one of them is ever visible after either
     * call.
     */
    private void showIncompleteMessage() {
        uploadInfoText.setVisibility(LinearLayout.VISIBLE);
        uploadFinishedText.setVisibility(LinearLayout.GONE);
    }

    private void showFinishedMessage() {
        uploadInfoText.setVisibility(LinearLayout.GONE);
        uploadFinishedText.setVisibility(LinearLayout.VISIBLE);
    }

    /**
     * Linear, case-insensitive search on upload id. Setting i to getCount() ends the loop at the
     * first match. When nothing matches, the result is 0, so the first row is treated as the
     * match.
     */
    private int getIndex (UploadArrayAdapter adapter, String uploadId) {
        int indexMatch = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getUploadId().equalsIgnoreCase(uploadId)){
                indexMatch = i;
                i = adapter.getCount();
            }
        }
        return indexMatch;
    }

    /**
     * Only visible rows have child views, so the loop covers adapter positions from first to last
     * visible and maps each to child index i - first. Every visible bar is hidden and zeroed,
     * except the matched row's bar. That one is sized to progress/100 of listWidth; for example,
     * 33 percent of a 1081-pixel list gives about 356.73, which the "#" format rounds to "357".
     */
    private void animateProgress (int progress, String videoUuid) {

        LinearLayout animLayout;
        ViewGroup.LayoutParams layoutParams;

        int indexMatch = getIndex(uploadArrayAdapter, videoUuid);
        final int firstListItemPosition = uploadListView.getFirstVisiblePosition();

        for (int i = firstListItemPosition; i <= uploadListView.getLastVisiblePosition(); i++) {

            DecimalFormat wholeNumberFormat = new DecimalFormat("#");
            View view = uploadListView.getChildAt(i - firstListItemPosition);
            // Each row layout must contain the upload_animation view, because findViewById is
            // dereferenced directly.
            animLayout = view.findViewById(R.id.upload_animation); // Progress Animation
            animLayout.setVisibility(LinearLayout.INVISIBLE);
            layoutParams = animLayout.getLayoutParams();
            if (i == indexMatch) {
                animLayout.setVisibility(LinearLayout.VISIBLE);
                layoutParams.width = Integer.parseInt(wholeNumberFormat.format(((float) progress / 100) * getListWidth()));
            } else {
                animLayout.setVisibility(LinearLayout.INVISIBLE);
                layoutParams.width = 0;
            }

            animLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Fired on every layout pass of the root view; the list's current width is stored even when it
     * has not changed.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        setListWidth(uploadListView.getWidth());
    }

    public int getListWidth() {
        return listWidth;
    }

    public void setListWidth(int listWidth) {
        this.listWidth = listWidth;
    }

    /**
     * Compares class names across the running services list, with Integer.MAX_VALUE meaning no cap
     * on the count returned.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * When the upload service is not running, any row still marked "uploading" (exact case) is
     * switched to "upload error" in memory only, leaving the database row unchanged. This makes an
     * upload interrupted by process death retryable by tap. When the service is running, or the
     * list is null, the list comes back unchanged.
     */
    private List<Upload> verifyInProgressUploads(List<Upload> uploadList) {
        if (!isMyServiceRunning(UploadService.class)) {
            if (uploadList != null) {
                List<Upload> verifiedUploadList = new LinkedList<Upload>();
                for (Upload analyzedUpload : uploadList) {
                    if (analyzedUpload.getUploadStatus().equals("uploading")) {
                        analyzedUpload.setUploadStatus("upload error");
                    }
                    verifiedUploadList.add(analyzedUpload);
                }
                return verifiedUploadList;
            }
        }
        return uploadList;
    }

    /**
     * For each upload, a uuid match in mBadQuestionList sets its in-memory status to "upload
     * error". A match in mFixCompletedList sends a setQuestionCompleted request with this fragment
     * as delegate. Uploads with null uuids are skipped by both checks, and a null input list
     * yields null.
     */
    private List<Upload> verifyCompletedUploads(List<Upload> uploadList) {
        if (uploadList != null) {
            List<Upload> verifiedUploadList = new LinkedList<Upload>();
            for (Upload analyzedUpload : uploadList) {
                for (QuestionsModel analyzedQuestion: mBadQuestionList) {
                    String analyzedUploadQuestionUuid = analyzedUpload.getUploadUuid();
                    String analyzedQuestionUuid = analyzedQuestion.uuid;
                    if (analyzedQuestionUuid != null && analyzedUploadQuestionUuid != null) {
                          if (analyzedQuestionUuid.equals(analyzedUploadQuestionUuid)) {
                              analyzedUpload.setUploadStatus("upload error");
                          }
                    }
                }

                for (QuestionsModel analyzedQuestion: mFixCompletedList) {
                    String analyzedUploadQuestionUuid = analyzedUpload.getUploadUuid();
                    String analyzedQuestionUuid = analyzedQuestion.uuid;
                    if (analyzedQuestionUuid != null && analyzedUploadQuestionUuid != null) {
                        if (analyzedQuestionUuid.equals(analyzedUploadQuestionUuid)) {
                            QuestionCompleted uploadComplete = new QuestionCompleted();
                            uploadComplete.delegate = UploadFragment.this;
                            uploadComplete.setQuestionCompleted(context, authKey, analyzedUpload.getUploadInterviewUuid(), analyzedUpload.getUploadUuid(), false);
                        }
                    }
                }
                verifiedUploadList.add(analyzedUpload);
            }
            return verifiedUploadList;
        }
        return null;
    }

    /**
     * Resets both counters and both lists, then sends one getQuestion request for each upload that
     * is both "upload complete" and of type "question". With no such uploads the count stays 0, no
     * reply ever arrives, and no refresh follows.
     */
    private void generateBadQuestionList(List<Upload> uploadList) {
        mCompletedQuestionUploadCount = 0;
        mQuestionCallbackCount = 0;
        mBadQuestionList.clear();
        mFixCompletedList.clear();
        if (uploadList != null) {
            for (Upload upload : uploadList){
                if (upload.getUploadStatus().equals("upload complete") && upload.getUploadType().equals("question")) {
                    mCompletedQuestionUploadCount++;
                    Question questionModel = new Question();
                    questionModel.delegate = this;
                    String message = context.getResources().getString(R.string.loading);
                    questionModel.getQuestion(context, authKey, upload.getUploadInterviewUuid(), upload.getUploadUuid(), message);
                }
            }
        }
        debugOutput.LogDebug(context, TAG, "mCompletedUploadsCount:" + mCompletedQuestionUploadCount);
    }

    /**
     * Sorts one reply into a list. A question whose video answer lacks an mp4 or a thumbnail
     * source goes to the bad list. Otherwise, a question not marked completed goes to the fix
     * list; for example, no video answer and completed false lands in the fix list. Replies that
     * are null or lack a uuid are only counted.
     */
    @Override
    public void getQuestionComplete(QuestionsModel questionsModel) {
        boolean badQuestion = false;
        if (questionsModel != null && questionsModel.uuid != null){
            if ( questionsModel.video_answer != null) {
                String mp4 = questionsModel.video_answer.sources.mp4;
                String thumbnail = questionsModel.video_answer.sources.thumbnail;
                if (mp4 == null || thumbnail == null) {
                    badQuestion = true;
                    mBadQuestionList.add(questionsModel);
                }
            }
            if (badQuestion == false && questionsModel.completed != true) {
                mFixCompletedList.add(questionsModel);
            }
        }

        incrementQuestionCallbackCount();
    }

    /**
     * Failed and empty replies still count toward the batch total, so one bad request cannot keep
     * the batch open.
     */
    @Override
    public void getQuestionFailed(QuestionsModel questionsModel) {
        incrementQuestionCallbackCount();
    }

    @Override
    public void getQuestionNull() {
        incrementQuestionCallbackCount();
    }

    /**
     * When replies equal requests, for example the third of three, a refresh runs, but only if
     * either list gained an entry. Otherwise the displayed list is left as it is.
     */
    private void incrementQuestionCallbackCount() {
        mQuestionCallbackCount++;
        if ( mQuestionCallbackCount == mCompletedQuestionUploadCount){
            if (mBadQuestionList.size() != 0 || mFixCompletedList.size() !=0 ) {
                invalidateUploadList();
            }
        }
    }

    private List<Upload> resortUploadList (List<Upload> uploadList) {
        List<Upload> sortedUploadList = new LinkedList<Upload>();
        List<Upload> sortedUploadErrorList = new LinkedList<Upload>();
        List<Upload> sortedUploadingList = new LinkedList<Upload>();
        List<Upload> sortedUploadCompleteList = new LinkedList<Upload>();

        // Each group keeps the input order. A status outside these three strings puts the upload
        // in no group, so it is dropped unless a recorded response adds it below.
        for (Upload upload: uploadList) {
            if (upload.getUploadStatus().equals("upload error")) {
                sortedUploadErrorList.add(upload);
            } else if (upload.getUploadStatus().equals("uploading")) {
                sortedUploadingList.add(upload);
            } else if (upload.getUploadStatus().equals("upload complete")) {
                sortedUploadCompleteList.add(upload);
            }
        }

        // Responses recorded by UploadService are matched by upload uuid; a 2xx code puts the
        // upload among the finished ones and drops its pair, any other code puts it among the
        // failed ones, in place of the group of its listed status.
        if (UploadService.bad_request_pairs != null) {
            for (int uploadIteration =0; uploadIteration < uploadList.size(); uploadIteration++) {
                for (int badRequestPairIteration =0; badRequestPairIteration < UploadService.bad_request_pairs.size(); badRequestPairIteration++ ) {
                    if (uploadList.get(uploadIteration).getUploadUuid().equals(UploadService.bad_request_pairs.get(badRequestPairIteration).first)) {
                        // The response decides its group instead of its listed status.
                        sortedUploadErrorList.remove(uploadList.get(uploadIteration));
                        sortedUploadingList.remove(uploadList.get(uploadIteration));
                        sortedUploadCompleteList.remove(uploadList.get(uploadIteration));
                        // The stored code is turned into text and parsed back, so the pair's
                        // second element must hold a number.
                        int currentResponseCode = Integer.parseInt(String.valueOf(UploadService.bad_request_pairs.get(badRequestPairIteration).second));
                        if (currentResponseCode >= 200 && currentResponseCode <= 299) {
                            sortedUploadCompleteList.add(uploadList.get(uploadIteration));
                            UploadService.bad_request_pairs.remove(badRequestPairIteration);
                        } else {
                            sortedUploadErrorList.add(uploadList.get(uploadIteration));
                        }
                    }
                }
            }
        }

        // Final order is errors first, then uploads in progress, then finished ones, which is the
        // order checkIfAllUploadsCompleted relies on.
        sortedUploadList.addAll(sortedUploadErrorList);
        sortedUploadList.addAll(sortedUploadingList);
        sortedUploadList.addAll(sortedUploadCompleteList);
        return sortedUploadList;
    }

    private void doNothing(){
        //not uploading
    }

    @Override
    public void getInterviewsCompleteArrayList(ArrayList<InterviewsModel> interviewsModelArrayList, int totalCount, boolean counting) {
        for (int i = 0; i < interviewsModelArrayList.size(); i++) {
            if (currentInterviewUUID.equals(interviewsModelArrayList.get(i).uuid)) {
                showFinishedMessage();
            }
        }
    }

    /**
     * These interview callbacks are required by IInterviews and ignore their input, so lookup
     * failures leave the banner unchanged.
     */
    @Override
    public void getInterviewsCompleteModel(InterviewsModel interviewsModel) {

    }

    @Override
    public void getInterviewsFailed(InterviewsModel interviewsModel, String error) {

    }

    @Override
    public void getInterviewsNull() {

    }
    /**
     * Results of setQuestionCompleted requests are ignored: neither success nor failure refreshes
     * the list or clears mFixCompletedList.
     */
    @Override
    public void setQuestionCompletedFailed() {

    }

    @Override
    public void setQuestionCompletedComplete() {

    }
}
