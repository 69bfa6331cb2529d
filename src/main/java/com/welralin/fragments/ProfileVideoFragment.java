/*
 * Shows the profile video screen for a job seeker, with a record button that opens the recorder
 * activity and a play button that opens a local player. On creation it reads the saved auth key
 * and profile url from default shared preferences and asks ProfileJobSeeker for the profile. The
 * reply arrives through the IProfileJobSeeker callbacks, which either fill the uuid and fallback
 * video url fields or disable recording. Each button starts a background thread that waits for the
 * uuid before launching its activity, so a tap made before the profile loads still goes through.
 */
package com.welralin.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welralin.R;
import com.welralin.VideoPlayerLocal;
import com.welralin.VideoRecorderActivity;
import com.welralin.common.dialog.DialogHandler;
import com.welralin.common.network.Connectivity;
import com.welralin.sparkhireapilib.ProfileJobSeeker;
import com.welralin.sparkhireapilib.interfaces.IProfileJobSeeker;
import com.welralin.sparkhireapilib.models.profilejobseeker.ProfileJobSeekerModel;

public class ProfileVideoFragment extends Fragment implements IProfileJobSeeker {

    /**
     * Its delegate is set to this fragment in getJobSeekerInfo just before the request, so the
     * callbacks below receive the reply.
     */
    private ProfileJobSeeker profileJobSeeker = new ProfileJobSeeker();

    private View rootView;
    private Context context;

    /**
     * Both stay null until getProfileJobseekerComplete runs, which is why the record and play
     * threads poll jobSeekerUuid.
     */
    private String jobSeekerUuid;
    private String jobSeekerFallBackUrl;
    private String savedProfileUrl;
    private String savedAuthKey;

    private TextView profileVideoDescription;
    private Button recordButton;
    private Button playButton;

