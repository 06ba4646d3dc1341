/*
 * Lets an object expose its ActionParamsDialog listener registry to callers.
 */
package com.privenex.appkiller.prefs;

public interface ActionParamsInterface {
    ActionParamsDialog listeners();
}
