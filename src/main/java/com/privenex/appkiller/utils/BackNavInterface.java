/*
 * Declares allowBackPress, a single boolean query that implementers answer.
 */
package com.privenex.appkiller.utils;

public interface BackNavInterface {


    boolean allowBackPress();
}
