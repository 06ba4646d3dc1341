/*
 * Holds an optional package name; with the no-argument constructor, getPackage returns the field's
 * empty-string default.
 */
package com.privenex.appkiller.events;

public class PerAppListChangeddEvent {

    private String mPackage= "";
    public PerAppListChangeddEvent(){

    }
    public PerAppListChangeddEvent(String pkg){
        mPackage = pkg;
    }

    public String getPackage(){
        return mPackage;
    }
}
