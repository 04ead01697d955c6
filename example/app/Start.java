// The start, an example that does the host's part: under Robolectric it launches AppActivity on a
// device with Google Play services installed, passes the script requests in the file named on the
// command line (one JSON object a line) through AppActivity.callNative, and prints each answer and
// what the stand-ins recorded. It is no test: mvn test does not run it.
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * settle prints only log lines under these tags and drops all others.
     */
    private static final List<String> TAGS = Arrays.asList(
            "Cocos2dx", "Facebook", "AppsFlyer", "Firebase", "AdvertisingId", "InstallReferrer");
    /**
     * Index of the next ShadowLog entry to print. It only grows, so each settle prints just the
     * lines logged since the previous one and never repeats a line.
     */
    private int printed;

    public static void main(String[] args) {
        // args[0] must name the requests file, and without it this throws before anything runs.
        // The path goes through a system property because JUnitCore creates the test instance
        // itself and takes no arguments for it.
        System.setProperty("requests", args[0]);
        // Robolectric instruments its Android jars at run time instead of using preinstrumented
        // ones.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit code is 1 when the run failed, including any exception thrown by a request
        // line.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A package named com.google.android.gms is registered, so code that looks that package up
        // finds it installed.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        // Each run gets a new random 64-bit ANDROID_ID written as hex, for example
        // "ffffffffffffffff" for -1.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        // Level 876 on a scale of 1000; JobsTest.deviceQueries expects type 1 to answer "87" for
        // these values.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 876).putExtra(BatteryManager.EXTRA_SCALE, 1000));
        // setup runs create, start and resume, so AppActivity.onCreate has finished before any
        // request is sent.
        Robolectric.buildActivity(AppActivity.class).setup();
        // Prints what the launch itself logged, before the first request.
        settle(app);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("requests")))) {
            // Blank lines are skipped; every other line must be one whole JSON request.
            if (line.trim().isEmpty()) continue;
            System.out.println("> " + line);
            // callNative never returns null, so a bare "< " means an empty answer, as for an
            // unhandled type.
            System.out.println("< " + AppActivity.callNative(line));
            // Settling after each request prints asynchronous results under the request that
            // caused them, unless they take longer than the settle.
            settle(app);
        }
    }

    /** Lets main-thread and background work finish, then prints what the stand-ins recorded. */
    private void settle(Application app) throws InterruptedException {
        // 25 rounds of 20 ms give background threads about half a second; slower work shows up
        // after a later request, or not at all.
        for (int i = 0; i < 25; i++) {
            // Idling runs the tasks posted to the main looper, including those that background
            // threads posted during the previous sleep.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printed < logs.size(); printed++) {
            ShadowLog.LogItem item = logs.get(printed);
            if (TAGS.contains(item.tag)) System.out.println("  " + item.tag + ": " + item.msg);
        }
        Intent started;
        // Drains every activity start recorded so far, so each started intent is printed exactly
        // once.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("  started: " + started + " " + started.getExtras());
        }
    }
}
