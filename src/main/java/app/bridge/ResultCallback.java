/*
 * Contract for BridgeUtils.subscribe: getValue runs on the io thread, then onResult or onError
 * runs on the main thread.
 */
package app.bridge;

public interface ResultCallback {
    void onError(Throwable e);

    void onResult(Object o);

    Object getValue();
}
