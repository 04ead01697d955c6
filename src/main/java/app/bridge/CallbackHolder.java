package app.bridge;

/**
 * Keeps the ResultCallback that BridgeUtils.subscribe hands to the pipeline source.
 */
public final class CallbackHolder {
    public final ResultCallback callback;

    public CallbackHolder(ResultCallback callback) {
        this.callback = callback;
    }
}
