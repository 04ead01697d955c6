/*
 * Source half of BridgeUtils.subscribe: when subscribed on the io scheduler, it calls the
 * callback's getValue once, emits that value and then completes.
 */
package app.bridge;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class CallbackHolder implements ObservableOnSubscribe<Object> {
    public final ResultCallback callback;

    public CallbackHolder(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Emits the callback's value, then completes.
     */
    @Override
    public void subscribe(ObservableEmitter<Object> emitter) {
        emitter.onNext(callback.getValue());
        emitter.onComplete();
    }
}
