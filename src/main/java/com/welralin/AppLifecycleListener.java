package com.welralin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;
import com.welralin.common.debugger.DebugOutput;
import com.welralin.sparkhireapilib.Maintenance;
import com.welralin.sparkhireapilib.interfaces.IMaintenance;

import org.json.JSONException;
import org.json.JSONObject;

// This implements the lifecycle handling for the application
// Also deals with global maintenance and pusher functions
public class AppLifecycleListener implements LifecycleObserver, IMaintenance {

    public Maintenance maintenance;

    private static final String TAG = ForegroundBackgroundApp.class.getSimpleName();
    private DebugOutput mDebugOutput = new DebugOutput();
    private Context context;
    private  Pusher pusher;
    private Channel pusherChannel;

    public AppLifecycleListener(Context c) {
        // The application context is kept so this long-lived observer never holds an Activity. It
        // is also why every startActivity call here needs FLAG_ACTIVITY_NEW_TASK.
        context = c.getApplicationContext();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {

        System.out.println("Lifecycle On Start");

    }

    // Disconnect pusher when the app goes to the background
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {

        System.out.println("Lifecycle On Stop");
        // Pusher is only connected while the app is visible. onAppResume connects it again.
        pusherDisconnect();

    }

    // Check to see if we had a global maintenance message, either before or while we were away
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onAppResume() {

        System.out.println("Lifecycle On Resume");

        // The delegate is set before the request so that maintenanceRunning or maintenanceOver
        // reaches this listener.
        maintenance = Maintenance.getInstance();
        maintenance.delegate = this;
        maintenance.getMaintenance(context);

        // check pusher
        pusherConnect();
    }

    // A global maintenance message was called so we show the maintenance screen
    @Override
    public void maintenanceRunning() {
        System.out.println("Lifecycle maintenanceRunning executed");

        Intent i = new Intent(context, MaintenanceActivity.class);
        // Required because the context is not an Activity, so there is no existing task to launch
        // into.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

        System.out.println("Lifecycle maintenanceRunning finished");

    }

    // A global maintenance message has ended; nothing else is done here
    @Override
    public void maintenanceOver() {
        System.out.println("Lifecycle maintenanceOver executed");

        System.out.println("Lifecycle maintenanceOver finished");
    }

    // Listen for global maintenance messages via pusher
    public void pusherConnect() {

        PusherOptions options = new PusherOptions();
        options.setCluster("mt1");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A non-empty DEV_PUSHER_ID preference overrides the bundled default key. An empty value
        // falls back to the resource string.
        String pusherID = prefs.getString("DEV_PUSHER_ID", "");
        if(pusherID.equals("")) {
            pusherID = context.getResources().getString(R.string.constant_default_pusher_id);
        }
        // A DEV_PUSHER_HOST preference of the form host:port points the client at another server.
        String pusherHost = prefs.getString("DEV_PUSHER_HOST", "");
        if (pusherHost.contains(":")) {
            String[] hostAndPort = pusherHost.split(":");
            options.setHost(hostAndPort[0]).setWsPort(Integer.parseInt(hostAndPort[1])).setEncrypted(false);
        }

        // A resume without a stop still holds the last connection: it goes before the new one.
        pusherDisconnect();

        mDebugOutput.LogDebug(context,TAG,"pusher connect id="+pusherID);
        pusher = new Pusher(pusherID, options);
        pusherChannel = pusher.subscribe("system");
        // The payload needs both "message" and "has_started". If either is missing, getString or
        // getBoolean throws and the whole event is dropped, including the toast.
        pusherChannel.bind("maintenance.alert", new SubscriptionEventListener() {
            @Override
            public void onEvent(String channelName, String eventName, String data) {

                mDebugOutput.LogDebug(context,TAG,"pusher in="+data);
                try {
                    JSONObject jsonObj = new JSONObject(data);
                    String message = jsonObj.getString("message");
                    boolean hasStarted = jsonObj.getBoolean("has_started");
                    if (hasStarted){

                        mDebugOutput.LogDebug(context,TAG,"Lifecycle maintenanceActivity starting");
                        Intent i = new Intent(context, MaintenanceActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }

                    // The toast is posted to the main looper because this callback is not
                    // guaranteed to run on the UI thread. It is shown whether or not maintenance
                    // has started.
                    Handler handler = new Handler (Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        pusher.connect();
    }

    // Disconnect pusher when issued to do so
    public void pusherDisconnect() {
        mDebugOutput.LogDebug(context,TAG,"disconnect pusher");
        // The null check and reset make repeated disconnects harmless, for example an ON_STOP
        // before any connect.
        if(pusher != null) {
            pusher.disconnect();
            pusher = null;
        }
    }
}
