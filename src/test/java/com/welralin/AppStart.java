package com.welralin;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start (README): the server stand-in with its seed data, and the app in its host,
 * Robolectric, opened on the launcher screen. Prints the screen's texts and writes
 * target/screenshots/launcher.png. Run it with
 * mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        System.out.println("API stand-in: " + host.server.url());
        Activity launcher = host.launch();
        System.out.println("Screen " + launcher.getClass().getSimpleName() + ":");
        System.out.print(AppHost.texts(launcher.getWindow().getDecorView()));
        File png = new File("target/screenshots/launcher.png");
        AppHost.screenshot(launcher, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
        host.stop();
    }
}
