/*
 * Opens DrawerActivity in response to a broadcast, passing on the company name from the broadcast
 * extras and a flag to show info text.
 */
package com.welralin.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welralin.DrawerActivity;

public class GoToUploadsReceiver extends BroadcastReceiver {
    private String companyName;

    @Override public void onReceive(Context context, Intent intent) {
        Bundle extra = intent.getExtras();
        if (extra != null) {
            companyName = extra.getString("companyName", null);
        }else{
            // Reset when there are no extras, so a name from an earlier broadcast on the same
            // instance is not carried over.
            companyName = null;
        }
        //open uploads
        openUploads(context);
    }

    private void openUploads(Context context) {
        Intent intent = new Intent(context, DrawerActivity.class);
        // A receiver's context is not an activity, so a new task flag is needed to start one.
        // SINGLE_TOP reuses DrawerActivity if it is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("showInfoText",true);
        intent.putExtra("companyName", companyName);
        context.startActivity(intent);
    }
}
