/*
 * Holds the shared PersistentAppDB that i() returns, built when this class initializes.
 */
package com.privenex.appkiller.db;

class PersistentAppDBLoader
{
    static final PersistentAppDB INSTANCE = new PersistentAppDB();

    private PersistentAppDBLoader() {}
}
