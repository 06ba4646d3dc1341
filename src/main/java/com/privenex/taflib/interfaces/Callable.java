/*
 * Declares a single no-argument operation that returns an arbitrary result object.
 */
package com.privenex.taflib.interfaces;

public interface Callable {
    Object call();
}
