/*
 * Holds one package name, given to the single constructor and returned unchanged by getPackage.
 */
package com.privenex.appkiller.events;

public class CustomSettingsChangedEvent {

    private String mPackage= "";
    public CustomSettingsChangedEvent(String pkg){
        mPackage = pkg;
    }

    public String getPackage(){
        return mPackage;
    }
}
