package app.bridge;

import androidx.annotation.NonNull;

/**
 * Adapts ResultCallback to the pipeline's subscriber.
 */
final class CallbackSubscriber implements io.reactivex.Observer {
    final ResultCallback callback;

    CallbackSubscriber(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Subscription and completion signals are ignored. Only results and errors reach the callback.
     */
    @Override
    public void onSubscribe(@NonNull io.reactivex.disposables.Disposable d) {

    }

    @Override
    public void onNext(@NonNull Object o) {
        callback.onResult(o);
    }

    @Override
    public void onError(@NonNull Throwable e) {
        callback.onError(e);
    }

    @Override
    public void onComplete() {

    }
}
