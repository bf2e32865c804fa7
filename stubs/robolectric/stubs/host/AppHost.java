/*
 * Polls Robolectric's record of started activities and services on wall-clock time, with sleeps
 * between passes, so that the app's background threads have time to post work to the main looper.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the Android system around the app under Robolectric: starts the launcher screen
 * as the home screen would, with the permissions granted as a user tapping "allow" would, and
 * brings up each screen that the app starts, as the system's activity manager would.
 */
public final class AppHost {

    public static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private AppHost() {
    }

    /** Grants the runtime permissions and starts the launcher activity from its launcher intent. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, "com.quamera.ipc.StartActivity");
        }
        return start(intent);
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Runs the main looper while the app's own threads work, until the app starts another screen
     * or timeoutMs passes; returns the started screen, or null.
     */
    public static Activity next(long timeoutMs) throws Exception {
        Intent started = nextIntent(timeoutMs);
        return started == null ? null : start(started);
    }

    /** As next, but returns the intent of the screen that the app starts, for the caller to bring up. */
    public static Intent nextIntent(long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            services();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent without a component is taken off the queue and dropped here, whereas
            // Android would resolve an implicit intent to a matching activity.
            if (started != null && started.getComponent() != null) {
                return started;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Runs the services that the app has started, as the system would. */
    @SuppressWarnings("unchecked")
    static void services() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            try {
                // Every start request builds and creates a new service instance and always passes
                // start id 1; Android creates a running service once, numbers each start request
                // upward and later destroys the service, which never happens here.
                Robolectric.buildService((Class<? extends Service>) Class.forName(i.getComponent().getClassName()), i)
                        .create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper for ms of wall time while the app's own threads work. */
    public static void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            services();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
