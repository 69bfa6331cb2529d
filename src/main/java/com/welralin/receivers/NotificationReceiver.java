/*
 * Opens DrawerActivity for every broadcast, ignoring the incoming intent's contents. The launch
 * intent carries a fromNotification extra of OPENUPLOADS. The new-task flag lets it start from a
 * receiver context.
 */
package com.welralin.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welralin.DrawerActivity;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        launchUploads(context);
    }

    private void launchUploads(Context context) {
        Intent intent = new Intent(context, DrawerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("fromNotification","OPENUPLOADS");
        context.startActivity(intent);
    }
}
