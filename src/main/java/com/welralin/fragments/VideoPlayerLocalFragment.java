/*
 * Plays one video in a fragment, either from a path passed in the arguments or from an .mp4 named
 * after a uuid in the app's files directory. AsyncVideoTask only hands the path back to the main
 * thread. There, onProgressUpdate binds it to the VideoView and registers prepare, buffering,
 * error and completion listeners. The first playback error retries once with the fallback URL, and
 * any later error shows the error text; triedFallBack is the switch between the two. Completion
 * notifies the static delegate once and then clears it.
 */
package com.welralin.fragments;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.welralin.R;
import com.welralin.common.debugger.DebugOutput;
import com.welralin.interfaces.AsyncTaskCallBacks;
import com.welralin.interfaces.CompletitionCallback;

public class VideoPlayerLocalFragment extends Fragment implements AsyncTaskCallBacks {

    private View rootView;
    private VideoView videoView;
    private String path;
    private boolean think_time_enabled;
    public static final String TAG = VideoPlayerLocalFragment.class.getSimpleName();
    /**
     * Static, so every instance shares it. It is notified at most once and then set to null, so
     * whoever wants the next notification must assign it again.
     */
    public static CompletitionCallback delegate;
    private ProgressBar videoSpinner;
    private int timeLimit;
    private TextView videoPlaybackError;
    private String returnTo;
    private String interviewUuid;
    private int totalQuestions;
    private DebugOutput debugOutput = new DebugOutput();
    private String jobSeekerUuid;
    private String questionUuid;
    private Context context;
    private FrameLayout controllerAnchor;
    private String jobSeekerFallBackUrl;
    /**
     * Set on the first playback error, so the fallback URL is tried only once per fragment
     * instance.
     */
    private boolean triedFallBack = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = inflater.getContext();

        // The same values the player screen takes from its extras come in the arguments.
        Bundle extras = getArguments();
        if (extras != null) {
            interviewUuid = extras.getString("interviewUuid", null);
            jobSeekerUuid = extras.getString("jobSeekerUuid", null);
            questionUuid = extras.getString("questionUuid", null);
            returnTo = extras.getString("returnTo", null);
            path = extras.getString("path", null);
            jobSeekerFallBackUrl = extras.getString("jobSeekerFallBackUrl", null);
            // Passing the field as the default keeps its current value, false on a new instance,
            // when the key is absent.
            think_time_enabled = extras.getBoolean("think_time_enabled", think_time_enabled);
        }

        rootView = inflater.inflate(R.layout.activity_video_player, container, false);
        videoView = rootView.findViewById(R.id.video);
        videoPlaybackError = rootView.findViewById(R.id.video_playback_error);
        videoPlaybackError.setVisibility(View.GONE);

        videoSpinner = rootView.findViewById(R.id.video_spinner);

        controllerAnchor = rootView.findViewById(R.id.controller_anchor);

