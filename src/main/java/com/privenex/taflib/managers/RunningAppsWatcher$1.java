package com.privenex.taflib.managers;

/**
 * Declares no fields or methods and has no behaviour.
 */
class RunningAppsWatcher$1 {
}
