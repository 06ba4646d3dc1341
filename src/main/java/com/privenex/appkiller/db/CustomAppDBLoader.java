/*
 * Holds the shared CustomAppDB that i() returns, built when this class initializes.
 */
package com.privenex.appkiller.db;

class CustomAppDBLoader {
    static final CustomAppDB INSTANCE = new CustomAppDB();

    private CustomAppDBLoader() {}
}
