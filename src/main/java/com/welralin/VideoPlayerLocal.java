/*
 * Plays one video in a VideoView and finishes when playback ends. The source is the "path" extra,
 * or else the files directory plus the job seeker or question UUID with ".mp4". AsyncVideoTask
 * only passes its arguments through publishProgress, so the VideoView setup runs in
 * onProgressUpdate on the UI thread. After the first playback error it replays
 * jobSeekerFallBackUrl, and a second error shows the error text. Completion, back press, onStop
 * and done() all reach completeVideoDelegateCall, which calls the static delegate and then clears
 * it. When think_time_enabled is set, the media controller is detached and taps on its anchor are
 * swallowed.
 */
package com.welralin;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.welralin.common.debugger.DebugOutput;
import com.welralin.interfaces.AsyncTaskCallBacks;
import com.welralin.interfaces.CompletitionCallback;

public class VideoPlayerLocal extends BaseActivity implements AsyncTaskCallBacks {
	
	/**
	 * Static, so it is shared by every instance and stays set after the activity ends. It is
	 * cleared after its one setPlayBackCompleted call.
	 */
	public static CompletitionCallback delegate;
	
	public static final String TAG = VideoPlayerLocal.class.getSimpleName();
	
	private DebugOutput debugOutput = new DebugOutput();
	
	private VideoView videoView;
	private String interviewUuid;
	private String jobSeekerUuid;
	private String questionUuid;
	
	private int totalQuestions = 0;
	private String returnTo = null;
	private String path = null;
	private int timeLimit = 0;
	private String jobSeekerFallBackUrl;
	private boolean think_time_enabled = false;
	
	private TextView videoPlaybackError;
	/**
	 * Set on the first error: the first error triggers the fallback, the second one shows the
	 * error text.
	 */
	private boolean triedFallBack = false;
	
	private ProgressBar videoSpinner;
	private FrameLayout controllerAnchor;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		videoView = findViewById(R.id.video);
		videoPlaybackError = findViewById(R.id.video_playback_error);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
		    
