/*
 * Shows the in-person completion screen with an up arrow and one button, and the button simply
 * finishes the activity.
 */
package com.welralin;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

public class InPersonCompleteActivity extends BaseActivity {

    private Button completeInPersonButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_person_complete);

        completeInPersonButton = findViewById(R.id.completeInPersonButton);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        setupFinishButton();
    }

    /** Create the Actionbar **/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar
        getMenuInflater().inflate(R.menu.main_empty, menu);
        return true;
    }

    /** Finish Button handler **/
    private void setupFinishButton() {
        completeInPersonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setting a result, returning to whatever activity lies beneath
                // this one.
                finish();
            }
        });
    }
}
