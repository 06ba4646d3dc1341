/*
 * Default values for the boolean switches, theme and cursor direction, reusing the ThemeValues and
 * CursorDirectionValues constants.
 */
package com.privenex.appkiller.prefs;

public interface DefaultPrefs {
    boolean AUTOSTART_SERVER_ONBOOT = false;
    boolean DISABLE_BY_AUDIO = false;
    boolean GLOBAL_ACTIVATION = false;
    boolean PERSISTENT_NOTIFICATION = true;

    String THEME = ThemeValues.LIGHT;
    String CURSOR_DIRECTION = CursorDirectionValues.RIGHT_LEFT;
}