			interviewUuid = extras.getString("interviewUuid", null);
		    questionUuid = extras.getString("questionUuid");
			jobSeekerUuid = extras.getString("jobSeekerUuid", null);
			// Each default is the field's current value, so a missing key keeps 0 or false.
			totalQuestions = extras.getInt("totalQuestions", totalQuestions);
			questionUuid = extras.getString("questionUuid", null);
			returnTo = extras.getString("returnTo", null);
			path = extras.getString("path", null);
			timeLimit = extras.getInt("timeLimit",timeLimit);
			jobSeekerFallBackUrl = extras.getString("jobSeekerFallBackUrl", null);
			think_time_enabled = extras.getBoolean("think_time_enabled", think_time_enabled);
			
		}
		videoPlaybackError.setVisibility(View.GONE);
		videoSpinner = findViewById(R.id.video_spinner);
		controllerAnchor = findViewById(R.id.controller_anchor);
		
		if(think_time_enabled) {
			// swallow taps on the controller anchor
			controllerAnchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
		} 
		// Without a "path" extra the path is built from the UUIDs. For example, jobSeekerUuid
		// "abc" gives "<filesDir>/abc.mp4". If both UUIDs are null, string concatenation gives
		// "<filesDir>/null", so path is non-null from here on.
		if (path == null) {
			getFilePath();
		}
		
    	startAsyncVideoTask();
    	// Any exception from logging the bundle is caught here, so it cannot stop the activity
    	// from starting.
    	try {
        	outputBundleInfo(extras);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
	}
    
    private void outputBundleInfo(Bundle extras) {
    	debugOutput.debugBundle(this, TAG, extras);
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_empty, menu);
		return true;
	}
    
	
	private void startAsyncVideoTask(){
		
		debugOutput.LogDebug(this, TAG, "startAsyncVideoTask path: " + path);
		debugOutput.LogDebug(this, TAG, "startAsyncVideoTask returnTo: " + returnTo);
		
		AsyncVideoTask asyncVideoPlayer = new AsyncVideoTask(this);
		asyncVideoPlayer.execute(path, returnTo);
		
	}

	private void showVideoPlaybackError() {
		// Two stages: the first call retries with the fallback URL, and later calls show the error
		// text.
		if (triedFallBack) {
			debugOutput.LogDebug(this, TAG, "showVideoPlaybackError path: " + path);
			videoPlaybackError.setVisibility(View.VISIBLE);
		} else {
			triedFallBack = true;
			retryPlayingVideo();
		}
	}
	
	private void retryPlayingVideo() {
		debugOutput.LogDebug(this, TAG, "retryPlayingVideo path: " + path);
		debugOutput.LogDebug(this, TAG, "retryPlayingVideo returnTo: " + returnTo);
		
		// A new task is needed because an AsyncTask instance can execute only once. If
		// jobSeekerFallBackUrl is null, onProgressUpdate takes its null branch; triedFallBack is
		// already true, so the error text appears.
		AsyncVideoTask asyncVideoPlayer = new AsyncVideoTask(this);
		asyncVideoPlayer.execute(jobSeekerFallBackUrl, returnTo);
		
	}
	
	
	/**
	 * Non-static inner class that reads the activity's fields (videoView, videoSpinner,
	 * think_time_enabled) directly.
	 */
	public class AsyncVideoTask extends AsyncTask<String, String, Void>{

		private AsyncTaskCallBacks mCallback;

		public AsyncVideoTask(AsyncTaskCallBacks callback) {
			this.mCallback = callback;
		}

		@Override
		protected void onPreExecute() {
			videoSpinner.setVisibility(View.VISIBLE);
		}


		@Override
		protected void onProgressUpdate(String... values) {
			// Only the first argument, the video location, is read here.
			String uri = values[0];
			
			if (uri != null) {
				Uri videoURI = Uri.parse(uri);
				try {
					debugOutput.LogDebug(context, TAG, "videoView.setVideoURI uri: " + videoURI);
					videoView.setVideoURI(videoURI);
					videoView.requestFocus();
					videoView.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// The controller is always anchored. When think_time_enabled is set it
							// is detached right after attaching, so no playback controls show.
							final MediaController mediaController = new MediaController(VideoPlayerLocal.this);
							videoView.setMediaController(mediaController);
							if(think_time_enabled) {
								videoView.setMediaController(null);
							}
		                    mediaController.setAnchorView(controllerAnchor);
		                    
		                    // Shows the spinner while buffering and hides it once buffering ends.
		                    // Returning false marks other info codes as not handled.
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
							
		                    // This replaces the player's own error listener, so an error after
		                    // preparation shows the error text here, as the VideoView listener
		                    // does. Returning true keeps the completion listener from firing.
		                    mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
								@Override
								public boolean onError(MediaPlayer mp, int what, int extra) {
		                            debugOutput.LogDebug(context, TAG, "MediaPlayer.OnErrorListener: " + what);
									videoSpinner.setVisibility(View.GONE);
									showVideoPlaybackError();
									return true;
								}
							});
		                    
		                    // The spinner is hidden once start is requested; later buffering
		                    // events can show it again.
		                    videoView.start();
		                    videoSpinner.setVisibility(View.GONE);
						} 
		            });
					
					// mCallback is this activity, whose done() calls completeVideoDelegateCall and
					// finishes. The call on the next line then finds delegate already null and
					// does nothing.
					videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							debugOutput.LogDebug(context, TAG, "go back to the video recorder interviewUuid: " + interviewUuid);
							debugOutput.LogDebug(context, TAG, "go back to the video recorder jobSeekerUuid: " + jobSeekerUuid);
							mCallback.done();
							completeVideoDelegateCall();
						}
					});
					
					// Handles errors raised before preparation, such as a bad URI, because the
					// player-level listener is installed only in onPrepared. Returning true
					// suppresses the completion callback.
					videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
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
				// A null location counts as a playback error and goes through the same
				// fallback-then-message steps.
				showVideoPlaybackError();
			}
			
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				publishProgress(params);
			}catch(Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
	}
	
	
    private void getFilePath() {
    	 path = getFilesDir() + "/"+ jobSeekerOrQuestionUuid();
    	 debugOutput.LogDebug(this, TAG, "GET VIDEO RECORDING PATH: " + path);	
    }
	
	private String jobSeekerOrQuestionUuid() {
		String jobSeekersUuid;
		// jobSeekerUuid wins over questionUuid when both are present.
		if(jobSeekerUuid != null) {
			jobSeekersUuid = jobSeekerUuid  +".mp4";
		} else if(questionUuid != null) {
			jobSeekersUuid = questionUuid  +".mp4";
		} else {
			jobSeekersUuid = null; 
		}
		return jobSeekersUuid;
	}
	
	private void completeVideoDelegateCall() {
		// The null check plus reset makes repeated calls from onStop, onBackPressed and done
		// harmless. The delegate fires once per assignment.
		if(delegate != null) {
			delegate.setPlayBackCompleted();
			delegate = null;
		}
	}

	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();	
		// Stopping the activity also counts as playback completed for the delegate.
		completeVideoDelegateCall();
	}

	@Override
	public void onBackPressed() {
		completeVideoDelegateCall();
		finish();
	}

	@Override
	public void done() {
		completeVideoDelegateCall();
		finish();
	}
	


}
