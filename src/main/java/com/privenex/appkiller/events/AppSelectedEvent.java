/*
 * Holds one package name string, passed to the constructor and returned by getPackage.
 */
package com.privenex.appkiller.events;

public class AppSelectedEvent {

    private String mPackage= "";
    public AppSelectedEvent(String pkg){
        mPackage = pkg;
    }

    public String getPackage(){
        return mPackage;
    }
}
