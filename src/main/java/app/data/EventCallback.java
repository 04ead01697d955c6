/*
 * Callback that receives a key and a data string for each reported event.
 */
package app.data;

public interface EventCallback {
    void onEvent(String key, String data);
}
