/*
 * Shows the intro screen for one live interview. onCreate reads the interview identifiers from the
 * launching intent's extras and the user uuid from default shared preferences. It titles the
 * action bar with the position and company and prints both identifiers in a text view. Leaving by
 * the action bar's up arrow or by the back key takes the same path: it sends the
 * REFRESH_INTERVIEW_LIST broadcast and then calls finish(), so any receiver for that action can
 * reload its list.
 */
package com.welralin;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welralin.common.debugger.DebugOutput;

public class LiveInterviewIntroActivity extends BaseActivity {

    private static final String TAG = LiveInterviewIntroActivity.class.getSimpleName();
    /**
     * Action string of the implicit broadcast sent by both exit paths; a receiver must register
     * for this exact value to be told.
     */
    private static String BROADCAST_ACTION = "com.welralin.action.REFRESH_INTERVIEW_LIST";

    // USER
    private String authKey;
    private String userUuid;

    // INTERVIEW
    private String interviewUuid;
    private String companyName;
    private String positionName;

    // COMPONENTS
    private ScrollView scrollViewContainer;
    private TextView textView;
    private Button enterInterviewbutton;

    // HELPERS
    private DebugOutput debugOutput = new DebugOutput();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_interview_intro);

        // Each key falls back to null when absent, so a missing interviewUuid appears as the text
        // "null" in the label built below.
        Bundle bundle = getIntent().getExtras();
        authKey = bundle.getString("authKey", null);
        interviewUuid = bundle.getString("interviewUuid", null);
        companyName = bundle.getString("companyName", null);
        positionName = bundle.getString("positionName", null);

        // Unlike the other identifiers, this comes from preferences, not the intent; an unset
        // value yields an empty string, giving "You are " with nothing after it.
        userUuid = PreferenceManager.getDefaultSharedPreferences(context).getString("userUuid", "");

        // SETUP ACTION BAR
        ActionBar actionBar = getActionBar();
        // Shows the up arrow, whose click reaches onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(positionName);
        actionBar.setSubtitle(companyName);

        // SETUP BUTTON
        enterInterviewbutton = findViewById(R.id.enterInterviewButton);

        textView = findViewById(R.id.textview);
        textView.setText("Room is "+interviewUuid+"\nYou are "+userUuid);

        scrollViewContainer = findViewById(R.id.scroll_view_container);

        setupButton();

        // OUTPUT FOR DEBUGGING
        outputBundleInfo(bundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.main_empty, menu);
        return true;

    }

    /**
     * onOptionsItemSelected
     * Override action bar back button functionality
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow is handled like the back key: broadcast first, then finish, and
            // returning true stops further handling of the item.
            case android.R.id.home:

                // BROADCAST ACTION TO TELL THE INTERVIEW LIST TO REFRESH
                Intent newIntent = new Intent(BROADCAST_ACTION);
                sendBroadcast(newIntent);

                finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
            }
    }

    @Override
    public void onBackPressed() {
        // BROADCAST ACTION TO TELL THE INTERVIEW LIST TO REFRESH
        Intent newIntent = new Intent(BROADCAST_ACTION);
        sendBroadcast(newIntent);

        finish();
    }

    /**
     * setupButton
     * Attaches a click listener to the enter interview button; it does nothing yet.
     */
    private void setupButton() {
        enterInterviewbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * outputBundleInfo
     * Used for debugging
     *
     */
    private void outputBundleInfo(Bundle bundle){
        debugOutput.debugBundle(this, TAG, bundle);
    }
}
