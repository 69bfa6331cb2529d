package com.welralin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import pusherserver.PusherServer;

/**
 * Does the system's part for the app under Robolectric: starts the server stand-in, points the
 * app's developer-option preferences at it, runs the lifecycle provider, launches the launcher
 * activity from the manifest, starts what the app starts and waits for replies from the network.
 */
public class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public final ApiServer server;
    public final PusherServer pusher;
    private final java.util.Deque<ActivityController<? extends Activity>> screens = new java.util.ArrayDeque<>();
    /** Started services until they stop themselves, as the activity manager lists them. */
    private final java.util.Map<android.app.Service, android.app.ActivityManager.RunningServiceInfo> running = new java.util.concurrent.ConcurrentHashMap<>();

    public AppHost() throws IOException {
        server = new ApiServer().start();
        try {
            pusher = new PusherServer(server).begin();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("DEV_APIURL", server.url())
                .putString("DEV_APIVERSION", "v1.0/")
                .putString("DEV_PUSHER_HOST", pusher.hostAndPort())
                .commit();
        setWifi(true);
        // The device's storage: 4 GiB free in the app's files.
        org.robolectric.shadows.ShadowStatFs.registerStats(app.getFilesDir(), 2 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.welralin.lifecycle-process");
        Robolectric.setupContentProvider(MediaStoreHost.class, android.provider.MediaStore.AUTHORITY);
    }

    /**
     * The process lifecycle outlives a test in this JVM, so the observers this test's app added
     * are taken off at its end, as the next process would start without them.
     */
    @SuppressWarnings("unchecked")
    private static void endProcessLifecycle() {
        try {
            androidx.lifecycle.LifecycleRegistry registry = (androidx.lifecycle.LifecycleRegistry) androidx.lifecycle.ProcessLifecycleOwner.get().getLifecycle();
            java.lang.reflect.Field field = androidx.lifecycle.LifecycleRegistry.class.getDeclaredField("mObserverMap");
            field.setAccessible(true);
            java.util.List<androidx.lifecycle.LifecycleObserver> observers = new java.util.ArrayList<>();
            for (java.util.Map.Entry<androidx.lifecycle.LifecycleObserver, ?> entry : (Iterable<java.util.Map.Entry<androidx.lifecycle.LifecycleObserver, ?>>) field.get(registry))
                observers.add(entry.getKey());
            observers.forEach(registry::removeObserver);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's requests run one after another on AsyncTask's shared executor, with clients that
     * never time out: the ones already queued are let finish while the stand-in still answers, so
     * none is left waiting on a closed server to hold up the next test's.
     */
    private static void finishQueuedRequests() {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            done.await(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Connects or disconnects the Wi-Fi network the upload rules look at. */
    public void setWifi(boolean connected) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                connected ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /** The launcher activity, started the way the system starts it. */
    public Activity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launch);
    }

    /** Builds and resumes the activity an intent names; the screen below is paused and stopped. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        try {
            ComponentName component = intent.getComponent();
            Class<T> cls = (Class<T>) Class.forName(component.getClassName());
            ActivityController<? extends Activity> below = screens.peek();
            if (below != null && !below.get().isFinishing())
                below.pause();
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
            screens.push(controller);
            T activity = controller.setup().get();
            if (below != null && !below.get().isFinishing())
                below.stop();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the screens that finished and brings back the one below them, as the system does. */
    public Activity settle() {
        boolean closed = false;
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            close(screens.pop());
            closed = true;
        }
        if (closed && !screens.isEmpty())
            screens.peek().restart().resume();
        idle();
        return screens.isEmpty() ? null : screens.peek().get();
    }

    /** Takes a screen through the lifecycle steps it has not been through yet, to destroyed. */
    private static void close(ActivityController<? extends Activity> screen) {
        androidx.test.runner.lifecycle.Stage stage = androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
                .getInstance().getLifecycleStageOf(screen.get());
        if (stage == androidx.test.runner.lifecycle.Stage.RESUMED)
            screen.pause();
        if (stage == androidx.test.runner.lifecycle.Stage.RESUMED || stage == androidx.test.runner.lifecycle.Stage.PAUSED)
            screen.stop();
        if (stage != androidx.test.runner.lifecycle.Stage.DESTROYED)
            screen.destroy();
    }

    /** The controller of a started screen, to deliver results or change its lifecycle. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> controller(T activity) {
        for (ActivityController<? extends Activity> controller : screens)
            if (controller.get() == activity)
                return (ActivityController<T>) controller;
        throw new IllegalArgumentException("not started here: " + activity);
    }

    /** Starts the next activity the app asked for, or fails when it asked for none. */
    public <T extends Activity> T startNext() {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null)
            throw new AssertionError("the app started no activity");
        return start(next);
    }

    /** Lets the clock of the main looper run on, with what falls due. */
    public void advance(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }

    /** Runs the services the app started, as the system would. */
    public void runServices() {
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends android.app.Service> cls = Class.forName(service.getComponent().getClassName())
                        .asSubclass(android.app.Service.class);
                android.app.Service started = Robolectric.buildService(cls, service).create().startCommand(0, 1).get();
                android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
                info.service = service.getComponent();
                running.put(started, info);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        running.keySet().removeIf(service -> shadowOf(service).isStoppedBySelf());
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setServices(new java.util.ArrayList<>(running.values()));
    }

    /** Runs the main looper until the condition holds (replies from the stand-in arrive on other threads). */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The dialog shown last, whose texts and buttons a user would see. */
    public static android.app.AlertDialog dialog() {
        return (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the dialog shown last. */
    public void tapDialog(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** The intent of the next activity the app asked for. */
    public Intent nextIntent() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Taps an entry of a list. */
    public void tapItem(android.widget.AbsListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Lets time pass while the screen is drawn, frame by frame, so view animations run. */
    public void animate(Activity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        for (long t = 0; t <= millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** Every visible text of a view tree, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /** Draws the activity's window into a PNG. */
    public static void screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Ends the run: every screen still open is closed, then the stand-ins stop. */
    public void stop() {
        while (!screens.isEmpty())
            close(screens.pop());
        // The process lifecycle reports the app in the background a moment after its last screen.
        advance(1);
        endProcessLifecycle();
        finishQueuedRequests();
        server.stop();
        try {
            pusher.stop(1000);
        } catch (InterruptedException ignored) {
        }
    }

}
