/*
 * Holds a package name that defaults to the empty string when the no-argument constructor is used,
 * otherwise the value passed in.
 */
package com.privenex.appkiller.events;

public class CustomListChangedEvent {

    private String mPackage= "";
    public CustomListChangedEvent(){

    }
    public CustomListChangedEvent(String pkg){
        mPackage = pkg;
    }

    public String getPackage(){
        return mPackage;
    }
}
