/*
 * Receiving half of BridgeUtils.subscribe, observed on the main thread: each emitted value goes to
 * onResult and any error, including one thrown by getValue, goes to onError, while subscription
 * and completion are ignored.
 */
package app.bridge;

import androidx.annotation.NonNull;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

final class CallbackSubscriber implements Observer<Object> {
    final ResultCallback callback;

    CallbackSubscriber(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {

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
