/*
 * An EventCallback that passes each event name and value unchanged to BridgeUtils.sendToJs.
 */
package app.bridge;

import app.data.EventCallback;

final class JsEventSender implements EventCallback {
    @Override
    public void onEvent(String name, String value) {
        BridgeUtils.sendToJs(name, value);
    }
}
