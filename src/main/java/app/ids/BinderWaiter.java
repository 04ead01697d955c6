/*
 * Hands the binder from the service connection callback to a waiting thread through a one-slot
 * blocking queue. onServiceConnected puts the binder, and awaitBinder blocks until it arrives.
 */
package app.ids;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

final class BinderWaiter implements ServiceConnection {
    boolean connected = false;
    private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    /**
     * Only one wait is allowed per instance; a second call throws IllegalStateException.
     */
    public final IBinder awaitBinder() throws InterruptedException {
        if (this.connected) {
            throw new IllegalStateException();
        } else {
            this.connected = true;
            return this.binderQueue.take();
        }
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            binderQueue.put(service);
        } catch (Exception ie) {
            ie.printStackTrace();
        }
    }

    public void onServiceDisconnected(ComponentName name) {
    }
}
