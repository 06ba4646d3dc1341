/*
 * String codes stored for the light and dark theme choices; LIGHT is the default.
 */
package com.privenex.appkiller.prefs;

public interface ThemeValues {
    String LIGHT = "light";
    String DARK = "dark";
}
