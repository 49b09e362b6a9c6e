/*
 * Builds one PluginActivity and lets a test act as everything outside the plug-in, using
 * Robolectric shadows. A test first calls a plug-in, then calls these methods in the order the
 * user and the device would act: record consent, answer a dialog, open the screen that was
 * started, hand its result back, or feed a GPS fix while the main looper clock moves forward. Each
 * Host owns its own activity, so tests do not share dialog or screen state.
 */
package com.lt.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the host's and the device's part around a PluginActivity under Robolectric: the privacy
 * consent, the permission dialogs, the screens that a plug-in starts, and GPS fixes.
 */
public class Host {

    /**
     * setup() takes the activity through create, start and resume, so it can ask for permissions
     * and start screens right away.
     */
    public final PluginActivity activity =
            Robolectric.buildActivity(PluginActivity.class).setup().get();
    /**
     * The last request already answered. Robolectric keeps returning the latest request, so
     * without this field the same dialog would be answered again and the example's loop would
     * never end.
     */
    private ShadowActivity.PermissionsRequest answered = null;

    public void agreePrivacy() {
        // commit() writes synchronously, so the gate is open as soon as this method returns.
        activity.getSharedPreferences(PluginResult.PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(PluginResult.KEY_PRIVACY_AGREED, true).commit();
    }

    /**
     * Answers the permission dialog that is open, if any, as Android does; returns the
     * permissions it asked for.
     */
    public String[] answerPermissions(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            return null;
        }
        answered = request;
        // Every requested permission gets the same answer; for example, two permissions with grant
        // false give [DENIED, DENIED].
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED
                : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting them in the shadow application as well makes later checkPermission calls
            // pass, so asking again is answered at once with no dialog.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // The dialog is the newest screen started for result: take it off that list.
        shadowOf(activity).getNextStartedActivityForResult();
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                        request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The "@android:requestPermissions:" id sends the result to onRequestPermissionsResult,
        // the same way Android delivers its permission dialog's answer.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, Activity.RESULT_OK, answer);
        return request.requestedPermissions;
    }

    /**
     * Opens the screen that a plug-in started for result, if any.
     */
    public Activity openStartedScreen() throws ClassNotFoundException {
        ShadowActivity.IntentForResult started =
                shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) {
            return null;
        }
        // Builds the screen from the class named in the started intent and gives it that intent,
        // so it sees the extras the plug-in sent; setup() runs it through to resume.
        return Robolectric.buildActivity(Class.forName(started.intent.getComponent()
                .getClassName()).asSubclass(Activity.class), started.intent).setup().get();
    }

    /**
     * Hands the result of a screen that has finished back to the activity that started it.
     */
    public void handBack(Activity screen) {
        // Only a finishing screen has a result to return; an open screen is left alone.
        // receiveResult finds the request that matches the intent and calls the activity's
        // onActivityResult.
        if (screen.isFinishing()) {
            ShadowActivity shadow = shadowOf(screen);
            shadowOf(activity).receiveResult(screen.getIntent(), shadow.getResultCode(),
                    shadow.getResultIntent());
        }
    }

    public void enableGps() {
        shadowOf(activity.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Feeds one GPS fix, then lets one second of Robolectric clock pass on the main looper, with
     * short real sleeps for the SDK's own threads.
     */
    public void feedFixAndWaitASecond(double latitude, double longitude)
            throws InterruptedException {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // The elapsed-realtime stamp comes from the Robolectric clock that waitASecond moves
        // forward, so each fix is one second after the one before.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        waitASecond();
    }

    public void waitASecond() throws InterruptedException {
        // Ten rounds of a 20 ms real sleep plus 100 ms of looper time: one second of Robolectric
        // clock in about 0.2 s of wall time.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
