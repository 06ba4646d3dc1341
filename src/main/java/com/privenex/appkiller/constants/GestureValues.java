/*
 * String keys naming the two gesture modes, automatic and manual.
 */
package com.privenex.appkiller.constants;

public interface GestureValues {
    String AUTOMATIC_MODE = "automaticMode";
    String MANUAL_MODE = "manualMode";
}
