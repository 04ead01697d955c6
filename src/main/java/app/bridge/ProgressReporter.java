/*
 * Turns unzip listener callbacks into JSON events sent through the EventCallback: state 1 carries
 * a failure message, state 2 download progress and state 3 unzip progress. Each progress kind
 * keeps its own timestamp, so the two are throttled separately.
 */
package app.bridge;

import com.alibaba.fastjson.JSONObject;

import app.data.EventCallback;

final class ProgressReporter implements Unzipper.Listener {
    final EventCallback callback;
    long lastDownloadReport;
    long lastUnzipReport;

    ProgressReporter(EventCallback eventCallback) {
        this.callback = eventCallback;
        lastDownloadReport = 0;
        lastUnzipReport = 0;
    }

    @Override
    public void onFailure(String message) {
        JSONObject jo = new JSONObject();
        jo.put("state", 1);
        jo.put("msg", message);
        BridgeUtils.sendResult(callback, jo);
    }

    @Override
    public void onUnzipProgress(int progress, int length) {
        long now = System.currentTimeMillis();
        // Drops updates sent less than 200 ms after the last one unless progress equals length, so
        // the final update always goes out. For example, with one sent at 1000 ms, one at 1100 ms
        // is dropped and 100 of 100 at 1150 ms is sent; the zero start time lets the first update
        // through.
        if (now - lastUnzipReport < 200 && progress != length) {
            return;
        }
        lastUnzipReport = now;
        JSONObject jo = new JSONObject();
        jo.put("state", 3);
        jo.put("progress", progress);
        jo.put("length", length);
        BridgeUtils.sendResult(callback, jo);
    }

    @Override
    public void onDownloadProgress(int progress, int length) {
        long now = System.currentTimeMillis();
        if (now - lastDownloadReport < 200 && progress != length) {
            return;
        }
        lastDownloadReport = now;
        JSONObject jo = new JSONObject();
        jo.put("state", 2);
        jo.put("progress", progress);
        jo.put("length", length);
        BridgeUtils.sendResult(callback, jo);
    }
}
