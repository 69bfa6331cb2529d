package com.welralin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the app's framework-themed screens. It keeps the activity as the context the screens
 * use for preferences, dialogs and logging; each screen sets its own content.
 */
public class BaseActivity extends Activity {

    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }
}
