/*
 * Forwards every broadcast to delegate. The delegate starts as the receiver itself, whose own
 * onPowerBtnPressed does nothing.
 */
package com.welralin.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welralin.interfaces.PwrBtnScreenOffCallBack;

public class PowerBtnReceiver extends BroadcastReceiver implements PwrBtnScreenOffCallBack {

    /**
     * Public so another object can take over as the target; until then, broadcasts reach the empty
     * method below.
     */
    public PwrBtnScreenOffCallBack delegate = this;

    @Override
    public void onReceive(Context context, Intent intent) {
        delegate.onPowerBtnPressed();
    }

    @Override
    public void onPowerBtnPressed() {

    }
}
