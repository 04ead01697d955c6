package app.bridge;

import androidx.annotation.NonNull;

/**
 * Adapts ResultCallback to the pipeline's subscriber.
 */
final class CallbackSubscriber implements c.a.c_2 {
    final ResultCallback callback;

    CallbackSubscriber(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Subscription and completion signals are ignored. Only results and errors reach the callback.
     */
    @Override
    public void d(@NonNull c.a.f.b_2 d) {

    }

    @Override
    public void f(@NonNull Object o) {
        callback.onResult(o);
    }

    @Override
    public void a(@NonNull Throwable e) {
        callback.onError(e);
    }

    @Override
    public void onComplete() {

    }
}