    /**
     * Each flag is set while a record or play thread is pending, so repeated taps start one thread
     * at a time; the thread clears its flag before launching or when it gives up.
     */
    private boolean recordClicked;
    private boolean playClicked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_profile_video, container, false);
        context = inflater.getContext();
        setHasOptionsMenu(true);

        // An empty string comes back when nothing was stored, and it is passed on unchanged to the
        // profile request.
        savedProfileUrl = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                .getString("ProfileUrl", "");

        savedAuthKey = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                .getString("AuthKey", "");

        profileVideoDescription = rootView.findViewById(R.id.profile_video_description);
        profileVideoDescription.setText(getActivity().getResources().getString(R.string.profile_video_description_text));

        recordButton = rootView.findViewById(R.id.record_button);
        playButton = rootView.findViewById(R.id.play_button);

        // The profile request is sent before the listeners are attached, so the reply may already
        // be in when the first tap comes.
        getJobSeekerInfo();
        setupButtons();

        return rootView;
    }

    @Override
    public void  onCreateOptionsMenu(Menu menu, MenuInflater inflater ){
        inflater.inflate(R.menu.main_empty, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void getJobSeekerInfo() {

        profileJobSeeker.delegate = this;
        profileJobSeeker.getProfileJobSeeker(context, savedAuthKey, savedProfileUrl);
    }

    private void recordClicked(){

        if (!recordClicked) {

            recordClicked = true;

            Runnable startRecordRun = new Runnable() {
                @Override
                public void run() {

                    int jobseekerRetrieveCount = 0;
                    // Sleeps 500 ms per pass and adds 500 to the counter, so it stops after 60
                    // passes, about 30 seconds; after that the intent is built with whatever uuid
                    // is current.
                    while(jobSeekerUuid == null && (jobseekerRetrieveCount < 30000)) {
                        jobseekerRetrieveCount = jobseekerRetrieveCount + 500;
                        try {
                            Thread.sleep(500);  // Let's wait another half second.
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // A screen left during the wait starts nothing.
                    if (!isAdded()) {
                        // Clearing the flag lets a later tap on a recreated view start a new
                        // attempt.
                        recordClicked = false;
                        return;
                    }
                    Intent intent = new Intent(getActivity(), VideoRecorderActivity.class);
                    intent.putExtra("jobSeekerUuid", jobSeekerUuid);
                    intent.putExtra("returnTo", "ProfileVideoFragment");
                    intent.putExtra("authKey", savedAuthKey);
                    // Name the output file after the jobseeker's uuid.
                    intent.putExtra("com.jmolsmobile.extraoutputfilename", jobSeekerUuid+".mp4");
                    // -1: no think time, which keeps the recorder's Discard hidden; its skip would
                    // carry no question uuid.
                    intent.putExtra("current_thinktime_value", -1);
                    // The flag is cleared before startActivity so a return to this screen accepts
                    // a new tap.
                    recordClicked = false;
                    startActivity(intent);
                }
            };
            // Runs off the main thread so the half-second sleeps do not block the UI.
            new Thread(startRecordRun).start();
        }
    }

    /**
     * This runnable will start a record session and used as a callback
     * for this class.
     *
     * @return Runnable the anonymous runnable
     */
    private Runnable startRecordRun() {
        // Passed to the confirmation dialog as the proceed action; it goes through recordClicked,
        // so the pending-tap guard still applies.
        return new Runnable() {
            @Override
            public void run() {
                recordClicked();
            }
        };
    }

    /**
     * This runnable does nothing and used when the user cancels the
     * record session.
     *
     * @return Runnable the anonymous runnable
     */
    private Runnable doNothingRun() {
        // Used where the dialog API needs an action but the choice should change nothing.
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Show the dialog when the user wants to record but has the "WiFi Only"
     * setting checked. Clicking the Ok button will do nothing.
     *
     */
    private void wifiOnlyEnabledDialog(String msg) {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());

        // Not cancelable, so the dialog closes only through its OK button.
        builder.setMessage(msg).setCancelable(false)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       doNothingRun();
                   }
               });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Add the appropriate functionality to the record and play buttons.
     */
    private void setupButtons() {

        recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Connectivity connectivity = new Connectivity();
                NetworkInfo networkInfo = connectivity.checkWiFi(context);

                // Wi-Fi is not connected, prompt the user for confirmation to proceed.
                // Also check the "upload over wifi only" prefs setting.
                boolean prefsWifiOnlyEnabled = PreferenceManager
                        .getDefaultSharedPreferences(getActivity())
                        .getBoolean("com.welralin.pref.upload_over_wifi",true);

                // Three cases follow. With wifi-only off and no Wi-Fi, a confirmation dialog gets
                // startRecordRun and doNothingRun. With wifi-only on and no Wi-Fi, only the
                // explanation dialog appears. A connected Wi-Fi records straight away whatever the
                // preference says. For example, an install that never set the preference reads
                // true, so on mobile data it reaches the second case.
                if(!prefsWifiOnlyEnabled && !networkInfo.isConnected()) {
                    DialogHandler dialogHandler = new DialogHandler();
                    dialogHandler.Confirm(
                            getActivity(),
                            getResources().getString(R.string.no_wifi_available),
                            getResources().getString(R.string.would_you_like_to_continue),
                            getResources().getString(R.string.dialog_no),
                            getResources().getString(R.string.dialog_yes),
                            startRecordRun(),
                            doNothingRun());
                }
                else if(prefsWifiOnlyEnabled && !networkInfo.isConnected()) {
                    wifiOnlyEnabledDialog(getResources().getString(R.string.pref_upload_wifi_only_message));
                }
                else {
                    recordClicked();
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same guard and 30 second wait as the record path, but the player also receives
                // the fallback url.
                if (!playClicked) {

                    playClicked = true;

                    Runnable startPlayerRun = new Runnable() {
                        @Override
                        public void run() {

                            int jobseekerRetrieveCount = 0;
                            while (jobSeekerUuid == null && (jobseekerRetrieveCount < 30000)) {
                                jobseekerRetrieveCount = jobseekerRetrieveCount + 500;
                                try {
                                    Thread.sleep(500);  // Let's wait another half second.
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }

                            // A screen left during the wait starts nothing.
                            if (!isAdded()) {
                                playClicked = false;
                                return;
                            }
                            // The uuid and fallback mp4 url both come from the profile reply;
                            // returnTo and cameFrom name this fragment.
                            Intent intent = new Intent(getActivity(), VideoPlayerLocal.class);
                            intent.putExtra("jobSeekerUuid", jobSeekerUuid);
                            intent.putExtra("jobSeekerFallBackUrl", jobSeekerFallBackUrl);
                            intent.putExtra("returnTo", "ProfileVideoFragment");
                            intent.putExtra("cameFrom", "ProfileVideoFragment");
                            playClicked = false;
                            startActivity(intent);
                        }
                    };
                    new Thread(startPlayerRun).start();
                }
            }
        });
    }

    /**
     *  Deactivate the record button when the jobseeker profile could not be retrieved.
     */
    private void turnOffRecordButton() {

        // Only recording is turned off; the play button stays usable.
        recordButton.setActivated(false);
        recordButton.setEnabled(false);

    }

    @Override
    public void getProfileJobseekerComplete(ProfileJobSeekerModel profileJobSeekerModel) {
        jobSeekerUuid = profileJobSeekerModel.uuid;
        // The profile's mp4 video url is kept as the fallback the player receives.
        jobSeekerFallBackUrl = profileJobSeekerModel.video.mp4;
    }

    @Override
    public void getProfileJobseekerNull() {

        // getActivity() returns null once the fragment is detached, which makes the toast throw;
        // the empty catch absorbs that, and finally still disables recording.
        try {
            Toast.makeText(getActivity(),
                    getActivity().getResources().getString(R.string.no_data_connection),
                    Toast.LENGTH_SHORT).show();
        }
        catch(Exception e) {
        }
        finally {
            turnOffRecordButton();
        }
    }

    @Override
    public void getProfileJobseekerFailed() {

        // As in getProfileJobseekerNull, the record button is disabled even when the toast cannot
        // be shown.
        try {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.whoopsie), Toast.LENGTH_SHORT).show();
        }
        catch(Exception e) {
        }
        finally {
            turnOffRecordButton();
        }
    }
}
