/*
 * Stand-in for the Tray library's TrayStorage, which no registry serves: only its Type, which
 * keeps the values of each kind of storage in a store of their own.
 */
package net.grandcentrix.tray.core;

public interface TrayStorage {
    enum Type {
        USER, DEVICE
    }
}
