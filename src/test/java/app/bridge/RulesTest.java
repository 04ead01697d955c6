/*
 * Checks the rules and failure paths that the jobs rest on: what comes back when nothing can
 * handle a request, how JSON parameters turn into Bundle values, how broken archives and failed
 * logins are reported, and how state carries across restarts simulated by calling newProcess
 * again. It also drives ProgressReporter directly and answers the advertising id request with a
 * real Binder, so the whole Parcel exchange is exercised.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.util.Base64;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.space.unstoppable.views.WebActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.BridgeTest;
import app.data.EventPayload;

/** The rules and error paths that the jobs rest on. */
public class RulesTest extends BridgeTest {

    @Test
    public void unhandledTypeAndNoActivity() throws Exception {
        launch();
        // dispatch returns null for a type it doesn't handle.
        assertNull(NativeBridge.dispatch(new EventPayload("{\"type\":99}")));
        set(Cocos2dxHelper.class, "activity", null);
        // With Cocos2dxHelper's activity field cleared, even type 9, which answers otherwise,
        // gives null, and callNative turns that into "".
        assertNull(NativeBridge.dispatch(new EventPayload("{\"type\":9}")));
        assertEquals("", call("{\"type\":9}"));
    }

    @Test
    public void firebaseBundleTyping() {
        launch();
        // The int 1 comes out as 1.0, the float stays 1.5 and the boolean stays true.
        call("{\"type\":16,\"d1\":\"a\",\"d2\":\"{\\\"i\\\":1,\\\"f\\\":1.5,\\\"b\\\":true}\"}");
        // An empty d2 logs nothing, an unparsable d2 logs the event with a null Bundle, and an
        // empty name logs nothing.
        call("{\"type\":16,\"d1\":\"b\",\"d2\":\"\"}");
        call("{\"type\":16,\"d1\":\"c\",\"d2\":\"{bad\"}");
        call("{\"type\":16,\"d1\":\"\",\"d2\":\"{}\"}");
        assertEquals(List.of("logEvent a Bundle[{b=true, f=1.5, i=1.0}]", "logEvent c null"), logs("Firebase"));
    }

    @Test
    public void facebookEventForms() {
        launch();
        // With no d2 the value is null, a non-numeric d2 such as "x" also gives null, and an empty
        // name is not logged; here the int 1 stays 1, unlike in Firebase.
        call("{\"type\":15,\"d1\":\"a\"}");
        call("{\"type\":15,\"d1\":\"b\",\"d2\":\"2\"}");
        call("{\"type\":15,\"d1\":\"c\",\"d2\":\"x\",\"d3\":\"{\\\"k\\\":1}\"}");
        call("{\"type\":15,\"d1\":\"\",\"d2\":\"2\"}");
        assertEquals(List.of("logEvent a null null", "logEvent b 2.0 null", "logEvent c null Bundle[{k=1}]"),
                logs("Facebook"));
    }

    @Test
    public void unzipFailures() throws Exception {
        launch();
        File broken = File.createTempFile("broken", ".zip");
        Files.write(broken.toPath(), "not a zip".getBytes());
        // Without d2 the failure arrives as state 1 with an empty msg; with both paths given, the
        // corrupt archive fails with a non-empty message from the zip reader.
        call("{\"type\":17,\"d1\":\"" + broken + "\"}");
        call("{\"type\":17,\"d1\":\"" + broken + "\",\"d2\":\"" + broken.getParent() + "\"}");
        assertTrue(await(() -> events("5").size() == 2));
        assertEquals("{\"msg\":\"\",\"state\":1}", events("5").get(0));
        JSONObject failure = JSON.parseObject(events("5").get(1));
        assertEquals(1, failure.getIntValue("state"));
        assertTrue(failure.getString("msg").length() > 0);
    }

    @Test
    public void progressThrottleLetsFinalReportThrough() {
        List<String> sent = new ArrayList<>();
        // The reporter is fed directly, with a lambda that records each data string it sends.
        ProgressReporter reporter = new ProgressReporter((key, data) -> sent.add(data));
        // Of the three unzip reports, 2 of 3 is dropped, while 3 of 3, where progress equals
        // length, is still sent; both download reports are sent.
        reporter.onUnzipProgress(1, 3);
        reporter.onUnzipProgress(2, 3);
        reporter.onUnzipProgress(3, 3);
        reporter.onDownloadProgress(5, 10);
        reporter.onDownloadProgress(10, 10);
        assertEquals(List.of("{\"length\":3,\"progress\":1,\"state\":3}", "{\"length\":3,\"progress\":3,\"state\":3}",
                "{\"length\":10,\"progress\":5,\"state\":2}", "{\"length\":10,\"progress\":10,\"state\":2}"), sent);
    }

