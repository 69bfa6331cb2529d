/*
 * Logout step with no user interaction. onCreate clears and destroys both image loaders, then
 * restarts LoginSignUpActivity in a fresh task with the loggedOut extra and closes itself.
 */
package com.welralin;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welralin.common.debugger.DebugOutput;
import com.welralin.common.video.imageloader.VideoImageLoader;

public class LogoutActivity extends BaseActivity  {
    private static final String TAG = LogoutActivity.class.getSimpleName();
    private DebugOutput debugOutput = new DebugOutput();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);

        clearImageLoader();
        pushTheUserToLoginActivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.main_empty, menu);
        return true;

    }

    /**
     * Each loader's disc and memory caches are cleared, and the loader destroyed, only when that
     * loader has been initialized.
     */
    private void clearImageLoader()
    {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearDiscCache();
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().destroy();
        }

        if (VideoImageLoader.getInstance().isInited()) {
            VideoImageLoader.getInstance().clearDiscCache();
            VideoImageLoader.getInstance().clearMemoryCache();
            VideoImageLoader.getInstance().destroy();
        }
    }

    private void pushTheUserToLoginActivity() {
        debugOutput.LogDebug(context, TAG, "PUSHING USER TO LOGIN ACTIVITY");

        Intent intent = new Intent(this, LoginSignUpActivity.class);
        // CLEAR_TASK empties the existing task, and NO_HISTORY keeps the login screen out of
        // history once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        Bundle bundle = new Bundle();
        // LoginSignUpActivity reads this flag to skip its task-root exit and to blank the stored
        // credentials instead of resuming a session.
        bundle.putBoolean("loggedOut", true);
        intent.putExtras(bundle);

        startActivity(intent);

        finish();
    }
}
