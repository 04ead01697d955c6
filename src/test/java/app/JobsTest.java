/*
 * Drives each request type end to end, the way script does. A test sets any stub property or
 * device state first, launches AppActivity, sends JSON through call, and checks either the
 * returned string or the effect: started intents, the clipboard, window flags, extracted files,
 * lines logged under the Facebook, Firebase and AppsFlyer tags, or events sent to script.
 * Asynchronous effects are checked with await, which keeps the main looper running until they show
 * up.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.space.unstoppable.views.WebActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import app.bridge.BridgeUtils;

/** One test a job of JOBS.md, through the start. */
public class JobsTest extends BridgeTest {

    /**
     * Waits up to five seconds for the next activity start and returns null if none comes; the
     * one-element array carries the intent out of the lambda.
     */
    private Intent nextStarted() throws InterruptedException {
        ShadowApplication app = shadowOf(activity.getApplication());
        Intent[] started = new Intent[1];
        await(() -> (started[0] = app.getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void start() throws Exception {
        launch();
        // Launch alone must log "start" under the AppsFlyer tag, which shows tracking began in
        // onCreate.
        assertTrue(logs("AppsFlyer").contains("start"));
        // An unknown type answers the empty string rather than failing.
        assertEquals("", call("{\"type\":99}"));
    }

    @Test
    public void eventsToScript() throws Exception {
        // No launch is needed: the event is checked only through the Cocos2dx log, where "data"
        // arrives Base64-encoded under c "v7".
        BridgeUtils.sendToJs("7", "data");
        assertTrue(await(() -> logs("Cocos2dx").contains("cc.jsCall('{\"c\":\"v7\",\"v\":\"ZGF0YQ==\"}')")));
    }

    @Test
    public void deviceQueries() throws Exception {
        // The broadcast is sticky and sent before launch. A level of 876 on a scale of 1000 is
        // 87.6 percent, and the answer is "87", so the value is cut off rather than rounded.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 876).putExtra(BatteryManager.EXTRA_SCALE, 1000));
        launch();
        assertEquals("87", call("{\"type\":1}"));
        assertEquals("", call("{\"type\":2}"));
        assertEquals("1", call("{\"type\":7}"));
        assertEquals("1.0", call("{\"type\":8}"));
        // The expected values come from the test build's manifest and resources.
        assertEquals("app.game", call("{\"type\":9}"));
        assertEquals(Build.MODEL, call("{\"type\":12}"));
        assertEquals("Game", call("{\"type\":36}"));
    }

    @Test
    public void copyToClipboard() throws Exception {
        launch();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        call("{\"type\":3,\"d1\":\"abc\"}");
        // The clip is written asynchronously, so the test waits for it.
        assertTrue(await(() -> clipboard.hasPrimaryClip()));
        // An empty d1 leaves the earlier clip in place, so after settling it still reads "abc".
        call("{\"type\":3,\"d1\":\"\"}");
        settle();
        assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareText() throws Exception {
        launch();
        // d1 becomes the chooser title and d2 the shared text.
        call("{\"type\":4,\"d1\":\"Title\",\"d2\":\"text\"}");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Title", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The original send intent travels inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void manifestValue() {
        launch();
        // d1 names the manifest meta-data entry; the test manifest's "channel" entry is "google".
        assertEquals("google", call("{\"type\":5,\"d1\":\"channel\"}"));
    }

    @Test
    public void webPage() throws Exception {
        launch();
        // An empty url starts nothing; the assertNull below shows the two requests led to exactly
        // one start.
        call("{\"type\":6,\"d1\":\"\",\"d2\":\"Page\"}");
        call("{\"type\":6,\"d1\":\"https://example.org/\",\"d2\":\"Page\"}");
        Intent intent = nextStarted();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        // The captured intent builds WebActivity, so its extras decide the title and the page
        // loaded.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("Page", web.getTitle());
        // The WebView is the only child of the content frame, since setContentView put it there.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.org/", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void blockScreenshots() throws Exception {
        launch();
        // d1 is a JSON boolean. The flag is applied asynchronously, so the test waits for it, and
        // false clears it again.
        call("{\"type\":40,\"d1\":true}");
        assertTrue(await(() -> (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0));
        call("{\"type\":40,\"d1\":false}");
        assertTrue(await(() -> (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) == 0));
    }

    @Test
    public void apkChecksum() throws Exception {
        launch();
        byte[] apk = Files.readAllBytes(new File(activity.getApplicationInfo().sourceDir).toPath());
        // The expected value is computed separately over the APK at sourceDir; HexFormat gives
        // lowercase hex, as the bridge's answer must.
        String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(apk));
        assertEquals(md5, call("{\"type\":11}"));
    }

    @Test
    public void installedFromPlay() {
        launch();
        // The answer is "0" with no installer recorded and "1" once the installer is
        // com.android.vending.
        assertEquals("0", call("{\"type\":13}"));
        activity.getPackageManager().setInstallerPackageName("app.game", "com.android.vending");
        assertEquals("1", call("{\"type\":13}"));
    }

    @Test
    public void advertisingId() throws Exception {
        installGms();
        launch();
        // The first type 14 answers empty while the id is fetched in the background; later calls
        // return it once it has arrived.
        assertEquals("", call("{\"type\":14}"));
        assertTrue(await(() -> !call("{\"type\":14}").isEmpty()));
    }

    @Test
    public void installReferrer() throws Exception {
        // The referrer stub is set before launch, and the first answer is still empty until the
        // fetch completes.
        System.setProperty("stub.referrer", "utm_source=x");
        launch();
        assertEquals("", call("{\"type\":28}"));
        assertTrue(await(() -> call("{\"type\":28}").equals("utm_source=x")));
    }

    @Test
    public void facebookEvent() {
        launch();
        // d2 is the value, given as the string "1.5", and d3 is a JSON object whose entries become
        // the Bundle.
        call("{\"type\":15,\"d1\":\"lvl\",\"d2\":\"1.5\",\"d3\":\"{\\\"k\\\":\\\"v\\\"}\"}");
        assertEquals(List.of("logEvent lvl 1.5 Bundle[{k=v}]"), logs("Facebook"));
    }

    @Test
    public void facebookLogin() throws Exception {
        System.setProperty("stub.facebook.profile",
                "{\"id\":\"7\",\"name\":\"Ann\",\"gender\":\"female\",\"picture\":{\"data\":{\"url\":\"https://e.org/a?s=1\"}}}");
        launch();
        call("{\"type\":19}");
        // Login results reach script under key 1 as a JSON user object.
        assertTrue(await(() -> !events("1").isEmpty()));
        JSONObject user = JSON.parseObject(events("1").get(0));
        assertEquals("7", user.getString("id"));
        assertEquals("Ann", user.getString("name"));
        assertEquals("female", user.getString("gender"));
        assertFalse(user.getString("accessToken").isEmpty());
        // icon is the picture URL percent-encoded: ':' becomes %3A, '/' becomes %2F, '?' becomes
        // %3F and '=' becomes %3D.
        assertEquals("https%3A%2F%2Fe.org%2Fa%3Fs%3D1", user.getString("icon"));
    }

    @Test
    public void facebookShares() throws Exception {
        launch();
        // Type 20 starts an activity whose EXTRA_TEXT is the link; type 21 also starts one, and
        // the log shows ShareDialog, then MessageDialog.
        call("{\"type\":20,\"d1\":\"https://example.org/\",\"d2\":\"q\"}");
        assertEquals("https://example.org/", nextStarted().getStringExtra(Intent.EXTRA_TEXT));
        call("{\"type\":21,\"d1\":\"https://example.org/\",\"d2\":\"q\"}");
        nextStarted();
        assertEquals(List.of("ShareDialog https://example.org/ q", "MessageDialog https://example.org/ q"),
                logs("Facebook"));
    }

    @Test
    public void firebaseEvent() {
        launch();
        // Firebase numbers are logged as doubles, so 3 appears as 3.0 while strings stay as they
        // are.
        call("{\"type\":16,\"d1\":\"lv\",\"d2\":\"{\\\"lv\\\":3,\\\"mode\\\":\\\"x\\\"}\"}");
        assertEquals(List.of("logEvent lv Bundle[{lv=3.0, mode=x}]"), logs("Firebase"));
    }

    @Test
    public void appsFlyerEventsAndId() {
        launch();
        // d1 is the revenue as a JSON number and d2 the content type.
        call("{\"type\":31,\"d1\":9.99,\"d2\":\"buy\"}");
        call("{\"type\":32,\"d1\":\"e\",\"d2\":\"{\\\"a\\\":1}\"}");
        List<String> logged = logs("AppsFlyer");
        // Entries 0 and 1 are logged before these requests, so the revenue event is entry 2 and
        // the type 32 event is entry 3.
        JSONObject revenue = JSON.parseObject(logged.get(2).substring("logEvent buy ".length()));
        // The revenue is compared as a float with delta 0, because 9.99 is expected back as
        // exactly 9.99f.
        assertEquals(9.99f, revenue.getFloatValue("af_revenue"), 0);
        // Currency "INR" and content id "1" are expected whatever the request sends.
        assertEquals("INR", revenue.getString("af_currency"));
        assertEquals("buy", revenue.getString("af_content_type"));
        assertEquals("1", revenue.getString("af_content_id"));
        assertEquals("logEvent e {\"a\":1}", logged.get(3));
        String id = call("{\"type\":37}");
        assertFalse(id.isEmpty());
        // The id is stable: two calls return the same non-empty value.
        assertEquals(id, call("{\"type\":37}"));
    }

    @Test
    public void attribution() throws Exception {
        // The conversion stub must be set before launch. The result reaches script under key 4 and
        // is stored in the preferences file "dddd" under "ad".
        System.setProperty("stub.appsflyer.conversion", "{\"media_source\":\"fb\"}");
        launch();
        assertTrue(await(() -> !events("4").isEmpty()));
        assertEquals("{\"media_source\":\"fb\"}",
                activity.getSharedPreferences("dddd", Context.MODE_PRIVATE).getString("ad", ""));
        // Type 33 answers the media source alone and type 34 the whole conversion JSON.
        assertEquals("fb", call("{\"type\":33}"));
        assertEquals("{\"media_source\":\"fb\"}", call("{\"type\":34}"));
    }

    @Test
    public void unzipWithProgress() throws Exception {
        launch();
        File dir = Files.createTempDirectory("zip").toFile();
        File zip = new File(dir, "a.zip");
        // The archive has one entry in a subfolder with no directory entry and one at the top,
        // three bytes each.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("x/one.txt"));
            out.write("one".getBytes());
            out.putNextEntry(new ZipEntry("two.txt"));
            out.write("two".getBytes());
        }
        File folder = new File(dir, "out");
        // d1 is the archive path and d2 the output folder, which doesn't exist yet.
        call("{\"type\":17,\"d1\":\"" + zip + "\",\"d2\":\"" + folder + "\"}");
        // State 3 is entry progress; the final report is 2 of 2.
        assertTrue(await(() -> events("5").contains("{\"length\":2,\"progress\":2,\"state\":3}")));
        assertEquals("one", new String(Files.readAllBytes(new File(folder, "x/one.txt").toPath())));
        assertEquals("two", new String(Files.readAllBytes(new File(folder, "two.txt").toPath())));
        // State 2 is byte progress; its final report equals the archive size, because the bytes
        // after the last entry are read too.
        assertTrue(await(() -> events("5").contains(
                "{\"length\":" + zip.length() + ",\"progress\":" + zip.length() + ",\"state\":2}")));
    }

    @Test
    public void deviceReport() {
        launch();
        // An ANDROID_ID set after launch still shows up, so the id is read on each request.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        JSONObject report = JSON.parseObject(call("{\"type\":35}"));
        // pn is "1016" when nothing else is set; RulesTest shows a local-storage "pkn" value
        // replacing it.
        assertEquals("1016", report.getString("pn"));
        assertEquals("a1", report.getString("id1"));
        // These keys are only checked for presence, since their values depend on the device.
        for (String key : new String[]{"haveLogo", "isVpn", "country", "cpu", "manufacturer", "brand",
                "model", "tz", "sim", "sim0", "sim1", "sim2", "sim3", "sim4", "rt", "currency"}) {
            assertTrue(key, report.containsKey(key));
        }
    }

    @Test
    public void appInstalled() {
        installGms();
        launch();
        // d1 is a package name, and the answer is "1" only when that package is installed.
        assertEquals("1", call("{\"type\":39,\"d1\":\"com.google.android.gms\"}"));
        assertEquals("0", call("{\"type\":39,\"d1\":\"no.such.app\"}"));
    }
}
