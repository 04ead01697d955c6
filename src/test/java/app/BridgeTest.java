/*
 * Base for the Robolectric bridge tests. Before each test it clears stub.* system properties and
 * resets singleton and static fields by reflection, so nothing one test set carries into the next.
 * Each test then does its own setup that must be in place before AppActivity.onCreate, calls
 * launch, and sends requests through call. Asynchronous results are awaited by pumping the main
 * looper, and what reached script is read back from the Cocos2dx log.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.bridge.NativeBridge;
import app.ids.AdIdProvider;
import app.ids.ReferrerFetcher;
import app.social.AttributionTracker;

/**
 * Starts each test as a new process would: singletons cleared, no stub settings, AppActivity
 * launched. Requests go through AppActivity.callNative as script sends them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTest {
    /**
     * Set by launch; it stays null until a test calls launch.
     */
    protected AppActivity activity;

    @Before
    public void newProcess() throws Exception {
        // Removes every property whose name begins with "stub.", such as stub.referrer or
        // stub.facebook.login. The field names passed to set below must match the private fields
        // exactly, or every test fails on NoSuchFieldException.
        System.getProperties().keySet().removeIf(key -> key.toString().startsWith("stub."));
        set(AttributionTracker.getInstance(), "initialized", false);
        set(AttributionTracker.getInstance(), "mediaSource", "");
        set(AttributionTracker.getInstance(), "conversionJson", "");
        set(AdIdProvider.class, "cachedAdId", "");
        set(AdIdProvider.class, "fetching", false);
        set(ReferrerFetcher.getInstance(), "referrer", "");
        set(ReferrerFetcher.getInstance(), "connecting", false);
        set(NativeBridge.class, "screenshotDisabled", false);
    }

    /**
     * A Class target means a static field of that class, set with a null receiver; any other
     * object means an instance field declared on its own runtime class, so fields it only inherits
     * are not found.
     */
    protected static void set(Object target, String name, Object value) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof Class ? null : target, value);
    }

    protected void launch() {
        // setup runs create, start and resume, so onCreate has finished on return; each call
        // builds a new activity.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Registers a package named com.google.android.gms, so lookups of that package find it
     * installed; tests call this before launch.
     */
    protected static void installGms() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    protected static String call(String json) {
        return AppActivity.callNative(json);
    }

    /** Runs main-thread work until the condition holds, for at most five seconds. */
    protected static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds with a 20 ms sleep make the five seconds. The condition is checked right
        // after each idle, so a condition that is already true returns after one idle, without
        // sleeping.
        return idle(250, condition);
    }

    /** Lets main-thread and background work that nothing waits for run. */
    protected static void settle() throws InterruptedException {
        // A condition that never holds makes idle run all 25 rounds, about half a second.
        idle(25, () -> false);
    }

    private static boolean idle(int rounds, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            // idle runs the tasks posted to the main looper, including tasks that background
            // threads posted during the previous sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    protected static List<String> logs(String tag) {
        // Only the messages are kept, in the order they were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The data of each event that script got under key, decoded. */
    protected static List<String> events(String key) {
        List<String> data = new ArrayList<>();
        for (String script : logs("Cocos2dx")) {
            // Each Cocos2dx line must have the form cc.jsCall('<json>'); dropping the 11-character
            // prefix and the closing "')" leaves the JSON, so
            // cc.jsCall('{"c":"v7","v":"ZGF0YQ=="}') gives {"c":"v7","v":"ZGF0YQ=="}, and a line
            // of any other shape throws.
            JSONObject call = JSON.parseObject(script.substring("cc.jsCall('".length(), script.length() - 2));
            // The key is matched with a "v" prefix, so key "7" selects the calls whose c is "v7".
            if (("v" + key).equals(call.getString("c"))) {
                // v is decoded from Base64; JobsTest shows "data" sent as ZGF0YQ==.
                data.add(new String(Base64.decode(call.getString("v"), Base64.DEFAULT)));
            }
        }
        return data;
    }
}
