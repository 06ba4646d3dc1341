/*
 * String codes stored for the two cursor direction choices.
 */
package com.privenex.appkiller.prefs;

public interface CursorDirectionValues {
    String LEFT_RIGHT = "lr";
    String RIGHT_LEFT = "rl";
}
