/*
 * Stand-in for the Tray library's change listener, which no registry serves: told of the items
 * that a put changed.
 */
package net.grandcentrix.tray.core;

import java.util.Collection;

public interface OnTrayPreferenceChangeListener {
    void onTrayPreferenceChanged(Collection<TrayItem> items);
}
