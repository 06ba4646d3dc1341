/*
 * Stand-in for the Tray library's TrayItem, which no registry serves: one stored value of a
 * TrayPreferences module, as its key and its value.
 */
package net.grandcentrix.tray.core;

public class TrayItem {
    private final String mKey;
    private final Object mValue;

    public TrayItem(String key, Object value) {
        mKey = key;
        mValue = value;
    }

    public String key() {
        return mKey;
    }

    public Object value() {
        return mValue;
    }
}