    @Test
    public void facebookLoginFailures() throws Exception {
        launch();
        // "cancel" sends "4", "error" sends "3" and no stub sends "1" under key 2; each result is
        // awaited before the next request, so the order is fixed.
        System.setProperty("stub.facebook.login", "cancel");
        call("{\"type\":19}");
        assertTrue(await(() -> events("2").size() == 1));
        System.setProperty("stub.facebook.login", "error");
        call("{\"type\":19}");
        assertTrue(await(() -> events("2").size() == 2));
        System.clearProperty("stub.facebook.login");
        call("{\"type\":19}");
        assertTrue(await(() -> events("2").size() == 3));
        assertEquals(List.of("4", "3", "1"), events("2"));
    }

    @Test
    public void advertisingIdThroughBoundService() throws Exception {
        // The binder checks the same interface token that AdvertisingIdProxy writes, and answers
        // code 1 alone with "bound-id".
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                reply.writeNoException();
                reply.writeString(code == 1 ? "bound-id" : "wrong code");
                return true;
            }
        };
        // Robolectric hands this binder back only for a bind intent with this action and package.
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.google.android.gms", "AdvertisingIdService"), service);
        launch();
        call("{\"type\":14}");
        assertTrue(await(() -> call("{\"type\":14}").equals("bound-id")));
    }

    @Test
    public void referrerRetriesAfterFailedFetch() throws Exception {
        launch();
        // Without stub.referrer the fetch fails and the answer stays empty; once the stub is set,
        // asking again starts a new fetch, so a failure doesn't stick.
        call("{\"type\":28}");
        settle();
        assertEquals("", call("{\"type\":28}"));
        System.setProperty("stub.referrer", "r");
        assertTrue(await(() -> call("{\"type\":28}").equals("r")));
    }

    @Test
    public void attributionReplaysAndKeepsMediaSource() throws Exception {
        System.setProperty("stub.appsflyer.conversion", "{\"media_source\":\"fb\"}");
        launch();
        assertEquals("fb", call("{\"type\":33}"));
        // newProcess resets fields and properties but not SharedPreferences, so the second launch
        // replays the stored conversion as a second key-4 event.
        newProcess();
        launch();
        assertEquals(2, events("4").size());
        assertEquals("{\"media_source\":\"fb\"}", call("{\"type\":34}"));
        newProcess();
        // After an organic conversion, type 34 returns the new data while type 33 keeps the
        // earlier "fb".
        System.setProperty("stub.appsflyer.conversion", "{\"af_status\":\"Organic\"}");
        launch();
        assertEquals("{\"af_status\":\"Organic\"}", call("{\"type\":34}"));
        assertEquals("fb", call("{\"type\":33}"));
    }

    @Test
    public void secureFlagReachesLaterWebPage() throws Exception {
        launch();
        call("{\"type\":6,\"d1\":\"https://example.org/\"}");
        call("{\"type\":40,\"d1\":true}");
        // Settling lets the flag change apply before the second page is requested.
        settle();
        call("{\"type\":6,\"d1\":\"https://example.org/\"}");
        Intent later = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The intent read second must carry disableScreenshot false, while the page built from the
        // one read first ends up with FLAG_SECURE, which WebActivity sets only when that extra is
        // true.
        assertEquals(false, shadowOf(activity.getApplication()).getNextStartedActivity().getBooleanExtra("disableScreenshot", true));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, later).setup().get();
        assertTrue((web.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    @Test
    public void deviceReportPackageAndDd() {
        launch();
        // A "pkn" item in Cocos2dx local storage becomes the report's pn.
        Cocos2dxLocalStorage.setItem("pkn", "2020");
        JSONObject report = JSON.parseObject(call("{\"type\":35}"));
        assertEquals("2020", report.getString("pn"));
        String dd = (String) report.remove("dd");
        // dd must be the Base64 of the report without dd itself; the two are compared as parsed
        // objects, so key order doesn't matter.
        assertEquals(report, JSON.parseObject(new String(Base64.decode(dd, Base64.DEFAULT))));
    }

    @Test
    public void apkChecksumUnreadable() {
        launch();
        // An APK path that can't be read answers the empty string rather than null or an error.
        activity.getApplicationInfo().sourceDir = "/no/such.apk";
        assertEquals("", call("{\"type\":11}"));
    }
}
