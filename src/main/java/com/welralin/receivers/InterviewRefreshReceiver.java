/*
 * Receives broadcasts and takes no action, since onReceive is empty.
 */
package com.welralin.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InterviewRefreshReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
