/*
 * Wraps a string result; getValue returns an empty string instead of null, so callers never see
 * null.
 */
package app.data;

public class ValueHolder {
    private String value;

    public ValueHolder() {
        value = "";
    }

    public ValueHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value == null ? "" : value;
    }
}