        // An empty click listener makes the anchor clickable, so taps on it are consumed and do
        // nothing while think time is on.
        if (think_time_enabled) {
            controllerAnchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /*
                     * for think time prevent seeking or skipping in media.
                     */
                }
            });
        }

        if (path == null) {
            getFilePath();
        }

        //load and play the video in a background task
        startAsyncVideoTask();

        return rootView;
    }

    private void startAsyncVideoTask() {
        debugOutput.LogDebug(context, TAG, "startAsyncVideoTask path: " + path);
        debugOutput.LogDebug(context, TAG, "startAsyncVideoTask returnTo: " + returnTo);
        // onProgressUpdate reads only the first parameter, the path; returnTo is passed along but
        // not read there.
        new AsyncVideoTask(this).execute(path, returnTo);
    }

    /**
     * Does no real background work: doInBackground hands its parameters straight back through
     * publishProgress. All VideoView setup therefore runs on the main thread in onProgressUpdate,
     * after onPreExecute has shown the spinner.
     */
    public class AsyncVideoTask extends AsyncTask<String, String, Void> {

        private AsyncTaskCallBacks mCallback;

        public AsyncVideoTask(AsyncTaskCallBacks callback) {
            mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            videoSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // A null first parameter skips playback and goes to the error path. For example, if no
            // fallback URL was supplied, the retry arrives here, and this second call to
            // showVideoPlaybackError shows the error text.
            if (progress[0] != null) {

                Uri uri = Uri.parse(progress[0]);

                try {
                    debugOutput.LogDebug(context, TAG, "videoView.setVideoURI uri: " + uri);
                    videoView.setVideoURI(uri);

                    videoView.requestFocus();
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {

                            final MediaController mediaController = new MediaController(context);
                            videoView.setMediaController(mediaController);
                            // With think time on, the controller is detached right after being
                            // attached, so no playback controls appear; the anchor is still set on
                            // the detached instance.
                            if (think_time_enabled) {
                                videoView.setMediaController(null);
                            }
                            mediaController.setAnchorView(controllerAnchor);

                            // Shows the spinner while the player rebuffers and hides it when
                            // buffering ends; returning false leaves the event marked as not
                            // handled.
                            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                @Override
                                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                        videoSpinner.setVisibility(View.VISIBLE);
                                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                        videoSpinner.setVisibility(View.GONE);
                                    } else {
                                        debugOutput.LogDebug(context, TAG, "MediaPlayer.OnInfoListener: " + what);
                                    }
                                    return false;
                                }
                            });

                            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    debugOutput.LogDebug(context, TAG, "MediaPlayer.OnErrorListener: " + what);
                                    // This replaces the view's own listener, so the error goes to
                                    // the fallback or error text here. True marks it handled, so
                                    // the player does not go on to report completion.
                                    videoSpinner.setVisibility(View.GONE);
                                    showVideoPlaybackError();
                                    return true;
                                }
                            });

                            videoView.start();
                            videoSpinner.setVisibility(View.GONE);
                        }
                    });

                    //notify the callback and the delegate when playback completes
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            debugOutput.LogDebug(context, TAG, "go back to the video recorder interviewUuid: " + interviewUuid);
                            debugOutput.LogDebug(context, TAG, "go back to the video recorder jobSeekerUuid: " + jobSeekerUuid);

                            mCallback.done();

                            // mCallback is the fragment, whose done() has already run this and
                            // cleared the delegate, so here it finds null and the delegate is
                            // notified only once.
                            completeVideoDelegateCall();

                        }
                    });

                    // Errors raised while the source is still preparing come through this
                    // view-level listener, before onPrepared installs the player-level one. Both
                    // lead to the same fallback or error text.
                    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            videoSpinner.setVisibility(View.GONE);
                            showVideoPlaybackError();
                            return true;
                        }
                    });


                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }

            } else {
                showVideoPlaybackError();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                publishProgress(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * This method tries to play a backup video (jobSeekerFallBackUrl) if the first one fails.
     * If that fails too, a failed playback message is shown.
     */
    private void showVideoPlaybackError() {

        // On the first error, mark the fallback as tried and start it. Any later error, including
        // one from the fallback itself, shows the error text.
        if(!triedFallBack){
            triedFallBack = true;
            retryPlayingVideo();
        }else{
            debugOutput.LogDebug(context, TAG, "showVideoPlaybackError path: " + path);
            videoPlaybackError.setVisibility(View.VISIBLE);
        }
    }

    private void retryPlayingVideo() {
        debugOutput.LogDebug(context, TAG, "retryPlayingVideo path: " + path);
        debugOutput.LogDebug(context, TAG, "retryPlayingVideo returnTo: " + returnTo);
        // A fresh task repeats the whole setup with the fallback URL, showing the spinner again
        // and re-registering every listener on the same VideoView.
        new AsyncVideoTask(this).execute(jobSeekerFallBackUrl, returnTo);
    }

    private void getFilePath() {
        // For example, a jobSeekerUuid of abc gives the files directory path followed by /abc.mp4.
        path = context.getFilesDir().getAbsolutePath() + "/" + jobSeekerOrQuestionUuid();
        debugOutput.LogDebug(context, TAG, "GET VIDEO RECORDING PATH: " + path);
    }

    /**
     * jobSeekerUuid wins over questionUuid. With neither set it returns null, and the
     * concatenation that builds path turns that into the text null.
     */
    private String jobSeekerOrQuestionUuid() {
        if (jobSeekerUuid != null) {
            return jobSeekerUuid + ".mp4";

        } else if (questionUuid != null) {
            return questionUuid + ".mp4";
        }
        return null;
    }

    private void completeVideoDelegateCall() {
        if (delegate != null) {
            //tell that we've completed the playback
            delegate.setPlayBackCompleted();
            delegate = null;
        }
    }

    /**
     * Called by AsyncVideoTask when playback completes, because the fragment passes itself as the
     * task's callback.
     */
    @Override
    public void done() {
        completeVideoDelegateCall();
    }
}
