/*
 * Runs its Runnable inside getValue, and so on the io thread, returning 1 because RxJava rejects
 * null emissions; results and errors are ignored.
 */
package app.bridge;

final class RunOnGetCallback implements ResultCallback {
    final Runnable runnable;

    @Override
    public Object getValue() {
        if (runnable != null) {
            runnable.run();
        }
        return 1;
    }

    RunOnGetCallback(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onResult(Object o) {

    }

}
