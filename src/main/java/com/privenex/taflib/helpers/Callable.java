/*
 * Declares a single method that returns an untyped Object result.
 */
package com.privenex.taflib.helpers;

public interface Callable {
    public Object call();
}
