/*
 * Returns the advertising ID without blocking. The first call starts a background lookup and
 * returns the cached value, usually empty, and later calls get the ID once the lookup has stored
 * it. The lookup asks AdvertisingIdClient first. If that yields nothing, it binds the advertising
 * ID service directly through BinderWaiter and AdvertisingIdProxy. The install referrer is read
 * from the ReferrerFetcher singleton in the same non-blocking way.
 */
package app.ids;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import app.bridge.BridgeUtils;

public class AdIdProvider {

    /**
     * volatile so a value written by the background thread is visible to callers on other threads;
     * empty means not known yet.
     */
    private static volatile String cachedAdId = "";
    /**
     * Set while a lookup is in flight so repeated calls return early instead of starting another
     * background lookup.
     */
    private static boolean fetching = false;

    public static String getAdId(final Context context) {
        if (!TextUtils.isEmpty(cachedAdId)) {
            return cachedAdId;
        }
        if (context == null) return "";
        if (fetching) return cachedAdId;
        synchronized (AdIdProvider.class) {
            fetching = true;
        }
        // Runs off the calling thread because both the Play services call and awaiting the service
        // binder block.
        BridgeUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                Context ctx = context.getApplicationContext();
                String aid = "";
                AdvertisingIdClient.Info info = null;
                try {
                    info = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (info != null) {
                    try {
                        aid = info.getId();
                    }
                    catch (NullPointerException ne) {
                        ne.printStackTrace();
                        aid = "";
                    }
                }
                if (TextUtils.isEmpty(aid)) {
                    // Fall back to binding the advertising id service directly
                    String serviceId = null;
                    try {
                        ctx.getPackageManager().getPackageInfo("com.android.vending", 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        BinderWaiter binderWaiter = new BinderWaiter();
                        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
                        intent.setPackage("com.google.android.gms");
                        // bindService returns false when no matching service exists; serviceId
                        // then stays null and the result is empty.
                        boolean found = ctx.bindService(intent, binderWaiter, Context.BIND_AUTO_CREATE);
                        if (found) {
                            try {
                                // awaitBinder blocks this background thread until
                                // onServiceConnected delivers the binder.
                                AdvertisingIdProxy proxy = new AdvertisingIdProxy(binderWaiter.awaitBinder());
                                serviceId = proxy.getId();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Unbinding in finally releases the connection whether or not
                                // reading the ID succeeded.
                                ctx.unbindService(binderWaiter);
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    aid = serviceId == null ? "" : serviceId;
                }
                // Clears the flag and stores the result under one lock, so an empty result lets a
                // later call start a fresh lookup.
                synchronized (AdIdProvider.class) {
                    fetching = false;
                    cachedAdId = aid;
                }
            }
        });
        return cachedAdId;
    }

    /**
     * Returns the stored referrer, or an empty string while a fetch is scheduled on the main
     * thread for a later call to pick up.
     */
    public static String getInstallReferrer(final Context context) {
        String referrer = ReferrerFetcher.getInstance().getReferrer();
        if (!TextUtils.isEmpty(referrer)) {
            return referrer;
        }
        BridgeUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ReferrerFetcher.getInstance().fetchReferrer(context);
            }
        });
        return "";
    }
}
