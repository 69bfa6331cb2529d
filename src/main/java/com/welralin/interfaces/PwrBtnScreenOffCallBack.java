/*
 * Single callback that PowerBtnReceiver forwards each received broadcast to.
 */
package com.welralin.interfaces;

public interface PwrBtnScreenOffCallBack {
    void onPowerBtnPressed();
}
