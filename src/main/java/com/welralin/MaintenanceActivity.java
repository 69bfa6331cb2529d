package com.welralin;

import android.os.Bundle;

import com.welralin.common.debugger.DebugOutput;
import com.welralin.sparkhireapilib.Maintenance;
import com.welralin.sparkhireapilib.interfaces.IMaintenance;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Blocks the app during maintenance. It polls the status until maintenanceOver finishes it.
 */
public class MaintenanceActivity extends BaseActivity implements IMaintenance {
    private static final String TAG = MaintenanceActivity.class.getSimpleName();
    public static boolean running;
    private DebugOutput debugOutput = new DebugOutput();
    public Timer timer;
    private Maintenance maintenance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        running = true;
        setContentView(R.layout.activity_maintenance);

        maintenance = Maintenance.getInstance();
        maintenance.activity_delegate = this;

        Maintenance.inMaintenance = true;

        // CHECK MAINTENANCE STATUS EVERY 20 SECONDS, STARTING AFTER ONE MINUTE
        timer = new Timer();
        // The first check comes after 1*60*1000 = 60000 ms, then every 20*1000 = 20000 ms. Each
        // check runs on the timer thread, not the main thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                debugOutput.LogDebug(context, TAG, "Running activity maintenance timer");
                maintenance.getMaintenance(context);
            }
        }, 1*60*1000, 20*1000);
    }

    // A screen that goes (recreated, or closed before maintenance ends) stops its polling.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * onBackPressed
     * Prevent back button from affecting behavior in Maintenance.
     */
    @Override
    public void onBackPressed() {
        // If we are in maintenance we want to do nothing until we get out of that state.

        debugOutput.LogDebug(this, TAG, "backpressed do nothing unless out of maintenance");
    }

    @Override
    public void maintenanceRunning() {

    }

    @Override
    public void maintenanceOver() {
        debugOutput.LogDebug(this, TAG, "finish Maintenance activity");
        // Cancelling stops further polling before finish. Because timer is null afterwards, this
        // method must be called only once.
        timer.cancel();
        timer = null;

        finish();
    }
}
