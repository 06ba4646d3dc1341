/*
 * Holds an optional package name; without a constructor argument, getPackage returns the empty
 * string the field starts with.
 */
package com.privenex.appkiller.events;

public class PersistentAppsListChangedEvent {

    private String mPackage= "";
    public PersistentAppsListChangedEvent(){

    }
    public PersistentAppsListChangedEvent(String pkg){
        mPackage = pkg;
    }

    public String getPackage(){
        return mPackage;
    }
}
