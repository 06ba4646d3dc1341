/*
 * Holds the shared ExceptionAppDB that i() returns, created when this class initializes.
 */
package com.privenex.appkiller.db;

class ExceptionAppDBLoader {
    static final ExceptionAppDB INSTANCE = new ExceptionAppDB();

    private ExceptionAppDBLoader() {}
}
