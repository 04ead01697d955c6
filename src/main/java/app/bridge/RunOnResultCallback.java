/*
 * Yields the constant 1 from getValue on the io thread, then runs its Runnable in onResult on the
 * main thread; errors are ignored.
 */
package app.bridge;

final class RunOnResultCallback implements ResultCallback {
    final Runnable runnable;

    RunOnResultCallback(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onResult(Object o) {
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public Object getValue() {
        return 1;
    }
}
