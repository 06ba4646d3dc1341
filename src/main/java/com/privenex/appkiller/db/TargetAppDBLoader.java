package com.privenex.appkiller.db;

class TargetAppDBLoader {
    /**
     * The JVM builds this when the class is first used, so creation needs no locking.
     */
    static final TargetAppDB INSTANCE = new TargetAppDB();

    private TargetAppDBLoader() {
    }
}
