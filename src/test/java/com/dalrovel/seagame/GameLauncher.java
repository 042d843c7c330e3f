/*
 * Starts the game's main activity under Robolectric the way the home screen does, by taking the
 * launch intent the package manager resolves for this app and driving the activity through setup
 * (create, start, resume and visible). Every test in the document starts the game through launch.
 * The static block runs once per class load, so the collecting default handler is installed before
 * any test launches the game.
 */
package com.dalrovel.seagame;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Launches the game as Android does, from its launcher intent. */
public class GameLauncher {
    /** What reached the JVM's default handler, the last in Bugly's and Flurry's chain. */
    public static final List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<Throwable>());

    static {
        // Bugly ends the JVM when it has no earlier default handler to hand a crash on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
    }

    /**
     * Passing true grants storage read and write before the activity is created, so startup code
     * that checks them finds them held. Passing false leaves both ungranted.
     */
    public static ActivityController<CustomGameActivity> launch(boolean grantStartupPermissions) {
        Application app = RuntimeEnvironment.getApplication();
        if (grantStartupPermissions) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // The intent comes from the manifest's launcher entry, so the activity receives what a
        // real launch from the home screen would pass.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(CustomGameActivity.class, launcher).setup();
    }
}
